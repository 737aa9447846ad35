package app.layout;

import app.drill.board.BoardImage;

import java.awt.Graphics;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The drill's cast, one member per cast id. The sorts change only the order the members are
 * listed in.
 */
public class CastList extends Vector {

private Vector order = new Vector();

public CastList() {
	}

public CastMember getMember(int i) {
	if ((i < 0) || (i >= size()))
		return null;
	return (CastMember)elementAt(i);
	}

public void addMember(CastMember member) {
	addElement(member);
	order.addElement(member);
	}

/**
 * The member with the given cast id, or null.
 */
public CastMember findMember(short id) {
	for (int i = 0; i < size(); i++)
		if (getMember(i).getId() == id)
			return getMember(i);
	return null;
	}

/**
 * Every member with the given label, case aside.
 */
public CastMember[] findByLabel(String label) {
	Vector found = new Vector();
	for (int i = 0; i < size(); i++)
		if (getMember(i).getLabel().equalsIgnoreCase(label))
			found.addElement(getMember(i));
	CastMember[] members = new CastMember[found.size()];
	found.copyInto(members);
	return members;
	}

/**
 * Every member with the given name, case aside.
 */
public CastMember[] findByName(String name) {
	Vector found = new Vector();
	for (int i = 0; i < size(); i++)
		if (getMember(i).getName().equalsIgnoreCase(name))
			found.addElement(getMember(i));
	CastMember[] members = new CastMember[found.size()];
	found.copyInto(members);
	return members;
	}

/**
 * The member of this cast that stands for the given member of another drill's cast: found by the
 * given name (or the member's own name when null), else by the same cast id.
 */
public CastMember findMatch(CastMember member, String name) {
	if (name == null)
		name = member.getName();
	CastMember[] named = (name.length() > 0) ? findByName(name) : new CastMember[0];
	return (named.length > 0) ? named[0] : findMember(member.getId());
	}

public CastMember findBySymbol(char symbol) {
	for (int i = 0; i < size(); i++)
		if (getMember(i).symbol == symbol)
			return getMember(i);
	return null;
	}

/**
 * Draws the member of the given cell beside it.
 */
public void drawCast(Graphics g, BoardImage view, Cell cell, int position) {
	CastMember member = findMember(cell.getId());
	if (member != null)
		member.draw(g, view, cell, position, false);
	}

public void clear() {
	super.clear();
	order.removeAllElements();
	}

private void sortBy(Comparator c) {
	Collections.sort(this, c);
	}

private static int compareText(String a, String b) {
	// Empty text sorts last.
	if (a.length() == 0)
		return (b.length() == 0) ? 0 : 1;
	if (b.length() == 0)
		return -1;
	return a.compareToIgnoreCase(b);
	}

public void sortById() {
	sortBy(new Comparator() {
		public int compare(Object a, Object b) {
			return ((CastMember)a).getId() - ((CastMember)b).getId();
			}
		});
	}

public void sortByName() {
	sortBy(new Comparator() {
		public int compare(Object a, Object b) {
			return compareText(((CastMember)a).getName(), ((CastMember)b).getName());
			}
		});
	}

public void sortByLabel() {
	sortBy(new Comparator() {
		public int compare(Object a, Object b) {
			return compareText(((CastMember)a).getLabel(), ((CastMember)b).getLabel());
			}
		});
	}

public void sortBySymbol() {
	sortBy(new Comparator() {
		public int compare(Object a, Object b) {
			return ((CastMember)a).symbol - ((CastMember)b).symbol;
			}
		});
	}

public void sortByLabelSymbol() {
	sortBy(new Comparator() {
		public int compare(Object a, Object b) {
			int c = compareText(((CastMember)a).getLabel(), ((CastMember)b).getLabel());
			return (c != 0) ? c : ((CastMember)a).symbol - ((CastMember)b).symbol;
			}
		});
	}

public void sortBySymbolLabel() {
	sortBy(new Comparator() {
		public int compare(Object a, Object b) {
			int c = ((CastMember)a).symbol - ((CastMember)b).symbol;
			return (c != 0) ? c : compareText(((CastMember)a).getLabel(), ((CastMember)b).getLabel());
			}
		});
	}

/**
 * Back to the order the members were added in.
 */
public void sortByOrder() {
	sortBy(new Comparator() {
		public int compare(Object a, Object b) {
			return order.indexOf(a) - order.indexOf(b);
			}
		});
	}

}
