/*
 * A draggable label that marks a start or end position on a CountTrackView and slides there when
 * its position changes. Dragging hands the mouse event to the board's moveAnchor, then has the
 * board resolve overlaps and refresh icons. setPosition stores the new index and starts the inner
 * SlideAnimator toward board.positionOf(position) plus board.origin. It also pushes the index into
 * the info panel's end (right anchor) or start (any other side) and calls fireClose. Each
 * animation frame goes through placeAt, which moves the label, redraws the ruler marker, updates
 * the indicator and repaints the viewport. Left anchors shift their x by labelWidth both when
 * reporting and when placed.
 */
package app.ui.tabs;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.Timer;

import app.swing.TypingLabel;

public class Anchor extends TypingLabel {

    public static int SIDE_RIGHT = 1;
    public static int SIDE_LEFT  = 2;

    /**
     * Starts at 0, which matches neither side constant; setPosition then writes the start, and
     * currentIcon falls back to redIcon.
     */
    private int side = 0;
    /**
     * -1 means no position yet; flushPending relies on this value to force setPosition past its
     * equality check.
     */
    private int position = -1;

    // The tabbedpane that this is a part of
    private CountTrackView board;

    // The various icons used for display.
    private ImageIcon redIcon, yellowIcon, redHoverIcon, yellowHoverIcon;
    private ImageIcon redReverseIcon, yellowReverseIcon, redReverseHoverIcon, yellowReverseHoverIcon;

    boolean hovered = false;

    private SlideAnimator animator = new SlideAnimator();

