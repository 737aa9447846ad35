/*
 * Forwards every key release in the rotation angle field to the owning MirrorRotatePanel, which
 * then notifies its controller.
 */
package py3d.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AngleKeyAdapter extends KeyAdapter {
  final MirrorRotatePanel panel;

  AngleKeyAdapter(MirrorRotatePanel panel) {
    this.panel = panel;
  }

  public void keyReleased(KeyEvent keyEvent) {
    panel.onAngleKeyReleased(keyEvent);
  }
}
