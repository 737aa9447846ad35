/*
 * Builds the field markings from a grid layout and paints them through a BoardImage. setSheet
 * stores the layout and passes it to the board so that its extents and scale follow. rebuild then
 * turns each tagged line into a CountEntry and reads the colours and yard-number placement; it
 * ignores unknown tags. draw fills the field with the background image or the space colour, paints
 * minor, hash and major lines in that order, then the yard numbers in the font that prepare sized.
 * findEntry answers coordinate lookups from the same entries.
 */
package app.drill.board;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.util.Vector;

import game.field.Point2F;

/**
 * The markings of the field, read from a grid layout: major, minor and hash lines, the yard
 * numbers and an optional background image, drawn through a BoardImage.
 */
public class MarkerList {

private Toolkit		toolkit;
private BoardImage	board;
private ColourParser grid = null;
private Vector		entries = new Vector();
/**
 * Numbered yard lines, a subset of the entries that shares their objects; only these get numbers
 * drawn.
 */
private Vector		numbered = new Vector();
private Image		background = null;
/**
 * Multiplies both line widths and the yard number font size.
 */
private float		zoom = 1f;
private int			majorWidth = 1;
private int			minorWidth = 1;
private Color		spaceColor = null;
private Color		majorColor = Color.gray;
private Color		minorColor = Color.lightGray;
private Color		hashColor = Color.gray;
private Color		markerColor = Color.gray;
/**
 * Distance in field units inward from the bottom and top edges to the two rows of yard numbers.
 */
private float		frontOffset = 4f;
private float		backOffset = 4f;
/**
 * Font size in field units; prepare turns it into points through the board's pixels per unit.
 */
private float		fontScale = 2f;
/**
 * Null until prepare runs; draw calls prepare itself when it is still null.
 */
private Font		font = null;

public MarkerList(Toolkit tk, BoardImage image) {
	toolkit = tk;
	board = image;
	}

/**
 * Takes the grid layout: the board is set to its extents and the markings are rebuilt.
 */
public void setSheet(ColourParser layout) {
	grid = layout;
	// The board skips its own work when given the layout it already holds.
	board.setGrid(layout);
	rebuild();
	}

public BoardImage getProjection() {
	return board;
	}

public int size() {
	return entries.size();
	}

public CountEntry getEntry(int i) {
	return (CountEntry)entries.elementAt(i);
	}

public void setZoom(float value) {
	zoom = value;
	}

/**
 * Line widths in pixels for the major and the minor lines.
 */
public void setCellSize(int major, int minor) {
	majorWidth = major;
	minorWidth = minor;
	}

public void setBackgroundImage(Image image, MediaTracker tracker) {
	background = image;
	if ((image != null) && (tracker != null)) {
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
			}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			}
		// A failed load leaves no background, so draw falls back to the space colour or to no
		// fill.
		if (tracker.isErrorID(0))
			background = null;
		tracker.removeImage(image);
		}
	}

public void clearBackground() {
	background = null;
	}

/**
 * Releases the background image.
 */
public void flush() {
	if (background != null)
		background.flush();
	}

/**
 * The y of the yard numbers on the near side (the stage front), in field units.
 */
public float getTopY() {
	// Same as the near row in drawNumbers: with the default bottom of 30 and offset of 4 this
	// gives 26.
	return board.getBottom() - frontOffset;
	}

/**
 * Reads the markings again from the grid.
 */
