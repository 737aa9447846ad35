// Stand-in for the internet-components suite's resolver listener (see Ipinfo).
package ipworks;

public interface IpinfoEventListener
{
	public void error(IpinfoErrorEvent e);

	public void requestComplete(IpinfoRequestCompleteEvent e);
}
