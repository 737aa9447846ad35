/*
 * Re-runs a ContactPage's readiness check after every key release in a field it listens to.
 */
package py3d.activation2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ContactFieldKeyListener extends KeyAdapter {
  final ContactPage page;

  ContactFieldKeyListener(ContactPage page) {
    this.page = page;
  }

  public void keyReleased(KeyEvent e) {
    page.updateReady();
  }
}
