/*
 * A toggle button for one page tab in a CountTrackView, placed horizontally by its index. Its
 * mouse handling depends on countTrackView.lockTab. While unlocked, a press moves the selection
 * anchors and a release resolves crossed anchors. While locked, a press records pressIndex (Alt
 * also deletes the tab), a drag moves the tab to the index under the pointer, and a release fires
 * a move from pressIndex to the new index. A double-click opens an options dialog and fires a
 * delete or a zoom.
 */
package app.ui.tabs;

import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import py3d.ui.LinkedToggleButton;

public class PageTab extends LinkedToggleButton {
	private CountTrackView countTrackView;
	
	/**
	 * Half of this width is subtracted in setLocation, so the tab is centered on the position it
	 * is given.
	 */
	private int tabWidth = 24;
	private int index = 0;
	/**
	 * Stays -1 until rememberPress runs, which happens only on a press in locked mode.
	 */
	private int pressIndex = -1;
	private int centerX;
	private int pointerStartX;
	
	private boolean locked = false;

	public PageTab(){
		try {
			initUi();
		} catch(Exception exception){
			exception.printStackTrace();
		}
	}
	
	/**
	 * this() runs initUi before countTrackView is set, so initUi must not use countTrackView. setIndex needs
	 * it for positionOf and originX.
	 */
	public PageTab(CountTrackView countTrackView, int index, boolean locked) {
		this();
		
		try {
			this.countTrackView = countTrackView;
			
			this.locked = locked;
			
			setIndex(index);
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}
	
	private void initUi() throws Exception{
		setSize(tabWidth, 15);
		setFont(new Font("Tahoma", Font.BOLD, 9));
		
		// Event handlers
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				onPress(evt);
			}
			
			@Override
			public void mouseClicked(MouseEvent evt) {
				onDoubleClick(evt);
			}
			
			@Override
			public void mouseReleased(MouseEvent evt) {
				onRelease(evt);
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent evt) {
				onDrag(evt);
			}
		});
	}

	final void onDoubleClick(MouseEvent evt) {
		// mouseClicked fires on single clicks too, so only a second left-button click goes on.
		if (evt.getButton() != MouseEvent.BUTTON1 | evt.getClickCount() != 2) {
			return;
		}
		
		PageTabOptionsDialog options = new PageTabOptionsDialog(countTrackView.frame, countTrackView.starter.getHelperManager(),
				getIndex(), locked);
		options.dispose();
		
		if (!options.isConfirmed()) {
			return;
		}
		
		ViewStateEvent state = new ViewStateEvent(this);
		
        // The event spans just this tab, with start and end both set to its index.
        state.setChanged(options.isSubPageSelected());
        state.setStartEnd(getIndex(), getIndex());
        
        if (options.isDeleteSelected()) {
        	countTrackView.fireDelete(state);
        } else {
            countTrackView.fireZoom(state);
        }
	}

	final void onPress(MouseEvent evt) {
		// Remember offsets from mouse to tab
		pointerStartX = MouseInfo.getPointerInfo().getLocation().x + countTrackView.getScrollX();
		centerX = getX() + (getWidth() / 2);
		
		if (countTrackView.lockTab.isUnlocked()) {
			countTrackView.starter.getHelperManager().showLabel("PageTabOptions");
		}
		
		if (countTrackView.lockTab.isUnlocked()) {
			PageTab pageTab = (PageTab) evt.getComponent();

			// Move selection...
			countTrackView.anchorFor(Anchor.SIDE_RIGHT).setPosition(pageTab.index);

			// Alt puts both anchors on this tab. Shift leaves the left anchor where it is.
			// Otherwise the left anchor goes to the previous tab, or to 0 if there is none. Ctrl
			// changes the second argument of findPreviousTab.
			if (evt.isAltDown()) {
			    countTrackView.anchorFor(Anchor.SIDE_LEFT).setPosition(pageTab.index);
			} 
			else if (!evt.isShiftDown()) {
				PageTab underTab = countTrackView.tabBin.findPreviousTab(pageTab.index, !evt.isControlDown());
			    if (underTab == null) {
			        countTrackView.anchorFor(Anchor.SIDE_LEFT).setPosition(0);
			    } 
			    else {
			        countTrackView.anchorFor(Anchor.SIDE_LEFT).setPosition(underTab.index);
			    }
			}
			countTrackView.updateIcons();
		} 
		else {
			// In locked mode, Alt removes this tab and fires a delete for its index.
			if (evt.isAltDown()) {
				rememberPress();
				countTrackView.removeTab(getIndex());
				
				ViewStateEvent state = new ViewStateEvent(this);
			
				state.setStartEnd(getIndex(), getIndex());
			
				countTrackView.fireDelete(state);
			
				countTrackView.setAnchorsTo(getIndex());
			} 
			else {
				rememberPress();
	            countTrackView.setAnchorsTo(getIndex());
			}
		}
	}

	final void onRelease(MouseEvent evt) {
		setSelected(false);
		
		if (countTrackView.lockTab.isUnlocked()) {
			countTrackView.resolveCrossed();
		} else {
			// Page tab reordering
			if (getPressIndex() != getIndex()) {
				ViewStateEvent state = new ViewStateEvent(this);

				state.setStartEnd(getPressIndex(), getIndex());

				countTrackView.fireMove(state);
			}
		}
	}

	final void onDrag(MouseEvent evt) {
		if (countTrackView.lockTab.isUnlocked()) {
			return;
		}
		
		int offset = MouseInfo.getPointerInfo().getLocation().x - pointerStartX + countTrackView.getScrollX();
		int movedX = centerX + offset;

		// The tab moves only while its dragged center lies strictly inside the visible range.
		if (movedX > countTrackView.getScrollX() && movedX < countTrackView.getViewRight()){
			int toIndex = countTrackView.indexAt(movedX);
			
			setIndex(toIndex);
			countTrackView.tabBin.relabelTabs();
			
			countTrackView.setAnchorsTo(toIndex);
		}
    }
	
	void setIndex(int index) {
		this.index = index;

		// Align the tabs...
		setLocation(countTrackView.positionOf(index), this.getY());
	}

	@Override
	public void setLocation(int x, int y) {
		// Example: if positionOf gives 100 and origin is 10, the left edge is 100 - 12 + 10 = 98.
		super.setLocation(x - tabWidth / 2 + countTrackView.origin, y);
	}
	
    void rememberPress(){
		pressIndex = index;
	}

	int getPressIndex(){
		return pressIndex;
	}
	
	int getIndex(){
		return index;	
	}

	boolean isLocked() {
		return locked;
	}
	
	@Override
  public void setText(String string) {
     super.setText(string);
     // Labels longer than two characters use a plain font, and shorter ones stay bold.
     if (string.length() > 2) {
    	 setFont(new Font("Tahoma", Font.PLAIN, 9));
     } else {
         setFont(new Font("Tahoma", Font.BOLD, 9));
     }
	}
}
