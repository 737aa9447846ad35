package app.layout;

import java.util.Vector;

/**
 * The production sheet of a drill: its sets in count order, numbered from the start number.
 * A sub-set takes the number of the set before it plus a letter.
 */
public class SheetModel extends Vector {

DrillDocument	document;
private int		startNumber = 1;
private NoteSet	current = null;

public SheetModel(DrillDocument doc) {
	document = doc;
	}

public SheetModel(SheetModel from) {
	document = from.document;
	copyFrom(from);
	}

/**
 * Replaces the sets by copies of the other sheet's, in count order. The drill's own sheet then
 * tells the drill's views.
 */
public void copyFrom(SheetModel from) {
	removeAllElements();
	startNumber = from.startNumber;
	for (int i = 0; i < from.size(); i++) {
		NoteSet note = new NoteSet(from.getNote(i));
		note.sheet = this;
		addElement(note);
		}
	refresh();
	if ((document != null) && (document.getTimeline() == this))
		document.setSheet(this);
	}

/**
 * The set at the given position, or null.
 */
public NoteSet getNote(int i) {
	if ((i < 0) || (i >= size()))
		return null;
	return (NoteSet)elementAt(i);
	}

/**
 * The set numbered n, counting from 1.
 */
public NoteSet getSet(int n) {
	return getNote(n - 1);
	}

/**
 * The set that begins on the given count, or null.
 */
public NoteSet findNote(int count) {
	for (int i = 0; i < size(); i++)
		if (getNote(i).count == count)
			return getNote(i);
	return null;
	}

/**
 * The position of the first set beginning after the given count, or of the last set.
 */
public int nextPosition(int count) {
	for (int i = 0; i < size(); i++)
		if (getNote(i).count > count)
			return i;
	return size() - 1;
	}

/**
 * The position of the last set beginning before the given count, or of the first set.
 */
public int previousPosition(int count) {
	for (int i = size() - 1; i >= 0; i--)
		if (getNote(i).count < count)
			return i;
	return 0;
	}

/**
 * The number of the set beginning on the given count, or null when none begins there.
 */
public String getSetName(int count, boolean letters) {
	NoteSet note = findNote(count);
	return (note == null) ? null : getSetLabel(indexOf(note), letters);
	}

/**
 * The count the set at the given position begins on; 0 before the first.
 */
public int getCountAt(int i) {
	NoteSet note = getNote(i);
	return (note == null) ? 0 : note.count;
	}

public int getStartNumber() {
	return startNumber;
	}

public void setStartNumber(int n) {
	startNumber = n;
	}

/**
 * The number of the set at the given position, for example "4", or "4B" for the second sub-set
 * after set 4. Without letters a sub-set shows only its set's number.
 */
public String getSetLabel(int i, boolean letters) {
	int number = startNumber - 1;
	int sub = 0;
	for (int j = 0; (j <= i) && (j < size()); j++) {
		if (getNote(j).isSubSet() && (j > 0))
			sub++;
		else {
			number++;
			sub = 0;
			}
		}
	String label = String.valueOf(number);
	if (letters && (sub > 0))
		label = label + (char)('A' + ((sub - 1) % 26));
	return label;
	}

/**
 * Adds a set in count order. A set on a count that already has one replaces it.
 */
public void addNoteSet(NoteSet note) {
	note.sheet = this;
	NoteSet old = findNote(note.count);
	if (old != null) {
		setElementAt(note, indexOf(old));
		return;
		}
	int i = 0;
	while ((i < size()) && (getNote(i).count < note.count))
		i++;
	insertElementAt(note, i);
	}

/**
 * Adds an empty set on the given count, unless one is there already.
 */
public NoteSet addSetAt(int count) {
	NoteSet note = findNote(count);
	if (note == null) {
		note = new NoteSet(this);
		note.count = count;
		addNoteSet(note);
		}
	return note;
	}

/**
 * Clears the title, measures and notes of the set at the given position, or of every set for
 * -1.
 */
public void clearNotes(int i) {
	for (int j = 0; j < size(); j++) {
		if ((i != -1) && (i != j))
			continue;
		NoteSet note = getNote(j);
		note.title = "";
		note.measures = "";
		for (int n = 1; n <= 5; n++)
			note.setNote(n, "");
		}
	}

/**
 * Puts the sets back in count order.
 */
public void refresh() {
	Vector sorted = new Vector();
	for (int i = 0; i < size(); i++) {
		NoteSet note = getNote(i);
		note.sheet = this;
		int at = 0;
		while ((at < sorted.size()) && (((NoteSet)sorted.elementAt(at)).count <= note.count))
			at++;
		sorted.insertElementAt(note, at);
		}
	removeAllElements();
	addAll(sorted);
	}

/**
 * Makes this a sheet of the given set's sub-sets: the set and the sub-sets that follow it.
 */
public void setCurrentNote(NoteSet note) {
	current = note;
	removeAllElements();
	SheetModel owner = note.sheet;
	if (owner == null)
		return;
	for (int i = owner.indexOf(note); (i >= 0) && (i < owner.size()); i++) {
		NoteSet n = owner.getNote(i);
		if ((i > owner.indexOf(note)) && !n.isSubSet())
			break;
		NoteSet copy = new NoteSet(n);
		copy.sheet = this;
		addElement(copy);
		}
	}

/**
 * Makes this a sheet of one plain set on the given count.
 */
public void setCurrentIndex(int count) {
	current = null;
	removeAllElements();
	addSetAt(count);
	}

public NoteSet getCurrentNote() {
	return current;
	}

}
