/*
 * An editing tool that moves the selected nodes along a leader path, with one FormationLayer per
 * consecutive run of selected nodes sharing a type, chained through next. onRevert builds the
 * layer chain from the selection, and updateLeaderPath places each layer's nodes along its forward
 * path on the current page and reports the path length in yards and steps. Clicks add, remove or
 * insert path handles, drags add vertices, and panel events thin, close, undo or mirror the path.
 * setBridgesVisible writes every intermediate page by scaling each layer's intersection by the
 * page's remaining fraction and adding the forward path.
 */
package py3d.tools;

import app.drill.toolbar.FormationLayer;
import app.drill.toolbar.PreviewBridgeOption;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import app.drill.board.PageEvent;
import game.field.FloatSeries;
import game.field.Point2F;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.HandleControlsPanel;
import py3d.ui2.PropertyEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;

public class FollowLeaderTool extends PreviewBridgeOption {

	private HandleControlsPanel controlPanel;

	/**
	 * Head of the linked layer chain; null until onRevert runs.
	 */
	private FormationLayer leaderPath;

	/**
	 * Floating length readout, created in attach with no channel or index.
	 */
	private Connector lengthLabel;

	/**
	 * One decimal place with at least one integer digit: 12.345 prints as 12.3.
	 */
	private final DecimalFormat lengthFormat = new DecimalFormat("#0.0");

	public FollowLeaderTool() {
	}

	public FollowLeaderTool(TheaterView theater, SplineEditor spline, ProgramStarter context) {
		super("FTLTool", theater, spline, context);
	}

	public void attach(TheaterView theater, SplineEditor spline, ProgramStarter context) {
		super.attach(theater, spline, context);
		setIconName(context.getSettings().getImageFile("ftlTool.png"));
		setCaption("Follow-the-leader Editing Tool");
		setToolTipText("Follow-the-leader Editing tool.");
		setEnabled(false);
		lengthLabel = new Connector(spline, null, -1, -1);
	}

	/**
	 * Sums distances between consecutive knots, skipping any pair where either knot has order -1;
	 * with fewer than two knots the loop never runs and 0 is returned. For knots A, B, C with B at
	 * order -1, both segments are skipped and the result is 0.
	 */
	private float computePathLength() {

		int segmentCount = (drill.getKnotCount() - 1);
		float totalLength = 0f;

		for (int idx = 0; idx < segmentCount; idx++) {

			py3d.ui.Connector begin = drill.getKnot(idx);
			py3d.ui.Connector end = drill.getKnot(idx + 1);

			if ((begin.order == -1) || (end.order == -1)) {
				continue;
			}

			totalLength += begin.distanceTo(end);
		}
		return totalLength;

	}

	private void updateLeaderPath() {

		// Each layer is rebuilt, its forward segments are loaded on the current page and placed
		// along its forward path, and the page is saved.
		FormationLayer layer = leaderPath;
		while (layer != null) {
			layer.rebuild();
			drill.loadCells(position, layer.getForwardSegments());
			drill.placeAlongPath(layer.getForwardPath());
			drill.savePage(position);
			layer = layer.next();
		}

		// Needs leaderPath to be non-null.
		leaderPath.rebuild();

		lengthLabel.setValue(computePathLength());
		drill.notifySelected(lengthLabel);
		drill.loadCells(position, drill.selectedNodes);

		StringBuffer txt = new StringBuffer("Leader path length: ");
		// Yards times the view's xScale gives steps; 10.0 yds with an xScale of 1.6 reads 16.0
		// steps.
		txt.append(lengthFormat.format(computePathLength())).append(" yds (")
				.append(lengthFormat.format(computePathLength() * drill.view.xScale)).append(" steps)");
		drill.notifyLabel(3, txt.toString());

	}

	/**
	 * Loads a layer's segments on the current page, renumbers them into groups, saves, then
	 * rebuilds the whole chain through onRevert so the new grouping takes effect.
	 */
	private void editLayer(FormationLayer layer) {
		drill.loadCells(position, layer.getForwardSegments());
		drill.getSegments().rebuild(1);
		// Segment idx - 1 is assigned group idx, so groups run from 1 to the segment count.
		for (short idx = 1; idx <= drill.getSegmentSize(); idx++) {
			drill.getSegment((idx - 1)).assignGroup(null, idx);
		}
		drill.savePage(position);

		onRevert();
		updateLeaderPath();

	}

