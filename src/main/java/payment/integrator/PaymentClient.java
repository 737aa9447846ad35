package payment.integrator;

import core.EventSink;
import core.PaymentEngine;
import core.ResultComponent;
import core.RequestComponent;
import core.SecurityComponent;
import core.RecordComponent;
import core.TransportComponent;
import core.EditionComponent;
import core.BaseComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a single PaymentEngine. Each call is forwarded, and a CoreException is rethrown as
 * PaymentException, which keeps its message and error code. Events go to at most one listener.
 */
public class PaymentClient implements EventSink, Serializable {
  
  private transient String cachedValue = null;
  /**
   * The groups below reuse the same small integers, so a value alone does not show which group it
   * belongs to. Pass the constant from the matching group.
   */
  public static final int Set1Value0 = 0;
  public static final int Set1Value1 = 1;
  public static final int Set1Value2 = 2;
  public static final int Set1Value3 = 3;
  public static final int Set1Value4 = 4;
  public static final int Set1Value5 = 5;
  public static final int Set1Value6 = 6;
  public static final int Set1Value7 = 7;
  public static final int Set2Value0 = 0;
  public static final int Set2Value1 = 1;
  public static final int Set2Value2 = 2;
  public static final int Set2Value3 = 3;
  public static final int Set3Value0 = 0;
  public static final int Set3Value1 = 1;
  public static final int Set3Value2 = 2;
  public static final int Set3Value3 = 3;
  public static final int Set3Value4 = 4;
  public static final int Set3Value5 = 5;
  public static final int Set3Value6 = 6;
  public static final int Set3Value7 = 7;
  public static final int Set3Value8 = 8;
  public static final int Set3Value9 = 9;
  public static final int Set3Value10 = 10;
  public static final int Set3Value11 = 11;
  public static final int Set3Value12 = 12;
  public static final int Set3Value13 = 13;
  public static final int Set3Value14 = 14;
  public static final int Set3Value15 = 15;
  public static final int Set3Value16 = 16;
  public static final int Set3Value17 = 17;
  public static final int Set3Value18 = 18;
  public static final int Set3Value19 = 19;
  public static final int Set3Value20 = 20;
  public static final int Set3Value21 = 21;
  public static final int Set3Value22 = 22;
  public static final int Set3Value23 = 23;
  public static final int Set3Value24 = 24;
  public static final int Set3Value25 = 25;
  public static final int Set3Value26 = 26;
  public static final int Set3Value27 = 27;
  public static final int Set3Value28 = 28;
  public static final int Set3Value29 = 29;
  public static final int Set3Value30 = 30;
  public static final int Set3Value31 = 31;
  public static final int Set3Value32 = 32;
  public static final int Set3Value33 = 33;
  public static final int Set3Value34 = 34;
  public static final int Set3Value35 = 35;
  public static final int Set3Value36 = 36;
  public static final int Set3Value37 = 37;
  public static final int Set3Value38 = 38;
  public static final int Set3Value39 = 39;
  public static final int Set3Value40 = 40;
  public static final int Set3Value41 = 41;
  public static final int Set3Value42 = 42;
  public static final int Set3Value43 = 43;
  public static final int Set3Value44 = 44;
  public static final int Set3Value45 = 45;
  public static final int Set3Value46 = 46;
  public static final int Set3Value47 = 47;
  public static final int Set3Value48 = 48;
  public static final int Set3Value49 = 49;
  public static final int Set3Value50 = 50;
  public static final int Set3Value51 = 51;
  public static final int Set3Value52 = 52;
  public static final int Set3Value53 = 53;
  public static final int Set4Value0 = 0;
  public static final int Set4Value1 = 1;
  public static final int Set4Value2 = 2;
  public static final int Set4Value3 = 3;
  public static final int Set5Value0 = 0;
  public static final int Set5Value1 = 1;
  public static final int Set5Value2 = 2;
  public static final int Set5Value3 = 3;
  public static final int Set5Value4 = 4;
  public static final int Set6Value0 = 0;
  public static final int Set6Value1 = 1;
  public static final int Set6Value2 = 2;
  public static final int Set6Value3 = 3;
  public static final int Set6Value4 = 4;
  public static final int Set6Value5 = 5;
  public static final int Set6Value6 = 6;


