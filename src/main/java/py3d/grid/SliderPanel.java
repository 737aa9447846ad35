package py3d.grid;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The Grid Designer's canvas. It draws the background, the floor cover and the step grid inside
 * the field, whose borders are set with four handles on its edges. The grid lines and the yard
 * line numbers of the markers are child components.
 */
class SliderPanel extends JPanel
{
	static final int HANDLE_SIZE = 8;

	private GridDesigner designer;
	private int canvasMode = 0;
	private Color penColor = Color.gray;
	private Image floorCover = null;

	/**
	 * The field rectangle. It only draws its border.
	 */
	final JPanel selectionBox = new JPanel();

	final Handle left = new Handle(true, -50);
	final Handle top = new Handle(false, -25);
	final Handle right = new Handle(true, 50);
	final Handle bottom = new Handle(false, 25);

	SliderPanel(GridDesigner designer)
	{
		this.designer = designer;
		setLayout(null);
		selectionBox.setOpaque(false);
		selectionBox.setBorder(BorderFactory.createLineBorder(Color.black));
		add(left);
		add(top);
		add(right);
		add(bottom);
		add(selectionBox);
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent event)
			{
				SliderPanel.this.designer.board.setCanvasSize(getWidth(), getHeight());
				applyHandles();
				SliderPanel.this.designer.repaintLines();
			}
		});
	}

	/**
	 * Sets the field borders, in grid units, and fits the field into the canvas.
	 */
	void setBounds(float leftValue, float topValue, float rightValue, float bottomValue)
	{
		left.value = leftValue;
		top.value = topValue;
		right.value = rightValue;
		bottom.value = bottomValue;
		applyHandles();
	}

	/**
	 * Fits the field into the canvas and places the field and its handles.
	 */
	void applyHandles()
	{
		designer.board.fit(left.value, top.value, right.value, bottom.value);
		updateSelection();
		designer.refreshFont();
	}

	/**
	 * Places the field rectangle and the handles at the current scale.
	 */
	void updateSelection()
	{
		Rectangle field = getFieldBounds();
		selectionBox.setBounds(field);
		int half = HANDLE_SIZE / 2;
		left.setLocation(field.x - half, field.y + field.height / 2 - half);
		right.setLocation(field.x + field.width - half, field.y + field.height / 2 - half);
		top.setLocation(field.x + field.width / 2 - half, field.y - half);
		bottom.setLocation(field.x + field.width / 2 - half, field.y + field.height - half);
		repaint();
	}

	private Rectangle getFieldBounds()
	{
		int x = designer.board.toPixelX(left.value);
		int y = designer.board.toPixelY(top.value);
		return new Rectangle(x, y, designer.board.toPixelX(right.value) - x, designer.board.toPixelY(bottom.value) - y);
	}

	void setCanvasMode(int mode)
	{
		canvasMode = mode;
		repaint();
	}

	void setPenColor(Color color)
	{
		penColor = color;
		repaint();
	}

	/**
	 * Shows the image as the floor cover. Returns false when it cannot be read.
	 */
	boolean drawImage(String path)
	{
		try
		{
			Image image = ImageIO.read(new File(path));
			if (image == null)
				return false;
			floorCover = image;
			repaint();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	void clearCanvas()
	{
		floorCover = null;
		repaint();
	}

	void disposeCanvas()
	{
		if (floorCover != null)
			floorCover.flush();
		floorCover = null;
	}

	/**
	 * Draws the background, the floor cover over the field and a dot or line every resolution
	 * steps, counted from the centre of the grid.
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// The labels follow a change of units, which repaints the canvas.
		for (int i = 0; i < designer.gridLines.size(); i++)
			((Marker) designer.gridLines.elementAt(i)).applyValue();
		Rectangle field = getFieldBounds();
		if (floorCover != null)
			g.drawImage(floorCover, field.x, field.y, field.width, field.height, this);

		float stepX = designer.board.getStepX() * designer.board.resolution;
		float stepY = designer.board.getStepY() * designer.board.resolution;
		// Too fine a grid is left out rather than drawn as a solid area.
		if (stepX * designer.board.pixelsPerUnit < 3 || stepY * designer.board.pixelsPerLine < 3)
			return;

		g.setColor(penColor);
		int firstX = (int) Math.ceil(left.value / stepX);
		int lastX = (int) Math.floor(right.value / stepX);
		int firstY = (int) Math.ceil(top.value / stepY);
		int lastY = (int) Math.floor(bottom.value / stepY);
		for (int i = firstX; i <= lastX; i++)
		{
			int x = designer.board.toPixelX(i * stepX);
			if (canvasMode == 1)
				g.drawLine(x, field.y, x, field.y + field.height);
			else
				for (int j = firstY; j <= lastY; j++)
					g.fillRect(x, designer.board.toPixelY(j * stepY), 1, 1);
		}
		if (canvasMode == 1)
			for (int j = firstY; j <= lastY; j++)
			{
				int y = designer.board.toPixelY(j * stepY);
				g.drawLine(field.x, y, field.x + field.width, y);
			}
	}

	/**
	 * A handle on one edge of the field. Dragging it moves that border by whole steps; the field
	 * is fitted into the canvas again when the handle is let go.
	 */
	class Handle extends JComponent
	{
		private final boolean horizontal;
		private float value;

		Handle(boolean horizontal, float value)
		{
			this.horizontal = horizontal;
			this.value = value;
			setSize(HANDLE_SIZE, HANDLE_SIZE);
			setCursor(Cursor.getPredefinedCursor(horizontal ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
			MouseAdapter mouse = new MouseAdapter()
			{
				public void mouseDragged(MouseEvent e)
				{
					onDrag(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					applyHandles();
					designer.refreshAll();
					designer.markDirty();
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		float getValue()
		{
			return value;
		}

		private void onDrag(MouseEvent e)
		{
			float newValue;
			float step;
			if (horizontal)
			{
				step = designer.board.getStepX();
				newValue = designer.board.toUnitX(getX() + e.getX());
			}
			else
			{
				step = designer.board.getStepY();
				newValue = designer.board.toUnitY(getY() + e.getY());
			}
			newValue = Math.round(newValue / step) * step;
			// The left and top borders stay at least one step before the right and bottom ones.
			if (this == left)
				newValue = Math.min(newValue, right.value - step);
			else if (this == right)
				newValue = Math.max(newValue, left.value + step);
			else if (this == top)
				newValue = Math.min(newValue, bottom.value - step);
			else
				newValue = Math.max(newValue, top.value + step);
			if (newValue != value)
			{
				value = newValue;
				updateSelection();
				designer.repaintLines();
			}
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(Color.black);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
