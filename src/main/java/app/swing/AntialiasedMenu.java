package app.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JMenu;

/**
 * JMenu that provides a hook for forcing antialiased
 * fonts in its displayed text.
 *
 */
public class AntialiasedMenu extends JMenu {

	/**
	 * Constructs a menu with no associated text
	 */
	public AntialiasedMenu() {
		super();
	}//end default constructor
	
	/**
	 * Constructs a menu with the indicated text.
	 * @param text the text
	 */
	public AntialiasedMenu(String text) {
		super(text);
	}//end Menu(String) constructor
	
	@Override
	public void paint(Graphics g) {
		// Swing passes a Graphics2D here; the cast fails for any other Graphics type.
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// Hints are set before super.paint so the menu text uses them, then switched OFF rather
		// than back to earlier values.
		super.paint(g);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
	}//end paint
}
