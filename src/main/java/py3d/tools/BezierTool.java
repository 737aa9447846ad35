package py3d.tools;

import game.field.Point2F;
import common.geom.points.PointSeries;
import app.theater.TheaterView;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;
import py3d.ui.curve.CurvePath;
import py3d.editor.SplineEditor;
import py3d.shape.Connector;
import py3d.shape.CurveHandles;
import py3d.stage.StageMouseEvent;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.HandleSidePanel;

/**
 * Draws a Bezier curve from clicked handles and commits it as a point series.
 */
public class BezierTool extends FormationTool {

    private HandleSidePanel controlPanel;
    private boolean drawing;
    private CurvePath bezier;

    public BezierTool() {

    }

    public BezierTool(TheaterView view,
            SplineEditor editor,
            ProgramStarter starter) {
        super("BezierTool", view, editor, starter);
    }

    public void attach(TheaterView view,
            SplineEditor editor,
            ProgramStarter starter) {
        super.attach(view, editor, starter);
        setToolIcon(starter.getSettings().loadIcon(
                "bezierCurve.png"));
        setDisplayName("Bezier Curve Drawing Tool");
        setToolTipText("Bezier curve drawing tool.");
    }

    private void deleteLastHandle() {
        // At least two curve handles always stay. Each removed handle is dropped from the model
        // and the curve together, so the two stay in step.
        if (model.countMatching(64) < 3) {
            return;
        }
        model.removeHandle(
                model.lastMatching(64));
        bezier.removeLastPoint();
        model.notifyPoints();
    }

    /**
     * The delete-last control is enabled only while drawing.
     */
    private void setDrawing(boolean flag) {
        drawing = flag;
        controlPanel.setDelLastEnabled(drawing);
    }

    public void commitChanges() {
        Point2F[] pts = bezier.getCurvePoints();

        // An empty curve commits nothing, and no series is created.
        if (pts.length == 0) {
            return;
        }

        // Points are set before the series is built from them.
        model.setPoints(pts);

        PointSeries ps;
        int count;
        ActorSelector selector = controlPanel.resetControl;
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
        if (!selector.hasCount()) {
            selector.setCount(model.getSegmentCount());
        }
        if (!selector.hasSpacing()) {
            selector.setSpacing(model.view.toDisplaySpacing(model.getSpacing()));
        }

        super.commitChanges();
    }

    public void onPointerPressed(StageMouseEvent e) {
        super.onPointerPressed(e);
        if (e.isConsumed()) {
            return;
        }
        if (isDragging() || isBusy()) {
            return;
        }
        // The first click creates the first curve handle. A click on a type 4 handle picks a
        // position and ends drawing.
        if (model.countMatching(64) == 0) {
            CurveHandles h1 = new CurveHandles(
                this.model, e.getStagePoint());
            model.addHandle(
                    bezier.addPoint(h1));

        } else if (activeHandle != null && activeHandle.hasType(4)) {
            onPositionSelected(
                    (Connector) activeHandle);
            setDrawing(false);

        } else {
            if (model.countMatching(64) > 0) {
                if (!e.isShiftDown() || !drawing) {
                    // Only a plain click on empty stage while drawing adds a handle and commits. A
                    // shift-click while drawing adds nothing here.
                    if (drawing && activeHandle == null) {
                        CurveHandles h1 = new CurveHandles(
                            this.model, e.getStagePoint());
                        model.addHandle(
                                bezier.addPoint(h1));
                        commitChanges();
                        revert();
                        repaintStage();
                    }
                }
            }
        }
    }

    public void onPointerDrag(StageMouseEvent e) {
        if (activeHandle == null) {
            return;
        }
        // Drags of other handles go to the superclass.
        if (!activeHandle.hasType(64)) {
            super.onPointerDrag(e);
            return;
        }
        CurveHandles c1 = (CurveHandles) activeHandle;
        if (c1.isSelected()) {
            activeHandle.attachTo(e.getStagePoint());
        }
        // Parts 4 and 5 rotate the first and second control arms. These checks are independent, so
        // one drag can apply several.
        if (c1.isPartSelected(4)) {
            c1.rotateFirstTo(e.getStageLocation());
        }
        if (c1.isPartSelected(5)) {
            c1.rotateSecondTo(e.getStageLocation());
        }
        model.notifyPoints();
    }

    public void onStateChanged(PropertyEvent e) {
        // DelLastHandle is not passed to the superclass. Clear and Revert both resume drawing.
        if (e.getName() == "DelLastHandle") {
            deleteLastHandle();
        } else {
            super.onStateChanged(e);
        }
        if (e.getName() == "Clear") {
            setDrawing(true);
        } else if (e.getName() == "Revert") {
            setDrawing(true);
        }
    }

    public boolean activate() {
        if (!super.activate()) {
            return false;
        }
        application.getUndoManager().beginEdit(
                prevSetId,
                currentSetId,
                "New Bezier Curve");

        // A new curve is created on each activation, and cancelIfActive drops it. Other methods
        // therefore need an active tool.
        bezier = new CurvePath();

        controlPanel =
                new HandleSidePanel(host);
        model.setLocked(true);
        model.setSymbolDisplay(
                true, false);
        if (isDemoMode()) {
            controlPanel.showArrowPanel();
        } else {
            // Outside demo mode the count starts at the number of selected nodes.
            controlPanel.resetControl.setCount(
                model.selectedNodes.size());
            controlPanel.resetControl.refresh();
            controlPanel.showExtraPanel();
        }
        drawing = true;
        showControlPanel(controlPanel,
            "Bezier Curve Tool Control Panel");
        controlPanel.resetHandles();
        setReady(true);

        return true;
    }

    public void cancelIfActive() {
        if (isActive() && isDemoMode()) {
            // In demo mode the arrow panel's range is written to the model before the superclass
            // cancels.
            model.setRange(
                    controlPanel.arrowPanel.getStart(),
                    controlPanel.arrowPanel.getEnd());
        }
        super.cancelIfActive();
        bezier = null;
    }
}
