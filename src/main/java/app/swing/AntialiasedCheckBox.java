package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

/**
 * JCheckBox that provides a hook for forcing antialiased fonts in
 * its displayed text.
 *
 */
public class AntialiasedCheckBox extends JCheckBox {
	final long serialVersionUID = 1L;
	
	/**
	 * Main constructor.
	 */
	public AntialiasedCheckBox() {
		super();
		// Keeps the check box from taking keyboard focus when clicked.
		this.setFocusable(false);
	}//end default constructor
	
	public AntialiasedCheckBox(String name) { 
		super(name);
		this.setFocusable(false);
	}//end JCheckBox(String) constructor
	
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
