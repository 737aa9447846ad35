package app.ftp;

import java.util.Vector;

/**
 * The listing of the open account's online folder, one FileEntry a name.
 */
public class DirectoryCache
extends Vector
{
	private final static long serialVersionUID = 1L;

	public FileEntry getEntry(int i) { return (FileEntry)elementAt(i); }

	public FileEntry findEntry(String name)
	{
		for (int i = 0; i < size(); i++)
		{ if (getEntry(i).isName(name)) { return getEntry(i); } }
		return null;
	}

	/** The listed files whose information is loaded. */
	public FileEntry[] getCachedFiles()
	{
		Vector v = new Vector();
		for (int i = 0; i < size(); i++)
		{ if (getEntry(i).hasSemaphore()) { v.add(getEntry(i)); } }
		FileEntry[] result = new FileEntry[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * The listed entries. With semaphores set, only the online files, one entry a semaphore; with
	 * readable set, not those whose loaded information says that user may not read them.
	 */
	public FileEntry[] listFiles(app.settings.Account user, boolean readable, boolean semaphores)
	{
		Vector v = new Vector();
		for (int i = 0; i < size(); i++)
		{
			FileEntry e = getEntry(i);
			if (semaphores && !e.isKind(FileEntry.KIND_SEMAPHORE)) { continue; }
			if (readable && e.hasSemaphore() && !user.isAdministrator()
			 && (user.getFilePrivilege(e.getSemaphore().getFileId()) == app.settings.Account.PRIVILEGE_NONE))
			{ continue; }
			v.add(e);
		}
		FileEntry[] result = new FileEntry[v.size()];
		v.copyInto(result);
		return result;
	}

} // end DirectoryCache
