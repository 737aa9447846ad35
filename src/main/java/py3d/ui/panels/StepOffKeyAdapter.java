/*
 * Sends a "stepOff" placeholder to the StepsPanel's controller on every key release in the
 * step-off field, whatever key was released.
 */
package py3d.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class StepOffKeyAdapter extends KeyAdapter {
  final StepsPanel panel;
  StepOffKeyAdapter(StepsPanel panel) {
    this.panel = panel;
  }  
  public void keyReleased(KeyEvent keyEvent) {
    panel.controller.addPlaceholder("stepOff");
  }
}
