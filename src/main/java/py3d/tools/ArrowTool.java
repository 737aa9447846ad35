/*
 * Lets the user place arrows on the stage and edit them, keeping each arrow's part points as stage
 * handles tagged with the arrow id in ref1 and the part index in ref2. Activation loads a page
 * range, shows an options panel, registers the handles of existing arrows and starts a fresh
 * history list. Pointer presses start an arrow, set its end point, or pick up the arrow that owns
 * the active handle, and drags move that handle's part. Panel events change the current arrow, and
 * cancelling saves constraints and applies the history.
 */
package py3d.tools;

import app.layout.Element;
import app.layout.PageCode;
import app.layout.PropertyVector;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.ToolButton;
import py3d.ui.panels.ArrowOptionsPanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

/**
* The class <b>ArrowTool</b> is
* tool for placing and editing arrow labels.
*/
public class ArrowTool extends ToolButton {
	/** Arrow options panel*/
	private ArrowOptionsPanel labelPanel = null;
	/** Arrow entity being edited*/
	private PageCode arrow = null;
	/** Label history */
	private PropertyVector history = null;

	public ArrowTool() {
		super();
	}

	public ArrowTool(TheaterView theater,
							SplineEditor splineEditor,
							ProgramStarter starter) {
		super("ArrowTool", 16, theater, splineEditor, starter);
	}

