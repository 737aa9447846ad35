/*
 * Paints the board, then the spline editor on top, then a red measuring line with small crosses at
 * both ends once both endpoints are set; clearing the endpoints removes the line on the next
 * repaint.
 */
package py3d.stage;

import app.layout.DrillDocument;
import app.board.canvas.BoardCanvas;
import py3d.editor.SplineEditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class MeasureOverlay extends BoardCanvas {

	private SplineEditor editor;

	/**
	 * Screen points set from outside; while either is null no measure is drawn.
	 */
	public Point startPoint = null;
	public Point endPoint = null;

	public MeasureOverlay() {
	}

	public MeasureOverlay(SplineEditor editor, DrillDocument drill) {
		super(editor.view, drill);
		this.editor = editor;
	}

	public void paint(Graphics graphic) {

		super.paint(graphic);
		editor.paint(graphic);

		drawMeasure(graphic);

	}

	public void drawMeasure(Graphics g) {

		g.setColor(Color.red);

		if (startPoint == null)
			return;

		if (endPoint == null)
			return;

		final Point p0 = startPoint;
		final Point p1 = endPoint;

		g.drawLine(p0.x, p0.y, p1.x, p1.y);
		// Each end gets a cross of two 10-pixel strokes centered on the point.
		g.drawLine(p0.x - 5, p0.y, p0.x + 5, p0.y);
		g.drawLine(p0.x, p0.y - 5, p0.x, p0.y + 5);

		g.drawLine(p1.x - 5, p1.y, p1.x + 5, p1.y);
		g.drawLine(p1.x, p1.y - 5, p1.x, p1.y + 5);

	}

	public void clearMeasure() {

		startPoint = null;
		endPoint = null;
		repaint();

	}

}
