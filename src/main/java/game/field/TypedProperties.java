/*
 * Keeps typed settings in one Hashtable under case-insensitive keys, prefixing 'p' for property
 * strings and 'c' for every other setter. A property string and a stored value with the same name
 * never collide, but all 'c' setters share one slot per name, so reading it with a getter for a
 * different type than the last setter throws ClassCastException.
 */
package game.field;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class TypedProperties
{
	Hashtable values = new Hashtable();
	
	private void putTyped(char aTypeChar, String aKey, Object aValue)
	{
		values.put(aTypeChar + aKey.toLowerCase(), aValue);
	}
	
	private Object getTyped(char aTypeChar, String aKey)
	{
		return values.get(aTypeChar + aKey.toLowerCase());
	}
	
	/**
	 * A missing property gives null; with a suffix, the concatenation yields the text "null"
	 * followed by the suffix.
	 */
	public String getStringWithSuffix(String aRoot, String suffix)
	{
		String result = (String) getTyped('p', aRoot);
		if (suffix == null)
			return result;
		
		return result + suffix;
	}
	
	public String getString(String aRoot)
	{
		return getStringWithSuffix(aRoot, null);
	}
	
	public void setPropertyString(String aKey, String newValue)
	{
		putTyped('p', aKey, newValue);
	}
	
	private Object getObject(String aKey)
	{
		return getTyped('c', aKey);
	}
	
	private void putObject(String aKey, Object aValue)
	{
		putTyped('c', aKey, aValue);
	}
	
	public String getStoredString(String aKey)
	{
		return (String) getObject(aKey);
	}
	
	public void setStoredString(String aKey, String newValue)
	{
		putObject(aKey, newValue);
	}
	
	/**
	 * A missing key unboxes null and throws NullPointerException.
	 */
	public short getShort(String aKey)
	{
		return ((Short) getObject(aKey)).shortValue();
	}
	
	public void setShort(String aKey, short newValue)
	{
		putObject(aKey, new Short(newValue));
	}
	
	public int getInt(String aKey)
	{
		return ((Integer) getObject(aKey)).intValue();
	}
	
	public void setInt(String aKey, int newValue)
	{
		putObject(aKey, new Integer(newValue));
	}
	
	public float getFloat(String aKey)
	{
		return ((Float) getObject(aKey)).floatValue();
	}
	
	public void setFloat(String aKey, float newValue)
	{
		putObject(aKey, new Float(newValue));
	}
	
	public boolean getBoolean(String aKey)
	{
		return ((Boolean) getObject(aKey)).booleanValue();
	}
	
	public void setBoolean(String aKey, boolean newValue)
	{
		putObject(aKey, new Boolean(newValue));
	}
	
	public Font getFont(String aKey)
	{
		return (Font) getObject(aKey);
	}
	
	public void setFont(String aKey, Font newValue)
	{
		putObject(aKey, newValue);
	}
	
	public Color getColor(String aKey)
	{
		return (Color) getObject(aKey);
	}
	
	public void setColor(String aKey, Color newValue)
	{
		putObject(aKey, newValue);
	}
	
	/**
	 * Checks only 'c' entries, so a value set through setPropertyString is not reported.
	 */
	public boolean hasKey(String thisKey)
	{
		if (getObject(thisKey) != null)
			return true;
		else
			return false;
	}
}
