package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Basic word-wrapped text area, for displaying flat information.
 *
 */
public class WrappedTextArea extends JTextArea {
	/**inner empty border of this area: used to create padding**/
	private Border emptyBorder = null;
	
	/**
	 * Main (and default) constructor.
	 */
	public WrappedTextArea() {
		super();
		// Both constructors share this setup, so areas built either way wrap and draw alike.
		this.configureArea();
	}
	
	
	/**
	 * Constructs a new area and sets its inner text.
	 * @param text inner text for area
	 */
	public WrappedTextArea(String text) {
		super(text);
		this.configureArea();
	}
	
	
	/**
	 * Sets behaviors of this area.
	 * (e.g., line-wrapping)
	 */
	private void configureArea() {
		this.setLineWrap(true);
        // Wrapping at word boundaries keeps words whole across lines.
        this.setWrapStyleWord(true);
        // emptyBorder is still null at this point, so the overridden setBorder passes null
        // straight through.
        this.setBorder(null);
        this.setFocusable(false);
        // Not opaque, so the parent's background shows through behind the text.
        this.setOpaque(false);
        this.putClientProperty("Synthetica.opaque", Boolean.FALSE);
	}//end configureArea()
	
	
	/**
     * Sets the padding on this text field (actually
     * implemented as an empty border inside the
     * existing border of this textfield).
     * @param top number of pad pixels on the top side
     * @param left number of pad pixels on the left side
     * @param bottom number of pad pixels on the bottom side
     * @param right number of pad pixels on the right side
     */
    public void setPadding(int top, int left, int bottom, int right) {
    	// get our existing border, to preserve it
    	Border oldBorder = this.getBorder();
    	// Only the outside of a compound border is kept, so repeated calls replace the padding
    	// instead of nesting it; the inside of any other compound border is dropped too.
    	if (oldBorder != null) {
    		// throw away the old padding from the border
    		Class compoundClass = null;
    		try {
    			compoundClass = Class.forName("javax.swing.border.CompoundBorder");
    		} catch (ClassNotFoundException error) {
    			throw new NoClassDefFoundError(error.getMessage());
    		}
    		// Example: a compound of a line border and 2-pixel padding becomes just the line
    		// border, which then gets the new padding inside it.
    		if (compoundClass.isInstance(oldBorder)) {
    			oldBorder = ((CompoundBorder)oldBorder).getOutsideBorder();
    		}// end if this a compound border
    	}// end if there's an old border
    	
        // construct an empty border, and compound it with
        //  any existing border on display
    	this.emptyBorder = BorderFactory.createEmptyBorder(top, left, bottom, right);
    	// With no earlier border the padding alone becomes the border.
    	if (oldBorder != null) {
    		super.setBorder(BorderFactory.createCompoundBorder(oldBorder, this.emptyBorder));
    	} else {
    		super.setBorder(this.emptyBorder);
    	}// end if an old border is present
    }
	
	/**
     * Sets the new border of this text field (also preserves
     * padding).
     * @param newBorder the new border
     */
    @Override
	public void setBorder(Border newBorder) {
    	// With padding set, a new compound border keeps its outside and takes the current padding
    	// as its inside; a plain new border is installed as given, without padding.
    	if (this.emptyBorder != null
    		&& newBorder != null) {
    		// throw away the old padding from the border
    		Class compoundClass = null;
    		try {
    			compoundClass = Class.forName("javax.swing.border.CompoundBorder");
    		} catch (ClassNotFoundException error) {
    			throw new NoClassDefFoundError(error.getMessage());
    		}
    		if (compoundClass.isInstance(newBorder)) {
    			// remove old padding
    			newBorder = ((CompoundBorder)newBorder).getOutsideBorder();
    			// and add the new padding
    			newBorder = BorderFactory.createCompoundBorder(newBorder, this.emptyBorder);
    		}// end if this a compound border
    	}// end if there's padding and a new border
        
        // now install the specified border
        super.setBorder(newBorder);
    }// end setBorder()
    
    /**
     * Margins are turned into padding inside the border; a null Insets leaves the current padding
     * unchanged.
     */
    @Override
    public void setMargin(Insets insets) {
    	if (insets != null) {
    		this.setPadding(insets.top, insets.left, insets.bottom, insets.right);
    	}
    }// end setMargin()
    
    @Override
	public void paint(Graphics g) {
		// Swing passes a Graphics2D here; the cast fails for any other Graphics type.
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Hints are set before super.paint so the text uses them, then switched OFF rather than
		// back to earlier values.
		super.paint(g);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}//end paint()
}// end class WrappedTextArea
