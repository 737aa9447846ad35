// Working replacement for an outside SMTP component (no registry serves it): one of the events
// of the mail sender Filemailers, which sends through Jakarta Mail.
package ipworksssl;

import java.util.EventObject;

public class FilemailersConnectionStatusEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public int connectionEvent = 0;
	public int statusCode = 0;
	public String description = "";

	public FilemailersConnectionStatusEvent(Object source) { super(source); }
}
