/*
 * On every mouse click, whatever the button or click count, asks the panel host's helper manager
 * to show the label keyed ProductionSheet.
 */
package py3d.productionSheet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SheetTitleClickListener extends MouseAdapter
{
  final ProductionSheetPanel panel;
  
  SheetTitleClickListener( ProductionSheetPanel panel ){
    this.panel = panel;
  }
  
  public void mouseClicked( MouseEvent event )
  {
    panel.getHost().getHelperManager().showLabel( "ProductionSheet" );
  }
}
