/*
 * Sets the controller status to "GateRotation" on each mouse click in the MirrorRotatePanel angle
 * field, where this adapter is registered.
 */
package py3d.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GateRotationMouseAdapter extends MouseAdapter {
  final MirrorRotatePanel panel;

  GateRotationMouseAdapter(MirrorRotatePanel panel) {
    this.panel = panel;
  }

  public void mouseClicked(MouseEvent mouseEvent) {
     panel.controller.setStatus("GateRotation");
  }
}
