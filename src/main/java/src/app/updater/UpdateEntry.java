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
  
  public UpdateEntry(SerialBlocklist entries, String section) {
    prodCode = entries.getValue(section, "ProdCode", null); // comma delimited list
    minVersion = entries.getValue(section, "MinVersion", null);
    maxVersion = entries.getValue(section, "MaxVersion", null);
    os = entries.getValue(section, "OS", null); // starts with win or mac
    variable = entries.getValue(section, "Var", null);
    serialNumber = entries.getValue(section, "SN", null); // comma delimited list
    beta = entries.getValue(section, "Beta", null); // yes, no, or a beta number
    title = entries.getValue(section, "Title", null);
    description = entries.getValue(section, "Description", null).replace('|', '\n');
    size = entries.getInt(section, "Size", 0);
    file = entries.getValue(section, "File", null);
  }
}
