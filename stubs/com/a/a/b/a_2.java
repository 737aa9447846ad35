// Stand-in for an outside layout library's XY layout (written for this project from its callers):
// places each component where its b_2 constraints say.
package com.a.a.b;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts each component at the fixed position and size of its b_2 constraints (added with
 * add(component, constraints)); -1 as width or height takes the preferred one.
 */
public class a_2 implements LayoutManager2 {

	private Map constraints = new HashMap();

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof b_2)
			constraints.put(comp, constraint);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	private Dimension size(Component comp, b_2 c) {
		Dimension d = comp.getPreferredSize();
		return new Dimension((c.width < 0) ? d.width : c.width, (c.height < 0) ? d.height : c.height);
	}

	public Dimension preferredLayoutSize(Container parent) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			b_2 c = (b_2) constraints.get(comp);
			if ((c == null) || !comp.isVisible())
				continue;
			Dimension d = size(comp, c);
			width = Math.max(width, c.x + d.width);
			height = Math.max(height, c.y + d.height);
		}
		Insets in = parent.getInsets();
		return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			b_2 c = (b_2) constraints.get(comp);
			if (c == null)
				continue;
			Dimension d = size(comp, c);
			comp.setBounds(in.left + c.x, in.top + c.y, d.width, d.height);
		}
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
