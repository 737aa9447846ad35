/*
 * A mouse listener for the handle-spacing field: any click sets the owning panel's controller
 * status to PencilGap.
 */
package py3d.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PencilGapListener extends MouseAdapter
	{
	final HandleToolPanel toolPanel;


	PencilGapListener(HandleToolPanel panel)
		{
		this.toolPanel = panel;
		}


	public void mouseClicked(MouseEvent e)
		{
		this.toolPanel.controller.setStatus("PencilGap");
		}

}
