package payment.integrator;

public class PaymentException extends java.lang.Exception {

  private int errorCode; 
  public PaymentException(core.CoreException ex) {
    super(ex.getMessage());
    // Keeps the core error code. Only the message is copied, not the cause.
    errorCode = ex.errorCode;
  }

  public int getErrorCode() { return errorCode; }

}
