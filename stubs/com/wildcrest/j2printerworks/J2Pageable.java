/*
 * Stand-in for the pageable base type of the commercial printing library
 * com.wildcrest.j2printerworks (not available from a public registry). Written from the calls in
 * this project; only the members it calls, plus the page layout they need.
 */
package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Content that a {@link J2Printer} lays out on pages, with a header band above and a footer band
 * below the body. Each band has a left, center and right text. The header and footer style is 0
 * for the same text on every page, or 1 for a first page of its own: the setters with an int take
 * 1 for the first page and 0 for the later pages, the setters without one set both.
 * <p>
 * Tokens in band texts: <code>###</code> is the page number, <code>@@@</code> the page count
 * (both within this pageable) and <code>|||pattern|||</code> the current date and time in a
 * {@link SimpleDateFormat} pattern.
 */
public abstract class J2Pageable {
	static final int LEFT = 0, CENTER = 1, RIGHT = 2;
	static final int LATER = 0, FIRST = 1;

	final Bands bands = new Bands();

	public void setHeaderFont(Font font) {
		bands.headerFont = font;
	}

	public void setFooterFont(Font font) {
		bands.footerFont = font;
	}

	public void setHeaderStyle(int style) {
		bands.headerStyle = style;
	}

	public void setFooterStyle(int style) {
		bands.footerStyle = style;
	}

	public void setLeftHeader(String text) {
		bands.set(bands.header, LEFT, text);
	}

	public void setLeftHeader(int page, String text) {
		bands.header[page == FIRST ? FIRST : LATER][LEFT] = text;
	}

	public void setCenterHeader(String text) {
		bands.set(bands.header, CENTER, text);
	}

	public void setCenterHeader(int page, String text) {
		bands.header[page == FIRST ? FIRST : LATER][CENTER] = text;
	}

	public void setRightHeader(String text) {
		bands.set(bands.header, RIGHT, text);
	}

	public void setLeftFooter(String text) {
		bands.set(bands.footer, LEFT, text);
	}

	public void setRightFooter(String text) {
		bands.set(bands.footer, RIGHT, text);
	}

	public void clearHeaders() {
		bands.clear(bands.header);
	}

	public void clearFooters() {
		bands.clear(bands.footer);
	}

	/**
	 * Lets go of the content; the pageable prints nothing afterwards.
	 */
	public void dispose() {
	}

	/**
	 * The body cut into pieces that are never split over two pages, top to bottom, for a body
	 * area of width by height points. No piece is taller than height. A {@link #BREAK} piece
	 * ends the page.
	 */
	abstract List<Slice> slices(double width, double height);

	/** True when some page of this pageable has header (or footer) text. */
	boolean hasHeader() {
		return bands.has(bands.header);
	}

	boolean hasFooter() {
		return bands.has(bands.footer);
	}

	/**
	 * Lays the body out on pages of the given size (whole page, bands included).
	 */
	List<Page> paginate(double width, double height) {
		double bodyHeight = height - bandHeight(true) - bandHeight(false);
		List<Page> pages = new ArrayList<Page>();
		Page page = new Page();
		double y = 0;
		for (Slice slice : slices(width, bodyHeight)) {
			if (slice == BREAK) {
				if (!page.slices.isEmpty()) {
					pages.add(page);
					page = new Page();
					y = 0;
				}
				continue;
			}
			if (y + slice.height > bodyHeight + 0.01 && !page.slices.isEmpty()) {
				pages.add(page);
				page = new Page();
				y = 0;
			}
			page.slices.add(slice);
			page.tops.add(y);
			y += slice.height;
		}
		if (!page.slices.isEmpty() || pages.isEmpty())
			pages.add(page);
		return pages;
	}

	double bandHeight(boolean header) {
		if (header ? !hasHeader() : !hasFooter())
			return 0;
		Font font = header ? bands.headerFont : bands.footerFont;
		return font.getSize2D() * 1.25 + 6;
	}

	/**
	 * Paints one page (index from 0 of count) with its bands, at the origin, width by height.
	 */
	void paintPage(Graphics2D g, Page page, int index, int count, double width, double height) {
		double top = bandHeight(true);
		double bottom = bandHeight(false);
		J2Pageable inner = page.slices.isEmpty() ? null : page.slices.get(0).owner;
		if (top > 0)
			paintBand(g, true, inner, index, count, width, 0);
		if (bottom > 0)
			paintBand(g, false, inner, index, count, width, height - bottom + 6);
		for (int i = 0; i < page.slices.size(); i++) {
			Slice first = page.slices.get(i);
			Slice last = first;
			double y = page.tops.get(i);
			// the rows of one component that follow each other on the page are painted at once
			while (i + 1 < page.slices.size() && page.slices.get(i + 1).follows(last))
				last = page.slices.get(++i);
			Graphics2D sg = (Graphics2D) g.create();
			sg.translate(first.x, top + y);
			sg.scale(first.scale, first.scale);
			sg.translate(0, -first.top);
			// Kept inside the run: text views also paint the lines that only touch the clip,
			// which would put them in a PDF twice.
			double end = last.top + last.rows;
			sg.clip(new Rectangle2D.Double(0, first.top + 1.5, first.c.getWidth(), end - first.top - 3));
			first.c.printAll(sg);
			sg.dispose();
		}
	}

