/*
 * Key listener for the account ID field; each key release makes the panel recheck whether Verify
 * can be enabled.
 */
package py3d.activation2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class IdKeyListener extends KeyAdapter {
	private final AccountActivationPanel panel;

	IdKeyListener(AccountActivationPanel panel) {
		this.panel = panel;
	} // constructor()

	public void keyReleased(KeyEvent e) {
		panel.updateVerifyButton(e);
	} // keyReleased()
} // class IdKeyListener
