package app.license;

import java.io.File;

/**
 * What a FileCopier reports: the file being copied, or the target folder once the copy is done.
 */
public class LicenseInfo
{
	private File file;

	public LicenseInfo(File file)
	{
		this.file = file;
	}

	public File getFile() { return file; }
}
