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
 * Connects a DrillDocument to a board and its track views. Board page events refresh the session
 * view, and a path change re-binds the session to the board. Listeners are added here and never
 * removed.
 */
public class DocumentBinder {

    private DrillDocument session;
    private BoardImage eventBus;

    public DocumentBinder(DrillDocument session, BoardImage board) {
        this.session = session;
        this.eventBus = board;

        board.addPageEventListener(new PageEventListener() {
            public void onPageEvent(PageEvent event) {
                handlePageEvent(event);
            }
        });

        session.addPageEventListener(new app.layout.PageEventListener() {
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
        // The move is applied only when the session allows it for the same end and count.
        if (session.canMove(event.getEnd(), event.getCount()))
            session.moveRange(event.getEnd(), event.getCount());
    }

    private void handlePageEvent(PageEvent event) {
        session.refresh();
    }

    private void handleMove(ViewStateEvent event) {
        NoteSet item = session.getTimeline().findNote(event.getMinValue());

        // A missing note set leaves everything unchanged.
        if (item == null)
            return;

        item.count = event.getEndIndex();
        // The commit follows the write so that the production records the new value. The session
        // is then marked modified.
        session.getTimeline().refresh();
        session.modified = true;
    }

    private void handleRemove(ViewStateEvent event) {
        session.removeItem(event.getEndIndex());
    }

    private void handleUpdate(ViewStateEvent event) {
        session.updateItem(event.getEndIndex());
    }

    private void handleEdit(ViewStateEvent event) {
        NoteSet item = session.getTimeline().findNote(event.getEndIndex());

        if (item == null)
            return;

        item.setSubSet(event.isChanged());
        session.updateItem(event.getEndIndex());
    }

    void onSessionChanged(PathEvent event) {
        session.bindBoard(eventBus);
    }

    void onAction(PageTabEvent event) {
        // Only range events reach the session, and other kinds are ignored.
        if (event.getKind() == PageTabEvent.KIND_RANGE)
            session.applyRange(eventBus, event.getPageNumber(), event.getCount());
    }
}
