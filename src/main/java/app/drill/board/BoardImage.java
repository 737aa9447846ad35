package app.drill.board;

import game.field.FloatSeries;
import game.field.Point2F;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.Vector;

/**
 * The view of the field: maps field points (in grid units, origin at the field center) to screen
 * points of a panel and back. scale is pixels per unit; xScale and yScale are steps per unit
 * across and along the field, taken from the grid's divisions. A mirrored view shows the field
 * from the other side. Listeners hear of every change of the view.
 */
public class BoardImage {

public float	scale = 1f;
public float	xScale = 1f;
public float	yScale = 1f;
public int		baseSize = 0;

private int		width = 0;
private int		height = 0;
private int		originX = 0;
private int		originY = 0;
private boolean	mirrored = false;
private int		resolution = 1;
private float	left = -60f;
private float	top = -30f;
private float	right = 60f;
private float	bottom = 30f;
private ColourParser grid = null;
private Vector	listeners = new Vector();

/**
 * Reads the grid layout at the given path. Without one (null or unreadable) the view keeps the
 * default extents until a grid is set.
 */
public BoardImage(String gridPath) {
	if (gridPath != null) {
		try {
			setGrid(new ColourParser(gridPath));
			}
		catch (IOException e) {
			grid = null;
			}
		}
	}

/**
 * Reads the grid layout at the given path.
 */
public void init(String gridPath) throws IOException {
	setGrid(new ColourParser(gridPath));
	}

/**
 * Takes the grid layout at the given path for the view. An unreadable file leaves the view as
 * it is; init reports it instead.
 */
public void setViewSettings(String gridPath) {
	try {
		init(gridPath);
		}
	catch (IOException e) {
		fireChanged();
		}
	}

public BoardImage(BoardImage from) {
	scale = from.scale;
	xScale = from.xScale;
	yScale = from.yScale;
	baseSize = from.baseSize;
	width = from.width;
	height = from.height;
	originX = from.originX;
	originY = from.originY;
	mirrored = from.mirrored;
	resolution = from.resolution;
	left = from.left;
	top = from.top;
	right = from.right;
	bottom = from.bottom;
	grid = from.grid;
	}

// grid -----------------------------------------------------------------

/**
 * Takes the field extents from the BORD line (left, top, right, bottom) and the steps per unit
 * from the GRID line, which gives steps over units across the field, then along it (for example
 * "GRID 8 5 8 5": eight steps to five units both ways), then fits the field to the panel.
 */
public void setGrid(ColourParser layout) {
	if (layout == grid)
		return;
	grid = layout;
	if (layout != null) {
		for (int i = 0; i < layout.size(); i++) {
			String line = layout.getLine(i);
			if (line.startsWith("BORD")) {
				left = ColourParser.parseFloat(line, 1);
				top = ColourParser.parseFloat(line, 2);
				right = ColourParser.parseFloat(line, 3);
				bottom = ColourParser.parseFloat(line, 4);
				}
			if (line.startsWith("GRID")) {
				float acrossSteps = ColourParser.parseFloat(line, 1);
				float acrossUnits = ColourParser.parseFloat(line, 2);
				float alongSteps = ColourParser.parseFloat(line, 3);
				float alongUnits = ColourParser.parseFloat(line, 4);
				if ((acrossSteps > 0f) && (acrossUnits > 0f))
					xScale = acrossSteps / acrossUnits;
				yScale = ((alongSteps > 0f) && (alongUnits > 0f)) ? alongSteps / alongUnits : xScale;
				resolution = Math.max(1, ColourParser.parseInt(line, 6));
				}
			}
		}
	fit();
	fireChanged();
	}

public ColourParser getGrid() {
	return grid;
	}

public float getLeft() {
	return left;
	}

public float getTop() {
	return top;
	}

public float getRight() {
	return right;
	}

public float getBottom() {
	return bottom;
	}

/**
 * Half the length of the field.
 */
public float getExtent() {
	return (right - left) / 2f;
	}

// size, scale and origin ------------------------------------------------------

public void setBoardSize(int w, int h) {
	width = w;
	height = h;
	baseSize = w;
	fit();
	fireChanged();
	}

public Dimension getPanelSize() {
	return new Dimension(width, height);
	}

/**
 * Scales the whole field to fill the panel.
 */
private void fit() {
	if ((width > 0) && (height > 0) && (right > left) && (bottom > top))
		scale = Math.min(width / (right - left), height / (bottom - top));
	}

/**
 * Zooms the view so the panel shows what the given number of pixels of the whole-field view
 * (baseSize wide) showed: a quarter of baseSize shows a quarter of the field. 0 shows the whole
 * field.
 */
public void setScaledSize(int size) {
	fit();
	if (size > 0)
		scale = scale * baseSize / size;
	fireChanged();
	}

/**
 * Scales the view so the given area plus the margin on each side fits the panel. An empty or
 * inverted area leaves the scale as it is.
 */
public void fitTo(float xmin, float ymin, float xmax, float ymax, float margin) {
	float w = xmax - xmin + 2 * margin;
	float h = ymax - ymin + 2 * margin;
	if ((w > 0f) && (h > 0f) && (width > 0) && (height > 0))
		scale = Math.min(width / w, height / h);
	fireChanged();
	}

/**
 * Shifts the view by the given field units, applied after mirroring. The panel center shows
 * field point (-x, -y), or (x, y) in a mirrored view.
 */
public void setOrigin(int x, int y) {
	originX = x;
	originY = y;
	fireChanged();
	}

public Point getOrigin() {
	return new Point(originX, originY);
	}

/**
 * Zooms by the given percentage: a positive step zooms out, a negative one in.
 */
public void zoomBy(int percent) {
	scale = scale * (100 - percent) / 100f;
	fireChanged();
	}

public void setMirrored(boolean bv) {
	if (mirrored != bv) {
		mirrored = bv;
		fireChanged();
		}
	}

public boolean isFlipped() {
	return mirrored;
	}

public void setStepResolution(int steps) {
	resolution = Math.max(1, steps);
	fireChanged();
	}

public int getStepResolution() {
	return resolution;
	}

// mapping -----------------------------------------------------------------------

public Point toScreen(Point2F p) {
	float m = mirrored ? -1f : 1f;
	int x = Math.round(width / 2f + (m * p.x + originX) * scale);
	int y = Math.round(height / 2f + (m * p.y + originY) * scale);
	return new Point(x, y);
	}

public Point2F toModel(Point p) {
	float m = mirrored ? -1f : 1f;
	float x = ((p.x - width / 2f) / scale - originX) * m;
	float y = ((p.y - height / 2f) / scale - originY) * m;
	return new Point2F(x, y);
	}

/**
 * Field units for a length in pixels.
 */
public float toUnits(float pixels) {
	return pixels / scale;
	}

/**
 * Steps for a length in field units, across the field.
 */
public float toWorld(float units) {
	return units * xScale;
	}

/**
 * Field units for a number of steps, across the field.
 */
public float measure(float steps) {
	return (xScale == 0f) ? steps : steps / xScale;
	}

/**
 * A spacing given in steps, as a one-value series in field units.
 */
public FloatSeries createSeries(float steps) {
	return new FloatSeries(measure(steps));
	}

/**
 * The nearest point on the step grid: one step divided by the step resolution.
 */
public Point2F snapToGrid(Point2F p) {
	return pointAt(p, resolution);
	}

/**
 * The nearest point on a grid of the given number of divisions per step, for example 2 for half
 * steps.
 */
public Point2F pointAt(Point2F p, int divisions) {
	float sx = xScale * divisions;
	float sy = yScale * divisions;
	float x = (sx > 0f) ? Math.round(p.x * sx) / sx : p.x;
	float y = (sy > 0f) ? Math.round(p.y * sy) / sy : p.y;
	return new Point2F(x, y);
	}

/**
 * Moves the point onto the step grid in place.
 */
public void adjust(Point2F p) {
	p.setFrom(snapToGrid(p));
	}

// listeners -------------------------------------------------------------------

public void addPageEventListener(PageEventListener l) {
	if (!listeners.contains(l))
		listeners.addElement(l);
	}

public void removePageEventListener(PageEventListener l) {
	listeners.removeElement(l);
	}

/**
 * Tells every listener the view changed, so drawings are redone.
 */
public void refreshDisplay() {
	fireChanged();
	}

private void fireChanged() {
	PageEvent event = new PageEvent(this);
	Vector copy = (Vector)listeners.clone();
	for (int i = 0; i < copy.size(); i++)
		((PageEventListener)copy.elementAt(i)).onPageEvent(event);
	}

}
