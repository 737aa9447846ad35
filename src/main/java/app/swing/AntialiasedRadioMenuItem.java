package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu item with a radio button next to the text label.
 * This has anti-aliasing as well. It is otherwise an ordinary Swing radio button.
 * 
 */
public class AntialiasedRadioMenuItem extends JRadioButtonMenuItem {
	
	public AntialiasedRadioMenuItem() {
		super();
	}
	
	public AntialiasedRadioMenuItem(String text ) {
		super(text);
	}
	
	/**
	 * group must not be null; joining it makes selecting this item deselect the group's other
	 * buttons.
	 */
	public AntialiasedRadioMenuItem( String text, ButtonGroup group ) {
		super(text);
		group.add(this);
	}
	
	/**
	 * Text hints apply only while super.paint runs; afterwards both are forced off rather than
	 * restored to their earlier values.
	 */
	public void paint( Graphics g ) {
		Graphics2D g2 = (Graphics2D)g;
		
		// Turn on fine text rendering
		g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		super.paint( g );
		
		// Turn off fine text rendering
		g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
	}
	
}
