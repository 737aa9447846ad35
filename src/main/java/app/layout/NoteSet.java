package app.layout;

/**
 * One set of the production sheet: the count it begins on, whether it is a sub-set, its title,
 * measures and five notes, and how it prints (overlay kind and path mode).
 */
public class NoteSet {

public static final int KIND_NONE = 0;
public static final int KIND_PAIRED = 1;

public static final int PATH_NONE = 0;
public static final int PATH_BETWEEN = 1;
public static final int PATH_MIDDLE = 2;

public int		count = 0;
public boolean	subset = false;
public String	title = "";
public String	measures = "";
public String	note1 = "";
public String	note2 = "";
public String	note3 = "";
public String	note4 = "";
public String	note5 = "";
public String	layoutData = "";
public String	shapeData = "";
public String	displayData = "";
public boolean	printable = true;
public int		kind = KIND_NONE;
public short	entry = (short)PATH_NONE;

SheetModel		sheet;

public NoteSet(SheetModel owner) {
	sheet = owner;
	}

public NoteSet(NoteSet from) {
	sheet = from.sheet;
	count = from.count;
	subset = from.subset;
	title = from.title;
	measures = from.measures;
	note1 = from.note1;
	note2 = from.note2;
	note3 = from.note3;
	note4 = from.note4;
	note5 = from.note5;
	layoutData = from.layoutData;
	shapeData = from.shapeData;
	displayData = from.displayData;
	printable = from.printable;
	kind = from.kind;
	entry = from.entry;
	}

private static String text(String s) {
	return (s == null) ? "" : s;
	}

/**
 * Note 1 to 5; any other number gives "".
 */
public String getNote(int n) {
	switch (n) {
		case 1: return text(note1);
		case 2: return text(note2);
		case 3: return text(note3);
		case 4: return text(note4);
		case 5: return text(note5);
		}
	return "";
	}

public void setNote(int n, String value) {
	switch (n) {
		case 1: note1 = value; break;
		case 2: note2 = value; break;
		case 3: note3 = value; break;
		case 4: note4 = value; break;
		case 5: note5 = value; break;
		}
	}

/**
 * The most lines any one note takes.
 */
public int getNoteLineCount() {
	int lines = 0;
	for (int n = 1; n <= 5; n++) {
		String note = getNote(n);
		int count = 1;
		for (int i = 0; i < note.length(); i++)
			if (note.charAt(i) == '\n')
				count++;
		if (note.length() > 0)
			lines = Math.max(lines, count);
		}
	return lines;
	}

public String getTitle() {
	return text(title);
	}

public void setTitle(String value) {
	title = value;
	}

public String getMeasures() {
	return text(measures);
	}

public void setMeasures(String value) {
	measures = value;
	}

public boolean isSubSet() {
	return subset;
	}

public void setSubSet(boolean bv) {
	subset = bv;
	}

public void setPrintable(Boolean bv) {
	printable = bv.booleanValue();
	}

/**
 * An overlaid set is printed paired with the set before it.
 */
public void setOverlay(Boolean bv) {
	kind = bv.booleanValue() ? KIND_PAIRED : KIND_NONE;
	}

/**
 * Counts from the set before this one in its sheet to this one.
 */
public int getTransition() {
	if (sheet == null)
		return 0;
	int i = sheet.indexOf(this);
	if (i <= 0)
		return 0;
	return count - sheet.getNote(i - 1).count;
	}

public String getCountLabel() {
	return String.valueOf(count);
	}

/**
 * The set's number in its sheet, as getSetLabel gives it.
 */
public String format(boolean full) {
	if (sheet == null)
		return "";
	return sheet.getSetLabel(sheet.indexOf(this), full);
	}

public String getPathLabel() {
	return pathLabel(entry);
	}

public void setPathLabel(String label) {
	entry = (short)PATH_NONE;
	for (int code = PATH_NONE; code <= PATH_MIDDLE; code++)
		if (pathLabel(code).equalsIgnoreCase(label))
			entry = (short)code;
	}

/**
 * The name shown for a path mode. Any other code shows as "None".
 */
public static String pathLabel(int code) {
	if (code == PATH_BETWEEN)
		return "All Paths";
	if (code == PATH_MIDDLE)
		return "Path Midpoint";
	return "None";
	}

}
