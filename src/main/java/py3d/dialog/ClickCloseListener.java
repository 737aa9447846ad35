/*
 * Mouse listener that hides the given AboutDialog on each completed click, through hideOnClick.
 */
package py3d.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickCloseListener extends MouseAdapter {
	final AboutDialog dialog;

	ClickCloseListener (AboutDialog gui) { super();
		this.dialog = gui;
	}

	public void mouseClicked (MouseEvent me) {
		dialog.hideOnClick (me);
	}

}
