/*
 * Forwards every action event it receives to the PasswordDialog it was built with, by calling
 * onForgotPassword.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandler implements ActionListener
{


	PasswordDialog me = null;


	ActionHandler(PasswordDialog m)
	{
		me = m;
	}

	public void actionPerformed(ActionEvent e)
	{
		me.onForgotPassword(e);
	}
}
