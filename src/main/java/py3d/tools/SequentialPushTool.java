package py3d.tools;

import game.field.Point2F;
import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.StepsPanel;
import py3d.ui2.CompassPanel2;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Sequential Push Tool.
 */
public class SequentialPushTool extends PreviewBridgeOption {

    private StepsPanel controlPanel;    //!< Chain Control Panel.
    /**
     * Counts added to a node's start count per step away from the selected node.
     */
    private int stepOffset = 2;         //!< Step offset
    /**
     * Counts taken off a node's end count per step away from the selected node.
     */
    private int dropOffset = 0;         //!< Drop off distance
    /**
     * Set by selectNode; the angle snap and compass moves measure from it.
     */
    private Point2F originPoint = null;  //!< Origin of the selected node
    private Handle selectedNode = null;    // Node attached TO


    /*
      Constructors & Initializers
     */

    public SequentialPushTool() {

    }

    public SequentialPushTool(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
        super("SequentialTool", view, splineEditor, starter);
    }

    public void attach(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
        super.attach(view, splineEditor, starter);

        setIconName(starter.getSettings().getImageFile("seqPushTool.png"));
        setToolTipText("Sequential Push tool.");
        setEnabled(false);
    }

    /*
     Processing
     */

    /* Returns the editor to single-node editing. */
    private void resetAll() {
        drill.selectedNodes.setVisible(false);
        drill.setNodesHighlighted(false);
        drill.setLocked(true);

        drill.applyFlags(Integer.MAX_VALUE);
        drill.setDisplay(true, false);
    }

    private void updateMeasurements() {

        // Update steps settings
        controlPanel.setMultiSegmentEnabled(drill.selectedNodes.hasBoundary());
        controlPanel.setStepOffSteps(stepOffset);
        controlPanel.setDropOffSteps(dropOffset);

        // Update the compass, distance and stride readouts.
        Cell segment = drill.getSegment(selectedIndex());
        // Readouts need both the moved cell and its origin; if either is missing, compass,
        // distance and stride keep their old values.
        if (segment == null) return;

        Cell originCell = drill.hoveredNodes.getCell(selectedIndex());
        if (originCell == null) return;

        // The compass is left alone when the points coincide, since no angle exists between them.
        if (!segment.position.isSameAs(originCell.position)) {
            controlPanel.setGraphAngle(
                    CompassPanel2.angleBetween(segment.position, originCell.position)
            );
        }

        float dist = segment.position.distanceTo(originCell.position);
        controlPanel.setDropOffValue(dist);
        if (dist != 0) {
            // Stride is total counts per distance, scaled by 5. Example: 16 counts over a distance
            // of 10 give 8, and the Stride handler inverts it as 5 / 8 × 16 = 10.
            controlPanel.setStepOffValue(getDistance() / dist * 5.0f);
        } else controlPanel.setStepOffValue(0.0f);
    }

    private void selectNode(int index) {

        // Get selected point and run update routine
        selectedNode = drill.getPoint(index);

        // Save the segment data and set up the origin
        Cell line = drill.selectedNodes.getCell(drill.indexOf(selectedNode));
        originPoint = drill.hoveredNodes.findMatch(line).position;

        // Offsets come before positions because updatePositions reads the start and end counts
        // that updateOffsets writes. selectedNode must already be set, since both return early on
        // null.
        updateOffsets();
        updatePositions();
    }

    private void spreadChain() {

        // Replace the connectors with one per segment.
        drill.removeMatching(4);
        // Type 4 shapes are cleared first, so repeated calls leave one connector per segment
        // instead of stacking them.
        for (int index = 0; index < drill.getSegmentSize(); index++) {

            // Replace connectors
            Connector line = new Connector(
                    drill,
                    drill.hoveredNodes,
                    index,
                    index
            );

            // set defaults
            line.setActive(false);
            line.setSelectable(false);
            line.setEnabled(false);

            // Add the connector
            drill.insertHandle(line);
        }
        drill.notifyPoints();
    }

    private Point2F interpolate(double pct, Point2F currentPoint, Point2F finalPoint) {
        // Adds pct of the second point, taken as an offset, to the first. Example: origin (10, 0),
        // offset (4, 2) and 0.5 give (12, 1).
        double x = currentPoint.x + (finalPoint.x * pct);
        double y = currentPoint.y + (finalPoint.y * pct);

        return new Point2F(x, y);
    }

