/*
 * Forwards each mouse press to the panel's startDrag, which records the screen point and size that
 * a resize drag starts from.
 */
package py3d.productionSheet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DragStartListener extends MouseAdapter
{
  final ProductionSheetPanel panel;
  
  DragStartListener( ProductionSheetPanel panel ){
    this.panel = panel;
  }
  
  public void mousePressed( MouseEvent event ){
    panel.startDrag( event );
  }
}
