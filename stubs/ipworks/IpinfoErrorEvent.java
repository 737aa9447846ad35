// Stand-in for the internet-components suite's resolver error event (see Ipinfo).
package ipworks;

import java.util.EventObject;

public class IpinfoErrorEvent
extends EventObject
{
	private final static long serialVersionUID = 1L;

	public final String description;

	public IpinfoErrorEvent(Object source, String description)
	{
		super(source);
		this.description = description;
	}

	public String toString() { return String.valueOf(description); }
}
