package app.license;

/**
 * Hears a FileCopier: each file as its copy starts, and the end of the whole copy.
 */
public interface CopyListener
{
	public void onFileStart(LicenseInfo info);

	public void onFileDone(LicenseInfo info);
}
