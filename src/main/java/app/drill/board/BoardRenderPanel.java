package app.drill.board;

import java.awt.Graphics;
import java.awt.MediaTracker;

import javax.swing.JPanel;

/**
 * A panel showing the field markings of a grid through a BoardImage. It also keeps the grid's
 * lines as objects for the 3D view.
 */
public class BoardRenderPanel extends JPanel {

public BoardImage		image;
public BoardObjectList	objects = new BoardObjectList();
private MarkerList		markers;
private ColourParser	grid = null;
private String			coverPath = "";

public BoardRenderPanel(BoardImage view) {
	image = view;
	markers = new MarkerList(getToolkit(), view);
	setOpaque(false);
	}

/**
 * Takes the grid layout; a floor cover image is read again only when its file changed.
 */
public void setGrid(ColourParser layout) {
	grid = layout;
	markers.setSheet(layout);
	String cover = (layout == null) ? "" : layout.getLastKnownPath();
	if (!cover.equals(coverPath)) {
		coverPath = cover;
		byte[] data = (layout == null) ? null : layout.getImageBytes();
		if (data == null)
			markers.clearBackground();
		else
			markers.setBackgroundImage(getToolkit().createImage(data), new MediaTracker(this));
		}
	repaint();
	}

public ColourParser getGrid() {
	return grid;
	}

public MarkerList getMarkers() {
	return markers;
	}

/**
 * Builds the 3D objects of the grid lines.
 */
public void init() {
	if (grid != null)
		objects.load(grid, image);
	}

public void dispose() {
	objects.clear();
	markers.flush();
	}

/**
 * The reference line of the given side nearest to the position, or null.
 */
public CountEntry findEntry(int side, float position) {
	return markers.findEntry(side, position);
	}

/**
 * The y of the yard number row, the line vertical positions are measured from when the grid
 * asks for it (VMSR 1).
 */
public float currentY() {
	return markers.getTopY();
	}

protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	markers.prepare();
	markers.draw(g);
	}

}
