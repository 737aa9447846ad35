package py3d.grid;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The handle of one grid line of the Grid Designer, in the margin beside the canvas. Its line is
 * a TickRuler on the canvas and its label shows the value; a major line's label is the line's
 * number, drawn on the field with a twin at the back. A new marker waits in the corner of the
 * margin; dragged onto the grid it becomes a line of the layout, dragged off again it is removed.
 * Types (the side): 0 major, 1 minor, 2 hashes, 4 hash marks on the minor lines. Direction 0 is a
 * vertical line, 1 a horizontal one.
 */
class Marker extends JComponent
{
	static final int SIZE = 9;

	private static final Color[] COLORS = { new Color(0, 170, 0), new Color(60, 110, 220), Color.gray, Color.gray, Color.darkGray };

	private GridDesigner designer;
	private int side;
	private int direction;
	private float value = 0;
	private boolean placed = false;
	private boolean labelVisible = true;
	private TickRuler box;
	private Label label;
	private boolean dragged = false;

	Marker(GridDesigner designer, int side, int direction)
	{
		this.designer = designer;
		this.side = side;
		this.direction = direction;
		box = new TickRuler(designer, side, direction);
		label = new Label(this, side == 0);
		if (side == 0)
			label.twin = new Label(this, true);
		setSize(SIZE, SIZE);
		setCursor(Cursor.getPredefinedCursor(direction == 0 ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
		setToolTipText("Drag onto the grid to add a line, off the grid to remove it.");
		updateLabels();
		MouseAdapter mouse = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Double clicking a major line turns its number marker on or off.
				if (e.getClickCount() == 2 && placed && Marker.this.side == 0)
				{
					setLabelVisible(!labelVisible);
					Marker.this.designer.markDirty();
				}
			}

			public void mouseDragged(MouseEvent e)
			{
				onDrag(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				if (dragged)
					onDrop();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	TickRuler getBox() { return box; }

	Label getLabel() { return label; }

	int getSide() { return side; }

	int getDirection() { return direction; }

	float getValue() { return value; }

	/**
	 * True once the marker is a line of the layout.
	 */
	boolean isSelected() { return placed; }

	boolean isLabelVisible() { return labelVisible; }

	void setLabelVisible(boolean visible)
	{
		labelVisible = visible;
		reposition();
	}

	/**
	 * Puts the line at the given position, in grid units, which makes it a line of the layout.
	 */
	void setValue(float value)
	{
		this.value = value;
		placed = true;
		applyValue();
		reposition();
	}

	/**
	 * Takes the line and label colours from the colour options.
	 */
	void refresh()
	{
		box.updateColors();
		if (side == 0)
		{
			label.setForeground(designer.getMarkerSettings().getHashesColor());
			label.twin.setForeground(designer.getMarkerSettings().getHashesColor());
		}
		repaint();
	}

	/**
	 * Sets the label text from the value and the measuring direction.
	 */
	void applyValue()
	{
		String text;
		if (side == 0)
			text = formatNumber(getNumber());
		else
			text = formatNumber(value) + designer.getUnitSuffix();
		label.setText(text);
		if (label.twin != null)
			label.twin.setText(text);
	}

	/**
	 * Sets the label font from the designer's marker size, then the text.
	 */
	void updateLabels()
	{
		if (side == 0)
		{
			Font font = new Font("Dialog", Font.BOLD, designer.getFontSize());
			label.setFont(font);
			label.twin.setFont(font);
		}
		else
			label.setFont(new Font("Dialog", 0, 9));
		refresh();
		applyValue();
		reposition();
	}

	/**
	 * The number of a major line: its distance from the border measuring inward, or from the
	 * centre measuring outward.
	 */
	private float getNumber()
	{
		if (designer.getDirection() == GridDesigner.DIR_OUTWARD)
			return Math.abs(value);
		if (direction == 0 && value < 0)
			return Math.abs(designer.gridCanvas.left.getValue()) - Math.abs(value);
		if (direction == 0)
			return Math.abs(designer.gridCanvas.right.getValue()) - Math.abs(value);
		if (value < 0)
			return Math.abs(designer.gridCanvas.top.getValue()) - Math.abs(value);
		return Math.abs(designer.gridCanvas.bottom.getValue()) - Math.abs(value);
	}

	private static String formatNumber(float number)
	{
		String text = Float.toString(Math.round(number * 100) / 100f);
		if (text.endsWith(".0"))
			text = text.substring(0, text.length() - 2);
		return text;
	}

	/**
	 * Places the handle, the line and the labels for the current value and scale. A marker not yet
	 * on the grid waits in the top right corner (vertical lines) or the bottom left corner
	 * (horizontal lines) of the margin, one place for each type.
	 */
	void reposition()
	{
		if (getParent() == null)
			return;
		SliderPanel canvas = designer.gridCanvas;
		int slot = (side == 4) ? 3 : side;
		box.setVisible(placed);
		label.setVisible(placed && labelVisible);
		if (label.twin != null)
			label.twin.setVisible(placed && labelVisible);
		if (!placed)
		{
			if (direction == 0)
				setLocation(getParent().getWidth() - (slot + 1) * (SIZE + 4), 4);
			else
				setLocation(4, getParent().getHeight() - (slot + 1) * (SIZE + 4));
			return;
		}

		int half = SIZE / 2;
		if (direction == 0)
		{
			int x = designer.board.toPixelX(value);
			setLocation(canvas.getX() + x - half, canvas.getY() - SIZE - 4);
			box.updateSize();
			box.setLocation(x, 0);
		}
		else
		{
			int y = designer.board.toPixelY(value);
			setLocation(canvas.getX() - SIZE - 4, canvas.getY() + y - half);
			box.updateSize();
			box.setLocation(0, y);
		}

		if (side != 0)
		{
			label.setSize(label.getPreferredSize());
			if (direction == 0)
				label.setLocation(getX() + half - label.getWidth() / 2, getY() - label.getHeight());
			else
				label.setLocation(Math.max(0, getX() + SIZE - label.getWidth()), getY() - label.getHeight());
			return;
		}

		// The number sits at the marker offset from the top (or left) border, and its twin at the
		// back marker offset from the bottom (or at the same offset from the right) border.
		label.setSize(label.getPreferredSize());
		label.twin.setSize(label.twin.getPreferredSize());
		if (direction == 0)
		{
			int x = canvas.getX() + designer.board.toPixelX(value);
			int front = designer.board.toPixelY(canvas.top.getValue()) + designer.getOffsetPixels(false);
			int back = designer.board.toPixelY(canvas.bottom.getValue()) - designer.getOffsetPixels(true);
			label.setLocation(x - canvas.getX() - label.getWidth() / 2, front - label.getHeight() / 2);
			label.twin.setLocation(x - canvas.getX() - label.twin.getWidth() / 2, back - label.twin.getHeight() / 2);
		}
		else
		{
			int y = designer.board.toPixelY(value);
			int front = designer.board.toPixelX(canvas.left.getValue()) + designer.getLeftOffsetPixels();
			int back = designer.board.toPixelX(canvas.right.getValue()) - designer.getLeftOffsetPixels();
			label.setLocation(front - label.getWidth() / 2, y - label.getHeight() / 2);
			label.twin.setLocation(back - label.twin.getWidth() / 2, y - label.twin.getHeight() / 2);
		}
	}

	private void onDrag(MouseEvent e)
	{
		dragged = true;
		if (direction == 0)
			setLocation(getX() + e.getX() - SIZE / 2, getY());
		else
			setLocation(getX(), getY() + e.getY() - SIZE / 2);
	}

	/**
	 * A marker dropped on the grid snaps to the nearest step; dropped off the grid a line is
	 * removed and a waiting marker goes back to its corner. Placing a waiting marker puts a new
	 * one in its corner.
	 */
	private void onDrop()
	{
		dragged = false;
		SliderPanel canvas = designer.gridCanvas;
		float position;
		float step;
		boolean onGrid;
		if (direction == 0)
		{
			int x = getX() + SIZE / 2 - canvas.getX();
			onGrid = x >= 0 && x < canvas.getWidth();
			position = designer.board.toUnitX(x);
			step = designer.board.getStepX();
		}
		else
		{
			int y = getY() + SIZE / 2 - canvas.getY();
			onGrid = y >= 0 && y < canvas.getHeight();
			position = designer.board.toUnitY(y);
			step = designer.board.getStepY();
		}

		if (onGrid)
		{
			if (!placed)
				designer.addLine(side, direction).reposition();
			setValue(Math.round(position / step) * step);
			updateLabels();
			designer.markDirty();
		}
		else if (placed)
		{
			designer.removeLine(this);
			designer.markDirty();
		}
		else
			reposition();
		designer.getContentPane().repaint();
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(COLORS[side]);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	/**
	 * The value label of a marker. A major line's number and its twin can be dragged to change the
	 * marker offsets; the twin is drawn upside down while the back marker is flipped.
	 */
	static class Label extends JComponent
	{
		private final Marker owner;
		private String text = "";
		private boolean rotated = false;
		private Label twin = null;

		Label(Marker owner, boolean draggable)
		{
			this.owner = owner;
			if (draggable)
			{
				MouseAdapter mouse = new MouseAdapter()
				{
					public void mouseDragged(MouseEvent e)
					{
						onDrag(e);
					}
				};
				addMouseMotionListener(mouse);
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
		}

		Label getTwin() { return twin; }

		void setRotated(boolean rotated)
		{
			this.rotated = rotated;
			if (twin != null)
				twin.repaint();
		}

		void setText(String text)
		{
			if (text.equals(this.text))
				return;
			this.text = text;
			setSize(getPreferredSize());
			repaint();
		}

		public java.awt.Dimension getPreferredSize()
		{
			FontMetrics metrics = getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", 0, 9));
			return new java.awt.Dimension(metrics.stringWidth(text) + 2, metrics.getHeight());
		}

		/**
		 * Moving the number sets the top (or left) offset, moving the twin the back offset.
		 */
		private void onDrag(MouseEvent e)
		{
			GridDesigner designer = owner.designer;
			SliderPanel canvas = designer.gridCanvas;
			boolean back = (this != owner.label);
			if (owner.direction == 0)
			{
				int y = getY() + e.getY();
				if (back)
					designer.setOffset(designer.board.toPixelY(canvas.bottom.getValue()) - y, true);
				else
					designer.setOffset(y - designer.board.toPixelY(canvas.top.getValue()), false);
			}
			else
			{
				int x = getX() + e.getX();
				if (back)
					designer.setLeftOffset(designer.board.toPixelX(canvas.right.getValue()) - x);
				else
					designer.setLeftOffset(x - designer.board.toPixelX(canvas.left.getValue()));
			}
			designer.markDirty();
			designer.repaintLines();
		}

		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setFont(getFont());
			g2.setColor(getForeground());
			// The twin of a number follows the flip of the back marker.
			if (owner.label.twin == this && owner.label.rotated)
				g2.rotate(Math.PI, getWidth() / 2.0, getHeight() / 2.0);
			g2.drawString(text, 1, g2.getFontMetrics().getAscent());
			g2.dispose();
		}
	}
}
