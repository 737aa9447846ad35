/*
 * Moves the cells between the origin page and the current position along a path, spaced by a
 * series of intervals, and writes one preview page per intermediate step. onRevert, called from
 * activate, captures the origin group's spacing as baseSeries. It then makes the origin group the
 * hovered reference and the current-position group the selection, and places a center pivot
 * handle. setBridgesVisible walks the steps from computeStep, blending cells from the previous
 * page toward the target and laying them out around the pivot with a series blended between
 * baseSeries and currentSeries, then saves each page. Mouse, keyboard and option-panel events
 * change the points and rerun that preview.
 */
package py3d.tools;

import game.field.FloatSeries;
import game.field.Point2F;
import app.layout.Cell;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.shape.Polyline;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.IntervalOptionsPanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;

public class FixedFloatTool extends PreviewBridgeOption
{
	/**
	 * Created in activate; every option query reads it, so the private helpers assume activate has
	 * run.
	 */
	private IntervalOptionsPanel optionsPanel;
	/**
	 * Rubber-band corners in pointer coordinates: dragStart is set on a press over empty space and
	 * dragEnd on drag, and both are cleared after release or deactivate.
	 */
	private Point dragStart = null;
	private Point dragEnd = null;
	/**
	 * Pivot handle whose ref1 holds the index of the segment cell it marks; setPreviewPosition
	 * passes that index to placeAlongSeries as the first cell placed.
	 */
	private CircleHandle centerHandle = null;
	/**
	 * Built in onRevert from the origin group's path and used as the starting spacing for every
	 * preview page.
	 */
	private FloatSeries baseSeries = null;
	/**
	 * Rebuilt in each setBridgesVisible pass from the current segments when the interval is
	 * unlocked, and set to null when it is locked; setPreviewPosition blends baseSeries toward it.
	 */
	private FloatSeries currentSeries = null;

	public FixedFloatTool()
	{
	}

	public FixedFloatTool(TheaterView theater,
						  SplineEditor splineEditor,
						  ProgramStarter starter)
	{
		super("FixedFloatTool", theater, splineEditor, starter);
	}

