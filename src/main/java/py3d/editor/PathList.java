package py3d.editor;

import app.drill.board.BoardImage;
import game.field.Point2F;
import py3d.ui.Connector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

/**
 * Raw Vector whose elements must all be Connector, since getHandle casts each element.
 */
public class PathList extends Vector {

    private SplineEditor editor;
    private boolean visible = false;
    /**
     * Set by extendEnd and cleared only by a non-empty clear. While set, draw and getLength skip
     * the last element.
     */
    private boolean closed = false;
    /**
     * Set by extendStart and cleared with closed. While set, draw and getLength skip the first
     * element.
     */
    private boolean extended = false;
    private Color color = null;

    public PathList(SplineEditor parent) {
        editor = parent;
    }

    public void clear() {
        if(size() == 0)
            return;

        removeAllElements();
        closed = false;
        extended = false;
        editor.notifyLength();
    }

    // removes all elements, the color and turns off the visibility flag
    public void reset() {
        clear();
        color = null;
        setVisible(false);
    }

    public void setVisible(boolean visible) {
        if(this.visible == visible)
            return;

        this.visible = visible;
        if(size() > 0)
            editor.notifyLength();
    }

    public Connector addPoint(Point2F src, Point pt) {
        return addHandle(new Connector(editor, src, pt));
    }

    public Connector addHandle(Connector sh) {
        addElement(sh);

        editor.notifyLength();
        return sh;
    }

    public Connector insertPoint(Point2F src, Point pt, int pos) {
        return insertHandle(new Connector(editor, src, pt), pos);
    }

    public Connector insertHandle(Connector sh, int pos) {
        insertElementAt(sh, pos);

        editor.notifyLength();
        return sh;
    }
    
    /**
     * Returns null for an empty list. On equal distances the earliest handle wins.
     */
    public Connector nearestHandle(Point2F src) {
        float len = Float.MAX_VALUE;
        Connector sh = null;
        Connector tmp;
        float d;

        for(int i = 0; i < size(); i++) {
            tmp = getHandle(i);
            d = tmp.distanceTo(src);
            if(d < len) {
                len = d;
                sh = tmp;
            }
        }

        return sh;
    }

    public void setColor(Color color) {
        this.color = color;
        // Notifies only while visible. setVisible notifies only when the list is non-empty.
        if(visible)
            editor.notifyLength();
    }

    public void draw(Graphics g) {
        if(!visible)
            return;

        if(color != null)
            g.setColor(color);
        else
            g.setColor(Color.blue);

        Connector prev = null;
        // The first handle gets a null previous handle.
        int off = size();

        if(closed)
            off--;


        Connector sh;
        for(int i = extended ? 1 : 0; i < off; i++) {
            sh = getHandle(i);
            sh.drawTo(g, prev);
            prev = sh;
        }
    }

    public Connector getHandle(int id) {
        return (Connector) elementAt(id);
    }

    /**
     * Handles at (0,0), (3,4), (6,8) give 5 + 5 = 10 when open. When closed the last handle is
     * skipped, giving 5.
     */
    public float getLength() {
        float len = 0;
        int off = size();

        if(closed)
            off--;

        for(int i = extended ? 2 : 1; i < off; i++) {
            len += getHandle(i - 1).distanceTo(getHandle(i));
        }

        return len;
    }

    /**
     * Uses every handle's screen position, including the last, whether closed or not.
     */
    public Polygon toPolygon() {
        Polygon pg = new Polygon();
        Point pt;

        for(int i = 0; i < size(); i++) {
            pt = getHandle(i).position;
            pg.addPoint(pt.x, pt.y);
        }

        return pg;
    }

    // prepends a point in the direction of the first edge
    public void extendStart() {
        // Needs two handles at different spots. Otherwise nothing changes.
        if(size() < 2)
            return;

        Point2F e = getHandle(1);
        Point2F s = getHandle(0);

        if(e.isSameAs(s))
            return;

        extended = true;

        // Direction from handle 1 to handle 0. For ep = (3,4), a = atan2(3,4) and the new point is
        // handle 0 plus (60,80).
        Point2F ep = s.minus(e);

        double a = Math.atan2(ep.x, ep.y);
        e = s.plus(new Point2F(Math.sin(a) * 100.0, Math.cos(a) * 100.0));

        insertPoint(e, editor.view.toScreen(e), 0);
    }

    // appends a point in the direction of the last edge
    public void extendEnd() {
        if(size() < 2)
            return;

        Point2F e = getHandle(size() - 2);
        Point2F s = getHandle(size() - 1);

        if(e.isSameAs(s))
            return;

        // Set before the point is added, so the added point is the one draw and getLength skip.
        closed = true;

        Point2F ep = s.minus(e);

        double a = Math.atan2(ep.x, ep.y);
        e = s.plus(new Point2F(Math.sin(a) * 100.0, Math.cos(a) * 100.0));

        addPoint(e, editor.view.toScreen(e));
    }

    /**
     * Each handle's updateFromView notifies the editor, and this notifies once more after all
     * handles are updated.
     */
    public void updateAll(BoardImage board) {
    	Connector sh;

        for(int i = 0; i < size(); i++) {
            sh = getHandle(i);
            sh.updateFromView(board);
        }

        if(size() > 0 )
           editor.notifyLength();
    }

    /**
     * Neither this nor transformAll notifies the editor.
     */
    public void rotateAll(Point2F src, double angle) {
        Connector ch;

        for(int i = 0; i < size(); i++) {
            ch = getHandle(i);
            ch.moveByAngle(src, angle);
        }
    }

    public void transformAll(Point2F mat, BoardImage board) {
    	Connector ch;

        for(int i = 0; i < size(); i++) {
            ch = getHandle(i);
            ch.updateAtView(mat, board);
        }
    }

}
