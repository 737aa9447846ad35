/*
 * Lets the user lay down a curve by clicking points on the stage, then spreads positions along the
 * sampled spline. Presses add a handle, insert one next to the nearest knot with Shift, or delete
 * a clicked handle with Shift, and each edit runs commitChanges, revert and createTool in that
 * order. commitChanges takes the position count and spacing either from the panel's selector, when
 * locked, or from the spline, then writes the derived values back. activate must run first, since
 * it builds the controlPanel that setActive and commitChanges read, and the active flag gates
 * every click edit.
 */
package py3d.tools;

import game.field.FloatSeries;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.stage.StageMouseEvent;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.HandleControlPanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;

public class CurveTool extends FormationTool {

	private HandleControlPanel controlPanel;
	
	/**
	 * Gates click edits; cleared after a connector is picked, set again on Clear or Revert.
	 */
	private boolean active;

	public CurveTool() {
		
	}

	public CurveTool(TheaterView view,SplineEditor spline,ProgramStarter starter) {
		super("CurveTool",view,spline,starter);
	}
	
	public void attach(TheaterView view,SplineEditor spline,ProgramStarter starter) {

		super.attach(view,spline,starter);

		setIconName(starter.getSettings().getImageFile("curveTool.png"));
		setCaption("Curve Drawing Tool");
		setToolTipText("Curve drawing tool.");
	}

	
	/**
	 * Walks from the second-to-last point down to index 1, so both endpoints stay, and removes
	 * every other type-1 handle starting with the first one met; going backwards keeps lower
	 * indices valid after each removal. Example: type-1 handles at 4, 3, 2, 1 lose 4 and 2.
	 */
	private void removeHalfHandles() {

		boolean updateA = true;
	
		if(drill.countMatching(1)<3) {
			return;
		}

		for(int i=drill.count()-2;i>0;i--) {
			Handle h = drill.getPoint(i);
			if(h.hasType(1)) {
				if(updateA) {
					drill.removePoint(h);
				}
				updateA = (updateA==true)?false:true;
			}
		}
		
		drill.notifyPoints();
	}
	
	/**
	 * Needs three or more type-1 handles, so at least two remain afterwards.
	 */
	private void removeLastHandle() {
		
		if(drill.countMatching(1)<3) {
			return;
		}
		
		Handle h = drill.findLastByGroup(1);
		drill.removePoint(h);
		drill.notifyPoints();
	}
	
	private void setActive(boolean flag) {
		active = flag;
		controlPanel.setDeleteEnabled(flag);	
	}
	
	/**
	 * With fewer than two handles nothing is committed. Each lock state picks where the count and
	 * spacing come from: a locked value is read from the selector, and an unlocked one is derived
	 * from the spline, then written back to the selector below.
	 */
	public void commitChanges() {
		if(drill.countMatching(1)>=2) {

			ActorSelector handleGrid = controlPanel.actorSelector;
			drill.sampleSpline();

			FloatSeries s;
			int index;

			if(handleGrid.isPositionsLocked() & handleGrid.isIntervalLocked()) {
				s = drill.view.createSeries(handleGrid.getSpacing());
				index = handleGrid.getPositionCount();
			}
			else if(handleGrid.isPositionsLocked() & !handleGrid.isIntervalLocked()) {
				index = handleGrid.getPositionCount();
				s = new FloatSeries(drill.getSpacingFor(index));
			}
			else if(!handleGrid.isPositionsLocked() & handleGrid.isIntervalLocked()) {					
				s = drill.view.createSeries(handleGrid.getSpacing());
				index = drill.countSegmentsFor(s);
			}
			else {
				s = new FloatSeries(drill.getBaseLabel());
				index = drill.countSegmentsFor(s);
			}
			drill.distributeSeries(index,s);

			if(handleGrid.isPositionsLocked()==false) {
				handleGrid.setPositionCount(drill.getSegmentCount());
			}

			if(handleGrid.isIntervalLocked()==false) {
				handleGrid.setSpacing(drill.view.toWorld(drill.getSpacing()));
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

			// The first click on an empty curve only places a point.
			if( drill.countMatching(1)==0) {
				drill.findOrAdd(e.getStagePoint(),e.getViewPoint());
			}
			else if(activeTool!=null && activeTool.getType()==4) {
				onPositionSelected((Connector)activeTool);
				setActive(false);
			}
			else if(drill.countMatching(1)>0) {

				if(e.isShiftDown() && active) {

					// Shift-click inserts right after the nearest knot instead of appending.
					py3d.ui.Connector c = drill.nearestKnot(e.getStagePoint());
					if(c!=null) {
						drill.createAt(c.order+1, e.getStagePoint(), e.getViewPoint());
						commitChanges();
						revert();
					}
				}
				else if(active==true) {

					drill.findOrAdd(e.getStagePoint(),e.getViewPoint());
					commitChanges();
					revert();
				}

				createTool();
			}
		}
		//---------------------------------------
		// User clicks on a control.
		//---------------------------------------
		else if(activeTool!=null && activeTool.getType()==1 && e.isShiftDown() && active) {
			drill.removePoint(activeTool);
			activeTool = null;
			commitChanges();		
			revert();
			createTool();
		}
		
	}

	public void onStateChanged(PropertyEvent e) {

		// Handle deletions are handled here and not passed to the superclass; Clear and Revert go
		// to the superclass first and then re-enable editing.
		if(e.getName()=="DelLastHandle") {
			removeLastHandle();
		}
		else if(e.getName()=="DelHalfHandles") {
			removeHalfHandles();
		}
		else {
			super.onStateChanged(e);
		}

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
		
		toolManager.getPageCache().loadRange(origin,position,"New Curve");

		// The panel is created before anything that reads controlPanel runs.
		controlPanel = new HandleControlPanel(view);
		drill.setLocked(true);
		drill.setDisplay(true, false);
		
		if(isDemoMode()) {
			controlPanel.showToolPanel();
		}
		else {
			// Outside demo mode the position count starts at the number of selected nodes and can
			// be changed.
			controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
			controlPanel.actorSelector.unlockPositions();
			controlPanel.showSidePanel();
		}

		active = true;

		showPanel(controlPanel,"Curve Tool Control Panel");

		controlPanel.clearHandles();

		attachListeners(true);
		
		return true;
	}

	public void cancelIfActive() {
		// In demo mode the arrow panel's symbols and colour are copied onto the labels before the
		// superclass cancels.
		if(isActive() && isDemoMode()) {
			drill.setLabels(controlPanel.arrowPanel.getSymbols(), controlPanel.arrowPanel.getColor());
		}
		super.cancelIfActive();
	}

}
