// Working replacement for an outside shape-drawing component (no registry serves it): a
// lightweight component that paints one simple shape in its foreground colour.
package com.ui.components.shapes;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints a line or a rectangle across its whole area. As a line, direction 6 is a horizontal line
 * through the middle, direction 7 a vertical one and any other direction the diagonal.
 */
public class ShapeComponent extends JComponent {
	private int direction = 6;
	private boolean lineOnly = false;
	private boolean filled = true;

	public void setDirection(int direction) {
		this.direction = direction;
		repaint();
	}

	public void setLineOnly(boolean lineOnly) {
		this.lineOnly = lineOnly;
		repaint();
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
		repaint();
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(getForeground());
		if (lineOnly) {
			if (direction == 6)
				g.drawLine(0, h / 2, w - 1, h / 2);
			else if (direction == 7)
				g.drawLine(w / 2, 0, w / 2, h - 1);
			else
				g.drawLine(0, 0, w - 1, h - 1);
		} else if (filled) {
			g.fillRect(0, 0, w, h);
		} else {
			g.drawRect(0, 0, w - 1, h - 1);
		}
	}
}
