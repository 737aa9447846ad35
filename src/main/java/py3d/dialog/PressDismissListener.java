/*
 * Hides the given AboutDialog on mouse press, stopping its auto-close timer first through
 * dismissOnPress.
 */
package py3d.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressDismissListener extends MouseAdapter {
	final AboutDialog dialog;

	PressDismissListener (AboutDialog gui) { super();
		this.dialog = gui;
	}

	public void mousePressed (MouseEvent me) {
		dialog.dismissOnPress (me);
	}

}