	/**
	 * Paints a header or footer band whose top is at y. A slot left empty here takes the text of
	 * the pageable that fills the page (a flowable inside a flow).
	 */
	private void paintBand(Graphics2D g, boolean header, J2Pageable inner, int index, int count, double width, double y) {
		Font font = header ? bands.headerFont : bands.footerFont;
		Graphics2D bg = (Graphics2D) g.create();
		bg.setFont(font);
		bg.setColor(java.awt.Color.black);
		FontMetrics fm = bg.getFontMetrics();
		float base = (float) (y + fm.getAscent());
		for (int slot = LEFT; slot <= RIGHT; slot++) {
			String text = bands.text(header, slot, index);
			if (text.length() == 0 && inner != null && inner != this)
				text = inner.bands.text(header, slot, index);
			text = expand(text, index + 1, count);
			if (text.length() == 0)
				continue;
			double w = fm.getStringBounds(text, bg).getWidth();
			double x = slot == LEFT ? 0 : slot == CENTER ? (width - w) / 2 : width - w;
			bg.drawString(text, (float) x, base);
		}
		bg.dispose();
	}

	/**
	 * Replaces the page tokens and date patterns of a band text.
	 */
	static String expand(String text, int page, int count) {
		int start;
		while ((start = text.indexOf("|||")) >= 0) {
			int end = text.indexOf("|||", start + 3);
			if (end < 0)
				break;
			String date = new SimpleDateFormat(text.substring(start + 3, end)).format(new Date());
			text = text.substring(0, start) + date + text.substring(end + 3);
		}
		return text.replace("###", String.valueOf(page)).replace("@@@", String.valueOf(count));
	}

	/**
	 * Sizes a component that is in no window and lays out all of it, so that it can be painted.
	 * A component that already has a size keeps it.
	 */
	static void prepare(Component c, double width) {
		if (c.getWidth() <= 0 || c.getHeight() <= 0) {
			if (c instanceof javax.swing.text.JTextComponent) {
				// text wraps at the page width
				c.setSize((int) width, Short.MAX_VALUE);
				c.setSize((int) width, c.getPreferredSize().height);
			} else
				c.setSize(c.getPreferredSize());
		}
		layout(c);
	}

	private static void layout(Component c) {
		if (c instanceof Container) {
			Container container = (Container) c;
			container.doLayout();
			for (Component child : container.getComponents())
				layout(child);
		}
	}

	/**
	 * A piece of the body: the rows of a component from top to top+rows (component pixels),
	 * scaled by scale and moved right by x.
	 */
	static final class Slice {
		final J2Pageable owner;
		final Component c;
		final double x, top, rows, scale, height;

		Slice(J2Pageable owner, Component c, double x, double top, double rows, double scale) {
			this.owner = owner;
			this.c = c;
			this.x = x;
			this.top = top;
			this.rows = rows;
			this.scale = scale;
			height = rows * scale;
		}

		/** True for the next rows of the same component. */
		boolean follows(Slice s) {
			return c != null && c == s.c && x == s.x && scale == s.scale && top == s.top + s.rows;
		}
	}

	static Slice part(J2Pageable owner, Component c, double x, double top, double rows, double scale) {
		return new Slice(owner, c, x, top, rows, scale);
	}

	/** Ends the page in a flow. */
	static final Slice BREAK = new Slice(null, null, 0, 0, 0, 1);

	/**
	 * The slices on one page with their tops in the body.
	 */
	static final class Page {
		final List<Slice> slices = new ArrayList<Slice>();
		final List<Double> tops = new ArrayList<Double>();
	}

	/**
	 * Header and footer texts and fonts: [first or later page][left, center, right].
	 */
	static final class Bands {
		Font headerFont = new Font("SansSerif", Font.PLAIN, 10);
		Font footerFont = new Font("SansSerif", Font.PLAIN, 10);
		int headerStyle = 0;
		int footerStyle = 0;
		final String[][] header = new String[2][3];
		final String[][] footer = new String[2][3];

		void set(String[][] band, int slot, String text) {
			band[FIRST][slot] = text;
			band[LATER][slot] = text;
		}

		void clear(String[][] band) {
			for (String[] texts : band)
				java.util.Arrays.fill(texts, null);
		}

		boolean has(String[][] band) {
			for (String[] texts : band)
				for (String text : texts)
					if (text != null && text.length() > 0)
						return true;
			return false;
		}

		String text(boolean isHeader, int slot, int pageIndex) {
			int style = isHeader ? headerStyle : footerStyle;
			String[][] band = isHeader ? header : footer;
			String text = band[style == 1 && pageIndex == 0 ? FIRST : LATER][slot];
			return text == null ? "" : text;
		}
	}
}
