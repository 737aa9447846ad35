/*
 * Moves selected performers by dragging handles, by arrow keys, or by stride and compass settings,
 * and fills in positions on the pages in between. selectedNodes holds the current page and
 * hoveredNodes the origin page; onRevert and compoundMove reset both before editing. Drags and
 * nudges all go through movePoints, which shifts the unselected handles and mirrors the offset
 * across selection boundaries. setBridgesVisible then writes every step page, either by
 * interpolating between origin and position or by adding a scaled handle offset. activate must
 * create the panel before onRevert, since almost every method reads it.
 */
package py3d.tools;

import app.layout.Cell;
import game.field.Point2F;
import app.theater.TheaterView;
import py3d.ui2.PropertyEvent;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.shape.Handle;
import py3d.shape.Polyline;
import py3d.stage.StageMouseEvent;
import py3d.setup.ProgramStarter;
import app.ui.tabs.ViewStateEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.PushToolPanel;

public class PushTool extends PreviewBridgeOption {

    private PushToolPanel controlPanel;
    /**
     * The origin-page position of the pressed handle's cell, or null when it has no match there,
     * which makes drags move directly without snapping.
     */
    private Point2F dragStart = null;
    /**
     * Current minus origin position at press time; subtracted from the snapped vector so the push
     * is measured from where the handle already was.
     */
    private Point2F dragOffset = null;

    public PushTool(TheaterView view, SplineEditor editor, ProgramStarter starter) {
        super("PushTool", view, editor, starter);
    }

    public void attach(TheaterView view, SplineEditor editor, ProgramStarter starter) {
        super.attach(view, editor, starter);

        setIconName(starter.getSettings().getImageFile(
                "pushTool.png"));
        setCaption("Push Editing Tool");
        setToolTipText("Push editing tool.");
        setEnabled(false);
    }

    /**
     * Shows symbols or the other display depending on the panel, and hides direction handles past
     * the mirror boundary unless mirroring is off.
     */
    private void resetEditState() {
        drill.setLocked(true);
        drill.applyFlags(Integer.MAX_VALUE);
        drill.setDisplay(!controlPanel.isShowSymbols(), controlPanel.isShowSymbols());
        drill.selectedNodes.setVisible(false);
        drill.setNodesHighlighted(false);
        applyMirror(controlPanel.getArrowCount() == 0);
    }

    /**
     * Uses the first segment and its origin match to seed the count range. Count end is the tool
     * distance over that gap times 5: a gap of 10 and a distance of 40 give 20. A zero gap sets 0
     * to avoid dividing by zero, and without a match the panel is left unchanged.
     */
    private void beginPushDrag() {
        Cell c1 = drill.getSegment(0);
        Cell c2 = drill.hoveredNodes.findMatch(c1);
        if (c2 == null) {
            return;
        }
        controlPanel.setSymbolRange(c1.position, c2.position);

        float start = c1.position.distanceTo(c2.position);
        controlPanel.setCountStart(start);
        if (start != 0) {
            controlPanel.setCountEnd((getDistance() / start) * 5);
        } else {
            controlPanel.setCountEnd(0);
        }
        // Counts are shown only when the selection has a boundary, and compound moves are allowed
        // only when it has none.
        controlPanel.setCountVisible(drill.selectedNodes.hasBoundary());
        controlPanel.setCompoundMoveEnabled(!drill.selectedNodes.hasBoundary());
    }

    private void snapshotPoints() {
        // Removing the old type-32 handles first keeps repeated snapshots from stacking; one
        // disabled, unselectable Polyline is added per segment.
        drill.removeMatching(32);
        for (int i = 0; i < drill.getSegmentSize(); i++) {
            Polyline p = new Polyline(drill,
                    position,
                    origin, i);
            p.setEnabled(false);
            p.setSelectable(false);
            drill.insertHandle(p);
        }
        drill.updateCurveSelection();
    }

    private void applyMirror(boolean removeOld) {
        // Index of the second boundary in the selection; with fewer boundaries nothing changes.
        int index = drill.selectedNodes.findNthBoundary(2);
        if (index == -1) {
            return;
        }

        // Show or hide the direction handles from the mirror index on.
        for (int i = drill.count() - 1; i >= index; i--) {
            Handle h = drill.getPoint(i);
            if (h.hasType(1)) {
                h.setVisible(removeOld);
            }
        }
    }

