/*
 * Runs queued online jobs on a single daemon worker thread. startTasks marks the engine busy and
 * hands the job to the worker, runTasks walks its tasks in order, and runTask dispatches each one
 * by type to the FTP helpers, which share one FTPClient. Task, progress, job, connection and
 * authorization events go through fire, which blocks the worker until the event thread has
 * delivered them, so listeners see them in order. The worker and callers share busy, aborted, the
 * connection state, the pause flag under pauseLock, and the open account, its prefs and the
 * directory cache. initializeWithPaths must run before any job, because the connection settings,
 * local folders and version store come from it.
 */
package app.ftp;

import app.license.StringCodec;
import app.settings.AccountEntry;
import app.settings.AppSettings;
import app.settings.FtpSettings;

import ipworks.FtpDirListEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The online engine. It runs TaskJobs one after another on its own worker thread against the FTP
 * server named in the engine file, and tells its listeners on the event thread. The connection
 * stays open across jobs until disconnect is called or a job started by runTaskList ends. An
 * empty job reports success like any other.
 */
public class TaskManager
{
	/**
	 * Connection states. setState reports CONNECTION_STATUS only when the value actually changes.
	 */
	public static int STATE_UNKNOWN = 0;
	public static int STATE_OFFLINE = 1;
	public static int STATE_CONNECTING = 2;
	public static int STATE_ONLINE = 3;

	/**
	 * LOG_OFF silences logging. Any other level prints each task's description and every ignored
	 * failure to standard output.
	 */
	public static int LOG_OFF = 0;
	public static int LOG_TASKS = 1;

	private FtpSettings params = null;
	private AppSettings session = null;
	private String tempDir = null;
	private String headquarters = null;
	private String localRoot = null;
	private boolean verifyAccess = true;
	private int logLevel = LOG_TASKS;

	/**
	 * The connection every online task shares, null while offline. It is set only by connect and
	 * cleared only by closeConnection.
	 */
	private FTPClient ftp = null;
	private volatile int state = STATE_OFFLINE;
	private Vector listeners = new Vector();

	/**
	 * A single thread runs the jobs one at a time in the order they were submitted. As a daemon
	 * thread it does not keep the JVM alive.
	 */
	private ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "TaskManager");
			t.setDaemon(true);
			return t;
		}
	});
	private TaskJob current = null;
	/**
	 * busy is set by startTasks and cleared by runTasks just before the final job event. aborted
	 * is checked between tasks and by a waiting pause.
	 */
	private volatile boolean busy = false;
	private volatile boolean aborted = false;
	/**
	 * resumed is guarded by pauseLock and consumed by each pause, so one resumeTasks call releases
	 * exactly one pause.
	 */
	private boolean resumed = false;
	private Object pauseLock = new Object();
	/** The id of the job whose event is being delivered; -1 between events. */
	private long eventJobId = -1;

	/**
	 * Set by openAccount only after the remote folder was entered. getAccountDir needs it, so
	 * tasks that use the account folder must follow an open-account task.
	 */
	private AccountEntry account = null;
	private Account prefs = null;
	private SerialBlocklist systemPrefs = null;
	/**
	 * Filled by listAccount, which clears it and refills it on each listing.
	 */
	private DirectoryCache cache = new DirectoryCache();
	private VersionStore versions = null;


	public TaskManager() {}

	/**
	 * Reads the engine file through the codec and sets the local folders: temp files, the data
	 * home (headquarters) and under it the local copies of the accounts.
	 */
	public void initializeWithPaths(String engineFile, StringCodec codec, AppSettings app,
		String tempPath, String homePath)
	throws SessionException
	{
		try
		{
			// Any failure reading the engine file becomes a FILE_ERROR that names the file.
			params = new FtpSettings(engineFile, codec);
		}
		catch (Exception e)
		{
			throw new SessionException("Unable to read " + engineFile,
			 SessionException.FILE_ERROR);
		}
		session = app;
		tempDir = withSeparator(tempPath);
		headquarters = withSeparator(homePath);
		// For example, a home of /data and a local ftp folder of accounts give /data/accounts plus
		// a separator, since withSeparator is applied at each step.
		localRoot = withSeparator(headquarters + params.localFtpDir);
		new File(localRoot).mkdirs();
		versions = new VersionStore(this);
	}

	private static String withSeparator(String path)
	{
		// Either separator counts, so "dir/" is kept as it is while "dir" gets the platform
		// separator appended.
		if (path.endsWith(File.separator) || path.endsWith("/")) { return path; }
		return path + File.separator;
	}

	public void setVerifyAccess(boolean b) { verifyAccess = b; }

	public void setLogLevel(int level) { logLevel = level; }

	private void log(String msg)
	{ if (logLevel != LOG_OFF) { System.out.println("TaskManager: " + msg); } }


