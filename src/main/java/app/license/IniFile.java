package app.license;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A settings file of "[Section]" headers and "key=value" lines. Section and key names are read
 * ignoring case and written as first given; lines starting with ';' are comments. Lists are
 * stored as one comma-separated value.
 */
public class IniFile {

	/** Sections by lower-cased name; each maps a lower-cased key to {key, value}. */
	private Map sections = new LinkedHashMap();
	private Map sectionNames = new LinkedHashMap();
	private Set encodedSections = new HashSet();
	private String path = null;
	private URL url = null;
	private boolean error = false;
	private boolean modified = false;
	private StringCodec codec = new StringCodec();

	public IniFile() {
	}

	/** Reads the file at path; a missing file gives an empty store that saves to path. */
	public IniFile(String path) {
		this.path = path;
		reload();
	}

	public IniFile(URL url) {
		load(url);
	}

	// ---- reading and writing the file

	/** Replaces the contents with the file at url. */
	public void load(URL url) {
		this.url = url;
		this.path = null;
		reload();
	}

	/** Adds the file at path to the contents; existing values are kept unless overwrite. */
	public void load(String path, boolean overwrite) {
		merge(new IniFile(path), overwrite);
	}

	/** Reads the contents again from the file or URL they came from. */
	public void reload() {
		sections.clear();
		sectionNames.clear();
		error = false;
		try {
			InputStream in = (url != null) ? url.openStream() : new java.io.FileInputStream(path);
			try {
				parse(new BufferedReader(new InputStreamReader(in, "UTF-8")));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			error = true;
		}
		modified = false;
	}

	private void parse(BufferedReader in) throws IOException {
		String section = "";
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if ((line.length() == 0) || line.startsWith(";"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1).trim();
				addSection(section, false);
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0)
				put(section, line, "");
			else
				put(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	/** True when the last read failed (no such file, or no answer from the URL). */
	public boolean hasError() {
		return error;
	}

	/** Writes the contents to the file they were read from. False when that fails. */
	public boolean save() {
		if (path == null)
			return false;
		try {
			save(path);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes the contents to the file at path. */
	public void save(String path) throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
		for (Iterator s = sections.keySet().iterator(); s.hasNext();) {
			String lower = (String) s.next();
			if (lower.length() > 0)
				out.println("[" + sectionNames.get(lower) + "]");
			for (Iterator e = ((Map) sections.get(lower)).values().iterator(); e.hasNext();) {
				String[] entry = (String[]) e.next();
				out.println(entry[0] + "=" + entry[1]);
			}
			out.println();
		}
		out.close();
		if (out.checkError())
			throw new IOException("Unable to write " + path);
		modified = false;
	}

	/** Deletes the file the contents were read from. */
	public boolean delete() throws IOException {
		return (path != null) && new java.io.File(path).delete();
	}

	/** True when a value changed since the contents were read or saved. */
	public boolean isModified() {
		return modified;
	}

	// ---- sections and keys

	private Map section(String section, boolean create) {
		String lower = section.toLowerCase();
		Map entries = (Map) sections.get(lower);
		if ((entries == null) && create) {
			entries = new LinkedHashMap();
			sections.put(lower, entries);
			sectionNames.put(lower, section);
		}
		return entries;
	}

	private void put(String section, String key, String value) {
		section(section, true).put(key.toLowerCase(), new String[] { key, value });
	}

	/**
	 * Adds the section if it is not there. Values later set in an encoded section are stored
	 * through the codec.
	 */
	public void addSection(String section, boolean encoded) {
		section(section, true);
		if (encoded)
			encodedSections.add(section.toLowerCase());
	}

	public String[] getSections() {
		return toArray(sectionNames.values());
	}

	/** The keys of the section in file order; none when it is missing. */
	public String[] getKeys(String section) {
		Map entries = section(section, false);
		Vector keys = new Vector();
		if (entries != null)
			for (Iterator e = entries.values().iterator(); e.hasNext();)
				keys.addElement(((String[]) e.next())[0]);
		return toArray(keys);
	}

	public void removeKey(String section, String key) {
		Map entries = section(section, false);
		if ((entries != null) && (entries.remove(key.toLowerCase()) != null))
			modified = true;
	}

	/** Removes every section. */
	public void clear() {
		if (!sections.isEmpty())
			modified = true;
		sections.clear();
		sectionNames.clear();
	}

	public void removeSection(String section) {
		if (sections.remove(section.toLowerCase()) != null)
			modified = true;
		sectionNames.remove(section.toLowerCase());
	}

	/** Removes every key of the section and keeps the section. */
	public void clearSection(String section) {
		Map entries = section(section, false);
		if ((entries != null) && !entries.isEmpty()) {
			entries.clear();
			modified = true;
		}
	}

	/** Copies every value of other into this store; existing values are kept unless overwrite. */
	public void merge(IniFile other, boolean overwrite) {
		String[] names = other.getSections();
		for (int i = 0; i < names.length; i++) {
			section(names[i], true);
			String[] keys = other.getKeys(names[i]);
			for (int k = 0; k < keys.length; k++)
				if (overwrite || (getString(names[i], keys[k], null) == null))
					setString(names[i], keys[k], other.getString(names[i], keys[k], null));
		}
	}

	private static String[] toArray(java.util.Collection c) {
		String[] result = new String[c.size()];
		c.toArray(result);
		return result;
	}

	// ---- values

	/** The value as written in the file, or def when the key is missing. */
	public String getString(String section, String key, String def) {
		Map entries = section(section, false);
		String[] entry = (entries == null) ? null : (String[]) entries.get(key.toLowerCase());
		return (entry == null) ? def : entry[1];
	}

	public void setString(String section, String key, String value) {
		if (encodedSections.contains(section.toLowerCase()) && !value.startsWith("*"))
			value = codec.encodeText(value);
		if (!value.equals(getString(section, key, null)))
			modified = true;
		put(section, key, value);
	}

	/** The value handed through the codec (see setCodec). */
	public String getDecodedString(String section, String key, String def) {
		String value = getString(section, key, null);
		return (value == null) ? def : codec.decodeText(value);
	}

	/** The codec of the encoded sections and of getDecodedString. */
	public void setCodec(StringCodec codec) {
		this.codec = codec;
	}

	public int getInt(String section, String key, int def) {
		try {
			return Integer.parseInt(getString(section, key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String section, String key, long def) {
		try {
			return Long.parseLong(getString(section, key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public float getFloat(String section, String key, float def) {
		try {
			return Float.parseFloat(getString(section, key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double getDouble(String section, String key, double def) {
		try {
			return Double.parseDouble(getString(section, key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** "true", "yes" and "1" are true, in any case. */
	public boolean getBoolean(String section, String key, boolean def) {
		String value = getString(section, key, null);
		if (value == null)
			return def;
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
	}

	public short getShort(String section, String key, short def) {
		return (short) getInt(section, key, def);
	}

	/** A timestamp is stored as its milliseconds. */
	public Timestamp getTimestamp(String section, String key, Timestamp def) {
		String value = getString(section, key, null);
		return (value == null) ? def : new Timestamp(getLong(section, key, 0));
	}

	public Color getColor(String section, String key, Color def) {
		String value = getString(section, key, null);
		return (value == null) ? def : parseColor(value);
	}

	/** A point is stored as "x,y". */
	public Point getPoint(String section, String key, Point def) {
		String[] xy = getStringArray(section, key);
		try {
			return new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** A font is stored as "name,style,size". */
	public Font getFont(String section, String key, Font def) {
		String[] font = getStringArray(section, key);
		try {
			return new Font(font[0], Integer.parseInt(font[1]), Integer.parseInt(font[2]));
		} catch (RuntimeException e) {
			return def;
		}
	}

	public void setInt(String section, String key, int value) {
		setString(section, key, Integer.toString(value));
	}

	public void setFloat(String section, String key, float value) {
		setString(section, key, Float.toString(value));
	}

	public void setBoolean(String section, String key, boolean value) {
		setString(section, key, value ? "true" : "false");
	}

	public void setTimestamp(String section, String key, Timestamp value) {
		setString(section, key, Long.toString(value.getTime()));
	}

	public void setColor(String section, String key, Color value) {
		setString(section, key, formatColor(value));
	}

	public void setPoint(String section, String key, Point value) {
		setString(section, key, value.x + "," + value.y);
	}

	public void setFont(String section, String key, Font value) {
		setString(section, key, value.getName() + "," + value.getStyle() + "," + value.getSize());
	}

	/** Stores the value's text form. */
	public void setValue(String section, String key, Object value) {
		setString(section, key, String.valueOf(value));
	}

	/** The comma-separated items of the value; none when the key is missing. */
	public String[] getStringArray(String section, String key) {
		String value = getString(section, key, "");
		if (value.length() == 0)
			return new String[0];
		String[] items = value.split(",", -1);
		for (int i = 0; i < items.length; i++)
			items[i] = items[i].trim();
		return items;
	}

	public void setStringArray(String section, String key, String[] values) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				b.append(',');
			b.append(values[i]);
		}
		setString(section, key, b.toString());
	}

	// ---- colours

	/** Reads "#RRGGBB", "0xRRGGBB" or a decimal RGB number; black when unreadable. */
	public static Color parseColor(String text) {
		try {
			return Color.decode(text.trim());
		} catch (NumberFormatException e) {
			return Color.black;
		}
	}

	/** The colour as "#RRGGBB". */
	public static String formatColor(Color color) {
		String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF).toUpperCase();
		return "#" + "000000".substring(hex.length()) + hex;
	}
}
