package py3d.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import game.field.Point2F;
import common.geom.points.PointSeries;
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

        setToolIcon(starter.getSettings().loadIcon(
                "lineTool.png"));
        setDisplayName("Line Drawing Tool");
        setToolTipText("Line drawing tool.");
    }

    // Moves the second point onto the nearest 45 degree direction from the first.
    private void snapEndPointTo45() {
        // Only the angle is snapped. The end point keeps its distance from the start point.
        Point2F p1 = model.getPoint(0);
        Handle handle = model.getPoint(1);

        float len = p1.distanceTo(handle);
        double a = p1.angleTo(handle);
        double i = (Math.PI / 4);
        // For a non-negative angle, adding half a 45 degree step and truncating gives the nearest
        // multiple. For example, 0.5 rad gives (0.5 + 0.393) / 0.785 = 1.14, which truncates to 1
        // and becomes 0.785 rad.
        a = new Double((a + i / 2.0) / i).intValue() * i;

        float x = new Double(p1.x + len * Math.cos(a)).floatValue();
        float y = new Double(p1.y + len * Math.sin(a)).floatValue();
        handle.attachTo(new Point2F(x, y));
    }

    /**
     * Draws the axis-aligned rectangle that has the two handle centres as opposite corners.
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

    /**
     * Acts only when exactly two points match type 1. The snap runs before beginSeries, so the
     * series is built from the snapped end point.
     */
    public void commitChanges() {
        PointSeries ps = null;
        if (model.countMatching(1) == 2) {
            ActorSelector selector = controlPanel.actorSelector;
            if (controlPanel.isToggled()) {
                this.snapEndPointTo45();
            }
            model.beginSeries();
            int count;
            // The non-short-circuit & calls both hasCount and hasSpacing in every branch. A count
            // set on the selector is used as given; otherwise addSeries derives it from the
            // series.
            if (selector.hasCount() & selector.hasSpacing()) {
                ps = model.view.createSeries(selector.getSpacing());
                count = selector.getCount();

            } else if (selector.hasCount() & ! selector.hasSpacing()) {
                count = selector.getCount();
                ps = new PointSeries(model.getLabel(count));

            } else if (!selector.hasCount() & selector.hasSpacing()) {
                ps = model.view.createSeries(selector.getSpacing());
                count = model.addSeries(ps);

            } else {
                ps = new PointSeries(model.getBaseLabel());
                count = model.addSeries(ps);
            }
            model.setSeries(count, ps);
            // Values the user left unset are filled from what the model computed, so the selector
            // shows the result.
            if (!selector.hasCount()) {
                selector.setCount(model.getSegmentCount());
            }
            if (!selector.hasSpacing()) {
                selector.setSpacing(
                    model.view.toDisplaySpacing(model.getSpacing()));
            }
            super.commitChanges();
        }
    }

    public void onSelectionRemoved(SelectionEvent event) {
        // With fewer or more than two points, neither the superclass handler nor the guide box
        // runs.
        if (model.countMatching(1) != 2) {
            return;
        }
        super.onSelectionRemoved(event);
        if (!isActive() || isPreviewing()) {
            return;
        }
        drawGuideBox(event.getGraphics(),
            model.getPoint(0),
            model.getPoint(1));
    }

    public void onPointerPressed(StageMouseEvent e) {
        super.onPointerPressed(e);
        if (e.isConsumed()) {
            return;
        }
        if (isDragging() || isBusy()) {
            return;
        }
        // The first click places the start point. The second places the end point, commits at once
        // and reverts, so the next click starts a new line.
        if (model.countMatching(1) == 0) {
            model.addPoint(e.getStagePoint(),
                    e.getViewPoint());
        } else if (model.countMatching(1) == 1) {
            model.addPoint(e.getStagePoint(),
                    e.getViewPoint());
            commitChanges();
            revert();

            repaintStage();

        } else if (activeHandle != null && activeHandle.getType() == 4) {
            onPositionSelected(
                    (Connector) activeHandle);
        }
    }

    public boolean activate() {
        if (!super.activate()) {
            return false;
        }
        application.getUndoManager().beginEdit(
                prevSetId,
                currentSetId,
                "New Line");

        controlPanel = new PerformerPanel2(host);
        model.setLocked(true);
        model.setSymbolDisplay(true, false);

        if (isDemoMode()) {
            controlPanel.showDetailPanel();
        } else {
            // Outside demo mode the count starts at the number of selected nodes.
            controlPanel.actorSelector.setCount(model.selectedNodes.size());
            controlPanel.actorSelector.refresh();
            controlPanel.showImagePanel();
        }
        showControlPanel(controlPanel,
            "Line Tool Control Panel");
        controlPanel.resetActor();

        setReady(true);

        return true;
    }

    public void cancelIfActive() {
        // In demo mode the detail panel's start and end are written to the model before the
        // superclass cancels.
        if (isActive() && isDemoMode()) {
            model.setRange(
                    controlPanel.detailPanel.getStart(),
                    controlPanel.detailPanel.getEnd());
        }
        super.cancelIfActive();
    }
}
