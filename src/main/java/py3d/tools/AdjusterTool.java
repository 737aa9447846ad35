/*
 * An editing tool that builds one path handle per selected node spanning the origin and current
 * page, lets the user select and drag those paths or edit their points, and then writes positions
 * from the paths into every page of the range. Activation caches the page range for undo, creates
 * the control panel and calls onRevert, which rebuilds the paths from the drill's current state
 * and reads the panel, so the panel must exist first. Handles of type 32 are cast to Polyline
 * throughout, while type 1 handles are matched by their ref1 channel and ref2 point index.
 * Dragging a grabbed path moves every selected path and refreshes the distance and stride
 * readouts, and setBridgesVisible applies the result page by page.
 */
package py3d.tools;

import app.drill.toolbar.PreviewBridgeOption;
import app.layout.CellList;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.Point2F;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.shape.Polyline;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.AdjustPanel;
import py3d.ui2.PropertyEvent;

import java.awt.Color;
import java.awt.Cursor;

public class AdjusterTool extends PreviewBridgeOption {

	/**
	 * Created anew on each activation; every method reading it assumes activate has run.
	 */
	private AdjustPanel controlPanel;
	/**
	 * The selected path with the greatest total length, found by findMaxValue and painted red in
	 * onSelectionAdded.
	 */
	private Polyline highlightedNode = null;
	/**
	 * True while point handles are shown for the selected paths; nudges are ignored then, and
	 * EditPath toggles it.
	 */
	private boolean editingPath = false;

	public AdjusterTool() {
	}

	public AdjusterTool(TheaterView theater, SplineEditor splineEditor, ProgramStarter context) {
		super("AdjustTool", theater, splineEditor, context);
	}

	public void attach(TheaterView theater, SplineEditor spline, ProgramStarter context) {
		super.attach(theater, spline, context);
		setIconName(context.getSettings().getImageFile("adjustTool.png"));
		setToolTipText("Adjuster editing tool.");
		setCaption("Adjuster Editing Tool");
		setEnabled(true);
	}

	/**
	 * Marks as selected every path whose channel is found in the drill's temp node list.
	 */
	private void selectMatchingNodes() {

		CellList mainGroup = drill.getTempNodes();

		Handle[] results = drill.getHandlesWithType(32);
		for (int idx = 0; idx < results.length; idx++) {
			Polyline path = (Polyline) results[idx];
			if (mainGroup.findCell(path.channel) != null) {
				path.setSelected2(true);
			}
		}
	}

	/**
	 * Clears existing points, then inserts one enabled, selectable path per selected node, indexed
	 * by its place in the selection and spanning origin to position, and finally reloads the
	 * current page.
	 */
	private void createAdjusterNodes() {
		editingPath = false;
		drill.clearPoints();
		for (int idx = 0; idx < drill.selectedNodes.size(); idx++) {
			Handle pointHandle = (Polyline) drill.insertHandle(new Polyline(drill, origin, position, idx));
			pointHandle.setEnabled(true);
			pointHandle.setSelectable(true);
		}

		drill.loadPage(position);
	}

	/**
	 * Passes the active handle's view offset to addPoint of every type 1 handle with the same
	 * point index on another channel, so one point edit reaches that point on all other paths.
	 */
	private void alignSiblingNodes() {
		int channel = activeTool.ref1;
		int pointIndex = activeTool.ref2;

		Handle[] results = drill.getHandlesWithType(1);
		for (int idx = 0; idx < results.length; idx++) {
			Handle circle = results[idx];
			if ((circle.ref1 != channel) && (circle.ref2 == pointIndex)) {
				circle.addPoint(activeTool.getOriginInView());
			}
		}
	}

	/**
	 * Clears the highlight, zeroes both readouts, disables editing and sends null as the drill's
	 * selection notice.
	 */
	private void resetPanel() {
		highlightedNode = null;
		controlPanel.setDistance(0f);
		controlPanel.setStride(0f);
		controlPanel.setEditEnabled(false);
		drill.notifySelected(null);
	}