public void rebuild() {
	entries.removeAllElements();
	numbered.removeAllElements();
	// Defaults are restored first, so that a layout lacking a tag does not keep the previous
	// layout's value.
	spaceColor = null;
	majorColor = Color.gray;
	minorColor = Color.lightGray;
	hashColor = Color.gray;
	markerColor = Color.gray;
	frontOffset = 4f;
	backOffset = 4f;
	fontScale = 2f;
	if (grid == null)
		return;
	// A first pass finds the outermost yard line and side line, which the labels need. With yard
	// lines from -50 to 50, maxX is 50, so the line at 35 is labelled "15" and the centre line is
	// labelled "50".
	float maxX = 0f;
	float maxY = 0f;
	for (int i = 0; i < grid.size(); i++) {
		String line = grid.getLine(i);
		if (line.startsWith("VTMJ"))
			maxX = Math.max(maxX, Math.abs(ColourParser.parseFloat(line, 1)));
		if (line.startsWith("HZMJ"))
			maxY = Math.max(maxY, Math.abs(ColourParser.parseFloat(line, 1)));
		}
	for (int i = 0; i < grid.size(); i++) {
		String line = grid.getLine(i);
		float value = ColourParser.parseFloat(line, 1);
		// A tag is the first four characters; a shorter line is taken whole.
		String tag = (line.length() >= 4) ? line.substring(0, 4) : line;
		int side = tag.startsWith("VT") ? CountEntry.SIDE_YARD_LINE : CountEntry.SIDE_HASH_MARK;
		if (tag.equals("VTMJ")) {
			// Every yard line is named for coordinates; only the flagged ones get numbers drawn.
			CountEntry yardLine = new CountEntry(CountEntry.TYPE_HASH_MARK_A, side, value,
				String.valueOf(Math.round(maxX - Math.abs(value))));
			entries.addElement(yardLine);
			if (ColourParser.parseString(line, 2).startsWith("1"))
				numbered.addElement(yardLine);
			}
		else if (tag.equals("HZMJ")) {
			// Only the outermost major lines along the field are labelled "0"; the others get
			// null, which getLabel reports as "".
			String label = (Math.abs(value) == maxY) ? "0" : null;
			entries.addElement(new CountEntry(CountEntry.TYPE_HASH_MARK_A, side, value, label));
			}
		else if (tag.equals("VTMN") || tag.equals("HZMN"))
			entries.addElement(new CountEntry(CountEntry.TYPE_MINOR, side, value, null));
		else if (tag.equals("VTHS") || tag.equals("HZHS") || tag.equals("VTHM") || tag.equals("HZHM"))
			entries.addElement(new CountEntry(CountEntry.TYPE_HASH_MARK_B, side, value, null));
		else if (tag.equals("PSPC"))
			spaceColor = ColourParser.parseColor(line, 1);
		else if (tag.equals("MAJC"))
			majorColor = ColourParser.parseColor(line, 1);
		else if (tag.equals("MINC"))
			minorColor = ColourParser.parseColor(line, 1);
		else if (tag.equals("HASH"))
			hashColor = ColourParser.parseColor(line, 1);
		else if (tag.equals("MARK")) {
			// MARK sets both rows' offset from its second value. A later MRK2 line overrides the
			// back row, but an MRK2 line that comes before MARK is overwritten.
			frontOffset = ColourParser.parseFloat(line, 2);
			backOffset = frontOffset;
			fontScale = ColourParser.parseFloat(line, 3);
			markerColor = ColourParser.parseColor(line, 4);
			}
		else if (tag.equals("MRK2"))
			backOffset = value;
		}
	}

/**
 * Sizes the yard number font for the board's current scale.
 */
public void prepare() {
	// With fontScale 2, a scale of 5 pixels per unit and zoom 1, this gives 10 points; 6 is the
	// floor.
	int size = Math.max(6, Math.round(fontScale * board.scale * zoom));
	font = new Font("Dialog", Font.BOLD, size);
	}

/**
 * The nearest reference line (major or hash) of the given side, or null.
 */
public CountEntry findEntry(int side, float position) {
	// Minor lines are skipped. On equal distance the earlier entry wins because the comparison is
	// strict. Without any matching entry the result is null.
	CountEntry best = null;
	for (int i = 0; i < entries.size(); i++) {
		CountEntry e = getEntry(i);
		if ((e.getSide() != side) || (e.getType() == CountEntry.TYPE_MINOR))
			continue;
		if ((best == null) || (Math.abs(e.getPosition() - position) < Math.abs(best.getPosition() - position)))
			best = e;
		}
	return best;
	}

