package app.settings;

import app.ftp.TaskManager;
import app.license.IniFile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * The information of one online file: its semaphore, an ini file kept online beside the file
 * (name plus SEMAPHORE_SUFFIX) and copied into the local account folder. It holds the version,
 * description, owner and the check-out (lock user, location and time). While the semaphore is
 * being changed it stands online under its temporary (lock) name. A record made by fromSession
 * stands for a local file that is not online.
 */
public class FileEntry
{
	public static String SEMAPHORE_SUFFIX = ".inf";
	private static String LOCK_SUFFIX = ".lck";
	private static String SECTION = "File";

	private TaskManager ftp = null;
	private String parentDir = "";
	private String infoPath = null;
	private String localPath = null;

	private String fileName = "";
	private String description = "";
	private long version = 0;
	private String owner = "";
	private long uploaded = 0;
	private String lockUser = "";
	private String lockLocation = "";
	private String lockTime = "";
	private boolean preserveNote = false;
	private boolean preserveAccount = false;


	private FileEntry() {}

	/** Reads the semaphore file at path. */
	public FileEntry(String path)
	{
		infoPath = path;
		read(new IniFile(path));
	}

	/** Reads the semaphore file at path, copied from the session's open account. */
	public FileEntry(TaskManager ftp, String path, String dirPrefix)
	throws IOException
	{
		if (!new File(path).exists())
		{ throw new IOException("No file information at " + path); }
		this.ftp = ftp;
		infoPath = path;
		if (ftp.getAccount() != null) { parentDir = ftp.getAccount().getParentDir(); }
		read(new IniFile(path));
	}

	/** A copy of f kept under another semaphore name. */
	public FileEntry(FileEntry f, String newName)
	{
		ftp = f.ftp;
		parentDir = f.parentDir;
		localPath = f.localPath;
		infoPath = new File(new File(f.infoPath).getParentFile(), newName).getPath();
		fileName = f.fileName;
		description = f.description;
		version = f.version;
		owner = f.owner;
		uploaded = f.uploaded;
		lockUser = f.lockUser;
		lockLocation = f.lockLocation;
		lockTime = f.lockTime;
	}

	/** A record for the local file at path, which is not online yet. */
	public static FileEntry fromSession(TaskManager session, String path)
	{
		FileEntry f = new FileEntry();
		f.ftp = session;
		if (session.getAccount() != null) { f.parentDir = session.getAccount().getParentDir(); }
		f.localPath = path;
		f.fileName = new File(path).getName();
		f.infoPath = session.getAccountDir() + f.getSemaphoreName();
		return f;
	}

	/** The locked form of a semaphore name, or with lock false the plain form. */
	public static String toTempName(String name, boolean lock)
	{
		if (lock) { return name + LOCK_SUFFIX; }
		if (name.endsWith(LOCK_SUFFIX)) { return name.substring(0, name.length() - LOCK_SUFFIX.length()); }
		return name;
	}

	/** Where a lock on the semaphore is held from. */
	public static String lockInfoFor(String semaName)
	{
		String host = "";
		try { host = java.net.InetAddress.getLocalHost().getHostName(); } catch (Exception e) {}
		return host + " (" + semaName + ")";
	}

	private void read(IniFile ini)
	{
		fileName = ini.getString(SECTION, "Name", "");
		description = ini.getString(SECTION, "Description", "");
		version = ini.getLong(SECTION, "Version", 0);
		owner = ini.getString(SECTION, "Owner", "");
		uploaded = ini.getLong(SECTION, "Uploaded", 0);
		lockUser = ini.getString(SECTION, "LockUser", "");
		lockLocation = ini.getString(SECTION, "LockLocation", "");
		lockTime = ini.getString(SECTION, "LockTime", "");
	}

