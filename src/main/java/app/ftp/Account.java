package app.ftp;

import app.license.IniFile;
import app.settings.SiteList;

/**
 * The prefs of an online account (the account prefs file in its folder): its limits and its
 * users and groups.
 */
public class Account
extends IniFile
{
	private SiteList sites = new SiteList();


	public Account(String path)
	{
		super(path);
		sites.load(this);
	}

	public SiteList getSiteList() { return sites; }

	public int getMaxEditors() { return getInt("Account", "MaxEditors", 1); }

	public int getMaxOnlineFiles() { return getInt("Account", "MaxOnlineFiles", 10); }

	/** Files not changed for this many days may be deleted; 0 keeps them. */
	public int getRetentionDays() { return getInt("Account", "RetentionDays", 0); }

	/** The practice group (see setGroup) that the listed user stands for, or null if none. */
	public String lookupGroupName(String userName)
	{
		String group = getString("Group", "Name", "");
		return ((group.length() > 0) && group.equalsIgnoreCase(userName)) ? group : null;
	}

// LICENCE (kept by the vendor in the prefs; an account without one refuses every licence query)

	/** The account's folder is "<id>.<name>". */
	public String getAccountId() { return getString("Licensing", "ID", ""); }

	public String getAccountName() { return getString("Licensing", "Name", ""); }

	/** The edition licensed to the account, as a serial prefix (3DJH ...). */
	public String getSerialPrefix() { return getString("Licensing", "SNPrefix", ""); }

	public void setEdition(String prefix) { setString("Licensing", "SNPrefix", prefix); }

	/** Whether sn is the account's serial number. */
	public boolean hasSerial(String sn)
	{ return (sn.length() > 0) && sn.equalsIgnoreCase(getString("Licensing", "SN", "")); }

	/** Whether installations may be activated online; otherwise only by phone. */
	public boolean canActivateOnline() { return getBoolean("Licensing", "OnlineActivation", false); }

	/** An expiry of 0 never runs out. */
	public boolean isExpired()
	{
		long expires = getLong("Licensing", "Expires", 0);
		return (expires != 0) && (expires < System.currentTimeMillis());
	}

	public boolean isAccessAllowed() { return getDenialReason().length() == 0; }

	public String getDenialReason() { return getString("Licensing", "Denied", ""); }

	/** Whether an installation with this machine code is registered with the account. */
	public boolean isRegistered(String code) { return getString("Installations", code, null) != null; }

	/** The account's activation code for the installation with this machine code, else "". */
	public String getSerialForCode(String code)
	{ return isRegistered(code) ? getString("Licensing", "Code", "") : ""; }

	public void removeSerial(String code) { removeKey("Installations", code); }

	public int getInstallationCount() { return getKeys("Installations").length; }

	public int getMaxInstallations() { return getInt("Licensing", "MaxInstallations", 1); }

	public boolean hasSeatLimit() { return getBoolean("Licensing", "SeatLimit", false); }

	public int getSeatCount() { return getInt("Licensing", "Seats", 0); }

	/** Registers this installation under its machine code with its version, description and seats. */
	public void activateWith(String version, String code, String description, int seats, int first,
		int second, String seed)
	{ setString("Installations", code, version + "," + description + "," + seats); }

	/** The plug-in codes (PLGF ...) of the account. */
	public String[] getSettingsEntries() { return getStringArray("Licensing", "PlugIns"); }

	public void setPlugIns(String[] codes) { setStringArray("Licensing", "PlugIns", codes); }

	public void setMaxEditors(int n) { setInt("Account", "MaxEditors", n); }

	public void setMaxOnlineFiles(int n) { setInt("Account", "MaxOnlineFiles", n); }

	/** Records the practice group (product code, name, number of members) and adds it as a user. */
	public void setGroup(String code, String name, String key, int members)
	{
		setString("Group", "Code", code);
		setString("Group", "Name", name);
		setInt("Group", "Members", members);
		if (sites.findByName(name) == null)
		{
			app.settings.Account group = new app.settings.Account();
			group.setName(name);
			group.setLevel(app.settings.Account.LEVEL_GUEST);
			sites.addHost(group);
		}
	}

	/** The practice group's user entry, or null. */
	public app.settings.Account getGroupInfo() { return sites.findByName(getString("Group", "Name", "")); }

	/** The machine addresses of the installations the account authorized. */
	public String[] getAddresses() { return getStringArray("Licensing", "MADDR"); }

	/** When the account's licence was last confirmed. */
	public java.sql.Timestamp getLicenseTimestamp()
	{ return getTimestamp("Licensing", "Timestamp", new java.sql.Timestamp(0)); }

	/** Writes the users back into the prefs file. */
	public void flush()
	throws java.io.IOException
	{
		sites.save(this);
		save();
	}

} // end Account
