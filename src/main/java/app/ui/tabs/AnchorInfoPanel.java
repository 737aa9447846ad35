/*
 * Paints a small numeric readout inside a lowered bevel border for a CountTrackView. In KIND_START
 * mode it draws the icon and then start, end and end minus start in one centered column. In any
 * other mode it shows the single value while the track's lock tab is unlocked, and otherwise the
 * words SET and TAB over the track's count. The number setters repaint only when the stored value
 * changes, while setMode repaints every time.
 */
package app.ui.tabs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class AnchorInfoPanel
    extends JPanel
{
    private int value;
    private int end;
    private int start;
    private ImageIcon icon;
    private int mode = ViewStateEvent.KIND_START;
    private CountTrackView track;
    private Font bigFont = new Font("Tahoma", Font.BOLD, 13);
    private Font smallFont = new Font("Tahoma", Font.PLAIN, 11);
    private Font mediumFont = new Font("Tahoma", Font.BOLD, 12);
    private Font tinyFont = new Font("Tahoma", Font.BOLD, 9);

    public AnchorInfoPanel()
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

    /**
     * Takes the background from the track's platform base color and loads the icon from the
     * starter settings. Any exception is printed and not rethrown, so the caller still gets an
     * instance.
     */
    public AnchorInfoPanel(CountTrackView track)
    {
        try
        {
            this.track = track;
            setBackground(track.platform.getBaseColor());
            icon = new ImageIcon(track.starter.getSettings().getImageFile(
                "anchorInfoPanel.png"));
            initComponents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initComponents()
        throws Exception
    {
        setLayout(null);
        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    /**
     * Applies r, then re-bounds to the resulting size inset by 2 pixels per side at position (2,
     * 2). So r = (10, 10, 40, 60) ends as (2, 2, 36, 56), and the position in r is not kept.
     */
    public void setBounds(Rectangle r)
    {
        super.setBounds(r);
        setBounds(2, 2, getSize().width - 4, getSize().height - 4);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
        repaint();
    }

    public void setEnd(int end)
    {
        if (this.end != end)
        {
            this.end = end;
            repaint();
        }
    }

    public void setStart(int start)
    {
        if (this.start != start)
        {
            this.start = start;
            repaint();
        }
    }

    public void setValue(int value)
    {
        if (this.value != value)
        {
            this.value = value;
            repaint();
        }
    }

    /**
     * Centers the text horizontally on x by shifting it left by half its width in the current
     * font, with y as the baseline; a 20-pixel-wide "123" at x = 17 starts at 7.
     */
    private void drawNumber(Graphics g, int val, int x, int y)
    {
        String s = Integer.toString(val);
        x -= g.getFontMetrics().stringWidth(s) / 2;
        g.setColor(Color.BLACK);
        g.drawString(s, x, y);
    }

    public void paint(Graphics g)
    {
        Graphics2D graphics = (Graphics2D)g;
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                  RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Background and border are painted first so the icon and text land on top of them.
        super.paint(g);
        if (mode == ViewStateEvent.KIND_START)
        {
            int x = 17;
            // Four-digit numbers get the smaller font
            if ((start > 999) | (end > 999))
            {
                g.setFont(tinyFont);
                // Moves the column one pixel left for the wider text; start 998 with end 1012 uses
                // tinyFont centered at x = 16.
                x--;
            }
            else
            {
                g.setFont(mediumFont);
            }
            icon.paintIcon(this, g, 2, 2);

            drawNumber(g, start, x, 14);
            drawNumber(g, end, x, 31);
            // The third row is the span, e.g. start 12 and end 40 show 28.
            drawNumber(g, end - start, x, 49);
        }
        else
        {
            if (track.lockTab.isUnlocked())
            {
                if (value > 999)
                {
                    g.setFont(smallFont);
                }
                else
                {
                    g.setFont(bigFont);
                }

                drawNumber(g, value, 18, 32);
            }
            else
            {
                // Drawn left-aligned at fixed offsets in whatever font the Graphics already
                // carries, since this path sets none.
                int x = 5;
                int y = 14;
                g.drawString("SET", x, y);
                g.drawString("TAB", x, y + 12);
                g.drawString(Integer.toString(track.getCount()), x, y + 26);
            }
        }
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                  RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
}
