package app.drill.toolbar;

import java.awt.Graphics;

import game.field.FloatSeries;
import game.field.Point2F;
import app.layout.Cell;
import py3d.editor.ElementList;
import py3d.editor.NodeGroup;
import py3d.editor.PathList;
import py3d.editor.SplineEditor;
import py3d.shape.CircleHandle;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.Connector;

/**
	Helper class maintaining a chain of formation layers.
	Vertex changes made on a layer are passed on to the following layers.
**/
public class FormationLayer
{
 	/**
 	 * Each layer forwards closing, vertex edits, drawing and hit tests to the next layer in the
 	 * chain.
 	 */
 	private FormationLayer next = null;
 	private FloatSeries forwardPath, reversePath, intersection;
 	private NodeGroup forwardSegments, reverseSegments;
 	private ElementList points;
	private CircleHandle outline = null;
 	private PathList renderer = null;
 	private SplineEditor editor;
 	private int limit;
 	private int start;
 	private int direction;
 	private boolean closed = false;
 	private final int MODE_NONE = 0;
 	private final int MODE_FLIP_X = 1;
 	private final int MODE_FLIP_Y = 2;
 	private final int MODE_FLIP_XY = 3;
 	private int mirrorMode = MODE_NONE;

 	public FormationLayer()
 	{
 	}

 	public FormationLayer(SplineEditor editor, int limit, int start, int direction)
 	{
 		init(editor, limit, start, direction);
 	}

 	/**
 	 * Creates new, empty groups and lists. The paths and the outline stay unset until update() is
 	 * called.
 	 */
 	synchronized public void init(SplineEditor editor, int limit, int start, int direction)
 	{
 		this.editor = editor;
 		this.limit = limit;
 		this.start = start;
 		this.direction = direction;

		forwardSegments = new NodeGroup(editor);
		forwardSegments.setSilent(true);

		reverseSegments = new NodeGroup(editor);
		reverseSegments.setSilent(true);

		points = new ElementList(editor);
		renderer = new PathList(editor);
		renderer.setVisible(true);
 	}

 	public FormationLayer next()
 	{
 		return next;
 	}

 	public void setNext(FormationLayer layer)
 	{
 		this.next = layer;
 	}

 	public FloatSeries getForwardPath()
 	{
 		return forwardPath;
 	}

 	public FloatSeries getIntersection()
 	{
 		return intersection;
 	}

 	public NodeGroup getForwardSegments()
 	{
 		return forwardSegments;
 	}

 	public ElementList getPoints()
 	{
 		return points;
 	}

 	public CircleHandle getOutline()
 	{
 		return outline;
 	}

 	// Next index in the walk direction, or -1 once past the limit.
 	private int nextIndex(int index)
 	{
 		// Example: start 2, direction 1, limit 4 gives -1 -> 3, 3 -> 4, 4 -> -1. Any direction
 		// other than 1 or -1 always gives -1.
 		int result = -1;
 		if (index == -1) // sets origin
 			index = start;
 		int newPosition = index + direction;

 		if (direction == 1 && newPosition <= limit)
 			result = newPosition;
 		if (direction == -1 && newPosition >= limit)
 			result = newPosition;

 		return result;
 	}

