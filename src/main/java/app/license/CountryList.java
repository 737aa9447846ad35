package app.license;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * The countries of the ISO 3166 list, read from a text file of "NAME;CODE" lines in the order
 * they are shown. Each entry shows as its name; the United States is the default entry.
 */
public class CountryList extends Vector
{
private static final long serialVersionUID = 1L;

public static int INDEX_NAME = 0;
public static int INDEX_CODE = 1;

class Country
  {
  String[] fields;

  public String toString() { return fields[INDEX_NAME]; }
  }

public CountryList(String file)
  throws Exception
  {
  super();
  String s;
  BufferedReader in = new BufferedReader(new FileReader(file));
  try {
  while((s = in.readLine()) != null)
    {
    if (s.trim().length() == 0)
      continue;
    Country country = new Country();
    country.fields = s.split(";");
    country.fields[INDEX_NAME] = country.fields[INDEX_NAME].trim();
    country.fields[INDEX_CODE] = country.fields[INDEX_CODE].trim();
    add(country);
    }
  } finally {
  in.close();
  }
  }

public String getFieldAt(int field, int row)
  {
  return ((Country)elementAt(row)).fields[field];
  }

/**
 * The United States, or the first entry when the list does not hold it.
 */
public int getDefaultIndex()
  {
  for (int i=0; i<size(); i++)
    if (getFieldAt(INDEX_CODE, i).equalsIgnoreCase("US"))
      return i;
  return 0;
  }
}
