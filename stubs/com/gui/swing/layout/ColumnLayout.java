// Stand-in for the outside Swing layout library's ColumnLayout (written for this project from its
// callers): one row of components in columns.
package com.gui.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out left to right in the order they were added, at their preferred
 * sizes and centred in the row's height. The alignment (1 centre, 2 right) places the whole row in
 * any spare width; left-aligned (0), a last column that can grow takes the spare width.
 */
public class ColumnLayout implements LayoutManager {

	private int alignment = 0;

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension size(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width += d.width;
				height = Math.max(height, d.height);
			}
			Insets in = parent.getInsets();
			return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int height = parent.getHeight() - in.top - in.bottom;
			int spare = parent.getWidth() - preferredLayoutSize(parent).width;
			int x = in.left;
			if ((spare > 0) && (alignment == 1))
				x += spare / 2;
			else if ((spare > 0) && (alignment == 2))
				x += spare;
			Component last = null;
			for (int i = 0; i < parent.getComponentCount(); i++)
				if (parent.getComponent(i).isVisible())
					last = parent.getComponent(i);
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				int h = Math.min(d.height, height);
				int w = d.width;
				// Left-aligned, a last column that can grow takes the spare width (a field after its
				// label).
				if ((c == last) && (spare > 0) && (alignment == 0) && (c.getMaximumSize().width > w))
					w += spare;
				c.setBounds(x, in.top + (height - h) / 2, w, h);
				x += w;
			}
		}
	}
}