    private void moveSelected(Point2F newPoint) {

        if (selectedNode == null) return;

        // Slide the selected node to it's new location
        selectedNode.addPoint(newPoint);

        // Update the others
        updatePositions();
    }

    /* Get the index for the currently selected piece */
    private int selectedIndex() {
        return (selectedNode == null) ? -1 : drill.indexOf(selectedNode);
    }

    /* This updates all the nodes for the new position and angle of the chain */
    private void updatePositions() {

        if (selectedNode == null) return;

        int index = selectedIndex();
        Cell segment = drill.hoveredNodes.getCell(index);
        // currentPoint is the selected handle's offset from its origin cell; every node moves by
        // its own fraction of it.
        Point2F currentPoint = selectedNode.minus(segment.position);

        // Update the other Points relative to the current point via step-off values.
        int sz = drill.getSegmentSize();
        for (int n = 0; n < sz; n++) {

            // Fraction of the way toward the current point, clamped to [0, 1]
            Handle dp = drill.getPoint(n);
            int stepOn = dp.ref1;
            int stepOf = dp.ref2;
            double result = getDistance();
            double y1 = (result - stepOn);
            double y0 = (result - stepOf);
            // y1 - y0 reduces to endCount - startCount, so rate is (endCount - startCount) / total
            // counts. Example: 16 counts, start 2, end 16 give 0.875. The selected node, with
            // start 0 and end equal to the total, gets 1 and follows the handle fully.
            double rate = Math.max(Math.min((y1 - y0) / result, 1.0), 0.0);

            // Get a new point that is a percentage of the given point to the goal.
            Point2F origin = drill.hoveredNodes.getCell(n).position;
            segment = drill.getSegment(n);
            Point2F newPoint = interpolate(rate, origin, currentPoint);
            segment.setPosition(newPoint, drill.view);

            // Reconnect the other handles to their moved segments
            if (n != index) {

                java.awt.Point edge = segment.getScreenPoint(drill.view);
                drill.getPoint(n).attachAt(segment.position, edge);
            }
        }
        drill.updateConnectors();
        drill.notifyPoints();
    }

    /* Force the selected to move in an angle. Angles are set to 45 degree intervals */
    private void dragSelectedNodes() {
        if (selectedNode == null) return;

        double angle = originPoint.angleTo(selectedNode);
        double distance = originPoint.distanceTo(selectedNode);

        // Round to the nearest 45 degree step.
        double lowerAngle = (PI / 4.0);
        // intValue truncates, so half a step is added first to round: 0.5 rad gives (0.5 + π/8) /
        // (π/4) ≈ 1.14, truncated to 1, which is π/4.
        angle = (new Double((angle + lowerAngle / 2.0) / lowerAngle).intValue() * lowerAngle);

        // Based on the selection, create a point representing the vector used
        Point2F result = new Point2F(cos(angle) * distance, sin(angle) * distance);
        // Here x takes cos and y takes sin; the Compass handler in onStateChanged uses the
        // opposite pairing.
        result = result.plus(originPoint);
        selectedNode.attachTo(result);

        updatePositions();
    }

    /* Returns the position of the handle among the cells of the same type. */
    private int findIndex(Handle handle) {
        return countSameTypeBefore(drill.indexOf(handle));
    }

    /* Given an index, count the cells of the same type before it.
     */
    private int countSameTypeBefore(int cellIndex) {
        // cellIndex is a cell index, not a type. Counting starts at -1 and includes that cell,
        // giving its zero-based rank among cells of its type: types A, B, A with cellIndex 2 give
        // 1.
        short type = drill.getSegment(cellIndex).getType();
        int foundCount = -1;

        int sz = drill.getSegmentSize();
        for (int n = 0; n < sz; n++) {
            if (drill.getSegment(n).getType() == type)
                foundCount++;
            if (n == cellIndex) break;
        }
        return foundCount;
    }

