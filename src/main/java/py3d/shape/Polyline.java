/*
 * Collects the editor's cell points for an index range of one channel into a chain of hidden point
 * handles, with this handle attached at the selected cell's position. When the handle is dragged,
 * bindTo moves each point by a share of the handle's offset that grows along the chain, so one end
 * stays put and the other moves fully. draw joins the points' screen centers with lines and marks
 * a primary or secondary selection with a red box.
 */
package py3d.shape;

import app.layout.Cell;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import game.field.Point2F;
import py3d.editor.SplineEditor;

public class
Polyline extends Handle {

    public static final
    int TYPE_POLYLINE = 0x0020;

    /**
     * The selected cell's id, used as the channel when reading cell points.
     */
    public short channel;
    
    private boolean selected2 = false;
    /**
     * Point handles in range order. Indices whose cell point is null are skipped, so position i
     * need not match cell index start + i.
     */
    private Vector points = new Vector();
    
    private boolean
    reversed = false,
    showLines = true;
    
    private Color color = Color.gray;
    
    public
    Polyline(SplineEditor ed, int start, int stop, int selection) {

        super(TYPE_POLYLINE, ed);

        Cell cell = ed.selectedNodes.getCell(selection);
        channel = cell.getId();
        this.attachTo(cell.position);

        // Swapping makes the loop always run upward; reversed records the swap so that bindTo
        // flips the weights.
        if (start > stop) {
            reversed = true;
            int x = start;
            start = stop;
            stop = x;
        }

        Handle p;
        Point2F n;

        for (int i = start; i <= stop; i++) {
            if ((n = ed.getCellPoint(i, channel)) != null) {
                p = new Handle(ed, n);
                p.setVisible(false);
                points.addElement(p);
            }
        }

        recenter();
    }
    
    public int pointCount() { return points.size(); }
    
    public Handle
    getPoint(int i) {
        return (Handle)points.elementAt(i);
    }
    
    public Point2F
    getPointPosition(int i) {
        return getPoint(i).makePoint();
    }
    
    public void
    recenter() {
        super.recenter();
        for (int i = 0; i < points.size(); i++)
            getPoint(i).recenter();
    }
    
    public void
    setSelected2(boolean f) {
        // Repaints only on a real change; setSelectedQuietly changes the flag without a repaint.
        if (f == selected2)
            return;

        selected2 = f;
        editor.repaintHandle(this);
    }
    
    public void setSelectedQuietly(boolean f) { selected2 = f; }
    public boolean isSelected2() { return selected2; }
    public void setShowLines(boolean f) { showLines = f; editor.repaintHandle(this); }
    
    private void
    movePoint(int i, float x, float y) {
        Handle h = getPoint(i);
        // Re-attaches the point at its own position shifted by x and y.
        h.attachTo(h.translated(x, y));
    }
    
    public float
    totalLength() {
        float sum = 0f, last = 0f;

        // Returns zero for fewer than two points.
        for (int i = 1; i < points.size(); i++) {
            last = getPoint(i).distanceTo(getPoint(i - 1));
            sum += last;
        }

        return sum;
    }
    
    public float
    maxSegment() {
        float
        m = 0f,
        s;

        for (int i = 1; i < points.size(); i++) {
            s = getPoint(i).distanceTo(getPoint(i-1));
            m = Math.max(m, s);
        }

        return m;
    }

    public void
    bindTo(Point2F pivot, Point drag) {
        
        super.bindTo(pivot, drag);

        int total = points.size();
        float p;

        Point2F
        bottom;

        for (int i = 0; i < total; i++) {
            // The weight is i over total minus one: with three points it is 0, 0.5 and 1, or 1,
            // 0.5 and 0 when reversed. A single point gets weight 0 and does not move.
            p = (total > 1) ? (float)i / (float)(total-1) : 0f;
            if (reversed) p = 1f - p;
            bottom = getOriginInView();
            movePoint(i, bottom.x * p, bottom.y * p);
        }
    }
    
    public void setColor(Color c) { color = c; }
    
    public void
    draw(Graphics g) {
        paintPolylineColored(g, color);
    }
    
    public void
    paintPolylineColored(Graphics g, Color c) {

        if (!isVisible()) return;

        Rectangle r = getBounds();
        if (isSelected()) {
            g.setColor(Color.red);
            g.fillRect(r.x, r.y, r.width, r.height);
        } else if (selected2) {
            g.setColor(Color.red);
            g.drawRect(r.x, r.y, r.width, r.height);
        }

        // Lines are skipped only when neither the secondary selection nor showLines calls for
        // them.
        if (!selected2 && !showLines)
            return;

        g.setColor(c);

        Point
        last = null,
        here;

        for (int i = 0; i < points.size(); i++) {
            // Consecutive screen centers are joined; the first point only sets the starting
            // position.
            here = getPoint(i).getCenter();
            if (last != null)
                g.drawLine(last.x, last.y, here.x, here.y);
            last = here;
        }
    }
}
