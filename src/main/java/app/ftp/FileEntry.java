/*
 * Wraps one entry of a remote directory listing together with the state stored for it locally. An
 * entry is built from a listing event, from a stream written by write, or empty and then filled by
 * setLocalFile. The listing constructor classifies the entry, loads its stored time key through
 * VersionStore.getTimeKey and parses the listing's time text into milliseconds. That stored key is
 * kept as localChecksum. isChecksumCurrent compares it with the server time string, but only after
 * resetChecksum has set marked.
 */
package app.ftp;

import ipworks.FtpDirListEvent;

import app.license.FileUtil;
import app.settings.AccountEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class FileEntry
{
	/**
	 * Kind codes compared against the kind field; a fresh entry starts at 0, the value of
	 * KIND_NONE.
	 */
	public static int KIND_NONE = 0;
	public static int KIND_PRESENT = 1;
	public static int KIND_SEMAPHORE = 2;
	public static int KIND_OTHER = 3;

	private AccountEntry session;
	private TaskManager ftp;
	public boolean hasInfo = false;
	public boolean marked = false;
	private int kind = 0;
	private String dirEntry = null;
	private long size = 0;
	private String time = null;
	private long timestamp = 0;
	private boolean isDir = false;
	/**
	 * Time string stored for this entry in the VersionStore Time section, or the server time
	 * copied in by resetChecksum; null when nothing is stored.
	 */
	private String localChecksum = null;
	private String name;
	/**
	 * Local directory prefix for the account; both the semaphore lookup and removeSemaphore use
	 * dirPrefix + name.
	 */
	private String dirPrefix = null;
	private app.settings.FileEntry semaphore = null;


	public FileEntry(TaskManager ftpSession)
	{
		ftp = ftpSession;
	} // end constructor


	public FileEntry(TaskManager ftp, FtpDirListEvent e)
	{
		this(ftp);
		// The name is taken with the zip extension stripped, and that stripped name is what
		// classify, the store lookup and the semaphore path use.
		name = FileUtil.stripExtension(e.fileName, "zip");
		session = ftp.getAccount();
		kind = classify(ftp, name);
		dirPrefix = ftp.accountDirFor(session);
		// Must come after session and name are assigned, because getTimeKey builds its key from
		// the session's parent dir and the name.
		updateFromStore(ftp.getCacheManager());
		readFromListing(e);

		// load data from semaphores
		String fullname = dirPrefix + name;
		// Only semaphore-kind entries with a local file at dirPrefix + name get a semaphore
		// object; for all others hasSemaphore stays false.
		if ((kind == KIND_SEMAPHORE) && (FileUtil.exists(fullname)))
		{ semaphore = new app.settings.FileEntry(fullname); }
	}	// end constructor (FtpDirListEvent)

	/**
	 * Reads the fields in exactly the order write emits them. Session, kind, dirPrefix and
	 * semaphore are not restored, so kind stays KIND_NONE and session stays null.
	 */
	public FileEntry(TaskManager ftp, DataInputStream in)
	throws Exception
	{
		this(ftp);
		name = in.readUTF();
		dirEntry = in.readUTF();
		time = in.readUTF();
		size = in.readLong();
		isDir = in.readBoolean();
		hasInfo = true;
		timestamp = parseListingTime(time);
	}

	/**
	 * Writes the name, listing line, time text, size and directory flag; the stream constructor
	 * reads them back in this order, so the two must change together.
	 */
	public void write(DataOutputStream out)
	throws Exception
	{
		out.writeUTF(name);
		out.writeUTF(dirEntry);
		out.writeUTF(time);
		out.writeLong(size);
		out.writeBoolean(isDir);
	}

	/**
	 * Two entries match when both the name and the raw listing line agree, ignoring case; size and
	 * time are not compared.
	 */
	public boolean isSameEntry(FileEntry e)
	{
		if (!e.name.equalsIgnoreCase(name)) { return false; }
		if (!e.dirEntry.equalsIgnoreCase(dirEntry)) { return false; }
		return true;
	}


	/**
	 * Also refreshes an existing entry from a newer listing, and recomputes timestamp from the new
	 * time text.
	 */
	public void readFromListing(FtpDirListEvent e)
	{
		dirEntry = e.dirEntry;
		time = e.fileTime;
		size = e.fileSize;
		isDir = e.isDir;
		hasInfo = true;
		timestamp = parseListingTime(time);
	}


	/**
	 * Fills an entry from a local file path: the semaphore is loaded from that path and the name
	 * is the path's last component. An IOException while loading becomes a SessionException with
	 * FILE_ERROR.
	 */
	public void setLocalFile(String fullname, String dirPrefix)
	throws SessionException
	{
		try
		{
			semaphore = new app.settings.FileEntry(ftp, fullname, dirPrefix);
			name = new File(fullname).getName();
			session = ftp.getAccount();
		}
		catch (IOException e)
		{
			throw new SessionException("Unable to open file information.",
			 SessionException.FILE_ERROR);
		}
	}


	/**
	 * Maps a three-letter abbreviation to a Calendar month, ignoring case; any string that fails
	 * the first eleven checks, unknown text included, yields December.
	 */
	private int parseMonth(String month)
	{
		if (month.equalsIgnoreCase("jan")) { return Calendar.JANUARY; }
		if (month.equalsIgnoreCase("feb")) { return Calendar.FEBRUARY; }
		if (month.equalsIgnoreCase("mar")) { return Calendar.MARCH; }
		if (month.equalsIgnoreCase("apr")) { return Calendar.APRIL; }
		if (month.equalsIgnoreCase("may")) { return Calendar.MAY; }
		if (month.equalsIgnoreCase("jun")) { return Calendar.JUNE; }
		if (month.equalsIgnoreCase("jul")) { return Calendar.JULY; }
		if (month.equalsIgnoreCase("aug")) { return Calendar.AUGUST; }
		if (month.equalsIgnoreCase("sep")) { return Calendar.SEPTEMBER; }
		if (month.equalsIgnoreCase("oct")) { return Calendar.OCTOBER; }
		if (month.equalsIgnoreCase("nov")) { return Calendar.NOVEMBER; }
		return Calendar.DECEMBER;
	} // end parseMonth


	/**
	 * The first three characters are read as the month and characters 4-5 as the day. With a colon
	 * present, the year is the current one and hour and minute sit around the colon: with the
	 * colon at index 9, the hour is characters 7-8 and the minute is everything after index 9.
	 * Without a colon, the last four characters give the year and the time is midnight. Any parse
	 * failure returns the current time instead.
	 */
	private long parseListingTime(String time)
	{
		Calendar cal = null;
		try
		{
			int month = parseMonth(time.substring(0,3));
			int day = Integer.parseInt(time.substring(4,6).trim());
			int year = 0;
			int hour = 0;
			int minute = 0;
			int index = time.indexOf(":");
			if (index == -1) // no hour/min split
			{
				year = Integer.parseInt(time.substring((time.length() - 4)));
			}
			else
			{
				year = Calendar.getInstance().get(Calendar.YEAR);
				hour = Integer.parseInt(time.substring((index - 2), index).trim());
				minute = Integer.parseInt(time.substring((index + 1),
				 time.length()).trim());
			}
			// create a new calander object
			cal = Calendar.getInstance();
			cal.set(year, month, day, hour, minute);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return System.currentTimeMillis();
		}

		return cal.getTimeInMillis();
	} // end parseListingTime


	/**
	 * An entry already recorded as downloaded counts as present even if its name carries the
	 * semaphore suffix; the suffix is checked only after that.
	 */
	private static int classify(TaskManager ftp, String name)
	{
		if (ftp.getParamFile().getDownloadedFile(null, name) != null)
		{ return KIND_PRESENT; }

		if (name.endsWith(app.settings.FileEntry.SEMAPHORE_SUFFIX))
		{ return KIND_SEMAPHORE; }

		return KIND_NONE;
	} // end classify


	public boolean isName(String s)
	{
		if (s == null) { return false; }
		return name.equalsIgnoreCase(s);
	}

	/**
	 * Needs session to be set, which happens only in the listing constructor and in setLocalFile.
	 */
	public boolean isNameAndSession(String s, String session)
	{
		if (!isName(s)) { return false; }
		if (!(this.session.getParentDir().equalsIgnoreCase(session)))
		{ return false; }
		return true;
	}

	public boolean isKind(int type)
	{
		if (kind == type) { return true; }
		return false;
	} // end isKind

	public boolean hasSemaphore()
	{
		if (semaphore != null) { return true; }
		return false;
	} // end hasSemaphore


// LOCAL FILE TIMES

	public void setTime(String t)
	{
		time = t;
		hasInfo = true;
	}

	public void setChecksum(String t)
	{
		localChecksum = t;
	}

	/**
	 * Loads the stored time for this entry's account and name into localChecksum; the store gives
	 * null when none exists.
	 */
	public void updateFromStore(VersionStore store)
	{
		setChecksum(store.getTimeKey(this));
	}

	// reset the local file's checksum to the current server time
	public void resetChecksum()
	{
		// Copying the server time and setting marked makes isChecksumCurrent true until time
		// changes or removeSemaphore runs.
		if (time == null) { setChecksum(null); }
		else { setChecksum(new String(time)); }
		marked = true;
	} // end resetChecksum


	/**
	 * True only when marked is set and the stored checksum equals the server time text, ignoring
	 * case; a null on either side gives false.
	 */
	public boolean isChecksumCurrent()
	{
		if (localChecksum == null) { return false; }
		if (time == null) { return false; }
		if (!marked) { return false; }
		return localChecksum.equalsIgnoreCase(time);
	} // end isChecksumCurrent


	public void removeSemaphore()
	{
		// Deletes the local semaphore file at dirPrefix + name and clears the marked state, so
		// isChecksumCurrent then returns false.
		FileUtil.deleteFile(dirPrefix + name);
		marked = false;
		localChecksum = null;
	} // end removeSemaphore


	public long getSize() { return size; }

	public String getChecksum() { return localChecksum; }

	public String getName() { return name; }

	public AccountEntry getSession() { return session; }

	public app.settings.FileEntry getSemaphore() { return semaphore; }

	public String getTime() { return time; }

	public long getTimestamp() { return timestamp; }

	public String toString()
	{
		return "type:" + kind + " dir:"
		 + dirEntry;
	}

} // end FileEntry
