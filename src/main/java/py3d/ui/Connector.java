package py3d.ui;

import app.drill.board.BoardImage;
import game.field.Point2F;
import py3d.editor.SplineEditor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A control point that keeps its screen position and a small hit box.
 */
public class Connector extends Point2F
{
	/**
	 * Replaced on each updatePosition by an 8x8 box centred on the screen position.
	 */
	Rectangle hitBox = new Rectangle(0, 0, 0, 0);
	public Point position = new Point(0, 0);
	public int order = 0;
	SplineEditor editor;
	
	public Connector(SplineEditor editor)
	{
		this.editor = editor;
	}
	
	public Connector(SplineEditor editor, Point2F location, Point screenPosition)
	{
		this(editor);
		setPosition(location, screenPosition);
	}
	
	/**
	 * Copies the 2D point; the screen position object is shared.
	 */
	public Connector(Connector whom)
	{
		this(whom.editor);
		setPosition(whom.copyPoint(), whom.position);
	}
	
	public Point2F copyPoint()
	{
		return new Point2F(x, y);
	}
	
	public void drawTo(Graphics g, Connector whom)
	{
		if (whom == null)
			return;
		g.drawLine(whom.position.x, whom.position.y, position.x, position.y);
	}
	
	/**
	 * Edges don't count: for a position of (100, 50) the box spans 96..104, and only x 97..103 and
	 * y 47..53 hit.
	 */
	public boolean hitTest(Point where)
	{
		if ((where.x > hitBox.x) && 
			(where.x < (hitBox.x + hitBox.width)) &&
			(where.y > hitBox.y) && 
			(where.y < (hitBox.y + hitBox.height)))
			return true;
		return false;
	}
	
	public void placeAt(Point2F location, BoardImage view)
	{
		setPosition(location, view.toScreen(location));
	}
	
	/**
	 * Unlike updatePosition, this notifies the editor, so use it when a move should reach
	 * notifyLength.
	 */
	public void setPosition(Point2F location, Point screenPosition)
	{
		updatePosition(location, screenPosition);
		editor.notifyLength();
	}

	public void updatePosition(Point2F location, Point screenPosition)
	{
		setFrom(location);
		position = screenPosition;
		hitBox = new Rectangle(position.x - 4, position.y - 4, 8, 8);
	}
	
	public void updateFromView(BoardImage view)
	{
		position = view.toScreen(this);
		hitBox = new Rectangle(position.x - 4, position.y - 4, 8, 8);
		editor.notifyLength();
	}
	
	public void updateAtView(Point2F center, BoardImage view)
	{
		Point2F location = addPoint(center);
		updatePosition(location, view.toScreen(location));
	}
	
	/**
	 * Keeps the distance to center and sets the angle to the current angle less toAngle; the editor
	 * is not notified.
	 */
	public void moveByAngle(Point2F center, double toAngle)
	{
		double totalDistance = center.distanceTo(this);
		double totalAngle = center.angleTo(this);
		double ourAngle = totalAngle - toAngle;
		double dx = Math.cos(ourAngle) * totalDistance;
		double dy = Math.sin(ourAngle) * totalDistance;
		Point2F location = new Point2F(
					center.x+new Double(dx).floatValue(), 
					center.y+new Double(dy).floatValue());
		updatePosition(location, editor.view.toScreen(location));
	}
}
