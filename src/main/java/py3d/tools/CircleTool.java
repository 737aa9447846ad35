package py3d.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import game.field.FloatSeries;
import game.field.Point2F;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.shape.ScaleHandle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.CircleToolPanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;

//==========================================================================================
//  public class CircleTool extends FormationTool
//==========================================================================================

/**
*  This tool allows the user to draw a circle by selecting a center point and
*  an edge point. When the circle lock is off, the handle placed between them
*  sets the second radius, and an oval is drawn instead.
*/

//------------------------------------------------------------------------------------------

public class CircleTool extends FormationTool {

  private CircleToolPanel controlPanel;

	// Private data

	private static int DEFAULT_POINTS = 100;
	private int dataPoints = DEFAULT_POINTS;

	private double TWO_PI = Math.PI * 2.0;

	/**
	 * Shown in place of the center handle when the circle lock is off.
	 */
	private ScaleHandle handle;
	private Handle centerPoint;
	private Handle edgePoint;
	/**
	 * Null until the second press.
	 */
	private Handle oppositePoint = null;

	/**
  * The constructor takes as input the TheaterView, the SplineEditor and the
  * ProgramStarter that this tool belongs to.
  *
  * @param  view        - a reference to the TheaterView that this
  *                       FormationTool belongs to.
  * @param  editor      - a reference to the spline editor drawing.
  * @param  parent      - a reference to the program starter that this
  *                       CircleTool belongs to.
  */

public CircleTool() {
}

public CircleTool(TheaterView view, SplineEditor editor, ProgramStarter parent) {
		super("CircleTool", view, editor, parent);
	}

	public void attach(TheaterView view, SplineEditor editor, ProgramStarter parent) {

		super.attach(view, editor, parent);
		setIconName(parent.getSettings().getImageFile("circleTool.png"));
		setCaption("Circle Drawing Tool");
		setToolTipText("Circle drawing tool.");
	}

	/**
* The following function computes the points of the circle, or of the oval
* when the circle lock is off, about the center point. With an index of -1
* the radius is the distance to the second point, otherwise it is derived
* from the index and the scale.
*/

   private void computeCircle(int index, float scale) {

		// With a given index, index * scale is treated as the circumference, so 10 * 3 gives 30 /
		// 2π, about 4.77.
		double width, height;
		
		// Lock on uses one radius for both axes. Lock off takes the x semi-axis from the edge
		// handle and the y semi-axis from the opposite handle, which must already exist.
		if (controlPanel.isLockToCircle()) {
		 
			// Draw a circle, with the radius taken from the panel values when given.
			
			if (index != -1) 
				width = index * scale / TWO_PI;

			else width = centerPoint.distanceTo(drill.getPoint(1));
			
			height = width;
			
		} else {
			
			// Draw an oval
			
		  width = edgePoint.distanceTo(centerPoint);
		  height = oppositePoint.distanceTo(centerPoint);
		}
						
		// Vector from the second point to the center; atan2 takes x first to match x = sin and y =
		// cos below, and subtracting π points the first vertex at the second point.
		Point2F vertex = centerPoint.minus(drill.getPoint(1));

		// Determine the start angle of the outer vertex, and turn the side to
		// face downward if the "first on top" checkbox is checked.

		double startAngle = Math.atan2(new Float(vertex.x).doubleValue(),
																	 new Float(vertex.y).doubleValue());
		// With first-on-top the angle is fixed at π, and the second point's direction is ignored.
		if (controlPanel.isFirstOnTop())
			startAngle = Math.PI;
		else startAngle -= Math.PI;

		// Iterate the vertices about the radius positions with the specified
		// count. The side angle is determined by the total angle swept, and
		// the number of sides.

		drill.clearKnots();

		int interval = this.dataPoints;
		
		// width scales only sin and height only cos, so the oval's axes stay along x and y
		// whatever the start angle. There are dataPoints + 1 points with the last repeating the
		// first, so 100 gives 101, and dataPoints must be above 0.
		for (int i = 0; i <= interval; i++) {

			// Plot the vertex point
			float px = centerPoint.x + (new Float(width * Math.sin(i * TWO_PI / interval + startAngle))).floatValue();
			float py = centerPoint.y + (new Float(height * Math.cos(i * TWO_PI / interval + startAngle))).floatValue();
 	    drill.addKnot(new Point2F(px, py));
		}
		
		// Linked only after the points are rebuilt.
		drill.rotateKnot(centerPoint, handle.getAngle());
	 }

  /**
* The following function computes the circle points using the distance
* between the center and the second point as the radius.
*/

