package app.license;

import java.net.URL;
import java.util.Vector;

/**
 * Holds one MailServerConfig for each section of an INI file.
 */
public class ItemList extends Vector
{
private int currentIndex = 0;

/**
 * Adds a MailServerConfig instance for every section of the INI file at the given URL.
 */
public ItemList(URL fileUrl)
  {
  IniFile ini = new IniFile(fileUrl);
  String [] sections = ini.getSections();
  for (int i=0; i<sections.length; i++)
    add(new MailServerConfig(ini, sections[i]));
  }

public MailServerConfig itemAt(int i)
  {
  return (MailServerConfig)elementAt(i);
  }

/**
 * Has no bounds check; call hasNext first, since reading past the end throws. rewind resets the
 * shared cursor.
 */
public MailServerConfig next()
  {
  MailServerConfig result = itemAt(currentIndex);
  currentIndex++;
  return result;
  }

public void rewind()
  {
  currentIndex = 0;
  }

public boolean hasNext()
  {
  if (currentIndex <= size()-1)
    return true;
  else
    return false;
  }

/**
 * Matching ignores case. Returns the first match, or null.
 */
public MailServerConfig findByName(String name)
  {
  MailServerConfig result = null;
  for (int i=0; result==null && i<size(); i++)
    {
    if (itemAt(i).getName().equalsIgnoreCase(name))
      result = itemAt(i);
    }
  return result;
  }
}
