/*
 * Handle is an editor point that pairs its model coordinates, inherited from Point2F, with a
 * screen center and a square of bounds used for drawing and hit tests. bindTo is the one place
 * position changes: it saves the old position as origin, copies the new one in, and sets the
 * center, which rebuilds the bounds through updateBounds. Subclasses override updateBounds,
 * hitTest and draw. Selecting a handle stores a snapshot copy. The angle setters keep the previous
 * angle so a delta can be read.
 */
package py3d.shape;

import game.field.Point2F;
import py3d.editor.SplineEditor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Point2F that also keeps its projected view center, screen bounds, selection, drag and angle
 * state. Most setters repaint through the editor.
 */
public class Handle extends Point2F {

    public static final int TYPE_DEFAULT = 1;
    /**
     * Used with hasType, this mask matches every handle whose type is positive.
     */
    public static final int ALL_FLAGS = 0x7fffffff;

    public static final int HIT_NONE = 0;
    public static final int HIT_INSIDE = 1;
    public static final int HIT_OUTSIDE = 2;

    /* type flags */
    private int type = TYPE_DEFAULT;

    private boolean enabled = true;

    /* only draw if set */
    private boolean visible = true;

    private boolean selectable = true;
    private boolean selected = false;
    /* copy of the handle taken when it gets selected */
    private Point2F snapshot = null;
    /* position before the last move */
    private Point2F origin = null;

    protected boolean movable = true;
    private boolean dragging = false;

    private double angle = 0;
    /* angle before the last change */
    private double previousAngle = 0;

    /* stores the last location status */
    private int hitState = 0;

    /* bounds for drawing and selecting */
    private Rectangle bounds;

    /* point at view */
    private Point center;

    /**
     * Public fields that this class only prints in toString.
     */
    public int ref1 = 0;
    public int ref2 = 0;

    SplineEditor editor;


    public Handle(SplineEditor editor) {
        this.editor = editor;
    }

    public Handle(SplineEditor editor, Point2F pos) {
        this(editor, pos, editor.view.toScreen(pos));
    }

    public Handle(SplineEditor editor, Point2F pos, Point pt) {
        this(editor);
        attachAt(pos, pt);
    }

    public Handle(int type, SplineEditor editor) {
        this.type = type;
        this.editor = editor;
    }

    public Handle(int type, SplineEditor editor, Point2F pos) {
        this(type, editor, pos, editor.view.toScreen(pos));
    }

    public Handle(int type, SplineEditor editor, Point2F pos, Point pt) {
        this(type, editor);
        attachAt(pos, pt);
    }

    public Point2F makePoint() {
        return new Point2F(x, y);
    }

    public int getType() {
        return type;
    }

    /**
     * Bitwise test: a handle of type 4 matches mask 4 or 0x7fffffff, but not mask 0x10.
     */
    public boolean hasType(int type) {
        if((this.type & type) > 0)
            return true;

        return false;
    }

