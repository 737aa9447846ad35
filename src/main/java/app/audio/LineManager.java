/*
 * Finds the audio capture lines that can open in one fixed AudioFormat, keeps them as LineEntry
 * objects and lets callers pick, open and close them by mixer name. refreshLines walks every mixer
 * and asks for target lines matching a TargetDataLine info built from the format. It keeps each
 * line whose trial open and close succeeds. LineEntry is an inner class, so its index, open, close
 * and dispose calls work directly on the manager's lines list and helpers. PortDump and
 * describeControl separately print the controls of every mixer's Port lines to standard output.
 */
package app.audio;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.CompoundControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.EnumControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class LineManager {

	private AudioFormat format;
	private Vector lines = new Vector();
	/**
	 * When verbose is true, refreshLines prints both the qualified and the rejected lines it saw.
	 */
	boolean verbose=false, debug=false;

	public LineManager(AudioFormat format) {
		this.format = format;
		// The list is filled at construction, so a new manager already reflects the current
		// mixers.
		refreshLines();
	}

	/**
	 * Returns null for an index outside the list, and also once release has set the list to null.
	 */
	private LineEntry getLineAt(int index) {
		if (lines == null) return null;
		return (index < 0) | (index >= lines.size()) ? null
				: (LineEntry) lines.elementAt(index);
	}

	/**
	 * Counts case-insensitive name matches and returns true as soon as a second one is seen.
	 */
	private boolean hasDuplicateName(String name) {
		boolean found = false;
		for (int i=0; i<lines.size(); i++)
			if ((getLineAt(i).matchesName(name)))
				if (found)
					return true;
				else
					found = true;

		return false;
	}

	private LineEntry findLine(String name) {
		for (int i=0; i<lines.size(); i++)
			if (getLineAt(i).matchesName(name))
				return getLineAt(i);
		return null;
	}

	private LineEntry matchLineAt(String name, int index) {
		LineEntry entry = getLineAt(index);
		return entry == null ? null
				: entry.matchesName(name) ? entry : null;
	}

	private void closeEntry(LineEntry entry) { 
		closeLine(entry.line);
	}

	private void openEntry(LineEntry entry) throws Exception {
		try {
			openLine(entry.line); 
		} catch (Exception exception) {
			throw new Exception(exception.getMessage()
					+ " " + entry.toString());
		}
	}

	/**
	 * Stops capture and discards buffered data before closing; a null line is ignored.
	 */
	private void closeLine(TargetDataLine line) {
		if (line != null) {
			line.stop();
			line.flush();
			line.close();
			line = null;
		}
	}

	/**
	 * Refuses unsupported or already open lines, then opens with the manager's format and the
	 * buffer size the line currently reports. The final isOpen check turns a silent failure into
	 * an exception.
	 */
	private void openLine(TargetDataLine line) throws Exception {
		if (!AudioSystem.isLineSupported(line.getLineInfo()))
			throw new Exception("Line not supported.");
		else if (line.isOpen()) 
			throw new Exception("Line already open.");
		closeLine(line);
		line.open(format, line.getBufferSize());
		if (!line.isOpen())
			throw new Exception("Unable to open line.");
	}

	/**
	 * The returned info acts as a filter in refreshLines, so mixers only report lines able to
	 * capture in this format.
	 */
	private DataLine.Info createLineInfo() { 
		Class lineClass;
		try {
			lineClass = Class.forName("javax.sound.sampled.TargetDataLine");
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
		return new DataLine.Info(lineClass, format);
	}

	/**
	 * Each dispose removes its entry from the list, which is what lets this loop keep taking index
	 * 0 until the list is empty.
	 */
	private void clearLines() {
		while (lines.size() > 0) 
			getLineAt(0).dispose();
	}

	/**
	 * Returns a fresh array, so later clearing or refreshing of the list does not change what the
	 * caller holds.
	 */
	public LineEntry [] getLines() {
		LineEntry [] result = new LineEntry[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public int getLineCount() { 
		return lines.size(); 
	}

	public void closeOpenLines() { 
		for (int i=lines.size()-1; i>=0; i--)
			if (getLineAt(i).isOpen()) 
				getLineAt(i).close();
	}

	/**
	 * Name lookup is case-insensitive and returns the first match when the name is unique. When
	 * several mixers share the name, index decides, but only if the list still has knownSize
	 * entries. Otherwise positions may have shifted, so null is returned. Example: two entries
	 * named "Mic", knownSize 2 and size 2, index 1 gives the entry at position 1 if it matches.
	 */
	public LineEntry selectLine(String name, int index, int knownSize) {
		LineEntry found = findLine(name);
		boolean isDup = hasDuplicateName(name);

		if (lines.size() == knownSize)
			return (!isDup) ? found : matchLineAt(name, index);
		else
			return (!isDup) ? found : null;
	}

	/**
	 * Scans from the end, so with several open lines the one with the highest index is returned.
	 */
	public LineEntry getOpenLine() {
		for (int i=lines.size()-1; i>=0; i--) 
			if (getLineAt(i).isOpen())
				return getLineAt(i);
		return null;
	}

	public LineEntry getFirstLine() {
		return getLineAt(0); 
	}

	public AudioFormat getFormat() { 
		return format; 
	}

	/**
	 * Synchronized so two refreshes cannot interleave their clearing and adding on the shared
	 * list. Lines that throw LineUnavailableException when fetched are skipped silently.
	 */
	public synchronized void refreshLines() {
		clearLines();
		StringBuffer debugLineList = new StringBuffer("\nInput Lines in PyAudioTech (AudioFormat=" + format + ")\n");
		DataLine.Info MetaInfo = createLineInfo();
		Mixer.Info [] mixerinfos = AudioSystem.getMixerInfo();
		for (int i=0; i<mixerinfos.length; i++) {
			Mixer.Info info = mixerinfos[i];
			Mixer mixer = AudioSystem.getMixer(info);
			Line.Info [] lineinfos = mixer.getTargetLineInfo(MetaInfo);
			for (int j=0; j<lineinfos.length; j++) {
				try {
					TargetDataLine line = (TargetDataLine) mixer.getLine(lineinfos[j]);
					LineEntry entry = new LineEntry(this, line, info);
					// isQualified trial-opens the line, so each refresh briefly opens every
					// candidate device.
					if (entry.isQualified()) {
						lines.add(entry);
						debugLineList.append("  " + entry +" - Quailified\n");
					} else 
						debugLineList.append("  " + entry + " - NOT QUALIFIED\n");
				} catch (LineUnavailableException exception) { }
			}
		}
		debugLineList.append("...end of list...\n");
		if (verbose) System.out.println(debugLineList.toString());
	}

	public void setFlags(boolean verbose, boolean debug) {
		this.verbose = verbose;
		this.debug = debug;
	}

	/**
	 * Call this last: afterwards the manager has no list and only getLineAt guards against that.
	 */
	public void release() {
		clearLines();
		lines = null;
	}

	/**
	 * Prints OS and Java details, then for each mixer every source and target line whose class is
	 * Port. Each port is opened only long enough to list its controls. One exception ends the
	 * whole dump, after which the closing marker is still printed.
	 */
	public class PortDump {
		public PortDump() {
			System.out.println();
			System.out.println("SoundAudit Dump for Ports");
			try {
				System.out.println("OS: " 
						+ System.getProperty("os.name") + " "
						+ System.getProperty("os.version") + "/"
						+ System.getProperty("os.arch") + "\n"
						+ "Java: "
						+ System.getProperty("java.version") + " ("
						+ System.getProperty("java.vendor") + ")\n");
				Mixer.Info [] infos = AudioSystem.getMixerInfo();
				for (int i=0; i<infos.length; i++) {
					Mixer.Info info = infos[i];
					System.out.println("Mixer: "
							+ info.getDescription() + " ["
							+ info.getName() + "]");
					Mixer mixer = AudioSystem.getMixer(info);

					Line.Info [] lineInfos = mixer.getSourceLineInfo();
					for (int j=0; j<lineInfos.length; j++) {
						Line.Info lineInfo = lineInfos[j];

						if (lineInfo.getLineClass().getName().equals("javax.sound.sampled.Port")) {
							Line line = mixer.getLine(lineInfo);
							line.open();

							System.out.println("  Source Port: " + lineInfo.toString());
							Control [] controls = line.getControls();
							for (int k=0; k<controls.length; k++) {
								Control control = controls[k];
								System.out.println(describeControl(control));
							}

							line.close();
						}
					}

					lineInfos = mixer.getTargetLineInfo();
					for (int j=0; j<lineInfos.length; j++) {
						Line.Info lineInfo = lineInfos[j];

						if (lineInfo.getLineClass().getName().equals("javax.sound.sampled.Port")) {
							Line line = mixer.getLine(lineInfo);
							line.open();

							System.out.println("  Target Port: " + lineInfo.toString());

							Control [] controls = line.getControls();
							for (int k=0; k<controls.length; k++) {
								Control control = controls[k];
								System.out.println(describeControl(control));
							}

							line.close();	
						}
					}
				}
			} catch (Exception exception) { 
				exception.printStackTrace(); 
			}
			System.out.println("...end of dump...");
			System.out.println();
		}
	}

	/**
	 * Returns one line per control. A compound control prints its own header directly and returns
	 * its members, each indented two more spaces and joined by newlines, with the trailing newline
	 * removed.
	 */
	public static String describeControl(Control control) {
		String type = control.getType().toString();

		if (control instanceof BooleanControl) 
			return "    Control: " + type + " (boolean)";
		else if (control instanceof CompoundControl) {
			System.out.println("    Control: " + type + " (compound - values below)");
			String valueList = "";
			CompoundControl compoundControl = (CompoundControl) control;
			Control [] members = compoundControl.getMemberControls();
			for (int j=0; j<members.length; j++)
				valueList += "  " + describeControl(members[j]) + "\n";
			return valueList.substring(0, valueList.length()-1);
		} else if (control instanceof EnumControl) 
			return "    Control:" + type 
			+ " (enum: " + control.toString() + ")";
		else if (control instanceof FloatControl) 
			return "    Control: " + type 
			+ " (float: from " + ((FloatControl)control).getMinimum()
			+ " to " + ((FloatControl)control).getMaximum() + ")";
		else
			return "    Control: unknown type";
	}

	/**
	 * Non-static, so each entry reads and changes the enclosing manager's lines list.
	 */
	public class LineEntry { 
		LineManager owner;
		TargetDataLine line;
		Mixer.Info mixerInfo;

		public LineEntry(LineManager owner, TargetDataLine line, Mixer.Info mixerInfo) {
			this.owner = owner;
			this.line = line;
			this.mixerInfo = mixerInfo;
		}

		public TargetDataLine getLine() { 
			return line; 
		}

		public LineManager getOwner() {
			return owner; 
		}

		public Mixer.Info getMixerInfo() { 
			return mixerInfo; 
		}

		public String toString() {
			StringBuffer result = new StringBuffer();
			if (mixerInfo != null) 
				result.append(mixerInfo.getName() + "; ");
			result.append("Index=" + getIndex() + "; Open=" + isOpen());
			return result.toString();
		}

		/**
		 * Looked up in the shared list each time, so it shifts when earlier entries are disposed
		 * and becomes -1 once this entry is removed.
		 */
		public int getIndex() { 
			return lines.indexOf(this); 
		}

		public int getListSize() { 
			return lines.size(); 
		}

		public String getMixerName() { 
			return mixerInfo.getName(); 
		}

		public boolean matchesName(String name) {
			return mixerInfo.getName().equalsIgnoreCase(name);
		}

		public boolean isOpen() { 
			return line == null ? false : line.isOpen(); 
		}

		public void open() throws Exception {
			openEntry(this);
		}

		public void close() {
			closeEntry(this);
		}

		/**
		 * Closes an open line first, drops its references, then removes itself from the manager's
		 * list.
		 */
		public void dispose() {
			if (isOpen()) close();
			owner = null;
			line = null;
			mixerInfo = null;
			lines.remove(this);
		}

		/**
		 * Rejects lines the system does not support, and mixers whose names start with the given
		 * prefix, case-insensitively. An already open line counts as qualified. Otherwise the line
		 * is opened and closed once, and any failure means not qualified.
		 */
		public boolean isQualified() {
			if (!AudioSystem.isLineSupported(line.getLineInfo()))
				return false;
			else if (getMixerName().toLowerCase().startsWith("primary sound capture driver"))
				return false; 
			if (isOpen()) return true;
			try {
				openLine(line);
			} catch (Exception exception) { 
				closeLine(line);
				return false; 
			}
			closeLine(line);
			return true;
		}

	}
}