public void draw(Graphics g) {
	if (font == null)
		prepare();
	float l = board.getLeft();
	float t = board.getTop();
	float r = board.getRight();
	float b = board.getBottom();
	Point p1 = board.toScreen(new Point2F(l, t));
	Point p2 = board.toScreen(new Point2F(r, b));
	// min and abs keep the rectangle valid when mirroring puts the mapped corners in reverse
	// order.
	int x = Math.min(p1.x, p2.x);
	int y = Math.min(p1.y, p2.y);
	int w = Math.abs(p2.x - p1.x);
	int h = Math.abs(p2.y - p1.y);
	if (background != null)
		g.drawImage(background, x, y, w, h, null);
	else if (spaceColor != null) {
		g.setColor(spaceColor);
		g.fillRect(x, y, w, h);
		}
	Graphics2D g2 = (Graphics2D)g;
	Stroke oldStroke = g2.getStroke();
	// minor lines first, then the hash ticks, then the major lines on top
	for (int pass = 0; pass < 3; pass++) {
		for (int i = 0; i < entries.size(); i++) {
			CountEntry e = getEntry(i);
			int kind = e.getType();
			int wanted = (pass == 0) ? CountEntry.TYPE_MINOR
				: ((pass == 1) ? CountEntry.TYPE_HASH_MARK_B : CountEntry.TYPE_HASH_MARK_A);
			if (kind != wanted)
				continue;
			if (kind == CountEntry.TYPE_HASH_MARK_B) {
				drawHash(g2, e, l, t, r, b);
				continue;
				}
			g2.setColor((kind == CountEntry.TYPE_MINOR) ? minorColor : majorColor);
			// The stroke is at least one pixel wide, whatever the zoom.
			g2.setStroke(new BasicStroke(Math.max(1f, ((kind == CountEntry.TYPE_MINOR) ? minorWidth : majorWidth) * zoom)));
			Point a;
			Point c;
			if (e.getSide() == CountEntry.SIDE_YARD_LINE) {
				a = board.toScreen(new Point2F(e.getPosition(), t));
				c = board.toScreen(new Point2F(e.getPosition(), b));
				}
			else {
				a = board.toScreen(new Point2F(l, e.getPosition()));
				c = board.toScreen(new Point2F(r, e.getPosition()));
				}
			g2.drawLine(a.x, a.y, c.x, c.y);
			}
		}
	// Restores the stroke that both the line passes and drawHash changed.
	g2.setStroke(oldStroke);
	drawNumbers(g);
	}

/**
 * A hash line is drawn as short ticks where it crosses the major lines of the other side.
 */
private void drawHash(Graphics2D g, CountEntry hash, float l, float t, float r, float b) {
	g.setColor(hashColor);
	g.setStroke(new BasicStroke(Math.max(1f, majorWidth * zoom)));
	// Half a field unit on each side, so each tick is one unit long, centred on the crossing.
	float tick = 0.5f;
	for (int i = 0; i < entries.size(); i++) {
		CountEntry e = getEntry(i);
		// Only major lines of the other side are crossed.
		if ((e.getSide() == hash.getSide()) || (e.getType() != CountEntry.TYPE_HASH_MARK_A))
			continue;
		Point a;
		Point c;
		if (hash.getSide() == CountEntry.SIDE_HASH_MARK) {
			a = board.toScreen(new Point2F(e.getPosition() - tick, hash.getPosition()));
			c = board.toScreen(new Point2F(e.getPosition() + tick, hash.getPosition()));
			}
		else {
			a = board.toScreen(new Point2F(hash.getPosition(), e.getPosition() - tick));
			c = board.toScreen(new Point2F(hash.getPosition(), e.getPosition() + tick));
			}
		g.drawLine(a.x, a.y, c.x, c.y);
		}
	}

private void drawNumbers(Graphics g) {
	g.setColor(markerColor);
	g.setFont(font);
	FontMetrics fm = g.getFontMetrics();
	// A near row set in by frontOffset and a far row set in by backOffset.
	float[] rows = {board.getBottom() - frontOffset, board.getTop() + backOffset};
	for (int i = 0; i < numbered.size(); i++) {
		CountEntry e = (CountEntry)numbered.elementAt(i);
		for (int row = 0; row < rows.length; row++) {
			Point p = board.toScreen(new Point2F(e.getPosition(), rows[row]));
			// Centres the label on the line horizontally and roughly on the row vertically, using
			// half the ascent.
			g.drawString(e.getLabel(), p.x - fm.stringWidth(e.getLabel()) / 2, p.y + fm.getAscent() / 2);
			}
		}
	}

}
