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
import py3d.shape.CircleHandle;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.DataPanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;

//==========================================================================================
//  public class ArcTool extends FormationTool
//==========================================================================================

/**
*  This is a tool that draws an arc from three specified parameters. The first
*  two parameters determine the chord, and the third parameter must be within
*  the arc.
*/

//------------------------------------------------------------------------------------------

public class ArcTool extends FormationTool {

  private DataPanel controlPanel;
	private static int DEFAULT_DATA_POINTS = 50;

	// Private data
	private float slope, intercept;
	/**
	 * Bisectors of the two chords chosen in updateTangents, each in the form x = intercept - slope
	 * * y.
	 */
	private float firstSlope, secondSlope;
	private float firstIntercept, secondIntercept;
	/**
	 * Set by computeLine on a vertical chord and cleared only at the start of updateTangents, so
	 * once set, later computeLine calls in the same update return at once.
	 */
	private boolean parallel;

	private double TWO_PI = Math.PI * 2.0;

	private int dataPoints = DEFAULT_DATA_POINTS;

	private Handle firstPoint;
	private Handle secondPoint;
	private Handle thirdPoint;

	private CircleHandle arc = null;

	/**
  * The constructor takes as input the TheaterView, the SplineEditor and the
  * ProgramStarter that this tool belongs to.
  *
  * @param  view        - a reference to the TheaterView that this
  *                       FormationTool belongs to.
  * @param  editor      - a reference to the spline editor drawing.
  * @param  parent      - a reference to the program starter that this
  *                       ArcTool belongs to. 
  */

public ArcTool() {
}

public ArcTool(TheaterView view, SplineEditor editor, ProgramStarter parent) {
		super("ArcTool", view, editor, parent);
	}

	public void attach(TheaterView view, SplineEditor editor, ProgramStarter parent) {

		super.attach(view, editor, parent);
		setIconName(parent.getSettings().getImageFile("arcTool.png"));
		setCaption("Arc Drawing Tool");
		setToolTipText("Arc drawing tool.");
	}

	/**
  * The following function computes the slope between the two input points and
  * the intercept of their perpendicular bisector, written as
  * x = intercept - slope * y. If the two points share the same x value, the
  * parallel flag is set and nothing is computed.
  *
  *
  * @param  start         - the first point determining the line.
  * @param  finish        - the second point determining the line.
  */

	private void computeLine(Point2F start, Point2F finish) {

		// A zero x difference makes the chord vertical, and the slope would divide by zero, so the
		// flag is set instead. This method only ever sets the flag, never clears it.
		if ((start.x - finish.x) == 0.0f)
			parallel = true;
		
		if (parallel) return;

		// For example, start (0,0) and finish (2,2) give slope 1 and intercept 1 + 1 = 2, which is
		// the bisector x = 2 - y through the midpoint (1,1).
		slope = (start.y - finish.y) / (start.x - finish.x);
	  intercept = 1/2f * (start.x - finish.x) / (start.x - finish.x) * (start.x + finish.x);
		intercept += 1/2f * (start.y - finish.y) / (start.x - finish.x) * (start.y + finish.y);
	}

	/**
  * The following function finds the center of the arc as the intersection of
  * the perpendicular bisectors of two chords through the three points, and
  * moves the arc handle to that location.
  *
  * When the first point shares its x value with another point, the pairing of
  * the points is changed. If a chord is still vertical, no action is taken.
  *
  *
  */

	private void updateTangents() {

		// Cleared once per update, so a vertical chord from an earlier placement does not block
		// this one.
		parallel = false;

		// Special cases where the first point is vertically aligned with the
		// second or the third point 

		if (firstPoint.x == secondPoint.x) {
			// These chords avoid the vertical first-second chord. If the third point also shares
			// the x value, parallel is set and the update stops below.
			computeLine(firstPoint, thirdPoint);
			firstSlope = slope;
			firstIntercept = intercept;
			computeLine(secondPoint, thirdPoint);
			secondSlope = slope;
			secondIntercept = intercept;
		}

		else if (firstPoint.x == thirdPoint.x) {
			// In this branch the second point differs in x from both others, so neither chord
			// through it is vertical.
			computeLine(secondPoint, firstPoint);
			firstSlope = slope;
			firstIntercept = intercept;
			computeLine(secondPoint, thirdPoint);
			secondSlope = slope;
			secondIntercept = intercept;
		}

		// And for everything else, use the chords from the first point

		else {
			// Neither chord through the first point is vertical here, but the second and third
			// points may still share an x value.
			computeLine(secondPoint, firstPoint);
			firstSlope = slope;
			firstIntercept = intercept;
			computeLine(thirdPoint, firstPoint);
			secondSlope = slope;
			secondIntercept = intercept;
		}

		// For any vertical chord, nothing more is to be done

		if (parallel) return;

		// We now compute the intersection of the two bisectors and move the arc
		// handle to that location.

		Point2F center = new Point2F();

		// From x = b1 - m1 * y = b2 - m2 * y it follows that y = (b2 - b1) / (m2 - m1). Equal
		// slopes, as for three collinear points, put y at 0 instead of dividing by zero.
		if ((secondSlope - firstSlope) == 0.0)
			center.y = 0.0f;
		else
			center.y = (secondIntercept - firstIntercept) / (secondSlope - firstSlope);

		// For example, the bisectors x = 2 - y and x = 0 + y meet at y = (0 - 2) / (-1 - 1) = 1,
		// and x = 1.
		center.x = secondIntercept - (secondSlope * center.y);

		// The arc handle must already exist; it is created on the third press, before the commit
		// that leads here.
		arc.attachTo(center);
	}

