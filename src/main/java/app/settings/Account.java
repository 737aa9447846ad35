package app.settings;

import app.license.IniFile;

/**
 * One user or group of an online account, kept in the account prefs as a section named
 * ACCOUNT_KEY_PREFIX plus the name. Files are named by id; the readable and writable lists hold
 * ids each followed by '|', or ALL_FILES.
 */
public class Account
{
	public static String ACCOUNT_KEY_PREFIX = "User:";
	public static String ALL_FILES = "*";
	public static String NO_FILES = "";

	/** Levels; they are the indexes of the level choices. */
	public static int LEVEL_NO_ACCESS = 0;
	public static int LEVEL_GUEST = 1;
	public static int LEVEL_EDITOR = 2;
	public static int LEVEL_ADMINISTRATOR = 3;

	/** File manager modes, given by the level. */
	public static int MODE_NONE = 0;
	public static int MODE_GUEST = 1;
	public static int MODE_OWNER = 2;
	public static int MODE_ADMIN = 3;

	/** Privileges on one file. */
	public static int PRIVILEGE_NONE = 0;
	public static int PRIVILEGE_READ = 1;
	public static int PRIVILEGE_WRITE = 2;

	public static int TYPE_PRIMARY = 0;
	public static int TYPE_SECONDARY = 1;
	public static int TYPE_GROUP = 2;

	private static String[] LEVEL_NAMES = { "No Access", "Guest", "Editor", "Administrator" };

	private String name = "";
	private String password = "";
	private int level = LEVEL_NO_ACCESS;
	private int type = TYPE_SECONDARY;
	/** Set on the anonymous guest while unregistered users may sign on. */
	private boolean enabled = false;
	private boolean logOnRequired = false;
	private String readable = NO_FILES;
	private String writable = NO_FILES;
	private String email = "";
	private String phone = "";
	private String location = "";


	public Account() {}

	public Account(Account a)
	{
		updateFrom(a);
		name = a.name;
	}

	public Account(IniFile source, String section)
	{
		name = section.substring(ACCOUNT_KEY_PREFIX.length());
		password = source.getString(section, "Password", "");
		level = source.getInt(section, "Level", LEVEL_NO_ACCESS);
		type = source.getInt(section, "Type", TYPE_SECONDARY);
		enabled = source.getBoolean(section, "Enabled", false);
		logOnRequired = source.getBoolean(section, "LogOnRequired", false);
		readable = source.getString(section, "Read", NO_FILES);
		writable = source.getString(section, "Write", NO_FILES);
		email = source.getString(section, "EMail", "");
		phone = source.getString(section, "Phone", "");
	}

	/** The account's administrator. */
	public static Account createPrimary()
	{
		Account a = new Account();
		a.name = "Administrator";
		a.type = TYPE_PRIMARY;
		a.level = LEVEL_ADMINISTRATOR;
		a.readable = ALL_FILES;
		a.writable = ALL_FILES;
		a.logOnRequired = true;
		return a;
	}

	/** The anonymous guest, switched off. */
	public static Account createDisabled()
	{
		Account a = createGuest();
		a.enabled = false;
		return a;
	}

	/** The anonymous guest: unregistered users who may read what it is given. */
	public static Account createGuest()
	{
		Account a = new Account();
		a.name = "Guest";
		a.type = TYPE_GROUP;
		a.level = LEVEL_GUEST;
		a.enabled = true;
		return a;
	}

	public void save(IniFile target)
	{
		String section = ACCOUNT_KEY_PREFIX + name;
		target.setString(section, "Password", password);
		target.setValue(section, "Level", level);
		target.setValue(section, "Type", type);
		target.setBoolean(section, "Enabled", enabled);
		target.setBoolean(section, "LogOnRequired", logOnRequired);
		target.setString(section, "Read", readable);
		target.setString(section, "Write", writable);
		target.setString(section, "EMail", email);
		target.setString(section, "Phone", phone);
	}

