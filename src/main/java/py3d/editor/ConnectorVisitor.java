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
    /** Group changed (selected, hovered…): group and its size as position. */
    public void onGoto(SelectionEvent e) {}
    public void onRepaintRequest(SelectionEvent e) {}
    /** Knot path changed: its length as zoom. */
    public void onLengthChanged(SelectionEvent e) {}
    public void onCellPicked(SelectionEvent e) {}
    /** Segment chain cleared: segment count as order. */
    public void onCountChanged(SelectionEvent e) {}
    public void onLabelsChanged(SelectionEvent e) {}
    public void onUpdate(SelectionEvent e) {}
    /** Paint hooks: graphics of the stage, after and before the editor paints. */
    public void onAfterPaint(SelectionEvent e) {}
    public void onBeforePaint(SelectionEvent e) {}
    /** Largest connector or longest curve: current element, or null. */
    public void onSelected(SelectionEvent e) {}
    /** Clipboard size as position. */
    public void onClipboardChanged(SelectionEvent e) {}
    /** Status text as label, its slot as opacity. */
    public void onLabel(SelectionEvent e) {}
    
 
}
