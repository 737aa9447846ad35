package py3d.production;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Holds a text file's lines in memory and reads them through a cursor. A lineIndex of -1 means the
 * cursor is before the first line.
 */
public class ScriptFile2 {
	private URL url;
	private Vector lines = new Vector();
	private int lineIndex = -1;

	/**
	 Empty constructor.
	*/
	public ScriptFile2 () {
	}

	/**
	 Url constructor.
	*/
	public ScriptFile2 (URL url) throws Exception {
		this.url = url;
		loadLines();
	}

	/**
	 Path constructor.
	*/
	public ScriptFile2 (String path) throws Exception {
		this.url = new URL("file:" + path);
		loadLines();
	}

	/**
	 Loads the lines vector from a URL that points 
	 to a file somewhere on the computer or a server.
	 @throws Exception
	*/
	private void loadLines () throws Exception {
		// InputStreamReader uses the platform default charset, and readLine strips the line
		// terminators.
		InputStream urlis = url.openStream();
		BufferedReader reader = 
			new BufferedReader (new InputStreamReader (urlis));
		lines.removeAllElements();
		String line;
		while ((line = reader.readLine()) != null)
			lines.addElement (line);
		urlis.close();
	}

	/**
	 Returns the line at the given index.
	*/
	private String lineAt (int index) {
		return (String)lines.elementAt(index);
	}

	/**
	 Returns the next line in the file. Will not return a blank
	 line. If there are no more non-blank lines, returns null.
	 @returns null if there is no more lines
	*/
	public String nextLine () {
		//skip blank lines
		int next = lineIndex + 1;
		if (next >= lines.size())
			return null;
		lineIndex = next;
		String c = lineAt(lineIndex);
		// Only lines of length zero are skipped, so a line of spaces is returned.
		if (c.length() == 0) {
			return nextLine();
		}
		return c;
	}

	/**
	 Rewind to the beginning of the file and retrieve the first line.
	*/
	public String rewind () {
		lineIndex = -1;
		return nextLine();
	}

	/**
	 The current line index of the file.
	*/
	public int getLineIndex() {
		return lineIndex;
	}

	/**
	 The URL path of this file.
	*/
	public String getPath () {
		return url.getPath();
	}

	/**
	 Overrides the toString() call to return the script name as defined
	 in the first script= line which is on the first line of the file.
	 If there is no script= line then the default toString() is called.
	*/
	public String toString() {
		if (lines.size() == 0)
				return super.toString();
		// The appended '/' guarantees indexOf finds an end, so both "script=Intro" and
		// "script=Intro/x" give "Intro". The prefix check ignores case, and 7 is the length of
		// "script=".
		String c = lineAt(0).trim() + '/';
		if (!c.toLowerCase().startsWith("script="))
			return super.toString();
		int e = c.indexOf ('/');
		return c.substring (7, e);
	}

	/**
	 * Out-of-range indexes are ignored. Neither removing nor inserting moves the read cursor.
	 */
	public void removeLine (int index) {
		if (index >= lines.size() | index < 0)
			return;
		lines.removeElementAt (index);
	}

	public void insertLine (int index, String c) {
		lines.insertElementAt (c, index);
	}

	/**
	 Inserts a line of the form SECTION:   KEY=value at the given index,
	 with the section part padded to 12 characters.
	*/
	public void addSetting (int lineIndex, String sec, String k, String v) {
		StringBuffer c = new StringBuffer();
		if (sec == null)
			sec = "";
		// A section of "drill" becomes "DRILL:" plus six spaces, and a null or empty section
		// becomes twelve spaces. Sections longer than that are not cut.
		if (sec.length() > 0)
			sec = sec.trim().toUpperCase() + ':';
		while (sec.length() < 12) sec += ' ';
		c.append(sec);
		c.append(k.trim().toUpperCase());
		c.append('=');
		c.append(v.trim());
		insertLine (lineIndex, c.toString());
	}

}
