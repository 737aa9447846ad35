/*
 * Wraps an IniFile with typed getters and setters for licensing, FTP, mail, credit-card, firewall
 * and version values, each mapped to a fixed section, key and default. Account paths live in the
 * Accounts section. Per-account FTP sign-ons live in FTP SignOn as a user, password and show/hide
 * array keyed by the account's parent directory. The constructor prunes sign-ons against
 * loadAccounts, so the store must already hold its data when passed in. Setters change only the
 * in-memory store until flush saves it.
 */
package app.settings;

import app.license.FileUtil;
import app.license.IniFile;

import java.sql.Timestamp;

/**
 * Reads the app settings from an ini file.
 *
 *   Sections:
 *		accounts - (a) account paths linked to home1, home2, ...
 *			(b) account paths (guest)
 */
public class AppSettings {
	private IniFile store;

	public AppSettings(IniFile store) {
		this.store = store;
		// This runs at construction, so stale FTP SignOn keys are gone before any getter reads
		// them; a null store makes it throw NullPointerException here.
		removeStaleSignOns();
	}
	/**
	 * @return true if the licensing block date is "0".
	 */
	public boolean isBlockDateZero() {
		// Only the exact string "0" counts; a missing key yields "" and so false, as do "00" or "
		// 0".
		String blockDateStr = new String(store.getString("Licensing","BlockDate",""));
		if (blockDateStr.compareTo("0")==0) return true; //block date == 0 for permanent
		else return false;
	}

	/**
	 * @return the underlying ini file.
	 */
	public IniFile getStore() {
		return store;
	}

	public String getSerialNumber() {
		return store.getString("Licensing","SN","");
	}

	public String getActCode() {
		return store.getString("Version","ActCode","2");
	}

	public String getComputerId() {
		// The ID comes back uppercased, whatever case the file holds.
		return store.getString("Licensing","ComputerID","").toUpperCase();
	}

	public boolean hasFtpUser() {
		// The null default tells a missing key apart from one set to an empty string, which still
		// counts as having a user.
		if (store.getString("FTP","User",null) != null) return true;
		return false;
	}

	public String getFtpUser() {
		return store.getString("FTP","User","");
	}

	public void setFtpUser(String user) {
		store.setString("FTP","User",user);
	}

	public String getFtpLocation() {
		return store.getString("FTP","Location","");
	}

	public void setFtpLocation(String location) {
		store.setString("FTP","Location",location);
	}

	public String getFtpPassword() {
		return store.getString("FTP","Password","");
	}

	public void setFtpPassword(String password) {
		store.setString("FTP","Password",password);
	}

	public void setFtpIp(String ip) {
		store.setString("FTP", "ip", ip);
	}

	public String getFtpIp() {
		return store.getString("FTP", "ip", null);
	}

	public boolean isAutoFillPassword() {
		return store.getBoolean("FTP","AutoFillPassword",false);
	}

	public void setAutoFillPassword(boolean autofill) {
		store.setBoolean("FTP","AutoFillPassword",autofill);
	}

	public String getFtpMasterUser() {
		return store.getDecodedString("FTP","MastUsr","");
	}

	public void setFtpMasterUser(String str) {
		// Each master setter ignores null, so the stored value stays as it was.
		if (str!=null) store.setString("FTP","MastUsr",str);
	}

	public String getFtpMasterPassword() {
		return store.getDecodedString("FTP","MastPwd","");
	}

	public void setFtpMasterPassword(String str) {
		if (str!=null) store.setString("FTP","MastPwd",str);
	}

	public String getMailMasterHost() {
		return store.getDecodedString("Mail","MastHst","");
	}

	public void setMailMasterHost(String str) {
		if (str!=null) store.setString("Mail","MastHst",str);
	}

	public String getMailMasterUser() {
		return store.getDecodedString("Mail","MastUsr","");
	}

	public void setMailMasterUser(String str) {
		if (str!=null) store.setString("Mail","MastUsr",str);
	}

	public String getMailMasterPassword() {
		return store.getDecodedString("Mail","MastPwd","");
	}

