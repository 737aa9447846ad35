package app.license;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Searches the local disks for files of the given names on a thread of its own. Listeners hear,
 * on the event thread, onDone for each folder visited, onFailure for each file found, and
 * onProgress once at the end, with mode MODE_FOLDER when the search was stopped. Events of a
 * search that a new one replaced are dropped; each folder is searched once, however it is
 * linked.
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
	private volatile int generation = 0;
	private HashSet visited = new HashSet();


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
		generation++;
		visited.clear();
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
				fire(end, 2);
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
		// a linked folder is searched where it really is
		try { folder = folder.getCanonicalFile(); }
		catch (java.io.IOException e) { if (!ignoreErrors) { throw new RuntimeException(e); } return; }
		if (!visited.add(folder.getPath())) { return; }
		fire(new AttachmentSource(this, folder), 0);
		File[] files = folder.listFiles();
		if (files == null) { return; }
		for (int i = 0; (i < files.length) && !stopped; i++)
		{
			File f = files[i];
			if (!includeHidden && f.isHidden()) { continue; }
			if (f.isDirectory()) { search(f, names); }
			else if (isNamed(f.getName(), names))
			{ fire(new AttachmentSource(this, f), 1); }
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

	/** Tells the listeners on the event thread: kind 0 a folder, 1 a file found, 2 the end. */
	private void fire(final AttachmentSource src, final int kind)
	{
		final int search = generation;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (search != generation) { return; }
				Object[] ls = listeners.toArray();
				for (int i = 0; i < ls.length; i++)
				{
					if (kind == 1) { ((EventAdapter2)ls[i]).onFailure(src); }
					else if (kind == 2) { ((EventAdapter2)ls[i]).onProgress(src); }
					else { ((EventAdapter2)ls[i]).onDone(src); }
				}
			}
		});
	}

} // end EmailMessage
