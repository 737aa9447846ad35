/*
 * Draws a small arrow on a CountTrackView and flips it between right and left on each mouse press.
 * While the view's lock tab reports unlocked, paint shows one of four icons, picked by the
 * direction and by whether the pointer is over the panel. Any actual change of direction is passed
 * on to the view: its icons, layout and tab values are refreshed, and the view and both anchors
 * are repainted. updatePosition places the arrow at the midpoint between the view's two anchors.
 * It hides the arrow when the anchors are 30 pixels or less apart.
 */
package app.ui.tabs;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class DirectionIndicator extends JPanel
{
	public static int DIRECTION_RIGHT=1;
	public static int DIRECTION_LEFT=-1;
	public static int DIRECTION_NONE=0;
	
	private int direction=DIRECTION_RIGHT;
	private ImageIcon rightIcon, leftIcon, rightRollOverIcon, leftRollOverIcon;
	private CountTrackView view;
	
	/**
	 * Set and cleared by the enter/exit listeners below; paint reads it to choose the roll-over
	 * icons.
	 */
	boolean hovered=false;
	
	public DirectionIndicator()
	{
		try { initIcons(); } catch(Exception e) { e.printStackTrace(); }
	}
	public DirectionIndicator(CountTrackView view)
	{
		try
		{
			this.view=view;
			initIcons();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	private void initIcons() throws Exception
	{
		setSize(15,10);
		setLocation(0,3);
		setOpaque(false);
		// File names are appended straight onto this path, so the path must end with its own
		// separator.
		String imagesDir=view.starter.getSettings().getImagesPath();
		
		rightIcon=new ImageIcon(imagesDir + "directionIndicatorRight.png");
		leftIcon=new ImageIcon(imagesDir + "directionIndicatorLeft.png");
		rightRollOverIcon=new ImageIcon(imagesDir + "directionIndicatorRight.rollOver.png");
		leftRollOverIcon=new ImageIcon(imagesDir + "directionIndicatorLeft.rollOver.png");
		
		addMouseListener(new MouseAdapter()
		{ public void mouseEntered(MouseEvent me) { hovered=true; repaint(); } });
		addMouseListener(new MouseAdapter()
		{ public void mouseExited(MouseEvent me) { hovered=false; repaint(); } });
		
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Any value other than right, DIRECTION_NONE included, switches to right.
				if(isRightDirection())
				{ setDirection(DIRECTION_LEFT); }
				else
				{ setDirection(DIRECTION_RIGHT); }
			}
		});
		
	}
	public void paint(Graphics g)
	{
		super.paint(g);
		// When locked, only the superclass paints, and the panel is not opaque, so no arrow shows.
		if(view.lockTab.isUnlocked())
		{
			if(hovered)
			{
				if(direction==DIRECTION_RIGHT) rightRollOverIcon.paintIcon(this, g, 0, 0);
				else leftRollOverIcon.paintIcon(this, g, 0, 0);
			}
			else
			{
				if(direction==DIRECTION_RIGHT) rightIcon.paintIcon(this, g, 0, 0);
				else leftIcon.paintIcon(this, g, 0, 0);
			}
		}
	}
	public void setDirection(int direction)
	{
		// Returning here skips the whole cascade of view refreshes when the direction is
		// unchanged.
		if(direction==this.direction) return;
		this.direction=direction;
		view.updateIcons();
		view.updateLayout();
		// Runs after the layout update, so tabs re-derive their state under the new direction.
		view.tabBin.reapplyTabValues();
		view.repaint();
		view.leftAnchor.repaint();
		view.rightAnchor.repaint();
		repaint();
	}
	public boolean isRightDirection()
	{
		if(direction==DIRECTION_RIGHT) return true;
		return false;
	}
	public int getDirection() { return direction; }
	
	public void updatePosition()
	{
		// Example: anchors at x=40 and x=100 are 60 apart, so the arrow is visible, and its left
		// edge is set to (40+100)/2 = 70.
		setVisible(Math.abs(view.leftAnchor.getLocation().x-view.rightAnchor.getLocation().x)>30);
		setLocation((view.leftAnchor.getLocation().x+view.rightAnchor.getLocation().x)/2, 3);
	}
}