	public void setMailMasterPassword(String str) {
		if (str!=null) store.setString("Mail","MastPwd",str);
	}

	public String getMailMasterCert() {
		return store.getDecodedString("Mail","MastCrt","");
	}

	public void setMailMasterCert(String str) {
		if (str!=null) store.setString("Mail","MastCrt",str);
	}

	public String getCcMasterUser() {
		return store.getDecodedString("CC","MastUsr","");
	}

	public void setCcMasterUser(String str) {
		if (str!=null) store.setString("CC","MastUsr",str);
	}

	public String getCcMasterPassword() {
		return store.getDecodedString("CC","MastPwd","");
	}

	public void setCcMasterPassword(String str) {
		if (str!=null) store.setString("CC","MastPwd",str);
	}

	/**
	 *
	 * @return a collection of AccountEntry objects read from the Accounts section.
	 */
	public AccountList loadAccounts() {
		AccountList result = new AccountList();
		//loop through all wrapping in AccountList objects
		String[] keys = store.getKeys("Accounts");

		// When the block date is "0", each ini key is replaced by guest plus the loop index. Keys
		// home1 and guest1 thus become guest0 and guest1, and neither counts as home, since
		// AccountEntry flags home only for keys starting with "home".
		boolean fullDemo = this.isBlockDateZero();

		for (int i=0; i<keys.length; i++) {
			String key=keys[i];
			String accountPath = store.getString("Accounts",key,"");
			if (fullDemo) result.add(accountPath,"guest"+String.valueOf(i)); //in a full-demo the names in the ini don't matter, so disregard
			else result.add(accountPath,key); //add to the vector the account path as the value, AND the original key in the INI file
		}
		// Sorting runs after all entries are added, so the returned order follows AccountList.sort
		// rather than the ini key order.
		result.sort();
		return result;
	}

	/**
	 *
	 * @param account
	 * @return	the sign-on user stored for the account,
	 * 			else the default FTP user.
	 */
	public String getSignOnUser(AccountEntry account) {
		// The single | evaluates both sides. Home accounts and accounts with no sign-on entry fall
		// back to the global FTP user. Otherwise the stored array is read: path "abc.def" looks up
		// key "abc" and returns its first element.
		if ((store.getString("FTP SignOn", account.getParentDir(), null) == null) | account.isHome()) {
			return getFtpUser(); //use the default user
		}
		String[] strArray = store.getStringArray("FTP SignOn", account.getParentDir());
		if (strArray.length < 1) return getFtpUser(); else return strArray[0];
	}

	/**
	 *
	 * @param account
	 * @return	password used by the account,
	 * 			else the default FTP password if none is found.
	 */
	public String getSignOnPassword(AccountEntry account) {
		if ((store.getString("FTP SignOn", account.getParentDir(), null) == null) | account.isHome()) {
			return getFtpPassword(); //use the default password
		}
		String[] strArray = store.getStringArray("FTP SignOn", account.getParentDir());
		// An entry with fewer than two elements, such as a user only, falls back to the default
		// password instead of failing.
		if (strArray.length < 2) return getFtpPassword(); else return strArray[1];
	}
	/**
	 *
	 * @param account
	 * @return	true if the password used by the account should be shown (stored as "show").
	 */
	public boolean isSignOnShown(AccountEntry account) {
		if ((store.getString("FTP SignOn", account.getParentDir(), null) == null) | account.isHome()) {
			return isAutoFillPassword(); //use the default preference
		}
		String[] strArray = store.getStringArray("FTP SignOn", account.getParentDir());
		if (strArray.length < 3) return isAutoFillPassword();
		else {
			// Any third element other than "show" (in any case), including "hide", gives false.
			return strArray[2].equalsIgnoreCase("show");
		}
	}

