/*
 * Forwards each mouse click on the compass view to LabelEditPanel.onContourClick, which sets
 * compass label placement.
 */
package py3d.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContourMouseAdapter extends MouseAdapter
{

 final LabelEditPanel panel;

 ContourMouseAdapter(LabelEditPanel labelpanel)
 {
  panel = labelpanel;
 }

 public void mouseClicked(MouseEvent mouseevent)
 { panel.onContourClick(mouseevent); }

}
