/*
 * Draws a Bezier curve from clicked handles and then spreads performer positions along it. Each
 * press adds a CurveHandles to both the drill and the CurvePath `bezier`, and drags move a handle
 * or turn its control arms. commitChanges turns the curve into knots and distributes a spacing
 * series, picked by the lock state of the panel's ActorSelector. activate creates `bezier` and
 * `controlPanel`, and the other methods use them, so they depend on it having run; cancelIfActive
 * drops the curve again.
 */
package py3d.tools;

import game.field.Point2F;
import game.field.FloatSeries;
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

public class BezierTool extends FormationTool {

    private HandleSidePanel controlPanel;
    /**
     * True while a plain click may add a handle. Set on activation, cleared when a Connector is
     * picked, and set again on Clear or Revert; setDrawing also drives the panel's delete-last
     * button.
     */
    private boolean drawing;
    /**
     * Holds the same handles that are inserted into the drill, so deleteLastHandle must remove
     * from both to keep them in step.
     */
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
        setIconName(starter.getSettings().getImageFile(
                "bezierCurve.png"));
        setCaption("Bezier Curve Drawing Tool");
        setToolTipText("Bezier curve drawing tool.");
    }

    /**
     * Removes the newest type-64 handle from the drill and the curve, but only while at least
     * three exist, so a curve never drops below two handles: with 3 handles one is removed, with 2
     * nothing happens.
     */
    private void deleteLastHandle() {
        if (drill.countMatching(64) < 3) {
            return;
        }
        drill.removePoint(
                drill.findLastByGroup(64));
        bezier.removeLastPoint();
        drill.notifyPoints();
    }

    private void setDrawing(boolean flag) {
        drawing = flag;
        controlPanel.setDelLastEnabled(drawing);
    }

    /**
     * An empty curve returns before super.commitChanges, so nothing is committed.
     */
    public void commitChanges() {
        Point2F[] pts = bezier.getCurvePoints();

        if (pts.length == 0) {
            return;
        }

        drill.setKnots(pts);

        FloatSeries ps;
        int count;
        ActorSelector selector = controlPanel.actorSelector;
        // Each of the four lock combinations fixes what the user locked and lets the drill derive
        // the rest: both locked takes spacing and count from the selector; positions only derives
        // spacing from the count; interval only derives the count from the spacing; neither starts
        // from the base label.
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
        // Writes the derived values back to the unlocked selector fields so the panel shows what
        // was used, with spacing converted to world units.
        if (!selector.isPositionsLocked()) {
            selector.setPositionCount(drill.getSegmentCount());
        }
        if (!selector.isIntervalLocked()) {
            selector.setSpacing(drill.view.toWorld(drill.getSpacing()));
        }

        super.commitChanges();
    }

    /**
     * Checks are ordered: a first press starts the curve; a press on a type-4 connector selects a
     * position and stops drawing; otherwise, while drawing with no active tool and Shift not held,
     * the press adds a handle, commits, reverts and creates a fresh tool.
     */
    public void onPointerPressed(StageMouseEvent e) {
        super.onPointerPressed(e);
        if (e.isConsumed()) {
            return;
        }
        if (hasActiveEntity() || hasPendingTool()) {
            return;
        }
        if (drill.countMatching(64) == 0) {
            CurveHandles h1 = new CurveHandles(
                this.drill, e.getStagePoint());
            drill.insertHandle(
                    bezier.addPoint(h1));

        } else if (activeTool != null && activeTool.hasType(4)) {
            onPositionSelected(
                    (Connector) activeTool);
            setDrawing(false);

        } else {
            if (drill.countMatching(64) > 0) {
                if (!e.isShiftDown() || !drawing) {
                    if (drawing && activeTool == null) {
                        CurveHandles h1 = new CurveHandles(
                            this.drill, e.getStagePoint());
                        drill.insertHandle(
                                bezier.addPoint(h1));
                        commitChanges();
                        revert();
                        createTool();
                    }
                }
            }
        }
    }

    /**
     * A selected handle moves as a whole; hit states 4 and 5 turn its first or second control arm
     * toward the pointer. notifyPoints runs after either change.
     */
    public void onPointerDrag(StageMouseEvent e) {
        if (activeTool == null) {
            return;
        }
        if (!activeTool.hasType(64)) {
            super.onPointerDrag(e);
            return;
        }
        CurveHandles c1 = (CurveHandles) activeTool;
        if (c1.isSelected()) {
            activeTool.attachTo(e.getStagePoint());
        }
        if (c1.isHitState(4)) {
            c1.rotateFirstTo(e.getStageLocation());
        }
        if (c1.isHitState(5)) {
            c1.rotateSecondTo(e.getStageLocation());
        }
        drill.notifyPoints();
    }

    public void onStateChanged(PropertyEvent e) {
        // The delete-last request is handled here and not passed to super; Clear and Revert are
        // passed on first and then re-enable drawing.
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

    /**
     * Loads the origin-to-position page range under the label "New Bezier Curve", then builds a
     * fresh curve and panel. Outside demo mode the selector starts at the number of selected nodes
     * with positions unlocked.
     */
    public boolean activate() {
        if (!super.activate()) {
            return false;
        }
        toolManager.getPageCache().loadRange(
                origin,
                position,
                "New Bezier Curve");

        bezier = new CurvePath();

        controlPanel =
                new HandleSidePanel(view);
        drill.setLocked(true);
        drill.setDisplay(
                true, false);
        if (isDemoMode()) {
            controlPanel.showArrowPanel();
        } else {
            controlPanel.actorSelector.setPositionCount(
                drill.selectedNodes.size());
            controlPanel.actorSelector.unlockPositions();
            controlPanel.showExtraPanel();
        }
        drawing = true;
        showPanel(controlPanel,
            "Bezier Curve Tool Control Panel");
        controlPanel.resetHandles();
        attachListeners(true);

        return true;
    }

    /**
     * In demo mode the arrow panel's symbols and colour are copied to the drill labels before the
     * base cancel runs; the curve is then dropped.
     */
    public void cancelIfActive() {
        if (isActive() && isDemoMode()) {
            drill.setLabels(
                    controlPanel.arrowPanel.getSymbols(),
                    controlPanel.arrowPanel.getColor());
        }
        super.cancelIfActive();
        bezier = null;
    }
}
