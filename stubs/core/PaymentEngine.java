// Plain stand-in for the card-payment engine (outside code that no registry serves). It holds the
// sale's fields and reaches no payment gateway: every sale it is given ends declined, so no order
// is ever paid.
package core;

public class PaymentEngine extends ResultComponent {
	public String account = "";
	public String password = "";
	public String terminal = "";
	public String currency = "";
	public int retryCount = 0;
	public String cardholder = "";
	public String customerName = "";
	public String billingAddress = "";
	public String shippingAddress = "";
	public String city = "";
	public String postalCode = "";
	public String country = "";
	public String phone = "";
	public String email = "";
	public String description = "";
	public String reference = "";
	public int mode = 0;
	public String responseField = "";
	public String requestData = "";
	public String responseData = "";
	public String statusMessage = "";
	public String requestId = "";
	public String sessionId = "";
	public String nonce = "";
	public int errorState = 0;

	private EventSink sink;

	public PaymentEngine(EventSink sink, Object owner) { this.sink = sink; }

	public void setPassword(String v) { password = v; }
	public void setTerminal(String v) { terminal = v; }
	public void setCurrency(String v) { currency = v; }
	public void setRetryCount(int v) { retryCount = v; }
	public void setMode(int v) { mode = v; }
	public void setErrorState(int v) { errorState = v; }
	public void setSoapAction(String v) { requestData = v; }

	public void addParameter(String name, String value) { fields.put(name, value); }

	public void addOption(String name, String value) { fields.put(name, value); }

	/** Nothing to connect to: the stand-in has no gateway. */
	public void connect() {}

	public void disconnect() {}

	public void resetConnection() {}

	/** The sale is never approved. */
	public boolean isConnected() { return false; }

	/** Declines the sale. */
	public void processRequest() {
		resultCode = "D";
		resultText = "Declined: no payment gateway is available.";
		responseText = resultText;
		sink.fireSSLStatus(resultText);
	}

	public String getResponse() { return responseText; }

	public String getTransactionResult() { return resultCode; }

	public void reset() {
		fields.clear();
		resultCode = "";
		resultText = "";
		responseText = "";
	}
}
