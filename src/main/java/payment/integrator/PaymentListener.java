package payment.integrator;

import java.util.EventListener;

public interface PaymentListener extends EventListener {

  public void onError(ErrorEvent e);

  /**
   * The listener may change e.accept, and that value is copied back to the caller.
   */
  public void onServerAuthentication(ServerAuthEvent e);

  public void onStatus(StatusEvent e);

}
