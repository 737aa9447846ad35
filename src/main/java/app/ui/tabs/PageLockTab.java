package app.ui.tabs;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import py3d.ui.LinkedToggleButton;

/**
 * Toggle button that switches the page tabs between their two modes.
 */
public class PageLockTab extends LinkedToggleButton {
    private CountTrackView countTrackView;
	private ZoomToolButton zoomButton = null;

    /**
     * This constructor leaves countTrackView and zoomButton null, so lock, unlock and toggleSelected
     * need the two-argument constructor.
     */
    public PageLockTab() {
		try {
			initUi();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
    }
    
    public PageLockTab(CountTrackView countTrackView, ZoomToolButton zoomButton) {
    	try {
    		this.countTrackView = countTrackView;
    		this.zoomButton = zoomButton;
    		
    		setSelectedIcon(new ImageIcon(
    				countTrackView.starter.getSettings().getImageFile("countTrackPageTabBinUnlocked.png")));
            setRolloverSelectedIcon(new ImageIcon(
                	countTrackView.starter.getSettings().getImageFile("countTrackPageTabBinUnlocked.png")));
            setIcon(new ImageIcon(
                	countTrackView.starter.getSettings().getImageFile("countTrackPageTabBinLocked.png")));
        	
        	initUi();
    	} catch(Exception exception) {
    		exception.printStackTrace();
    	}
    }
    
	private void initUi() throws Exception{
		setText("");
		setForeground(Color.green);
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				toggleSelected();
			}
		});
	}	

	/**
	 * Deselects the button, returns to zoom mode and shows the side panels and anchors.
	 */
	public void unlock() {
		// updating stays true while mode, view state and panel visibility change, and is cleared
		// only at the end; if a step throws, it is left true. lock never sets it.
		countTrackView.updating = true;
		
		setSelected(false);
		zoomButton.updateMode(ZoomToolButton.MODE_ZOOM);
		countTrackView.setMode(ViewStateEvent.KIND_START);
		
		countTrackView.leftIcon.setVisible(true);
		countTrackView.rightIcon.setVisible(true);
		countTrackView.anchorFor(Anchor.SIDE_LEFT).setVisible(true);
		countTrackView.anchorFor(Anchor.SIDE_RIGHT).setVisible(true);
    	
        setForeground(Color.green);
        
        countTrackView.updating = false;
	}
	
	/**
	 * Selects the button, switches to tab bin mode and hides the side panels and anchors.
	 */
	public void lock() {
		setSelected(true);
		zoomButton.updateMode(ZoomToolButton.MODE_TAB_BIN);
		countTrackView.setMode(ViewStateEvent.KIND_END);
		
		countTrackView.leftIcon.setVisible(false);
		countTrackView.rightIcon.setVisible(false);
		countTrackView.anchorFor(Anchor.SIDE_LEFT).setVisible(false);
		countTrackView.anchorFor(Anchor.SIDE_RIGHT).setVisible(false);
		
        setForeground(Color.orange);
	}
	
	/**
	 * @return true while the button is not selected
	 */
	public boolean isUnlocked() {
		// Unlocked is the unselected state; lock selects the button and unlock deselects it.
		return !isSelected();
	}
	
	public void toggleSelected() {
		// Tracked on every toggle, before the mode changes.
		countTrackView.starter.getHelperManager().showLabel("PageTabLock");
		if (isUnlocked()) {
			lock();
		} else {
			unlock();
		}
	}
}