 	// Outlines builder
 	private void rebuildOutline()
 	{
 		points.clear();

 		Point2F lastPoint = null;
 		// Add first point in each direction
 		Cell nodeRef = forwardSegments.getCell(0);
 		Cell match = reverseSegments.findMatch(nodeRef);

 		int nextIndex = nextIndex(-1);
		// One single outgoing point
 		if (nextIndex == -1)
 		{
 			// The walk is empty when start already sits at the limit, so only the matched point is
 			// kept.
 			points.insertElement(new Handle(editor,match.position,match.getScreenPoint(editor.view)));
 		}
 		// Walk forward
 		while (nextIndex != -1)
 		{
 			editor.loadPage(nextIndex);
 			// Match the first node in the editor segments
 			Cell segment = editor.getSegments().findMatch(nodeRef);
 			// Skip if doubling back
			if (!segment.position.isSameAs(lastPoint))
				points.createElementAt(0, segment.position, segment.getScreenPoint(editor.view));
			// Update reference
			lastPoint = segment.position;
			// Next index
 			nextIndex = nextIndex (nextIndex);
 		}

 		// If no other forward node lies on the outline, use the forward nodes instead
 		if (points.size() > 1)
 		{
 			boolean isLoop = false;
 			for (int i = 1; i < forwardSegments.size(); i++)
 			{
 				nodeRef = forwardSegments.getCell(i);
 				for (int j = 0; j < points.size(); j++)
 				{
 					Handle point = points.getElement(j);
 					// The result counts as a loop as soon as any forward node other than the first
 					// lies inside an outline point.
 					if (point.hitTest(nodeRef.getScreenPoint(editor.view)))
 						isLoop = true;
 				}
 				if (isLoop)
 					break;
 			}
 			if (!isLoop)
			{ // build a Path instead
 				// Replaced by every forward node in order, followed by the matched point.
 				points.clear();
				int pointSize = forwardSegments.size();
 				for (int i = 0; i < pointSize; i++)
 				{
					nodeRef = forwardSegments.getCell(i);
					points.insertElement(new Handle(editor, nodeRef.position, nodeRef.getScreenPoint(editor.view)));
 				}

 				points.insertElement(new Handle(editor,match.position,match.getScreenPoint(editor.view)));
 			}
 		}

 		// Add a single handle at the matched position
 		outline = new CircleHandle(editor,match.position);
 		outline.setEnabled(true);
 	}

	// Hit test on this layer's outline, then on the following layers
	public FormationLayer hitTest(StageMouseEvent ev)
	{
		// Returns the first layer in the chain whose outline contains the location, or null if
		// none does.
		if (outline != null && outline.hitTest(ev.getPoint()))
			return this;
		else if (next != null)
			return next.hitTest(ev);
		return null;
	}

	// Draw the outline of this and the following layers
	public void drawOutline(Graphics g)
	{
		if (outline != null)
			outline.draw(g);
		if (next != null)
			next.drawOutline(g);
	}

 	// Distances between consecutive nodes
 	private FloatSeries buildDistances(NodeGroup nodeList)
 	{
	 	FloatSeries path = new FloatSeries();
 		// n nodes give n - 1 distances. Zero or one node gives an empty series.
 		int end = nodeList.size() - 1;
 		for (int i = 0; i < end; i++)
 		{
 			Cell p1 = nodeList.getCell(i);
 			Cell p2 = nodeList.getCell(i + 1);
 			path.appendValue(p1.position.distanceTo(p2.position));
 		}
 		return path;
 	}

 	public void setClosed(boolean enabled)
 	{
		closed = enabled;
 		if (next != null)
 			next.setClosed(enabled);
 	}

 	// Smooth coordinates on curves
 	private void smoothCurves()
 	{
		editor.clearKnots();

 		for (int i = 0; i < editor.count(); i++)
 		{
 			Handle p = editor.getPoint(i);
 			// Only points of type 1 that follow another point
 			if (p.hasType(1) && i > 0)
 			{
 				Point2F pp = editor.getPoint(i - 1);
 				float dist = p.distanceTo(pp);
 				// three intermediate points per unit of distance
 				int PTS_PER_UNIT = 3;
 				// Truncates, e.g. a distance of 2.5 gives 7 points at fractions 0/7 to 6/7, the
 				// first of which equals the previous point. Distances below 1/3 give none.
 				int points = new Float(dist * PTS_PER_UNIT).intValue();
 				for (int j = 0; j < points; j++)
 				{
 					// Interpolate between the previous point and this one
 					float nx = pp.x + (p.x - pp.x) * (((float) j) / points);
 					float ny = pp.y + (p.y - pp.y) * (((float) j) / points);

 					Point2F np = new Point2F(nx, ny);
 					// Marker indicates an intermediate point
 					editor.addKnot(np).order = i - 1;
 				}
 				editor.addKnot(p).order = i - 1;
 			}
 		}
 	}

 	/**
 	Rebuild the editor points, connectors and painted path from this layer.
 	**/
 	public void rebuild()
 	{
 		editor.clearPoints();
 		final int pointSize = points.size();
 		for (int i = 0; i < pointSize; i++)
 			editor.insertHandle(points.getElement(i));

 		// Smooth segments for closed shapes, else interpolated points
		if (closed && pointSize != 2)
			editor.sampleSpline();
		else
		{
			smoothCurves();
		}

 		// Add cached reverse points
		final int segSize = reverseSegments.size();
 		// reverseSegments is a copy of forwardSegments (see update), so both have the same size
 		// here.
 		for (int i = 0; i < segSize; i++)
 		{
 			Cell ref = forwardSegments.getCell(i);
 			Cell rev = reverseSegments.findMatch(ref);

			Connector inkPad = new Connector(editor, rev.position,rev.getScreenPoint(editor.view));
			inkPad.order = -1;
			editor.addKnotPoint(inkPad);
 		}
 		// Add all to group's native path for painting
 		renderer.clear();
 		int count = editor.getKnotCount();
 		for (int i = 0; i < count; i++)
 		{
 			renderer.addHandle(editor.getKnot(i));
 		}
 	}

