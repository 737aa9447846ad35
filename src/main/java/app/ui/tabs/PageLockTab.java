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
    private CountTrackView workbench;
	private ZoomToolButton controller = null;

    /**
     * This constructor leaves workbench and controller null, so lock, unlock and toggleSelected
     * need the two-argument constructor.
     */
    public PageLockTab() {
		try {
			initUi();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
    }
    
    public PageLockTab(CountTrackView workbench, ZoomToolButton controller) {
    	try {
    		this.workbench = workbench;
    		this.controller = controller;
    		
    		setSelectedIcon(new ImageIcon(
    				workbench.starter.getSettings().getImageFile("countTrackPageTabBinUnlocked.png")));
            setRolloverSelectedIcon(new ImageIcon(
                	workbench.starter.getSettings().getImageFile("countTrackPageTabBinUnlocked.png")));
            setIcon(new ImageIcon(
                	workbench.starter.getSettings().getImageFile("countTrackPageTabBinLocked.png")));
        	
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
		workbench.updating = true;
		
		setSelected(false);
		controller.updateMode(ZoomToolButton.MODE_ZOOM);
		workbench.setMode(ViewStateEvent.KIND_START);
		
		workbench.leftIcon.setVisible(true);
		workbench.rightIcon.setVisible(true);
		workbench.anchorFor(Anchor.SIDE_LEFT).setVisible(true);
		workbench.anchorFor(Anchor.SIDE_RIGHT).setVisible(true);
    	
        setForeground(Color.green);
        
        workbench.updating = false;
	}
	
	/**
	 * Selects the button, switches to tab bin mode and hides the side panels and anchors.
	 */
	public void lock() {
		setSelected(true);
		controller.updateMode(ZoomToolButton.MODE_TAB_BIN);
		workbench.setMode(ViewStateEvent.KIND_END);
		
		workbench.leftIcon.setVisible(false);
		workbench.rightIcon.setVisible(false);
		workbench.anchorFor(Anchor.SIDE_LEFT).setVisible(false);
		workbench.anchorFor(Anchor.SIDE_RIGHT).setVisible(false);
		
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
		workbench.starter.getAppWindow().showLabel("PageTabLock");
		if (isUnlocked()) {
			lock();
		} else {
			unlock();
		}
	}
}