	private void removeAlternateNodes() {

		// Paths with fewer than 4 points are left alone.
		int size = leaderPath.getPoints().size();
		if ((size) < 4) {
			return;
		}

		boolean delete = false;
		// Walking down from the second-to-last point removes every other inner point and keeps
		// both ends; for 6 points indices 3 and 1 go, and removing downward keeps the lower
		// indices valid.
		for (int idx = (size - 2); idx > 0; idx--) {
			if (delete) {
				leaderPath.removeVertex(idx);
			}
			delete = !delete;
		}
		updateLeaderPath();
	}

	public void setBridgesVisible(boolean selected) {

		// While undo is available only the current page is saved; a zero-length range gets just a
		// save with direction.
		if (drill.canUndo()) {
			drill.savePage(position);
			return;
		}

		if ((position == origin) && selected) {
			drill.savePage(position, direction);
			return;
		}

		FormationLayer layer = leaderPath;
		while (layer != null) {
			layer.rebuild();

			// computePathLength reads the drill's knots after this layer's rebuild.
			float totalLength = computePathLength();

			// computeStep(-1) gives the first index, and -1 ends the walk.
			int id = computeStep(-1);
			while (id != -1) {
				FloatSeries newPath = new FloatSeries();
				// The intersection is weighted by one minus the page's fraction and added to the
				// forward path; at fraction 0.25 it is scaled by 0.75.
				newPath = layer.getIntersection().scale((1f - getFraction(id)));
				newPath = newPath.sum(layer.getForwardPath());

				drill.loadCells(id, layer.getForwardSegments());

				// The base value is the remaining length: a total of 40 at fraction 0.25 gives 30.
				newPath.baseValue = (totalLength - (totalLength * getFraction(id)));
				drill.placeAlongPath(newPath);

				if ((id == position) && selected) {
					drill.savePage(id, direction);
				} else {
					drill.savePage(id);
				}

				id = computeStep(id);
			}
			layer = layer.next();
		}

		leaderPath.rebuild();

		super.setBridgesVisible(selected);

	}

	public void onRevert() {

		// Restores the temp nodes and tags the selection with the current position before any
		// layers are built.
		drill.restoreTempNodes();
		drill.selectedNodes.setGroupId(position);
		leaderPath = null;

		short currentId = -1;
		int size = drill.selectedNodes.size();
		FormationLayer currentLayer = null;
		for (int idx = 0; idx < size; idx++) {
			short groupId = drill.selectedNodes.getCell(idx).getType();
			// Only a change of type starts a new layer, so types A, A, B, A give three layers.
			if (groupId == currentId) {
				continue;
			}
			currentId = groupId;

			// setup a new layer
			if (leaderPath == null) {
				leaderPath = new FormationLayer();
				leaderPath.init(drill, position, origin, direction);
				currentLayer = leaderPath;
			} else {
				FormationLayer subLayer = new FormationLayer();
				currentLayer.setNext(subLayer);
				subLayer.init(drill, position, origin, direction);
				currentLayer = subLayer;
			}

			currentLayer.update(currentId);

		}

		// Requires a non-empty selection, since leaderPath is still null otherwise; the path is
		// closed when the panel's curved option is on.
		leaderPath.setClosed(controlPanel.isCurvedShape());

		drill.setAllFlags(true);
		drill.setLocked(true);
		drill.setDisplay(true, false);
		drill.setConstraintsVisible(false);

		updateLeaderPath();

	}

	public void onEventReceived(PageEvent e) {
		super.onEventReceived(e);
		// After page events the label and each layer's outline are recentered and every layer's
		// points refreshed.
		if (lengthLabel != null) {
			lengthLabel.recenter();
		}

		FormationLayer layer = leaderPath;
		while (layer != null) {
			layer.getOutline().recenter();
			layer.getPoints().updateAll();
			layer = layer.next();
		}
	}

	public void onStateChanged(PropertyEvent e) {
		super.onStateChanged(e);

		if (e.getName() == "DelHalf") {
			removeAlternateNodes();
		}

		if (e.getName() == "Curved") {
			leaderPath.setClosed(controlPanel.isCurvedShape());
			updateLeaderPath();
		}

		if (e.getName() == "UndoLast") {
			// At least one point is kept; index 0, where plain clicks insert, is removed.
			if (leaderPath.getPoints().size() <= 1) {
				return;
			}
			leaderPath.removeVertex(0);
			updateLeaderPath();
		}

		if (e.getName() == "Mirror") {
			// Mirror starts from a freshly built chain, then applies the spinner value as the
			// mirror mode.
			onRevert();
			leaderPath.setMirrorMode(controlPanel.getSpinnerValue());
			updateLeaderPath();
		}

	}

