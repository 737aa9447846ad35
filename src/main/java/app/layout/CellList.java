package app.layout;

import app.drill.board.BoardImage;
import game.field.Point2F;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of cells, found by position in the list, by cast id or by spot. The id index is rebuilt
 * by reindex; links between neighbours of one group by relink.
 */
public class CellList extends Vector {

private Hashtable	index = null;
private boolean		modified = false;
private boolean		batchMode = false;
private BoardImage	view = null;

public CellList() {
	}

/**
 * The new list holds the same cells as the given one.
 */
public CellList(CellList from) {
	super(from);
	view = from.view;
	}

public Cell getCell(int i) {
	if ((i < 0) || (i >= size()))
		return null;
	return (Cell)elementAt(i);
	}

/**
 * The cell of the given cast id, or null.
 */
public Cell findCell(short id) {
	if ((index == null) || (index.size() != size()))
		reindex();
	Cell cell = (Cell)index.get(new Short(id));
	if ((cell != null) && contains(cell) && (cell.id == id))
		return cell;
	for (int i = 0; i < size(); i++)
		if (getCell(i).id == id)
			return getCell(i);
	return null;
	}

/**
 * The cell of this list for the same performer as the given cell, or null.
 */
public Cell findMatch(Cell cell) {
	return (cell == null) ? null : findCell(cell.id);
	}

/**
 * The first cell standing on the given spot, or null.
 */
public Cell findCellAt(Point2F p) {
	for (int i = 0; i < size(); i++)
		if (getCell(i).position.isNear(p))
			return getCell(i);
	return null;
	}

/**
 * The cell nearest to the given one, other than itself, within the range; or null.
 */
public Cell findNearest(Cell cell, float range) {
	Cell best = null;
	float bestDistance = range;
	for (int i = 0; i < size(); i++) {
		Cell other = getCell(i);
		if (other == cell)
			continue;
		float d = other.position.distanceTo(cell.position);
		if (d <= bestDistance) {
			best = other;
			bestDistance = d;
			}
		}
	return best;
	}

/**
 * True when every cell of the other list has a cell here for the same performer on the same spot.
 */
public boolean contains(CellList other) {
	for (int i = 0; i < other.size(); i++)
		if (!other.getCell(i).isSameAs(findMatch(other.getCell(i))))
			return false;
	return true;
	}

public Cell nextNode(Cell cell) {
	int i = indexOf(cell);
	return (i == -1) ? null : getCell(i + 1);
	}

public Cell previousNode(Cell cell) {
	int i = indexOf(cell);
	return (i == -1) ? null : getCell(i - 1);
	}

public Cell addPage(Cell cell) {
	addElement(cell);
	if (index != null)
		index.put(new Short(cell.id), cell);
	modified = true;
	return cell;
	}

public Cell insertNode(Cell cell, int at) {
	insertElementAt(cell, at);
	index = null;
	modified = true;
	return cell;
	}

public boolean removeNode(Cell cell) {
	boolean found = removeElement(cell);
	if (found) {
		index = null;
		modified = true;
		}
	return found;
	}

public void clearCells() {
	removeAllElements();
	index = null;
	modified = true;
	}

public void setModified(boolean m) {
	modified = m;
	}

public boolean isModified() {
	return modified;
	}

/**
 * While batch mode is on, refresh leaves the screen points as they are.
 */
public void setBatchMode(boolean on) {
	batchMode = on;
	}

public void reindex() {
	index = new Hashtable();
	for (int i = size() - 1; i >= 0; i--) {
		Cell cell = getCell(i);
		index.put(new Short(cell.id), cell);
		}
	}

/**
 * Links each cell to the cells next to it in the list that share its group.
 */
public void relink() {
	Cell last = null;
	for (int i = 0; i < size(); i++) {
		Cell cell = getCell(i);
		cell.previous = null;
		cell.next = null;
		if ((last != null) && (last.group == cell.group)) {
			cell.previous = last;
			last.next = cell;
			}
		last = cell;
		}
	}

/**
 * Numbers the cells from the given position on by their order within their group, from 1.
 */
public void renumberFrom(int start) {
	Hashtable counts = new Hashtable();
	for (int i = 0; i < size(); i++) {
		Cell cell = getCell(i);
		Short key = new Short(cell.group);
		Integer count = (Integer)counts.get(key);
		int n = (count == null) ? 1 : count.intValue() + 1;
		counts.put(key, new Integer(n));
		if (i >= start)
			cell.rank = (short)n;
		}
	modified = true;
	}

public void applyView(BoardImage bd) {
	view = bd;
	refresh();
	}

public void refresh() {
	if (batchMode || (view == null))
		return;
	for (int i = 0; i < size(); i++)
		getCell(i).project(view);
	}

public void refreshAll() {
	reindex();
	relink();
	refresh();
	}

}