    /**
     * An arrow count of 1 flips x, 2 flips y, 3 flips both, and any other value copies the vector:
     * (3, 4) with 2 becomes (3, −4).
     */
    private Point2F mirrorVector(Point2F drag) {
        Point2F newDrag;
        int mirror = controlPanel.getArrowCount();
        if (mirror == 1) {
            newDrag = new Point2F(-drag.x, drag.y);
        } else if (mirror == 2) {
            newDrag = new Point2F(drag.x, -drag.y);
        } else if (mirror == 3) {
            newDrag = new Point2F(-drag.x, -drag.y);
        } else {
            newDrag = new Point2F(drag);
        }
        return newDrag;
    }

    private void movePoints(Point2F d) {
        Point2F drag = d;
        Point2F newDrag = this.mirrorVector(drag);

        // Switches between the plain and the mirrored offset at each mirror boundary.
        Point2F offset = newDrag;
        // The identity check on offset works because mirrorVector always returns a new object,
        // even when it does not mirror. With a boundary at index 0 the first group therefore gets
        // the plain drag and the next group the mirrored one. Selected handles are skipped.
        for (int i = 0, len = drill.getSegmentSize(); i < len; i++) {
            if (drill.selectedNodes.isBoundaryStart(i)) {
                if (offset == newDrag) {
                    offset = drag;
                } else {
                    offset = newDrag;
                }
            }
            Handle pt = drill.getPoint(i);
            if (!pt.isSelected()) {
                pt.attachChild(offset);
            }
        }
        drill.notifyPoints();
    }

    private void pushAlongAngle() {
        // Snaps the drag direction from dragStart to a multiple of 45 degrees and keeps its
        // length: an angle of 0.9 rad gives (0.9 + 0.393) / 0.785 = 1.65, which truncates to 1 and
        // so becomes π/4.
        double a1 = dragStart.angleTo(activeTool);
        double l = dragStart.distanceTo(activeTool);
        double i = (Math.PI / 4);
        a1 = new Double((a1 + i / 2.0) / i).intValue() * i;

        double x = l * Math.cos(a1);
        double y = l * Math.sin(a1);
        Point2F vector = new Point2F(x, y);

        // Everything is rebuilt before the move so the offset applies to fresh nodes and handles.
        prepareEdit();
        movePoints(vector.minus(dragOffset));
    }

    /**
     * The steps run in a fixed order: rebuild and select nodes, write the step pages, snapshot the
     * polylines, then create the tool that uses them.
     */
    private void prepareEdit() {
        drill.rebuildNodes();
        drill.selectNodes();
        setBridgesVisible(false);
        snapshotPoints();
        createTool();
    }

    private void compoundMove() {
        // Commits the cached pages before the page groups are reloaded, so the compound move
        // starts from saved state.
        toolManager.getPageCache().commit(true);

        drill.restoreTempNodes();
        drill.selectedNodes.setGroupId(position);
        drill.hoveredNodes.setGroupId(origin);
        drill.storeHidden();
        drill.selectedNodes.notifyChanged();
        drill.hoveredNodes.notifyChanged();
        setBridgesVisible(false);
        snapshotPoints();

        createTool();
        controlPanel.setCountsEnabled(applyBridges());
        resetEditState();
    }

    /**
     * The cap below sets any push longer than 100 back to 0.
     */
    private void applyStride(PropertyEvent e) {
        if (controlPanel.isCompoundMove()) {
            System.out.println(
                "Error: Can't do this in "
                + "a compound move. "
                + "Should be unavailable to user.");
        }
        drill.selectNodes();
        drill.savePage(position);

        float maxBridge = controlPanel.getCountEnd();

        // For Stride the push is 5 over the count times the distance: a count of 10 and a distance
        // of 40 give 20, and a count of 0 gives 0. Compass and Distance reuse the panel's count
        // end.
        if (e.getName() == "Stride") {
            if (controlPanel.getCountValue() == 0) {
                maxBridge = 0.0f;
            } else {
                maxBridge = (5f / controlPanel.getCountValue()) * getDistance();
            }
            if (maxBridge > 100.0f) {
                controlPanel.setCountEnd(0.0f);
                maxBridge = 0.0f;
            }
            controlPanel.setCountStart(maxBridge);

        } else {
            if (maxBridge > 100.0f) {
                controlPanel.setCountEnd(0.0f);
                controlPanel.setCountStart(0.0f);
                maxBridge = 0.0f;
            }
        }
        double angle = controlPanel.getAngle();

        prepareEdit();
        // x takes the sine and y the cosine, so angle 0 pushes along +y.
        movePoints(new Point2F(
                maxBridge * Math.sin(angle),
                maxBridge * Math.cos(angle)));

        // Counts reset after every trigger except Stride.
        if (!e.getName().equalsIgnoreCase("Stride")) {
            controlPanel.resetCounts();
        }
    }

