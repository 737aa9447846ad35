package app.ftp;

import app.settings.AccountEntry;

/**
 * One step of a TaskJob. The static factories build every kind of step; the TaskManager runs them
 * in order on its worker thread.
 */
public class Task
{
	public static int TYPE_MESSAGE = 0;
	public static int TYPE_PAUSE = 1;
	public static int TYPE_CONNECT = 2;
	public static int TYPE_LOGON = 3;
	public static int TYPE_OPEN_ACCOUNT = 4;
	public static int TYPE_LOAD_PREFS = 5;
	public static int TYPE_SAVE_PREFS = 6;
	public static int TYPE_LOGOFF = 7;
	public static int TYPE_FILE_INFO = 8;
	public static int TYPE_DOWNLOAD = 9;
	public static int TYPE_FETCH = 10;
	public static int DOWNLOAD_PERFORMER = 11;
	public static int TYPE_UPLOAD = 12;
	public static int TYPE_UPLOAD_INFO = 13;
	public static int TYPE_RENAME = 14;
	public static int TYPE_DELETE_REMOTE = 15;
	public static int TYPE_DELETE_LOCAL = 16;
	public static int TYPE_COPY = 17;

	private static long lastId = 0;

	public long id;
	public String description;

	int type;
	/** When false, a failure of this task is ignored and the job goes on. */
	boolean required = true;
	boolean flag = false;
	boolean flag2 = false;
	String source = null;
	String target = null;
	String extra = null;
	AccountEntry account = null;
	app.settings.FileEntry file = null;
	app.settings.Account user = null;
	FileEntry entry = null;
	String localFile = null;


	private Task(int type, String description)
	{
		synchronized (Task.class) { id = ++lastId; }
		this.type = type;
		this.description = description;
	}

	public String getDescription() { return description; }

	public boolean isType(int type)
	{ if (this.type == type) { return true; } return false; }

	public boolean isDownload()
	{ return (type == TYPE_DOWNLOAD) || (type == TYPE_FETCH) || (type == DOWNLOAD_PERFORMER); }

	/** The local file a download wrote (set once the task has run). */
	public String getLocalFile() { return localFile; }

	/** The performer key a performer download was made for. */
	public String getPerformerKey() { return extra; }


// FACTORIES

	/** Connects and logs the engine on; with hq set, the working folder is headquarters. */
	public static Task connect(TaskManager session, String msg, boolean hq)
	{
		Task t = new Task(TYPE_CONNECT, msg);
		t.flag = hq;
		return t;
	}

	public static Task connect(TaskManager session, String msg)
	{ return connect(session, msg, false); }

	/** Loads the system prefs from headquarters and checks that this serial is not blocked. */
	public static Task login(TaskManager session)
	{ return new Task(TYPE_LOGON, "Logging on..."); }

	/**
	 * Opens the account's folder (connecting first when offline) and loads its prefs. With
	 * authorize set, this installation is checked against the account; with list set, the folder
	 * is listed into the directory cache and the leader boards are brought down.
	 */
	public static Task openAccount(TaskManager session, AccountEntry acct, boolean authorize,
		boolean list, String msg)
	{
		Task t = new Task(TYPE_OPEN_ACCOUNT, msg);
		t.account = acct;
		t.flag = authorize;
		t.flag2 = list;
		return t;
	}

	public static Task loadSettings(TaskManager session)
	{ return new Task(TYPE_LOAD_PREFS, "Loading the account settings..."); }

	public static Task save(TaskManager session)
	{ return new Task(TYPE_SAVE_PREFS, "Saving the account settings..."); }

	/** Saves changed account prefs, then closes the connection. */
	public static Task logoffTask(TaskManager session)
	{ return new Task(TYPE_LOGOFF, "Logging off..."); }

	public static Task createMessage(String msg)
	{ return new Task(TYPE_MESSAGE, msg); }

	/** Waits until resumeTasks is called. */
	public static Task pause(String msg)
	{ return new Task(TYPE_PAUSE, msg); }

	/** Downloads the file information of a listed entry. */
	public static Task fetchFileInfo(TaskManager session, FileEntry entry, boolean required,
		String msg)
	{
		Task t = new Task(TYPE_FILE_INFO, msg);
		t.entry = entry;
		t.required = required;
		return t;
	}

	/** Downloads an online file into dir and records its version. */
	public static Task download(app.settings.FileEntry file, String dir, boolean required,
		String msg)
	{
		Task t = new Task(TYPE_DOWNLOAD, msg);
		t.file = file;
		t.source = file.getFileName();
		t.target = dir;
		t.required = required;
		return t;
	}

	/** Downloads a file of the working folder into dir; with hq set, from headquarters. */
	public static Task fetchFile(String name, String dir, boolean required, String msg, boolean hq)
	{
		Task t = new Task(TYPE_FETCH, msg);
		t.source = name;
		t.target = dir;
		t.required = required;
		t.flag = hq;
		return t;
	}

	/** Downloads the details of the performer with the given download id. */
	public static Task downloadPerformer(String downloadId, String dir, boolean required,
		String msg, boolean hq)
	{
		Task t = fetchFile(downloadId, dir, required, msg, hq);
		t.type = DOWNLOAD_PERFORMER;
		t.extra = downloadId;
		return t;
	}

	/**
	 * Uploads a local file under remoteName, the file of semaphore semaName; with place set, it
	 * goes up under a temporary name and is renamed into place.
	 */
	public static Task upload(String local, String remoteName, String semaName, boolean required,
		boolean place, String msg)
	{
		Task t = new Task(TYPE_UPLOAD, msg);
		t.source = local;
		t.target = remoteName;
		t.required = required;
		t.flag = place;
		return t;
	}

	/** Writes the file information as uploaded by user and uploads it. */
	public static Task uploadInfo(app.settings.FileEntry file, app.settings.Account user, String msg)
	{
		Task t = new Task(TYPE_UPLOAD_INFO, msg);
		t.file = file;
		t.user = user;
		return t;
	}

	public static Task rename(String from, String to, boolean required, String msg)
	{
		Task t = new Task(TYPE_RENAME, msg);
		t.source = from;
		t.target = to;
		t.required = required;
		return t;
	}

	public static Task deleteRemote(String name, boolean required, String msg)
	{
		Task t = new Task(TYPE_DELETE_REMOTE, msg);
		t.source = name;
		t.required = required;
		return t;
	}

	public static Task deleteLocal(String path, boolean required, String msg)
	{
		Task t = new Task(TYPE_DELETE_LOCAL, msg);
		t.source = path;
		t.required = required;
		return t;
	}

	public static Task copyFile(String src, String dst, boolean required, String msg)
	{
		Task t = new Task(TYPE_COPY, msg);
		t.source = src;
		t.target = dst;
		t.required = required;
		return t;
	}

	public String toString() { return description; }

} // end Task
