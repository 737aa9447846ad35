/*
 * Edits the track a group of performers follows from the origin page to the current position.
 * Clicked control points form knots, sampled as a spline when the curved option is on and joined
 * straight otherwise. redrawPath lays out the current page's cells along them, shifts them by
 * anchorPoint and reports the path length. onRevert sets anchorPoint from the offset between the
 * current first cell and its match on the origin page. setBridgesVisible writes each intermediate
 * page by moving the cells part of the way along the path. activate calls onRevert, which must run
 * before any path or page work.
 */
package py3d.tools;

import app.drill.toolbar.PreviewBridgeOption;
import app.layout.Cell;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.Point2F;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import py3d.cache.PageCache;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.DeleteOptionsDialog;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.HandleEditPanel;
import py3d.ui2.PropertyEvent;

public class TrackTool extends PreviewBridgeOption {
	private HandleEditPanel trackPanel;
	private NumberFormat lengthFormat=new DecimalFormat("#0.0");
	/**
	 * Offset from the current page's first cell to its match on the origin page, set in onRevert.
	 */
	private Point2F anchorPoint;
	/**
	 * Set by a "Reset" event and used in onInputChanged to run the reset dialog once editing
	 * resumes.
	 */
	private boolean resetPending=false;

	public TrackTool() {
	}

	public TrackTool(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super("TrackTool",theater,editor,starter);
	}

	public void attach(TheaterView theater,SplineEditor editor, ProgramStarter starter) {
		super.attach(theater,editor, starter);
		setIconName(starter.getSettings().getImageFile("trackTool.png"));
		setCaption("Track Editing Tool");
		setToolTipText("Track editing tool.");
		setEnabled(false);
	}

	/**
	 * Adds the distances between neighbouring knots, skipping any pair where either knot has order
	 * -1. With fewer than two knots the result is 0.
	 */
	private float computeLength() {
		int lastNode=drill.getKnotCount()-1;
		float length=0f;
		for (int node=0;node<lastNode;node++) {
			py3d.ui.Connector connectorOne=drill.getKnot(node);
			py3d.ui.Connector connectorTwo=drill.getKnot(node+1);
			if ((connectorOne.order!=-1)&&(connectorTwo.order!=-1)) {
				length+=connectorOne.distanceTo(connectorTwo);
			}
		}
		return length;
	}

	/**
	 * Removes every second interior point, keeping the first and last. Going from the end down
	 * means a removal never shifts an index still to be visited. Example: with 6 points, indices 3
	 * and 1 go, leaving 0, 2, 4 and 5.
	 */
	private void deleteHalf() {
		int count=drill.count();
		if (count<4) return;
		boolean odd=false;
		for (int pass=count-2;pass>0;pass--) {	//keeps the first and the last point
			Handle handle=drill.getPoint(pass);
			if (odd) {
				drill.removePoint(handle);
			}
			odd=!odd;
		}
		redrawPath();
	}

	private void redrawPath() {
		if (trackPanel.isCurvedPathSelected()) {
			drill.sampleSpline();
		} else {
			drill.rebuildKnotIndex();
		}
		// Cells are placed only when the path has at least two knots. They are shifted by the
		// end-minus-start vector and then by anchorPoint.
		if (drill.getKnotCount()>=2) {
			drill.loadCells(position,drill.selectedNodes);
			py3d.ui.Connector first=drill.getKnot(0);
			Point2F last=drill.getKnot(drill.getKnotCount()-1);
			drill.getSegments().applyDefaults(last.minus(first));
			drill.getSegments().applyDefaults(anchorPoint);
		}
		// A connector with no end points carries the path length to selection listeners.
		Connector laneLength=new Connector(drill,null,-1,-1);
		laneLength.setValue(computeLength());
		drill.notifySelected(laneLength);
		// The step count is the length times the view's x scale, with one decimal. Example: 12.34
		// shows as "12.3".
		drill.notifyLabel(3,"Path length: " + lengthFormat.format(computeLength()) + " yds (" + lengthFormat.format(computeLength()*drill.view.xScale) + " steps)");
	}

	private void configurePanel() {
		drill.setKnotsVisible(true);
		drill.setLocked(true);
		drill.setDisplay(!trackPanel.isShowSymbolsSelected(),trackPanel.isShowSymbolsSelected());
		drill.setAllFlags(false);
	}

	public void setBridgesVisible(boolean yes) {
		// With undo available, the current page is saved and no intermediate pages are written.
		if (drill.canUndo()) {
			drill.savePage(position);//restore position only
			return;
		}
		if ((position==origin)&&yes) {
			drill.savePage(position,direction);
			return;
		}
		// computeStep walks the page indices, starting from -1 and stopping when it returns -1.
		int index=computeStep(-1);
		Point2F deltaBase=null;
		while (index!=-1) {
			if (trackPanel.isCurvedPathSelected()) {
				drill.sampleSpline();
			} else {
				drill.rebuildKnotIndex();
			}
			float length=computeLength();
			// Two cells spread over the fraction of the path give the vector to shift this page's
			// cells by.
			drill.distributeSegments(2,length*getFraction(index));
			// The anchor offset is scaled the same way. Example: a fraction of 0.5 turns (4, 2)
			// into (2, 1).
			Point2F delta=anchorPoint.scaled(getFraction(index));
			if (drill.getSegments().size()>1) {
				deltaBase=drill.getSegment(0).position;
				deltaBase=drill.getSegment(1).position.minus(deltaBase);
				drill.loadCells(index,drill.selectedNodes);
				drill.getSegments().applyDefaults(deltaBase);
				drill.getSegments().applyDefaults(delta);
				// Only the current position is saved with the direction when bridges are shown.
				if ((index==position)&&yes) {
					drill.savePage(index,direction);
				} else {
	                drill.savePage(index);
	            }
			}
			index=computeStep(index);
		}
		super.setBridgesVisible(yes);
	}

