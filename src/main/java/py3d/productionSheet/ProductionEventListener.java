/*
 * Listener base class whose two callbacks do nothing, so a subclass overrides only the ones it
 * needs.
 */
package py3d.productionSheet;

import java.util.EventListener;

public class ProductionEventListener implements EventListener
{
    public ProductionEventListener()
    {
    }

    public void onEventChanged(ProductionEvent evt)
    {
    }

    public void onEventCompleted(ProductionEvent evt)
    {
    }
}
