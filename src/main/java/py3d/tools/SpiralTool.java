package py3d.tools;

import game.field.Point2F;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.SpiralPanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Spiral drawing tool
 */
public class SpiralTool extends FormationTool {

    private SpiralPanel controlPanel;   //!< Spiral Control Panel.
    private int pointCount = 40;        //!< Number of points in the spiral


    /*
      Constructors & Initializers
     */

    public SpiralTool() {

    }

    public SpiralTool(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
        super("SpiralTool", view, splineEditor, starter);
    }

    public void attach(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
        super.attach(view, splineEditor, starter);

        setIconName(starter.getSettings().getImageFile("spiralTool.png"));
        setCaption("Spiral Drawing Tool");
        setToolTipText("Spiral drawing tool.");
    }

    /*
     Processing
     */

    /* Connects a series of knots together to form a circular spiral. The knots expand outwards
     * from a center, and move in a specific direction of rotation.
     */
    private void buildSpiralPoints() {
        drill.clearKnots();

        Point2F startPoint = drill.getPoint(0);
        // Point 0 is the center and its distance to point 1 is the outer radius, which the last
        // appended point reaches.
        float spiralRadius = drill.getPoint(0).distanceTo(drill.getPoint(1));

        // Attained angle in radians
        double spiralAngle = 0.0;
        // Both branches start the sweep pointing at point 1. The reversed form puts cos on x and
        // sin on y and turns with rising angle; the other swaps sin and cos around a mirrored
        // start angle and turns the opposite way.
        if (controlPanel.isReversed()) {
            spiralAngle = startPoint.angleTo(drill.getPoint(1));
        } else {
            spiralAngle = (PI / 2.0) - (startPoint.angleTo(drill.getPoint(1)));
        }

        // The spiral starts at its center
        drill.addKnot(startPoint);

        // The number of half turns to make; default to 2 if no loops are specified
        double loopCount = controlPanel.getLoops() * 2.0;
        // A zero loop setting falls back to one full turn. A negative one leaves pointCount below
        // 2, so only the center is appended.
        if (loopCount == 0.0) loopCount = 2.0;

        // Fifteen points per half turn
        pointCount = (((int) loopCount) * 15);

        // iterate through the full length
        for (int n = 1; n < pointCount; n++) {

            // normalizes the number of points to a value between 0 and 1
            double gradient = (n / (pointCount - 1.0));

            // Determine the position and converts back to x,y coordinates
            double angle = (PI * loopCount * gradient) + spiralAngle;
            // gradient is n / (pointCount - 1), so the last point reaches the full radius at
            // loopCount·π past the start. Example: 2 loops give loopCount 4 and pointCount 60.
            // Point 59 has gradient 1 and a 4π sweep, so it lands back in point 1's direction.
            // Fractional loops are truncated only for the point count: 1.25 loops give 30 points
            // but a 2.5π sweep.
            double distance = spiralRadius * gradient;
            double x;
            double y;

            if (controlPanel.isReversed()) {
                x = startPoint.x + cos(angle) * distance;
                y = startPoint.y + sin(angle) * distance;
            } else {
                x = startPoint.x + sin(angle) * distance;
                y = startPoint.y + cos(angle) * distance;
            }
            drill.addKnot(new Point2F((float) x, (float) y));
        }
    }