	private void updatePanelFromSelection() {

		// Editing is enabled only when the range spans pages; with origin equal to position it
		// stays off.
		controlPanel.setEditEnabled((position != origin));
		// Callers check that the active handle has type 32 before this cast.
		float totalLength = ((Polyline) activeTool).totalLength();
		controlPanel.setDistance(totalLength);
		// A zero length would divide by zero, so stride is shown as 0.
		if (totalLength == 0f) {
			controlPanel.setStride(0f);
		} else {
			// Stride is the tool's distance per unit of path length times 5; a distance of 10 over
			// a length of 20 gives 10 / 20 * 5 = 2.5.
			controlPanel.setStride((getDistance() / totalLength) * 5f);
		}

	}

	/**
	 * Unselects every path, removes all type 1 handles and resets the panel.
	 */
	private void deselectAll() {

		Handle[] results = drill.getHandlesWithType(32);
		for (int idx = 0; idx < results.length; idx++) {
			Polyline handle = (Polyline) results[idx];
			handle.setSelected2(false);
		}

		drill.removeMatching(1);
		resetPanel();
	}

	/**
	 * Returns the longest total length among selected paths, or 0 when none is selected, and
	 * points highlightedNode at that path; on a tie the first found wins, and with nothing
	 * selected the old highlight is left as it was.
	 */
	private float findMaxValue() {
		float maxValue = 0f;

		Handle[] results = drill.getHandlesWithType(32);
		for (int idx = 0; idx < results.length; idx++) {
			Polyline node = (Polyline) results[idx];
			if (node.isSelected2()) {
				float totalLength = node.totalLength();
				if (totalLength > maxValue) {
					maxValue = totalLength;
					highlightedNode = node;
				}
			}
		}

		return maxValue;
	}

	private void applyDragToSelection() {

		if (activeTool.hasType(32)) {
			updatePanelFromSelection();
			((Polyline) activeTool).setSelected2(true);
			// The grabbed path is marked selected first so it moves together with the rest of the
			// selection.
			dragSelectedNodes(activeTool.getOriginInView());
			// The Connector carries the longest selected length as the selection notice.
			drill.notifySelected(new Connector(drill, findMaxValue()));
		}
		if (activeTool.hasType(1)) {
			alignSiblingNodes();
		}
	}

	/**
	 * For each selected path, the offset is applied through attachChild and the segment cell for
	 * its channel is moved to the path's center; listeners are notified once at the end, and only
	 * if some path was selected.
	 */
	private void dragSelectedNodes(Point2F offset) {

		boolean changed = false;

		Handle[] results = drill.getHandlesWithType(32);
		for (int idx = 0; idx < results.length; idx++) {

			Polyline handle = (Polyline) results[idx];
			if (handle.isSelected2()) {
				// Paths that already carry the primary selected flag skip the offset; only the
				// others receive it.
				if (!handle.isSelected()) {
					handle.attachChild(offset);
				}

				drill.getSegments().findCell(handle.channel).setPosition(handle, handle.getCenter());
				changed = true;
			}
		}
		if (changed) {
			drill.notifyChanged();
		}
	}

	/**
	 * A plain click on an unselected path clears the others first; unshifted, !selected | true is
	 * always true, so the path ends up selected, while with shift the value is just !selected, a
	 * toggle.
	 */
	private void updateSelection(boolean mutliple) {
		if (activeTool.hasType(32)) {
			Polyline handle = (Polyline) activeTool;

			if (!mutliple && !handle.isSelected2()) {
				deselectAll();
			}
			handle.setSelected2(!handle.isSelected2() | !mutliple);
			updatePanelFromSelection();
		}

	}

	/**
	 * Nudges move the selected paths only outside point edit mode.
	 */
	private void nudge(Point2F pt) {
		if (!editingPath) {
			dragSelectedNodes(pt);
		}
	}

	/**
	 * Leaves point edit mode by removing all type 1 handles and notifying points and change.
	 */
	private void stopEditingPath() {
		editingPath = false;
		drill.removeMatching(1);
		drill.notifyPoints();
		drill.notifyChanged();
	}

