/*
 * Forwards each action event unchanged to the target's secondaryActionPerformed method, letting
 * one ActionListener drive that target.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForActionListener implements ActionListener
{
	ForActionListener( KeyReleaseTarget c )
	{ target = c; }


	public void actionPerformed( ActionEvent e )
	{ target.secondaryActionPerformed( e ); }

    KeyReleaseTarget target;
}
