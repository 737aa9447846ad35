/*
 * Routes mouse presses on the same-direction mirror icon to MirrorRotatePanel, which ignores them
 * while mirroring is disabled.
 */
package py3d.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MirrorSameMouseAdapter extends MouseAdapter {
  final MirrorRotatePanel panel;

  MirrorSameMouseAdapter(MirrorRotatePanel panel) {
    this.panel = panel;
  }

  public void mousePressed(MouseEvent mouseEvent) {
    panel.onSameMirrorPressed(mouseEvent);
  }
}
