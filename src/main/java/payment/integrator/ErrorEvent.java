package payment.integrator;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
  
  /**
   * Carries the code passed to fireError. It stays zero until set.
   */
  public int errorCode = 0;
  public String description = null;
  public ErrorEvent(Object source) {
    super(source);
  }

}
