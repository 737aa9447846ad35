/*
 * Selects segment nodes by drawing a lasso on the stage. A press clears the drill's knots, places
 * the first one and, unless Shift is held, clears the selection; drags add a knot whenever the
 * pointer leaves the last one. On release a lasso of more than two knots selects the segment nodes
 * inside the drill's polygon, the knots are cleared, and the total and average spacing of the
 * selection are passed to notifyOffset. The knots and selectedNodes of the drill are the state
 * shared by these handlers.
 */
package py3d.tools;

import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.ToolButton;
import py3d.ui.Connector;
import app.ui.tabs.ViewStateEvent;
import java.awt.Cursor;
import java.awt.Polygon;

public class LassoSelTool extends ToolButton {

	public LassoSelTool() {
		super();
	}

	public LassoSelTool(TheaterView theater,
							SplineEditor splineEditor,
							ProgramStarter starter) {
		super("LassoSelTool", 2, theater, splineEditor, starter);
	}

	public void attach(TheaterView theater,
							SplineEditor splineEditor,
							ProgramStarter starter) {
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("lassoSelTool.png"));
		setCaption("Lasso Selection Tool");
		setToolTipText("Lasso selection tool.");
	}

	/** Selects segment points within lasso*/
	private void selectWithinLasso() {
		// Adds only nodes inside the polygon that are not already selected; listeners are notified
		// after the loop even when nothing was added.
		boolean refresh = false;
		Polygon polygon = drill.getPolygon(); Cell node;
		for (int i = 0; i < drill.getSegmentSize(); i++ ) {
			node = drill.getSegment(i);
			if (node.isInside(polygon, drill.view)) {
				if (!node.isSelected() && !drill.selectedNodes.contains(node)) {
					drill.selectedNodes.addNode(node, true);
					refresh = true;
				}
			}
		}
		if (refresh) {
			drill.selectedNodes.notifyChanged();
		}
		drill.selectedNodes.notifyChanged();
	}

	/** Computes total and average spacing of selected nodes*/
	private void computeAverageLength() {
		// Sums distances between consecutive nodes in selection order, so count is size minus one;
		// e.g. gaps of 2 and 4 give total 6 and average 3. One node or none reports 0 and 0.
		float totalLength = 0;
		float averageLength = 0;
		if (!drill.selectedNodes.isEmpty()) {
			int count = 0;
			Cell prev = null;
			int size = drill.selectedNodes.size();
			for (int i = 0; i < size; i++) {
				Cell node = drill.selectedNodes.getCell(i);
				if (prev != null) {
					count ++;
					totalLength += node.position.distanceTo(prev.position);
				}
				prev = node;
			}
			if (count > 0) {
				averageLength = totalLength / count;
			}
		}
		drill.notifyOffset(averageLength, totalLength);
	}

	public void onPointerPressed(StageMouseEvent event) {
		super.onPointerPressed(event);
		if (event.isConsumed()) {
			return;
		}
		// Old knots are cleared so each press starts a new lasso at the press point.
		drill.clearKnots();
		Connector terminal = new Connector(drill, event.getStageLocation(), event.getPoint());
		drill.addKnotPoint(terminal);
		// With Shift held, the selection is kept, so the new lasso adds to it.
		if (!event.isShiftDown()) {
			drill.selectedNodes.clear();
		}
	}

	public void onPointerDrag(StageMouseEvent event) {
		super.onPointerDrag(event);
		// A drag with no knots, as after a consumed press, is ignored.
		if (drill.getKnotCount() == 0) {
			return;
		}
		Connector joint = drill.getKnot(drill.getKnotCount()-1);
		// A knot is added only once the pointer leaves the last one, so small moves add no
		// duplicates.
		if (!joint.hitTest(event.getPoint())) {
			drill.addKnot(event.getStageLocation());
		}
	}

	public void onPointerRelease(StageMouseEvent event) {
		super.onPointerRelease(event);
		// At least three knots are needed to enclose an area; the knots are cleared either way.
		if (drill.getKnotCount() > 2) {
			selectWithinLasso();
		}
		drill.clearKnots();
		/* calculate average length for selection*/
		computeAverageLength();
	}

	public void onPositionChanged(ViewStateEvent event) {
		super.onPositionChanged(event);
		if (isActive()) {
			// Moving to a new position regroups the selection and reloads that page.
			drill.selectedNodes.setGroupId(position);
			/* update selections*/
			drill.loadPage(position);
			drill.selectedNodes.notifyChanged();
		}
	}

	public void onInputChanged(ViewStateEvent event) {
		super.onInputChanged(event);
		// Read-only input hides both the selection and the knots.
		if (isReadOnly()) {
			drill.selectedNodes.setVisible(false);
			drill.setKnotsVisible(false);
		} else {
			drill.selectedNodes.setVisible(true);
			drill.setKnotsVisible(true);
		}
	}

	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		drill.selectedNodes.setGroupId(position);
		drill.setKnotsVisible(true);
		drill.selectedNodes.setVisible(true);
		/* update selections*/
		drill.loadPage(position);
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		attachListeners(false);
		return true;
	}

	public void deactivate() {
		// Temporary nodes are committed, and a non-empty selection is stashed before the
		// superclass deactivates.
		drill.commitTempNodes();
		if (drill.selectedNodes.size() > 0) {
			drill.stashNodes();
		}
		super.deactivate();
	}
}
