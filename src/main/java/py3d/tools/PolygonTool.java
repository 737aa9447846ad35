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
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.PolygonPanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;

//==========================================================================================
//  public class PolygonTool extends FormationTool
//==========================================================================================

/**
*  This tool allows the user to interactively create a regular polygon by
*  selecting a center point, then a vertex point. The vertices are computed
*  from the distance between these points, with the second point giving the
*  rotation angle of the first vertex. The number of points can then be
*  changed in the control panel.
*/

//------------------------------------------------------------------------------------------

public class PolygonTool extends FormationTool {

  private PolygonPanel controlPanel;

	// Private data

	private int dataPoints = 5;
	private double TWO_PI = Math.PI * 2.0;

	/**
	 * Center handle from the first press; the guide circle in onSelectionRemoved is drawn about
	 * it.
	 */
	private Handle centerPoint = null;

	/**
  * The constructor takes as input the TheaterView, the SplineEditor and the
  * ProgramStarter that this tool belongs to.
  *
  * @param  view        - a reference to the TheaterView that this
  *                       FormationTool belongs to.
  * @param  editor      - a reference to the spline editor drawing.
  * @param  parent      - a reference to the program starter that this
  *                       PolygonTool belongs to. 
  */

public PolygonTool() {
}

public PolygonTool(TheaterView view, SplineEditor editor, ProgramStarter parent) {
		super("PolygonTool", view, editor, parent);
	}

	public void attach(TheaterView view, SplineEditor editor, ProgramStarter parent) {

		super.attach(view, editor, parent);
		setIconName(parent.getSettings().getImageFile("polygonTool.png"));
		setCaption("Polygon Editing Tool");
		setToolTipText("Polygon drawing tool.");
	}

  /**
* The following function computes the new positions of the polygon vertices
* about the first point. With a side count of -1 the radius is the distance
* to the second point, otherwise it is derived from the count and the scale.
*/

	private void computeVertices(int sides, float scale) {

		// Based on the number of sides and their scale, compute the radius

		Point2F origin = drill.getPoint(0);

		double radius;

		// A given count treats sides * scale as the circumference, so 6 sides of 2 give 12 / 2π,
		// about 1.91.
		if (sides != -1) 
			radius = sides * scale / TWO_PI;

		else radius = origin.distanceTo(drill.getPoint(1));

		// Vector from the second point to the center, the reverse of the direction to the first
		// vertex.
		Point2F vertex = origin.minus(drill.getPoint(1));

		// Determine the start angle of the outer vertex, and turn the side to
		// face downward if the "first on top" checkbox is checked.

		double startAngle = Math.atan2(new Float(vertex.x).doubleValue(),
																	 new Float(vertex.y).doubleValue());
		// atan2 takes x first, matching x = sin and y = cos in the loop below. Subtracting π turns
		// the angle toward the second point, so the first vertex lands on it. With first-on-top
		// the angle is fixed at π, and the second point's direction is ignored.
		if (controlPanel.isFirstOnTop())
			startAngle = Math.PI;
		else startAngle -= Math.PI;

		// Iterate the vertices about the radius positions with the specified
		// count. The side angle is determined by the total angle swept, and
		// the number of sides.

		drill.clearKnots();

    float px, py;
		int interval = this.dataPoints;

		// i runs from 0 to dataPoints inclusive, so dataPoints + 1 points are appended and the
		// last repeats the first to close the outline; 5 gives 6 points. dataPoints must be above
		// 0, or the angle step divides by zero.
		for (int i = 0; i <= interval; i++) {
			px = origin.x + (new Float(radius * Math.sin(i * TWO_PI / interval + startAngle))).floatValue();
			py = origin.y + (new Float(radius * Math.cos(i * TWO_PI / interval + startAngle))).floatValue();

			drill.addKnot(new Point2F(px, py));
		}
	}

	/**
* The following function computes the polygon vertices using the distance
* between the two handles as the radius.
*/

	private void computeDefaultVertices() {

		// Vertex count is -1 to indicate that the vector length is to be used
		// instead, and side length is zero to indicate that it is not yet
		// determined either way.

		computeVertices(-1, 0.0f);
	}

	/**
* The following function recomputes the affected actor points when the
* drawing has been modified. The polygon control panel working values
* that are to be used, and how they should be applied are known here.
*/

