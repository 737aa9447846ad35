package app.drill.toolbar;

import java.awt.Cursor;

import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import py3d.cache.PageCache;
import py3d.dialogs.SameCountWarning;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.DeleteOptionsDialog;
import py3d.setup.ProgramStarter;
import py3d.ui2.PropertyEvent;

/**
 * Toolbar button for the bridge preview tool. The two-argument-plus constructor passes 8 to
 * ToolButton alongside the views and editor it is bound to.
 */
public class PreviewBridgeOption extends ToolButton {
	
	/**
	 * Class constructor
	 */
	public PreviewBridgeOption() {
		
		super();
	}
	
	/**
	 * Class constructor
	 */
	public PreviewBridgeOption(String name ,TheaterView parent, SplineEditor editor, ProgramStarter app) {
		
		super(name, 8, parent, editor, app);
	}
	
	/**
	 * Applies the bridge layer between origin and position
	 * 
	 * @param visible Boolean
	 */
	public void setBridgesVisible(boolean visible) {
		
		drill.applyLayer(origin, position);
	}
	
	/**
	 * Applies bridges to selected tool
	 */
	public boolean applyBridges() {
		
		// The kept selection is restored and the hidden state stored before the node sets are moved. The result
		// is whether the selected set, now at position, contains the hovered set, now at origin.
		drill.restoreTempNodes();
		
		drill.storeHidden();
		drill.selectedNodes.setGroupId(position);
		drill.hoveredNodes.setGroupId(origin);
		
		return drill.selectedNodes.contains(drill.hoveredNodes);
	}
	
	/**
	 * Reads the PreviewBridges setting
	 */
	public boolean isPreviewBridgesEnabled() {
		
		// Defaults to true when the PreviewBridges setting has never been stored.
		return toolManager.getAuthorization().getDisplayBoolean("PreviewBridges", true);
	}
	
	/**
	 * Runs after a revert or a confirmed reset; does nothing here.
	 */
	public void onRevert() {}

	/**
	 * Handles the Revert and Reset commands
	 * 
	 * @param event
	 */
	public void onStateChanged(PropertyEvent event) {
		
		super.onStateChanged(event);
		
		if ("Revert".equals(event.getName())) {
			
			// Revert re-executes the tools with PageCache.enabled before the onRevert hook runs.
			toolManager.getPageCache().commit(PageCache.enabled);
			
			onRevert();
		}
		
		if ("Reset".equals(event.getName())) {
			
			DeleteOptionsDialog dialog = new DeleteOptionsDialog(editor.getFrame(), drill, toolManager.getDialogs(), position, origin, direction);
			
			// The hook runs only when the user confirms the reset. Declining leaves everything as
			// it was.
			if (dialog.askResetConfirmation()) {
				
				onRevert();
			}
		}
	}
	
	/**
	 * Enables the button according to the selection
	 * 
	 * @param event
	 */
	public void onSelectionChanged(SelectionEvent event) {
		
		super.onSelectionChanged(event);
		
		setEnabled(isWasSelected());
	}
	
	/**
	 * Aborts the tool when the position changes
	 * 
	 * @param event
	 */
	public void onPositionChanged(ViewStateEvent event) {
		
		super.onPositionChanged(event);
		
		// Any position change aborts the tool, whether or not it is active.
		abort();
	}
	
	/**
	 * Calls method for bridges on activate
	 * 
	 * @return boolean
	 */
	public boolean activate() {
		
		// When the superclass refuses activation, neither the warning nor the crosshair cursor is
		// applied.
		if (!super.activate()) {
			
			return false;
		}
		
		SameCountWarning.showIfPermitted(toolManager.getHelperManager(), position, origin);
		
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		
		return true;
	}
	
	/**
	 * Applies the bridges if active, releases the tool and selects the default tool
	 */
	public void cancelIfActive() {
		
		// Bridges are applied only while active, before the tool is released. Release, the
		// superclass cancel and clearing temp nodes run either way, and the default tool is
		// selected last.
		if (isActive()) {
			
			setBridgesVisible(true);
		}
		toolManager.getSelectionState().captureSelection(this);
		
		super.cancelIfActive();

		drill.clearTempNodes();
		
		toolbar.selectDefaultTool();
	}

	/**
	 * Cancels the menu panel
	 */
	public void deactivate() {
		
		hidePanel();
		
		// The drill is marked dirty before the superclass deactivates, and the selection is
		// refreshed only after that.
		drill.setDirty(true);
		
		super.deactivate();
		
		drill.updateSelection();
	}
	
	/**
	 * Flushes the tools when active, then aborts.
	 */
	public void abort() {
		
		// Checked before super.abort runs, so the tools are flushed only if the tool was active
		// when abort was called.
		if (isActive()) {
			
			toolManager.getPageCache().commit();
		}
		super.abort();
	}
}
