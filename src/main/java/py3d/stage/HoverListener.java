/*
 * Forwards mouse-enter events on the production button to its owning panel's hover handler.
 */
package py3d.stage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {

	final StrideZonePanel panel;

	HoverListener(StrideZonePanel strideZonePanel) {
		panel = strideZonePanel;
	}

	public void mouseEntered(MouseEvent e) {
		panel.handleHover(e);
	}
}