    public void setVisible(boolean b) {
        visible = b;
        editor.repaintHandle(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean b) {
        enabled = b;
        if(!enabled && selected)
            setSelected(false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHitState(int state) {
        if(hitState == state)
            return true;

        return false;
    }

    public void setHitState(int state) {
        hitState =  state;
    }

    /**
     * Needs bounds to be set, which happens only once setCenter has run. The box grows by one
     * pixel on every side, inclusive: for bounds (96,46,8,8), x from 95 to 105 counts as a hit.
     */
    public boolean hitTest(Point mousePos) {
        if(!isEnabled() | !isVisible()) {
            return false;
        }

        boolean hitStatus = mousePos.x >= (bounds.x - 1) && mousePos.x <= (bounds.x + bounds.width + 1) &&
            mousePos.y >= (bounds.y - 1) && mousePos.y <= (bounds.y + bounds.height + 1);

        // Each enabled, visible test overwrites the stored hit state, so only the latest result is
        // kept.
        if(hitStatus)
            hitState = HIT_INSIDE;
        else
            hitState = HIT_NONE;

        return hitStatus;
    }

    public void attachTo(Point2F src) {
        attachAt(src, editor.view.toScreen(src));
    }

    public void attachAt(Point2F src, Point pos) {
        bindTo(src, pos);
        editor.repaintHandle(this);
    }

    public void bindTo(Point2F src, Point pos) {
        // The origin is taken before setFrom, so it holds the position from before this move.
        origin = makePoint();
        setFrom(src);
        setCenter(pos);
    }

    public Point2F attachChild(Point2F src) {
        // The call is made on super because this class overrides addPoint to call attachChild. An
        // unqualified call would recurse forever.
        src = super.addPoint(src);
        bindTo(src, editor.view.toScreen(src));
        return src;
    }

    public Point2F addPoint(Point2F src) {
        src = attachChild(src);
        editor.repaintHandle(this);
        return src;
    }

    public void setSelectable(boolean b) {
        selectable = b;
        if(!selectable && selected)
            setSelected(false);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelected(boolean b) {
        if(!isSelectable())
            return;

        selected = b;
        // The snapshot is only taken on select. Deselecting keeps the last snapshot.
        if(b)
            snapshot = new Point2F(this);
        editor.repaintHandle(this);
    }

    public boolean isSelected() {
        return selected;
    }

    public Point2F getOriginInView() {
        return minus(origin);
    }

    public Point2F getSnapshotInView() {
        return minus(snapshot);
    }

    public Point2F getSnapshot() {
        return snapshot;
    }

    public Point2F getOrigin() {
        return origin;
    }

    public float getSnapDistance() {
        // Needs both origin and snapshot to be set. A zero origin gives 0.
        return origin.isZero() ? 0f : snapshot.distanceTo(origin);
    }

    public void setMovable(boolean b) {
        if(movable == b)
            return;

        movable = b;
        editor.repaintHandle(this);
    }

    public boolean isMovable() {
        return movable;
    }

    public Point2F placeAt(Point2F src, double angle) {
        // The call is made on super because this class overrides offsetByAngle to call placeAt. An
        // unqualified call would recurse forever.
        src = super.offsetByAngle(src, angle);
        bindTo(src, editor.view.toScreen(src));
        return src;
    }

    public Point2F offsetByAngle(Point2F src, double angle) {
        src = placeAt(src, angle);
        editor.repaintHandle(this);
        return src;
    }

    public void setDragging(boolean b) {
        dragging = b;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setAngle(double angle) {
        previousAngle = this.angle;
        this.angle = angle;

        // Re-attaching at its own position and center does not move the handle. It resets origin
        // to the current position and repaints.
        attachAt(this, center);
    }

    // absolute angle
    public void rotateTowards(Point coord) {
        // The x offset goes first in atan2, so the angle is measured from the +y axis: a point 10
        // pixels to the right gives atan2(10,0), which is π/2.
        setAngle(Math.atan2(coord.x - center.x, coord.y - center.y));
    }

    public double getAngle() {
        return angle;
    }

    public double getPreviousAngle() {
        return previousAngle;
    }

    // difference between current and previous
    public double getAngleDelta() {
        // For example, a change from 0.5 to 0.8 gives 0.3.
        return angle - previousAngle;
    }

    // absolute view coords
    public void setCenter(Point pt) {
        center = pt;
        updateBounds();
    }

    public Point getCenter() {
        // A copy is returned, so callers cannot move the handle by changing the Point.
        return center == null ? null : new Point(center);
    }

    public void updateBounds() {
        // Builds a square of side getHandleSize centred on center. For size 8 at (100,50) this
        // gives (96,46,8,8). An odd size of 9 gives (96,46,9,9), because radius/2 is rounded down.
        int radius = editor.getHandleSize();
        setBounds(new Rectangle(center.x - radius / 2, center.y - radius / 2,
            radius, radius));
    }

    public void setBounds(Rectangle rect) {
        bounds = rect;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void recenter() {
        setCenter(editor.view.toScreen(this));
        editor.repaintHandle(this);
    }

    public void draw(Graphics g) {
        if(!isVisible())
            return;

        Rectangle rect = getBounds();
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
    }

    public String toString() {
        return "typ:" + type + " ref1:" + ref1 +
            " ref2:" + ref2 + " " + super.toString();
    }


}