  /**
* The following function computes the new positions of the points to be drawn
* to create the arc. The start and finish angles are taken from the first and
* second points and adjusted so that the arc passes through the third point;
* the points are then spaced evenly from the start angle to the finish angle.
*
*
*/

	private void addArcPoints() {

		float cx = 0, cy = 0;

		// Compute the angle from the arc center to each handle

		double startAngle = arc.angleTo(firstPoint);
		double finishAngle = arc.angleTo(secondPoint);
		// The third angle only decides the direction of the sweep; the ends come from the first
		// and second points.
		double middleAngle = arc.angleTo(thirdPoint);

		// Special cases that determine the arc's direction. There are six
		// possible orders of the three angles. Two of them need no change.

		if ((startAngle < middleAngle) && (middleAngle < finishAngle) && (startAngle < finishAngle)) {
		}

		else if ((startAngle < middleAngle) && (middleAngle > finishAngle) && (finishAngle < startAngle))
			finishAngle += TWO_PI;

		else if ((startAngle > middleAngle) && (middleAngle < finishAngle) && (finishAngle < startAngle))
			finishAngle += TWO_PI;

		else if ((startAngle > middleAngle) && (middleAngle > finishAngle) && (finishAngle < startAngle)) {
		}

		else if ((startAngle > middleAngle) && (middleAngle < finishAngle) && (finishAngle > startAngle))
			startAngle += TWO_PI;

		else if ((startAngle < middleAngle) && (middleAngle > finishAngle) && (finishAngle > startAngle))
			startAngle += TWO_PI;

		drill.clearKnots();
		
		// The center is equidistant from all three handles, so the distance to the first one
		// serves as the radius.
		double r = arc.distanceTo(firstPoint);

		// After the cases above, the sweep passes middleAngle. For example, start 3.0, middle 3.1
		// and finish 0.5 make finish 6.78. A negative span runs with decreasing angle, and equal
		// angles match no case and are left unchanged.
		double arcSpan = finishAngle - startAngle;
    // dataPoints points include both ends, so there are dataPoints - 1 steps; with 50, each step
    // is a 49th of the span. This needs dataPoints of at least 2, or the step computes 0 / 0 and
    // gives NaN.
    int interval = dataPoints - 1;
		
		for (int i = 0; i <= interval; i++) {
			double angle = startAngle + arcSpan * i / interval;
			cx = arc.x + (new Float(r * Math.cos(angle))).floatValue();
			cy = arc.y + (new Float(r * Math.sin(angle))).floatValue();
			
			drill.addKnot(new Point2F(cx, cy));
		}
	}

	/**
* The following function draws a guide circle about the arc center through
* the first point.
*/

	private void drawCircleGuide(Graphics g) {

		g.setColor(Color.lightGray);

		float radius = arc.distanceTo(firstPoint);

		int numberOfSlices = 100;

		Point position, oldPosition = new Point(0,0);
		Point2F worldVector;

		// i from 0 to 100 gives 101 samples. The first only seeds oldPosition and the last lands
		// on the first, so 100 lines close the circle.
		for (int i = 0; i <= numberOfSlices; i++) {
			
			worldVector = new Point2F(arc.x + Math.sin(i * TWO_PI / numberOfSlices) * radius,
																arc.y + Math.cos(i * TWO_PI / numberOfSlices) * radius);
		  position = drill.view.toScreen(worldVector);
		  if (i > 0) g.drawLine(position.x, position.y, oldPosition.x, oldPosition.y);
		  oldPosition = position;
		}
	}

	private void drawTriangle(Graphics g) {

		g.setColor(Color.lightGray);

		// Screen positions of the two chord ends and the center, drawn as the triangle of the two
		// radii and the chord.
		Point start = firstPoint.getCenter();
		Point finish = secondPoint.getCenter();
		Point apex = arc.getCenter();

		g.drawLine(start.x, start.y, apex.x, apex.y);
		g.drawLine(apex.x, apex.y, finish.x, finish.y);
		g.drawLine(start.x, start.y, finish.x, finish.y);
	}

	/**
* The following function recomputes the affected actor points when the
* drawing has been modified. The arc control panel working values
* that are to be used, and how they should be applied are known here.
*/

