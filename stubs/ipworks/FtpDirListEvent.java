// Stand-in for the internet-components suite's FTP directory-listing event: one line of a LIST
// reply, as the TaskManager reads it from commons-net (read-only fields only).
package ipworks;

public class FtpDirListEvent
{
	public final String fileName;
	/** The raw listing line. */
	public final String dirEntry;
	/** "Mar 05 14:30" for recent files, "Mar 05  2023" for older ones. */
	public final String fileTime;
	public final long fileSize;
	public final boolean isDir;

	public FtpDirListEvent(String fileName, String dirEntry, String fileTime, long fileSize, boolean isDir)
	{
		this.fileName = fileName;
		this.dirEntry = dirEntry;
		this.fileTime = fileTime;
		this.fileSize = fileSize;
		this.isDir = isDir;
	}
}
