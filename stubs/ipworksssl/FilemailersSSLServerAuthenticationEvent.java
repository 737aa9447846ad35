// Working replacement for an outside SMTP component (no registry serves it): one of the events
// of the mail sender Filemailers, which sends through Jakarta Mail.
package ipworksssl;

import java.util.EventObject;

public class FilemailersSSLServerAuthenticationEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public boolean accept = false;

	public FilemailersSSLServerAuthenticationEvent(Object source) { super(source); }
}