// STATE

	public int getState() { return state; }

	public boolean isState(int s) { return state == s; }

	/**
	 * Needs the ONLINE state, a client and a live socket, so a dropped socket makes this false
	 * even while the state still says ONLINE.
	 */
	public boolean isConnected()
	{ return (state == STATE_ONLINE) && (ftp != null) && ftp.isConnected(); }

	public boolean isBusy() { return busy; }

	private void setState(int s)
	{
		// Repeated states are not reported, so listeners see only real changes.
		if (state == s) { return; }
		state = s;
		// The event is tagged with the current job's id, or 0 when no job has run.
		fire(new TransferEvent(TransferEvent.CONNECTION_STATUS, this), getTaskListId());
	}


// LISTENERS

	public void addListener(AuthorizationObserver l)
	{ if (!listeners.contains(l)) { listeners.add(l); } }

	public void removeListener(AuthorizationObserver l) { listeners.remove(l); }

	/** Delivers e on the event thread, waiting for it when called from the worker. */
	private void fire(final TransferEvent e, final long jobId)
	{
		// During delivery, eventJobId holds this event's job so that listeners calling
		// getTaskListId see that job. The previous value is restored afterwards, which also covers
		// a fire nested inside a listener.
		Runnable r = new Runnable()
		{
			public void run()
			{
				long previous = eventJobId;
				eventJobId = jobId;
				try
				{
					// Delivery works on a snapshot of the listeners, so a listener can add or
					// remove itself while events are delivered.
					Object[] ls = listeners.toArray();
					for (int i = 0; i < ls.length; i++) { deliver((AuthorizationObserver)ls[i], e); }
				}
				finally { eventJobId = previous; }
			}
		};
		// On the event thread the events run at once. Otherwise invokeAndWait blocks the worker
		// until every listener has returned, and any delivery failure is only printed.
		if (SwingUtilities.isEventDispatchThread()) { r.run(); return; }
		try { SwingUtilities.invokeAndWait(r); }
		catch (Exception ex) { ex.printStackTrace(); }
	}

	private static void deliver(AuthorizationObserver l, TransferEvent e)
	{
		// Routes each type to one observer method. TASK_STARTED goes to onEvent, TASK_FINISHED to
		// onTaskStarted and progress to onTaskFinished. JOB_FINISHED goes to onJobStarted without
		// an error message and to onJobFinished with one. Operator messages go to
		// onInstallationStatus, approval to onFileTransferProgress and refusal to
		// onOperatorMessage. Unknown types are dropped.
		int type = e.getType();
		if (type == TransferEvent.TASK_STARTED) { l.onEvent(e); }
		else if (type == TransferEvent.TASK_FINISHED) { l.onTaskStarted(e); }
		else if (type == TransferEvent.FILE_TRANSFER_PROGRESS) { l.onTaskFinished(e); }
		else if ((type == TransferEvent.JOB_FINISHED) && (e.getErrorMessage() == null)) { l.onJobStarted(e); }
		else if (type == TransferEvent.JOB_FINISHED) { l.onJobFinished(e); }
		else if (type == TransferEvent.JOB_ABORTED) { l.onJobAborted(e); }
		else if (type == TransferEvent.CONNECTION_STATUS) { l.onConnectionStatus(e); }
		else if (type == TransferEvent.FTP_OPERATOR_MESSAGE) { l.onInstallationStatus(e); }
		else if (type == TransferEvent.INSTALLATION_APPROVED) { l.onFileTransferProgress(e); }
		else if (type == TransferEvent.INSTALLATION_BANNED) { l.onOperatorMessage(e); }
	}


