package py3d.ui2;

import java.util.EventListener;

/**
 * All handlers are empty; subclasses override only the events they need.
 */
public class PanelListener implements EventListener {
    public void onAdded(PropertyEvent a){}
    public void onRemoved(PropertyEvent a){}
    public void onChanged(PropertyEvent a){}
    public void onSelected(PropertyEvent a){}
}
