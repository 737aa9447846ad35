/*
 * Builds and runs ordered lists of Task objects, each list carrying out one transfer action.
 * Static builders assemble the standard sequences: upload, download, take offline, connect,
 * authorize and semaphore-locked uploads. Each list is tagged with a caller-supplied id and its
 * TaskManager. The execution methods hand the list, or a control call, to that manager and throw
 * SessionException when none is set. Tasks keep their insertion order, so the order of addTask
 * calls in a builder is the order the manager receives them.
 */
package app.ftp;

import app.settings.Account;
import app.settings.AccountEntry;
import app.settings.FileEntry;
import app.settings.FtpSettings;

import java.io.File;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////
//
// TaskJob
//
// Contains a list of 'tasks' that must be executed sequentially to
// accomplish an action such as uploading, downloading.
//
////////////////////////////////////////////////////////////////////////////
public class TaskJob
extends Vector
{
  private final static long serialVersionUID = 1L;

	/**
	 * Identifier supplied by the caller, such as a file tag; the copy constructor leaves it at 0.
	 */
	private long jobId = 0;
  private TaskManager manager = null;


  public TaskJob(long id)
  {
    jobId = id;
  }

  public TaskJob(long id, TaskManager man)
  {
    jobId = id;
    manager = man;
  }

  /**
   * Copies only the tasks: the copy has id 0 and no manager, so runJob, startJob, stopJob and
   * resumeJob throw SessionException on it.
   */
  public TaskJob(TaskJob j)
  {
    addAll(j);
  }


////////////////////
//
// BASIC METHODS

	public Task getTask(int idx)
	{
		return (Task)elementAt(idx);
	}

  /**
   * Appends at the end and returns the task's id, which callers can match against
   * TransferEvent.isTaskId.
   */
  public long addTask(Task t)
  {
    add(t);
    return t.id;
  }

	/**
	 * Puts the task at the front, ahead of every task already queued.
	 */
	public long insertTask(Task t)
	{
		add(0,t);
		return t.id;
	}

	// get the jobId of this object
  public long getJobId() { return jobId; }

  public TaskManager getManager()
  {
    return manager;
  }

	/**
	 * Appends the other job's tasks in their order; that job's id and manager are not taken over.
	 */
	public void appendJob(TaskJob job)
	{
		for (int i = 0; i < job.size(); i++)
		{ addTask(job.getTask(i)); }
	}

////////////////////
//
// JOB EXECUTION METHODS

  // execute all tasks in the TaskList object, receiving events
  public void runJob()
  throws SessionException
  {
		if (manager == null)
		{
			throw new SessionException("Job has no manager.", -1);
		}
    manager.runTaskList(this);
  }

  // execute all tasks in the TaskList object, receiving events
  public void startJob()
  throws SessionException
  {
		if (manager == null)
		{
			throw new SessionException("Job has no manager.", -1);
		}
    manager.startTasks(this, true);
  }

  public void stopJob()
  throws SessionException
  {
		if (manager == null)
		{
			throw new SessionException("Job has no manager.", -1);
		}
    // abortTasks takes no argument, so this job list itself is not passed to the manager.
    manager.abortTasks();
  }

  public void resumeJob()
  throws SessionException
  {
		if (manager == null)
		{
			throw new SessionException("Job has no manager.", -1);
		}
    manager.resumeTasks();
  }

////////////////////
//
// STANDARD JOB LISTS

	private static void checkUploadAccess(FileEntry f, Account acctParams)
	throws Exception
	{
		// make sure user has access rights
		if (f.isOwnedBy(acctParams)) { return; }
		else if (f.isLocked())
		{
			// For a locked file, the message names the lock holder and lock time when the lock
			// records an owner; otherwise a generic message is used.
			if (f.hasLockOwner())
			{
				throw new Exception("This file currently being modified by "
				 + f.getLockOwner()
				 + " at "
				 + f.getLockTime()
				 + ".  Wait a few minutes and try again.");
			}
			else
			{
				throw new Exception("This file is currently being modified by someone else.  Wait a few minutes and try again.");
			}
		}

		else if (!f.isModifiable())
		{ throw new Exception("This file is locked from modifying by "
		 + f.getLockOwner()
		 + " at "
		 + f.getLockTime()
		 + "."); }

		else if (acctParams.getFilePrivilege(f.getFileId()) != Account.PRIVILEGE_WRITE)
		{
			throw new Exception("You do not have access priviledges to upload this file.");
		}
	}

	/**
	 * Queues three tasks in order. First it copies the file from its uploadable location to a path
	 * under the account directory. Then it uploads from that same remoteFile path, under the
	 * file's name and semaphore name. Finally it uploads the file information. The copy has to
	 * come first because the upload is given the path the copy targets.
	 */
	public static TaskJob uploadJobFor(TaskManager ftp, long fileTag, FileEntry file, Account acctParams)
  throws Exception
	{
		TaskJob jobList = new TaskJob(fileTag, ftp);
		FtpSettings filesys = ftp.getParamFile();
		String filename = file.getFileName();
		String semaName = file.getSemaphoreName();

		// upload file from preprocess directory
		String localFile = filesys.getUploadableFile(ftp.getHeadquarters(), filename)
		 + File.separator + filename;
		String remoteFile = ftp.getAccountDir() + filename;
		jobList.addTask(Task.copyFile(localFile, remoteFile, false, "Preparing to upload file:  " + filename));

		// upload file with final placement
		jobList.addTask(Task.upload(
			remoteFile,
			filename,
			semaName,
			true,
			true,
			"Uploading file: " + filename));

		// send semaphore informationn
		jobList.addTask(Task.uploadInfo(file, acctParams, "Uploading file information for " + filename + "."));

		return jobList;
	}

	/**
	 * Queues four delete tasks: two remote deletes by the bare info and semaphore names, then two
	 * local deletes of paths built from the account directory.
	 */
	public static TaskJob offlineJob(TaskManager ftp, long fileTag, FileEntry file, Account acctParams)
	throws Exception
	{
		TaskJob taskList = new TaskJob(fileTag, ftp);
		String filename = file.getFileName();
		String semaName = file.getSemaphoreName();
		String localInfoName = file.getInfoName();
		String remoteInfoName = ftp.getAccountDir() + localInfoName;
		String remoteFileName = ftp.getAccountDir() + filename;
		taskList.addTask(Task.deleteRemote(localInfoName, false, "Taking offline for information for " + filename + "."));
		taskList.addTask(Task.deleteRemote(semaName, false, "Taking offline file: " + filename));
		taskList.addTask(Task.deleteLocal(remoteInfoName, false, "Deleting local file information for " + filename + "."));
		taskList.addTask(Task.deleteLocal(remoteFileName, false, "Deleting local file: " + filename));
		return taskList;
	}

	/**
	 * Queues a single download task aimed at the account directory.
	 */
	public static TaskJob downloadJob(TaskManager ftp, long fileTag, FileEntry file, Account acctParams)
	throws Exception
	{
		TaskJob taskList = new TaskJob(fileTag, ftp);
		taskList.add(Task.download(file, ftp.getAccountDir(), true, "Downloading " + file.getFileName()));
		return taskList;
	}

	/**
	 * Builds the same three-task sequence as uploadJobFor: copy into the account directory path,
	 * upload, then upload the file information.
	 */
	public static TaskJob uploadJob(TaskManager ftp, long fileTag, FileEntry file, Account acctParams)
  throws Exception
	{
		TaskJob jobList = new TaskJob(fileTag, ftp);
		FtpSettings filesys = ftp.getParamFile();
		String filename = file.getFileName();
		String semaName = file.getSemaphoreName();

		// upload file from preprocess directory
		String localFile = filesys.getUploadableFile(ftp.getHeadquarters(), filename)
		 + File.separator + filename;
		String remoteFile = ftp.getAccountDir() + filename;
		jobList.addTask(Task.copyFile(localFile, remoteFile, false, "Preparing to upload file:  " + filename));

		// upload file with final placement
		jobList.addTask(Task.upload(
			remoteFile,
			filename,
			semaName,
			true,
			true,
			"Uploading file: " + filename));

		// send semaphore informationn
		jobList.addTask(Task.uploadInfo(file, acctParams, "Uploading file information for " + filename + "."));

		return jobList;
	}


	// standard logon process
	public static TaskJob connectJob(TaskManager ftp, long param)
	{
    FtpSettings filesys = ftp.getParamFile();

    // Queues two tasks: connect, then fetch the messages file named in the settings into the temp
    // directory.
    TaskJob jobList = new TaskJob(param, ftp);
    jobList.addTask(Task.connect(ftp, "Connecting to Pyware Headquarters.", true));
    jobList.addTask(Task.fetchFile(filesys.messagesFileName,
      ftp.getTempDir(),
      true,
      "Checking for messages.",
      false));
		return jobList;
	}


	// get new authorization codes
	public static TaskJob authorizeJob(TaskManager ftp, long param,
		AccountEntry acctParams, boolean login)
	{
    // Queues connect, login, an account check, logoff and a completion message, in that order; the
    // login flag goes to both connect and openAccount.
    TaskJob jobList = new TaskJob(param, ftp);
    jobList.addTask(Task.connect(ftp, "Connecting to a Pyware server...", login));
    jobList.addTask(Task.login(ftp));
    jobList.addTask(Task.openAccount(ftp, acctParams, login, false,
    	new StringBuffer("Checking account: ").append(acctParams.getParentDir()).toString()));
    jobList.addTask(Task.logoffTask(ftp));
    jobList.addTask(Task.createMessage("Online authorization check completed."));
		return jobList;
	}


	// lock the semaphore, upload the modified semaphore and unlock it
	public static TaskJob lockAndUpload(TaskManager ftp, long fileTag, FileEntry file, Account acctParams,
		boolean preserveNoteFile, boolean preserveAcctField)
  throws Exception
	{
		// check upload access
		checkUploadAccess(file, acctParams);

		// lock the semaphore, upload configuration information
		String localInfoName = file.getInfoName();
		String semaName = file.getSemaphoreName();
		// Renaming to this temporary name is the step the task descriptions call locking; renaming
		// back to semaName unlocks.
		String tempSemaName = FileEntry.toTempName(semaName, true);

		// A copy of the entry under the temporary name, marked as uploading for this account with
		// lock information built from semaName, is what gets uploaded as the modified semaphore.
		FileEntry lockFile = new FileEntry(file, tempSemaName);
		lockFile.markUploading(acctParams, FileEntry.lockInfoFor(semaName));
		lockFile.setPreserveFlags(preserveNoteFile, preserveAcctField);
		TaskJob taskList = new TaskJob(fileTag, ftp);
		// The order matters: lock by rename, upload the modified information, then rename back.
		// The access check above throws before any task is built.
		taskList.addTask(Task.rename(localInfoName, tempSemaName, true, "locking semaphore x(n+1) to update it"));

		// upload file post operation lock information
		taskList.addTask(Task.uploadInfo(lockFile, acctParams, "uploading modified semaphore"));

		// unlocking the modified file
		taskList.addTask(Task.rename(tempSemaName, semaName, true, "unlock modified semaphore"));

		return taskList;
	}

	public static TaskJob lockAndUploadFile(TaskManager ftp, long fileTag, FileEntry file, Account acctParams,
		boolean preserveNoteFile, boolean preserveAcctField)
  throws Exception
	{
		// check upload access
		checkUploadAccess(file, acctParams);

		// lock the semaphore, upload configuration information
		String localInfoName = file.getInfoName();
		String semaName = file.getSemaphoreName();
		String tempSemaName = FileEntry.toTempName(semaName, true);

		FileEntry lockFile = new FileEntry(file, tempSemaName);

		// mark as uploading
		lockFile.markUploading(acctParams, FileEntry.lockInfoFor(semaName));
		lockFile.setPreserveFlags(preserveNoteFile, preserveAcctField);
		TaskJob taskList = new TaskJob(fileTag, ftp);
		// Same lock and information upload as lockAndUpload, but the file upload is queued before
		// the unlock rename, so the unlock task follows the file transfer.
		taskList.addTask(Task.rename(localInfoName, tempSemaName, true, "locking semaphore x(n+1) to update it"));
 
		// upload file post operation lock information
		taskList.addTask(Task.uploadInfo(lockFile, acctParams, "uploading modified semaphore"));

		// upload file with final placement
		String filename = file.getFileName();
		String semafile = file.getSemaphoreName();
		taskList.addTask(Task.upload(
			ftp.getAccountDir() + filename,
			filename,
			semafile,
			true,
			true,
			"Uploading file: " + filename));

		// unlock the modified file
		taskList.addTask(Task.rename(tempSemaName, semaName, true, "unlock modified semaphore"));

		return taskList;
	} // end lockAndUploadFile

} // end TaskJob