  /**
   * The edition part comes from EditionInfo, so an unrecognised edition code leaves it empty.
   */
  public String getVersion() {
    return String.valueOf(String.valueOf((new StringBuffer("IBiz E-Payment Integrator V3 Java "
      ).append(EditionInfo.getEditionName()).append(" Edition - www.vendor.example"))));
  }

  public void setLabel(String value) {

  }

  /**
   * Runs the license check with a null runtime license.
   */
  public PaymentClient() { this(null); }

  public PaymentClient(String runtimeLicense) {
    // The license check runs before the engine is created or any default is set.
    core.LicenseManager.check(24, runtimeLicense);
    // A CoreException from any step below is swallowed and skips every later default. The
    // initializing flag is still cleared after the catch.
    try {
      engine = new PaymentEngine(this, this);
      // defaults are applied while the initializing flag is set
      ((BaseComponent)engine).initializing=true;
      ((EditionComponent)engine).setDesktopEdition(EditionInfo.getEditionCode() == 74 ? true : false);
      engine.account = "";
      // Password and terminal get the non-empty defaults "01" and "00", while the other text
      // properties start empty.
      engine.setPassword("01");
      engine.setTerminal("00");
      engine.setCurrency("");
      engine.cardholder = "";
      engine.customerName = "";
      engine.billingAddress = "";
      engine.shippingAddress = "";
      engine.city = "";
      engine.postalCode = "";
      engine.country = "";
      engine.phone = "";
      engine.email = "";
      engine.description = "";
      engine.reference = "";
      ((TransportComponent)engine).setServerHost("");
      ((TransportComponent)engine).setProxyHost("");
      ((TransportComponent)engine).setProxyPort(0);
      ((TransportComponent)engine).setTimeoutSeconds(0);
      ((TransportComponent)engine).setLogFile("");
      engine.setMode(0);
      engine.responseField = "";
      engine.requestData = "";
      engine.responseData = "";
      engine.statusMessage = "";
      ((SecurityComponent)engine).setKeyPassword("");
      ((SecurityComponent)engine).keyType = 80;
      ((SecurityComponent)engine).setCertSubject("");
      ((SecurityComponent)engine).certFlags = 0;
      ((SecurityComponent)engine).setCertStore("");
      ((ResultComponent)engine).setFlags(0);
      ((TransportComponent)engine).setPayloadBytes("MY".getBytes());
      ((TransportComponent)engine).setSessionKey("");
      ((TransportComponent)engine).setRetries(0);
      ((TransportComponent)engine).setEncoding("");
      ((RecordComponent)engine).setRecordCount(30);
      engine.requestId = "";
      engine.sessionId = "";
      engine.nonce = "";
      engine.setErrorState(0);
    } catch (core.CoreException ex) {}
    ((BaseComponent)engine).initializing=false;
  }