// JOBS

	/**
	 * Queues the job on the worker. With keepOpen false the connection is closed when the job
	 * ends. Throws ERROR_BUSY while another job runs.
	 */
	public synchronized void startTasks(final TaskJob job, final boolean keepOpen)
	throws SessionException
	{
		// The check and the setting of busy both run under this object's lock, so two callers
		// cannot both start a job.
		if (busy)
		{
			throw new SessionException("Currently busy performing another online job.",
			 SessionException.ERROR_BUSY);
		}
		busy = true;
		// Each job starts unaborted and with no pending resume, so a resumeTasks call made before
		// the job does not let its first pause pass.
		aborted = false;
		synchronized (pauseLock) { resumed = false; }
		current = job;
		// The job runs later on the worker, and this method returns at once.
		worker.execute(new Runnable() { public void run() { runTasks(job, keepOpen); } });
	}

	/** Runs the job as a job of its own: the connection is closed when it ends. */
	public void runTaskList(TaskJob job)
	throws SessionException
	{
		startTasks(job, false);
	}

	/** Starts the online authorization check of the session account under the given id. */
	public void startTaskById(long id, boolean login)
	throws SessionException
	{
		AccountEntry acct = getSessionAccount();
		// Fails with NOT_FOUND before initialization or when the settings hold no home account.
		if ((params == null) || (acct == null))
		{ throw new SessionException("No online account is set up.", SessionException.NOT_FOUND); }
		// As with runTaskList, the connection is closed when the authorization job ends.
		startTasks(TaskJob.authorizeJob(this, id, acct, login), false);
	}

	/** Stops the running job after its current task. */
	public void abortTasks()
	{
		// The flag is read only between tasks and by a waiting pause, so a transfer already in
		// progress still runs to its end.
		aborted = true;
		// Wakes a pause task so that the job sees the abort.
		synchronized (pauseLock) { pauseLock.notifyAll(); }
	}

	/** Lets a job waiting at a pause task go on. */
	public void resumeTasks()
	{
		synchronized (pauseLock)
		{
			resumed = true;
			pauseLock.notifyAll();
		}
	}

	/** The job whose event is being delivered, else the running job; 0 without a job. */
	public long getTaskListId()
	{
		// For example, while job 7's final event is delivered this returns 7, even if a listener
		// has already started job 8.
		if (eventJobId != -1) { return eventJobId; }
		if (current == null) { return 0; }
		return current.getJobId();
	}

	public TaskJob getTaskList() { return current; }

	public void disconnect()
	{
		// While a job runs, the close is queued on the worker behind it. It therefore runs only
		// after runTasks has returned from the aborted job.
		if (busy)
		{
			abortTasks();
			worker.execute(new Runnable() { public void run() { closeConnection(); } });
			return;
		}
		closeConnection();
	}

	private void closeConnection()
	{
		// The field is cleared first so that isConnected turns false at once. Logout and
		// disconnect errors are ignored, and the state always ends OFFLINE.
		FTPClient c = ftp;
		ftp = null;
		if (c != null)
		{
			try { if (c.isConnected()) { c.logout(); } } catch (IOException e) {}
			try { c.disconnect(); } catch (IOException e) {}
		}
		setState(STATE_OFFLINE);
	}

	private void runTasks(TaskJob job, boolean keepOpen)
	{
		// Events carry this id even after another job becomes current.
		long id = job.getJobId();
		SessionException error = null;
		Task failed = null;
		// the size is read on each round, so tasks added while the job runs are run too
		for (int i = 0; (i < job.size()) && !aborted; i++)
		{
			Task t = job.getTask(i);
			log(t.description);
			fire(new TransferEvent(TransferEvent.TASK_STARTED, this, t), id);
			try { runTask(t, id); }
			catch (SessionException e)
			{
				// A failing required task stops the job and is reported with the job's end. A
				// failing optional task is logged and skipped.
				if (t.required) { error = e; failed = t; break; }
				log("ignored: " + e.getMessage());
			}
			catch (Exception e)
			{
				// Other exceptions from an optional task are dropped without a log. From a
				// required task they become a FILE_ERROR carrying the message text, or "null" when
				// there is none.
				if (t.required)
				{
					error = new SessionException(String.valueOf(e.getMessage()), SessionException.FILE_ERROR);
					failed = t;
					break;
				}
			}
			// An abort during the task suppresses its TASK_FINISHED event.
			if (aborted) { break; }
			fire(new TransferEvent(TransferEvent.TASK_FINISHED, this, t), id);
		}
		// The connection closes when the job asked for it, was aborted or lost the connection.
		// Otherwise it stays open for the next job.
		if (!keepOpen || aborted || ((error != null) && error.hasErrorCode(SessionException.CONNECTION_FAILED)))
		{ closeConnection(); }
		// busy is cleared before the final event so a listener can queue the next job from it. An
		// abort takes precedence over an error in what is reported.
		boolean stopped = aborted;
		busy = false;
		if (stopped) { fire(new TransferEvent(TransferEvent.JOB_ABORTED, this), id); }
		else if (error != null) { fire(new TransferEvent(TransferEvent.JOB_FINISHED, this, failed, error), id); }
		else { fire(new TransferEvent(TransferEvent.JOB_FINISHED, this), id); }
	}

	private void runTask(Task t, long id)
	throws Exception
	{
		// Message, pause, connect, copy and local delete tasks run before the connection is
		// required. Every other type needs the connection.
		int type = t.type;
		if (type == Task.TYPE_MESSAGE) { return; }
		if (type == Task.TYPE_PAUSE)
		{
			synchronized (pauseLock)
			{
				// The loop guards against spurious wakeups. An abort ends the wait, and runTasks
				// then breaks after this task.
				while (!resumed && !aborted) { pauseLock.wait(); }
				resumed = false;
			}
			return;
		}
		if (type == Task.TYPE_CONNECT) { connect(t.flag); return; }
		if (type == Task.TYPE_COPY)
		{
			// Creates the target's folder first, and an existing target is overwritten.
			new File(t.target).getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(new File(t.source).toPath(), new File(t.target).toPath(),
			 StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		if (type == Task.TYPE_DELETE_LOCAL)
		{
			if (!new File(t.source).delete())
			{ throw new SessionException("Unable to delete " + t.source, SessionException.FILE_ERROR); }
			return;
		}

		// an account can be opened straight away: it connects first when offline
		if ((type == Task.TYPE_OPEN_ACCOUNT) && !isConnected()) { connect(false); }
		FTPClient c = online();
		if (type == Task.TYPE_LOGON) { loadSystemPrefs(c); }
		else if (type == Task.TYPE_OPEN_ACCOUNT) { openAccount(c, t.account, t.flag, t.flag2); }
		else if (type == Task.TYPE_LOAD_PREFS) { loadPrefs(c); }
		else if (type == Task.TYPE_SAVE_PREFS) { savePrefs(c); }
		else if (type == Task.TYPE_LOGOFF)
		{
			// Unsaved prefs are uploaded before the connection closes, so a logoff keeps the
			// changes.
			if ((prefs != null) && prefs.isModified()) { savePrefs(c); }
			closeConnection();
		}
		else if (type == Task.TYPE_FILE_INFO)
		{
			// The info file is stored in the account's local folder under its listed name, and the
			// entry is told where it now is.
			String local = getAccountDir() + t.entry.getName();
			retrieve(c, t.entry.getName(), local, t, id);
			t.entry.setLocalFile(local, getAccountDir());
		}
		else if (type == Task.TYPE_DOWNLOAD)
		{
			// The local name is the remote name appended to the target folder.
			String local = withSeparator(t.target) + t.source;
			retrieve(c, t.source, local, t, id);
			t.localFile = local;
			versions.saveVersion(t.file);
		}
		else if ((type == Task.TYPE_FETCH) || (type == Task.DOWNLOAD_PERFORMER))
		{
			// With hq set, the name is taken under the headquarters root, otherwise relative to
			// the working folder. Only the last part of the path names the local file, so a/b.txt
			// fetched into /tmp lands at /tmp/b.txt.
			String remote = t.flag ? params.headquartersRootDir + t.source : t.source;
			String local = withSeparator(t.target) + new File(t.source).getName();
			retrieve(c, remote, local, t, id);
			t.localFile = local;
		}
		else if (type == Task.TYPE_UPLOAD)
		{
			// For example, the target drill.dat goes up as drill.dat.part. The old drill.dat is
			// then deleted, with the result ignored, and the part file is renamed to take its
			// place.
			String name = t.flag ? t.target + ".part" : t.target;
			store(c, t.source, name, t, id);
			// servers differ on renaming over a file, so the old copy goes first
			if (t.flag)
			{
				c.deleteFile(t.target);
				rename(c, name, t.target);
			}
		}
		else if (type == Task.TYPE_UPLOAD_INFO)
		{
			// The info file is first written locally for this user, then uploaded under its info
			// name, and its version is recorded.
			t.file.writeUpload(t.user);
			store(c, t.file.getInfoPath(), t.file.getInfoName(), t, id);
			versions.saveVersion(t.file);
		}
		else if (type == Task.TYPE_RENAME) { rename(c, t.source, t.target); }
		else if (type == Task.TYPE_DELETE_REMOTE)
		{
			// A refusal from the server becomes NOT_FOUND.
			if (!c.deleteFile(t.source))
			{ throw new SessionException("Unable to delete " + t.source + " online.", SessionException.NOT_FOUND); }
		}
	}

	private FTPClient online()
	throws SessionException
	{
		// Because this is CONNECTION_FAILED, runTasks also closes the connection if the task was
		// required.
		if (!isConnected())
		{ throw new SessionException("Not connected.", SessionException.CONNECTION_FAILED); }
		return ftp;
	}

	/** Connects to the engine file's host ("host" or "host:port") and logs the engine on. */
	private void connect(boolean hq)
	throws SessionException
	{
		// When already connected, only the working folder is changed.
		if (!isConnected())
		{
			// Drops any stale client before a fresh connect.
			closeConnection();
			setState(STATE_CONNECTING);
			FTPClient c = new FTPClient();
			try
			{
				String host = params.getFtpHost();
				int port = FTP.DEFAULT_PORT;
				// The last colon splits off the port, so "host:2121" gives port 2121 and a host
				// without a colon uses port 21. A non-numeric port fails the connect.
				int colon = host.lastIndexOf(':');
				if (colon != -1)
				{
					port = Integer.parseInt(host.substring(colon + 1));
					host = host.substring(0, colon);
				}
				// The connect timeout is 20 seconds, given in milliseconds.
				c.setConnectTimeout(20000);
				c.connect(host, port);
				if (!FTPReply.isPositiveCompletion(c.getReplyCode()))
				{ throw new IOException(c.getReplyString()); }
				// The virtual host is named before the login, so the server can pick the site the
				// credentials belong to.
				if (params.useVirtualHost) { c.sendCommand("HOST", params.virtualHostName); }
				if (!c.login(params.getFtpUser(), params.getFtpPassword()))
				{ throw new IOException("The server refused the log on."); }
				c.setFileType(FTP.BINARY_FILE_TYPE);
				// Binary transfer mode and passive mode hold for every later transfer on this
				// client.
				c.enterLocalPassiveMode();
			}
			catch (Exception e)
			{
				// Any failure leaves no client, sets the state to OFFLINE and raises
				// CONNECTION_FAILED carrying the cause's message.
				try { c.disconnect(); } catch (IOException ex) {}
				setState(STATE_OFFLINE);
				throw new SessionException("Unable to connect to the server.  "
				 + e.getMessage(), SessionException.CONNECTION_FAILED);
			}
			ftp = c;
			setState(STATE_ONLINE);
		}
		// This runs on every connect task, so an open connection can switch between the
		// headquarters and account roots.
		cd(ftp, hq ? params.headquartersRootDir : params.remoteRootDir);
	}

	private void cd(FTPClient c, String dir)
	throws SessionException
	{
		try
		{
			// An empty folder name means staying where it is. A refused or failing change becomes
			// NOT_FOUND.
			if ((dir.length() > 0) && c.changeWorkingDirectory(dir)) { return; }
			if (dir.length() == 0) { return; }
		}
		catch (IOException e) {}
		throw new SessionException("Unable to find " + dir + " online.",
		 SessionException.NOT_FOUND);
	}

	/** Loads the system prefs from headquarters; a blocked serial is refused. */
	private void loadSystemPrefs(FTPClient c)
	throws Exception
	{
		// The file is downloaded into the temp folder with no task, so no progress events are
		// sent.
		String local = tempDir + params.systemPrefsFileName;
		retrieve(c, params.headquartersRootDir + params.systemPrefsFileName, local, null, 0);
		systemPrefs = new SerialBlocklist(local);
		String sn = session.getSerialNumber();
		// With verification off, the serial is not checked. A blocked serial is reported to
		// listeners as a refusal before the job fails.
		if (verifyAccess && systemPrefs.isBlocked(sn))
		{
			SessionException e = new SessionException(systemPrefs.getBlockMessage(sn), SessionException.NOT_FOUND);
			fire(new TransferEvent(TransferEvent.INSTALLATION_BANNED, this, (Task)null, e), getTaskListId());
			throw e;
		}
	}

	private void openAccount(FTPClient c, AccountEntry acct, boolean authorize, boolean list)
	throws Exception
	{
		if (acct == null) { throw new SessionException("No account is chosen.", SessionException.NOT_FOUND); }
		// The account is recorded only after its remote folder was entered, so a missing folder
		// leaves the previous account in place.
		cd(c, remoteDirFor(acct));
		account = acct;
		new File(getAccountDir()).mkdirs();
		// The prefs are loaded before the check because the authorization lookup reads them.
		loadPrefs(c);
		if (list) { listAccount(c); }
		if (authorize)
		{
			String id = session.getComputerId();
			// The installation is authorized only when the Authorized section holds a key for this
			// computer id. An empty id is always refused.
			if ((id.length() == 0) || (prefs.getString("Authorized", id, null) == null))
			{
				SessionException e = new SessionException("This installation is not authorized for the account "
				 + acct.getName() + ".", SessionException.NOT_FOUND);
				fire(new TransferEvent(TransferEvent.INSTALLATION_BANNED, this, (Task)null, e), getTaskListId());
				throw e;
			}
			fire(new TransferEvent(TransferEvent.INSTALLATION_APPROVED, this), getTaskListId());
		}
		// A non-empty Message entry in the Account section is passed to listeners as an operator
		// message after any authorization.
		String notice = prefs.getString("Account", "Message", "");
		if (notice.length() > 0)
		{ fire(new TransferEvent(TransferEvent.FTP_OPERATOR_MESSAGE, this, notice), getTaskListId()); }
	}

	private String remoteDirFor(AccountEntry acct)
	{ return params.remoteRootDir + acct.getAccountPath(); }

	private void loadPrefs(FTPClient c)
	throws Exception
	{
		String local = getAccountDir() + params.accountPrefsFileName;
		// The relative remote name requires the working folder to already be the account's folder.
		retrieve(c, params.accountPrefsFileName, local, null, 0);
		prefs = new Account(local);
	}

	private void savePrefs(FTPClient c)
	throws Exception
	{
		// Needs an open account. The local copy is written first, then uploaded from the account
		// folder.
		if (prefs == null) { throw new SessionException("No account is open.", SessionException.NOT_FOUND); }
		try { prefs.flush(); }
		catch (IOException e)
		{
			throw new SessionException("Unable to write [" + params.accountPrefsFileName
			 + "].", SessionException.FILE_ERROR);
		}
		store(c, getAccountDir() + params.accountPrefsFileName, params.accountPrefsFileName, null, 0);
	}

	/** Lists the account's folder into the directory cache. */
	private void listAccount(FTPClient c)
	throws Exception
	{
		// Lists the current working folder, so this must follow the change into the account's
		// folder.
		FTPFile[] files = c.listFiles();
		if (files == null) { throw new SessionException("Unable to list the account.", SessionException.FILE_ERROR); }
		cache.removeAllElements();
		// Times are rebuilt in the Unix listing style: "MMM dd HH:mm" within 180 days of now, else
		// "MMM dd  yyyy", with English month names.
		SimpleDateFormat recent = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
		SimpleDateFormat old = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
		long halfYear = 180L * 24 * 60 * 60 * 1000;
		for (int i = 0; i < files.length; i++)
		{
			FTPFile f = files[i];
			// Folders and null entries are left out of the cache.
			if ((f == null) || f.isDirectory()) { continue; }
			String time = "";
			if (f.getTimestamp() != null)
			{
				java.util.Date d = f.getTimestamp().getTime();
				time = (Math.abs(System.currentTimeMillis() - d.getTime()) < halfYear) ? recent.format(d) : old.format(d);
			}
			cache.add(new FileEntry(this, new FtpDirListEvent(f.getName(), String.valueOf(f.getRawListing()),
			 time, f.getSize(), f.isDirectory())));
		}
		versions.recordTimes(cache, account.getParentDir());
	}

	private void rename(FTPClient c, String from, String to)
	throws Exception
	{
		if (!c.rename(from, to))
		{
			throw new SessionException("Unable to rename " + from + " online.",
			 SessionException.NOT_FOUND);
		}
	}

	private void retrieve(FTPClient c, String remote, String local, Task t, long id)
	throws Exception
	{
		long size = -1;
		// The size is looked up only for progress. When the listing does not return exactly one
		// entry, the size stays -1 and no progress is reported.
		FTPFile[] found = c.listFiles(remote);
		if ((found != null) && (found.length == 1) && (found[0] != null)) { size = found[0].getSize(); }
		new File(local).getAbsoluteFile().getParentFile().mkdirs();
		// A null stream means the server did not open the transfer, which is reported as
		// NOT_FOUND.
		InputStream in = c.retrieveFileStream(remote);
		if (in == null)
		{
			throw new SessionException("Unable to find " + remote + " online.",
			 SessionException.NOT_FOUND);
		}
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(local);
			copy(in, out, size, t, id);
		}
		finally
		{
			// Both streams are closed before completePendingCommand reads the server's final
			// reply. If the local file could not be opened, the reply is consumed here and the
			// error propagates.
			in.close();
			if (out != null) { out.close(); }
			else { try { c.completePendingCommand(); } catch (IOException e) {} }
		}
		// A negative final reply fails the download even if bytes have arrived.
		if (!c.completePendingCommand())
		{ throw new SessionException("Unable to download " + remote + ".", SessionException.FILE_ERROR); }
	}

	private void store(FTPClient c, String local, String remote, Task t, long id)
	throws Exception
	{
		File f = new File(local);
		InputStream in = new FileInputStream(f);
		OutputStream out = null;
		try
		{
			out = c.storeFileStream(remote);
			if (out == null)
			{ throw new SessionException("Unable to upload " + remote + ".", SessionException.FILE_ERROR); }
			copy(in, out, f.length(), t, id);
		}
		finally
		{
			in.close();
			if (out != null) { out.close(); }
		}
		// A negative final reply fails the upload even after every byte was sent.
		if (!c.completePendingCommand())
		{ throw new SessionException("Unable to upload " + remote + ".", SessionException.FILE_ERROR); }
	}

	private void copy(InputStream in, OutputStream out, long size, Task t, long id)
	throws IOException
	{
		byte[] buf = new byte[8192];
		long done = 0;
		int percent = -1;
		int n;
		while ((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
			done += n;
			// An event fires only when the whole percent changes, so a transfer yields at most 101
			// events. For example, 8192 of 10,000,000 bytes gives 0, which still fires because
			// percent starts at -1. No events are sent without a task or a known size.
			if ((t != null) && (size > 0) && ((int)(done * 100 / size) != percent))
			{
				percent = (int)(done * 100 / size);
				fire(TransferEvent.createProgressEvent(this, t, percent), id);
			}
		}
	}


// DATA

	public FtpSettings getParamFile() { return params; }

	public AppSettings getSession() { return session; }

	/** The open account's prefs; null until an account is opened. */
	public Account getAccountPrefs() { return prefs; }

	/** Writes the account prefs to the local copy; a save task sends them online. */
	public void saveAccountPrefs()
	{
		// Write failures are only printed, and nothing is sent online here.
		try { if (prefs != null) { prefs.flush(); } }
		catch (IOException e) { e.printStackTrace(); }
	}

	public SerialBlocklist getSystemPrefs() { return systemPrefs; }

	public DirectoryCache getDirectoryCache() { return cache; }

	public VersionStore getCacheManager() { return versions; }

	/** The account opened last. */
	public AccountEntry getAccount() { return account; }

	/** The home account this copy is set up with, or null. */
	public AccountEntry getSessionAccount()
	{
		// Null before initialization.
		if (session == null) { return null; }
		return session.getHome1Account();
	}

	public String getAccountDir() { return accountDirFor(account); }

	/**
	 * The local root, then the account's path, then a separator. The account must not be null.
	 */
	public String accountDirFor(AccountEntry acct)
	{ return new StringBuffer(localRoot).append(acct.getAccountPath()).append(File.separator).toString(); }

	public String getHeadquarters() { return headquarters; }

	public String getLocalRoot() { return localRoot; }

	public String getTempDir() { return tempDir; }

} // end TaskManager
