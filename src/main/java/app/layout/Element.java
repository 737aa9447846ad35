package app.layout;

import app.drill.board.BoardImage;

import java.awt.Graphics;

/**
 * Base of the graphic elements a page holds: PageCode (arrows), TextBox, Connector (props) and
 * Callout (floor covers). The type is a bit value, so one test serves both single types and
 * masks.
 */
public class Element implements Cloneable {

public int		type = 0;
public short	id = 0;
byte			flags = 0;
boolean			visible = true;
DrillDocument	document = null;

public Element() {
	}

public Element(DrillDocument doc) {
	document = doc;
	}

public int getType() {
	return type;
	}

/**
 * True when any bit of the given type mask is set in this element's type.
 */
public boolean isType(int mask) {
	return (type & mask) != 0;
	}

public short getId() {
	return id;
	}

public int getFlags() {
	return flags;
	}

/**
 * The flag marks an element as chosen, for example for copying to a clipboard page.
 */
public void setFlag(boolean on) {
	flags = (byte)(on ? 1 : 0);
	}

public void setDocument(DrillDocument doc) {
	document = doc;
	}

public boolean isVisible() {
	return visible;
	}

public void setVisible(boolean bv) {
	visible = bv;
	}

/**
 * Computes the screen points of the element for the given view.
 */
public void project(BoardImage view) {
	}

public void draw(Graphics g, BoardImage view) {
	}

/**
 * Draws the element on a page, so an element carried by a performer follows that page's cell.
 */
public void draw(Graphics g, PageList page, BoardImage view) {
	draw(g, view);
	}

/**
 * Bytes one record takes, the type byte included.
 */
public int getDataSize() {
	return 0;
	}

public int getEncodedSizeV2() {
	return getDataSize();
	}

public int getEncodedSizeV3() {
	return getDataSize();
	}

public int getEncodedSizeV6() {
	return getDataSize();
	}

public Object clone() {
	try {
		return super.clone();
		}
	catch (CloneNotSupportedException e) {
		throw new InternalError(e.toString());
		}
	}

}
