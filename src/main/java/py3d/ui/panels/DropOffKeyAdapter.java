/*
 * Sends a "dropOff" placeholder to the StepsPanel's controller on every key release in the
 * drop-off field, whatever key was released.
 */
package py3d.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DropOffKeyAdapter extends KeyAdapter {
  final StepsPanel panel;
  DropOffKeyAdapter(StepsPanel panel) {
    this.panel = panel;
  }  
  public void keyReleased(KeyEvent keyEvent) {
    panel.controller.addPlaceholder("dropOff");
  }
}