 	public void setMirrorMode(int mode)
 	{
 		mirrorMode = mode;
 	}

 	// Mirror in place according to the mirror mode
 	Point2F mirror(Point2F point)
 	{
 		// Changes the given point itself and returns it. Flipping both axes is the same as a half
 		// turn.
 		if ((mirrorMode == MODE_FLIP_X) | (mirrorMode == MODE_FLIP_XY))
 			point.x = -point.x;
 		if ((mirrorMode == MODE_FLIP_Y) | (mirrorMode == MODE_FLIP_XY))
 			point.y = -point.y;

 		return point;
 	}

 	/**
 		index == -1 selects the last point
 	**/
 	public void insertVertex(int index, Point2F offset)
 	{
 		// Move the selected vertex by the offset
 		Handle prev = points.getElement(index);
 		if (index == -1)
 			prev = points.getElement(points.size() - 1);
 		// The same index is passed on unchanged, so every layer in the chain needs a vertex at
 		// that index.
 		prev.attachTo(new Point2F(prev.x + offset.x, prev.y + offset.y));

 		if (next != null)
 			next.insertVertex(index, mirror(offset));
 	}

 	/**
 	Insert in layers, keeping order
 	**/
 	public void insertHandle(int index, Handle point)
 	{
 		// Get offset between handles
 		Point2F offset = point.minus(points.getElement(index));
 		points.createElementAt(index, point, point.getCenter());

 		if (next != null)
 		{
 			// Match sibling positions with mirroring
 			Point2F match = next.points.getElement(index);
 			Point2F newPoint = mirror(offset);
 			if (match == null)
 			{
 				match = new Point2F(newPoint);
 			}
 			else
 			{
 				match = new Point2F(match.x + newPoint.x, match.y + newPoint.y);
 			}
 			Handle newHandle = new Handle(editor, match);

 			// Insert into next layer
 			next.insertHandle(index, newHandle);
 		}
 	}

 	public void removeVertex(int index)
 	{
 		Handle point = points.getElement(index);
 		if (index == -1)
 			point = points.getElement(points.size() - 1);
 		// The removal repeats at the same index in every following layer, so the layers keep equal
 		// counts.
 		points.removeAndNotify(point);
 		if (next != null)
 			next.removeVertex(index);
 	}

 	public int getPointCount()
 	{
 		return points.size();
 	}

 	public void drawHandles(Graphics g)
 	{
 		renderer.draw(g);
 		if (next != null)
 			next.drawHandles(g);
 	}

 	// Package selection into twin NodeGroup objects
 	/**
 	*	Collect the nodes with the given id and rebuild paths and outline
 	**/
 	public void update(short id)
 	{
 		// Collect points into forward node group
 		forwardSegments.clear();
 		reverseSegments.clear();
 		editor.selectedNodes.setGroupId(limit);
 		editor.selectedNodes.relink();

 		final int groupSize = editor.selectedNodes.size();
 		for (int i = 0; i < groupSize; i++)
 		{
 			Cell node = editor.selectedNodes.getCell(i);
 			if (node.getType() == id)
 			{
 				forwardSegments.addNode(node, true);
 				reverseSegments.addNode(node, true);
 			}
 		}

 		// For forward segments, group by transition direction
 		forwardSegments.setGroupId(limit);
 		forwardSegments.relink();
 		// Copy forwards to reverse (each has its sorted in its direction now)
 		reverseSegments.clear();
 		reverseSegments.copyFrom(forwardSegments);
 		reverseSegments.setGroupId(start);
 		reverseSegments.relink();
		// Fetch interval paths
		forwardPath = buildDistances(forwardSegments);
		reversePath = buildDistances(reverseSegments);
		intersection = reversePath.difference(forwardPath);

 		// Update outlines
		rebuildOutline();
 	}
}
