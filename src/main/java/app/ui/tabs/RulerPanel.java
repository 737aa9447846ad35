/*
 * Paints tick marks and numeric labels from the track's positions and separators arrays, offset by
 * track.origin. It then overlays two cursor lines while the lock tab is unlocked. A press records
 * x, each drag scrolls relative to that point, and release clamps the scroll.
 */
package app.ui.tabs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

/**
 * Ruler drawn from track.positions. Dragging scrolls the track, and two XOR cursors mark the anchors.
 */
public class RulerPanel
    extends JPanel
{
    private Font bigFont = new Font("Dialog", Font.PLAIN, 12);
    private Font smallFont = new Font("Dialog", Font.PLAIN, 11);
    /**
     * -1 means the cursor is not drawn; drawMarker sets the real positions.
     */
    private int cursorX = -1;
    private int secondX = -1;
    private CountTrackView track;
    /**
     * Each drag scrolls by the distance from this press point, not from the previous drag event: a
     * press at 200 followed by a drag to 150 gives 50.
     */
    private int pressX;

    public RulerPanel()
    {
        try
        {
            initComponents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public RulerPanel(CountTrackView track)
    {
        try
        {
            this.track = track;
            initComponents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception
    {
        setLayout(null);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                dragTo(e);
            }
        });

        addMouseListener(new MouseAdapter()
        {

            public void mousePressed(MouseEvent e)
            {
                onPress(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                onRelease(e);
            }
        });
    }

    public void paint(Graphics g)
    {
        int w = 4;
        int i;
        int lastLen = 0;

        super.paint(g);
        g.setFont(bigFont);
        g.setColor(Color.darkGray);
        // w is how far a label starts left of its tick; more than 999 positions start it one pixel
        // closer.
        if (track.positions != null && track.positions.length > 999)
        {
            w--;
        }

        if (track.positions != null)
        {
            for (i = 0; i < track.positions.length; i++)
            {
                int x = track.positions[i];
                // shift labels with more digits further left
                if ((i == 10) | (i == 100) | (i == 1000))
                {
                    // With the default start of 4, label 5 starts 4 pixels left of its tick, label
                    // 50 at 8, label 500 at 12 and label 5000 at 16.
                    w += 4;
                }
                // Index 0 and every separator index get an 8-pixel tick and a label; the rest get
                // a 4-pixel tick.
                if (track.separators[i] | (i == 0))
                {
                    g.drawLine(x + track.origin, 0, x + track.origin, 8);
                    // The font switches to smallFont only at the first label above 1000 whose
                    // previous label was below 1000, and it stays small for the rest of the loop.
                    // A label exactly at 1000 sets lastLen to 1000, so the labels after it keep
                    // bigFont.
                    if (lastLen < 1000)
                    {
                        if (i > 1000)
                        {
                            g.setFont(smallFont);
                        }
                    }
                    lastLen = i;
                    g.drawString(Integer.toString(i), x - w + track.origin, 20);
                }
                else
                {
                    g.drawLine(x + track.origin, 0, x + track.origin, 4);
                }
            }
        }

        // Draw cursor
        g.setColor(Color.red);
        drawCursor(g);
        g.setColor(Color.blue);
        drawSecondCursor(g);
    }

    private void dragTo(MouseEvent me)
    {
        track.scrollRelative(pressX - me.getX(),false);
    }

    final void onPress(MouseEvent event)
    {
        pressX = event.getX();
    }

    /**
     * Scroll limits are applied only when the drag ends.
     */
    final void onRelease(MouseEvent event)
    {
         track.clampScroll();
    }

    private void drawCursor(Graphics g)
    {
        if (track.lockTab.isUnlocked() && (cursorX != -1))
        {
            g.drawLine(cursorX, 5, cursorX, 30);
        }
    }

    private void drawSecondCursor(Graphics g)
    {
        if (track.lockTab.isUnlocked() && (secondX != -1))
        {
            g.drawLine(secondX, 5, secondX, 30);
        }
    }


    /**
     * In XOR mode, drawing the same line twice restores the pixels, so the old line is erased
     * before the coordinate changes and then the new one is drawn. SIDE_RIGHT moves the first
     * cursor and any other side moves the second. A null Graphics leaves both positions unchanged.
     */
    void drawMarker(int side, int value, Graphics g)
    {
        if (g != null)
        {
            if (side == Anchor.SIDE_RIGHT)
            {
                g.setXORMode(Color.cyan);
                drawCursor(g); // erase
                cursorX = value;
                drawCursor(g); // draw new
            }
            else
            {
                g.setXORMode(Color.yellow);
                drawSecondCursor(g); // erase
                secondX = value;
                drawSecondCursor(g);
            }
        }
    }

}
