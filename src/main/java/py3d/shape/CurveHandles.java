/*
 * Represents a curve control point with up to two satellite points, first and second, each stored
 * as a board point plus an offset from the handle. The offsets let updateBounds recompute each
 * satellite's screen point and square hit area after the handle itself moves, and hitTest reports
 * satellite hits as HIT_FIRST or HIT_SECOND. bindTo and placeAt carry both satellites along when
 * the handle is dragged or placed, while the move and rotate methods reposition one satellite and
 * repaint. The first target marks the handle as attached to a Bezier segment; the second target
 * only enables drawing of the second arm.
 */
package py3d.shape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import game.field.Point2F;
import py3d.editor.SplineEditor;
import py3d.ui.curve.BezierSegment;

public class
CurveHandles extends Handle {

    public static final
    int TYPE_CURVE = 0x0040;
    
    /**
     * Hit states that hitTest sets when a satellite, rather than the handle body, is under the
     * point.
     */
    public static final
    int
    HIT_FIRST = 4,
    HIT_SECOND = 5;
    
    private BezierSegment
    firstTarget = null,
    secondTarget = null;
    
    private Point2F
    first = null,
    second = null;
    
    private Point
    firstPoint = null,
    secondPoint = null;
    
    private Rectangle
    firstBounds = null,
    secondBounds = null;
    
    /**
     * Each offset is the satellite minus the handle position, renewed on every setFirst or
     * setSecond.
     */
    private Point2F
    firstOffset = null,
    secondOffset = null;
    
    public
    CurveHandles(SplineEditor ed, Point2F p) {
        super(TYPE_CURVE, ed, p);
    }
    
    private boolean
    hitsFirst(Point p) {
        if (firstBounds == null)
            return false;

        // Edges are exclusive, so a point on the rectangle border does not count as a hit.
        return p.x > firstBounds.x && p.x < firstBounds.x + firstBounds.width
            && p.y > firstBounds.y && p.y < firstBounds.y + firstBounds.height;
    }
    
    private boolean
    hitsSecond(Point p) {
        if (secondBounds == null)
            return false;

        return p.x > secondBounds.x && p.x < secondBounds.x + secondBounds.width
            && p.y > secondBounds.y && p.y < secondBounds.y + secondBounds.height;
    }
    
    private void
    updateFirstBounds() {

        if (first == null)
            return;

        int
        h = editor.getHandleSize(),
        h2 = h/2;

        // Built from the stored offset rather than from first, so the screen point follows the
        // handle's current position.
        firstPoint = editor.view.toScreen(plus(firstOffset));

        // A square whose side is the handle size, centered on the point. For a handle size of 10,
        // h2 is 5 and the square reaches 5 pixels to each side.
        firstBounds = new Rectangle(
            firstPoint.x - h2,
            firstPoint.y - h2,
            h, h
        );
    }
    
    private void
    updateSecondBounds() {

        if (second == null)
            return;

        int
        h = editor.getHandleSize(),
        h2 = h/2;

        secondPoint = editor.view.toScreen(plus(secondOffset));

        secondBounds = new Rectangle(
            secondPoint.x - h2,
            secondPoint.y - h2,
            h, h
        );
    }
    
    private void
    moveFirst(double angle) {

        if (first == null)
            return;

        // Distance and angle are measured from the handle's current position, which after placeAt
        // is the new position.
        float
        r = distanceTo(first);
        double
        a = angleTo(first);

        // Puts the satellite at the same distance r, in the direction a minus angle.
        float
        dx = (float)Math.cos(a - angle) * r,
        dy = (float)Math.sin(a - angle) * r;

        setFirst(new Point2F(x + dx, y + dy));
    }
    
    private void
    moveSecond(double angle) {

        if (second == null)
            return;

        // Applies the same rotation as moveFirst to the second satellite.
        float
        r = distanceTo(second);
        double
        a = angleTo(second);

        float
        dx = (float)Math.cos(a - angle) * r,
        dy = (float)Math.sin(a - angle) * r;

        setSecond(new Point2F(x + dx, y + dy));
    }
    
    private void
    moveHandles(Point2F delta) {

        // Both satellites shift by the same delta; an absent satellite stays absent.
        if (first != null)
            setFirst(first.addPoint(delta));

        if (second != null)
            setSecond(second.addPoint(delta));
    }
    
    public boolean
    hitTest(Point p) {
        if ((!isEnabled() | !isVisible()))
            return false;

        // Satellites are tested only when the base test fails, so the body wins where they
        // overlap.
        if (!super.hitTest(p)) {
            if (hitsFirst(p)) {
                setHitState(HIT_FIRST);
            } else if (hitsSecond(p)) {
                setHitState(HIT_SECOND);
            }
        }

        // True for any nonzero hit state.
        return !isHitState(0);
    }
    
    public void
    updateBounds() {
        super.updateBounds();
        updateFirstBounds();
        updateSecondBounds();
    }
    
    public void
    bindTo(Point2F p, Point to) {
        // Captured before super.bindTo runs, so the delta is p minus the handle's position before
        // rebinding.
        Point2F
        atZero = makePoint();

        super.bindTo(p, to);
        moveHandles(p.minus(atZero));
    }
    
    public Point2F
    placeAt(Point2F p, double angle) {
        // The base placement runs first; then each satellite is turned by angle about the new
        // position.
        Point2F
        old = super.placeAt(p, angle);

        moveFirst(angle);
        moveSecond(angle);

        return old;
    }
    
    public float
    distanceToHandle(CurveHandles h) {
        return distanceTo(h);
    }
    
    public Point2F getFirst() {
        return first;
    }
    
    public Point2F getSecond() {
        return second;
    }
    
    public void
    setFirst(Point2F p) {

        first = p;

        // p must be non-null. The offset is taken from the handle's current position, and the
        // bounds are renewed at once.
        firstOffset = first.minus(this);
        updateFirstBounds();
    }
    
    public void
    setSecond(Point2F p) {
        second = p;

        secondOffset = second.minus(this);
        updateSecondBounds();
    }
    
    public void
    moveFirstTo(Point2F p) {
        setFirst(p);
        editor.repaintHandle(this);
    }
    
    public void
    moveSecondTo(Point2F p) {
        setSecond(p);
        editor.repaintHandle(this);
    }
    
    public void
    rotateFirstTo(Point2F p) {

        // Computed before first is replaced, since it needs the old direction, so first must
        // already be set. The second satellite is then offset around this handle by the same angle
        // change through offsetByAngle.
        double
        change = angleTo(first) - angleTo(p);

        setFirst(p);
        if (second != null)
            setSecond(second.offsetByAngle(this, change));

        editor.repaintHandle(this);
    }
    
    public void
    rotateSecondTo(Point2F p) {

        double
        change = angleTo(second) - angleTo(p);

        setSecond(p);
        if (first != null)
            setFirst(first.offsetByAngle(this, change));

        editor.repaintHandle(this);
    }
    
    public void setFirstTarget(BezierSegment b) { firstTarget = b; }
    public void setSecondTarget(BezierSegment b) { secondTarget = b; }
    
    public boolean
    hasTarget() {
        // Only firstTarget is checked; secondTarget is never returned here.
        return (firstTarget != null);
    }
    
    public BezierSegment
    getTarget() {
        return firstTarget;
    }
    
    public void
    draw(Graphics g) {

        if (!isVisible()) return;

        g.setColor(Color.red);
        Rectangle r = getBounds();
        Point center = getCenter();
        g.drawRect(r.x, r.y, r.width, r.height);
        
        if (firstPoint != null) {
            g.setColor(Color.red);
            g.drawLine(center.x, center.y, firstPoint.x, firstPoint.y);
            g.drawOval(firstBounds.x, firstBounds.y, firstBounds.width, firstBounds.height);
        }

        // Unlike the first arm, the second arm needs both a screen point and a second target.
        if (secondPoint != null && secondTarget != null) {
            g.setColor(Color.red);
            g.drawLine(center.x, center.y, secondPoint.x, secondPoint.y);
            g.drawOval(secondBounds.x, secondBounds.y, secondBounds.width, secondBounds.height);
        }
    }
}
