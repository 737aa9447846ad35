package app.filemanager.ui;

/**
 * Empty implementation of FileListener that ignores all file events.
 */
public class DefaultFileListener implements FileListener {
    
    /**
     * Ignores the event. Override this or fileRemoved to react to only one kind of event.
     */
    public void fileAdded(FileEvent e) {
    }

    public void fileRemoved(FileEvent e) {
    }
}
