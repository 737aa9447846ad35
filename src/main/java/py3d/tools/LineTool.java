/*
 * Draws a straight line from two clicks and spreads performer positions along it. The first press
 * adds the start point; the second adds the end point, commits, reverts and creates a fresh tool
 * for the next line. commitChanges can snap the line to 45 degrees, samples it, and then picks
 * count and spacing from the ActorSelector locks exactly as the curve tool does. While both points
 * exist, selection-removed events draw a light gray guide box.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import game.field.Point2F;
import game.field.FloatSeries;
import app.theater.TheaterView;
import py3d.ui2.ActorSelector;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.PerformerPanel2;

public class LineTool extends FormationTool {

    private PerformerPanel2 controlPanel;

    public LineTool() {

    }

    public LineTool(TheaterView view, SplineEditor editor, ProgramStarter starter) {
        super("LineTool", view, editor, starter);
    }

    public void attach(TheaterView view, SplineEditor editor,
            ProgramStarter starter) {
        super.attach(view, editor, starter);

        setIconName(starter.getSettings().getImageFile(
                "lineTool.png"));
        setCaption("Line Drawing Tool");
        setToolTipText("Line drawing tool.");
    }

    // Moves the second point onto the nearest 45 degree direction from the first.
    private void snapEndPointTo45() {
        Point2F p1 = drill.getPoint(0);
        Handle handle = drill.getPoint(1);

        // Keeps the length and rounds only the angle: for a = 0.5 rad and i = π/4 ≈ 0.785, (0.5 +
        // 0.393) / 0.785 = 1.14 truncates to 1, so the end lands at π/4.
        float len = p1.distanceTo(handle);
        double a = p1.angleTo(handle);
        double i = (Math.PI / 4);
        a = new Double((a + i / 2.0) / i).intValue() * i;

        float x = new Double(p1.x + len * Math.cos(a)).floatValue();
        float y = new Double(p1.y + len * Math.sin(a)).floatValue();
        handle.attachTo(new Point2F(x, y));
    }

    /**
     * Draws the axis-aligned rectangle whose opposite corners are the two handle centres, in
     * screen coordinates.
     */
    private void drawGuideBox(Graphics g, Handle start, Handle end) {
        g.setColor(Color.lightGray);

        Point p1 = start.getCenter();
        Point p2 = end.getCenter();
        g.drawLine(p1.x, p1.y, p1.x, p2.y);
        g.drawLine(p1.x, p1.y, p2.x, p1.y);
        g.drawLine(p2.x, p2.y, p1.x, p2.y);
        g.drawLine(p2.x, p2.y, p2.x, p1.y);
    }

    public void commitChanges() {
        FloatSeries ps = null;
        // Nothing is committed, and super is not called, unless exactly two type-1 points exist.
        if (drill.countMatching(1) == 2) {
            ActorSelector selector = controlPanel.actorSelector;
            if (controlPanel.isToggled()) {
                // Snapping happens before sampleSpline so the sampled line uses the moved end
                // point.
                this.snapEndPointTo45();
            }
            drill.sampleSpline();
            int count;
            // Locked selector values are used as given and the drill derives the missing one:
            // count from spacing, spacing from count, or both from the base label when nothing is
            // locked.
            if (selector.isPositionsLocked() & selector.isIntervalLocked()) {
                ps = drill.view.createSeries(selector.getSpacing());
                count = selector.getPositionCount();

            } else if (selector.isPositionsLocked() & ! selector.isIntervalLocked()) {
                count = selector.getPositionCount();
                ps = new FloatSeries(drill.getSpacingFor(count));

            } else if (!selector.isPositionsLocked() & selector.isIntervalLocked()) {
                ps = drill.view.createSeries(selector.getSpacing());
                count = drill.countSegmentsFor(ps);

            } else {
                ps = new FloatSeries(drill.getBaseLabel());
                count = drill.countSegmentsFor(ps);
            }
            drill.distributeSeries(count, ps);
            // Values the user did not lock are written back so the panel shows the count and
            // world-unit spacing actually used.
            if (!selector.isPositionsLocked()) {
                selector.setPositionCount(drill.getSegmentCount());
            }
            if (!selector.isIntervalLocked()) {
                selector.setSpacing(
                    drill.view.toWorld(drill.getSpacing()));
            }
            super.commitChanges();
        }
    }

    public void onSelectionRemoved(SelectionEvent event) {
        // Without exactly two points the event is not passed to super.
        if (drill.countMatching(1) != 2) {
            return;
        }
        super.onSelectionRemoved(event);
        // The guide box is drawn only while the tool is active and editable.
        if (!isActive() || isReadOnly()) {
            return;
        }
        drawGuideBox(event.getGraphics(),
            drill.getPoint(0),
            drill.getPoint(1));
    }

    public void onPointerPressed(StageMouseEvent e) {
        super.onPointerPressed(e);
        if (e.isConsumed()) {
            return;
        }
        if (hasActiveEntity() || hasPendingTool()) {
            return;
        }
        // findOrAdd receives both the stage point and the view point of the press.
        if (drill.countMatching(1) == 0) {
            drill.findOrAdd(e.getStagePoint(),
                    e.getViewPoint());
        } else if (drill.countMatching(1) == 1) {
            drill.findOrAdd(e.getStagePoint(),
                    e.getViewPoint());
            commitChanges();
            revert();

            createTool();

        } else if (activeTool != null && activeTool.getType() == 4) {
            onPositionSelected(
                    (Connector) activeTool);
        }
    }

    public boolean activate() {
        if (!super.activate()) {
            return false;
        }
        // Records the origin-to-position range under the label "New Line" before the panel is
        // built.
        toolManager.getPageCache().loadRange(
                origin,
                position,
                "New Line");

        controlPanel = new PerformerPanel2(view);
        drill.setLocked(true);
        drill.setDisplay(true, false);

        if (isDemoMode()) {
            controlPanel.showDetailPanel();
        } else {
            // Outside demo mode the selector starts at the selected node count with positions
            // unlocked.
            controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
            controlPanel.actorSelector.unlockPositions();
            controlPanel.showImagePanel();
        }
        showPanel(controlPanel,
            "Line Tool Control Panel");
        controlPanel.resetActor();

        attachListeners(true);

        return true;
    }

    public void cancelIfActive() {
        // In demo mode the arrow panel's symbols and colour are copied onto the drill labels
        // before the base cancel.
        if (isActive() && isDemoMode()) {
            drill.setLabels(
                    controlPanel.arrowPanel.getSymbols(),
                    controlPanel.arrowPanel.getColor());
        }
        super.cancelIfActive();
    }
}
