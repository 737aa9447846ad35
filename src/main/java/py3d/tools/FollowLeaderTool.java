package py3d.tools;

import app.drill.toolbar.FormationLayer;
import app.drill.toolbar.PreviewBridgeOption;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import app.view.PageEvent;
import game.field.FloatSeries;
import game.field.Point2F;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.nodes.SplineNode;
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

/**
 * Follow-the-leader tool. It builds a chain of FormationLayers, one for each run of equal group
 * ids in the selection, with leaderPath as the head, and applies each layer to the spline.
 */
public class FollowLeaderTool extends PreviewBridgeOption {

	private HandleControlsPanel controlPanel;

	private FormationLayer leaderPath;

	private Connector lengthLabel;

	private final DecimalFormat lengthFormat = new DecimalFormat("#0.0");

	public FollowLeaderTool() {
	}

	public FollowLeaderTool(TheaterView app, SplineEditor spline, ProgramStarter context) {
		super("FTLTool", app, spline, context);
	}

	public void attach(TheaterView app, SplineEditor spline, ProgramStarter context) {
		super.attach(app, spline, context);
		setIcon(context.getSettings().getResource("ftlTool.png"));
		setCaption("Follow-the-leader Editing Tool");
		setToolTipText("Follow-the-leader Editing tool.");
		setEnabled(false);
		lengthLabel = new Connector(spline, null, -1, -1);
	}

	private float computePathLength() {

		// With zero or one knot there are no segments and the length is 0.
		int segmentCount = (spline.getKnotCount() - 1);
		float totalLength = 0f;

		for (int idx = 0; idx < segmentCount; idx++) {

			SplineNode begin = spline.getNode(idx);
			SplineNode end = spline.getNode(idx + 1);

			// A segment is skipped if either of its ends has order -1.
			if ((begin.order == -1) || (end.order == -1)) {
				continue;
			}

			totalLength += begin.distanceTo(end);
		}
		return totalLength;

	}

	private void updateLeaderPath() {

		FormationLayer layer = leaderPath;
		while (layer != null) {
			layer.rebuild();
			// Every layer in the chain is applied in turn and stashed under activeIndex.
			spline.setPointFlag(activeIndex, layer.getForwardSegments());
			spline.applyPath(layer.getForwardPath());
			spline.stashNodes(activeIndex);
			layer = layer.getNext();
		}

		leaderPath.rebuild();

		lengthLabel.setValue(computePathLength());
		spline.setLabelNode(lengthLabel);
		spline.setPointFlag(activeIndex, spline.selectedNodes);

		StringBuffer txt = new StringBuffer("Leader path length: ");
		// Steps are yards times stepsPerYard; for example, 12.5 yds at 1.6 steps per yard shows
		// "20.0 steps".
		txt.append(lengthFormat.format(computePathLength())).append(" yds (")
				.append(lengthFormat.format(computePathLength() * spline.view.stepsPerYard)).append(" steps)");
		// Goes into status slot 3.
		spline.setStatusText(3, txt.toString());

	}

	private void editLayer(FormationLayer layer) {
		spline.setPointFlag(activeIndex, layer.getForwardSegments());
		// Collapses to a single segment, then gives each segment a 1-based group id.
		spline.getSegments().setCount(1);
		for (short idx = 1; idx <= spline.getSegmentSize(); idx++) {
			spline.getSegment((idx - 1)).assignGroup(null, idx);
		}
		spline.stashNodes(activeIndex);

		// onRevert rebuilds the layer chain from the selection, which now reflects the edited
		// layer.
		onRevert();
		updateLeaderPath();

	}

	private void removeAlternateNodes() {

		int size = leaderPath.getPoints().size();
		// Fewer than 4 points: nothing is removed.
		if ((size) < 4) {
			return;
		}

		boolean delete = false;
		// Walks from the second-last point down to index 1, dropping every second one, so the
		// first and last points always stay. For 6 points it keeps 4 and 2 and removes 3 and 1.
		// Going downward keeps the indices still to be visited valid.
		for (int idx = (size - 2); idx > 0; idx--) {
			if (delete) {
				leaderPath.removeVertex(idx);
			}
			delete = !delete;
		}
		updateLeaderPath();
	}

	public void setBridgesVisible(boolean selected) {

		// While undo is available, only the active index is stashed and nothing else is applied.
		if (spline.canUndo()) {
			spline.stashNodes(activeIndex);
			return;
		}

		// With anchor and active the same, only the direction is applied.
		if ((activeIndex == anchorIndex) && selected) {
			spline.applyDirection(activeIndex, direction);
			return;
		}

		FormationLayer layer = leaderPath;
		while (layer != null) {
			layer.rebuild();

			float totalLength = computePathLength();

			// nextIndex(-1) gives the first index, and -1 ends the walk.
			int id = nextIndex(-1);
			while (id != -1) {
				FloatSeries newPath = new FloatSeries();
				newPath = layer.getIntersection().scale((1f - getFraction(id)));
				newPath = newPath.sum(layer.getForwardPath());

				spline.setPointFlag(id, layer.getForwardSegments());

				// For example, a total of 40 and a fraction of 0.25 give a base value of 30.
				newPath.baseValue = (totalLength - (totalLength * getFraction(id)));
				spline.applyPath(newPath);

				// Only the active index gets the direction, and only when selected; every other
				// index is stashed.
				if ((id == activeIndex) && selected) {
					spline.applyDirection(id, direction);
				} else {
					spline.stashNodes(id);
				}

				id = nextIndex(id);
			}
			layer = layer.getNext();
		}

		leaderPath.rebuild();

		// Called only after every index has been written to the spline.
		super.setBridgesVisible(selected);

	}

