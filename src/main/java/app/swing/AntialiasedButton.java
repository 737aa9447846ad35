package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * JButton that provides a hook for forcing antialiased fonts in
 * its displayed text.
 *
 */
public class AntialiasedButton extends JButton {
	final long serialVersionUID = 1L;
	
	/**
	 * Main constructor.
	 */
	public AntialiasedButton() {
		super();
		// Both constructors share this setup, so the two kinds of button behave alike.
		this.configureButton();
	}//end default constructor
	
	public AntialiasedButton(String name) { 
		super(name);
		this.configureButton();
	}//end JButton(String) constructor
	
	private void configureButton() {
        this.setOpaque(true);
        // A non-focusable button does not take keyboard focus away from other components when
        // clicked.
        this.setFocusable(false);
        this.setFocusPainted(false);
    }
	
	@Override
	public void paint(Graphics g) {
		// Swing passes a Graphics2D here; any other Graphics type would throw ClassCastException.
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Hints must be set before super.paint so the label text is drawn with them; afterwards
		// they are set to OFF, not to their earlier values.
		super.paint(g);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}//end paint()
}//end class AntialiasedButton
