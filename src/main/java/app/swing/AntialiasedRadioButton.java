package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JRadioButton;

/**
 * JRadioButton that provides a hook for forcing antialiased fonts in
 * its displayed text.
 *
 */
public class AntialiasedRadioButton extends JRadioButton {
	/**
	 * Main constructor.
	 */
	public AntialiasedRadioButton() {
		super();
		// Keeps the radio button from taking keyboard focus when clicked.
		setFocusable(false);
	}//end default constructor
	
	public AntialiasedRadioButton(String name) { 
		super(name);
		setFocusable(false);
	}//end JRadioButton(String) constructor
	
	@Override
	public void paint(Graphics g) {
		// Swing passes a Graphics2D here; the cast fails for any other Graphics type.
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Hints are set before super.paint so the label text uses them, then switched OFF rather
		// than back to earlier values.
		super.paint(g);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}//end paint()
}
