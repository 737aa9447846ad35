// Working replacement for an outside SMTP component (no registry serves it): the error of the
// mail sender Filemailers.
package ipworksssl;

public class IPWorksSSLException extends Exception {
	private static final long serialVersionUID = 1L;

	public IPWorksSSLException(String message, Throwable cause) { super(message, cause); }
}
