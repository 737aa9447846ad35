/*
 * Routes mouse presses on the opposite-direction mirror icon to MirrorRotatePanel, which decides
 * whether the press has any effect.
 */
package py3d.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MirrorOppositeMouseAdapter extends MouseAdapter {
  final MirrorRotatePanel panel;

  MirrorOppositeMouseAdapter(MirrorRotatePanel panel) {
    this.panel = panel;
  }

  public void mousePressed(MouseEvent mouseEvent) {
    panel.onOppositeMirrorPressed(mouseEvent);
  }
}
