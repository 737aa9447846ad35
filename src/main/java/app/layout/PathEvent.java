package app.layout;

import app.drill.board.ColourParser;

import java.util.EventObject;
import java.util.Vector;

/**
 * What a DrillDocument tells its PageEventListeners: the document, the page (count) concerned or
 * -1 for all, the index of the selection or set concerned, the count range of the view, and the
 * document's sheet, audio and code strings at the time.
 */
public class PathEvent extends EventObject {

private int		page;
private int		index;
private int		endCount;
private int		maxCount;
private Vector	strings;

public PathEvent(DrillDocument doc, int page) {
	this(doc, page, -1, -1, -1, new Vector());
	}

public PathEvent(DrillDocument doc, int page, int index, int endCount, int maxCount, Vector strings) {
	super(doc);
	this.page = page;
	this.index = index;
	this.endCount = endCount;
	this.maxCount = maxCount;
	this.strings = strings;
	}

public DrillDocument getDocument() {
	return (DrillDocument)getSource();
	}

public int getPage() {
	return page;
	}

public int getIndex() {
	return index;
	}

public int getEndCount() {
	return endCount;
	}

public int getMaxCount() {
	return maxCount;
	}

/**
 * Code strings sent with the event, for example "VMSR 1" from the grid layout.
 */
public Vector getStrings() {
	return strings;
	}

/**
 * The document's grid layout, whose lines a grid change (onPathMoved) also sends as strings.
 */
public ColourParser getPath() {
	return getDocument().getBoard();
	}

public SheetModel getSheetModel() {
	return getDocument().getTimeline();
	}

public AudioSync getSync() {
	return getDocument().getSync();
	}

}
