/*
 * Reads a text file at construction and keeps one Record per line, in file order. Each line is
 * split at column 26 and both parts are trimmed. Lookups by key ignore case and return the first
 * match.
 */
package app.license;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Text file reader for fixed-width records: the first 26 columns of each
 * line hold the key, the rest of the line holds the value.
 */
public class RecordFile extends Vector
{
private static final long serialVersionUID = 1L;

class Record
  {
  String key;
  String value;

  public Record() { }
  public String toString() { return key; }
  }

public RecordFile(String file)
  throws Exception
  {
  super();
  load(file);
  }

private Record recordAt(int i)
  {
  return (Record)elementAt(i);
  }

private void load(String textFile)
  throws Exception
  {
  String s;
  BufferedReader in = new BufferedReader(new FileReader(textFile));
  while((s = in.readLine()) != null)
    {
    Record record = new Record();
    // Every line must be at least 26 characters long, or substring throws and the constructor
    // fails. Example: "ACCT01" padded to 26 columns and followed by "blue" gives key "ACCT01" and
    // value "blue".
    record.key = s.substring(0, 26).trim();
    record.value = s.substring(26, s.length()).trim();
    add(record);
    }
  in.close();
  }

/**
 * Returns -1 when no key matches.
 */
public int indexOfKey(String acctId)
  {
  int result = -1;
  for (int i=0; result == -1 && i<size(); i++)
    if (keyAt(i).equalsIgnoreCase(acctId))
      result = i;
  return result;
  }

public String valueAt(int index)
  {
  return recordAt(index).value;
  }

public String keyAt(int index)
  {
  return recordAt(index).key;
  }

/**
 * Returns null when no key matches; the loop stops at the first value found, so the earlier of two
 * duplicate keys wins.
 */
public String valueFor(String key)
  {
  String result = null;
  for (int i=0; result==null && i<size(); i++)
    if ( keyAt(i).equalsIgnoreCase(key) )
      result = recordAt(i).value;
  return result;
  }
}