    // Applies the spiral to the selected nodes.
    public void commitChanges() {
        // Runs only with exactly two matching points, the center and the radius point that
        // buildSpiralPoints reads.
        if (drill.countMatching(1) == 2) {
            ActorSelector actorSelection = controlPanel.actorSelector;

            // We are going to build/rebuild a spiral.
            buildSpiralPoints();

            // Decide where the count and the spacing come from
            int index;
            float value;

            // Count and spacing are both fixed by the selector
            if (actorSelection.isPositionsLocked() & actorSelection.isIntervalLocked()) {
                index = actorSelection.getPositionCount();
                value = drill.view.measure(actorSelection.getSpacing());
            }

            // Only the count is fixed
            else if (actorSelection.isPositionsLocked() & !actorSelection.isIntervalLocked()) {
                index = actorSelection.getPositionCount();
                value = drill.getSpacingFor(index);
            }

            // Only the spacing is fixed
            else if (!actorSelection.isPositionsLocked() & actorSelection.isIntervalLocked()) {
                value = drill.view.measure(actorSelection.getSpacing());
                index = drill.countSegments(value);
            }

            // Neither is fixed, so derive both from the editor
            else {
                value = drill.getBaseLabel();
                index = drill.countSegments(value);
            }

            // Apply the values and report the unfixed ones back to the selector
            drill.distributeSegments(index, value);
            // Only values the selector leaves unfixed are written back, so a fixed count or
            // spacing is never overwritten.
            if (!actorSelection.isPositionsLocked()) actorSelection.setPositionCount(drill.getSegmentCount());
            if (!actorSelection.isIntervalLocked()) actorSelection.setSpacing(drill.view.toWorld(drill.getSpacing()));

            super.commitChanges();
        }
    }

    public void onStateChanged(PropertyEvent event) {
        super.onStateChanged(event);

        // If the direction changes, then perform an instant update.
        if (event.getName() == "ReverseDirection") {
            // commitChanges still does nothing unless exactly two points exist.
            commitChanges();
        }
    }

    public void onPointerPressed(StageMouseEvent e) {
        super.onPointerPressed(e);
        if (e.isConsumed()) return;

        if (!hasActiveEntity() && !hasPendingTool()) {

            // If the selection is empty, start dragging
            if (drill.countMatching(1) == 0) {
                drill.findOrAdd(e.getStagePoint(), e.getViewPoint());
            }

            // otherwise if there is one node, drag the second point and build the spiral
            else if (drill.countMatching(1) == 1) {
                // The second press places the radius point, so the spiral is built at once and the
                // tool then resets.
                drill.findOrAdd(e.getStagePoint(), e.getViewPoint());
                commitChanges();
                createTool();
                revert();
            }

            // otherwise, we have at least 2 points, so try connecting to a line
            else if (activeTool != null && activeTool.getType() == 4) {
                // The type check guards the cast; only type 4 shapes are treated as Connectors.
                onPositionSelected((Connector) activeTool);
            }
        }
    }

    public void onPointerDrag(StageMouseEvent e) {
        super.onPointerDrag(e);

        if (drill.getSegmentSize() > 1) {
            Handle basePoint = drill.getPoint(0);

            // Only react when the base point is being dragged.
            if (activeTool == basePoint) {

                // Update offset of 2nd selected point.
                Point2F offsetPoint = activeTool.getOriginInView();
                // Dragging the center carries point 1 by the same offset, so the radius and start
                // angle hold while the spiral moves.
                Handle secondPoint = drill.getPoint(1);
                secondPoint.attachTo(new Point2F(secondPoint.x + offsetPoint.x,
                        secondPoint.y + offsetPoint.y));
                commitChanges();
            }
        }
    }

    /*
     Setup
     */

    public boolean activate() {
        if (!super.activate()) return false;
        // The history entry is added before any panel or editor state changes.
        toolManager.getPageCache().loadRange(origin, position, "New Spiral");

        // Display the configurable options
        controlPanel = new SpiralPanel(view);
        drill.setLocked(true);
        drill.setDisplay(true, false);

        if (isDemoMode()) {
            controlPanel.showDirectionControl(); // Cannot select actors
        } else {
            // Outside demo mode the selector count starts at the number of selected nodes.
            controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
            controlPanel.actorSelector.unlockPositions();
            controlPanel.expandSide();
        }

        showPanel(controlPanel, "Spiral Tool Control Panel");

        // Reset the spiral and attach our listeners to it.
        controlPanel.resetSpiral();
        attachListeners(true);
        return true;
    }

    public void cancelIfActive() {
        if (isActive()) {

            // In demo mode, apply the values from our widgets.
            if (isDemoMode()) {
                // Drop-off steps and amount are applied only while active in demo mode, and before
                // the base class cancels.
                drill.setLabels(
                        controlPanel.arrowPanel.getSymbols(),
                        controlPanel.arrowPanel.getColor()
                );
            }
        }
        super.cancelIfActive();
    }
}
