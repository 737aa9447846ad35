/*
 * Records the label field as the panel's focusedField whenever it gains focus, so focusSymbol can
 * return there.
 */
package py3d.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class LabelFocusAdapter extends FocusAdapter
{

 final LabelEditPanel panel;

 LabelFocusAdapter(LabelEditPanel labelpanel)
 {
  panel = labelpanel;
 }

 public void focusGained(FocusEvent focusevent)
 { panel.focusedField = panel.labelField; }
 
}
