package payment.integrator;

import java.util.EventObject;

public class ServerAuthEvent extends EventObject {
  
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  /**
   * Seeded from accept[0] and copied back after the listener runs.
   */
  public boolean accept = false;
  public ServerAuthEvent(Object source) {
    super(source);
  }

}
