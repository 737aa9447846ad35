package app.drill.board;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A grid layout (.grd): one line per record, a four-letter tag then space separated values, for
 * example "BORD -60.0 -30.0 60.0 30.0 0 120 0" or "VTMJ 5.0 1". Values are counted from 1 after
 * the tag; a colour takes three values (red, green, blue). The COVR line names the floor cover
 * image.
 */
public class ColourParser extends Vector {

public static final String FLOOR_COVER = "COVR";

public ColourParser() {
	}

public ColourParser(String path) throws IOException {
	BufferedReader in = new BufferedReader(new FileReader(path));
	try {
		String line;
		while ((line = in.readLine()) != null)
			if (line.trim().length() > 0)
				addElement(line.trim());
		}
	finally {
		in.close();
		}
	}

public ColourParser(ColourParser from) {
	super(from);
	}

public String getLine(int i) {
	return (String)elementAt(i);
	}

/**
 * The first line with the given tag, or null.
 */
public String getChunk(String tag) {
	for (int i = 0; i < size(); i++)
		if (getLine(i).startsWith(tag))
			return getLine(i);
	return null;
	}

public void writeFile(String path) throws IOException {
	PrintWriter out = new PrintWriter(new FileWriter(path));
	try {
		for (int i = 0; i < size(); i++)
			out.println(getLine(i));
		}
	finally {
		out.close();
		}
	if (out.checkError())
		throw new IOException("Unable to write the grid layout " + path);
	}

// values -------------------------------------------------------------------------------

/**
 * The value at the given position, 1 being the first after the tag, or "" when missing.
 */
public static String parseString(String line, int index) {
	StringTokenizer tokens = new StringTokenizer(line, " \t");
	for (int i = 0; tokens.hasMoreTokens(); i++) {
		String token = tokens.nextToken();
		if (i == index)
			return token;
		}
	return "";
	}

public static int parseInt(String line, int index) {
	String s = parseString(line, index);
	try {
		if (s.equalsIgnoreCase("true"))
			return 1;
		if (s.equalsIgnoreCase("false"))
			return 0;
		return (int)Float.parseFloat(s);
		}
	catch (NumberFormatException e) {
		return 0;
		}
	}

public static float parseFloat(String line, int index) {
	try {
		return Float.parseFloat(parseString(line, index));
		}
	catch (NumberFormatException e) {
		return 0f;
		}
	}

public static Color parseColor(String line, int index) {
	return new Color(clamp(parseInt(line, index)), clamp(parseInt(line, index + 1)),
		clamp(parseInt(line, index + 2)));
	}

private static int clamp(int v) {
	return Math.max(0, Math.min(255, v));
	}

/**
 * Everything after the tag, for lines that hold a path. A null line gives "".
 */
public static String parsePath(String line) {
	if ((line == null) || (line.length() <= 5))
		return "";
	return line.substring(5).trim();
	}

// floor cover -----------------------------------------------------------------------

public boolean hasImage() {
	return getLastKnownPath().length() > 0;
	}

public String getLastKnownPath() {
	return parsePath(getChunk(FLOOR_COVER));
	}

/**
 * The floor cover image file's bytes, or null when it cannot be read.
 */
public byte[] getImageBytes() {
	File file = new File(getLastKnownPath());
	if (!file.isFile())
		return null;
	try {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int)file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
				}
			return data;
			}
		finally {
			in.close();
			}
		}
	catch (IOException e) {
		return null;
		}
	}

/**
 * Looks for the floor cover image: where it was, then in the drill's folder (the folder of the
 * drill file, when a file is given), then in the floor covers folder. Gives 0 without a floor cover, 1 when found where it was, 2 when found
 * elsewhere (the path is updated and the image must be reloaded) and -1 when missing.
 */
public int locateFile(String coversFolder, String drillFolder) {
	String path = getLastKnownPath();
	if (path.length() == 0)
		return 0;
	if (new File(path).isFile())
		return 1;
	String name = new File(path).getName();
	String[] folders = {drillFolder, coversFolder};
	for (int i = 0; i < folders.length; i++) {
		if (folders[i] == null)
			continue;
		File folder = new File(folders[i]);
		File candidate = new File(folder.isFile() ? folder.getParentFile() : folder, name);
		if (candidate.isFile()) {
			setFloorCover(candidate.getPath());
			return 2;
			}
		}
	return -1;
	}

public void setFloorCover(String path) {
	for (int i = size() - 1; i >= 0; i--)
		if (getLine(i).startsWith(FLOOR_COVER))
			removeElementAt(i);
	if ((path != null) && (path.length() > 0))
		addElement(FLOOR_COVER + " " + path);
	}

/**
 * Drops the floor cover, leaving the plain field.
 */
public void resetToDefault() {
	setFloorCover(null);
	}

}
