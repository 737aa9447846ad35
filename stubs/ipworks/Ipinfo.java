// Stand-in for the internet-components suite's host-name resolver, on java.net.InetAddress.
// Setting a host name resolves it on a thread of its own and then reports requestComplete (status
// 0 and the address) or error to the one listener. A null or empty host is not looked up.
package ipworks;

import java.net.InetAddress;
import java.util.TooManyListenersException;

public class Ipinfo
{
	private IpinfoEventListener listener = null;
	private volatile String hostAddress = null;

	public void addIpinfoEventListener(IpinfoEventListener l)
	throws TooManyListenersException
	{
		if (listener != null) { throw new TooManyListenersException(); }
		listener = l;
	}

	public String getHostAddress() { return hostAddress; }

	public void setHostName(final String host)
	{
		if ((host == null) || (host.length() == 0)) { return; }
		Thread t = new Thread("Ipinfo")
		{
			public void run()
			{
				try
				{
					hostAddress = InetAddress.getByName(host).getHostAddress();
					if (listener != null) { listener.requestComplete(new IpinfoRequestCompleteEvent(Ipinfo.this, 0)); }
				}
				catch (Exception e)
				{
					if (listener != null) { listener.error(new IpinfoErrorEvent(Ipinfo.this, e.getMessage())); }
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
