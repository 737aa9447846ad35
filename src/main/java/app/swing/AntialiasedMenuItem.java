package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JMenuItem;

/**
 * JMenuItem that provides a hook for forcing antialiased
 * fonts in its displayed text.
 *
 */
public class AntialiasedMenuItem extends JMenuItem {

	/**
	 * Main constructor.
	 */
	public AntialiasedMenuItem() {
		super();
	}//end default constructor
	
	/**
	 * Constructs a menu item with the indicated text.
	 * @param text the text
	 */
	public AntialiasedMenuItem(String text) {
		super(text);
	}//end JMenuItem(String) constructor
	
	@Override
	public void paint(Graphics g) {
		// Swing passes a Graphics2D here; the cast fails for any other Graphics type.
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// Hints are set before super.paint so the item text uses them, then switched OFF rather
		// than back to earlier values.
		super.paint(g);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
	}//end paint
}
