/*
 * Keeps per-account download state in versions.txt under the local root. The file is an INI file
 * with a Version section of online version numbers and a Time section of stored time strings, both
 * keyed account:name. The constructor migrates the old format once. The other methods read, prune
 * or write single keys and mostly save straight away, ignoring save errors. FileEntry reads its
 * stored time through getTimeKey, and saveTimes writes the entries' checksums back.
 */
package app.ftp;

import app.license.FileUtil;
import app.license.IniFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VersionStore
extends IniFile
{
	TaskManager ftp;

	public VersionStore(TaskManager ftp)
	throws SessionException
	{
		super(ftp.getLocalRoot() + "versions.txt");
		this.ftp = ftp;
		loadVersions();
	}

	private void loadVersions()
	throws SessionException
	{
    try
    {
    	// IniFileVer 0, which is also the default when the key is absent, marks a file still in
    	// the old format.
    	int version = getInt("Properties", "IniFileVer", 0);
    	if (version == 0)
    	{
	    	// read old format
	  		if (ftp.getSessionAccount() == null) { return; }
	  		setValue("Properties", "IniFileVer", 1);
	  		String acct = ftp.getSessionAccount().getParentDir();

	  		// import file versions into current session account
	  		String[] entries = getKeys("Download");
	  		for (int i = 0; i < entries.length; i++)
	  		{
	  			String entry = entries[i];
	  			// Each old Download key becomes the Version key account:name with the semaphore
	  			// suffix removed, keeping its integer value.
	  			setValue("Version", acct + ":"
	  			 + FileUtil.stripExtension(entry, app.settings.FileEntry.SEMAPHORE_SUFFIX),
	  			 getInt("Download", entry, 0));
	  		}
	  		removeSection("Download");

	  		// import download.stamps
    		File file = new File(ftp.getLocalRoot()
    		 + "download.stamps");
    		if (!file.exists()) { return; }

		  	DataInputStream in = new DataInputStream(new FileInputStream(file));
        // download.stamps holds a short count followed by that many pairs of UTF strings, a key
        // and its checksum; each pair is moved into the Time section.
        int cnt = in.readShort();
        for (int i = 0; i < cnt; i++)
        {
          String key = in.readUTF();
          String chksum = in.readUTF();
					setString("Time", acct + ":" + key,
					 chksum);
        }
        in.close();

        // remove old format file
        file.delete();
    	} // load old format
    	save();
    }
    catch (Exception e)
    {
    	// Any failure during migration, stream errors included, is reported as VERSION_ERROR.
    	throw new SessionException("Unable to updateVersionFile",
    	 SessionException.VERSION_ERROR);
    }
	}


	// make sure that file is still in cache dir
	public void recordTimes(DirectoryCache cache, String account)
	{
		// match entry to versions in cache
		String[] entries = getKeys("Time");
		// Appending the colon once here makes each comparison key account:name; keys of other
		// accounts never start with this prefix and are kept.
		account += ":";
		for (int x = 0; x < entries.length; x++)
		{
			String entry = entries[x];
			boolean inCache = false;
			for (int y = 0; (y < cache.size()) && !inCache; y++)
			{
				FileEntry e = cache.getEntry(y);
				// Only cached entries that have listing info count as present. For account A, key
				// A:report is kept when the cache holds an entry named report that has info.
				if (e.hasInfo && entry.equalsIgnoreCase
					(account + e.getName()))
				{ inCache = true; }
			}

			// if not in cache and has account, remove
			if (!inCache && entry.startsWith(account))
			{ removeKey("Time", entry); }
		}

		// save if changed
		try { if (isModified()) { save(); } }
		catch (Exception e){}
	}


	// update the times in the inifile
	public void saveTimes(String account, DirectoryCache cache)
	{
		for (int i = 0; i < cache.size(); i++)
		{
			FileEntry e = cache.getEntry(i);
			// Entries without a checksum are skipped, so their existing Time keys stay unchanged.
			if (e.getChecksum() == null) { continue; }
			setString("Time", account + ":" + e.getName(), e.getChecksum());
		}
		try { save(); }
		catch (Exception e){}
	}


	public void markTime(String account, String series)
	{
		// The series is reduced to its base name before the lookup; the file is saved only when a
		// key was actually removed.
		series = FileUtil.toBaseName(series);
		account += ":" + series;
		if (getString("Time", account, null) == null) { return; }
		removeKey("Time", account);
		try { save(); }
  	catch (Exception e){}
	}


	public void saveVersion(app.settings.FileEntry file)
	{
		setValue("Version", file.getVersionKey(), file.getOnlineVersion());
		try { save(); }
  	catch (Exception e){}
	}

	public boolean hasVersion(app.settings.FileEntry file)
	{
		if (getString("Version", file.getVersionKey(), "").length() > 0) { return true; }
		return false;
	}

	public long getVersionTime(app.settings.FileEntry file)
	{
		return getLong("Version", file.getVersionKey(), 0);
	}

	public void removeVersion(app.settings.FileEntry file)
	{
		removeKey("Version", file.getVersionKey());
		try { save(); } catch (Exception e) { }
	}

	public boolean isCurrentVersion(app.settings.FileEntry file)
	{
		long storedVersion = getVersionTime(file);
		// A stored value of 0, which is also the default when the key is missing, means no version
		// is recorded.
		if (storedVersion == 0) { return false; }
		if (file.getOnlineVersion() == storedVersion) { return true; }
		return false;
	}

	public boolean isNewerVersion(app.settings.FileEntry file)
	{
		long storedVersion = getVersionTime(file);
		// A missing version reads as 0, so any positive online version counts as newer.
		if (file.getOnlineVersion() > storedVersion) { return true; }
		return false;
	}

	public String getTimeKey(FileEntry entry)
	{
		// Returns null when no time is stored; the entry must have a session set.
		return getString("Time", entry.getSession().getParentDir() + ":"
		 + entry.getName(), null);
	}

} // end VersionStore
