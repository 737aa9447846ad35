/*
 * Holds an ascending table of note frequencies indexed from a start note number, and maps between
 * frequencies and note numbers. A table is either read from a text file at a URL or built in
 * memory as an equal temperament. The file has "name:" and "start:" lines, then one number per
 * line between "table begin" and "table end". save writes the same layout back. Public indices are
 * note numbers; offsetIndex and subtracting startIndex convert to and from table positions.
 */
package app.audio;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class Temperament {

	private int referencePitch = 440;
	private URL url;
	private String name;		
	private int startIndex;
	private double [] table;
	
	public Temperament(URL url) throws IOException { 
		this.url = url;
		loadTable(); 
	}
	
	public Temperament(String name, 
			           int startIndex, 
			           double [] table, 
			           int referencePitch) {
		this.referencePitch = referencePitch;
		this.table = table;
		this.startIndex = startIndex;
		this.name = name;
	}

	private int offsetIndex(int index) {
		return index + startIndex; 
	}
	
	/**
	 * Writes each char's low byte and ends with CR LF, the layout loadTable reads back with
	 * readLine.
	 */
	private void writeLine(DataOutputStream out, String line) throws IOException {
		int len = line.length();
		for (int i=0; i<len; i++)
			out.writeByte(line.charAt(i));
		out.writeByte(13);
		out.writeByte(10);
	}
	
	private void loadTable() throws IOException {
		InputStream stream = url.openStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(stream));
		try {
		String s;
		boolean tableLine = false;
		// startIndex stays -1 and name null if the file lacks those lines.
		startIndex = -1;
		name = null;
		Vector r = new Vector();
		while ((s = in.readLine()) != null) {
			if (s.startsWith("name:")) 
				name = s.substring(5, s.length());
			else if (s.startsWith("start:")) 
				startIndex = (new Integer(s.substring(6, s.length()))).intValue();
			else if (s.startsWith("table begin")) {
				tableLine = true; 
			} else if (s.startsWith("table end")) { 
				tableLine = false; 
			} else if (tableLine) 
				r.addElement(new Double(s));
		}
		table = new double[r.size()]; 
		for (int index=0; index<r.size(); index++)
			table[index] = ((Double)r.elementAt(index)).doubleValue();
		} finally {
			in.close();
		}
	}
	
	/**
	 * Binary search over segments table[i]..table[i+1]. Returns the segment's left position, or 0
	 * when no segment holds the value.
	 */
	private int findSegment(double value) {
		boolean found = false;
		int high = table.length-1;
		int low = 0;
		int index = (high + low) >> 1;
		while (!found && (high >= low)) {
			double lower = table[index];
			double higher = table[index+1];
			if ((value >= lower) && (value <= higher)) 
				found = true;
			else if (value < lower)
				high = index-1;
			else 
				low = index+1;
			index = (high + low) >> 1;
		}
		return found ? index : 0;
	}

	public void save() throws IOException {
		String path = url.getPath();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
		writeLine(out, "name:" + name);
		writeLine(out, "start:" + Integer.toString(startIndex));
		writeLine(out, "table begin");
		for (int i=0; i<table.length; i++)
			writeLine(out, Double.toString(table[i]));
		writeLine(out, "table end");
		out.close();
	}

	public void saveAs(URL url) throws IOException {
		this.url = url;
		save();
	}
	
	public String getName() { 
		return name; 
	}
	
	/**
	 * Frequencies at or beyond either end return 0 rather than an offset note number. Otherwise
	 * the nearer end of the segment wins, and an exact midpoint goes to the upper note.
	 */
	public int nearestIndex(double frequency) {
		int last = table.length-1;
		if (frequency <= table[0]) 
			return 0;
		else if (frequency >= table[last]) 
			return 0;
		else {
			int index = findSegment(frequency);
			return ((frequency - table[index]) < (table[index+1] - frequency))
			? offsetIndex(index)
			: offsetIndex(index+1);
		}
	}
	
	/**
	 * With aliquant the bounds sit halfway to each neighbour: entries 400, 440, 480 at position 1
	 * give {420, 440, 460}. At a table end the missing side copies the other side's distance.
	 * Returns null outside the table.
	 */
	public double [] getNeighborhood(int index, boolean aliquant) {
		index -= startIndex;
		if ((index < 0) | (index >= table.length))
			return null;
		double nearby = table[index]; 
		int divisor = aliquant ? 2 : 1;
		double lowerDelta = 0, upperDelta = 0;
		if (index > 0) 
			lowerDelta = (nearby - table[index-1]) / divisor;
		if (index < table.length-1) 
			upperDelta = (table[index+1] - nearby) / divisor;
		if (lowerDelta == 0) 
			lowerDelta = upperDelta;
		else if (upperDelta == 0)
			upperDelta = lowerDelta;			
		return new double[] 
			{ nearby - lowerDelta, nearby, nearby + upperDelta };
	}
	
	/**
	 * Out-of-range note numbers are clamped: with start 21, index 10 returns the first entry.
	 */
	public double getFrequency(int index) {
		index = Math.min(Math.max(index - startIndex, 0), table.length-1);
		return table[index];
	}
	
	/**
	 * Result is in hundredths of the gap to the neighbouring entry, truncated toward zero, and
	 * fixed at -100 or 100 past the table ends. Example: entry 440, next 466.16, freq 450 gives
	 * 10/26.16 ≈ 0.382, so 38.
	 */
	public int centsOffset(int index, double freq) {
		int last = table.length-1;
		index -= startIndex;
		if (index < 0)
			return 0;
		else if (index > last)
			return 0;
		double ppu = table[index];
		if (freq == ppu)
			return 0;
		else if (freq < ppu) {
			if (index == 0)
				return -100;
			double diff = ppu - table[index-1];
			double fraction = (ppu - freq) / diff;
			return (new Double(-100.0 * fraction)).intValue();
		} else {
			if (index == last)
				return 100;
			double diff = table[index+1] - ppu;
			double fraction = (freq - ppu) / diff;
			return (new Double(100.0 * fraction)).intValue();
		}
	}

	public static Temperament createA440() {
		return createEqualTemperament(440);
	}
	
	/**
	 * Builds 88 entries for notes 21 to 108, starting four octaves below the reference (440/16 =
	 * 27.5). Every twelfth entry is set exactly by doubling, e.g. 27.5, then 55 at position 12.
	 * The eleven entries between are each the previous one times the twelfth root of two.
	 */
	public static Temperament createEqualTemperament(int referencePitch) {
		// MIDI notes (note 69 = 440 hz);
		int startIndex = 21; // A0 = 27.5 Hz
		int endIndex = 108; // C8 = 4186 Hz 
		double ratioPerSemitone = 1.059463094359295;
		double A0 = referencePitch / 16.0;
		double [] table = new double[endIndex-startIndex+1];
		double base = A0;
		for (int i=0, last=table.length-1; i<=last;) {
			table[i++] = base;
			base *= 2.0;
			for (int j=1; (i<=last) && (j<12); j++, i++)
				table[i] = table[i-1] * ratioPerSemitone;
		}
		return new Temperament("Equal Temperament", 
				startIndex, 
				table,
				referencePitch);
	}

	public int getReferencePitch() {
		return referencePitch;
	}
	
}
