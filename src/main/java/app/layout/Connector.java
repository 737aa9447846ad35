package app.layout;

import app.drill.board.BoardImage;
import app.license.FileUtil;
import game.field.Point2F;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A prop: an image from the document's prop list, stretched over the rectangle between its two
 * ends and turned by its rotation (radians) around the center. A prop carried by a performer
 * (cellId not -1) is centered on that performer's cell on each page.
 */
public class Connector extends Element {

public static final int ELEMENT_TYPE = 4;

public Point2F	ends[] = new Point2F[2];
public Point	screenEnds[] = new Point[2];
public short	propIndex = -1;
public short	cellId = -1;
public float	rotation = 0f;
public float	propHeight = 1f;

public Connector() {
	type = ELEMENT_TYPE;
	}

public Connector(DrillDocument doc) {
	super(doc);
	type = ELEMENT_TYPE;
	}

public Connector(DrillDocument doc, Point2F start, BoardImage view) {
	this(doc);
	placeEnd(0, start, view);
	}

public Connector(Connector from) {
	this(from.document);
	id = from.id;
	flags = from.flags;
	propIndex = from.propIndex;
	cellId = from.cellId;
	rotation = from.rotation;
	propHeight = from.propHeight;
	for (int i = 0; i < 2; i++) {
		if (from.ends[i] != null)
			ends[i] = new Point2F(from.ends[i]);
		if (from.screenEnds[i] != null)
			screenEnds[i] = new Point(from.screenEnds[i]);
		}
	}

/**
 * Reads a record of format 6 or later, which adds the prop height to the older layout.
 */
public static Connector read(DrillDocument doc, DataInputStream in) throws IOException {
	Connector conn = readLegacy(doc, in);
	conn.propHeight = in.readFloat();
	return conn;
	}

public static Connector readLegacy(DrillDocument doc, DataInputStream in) throws IOException {
	Connector conn = new Connector(doc);
	conn.id = in.readShort();
	conn.propIndex = in.readShort();
	for (int i = 0; i < 2; i++) {
		boolean present = in.readBoolean();
		float x = in.readFloat();
		float y = in.readFloat();
		conn.ends[i] = present ? new Point2F(x, y) : null;
		}
	conn.rotation = in.readFloat();
	conn.cellId = in.readShort();
	return conn;
	}

private void writeLegacy(DataOutputStream out) throws IOException {
	out.writeByte(type);
	out.writeShort(id);
	out.writeShort(propIndex);
	for (int i = 0; i < 2; i++) {
		out.writeBoolean(ends[i] != null);
		out.writeFloat((ends[i] == null) ? 0f : ends[i].x);
		out.writeFloat((ends[i] == null) ? 0f : ends[i].y);
		}
	out.writeFloat(rotation);
	out.writeShort(cellId);
	}

public void writeV2(DataOutputStream out) throws IOException {
	writeLegacy(out);
	}

public void writeV3(DataOutputStream out) throws IOException {
	writeLegacy(out);
	}

public void writeV6(DataOutputStream out) throws IOException {
	writeLegacy(out);
	out.writeFloat(propHeight);
	}

/**
 * 1 type byte, 2 id, 2 prop index, 9 bytes per end, 4 rotation and 2 carrier id.
 */
public int getDataSize() {
	return 1 + 2 + 2 + 18 + 4 + 2;
	}

public int getEncodedSizeV6() {
	return getDataSize() + 4;
	}

public Object clone() {
	return new Connector(this);
	}

public void placeEnd(int index, Point2F p, BoardImage view) {
	ends[index] = (p == null) ? null : new Point2F(p);
	project(view);
	}

public void rotate(float angle) {
	rotation = angle;
	}

/**
 * Points the prop at an image file, found by name in the given folder.
 */
public void setImage(String name, String folder) {
	String path = (folder == null) ? name : FileUtil.joinPath(folder, FileUtil.getFileName(name));
	propIndex = document.addProp(path);
	}

public Image getImage() {
	return (document == null) ? null : document.getPropImage(propIndex);
	}

public Point2F getSize() {
	if ((ends[0] == null) || (ends[1] == null))
		return new Point2F(0f, 0f);
	return new Point2F(Math.abs(ends[1].x - ends[0].x), Math.abs(ends[1].y - ends[0].y));
	}

/**
 * The center of the prop on the given page.
 */
public Point2F getPosition(PageList page) {
	if ((cellId != -1) && (page != null)) {
		Cell carrier = page.findCell(cellId);
		if (carrier != null)
			return new Point2F(carrier.position);
		}
	if (ends[1] == null)
		return (ends[0] == null) ? new Point2F() : new Point2F(ends[0]);
	return ends[0].midpoint(ends[1]);
	}

public void project(BoardImage view) {
	for (int i = 0; i < 2; i++)
		screenEnds[i] = (ends[i] == null) ? null : view.toScreen(ends[i]);
	}

public void draw(Graphics g, BoardImage view) {
	draw(g, null, view);
	}

public void draw(Graphics g, PageList page, BoardImage view) {
	if (!isVisible() || (ends[0] == null) || (ends[1] == null))
		return;
	project(view);
	Point2F center = getPosition(page);
	Point2F size = getSize();
	Point c = view.toScreen(center);
	int w = Math.max(1, Math.round(size.x * view.scale));
	int h = Math.max(1, Math.round(size.y * view.scale));
	drawImage(g, getImage(), c, w, h, view.isFlipped() ? rotation + Math.PI : rotation, 1f);
	}

/**
 * Draws the image, or an outline when there is none, centered on c and turned by angle.
 */
static void drawImage(Graphics g, Image image, Point c, int w, int h, double angle, float opacity) {
	Graphics2D g2 = (Graphics2D)g.create();
	try {
		g2.translate(c.x, c.y);
		g2.transform(AffineTransform.getRotateInstance(angle));
		if (opacity < 1f)
			g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, Math.max(0f, opacity)));
		if (image != null)
			g2.drawImage(image, -w / 2, -h / 2, w, h, null);
		else
			g2.drawRect(-w / 2, -h / 2, w, h);
		}
	finally {
		g2.dispose();
		}
	}

}