	public void commitChanges() {

		// Runs only with exactly the center and vertex handles placed.
		if (drill.countMatching(1) != 2) return;
		
		// Fetch the preview panel and options

		ActorSelector panel = controlPanel.actorSelector;

		int index;
		float value;

		// Only with both ends fixed are the panel index and target used as side count and side
		// length; otherwise the radius comes from the two handles.
		if (panel.isPositionsLocked() & panel.isIntervalLocked()) {
			index = panel.getPositionCount();
			value = drill.view.measure(panel.getSpacing());
			computeVertices(index, value);
		}

		else if (panel.isPositionsLocked() & !panel.isIntervalLocked()) {
			computeDefaultVertices();
			index = panel.getPositionCount();
			value = drill.getSpacingFor(index + 1);
		}

		else if (!panel.isPositionsLocked() & panel.isIntervalLocked()) {
			computeDefaultVertices();
			value = drill.view.measure(panel.getSpacing());
			index = drill.countSegments(value) - 1;
		} 	
			
		else {
			computeDefaultVertices();
			value = drill.getBaseLabel();
			index = 	drill.countSegments(value) - 1;
		}
		
		if (controlPanel.isOffsetChecked()) {
			FloatSeries series = new FloatSeries(value);
			// The offset series keeps half the value as its base, so 4 gives a base of 2.
			series.baseValue = value * 0.5f;
			drill.distributeSeries(index, series);
		} else drill.distributeSegments(index, value);
		
		// Update the panel values that are not fixed from the drawing

		if (!panel.isPositionsLocked()) panel.setPositionCount(drill.getSegmentCount());
		if (!panel.isIntervalLocked()) panel.setSpacing(drill.view.toWorld(drill.getSpacing()));

		super.commitChanges();
	}

  /**
* The following function draws a construction circle about the center handle
* through the input point, by sampling its perimeter.
*/

	private void drawRadiusGuide(Graphics g, Point2F side) {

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

	/**
* The following function draws the radius line and the guide circle once
* both points have been placed.
*/

	public void onSelectionRemoved(SelectionEvent info) {

		// Draws only when both handles exist; editor points 0 and 1 are the center and the vertex.
		if (drill.countMatching(1) != 2) return;

		super.onSelectionRemoved(info);

		if (!isActive() || isReadOnly()) return;

		Graphics g = info.getGraphics();

		// Draw the line from the center of the polygon, then the outer bubble
		// located at the end of the edge.

		g.setColor(Color.lightGray);

		Point start = drill.getPoint(0).getCenter();
		Point finish = drill.getPoint(1).getCenter();

		g.drawLine(start.x, start.y, finish.x, finish.y);

		drawRadiusGuide(g, drill.getPoint(1));
	}

	public void onPointerPressed(StageMouseEvent info) {

		super.onPointerPressed(info);
		if (info.isConsumed()) return;
		if (hasActiveEntity()) return;

		if (drill.countMatching(1) == 0) {
			centerPoint = drill.findOrAdd(info.getStagePoint(), info.getViewPoint());
			centerPoint.setVisible(true);
			centerPoint.setSelectable(true);
		}

		else if (drill.countMatching(1) == 1) {
			// The center handle is visible and selectable only between the first and second press.
			centerPoint.setVisible(false);
			centerPoint.setSelectable(false);

			drill.findOrAdd(info.getStagePoint(), info.getViewPoint());
			// Committed with both handles in place, then the tool is reset for the next polygon.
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

		if (info.getName() == "DataPoints") {
			// Each of the three panel changes handled here rebuilds the vertices.
			dataPoints = info.getCount();
      commitChanges();

		} else if (info.getName() == "OffsetInterval")
      commitChanges();

		else if (info.getName() == "FirstOnTop")
			commitChanges();

		else super.onStateChanged(info);
	}

	public boolean activate() {
		
		if (!super.activate()) return false;

		toolManager.getPageCache().loadRange(origin, position, "New Polygon");

		// Create the data entry panel, lock the editor, and set up the panel for
		// demo mode or for the current selection.

		controlPanel = new PolygonPanel(view);

		drill.setLocked(true);
		drill.setDisplay(true, false);
		
		if (isDemoMode()) 
			controlPanel.showPreview();
		else {
			// Outside demo mode the panel count starts from the size of the current selection.
			controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
			controlPanel.actorSelector.unlockPositions();
			controlPanel.showHandles();
		}

		// Show the panel and attach the listeners.

		showPanel(controlPanel, "Polygon Tool Control Panel");
 		controlPanel.resetSides();
		attachListeners(true);

		return true;
	}

	/**
* The following function runs before this PolygonTool is deactivated.
*/

	public void cancelIfActive() {

		// If we are in demo mode, anchor the point placed by the control panel.

		if (isActive() && isDemoMode())
			drill.setLabels(controlPanel.arrowPanel.getSymbols(), controlPanel.arrowPanel.getColor());

		super.cancelIfActive();
	}
}
