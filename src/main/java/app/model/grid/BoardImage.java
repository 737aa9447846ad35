package app.model.grid;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Grid maths of the Grid Designer. Grid units are the layout's units (yards, meters or feet) with
 * the field's centre at 0,0; x grows to the right and y downwards, as in the BORD and marker
 * records. The field borders are fitted into the canvas, leaving a margin around them, and the
 * step grid divides the units as "left steps per right units" across and "top steps per bottom
 * units" down.
 */
public class BoardImage
{
	public int leftDivisions = 8;
	public int rightDivisions = 5;
	public int topDivisions = 8;
	public int bottomDivisions = 5;

	/**
	 * Pixels per grid unit across and down. The fit keeps both equal, so the field is not
	 * stretched.
	 */
	public float pixelsPerUnit = 1;
	public float pixelsPerLine = 1;

	/**
	 * Steps between two drawn grid lines or dots.
	 */
	public int resolution = 2;

	private int canvasWidth = 0;
	private int canvasHeight = 0;
	private int margin = 20;
	private int verticalShift = 0;
	private float left = -50;
	private float top = -25;
	private float right = 50;
	private float bottom = 25;
	private float originX = 0;
	private float originY = 0;

	public void setLeftDivisions(int steps) { leftDivisions = steps; }
	public void setRightDivisions(int units) { rightDivisions = units; }
	public void setTopDivisions(int steps) { topDivisions = steps; }
	public void setBottomDivisions(int units) { bottomDivisions = units; }

	/**
	 * Same order as the GRID record: left, right, top, bottom.
	 */
	public void setDivisions(int left, int right, int top, int bottom)
	{
		leftDivisions = left;
		rightDivisions = right;
		topDivisions = top;
		bottomDivisions = bottom;
	}

	public void setResolution(int steps) { resolution = steps; }

	/**
	 * Moves the grid up (negative) or down by the given pixels.
	 */
	public void setZoom(int offset)
	{
		verticalShift = offset;
		update();
	}

	/**
	 * Changes the margin kept around the field by the given pixels: a negative value zooms in.
	 */
	public void shiftGrid(int pixels)
	{
		margin += pixels;
		update();
	}

	public void setCanvasSize(int width, int height)
	{
		canvasWidth = width;
		canvasHeight = height;
		update();
	}

	/**
	 * Fits the field with the given borders into the canvas.
	 */
	public void fit(float left, float top, float right, float bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		update();
	}

	private void update()
	{
		// At least 10 pixels stay for the field, however far it is zoomed out.
		float width = Math.max(10, canvasWidth - 2 * margin);
		float height = Math.max(10, canvasHeight - 2 * margin);
		float scale = Math.min(width / Math.max(0.01f, right - left), height / Math.max(0.01f, bottom - top));
		pixelsPerUnit = scale;
		pixelsPerLine = scale;
		originX = canvasWidth / 2f - (left + right) / 2 * scale;
		originY = canvasHeight / 2f - (top + bottom) / 2 * scale + verticalShift;
	}

	public int toPixelX(float x) { return Math.round(originX + x * pixelsPerUnit); }
	public int toPixelY(float y) { return Math.round(originY + y * pixelsPerLine); }
	public float toUnitX(int x) { return (x - originX) / pixelsPerUnit; }
	public float toUnitY(int y) { return (y - originY) / pixelsPerLine; }

	/**
	 * Units per step across and down; a division of 0 counts as 1.
	 */
	public float getStepX() { return rightDivisions / (float) Math.max(1, leftDivisions); }
	public float getStepY() { return bottomDivisions / (float) Math.max(1, topDivisions); }

	/**
	 * The font size whose capitals are the given number of grid units high. Without a graphics
	 * context the size is the height in pixels.
	 */
	public int computeFontSize(Graphics g, Font font, float height)
	{
		float pixels = height * pixelsPerLine;
		if (g == null)
			return Math.max(1, Math.round(pixels));
		FontMetrics metrics = g.getFontMetrics(font.deriveFont(100f));
		return Math.max(1, Math.round(pixels * 100 / Math.max(1, metrics.getAscent())));
	}
}
