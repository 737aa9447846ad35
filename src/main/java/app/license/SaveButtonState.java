package app.license;

import javax.swing.JButton;

/**
 * A save button that can only be enabled while it is armed.
 */
public class SaveButtonState
extends JButton
{
	private final static long serialVersionUID = 1L;

	private boolean armed = false;

	public void setArmed(boolean b)
	{
		armed = b;
		if (!b) { super.setEnabled(false); }
	}

	public void setEnabled(boolean b) { super.setEnabled(b && armed); }

} // end SaveButtonState
