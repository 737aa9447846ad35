/*
 * Loads every update section into entries and picks the first one whose constraints all fit the
 * running copy. A field left null in an entry sets no constraint, so section order decides between
 * two entries that both match.
 */
package app.updater;

import app.ftp.SerialBlocklist;
import app.license.UiUtils;

import java.util.Vector;

public class UpdateList {
  private Vector entries = new Vector();
  
  public UpdateList(SerialBlocklist list) {
    String[] sections = list.getUpdateEntries();
    for (int i = 0; i < sections.length; i++) {
      UpdateEntry entry = new UpdateEntry(list, sections[i]);
      entries.add(entry);
    }
  }

  private UpdateEntry entryAt(int i) {
    return (UpdateEntry) entries.elementAt(i);
  }
  
  /**
   * Returns the first matching entry, or null if none matches. It throws if an entry sets SN or
   * Var while the corresponding criteria field is null.
   */
  public UpdateEntry findMatch(Notice criteria) {
    for (int i = 0; i < entries.size(); i++) {
      UpdateEntry entry = entryAt(i);
      boolean canInstall = true;
      // compare the product code (if found)
      if (entry.prodCode != null) {
        // Both sides get a trailing comma, and a substring search follows: entry "A1,B2" becomes
        // "A1,B2,", code "B2" becomes "B2,", and that is found.
        String prodRangeStr = new StringBuffer(String.valueOf(entry.prodCode)).append(',').toString();
        String actualProdCode = new StringBuffer(String.valueOf(criteria.prodCode)).append(',').toString();
        if (prodRangeStr.indexOf(actualProdCode) == -1)
          canInstall = false;
      }
      // compare the version (if found)
      
      if (entry.minVersion != null)
        if (entry.minVersion.compareTo(criteria.version) > 0)
          canInstall = false;
      
      // Versions compare as strings, character by character, and both bounds are inclusive: min
      // "1.2" and max "1.4" accept "1.3".
      if (entry.maxVersion != null)
        if (entry.maxVersion.compareTo(criteria.version) < 0)
          canInstall = false;
      
      // check the OS (if found)
      if (entry.os != null)
      	if (entry.os.toUpperCase().startsWith("WIN"))
	      	if (UiUtils.isMac())
	      		canInstall = false;
		    
      // An OS starting with WIN needs a non-Mac system, and one starting with MAC needs a Mac; any
      // other OS text sets no constraint.
      if (entry.os != null)
      	if (entry.os.toUpperCase().startsWith("MAC"))
	      	if (!UiUtils.isMac())
	      		canInstall = false;

      // compare the serial number (if found)
      if (entry.serialNumber != null) {
        // Same comma-suffix substring test as the product code, with both sides uppercased so that
        // case is ignored.
        String snn = new StringBuffer(String.valueOf(entry.serialNumber.toUpperCase())).append(',').toString();
        String sn = new StringBuffer(String.valueOf(criteria.serial.toUpperCase())).append(',').toString();
        if (snn.indexOf(sn) == -1)
          canInstall = false;
      }
      // compare the product variable (if found)
      if (entry.variable != null) {
        String var = criteria.variable.toUpperCase();
        // Var must equal the criteria variable, ignoring case.
        if (entry.variable.toUpperCase().compareToIgnoreCase(var) != 0)
          canInstall = false;
      }
      
      // compare the beta (if found)
      if (entry.beta != null) {
        // "yes" needs a nonzero beta, "no" needs zero, and any other text must equal the beta
        // number in decimal, so "3" matches beta 3.
        if (entry.beta.equalsIgnoreCase("yes")) {
          if (criteria.beta == 0)
            canInstall = false;
        } else if (entry.beta.equalsIgnoreCase("no")) {
          if (criteria.beta != 0)
            canInstall = false;
        } else if (!entry.beta.equalsIgnoreCase(new StringBuffer(String.valueOf(criteria.beta)).toString())) {
          canInstall = false;
        }
      }

      if (canInstall)
        return entry;
    }
    return null;
  }
}
