package py3d.tools;

import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.PacePanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;
import java.awt.Cursor;

/**
 * Pace Editing Tool
 */
public class PaceTool extends PreviewBridgeOption {

    private PacePanel controlPanel;   //!< Pace Control Panel

    /*
      Constructors & Initializers
     */

    public PaceTool() {

    }

    public PaceTool(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
        super("PaceTool", view, splineEditor, starter);
    }

    public void attach(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
        super.attach(view, splineEditor, starter);

        setIconName(starter.getSettings().getImageFile("paceTool.png"));
        setCaption("Pace Editing Tool");
        setToolTipText("Pace editing tool.");
        // Starts disabled; position and selection changes enable it.
        setEnabled(false);
    }

    /*
     Processing
     */

    /* Returns -1 if several or no layers are found,
     * otherwise returns the layer shared by the selected segments.
     */
    private int findCommonCase() {
        int common = -1;

        // The walk starts after origin. When origin is -1 the body never runs and the result stays
        // -1, as it does when no segment has layer data.
        for (int verse = (origin == -1) ? origin : computeStep(origin);
             verse != -1;
             verse = computeStep(verse)) {

            // Load the verse data,  and iterate through it,
            drill.loadCells(verse, drill.selectedNodes);

            for (int n = 0; n < drill.getSegmentSize(); n++) {

                // Get the segment
                Cell nodeParent = drill.selectedNodes.getCell(n);

                // Get the layer data that references the parent
                Cell layerChild = drill.getSegments().findMatch(nodeParent);
                // Segments without layer data are skipped and never count as a disagreement.
                if (layerChild != null) {

                    int foundCase = layerChild.getLayer();

                    // The first layer found becomes the common one, and any later different layer
                    // ends the search. Example: layers 3, 3, 3 give 3; layers 3, 2 give -1.
                    if (common != -1 && foundCase != common) {
                        return -1;
                    }

                    common = foundCase;
                }
            }
        }
        return common;
    }

    /*
      CommonListener Handlers
     */

    /* GUI command handlers */

    public void setBridgesVisible(boolean removeOnly) {

        // While undo is possible, only refresh the current node.
        if (drill.canUndo()) {
            // This returns here without calling the base handler.
            drill.savePage(position);
            return;
        }

        // At the origin in remove-only mode, just reselect the position.
        if (position == origin && removeOnly) {
            drill.savePage(position, direction);
        }

        // otherwise, just do the stuff here and call our supers
        else {

            // Get the case selected from the combo box.
            int foundCase = controlPanel.getPace();
            // With no case chosen, every layer stays unchanged and the base handler is skipped.
            if (foundCase == -1) return;  // No case chosen

            // Edit all their cases now if any selected
            for (int verse = (origin != -1) ? computeStep(origin) : origin;
                 verse != -1;
                 verse = computeStep(verse)) {

                // Load the verse data and set the layer of each segment.
                drill.loadCells(verse, drill.selectedNodes);
                for (int n = 0; n < drill.getSegmentSize(); n++) {

                    // Get the segment
                    Cell nodeParent = drill.selectedNodes.getCell(n);

                    // Get the layer data that references the parent
                    Cell layerChild = drill.getSegments().findMatch(nodeParent);
                    if (layerChild != null) {
                        // Case 4 is written as layer 2 on the current position only; every other
                        // verse takes case 4 as it is.
                        if (verse == position && foundCase == 4) {
                            layerChild.setLayer(2);
                        } else layerChild.setLayer(foundCase);
                    }
                }

                // Refresh the node
                drill.savePage(verse);
            }
            // The base handler runs only after every verse has been edited and refreshed.
            super.setBridgesVisible(removeOnly);
        }
    }

    /*
      GUI Actions
     */

    /* Widget Events */

    public void onStateChanged(PropertyEvent event) {
        super.onStateChanged(event);

        if ("Pace".equals(event.getName())) {
            drill.applyLayer(position, origin);
        }
    }

    /*
      Events
     */

    public void onPositionChanged(ViewStateEvent f) {
        super.onPositionChanged(f);

        // Enabled only while interactive and away from the origin.
        setEnabled(isWasSelected() & position != origin);
        abort();

    }

    public void onSelectionChanged(SelectionEvent e) {
        super.onSelectionChanged(e);

        setEnabled(isWasSelected() & position != origin);
    }

    public void onInputChanged(ViewStateEvent f) {
        super.onInputChanged(f);

        // When true, we can select multiple nodes.
        if (isReadOnly()) {
            drill.setNodesHighlighted(true);
            drill.applyFlags(4);
            drill.setDisplay(false, false);
            // Replaying the removal with removeOnly false applies the chosen case to every
            // selected verse at once.
            setBridgesVisible(false);      // Force a replant
        }

        // We can only select one node at once
        else {
            drill.setNodesHighlighted(false);
            drill.applyFlags(Integer.MAX_VALUE);
            drill.setDisplay(true, false);
        }
    }

    /*
     Setup
     */

    public boolean activate() {
        if (!super.activate()) return false;
        // The panel must exist before it shows the common layer and before sync.
        controlPanel = new PacePanel(view);

        // Show the UI
        showPanel(controlPanel, "Pace Tool Control Panel");

        // Use a crosshair cursor
        applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        drill.restoreTempNodes();

        // Select the current position
        drill.selectedNodes.setGroupId(position);
        // The current position must be in the selection before findCommonCase, which walks
        // editor.selectedNodes.
        drill.selectedNodes.setVisible(true);
        toolManager.getPageCache().loadRange(origin, position, "Undo Pace");

        attachListeners(false);

        // Show the layer shared by the selected segments
        controlPanel.setPace(findCommonCase());
        view.setStatus("PaceTool");

        controlPanel.refresh();
        return true;
    }
}
