package app.layout;

import app.layout.model.SelectionEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The selections stored for one count, oldest first. The drill file keeps them in a "SEL1"
 * section after the page: int length, short entry count, then for each entry the tool name and
 * the name (document strings), a kept flag, a short id count and the ids.
 */
public class SelectionList {

private Vector entries = new Vector();

public SelectionList() {
	}

public SelectionList(SelectionList from) {
	for (int i = 0; i < from.size(); i++)
		entries.addElement(new SelectionEntry(from.get(i)));
	}

public SelectionList(DataInputStream in) throws IOException {
	in.readInt();
	short count = in.readShort();
	for (int i = 0; i < count; i++) {
		SelectionEntry entry = new SelectionEntry(DrillDocument.readString(in));
		entry.setName(DrillDocument.readString(in));
		entry.setKept(in.readBoolean());
		short ids = in.readShort();
		for (int j = 0; j < ids; j++)
			entry.add(in.readShort());
		entries.addElement(entry);
		}
	}

public int size() {
	return entries.size();
	}

public SelectionEntry get(int i) {
	return (SelectionEntry)entries.elementAt(i);
	}

public void add(SelectionEntry entry) {
	entries.addElement(entry);
	}

/**
 * The oldest entry not marked to be kept, or null.
 */
public SelectionEntry getOldest() {
	for (int i = 0; i < size(); i++)
		if (!get(i).isKept())
			return get(i);
	return null;
	}

public void removeEntry(SelectionEntry entry) {
	entries.removeElement(entry);
	}

/**
 * The position of the entry holding exactly the performers of the given cells, or -1.
 */
public int indexOf(CellList cells) {
	for (int i = 0; i < size(); i++) {
		SelectionEntry entry = get(i);
		if (entry.count() != cells.size())
			continue;
		boolean same = true;
		for (int j = 0; (j < cells.size()) && same; j++)
			same = entry.contains(cells.getCell(j).getId());
		if (same)
			return i;
		}
	return -1;
	}

private int dataSize() {
	int size = 2;
	for (int i = 0; i < size(); i++) {
		SelectionEntry entry = get(i);
		size += DrillDocument.getStringSize(entry.getToolName()) + DrillDocument.getStringSize(entry.getName())
			+ 1 + 2 + 2 * entry.count();
		}
	return size;
	}

void writeSection(String tag, DataOutputStream out) throws IOException {
	out.writeBytes(tag);
	out.writeInt(dataSize());
	out.writeShort(size());
	for (int i = 0; i < size(); i++) {
		SelectionEntry entry = get(i);
		DrillDocument.writeString(out, entry.getToolName());
		DrillDocument.writeString(out, entry.getName());
		out.writeBoolean(entry.isKept());
		out.writeShort(entry.count());
		for (int j = 0; j < entry.count(); j++)
			out.writeShort(entry.get(j));
		}
	}

}
