/*
 * Connector is a round handle placed on a cell of a NodeGroup, picked by pin index, and optionally
 * tied by link index to an editor segment. When linked, it draws a line and a small grab circle at
 * that segment's screen point, and hitTest accepts clicks in that circle too. setPin moves the
 * handle onto the pinned cell's position. setLinkIndex recomputes the link geometry and repaints.
 * getValue returns a stored value if one is set, and otherwise the distance to the linked segment.
 */
package py3d.shape;

import app.layout.Cell;
import py3d.editor.NodeGroup;
import py3d.editor.SplineEditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Handle bound to a cell of a NodeGroup by pin index and linked to an editor segment by link index.
 * -1 means unset.
 */
public class Connector extends Handle {

    public static final int HALF_SIZE = 4;

    private int pinIndex = -1;
    private NodeGroup pinSet = null;
    private int linkIndex = -1;
    private Rectangle linkHandleBounds = null;
    private Point linkPoint = null;

    private boolean hovered = false;
    private boolean active = true;

    private float cachedValue = 0;

    /**
     * pinSet must be assigned before setPin, because setPin returns at once while pinSet is null.
     */
    public Connector(SplineEditor editor, NodeGroup pinSet, int pinId, int linkId) {
        super(4, editor);

        this.pinSet = pinSet;
        setPin(pinId);
        setLinkIndex(linkId);
    }

    /**
     * A handle built here has no pinSet, so any later setPin call does nothing.
     */
    public Connector(SplineEditor editor, float value) {
        super(4, editor);
        setValue(value);
    }

    // a fixed value takes precedence over the distance to the linked segment
    public float getValue() {
        // Zero counts as "no fixed value", so setValue(0) switches back to the computed distance.
        if(cachedValue != 0)
            return cachedValue;

        float value = 0;

        // The distance is used only when both link and pin are set; otherwise the result is 0.
        if(linkIndex != -1 && pinIndex != -1) {
            Cell seg = editor.getSegment(linkIndex);

            if(seg != null)
                value = distanceTo(seg.position);
        }

        return value;
    }

    public void setValue(float value) {
        cachedValue = value;
    }

    public void clearLink() {
        linkIndex = -1;
        linkHandleBounds = null;
        linkPoint = null;
    }

    /**
     * Builds a 9x9 box centred on the segment's screen point: for point (50,30) the box is
     * (46,26,9,9). A missing segment clears both the point and the box.
     */
    private void updateLinkBounds() {
        Cell seg = editor.getSegment(linkIndex);

        if(seg == null) {
            linkPoint = null;
            linkHandleBounds = null;
        }
        else {
            linkPoint = seg.getScreenPoint(editor.view);
            linkHandleBounds = new Rectangle(linkPoint.x - 4,
                linkPoint.y - 4, 9, 9);
        }
    }

    public int getLinkIndex() {
        return linkIndex;
    }

    /**
     * The link box is rebuilt before the repaint, so the repaint shows the new link position.
     */
    public void setLinkIndex(int id) {
        linkIndex = id;
        updateLinkBounds();

        editor.repaintHandle(this);
    }

    public void swapLinkIndex(Connector node) {
        // The old index is kept aside because setLinkIndex overwrites it before the other handle
        // takes it.
        int tmp = linkIndex;
        setLinkIndex(node.linkIndex);
        node.setLinkIndex(tmp);
    }

    public Cell getPinObject() {
        return pinSet.getCell(pinIndex);
    }

    public short getPinType() {
        return pinSet.getCell(pinIndex).getType();
    }

    /**
     * A null argument gives false. Otherwise the pin types of both handles are compared.
     */
    public boolean isSameType(Connector node) {
        if(node == null)
            return false;

        if(getPinType() == node.getPinType())
            return true;

        return false;
    }

    public void swapPins(Connector node) {
        int tmp = pinIndex;
        setPin(node.pinIndex);
        node.setPin(tmp);
    }

    public void setPin(int id) {
        if(pinSet == null)
            return;

        pinIndex = id;
        Cell cell = pinSet.getCell(id);

        if(cell != null)
            attachTo(cell.position);
    }

    /**
     * Drawn in layers: the body, then the link line, then the link grab circle when active and
     * selected, then green double rings on body and link box when active and linked.
     */
    public void draw(Graphics g) {
        if(!isVisible())
            return;

        Rectangle bounds = getBounds();

        if(isSelected()) {
            g.setColor(Color.red);
            g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        else if(active) {
            g.setColor(Color.gray);
            g.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        Point center = getCenter();

        if(linkPoint != null && center != null) {
            // Hover turns the link line red without selecting the handle.
            if(isSelected() | hovered) {
                g.setColor(Color.red);
            }
            else {
                if(active) {
                    g.setColor(Color.gray);
                }
                else {
                    g.setColor(Color.lightGray);
                }
            }

            g.drawLine(linkPoint.x, linkPoint.y, center.x, center.y);
        }

        if(linkHandleBounds != null && active && isSelected()) {
            g.setColor(Color.red);
            g.fillOval(linkHandleBounds.x, linkHandleBounds.y,
                linkHandleBounds.width, linkHandleBounds.height);
        }

        if(active && isLinked()) {
            g.setColor(Color.green);
            g.drawOval(bounds.x + 1, bounds.y + 1,
                bounds.width - 2, bounds.height - 2);
            g.drawOval(bounds.x + 2, bounds.y + 2,
                bounds.width - 4, bounds.height - 4);

            if(linkHandleBounds != null) {
                g.drawOval(linkHandleBounds.x, linkHandleBounds.y,
                    linkHandleBounds.width - 1, linkHandleBounds.height - 1);
                g.drawOval(linkHandleBounds.x + 1, linkHandleBounds.y + 1,
                    linkHandleBounds.width - 3, linkHandleBounds.height - 3);
            }
        }
    }

    public boolean hitTest(Point mousePos) {
        if(!isEnabled() | !isVisible())
           return false;

        if(super.hitTest(mousePos))
            return true;

        if(linkHandleBounds == null | !active)
            return false;

        // The comparison is strict on both sides. For a link point at x=50 the box spans 46..54,
        // but only x from 47 to 54 counts as a hit.
        if(mousePos.x > linkHandleBounds.x && mousePos.x < linkHandleBounds.x + linkHandleBounds.width &&
            mousePos.y > linkHandleBounds.y && mousePos.y < linkHandleBounds.y + linkHandleBounds.height) {
            return true;
        }

        return false;
    }

    /**
     * setCenter calls this, so moving the handle also refreshes its link box.
     */
    public void updateBounds() {
        super.updateBounds();
        updateLinkBounds();
    }

    public void setActive(boolean b) {
        active = b;
        editor.repaintHandle(this);
    }

    public void setHovered(boolean b) {
        if(hovered == b)
            return;

        hovered = b;
        editor.repaintHandle(this);
    }

    /**
     * Changes the hover flag without a repaint. The caller must repaint if the change should show.
     */
    public void setHoveredQuiet(boolean b) {
        if(hovered == b)
            return;

        hovered = b;
    }

    public boolean isLinked() {
        if(linkIndex != -1)
            return true;

        return false;
    }

}
