/*
 * After each non-arrow key release, records the name field as focused and sends its text as Name
 * Changed, untrimmed, unlike the label.
 */
package py3d.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NameKeyAdapter extends KeyAdapter
{

 final LabelEditPanel panel;

 NameKeyAdapter(LabelEditPanel labelpanel)
 {
  panel = labelpanel;
 }

 public void keyReleased(KeyEvent keyevent)
 {
  if(!panel.isNavigationKey(keyevent))
  {
   panel.focusedField = panel.nameField;
   panel.controller.addString("Name Changed", panel.nameField.getText());
  }
 }
 
}
