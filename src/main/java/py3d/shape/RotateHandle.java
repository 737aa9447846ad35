/*
 * Keeps screen points for a rotation grip or, while inactive, for a triangle marker, each placed
 * at radius from the handle's center by pointAt. updateBounds recomputes these points, using the
 * previous angle for the grip and the opposite direction for the tip, and draw and hitTest read
 * them. draw stops after the outline while anchor is still null. A hit on the grip sets hit state
 * 2.
 */
package py3d.shape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import game.field.Point2F;
import py3d.editor.SplineEditor;

/**
    Handle with a rotation grip that is drawn
    and hit-tested while the handle is active.
*/

public class
RotateHandle extends Handle {
    
    public static final int
    KIND_ROTATE = 0x0002;
    
    private Rectangle
    gripBounds;
    
    /**
     * anchor is the grip center when active and the first triangle corner otherwise. tip lies
     * opposite the grip when active; third is used only for the triangle.
     */
    private Point
    anchor = null,
    tip,
    third;
    
    private boolean active = false;
    
    /**
     * In pixels; a change takes effect at the next updateBounds.
     */
    private int
    radius = 20;
    
    public
    RotateHandle(SplineEditor ed, Point2F p) {
        this(KIND_ROTATE, ed, p);
        setActive(true);
    }
    
    public
    RotateHandle(int kind, SplineEditor ed, Point2F p) {
        super(kind, ed, p);
        setActive(true);
    }
    
    public Point
    pointAt(Point base, double angle) {
        // Sine drives x and cosine drives y, so angle 0 points down the screen. Example: base
        // (100,100) with radius 20 gives (100,120) at angle 0 and (120,100) at pi/2. Coordinates
        // are truncated toward zero.
        double
        rx = Math.sin(angle)*radius + base.x,
        ry = Math.cos(angle)*radius + base.y;

        int
        x = new Double(rx).intValue(),
        y = new Double(ry).intValue();

        return new Point(x,y);
    }
    
    private boolean
    isInBounds(Point p) {
        // Returning early while inactive also means gripBounds is not read.
        if (!isActive())
            return false;

        return p.x > gripBounds.x && p.x < gripBounds.x + gripBounds.width
            && p.y > gripBounds.y && p.y < gripBounds.y + gripBounds.height;
    }
    
    public void
    setActive(boolean f) {
        // Returns early when the state is unchanged, skipping the recenter and repaint.
        if (isActive() == f) return;
        active = f;
        recenter();
        editor.repaintHandle(this);
    }
    
    public boolean
    isActive() { return active; }
    
    public void
    setRadius(int r) {
        radius = r;
    }
    
    public void
    updateGripBounds() {

        Point center = getCenter();
        // The grip is four fifths of the handle size; for a size of 10, it is an 8-pixel square.
        int s = (editor.getHandleSize() * 4) / 5;
        anchor = pointAt(center, this.getPreviousAngle());
        gripBounds = new Rectangle(
            anchor.x - s/2, anchor.y - s/2, s, s
        );
    }
    
    public void
    paintRotator(Graphics g) {

        if (!isActive()) return;

        Point center = getCenter();
        g.drawOval(gripBounds.x, gripBounds.y, gripBounds.width, gripBounds.height);
        g.drawLine(anchor.x, anchor.y, center.x, center.y);
    }
    
    public boolean
    hitTest(Point p) {
        if ((!isEnabled() | !isVisible()))
            return false;

        if (super.hitTest(p))
            return true;

        if (isInBounds(p)) {
            setHitState(2);
            return true;
        }

        return false;
    }
    
    public void
    draw(Graphics g) {

        if (!isVisible()) return;

        Rectangle r = getBounds();
        g.setColor(Color.red);
        g.drawOval(r.x, r.y, r.width, r.height);

        if (anchor == null) return;        
        
        if (isActive()) {
            g.drawOval(gripBounds.x, gripBounds.y, gripBounds.width, gripBounds.height);
            g.setColor(Color.lightGray);
            // Light gray copies offset one pixel to each side frame the red line.
            g.drawLine(anchor.x + 1, anchor.y + 1, tip.x + 1, tip.y + 1);
            g.drawLine(anchor.x - 1, anchor.y - 1, tip.x - 1, tip.y - 1);
            g.setColor(Color.red);
            g.drawLine(anchor.x, anchor.y, tip.x, tip.y);
        } else {
            g.drawLine(anchor.x, anchor.y, tip.x, tip.y);
            g.drawLine(tip.x, tip.y, third.x, third.y);
            g.drawLine(third.x, third.y, anchor.x, anchor.y);
        }
    }
    
    public void updateBounds() {
        super.updateBounds();
        Point center = getCenter();
        if (isActive()) {
            updateGripBounds();
            // The tip sits half a turn from the grip, across the center.
            tip = pointAt(center, getPreviousAngle() + Math.PI);
        }
        else {
            // triangle corners at pi, 5/3 pi and 1/3 pi
            anchor = pointAt(center, Math.PI * 1);
            tip = pointAt(center, 5.235987755982988);
            third = pointAt(center, 1.0471975511965976);
        }
    }
}
