// Stand-in for the outside Swing layout library's AlignedFlowLayout (written for this project from
// its callers): a vertical flow of components.
package com.gui.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom at their preferred heights, vgap apart, with
 * hgap as the left and right margin. Filled (the default) stretches each component to the
 * container's width; otherwise it keeps its preferred width at the left. The alignment (0 top,
 * 1 middle, 2 bottom) places the whole column in any spare height.
 */
public class AlignedFlowLayout implements LayoutManager {

	private int hgap = 5;
	private int vgap = 5;
	private int alignment = 0;
	private boolean filled = true;

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	/** 0 top, 1 middle, 2 bottom (FlowLayout.CENTER and RIGHT give middle and bottom). */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension size(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			int count = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height;
				count++;
			}
			Insets in = parent.getInsets();
			height += Math.max(0, count + 1) * vgap;
			return new Dimension(width + 2 * hgap + in.left + in.right, height + in.top + in.bottom);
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
			int width = parent.getWidth() - in.left - in.right - 2 * hgap;
			int spare = parent.getHeight() - preferredLayoutSize(parent).height;
			int y = in.top + vgap;
			if ((spare > 0) && (alignment == 1))
				y += spare / 2;
			else if ((spare > 0) && (alignment == 2))
				y += spare;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				c.setBounds(in.left + hgap, y, filled ? width : Math.min(d.width, width), d.height);
				y += d.height + vgap;
			}
		}
	}
}
