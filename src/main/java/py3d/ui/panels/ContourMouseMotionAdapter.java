/*
 * Forwards mouse drags to LabelEditPanel.onContourClick, so dragging over the compass repeats
 * click handling at each reported point.
 */
package py3d.ui.panels;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ContourMouseMotionAdapter extends MouseMotionAdapter
{

 final LabelEditPanel panel;

 ContourMouseMotionAdapter(LabelEditPanel labelpanel)
 {
  panel = labelpanel;
 }

 public void mouseDragged(MouseEvent mouseevent)
 { panel.onContourClick(mouseevent); }

}
