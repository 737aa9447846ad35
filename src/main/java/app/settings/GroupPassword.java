package app.settings;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The stored form of a practice group's password: a digest of the group's name and key, so the
 * key itself is never kept in the account prefs.
 */
public class GroupPassword
{
	public static String encode(String groupName, String key)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("SHA-256")
			 .digest((groupName.trim().toUpperCase() + ':' + key).getBytes("UTF-8"));
			return new BigInteger(1, d).toString(16);
		}
		catch (Exception e) { throw new IllegalStateException(e); }
	}

} // end GroupPassword