	public void onRevert() {
		drill.restoreTempNodes();
		drill.selectedNodes.setGroupId(position);
		drill.loadCells(position,drill.selectedNodes);
		drill.clearKnots();
		drill.clearPoints();
		drill.storeHidden();
		drill.hoveredNodes.setGroupId(origin);
 		Cell directional=drill.getSegment(0);
		Cell delta=drill.hoveredNodes.findMatch(directional);
 		// The offset points from the current page's first cell to its match on the origin page,
 		// which must exist.
 		anchorPoint=delta.position.minus(directional.position);
        CircleHandle circleHandle=(CircleHandle)drill.insertHandle(new CircleHandle(drill,delta.position));
 		circleHandle.setSelectable(false);
 		circleHandle.setFlags(2);
		// Makes the origin position a path point but hides its handle, so only the circle marker
		// shows there.
		Handle deltaHandle=drill.findOrAddAt(delta.position);
		deltaHandle.setVisible(false);
		redrawPath();
		configurePanel();
	}

	@Override
	public void onStateChanged(PropertyEvent event) {
		// The reset flag is set or cleared before the superclass sees the event, and it is read
		// later in onInputChanged.
		if (event.getName()=="Reset") {
			resetPending=true;
		}
		if (event.getName()=="Revert") {
			resetPending=false;
		}
		super.onStateChanged(event);
		if (event.getName()=="DelHalf") {
			deleteHalf();
		}
		if (event.getName()=="Curved") {
			redrawPath();
		}
		if (event.getName()=="ShowSymbols") {
			drill.setDisplay(!trackPanel.isShowSymbolsSelected(),trackPanel.isShowSymbolsSelected());
			redrawPath();
		}
		if (event.getName()=="UndoLast") {
			// Removes the second-to-last point, so the final point stays. Does nothing unless
			// there are more than 3 points.
			if (drill.count()<=3) return;
			drill.removePoint(drill.getPoint(drill.count()-2));
			redrawPath();
		}
	}

	@Override
	public void onPointerPressed(StageMouseEvent event) {
		super.onPointerPressed(event);
		if (event.isConsumed()) return;
		if (!hasActiveEntity()) {
			// Shift-click inserts a point just after the nearest knot. A plain click adds a point
			// or picks an existing one.
			if (event.isShiftDown()) {
				py3d.ui.Connector split=drill.nearestKnot(event.getStagePoint());
				if (split!=null) {
					drill.createAt(split.order+1,event.getStagePoint(),event.getViewPoint());
				}
			} else {
				drill.findOrAdd(event.getStagePoint(),event.getViewPoint());
			}
		} else if ((activeTool!=null)&&(activeTool.getType()==1)) {
			// Shift-click on a type 1 handle removes it.
			if (event.isShiftDown()) {
				drill.removePoint(activeTool);
				activeTool=null;
			}
		}
		redrawPath();
	}

	@Override
	public void onPointerDrag(StageMouseEvent event) {
		super.onPointerDrag(event);
		// Dragging redraws the path live, except while the active item is of type 8.
		if (hasActiveEntity() && (activeTool.getType()!=8)) {
			redrawPath();
		}
	}

	@Override
	public void onInputChanged(ViewStateEvent event) {
		super.onInputChanged(event);
		// In read-only mode the drill display is restored and intermediate pages are written
		// without bridges. Otherwise the cache is committed, any pending reset runs and the path
		// is redrawn.
		if (isReadOnly()) {
			drill.setAllFlags(true);
			drill.setDisplay(false,false);
			drill.setKnotsVisible(false);
			drill.setLocked(false);
			setBridgesVisible(false);
		} else {
			toolManager.getPageCache().commit(PageCache.enabled);
			drill.selectedNodes.setGroupId(position);
			if (resetPending) {
				DeleteOptionsDialog dialog=new DeleteOptionsDialog(editor.getFrame(),drill,toolManager.getDialogs(),position,origin,direction);
				dialog.performReset();
				drill.selectedNodes.setGroupId(position);
			}
			redrawPath();
			configurePanel();
		}
	}

	@Override
	public void onSelectionRemoved(SelectionEvent selection) {
		// While previewing read-only with bridges enabled, draws the path as straight lines
		// between knots.
		if (isActive()&&isReadOnly()) {
			if (!isPreviewBridgesEnabled()) return;
			Graphics graphics=selection.getGraphics();
			graphics.setColor(Color.lightGray);
			int connectorCount=drill.getKnotCount()-1;
			for (int node=0;node<connectorCount;node++) {
				Point p1=(drill.getKnot(node)).position;
				Point p2=(drill.getKnot(node+1)).position;
				graphics.drawLine(p1.x,p1.y,p2.x,p2.y);
			}
		}
	}

	@Override
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}

		toolManager.getPageCache().loadRange(origin,position,"Undo Track");
		trackPanel=new HandleEditPanel(view);
		// Reset is offered only when applyBridges returns false.
		trackPanel.setResetEnabled(!applyBridges());
		// resetPending is cleared both before and after onRevert, so activation never starts with
		// a reset pending.
		resetPending=false;
		onRevert();
		resetPending=false;
		showPanel(trackPanel,"Track Tool Control Panel");
		attachListeners(false);
		return true;
	}
}