	private void computeDefaultCircle() {
		computeCircle(-1, 0.0f);
	}

	private void drawGuide(Graphics g, Point2F side) {

		g.setColor(Color.lightGray);

		float radius = centerPoint.distanceTo(side);

		int numberOfSlices = 100;

		Point position, oldPosition = new Point(0,0);
		Point2F worldVector;

		// 101 samples; the first only seeds oldPosition and the last meets the first, giving 100
		// closing lines.
		for (int i = 0; i <= numberOfSlices; i++) {
			
			worldVector = new Point2F(centerPoint.x + Math.sin(i * TWO_PI / numberOfSlices) * radius,
																centerPoint.y + Math.cos(i * TWO_PI / numberOfSlices) * radius);
		  position = drill.view.toScreen(worldVector);
		  if (i > 0) g.drawLine(position.x, position.y, oldPosition.x, oldPosition.y);
		  oldPosition = position;
		}
	}

	private void drawDiameter(Graphics g) {

		g.setColor(Color.lightGray);

		Point start = drill.getPoint(0).getCenter();
		Point finish = drill.getPoint(1).getCenter();

		g.drawLine(start.x, start.y, finish.x, finish.y);
	}

  /**
* The following function recomputes the affected actor points when the
* drawing <u>or</u> the preview panel values have been modified. The
* circle control panel working values that are to be used, and how they
* should be applied are covered here.
*/

	public void commitChanges() {

		// Does nothing until more than two matching handles exist.
		if (drill.countMatching(1) <= 2) return;

		// Fetch the preview panel and options

		ActorSelector panel = controlPanel.actorSelector;

		// Take the index and value from the panel where they are fixed, and
		// from the drawing otherwise

		int index;
		float value;

		// Only with both ends fixed are the panel index and target used for the radius; otherwise
		// it comes from the handles.
		if (panel.isPositionsLocked() & panel.isIntervalLocked()) {
			index = panel.getPositionCount();
			value = drill.view.measure(panel.getSpacing());
			computeCircle(index, value);
		}

		else if (panel.isPositionsLocked() & !panel.isIntervalLocked()) {
			computeDefaultCircle();
			index = panel.getPositionCount();
			value = drill.getSpacingFor(index + 1);
		}

		else if (!panel.isPositionsLocked() & panel.isIntervalLocked()) {
			computeDefaultCircle();
			value = drill.view.measure(panel.getSpacing());
			index = drill.countSegments(value) - 1;
		} 	
			
		else {
			computeDefaultCircle();
			value = drill.getBaseLabel();
			index = 	drill.countSegments(value) - 1;
		}
		
		// Store the value, as an offset series when offset spacing is chosen
			
		if (controlPanel.isOffsetSpacing()) {
			FloatSeries series = new FloatSeries(value);
			// The offset series keeps half the value as its base, so 4 gives a base of 2.
			series.baseValue = value * 0.5f;
			drill.distributeSeries(index, series);
		} else {
			drill.distributeSegments(index, value);
		}
		
		// Update the panel values that are not fixed from the drawing

		if (!panel.isPositionsLocked()) panel.setPositionCount(drill.getSegmentCount());
		if (!panel.isIntervalLocked()) panel.setSpacing(drill.view.toWorld(drill.getSpacing()));

		super.commitChanges();
	}

	/**
* The following function draws the first segment, the diameter and the
* guide circles once all points have been placed.
*/

	public void onSelectionRemoved(SelectionEvent info) {

		// Guides need all three points, because the opposite guide reads oppositePoint.
		if (drill.countMatching(1) != 3) return;

		super.onSelectionRemoved(info);

		if (!isActive() || isReadOnly()) return;

		Graphics g = info.getGraphics();

		// Highlight the first segment

		py3d.editor.NodeChain segments = drill.getSegments();

		// The first segment is painted in magenta only when a segment exists.
		if (!segments.isEmpty()) {
		  g.setColor(new Color(0xff, 0x00, 0xff));
		  segments.getCell(0).drawMarker(g, drill.view, 11);
	 }

		// Then draw the diameter and the guide circles

		drawDiameter(g);
		drawGuide(g, edgePoint);
		
		// The second guide, through the opposite handle, is drawn only for an oval.
		if (!controlPanel.isLockToCircle())
			drawGuide(g, oppositePoint);
	}