	public void attach(TheaterView theater,
					   SplineEditor splineEditor,
					   ProgramStarter starter)
	{
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("fixedIntervalTool.png"));
		setCaption("Fixed Interval Float Editing Tool");
		setToolTipText("Fixed Interval Float editing tool.");
		// Starts disabled; onSelectionChanged enables it once the selection is not empty.
		setEnabled(false);
	}

	private void addCenterHandle()
	{
		// Removing every type-8 handle first leaves a single center handle.
		drill.removeMatching(8);
		// Integer division picks the middle cell, e.g. 7 segments give index 3 and 6 segments also
		// give index 3.
		int index = drill.getSegments().size() /2;
		Cell nodeCell = drill.getSegment(index);
		centerHandle = new CircleHandle(drill, nodeCell.position, 8, Color.blue);
		centerHandle.setSelectable(true);
		// Selectable but not movable; pointer drags on it still reach moveCenterHandle, which
		// re-targets ref1.
		centerHandle.setMovable(false);
		centerHandle.ref1 = index;
		drill.insertHandle(centerHandle);
	}

	private void rebuildPolylines()
	{
		// Old type-32 polylines are removed first, so each call leaves one per selected node for
		// computeLengths to recolour.
		drill.removeMatching(32);
		for (int i = 0; i < drill.selectedNodes.size(); i++)
		{
			Handle polyline = new Polyline(drill, position, origin, i);
			polyline.setVisible(optionsPanel.isShowPaths());
			polyline.setEnabled(false);
			drill.insertHandle(polyline);
		}
		computeLengths();
	}

	private void configureShowPaths()
	{
		drill.setAllFlags(true);

		// With paths shown every flag is applied, otherwise a narrower flag set.
		if(optionsPanel.isShowPaths())
			drill.applyFlags(Integer.MAX_VALUE);
		else
			drill.applyFlags(25);

		// Both display modes are driven by the same checkbox, so exactly one of them is on.
		drill.setDisplay(!optionsPanel.isShowSymbols(), optionsPanel.isShowSymbols());
		drill.setNodesHighlighted(true);
		drill.setLocked(false);
	}

	private void configureDefaults()
	{
		// Read-only counterpart of configureShowPaths: locks the drill, turns off display and
		// highlighting, and keeps only type-32 flags while preview bridges are enabled.
		drill.setLocked(true);

		if(isPreviewBridgesEnabled())
			drill.applyFlags(32);
		else
			drill.setAllFlags(false);

		drill.setDisplay(false, false);
		drill.setNodesHighlighted(false);
	}

	private void updateCenterHandle()
	{
		Cell cell = drill.getSegment(centerHandle.ref1);
		// A null cell means ref1 names no segment; the handle is then left where it is.
		if (cell == null)
			return;

		// During a drag the handle is not pulled back, so it follows the pointer until release.
		if (!centerHandle.isDragging())
		{
			centerHandle.attachTo(cell.position);
		}
	}

	private void moveCenterHandle()
	{
		// Re-targets the pivot to the segment cell under the handle; with no cell there the
		// previous index stays. Listeners are notified only when the index changes, not on every
		// drag event.
		Cell cell = drill.getSegments().findCellAt(centerHandle);
		if (cell == null)
		{
			return;
		}
		int lastCell = centerHandle.ref1;
		centerHandle.ref1 = drill.getSegments().indexOf(cell);
		if (!centerHandle.isDragging())
		{
			centerHandle.attachTo(cell.position);
		}
		if(centerHandle.ref1 != lastCell)
			drill.notifyPoints();
	}

	private void deleteHalfHandles()
	{
		// Removes every other interior type-1 point and keeps the first and the last. With 6
		// points, indices 4 and 2 go and 0, 1, 3 and 5 stay. Walking from high to low index means
		// a removal never shifts an index still to be visited.
		int handleCount = drill.countMatching(1);
		if (handleCount < 3)
		{
			return;
		}
		boolean every2nd = true;
		for (int i = handleCount - 2; i > 0; i--)
		{
			if (every2nd)
				drill.removePoint(drill.getPoint(i));
			every2nd = every2nd ? false : true;
		}
		drill.notifyPoints();
	}

	private void selectInRect(Point startPoint,
							  Point endPoint)
	{
		// Despite the name, this deletes the type-1 points strictly inside the dragged rectangle,
		// apart from index 0 and the highest-index type-1 point. It runs only with more than two
		// such points, but listeners are notified either way.
		if (drill.countMatching(1) > 2)
		{
			// The corner swaps change the caller's Points in place; onPointerRelease discards them
			// right after.
			if (startPoint.x > endPoint.x)
			{
				int x = startPoint.x;
				startPoint.x = endPoint.x;
				endPoint.x = x;
			}
			if (startPoint.y > endPoint.y)
			{
				int y = startPoint.y;
				startPoint.y = endPoint.y;
				endPoint.y = y;
			}
			int sz = drill.getSegmentSize();
			boolean everyOther = true;
			// Scanning downward keeps the lower indices valid after each removal.
			for (int i = sz - 1; i > 0; i--)
			{
				Handle handle = drill.getPoint(i);
				if (handle.hasType(1))
				{
					// the last matching handle is always kept
					if (everyOther)
					{
						everyOther = false;
						continue;
					}
					Point point = handle.getCenter();
					// Strict comparisons leave points lying on the rectangle's edge in place.
					if (point.x > startPoint.x
							&& point.x < endPoint.x
							&& point.y > startPoint.y
							&& point.y < endPoint.y)
					{
						drill.removePoint(handle);
					}
				}
			}
		}
		drill.notifyPoints();
	} // end selectInRect

	private void nudgeBy(Point2F delta)
	{
		// A zero delta skips the notification as well.
		if (delta.isZero())
			return;
		int sz = drill.getSegmentSize();
		int i = 0;

		// Every segment point moves by the same delta, so the whole formation shifts together.
		for (; i < sz; i++)
		{
			drill.getPoint(i).addPoint(delta);
		}
		drill.notifyPoints();
	}

	private void computeLengths()
	{
		Handle[] handles = drill.getHandlesWithType(32);
		// The longest polyline segment is scaled by the number of steps between origin and
		// position, e.g. 0.5 with origin 2 and position 6 gives 2.0.
		int multiplier = Math.abs(position - origin);
		float lengthMax = 0f;
		for (int i = 0; i < handles.length; i++)
		{
			Polyline p = (Polyline) handles[i];
			float lengthTemp = p.maxSegment();
			lengthMax = Math.max(lengthMax, lengthTemp);
			// After scaling by 36, a segment longer than the drill spacing turns its polyline red.
			if (lengthTemp * 36f > drill.getSpacing())
				p.setColor(Color.red);
			else
				p.setColor(Color.gray);
		}
		// The maximum is published through a temporary Connector passed to notifySelected.
		Connector lengthNotifer = new Connector(drill, 0f);
		lengthNotifer.setValue(lengthMax * multiplier);
		drill.notifySelected(lengthNotifer);
	}

	private void refreshIntervals()
	{
		// Rebuilds the path from the spline or from straight knots. It then re-places the cells at
		// baseSeries spacing when the interval is locked, or by resampling otherwise, and finally
		// re-snaps the pivot handle.
		if (optionsPanel.isCurvedPath())
		{
			drill.sampleSpline();
		}
		else
		{
			drill.rebuildKnotIndex();
		}
		if (optionsPanel.isLockInterval())
		{
			drill.placeAlongPath(baseSeries);
		}
		else
		{
			drill.resample();
		}
		updateCenterHandle();		
	}

	public void setBridgesVisible(boolean pShow)
	{
		// While an undo is available, only the current page is saved and no preview is generated.
		if (drill.canUndo())
		{
			drill.savePage(position);
			return;
		}
		else if (position == origin
				&& pShow)
		{
			drill.savePage(position, direction);
			return;
		}
		drill.savePage(position);

		if(optionsPanel.isLockInterval())
		{
			currentSeries = null;
		}
		else
		{
			currentSeries = drill.getSegments().buildPath();
		}

		// computeStep(-1) gives the first page index and -1 ends the walk; currentSegment is the
		// page the blend starts from, beginning at origin.
		int index = computeStep(-1);
		int currentSegment = origin;

		while (index != -1)
		{
			// The target page's cells go into selectedNodes, and the page just left becomes
			// hoveredNodes, the start of the blend.
			drill.loadCells(index, drill.selectedNodes);
			drill.hoveredNodes.setGroupId(currentSegment);
			// The share of the remaining distance covered this step: origin 0 and position 4 give
			// 0.25, then 1/3 starting from page 1.
			float rate = 1.0f / Math.abs(currentSegment - position);
			interpolateCells(rate);

			// getFraction gives this page's progress, which is used to blend the two spacing
			// series.
			float progress = getFraction(index);
			setPreviewPosition(progress);

			// Only the page at position carries the direction, and only when pShow is set.
			if (index == position
					&& pShow)
			{
				drill.savePage(index, direction);
			}
			else
			{
				drill.savePage(index);
			}
			currentSegment = index;
			index = computeStep(index);
		}

		// After the last page the path and polylines are rebuilt from the cells as they now stand.
		if (optionsPanel.isCurvedPath())
		{
			drill.sampleSpline();
		}
		else
		{
			drill.rebuildKnotIndex();
		}

		rebuildPolylines();
		super.setBridgesVisible(pShow);
	}

	/**
	 * Moves each cell the given fraction from its hoveredNodes match toward its selectedNodes
	 * position: rate 0.25 from (0,0) to (8,4) gives (2,1). Cells without a hovered match are
	 * skipped.
	 */
	private void interpolateCells(float rate)
	{
		for (int i = 0; i < drill.getSegmentSize(); i++)
		{
			Cell cell = drill.selectedNodes.getCell(i);
			Cell hovered = drill.hoveredNodes.findMatch(cell);
			if (hovered == null)
				continue;
			Point2F p0 = hovered.position;
			Point2F p1 = cell.position;
			Point2F p = new Point2F(
					p0.x + (p1.x - p0.x) * rate,
					p0.y + (p1.y - p0.y) * rate);

			// The result is written to the matching cell in the drill's segments.
			Cell source = drill.getSegments().findMatch(cell);
			source.setPosition(p, drill.view.toScreen(p));
		}
	}

	private void setPreviewPosition(float progress)
	{
		// Rebuilds the knots from the current cells, blends baseSeries toward currentSeries by
		// progress, and lays the cells out around the pivot cell.
		drill.rebuildKnots();
		FloatSeries nextSeries = baseSeries.interpolate(currentSeries, progress);
		int center = centerHandle.ref1;
		placeAlongSeries(nextSeries, center);
	}

	// lays the cells out along the path at the series' intervals,
	// first backwards from the pivot, then forwards
	private void placeAlongSeries(FloatSeries series, int pivotSegment)
	{
		drill.extendKnots(true, true);
		// Knot pivot+1 is the starting point of both passes, so the pivot cell lands on it at
		// offset zero.
		int i = pivotSegment + 1;
		int j = pivotSegment;
		float distanceFromStart = 0.0f;		

		// distanceFromStart is the offset from knot i toward the next knot visited. An overrun
		// carries on, e.g. a segment of length 10 with offset 12 continues 2 units into the
		// following segment.
		while (i >= 1 && j >= 0)
		{
			Point2F p0 = drill.getKnot(i);
			Point2F p1 = drill.getKnot(i - 1);

			// Coincident knots are skipped, so the direction never divides by a zero length.
			if (p0.isSameAs(p1))
			{
				i--;
				continue;
			}

			float segmentLength = p0.distanceTo(p1);
			float extra = segmentLength - distanceFromStart;			

			if (extra < 0.0f)
			{
				i--;
				distanceFromStart = Math.abs(extra);
				continue;
			}
			
			Point2F delta = new Point2F((p1.x - p0.x) / segmentLength * distanceFromStart, 
										(p1.y - p0.y) / segmentLength * distanceFromStart);
			Point2F cellPoint = new Point2F(p0.x + delta.x, p0.y + delta.y);									
			// Spacing between cells j-1 and j comes from valueAt(j-1) here; the forward pass uses
			// valueAt(j).
			distanceFromStart += series.valueAt(j - 1);
			Cell cell = drill.getSegment(j);
			
			if (cell != null)
			{
				cell.setPosition(cellPoint, drill.view);
			}
			j--;
		}

		i = pivotSegment + 1;
		j = pivotSegment;
		distanceFromStart = 0.0f;

		// Once the knots run out the loop ends, and the remaining cells keep their positions.
		while (i < drill.getKnotCount() - 1 && j < drill.getSegmentSize())
		{			
			Point2F p0 = drill.getKnot(i);
			Point2F p1 = drill.getKnot(i + 1);

			if (p0.isSameAs(p1))
			{
				i++;
				continue;
			}

			float segmentLength = p0.distanceTo(p1);
			float extra = segmentLength - distanceFromStart;			

			if (extra < 0.0f)
			{
				i++;
				distanceFromStart = Math.abs(extra);
				continue;
			}			

			Point2F delta = new Point2F((p1.x - p0.x) / segmentLength * distanceFromStart, 
										(p1.y - p0.y) / segmentLength * distanceFromStart);
			Point2F cellPoint = new Point2F(p0.x + delta.x, p0.y + delta.y);									
			distanceFromStart += series.valueAt(j);
			Cell cell = drill.getSegment(j);
			
			if (cell != null)
			{
				cell.setPosition(cellPoint, drill.view);
			}
			j++;
		}

		drill.notifyVoid();
	}


	/**
	 * Each arrow key shifts all segment points by one screen unit converted to drill units; UP is
	 * negative y, as in screen coordinates.
	 */
	public void nudgeSelection(String pDirection)
	{
		view.setStatus("EditToolArrowKeys");
		super.nudgeSelection(pDirection);

		if (pDirection == "LEFT")
			nudgeBy(new Point2F(-drill.view.toUnits(1.0f), 0.0f));

		if (pDirection == "RIGHT")
			nudgeBy(new Point2F(drill.view.toUnits(1.0f), 0.0f));

		if (pDirection == "UP")
			nudgeBy(new Point2F(0.0f, -drill.view.toUnits(1.0f)));

		if (pDirection == "DOWN")
			nudgeBy(new Point2F(0.0f, drill.view.toUnits(1.0f)));
	}

	public void onStateChanged(PropertyEvent pEvent)
	{
		// Each option redoes only what it affects: Curved and IntervalLock re-place the cells and
		// regenerate the pages, ShowPaths refreshes flags and polylines, and DelHalf thins the
		// points.
		super.onStateChanged(pEvent);

		if (pEvent.getName() == "DelHalf")
			deleteHalfHandles();

		if (pEvent.getName() == "Curved")
		{
			refreshIntervals();
			setBridgesVisible(false);
		}

		if (pEvent.getName() == "ShowPaths")
		{
			configureShowPaths();
			rebuildPolylines();
		}

		if (pEvent.getName() == "IntervalLock")
		{
			refreshIntervals();
			setBridgesVisible(false);
		}

		if (pEvent.getName() == "ShowSymbols")
		{
            drill.setDisplay(!optionsPanel.isShowSymbols(), optionsPanel.isShowSymbols());
		}
	}

	public void onPointerPressed(StageMouseEvent pEvent)
	{
		super.onPointerPressed(pEvent);

		if (pEvent.isConsumed())
			return;

		view.setStatus("FixedIntervalFloatHandle");

		// In empty space with points present, shift inserts a point after the nearest knot's
		// order, and any such press starts a rubber band.
		if (!hasActiveEntity())
		{
			if (drill.countMatching(1) > 0)
			{
				if (pEvent.isShiftDown())
				{
					py3d.ui.Connector entry = drill.nearestKnot(pEvent.getStageLocation());
					if (entry != null)
					{
						drill.createAt(entry.order + 1, pEvent.getStagePoint(), pEvent.getViewPoint());
						drill.notifyPoints();
					}
				}
				dragStart = pEvent.getPoint();
			}
		}
		else if (activeTool != null
				&& activeTool.getType() == 1)
		{
			if (pEvent.isShiftDown())
			{
				drill.removePoint(activeTool);
				activeTool = null;
				drill.notifyPoints();
			}
		}
	}

	public void onPointerDrag(StageMouseEvent pEvent)
	{
		super.onPointerDrag(pEvent);

		// Dragging a type-16 handle regenerates intervals and pages on every drag event; type 8 is
		// the center handle; dragging empty space extends the rubber band.
		if (activeTool != null
			&& activeTool.hasType(16))
		{
			refreshIntervals();
			setBridgesVisible(false);
		}
		else if (activeTool != null
			     && activeTool.hasType(8))
        {
            moveCenterHandle();
        }
		else if (hasActiveEntity())
        {
            drill.notifyPoints();
        }
        else
		{
			dragEnd = pEvent.getPoint();
			drill.notifyLength();
		}
	}

	public void onPointerRelease(StageMouseEvent pEvent)
	{
		super.onPointerRelease(pEvent);
		// Each release re-targets the pivot first, then applies a pending rubber band.
		moveCenterHandle();

		if (dragEnd != null
				&& dragStart != null)
		{
			selectInRect(dragStart, dragEnd);
			dragStart = null;
			dragEnd = null;
		}

	}

	public void onSelectionCleared(SelectionEvent pEvent)
	{
		super.onSelectionCleared(pEvent);
		refreshIntervals();
		setBridgesVisible(false);
	}

	public void onSelectionAdded(SelectionEvent pEvent)
	{
		Graphics graphics = pEvent.getGraphics();
		if (dragEnd != null
			&& dragStart != null)
		{
			// Corners are normalized, so dragging up or left still gives a positive width and
			// height.
			graphics.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y, dragEnd.y), Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd.y - dragStart.y));
		}
	}

	public void onInputChanged(ViewStateEvent pEvent)
	{
		super.onInputChanged(pEvent);

		if(isReadOnly())
		{
			configureDefaults();
		}
		else
		{
			configureShowPaths();
		}
	}

	public void onRevert()
	{
		drill.restoreTempNodes();
		drill.storeHidden();
		// Order matters: the origin group is selected first so that buildPath captures its
		// spacing. Selection then switches to the position group, with origin as the hovered
		// reference, before the pivot is placed and the preview is rebuilt.
		drill.selectedNodes.setGroupId(origin);
		drill.deselectAll();
		drill.selectNodes();
		baseSeries = drill.getSegments().buildPath();
		drill.selectedNodes.setGroupId(position);
		drill.hoveredNodes.setGroupId(origin);
		drill.deselectAll();
		drill.rebuildNodes();
		drill.selectNodes();
		addCenterHandle();
		configureDefaults();
		drill.rebuildKnotIndex();
		configureShowPaths();
		setBridgesVisible(false);
	}

	public void onSelectionChanged(SelectionEvent pEvent)
    {
        super.onSelectionChanged(pEvent);

		if (!isWasSelected())
		{
			setEnabled(false);
		}
		else
		{
			// Enabled only when the tool was selected and selectedNodes is not empty.
			setEnabled(!drill.selectedNodes.isEmpty());
		}
	}

	public boolean activate()
	{
		if(!super.activate())
			return false;
		// The origin-to-position range is loaded under the undo label before onRevert, whose
		// preview saves those pages.
		toolManager.getPageCache().loadRange(origin, position, "Undo Fixed Interval Float");
		optionsPanel = new IntervalOptionsPanel(view);
		optionsPanel.setShowPaths(!isReadOnly());
		onRevert();
		showPanel(optionsPanel, "Fixed Interval Tool Control Panel");
		sendToolCommand("FixedIntervalFloatTool");
		attachListeners(true);
		return true;
	}

	public void deactivate()
	{
		super.deactivate();

		dragStart = null;
		dragEnd = null;
	}
}