	/** Takes every setting but the name from a. */
	public void updateFrom(Account a)
	{
		password = a.password;
		level = a.level;
		type = a.type;
		enabled = a.enabled;
		logOnRequired = a.logOnRequired;
		readable = a.readable;
		writable = a.writable;
		email = a.email;
		phone = a.phone;
	}

	public boolean matchesName(String s)
	{
		if (s == null) { return false; }
		return name.equalsIgnoreCase(s.trim());
	}

	public String getName() { return name; }
	public void setName(String s) { name = s.trim(); }
	public String getPassword() { return password; }
	public void setPassword(String s) { password = s; }
	public int getLevel() { return level; }
	public void setLevel(int l) { level = l; }
	public String getLevelName() { return LEVEL_NAMES[level]; }
	public int getType() { return type; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean b) { enabled = b; }

	/** The user must set a new password at the next log on. */
	public boolean isLogOnRequired() { return logOnRequired; }
	public void setLogOnRequired(boolean b) { logOnRequired = b; }

	/** How to reach this user. */
	public String getEmail() { return email; }
	public String getPhone() { return phone; }

	/** Where the user signs on from (office, home ...). */
	public void setLocation(String s) { location = s; }

	/**
	 * True when a is this user as the site list holds it: the same name and password, and for the
	 * anonymous guest, switched on.
	 */
	public boolean matches(Account a)
	{
		if ((a == null) || (a.isUnregistered() && !a.enabled)) { return false; }
		return a.matchesName(name) && a.password.equals(password);
	}

	public int getMode()
	{
		if (level == LEVEL_ADMINISTRATOR) { return MODE_ADMIN; }
		if (level == LEVEL_EDITOR) { return MODE_OWNER; }
		if (level == LEVEL_GUEST) { return MODE_GUEST; }
		return MODE_NONE;
	}

	public boolean isAdministrator() { return level == LEVEL_ADMINISTRATOR; }

	/** Editors and administrators may show their files to guests. */
	public boolean hasGuests() { return level >= LEVEL_EDITOR; }

	/** The primary administrator, whose name and password only the account owner changes. */
	public boolean isGodUser() { return type == TYPE_PRIMARY; }

	/** The anonymous guest stands for users without a name of their own. */
	public boolean isUnregistered() { return type == TYPE_GROUP && level == LEVEL_GUEST; }

	public String getDisplayName()
	{
		if (isUnregistered()) { return "(anonymous guests)"; }
		return name;
	}

	public boolean isAllReadable() { return ALL_FILES.equals(readable) || ALL_FILES.equals(writable); }
	public boolean isAllWritable() { return ALL_FILES.equals(writable); }
	public void setReadableFiles(String ids) { readable = ids; }
	public void setWritableFiles(String ids) { writable = ids; }

	private static boolean lists(String ids, String fileId)
	{
		if (ALL_FILES.equals(ids)) { return true; }
		return ("|" + ids).toLowerCase().indexOf("|" + fileId.toLowerCase() + "|") != -1;
	}

	public int getFilePrivilege(String fileId)
	{
		if (lists(writable, fileId)) { return PRIVILEGE_WRITE; }
		if (lists(readable, fileId)) { return PRIVILEGE_READ; }
		return PRIVILEGE_NONE;
	}

	/** Lets this user read the file. */
	public void grant(String fileId)
	{
		if (!lists(readable, fileId)) { readable = readable + fileId + "|"; }
	}

	/** Takes away the reading of the file, unless all files are readable. */
	public void revoke(String fileId)
	{
		if (ALL_FILES.equals(readable)) { return; }
		String s = "|" + readable;
		int i = s.toLowerCase().indexOf("|" + fileId.toLowerCase() + "|");
		if (i == -1) { return; }
		readable = (s.substring(0, i) + s.substring(i + fileId.length() + 1)).substring(1);
	}

	public String toString() { return getDisplayName(); }

} // end Account
