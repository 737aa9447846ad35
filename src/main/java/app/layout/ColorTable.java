/*
 * Keeps the document's palette as a list of colors that cells refer to by index, with black as the
 * single entry when nothing else is loaded. Colors are read from and written to a section that
 * stores three ints per color. addColor reuses an existing equal entry before appending one.
 * removeUnusedColors scans every page's cells, drops entries no cell uses, and shifts the cells'
 * indexes down to match.
 */
package app.layout;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

class ColorTable extends Vector {

DrillDocument document;

public ColorTable(DrillDocument doc) {
	document = doc;
	addElement(Color.black);
	}

public ColorTable(DrillDocument doc, DataInputStream dis) throws IOException {
	document = doc;
	int colorDataSize = dis.readInt();
	// Each color is stored as three ints, red, green and blue, and an empty stored table falls
	// back to a single black entry.
	short colorCount = dis.readShort();
	for (int i = 0; i < colorCount; i++)
		addElement(new Color(dis.readInt(), dis.readInt(), dis.readInt()));
	if (size() == 0) addElement(Color.black);
	}

Color colorAt(int colorIndex) {
	// An index outside the table falls back to entry 0 rather than failing.
	if ((colorIndex < 0) | (colorIndex >= size()))
		colorIndex = 0;
	if (size() == 0) addElement(Color.black);
	return (Color)elementAt(colorIndex);
	}

int addColor(Color color) {
	for (int i = 0; i < size(); i++)
		if (color.equals(elementAt(i)))
			return i;
	// The table stops growing at 127 entries; once it is full, a new color maps to index 0 instead
	// of being added.
	if (size() >= 127)
		return 0;
	addElement(color);
	document.modified = true;
	return size() - 1;
	}

private int encodedSize() {
	// Counts the 2-byte color count plus 12 bytes per color, matching what writeColors emits after
	// the length int, so three colors give 2 + 36 = 38.
	return 2 + (size() * (4 + 4 + 4));
	}

private boolean[] usedColorFlags() {
	boolean[] flags = new boolean[size()];
	int count = document.getPageCount();
	for (int i = 0; i < count; i++) {
		PageList list = document.getPageList(i);
		int pageCount = list.size();
		for (int j = 0; j < pageCount; j++) {
			Cell cell = list.getCell(j);
			// Indexes outside the table are ignored here, so they never mark a color as used.
			if ((cell.colorIndex >= 0) && (cell.colorIndex < flags.length))
				flags[cell.colorIndex] = true;
			}
		}
	return flags;
	}

synchronized void writeColors(DataOutputStream dos) throws IOException {
	dos.writeBytes("COLR");
	dos.writeInt(encodedSize());
	int count = size();
	dos.writeShort(count);
	for (int i = 0; i < count; i++) {
		Color color = colorAt(i);
		dos.writeInt(color.getRed());
		dos.writeInt(color.getGreen());
		dos.writeInt(color.getBlue());
		}
	}

public void removeUnusedColors() {
	boolean changed = false;
	int docPageCount = document.getPageCount();
	boolean[] colorFlags = usedColorFlags();
	// remove unused colors from list, and decrement indexes of pages
	// that come beyond to keep the index consistent
	for (int i = colorFlags.length - 1; i >= 0; i--)
		if (colorFlags[i] == false) {
			// Walking from the highest index down means a removal never shifts an entry still to
			// be checked; cells above the removed index step down by one, so a cell at 5 becomes 4
			// when entry 3 goes.
			removeElementAt(i);
			for (int p = 0; p < docPageCount; p++) {
				PageList list = document.getPageList(p);
				if (list == null) continue;
				for (int j = 0; j < list.size(); j++) {
					Cell cell = list.getCell(j);
					if ((cell == null) || (cell.colorIndex <= i)) continue;
					cell.colorIndex--;
					changed = true;
					}
				}
			}
	// correct any out-of-bounds indexes
	int maxIndex = size() - 1;
	// After the shifting, any index still outside 0 to size minus 1 is reset to entry 0.
	for (int p = 0; p < docPageCount; p++) {
		PageList list = document.getPageList(p);
		if (list == null) continue;
		for (int j = 0; j < list.size(); j++) {
			Cell cell = list.getCell(j);
			if (cell == null) continue;
			if ((cell.colorIndex < 0) | (cell.colorIndex > maxIndex)) {
				cell.colorIndex = 0;
				changed = true;
				}
			}
		}
	if (changed)
		document.modified = true;
	}

}
