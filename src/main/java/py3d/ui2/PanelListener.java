/*
 * No-op callbacks for opening, closing, refreshing and entry events, which subclasses override
 * selectively.
 */
package py3d.ui2;

import java.util.EventListener;

public class PanelListener implements EventListener {
    public void onOpening(PropertyEvent a){}
    public void onClosing(PropertyEvent a){}
    public void onRefreshing(PropertyEvent a){}
    public void onEntry(PropertyEvent a){}
}
