/*
 * Reads block rules and update section names from an INI file. A true Block flag in the Block All
 * section blocks every serial. Otherwise a serial is blocked only when it appears, ignoring case,
 * as a key under Blocked SN.
 */
package app.ftp;

import app.license.IniFile;

import java.util.Vector;

public class SerialBlocklist
extends IniFile
{

  public SerialBlocklist(String filepath)
  {
  	super(filepath);
  }

	// check block status of serial number
  public boolean isBlocked(String sn)
  {
  	if (sn == null) { return false; }
  	if (getBoolean("Block All", "Block", false))
  	{ return true; }

  	String[] entries = getKeys("Blocked SN");
  	for (int i = 0; i < entries.length; i++)
  	{ if (entries[i].equalsIgnoreCase(sn)) { return true; } }
  	return false;
  }


	// get block string/identifier
  public String getBlockMessage(String sn)
  {
  	if (getBoolean("Block All", "Block", false))
  	{
  		return getString("Block All", "Msg", "All Account Access Denied.");
  	}

  	String[] entries = getKeys("Blocked SN");
  	for (int i = 0; i < entries.length; i++)
  	{ if (entries[i].equalsIgnoreCase(sn))
  	{
  		String msg = getString("Blocked SN", entries[i], "");
  		// A value starting with * names a key in Blocked SN Messages, which holds the shared text;
  		// any other value is the message itself.
  		if (msg.startsWith("*"))
  		{ msg = getString("Blocked SN Messages", msg, "Unauthorized serial number."); }
  		return msg;
  	} }
  	return null;
  }


	// get validation grace value
  public int getValidationGrace()
  {
  	return getInt("Options", "ValidationGrace", 5);
  }


	// get a list of available version updates
  public String[] getUpdateEntries()
  {
  	// Returns the section names that begin with update:, ignoring case, in the order getSections
  	// gives them.
  	String[] entries = getSections();

  	Vector v = new Vector();
  	for (int i = 0; i < entries.length; i++)
  	{
  		if (entries[i].toLowerCase().startsWith("update:"))
  		{ v.add(entries[i]); }
  	}

  	String[] result = new String[v.size()];
  	v.copyInto(result);
  	return result;
  }

} // end SerialBlocklist
