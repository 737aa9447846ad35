package app.drill.board;

import java.util.EventObject;

/**
 * Sent by a BoardImage when its view of the field changes (size, scale, origin, mirroring or
 * grid), so everything drawn through it can recompute its screen points.
 */
public class PageEvent extends EventObject {

public PageEvent(BoardImage source) {
	super(source);
	}

public BoardImage getBoard() {
	return (BoardImage)getSource();
	}

}
