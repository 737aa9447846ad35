/*
 * Swing action, bound to Escape, that hides the given AboutDialog when performed.
 */
package py3d.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeAction extends AbstractAction {
	final AboutDialog dialog;

	EscapeAction (AboutDialog gui) { super();
		this.dialog = gui;
	}

	public void actionPerformed (ActionEvent e) {
		dialog.setVisible (false);
	}

}
