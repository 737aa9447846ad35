package payment.integrator;

import java.util.EventObject;

public class StatusEvent extends EventObject {
  
  /**
   * Filled with the message given to fireSSLStatus before dispatch.
   */
  public String statusText = null;
  public StatusEvent(Object source) {
    super(source);
  }

}