	private void startEditingPath() {
		editingPath = true;
		Handle[] results = drill.getHandlesWithType(32);
		for (int idx = 0; idx < results.length; idx++) {

			Polyline handle = (Polyline) results[idx];
			if (!handle.isSelected2()) {
				continue;
			}

			// Handles run from the second-to-last point down to the first, or one index later when
			// direction is -1; for 5 points that is indices 3 to 0, or 4 to 1.
			int startIdx = handle.pointCount() - 2;
			int endIdx = 0;

			if (direction == -1) {
				startIdx++;
				endIdx++;
			}

			for (int ptIdx = startIdx; ptIdx >= endIdx; ptIdx--) {
				Handle circle = drill.insertHandle(handle.getPoint(ptIdx));
				circle.setVisible(true);
				// ref1 and ref2 record channel and point index so alignSiblingNodes can find the
				// same point on other paths.
				circle.ref1 = handle.channel;
				circle.ref2 = ptIdx;
			}

		}
		drill.notifyPoints();
		drill.notifyChanged();

	}

	/**
	 * Shows or hides the connecting lines of every path.
	 */
	private void setPathVisibility(boolean visible) {

		Handle[] results = drill.getHandlesWithType(32);
		for (int idx = 0; idx < results.length; idx++) {
			Polyline handle = (Polyline) results[idx];
			handle.setShowLines(visible);
		}

	}

	public void setBridgesVisible(boolean selected) {

		// While undo is available only the current page is saved and nothing is recomputed.
		if (drill.canUndo()) {
			drill.savePage(position);
			return;
		}

		// A zero-length range needs no per-page positions, only a save with direction.
		if ((position == origin) && selected) {
			drill.savePage(position, direction);
			return;
		}

		int start = origin;
		int end = position;
		// Pages are walked in ascending order whatever the drag direction; origin 8 and position 5
		// give pages 5 to 8.
		if (position < origin) {
			start = position;
			end = origin;
		}

		for (int id = start; id <= end; id++) {
			drill.loadPage(id);

			Handle[] results = drill.getHandlesWithType(32);
			for (int idx = 0; idx < results.length; idx++) {
				Polyline handle = (Polyline) results[idx];

				// The point index is the page's offset from start, so page 6 in that range takes
				// point 1 of each path.
				drill.getSegments().findCell(handle.channel).setPosition(handle.getPointPosition((id - start)), drill.view);
			}

			// Only the current page is saved with direction, and only when selected is true.
			if ((id == position) && selected) {
				drill.savePage(id, direction);
			} else {
				drill.savePage(id);
			}
		}

		// Base handling runs after every page has been written.
		super.setBridgesVisible(selected);
	}

	/**
	 * Rebuilds the tool from scratch: reload the current page, select missing nodes, tag selected
	 * nodes with position and hovered nodes with origin, then recreate the paths and reselect
	 * those in the temp list.
	 */
	public void onRevert() {

		resetPanel();
		drill.selectedNodes.clear();
		drill.hoveredNodes.clear();

		drill.loadPage(position);
		drill.selectMissing();

		drill.selectedNodes.setGroupId(position);
		drill.storeHidden();
		drill.hoveredNodes.setGroupId(origin);

		createAdjusterNodes();
		selectMatchingNodes();

		setPathVisibility(controlPanel.isPathsSelected());

		// Both node lists are cleared again once the paths have been built from them.
		drill.selectedNodes.clear();
		drill.hoveredNodes.clear();

		highlightedNode = null;

		drill.syncLabels();
		refreshPanel();

	}

	/**
	 * Keeps the tool enabled after any selection change.
	 */
	public void onSelectionChanged(SelectionEvent e) {
		super.onSelectionChanged(e);
		setEnabled(true);
	}