	public void attach(TheaterView theater,
							SplineEditor splineEditor,
							ProgramStarter starter) {
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("arrowTool.png"));
		setCaption("Arrow Marking Tool");
		setToolTipText("Arrow marking tool.");
		setEnabled(true);
	}

	/** Starts new arrow*/
	private void startArrow(StageMouseEvent event) {
		// Panel options are copied onto the new element before updateArrowType runs, so the type
		// is applied with the chosen heads and length flag already set.
		arrow = drill.addPageCode(event.getStagePoint());
		arrow.arrowHead1 = labelPanel.isArrowHead1Selected();
		arrow.arrowHead2 = labelPanel.isArrowHead2Selected();
		arrow.showLength = labelPanel.isShowLengthSelected();
		updateArrowType();
		/* set starting point handle*/
		Handle handle = drill.findOrAdd(event.getStagePoint(), event.getViewPoint());
		handle.ref1 = arrow.getId();
		handle.ref2 = 0;
		drill.notifyPoints();
	}

	/** Restore arrow selections*/
	private void restoreSelection() {
		Element entity = drill.getElement(0);
		if (entity != null) {
			// Falls back to the element at index 0, if there is one, as the new selection.
			selectArrow(entity.getId());
		}
	}

	/** Selects arrow by id*/
	private void selectArrow(int id) {
		// The id is narrowed to a short for the lookup; a miss clears the current arrow.
		Element entity = drill.findElementById((new Integer(id)).shortValue());
		if (entity != null) {
			arrow = (PageCode)entity;
			// Syncs the panel to the stored options so later panel events start from this arrow's
			// state.
			labelPanel.setArrowOptions(arrow.arrowType, arrow.arrowHead1, arrow.arrowHead2, arrow.showLength);
		} else {
			arrow = null;
		}
	}

	/** Resets arrow selection for active tool.*/
	private void resetSelection() {
		// Reselects only when no arrow is held or it differs from the active handle's owner, so
		// the panel is not reset needlessly.
		if (arrow == null) {
			selectArrow(activeTool.ref1);
		} else if (arrow.getId() != activeTool.ref1) {
			selectArrow(activeTool.ref1);
		}
	}

	/** Returns arrow points index */
	private int findArrowIndex(int id) {
		// Linear scan for the handle with ref2 equal to 1, the center-point handle of arrow id;
		// returns -1 if there is none.
		int size = drill.count(); Handle handle;
		for (int i = 0; i < size; i++) {
			handle = drill.getPoint(i);
			if (handle.ref1 == id && handle.ref2 == 1) {
				return i;
			}
		}
		return -1;
	}

	/** Removes arrow points with given id*/
	private void removeArrowsById(int id) {
		// Walks backwards so removing a handle does not shift indices not yet visited.
		for (int i = drill.count()-1; i >= 0; i--) {
			Handle handle = drill.getPoint(i);
			if (handle.ref1 == id) {
				drill.removePoint(handle);
			}
		}
		drill.notifyPoints();
	}

	/** Updates arrow type */
	private void updateArrowType() {
		if (arrow == null) {
			return;
		}
		// After applying the panel type, handles follow the type: straight and curved drop any
		// center handle, and center-point adds one at parts[1] if missing and that part exists;
		// e.g. switching center-point to straight removes the ref2 1 handle.
		arrow.applyType(labelPanel.getArrowType(), drill.view);
		int index = findArrowIndex(arrow.getId());
		if (arrow.arrowType == PageCode.ARROW_STRAIGHT) {
			if (index != -1) {
				drill.removePoint(drill.getPoint(index));
			}
		} else
		if (arrow.arrowType == PageCode.ARROW_CURVED) {
			if (index != -1) {
				drill.removePoint(drill.getPoint(index));
			}
		} else
		if (arrow.arrowType == PageCode.ARROW_CENTER_POINT) {
			if (index == -1 && arrow.parts[1] != null) {
				Handle handle = drill.findOrAddAt(arrow.parts[1]);
				handle.ref1 = arrow.getId();
				handle.ref2 = 1;
			}
		}
		drill.notifyPoints();
	}

	/** Registers arrow points on shape toolManager*/
	private void registerArrowPoints() {
		// Only PageCode elements are registered, one handle per non-null part among indices 0 to
		// 2, tagged by element id and part index.
		int size = drill.constraintCount(); Element entity;
		for (int i = 0; i < size; i++) {
			entity = drill.getElement(i);
			if (entity.isType(PageCode.ELEMENT_TYPE)) {
				PageCode label = (PageCode)entity;
				for (int j = 0; j < 3; j++) {
					if (label.parts[j] != null) {
						Handle handle = drill.findOrAddAt(label.parts[j]);
						handle.ref1 = entity.getId();
						handle.ref2 = j;
					}
				}
			}	
		}
		drill.notifyPoints();
	}

	/** Deletes entity handler*/
	private void deleteArrow() {
		if (arrow == null) {
			return;
		}
		// Recorded in history as deleted, so cancelIfActive drops it from the stored count.
		history.appendElement(arrow);
		// The element is removed before its handles, and arrow is cleared before restoreSelection
		// so the selection falls back to element 0.
		drill.removeElement(arrow);
		removeArrowsById(arrow.getId());
		arrow = null;
		/* restore selection*/
		restoreSelection();
		drill.notifyPoints();
	}

	/** Draws center mark and dashed radius circle of a curved arrow */
	private void drawArrowHead(Graphics g) {
		// Only curved arrows with an end part get the center mark and circle.
		if (arrow.arrowType != PageCode.ARROW_CURVED) {
			return;
		}
		if (arrow.parts[2] == null) {
			return;
		}

		/* draw center point*/
		g.drawLine(arrow.handles[0].x-10, arrow.handles[0].y, arrow.handles[0].x+10, arrow.handles[0].y);
		g.drawLine(arrow.handles[0].x, arrow.handles[0].y-10, arrow.handles[0].x, arrow.handles[0].y+10);
		boolean drawing = false;
		double angle; int x0 = 0, y0 = 0, x1, y1;
		// The radius is the distance from handle 0 to the last handle; e.g. dx 3 and dy 4 give r
		// 5.
		int dx = Math.abs(arrow.handles[PageCode.HANDLE_COUNT-1].x - arrow.handles[0].x);
		int dy = Math.abs(arrow.handles[PageCode.HANDLE_COUNT-1].y - arrow.handles[0].y);
		double r = Math.sqrt(dx*dx + dy*dy);

		/* draw dashed circle*/
		final int MAX = 64;
		// Sixty-four points spaced pi/32 apart go once round the circle; since drawing toggles,
		// only the chords 0-1, 2-3 and so on up to 62-63 are drawn, giving 32 dashes.
		for (int i = 0; i < MAX; i++) {
			angle = Math.PI*i / (MAX>>1);
			x1 = (new Float(arrow.handles[0].x + r*Math.cos(angle))).intValue();
			y1 = (new Float(arrow.handles[0].y + r*Math.sin(angle))).intValue();
			if (drawing) {
				g.drawLine(x1, y1, x0, y0);
			}
			x0 = x1; y0 = y1;
			drawing = !drawing;
		}
	}

	public void onSelectionAdded(SelectionEvent event) {
		if (isActive()) {
			// Draws only while active, in red, over the current arrow.
			event.getGraphics().setColor(Color.red);
			if (arrow != null) {
				arrow.draw(event.getGraphics(), drill.view);
				drawArrowHead(event.getGraphics());
			}
		}
	}

	public void onPointerPressed(StageMouseEvent event) {
		super.onPointerPressed(event);
		if (event.isConsumed()) {
			return;
		}
		// A press on an existing handle selects its owner; otherwise it starts an arrow, completes
		// one that has no end part yet, or starts another once the current arrow is complete.
		if (hasActiveEntity()) {
			resetSelection();
		} else
		/* try create new entity */
		if (arrow == null) {
			startArrow(event);
		} else
		/* set end point */
		if (arrow.parts[2] == null) {
			arrow.setHandle(2, event.getStagePoint(), drill.view);
			/* create handle*/
			Handle handle = drill.findOrAdd(event.getStagePoint(), event.getViewPoint());
			handle.ref1 = arrow.getId();
			// Part 2 is the end point, tagged so later drags move it.
			handle.ref2 = 2;
			/* adjust type*/
			if (arrow.arrowType == PageCode.ARROW_CENTER_POINT) {
				// The center-point check runs again once the end point is in place.
				updateArrowType();
			}
			drill.notifyPoints();
		} else {
			/* create new entity */
			startArrow(event);
		}
	}

	public void onPointerDrag(StageMouseEvent event) {
		super.onPointerDrag(event);
		if (hasActiveEntity()) {
			// Moves the part given by the active handle's ref2 on the arrow chosen by the press.
			arrow.setHandle(activeTool.ref2, event.getStagePoint(), drill.view);
		}
	}

	public void onPositionChanged(ViewStateEvent event) {
		super.onPositionChanged(event);
		// Any change of view position aborts the tool.
		abort();
	}

	public void onSelectionChanged(SelectionEvent event) {
	}

	/** Overriden to listen to arrow options*/
	public void onStateChanged(PropertyEvent event) {
		super.onStateChanged(event);
		if (arrow == null) {
			return;
		}
		// Each option name is checked separately, and each handled event refreshes the drill with
		// notifyVoid.
		if (event.getName() == "ArrowHead1") {
			arrow.arrowHead1 = labelPanel.isArrowHead1Selected();
			drill.notifyVoid();
		}
		if (event.getName() == "ArrowHead2") {
			arrow.arrowHead2 = labelPanel.isArrowHead2Selected();
			drill.notifyVoid();
		}
		if (event.getName() == "ArrowType") {
			updateArrowType();
			drill.notifyVoid();
		}
		if (event.getName() == "ShowLength") {
			arrow.showLength = labelPanel.isShowLengthSelected();
			drill.notifyVoid();
		}
		if (event.getName() == "Delete") {
			deleteArrow();
			drill.notifyVoid();
		}
	}

	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		/* setup labeling tool*/
		toolManager.getPageCache().loadRange(origin, position, "Arrow Labeling Tool");
		labelPanel = new ArrowOptionsPanel(view);
		showPanel(labelPanel, "Arrow Labeling Control Panel");
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// The drill is locked and constraints are shown; the arrow property flag set false here is
		// set back to true by deactivate.
		drill.setLocked(true);
		drill.setConstraintsVisible(true);
		drill.copyPropertiesOf(position, PageCode.ELEMENT_TYPE);
		drill.setPropertyFlag(position, PageCode.ELEMENT_TYPE, false);
		registerArrowPoints();
		// No arrow is held at the start, so the first press creates one.
		arrow = null;
		history = new ShapeList(drill);
		attachListeners(false);
		return true;
	}

	public void deactivate() {
		// Restores the property flag before the panel is hidden and the superclass deactivates.
		drill.setPropertyFlag(position, PageCode.ELEMENT_TYPE, true);
		hidePanel();
		super.deactivate();
	}

	public void cancelIfActive() {
		if (isActive()) {
			// Only while active are the position's constraints saved and the history applied,
			// before the superclass cancel runs.
			drill.saveConstraints(position);
			drill.applyProperties(position, history);
		}
		super.cancelIfActive();
	}
}
