/*
 * Holds one update description read from a named section of a SerialBlocklist; UpdateList matches
 * its fields, and UpdateDialog reads title, description and file directly.
 */
package app.updater;

import app.ftp.SerialBlocklist;

public class UpdateEntry {
  String prodCode;
  String minVersion;
  String maxVersion;
  String os;
  String variable;
  String serialNumber;
  String beta;
  String title;
  String description;
  int size;
  String file;
  
  /**
   * A key missing from the section leaves its field null, except Size, which becomes 0.
   */
  public UpdateEntry(SerialBlocklist entries, String section) {
    prodCode = entries.getString(section, "ProdCode", null); // comma delimited list
    minVersion = entries.getString(section, "MinVersion", null);
    maxVersion = entries.getString(section, "MaxVersion", null);
    os = entries.getString(section, "OS", null); // starts with win or mac
    variable = entries.getString(section, "Var", null);
    serialNumber = entries.getString(section, "SN", null); // comma delimited list
    beta = entries.getString(section, "Beta", null); // yes, no, or a beta number
    title = entries.getString(section, "Title", null);
    // A missing Description becomes empty text, and each '|' becomes a line break, so "Fixes|More"
    // shows on two lines.
    description = entries.getString(section, "Description", "").replace('|', '\n');
    size = entries.getInt(section, "Size", 0);
    file = entries.getString(section, "File", null);
  }
}