    private void spreadOffsets(int index) {

        // Stop if the handle or its cell does not exist
        Handle dp0 = drill.getPoint(index);
        if (dp0 == null) return;
        Cell baseSegment = drill.getSegment(index);
        if (baseSegment == null) return;

        short tl = baseSegment.getType();
        int max = getDistance();
        int sz = drill.getSegmentSize();

        // Walk forward from the index.
        int relative = 0;
        // Only cells of the base type are numbered and written; others keep their counts. Both
        // walks start at index with relative 0, so the base cell gets (0, max) twice. The nth
        // same-type cell on either side gets (n × stepOffset, max - n × dropOffset).
        for (int n = index; n < sz; n++) {

            // Get the point and see if it matches the same type as our last point
            Cell bt = drill.getSegment(n);

            if (bt == null) continue;

            if (bt.getType() == tl) {

                // Calculate the intervals
                int rate = (relative * stepOffset);
                // Example: max 16, stepOffset 2, dropOffset 1 give the base (0, 16), the next
                // same-type cell (2, 15), then (4, 14).
                int stage = max - (relative * dropOffset);

                // Store the offsets
                drill.getPoint(n).ref1 = rate;
                drill.getPoint(n).ref2 = stage;
                relative++;
            }
        }

        // Walk backward with the same offsets.
        relative = 0;
        for (int n = index; n >= 0; n--) {

            // Get the point and see if it matches the same type as our last point
            Cell bt = drill.getSegment(n);

            if (bt == null) continue;

            if (bt.getType() == tl) {

                // Calculate the intervals
                int rate = (relative * stepOffset);
                int stage = max - (relative * dropOffset);

                // Store the offsets
                drill.getPoint(n).ref1 = rate;
                drill.getPoint(n).ref2 = stage;
                relative++;
            }
        }
    }

    private void updateOffsetsFromChain() {

        // Spread the offsets for each chain until no further chain is found
        int tl = findIndex(selectedNode);
        // The first pass uses chain 0. Later chain offsets are looked up from 2 upward, since
        // baseCount is incremented before each lookup, and -1 ends the loop. Each offset is added
        // to the selected handle's rank among same-type cells.
        int baseCount = 1;
        int chain = 0;
        do {
            spreadOffsets(chain + tl);
            chain = drill.selectedNodes.findNthBoundary(++baseCount);
        } while (chain != -1);

    }

    private void updateOffsets() {

        if (selectedNode == null) return;

        // In multi-segment mode, spread the offsets per chain instead.
        if (controlPanel.isMultiSegment()) {
            // This path skips the reset to zero below, so counts outside the spread chains keep
            // their earlier values.
            updateOffsetsFromChain();
            return;
        }

        int max = getDistance();
        int sz = drill.getSegmentSize();
        int index = selectedIndex();
        Handle handles;

        // Reset all points to Zeros
        for (int n = 0; n < sz; n++) {
            handles = drill.getPoint(n);
            handles.ref1 = 0;
            handles.ref2 = 0;
        }

        // Set points after the current point
        int relative = 0;
        // The two walks together cover every index, spreading outward from the selected node,
        // which ends with (0, max). Example: index 2, stepOffset 2, dropOffset 0, max 16 give
        // indexes 1 and 3 (2, 16), and 0 and 4 (4, 16).
        for (int n = index; n < sz; n++) {

            // Calculate the intervals
            int rate = (relative * stepOffset);
            int stage = max - (relative * dropOffset);

            // Store the offsets
            handles = drill.getPoint(n);
            handles.ref1 = rate;
            handles.ref2 = stage;
            relative++;
        }

        // Set points before the current point with the same offsets.
        relative = 0;
        for (int n = index; n >= 0; n--) {

            // Calculate the intervals
            int rate = (relative * stepOffset);
            int stage = max - (relative * dropOffset);

            // Store the offsets
            handles = drill.getPoint(n);
            handles.ref1 = rate;
            handles.ref2 = stage;
            relative++;
        }
    }

    /*
      GUI Actions
     */

    public void setupChain() {
        drill.restoreTempNodes();
        drill.storeHidden();
        // Nodes are added with bridging on for both sets, and the selection is flushed before
        // bridging is turned off.
        drill.selectedNodes.setSilent(true);
        drill.hoveredNodes.setSilent(true);

        drill.selectedNodes.setGroupId(position);
        drill.hoveredNodes.setGroupId(origin);

        drill.selectedNodes.notifyChanged();
        drill.selectedNodes.setSilent(false);
        drill.hoveredNodes.setSilent(false);

        // Points, handles and segments are rebuilt before spreadChain and selectNode, which both
        // read them by segment index.
        drill.rebuildNodes();
        drill.updateConnectors();
        drill.selectNodes();
        spreadChain();
        // The first selected node's handle becomes the selected node, which sets originPoint
        // before any drag or compass change.
        selectNode(drill.indexOf(drill.getPoint(drill.selectedNodes.findBoundaryBefore(0))));

        updateMeasurements();
        // resetAll runs last, leaving the editor locked in single-node mode.
        resetAll();
    }

