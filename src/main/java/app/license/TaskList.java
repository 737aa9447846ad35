package app.license;

import java.util.Vector;

/**
 * The EmailSendTasks of one sender; a task empties the list when it is released.
 */
public class TaskList extends Vector
{
	private static final long serialVersionUID = 1L;

	public synchronized void addTask(EmailSendTask task)
	{
		if (!contains(task)) { add(task); }
	}
}
