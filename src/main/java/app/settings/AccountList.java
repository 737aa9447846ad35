package app.settings;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The accounts this copy knows, each an AccountEntry.
 */
public class AccountList
extends Vector
{
	private final static long serialVersionUID = 1L;

	public void add(String accountPath, String key)
	{ add(new AccountEntry(accountPath, key)); }

	/** Home accounts first, then by name. */
	public void sort()
	{
		Collections.sort(this, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				AccountEntry x = (AccountEntry)a;
				AccountEntry y = (AccountEntry)b;
				if (x.isHome() != y.isHome()) { return x.isHome() ? -1 : 1; }
				return x.getName().compareToIgnoreCase(y.getName());
			}
		});
	}

	public int count() { return size(); }

	public AccountEntry accountAt(int i) { return (AccountEntry)elementAt(i); }

	/** The account whose parent folder is key, the key sign-ons are stored under. */
	public AccountEntry findByKey(String key)
	{
		for (int i = 0; i < size(); i++)
		{ if (accountAt(i).getParentDir().equalsIgnoreCase(key)) { return accountAt(i); } }
		return null;
	}

} // end AccountList
