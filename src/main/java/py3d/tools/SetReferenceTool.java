/*
 * Toggles the reference mark on cells clicked on the current page and saves that page when the
 * tool is cancelled. Changing the view position aborts the tool, so edits apply to a single page.
 * A "Clear" event deselects everything. All other events go to the superclass. deactivate turns
 * the drill flags back on and hides the panel.
 */
package py3d.tools;

import app.drill.toolbar.ToolButton;
import app.layout.Cell;
import app.theater.TheaterView;
import java.awt.Cursor;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.ReferencePointPanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;

public class SetReferenceTool extends ToolButton {
	private ReferencePointPanel referencePanel;

	public SetReferenceTool() {
	}

	public SetReferenceTool(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super("SetRefTool",2, theater, editor, starter);
	}

	public void attach(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super.attach(theater,editor, starter);
		setIconName(starter.getSettings().getImageFile("referencePoint.png"));
		setCaption("Set Reference Point Tool");
		setToolTipText("Set Reference Point tool.");
	}

    public void onPointerPressed(StageMouseEvent event) {
        super.onPointerPressed(event);
        if (event.isConsumed()) return;
        // Clicks that hit a handle or other active item are ignored. Only a click on a cell
        // toggles its reference mark.
        if (hasActiveEntity()) return;
        Cell found=drill.getSegments().findCellAt(event.getStageLocation());
        if (found!=null) {
            found.setReference(!found.isReference());
            drill.notifyChanged();
        }
    }

	@Override
	public void onPositionChanged(ViewStateEvent event) {
		super.onPositionChanged(event);
		if (isActive()) {
			// Moving to another page while active aborts the tool rather than editing a page that
			// was not loaded.
			abort();
		}
	}

	@Override
	public void onStateChanged(PropertyEvent event) {
		if (event.getName()=="Clear") {
			drill.deselectAll();
		} else {
			super.onStateChanged(event);
		}
	}

	@Override
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		referencePanel=new ReferencePointPanel(view);
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		showPanel(referencePanel,"Set Reference Point");
		drill.loadPage(position);
		// Loads the current page into the drill and selects cells as selectMissing decides,
		// grouped under the current position.
		drill.selectMissing();
		drill.selectedNodes.setGroupId(position);
		drill.setAllFlags(false);
		drill.setDisplayFlags(false,true,false);
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		attachListeners(true);
        sendToolCommand("SetReferenceTool");
		referencePanel.refresh();
		return true;
	}

	@Override
	public void cancelIfActive() {
		// Saves the current page before cancelling, whether or not the tool was active.
		drill.savePage(position);
		super.cancelIfActive();
	}

	@Override
	public void deactivate() {
		drill.setAllFlags(true);
		hidePanel();
		super.deactivate();
	}

}
