/*
 * Carries one notification from a TaskManager to its observers: a type code, the task it concerns,
 * and optionally a message, an error or a progress value. The manager's state is read once at
 * construction, so getState reports the state when the event was created. Progress is set only by
 * createProgressEvent and is 0 on every other event.
 */
package app.ftp;

import java.util.EventObject;

public class TransferEvent
extends EventObject
{
  private final static long serialVersionUID = 1L;

  /**
   * Type codes; getTypeName maps each one to a label and returns ? for any other value.
   */
  public static int TASK_STARTED = 1;
  public static int TASK_FINISHED = 2;
  public static int JOB_STARTED = 3;
  public static int JOB_FINISHED = 4;
  public static int JOB_ABORTED = 5;
  public static int CONNECTION_STATUS = 6;
  public static int INSTALLATION_STATUS = 7;
  public static int FILE_TRANSFER_PROGRESS = 8;
  public static int INSTALLATION_APPROVED = 9;
  public static int INSTALLATION_BANNED = 10;
  public static int FTP_OPERATOR_MESSAGE = 11;

  private Task task = null;
  private int type = 0;
  private SessionException error = null;
  private int state = TaskManager.STATE_UNKNOWN;
  private String message = null;
  private int progress = 0;


	public TransferEvent(int type,
		TaskManager session)
	{
		super(session);
		this.type = type;
		state = session.getState();
	}

	public TransferEvent(int type,
		TaskManager session,
		Task t)
	{
		this(type, session);
		task = t;
	}

	public TransferEvent(int type,
		TaskManager session,
		Task t,
		String msg)
	{
		this(type, session, t);
		message = msg;
	}

	public TransferEvent(int type,
		TaskManager session,
		String msg)
	{
		this(type, session);
		message = msg;
	}

	public TransferEvent(int type,
		TaskManager session,
		Task t,
		SessionException e)
	{
		this(type, session, t);
		error = e;
	}

	public static TransferEvent
	createProgressEvent(TaskManager session, Task t, int progress)
	{
		TransferEvent evt = new TransferEvent(FILE_TRANSFER_PROGRESS, session, t);
		evt.progress = progress;
		return evt;
	}


// PROPERTIES

	public int getType() { return type;  }

	public boolean isType(int type)
	{ if (type == this.type) { return true; } return false; }

  /**
   * Needs a task; on an event built without one, the dereference throws NullPointerException.
   */
  public boolean isTaskRelated(int type)
  {
  	return task.isType(type);
  }

	public TaskManager getFtpSession() { return (TaskManager)getSource();  }

  public int getState() { return state; }

	/**
	 * Returns -1 when the event concerns no task, so isTaskId(-1) matches task-less events.
	 */
	public long getTaskId()
	{
		if (task == null) { return -1; }
		return task.id;
	}

	public boolean isTaskId(long id)
	{ if (getTaskId() == id) { return true; } return false; }

	public Task getTask() { return task; }

	/**
	 * Reads the manager's task list id at call time, not at construction.
	 */
	public long getSessionId()
	{ return ((TaskManager)getSource()).getTaskListId(); }

	public boolean isSessionId(long id)
	{ if (getSessionId() == id) { return true; } return false; }

	public int getProgress() { return progress; }

	/**
	 * Falls back from the explicit message to the task's description, and then to an empty string.
	 */
	public String getMessage()
	{
		if (message != null) { return message; }
		if (task != null) { return task.description; }
		return "";
	}

	public String getErrorMessage()
	{
		if (error != null) { return error.getMessage(); }
		return null;
	}

	/**
	 * -1 means no error was attached; otherwise this is the SessionException's code.
	 */
	public long getErrorCode()
	{
		if (error != null) { return error.getCode(); }
		return -1;
	}

  public String getTypeName()
  {
  	if (type == TASK_STARTED)
  	{ return "TASK_STARTED_EVENT"; }
  	else if (type == TASK_FINISHED)
  	{ return "TASK_FINISHED_EVENT"; }
  	else if (type == JOB_STARTED)
  	{ return "JOB_STARTED_EVENT"; }
  	else if (type == JOB_FINISHED)
  	{ return "JOB_FINISHED_EVENT"; }
  	else if (type == JOB_ABORTED)
  	{ return "JOB_ABORTED_EVENT"; }
  	else if (type == CONNECTION_STATUS)
  	{ return "CONNECTION_STATUS_EVENT"; }
  	else if (type == INSTALLATION_STATUS)
  	{ return "INSTALLATION_STATUS_EVENT"; }
  	else if (type == FILE_TRANSFER_PROGRESS)
  	{ return "FILE_TRANSFER_PROGRESS"; }
  	else if (type == INSTALLATION_APPROVED)
  	{ return "INSTALLATION_APPROVED"; }
  	else if (type == INSTALLATION_BANNED)
  	{ return "INSTALLATION_BANNED"; }
  	else if (type == FTP_OPERATOR_MESSAGE)
  	{ return "FTP_OPERATOR_MESSAGE"; }
  	return "?";
  }

  public String toString()
  {
  	StringBuffer sb = new StringBuffer(getTypeName());
  	if (message != null)
		{ sb.append(" " + message); }
  	// The progress value is appended only for FILE_TRANSFER_PROGRESS events.
  	if (type == FILE_TRANSFER_PROGRESS)
  	{ sb.append(" " + progress); }
  	return sb.toString();
  }
}
