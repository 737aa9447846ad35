// Working replacement for an outside SMTP component (no registry serves it): the listener of the
// mail sender Filemailers, which sends through Jakarta Mail.
package ipworksssl;

import java.util.EventListener;

public interface FilemailersEventListener extends EventListener {
	public void connectionStatus(FilemailersConnectionStatusEvent e);
	public void endTransfer(FilemailersEndTransferEvent e);
	public void error(FilemailersErrorEvent e);
	public void PITrail(FilemailersPITrailEvent e);
	public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e);
	public void SSLStatus(FilemailersSSLStatusEvent e);
	public void startTransfer(FilemailersStartTransferEvent e);
	public void transfer(FilemailersTransferEvent e);
}
