/*
 * Sends a "LoopsChanged" placeholder to the SpiralPanel's controller on every key release in the
 * loops field, including keys that edit nothing.
 */
package py3d.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LoopsKeyAdapter extends KeyAdapter {
  final SpiralPanel panel;

  LoopsKeyAdapter(SpiralPanel panel) {
    this.panel = panel;
  }

  public void keyReleased(KeyEvent keyEvent) {
    panel.controller.addPlaceholder("LoopsChanged");
  }
}
