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
import py3d.picking.SegmentHit;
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
	private IntervalOptionsPanel optionsPanel;
	private Point dragStart = null;
	private Point dragEnd = null;
	private CircleHandle centerHandle = null;
	private FloatSeries baseSeries = null;
	private FloatSeries currentSeries = null;

	public FixedFloatTool()
	{
	}

	public FixedFloatTool(TheaterView pView,
						  SplineEditor pEditor,
						  ProgramStarter pStarter)
	{
		super("FixedFloatTool", pView, pEditor, pStarter);
	}

	public void attach(TheaterView pView,
					   SplineEditor pEditor,
					   ProgramStarter pStarter)
	{
		super.attach(pView, pEditor, pStarter);
		setIcon(pStarter.getSettings().loadIcon("fixedIntervalTool.png"));
		setCaption("Fixed Interval Float Editing Tool");
		setToolTipText("Fixed Interval Float editing tool.");
		setEnabled(false);
	}

	private void addCenterHandle()
	{
		editor.removeMatching(8);
		// The center handle goes on the middle point by integer division; 7 points give index 3.
		int index = editor.getPolyline().pointCount() /2;
		Cell nodeCell = editor.getCell(index);
		centerHandle = new CircleHandle(editor, nodeCell.position, 8, Color.blue);
		centerHandle.setSelectable(true);
		centerHandle.setMovable(false);
		centerHandle.cellIndex = index;
		editor.addHandle(centerHandle);
	}

	private void rebuildPolylines()
	{
		editor.removeMatching(32);
		for (int i = 0; i < editor.selectedNodes.size(); i++)
		{
			Handle polyline = new Polyline(editor, anchorIndex, cursorIndex, i);
			polyline.setVisible(optionsPanel.isShowPaths());
			polyline.setEnabled(false);
			editor.addHandle(polyline);
		}
		computeLengths();
	}

	private void configureShowPaths()
	{
		editor.setSelectable(true);

		if(optionsPanel.isShowPaths())
			editor.applyFlags(Integer.MAX_VALUE);
		else
			editor.applyFlags(25);

		// Axis lock is the inverse of the symbols option; keep this in step with the ShowSymbols
		// handler.
		editor.setAxisLock(!optionsPanel.isShowSymbols(), optionsPanel.isShowSymbols());
		editor.setPreviewing(true);
		editor.setShowHandles(false);
	}

	private void configureDefaults()
	{
		editor.setShowHandles(true);

		if(isPreviewBridgesEnabled())
			editor.applyFlags(32);
		else
			editor.setSelectable(false);

		editor.setAxisLock(false, false);
		editor.setPreviewing(false);
	}

	private void updateCenterHandle()
	{
		Cell cell = editor.getCell(centerHandle.cellIndex);
		if (cell == null)
			return;

		// While it is dragged, the handle stays under the pointer instead of snapping back to its
		// cell.
		if (!centerHandle.isDragging())
		{
			centerHandle.attachTo(cell.position);
		}
	}

	private void moveCenterHandle()
	{
		// Rebinds the center handle to the polyline cell it now lies on, and notifies only when
		// that cell changed. If it lies on no cell, nothing happens.
		Cell cell = editor.getPolyline().findCell(centerHandle);
		if (cell == null)
		{
			return;
		}
		int lastCell = centerHandle.cellIndex;
		centerHandle.cellIndex = editor.getPolyline().indexOf(cell);
		if (!centerHandle.isDragging())
		{
			centerHandle.attachTo(cell.position);
		}
		if(centerHandle.cellIndex != lastCell)
			editor.notifyPoints();
	}

	private void deleteHalfHandles()
	{
		// The ends are always kept. With 6 handles, indices 4 and 2 are removed, leaving 0, 1, 3
		// and 5. Walking downwards keeps removals from shifting indices not yet visited. With
		// fewer than 3 handles there is nothing between the ends.
		int handleCount = editor.countHandles(1);
		if (handleCount < 3)
		{
			return;
		}
		boolean every2nd = true;
		for (int i = handleCount - 2; i > 0; i--)
		{
			if (every2nd)
				editor.removeHandle(editor.getPoint(i));
			every2nd = every2nd ? false : true;
		}
		editor.notifyPoints();
	}

	private void selectInRect(Point startPoint,
							  Point endPoint)
	{
		// Swaps the corners into top-left and bottom-right order, which rewrites the Points passed
		// in. Bounds are strict, so handles on the border stay, and index 0 is never visited.
		if (editor.countHandles(1) > 2)
		{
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
			int sz = editor.getCount();
			boolean everyOther = true;
			for (int i = sz - 1; i > 0; i--)
			{
				Handle handle = editor.getPoint(i);
				if (handle.hasFlag(1))
				{
					// the last matching handle is always kept
					if (everyOther)
					{
						everyOther = false;
						continue;
					}
					Point point = handle.getCenter();
					if (point.x > startPoint.x
							&& point.x < endPoint.x
							&& point.y > startPoint.y
							&& point.y < endPoint.y)
					{
						editor.removeHandle(handle);
					}
				}
			}
		}
		editor.notifyPoints();
	} // end selectInRect

	private void nudgeBy(Point2F delta)
	{
		// A zero delta returns without notifying.
		if (delta.isZero())
			return;
		Point2F delta2 = delta;
		int sz = editor.getSegmentSize();
		int i = 0;

		for (; i < sz; i++)
		{
			editor.getPoint(i).moveBy(delta2);
		}
		editor.notifyPoints();
	}

	private void computeLengths()
	{
		Handle[] handles = editor.findHandles(32);
		// The reported length is the longest segment of any polyline times the number of steps
		// between anchor and cursor; anchor 2 and cursor 6 give a factor of 4.
		int multiplier = Math.abs(anchorIndex - cursorIndex);
		float lengthMax = 0f;
		for (int i = 0; i < handles.length; i++)
		{
			Polyline p = (Polyline) handles[i];
			float lengthTemp = p.maxSegment();
			lengthMax = Math.max(lengthMax, lengthTemp);
			// For example, spacing 90 and a longest segment of 3 give 108, so the path turns red.
			if (lengthTemp * 36f > editor.getSpacing())
				p.setColor(Color.red);
			else
				p.setColor(Color.gray);
		}
		Connector lengthNotifer = new Connector(editor, 0f);
		lengthNotifer.setValue(lengthMax * multiplier);
		editor.addConnector(lengthNotifer);
	}

	private void refreshIntervals()
	{
		if (optionsPanel.isCurvedPath())
		{
			editor.selectNodes();
		}
		else
		{
			editor.clearAll();
		}
		if (optionsPanel.isLockInterval())
		{
			editor.applySplit(baseSeries);
		}
		else
		{
			editor.resample();
		}
		updateCenterHandle();		
	}

	public void setBridgesVisible(boolean pShow)
	{
		if (editor.canUndo())
		{
			editor.stashNodes(anchorIndex);
			return;
		}
		else if (anchorIndex == cursorIndex
				&& pShow)
		{
			editor.moveHandle(anchorIndex, pendingPoint);
			return;
		}
		editor.stashNodes(anchorIndex);

		// With the interval locked there is no target series. Otherwise the current series becomes
		// the one interpolated toward.
		if(optionsPanel.isLockInterval())
		{
			currentSeries = null;
		}
		else
		{
			currentSeries = editor.getPolyline().getSeries();
		}

		int index = nextIndex(-1);
		int currentSegment = cursorIndex;

		while (index != -1)
		{
			editor.setHovered(index, editor.selectedNodes);
			editor.hoveredNodes.select(currentSegment);
			// A current segment 4 steps from the anchor gives a rate of 0.25.
			float rate = 1.0f / Math.abs(currentSegment - anchorIndex);
			interpolateCells(rate);

			float progress = progressFor(index);
			setPreviewPosition(progress);

			if (index == anchorIndex
					&& pShow)
			{
				editor.moveHandle(index, pendingPoint);
			}
			else
			{
				editor.stashNodes(index);
			}
			// The next rate uses the distance from the segment just visited.
			currentSegment = index;
			index = nextIndex(index);
		}

		if (optionsPanel.isCurvedPath())
		{
			editor.selectNodes();
		}
		else
		{
			editor.clearAll();
		}

		rebuildPolylines();
		super.setBridgesVisible(pShow);
	}

	private void interpolateCells(float rate)
	{
		for (int i = 0; i < editor.getSegmentSize(); i++)
		{
			Cell cell = editor.selectedNodes.getAt(i);
			Cell hovered = editor.hoveredNodes.findNext(cell);
			// Cells with no next hovered cell keep their place.
			if (hovered == null)
				continue;
			Point2F p0 = hovered.position;
			Point2F p1 = cell.position;
			// Rate 0 yields the hovered position and rate 1 the selected one.
			Point2F p = new Point2F(
					p0.x + (p1.x - p0.x) * rate,
					p0.y + (p1.y - p0.y) * rate);

			Cell source = editor.getPolyline().findNextCell(cell);
			source.moveTo(p, editor.view.toStage(p));
		}
	}

	private void setPreviewPosition(float progress)
	{
		editor.clearPoints();
		// baseSeries is set in onRevert and centerHandle in addCenterHandle; both must exist
		// before any preview.
		FloatSeries nextSeries = baseSeries.interpolate(currentSeries, progress);
		int center = centerHandle.cellIndex;
		placeAlongSeries(nextSeries, center);
	}

	// lays the cells out along the path at the series' intervals,
	// first backwards from the pivot, then forwards
	private void placeAlongSeries(FloatSeries series, int pivotSegment)
	{
		editor.placeAt(true, true);
		// Both passes start at knot pivot+1 and cell pivot, so each pass places the pivot cell at
		// that knot.
		int i = pivotSegment + 1;
		int j = pivotSegment;
		float distanceFromStart = 0.0f;		

		while (i >= 1 && j >= 0)
		{
			Point2F p0 = editor.getKnot(i);
			Point2F p1 = editor.getKnot(i - 1);

			// Zero-length segments are skipped; they would also divide by zero in the direction
			// below.
			if (p0.isSameAs(p1))
			{
				i--;
				continue;
			}

			float segmentLength = p0.distanceTo(p1);
			float extra = segmentLength - distanceFromStart;			

			// The spot lies beyond this segment, so move on and carry the remainder. A length of 3
			// with 5 to go leaves 2 on the next segment.
			if (extra < 0.0f)
			{
				i--;
				distanceFromStart = Math.abs(extra);
				continue;
			}
			
			Point2F delta = new Point2F((p1.x - p0.x) / segmentLength * distanceFromStart, 
										(p1.y - p0.y) / segmentLength * distanceFromStart);
			Point2F cellPoint = new Point2F(p0.x + delta.x, p0.y + delta.y);									
			// Going backwards, cell j is spaced from the previous cell by interval j-1; going
			// forwards, by interval j.
			distanceFromStart += series.valueAt(j - 1);
			Cell cell = editor.getCell(j);
			
			// Cells past the end are skipped but still use up an interval.
			if (cell != null)
			{
				cell.moveTo(cellPoint, editor.view);
			}
			j--;
		}

		i = pivotSegment + 1;
		j = pivotSegment;
		distanceFromStart = 0.0f;

		while (i < editor.getKnotCount() - 1 && j < editor.getSegmentSize())
		{			
			Point2F p0 = editor.getKnot(i);
			Point2F p1 = editor.getKnot(i + 1);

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
			Cell cell = editor.getCell(j);
			
			if (cell != null)
			{
				cell.moveTo(cellPoint, editor.view);
			}
			j++;
		}

		editor.notifyVoid();
	}


	public void nudgeSelection(String pDirection)
	{
		tracker.trackEvent("EditToolArrowKeys");
		super.nudgeSelection(pDirection);

		if (pDirection == "LEFT")
			nudgeBy(new Point2F(-editor.view.scaleToView(1.0f), 0.0f));

		if (pDirection == "RIGHT")
			nudgeBy(new Point2F(editor.view.scaleToView(1.0f), 0.0f));

		if (pDirection == "UP")
			nudgeBy(new Point2F(0.0f, -editor.view.scaleToView(1.0f)));

		if (pDirection == "DOWN")
			nudgeBy(new Point2F(0.0f, editor.view.scaleToView(1.0f)));
	}

	public void onStateChanged(PropertyEvent pEvent)
	{
		super.onStateChanged(pEvent);

		if (pEvent.getName() == "DelHalf")
			deleteHalfHandles();

		if (pEvent.getName() == "Curved")
		{
			// Intervals are rebuilt first so the replay uses the new layout.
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
            editor.setAxisLock(!optionsPanel.isShowSymbols(), optionsPanel.isShowSymbols());
		}
	}

	public void onPointerPressed(StageMouseEvent pEvent)
	{
		super.onPointerPressed(pEvent);

		if (pEvent.isConsumed())
			return;

		tracker.trackEvent("FixedIntervalFloatHandle");

		if (!hasActiveEntity())
		{
			if (editor.countHandles(1) > 0)
			{
				// A shift-click on empty stage inserts a point after the hit segment. The press
				// also starts a rubber-band rectangle.
				if (pEvent.isShiftDown())
				{
					SegmentHit entry = editor.getHandle(pEvent.getStageLocation());
					if (entry != null)
					{
						editor.addPoint(entry.order + 1, pEvent.getModelPoint(), pEvent.getViewPoint());
						editor.notifyPoints();
					}
				}
				dragStart = pEvent.getPoint();
			}
		}
		else if (activeTool != null
				&& activeTool.getKind() == 1)
		{
			if (pEvent.isShiftDown())
			{
				editor.removeHandle(activeTool);
				// Cleared so later drag events don't act on the removed handle.
				activeTool = null;
				editor.notifyPoints();
			}
		}
	}

	public void onPointerDrag(StageMouseEvent pEvent)
	{
		super.onPointerDrag(pEvent);

		// Flag 16 re-runs the preview, flag 8 moves the center handle, any other entity only
		// notifies, and an empty-area drag grows the rectangle.
		if (activeTool != null
			&& activeTool.hasFlag(16))
		{
			refreshIntervals();
			setBridgesVisible(false);
		}
		else if (activeTool != null
			     && activeTool.hasFlag(8))
        {
            moveCenterHandle();
        }
		else if (hasActiveEntity())
        {
            editor.notifyPoints();
        }
        else
		{
			dragEnd = pEvent.getPoint();
			editor.notifyLength();
		}
	}

	public void onPointerRelease(StageMouseEvent pEvent)
	{
		super.onPointerRelease(pEvent);
		moveCenterHandle();

		// Only a drag that started on empty stage sets both corners. They are cleared afterwards
		// so the next click starts fresh.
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
			// min and abs normalise the rectangle, since the drag can go in any direction.
			graphics.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y, dragEnd.y), Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd.y - dragStart.y));
		}
	}

	public void onInputChanged(ViewStateEvent pEvent)
	{
		super.onInputChanged(pEvent);

		if(isPreviewMode())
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
		editor.clearHandles();
		editor.storeHidden();
		editor.selectedNodes.select(cursorIndex);
		editor.selectedNodes.deselectAll();
		editor.onRevert();
		// baseSeries is read after the first revert, with only the cursor index selected.
		// addCenterHandle must come before setBridgesVisible, which reads its cell index.
		baseSeries = editor.getPolyline().getSeries();
		editor.selectedNodes.select(anchorIndex);
		editor.hoveredNodes.select(cursorIndex);
		editor.selectedNodes.deselectAll();
		editor.resetAll();
		editor.onRevert();
		addCenterHandle();
		initDefaults();
		editor.clearAll();
		configureShowPaths();
		setBridgesVisible(false);
	}

	public void onSelectionChanged(SelectionEvent pEvent)
    {
        super.onSelectionChanged(pEvent);

		if (!hasSelection())
		{
			setEnabled(false);
		}
		else
		{
			// The tool is enabled only when the selected nodes are not blank.
			setEnabled(!editor.selectedNodes.isBlank());
		}
	}

	public boolean activate()
	{
		if(!super.activate())
			return false;
		// The undo entry is recorded before onRevert changes the editor. The options panel must
		// exist first, since onRevert reads it.
		toolManager.getHistory().recordChange(cursorIndex, anchorIndex, "Undo Fixed Interval Float");
		optionsPanel = new IntervalOptionsPanel(tracker);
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

		// Drops a half-finished rectangle so it doesn't carry into the next activation.
		dragStart = null;
		dragEnd = null;
	}
}
