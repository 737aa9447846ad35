package py3d.editor;

/**
 * Every callback is empty, so subclasses override only the events they handle and the rest are
 * ignored.
 */
public class ConnectorVisitor {

    public void onHover(SelectionEvent e) {}
    public void onFocus(SelectionEvent e) {}
    public void onInit(SelectionEvent e) {}
    public void onChange(SelectionEvent e) {}
    public void onGrab(SelectionEvent e) {}
    public void onRelease(SelectionEvent e) {}
    public void onDrag(SelectionEvent e) {}
    public void onAttach(SelectionEvent e) {}
    public void onDetach(SelectionEvent e) {}
    public void onEnd(SelectionEvent e) {}
    public void onBegin(SelectionEvent e) {}
    public void onIdle(SelectionEvent e) {}
    public void onPress(SelectionEvent e) {}
    public void onMove(SelectionEvent e) {}
    public void onCreate(SelectionEvent e) {}
    public void onDelete(SelectionEvent e) {}
    public void onShow(SelectionEvent e) {}
    public void onHide(SelectionEvent e) {}
    public void onEnter(SelectionEvent e) {}
    public void onExit(SelectionEvent e) {}
    public void onDrop(SelectionEvent e) {}
    public void onSelect(SelectionEvent e) {}
    
 
}