	public void commitChanges() {

		// With fewer than two handles nothing is done; exactly two resets the spline, and three
		// rebuild the arc.
		int segments = drill.countMatching(1);
		if (segments < 2) return;
		
		// Fetch the preview panel and options

		ActorSelector panel = controlPanel.actorSelector;

		// When there are just two points, it is time to reset the spline

		if (segments == 2) 
			drill.sampleSpline();

		// Recompute the arc through the three points

		else if (segments == 3) {
			// The center goes first, since addArcPoints measures angles and radius from the arc
			// handle.
			updateTangents();
      addArcPoints();
		}

		// Take the series and its index from the panel where they are fixed, and
		// from the drawing otherwise
		
		FloatSeries series;
		int index;
			
		// Every one of the four fixed and unfixed combinations assigns both series and index before
		// setSeriesAt.
		if (panel.isPositionsLocked() & panel.isIntervalLocked()) {
			series = drill.view.createSeries(panel.getSpacing());
			index = panel.getPositionCount();
		}

		else if (panel.isPositionsLocked() & !panel.isIntervalLocked()) {
			index = panel.getPositionCount();
			series = new FloatSeries(drill.getSpacingFor(index));
		}

		else if (!panel.isPositionsLocked() & panel.isIntervalLocked()) {
			series = drill.view.createSeries(panel.getSpacing());
			index = drill.countSegmentsFor(series);
		} 	
			
		else {
			series = new FloatSeries(drill.getBaseLabel());
			index = drill.countSegmentsFor(series);
		}
			
		drill.distributeSeries(index, series);
		
		// Update the panel values that are not fixed from the drawing

		if (!panel.isPositionsLocked()) panel.setPositionCount(drill.getSegmentCount());
		if (!panel.isIntervalLocked()) panel.setSpacing(drill.view.toWorld(drill.getSpacing()));

		super.commitChanges();
	}

	/**
* The following function draws the guide circle and the triangle between the
* handles once all three points have been placed.
*/

	public void onSelectionRemoved(SelectionEvent info) {

		// Guides are drawn only once all three points exist, since they use the arc center.
		if (drill.countMatching(1) != 3) return;

		super.onSelectionRemoved(info);

		// Checked after the base call, so the base handling runs even when the tool is inactive or
		// read-only.
		if (!isActive() || isReadOnly()) return;

		Graphics g = info.getGraphics();

		drawCircleGuide(g);
		drawTriangle(g);
	}

	public void onPointerPressed(StageMouseEvent info) {

		super.onPointerPressed(info);
		if (info.isConsumed()) return;
		if (hasActiveEntity() || hasPendingTool()) return;

		if (drill.countMatching(1) == 0) 
			firstPoint = drill.findOrAdd(info.getStagePoint(), info.getViewPoint());

		else if (drill.countMatching(1) == 1) 
			secondPoint = drill.findOrAdd(info.getStagePoint(), info.getViewPoint());

		else if (drill.countMatching(1) == 2) {
			// Created before the third point and the commit, since updateTangents moves this
			// handle and addArcPoints reads it.
			arc = new CircleHandle(drill, new Point2F());
			arc.setFlags(2);
			drill.insertHandle(arc);

			thirdPoint = drill.findOrAdd(info.getStagePoint(), info.getViewPoint());
			commitChanges();
			
			// Restore the tool to its original settings

			revert();
			createTool();
		}

		// Or transfer an existing position to the open segment

		else if (activeTool != null && activeTool.getType() == 4)
			onPositionSelected((Connector)activeTool);
	}

	public void onStateChanged(PropertyEvent info) {

      // Get the values and instance names of the changing components

			if ("DataPoints".equals(info.getName())) {
			// A new point count rebuilds the arc at once.
			dataPoints = info.getCount();
      commitChanges();
			} else super.onStateChanged(info);
	}

	public boolean activate() {
		
		if (!super.activate()) return false;

		toolManager.getPageCache().loadRange(origin, position, "New Arc");

		// Create the data entry panel, lock the editor, and set up the panel for
		// demo mode or for the current selection.

		controlPanel = new DataPanel(view);

		drill.setLocked(true);
		drill.setDisplay(true, false);

		if (isDemoMode()) 
			controlPanel.showSideView();
		else {
			controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
			controlPanel.actorSelector.unlockPositions();
			controlPanel.showExpanded();
		}

		// Set the data point count, show the panel and attach the listeners.

    dataPoints = DEFAULT_DATA_POINTS;
    // Reset to the default on every activation, and the panel is given the same value, so a count
    // from an earlier use does not carry over.
    controlPanel.setDataPoints(dataPoints);

		showPanel(controlPanel, "Arc Tool Control Panel");
		controlPanel.refreshPoints();
		attachListeners(true);

		return true;
	}

	/**
* The following function runs before this ArcTool is deactivated.
*/

	public void cancelIfActive() {

		// If we are in demo mode, anchor the point placed by the control panel.

		if (isActive() && isDemoMode())
			drill.setLabels(controlPanel.arrowPanel.getSymbols(), controlPanel.arrowPanel.getColor());

		super.cancelIfActive();
	}
}
