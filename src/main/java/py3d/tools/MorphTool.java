package py3d.tools;

import java.awt.Graphics;
import java.awt.Point;

import game.field.FloatSeries;
import game.field.Point2F;
import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui2.PropertyEvent;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.MorphOptionsPanel;
import app.ui.tabs.ViewStateEvent;

/**
 * Tool for morphing the nodes of one position into those of another.
 */
public class MorphTool extends PreviewBridgeOption {
	private MorphOptionsPanel morphPanel;
	private Point dragStart = null, dragEnd = null;
	private FloatSeries savedState = null;
	
	/**
	 * Default constructor.
	 */
	public MorphTool(){}
	
	/**
	 * Constructor for MorphTool.
	 */
	public MorphTool(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
		super("MorphTool", theater,splineEditor,starter);
	}
	
	/**
	 * Attach to drill controls 
	 */
	public void attach(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("morphTool.png"));
		setToolTipText("Morph editing tool.");
		setEnabled(false);
	}

	/**
	 * Set up or replace all handles in the program based on bridge options
	 */
	private void rebuildHandles() {
    	// Existing handles matching 4 are removed first, so repeated calls do not stack
    	// connectors.
    	drill.removeMatching(4); 
    	if (morphPanel.isShowBridgesSelected())
			for (int i=0; i < drill.getSegmentSize(); i++){
				Cell currentCell = drill.getSegment(i);
				Cell counterpart = drill.hoveredNodes.findMatch(currentCell);
				if (counterpart == null)
					continue;
				int index = drill.hoveredNodes.indexOf(counterpart);
				Connector connector = new Connector(drill, drill.hoveredNodes, index, i);
				// Connectors only link segment i to its counterpart in hoveredNodes. They cannot
				// be picked or dragged.
				connector.setSelectable(false);
				connector.setEnabled(false);
				connector.setActive(false);
				drill.insertHandle(connector);				
			}
		drill.updateConnectors();
		drill.notifyChanged();
	}

	/**
	 * Configure the handles to show whether bridges are being displayed in MorphTool
	 */
	private void configureBridgeDisplay() {
        drill.setLocked(true);
        if (morphPanel.isShowBridgesSelected()) 
            drill.applyFlags(Integer.MAX_VALUE);
		else
            drill.applyFlags(17);
        // Snapping to the grid and snapping to symbols are always passed as opposites.
        drill.setDisplay((!morphPanel.isShowSymbolsSelected()),morphPanel.isShowSymbolsSelected());
        drill.setAllFlags(true);
        drill.setNodesHighlighted(false);
	};
	
	/**
	 * Delete every other ready handle between the first and the last one.
	 */
	private void deleteHalfHandles() {
		Handle currentHandle;
		int elements = drill.countMatching(1);
		// With fewer than three handles matching 1, nothing is removed.
		if (elements < 3) return;
        boolean toggle = true;		
		// This walks down from the second-to-last handle, so a removal never shifts an index still
		// to be visited. The first and last handles stay. For example, with six handles, 4 and 2
		// go and 0, 1, 3 and 5 stay.
		for (int i = elements-2; i > 0; i--) { 
			if (toggle) {
				currentHandle = drill.getPoint(i);
				drill.removePoint(currentHandle);
			}
			toggle = !toggle;
		}
		refreshView();
	}
	
	/**
	 * Remove the ready handles inside the rectangle dragged with the 
	 * pointer, keeping the last ready handle.
	 */
	private void selectInRect(Point dragStart, Point dragEnd){
		if (drill.countMatching(1) > 2){
			// The swaps make dragStart the top-left corner. They change the caller's points, which
			// onPointerRelease clears right after.
			if (dragStart.x > dragEnd.x) { 
				int down = dragStart.x; dragStart.x = dragEnd.x; dragEnd.x = down; 
			}
			if (dragStart.y > dragEnd.y) { 
				int left = dragStart.y; dragStart.y = dragEnd.y; dragEnd.y = left; 
			}
			int elements = drill.count();
			Handle currentHandle;
			boolean noselection = true;
			// The loop stops before index 0. The first handle matching 1 found from the top is
			// always kept. Handles on the rectangle's border are kept because the tests are
			// strict.
			for (int i=elements-1; i > 0; i--) {
				currentHandle = drill.getPoint(i); 
				if (currentHandle.hasType(1)) {
	    			if (noselection)
	    				noselection=false;
	    			else {
						Point point = currentHandle.getCenter();
						if ((point.x > dragStart.x) && (point.x < dragEnd.x) 
							&& (point.y > dragStart.y) && (point.y < dragEnd.y)) 
							drill.removePoint(currentHandle);
	    			}
				}
			}
		}
		refreshView();
	}
	
	/**
	 * Update the view to show morph bridges.
	 */
	private void refreshView() {
		if (morphPanel.isCurvedSelected()) 
			drill.sampleSpline();
		else
			drill.rebuildKnotIndex();
		// With the interval locked, the shape is rebuilt and then set back to the snapshot taken
		// in onRevert, instead of being resampled.
		if (morphPanel.isLockIntervalSelected()) {
			drill.extendKnots(false,true);
			drill.placeAlongPath(savedState);	
		} else {
			drill.resample();
		}
		drill.updateConnectors();
	}

	/**
	 * Move all the selected handles on the screen.
	 * 
	 * @param change the amount of the change we need to make.
	 */
	private void moveSelected(Point2F change){
		Point2F moveBy = change;
		int elements = drill.getSegmentSize();
		for (int i=0; i < elements; i++){ 	
			Handle cHandle = drill.getPoint(i);
			// Every segment handle gets the same offset.
			cHandle.attachChild(moveBy);
		}
		refreshView();
        drill.notifyPoints();
	}

	/**
	 * Apply the morph to the frames from the origin to the current position,
	 * interpolating each node between its counterpart and its new place. 
	 */
	public void setBridgesVisible(boolean flag) {
		// When undo is possible, only the current position is stored and nothing is interpolated.
		if (drill.canUndo()) {
			drill.savePage(position);
			return;
		} else if ((position == origin) && flag) {
			drill.savePage(position, direction);
			return;
		}

		drill.savePage(position);
		// Steps are visited from computeStep(-1) until it returns -1.
		int index = computeStep(-1);
		while (index != -1) {
			drill.loadCells(index, drill.selectedNodes);
			float scale = getFraction(index);	

			for (int i = 0; i < drill.getSegmentSize(); i++) {	
				Cell otherNode = drill.selectedNodes.getCell(i);
				Cell counterP = drill.hoveredNodes.findMatch(otherNode);
				if (counterP != null) {
					Point2F p1 = counterP.position;
					Point2F p2 = otherNode.position;
					// This moves linearly from the counterpart toward the node by scale. For
					// example, (0,0) to (10,4) at 0.25 gives (2.5,1).
					Point2F pf = new Point2F(p1.x + ((p2.x - p1.x) * scale), 
											 p1.y + ((p2.y - p1.y) * scale)); 
					drill.getSegments().findMatch(counterP).setPosition(pf,drill.view.toScreen(pf));
				}
			}
			// Only the current position, and only when the flag is set, is moved rather than
			// stored.
			if ((index == position) && flag)
				drill.savePage(index, direction);	
			else
				drill.savePage(index);
			index = computeStep(index);
		}
		super.setBridgesVisible(flag);	
	}

	/**
	 * Adjust the position of the selected handles when arrow keys are pressed.
	 */
	public void nudgeSelection(String keyName) {
		view.setStatus("EditToolArrowKeys");
    	super.nudgeSelection(keyName);
    	
		// One screen pixel is converted to model length. LEFT and UP are negative.
		if (keyName == "LEFT") 
            moveSelected(new Point2F( - drill.view.toUnits(1.0F), 0 ));
		if (keyName == "RIGHT") 
            moveSelected(new Point2F(drill.view.toUnits(1.0F), 0 ));
		if (keyName == "UP") 
            moveSelected(new Point2F(0, - drill.view.toUnits(1.0F) ));
		if (keyName == "DOWN") 
            moveSelected(new Point2F(0, drill.view.toUnits(1.0F) ));
		refreshView();	
	}
	/**
	 * Respond to events in the morph options panel, according to
	 * the property name.
	 */
	public void onStateChanged(PropertyEvent event){
		super.onStateChanged(event);
		if (event.getName() == "DelHalf"){
			deleteHalfHandles();
		}
 		if (event.getName() == "Curved"){
			refreshView();
		}
		if (event.getName() == "ShowBridges"){
			configureBridgeDisplay();
		}
		if (event.getName() == "IntervalLock"){
			refreshView();
		}
		if (event.getName() == "ShowSymbols"){
	        drill.setDisplay((!morphPanel.isShowSymbolsSelected()),morphPanel.isShowSymbolsSelected());
			refreshView();
		}
	}
	/**
	 * Perform this action when the pointer is pressed down.
	 */
	@Override
	public void onPointerPressed(StageMouseEvent event) {
		super.onPointerPressed(event);
		if (event.isConsumed())
			return;
		view.setStatus("MorphHandle");
		if (!hasActiveEntity()){
			int elements = drill.countMatching(1);
			if (elements > 0) {
				// Shift on a connector inserts a point just after that connector's order.
				if (event.isShiftDown()) {
					py3d.ui.Connector conn = drill.nearestKnot(event.getStageLocation());
							
					if (conn != null) {
						drill.createAt(conn.order+1, event.getStagePoint(), event.getViewPoint());
						refreshView();
					}
				}
				// A drag rectangle starts only when handles matching 1 exist and no entity is
				// under the pointer.
				dragStart  = event.getPoint();
			}
		} else if ((activeTool != null) && (activeTool.getType() == 1) && event.isShiftDown()) {
			drill.removePoint(activeTool);
			// Cleared so the following drag does not act on the removed handle.
			activeTool = null;
			refreshView();
		}
	}
	
	/**
	 * Update the view, or the selection rectangle, while dragging.
	 */
	@Override
	public void onPointerDrag(StageMouseEvent event) {
		super.onPointerDrag(event);
		if ((activeTool != null) && activeTool.hasType(16))
			refreshView();
		else if (hasActiveEntity())
			refreshView();
		else {
			// The rectangle grows only when nothing is being dragged.
			dragEnd = event.getPoint();
			drill.notifyLength();
		}
	}
	/*
	 * Perform this action when the pointer click is released.
	 */
	@Override
	public void onPointerRelease(StageMouseEvent event) {
		super.onPointerRelease(event);
		// Both corners are needed. They are reset so the next press starts a new rectangle.
		if ((dragEnd != null ) && (dragStart != null)){
			selectInRect(dragStart, dragEnd);
			dragStart = null;
			dragEnd = null;
		}
	}
	/**
	 * Draw a rectangle on the screen when an area is selected.
	 */
	@Override
	public void onSelectionAdded(SelectionEvent s) {
		Graphics g = s.getGraphics();
		if ((dragEnd != null ) && (dragStart != null))
			g.drawRect(Math.min(dragStart.x,dragEnd.x), Math.min(dragStart.y,dragEnd.y),
						Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd.y - dragStart.y));
	}

	/**
	 * Update view changes and setup view if read only.
	 */
	public void onInputChanged(ViewStateEvent event) {
		super.onInputChanged(event);
		if (isReadOnly()) {
		      drill.setNodesHighlighted(true);
		      if (isPreviewBridgesEnabled())
		    	  drill.applyFlags(4);
			else
				drill.setLocked(false);
			drill.setDisplay(false,false);
			drill.setAllFlags(false);
			setBridgesVisible(false);
		} else
			configureBridgeDisplay();
	}

	/**
	 * Prepare the nodes, handles and saved state for editing the morph.
	 */
	public void onRevert() {
		drill.restoreTempNodes();
		drill.storeHidden();
		// Selected nodes are set to the current position and hovered nodes to the origin.
		// rebuildHandles reads the hovered nodes for counterparts.
		drill.selectedNodes.setGroupId(position);
		drill.hoveredNodes.setGroupId(origin);
		drill.selectedNodes.notifyChanged();
		drill.rebuildNodes();
		drill.selectNodes();
		rebuildHandles();
		createTool();
		// This snapshot is what refreshView restores under interval lock, taken after the handles
		// are rebuilt.
		savedState = drill.getSegments().buildPath();
		drill.rebuildKnotIndex();
		configureBridgeDisplay();
	}
	
	/**
	 * Activate the MorphOptionsPanel.
	 */
	public boolean activate() { 
		if (!super.activate())
			return false;
			
		toolManager.getPageCache().loadRange(origin, position, "Undo Morph");
		// The panel must exist before onRevert, which reads its options.
		morphPanel = new MorphOptionsPanel(view);	
		morphPanel.setResetEnabled(!applyBridges());
		onRevert();
		showPanel(morphPanel, "Morph Tool Control Panel");
		attachListeners(true);
		return true;
	}
	
	/**
	 * Clear the drag rectangle when the tool is turned off.	
	 */
	public void deactivate() {
		super.deactivate();
		dragStart = null;
		dragEnd = null;
	}
}
