package app.ui.tabs;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;

import py3d.ui.LinkedToggleButton;

public class ZoomToolButton extends LinkedToggleButton
{
	public static int MODE_TAB_BIN=0;
	public static int MODE_ZOOM=1;
	
	private Board view;
	
	public ZoomToolButton()
	{
		try { initControls(); } catch(Exception e) { e.printStackTrace(); }
	}
	
	public ZoomToolButton(Board view)
	{
		try
		{
			this.view=view;
			setIcon(new ImageIcon(view.app.getResources().resolve("countTrackZoomToolIn.png")));
			setSelectedIcon(new ImageIcon(view.app.getResources().resolve("countTrackZoomToolOut.png")));
			initControls();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	private void initControls() throws Exception
	{
		setText("");
		addMouseListener(new MouseAdapter() { public void mousePressed(MouseEvent me) { handleClick(me); } });
		addMouseListener(new MouseAdapter() { public void mouseReleased(MouseEvent me) { handleRelease(me); } });
		addMouseMotionListener(new MouseMotionAdapter() { public void mouseDragged(MouseEvent me) { handleDrag(me); } });
	}

	/**
	 * When not editable, a press adds a page tab. Otherwise it zooms: ctrl resets to the
	 * "CountTrackSize" setting (default 4), shift steps down by 2 but not below 2, and a plain
	 * click steps up by 2 with no upper bound.
	 */
	final void handleClick(MouseEvent me)
	{
		if(!view.modeToggle.isEditable())
		{
			view.app.getActions().perform("AddPageTab");
		}
		else
		{
			if(me.isControlDown()) view.setZoom(view.app.getSettings().getInt("CountTrackSize", 4));
			else
			{
				if(me.isShiftDown()) view.setZoom(Math.max(view.getZoom()-2,2));
				else view.setZoom(view.getZoom()+2);
			}
			view.refresh();
			view.repaintTabs();
		}
	}
	final void handleRelease(MouseEvent me)
	{
		if(!view.modeToggle.isEditable())
		{
			if(view.dragTab!=null) { view.selectTab(view.dragTab); }
		}
	}
	final void handleDrag(MouseEvent me)
	{
		if(view.dragTab!=null)
		{
			// Converts the pointer x, shifted back by the tab width and forward by the view
			// offset, into a position.
			int position=view.toPosition(me.getX()-view.dragTab.getSize().width+view.getOffset());
			view.dragTab.setIndex(position);
			view.setCursorPosition(position);
			// Relabels on every drag step so labels follow the moved tab.
			view.tabBin.relabelTabs();
		}
	}
	public void updateMode(int newMode)
	{
		if(newMode==MODE_TAB_BIN)
		{
			setBackground(Color.orange);
			setToolTipText("Page Tab Bin");
		}
		else
		{
			setBackground(Color.green);
			setToolTipText("Zoom Count Track: Click zooms in; <shift>-click zooms out; <ctrl>-click for default size");
		}
	}
}
