package app.drill.toolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.setup.ProgramStarter;

/**
 * Undecorated floating dialog that hosts a ToolBar and remembers its screen location per toolbar.
 */
public class ToolWindow extends JDialog {
	
	private ProgramStarter app;
	private ToolBar content;
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();

	/**
	 * Class Constructor
	 * 
	 * @param parent
	 * @param title
	 * @param isModal
	 * @param content
	 */
	public ToolWindow(Frame parent, String title, boolean isModal, ToolBar content) {
		
		super(parent, title, isModal);
		
		try {
			
			// No decorations at all. setUndecorated must be called before the dialog is
			// displayable, which is why both calls happen in the constructor.
			getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			
			this.content = content;
			// The toolbar gets a back reference here. The app constructor sets it again after
			// chaining.
			this.content.setFloatingWindow(this);
			
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setUndecorated(true);
			
			layoutContent();
			setSize(new Dimension(400, 500));
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}
	
	/**
	 * Class Constructor
	 */
	public ToolWindow() {
		
		this(new Frame(), "ToolWindow", false, new ToolBar());
	}

	/**
	 * Class Constructor
	 * 
	 * @param app
	 * @param content
	 */
	public ToolWindow(ProgramStarter app, ToolBar content) {
		
		this(app.getDialogs().getFrame(), "Tool Window", false, content);
		
		this.app = app;
		content.setFloatingWindow(this);
		
		// The window takes the toolbar's size, replacing the 400x500 set by the chained
		// constructor.
		setSize(content.getSize());
		
		this.contentPanel.setBackground(app.getDialogs().getBaseColor());
	}

	/**
	 * Lays out the toolbar inside the window
	 * 
	 * @throws Exception
	 */
	private void layoutContent() throws Exception {
		
		this.contentPanel.setLayout(this.contentLayout);
		this.content.setFloatingWindow(this);
		this.content.setVisible(true);
		
		this.content.setBorder(BorderFactory.createLineBorder(Color.black));
		
		getContentPane().add(this.contentPanel);
		this.contentPanel.add(this.content, BorderLayout.CENTER);
	}
	
	/**
	 * Ignores window closing events
	 */
	protected void processWindowEvent(WindowEvent event) {

		// Closing gestures are dropped before they reach JDialog, so DISPOSE_ON_CLOSE never fires
		// this way. All other window events pass through.
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {

			return;
		}
		super.processWindowEvent(event);
	}
	
	/**
	 * Places the window near the top-left corner of the main frame using an offset of 10 and 68
	 */
	public void centerOnParent() {
		
	    Component main = this.app.getDialogs().getFrame();
	    int offset = 10;
	    // E.g. with the main frame at (100, 50), the window goes to (110, 128).
	    int titleHeight = 68;
	    
	    setLocation(main.getX() + offset, main.getY() + titleHeight + offset);
	}

	/**
	 * Stores the window location under the toolbar's key
	 */
	public void saveLocation() {
		
		// Keyed by the toolbar, so each toolbar keeps its own stored location.
		this.app.getAuthorization().setPanelLocation(this.content.getSavedLocationKey(), getLocation());
	}

	/**
	 * Restores the previous location of the toolbar
	 * 
	 * @param rect
	 */
	public void restoreLocation(Rectangle rect) {

	    Point location = this.app.getAuthorization().findPanelLocation(this.content.getSavedLocationKey());
	    
	    // With no stored location, the window falls back to the fixed offset from the main frame.
	    if (location != null) {
	    	
	        setLocation(location);
	        
	    } else {
	    	
	        centerOnParent();
	    }
	}
}
