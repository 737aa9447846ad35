package py3d.setup;

import app.layout.Cell;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.field.layout.IdList;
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
    private int start;

    public SelectionState(ProgramStarter starter, SplineEditor editor, DrillDocument document) {
        this.document = document;
        this.editor = editor;
    }

    // Removes stored selections until no more than MAX_SELECTED remain.
    private void trimToLimit(SelectionList selectionA) {
        if (selectionA.getCount() <= MAX_SELECTED) {
            return;
        }

        IdList idList = selectionA.getOldest();
        if (idList != null) {
            selectionA.removeEntry(idList);
            trimToLimit(selectionA);
            document.markModified();
        }
    }

    public void bindTrackView(TrackView trackView) {
        trackView.addTabListener(new PageTabAdapter() {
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

        trimToLimit(document.getSelectionHistory(start));

        IdList selectedIds = new IdList(button.getLabel());
        for (int i = 0; i < nodes.size(); i++) {
            selectedIds.add(nodes.getIdAt(i));
        }

        document.addSelection(start, selectedIds);
    }

    public void restoreSelection(IdList selectIds) {
        if (selectIds == null) {
            return;
        }

        NodeGroup nodes = editor.selectedNodes;
        nodes.clear();

        CellList list = document.getCells(start);
        for (int i = 0; i < selectIds.count(); i++) {
            Cell cell = list.findCell(selectIds.get(i));
            nodes.addCell(cell);
            if (cell == null) {
                System.out.println("Trying to add a null performer to selectionA.");
            }
        }

        editor.updateSelection();
        if (editor.selectedNodes.size() > 0) {
            editor.showSelection();
        }
        editor.selectionChanged(editor.selectedNodes);
    }

    public void applySelection(IdList selectedIds) {
        document.addSelection(-1, selectedIds);
    }

    public void setCurve(int curveMode) {
        document.setCurve(-1, curveMode);
    }
}
