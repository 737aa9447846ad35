/*
 * Corner points are kept in field coordinates, and screenPoints caches their projection through a
 * BoardImage, refreshed by setPointAt and on every draw. write and the stream constructor use the
 * same field order, and both floats are written even for a missing corner, so the record stays a
 * fixed size. The copy constructor, which clone uses, duplicates the points but shares the
 * document. Drawing centers the scaled image on getPosition, which follows the carrier only when a
 * page is passed.
 */
package app.layout;

import app.drill.board.BoardImage;
import game.field.Point2F;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A floor cover: an image from the prop list laid flat over the rectangle between two corner
 * points, drawn with its opacity. A cover carried by a performer (carrierId not -1) is centered
 * on that performer's cell on each page.
 */
public class Callout extends Element {

public static final int ELEMENT_TYPE = 8;

public Point2F	points[] = new Point2F[2];
public Point	screenPoints[] = new Point[2];
public short	propIndex = -1;
public short	carrierId = -1;
public float	opacity = 1f;

public Callout() {
	type = ELEMENT_TYPE;
	}

public Callout(DrillDocument doc, Point2F corner, BoardImage view) {
	super(doc);
	type = ELEMENT_TYPE;
	setPointAt(0, corner, view);
	}

public Callout(DrillDocument doc, DataInputStream in) throws IOException {
	super(doc);
	type = ELEMENT_TYPE;
	id = in.readShort();
	propIndex = in.readShort();
	carrierId = in.readShort();
	opacity = in.readFloat();
	for (int i = 0; i < 2; i++) {
		boolean present = in.readBoolean();
		float x = in.readFloat();
		float y = in.readFloat();
		// Both floats are always read, keeping the stream aligned, but a corner flagged absent
		// stays null.
		points[i] = present ? new Point2F(x, y) : null;
		}
	}

public Callout(Callout from) {
	this();
	document = from.document;
	id = from.id;
	flags = from.flags;
	propIndex = from.propIndex;
	carrierId = from.carrierId;
	opacity = from.opacity;
	for (int i = 0; i < 2; i++) {
		if (from.points[i] != null)
			points[i] = new Point2F(from.points[i]);
		if (from.screenPoints[i] != null)
			screenPoints[i] = new Point(from.screenPoints[i]);
		}
	}

public void write(DataOutputStream out) throws IOException {
	out.writeByte(type);
	out.writeShort(id);
	out.writeShort(propIndex);
	out.writeShort(carrierId);
	out.writeFloat(opacity);
	for (int i = 0; i < 2; i++) {
		out.writeBoolean(points[i] != null);
		out.writeFloat((points[i] == null) ? 0f : points[i].x);
		out.writeFloat((points[i] == null) ? 0f : points[i].y);
		}
	}

/**
 * 1 type byte, 2 id, 2 prop index, 2 carrier id, 4 opacity and 9 bytes per corner.
 */
public int getDataSize() {
	// Sums to 29 bytes: each corner is 1 flag byte plus two 4-byte floats.
	return 1 + 2 + 2 + 2 + 4 + 18;
	}

public Object clone() {
	return new Callout(this);
	}

public void setPointAt(int index, Point2F p, BoardImage view) {
	points[index] = (p == null) ? null : new Point2F(p);
	project(view);
	}

/**
 * Points the cover at an image file. With update set, the document's views are refreshed.
 */
public void setImage(String path, boolean update) {
	// Stores the index that addProp returns for the path, which getImage later passes to
	// getPropImage.
	propIndex = document.addProp(path);
	if (update)
		document.updateLayout(-1);
	}

public Image getImage() {
	return (document == null) ? null : document.getPropImage(propIndex);
	}

public Point2F getSize() {
	if ((points[0] == null) || (points[1] == null))
		return new Point2F(0f, 0f);
	// Absolute differences, so corner order does not matter: corners (2,3) and (6,1) give a size
	// of (4,2).
	return new Point2F(Math.abs(points[1].x - points[0].x), Math.abs(points[1].y - points[0].y));
	}

public Point2F getPosition(PageList page) {
	if ((carrierId != -1) && (page != null)) {
		Cell carrier = page.findCell(carrierId);
		if (carrier != null)
			return new Point2F(carrier.position);
		}
	// With no carrier found, a lone first corner is the position, and with no corners a default
	// Point2F.
	if (points[1] == null)
		return (points[0] == null) ? new Point2F() : new Point2F(points[0]);
	return points[0].midpoint(points[1]);
	}

public void project(BoardImage view) {
	for (int i = 0; i < 2; i++)
		screenPoints[i] = (points[i] == null) ? null : view.toScreen(points[i]);
	}

public void draw(Graphics g, BoardImage view) {
	// No page is passed, so a carried cover is drawn at its own corners rather than at the
	// performer.
	draw(g, null, view);
	}

public void draw(Graphics g, PageList page, BoardImage view) {
	if (!isVisible() || (points[0] == null) || (points[1] == null))
		return;
	project(view);
	Point2F size = getSize();
	Point c = view.toScreen(getPosition(page));
	// Rounded to whole pixels but never below 1, so a width of 4 at scale 0.1 rounds to 0 and is
	// drawn as 1.
	int w = Math.max(1, Math.round(size.x * view.scale));
	int h = Math.max(1, Math.round(size.y * view.scale));
	// The image is turned half a turn when the view is flipped.
	Connector.drawImage(g, getImage(), c, w, h, view.isFlipped() ? Math.PI : 0.0, opacity);
	}

}
