/*
 * Toggle button whose mouse handling depends on the view's lock state. While the view is locked, a
 * press stores the page under the pointer in view.pageTab. Dragging then moves that tab along the
 * track and relabels the bin, and release fires a select for it. While unlocked, a press zooms by
 * changing the view's spacing and then resets the view. updateMode changes only the colour and
 * tooltip.
 */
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
	
	private CountTrackView view;
	
	public ZoomToolButton()
	{
		try { initControls(); } catch(Exception e) { e.printStackTrace(); }
	}
	
	public ZoomToolButton(CountTrackView view)
	{
		try
		{
			this.view=view;
			setIcon(new ImageIcon(view.starter.getSettings().getImageFile("countTrackZoomToolIn.png")));
			setSelectedIcon(new ImageIcon(view.starter.getSettings().getImageFile("countTrackZoomToolOut.png")));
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

	final void handleClick(MouseEvent me)
	{
		if(!view.lockTab.isUnlocked())
		{
			// Adds the scroll offset so the button-local x becomes a track coordinate. If pageTab
			// ends up null, release and drag do nothing.
			view.pageTab=view.getPage(view.indexAt(me.getX()+view.getScrollX()));
		}
		else
		{
			// Ctrl restores the authorised CountTrackSize (4 if unset). Shift shrinks the spacing
			// by 2 but not below 2, so 3 becomes 2. A plain click grows it by 2 with no upper
			// bound.
			if(me.isControlDown()) view.setSpacing(view.starter.getAuthorization().getDisplayInt("CountTrackSize", 4));
			else
			{
				if(me.isShiftDown()) view.setSpacing(Math.max(view.getSpacing()-2,2));
				else view.setSpacing(view.getSpacing()+2);
			}
			view.fireReset();
			view.updateIcons();
		}
	}
	final void handleRelease(MouseEvent me)
	{
		if(!view.lockTab.isUnlocked())
		{
			if(view.pageTab!=null) { view.fireSelect(view.pageTab); }
		}
	}
	final void handleDrag(MouseEvent me)
	{
		// This check does not look at the lock state; any non-null pageTab is moved.
		if(view.pageTab!=null)
		{
			int position=view.indexAt(me.getX()-view.pageTab.getSize().width+view.getScrollX());
			view.pageTab.setIndex(position);
			view.setMarkerPage(position);
			// Moving a tab can change its x order, so the bin's labels are recomputed.
			view.tabBin.relabelTabs();
		}
	}
	public void updateMode(int newMode)
	{
		// Any mode value other than MODE_TAB_BIN gets the zoom colour and tooltip.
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
