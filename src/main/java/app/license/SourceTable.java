package app.license;

import java.util.Vector;

/**
 * The CacheWorkers of one download: a page and the workers fetching the images it embeds. It
 * tells when all of them are idle and how fast they read.
 */
public class SourceTable extends Vector
{
	private static final long serialVersionUID = 1L;

	private long startTime = System.currentTimeMillis();
	private long doneTime = 0;

	public synchronized void register(CacheWorker worker)
	{
		if (!contains(worker)) { add(worker); }
	}

	/** True when no worker of the table is still running. */
	public synchronized boolean isIdle()
	{
		for (int i = 0; i < size(); i++)
		{
			CacheWorker w = (CacheWorker)elementAt(i);
			if (!w.hasState(OptionValue.CODE_0) && !w.hasState(OptionValue.CODE_6)) { return false; }
		}
		return true;
	}

	/** The download is complete; its reading time ends here. */
	public synchronized void done()
	{
		doneTime = System.currentTimeMillis();
	}

	/** Bytes read per second by the table's workers. */
	public synchronized float getRate()
	{
		long bytes = 0;
		for (int i = 0; i < size(); i++) { bytes += ((CacheWorker)elementAt(i)).getBytesRead(); }
		long end = (doneTime != 0) ? doneTime : System.currentTimeMillis();
		return bytes * 1000f / Math.max(1, end - startTime);
	}

} // end SourceTable
