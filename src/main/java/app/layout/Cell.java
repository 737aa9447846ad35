package app.layout;

import app.drill.board.BoardImage;
import game.field.Point2F;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
 * One performer's spot on one count: a fixed 20-byte record in the drill file.
 * <pre>
 *  0  x (float)          4  y (float)
 *  8  cast id (short)   10  group (short)    12  rank in group (short)
 * 14  color index       15  symbol           16  label
 * 17  label style       18  facing           19  flags
 * </pre>
 * The flags hold locked (bit 0), hidden (bit 1), reference (bit 2), the mode (bits 3-4) and the
 * layer (bits 5-7). Facing is 128 units per half turn. Group 32767 marks the start of a new run.
 */
public class Cell {

public static final int SIZE = 20;

public Point2F	position = new Point2F();
public int		colorIndex = 0;
public char		symbol = ' ';
public char		label = ' ';
public byte		style = 0;

short	id = 0;
short	group = 0;
short	rank = 0;
byte	facing = 0;
byte	mode = 0;
int		layer = 0;
boolean	locked = false;
boolean	hidden = false;
boolean	reference = false;

// display state, not stored
boolean	selected = false;
boolean	marked = false;
boolean	highlighted = false;
float	offsetX = 0f;
float	offsetY = 0f;
Point	screen = null;
Cell	previous = null;
Cell	next = null;
DrillDocument document = null;

public Cell() {
	}

public Cell(byte[] buffer, int offset) {
	position = new Point2F(Float.intBitsToFloat(readInt(buffer, offset)),
		Float.intBitsToFloat(readInt(buffer, offset + 4)));
	id = readShort(buffer, offset + 8);
	group = readShort(buffer, offset + 10);
	rank = readShort(buffer, offset + 12);
	colorIndex = buffer[offset + 14];
	symbol = (char)(buffer[offset + 15] & 0xFF);
	label = (char)(buffer[offset + 16] & 0xFF);
	style = buffer[offset + 17];
	facing = buffer[offset + 18];
	int flags = buffer[offset + 19] & 0xFF;
	locked = (flags & 0x01) != 0;
	hidden = (flags & 0x02) != 0;
	reference = (flags & 0x04) != 0;
	mode = (byte)((flags >> 3) & 0x03);
	layer = (flags >> 5) & 0x07;
	}

public Cell(Cell from) {
	assign(from);
	document = from.document;
	}

/**
 * Takes the other cell's state in place, so every list holding this cell sees the change; the
 * cell stays bound to its own drill.
 */
void assign(Cell from) {
	position = new Point2F(from.position);
	colorIndex = from.colorIndex;
	symbol = from.symbol;
	label = from.label;
	style = from.style;
	id = from.id;
	group = from.group;
	rank = from.rank;
	facing = from.facing;
	mode = from.mode;
	layer = from.layer;
	locked = from.locked;
	hidden = from.hidden;
	reference = from.reference;
	marked = from.marked;
	offsetX = from.offsetX;
	offsetY = from.offsetY;
	if (from.screen != null)
		screen = new Point(from.screen);
	}

public Cell(Point2F p, BoardImage view) {
	setPosition(p, view);
	}

/**
 * Writes the 20-byte record. Only the low byte of the color index, symbol and label is kept.
 */
public void encode(byte[] buffer, int offset) {
	writeInt(buffer, offset, Float.floatToIntBits(position.x));
	writeInt(buffer, offset + 4, Float.floatToIntBits(position.y));
	writeShort(buffer, offset + 8, id);
	writeShort(buffer, offset + 10, group);
	writeShort(buffer, offset + 12, rank);
	buffer[offset + 14] = (byte)colorIndex;
	buffer[offset + 15] = (byte)symbol;
	buffer[offset + 16] = (byte)label;
	buffer[offset + 17] = style;
	buffer[offset + 18] = facing;
	int flags = (locked ? 0x01 : 0) | (hidden ? 0x02 : 0) | (reference ? 0x04 : 0)
		| ((mode & 0x03) << 3) | ((layer & 0x07) << 5);
	buffer[offset + 19] = (byte)flags;
	}

private static int readInt(byte[] b, int i) {
	return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

private static short readShort(byte[] b, int i) {
	return (short)(((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF));
	}

private static void writeInt(byte[] b, int i, int v) {
	b[i] = (byte)(v >> 24);
	b[i + 1] = (byte)(v >> 16);
	b[i + 2] = (byte)(v >> 8);
	b[i + 3] = (byte)v;
	}

private static void writeShort(byte[] b, int i, short v) {
	b[i] = (byte)(v >> 8);
	b[i + 1] = (byte)v;
	}

// identity -------------------------------------------------------------

public void setDocument(DrillDocument doc) {
	document = doc;
	}

/**
 * The cast id of the performer this cell places.
 */
public short getId() {
	return id;
	}

public void setId(short value) {
	id = value;
	}

/**
 * The group (run of a form) the cell belongs to. 0 is no group yet, 32767 starts a new run.
 */
public short getType() {
	return group;
	}

public short getRank() {
	return rank;
	}

public void assignGroup(CellList list, short value) {
	group = value;
	if (list != null)
		list.setModified(true);
	}

public void assignGroup(CellList list, short value, short order) {
	rank = order;
	assignGroup(list, value);
	}

public void assignRank(CellList list, short value) {
	rank = value;
	if (list != null)
		list.setModified(true);
	}

public int getFacing() {
	return facing;
	}

/**
 * Turns the label to the given direction at its distance: 128 units per half turn, 0 straight
 * down, 64 right.
 */
public void setPlacement(byte angle, BoardImage view) {
	placeLabel(angle * Math.PI / 128.0, Math.max(0, getValue()), view);
	}

/**
 * Sets how many steps farther than one unit the label stands from the spot, in its direction.
 */
public void setPlacement(int steps, BoardImage view) {
	placeLabel(Math.atan2(offsetX, offsetY), steps, view);
	}

/**
 * The label's steps beyond one unit from the spot; -1 while it sits on the spot.
 */
public int getValue() {
	return Math.round((float)Math.hypot(offsetX, offsetY)) - 1;
	}

private void placeLabel(double angle, int steps, BoardImage view) {
	float d = Math.max(0, 1 + steps);
	setOffset((float)(Math.sin(angle) * d), (float)(Math.cos(angle) * d), view);
	}

/**
 * Turns the facing by the given amount, wrapping within the byte.
 */
public void shiftBy(byte angle, BoardImage view) {
	facing = (byte)(facing + angle);
	project(view);
	}

public int getLayer() {
	return layer;
	}

public void setLayer(int value) {
	layer = value;
	}

public byte getMode() {
	return mode;
	}

public void setMode(byte value) {
	mode = value;
	}

// state ---------------------------------------------------------------

public boolean isLocked() {
	return locked;
	}

public void setLocked(boolean bv) {
	locked = bv;
	}

public boolean isHidden() {
	return hidden;
	}

public void setHidden(boolean bv) {
	hidden = bv;
	}

public boolean isEnabled() {
	return !hidden;
	}

public boolean isReference() {
	return reference;
	}

public void setReference(boolean bv) {
	reference = bv;
	}

public boolean isSelected() {
	return selected;
	}

public void setSelected(boolean bv) {
	selected = bv;
	}

public boolean isMarked() {
	return marked;
	}

public void setMarked(boolean bv) {
	marked = bv;
	}

public boolean isHighlighted() {
	return highlighted;
	}

public void setHighlighted(boolean bv) {
	highlighted = bv;
	}

/**
 * Same performer at the same spot.
 */
public boolean isSameAs(Cell other) {
	return (other != null) && (other.id == id) && position.isSameAs(other.position);
	}

/**
 * Same performer, wherever it stands.
 */
public boolean matches(Cell other) {
	return (other != null) && (other.id == id);
	}

/**
 * True when the two cells stand close enough to touch.
 */
public boolean overlaps(Cell other) {
	return (other != null) && position.isNear(other.position);
	}

// color ---------------------------------------------------------------

public Color getColor(DrillDocument doc) {
	return doc.colorAt(colorIndex);
	}

/**
 * The color shown at the given frame of the move to the next count: the color of the next count
 * once the move has begun, when the performer is there.
 */
public Color getColor(DrillDocument doc, int frame) {
	Cell next = (frame > 0) ? nextCount(doc) : null;
	return doc.colorAt((next == null) ? colorIndex : next.colorIndex);
	}

/**
 * This performer's cell on the count after the one holding this cell, or null.
 */
private Cell nextCount(DrillDocument doc) {
	if (doc == null)
		return null;
	for (int i = 0; i < doc.getPageCount() - 1; i++)
		if (doc.getPageList(i).findCell(id) == this)
			return doc.getPageList(i + 1).findCell(id);
	return null;
	}

// position and view ----------------------------------------------------

/**
 * Where the performer stands at the given frame of the move to the next count, the frames of a
 * count being the document's counts per page.
 */
public Point2F getPosition(int frame) {
	Cell next = (frame > 0) ? nextCount(document) : null;
	if (next == null)
		return new Point2F(position);
	float t = Math.min(1f, frame / (float)Math.max(1, document.getCountsPerPage()));
	return new Point2F(position.x + (next.position.x - position.x) * t,
		position.y + (next.position.y - position.y) * t);
	}

public void setPosition(Point2F p, BoardImage view) {
	position = new Point2F(p);
	project(view);
	}

/**
 * Moves the cell to the given spot, whose screen point is already known.
 */
public void setPosition(Point2F p, Point screenPoint) {
	position = new Point2F(p);
	screen = screenPoint;
	}

public void translate(Point2F delta, BoardImage view) {
	setPosition(position.plus(delta), view);
	}

/**
 * Turns the cell around the center by the angle (radians, measured like the facing from +y
 * toward +x), and its facing with it.
 */
public void rotate(Point2F center, double angle, BoardImage view) {
	double dx = position.x - center.x;
	double dy = position.y - center.y;
	double r = Math.sqrt(dx * dx + dy * dy);
	double a = Math.atan2(dx, dy) + angle;
	facing = (byte)(facing + Math.round(angle / Math.PI * 128.0));
	setPosition(new Point2F(center.x + r * Math.sin(a), center.y + r * Math.cos(a)), view);
	}

/**
 * Sets the facing from an angle in radians, measured from +y toward +x.
 */
public void setFacing(double angle, BoardImage view) {
	facing = (byte)Math.round(angle / Math.PI * 128.0);
	project(view);
	}

/**
 * True when moving here from the given spot means walking backward: the move points more than
 * a quarter turn away from the facing.
 */
public boolean isBackwardFrom(Point2F from) {
	if (position.isSameAs(from))
		return false;
	double move = Math.atan2(position.x - from.x, position.y - from.y);
	double face = facing * Math.PI / 128.0;
	double diff = Math.abs(Math.IEEEremainder(move - face, 2 * Math.PI));
	return diff > Math.PI / 2;
	}

public float getOffsetX() {
	return offsetX;
	}

public float getOffsetY() {
	return offsetY;
	}

/**
 * The label offset from the spot, in field units.
 */
public void setOffset(float x, float y, BoardImage view) {
	offsetX = x;
	offsetY = y;
	project(view);
	}

public void project(BoardImage view) {
	if (view != null)
		screen = view.toScreen(position);
	}

public Point getScreenPoint(BoardImage view) {
	project(view);
	return screen;
	}

public boolean isInside(Polygon polygon, BoardImage view) {
	Point p = getScreenPoint(view);
	return (p != null) && polygon.contains(p);
	}

// drawing -------------------------------------------------------------

/**
 * Draws the symbol centered on the spot, or a filled dot when the cell has no symbol.
 */
public void draw(Graphics g, BoardImage view) {
	Point p = getScreenPoint(view);
	if (hidden || (p == null))
		return;
	if (symbol == ' ') {
		g.fillOval(p.x - 3, p.y - 3, 7, 7);
		return;
		}
	FontMetrics fm = g.getFontMetrics();
	String s = String.valueOf(symbol);
	g.drawString(s, p.x - fm.stringWidth(s) / 2, p.y + fm.getAscent() / 2 - 1);
	}

public void drawDot(Graphics g, BoardImage view) {
	Point p = getScreenPoint(view);
	if (p != null)
		g.fillRect(p.x - 1, p.y - 1, 3, 3);
	}

/**
 * Draws the label, shifted left by dx and down by dy from the spot plus the label offset.
 */
public void drawLabel(Graphics g, BoardImage view, int dx, int dy) {
	Point p = getScreenPoint(view);
	if (hidden || (p == null) || (label == ' '))
		return;
	Point q = view.toScreen(new Point2F(position.x + offsetX, position.y + offsetY));
	g.drawString(String.valueOf(label), q.x - dx, q.y + dy);
	}

/**
 * Draws a ring around the spot, grown by the given number of pixels.
 */
public void drawMarker(Graphics g, BoardImage view, int grow) {
	Point p = getScreenPoint(view);
	if (p == null)
		return;
	int r = 6 + grow;
	g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
	}

}
