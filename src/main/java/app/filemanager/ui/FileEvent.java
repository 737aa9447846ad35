package app.filemanager.ui;

import java.util.EventObject;

/**
 * Tells file listeners of the file manager: ADDED when the online files are listed after log on,
 * REMOVED when a file was received, with its local path.
 */
public class FileEvent
extends EventObject
{
	private final static long serialVersionUID = 1L;

	public static int ADDED = 1;
	public static int REMOVED = 2;

	private int type;
	private String fileName = null;


	public FileEvent(Object source, int type)
	{
		super(source);
		this.type = type;
	}

	/** The event for a file received at path. */
	public static FileEvent create(Object source, String path)
	{
		FileEvent e = new FileEvent(source, REMOVED);
		e.fileName = path;
		return e;
	}

	public int getType() { return type; }

	public String getFileName() { return fileName; }

} // end FileEvent
