/*
 * Stand-in for the styled-text printer of the commercial printing library
 * com.wildcrest.j2printerworks (not available from a public registry). Written from the calls in
 * this project; only the members it calls.
 */
package com.wildcrest.j2printerworks;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * Prints a text pane at its own size, wrapped to the page width and broken between lines.
 */
public class J2TextPrinter extends J2Pageable {
	private JTextPane pane;

	public void setPane(JTextPane pane) {
		this.pane = pane;
	}

	public void dispose() {
		pane = null;
	}

	List<Slice> slices(double width, double height) {
		List<Slice> slices = new ArrayList<Slice>();
		if (pane == null)
			return slices;
		pane.setSize(0, 0);
		prepare(pane, width);
		// the top of each line, then the bottom of the text
		List<Double> tops = new ArrayList<Double>();
		tops.add(0.0);
		int length = pane.getDocument().getLength();
		try {
			int offset = 0;
			while (offset < length) {
				Rectangle2D r = pane.modelToView2D(offset);
				if (offset > 0 && r != null && r.getY() > tops.get(tops.size() - 1))
					tops.add(r.getY());
				int end = Utilities.getRowEnd(pane, offset);
				offset = Math.max(end, offset) + 1;
			}
		} catch (BadLocationException e) {
			// lines found so far stand
		}
		tops.add((double) pane.getHeight());
		for (int i = 0; i + 1 < tops.size(); i++) {
			double top = tops.get(i);
			double rows = tops.get(i + 1) - top;
			// a line taller than the page is cut at the page
			for (double t = top; t < top + rows; t += height)
				slices.add(part(this, pane, 0, t, Math.min(height, top + rows - t), 1));
		}
		return slices;
	}
}
