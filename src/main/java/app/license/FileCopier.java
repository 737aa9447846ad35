package app.license;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

/**
 * Copies the files of one folder into another on a thread of its own. Its listener hears, on the
 * event thread, each file as it starts and the end of the copy; a missing source folder copies
 * nothing. Without overwrite, files already in the target are kept.
 */
public class FileCopier
{
	private boolean overwrite = true;
	private CopyListener listener = null;

	public void setOverwrite(boolean b) { overwrite = b; }

	public void setCopyListener(CopyListener l) { listener = l; }

	/** With subfolders set, the folders under source are copied as well. */
	public void copy(final String source, final String target, final boolean subfolders)
	{
		Thread worker = new Thread("File copy")
		{
			public void run()
			{
				copyFolder(new File(source), new File(target), subfolders);
				report(new LicenseInfo(new File(target)), true);
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	private void copyFolder(File from, File to, boolean subfolders)
	{
		File[] files = from.listFiles();
		if (files == null) { return; }
		to.mkdirs();
		for (int i = 0; i < files.length; i++)
		{
			File target = new File(to, files[i].getName());
			if (files[i].isDirectory())
			{
				if (subfolders) { copyFolder(files[i], target, true); }
				continue;
			}
			if (target.exists() && !overwrite) { continue; }
			report(new LicenseInfo(files[i]), false);
			try { Files.copy(files[i].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING); }
			catch (Exception e) { e.printStackTrace(); }
		}
	}

	private void report(final LicenseInfo info, final boolean done)
	{
		if (listener == null) { return; }
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (done) { listener.onFileDone(info); }
				else { listener.onFileStart(info); }
			}
		});
	}

} // end FileCopier
