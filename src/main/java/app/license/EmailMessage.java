package app.license;

import java.io.File;
import java.util.Vector;

/**
 * Searches the local disks for files of the given names on a thread of its own. Listeners hear
 * onDone for each folder visited, onFailure for each file found, and onProgress once at the end,
 * with mode MODE_FOLDER when the search was stopped.
 */
public class EmailMessage
{
	private Vector listeners = new Vector();
	private boolean caseSensitive = true;
	private boolean includeHidden = false;
	private boolean followLinks = false;
	private boolean ignoreErrors = false;
	private volatile boolean stopped = false;
	private Thread worker = null;


	public void addListener(EventAdapter2 l) { listeners.add(l); }

	public void removeListener(EventAdapter2 l) { listeners.remove(l); }

	public void setCaseSensitive(boolean b) { caseSensitive = b; }

	public void setIncludeHidden(boolean b) { includeHidden = b; }

	public void setFollowLinks(boolean b) { followLinks = b; }

	public void setIgnoreErrors(boolean b) { ignoreErrors = b; }

	public synchronized void startSearch(final String... names)
	{
		stopSearch();
		stopped = false;
		worker = new Thread("File search")
		{
			public void run()
			{
				File[] roots = File.listRoots();
				try
				{
					for (int i = 0; (i < roots.length) && !stopped; i++) { search(roots[i], names); }
				}
				catch (RuntimeException e)
				{
					if (!ignoreErrors) { throw e; }
				}
				AttachmentSource end = new AttachmentSource(EmailMessage.this);
				end.setMode(stopped ? AttachmentSource.MODE_FOLDER : AttachmentSource.MODE_NONE);
				Object[] ls = listeners.toArray();
				for (int i = 0; i < ls.length; i++) { ((EventAdapter2)ls[i]).onProgress(end); }
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	public void stopSearch()
	{
		stopped = true;
		Thread t = worker;
		if ((t != null) && (t != Thread.currentThread()))
		{
			try { t.join(); } catch (InterruptedException e) {}
		}
		worker = null;
	}

	private void search(File folder, String[] names)
	{
		if (stopped) { return; }
		if (!followLinks && java.nio.file.Files.isSymbolicLink(folder.toPath())) { return; }
		fire(new AttachmentSource(this, folder), false);
		File[] files = folder.listFiles();
		if (files == null) { return; }
		for (int i = 0; (i < files.length) && !stopped; i++)
		{
			File f = files[i];
			if (!includeHidden && f.isHidden()) { continue; }
			if (f.isDirectory()) { search(f, names); }
			else if (isNamed(f.getName(), names))
			{ fire(new AttachmentSource(this, f), true); }
		}
	}

	private boolean isNamed(String fileName, String[] names)
	{
		for (int i = 0; i < names.length; i++)
		{
			if (caseSensitive ? fileName.equals(names[i]) : fileName.equalsIgnoreCase(names[i])) { return true; }
		}
		return false;
	}

	private void fire(AttachmentSource src, boolean found)
	{
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
		{
			if (found) { ((EventAdapter2)ls[i]).onFailure(src); }
			else { ((EventAdapter2)ls[i]).onDone(src); }
		}
	}

} // end EmailMessage
