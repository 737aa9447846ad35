/*
 * Loads a table of named text parameters from a URL and answers typed lookups on it. When a
 * ByteCipher is given, the source is read as a binary stream of encrypted, length-prefixed
 * name/value pairs; otherwise it is read as plain "name = value" lines. The constructors fill the
 * table once, and all later reads go to it. Lookups lowercase the name, and most typed getters go
 * through getString, which throws when the name is absent; the OrDefault, font and color variants
 * catch any exception and return the caller's fallback. writeEncrypted saves the current table in
 * the binary form that readEncrypted reads.
 */
package app.license;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EncryptedParameters {
	URL sourceUrl;
	/**
	 * Keyed by lowercased parameter name; both readers store String values, and a repeated name
	 * replaces the earlier value.
	 */
	Hashtable values = new Hashtable();
	/**
	 * Replaced by the constructor argument, which the single-argument constructor passes as null;
	 * getRawBytes encrypts lookup names with it.
	 */
	ByteCipher decoder = new ByteCipher();

	public EncryptedParameters(String filename, ByteCipher newDecoder)
			throws Exception {
		// Turning the path into a file: URL lets local files share the URL-based loading below.
		this(new URL("file:" + filename), newDecoder);
	}

	public EncryptedParameters(URL sourceUrl, ByteCipher newDecoder)
			throws Exception {
		decoder = newDecoder;
		this.sourceUrl = sourceUrl;
		// The presence of a cipher alone picks the format: binary encrypted when non-null, text
		// lines when null.
		if (newDecoder != null) {
			readEncrypted();
		} else
			loadText();
	}

	public EncryptedParameters(String filename) throws Exception {
		this(new URL("file:" + filename), null);
	}

	public void writeEncrypted(String comment, ByteCipher encoder)
			throws Exception {
		// The output path comes from the source path with its txt extension swapped for cmp
		// through FileUtil, so the encrypted copy sits beside the source.
		String outfileName = FileUtil.stripExtension(sourceUrl.getPath(), "txt");
		outfileName = FileUtil.addExtension(outfileName, "cmp");
		DataOutputStream outstream = new DataOutputStream(
				new FileOutputStream(outfileName));
		// Hashtable key order is unspecified, so pair order in the output can vary; the reader
		// does not depend on it.
		Enumeration enumer = values.keys();
		// Written with writeUTF so that readEncrypted can consume it with readUTF before the first
		// pair.
		outstream.writeUTF("/enc/ " + comment + '\n');
		while (enumer.hasMoreElements()) {
			String name = (String) enumer.nextElement();
			String value = (String) values.get(name);
			// The name is lowercased before encryption so that lookups, which lowercase their
			// argument, find it after reading.
			byte[] encoded = encoder.encrypt(name.toLowerCase());
			// Each field is a 4-byte big-endian length followed by that many cipher bytes; the
			// name comes first, then the value.
			outstream.writeInt(encoded.length);
			outstream.write(encoded);
			encoded = encoder.encrypt(value);
			outstream.writeInt(encoded.length);
			outstream.write(encoded);
		}
		// The -1 length marks the end of the pairs, and an empty table writes only this marker.
		outstream.writeInt(-1);
		outstream.close();
	}

	// Entries are length-prefixed encrypted name/value pairs, ended by a length of -1.
	private void readEncrypted() throws Exception {
		DataInputStream instream = new DataInputStream(sourceUrl.openStream());
		String comment = instream.readUTF();

		while (comment.length() == -1)
			;
		// The first int is either a name length or the -1 terminator, so an empty table skips the
		// loop.
		int length = instream.readInt();
		while (length != -1) {
			byte[] buf = new byte[length];
			instream.readFully(buf);
			// The value's length is read right after the name bytes, and both byte arrays are read
			// before either is decrypted.
			length = instream.readInt();
			byte[] value = new byte[length];
			instream.readFully(value);
			String name = decoder.decrypt(buf);
			String valueText = decoder.decrypt(value);
			values.put(name, valueText);
			length = instream.readInt();
		}
		instream.close();
	}

	private void loadText() throws Exception {
		InputStream inStream = sourceUrl.openStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		String line;
		while ((line = in.readLine()) != null) {
			// Appending "//" means a comment marker is always found, so a line with no comment
			// takes its value up to the end. For example, "Width = 40 // px" gives name "width"
			// and value "40". Lines with no '=', or whose first '=' lies after the first "//", are
			// skipped.
			line = line + "//";
			int equalsSpot = line.indexOf("=");
			int commentSpot = line.indexOf("//");
			if ((equalsSpot > -1) && (equalsSpot < commentSpot)) {
				String name = line.substring(0, equalsSpot).toLowerCase()
						.trim();
				String value = line.substring(equalsSpot + 1, commentSpot)
						.trim();
				values.put(name, value);
			}
		}
		in.close();
	}

	private Exception missingParameterError(String name) {
		return new Exception("The parameter " + name + " is missing in the "
				+ sourceUrl.getPath() + " parameters file.");
	}

	public byte[] getRawBytes(String name) throws Exception {
		byte[] nameBytes = decoder.encrypt(name.toLowerCase());
		// The key searched for is the encrypted lowercase name, turned into a String with the
		// platform default charset.
		return getBytesValue(new String(nameBytes));
	}

	public byte[] getBytesValue(String name) throws Exception {
		Object value = values.get(name.toLowerCase());
		if (value == null) {
			throw missingParameterError(name);
		}
		return (byte[]) value;
	}

	public int getInt(String name) throws Exception {
		// Non-numeric text throws NumberFormatException, which getIntOrDefault turns into its
		// fallback.
		return new Integer(getString(name)).intValue();
	}

	public int getIntOrDefault(String name, int defaultValue) {
		try {
			return getInt(name);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	public double getDouble(String name) throws Exception {
		return new Double(getString(name)).doubleValue();
	}

	public double getDoubleOrDefault(String name, double defaultValue) {
		try {
			return getDouble(name);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	public boolean getBoolean(String name) throws Exception {
		String str = getString(name).toLowerCase();
		// This is a prefix test after lowercasing, so "Yes", "TRUE" and "yesterday" all give true
		// and any other text gives false.
		if (str.startsWith("yes")) {
			return true;
		}
		if (str.startsWith("true")) {
			return true;
		}
		return false;
	}

	public boolean getBooleanOrDefault(String name, boolean defaultValue) {
		try {
			return getBoolean(name);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	public String getString(String name) throws Exception {
		Object value = values.get(name.toLowerCase());
		if (value == null) {
			throw missingParameterError(name);
		}
		return new String((String) value);
	}

	public String[] getStringArray(String name) throws Exception {
		return getSplitString(name, ",");
	}

	public String[] getSplitString(String name, String separator)
			throws Exception {
		Vector parts = new Vector();

		// The appended separator makes the last part findable: "a,b,c" becomes "a,b,c," and yields
		// a, b and c. The step last = spot + 1 assumes a one-character separator. The loop stops
		// when indexOf returns -1, or 0 when the value begins with the separator, which yields an
		// empty array.
		String params = getString(name) + separator;
		int spot = params.indexOf(separator);
		int last = 0;
		while (spot > 0) {
			parts.addElement(params.substring(last, spot));
			last = spot + 1;
			spot = params.indexOf(separator, last);
		}
		String[] list = new String[parts.size()];
		parts.copyInto(list);

		return list;
	}

	public String getStringOrDefault(String name, String defaultValue) {
		try {
			return getString(name);
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	public Font getFont(String name, Font defaultValue) {
		try {
			return parseFont(getString(name));
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	public String getFontName(String name, Font defaultFont) {
		try {
			String fontDescription = getString(name);
			// With no comma, substring(0, -1) throws, and the default font's name is returned.
			int comma = fontDescription.indexOf(',');
			return fontDescription.substring(0, comma);
		} catch (Exception ex) {
		}
		return defaultFont.getName();
	}

	public int getFontStyle(String name, Font defaultFont) {
		try {
			String fontDescription = getString(name);
			int comma1 = fontDescription.indexOf(',');
			int comma2 = fontDescription.indexOf(',', comma1 + 1);
			// The style is the integer between the first and second commas.
			return Integer.parseInt(fontDescription.substring(comma1 + 1,
					comma2));
		} catch (Exception ex) {
		}
		return defaultFont.getStyle();
	}

	public int getFontSize(String name, Font defaultFont) {
		try {
			String fontDescription = getString(name);
			int comma1 = fontDescription.indexOf(',');
			int comma2 = fontDescription.indexOf(',', comma1 + 1);
			// The size is everything after the second comma.
			return Integer.parseInt(fontDescription.substring(comma2 + 1,
					fontDescription.length()));
		} catch (Exception ex) {
		}
		return defaultFont.getSize();
	}

	/**
	 * Expects "name,style,size", for example "Serif,1,12" gives new Font("Serif", 1, 12); any
	 * parse error propagates to getFont, which falls back.
	 */
	private Font parseFont(String params) throws Exception {
		int comma1 = params.indexOf(',');
		int comma2 = params.indexOf(',', comma1 + 1);
		int length = params.length();
		String fontName = params.substring(0, comma1);
		String styleText = params.substring(comma1 + 1, comma2);
		String sizeText = params.substring(comma2 + 1, length);
		return new Font(fontName, Integer.parseInt(styleText), Integer
				.parseInt(sizeText));
	}

	public Color getColor(String name, Color defaultValue) {
		try {
			return parseColor(getString(name));
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	/**
	 * Reads "r,g,b" such as "255,128,0". A field that fails to parse does not advance part, so the
	 * next numeric field fills that slot: "255,x,0" gives red 255, green 0, blue 0. Missing
	 * components stay 0, and fields after the third are ignored. An out-of-range component makes
	 * Color throw, and getColor returns its default.
	 */
	private Color parseColor(String params) {
		int last = 0;
		int part = 0;
		int red = 0;
		int green = 0;
		int blue = 0;
		params = params + ",";
		int length = params.length();
		for (int i = 0; i < length; i++) {
			if (params.charAt(i) == ',') {
				String value = params.substring(last, i);
				last = i + 1;
				try {
					if (part == 0) {
						red = new Integer(value).intValue();
					}
					if (part == 1) {
						green = new Integer(value).intValue();
					}
					if (part == 2) {
						blue = new Integer(value).intValue();
					}
					part++;
				} catch (Exception ex) {
				}
			}
		}
		return new Color(red, green, blue);
	}

	public boolean hasKey(String name) {
		return values.containsKey(name.toLowerCase());
	}
}
