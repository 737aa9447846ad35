// Stand-in for the internet-components suite's resolver completion event (see Ipinfo).
package ipworks;

import java.util.EventObject;

public class IpinfoRequestCompleteEvent
extends EventObject
{
	private final static long serialVersionUID = 1L;

	public final int statusCode;

	public IpinfoRequestCompleteEvent(Object source, int statusCode)
	{
		super(source);
		this.statusCode = statusCode;
	}
}
