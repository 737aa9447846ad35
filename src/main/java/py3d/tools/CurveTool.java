package py3d.tools;

import game.field.FloatSeries;
import app.theater.TheaterView;
import py3d.curves.CurveHit;
import py3d.editor.SplineEditor;
import py3d.stage.StageMouseEvent;
import py3d.handles.Connector;
import py3d.handles.Handle;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.HandleControlPanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;

public class CurveTool extends FormationTool {

	private HandleControlPanel controlPanel;
	
	private boolean active;

	public CurveTool() {
		
	}

	public CurveTool(TheaterView view,SplineEditor spline,ProgramStarter starter) {
		super("CurveTool",view,spline,starter);
	}
	
	public void attach(TheaterView view,SplineEditor spline,ProgramStarter starter) {

		super.attach(view,spline,starter);

		setIcon(starter.getSettings().getIcon("curveTool.png"));
		setCaption("Curve Drawing Tool");
		setToolTipText("Curve drawing tool.");
	}

	
	private void removeHalfHandles() {

		boolean updateA = true;
	
		// With fewer than three type 1 handles nothing is removed.
		if(editor.countMatching(1)<3) {
			return;
		}

		// Walks backwards from the second-to-last point down to the second, so the end points are
		// never removed and a removal never shifts an index still to visit. Every other type 1
		// handle goes, starting from the end.
		for(int i=editor.count()-2;i>0;i--) {
			Handle h = editor.getPoint(i);
			if(h.hasType(1)) {
				if(updateA) {
					editor.removeHandle(h);
				}
				updateA = (updateA==true)?false:true;
			}
		}
		
		editor.notifyPoints();
	}
	
	private void removeLastHandle() {
		
		if(editor.countMatching(1)<3) {
			return;
		}
		
		Handle h = editor.handleFromEnd(1);
		editor.removeHandle(h);
		editor.notifyPoints();
	}
	
	private void setActive(boolean flag) {
		active = flag;
		controlPanel.setDeleteEnabled(flag);	
	}
	
	public void commitChanges() {
		// Nothing is committed until at least two type 1 handles exist.
		if(editor.countMatching(1)>=2) {

			ActorSelector handleGrid = controlPanel.handleGrid;
			editor.beginEdit();

			FloatSeries s;
			int index;

			if(handleGrid.isBaseSet() & handleGrid.isOffsetSet()) {
				s = editor.view.getView(handleGrid.getBaseIndex());
				index = handleGrid.getOffsetIndex();
			}
			else if(handleGrid.isBaseSet() & !handleGrid.isOffsetSet()) {
				index = handleGrid.getOffsetIndex();
				s = new FloatSeries(editor.getValueAt(index));
			}
			else if(!handleGrid.isBaseSet() & handleGrid.isOffsetSet()) {					
				s = editor.view.getView(handleGrid.getBaseIndex());
				index = editor.indexOf(s);
			}
			else {
				s = new FloatSeries(editor.getBaseLabel());
				index = editor.indexOf(s);
			}
			editor.setSeries(index,s);

			// When neither is set, the count set below replaces this one.
			if(handleGrid.isBaseSet()==false) {
				handleGrid.setCount(editor.getSegmentCount());
			}

			if(handleGrid.isOffsetSet()==false) {
				handleGrid.setCount(editor.view.computeCount(editor.getSpacing()));
			}		

			super.commitChanges();
		}
	}

	public void onPointerPressed(StageMouseEvent e) {
		
		super.onPointerPressed(e);
		
		if(e.isConsumed()) {
			return;
		}
		
		//---------------------------------------
		// User clicks outside of a control.
		//---------------------------------------
		if(!hasActiveEntity() && !hasPendingTool()) {

			// The first click places a point even while the tool is inactive.
			if( editor.countMatching(1)==0) {
				editor.addPoint(e.getStagePoint(),e.getViewPoint());
			}
			else if(activeTool!=null && activeTool.getType()==4) {
				onPositionSelected((Connector)activeTool);
				setActive(false);
			}
			else if(editor.countMatching(1)>0) {

				if(e.isShiftDown() && active) {

					CurveHit c = editor.nodeAt(e.getStagePoint());
					if(c!=null) {
						// A shift-click on the curve inserts the new point right after the hit
						// node instead of appending it.
						editor.addPoint(c.order+1, e.getStagePoint(), e.getViewPoint());
						commitChanges();
						revert();
					}
				}
				else if(active==true) {

					editor.addPoint(e.getStagePoint(),e.getViewPoint());
					commitChanges();
					revert();
				}

				// Runs whether or not a point was added.
				finishAction();
			}
		}
		//---------------------------------------
		// User clicks on a control.
		//---------------------------------------
		else if(activeTool!=null && activeTool.getType()==1 && e.isShiftDown() && active) {
			editor.removeHandle(activeTool);
			activeTool = null;
			commitChanges();		
			revert();
			finishAction();
		}
		
	}

	public void onStateChanged(PropertyEvent e) {

		if(e.getName()=="DelLastHandle") {
			removeLastHandle();
		}
		else if(e.getName()=="DelHalfHandles") {
			removeHalfHandles();
		}
		else {
			super.onStateChanged(e);
		}

		// Clear and Revert have already reached the base handler above before the tool is
		// re-enabled here.
		if(e.getName()=="Clear") {
			setActive(true);
		}
		else if(e.getName()=="Revert") {
			setActive(true);
		}
		
	}

	public boolean activate() {

		if(super.activate()==false) {
			return false;
		}
		
		toolManager.getUndoManager().recordAction(origin,position,"New Curve");

		// The panel only exists from here on, and setActive needs it.
		controlPanel = new HandleControlPanel(view);
		editor.setLocked(true);
		editor.updateSnapping(true, false);
		
		if(isDemoMode()) {
			controlPanel.showDemoLayout();
		}
		else {
			controlPanel.handleGrid.setCount(editor.selectedNodes.size());
			controlPanel.handleGrid.reset();
			controlPanel.showSidePanel();
		}

		active = true;

		showPanel(controlPanel,"Curve Tool Control Panel");

		controlPanel.clearHandles();

		attachListeners(true);
		
		return true;
	}

	public void cancelIfActive() {
		if(isActive() && isDemoMode()) {
			editor.addPoint(controlPanel.toolPanel.getStart(), controlPanel.toolPanel.getEnd());
		}
		super.cancelIfActive();
	}

}