  public String getAccount() { return engine.account; }
  /**
   * Assigns the engine field directly rather than through an engine setter, as do the other plain
   * text properties below.
   */
  public void setAccount(String value) throws PaymentException {
    try {
      engine.account = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Reads the field directly, while the setter goes through engine.setPassword.
   */
  public String getPassword() { return engine.password; }
  public void setPassword(String value) throws PaymentException {
    try {
      engine.setPassword(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getTerminal() { return engine.terminal; }
  public void setTerminal(String value) throws PaymentException {
    try {
      engine.setTerminal(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCurrency() { return engine.currency; }
  public void setCurrency(String value) throws PaymentException {
    try {
      engine.setCurrency(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * This is separate from getRetries, which reads the transport's retry setting. Only that one is
   * set, to 0, at construction.
   */
  public int getRetryCount() { return engine.retryCount; }
  public void setRetryCount(int value) throws PaymentException {
    try {
      engine.setRetryCount(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCardholder() { return engine.cardholder; }
  public void setCardholder(String value) throws PaymentException {
    try {
      engine.cardholder = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCustomerName() { return engine.customerName; }
  public void setCustomerName(String value) throws PaymentException {
    try {
      engine.customerName = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getBillingAddress() { return engine.billingAddress; }
  public void setBillingAddress(String value) throws PaymentException {
    try {
      engine.billingAddress = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getShippingAddress() { return engine.shippingAddress; }
  public void setShippingAddress(String value) throws PaymentException {
    try {
      engine.shippingAddress = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCity() { return engine.city; }
  public void setCity(String value) throws PaymentException {
    try {
      engine.city = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getPostalCode() { return engine.postalCode; }
  public void setPostalCode(String value) throws PaymentException {
    try {
      engine.postalCode = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCountry() { return engine.country; }
  public void setCountry(String value) throws PaymentException {
    try {
      engine.country = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getPhone() { return engine.phone; }
  public void setPhone(String value) throws PaymentException {
    try {
      engine.phone = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getEmail() { return engine.email; }
  public void setEmail(String value) throws PaymentException {
    try {
      engine.email = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getDescription() { return engine.description; }
  public void setDescription(String value) throws PaymentException {
    try {
      engine.description = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getReference() { return engine.reference; }
  public void setReference(String value) throws PaymentException {
    try {
      engine.reference = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Each component cast targets the same engine object, so all of these properties live on one
   * instance.
   */
  public String getServerHost() { return ((TransportComponent)engine).serverHost; }
  public void setServerHost(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setServerHost(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getProxyHost() { return ((TransportComponent)engine).proxyHost; }
  public void setProxyHost(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setProxyHost(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public int getProxyPort() { return ((TransportComponent)engine).proxyPort; }
  public void setProxyPort(int value) throws PaymentException {
    try {
      ((TransportComponent)engine).setProxyPort(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public int getTimeoutSeconds() { return ((TransportComponent)engine).timeoutSeconds; }
  public void setTimeoutSeconds(int value) throws PaymentException {
    try {
      ((TransportComponent)engine).setTimeoutSeconds(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getLogFile() { return ((TransportComponent)engine).logFile; }
  public void setLogFile(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setLogFile(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Starts at 0 from construction.
   */
  public int getMode() { return engine.mode; }
  public void setMode(int value) throws PaymentException {
    try {
      engine.setMode(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * This is an engine call, not a read of the value stored by setResponseField.
   */
  public String getResponse() { return engine.getResponse(); }

  public void setResponseField(String value) throws PaymentException {
    try {
      engine.responseField = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getRequestData() { return engine.requestData; }
  public void setRequestData(String value) throws PaymentException {
    try {
      engine.requestData = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getResponseData() { return engine.responseData; }
  public void setResponseData(String value) throws PaymentException {
    try {
      engine.responseData = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getStatusMessage() { return engine.statusMessage; }
  public void setStatusMessage(String value) throws PaymentException {
    try {
      engine.statusMessage = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getKeyStore() { return ((SecurityComponent)engine).keyStore; }
  public void setKeyStore(String value) throws PaymentException {
    try {
      ((SecurityComponent)engine).setKeyStore(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getKeyPassword() { return ((SecurityComponent)engine).keyPassword; }
  public void setKeyPassword(String value) throws PaymentException {
    try {
      ((SecurityComponent)engine).setKeyPassword(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Defaults to 80 at construction.
   */
  public int getKeyType() { return ((SecurityComponent)engine).keyType; }
  /**
   * Writes the field directly, as setCertFlags does.
   */
  public void setKeyType(int value) throws PaymentException {
    try {
      ((SecurityComponent)engine).keyType = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCertSubject() { return ((SecurityComponent)engine).certSubject; }
  public void setCertSubject(String value) throws PaymentException {
    try {
      ((SecurityComponent)engine).setCertSubject(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public int getCertFlags() { return ((SecurityComponent)engine).certFlags; }
  public void setCertFlags(int value) throws PaymentException {
    try {
      ((SecurityComponent)engine).certFlags = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCertStore() { return ((SecurityComponent)engine).certStore; }
  public void setCertStore(String value) throws PaymentException {
    try {
      ((SecurityComponent)engine).setCertStore(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getCardToken() { return ((ResultComponent)engine).cardToken; }

  public String getCardMask() { return ((ResultComponent)engine).cardMask; }

  public String getAuthCode() { return ((ResultComponent)engine).authCode; }

  public String getRetrievalRef() { return ((ResultComponent)engine).retrievalRef; }

  public String getRecordId() { return ((ResultComponent)engine).recordId; }

  public String getResultCode() { return ((ResultComponent)engine).resultCode; }

  public String getResultText() { return ((ResultComponent)engine).resultText; }

  public String getAvsResult() { return ((ResultComponent)engine).avsResult; }

  public int getBatchCount() { return ((ResultComponent)engine).getBatchCount(); }

  /**
   * Write-only here. It starts at 0 from construction.
   */
  public void setFlags(int value) throws PaymentException {
    try {
      ((ResultComponent)engine).setFlags(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getConfigByIndex(int index) throws PaymentException {
    try {
      return ((ResultComponent)engine).getConfigByIndex(index);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void setConfigByIndex(int index, String configuration) throws PaymentException {
    try {
      ((ResultComponent)engine).setConfigByIndex(index, configuration);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getIndexedValue(int index) throws PaymentException {
    try {
      return ((ResultComponent)engine).getIndexedValue(index);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void setIndexedValue(int index, String value) throws PaymentException {
    try {
      ((ResultComponent)engine).setIndexedValue(index, value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public byte[] getCertData() { return ((TransportComponent)engine).getCertData(); }
  public void setCertData(byte[] value) throws PaymentException {
    try {
      ((TransportComponent)engine).setCertData(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public byte[] getSignatureData() { return ((TransportComponent)engine).getSignatureData(); }
  public void setSignatureData(byte[] value) throws PaymentException {
    try {
      ((TransportComponent)engine).setSignatureData(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Right after construction this holds the bytes of "MY".
   */
  public byte[] getPayloadBytes() { return ((TransportComponent)engine).getPayloadBytes(); }

  public void setPayloadBytes(byte[] value) throws PaymentException {
    try {
      ((TransportComponent)engine).setPayloadBytes(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getSessionKey() { return ((TransportComponent)engine).getSessionKey(); }
  public void setSessionKey(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setSessionKey(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public int getRetries() { return ((TransportComponent)engine).getRetries(); }
  public void setRetries(int value) throws PaymentException {
    try {
      ((TransportComponent)engine).setRetries(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getEncoding() { return ((TransportComponent)engine).getEncoding(); }
  public void setEncoding(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setEncoding(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public byte[] getRawResponse() { return ((TransportComponent)engine).getRawResponse(); }

  public String getResponseText() { return ((TransportComponent)engine).getResponseText(); }

  /**
   * Defaults to 30 at construction.
   */
  public int getRecordCount() { return ((RecordComponent)engine).getRecordCount(); }
  public void setRecordCount(int value) throws PaymentException {
    try {
      ((RecordComponent)engine).setRecordCount(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getRequestId() { return engine.requestId; }
  public void setRequestId(String value) throws PaymentException {
    try {
      engine.requestId = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public boolean isConnected() { return engine.isConnected(); }

  public String getSessionId() { return engine.sessionId; }
  public void setSessionId(String value) throws PaymentException {
    try {
      engine.sessionId = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getNonce() { return engine.nonce; }
  public void setNonce(String value) throws PaymentException {
    try {
      engine.nonce = value;
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Starts at 0, the last default the constructor applies.
   */
  public int getErrorState() { return engine.errorState; }
  public void setErrorState(int value) throws PaymentException {
    try {
      engine.setErrorState(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Takes size before offset, unlike writeRange and appendRange, and forwards them to the engine
   * in that order.
   */
  public void appendBytes(byte[] buffer, int size, int offset) throws PaymentException {
    try {
      ((TransportComponent)engine).appendBytes(buffer, size, offset);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Encodes with the platform default charset and passes the bytes to setCertData.
   */
  public void writeString(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setCertData((value).getBytes());
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }
  public void writeRange(byte[] buffer, int offset, int size) throws PaymentException {
    try {
      ((TransportComponent)engine).writeRange(buffer, offset, size);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Encodes with the platform default charset and passes the bytes to setSignatureData.
   */
  public void writeStringBytes(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setSignatureData((value).getBytes());
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  /**
   * Takes offset before size, matching writeRange.
   */
  public void appendRange(byte[] buffer, int offset, int size) throws PaymentException {
    try {
      ((TransportComponent)engine).appendRange(buffer, offset, size);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }
  /**
   * Despite its name, this hands the string's bytes to setPayloadBytes, the same setter the
   * constructor seeds with "MY". The bytes use the platform default charset.
   */
  public void appendText(String value) throws PaymentException {
    try {
      ((TransportComponent)engine).setPayloadBytes((value).getBytes());
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getFieldValue(String header) throws PaymentException {
    try {
      return ((BaseComponent)engine).getFieldValue(header);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void setNamedValue(String item, String value) throws PaymentException {
    try {
      ((ResultComponent)engine).setNamedValue(item, value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void reset() throws PaymentException {
    try {
      engine.reset();
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void addParameter(String name, String value) throws PaymentException {
    try {
      engine.addParameter(name, value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void addOption(String name, String value) throws PaymentException {
    try {
      engine.addOption(name, value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public String getTransactionResult() throws PaymentException {
    try {
      return engine.getTransactionResult();
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void processRequest() throws PaymentException {
    try {
      ((RequestComponent)engine).processRequest();
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void connect() throws PaymentException {
    try {
      engine.connect();
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void disconnect() throws PaymentException {
    try {
      engine.disconnect();
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void resetConnection() throws PaymentException {
    try {
      engine.resetConnection();
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }

  public void setSoapAction(String value) throws PaymentException {
    try {
      engine.setSoapAction(value);
    } catch (core.CoreException ex) { throw new PaymentException(ex); }
  }


  public void writeObject(ObjectOutputStream s) throws IOException {

  }


  public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

  }

  /**
   * Does nothing without a listener. Any Throwable the listener throws is discarded, so it never
   * propagates back to whoever raised the error.
   */
  public void fireError(int errorCode, String description) {
    if (listener != null) {
      ErrorEvent e = new ErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.onError(e);
      } catch (Throwable t) {}

    }

  }

  /**
   * When a listener is set, accept must be a non-null array with at least one element; accept[0]
   * is the caller's default going in and the listener's decision coming out.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (listener != null) {
      ServerAuthEvent e = new ServerAuthEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];
      try {
        listener.onServerAuthentication(e);
      } catch (Throwable t) {}

      // Runs even when the listener threw, so whatever it had set on e.accept still counts.
      // Without a listener, accept[0] is left exactly as passed.
      accept[0] = e.accept;
    }

  }

  /**
   * Follows the same dispatch rules as fireError: it is skipped without a listener and listener
   * throwables are discarded.
   */
  public void fireSSLStatus(String message) {
    if (listener != null) {
      StatusEvent e = new StatusEvent(this);
      e.statusText = message;
      try {
        listener.onStatus(e);
      } catch (Throwable t) {}

    }

  }

  /* eventlistener support */
  private PaymentEngine engine = null;
  /**
   * Transient, so a deserialized client has no listener until addEventListener is called again.
   */
  private transient PaymentListener listener = null;
  /**
   * Only one listener is held. A second call replaces the first without throwing
   * TooManyListenersException, even though the signature declares it.
   */
  public synchronized void addEventListener(PaymentListener l)
	throws TooManyListenersException {
    listener = l;
  }
  /**
   * Clears the single listener whatever argument is passed, including one that was never added.
   */
  public synchronized void removeEventListener(PaymentListener l) {
    listener = null;
  }

}