    /**
     * When undo is available, or when the range is a single page and visible is set, only the
     * current page is saved and the walk is skipped.
     */
    public void setBridgesVisible(boolean visible) {
        if (drill.canUndo()) {
            drill.savePage(position);
            return;
        }

        if (position == origin && visible) {
            drill.savePage(
                    position,
                    direction);
            return;
        }

        // In a compound move the current page is not saved here.
        if (!controlPanel.isCompoundMove()) {
            drill.savePage(position);
        }

        for (int fromId = computeStep(-1);
                fromId != -1;
                fromId = computeStep(fromId)) {

            drill.loadCells(fromId, drill.selectedNodes);

            // Fraction of the way from origin to position for this step page.
            float offset = getFraction(fromId);

            if (!controlPanel.isCompoundMove()) {
                // Interpolate between the hovered and the selected positions.
                for (int i = 0; i < drill.getSegmentSize(); i++) {
                    Cell src = drill.selectedNodes.getCell(i);
                    Cell dest = drill.hoveredNodes.findMatch(src);
                    if (dest == null) {
                        continue;
                    }
                    Point2F start = dest.position;
                    Point2F end = src.position;

                    // Linear interpolation from the origin spot to the current spot: a fraction of
                    // 0.25 with x going from 0 to 8 gives 2.
                    Point2F delta = new Point2F(
                            start.x + (end.x - start.x) * offset,
                            start.y + (end.y - start.y) * offset);

                    Cell data = drill.getSegments().findMatch(dest);
                    data.setPosition(delta, drill.view.toScreen(delta));
                }
            } else {

                // Add the scaled handle offset to each matching segment.
                for (int i = 0; i < drill.getSegmentSize(); i++) {
                    Cell src = drill.selectedNodes.getCell(i);
                    Cell dest = drill.getSegments().findMatch(src);
                    if (dest == null) {
                        continue;
                    }
                    // Adds the fraction times the handle's offset from its selected position to
                    // the segment's existing position.
                    Point2F start = drill.getPoint(i).minus(src.position);
                    Point2F delta = new Point2F(start.x * offset, start.y * offset);
                    Point2F pt = new Point2F(dest.position.x + delta.x, dest.position.y + delta.y);
                    dest.setPosition(pt, drill.view.toScreen(pt));
                }
            }

            // Only the position page is saved with the direction, and only when visible is set.
            if (fromId == position && visible) {
                drill.savePage(
                    fromId, direction);
            } else {
                drill.savePage(fromId);
            }
        }
        super.setBridgesVisible(visible);
    }

    public void onRevert() {
        // When applyBridges returns true, counts are enabled, reset is disabled and compound move
        // is switched off and locked.
        boolean mode = applyBridges();
        controlPanel.setCountsEnabled(mode);
        controlPanel.setResetEnabled(!mode);
        if (mode) {
            controlPanel.setCompoundMove(false);
            controlPanel.setCompoundMoveEnabled(false);
        }

        drill.restoreTempNodes();
        // Groups are reset to current and origin pages before editing is prepared.
        drill.selectedNodes.setGroupId(position);
        drill.hoveredNodes.setGroupId(origin);
        drill.storeHidden();
        drill.selectedNodes.notifyChanged();
        drill.hoveredNodes.notifyChanged();
        prepareEdit();

        resetEditState();
    }

    public void nudgeSelection(String p) {
        view.setStatus("EditToolArrowKeys");
        super.nudgeSelection(p);
        // Each key press moves by one screen unit converted with toUnits; UP is negative y.
        if (p == "LEFT") {
            movePoints(new Point2F(
                    -drill.view.toUnits(1.0F),
                    0.0F));
        }
        if (p == "RIGHT") {
            movePoints(new Point2F(
                    drill.view.toUnits(1.0F),
                    0.0F));
        }
        if (p == "UP") {
            movePoints(new Point2F(
                    0.0F,
                    -drill.view.toUnits(1.0F)));
        }
        if (p == "DOWN") {
            movePoints(new Point2F(
                    0.0F,
                    drill.view.toUnits(1.0F)));
        }
    }

