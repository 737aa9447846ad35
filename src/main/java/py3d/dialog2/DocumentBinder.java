package py3d.dialog2;

import app.drill.board.BoardImage;
import app.drill.board.PageEvent;
import app.drill.board.PageEventListener;
import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.PathEvent;
import app.ui.tabs.AnchorListener;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.PageTabEvent;
import app.ui.tabs.TrackView;
import app.ui.tabs.ViewStateEvent;

/**
 * Connects a DrillDocument to a board and its track views. Board page events refresh the drill
 * view, and a path change re-binds the drill to the board. Listeners are added here and never
 * removed.
 */
public class DocumentBinder {

    private DrillDocument drill;
    private BoardImage board;

    public DocumentBinder(DrillDocument drill, BoardImage board) {
        this.drill = drill;
        this.board = board;

        board.addPageEventListener(new PageEventListener() {
            public void onPageEvent(PageEvent event) {
                handlePageEvent(event);
            }
        });

        drill.addPageEventListener(new app.layout.PageEventListener() {
            public void onPathChanged(PathEvent event) {
                onSessionChanged(event);
            }
        });
    }

    public void bindListeners(TrackView view) {
        // Effect of each callback: resize moves a range, delete removes an item (a tab deleted),
        // select updates an item (a tab added), move stores a note set value (a tab dragged), and
        // zoom sets a note set's sub-set flag (the tab options).
        view.addPageListener(new PageTabAdapter() {
            public void onResize(ViewStateEvent event) {
                handleResize(event);
            }

            public void onDelete(ViewStateEvent event) {
                handleRemove(event);
            }

            public void onSelect(ViewStateEvent event) {
                handleUpdate(event);
            }

            public void onMove(ViewStateEvent event) {
                handleMove(event);
            }

            public void onZoom(ViewStateEvent event) {
                handleEdit(event);
            }
        });

        view.addAnimationListener(new AnchorListener() {
            public void onMove(PageTabEvent event) {
                onAction(event);
            }
        });
    }

    private void handleResize(ViewStateEvent event) {
        // The move is applied only when the drill allows it for the same end and count.
        if (drill.canMove(event.getEnd(), event.getCount()))
            drill.moveRange(event.getEnd(), event.getCount());
    }

    private void handlePageEvent(PageEvent event) {
        drill.refresh();
    }

    private void handleMove(ViewStateEvent event) {
        NoteSet item = drill.getTimeline().findNote(event.getMinValue());

        // A missing note set leaves everything unchanged.
        if (item == null)
            return;

        item.count = event.getEndIndex();
        // The commit follows the write so that the production records the new value. The drill
        // is then marked modified.
        drill.getTimeline().refresh();
        drill.modified = true;
    }

    private void handleRemove(ViewStateEvent event) {
        drill.removeItem(event.getEndIndex());
    }

    private void handleUpdate(ViewStateEvent event) {
        drill.updateItem(event.getEndIndex());
    }

    private void handleEdit(ViewStateEvent event) {
        NoteSet item = drill.getTimeline().findNote(event.getEndIndex());

        if (item == null)
            return;

        item.setSubSet(event.isChanged());
        drill.updateItem(event.getEndIndex());
    }

    void onSessionChanged(PathEvent event) {
        drill.bindBoard(board);
    }

    void onAction(PageTabEvent event) {
        // Only range events reach the drill, and other kinds are ignored.
        if (event.getKind() == PageTabEvent.KIND_RANGE)
            drill.applyRange(board, event.getPageNumber(), event.getCount());
    }
}
