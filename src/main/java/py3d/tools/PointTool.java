package py3d.tools;

import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.shape.Connector;
import py3d.stage.StageMouseEvent;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.ClonePanel;

/**
 * PointTool is used to draw points on the stage one at a time.
 */
public class PointTool extends FormationTool {
	/**
	 * Created in activate; cancelIfActive reads it only while the tool is active.
	 */
	private ClonePanel pointPanel;

	public PointTool(){}
	
	/**
	 *  Constructor for PointTool.
	 */
	public PointTool(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) { 
		super("PointTool", theater,splineEditor,starter);
	}
	
	/**
	 * Attach to drill controls 
	 */
	public void attach(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("pointTool.png"));
		setCaption("Point/Scatter Drawing Tool");
		setToolTipText("Point/Scatter drawing tool.");
	}

	/**
	 * Transfer the ready points into the node chain.
	 */
	@Override
	public void commitChanges() {
		// The count of handles matching 1 bounds the copy, so handles 0 to elements-1 go into the
		// chain. Clearing first stops a repeated commit from adding the same points twice.
		int elements = drill.countMatching(1);
		drill.getSegments().clear();
		for (int i=0; i < elements; i++) {
			drill.getSegments().addPointSimple(drill.getPoint(i));
		}
		super.commitChanges();
	}
		
	/**
	 * Create a point on the stage when pointer is pressed.
	 */
	@Override
	public void onPointerPressed(StageMouseEvent event){
		super.onPointerPressed(event);
		// Nothing is placed when the base class has already consumed the press.
		if (event.isConsumed())
			return;
		if (activeTool != null) {
			if (activeTool.getType() == 4)
				onPositionSelected((Connector)activeTool);
		} else if (!hasActiveEntity() && !hasPendingTool()) {	
			// Each press is committed and the tool rebuilt at once, so points go down one at a
			// time and each stands on its own.
			drill.findOrAdd(event.getStagePoint(), event.getViewPoint());
			commitChanges();
			revert();
			createTool();
		}
	}
	
	/**
	 * Activate this tool: record an undo step, lock the drill, turn on 
	 * snapping and show the clone panel.    
	 */
	@Override
	public boolean activate() { 
		if (!super.activate())
			return false;
			
		// The undo step is recorded before the drill is locked or changed.
		toolManager.getPageCache().loadRange(origin, position, "New Point(s)");

		pointPanel = new ClonePanel(view);	
		drill.setLocked(true);
		drill.setDisplay(true,false);

		if (isDemoMode())
			pointPanel.showDetailPanel();
		else 
			pointPanel.showClonePanel();

		showPanel(pointPanel, "Point Tool Control Panel");
		pointPanel.focusDetail();
		attachListeners(true);
		return true;
	}

	/**
	 * In demo mode, create a point from the detail panel before cancelling.
	 */
	public void cancelIfActive() {
		// Only in demo mode is a point taken from the detail panel before the base cancel runs.
		if (isActive() && isDemoMode()) 
			drill.setLabels(pointPanel.arrowPanel.getSymbols(), pointPanel.arrowPanel.getColor());
			
		super.cancelIfActive();
	}
}