    public void onStateChanged(PropertyEvent e) {
        if (e.getName() == "Revert") {
            // Compound-move availability and its default from the authorization settings are set
            // before super handles the revert.
            controlPanel.setCompoundMoveEnabled(!drill.selectedNodes.hasBoundary());
            controlPanel.setCompoundMove(
                    toolManager.getAuthorization().getControlPanelBoolean(
                            "AllTools", "CompoundMove", false));
        }
        super.onStateChanged(e);
        if (e.getName() == "ShowSymbols") {
            drill.setDisplay(
                    !controlPanel.isShowSymbols(),
                    controlPanel.isShowSymbols());

            // A zero move refreshes the handles after the display mode changes.
            movePoints(new Point2F());
        }
        if (e.getName() == "Mirror") {
            applyMirror(controlPanel.getArrowCount() == 0);
        }
        if (e.getName() == "CompoundMove") {
            compoundMove();
        }
        if (e.getName() == "Compass") {
            applyStride(e);
        }
        if (e.getName() == "Stride") {
            applyStride(e);
        }
        if (e.getName() == "Distance") {
            applyStride(e);
        }
    }

    public void onPointerDrag(StageMouseEvent e) {
        super.onPointerDrag(e);
        if (!hasActiveEntity()) {
            return;
        }
        // Only type 1 handles push points. With symbols shown, the push is snapped to 45 degrees,
        // except for a handle without a hovered match, which has no start to snap from.
        if (!activeTool.hasType(1)) {
            return;
        }
        if (controlPanel.hasSymbols() && dragStart != null) {
            this.pushAlongAngle();

        } else {
            movePoints(activeTool.getOriginInView());
        }
    }

    public void onPointerPressed(StageMouseEvent e) {
        super.onPointerPressed(e);
        if (e.isConsumed()) {
            return;
        }
        if (activeTool == null) {
            return;
        }
        if (activeTool.hasType(1)) {
            Cell c2 =
                drill.selectedNodes.getCell(
                        drill.indexOf(activeTool));
            Cell c1 = drill.hoveredNodes.findMatch(c2);
            if (c1 == null) {
                dragStart = null;
                return;
            }
            // The handle's index in the drill picks its cell in the current page, which is then
            // matched to the origin page.
            dragStart = c1.position;
            dragOffset = c2.position.minus(c1.position);
        }
    }

    public void onSelectionUpdated(SelectionEvent event) {
        super.onSelectionUpdated(event);
        // Recomputes the count range only for updates with a positive order.
        if (isActive() && event.getOrder() > 0) {
            beginPushDrag();
        }
    }

    public void onSelectionCleared(SelectionEvent event) {
        super.onSelectionCleared(event);

        // Copies each handle's position into its segment, skipping missing handles, before the
        // step pages are rewritten and re-snapshotted.
        for (int i = 0; i < drill.getSegmentSize(); i++) {
            Handle h1 = drill.getPoint(i);
            if (h1 == null) {
                continue;
            }
            Cell cd = drill.getSegment(i);
            cd.setPosition(h1, drill.view);
        }
        setBridgesVisible(false);
        snapshotPoints();
        drill.updateCurveSelection();
        drill.notifyChanged();
    }

    public boolean activate() {
        if (!super.activate()) {
            return false;
        }
        toolManager.getPageCache().loadRange(
                origin,
                position,
                "Undo Push");
        controlPanel =
                new PushToolPanel(view);
        // onRevert runs after the panel exists, then beginPushDrag seeds the counts.
        onRevert();
        beginPushDrag();
        showPanel(controlPanel,
            "Push Tool Control Panel");
        attachListeners(true);
        controlPanel.resetCounts();
        return true;
    }

    public void onInputChanged(ViewStateEvent e) {
        super.onInputChanged(e);
        if (isReadOnly()) {
            drill.setNodesHighlighted(true);
            // In read-only mode flag 36 is applied when preview bridges are on, otherwise the
            // drill is unlocked; the step pages are written either way.
            if (isPreviewBridgesEnabled()) {
                drill.applyFlags(36);
            } else {
                drill.setLocked(false);
            }

            drill.setDisplay(
                    false, false);

            setBridgesVisible(false);
        } else {
            resetEditState();
            controlPanel.resetCounts();
        }
    }
}
