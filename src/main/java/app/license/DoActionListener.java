/*
 * Forwards each action event unchanged to the target's primaryActionPerformed method, letting one
 * ActionListener drive that target.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DoActionListener implements ActionListener
{
	DoActionListener( KeyReleaseTarget c )
	{ target = c; }


	public void actionPerformed( ActionEvent e )
	{ target.primaryActionPerformed( e ); }

    KeyReleaseTarget target;
}
