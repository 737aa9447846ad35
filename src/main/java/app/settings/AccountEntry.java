package app.settings;

import app.license.FileUtil;

/** Holds the data related to an account. */
public class AccountEntry {
	private String accountPath;
	private boolean homeFlag = false; //modes: (a) home#  (b) guest
	private String accountKey;

	/** User (client) chosen name, shown instead of the account name when set. */
	private String label = "";

	/**
	 * Leaves path and key null, so getName, getParentDir and isHome give no usable result until
	 * fields are set.
	 */
	public AccountEntry() {;}

	public AccountEntry(String accountPath, String accountKey) {
		this.accountPath = accountPath;
		this.accountKey = accountKey;
		// Home is decided by the key prefix in any case: "Home2" is home, "guest1" is not. A null
		// key throws here.
		this.homeFlag = accountKey.toLowerCase().startsWith("home");
	}

	public AccountEntry(String accountPath, String accountKey, String label) {
		this(accountPath, accountKey);
		this.label = label;
	}

	public boolean isHome() { return this.homeFlag; }
	public String getAccountPath() {
		return this.accountPath;
	}

	public String getDisplayPath() {
		return FileUtil.toDisplayPath(accountPath);
	}

	/** Take a string and return the component after the first dot.
	 * exs: afterFirstDot("abcd.efgh.ijk") returns "efgh.ijk", afterFirstDot("abcd") returns "abcd"
	*/
	public static String afterFirstDot(String s) {
		int N = s.length();
		for (int k = 0; k < N; k++) {
			// Splits only at the first dot; later dots stay in the result.
			if (s.charAt(k)=='.') return s.substring(k + 1,N);
		}
		return s;
	}

	public String getName() {
		return afterFirstDot(accountPath);
	}

	/** exs: beforeFirstDot("abcd.efgh.ijk") returns "abcd", beforeFirstDot("abcd") returns ""
	 */
	public static String beforeFirstDot(String s) {
		int N = s.length();
		for (int k = 0; k < N; k++) {
			if (s.charAt(k)=='.') return s.substring(0,k);
		}
		// With no dot the parent dir is "", so such accounts share the sign-on entry stored under
		// "".
		return "";
	}

	/** The part of the account path before the first dot. */
	public String getParentDir() {
		return beforeFirstDot(accountPath);
	}

	public String getKey() { return accountKey; }

	/** True once the entry names an account. */
	public boolean isReady() { return (accountPath != null) && (getName().length() > 0); }

	public String getLabel() { return label; }

	public boolean hasLabel() { if (label.length()>0) return true;
		else return false; }

	/** The label, but if empty, then the name. */
	public String toString() {
		// label must not be null, since hasLabel reads its length.
		if (hasLabel()) return label;
		else return getName();
	}
}
