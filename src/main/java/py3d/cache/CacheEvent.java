/*
 * Event carrying its source plus an optional string value, which stays null until setValue is
 * called.
 */
package py3d.cache;

import java.util.EventObject;

public class CacheEvent extends EventObject
{

	String value = null;
	
	public CacheEvent(Object src)
	{
		super(src);
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}

}