    /*
      GUI Commands
     */

    public void setBridgesVisible(boolean removeOnly) {

        // While undo is possible, only refresh the current node.
        if (drill.canUndo()) {
            drill.savePage(position);
            return;
        }

        // At the origin in remove-only mode, just reselect the position.
        if (position == origin && removeOnly) {
            drill.savePage(position, direction);
        }

        // otherwise, just do the stuff here and call our supers
        else {

            // Cycle through and update the changes to the bridge.
            int chainCount = 0;

            // computeStep(-1) gives the first verse, so chainCount is 1 there and grows by one per
            // verse.
            for (int index = computeStep(-1);
                 index != -1;
                 index = computeStep(index)) {

                chainCount++;
                drill.loadCells(index, drill.selectedNodes);

                // For each node,  update based on the interpolation between
                // the two positions.
                int ERROR_INFINITY = 100;
                for (int n = 0; n < drill.getSegmentSize(); n++) {

                    // Find our value of interpolation
                    int stepOn = drill.getPoint(n).ref1;
                    int stepOf = drill.getPoint(n).ref2;
                    Point2F originalPoint = drill.hoveredNodes.getCell(n).position;
                    Cell horizon = drill.getSegment(n);

                    // A node stays at its origin while the verse count is at or below startCount,
                    // then reaches its handle from verse endCount on. Example: start 2, end 6,
                    // fourth verse gives reference 2, offset 4 and rate 0.5, so halfway.
                    float reference = Math.max(chainCount - stepOn, 0.0f);
                    float offset = stepOf - stepOn;
                    float rate = 1.0f;

                    // Different escape options
                    if (reference >= offset) rate = 1.0f;
                    else if (offset == 0f)  // Avoid dividing by zero.
                        rate = ERROR_INFINITY;
                    else rate = abs(reference / offset);

                    // Slide the original point toward the handle by the rate.
                    Point2F offsets = drill.getPoint(n).minus(originalPoint);
                    offsets = new Point2F(offsets.x * rate, offsets.y * rate);
                    originalPoint = new Point2F(originalPoint.x + offsets.x, originalPoint.y + offsets.y);
                    horizon.setPosition(originalPoint, drill.view.toScreen(originalPoint));
                }

                // Force a replant on that spot.
                if (index == position && removeOnly) {
                    drill.savePage(index, direction);
                } else drill.savePage(index);  // Must happen after edits
            }
            super.setBridgesVisible(removeOnly);
        }
    }

    public void nudgeSelection(String direction) {
        view.setStatus("EditToolArrowKeys");
        super.nudgeSelection(direction);

        if (direction == "LEFT") {
            // Each arrow moves one unit as measured by the view; UP is negative y and DOWN
            // positive y.
            moveSelected(new Point2F(-drill.view.measure(1.0f), 0.0f));
            updateMeasurements();
        }
        if (direction == "RIGHT") {
            moveSelected(new Point2F(drill.view.measure(1.0f), 0.0f));
            updateMeasurements();
        }
        if (direction == "UP") {
            moveSelected(new Point2F(0.0f, -drill.view.measure(1.0f)));
            updateMeasurements();
        }
        if (direction == "DOWN") {
            moveSelected(new Point2F(0.0f, drill.view.measure(1.0f)));
            updateMeasurements();
        }
    }

    /*
      GUI Actions
     */

    /* Widget Events */

