/*
 * Key listener for the account name field; each key release makes the panel recheck whether the
 * Verify button can be enabled.
 */
package py3d.activation2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NameKeyListener extends KeyAdapter {
	private final AccountActivationPanel panel;

	NameKeyListener(AccountActivationPanel panel) {
		this.panel = panel;
	} // constructor()

	public void keyReleased(KeyEvent e) {
		panel.updateVerifyButton(e);
	} // keyReleased()
} // class NameKeyListener
