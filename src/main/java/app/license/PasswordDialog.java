package app.license;

import java.awt.event.ActionEvent;

/**
 * A password prompt whose OK and "forgot password" actions ActionForwarder and ActionHandler
 * pass on to it.
 */
interface PasswordDialog
{
	public void onOk(ActionEvent e);

	public void onForgotPassword(ActionEvent e);
}
