package app.filemanager.ui;

/**
 * Listens to the file manager's FileEvents.
 */
public interface FileListener
{
	public void fileAdded(FileEvent e);

	public void fileRemoved(FileEvent e);
}
