/*
 * A draggable toggle button that marks the current page on a CountTrackView. Pressing stores the
 * track's mode and forces KIND_END. Dragging converts the pointer to a page with track.indexAt and
 * moves there through setPosition, which updates the info panel value and fires a track change. On
 * release the saved mode is restored and resetPosition either snaps to an anchor side, animated by
 * the inner SnapAnimator timer, or re-aligns to the current page. Locations are read and written
 * with a 10-pixel offset so they refer to the marker's center.
 */
package app.ui.tabs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Timer;

import py3d.ui.LinkedToggleButton;

public class Marker
    extends LinkedToggleButton
{
    private int pageIndex = 0;
    /**
     * -1 means no sub-page. setPosition returns early only when both page and sub-page match, so
     * the initial -1 lets a first setPage(0), which passes sub-page 0, still move the marker and
     * fire a change.
     */
    private int subPage = -1;
    /**
     * Mode captured on press so release can restore it after the drag forced KIND_END.
     */
    private int savedMode = ViewStateEvent.KIND_START;
    private CountTrackView track;
    private SnapAnimator animator = new SnapAnimator();

    public Marker()
    {
        try
        {
            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Marker(CountTrackView track)
    {
        try
        {
            this.track = track;
            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void init()
        throws Exception
    {
        setSize(21, 23);
        setLocation(0, 1);
        setOpaque(false);

        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                onPress(e);
            }
        });

        addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                onRelease(e);
            }
        });

        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                onDrag(e);
            }
        });
    }

    // ************************* EVENTS *********************************

    final void onPress(MouseEvent me)
    {
        savedMode = track.getMode();
        if (track.getMode() != ViewStateEvent.KIND_END)
        {
            track.setMode(ViewStateEvent.KIND_END);
        }
    }

    final void onRelease(MouseEvent me)
    {
        if (savedMode != track.getMode())
        {
            track.setMode(savedMode);
        }
        // Runs after the mode is restored, so a drag begun in KIND_START snaps back to an anchor
        // side instead of staying on the dragged page.
        resetPosition();
    }

    final void onDrag(MouseEvent me)
    {
        // getLocation().x adds 10 and getWidth() / 2 removes it, so x is the left edge plus the
        // pointer offset, measured from the track origin; left 100, pointer 5, origin 20 gives 85.
        int x = getLocation().x + me.getX() - track.origin - getWidth() / 2;
        int newPage = track.indexAt(x);
        if (newPage != getPageIndex())
        {
            setPage(newPage);
        }
    }

    // ******************************************************************

    public int getPageIndex()
    {
        return pageIndex;
    }


    public void setPage(int page)
    {
        setPosition(page, 0, 0);
    }

    public void setPosition(int page, int subPage, int count)
    {
        // Skipping an unchanged position keeps repeated drag events on the same page from
        // re-firing track changes.
        if ((pageIndex == page) && (this.subPage == subPage))
        {
            return;
        }

        pageIndex = page;
        this.subPage = subPage;

        setLocation(track.positionOf(page) + track.origin, getLocation().y);
        track.infoPanel.setValue(page);
        track.fireChange(subPage, count);
    }


    // Location of the marker's center
    public Point getLocation()
    {
        // Reports the left edge plus 10, the inverse of setLocation, so feeding getLocation() back
        // into setLocation leaves the button in place.
        Point l = super.getLocation();
        l.x += 10;
        return l;
    }

    /**
     * The ruler is repainted on every move, including each animation frame.
     */
    public void moveTo(int x)
    {
        setLocation(x, getY());
        track.ruler.repaint();
    }

    public void startAnimation(int value)
    {
        animator.start(value);
    }

    public void setLocation(int x, int y)
    {
        super.setLocation(x - 10, y); // Location measured from left side
    }

    public void resetPosition()
    {
        if (track.getMode() == ViewStateEvent.KIND_START)
        {
            if (track.indicator.isRightDirection())
            {
                pageIndex = track.sideAt(Anchor.SIDE_RIGHT);
            }
            else
            {
                pageIndex = track.sideAt(Anchor.SIDE_LEFT);
            }
            subPage = -1;

            int x = track.positionOf(pageIndex) + track.origin;
            // While the track is rebuilding or either anchor is held, the marker jumps straight to
            // the page. Otherwise it animates there and asks the track to reveal that x.
            if (track.updating | track.leftAnchor.isPressed() | track.rightAnchor.isPressed())
            {
                moveTo(x);
            }
            else
            {
                startAnimation(x); // Snap to the new page
                track.reveal(x);
            }
        }
        else
        {
            // Outside KIND_START the marker is only re-aligned to its current page, with no
            // animation and no change event.
            setLocation(track.positionOf(pageIndex) + track.origin, getLocation().y);
        }
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        if (track.mode == ViewStateEvent.KIND_START)
        {
            return;
        }

        g.setColor(Color.RED);
        int w = getWidth() / 2;
        g.drawLine(w, 0, w, getHeight());
        g.setColor(Color.BLACK);
    }


    /**
     * Eases the marker toward a target by moving to the target minus a step that halves every 30
     * ms tick; from 100 to 180 the frames go 140, 160, 170, 175 and onward. When the frame budget
     * runs out, or one tick after the step rounds to 0, the timer stops and the marker is placed
     * exactly on the target.
     */
    private class SnapAnimator
        implements ActionListener
    {
        /**
         * With 20 frames the timer fires at most 21 times, about 630 ms, and the last tick only
         * places the marker on the target.
         */
        private int frames = 20;
        private int remaining;
        private int startX;
        private int targetX;
        private int step;
        private int distance;
        private Timer timer = new Timer(30, this);

        public SnapAnimator()
        {
            timer.setRepeats(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (--remaining < 0)
            {
                timer.stop();
                moveTo(startX + distance);
                return;
            }

            int pos = startX + distance - step;
            moveTo(pos);
            step = Math.round((float)step / 2);
            if (step == 0)
            {
                remaining = 0;
            }
        }

        public void start(int value)
        {
            remaining = frames;
            // Starting again resets every field from the current center, so a new target replaces
            // one still being animated.
            startX = getLocation().x;
            targetX = value;
            distance = targetX - startX;
            step = distance / 2;
            timer.start();
        }
    }
}
