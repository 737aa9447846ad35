// Stand-in for the outside JBCL layout library's BoxLayout2 (written for this project from its
// callers): a javax.swing.BoxLayout that needs no container when it is made.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.BoxLayout;

/**
 * Lays components out in a row, like a horizontal BoxLayout made for the first container it
 * serves.
 */
public class BoxLayout2 implements LayoutManager2 {

	private BoxLayout box;

	private BoxLayout box(Container target) {
		if (box == null)
			box = new BoxLayout(target, BoxLayout.X_AXIS);
		return box;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension maximumLayoutSize(Container target) {
		return box(target).maximumLayoutSize(target);
	}

	public float getLayoutAlignmentX(Container target) {
		return box(target).getLayoutAlignmentX(target);
	}

	public float getLayoutAlignmentY(Container target) {
		return box(target).getLayoutAlignmentY(target);
	}

	public void invalidateLayout(Container target) {
		box(target).invalidateLayout(target);
	}

	public Dimension preferredLayoutSize(Container target) {
		return box(target).preferredLayoutSize(target);
	}

	public Dimension minimumLayoutSize(Container target) {
		return box(target).minimumLayoutSize(target);
	}

	public void layoutContainer(Container target) {
		box(target).layoutContainer(target);
	}
}
