package app.settings;

import app.license.IniFile;

import java.util.Vector;

/**
 * Wrap a list of Account objects in a Vector subclass.
 * Provides storage and retrieval of the accounts in an ini file.
 */
public class SiteList extends Vector {
	private static final long serialVersionUID = 1L;

	public SiteList() { }
	public SiteList(SiteList rhs) { copyFrom(rhs); } //copy constructor

	/**
	 * Each Account is copied, so later edits do not reach rhs. The list is emptied first, so
	 * copying from itself leaves it empty.
	 */
	public void copyFrom(SiteList rhs) {
		removeAllElements();
		for (int i = 0; i < rhs.size(); i++) {
			addHost(new Account(rhs.hostAt(i)));
		}
	}

	/**
	 * Merge with RHS.
	 * Update settings that follow in the LHS, but keep settings that follow in the RHS.
	 * @param rhs		right side will read from, but will stay untouched.
	 */
	public void mergeFrom(SiteList rhs) {
		// A null rhs leaves this list unchanged.
		if (rhs == null) return;

		for (int i = 0; i < rhs.size(); i++) {
			Account rhsAccount = rhs.hostAt(i);
			// Matching is by name, so an rhs entry whose name is already present updates that
			// entry instead of adding a duplicate.
			Account matchingLhsAccount = findMatch(rhsAccount);
			if (matchingLhsAccount == null) { //not found, add
				addHost(new Account(rhsAccount));
			} else { //found, update
				matchingLhsAccount.updateFrom(rhsAccount);
			}
		}
	}

	/** Number of sites/hosts in this list */
	public int count() { return size(); }
	public Account hostAt(int index) {
		return (Account)elementAt(index);
	}

	/** Remove one site/host identified by its position in the list */
	public void removeAt(int index) {
		removeElementAt(index);
	}

	/** Remove one site/host identified the object */
	public void removeHost(Account site) {
		remove(site);
	}

	public void addHost(Account site) {
		add(site);
	}

	/**
	 * Returns the first primary in list order; null when there is none.
	 */
	public Account findPrimary() {
		for (int i = 0; i < size(); i++) {
			if (hostAt(i).getType() == Account.TYPE_PRIMARY) {
				return hostAt(i);
			}
		}
		return null; //not found
	}

	public Account findEnabled() {
		for (int i = 0; i < size(); i++) {
			if (hostAt(i).isEnabled()) {
				return hostAt(i);
			}
		}
		return null; //not-found
	}

	public boolean hasEnabled() {
		if (findEnabled() != null) return true;
		return false;
	}

	/**
	 *
	 * @return the number of site/hosts are type secondary.
	 */
	public int countByType() {
		int count = 0;
		for (int i = 0; i < size(); i++) {
			if (hostAt(i).getType() == Account.TYPE_SECONDARY) {
				count++;
			}
		}
		return count;
	}

	public void save(IniFile target) {
		//Remove the old entries so it doesn't keep orphans around
		String sections[] = target.getSections();
		for (int i = 0; i < sections.length; i++) {
			String sectionName = sections[i];
			if (sectionName.startsWith(Account.ACCOUNT_KEY_PREFIX)) {
				target.removeSection(sectionName);
			}
		}

		//save each of the Account objects
		for (int i = 0; i < size(); i++) {
			hostAt(i).save(target);
		}
	}

	/** Load the entire SiteList with hosts from the given source */
	public void load(IniFile source) {
		String sections[] = source.getSections();
		// Cleared after the section names are read, so a failing getSections leaves the old list
		// intact.
		removeAllElements();
		for (int i = 0; i < sections.length; i++) {
			String sectionName = sections[i];
			if (sectionName.startsWith(Account.ACCOUNT_KEY_PREFIX)) {
				addElement(new Account(source, sectionName));
			}
		}
		// After load there is always a primary. The disabled entry is added only when the list had
		// no primary, and after the created primary is added, so it depends on whether that entry
		// counts as enabled.
		if (findPrimary() == null) {
			addElement(Account.createPrimary());
			if (findEnabled() == null) {
				addElement(Account.createDisabled());
			}
		}
	}

	/**
	 * Find an existing host that either matches (or collides) with the to-find by host name.
	 * @param toFindHost	to find
	 * @return the found host, else null.
	 */
	public Account findMatch(Account toFindHost) {
		return findByName(toFindHost.getName());
	}

	/**
	 * Returns the first entry in list order that matchesName accepts; later duplicates are never
	 * reached.
	 */
	public Account findByName(String hostName) {
		for (int i = 0; i < count(); i++) {
			Account host = hostAt(i);
			if (host.matchesName(hostName)) return host;
		}
		return null;
	}

}
