package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * A window whose two buttons and key releases are forwarded to it by DoActionListener,
 * ForActionListener and KeyReleaseForwarder.
 */
interface KeyReleaseTarget
{
	public void primaryActionPerformed(ActionEvent e);

	public void secondaryActionPerformed(ActionEvent e);

	public void onKeyReleased(KeyEvent e);
}
