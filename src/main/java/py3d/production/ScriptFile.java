/*
 * Edits a line-based script held by ScriptFile2, whose rewind returns the first line and whose
 * nextLine walks through the rest. The first line is the header, and the CONT= lines directly
 * after it hold a multi-line description. writeHeader and insertDescription fill in the
 * <LessonTitle> and <LessonDescription> placeholders found elsewhere in the script. saveTo writes
 * the edited lines back out.
 */
package py3d.production;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Vector;
import java.util.regex.Matcher;

public class ScriptFile extends ScriptFile2 {
	public String lessonId;
	public String label;

	public ScriptFile() {
	}

	public ScriptFile(String filePath, String label) throws Exception {
		super(filePath);
		this.label = label;
	}

	/**
	 * Collects the CONT= values that directly follow the header, matched case-insensitively after
	 * trimming; the first other line ends the run. For example, "Cont=a", "CONT=b", "Title=x"
	 * yields "a\nb\n".
	 */
	public String readContinuation() {
		rewind();
		String line = null;
		StringBuffer sb = new StringBuffer();
		while ((line = nextLine()) != null) {
			String tline = line.trim();
			if (tline.toUpperCase().startsWith("CONT=")) {
				sb.append(tline.substring(5));
				sb.append('\n');
			}
			else
				return sb.toString();
		}
		return sb.toString();
	}

	private int countContinuations() {
		int count = 0;
		rewind();
		String line = null;
		while ((line = nextLine()) != null) {
			if (line.trim().toUpperCase().startsWith("CONT="))
				++count;
			else
				break;
		}
		return count;
	}

	public String readCopyright() {
		rewind();
		String line = null;
		StringBuffer sb = new StringBuffer();
		while ((line = nextLine()) != null) {
			String tline = line.trim();
			if (tline.toUpperCase().startsWith("COPYRIGHT=")) {
				sb.append(tline.substring(10));
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	public void insertDescription(String description) {
		int count = countContinuations();
		//delete existing continuations.
		while (count > 0) {
			removeLine(count--);
		}
		//parse tokens
		Vector v = new Vector();
		StringBuffer sb = new StringBuffer();
		char c;
		// Splits on newlines, so "a\n\nb" gives "a", "" and "b". A trailing newline adds no empty
		// entry, and an empty description gives no entries.
		for (int i = 0; i < description.length(); i++) {
			c = description.charAt(i);
			if (c == '\n') {
				v.addElement(sb.toString());
				sb = new StringBuffer();
			}
			else
				sb.append(c);
		}
		if (sb.length() > 0)
			v.addElement(sb.toString());
		//Insert after the first line
		for (int i = 0; i < v.size(); i++) {
			addSetting(i+1, null, "Cont", (String)v.elementAt(i));
		}

		rewind();
		String line = null;
		int index = 0;
		while ((line = nextLine()) != null) {
			// Each placeholder line is replaced by the same description lines that were inserted
			// after the header.
			if (line.indexOf("<LessonDescription>") != -1) {
				index = getLineIndex();
				removeLine(index);
				for (int i = 0; i < v.size(); i++) {
					addSetting(index+i, null, "Cont", (String)v.elementAt(i));
				}
			}
		}
	}

	public void writeHeader(String title, String id, String version) {
		this.lessonId = id;
		removeLine(0);
		// For example, title "Intro", id "7" and version "2" give the value
		// "Intro/ID=7/Version=2".
		addSetting(0, null, "SCRIPT", title+"/ID="+id+"/Version="+version);
		rewind();
		String line;
		while ((line = nextLine()) != null) {
			if (line.indexOf("<LessonTitle>") != -1) {
				// The title is inserted literally, so a '$' or '\' in it is kept as written.
				String newLine = line.replace("<LessonTitle>", title);
				int index = getLineIndex();
				removeLine(index);
				insertLine(index, newLine);
			}
		}
	}

	public void replaceText(String textToFind, String textToReplace) {
		rewind();
		String line;
		while ((line = nextLine()) != null) {
			// A line is rewritten only when it contains textToFind literally; the replacement is
			// quoted so that '$' and '\' in it stay as written.
			if (line.indexOf(textToFind) != -1) {
				String newLine = line.replaceAll(textToFind, Matcher.quoteReplacement(textToReplace));
				int index = getLineIndex();
				removeLine(index);
				insertLine(index, newLine);
			}
		}
	}

	public void saveTo(String filePath) throws Exception {
		BufferedWriter f = new BufferedWriter(new FileWriter(filePath));
		try {
			// Writing starts from the line rewind returns so the header is saved too; the writer
			// is closed even when a write fails.
			String line = rewind();
			while (line != null) {
				f.write(line);
				f.newLine();
				line = nextLine();
			}
		}
		finally {
			f.close();
		}
	}

}
