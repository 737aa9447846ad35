/*
 * Sets the controller status to RepeatSymbols on every key press in the symbol field. Each
 * non-arrow release records the field as focused and sends Symbol Changed, which carries no text.
 */
package py3d.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SymbolKeyAdapter extends KeyAdapter
{

 final LabelEditPanel panel;

 SymbolKeyAdapter(LabelEditPanel labelpanel)
 {
  panel = labelpanel;
 }

 /**
  * This handler has no key check, so arrow presses also set the status.
  */
 public void keyPressed(KeyEvent keyevent)
 { panel.controller.setStatus("RepeatSymbols"); }
 
 public void keyReleased(KeyEvent keyevent)
 {
  if(!panel.isNavigationKey(keyevent))
  {
   panel.focusedField = panel.symbolField;
   panel.controller.addPlaceholder("Symbol Changed");
  }
 }
 
}
