/*
 * Marks the name field as the panel's focusedField when it gains focus, for later use by
 * focusSymbol.
 */
package py3d.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NameFocusAdapter extends FocusAdapter
{

 final LabelEditPanel panel;

 NameFocusAdapter(LabelEditPanel labelpanel)
 {
  panel = labelpanel;
 }

 public void focusGained(FocusEvent focusevent)
 { panel.focusedField = panel.nameField; }
 
}
