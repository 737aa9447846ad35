package app.layout;

import app.drill.board.BoardImage;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One performer of the cast, found by the cast id its cells carry: name, label (for example a
 * drill number), symbol, figurine, notes and height in inches.
 */
public class CastMember {

public char		symbol = ' ';

private short	id;
private String	name = null;
private String	label = null;
private String	figurine = null;
private String	notes = null;
private int		height = 0;

public CastMember(short id) {
	this.id = id;
	}

public CastMember(short id, String label, String name) {
	this(id);
	this.label = label;
	this.name = name;
	}

public CastMember(CastMember from) {
	id = from.id;
	symbol = from.symbol;
	name = from.name;
	label = from.label;
	figurine = from.figurine;
	notes = from.notes;
	height = from.height;
	}

CastMember(DataInputStream in) throws IOException {
	id = in.readShort();
	symbol = (char)in.readUnsignedByte();
	name = blankToNull(DrillDocument.readString(in));
	label = blankToNull(DrillDocument.readString(in));
	figurine = blankToNull(DrillDocument.readString(in));
	notes = blankToNull(DrillDocument.readString(in));
	height = in.readShort();
	}

void write(DataOutputStream out) throws IOException {
	out.writeShort(id);
	out.writeByte(symbol);
	DrillDocument.writeString(out, name);
	DrillDocument.writeString(out, label);
	DrillDocument.writeString(out, figurine);
	DrillDocument.writeString(out, notes);
	out.writeShort(height);
	}

int dataSize() {
	return 2 + 1 + DrillDocument.getStringSize(name) + DrillDocument.getStringSize(label)
		+ DrillDocument.getStringSize(figurine) + DrillDocument.getStringSize(notes) + 2;
	}

private static String blankToNull(String s) {
	return ((s == null) || (s.length() == 0)) ? null : s;
	}

private static String text(String s) {
	return (s == null) ? "" : s;
	}

public short getId() {
	return id;
	}

public String getName() {
	return text(name);
	}

public void setName(String value) {
	name = blankToNull(value);
	}

public String getLabel() {
	return text(label);
	}

public void setLabel(String value) {
	label = blankToNull(value);
	}

public String getFigurineName() {
	return text(figurine);
	}

public void setFigurine(String value) {
	figurine = blankToNull(value);
	}

public String getNotes() {
	return text(notes);
	}

public void setNotes(String value) {
	notes = blankToNull(value);
	}

public int getHeight() {
	return height;
	}

/**
 * Text that is not a whole number leaves the height at 0.
 */
public void setHeight(String value) {
	try {
		height = Integer.parseInt(value.trim());
		}
	catch (NumberFormatException e) {
		height = 0;
		}
	}

public boolean hasName() {
	return name != null;
	}

/**
 * The id, as the drill book names each performer's print job and PDF file.
 */
public String toString() {
	return String.valueOf(id);
	}

/**
 * A member with nothing to say beyond its id.
 */
public boolean isEmpty() {
	return (name == null) && (label == null) && (figurine == null) && (notes == null)
		&& (height == 0) && (symbol == ' ');
	}

/**
 * Writes the label (or the name, when there is no label) beside the cell. The position is the
 * document's label position: 0 contour and 1 alternating contour (above the cell, alternating
 * above and below by rank), then above left, above, above right, right, below right, below, below
 * left and left. When editable, an unnamed member shows its id.
 */
public void draw(Graphics g, BoardImage view, Cell cell, int position, boolean editable) {
	if (cell == null)
		return;
	String text = (label != null) ? label : name;
	if ((text == null) && editable)
		text = "#" + id;
	if (text == null)
		return;
	Point p = cell.getScreenPoint(view);
	FontMetrics fm = g.getFontMetrics();
	int place = 3;
	if ((position >= 2) && (position <= 9))
		place = position;
	else if ((position == 1) && ((cell.getRank() & 1) == 1))
		place = 7;
	// above left is 135 degrees, each next place turns 45 degrees clockwise
	double angle = Math.toRadians(135 - (place - 2) * 45);
	int r = 6 + fm.getAscent() / 2;
	int x = (int)Math.round(p.x + r * Math.cos(angle));
	int y = (int)Math.round(p.y - r * Math.sin(angle));
	g.drawString(text, x - fm.stringWidth(text) / 2, y + fm.getAscent() / 2 - 1);
	}

}
