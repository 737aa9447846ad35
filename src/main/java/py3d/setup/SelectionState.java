/*
 * Saves and restores named groups of selected editor nodes in the drill document. Each group is
 * filed under the page index that the track view last reported. captureSelection trims that page's
 * stored list, then records the ids of the selected cells under the button's label.
 * restoreSelection looks those ids up in the same page's cell list and rebuilds the editor
 * selection from them.
 */
package py3d.setup;

import app.layout.Cell;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.layout.model.SelectionEntry;
import app.layout.SelectionList;
import app.drill.toolbar.ToolButton;
import py3d.editor.NodeGroup;
import py3d.editor.SplineEditor;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.TrackView;
import app.ui.tabs.ViewStateEvent;

public class SelectionState {
    private static int MAX_SELECTED = 10;

    private DrillDocument document;
    private SplineEditor editor;
    /**
     * Page index used for every document lookup here; it stays 0 until a bound track view sends
     * its first close event.
     */
    private int start;

    public SelectionState(ProgramStarter starter, SplineEditor editor, DrillDocument document) {
        this.document = document;
        this.editor = editor;
    }

    // Removes stored selections until fewer than MAX_SELECTED remain.
    private void trimToLimit(SelectionList selectionA) {
        // With MAX_SELECTED at 10, a list of 12 entries loses its three oldest and keeps 9, which
        // leaves room for the entry that captureSelection adds next; the document is marked
        // modified once per removal.
        if (selectionA.size() < MAX_SELECTED) {
            return;
        }

        SelectionEntry idList = selectionA.getOldest();
        if (idList != null) {
            selectionA.removeEntry(idList);
            trimToLimit(selectionA);
            document.markModified();
        }
    }

    public void bindTrackView(TrackView trackView) {
        trackView.addPageListener(new PageTabAdapter() {
            public void onClose(ViewStateEvent event) {
                start = event.getStart();
            }
        });
    }

    public void captureSelection(ToolButton button) {
        NodeGroup nodes = editor.selectedNodes;
        if (nodes.isEmpty()) {
            return;
        }

        // Trimming before the add leaves room for the new entry.
        trimToLimit(document.getSelectionList(start));

        SelectionEntry selectedIds = new SelectionEntry(button.getLabel());
        for (int i = 0; i < nodes.size(); i++) {
            selectedIds.add(nodes.getCell(i).getId());
        }

        document.addSelection(start, selectedIds);
    }

    public void restoreSelection(SelectionEntry selectIds) {
        if (selectIds == null) {
            return;
        }

        NodeGroup nodes = editor.selectedNodes;
        // The current selection is replaced, not merged with the restored ids.
        nodes.clear();

        CellList list = document.getPageList(start);
        for (int i = 0; i < selectIds.count(); i++) {
            Cell cell = list.findCell(selectIds.get(i));
            nodes.addPage(cell);
            if (cell == null) {
                // An id with no matching cell in the page list is reported on standard output.
                System.out.println("Trying to add a null performer to selectionA.");
            }
        }

        editor.updateSelection();
        if (editor.selectedNodes.size() > 0) {
            editor.selectedNodes.setVisible(true);
        }
        editor.groupChanged(editor.selectedNodes);
    }

    public void applySelection(SelectionEntry selectedIds) {
        // Passes -1 as the page index instead of the tracked start value.
        document.addSelection(-1, selectedIds);
    }

    public void setCurve(int curveMode) {
        document.setCurve(-1, curveMode);
    }
}
