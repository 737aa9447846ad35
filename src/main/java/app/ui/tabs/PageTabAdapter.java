/*
 * Gives every ViewStateEvent callback an empty body, so a listener overrides only the ones it
 * needs, as TrackView does with onReset alone.
 */
package app.ui.tabs;

import java.util.EventListener;

public class PageTabAdapter
    implements EventListener
{

    public void onOpen(ViewStateEvent event)
    {
    }

    public void onClose(ViewStateEvent event)
    {
    }

    public void onChange(ViewStateEvent event)
    {
    }

    public void onResize(ViewStateEvent event)
    {
    }

    public void onSelect(ViewStateEvent event)
    {
    }

    public void onDelete(ViewStateEvent event)
    {
    }

    public void onMove(ViewStateEvent event)
    {
    }

    public void onZoom(ViewStateEvent event)
    {
    }

    public void onReset(ViewStateEvent event)
    {
    }

}