	public void saveSignOn(AccountEntry account, String user, String password, boolean autofill) {
		// Home accounts write the global FTP user, password and auto-fill flag. These are the
		// defaults that every home account and every account without a sign-on entry reads.
		if (account.isHome()) {
			setFtpUser(user);
			setFtpPassword(password);
			setAutoFillPassword(autofill);
		} else {
			String[] property = new String[3];
			property[0] = user; property[1] = password;
			property[2] = "hide";
			if (autofill == true) property[2] = "show";
			// Non-home accounts share one entry per parent directory, so two accounts under the
			// same directory overwrite each other's sign-on.
			store.setStringArray("FTP SignOn", account.getParentDir(), property);
		}
	}

	/**
	 * Remove any sign-on details that don't match any existing accounts.
	 */
	private void removeStaleSignOns() {
		AccountList accounts = this.loadAccounts();
		String[] keys = store.getKeys("FTP SignOn");

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			// A key survives only if AccountList.findByKey finds an account for it; removal
			// touches the in-memory store until flush saves it.
			if (accounts.findByKey(key) == null) {
				store.removeKey("FTP SignOn",key);
			}
		}
	}

	public AccountEntry getHome1Account() {
		String accountPath = store.getString("Accounts","home1",null);
		if (accountPath ==null) return null; else
			return new AccountEntry(accountPath,"home1");
	}

	public void saveAccounts(AccountList accounts) {
		int numHomes = 0;
		int numGuests = 0;
		// The section is cleared first so keys from the old list do not linger. Entries are then
		// renumbered from 1 in list order: [home, guest, home] becomes home1, guest1, home2.
		// Original keys and labels are not written.
		store.removeSection("Accounts");

		for (int i=0; i<accounts.count(); i++) {
			AccountEntry account = accounts.accountAt(i);
			if (account.isHome()) {
				numHomes++;
				store.setString("Accounts","home"+String.valueOf(numHomes),account.getAccountPath());
			}
			else {
				numGuests++;
				store.setString("Accounts","guest"+String.valueOf(numGuests),account.getAccountPath());
			}
		}
	}

	///// Accounts \\\\
	public String getHome1Path() {
		return FileUtil.toDisplayPath(store.getString("Accounts","Home1",""));
	}

	public boolean isFirewallEnabled() {
		return store.getBoolean("Firewall","Enable",false);
	}

	public String getFirewallHost() {
		return store.getDecodedString("Firewall","Host","");
	}

	public String getFirewallUser() {
		return store.getDecodedString("Firewall","User","");
	}

	public String getFirewallPassword() {
		return store.getDecodedString("Firewall","Password","");
	}

	public int getFirewallPort() {
		// A value that is not a decimal integer throws NumberFormatException; a missing key yields
		// port 0.
		return new Integer(store.getDecodedString("Firewall","Port","0")).intValue();
	}

	public String getFirewallType() {
		return store.getDecodedString("Firewall","Type","Tunnel");
	}

	public String getAppPaddedVersion() {
		return store.getString("Version","AppPaddedVer","");
	}

	public int getBetaBuild() {
		return store.getInt("Version","BetaBuild",0);
	}

	public String getSerialNumberPrefix() {
		return store.getString("Licensing","SNPrefix","");
		}

	public Timestamp getDemoDate() {
		return store.getTimestamp("Licensing","DDate",new Timestamp(0));
	}

	public boolean isDemoPermanent() {
		if (hasDemoDate()==false) return false;
		// This is reached only with a non-empty DDate, so the "0" default never applies; only an
		// exact "0" makes the demo permanent.
		if ("0".equals(store.getString("Licensing","DDate","0"))) return true;
		else return false;
	}

	public boolean hasDemoDate() {
		if (store.getString("Licensing","DDate","").length()>0) return true;
		else return false;
	}

	public String getRestrictions() {
		return store.getString("Licensing","Restrictions","11111111");
	}

	public String getSecurity() {
		return store.getString("Licensing","Security","11111111");
	}

	public String[] getPlugIns() {
		return store.getKeys("PlugIns");
	}

	public int getInstallCount() {
		return store.getInt("Licensing","Install",0);
	}

	public String[] getPygraphicsMessages() {
		return store.getKeys("Pygraphics Messages");
	}

	/**
	 * Any save exception is discarded, so callers get no sign that the file was not written.
	 */
	public void flush() {try{store.save();}catch(Exception e){}}
}