	public void onPointerDrag(StageMouseEvent info) {

		super.onPointerDrag(info);

		if (activeTool == null) return;

		// Move the other handles along with a dragged center or scale handle,
		// then recompute the circle positions.

		if (activeTool == centerPoint) {
			// A dragged center carries the edge, opposite and scale handles along, and the circle
			// is rebuilt. The edge and opposite handles exist only after the second press.
			if (edgePoint != null) edgePoint.addPoint(activeTool.getOriginInView());
		  if (oppositePoint != null) oppositePoint.addPoint(activeTool.getOriginInView());
			handle.addPoint(activeTool.getOriginInView());
			commitChanges();
		}

		if (activeTool == handle && activeTool.isHitState(1)) {
			// A dragged scale handle carries the other three handles along in the same way.
			if (edgePoint != null) edgePoint.addPoint(activeTool.getOriginInView());
		  if (oppositePoint != null) oppositePoint.addPoint(activeTool.getOriginInView());
			centerPoint.addPoint(activeTool.getOriginInView());				
			commitChanges();
		}
	}

	public void onPointerPressed(StageMouseEvent info) {

		super.onPointerPressed(info);
		if (info.isConsumed()) return;
		if (hasActiveEntity()) return;

		if (drill.countMatching(1) == 0) {
			centerPoint = drill.findOrAdd(info.getStagePoint(), info.getViewPoint());
			// The center and scale handles show in opposite modes: the center when locked, the
			// scale handle when unlocked.
			centerPoint.setVisible(controlPanel.isLockToCircle());
			handle = (ScaleHandle)drill.insertHandle(new ScaleHandle(drill, info.getStagePoint()));
			handle.setVisible(!controlPanel.isLockToCircle());
			
		} else if (drill.countMatching(1) == 1) {
			edgePoint  = drill.findOrAdd(info.getStagePoint(), info.getViewPoint());
			
			// Add a handle at the midpoint between the center and the edge
			oppositePoint = drill.findOrAddAt(centerPoint.midpoint(edgePoint));
			// Starting at the midpoint makes a new oval's y semi-axis half its x semi-axis.
			oppositePoint.setVisible(!controlPanel.isLockToCircle());			
			
			// Committed after the edge and opposite handles exist, since computeCircle reads both
			// when unlocked.
			commitChanges();
			
			// Restore the tool to its original settings
			
			revert();
		}

		// Or transfer an existing position to the open segment

		else if (activeTool != null && activeTool.getType() == 4)
			onPositionSelected((Connector)activeTool);
	}

	/**
* The following function is called when a panel value changes. The name of
* the changed value decides how the display is updated.
*/

	public void onStateChanged(PropertyEvent info) {

	  // Get the values and instance names of the changing components

		if (info.getName() == "DataPoints") {
			dataPoints = info.getCount();
      commitChanges();

		} else if (info.getName() == "OffsetInterval")
      commitChanges();

		else if (info.getName() == "FirstOnTop")
			commitChanges();
		
		else if (info.getName() == "CircleLock") {
			// The null checks let the lock be toggled before the handles are placed. Visibility
			// follows the same rules as on the first and second press.
			if (centerPoint != null) 
				centerPoint.setVisible(controlPanel.isLockToCircle());
			
			if (handle != null) 
			  handle.setVisible(!controlPanel.isLockToCircle());
			
			if (oppositePoint != null) 
				oppositePoint.setVisible(!controlPanel.isLockToCircle());
			
			commitChanges();
			
		} else super.onStateChanged(info);
	}

	/**
* The following function is called when the tool is activated; it creates
* the control panel and shows it.
*/

	public boolean activate() {

		if (!super.activate()) return false;
		
		toolManager.getPageCache().loadRange(origin, position, "New Circle");

		// Create the data entry panel, lock the editor, and set up the panel for
		// demo mode or for the current selection.

		controlPanel = new CircleToolPanel(view);
		drill.setLocked(true);
		drill.setDisplay(true, false);

		if (isDemoMode()) 
			controlPanel.showOvalPanel();
		else {
			controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
			controlPanel.actorSelector.unlockPositions();
			controlPanel.showExpanded();
		}

		// Set the data point count, show the panel and attach the listeners.

    dataPoints = DEFAULT_POINTS;
    // Reset to 100 on every activation, and the panel is given the same count.
    controlPanel.setDataPointCount(dataPoints);

		showPanel(controlPanel, "Circle Tool Control Panel");
 		controlPanel.resetCircle();
		attachListeners(true);

		return true;
	}

	/**
* The following function runs before this CircleTool is deactivated.
*/

	public void cancelIfActive() {

		// If we are in demo mode, anchor the point placed by the control panel.

		if (isActive() && isDemoMode())
			drill.setLabels(controlPanel.arrowPanel.getSymbols(), controlPanel.arrowPanel.getColor());

		super.cancelIfActive();
	}
}
