package app.board.canvas;

import app.drill.board.BoardImage;
import app.drill.board.BoardRenderPanel;
import app.drill.board.MarkerList;
import app.layout.CastList;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.Element;
import app.layout.PageList;
import app.layout.PropertyVector;
import app.ui.tabs.ViewStateEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * The stage picture: the render panel's field markings and the document's page at the current
 * count, with the page before it in the secondary style. While the canvas is inactive the page
 * is shown in the secondary style only, under the editor's own copy.
 */
public class BoardCanvas extends BoardRenderPanel {

	public BoardImage view;
	public MarkerList markers;
	private DrillDocument document;

	private boolean active = true;
	private boolean propsShown = true;
	private boolean labelsShown = true;
	private boolean textShown = true;
	private boolean facingShown = false;
	private boolean flashEnabled = true;

	private int secondarySize = 4;
	private Color secondaryColor = Color.gray;

	// Current count, the count it is compared with, and the step between them.
	private int position = 0;
	private int origin = 0;
	private int step = 0;
	private int viewKind = ViewStateEvent.KIND_START;
	private int trackStart = 0;
	private int trackMin = 0;
	private int trackMax = 0;

	private BufferedWriter dumpWriter = null;

	public BoardCanvas() {
		super(null);
	}

	public BoardCanvas(BoardImage view, DrillDocument document) {
		super(view);
		this.view = view;
		this.document = document;
		this.markers = getMarkers();
		setOpaque(true);
	}

	public void setCanvasActive(boolean flag) {
		active = flag;
		repaint();
	}

	public void setPropsShown(boolean flag) {
		propsShown = flag;
		repaint();
	}

	public void setLabelsShown(boolean flag) {
		labelsShown = flag;
		repaint();
	}

	public void setTextShown(boolean flag) {
		textShown = flag;
		repaint();
	}

	public void setFacingShown(boolean flag) {
		facingShown = flag;
		repaint();
	}

	public void setFlashEnabled(boolean flag) {
		flashEnabled = flag;
	}

	public void setSecondaryStyle(int size, Color color) {
		secondarySize = size;
		secondaryColor = color;
		repaint();
	}

	/**
	 * The stage's default zoom (2.0 to its callers): the whole field fitted to the panel, the
	 * markings at their own size.
	 */
	public void setZoom(float zoom) {
		view.setScaledSize(0);
		repaint();
	}

	public void setTrackLimits(int start, int min, int max) {
		trackStart = start;
		trackMin = min;
		trackMax = max;
	}

	/**
	 * Takes the count shown, the count compared with it and the step; a dump file in use gets one
	 * line per count.
	 */
	public void setPlaybackRange(int position, int origin, int step) {
		this.position = position;
		this.origin = origin;
		this.step = step;
		if (dumpWriter != null) {
			try {
				dumpWriter.write("Count=" + position);
				dumpWriter.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		repaint();
	}

	public void setPlaybackWidth(int kind) {
		viewKind = kind;
		repaint();
	}

	public int getViewKind() {
		return viewKind;
	}

	/**
	 * Closes the writer in use, if any, before taking the new one.
	 */
	public void setDumpWriter(BufferedWriter writer) throws IOException {
		if (dumpWriter != null)
			dumpWriter.close();
		dumpWriter = writer;
	}

	public void refreshBoard() {
		if (view.getGrid() != null)
			setGrid(view.getGrid());
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (view == null)
			return;
		if (document == null)
			return;
		// While a tool edits, its own copy is painted by the editor; the count shows beneath it in
		// the secondary style.
		if (!active) {
			paintSecondary(g, document.getPageList(position));
			return;
		}
		if (origin != position)
			paintSecondary(g, document.getPageList(origin));
		paintPage(g, position);
	}

	/**
	 * A short tick from the spot toward the facing; 128 units are half a turn.
	 */
	private void paintFacing(Graphics g, Cell cell) {
		java.awt.Point p = view.toScreen(cell.position);
		double angle = cell.getFacing() / 128.0 * Math.PI;
		g.drawLine(p.x, p.y, p.x + (int) Math.round(Math.sin(angle) * 8), p.y + (int) Math.round(Math.cos(angle) * 8));
	}

	private void paintSecondary(Graphics g, PageList page) {
		if (page == null)
			return;
		g.setColor(secondaryColor);
		for (int i = 0; i < page.size(); i++) {
			java.awt.Point p = view.toScreen(page.getCell(i).position);
			g.fillOval(p.x - secondarySize / 2, p.y - secondarySize / 2, secondarySize, secondarySize);
		}
	}

	private void paintPage(Graphics g, int index) {
		PageList page = document.getPageList(index);
		if (page == null)
			return;
		PropertyVector props = document.getPropertyVector(index);
		if (props != null) {
			for (int i = 0; i < props.size(); i++) {
				Element element = props.getProperty(i);
				// Type 4 elements are props and type 2 text boxes; other kinds always show.
				if (element.isType(4) && !propsShown)
					continue;
				if (element.isType(2) && !textShown)
					continue;
				g.setColor(Color.black);
				element.draw(g, page, view);
			}
		}
		CastList cast = document.getCastList();
		for (int i = 0; i < page.size(); i++) {
			Cell cell = page.getCell(i);
			g.setColor(page.getPageColor(cell));
			cell.draw(g, view);
			if (facingShown)
				paintFacing(g, cell);
			if (labelsShown && cast != null)
				cast.drawCast(g, view, cell, index);
			// the clinic's warning sign on a performer at risk
			if (cell.isMarked() || cell.isHighlighted()) {
				g.setColor(Color.red);
				cell.drawMarker(g, view, 3);
			}
		}
	}
}
