/*
 * Holds the PageTab components of a CountTrackView, each tab tied to a page index. While the view
 * is locked, a press on the bin adds a tab at the pressed page, then selects it and marks it.
 * Every child is cast to PageTab, so no other component may be added. The lookup methods scan
 * children one by one. The at-or-after and at-or-before searches follow component order, while the
 * previous/next searches pick the nearest index whatever the order. relabelTabs instead orders
 * tabs by their x location. The background colour shows the lock tab's state.
 */
package app.ui.tabs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TabBinPanel extends JPanel
{
	private CountTrackView view;
	
	public TabBinPanel()
	{
		try	{ initLayout(); } catch(Exception e) { e.printStackTrace(); }
	}
	public TabBinPanel(CountTrackView view)
	{
		try
		{
			this.view = view;
			initLayout();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	private void initLayout() throws Exception
	{
		setBorder(BorderFactory.createLoweredBevelBorder());
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent me) { handleMousePress(me); };
		});
	}
	private void handleMousePress(MouseEvent me)
	{
		if(!view.lockTab.isUnlocked())
		{
			PageTab tab=addTab(view.indexAt(me.getX()-view.labelWidth/2), false);
			// addTab gives null when positions are absent or the index is out of range, and then
			// nothing is selected.
			if(tab==null) return;
			view.fireSelect(tab);
			view.setMarkerPage(tab.getIndex());
		}
	}
	public PageTab addTab(int position, boolean isMacro)
	{
		if(view.positions==null) return null;
		// Valid positions run from 0 to positions.length-1.
		if((position<0)|(position>=view.positions.length)) return null;
		PageTab tab=new PageTab(view, position, isMacro);
		this.add(tab);
		this.repaint();
		// Labels depend on every tab's place, so they are recomputed each time a tab is added.
		this.relabelTabs();
		view.setMarkerPage(position);
		
		return tab;
	}
	/**
	 * tabIndex is a page index, not a component index, and only the first tab with that page is
	 * removed.
	 */
	public void removeTab(int tabIndex)
	{
		PageTab tab=this.findTabAt(tabIndex);
		if(tab!=null)
		{
			this.remove(tab);
			this.relabelTabs();
			this.repaint();
		}
	}
	public void clearTabs()
	{
		this.removeAll();
		this.repaint();
	}
	public void reapplyTabValues()
	{
		PageTab tab;
		for(int i=0; i<this.getComponentCount(); ++i)
		{
			tab=(PageTab)(this.getComponent(i));
			// Writing each tab's own index back through setIndex makes it recompute whatever it
			// derives from the index under the view's current state; setDirection relies on this.
			tab.setIndex(tab.getIndex());
		}
	}
	/**
	 * findTabAtOrAfter() - finds the first tab in component order, if any, at or after the position tabIndex.
	 */
	public PageTab findTabAtOrAfter(int tabIndex)
	{
		PageTab tab;
		for(int i=0; i<this.getComponentCount(); ++i)
		{
			tab=(PageTab)(this.getComponent(i));
			// Children need not be in index order, so this is the first match in component order
			// and not always the nearest index.
			if(tabIndex<=tab.getIndex()) return tab;
		}
		return null;
	}
	
	/**
	 * findTabAtOrBefore() - finds the last tab in component order, if any, at or before the position tabIndex.
	 */
	public PageTab findTabAtOrBefore(int tabIndex)
	{
		PageTab tab;
		for(int i=this.getComponentCount()-1; i>=0; --i)
		{
			tab=(PageTab)(this.getComponent(i));
			if(tabIndex>=tab.getIndex()) return tab;
		}
		return null;
	}
	public PageTab findTabAt(int tabIndex)
	{
		PageTab tab;
		for(int i=0; i<this.getComponentCount(); ++i)
		{
			tab=(PageTab)(this.getComponent(i));
			if(tab.getIndex()==tabIndex) return tab;
		}
		return null;
	}
	public PageTab findPreviousTab(int index, boolean macros)
	{
		// Starts below 0 with a strict test, so a tab at index 0 can be returned.
		int lastIndex=-1;
		PageTab last=null;
		int tabIndex;
		
		PageTab tab;
		for(int i=0; i<this.getComponentCount(); ++i)
		{
			tab=(PageTab)(this.getComponent(i));
			tabIndex=tab.getIndex();
			// Keeps the highest index strictly below index; locked tabs are skipped unless macros
			// is true. Example: tabs at 2, 5 and 8 with index 6 give 5.
			if(tabIndex>lastIndex && tabIndex<index && !(tab.isLocked() && !macros))
			{
				lastIndex=tabIndex;
				last=tab;
			}
		}
		return last;
	}
	public PageTab findNextTab(int index, boolean macros)
	{
		int lastIndex=Integer.MAX_VALUE;
		PageTab last=null;
		int tabIndex;
		
		PageTab tab;
		for(int i=0; i<this.getComponentCount(); ++i)
		{
			tab=(PageTab)(this.getComponent(i));
			tabIndex=tab.getIndex();
			// Keeps the lowest index strictly above index. Example: tabs at 2, 5 and 8 with index
			// 6 give 8. On equal indices the first in component order is kept.
			if(tabIndex>index && tabIndex<lastIndex && !(tab.isLocked() && !macros))
			{
				lastIndex=tabIndex;
				last=tab;
			}
		}
		return last;
	}
	/**
	 * relabelTabs() - walks the tabs from left to right; page tabs get consecutive numbers,
	 * macro tabs get letters that restart after each page tab.
	 */
	public void relabelTabs()
	{
		int lastX=Integer.MIN_VALUE;
		int x;
		PageTab tab;
		// Page numbering starts from the view's selection value, not from 1.
		int pageNum=view.selection;
		int macNum=0;
		
		boolean fullStop=false;
		int tabCount=this.getComponentCount();
		
		while(!fullStop)
		{
			fullStop=true;
			x=Integer.MAX_VALUE;
			tab=null;
			
			for(int i=0; i<tabCount; ++i)
			{
				PageTab t=(PageTab)this.getComponent(i);
				int tx=t.getLocation().x;
				// Each pass picks the tab with the smallest x strictly greater than the last one
				// labelled. A tab sharing an x with one already labelled is passed over and keeps
				// its old text.
				if(tx<x && tx>lastX)
				{
					tab=t;
					x=tx;
				}
			}
			// When no tab was found, tab stays null, fullStop stays true and the loop ends.
			lastX=x;
			if(tab!=null)
			{
				fullStop=false;
			
				if(tab.isLocked())
				{
					// Example with selection 1 and tabs ordered page, macro, macro, page, macro:
					// the labels are 1, A, B, 2, A.
					tab.setText(String.valueOf((char)('A'+macNum++)));
				}
				else
				{
					tab.setText(Integer.toString(pageNum++));
					macNum=0;
				}
			}
		}
	}
	
	/**
	 * countTabsOutside() - returns the number of tabs lying strictly between the two positions.
	 */
	public int countTabsOutside(int position1, int position2)
	{
		int n1, n2;
		int temp;
		
		if(position1>position2)
		{
			//swap position1, position2
			temp=position1;
			position1=position2;
			position2=temp;
		}
		
		n1=0;
		n2=0;
		
		int count=this.getComponentCount();
		for(int i=0; i<count; ++i)
		{
			// Example: positions 7 and 3 are swapped to 3 and 7; tabs at 1, 3, 5, 6 and 9 give
			// n1=1 and n2=2, so 5-1-2 = 2 (the tabs at 5 and 6).
			if(((PageTab)this.getComponent(i)).getIndex()>=position2) ++n1;
			if(((PageTab)this.getComponent(i)).getIndex()<=position1) ++n2;
		}
		return count-n1-n2;
	}		
	public void paint(Graphics g)
	{
		// The colour is set before super.paint so this frame's background already shows the state:
		// yellow when selected, the platform base colour when unlocked, red otherwise.
		if(view.lockTab.isSelected()) setBackground(Color.yellow);
		else
		{
			if(view.lockTab.isUnlocked()) setBackground(view.platform.getBaseColor());
			else setBackground(Color.red);
		}
		super.paint(g);
	}
}
