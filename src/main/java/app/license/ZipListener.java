package app.license;

/**
 * Hears a Zipper: the start and the entry list, an entry that failed, and each entry done.
 */
public interface ZipListener
{
	public void statusChanged(PrintRequest request);

	public void entryFailed(PrintRequest request);

	public void entryProcessed(PrintRequest request);
}