	public void onPointerPressed(StageMouseEvent e) {

		// A hit on a layer switches to editing that layer and skips all other press handling.
		FormationLayer layer = leaderPath.hitTest(e);
		if (layer != null) {
			editLayer(layer);
			return;
		}

		super.onPointerPressed(e);
		if (e.isConsumed()) {
			return;
		}

		if (hasActiveEntity()) {
			// Shift-clicking a type 1 handle removes its vertex and drops the active handle.
			if ((activeTool != null) && (activeTool.getType() == 1) && e.isShiftDown()) {
				int pos = leaderPath.getPoints().indexOf(activeTool);
				leaderPath.removeVertex(pos);
				activeTool = null;
			}

		} else {
			// Shift-click on empty space inserts after the nearest knot, so knot order 2 puts the
			// new handle at index 3.
			if (e.isShiftDown()) {
				py3d.ui.Connector node = drill.nearestKnot(e.getStageLocation());
				if (node != null) {
					leaderPath.insertHandle((node.order + 1),
							new Handle(drill, e.getStagePoint(), e.getViewPoint()));
				}

			} else {
				// A plain click prepends the new handle at index 0.
				leaderPath.insertHandle(0, new Handle(drill, e.getStagePoint(), e.getViewPoint()));
			}
		}

		// Runs for every press that is neither consumed nor a layer hit.
		updateLeaderPath();

	}

	public void onPointerDrag(StageMouseEvent e) {
		super.onPointerDrag(e);
		if (hasActiveEntity()) {
			// Handles of type 8 are not reshaped; for others the negated view offset goes to the
			// handle and a vertex with the offset is inserted at the handle's index in the path.
			if (activeTool.getType() != 8) {
				Point2F azPoint = activeTool.getOriginInView();
				activeTool.addPoint(new Point2F(-azPoint.x, -azPoint.y));
				leaderPath.insertVertex(leaderPath.getPoints().indexOf(activeTool), azPoint);
				updateLeaderPath();
			}
		}

	}

	public void onInputChanged(ViewStateEvent e) {
		super.onInputChanged(e);
		// Read-only mode unlocks the drill, shows constraints, grays knots when bridge previews
		// are on or clears all flags otherwise, and writes bridges unselected; edit mode restores
		// blue knots, locks the drill and redraws the path.
		if (isReadOnly()) {
			drill.setConstraintsVisible(true);
			drill.setDisplay(false, false);
			drill.setLocked(false);
			if (isPreviewBridgesEnabled()) {
				drill.setKnotColor(Color.lightGray);
			} else {
				drill.setAllFlags(false);
			}

			setBridgesVisible(false);
		} else {
			drill.setConstraintsVisible(false);
			drill.setLocked(true);
			drill.setDisplay(true, false);
			drill.setKnotColor(Color.blue);
			drill.setAllFlags(true);
			updateLeaderPath();
		}

	}

	public void onSelectionAdded(SelectionEvent e) {

		// Draws nothing while inactive, read-only or before a path exists.
		if (!isActive() || isReadOnly() || (leaderPath == null)) {
			return;
		}
		Graphics g = e.getGraphics();
		leaderPath.drawHandles(g);
		leaderPath.drawOutline(g);

		Point outlineCenter = leaderPath.getOutline().getCenter();
		g.setColor(Color.green);
		// A 7-pixel green dot, offset by 3 so it centers on the outline center.
		g.fillOval(outlineCenter.x - 3, outlineCenter.y - 3, 7, 7);
	}

	/* Entry point */
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		toolManager.getPageCache().loadRange(origin, position, "Undo Follow-the-leader");
		controlPanel = new HandleControlsPanel(view);
		// Reset is enabled only when applyBridges returns false.
		controlPanel.setResetEnabled(!applyBridges());
		onRevert();
		// The spinner is usable only when the selection has a boundary.
		controlPanel.setSpinnerEnabled(drill.selectedNodes.hasBoundary());
		showPanel(controlPanel, "Follow-the-leader Control Panel");
		attachListeners(false);
		return true;
	}

}
