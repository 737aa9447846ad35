// Plain stand-in for the card-payment engine (outside code that no registry serves).
package core;

public abstract class SecurityComponent extends TransportComponent {
	public String keyStore = "";
	public String keyPassword = "";
	public int keyType = 0;
	public String certSubject = "";
	public int certFlags = 0;
	public String certStore = "";

	public void setKeyStore(String v) { keyStore = v; }
	public void setKeyPassword(String v) { keyPassword = v; }
	public void setCertSubject(String v) { certSubject = v; }
	public void setCertStore(String v) { certStore = v; }
}
