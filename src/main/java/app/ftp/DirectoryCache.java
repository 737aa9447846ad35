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

	/** Every listed entry. */
	public FileEntry[] getCachedFiles()
	{
		FileEntry[] result = new FileEntry[size()];
		copyInto(result);
		return result;
	}

	/**
	 * The online files, one entry a semaphore. With readable set, only the files user may read;
	 * with loaded set, only entries whose information is loaded.
	 */
	public FileEntry[] listFiles(app.settings.Account user, boolean readable, boolean loaded)
	{
		Vector v = new Vector();
		for (int i = 0; i < size(); i++)
		{
			FileEntry e = getEntry(i);
			if (!e.isKind(FileEntry.KIND_SEMAPHORE)) { continue; }
			if (loaded && !e.hasSemaphore()) { continue; }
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
