/*
 * Sets the facing of selected performers, either to a fixed compass angle from CompassPanel or to
 * their direction of travel since the previous page. activate seeds the panel heading with the
 * facing the selection already shares. A Compass change rotates every segment of the current page.
 * setBridgesVisible walks the pages from computeStep(-1) onward, each time loading the page into
 * selectedNodes and the page before it into hoveredNodes, and saves each page. The tool is enabled
 * only while isWasSelected holds, and it aborts on a page change.
 */
package py3d.tools;

import java.awt.Cursor;

import app.layout.Cell;
import app.theater.TheaterView;
import py3d.ui2.PropertyEvent;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import app.ui.tabs.ViewStateEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.CompassPanel;

public class FacingTool extends PreviewBridgeOption {

    /**
     * Created in activate; the methods that read the angle or follow setting need it to exist.
     */
    private CompassPanel controlPanel;

    public FacingTool() {

    }

    public FacingTool(TheaterView view,
            SplineEditor editor,
            ProgramStarter starter) {
        super("FacingTool", view, editor, starter);
    }

    public void attach(TheaterView view,
            SplineEditor editor,
            ProgramStarter starter) {
        super.attach(view, editor, starter);
        setIconName(starter.getSettings().getImageFile(
                "facingTool.png"));
        setCaption("Facing Editing Tool");
        setToolTipText("Facing editing tool.");
        setEnabled(false);
    }

    // Returns the facing shared by all segments, 0 if they differ, -1 if there are none.
    private int findCommonFacing() {
        int r = -1;
        int fromId = this.origin;
        int toId = computeStep(-1);

        // Walks every step page until computeStep returns -1. Cells with no match in the segments
        // are ignored, and the first facing that differs from the one recorded ends the walk with
        // 0.
        for (; toId != -1;
                toId = computeStep(toId)) {
            drill.loadCells(
                    toId,
                    drill.selectedNodes);

            // Collect facing angles.
            for (int i = 0; i < drill.getSegmentSize(); i++) {
                Cell c1 =
                    drill.selectedNodes.getCell(i);
                Cell c2 =
                    drill.getSegments().findMatch(c1);

                if (c2 != null) {
                    int facing = c2.getFacing();
                    if (r == -1) {
                        r = facing;
                    } else if (facing != r) {
                        return 0;
                    }
                }
            }
        }
        return r;
    }

    /**
     * When undo is available only the current page is saved; the walk and the base call are both
     * skipped.
     */
    public void setBridgesVisible(boolean visible) {
        if (drill.canUndo()) {
            drill.savePage(position);
            return;
        }
        int fromId = this.origin;
        double angle = controlPanel.getAngle();

        // With no step pages the walk still covers the current position once.
        int toId = computeStep(-1);
        if (toId == -1) {
            toId = position;
        }
        while (toId != -1) {
            drill.loadCells(
                    toId,
                    drill.selectedNodes);

            // The current page goes into selectedNodes and the previous one into hoveredNodes,
            // starting from origin, so each cell can be paired with where it stood one page
            // earlier.
            drill.selectedNodes.setGroupId(toId);
            drill.storeHidden();

            drill.hoveredNodes.setGroupId(fromId);

            for (int i = 0; i < drill.getSegmentSize(); i++) {
                Cell c1 = drill.selectedNodes.getCell(i);
                Cell c2 = drill.getSegments().findMatch(c1);
                if (c2 == null) {
                    continue;
                }
                Cell c3 = drill.hoveredNodes.findMatch(c2);

                double dir = 0;
                if (c3 != null && !c3.position.isSameAs(c2.position)) {
                    // Converts the travel angle from the previous to the current spot into a
                    // facing, without wrapping: an angleTo of π/2 gives 2π − π/2 + π/2 = 2π.
                    // Identical positions leave the facing at 0.
                    dir = 2 * Math.PI - c3.position.angleTo(c2.position) + Math.PI / 2;
                }
                // Movement straight along the y axis toward larger y is forced to facing 0.
                if (c3 != null && c3.position.x == c2.position.x
                        && c3.position.y < c2.position.y) {
                    dir = 0;
                }

                // If following direction of travel.
                if (controlPanel.isFollowDirection()) {
                    c2.setFacing(dir, drill.view);
                } else {
                    c2.setFacing(angle, drill.view);
                }
            }
            drill.savePage(toId);
            // The page just saved becomes the previous page for the next step.
            fromId = toId;
            toId = computeStep(toId);
        }
        super.setBridgesVisible(visible);
    }

    /**
     * Applies the panel angle to every segment of the current page and notifies once at the end.
     */
    private void rotateAll() {
        double angle = controlPanel.getAngle();
        for (int i = 0; i < drill.getSegmentSize(); i++) {
            Cell cd = drill.getSegment(i);
            cd.setFacing(angle, drill.view);
        }
        drill.notifyChanged();
    }

    public void onStateChanged(PropertyEvent e) {
        super.onStateChanged(e);
        // The rotation runs after super has processed the event.
        if (e.getName() == "Compass") {
            rotateAll();
        }
    }

    public void nudgeSelection(String p) {
        super.nudgeSelection(p);
        if (p == "LEFT") {
            controlPanel.setFacingWest();
        }
        if (p == "RIGHT") {
            controlPanel.setFacingEast();
        }
        if (p == "UP") {
            controlPanel.setFacingSouth();
        }
        if (p == "DOWN") {
            controlPanel.setFacingNorth();
        }
    }

    public void onPositionChanged(ViewStateEvent e) {
        super.onPositionChanged(e);
        setEnabled(isWasSelected());
        // Ends any edit in progress on a page change, after the enabled state has been refreshed.
        abort();
    }

    public void onSelectionChanged(SelectionEvent event) {
        super.onSelectionChanged(event);
        setEnabled(isWasSelected());
    }

    public void onInputChanged(ViewStateEvent e) {
        super.onInputChanged(e);
        // In read-only mode only flag 4 stays applied and the facings are written out through
        // setBridgesVisible; otherwise every flag bit is applied by passing Integer.MAX_VALUE.
        if (isReadOnly()) {
            drill.setNodesHighlighted(true);
            drill.applyFlags(4);
            drill.setDisplay(
                    false, false);

            setBridgesVisible(false);
        } else {
            drill.setNodesHighlighted(false);
            drill.applyFlags(Integer.MAX_VALUE);

            drill.setDisplayFlags(
                    true, true, true);
        }
    }

    public boolean activate() {
        if (!super.activate()) {
            return false;
        }
        controlPanel =
                new CompassPanel(view, position, origin);
        showPanel(controlPanel,
            "Facing Tool Control Panel");
        applyCursor(Cursor.getPredefinedCursor(
                Cursor.CROSSHAIR_CURSOR));

        // The current page is placed into selectedNodes before the shared facing is read for the
        // panel heading.
        drill.restoreTempNodes();

        drill.selectedNodes.setGroupId(position);
        drill.selectedNodes.notifyChanged();
        int r = findCommonFacing();
        controlPanel.setHeading(r);

        drill.selectNodes();
        drill.setNodesHighlighted(false);
        drill.selectedNodes.setVisible(false);

        toolManager.getPageCache().loadRange(
                origin,
                position,
                "Undo Facing");
        attachListeners(true);
        view.setStatus("FacingTool");
        // Following direction is offered only when the range spans two pages, that is when
        // position differs from origin.
        controlPanel.setFollowEnabled(position != origin);
        drill.setDisplayFlags(true, true, true);
        controlPanel.clearState();
        return true;
    }
}
