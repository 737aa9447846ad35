package py3d.ui;

import app.license.UiUtils;
import app.swing.TypingLabel;
import py3d.setup.PlatformHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This class implements a miniature title bar component with a title label
 * and a close button.  Dragging the title bar moves the container it is in,
 * or a given drag target.  A theme helper is used to style the component.
 * This component defaults to vertical orientation.
 */
public class TitleBar extends JPanel
{
	public static int VERTICAL = 0, HORIZONTAL = 1;
	private PlatformHelper theme;
	private int barSize = 10, orientation = VERTICAL;
	private Point dragOffset = new Point();
	private XButton closeButton = new XButton();
	private BorderLayout layout = new BorderLayout();
	private JPanel labelPanel = new JPanel();
	private TypingLabel titleLabel = new TypingLabel();
	private boolean draggable = true;
	private BorderLayout labelLayout = new BorderLayout();
	private Border labelBorder = BorderFactory.createEmptyBorder(0, 2, 0, 0);
	private Container dragTarget = null;
	
	/**
	 * Creates an empty title bar.
	 */
	public TitleBar()
	{
		try
		{
			initUI();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Creates a title bar with a particular theme helper.
	 */
	public TitleBar(PlatformHelper theme)
	{
		try
		{
		    this.theme = theme;
			setBackground(theme.getDarkColor().darker());
			initUI();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	private void initUI() throws Exception
	{
		setLayout(layout);
		// Not opaque, so painting does not fill the background over the gradient drawn in paint.
		setOpaque(false);
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 9));
		titleLabel.setForeground(Color.white);
		titleLabel.setBorder(labelBorder);
		addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                rememberDragStart(e);
            }
        });
		addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                dragTo(e);
            }
        });
		labelPanel.setOpaque(false);
		labelPanel.setLayout(labelLayout);
		labelPanel.add(titleLabel, BorderLayout.CENTER);
		add(labelPanel, BorderLayout.CENTER);
		add(closeButton, BorderLayout.EAST);
	}
	
	/**
	 * Returns the drag target, or the parent when no target is set.
	 */
	private Container resolveTarget() {
	    return dragTarget == null ? getParent() : dragTarget;
	}

	/**
	 * Drags to a cursor location, but only if the component is draggable.
	 * This component can be given a drag target, in which case that target
	 * is dragged.
	 */
	final void dragTo(MouseEvent e)
	{
		if (!isDraggable())
			return;
		// The target moves by the cursor's offset from the press point: a target at (100, 50)
		// pressed at (5, 3) and dragged to (15, 3) moves to (110, 50).
		Point parentLoc = resolveTarget().getLocation();
		parentLoc.translate(e.getX() - dragOffset.x, e.getY() - dragOffset.y);
		Rectangle gb = getRootPane().getGlassPane().getBounds();
		Rectangle bounds = resolveTarget().getBounds();
		parentLoc.y = Math.max(parentLoc.y, 0);
		// Only the parent is kept inside the glass pane; a separate drag target is held only to a
		// y of 0 or more.
		if (dragTarget == null)
		{
			// Keep the parent inside the glass pane bounds.
			int extra = (parentLoc.x + bounds.width - gb.width);
			if (extra > 0)
			    parentLoc.x -= extra;
			extra = (parentLoc.y + bounds.height - gb.height);
			if (extra > 0)
			    parentLoc.y -= extra;
			// Applied after the right and bottom clamps, so the left edge wins for a parent wider
			// than the glass pane, while a taller one can end with a negative y.
			parentLoc.x = Math.max(parentLoc.x, 0); 
		}
		// On Mac every target is kept at a y of 24 or more.
		if (UiUtils.isMac())
			parentLoc.y = Math.max(parentLoc.y, 24);
		resolveTarget().setLocation(parentLoc);
	}
	
	/**
	 * The press point is in title bar coordinates, the same space as later drag events.
	 */
	private void rememberDragStart(MouseEvent e) { dragOffset = e.getPoint(); }
	
	public void setTitle(String title) { titleLabel.setText(title); }
	public String getTitle() { return titleLabel.getText(); }
	public void setTitleColor(Color color) { titleLabel.setForeground(color); }
	public Color getTitleColor() { return titleLabel.getForeground(); }
	
	/**
	 * Sets the orientation of the title bar.  The title is only shown
	 * when the orientation is horizontal.
	 */
	public void setOrientation(int aValue)
	{
		orientation = aValue;
		titleLabel.setVisible(orientation == HORIZONTAL);
		updateSize();
	}
	
	public int getOrientation() { return orientation; }

	/**
	 * Sets the thickness of the title bar and picks a label font size
	 * to match it.
	 */
	public void setBarSize(int aValue)
	{
		barSize = aValue;
		// Bars under 11 use 9 point, 11 to 13 use 10 point, and 14 and up use 12 point.
		if (barSize < 11)
			titleLabel.setFont(new Font("Dialog", Font.BOLD, 9));
		else if (barSize < 14)
		    titleLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		else
			titleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		updateSize();
	}
	
	public int getBarSize() { return barSize; }
	public void setCloseVisible(boolean aFlag) { closeButton.setVisible(aFlag); }
	public boolean isCloseVisible() { return closeButton.isVisible(); }
	public void setDraggable(boolean isDraggable) { draggable = isDraggable; }
	
	/**
	 * Whenever we have a target component to drag, then we enable dragging.  The
	 * alternative is to drag the component this title bar is in.
	 */
	public void setDraggableTarget(boolean isDraggable, Container target)
	{
		// setDragTarget turns dragging on for a non-null target, so a false flag is kept only with
		// a null target.
		draggable = isDraggable;
		setDragTarget(target);
	}
	
	public boolean isDraggable() { return draggable; }
	
	public void setDragTarget(Container target)
	{
		dragTarget = target;
		if (dragTarget != null)
		    setDraggable(true);
	}
	
	public Container getDragTarget() { return dragTarget; }
	
	public boolean hasDragTarget()
	{
		if (dragTarget != null)
		    return true;
		return false;
	}
	
	/**
	 * Builds the size of the title bar depending on the orientation.
	 */
	public void updateSize()
	{
		// The bar is barSize thick and may stretch only along its length.
		setPreferredSize(new Dimension(barSize, barSize));
		setMinimumSize(new Dimension(barSize, barSize));
		if (orientation == HORIZONTAL)
		    setMaximumSize(new Dimension(Integer.MAX_VALUE, barSize));
		else
			setMaximumSize(new Dimension(barSize, Integer.MAX_VALUE));
	}

	public void paint(Graphics g)
	{
		Color startColor = theme.getDarkColor();
		// Each line darkens every channel by 4, so a bar of 10 ends 40 below the dark color; each
		// channel must be at least 4 times barSize, or Color throws.
		if (orientation == VERTICAL)
			for (int i = 0; i < barSize; i++)
			{
				Color endColor = new Color(startColor.getRed() - 4,
					startColor.getGreen() - 4, startColor.getBlue() - 4);
				g.setColor(endColor);
				startColor = endColor;
				g.drawLine(i, 0, i, getHeight());
			}
		else
			for (int i = 0; i < barSize; i++)
			{
				Color endColor = new Color(startColor.getRed() - 4,
					startColor.getGreen() - 4, startColor.getBlue() - 4);
				g.setColor(endColor);
				startColor = endColor;
				g.drawLine(0, i, getWidth(), i);
			}
		// Children are painted after the gradient so the label and close button sit on top.
		super.paint(g);
	}
	
	public void addCloseListener(ActionListener l) { closeButton.addActionListener(l); }
	public void removeCloseListener(ActionListener l) { closeButton.removeActionListener(l); }
}
