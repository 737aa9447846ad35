package app.layout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The drill's music: the audio file and the times (in seconds) marked for each count, in order.
 * Reading the times steps through the frames of the counts (the counts per page of the drill),
 * spread evenly between the marked times; past the last one, the times go on at the last gap.
 */
public class AudioSync {

DrillDocument	document;
private String	filePath = "";
private Vector	times = new Vector();
private int		cursor = 0;

public AudioSync(DrillDocument doc) {
	document = doc;
	}

public String getFilePath() {
	return filePath;
	}

public String getFileName() {
	return (filePath.length() == 0) ? "" : new File(filePath).getName();
	}

/**
 * Sets the audio file. With resync set, the marked times are dropped, since they belong to the
 * old music.
 */
public void setFile(String path, boolean resync) {
	filePath = (path == null) ? "" : path;
	if (resync)
		clear();
	document.modified = true;
	document.fire(DrillDocument.FLAGGED, -1);
	}

public boolean hasAudio() {
	return filePath.length() > 0;
	}

public void removeAudio() {
	filePath = "";
	clear();
	document.modified = true;
	document.fire(DrillDocument.FLAGGED, -1);
	}

/**
 * True when no time is marked.
 */
public boolean isEmpty() {
	return times.isEmpty();
	}

public void clear() {
	times.removeAllElements();
	cursor = 0;
	document.modified = true;
	}

/**
 * Marks the next count at the given time.
 */
public void syncAt(double seconds) {
	times.addElement(new Double(seconds));
	document.modified = true;
	}

public double getFirstTime() {
	cursor = 0;
	return timeAt(0);
	}

public double nextTime() {
	cursor++;
	return timeAt(cursor);
	}

private double timeAt(int frame) {
	int frames = Math.max(1, document.getCountsPerPage());
	double start = countTime(frame / frames);
	return start + (countTime(frame / frames + 1) - start) * (frame % frames) / frames;
	}

private double countTime(int i) {
	int n = times.size();
	if (n == 0)
		return 0.0;
	if (i < n)
		return ((Double)times.elementAt(i)).doubleValue();
	double last = ((Double)times.elementAt(n - 1)).doubleValue();
	double gap = (n > 1) ? last - ((Double)times.elementAt(n - 2)).doubleValue() : 0.5;
	return last + gap * (i - n + 1);
	}

/**
 * Looks for the audio file where it was, then in the given folder (the folder of the drill
 * file, when a file is given). True when found (the path, a file: URL, is updated) or when there
 * is no audio.
 */
public boolean locateAudio(String folder) {
	if (!hasAudio() || new File(filePath.startsWith("file:") ? filePath.substring(5) : filePath).isFile())
		return true;
	File dir = new File(folder);
	File candidate = new File(dir.isFile() ? dir.getParentFile() : dir, getFileName());
	if (candidate.isFile()) {
		setFile("file:" + candidate.getPath(), false);
		return true;
		}
	return false;
	}

/**
 * Reads the body of the "AUDI" chunk: the file path, then the count and the times.
 */
void read(DataInputStream in) throws IOException {
	filePath = DrillDocument.readString(in);
	int n = in.readInt();
	times.removeAllElements();
	for (int i = 0; i < n; i++)
		times.addElement(new Double(in.readDouble()));
	cursor = 0;
	}

void write(DataOutputStream out) throws IOException {
	out.writeBytes("AUDI");
	out.writeInt(DrillDocument.getStringSize(filePath) + 4 + 8 * times.size());
	DrillDocument.writeString(out, filePath);
	out.writeInt(times.size());
	for (int i = 0; i < times.size(); i++)
		out.writeDouble(((Double)times.elementAt(i)).doubleValue());
	}

}
