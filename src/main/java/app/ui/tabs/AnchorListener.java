/*
 * Empty callbacks for anchor and tab events; a subclass overrides only those it needs, each
 * receiving a PageTabEvent.
 */
package app.ui.tabs;

import java.util.EventListener;

public class AnchorListener implements EventListener {
    public void onMove(PageTabEvent ent){};
    public void onSelect(PageTabEvent ent){};
    public void onHover(PageTabEvent ent){};
    public void onRelease(PageTabEvent ent){};
    public void onAdd(PageTabEvent ent){};
    public void onRemove(PageTabEvent ent){};
}
