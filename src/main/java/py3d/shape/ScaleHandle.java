/*
 * ScaleHandle is a RotateHandle with type 0x10 that draws two concentric red circles around its
 * center and then the rotator from its parent. updateBounds sizes both circles from the editor's
 * handle size and sets the rotation radius. hitTest keeps the parent's result but marks a hit
 * inside the inner circle's box as HIT_INNER, so callers can tell the centre apart from the ring.
 */
package py3d.shape;

import game.field.Point2F;
import py3d.editor.SplineEditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class ScaleHandle extends RotateHandle {

    public static final int HANDLE_TYPE = 0x10;
    public static final int HIT_INNER = 3;

    private Rectangle innerBounds;


    public ScaleHandle(SplineEditor editor, Point2F src) {
        super(HANDLE_TYPE, editor, src);
        setActive(true);
    }

    /**
     * Strict bounds test on innerBounds, which must already be set by updateBounds.
     */
    private boolean isInsideInner(Point mousePos) {
        if (mousePos.x > innerBounds.x && mousePos.x < innerBounds.x + innerBounds.width &&
            mousePos.y > innerBounds.y && mousePos.y < innerBounds.y + innerBounds.height)
            return true;

        return false;
    }

    public void updateBounds() {
        Point cntr = getCenter();
        // Integer math: for handle size 9, m is 6. That gives radius 22, an outer box of 24x24 at
        // center-12 and an inner box of 12x12 at center-6.
        int m = (editor.getHandleSize() * 2) / 3;
        setRadius(m * 3 + 4);

        setBounds(new Rectangle(cntr.x - m * 2, cntr.y - m * 2,
            m * 4, m * 4));
        innerBounds = new Rectangle(cntr.x - m, cntr.y - m,
            m * 2, m* 2);

        updateGripBounds();
    }

    public boolean hitTest(Point mousePos) {
        if(!isEnabled() | !isVisible())
            return false;

        boolean result = super.hitTest(mousePos);
        // Only the hit state changes here. The returned result is still the parent's.
        if(isInsideInner(mousePos)) {
            setHitState(HIT_INNER);
        }

        return result;
    }

    public void draw(Graphics g) {
        if(!isVisible())
            return;

        Rectangle objBounds = getBounds();

        g.setColor(Color.red);
        g.drawOval(objBounds.x, objBounds.y,
            objBounds.width, objBounds.height);
        g.drawOval(innerBounds.x, innerBounds.y,
            innerBounds.width, innerBounds.height);

        paintRotator(g);
    }


}
