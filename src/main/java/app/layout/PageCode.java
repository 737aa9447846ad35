package app.layout;

import app.drill.board.BoardImage;
import game.field.Point2F;

import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An arrow drawn on a page. It has up to three anchors: the start (0), a middle point (1) and the
 * end (2). A straight arrow joins start and end, a curved arrow turns around its start as the
 * center from the end point, and a center point arrow bends through the middle point.
 */
public class PageCode extends Element {

public static final int ELEMENT_TYPE = 1;

public static final int ARROW_STRAIGHT = 0;
public static final int ARROW_CURVED = 1;
public static final int ARROW_CENTER_POINT = 2;

public static final int HANDLE_COUNT = 3;

public Point2F	parts[] = new Point2F[HANDLE_COUNT];
public Point	handles[] = new Point[HANDLE_COUNT];
public int		arrowType = ARROW_STRAIGHT;
public boolean	arrowHead1 = false;
public boolean	arrowHead2 = true;
public boolean	showLength = false;

public PageCode() {
	type = ELEMENT_TYPE;
	}

public PageCode(DrillDocument doc, Point2F start, BoardImage view) {
	super(doc);
	type = ELEMENT_TYPE;
	parts[0] = new Point2F(start);
	project(view);
	}

public PageCode(DrillDocument doc, DataInputStream in) throws IOException {
	super(doc);
	type = ELEMENT_TYPE;
	id = in.readShort();
	arrowType = in.readByte();
	arrowHead1 = in.readBoolean();
	arrowHead2 = in.readBoolean();
	showLength = in.readBoolean();
	for (int i = 0; i < HANDLE_COUNT; i++) {
		boolean present = in.readBoolean();
		float x = in.readFloat();
		float y = in.readFloat();
		parts[i] = present ? new Point2F(x, y) : null;
		}
	}

public PageCode(PageCode from) {
	this();
	document = from.document;
	id = from.id;
	flags = from.flags;
	arrowType = from.arrowType;
	arrowHead1 = from.arrowHead1;
	arrowHead2 = from.arrowHead2;
	showLength = from.showLength;
	for (int i = 0; i < HANDLE_COUNT; i++) {
		if (from.parts[i] != null)
			parts[i] = new Point2F(from.parts[i]);
		if (from.handles[i] != null)
			handles[i] = new Point(from.handles[i]);
		}
	}

public void write(DataOutputStream out) throws IOException {
	out.writeByte(type);
	out.writeShort(id);
	out.writeByte(arrowType);
	out.writeBoolean(arrowHead1);
	out.writeBoolean(arrowHead2);
	out.writeBoolean(showLength);
	for (int i = 0; i < HANDLE_COUNT; i++) {
		out.writeBoolean(parts[i] != null);
		out.writeFloat((parts[i] == null) ? 0f : parts[i].x);
		out.writeFloat((parts[i] == null) ? 0f : parts[i].y);
		}
	}

/**
 * 1 type byte, 2 id, 1 arrow type, 3 booleans, and 9 bytes (flag and two floats) per anchor.
 */
public int getDataSize() {
	return 1 + 2 + 1 + 3 + (HANDLE_COUNT * 9);
	}

/**
 * Only a center point arrow keeps a middle anchor. It gets one halfway along once both ends
 * exist.
 */
public void applyType(int arrow, BoardImage view) {
	arrowType = arrow;
	if (arrowType != ARROW_CENTER_POINT)
		parts[1] = null;
	else if ((parts[1] == null) && (parts[0] != null) && (parts[2] != null))
		parts[1] = parts[0].midpoint(parts[2]);
	project(view);
	}

public void setHandle(int index, Point2F p, BoardImage view) {
	parts[index] = (p == null) ? null : new Point2F(p);
	if ((index == 2) && (arrowType == ARROW_CENTER_POINT) && (parts[1] == null) && (parts[0] != null))
		parts[1] = parts[0].midpoint(parts[2]);
	project(view);
	}

public void project(BoardImage view) {
	for (int i = 0; i < HANDLE_COUNT; i++)
		handles[i] = (parts[i] == null) ? null : view.toScreen(parts[i]);
	}

public Object clone() {
	return new PageCode(this);
	}

public void draw(Graphics g, BoardImage view) {
	if (!isVisible() || (parts[0] == null) || (parts[2] == null))
		return;
	project(view);
	Point a = handles[0];
	Point b = handles[2];
	Point tail = a;		// the point the end arrow head points away from
	if ((arrowType == ARROW_CURVED) && !a.equals(b)) {
		// A quarter turn around the start, beginning at the end anchor.
		int r = (int)Math.round(a.distance(b));
		int startAngle = (int)Math.round(Math.toDegrees(Math.atan2(a.y - b.y, b.x - a.x)));
		g.drawArc(a.x - r, a.y - r, 2 * r, 2 * r, startAngle, 90);
		double end = Math.toRadians(startAngle + 90);
		Point tip = new Point((int)Math.round(a.x + r * Math.cos(end)), (int)Math.round(a.y - r * Math.sin(end)));
		double back = Math.toRadians(startAngle + 80);
		tail = new Point((int)Math.round(a.x + r * Math.cos(back)), (int)Math.round(a.y - r * Math.sin(back)));
		if (arrowHead2)
			drawHead(g, tail, tip);
		if (arrowHead1)
			drawHead(g, tip, b);
		}
	else if ((arrowType == ARROW_CENTER_POINT) && (handles[1] != null)) {
		Point m = handles[1];
		Point last = a;
		for (int i = 1; i <= 16; i++) {
			double t = i / 16.0;
			double u = 1.0 - t;
			Point p = new Point((int)Math.round(u * u * a.x + 2 * u * t * m.x + t * t * b.x),
				(int)Math.round(u * u * a.y + 2 * u * t * m.y + t * t * b.y));
			g.drawLine(last.x, last.y, p.x, p.y);
			last = p;
			}
		if (arrowHead2)
			drawHead(g, m, b);
		if (arrowHead1)
			drawHead(g, m, a);
		}
	else {
		g.drawLine(a.x, a.y, b.x, b.y);
		if (arrowHead2)
			drawHead(g, a, b);
		if (arrowHead1)
			drawHead(g, b, a);
		}
	if (showLength) {
		float length = parts[0].distanceTo(parts[2]);
		String text = String.valueOf(Math.round(length * view.xScale * 10f) / 10f);
		g.drawString(text, (a.x + b.x) / 2 + 4, (a.y + b.y) / 2 - 4);
		}
	}

private void drawHead(Graphics g, Point from, Point to) {
	double angle = Math.atan2(to.y - from.y, to.x - from.x);
	int size = 8;
	for (int side = -1; side <= 1; side += 2) {
		double wing = angle + Math.PI - side * Math.PI / 7;
		g.drawLine(to.x, to.y, (int)Math.round(to.x + size * Math.cos(wing)),
			(int)Math.round(to.y + size * Math.sin(wing)));
		}
	}

}
