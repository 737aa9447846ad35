/*
 * Marks the symbol field as the panel's focusedField when it gains focus, so focusSymbol can
 * restore it.
 */
package py3d.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SymbolFocusAdapter extends FocusAdapter
{

 final LabelEditPanel panel;

 SymbolFocusAdapter(LabelEditPanel labelpanel)
 {
  panel = labelpanel;
 }

 public void focusGained(FocusEvent focusevent)
 { panel.focusedField = panel.symbolField; }
 
}