	/**
	 * Locks the drill, passes the symbols check box and its negation to setDisplay, hides
	 * selection and constraints, shows labels per the panel and sets a crosshair cursor.
	 */
	public void refreshPanel() {
		drill.setLocked(true);
		drill.setDisplay(!controlPanel.isSymbolsSelected(), controlPanel.isSymbolsSelected());
		drill.selectedNodes.setVisible(false);
		drill.setConstraintsVisible(false);
		drill.setLabelsVisible(controlPanel.isLabelsSelected());
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void nudgeSelection(String direction) {

		super.nudgeSelection(direction);

		// Direction names may combine, so "UPLEFT" runs two nudges; each step is toUnits(1f), with
		// down as positive y.
		if (direction.indexOf("LEFT") != -1) {
			nudge(new Point2F(-drill.view.toUnits(1f), 0));
		}
		if (direction.indexOf("DOWN") != -1) {
			nudge(new Point2F(0, drill.view.toUnits(1f)));
		}
		if (direction.indexOf("UP") != -1) {
			nudge(new Point2F(0, -drill.view.toUnits(1f)));
		}
		if (direction.indexOf("RIGHT") != -1) {
			nudge(new Point2F(drill.view.toUnits(1f), 0));
		}
	}

	/**
	 * Each panel property name is tested in turn, and a name matching none gets only the base
	 * handling.
	 */
	public void onStateChanged(PropertyEvent e) {
		super.onStateChanged(e);

		if (e.getName() == "ShowSymbols") {
			drill.setDisplay(!controlPanel.isSymbolsSelected(), controlPanel.isSymbolsSelected());
			drill.notifyPoints();
		}

		if (e.getName() == "ShowLabels") {
			drill.setLabelsVisible(controlPanel.isLabelsSelected());
			drill.notifyPoints();
		}

		if (e.getName() == "ShowPath") {
			setPathVisibility(e.isFlag());
		}

		if (e.getName() == "Deselect") {
			deselectAll();
		}

		// EditPath toggles point edit mode.
		if (e.getName() == "EditPath") {
			if (editingPath) {
				stopEditingPath();
			} else {
				startEditingPath();
			}
		}
	}

	/**
	 * Only a grabbed active handle drives the drag handling.
	 */
	public void onPointerDrag(StageMouseEvent e) {
		super.onPointerDrag(e);
		if ((activeTool != null) && activeTool.isSelected()) {
			applyDragToSelection();
		}
	}

	public void onPointerPressed(StageMouseEvent e) {
		super.onPointerPressed(e);
		// Presses consumed by the base class leave the selection alone; shift adds to or toggles
		// within it.
		if (e.isConsumed()) {
			return;
		}

		if (activeTool != null) {
			updateSelection(e.isShiftDown());
		}

	}

	public void onSelectionAdded(SelectionEvent e) {
		if (!isActive()) {
			return;
		}

		// Paints the longest selected path red on the graphics the event supplies.
		if (highlightedNode != null) {
			highlightedNode.paintPolylineColored(e.getGraphics(), Color.red);
		}
	}

	public void onPointerRelease(StageMouseEvent e) {

		if ((activeTool != null) && activeTool.hasType(32)) {
			Polyline path = (Polyline) activeTool;
			// A shift-release on a grabbed path whose snap distance exceeds 0.2 keeps it selected;
			// this runs before the base release handling.
			if (path.isSelected() && (path.getSnapDistance() > 0.2) && e.isShiftDown()) {
				path.setSelected2(true);
			}
		}

		super.onPointerRelease(e);

	}

	public void onInputChanged(ViewStateEvent e) {
		super.onInputChanged(e);
		// In read-only mode constraints and panel-chosen labels are shown, the drill is locked
		// only when bridge previews are on, and bridges are written with selected false; otherwise
		// the panel settings are reapplied and the current page reloaded.
		if (isReadOnly()) {
			drill.setConstraintsVisible(true);
			drill.setDisplay(false, false);
			drill.setLabelsVisible(controlPanel.isLabelsSelected());
			if (isPreviewBridgesEnabled()) {
				drill.setLocked(true);
			} else {
				drill.setLocked(false);
			}

			setBridgesVisible(false);
		} else {
			refreshPanel();
			drill.loadPage(position);
		}

	}

	/* Entry point */
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		// Pages from origin to position are cached under an undo label before anything changes.
		toolManager.getPageCache().loadRange(origin, position, "Undo Adjust Tool");
		// The panel must exist before onRevert, which reads its check boxes.
		controlPanel = new AdjustPanel(view);
		onRevert();
		editingPath = false;
		attachListeners(true);
		showPanel(controlPanel, "Adjuster Tool Control Panel");
		sendToolCommand("AdjustTool");
		return true;
	}

}
