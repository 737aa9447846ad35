/*
 * Draws a non-selectable circular marker in the spline editor; its look is a bitmask of filled,
 * cross, ring and double-ring styles. updateBounds sizes the screen rectangle from the editor's
 * handle size, draw paints inside that rectangle, and nearestOnCircle projects a point onto the
 * circle the rectangle describes.
 */
package py3d.shape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import game.field.Point2F;
import py3d.editor.SplineEditor;

public class
CircleHandle extends Handle {

    public static final
    int TYPE_CIRCLE = 0x0008;

    public static final
    int FLAG_FILLED = 0x0001,
        FLAG_CROSS = 0x0002,
        FLAG_RING = 0x0004,
        FLAG_DOUBLE = 0x0008;

    /**
     * Bits can be combined. For the bounds, FLAG_DOUBLE takes precedence over FLAG_RING, and any
     * other value gives the small default size.
     */
    private int
    flags = FLAG_FILLED;
    
    private Color
    color = Color.red;

    public
    CircleHandle(SplineEditor ed,Point2F p) {
        this(TYPE_CIRCLE, ed, p);
    }

    public
    CircleHandle(int type, SplineEditor ed, Point2F p) {
        super(type, ed, p);
        setSelectable(false);
    }

    public
    CircleHandle(SplineEditor ed, Point2F p, int flags, Color c) {
        this(TYPE_CIRCLE, ed, p);
        color = c;
        // Flags are applied after the color, and setFlags recomputes the bounds for the chosen
        // style.
        setFlags(flags);
    }

    public void
    updateBounds() {
        Point c = getCenter();
        int
        r = editor.getHandleSize();

        // Example: with a handle size of 14 or less, r is 14, so the default circle is 13 pixels
        // wide, the ring 20 and the double ring 32, all centered on the handle.
        r = Math.max(14, r);
        Rectangle b;
        if ((flags & FLAG_DOUBLE) > 0)
            b = new Rectangle(c.x-r-2,c.y-r-2,(r+2)*2, (r+2)*2);
        else if ((flags & FLAG_RING) > 0)
            b = new Rectangle(c.x-r+4,c.y-r+4,(r-4)*2,(r-4)*2);
        else
            b = new Rectangle(c.x-r+8,c.y-r+8,(r-8)*2+1,(r-8)*2+1);

        setBounds(b);
    }

    public void setFlags(int f) { flags = f; updateBounds(); }

    /**
     * The point of the drawn circle nearest to p, in board units. A p on the center gives the
     * center.
     */
    public Point2F
    nearestOnCircle(Point2F p) {
        float
        r = editor.view.toUnits(getBounds().width / 2f),
        d = distanceTo(p);

        if (d == 0f) return makePoint();
        // Scales the vector from the center to p down to length r, keeping its direction. r is
        // half the drawn width, converted to board units.
        return new Point2F(x + (p.x - x) * r / d, y + (p.y - y) * r / d);
    }

    public void
    draw(Graphics g) {
        if (!isVisible()) return;

        Rectangle r = getBounds();
        g.setColor(color);
        if ((flags & FLAG_FILLED) > 0)
            g.fillOval(r.x, r.y, r.width, r.height);

        if ((flags & FLAG_DOUBLE) > 0)
        {
            // Draws three concentric ovals, inset by 8, 4 and 0 pixels.
            int thick = 8;
            g.drawOval(r.x+thick, r.y+thick, r.width-thick*2, r.height-thick*2);
            g.drawOval(r.x+thick/2, r.y+thick/2, r.width-thick, r.height-thick);
            g.drawOval(r.x, r.y, r.width, r.height);
        }

        if ((flags & FLAG_RING) > 0)
            g.drawOval(r.x, r.y, r.width, r.height);

        if ((flags & FLAG_CROSS) > 0)
        {
            Point center = getCenter();
            // Each cross arm reaches 5 pixels from the center, whatever the bounds size.
            g.drawLine(center.x-5, center.y, center.x+5, center.y);
            g.drawLine(center.x, center.y-5, center.x, center.y+5);
        }
    }
}
