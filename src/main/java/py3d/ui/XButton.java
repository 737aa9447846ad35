/*
 * Transparent panel painted with a black cross that has a white outline; it fills light gray while
 * hovered by turning opacity on, and each click sends an ActionEvent to the listeners in the order
 * they were added.
 */
package py3d.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Flat button drawn as a cross that notifies its action listeners when clicked.
 */
public class XButton extends JPanel
{
	Vector listeners = new Vector(); 
	
	public XButton()
	{
		super();
		this.setOpaque(false);
		setBackground(Color.lightGray);
		
		try
		{
			initListeners();
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	}
	
	private void initListeners() throws Exception
	{
		addMouseListener (new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// The event's source is the anonymous mouse adapter, not the XButton, and its
				// command is "MouseClicked".
				for(int i=0;i<listeners.size();i++)
					((ActionListener)listeners.elementAt(i)).actionPerformed(new ActionEvent(this, 0, "MouseClicked"));
			}
			
			public void mouseEntered(MouseEvent e)
			{
				setOpaque(true);
				repaint();
			}

			public void mouseExited(MouseEvent e)
			{
				setOpaque(false);
				repaint();
			}
		});
	}

	private void drawCross(Graphics g, int plusX, int plusY)
    {
        // On a 16 by 16 button the lines run from (2,2) to (12,12) and from (2,12) to (12,2),
        // shifted by the offsets.
        g.drawLine(2+plusX, 2+plusY, getWidth()-4+plusX, getHeight()-4+plusY);
        g.drawLine(2+plusX, getHeight()-4+plusY, getWidth()-4+plusX, 2+plusY);
    }
	
	public void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(Color.white);
		// Four white copies shifted by one pixel left, right, down and up are drawn first, so the
		// black cross drawn last sits on a white outline.
		drawCross(g, -1, 0);
		drawCross(g, 1, 0);
		drawCross(g, 0, 1);
		drawCross(g, 0, -1);
        g.setColor(Color.black);
        drawCross(g, 0, 0);
	}
	
	public void addActionListener(ActionListener al)
	{
		listeners.add(al);
	}
	
	public void removeActionListener(ActionListener al)
	{
		listeners.remove(al);
	}
}
