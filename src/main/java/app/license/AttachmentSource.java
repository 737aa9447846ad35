/*
 * Records which files an EmailMessage attaches and how: none, one file, several files or a folder,
 * with file holding the single or first file.
 */
package app.license;

import java.io.File;
import java.util.Vector;

public class AttachmentSource 
{
	public static int MODE_NONE = 0;
	public static int MODE_SINGLE = 1;
	public static int MODE_MULTIPLE = 2;
	public static int MODE_FOLDER = 3;

	public EmailMessage owner;
	
	File file = null;
	int mode = MODE_NONE;
	Vector files = new Vector();
	
	public AttachmentSource(EmailMessage owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Unlike setFile, this leaves mode at MODE_NONE.
	 */
	public AttachmentSource(EmailMessage owner, File file)
	{
		this(owner);
		this.file = file;
	}
	
	public void setFile(File file)
	{
		if (file != null)
		{
			mode = MODE_SINGLE;
			this.file = file;
		}
	}
	
	public File getFile()
	{
		return file;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	/**
	 * An empty vector is stored but leaves mode and file unchanged; otherwise file becomes the
	 * first element.
	 */
	public void setFiles(Vector files)
	{
		this.files = files;
		if (files.size() > 0)
		{
			if (files.size() == 1)
				mode = MODE_SINGLE;
			else
				mode = MODE_MULTIPLE;
			file = (File)files.elementAt(0);
		}
	}
	
	public Vector getFiles()
	{
		return files;
	}
	
	public EmailMessage getOwner()
	{
		return owner;
	}
	
	public boolean isFolder()
	{
		if (mode == MODE_FOLDER)
			return true;
		return false;
	}
}