	/**
	 * Writes the information to the semaphore file, as the next version uploaded by user. A lock
	 * copy only carries a new check-out, so its version and upload time stay.
	 */
	public void writeUpload(Account user)
	throws IOException
	{
		if (!isLocked())
		{
			version++;
			uploaded = System.currentTimeMillis();
		}
		if (owner.length() == 0) { owner = user.getName(); }
		IniFile ini = new IniFile(infoPath);
		ini.setString(SECTION, "Name", fileName);
		if (!preserveNote || (ini.getString(SECTION, "Description", null) == null))
		{ ini.setString(SECTION, "Description", description); }
		ini.setValue(SECTION, "Version", version);
		if (!preserveAccount || (ini.getString(SECTION, "Owner", null) == null))
		{ ini.setString(SECTION, "Owner", owner); }
		ini.setValue(SECTION, "Uploaded", uploaded);
		ini.setString(SECTION, "LockUser", lockUser);
		ini.setString(SECTION, "LockLocation", lockLocation);
		ini.setString(SECTION, "LockTime", lockTime);
		ini.save();
	}

	public String getFileName() { return fileName; }
	public String getFileId() { return fileName.toLowerCase(); }
	public String getOwner() { return owner; }
	public String getSemaphoreName() { return fileName + SEMAPHORE_SUFFIX; }

	/** The name of this record's own semaphore file. */
	public String getInfoName() { return new File(infoPath).getName(); }
	public String getInfoPath() { return infoPath; }

	/** The local copy of the file, in the folder its type is kept in. */
	public String getLocalPath()
	{
		if (localPath != null) { return localPath; }
		return ftp.getParamFile().getUploadableFile(ftp.getHeadquarters(), fileName)
		 + File.separator + fileName;
	}

	public String getVersionKey()
	{ return parentDir + ":" + fileName; }

	/** The online version; 0 when the file is not online. */
	public long getOnlineVersion() { return version; }

	/** The version last downloaded or uploaded here; 0 when unknown. */
	public long getLocalVersion()
	{
		if (ftp == null) { return 0; }
		return ftp.getCacheManager().getVersionTime(this);
	}

	public String getOnlineDescription() { return description; }
	public void setDescription(String s) { description = s; }
	public boolean isNotOnline() { return version == 0; }
	public boolean isOnlineNewer() { return version > getLocalVersion(); }
	public boolean isSameVersion() { return (version > 0) && (version == getLocalVersion()); }

	/** The date of the last upload in the given DateFormat style, or "" if none is known. */
	public String getLastUploadedOn(int style)
	{
		if (uploaded == 0) { return ""; }
		return DateFormat.getDateTimeInstance(style, DateFormat.SHORT).format(new Date(uploaded));
	}

	public boolean isCheckedIn() { return lockUser.length() == 0; }
	public boolean isCheckedOutBy(Account a) { return !isCheckedIn() && a.matchesName(lockUser); }

	/** True for the copy kept under the temporary name while the semaphore is changed. */
	public boolean isLocked() { return getInfoName().endsWith(LOCK_SUFFIX); }
	public boolean hasLockOwner() { return lockUser.length() > 0; }
	public String getLockOwner() { return lockUser; }
	public String getLockLocation() { return lockLocation; }
	public String getLockTime() { return lockTime; }

	/** A file checked out to someone can be changed by that user alone. */
	public boolean isModifiable() { return isCheckedIn(); }
	public boolean isOwnedBy(Account a) { return isCheckedOutBy(a); }

	/** Checks the file out to a, who works on it at location. */
	public void markUploading(Account a, String location)
	{
		lockUser = a.getName();
		lockLocation = location;
		lockTime = DateFormat.getDateTimeInstance().format(new Date());
	}

	/** Checks the file in: the next upload clears the check-out. */
	public void checkIn()
	{
		lockUser = "";
		lockLocation = "";
		lockTime = "";
	}

	/** Keeps the description and owner already in the semaphore file when this record is uploaded. */
	public void setPreserveFlags(boolean note, boolean account)
	{
		preserveNote = note;
		preserveAccount = account;
	}

	public String toString() { return fileName; }

} // end FileEntry
