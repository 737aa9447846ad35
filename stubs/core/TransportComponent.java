// Plain stand-in for the card-payment engine's transport (outside code that no registry serves):
// it holds the settings and buffers; it sends nothing.
package core;

public abstract class TransportComponent extends RequestComponent {
	public String serverHost = "";
	public String proxyHost = "";
	public int proxyPort = 0;
	public int timeoutSeconds = 0;
	public String logFile = "";
	byte[] certData = new byte[0];
	byte[] signatureData = new byte[0];
	byte[] payloadBytes = new byte[0];
	String sessionKey = "";
	int retries = 0;
	String encoding = "";
	String responseText = "";

	public void setServerHost(String v) { serverHost = v; }
	public void setProxyHost(String v) { proxyHost = v; }
	public void setProxyPort(int v) { proxyPort = v; }
	public void setTimeoutSeconds(int v) { timeoutSeconds = v; }
	public void setLogFile(String v) { logFile = v; }
	public byte[] getCertData() { return certData; }
	public void setCertData(byte[] v) { certData = v; }
	public byte[] getSignatureData() { return signatureData; }
	public void setSignatureData(byte[] v) { signatureData = v; }
	public byte[] getPayloadBytes() { return payloadBytes; }
	public void setPayloadBytes(byte[] v) { payloadBytes = v; }
	public String getSessionKey() { return sessionKey; }
	public void setSessionKey(String v) { sessionKey = v; }
	public int getRetries() { return retries; }
	public void setRetries(int v) { retries = v; }
	public String getEncoding() { return encoding; }
	public void setEncoding(String v) { encoding = v; }
	public String getResponseText() { return responseText; }
	public byte[] getRawResponse() { return responseText.getBytes(); }

	public void writeRange(byte[] buffer, int offset, int size) {
		certData = new byte[size];
		System.arraycopy(buffer, offset, certData, 0, size);
	}

	public void appendRange(byte[] buffer, int offset, int size) { appendBytes(buffer, size, offset); }

	public void appendBytes(byte[] buffer, int size, int offset) {
		byte[] b = new byte[payloadBytes.length + size];
		System.arraycopy(payloadBytes, 0, b, 0, payloadBytes.length);
		System.arraycopy(buffer, offset, b, payloadBytes.length, size);
		payloadBytes = b;
	}
}
