/*
 * Forwards each mouse press on the pin button to the panel's togglePinned, which flips between the
 * window and popup sheet types.
 */
package py3d.productionSheet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PinButtonListener extends MouseAdapter
{
  final ProductionSheetPanel panel;
  
  PinButtonListener( ProductionSheetPanel panel ){
    this.panel = panel;
  }
  
  public void mousePressed( MouseEvent event ){
    panel.togglePinned();
  }
}
