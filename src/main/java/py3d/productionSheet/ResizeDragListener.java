/*
 * Forwards each mouse drag to the panel's resizeDrag, which sizes the sheet from the offset to the
 * point that startDrag recorded.
 */
package py3d.productionSheet;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ResizeDragListener
  extends MouseMotionAdapter
{
  final ProductionSheetPanel panel;
  
  ResizeDragListener( ProductionSheetPanel panel ){
    this.panel = panel;
  }
  
  public void mouseDragged( MouseEvent event ){
    panel.resizeDrag( event );
  }
}