	public void onRevert() {

		spline.clearLinks();
		spline.selectedNodes.setGroupId(activeIndex);
		leaderPath = null;

		// Starts at -1, so a first node whose group id is -1 opens no layer.
		short currentId = -1;
		int size = spline.selectedNodes.size();
		FormationLayer currentLayer = null;
		for (int idx = 0; idx < size; idx++) {
			short groupId = spline.selectedNodes.getNodeAt(idx).getGroupId();
			// Consecutive nodes with the same group id share a layer. A group id that comes back
			// after a different one starts a new layer.
			if (groupId == currentId) {
				continue;
			}
			currentId = groupId;

			// setup a new layer
			if (leaderPath == null) {
				leaderPath = new FormationLayer();
				leaderPath.init(spline, activeIndex, anchorIndex, direction);
				currentLayer = leaderPath;
			} else {
				FormationLayer subLayer = new FormationLayer();
				currentLayer.setNext(subLayer);
				subLayer.init(spline, activeIndex, anchorIndex, direction);
				currentLayer = subLayer;
			}

			currentLayer.update(currentId);

		}

		// The closed flag follows the curved-shape option on the panel.
		leaderPath.setClosed(controlPanel.isCurvedShape());

		spline.setPointsEnabled(true);
		spline.setLocked(true);
		spline.setHandles(true, false);
		spline.setLabelsEnabled(false);

		updateLeaderPath();

	}

	public void onEventReceived(PageEvent e) {
		super.onEventReceived(e);
		if (lengthLabel != null) {
			lengthLabel.recenter();
		}

		FormationLayer layer = leaderPath;
		while (layer != null) {
			layer.getOutline().recenter();
			layer.getPoints().refresh();
			layer = layer.getNext();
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
			// Always keeps at least one point. Index 0 is removed because plain clicks insert new
			// points there.
			if (leaderPath.getPoints().size() <= 1) {
				return;
			}
			leaderPath.removeVertex(0);
			updateLeaderPath();
		}

		if (e.getName() == "Mirror") {
			onRevert();
			leaderPath.setMirrorMode(controlPanel.getSpinnerValue());
			updateLeaderPath();
		}

	}

	public void onPointerPressed(StageMouseEvent e) {

		// A hit on a layer edits that layer, and the click goes no further.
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
			// Shift-click on a type-1 handle removes its vertex from the path.
			if ((pickedHandle != null) && (pickedHandle.getType() == 1) && e.isShiftDown()) {
				int pos = leaderPath.getPoints().indexOf(pickedHandle);
				leaderPath.removeVertex(pos);
				pickedHandle = null;
			}

		} else {
			if (e.isShiftDown()) {
				SplineNode node = spline.findNodeAt(e.getStageLocation());
				if (node != null) {
					// Inserted right after the clicked node's position along the path.
					leaderPath.insertVertex((node.order + 1),
							new Handle(spline, e.getStagePoint(), e.getViewPoint()));
				}

			} else {
				leaderPath.insertVertex(0, new Handle(spline, e.getStagePoint(), e.getViewPoint()));
			}
		}

		updateLeaderPath();

	}

	public void onPointerDrag(StageMouseEvent e) {
		super.onPointerDrag(e);
		if (hasActiveEntity()) {
			if (pickedHandle.getType() != 8) {
				Point2F azPoint = pickedHandle.getOriginInView();
				pickedHandle.setOffset(new Point2F(-azPoint.x, -azPoint.y));
				leaderPath.insertVertex(leaderPath.getPoints().indexOf(pickedHandle), azPoint);
				updateLeaderPath();
			}
		}

	}

	public void onInputChanged(ViewStateEvent e) {
		super.onInputChanged(e);
		// While the view is hidden, editing is unlocked and the path is applied without a
		// direction. Otherwise the editor is locked and the path is redrawn.
		if (isViewHidden()) {
			spline.setLabelsEnabled(true);
			spline.setHandles(false, false);
			spline.setLocked(false);
			if (isPreviewBridgesEnabled()) {
				spline.setColor(Color.lightGray);
			} else {
				spline.setPointsEnabled(false);
			}

			setBridgesVisible(false);
		} else {
			spline.setLabelsEnabled(false);
			spline.setLocked(true);
			spline.setHandles(true, false);
			spline.setColor(Color.blue);
			spline.setPointsEnabled(true);
			updateLeaderPath();
		}

	}

	public void onSelectionAdded(SelectionEvent e) {

		// Draws only while the tool is active, the view is shown, and a layer chain exists.
		if (!isActive() || isViewHidden() || (leaderPath == null)) {
			return;
		}
		Graphics g = e.getGraphics();
		leaderPath.drawHandles(g);
		leaderPath.drawOutline(g);

		Point outlineCenter = leaderPath.getOutline().getCenter();
		g.setColor(Color.green);
		// A 7-pixel dot centred on the outline centre.
		g.fillOval(outlineCenter.x - 3, outlineCenter.y - 3, 7, 7);
	}

	/* Entry point */
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		// The undo point is recorded before onRevert makes any edits.
		context.getUndoManager().addUndoPoint(anchorIndex, activeIndex, "Undo Follow-the-leader");
		// Must exist before onRevert, which reads isCurvedShape.
		controlPanel = new HandleControlsPanel(app);
		controlPanel.setResetEnabled(!applyBridges());
		onRevert();
		controlPanel.setSpinnerEnabled(spline.selectedNodes.hasBoundary());
		showPanel(controlPanel, "Follow-the-leader Control Panel");
		setControlsEnabled(false);
		return true;
	}

}