    public void onStateChanged(PropertyEvent event) {
        super.onStateChanged(event);

        // Update the offsets if the offset frame changes
        if (event.getName() == "stepOff") {
            stepOffset = controlPanel.getStepOffSteps();
            // Each setting change recomputes offsets, then positions from them, then readouts.
            updateOffsets();
            updatePositions();
            updateMeasurements();
        }

        // update the chain if the push difference changes
        if (event.getName() == "dropOff") {
            dropOffset = controlPanel.getDropOffSteps();

            updateOffsets();
            updatePositions();
            updateMeasurements();
        }

        // If the multi-segment option changes, update the entire chain.
        if (event.getName() == "multiseg") {
            updateOffsets();
            updatePositions();
            updateMeasurements();
        }

        // If the distance, stride, or the compass value changes,
        // move the selected point accordingly.
        boolean changedWidget =
                event.getName() == "Distance"
                        | event.getName() == "Stride"
                        | event.getName() == "Compass";

        if (changedWidget) {

            float distance = controlPanel.getDropOffValue();
            float timeRemain = controlPanel.getStepOffValue();

            // A stride change recomputes the distance.
            if (event.getName() == "Stride") {
                // A zero stride gives distance 0 instead of a division by zero.
                distance =
                        (timeRemain == 0) ? 0.0f : (5.0f / controlPanel.getStepOffValue()) * getDistance();

                controlPanel.setDropOffValue(distance);
            }

            double angle = controlPanel.getGraphAngle();

            // Apply the angle
            Point2F pos = new Point2F(sin(angle) * distance, cos(angle) * distance);
            // The compass angle puts sin on x and cos on y, so 0 points along +y, measured from
            // originPoint.
            pos = pos.plus(originPoint);
            selectedNode.attachTo(pos);

            updatePositions();
        }
    }

    /*
     Events
     */

    public void onPointerDrag(StageMouseEvent e) {
        super.onPointerDrag(e);
        if (activeTool == null) return;

        // With flag 16 set, move every cell back onto its handle.
        if (activeTool.hasType(16)) {

            // Flag 16 places every cell on its handle and returns before the chain update below.
            for (int count = 0; count < drill.getSegmentSize(); count++) {
                drill.getSegment(count).
                        setPosition(drill.getPoint(count), drill.view);
            }

            drill.notifyPoints();
            drill.updateConnectors();
            return;
        }

        // Dragging a point: update the chain
        if (hasActiveEntity() && activeTool.hasType(1)) {

            // Snap to 45 degree steps if the angle is locked
            if (controlPanel.isAngleView()) {
                dragSelectedNodes();
            } else updatePositions();

            updateMeasurements();
        }
    }

    public void onPointerPressed(StageMouseEvent e) {
        super.onPointerPressed(e);
        if (e.isConsumed()) return;

        // Get the point selected and set it to our new replacement point.
        if (activeTool != null) {
            selectNode(drill.indexOf(activeTool));
        }
    }

    public void onPositionChanged(ViewStateEvent f) {
        super.onPositionChanged(f);
        setEnabled(isWasSelected() & position != origin);
    }

    public void onSelectionChanged(SelectionEvent e) {
        super.onSelectionChanged(e);
        setEnabled(isWasSelected() & position != origin);
    }

    public void onInputChanged(ViewStateEvent f) {
        super.onInputChanged(f);

        // When true, we can select multiple nodes.
        if (isReadOnly()) {
            drill.setNodesHighlighted(true);

            // While painting the marker is set to 4; otherwise the editor is unlocked instead.
            if (isPreviewBridgesEnabled()) drill.applyFlags(4);
            else drill.setLocked(false);

            drill.setDisplay(false, false);
            // Replaying the removal with removeOnly false pushes the current handles into every
            // verse.
            setBridgesVisible(false);
        }

        // We can only select one node at once
        else resetAll();
    }

    /*
      Setup
     */

    public void deactivate() {
        // Both sets report their changes again before the base class deactivates.
        drill.selectedNodes.setSilent(false);
        drill.hoveredNodes.setSilent(false);

        super.deactivate();
    }

    public boolean activate() {
        if (!super.activate()) return false;
        toolManager.getPageCache().loadRange(origin, position, "Undo Sequential Push");
        // The panel is created before setupChain, which reads isMultiSegment and writes the
        // readouts through it.
        controlPanel = new StepsPanel(view);

        // Reset is offered only when the tool is not read-only.
        controlPanel.setResetEnabled(!isReadOnly());

        // Build the chain from the current verse
        setupChain();
        attachListeners(true);

        showPanel(controlPanel, "Sequential Push Tool Control Panel");
        controlPanel.refreshStepsView();
        return true;
    }
}
