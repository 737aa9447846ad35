/*
 * Holds one page's cells for a document, along with an optional property list and selection list
 * that are created only when first asked for. Cells are read from and written to a PAGE section of
 * 20-byte records. The three write methods differ only in which property format follows the cells
 * and whether the selections are written too. Every add, clear or removal marks the owning
 * document as modified.
 */
package app.layout;

import game.field.Point2F;
import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PageList extends CellList {

DrillDocument	document;
PropertyList	properties = null;
SelectionList	selections = null;

public PageList(DrillDocument doc) {
	document = doc;
	}

public PageList(DrillDocument doc, PageList source) {
	this(doc);
	int count = source.size();
	for (int i = 0; i < count; i++)
		addPage(new Cell(source.getCell(i)));	
	if (source.properties != null)
		properties = new PropertyList(doc, source.properties);
	if (source.selections != null)
		selections = new SelectionList(source.selections);
	}

void readPages(DrillDocument doc, DataInputStream dis) throws IOException {
	int len = dis.readInt();
	clear();
	short count = dis.readShort();
	// Each cell occupies 20 bytes, so 3 cells need a 60-byte buffer.
	int bufferLen = count * 20;
	byte[] buffer = new byte[bufferLen];
	int bytesRead = 0;
	// read may return fewer bytes than asked for, so the loop repeats until the buffer is full or
	// the stream ends, and a short buffer raises an IOException.
	while (bytesRead < bufferLen) {
		int n = dis.read(buffer, bytesRead, bufferLen - bytesRead);
		if (n < 0)
			break;
		bytesRead += n;
		}
	if (bytesRead < bufferLen)
		throw new IOException("Unable to read a page. The file may be damaged and cannot be read.");
	int idx = 0;
	for (int i = 0; i < count; i++) {
		// Cells are added with addElement rather than addPage, and reindex and relink then run
		// once after all of them are present.
		addElement(new Cell(buffer, idx));
		idx += 20;
		}
	reindex();
	relink();
	}

void writePages(DataOutputStream dos) throws IOException {
	dos.writeBytes("PAGE");
	// Three cells give a 60-byte buffer and a section length of 62.
	int count = size(), len = count * 20;
	byte[] buffer = new byte[len];
	dos.writeInt(len + 2);	// add 2 for the cell count
	dos.writeShort(count);
	int idx = 0;
	for (int i = 0; i < count; i++) {
		getCell(i).encode(buffer, idx);
		idx += 20;
		}
	dos.write(buffer);
	// Properties go out as a PRP6 section and selections as a SEL1 section, each only when it is
	// non-empty.
	if ((properties != null) && (properties.size() > 0))
		properties.writeProperties(dos);
	if ((selections != null) && (selections.size() > 0))
		selections.writeSection("SEL1", dos);
	}

void writePagesWithProperties(DataOutputStream dos) throws IOException {
	dos.writeBytes("PAGE");
	int count = size(), len = count * 20;
	byte[] buffer = new byte[len];
	dos.writeInt(len + 2);	// add 2 for the cell count
	dos.writeShort(count);
	int idx = 0;
	for (int i = 0; i < count; i++) {
		getCell(i).encode(buffer, idx);
		idx += 20;
		}
	dos.write(buffer);
	// Uses the same PAGE layout as writePages, but properties use the PROP layout of
	// writePropertiesV2 and no selections are written.
	if ((properties != null) && (properties.size() > 0))
		properties.writePropertiesV2(dos);
	}

void writePagesLegacy(DataOutputStream dos) throws IOException {
	dos.writeBytes("PAGE");
	int count = size(), len = count * 20;
	byte[] buffer = new byte[len];
	dos.writeInt(len + 2);	// add 2 for the cell count
	dos.writeShort(count);
	int idx = 0;
	for (int i = 0; i < count; i++) {
		getCell(i).encode(buffer, idx);
		idx += 20;
		}
	dos.write(buffer);
	// Here properties use the PROP layout of writePropertiesV3, which leaves out type-8 elements.
	if ((properties != null) && (properties.size() > 0))
		properties.writePropertiesV3(dos);
	}

public Cell addPage(Cell cell) {
	document.modified = true;
	cell.setDocument(document);
	return super.addPage(cell);
	}

public void clearPages() {
	document.modified = true;
	super.clearCells();
	}

public void setModified(boolean m) {
	super.setModified(m);
	}

public void removePage(int number) {
	document.modified = true;
	removeElementAt(number);
	}

public void clearProperties() {
	properties = null;
	document.modified = true;
	}

public Color getPageColor(Cell cell) {
	return cell.getColor(document);
	}

public Color getPageColorAt(Cell cell, int num) {
	return cell.getColor(document, num);
	}

/**
 * Marks the cells of the performers the given cells place, and only those, for the document's
 * undoStep (delete them) or redoStep (take the marks off).
 */
public void applyTo(CellList cells) {
	// A cell is marked exactly when findMatch finds a counterpart in the given list, and the
	// document's marking flag is set once every cell has been checked.
	for (int i = 0; i < size(); i++)
		getCell(i).setMarked(cells.findMatch(getCell(i)) != null);
	document.marking = true;
	}

public int propertyCount() {
	// Reports zero without creating the list, unlike getProperties.
	return (properties == null) ? 0 : properties.size();
	}

public PropertyList getProperties() {
	if (properties == null)
		properties = new PropertyList(document);
	return properties;
	}

public SelectionList getSelections() {
	if (selections == null)
		selections = new SelectionList();
	return selections;
	}

public void refreshAll() {
	super.refreshAll();
	// The property index is rebuilt after the cells are refreshed.
	if (this.properties != null)
		properties.rebuildIndex();
	}

public float overlapRatio(PageList source) {
	int hits = 0;
	int target = size();
	// Each of this list's cells counts at most once if some cell in source sits at the same
	// position. For example, 4 cells with 3 matches give 0.75, and an empty list gives NaN from 0f
	// / 0f.
	for (int i = 0; i < target; i++) {
		boolean found = false;
		Point2F point = getCell(i).position;
		for (int j = 0; (j < source.size()) && !found; j++) {
			found = point.isSameAs(source.getCell(j).position);
			if (found)
				hits++;
			}
		}
	return (float)hits / (float)target;
	}

public int computeScore() {
	return document.scorePage(this);
	}
	
}
