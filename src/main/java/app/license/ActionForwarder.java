/*
 * Forwards every ActionEvent it receives to the onOk method of the PasswordDialog given at
 * construction.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener
{
PasswordDialog target;

ActionForwarder(PasswordDialog callback)
  {
  target = callback;
  }

public void actionPerformed(ActionEvent e)
  {
  target.onOk(e);
  }
}
