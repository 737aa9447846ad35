/*
 * A Vector of FileOperation tasks, with typed access by index and a search by each task's model
 * file name.
 */
package app.filemanager;

import java.util.Vector;

public class TaskList extends Vector
{
    private static final long serialVersionUID = 1L;

    public FileOperation getTask(int index)
    {
        return (FileOperation)elementAt(index);
    }

    /**
     * Scans in order and returns the first case-insensitive file name match, or null when nothing
     * matches.
     */
    public FileOperation findTask(String filename) 
    {
        for(int i = 0; i < size(); ++ i) {
            FileOperation task = getTask(i);
            if(task.model.getFileName().equalsIgnoreCase(filename)) {
                return task;
            }
        }
        return null;
    }

}
