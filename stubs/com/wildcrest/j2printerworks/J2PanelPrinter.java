/*
 * Stand-in for the component printer of the commercial printing library
 * com.wildcrest.j2printerworks (not available from a public registry). Written from the calls in
 * this project; only the members it calls.
 */
package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Prints a panel or component, which need not be in a window. Page rule 0 (the default) prints
 * it at its own size, shrunk to the page width when wider; a component taller than the page is
 * shrunk to fit it, except a text component, which runs on over as many pages as it needs, cut
 * between lines. Page rule 3 scales it up or down to fill the page.
 */
public class J2PanelPrinter extends J2Pageable {
	private Component component;
	private int pageRule = 0;

	public void setPanel(Component panel) {
		component = panel;
	}

	public void setComponent(JComponent c) {
		component = c;
	}

	public void setPageRule(int rule) {
		pageRule = rule;
	}

	public void dispose() {
		component = null;
	}

	List<Slice> slices(double width, double height) {
		List<Slice> slices = new ArrayList<Slice>();
		Component c = component;
		if (c == null)
			return slices;
		prepare(c, width);
		double w = Math.max(1, c.getWidth());
		double h = Math.max(1, c.getHeight());
		boolean text = c instanceof JTextComponent;
		double scale;
		if (pageRule == 3)
			scale = Math.min(width / w, height / h);
		else {
			scale = Math.min(1, width / w);
			if (!text && h * scale > height)
				scale = height / h;
		}
		if (h * scale <= height + 0.01) {
			slices.add(part(this, c, 0, 0, h, scale));
			return slices;
		}
		// a text component runs on: whole lines to a page
		double line = c.getFontMetrics(c.getFont()).getHeight();
		double rows = Math.max(1, Math.floor(height / scale / line)) * line;
		for (double top = 0; top < h; top += rows)
			slices.add(part(this, c, 0, top, Math.min(rows, h - top), scale));
		return slices;
	}
}
