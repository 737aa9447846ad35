/*
 * Stand-in for the table printer of the commercial printing library com.wildcrest.j2printerworks
 * (not available from a public registry). Written from the calls in this project; only the
 * members it calls.
 */
package com.wildcrest.j2printerworks;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Prints a table, its column header first, then its rows, broken between rows. Horizontal page
 * rule 0 shrinks a table wider than the page to the page width; horizontal alignment -1, 0 or 1
 * puts a narrower table at the left, center or right.
 */
public class J2TablePrinter extends J2Pageable {
	private JTable table;
	private int alignment = 0;
	private int horizontalPageRule = 0;

	public void setTable(JTable table) {
		this.table = table;
	}

	public void setHorizontalAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setHorizontalPageRule(int rule) {
		horizontalPageRule = rule;
	}

	public void dispose() {
		table = null;
	}

	List<Slice> slices(double width, double height) {
		List<Slice> slices = new ArrayList<Slice>();
		if (table == null)
			return slices;
		prepare(table, width);
		double w = Math.max(1, table.getWidth());
		double scale = horizontalPageRule == 0 ? Math.min(1, width / w) : 1;
		double x = alignment < 0 ? 0 : alignment == 0 ? (width - w * scale) / 2 : width - w * scale;
		x = Math.max(0, x);
		JTableHeader header = table.getTableHeader();
		if (header != null) {
			if (header.getWidth() <= 0 || header.getHeight() <= 0)
				header.setSize(table.getWidth(), header.getPreferredSize().height);
			slices.add(part(this, header, x, 0, header.getHeight(), scale));
		}
		double top = 0;
		for (int row = 0; row < table.getRowCount(); row++) {
			int rows = table.getRowHeight(row);
			slices.add(part(this, table, x, top, Math.min(rows, height / scale), scale));
			top += rows;
		}
		return slices;
	}
}