    public Anchor () {
        try {
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All eight icons are loaded before setSide and init, so currentIcon has an image for every
     * side and direction pair; any failure is printed and the constructor still returns.
     */
    public Anchor (CountTrackView board, int side) {
        try {
            this.board = board;
            // load up the icons
            redIcon = new ImageIcon(
                    board.starter.getSettings().getImageFile("redAnchor.png"));
            yellowIcon = new ImageIcon(
                    board.starter.getSettings().getImageFile("yellowAnchor.png"));
            redHoverIcon = new ImageIcon(
                    board.starter.getSettings().getImageFile("redAnchor.rollover.png"));
            yellowHoverIcon = new ImageIcon(
                    board.starter.getSettings().getImageFile("yellowAnchor.rollover.png"));

            redReverseIcon = new ImageIcon(
                    board.starter.getSettings().getImageFile("redAnchor.reverse.png"));
            yellowReverseIcon = new ImageIcon(
                    board.starter.getSettings().getImageFile("yellowAnchor.reverse.png"));
            redReverseHoverIcon = new ImageIcon(
                        board.starter.getSettings().getImageFile("redAnchor.reverse.rollover.png"));
            yellowReverseHoverIcon = new ImageIcon(
                    board.starter.getSettings().getImageFile("yellowAnchor.reverse.rollover.png"));

            setSide(side);
            init();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void init () throws Exception {
        setOpaque(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed (MouseEvent ev) {
                pressed = true;
            }
            public void mouseReleased (MouseEvent ev) {
                pressed = false;
            }
            public void mouseEntered (MouseEvent ev) {
                hovered = true;
                repaint();
            }
            public void mouseExited (MouseEvent ev) {
                hovered = false;
                repaint();
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged (MouseEvent ev) {
                handleDrag(ev);
            }
        });
    }

    /**
     * Runs on every drag event in this order: move first, then settle overlaps, then choose icons
     * for the settled layout.
     */
    private void handleDrag (MouseEvent ev) {
        board.moveAnchor(ev, this, true);
        board.resolveOverlaps();
        board.updateIcons();
    }

    /**
     * Resetting position to -1 first makes setPosition re-run the animation, info panel update and
     * fireClose even when the index is unchanged; if position was already -1, nothing happens.
     */
    public void flushPending () {
        int pos = position;
        position = -1;
        setPosition(pos);
    }

    public int getPosition(){
        return position;
    }

    /**
     * The equality guard keeps a repeated value from restarting the slide or firing another close
     * event.
     */
    public void setPosition (int pos) {
        if (position == pos) {
            return;
        }
        position = pos;

        animator.animateTo(board.positionOf(position) + board.origin);

        if (side == SIDE_RIGHT) {
            board.infoPanel.setEnd(position);
        } else {
            board.infoPanel.setStart(position);
        }

        board.fireClose();
    }

    /**
     * One animation step; the marker is drawn straight onto the ruler's current Graphics rather
     * than through a repaint.
     */
    private void placeAt (int pos) {
        setLocation(pos, getLocation().y);
        board.ruler.drawMarker(side, pos, board.ruler.getGraphics());
        board.indicator.updatePosition();
        board.viewport.repaint();
        board.updateIcons();
    }

    // Left anchors report their location shifted by the anchor width
    public Point getLocation(Point p) {
        p = super.getLocation(p);
        if (side == SIDE_LEFT) {
            p.x += CountTrackView.labelWidth;
        }
        return p;
    }

    /**
     * Inverse of getLocation(Point): with labelWidth 16, a left anchor given x 200 is placed at
     * 184.
     */
    public void setLocation(int x, int y) {
        if (side == SIDE_LEFT) {
            x -= CountTrackView.labelWidth;
        }
        super.setLocation(x, y);
    }

    public boolean isSide (int side) {
        if (this.side == side) {
            return true;
        }
        return false;
    }

    /**
     * The right anchor shows red and the left anchor yellow while the indicator points right; the
     * colours swap and the reverse images are used when it does not.
     */
    public ImageIcon currentIcon () {
        if (side == SIDE_RIGHT && board.indicator.isRightDirection()) {
            if (hovered) {
                return redHoverIcon;
            }
            return redIcon;
        } else if (side == SIDE_LEFT && board.indicator.isRightDirection()) {
            if (hovered) {
                return yellowHoverIcon;
            }
            return yellowIcon;
        } else if (side == SIDE_RIGHT && !board.indicator.isRightDirection()) {
            if (hovered) {
                return yellowReverseHoverIcon;
            }
            return yellowReverseIcon;
        } else if (side == SIDE_LEFT && !board.indicator.isRightDirection()) {
            if (hovered) {
                return redReverseHoverIcon;
            }
            return redReverseIcon;
        }
        return redIcon;
    }

    /**
     * The icon is painted after the label's own painting, at the top left, so it sits on top.
     */
    public void paint (Graphics g) {
        super.paint(g);
        currentIcon().paintIcon(this, g, 0, 0);
    }

    public void setSide (int side) {
        if (this.side == side) {
            return;
        }
        this.side = side;
        repaint();
    }

    /**
     * Places the anchor at once, without sliding, so the new side's labelWidth offset takes effect
     * right away.
     */
    public void flipSide () {
        if (side == SIDE_RIGHT) {
            setSide(SIDE_LEFT);
        } else {
            setSide(SIDE_RIGHT);
        }
        placeAt(board.positionOf(position));
    }

    /**
     * Set only by the mouse listener in init, true between press and release.
     */
    boolean pressed = false;
    boolean isPressed () {
        return pressed;
    }

    public String toString () {
        StringBuffer b = new StringBuffer();
        b.append("Anchor: ");
        if (side == SIDE_LEFT) {
            b.append(" LEFT");
        } else {
            b.append(" RIGHT");
        }
        return b.toString();
    }


    /**
     * Eases toward the target by halving the remaining offset every 30 ms tick, for at most 20
     * frames plus a final snap.
     */
    private class SlideAnimator implements ActionListener {

        private int frames = 20;
        private int framesLeft;
        private int startX;
        private int targetX;
        private int delta;
        private int distance;
        private Timer timer;

        public SlideAnimator () {
            timer = new Timer(30, this);
            timer.setRepeats(true);
        }

        /**
         * Trace for a distance of 100: the label goes to start+50, +75, +87, +93, +96, +98, +99,
         * then the last tick snaps to the target and calls resolveCrossed.
         */
        public void actionPerformed (ActionEvent ev) {
            framesLeft--;
            if (framesLeft < 0) {
                // all done! make sure we've gotten there
                timer.stop();
                placeAt(startX + distance);
                board.resolveCrossed();
                return;
            }
            int newX = (startX + distance) - delta;
            placeAt(newX);
            // Math.round(0.5f) is 1, so a positive delta stays at 1 and the slide lasts all its
            // frames; Math.round(-0.5f) is 0, so a negative one ends early.
            delta = Math.round((float) delta / 2);
            if (delta == 0) {
                framesLeft = 0;
            }
        }

        /**
         * Calling this during a slide starts over from the current location with a fresh frame
         * count.
         */
        public void animateTo (int targetX) {
            framesLeft = frames;
            startX = getLocation().x;
            // Adds labelWidth itself so startX uses the same coordinates that placeAt passes to
            // setLocation.
            if (side == SIDE_LEFT) {
                startX += CountTrackView.labelWidth;
            }
            this.targetX = targetX;
            distance = this.targetX - startX;
            delta = distance / 2;
            timer.start();
        }
    }
}
