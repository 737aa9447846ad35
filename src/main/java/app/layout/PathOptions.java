/*
 * Holds the display and mode settings for one path, identified by a number and an optional name,
 * and converts them to and from a binary record whose size byteSize predicts. Name and text are
 * written with a one-byte length and at most 127 characters. The three later strings go out
 * through writeShortString as two-byte lengths. readFrom, writeTo and byteSize all follow the same
 * field order.
 */
package app.layout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PathOptions {

public static short NONE = 0;
public static short ALL_PATHS = 1;
public static short MIDPOINT = 2;

public static short ENABLED = 0;
public static short DISABLED = 1;

public int 		number;
public boolean	visible;
public short	pathMode;
public short 	pathFlag;
public String 	name;
public String 	text;
public String 	fromText;
public String 	toText;
public String 	tag;
private boolean hidden;

public PathOptions() {
	number = 0;
	visible = true;
	pathMode = NONE;
	pathFlag = ENABLED;
	name = null;
	text = null;
	fromText = null;
	toText = null;
	tag = null;
	hidden = false;
	}
	
public PathOptions(PathOptions from) {
	number = from.number;
	name = from.name;
	text = from.text;
	fromText = from.fromText;
	toText = from.toText;
	tag = from.tag;
	visible = from.visible;
	pathMode = from.pathMode;
	pathFlag = from.pathFlag;
	hidden = from.hidden;
	}

public PathOptions(int num) {
	this();
	number = num;
	}

private String readShortLengthString(DataInputStream dis) throws IOException {
	// The length is a signed byte and each following byte becomes one character, mirroring
	// writeString.
	byte len = dis.readByte();
	StringBuffer sb = new StringBuffer(len);
	for (int i = 0; i < len; i++)
		sb.append((char)dis.readUnsignedByte());
	return sb.toString();
	}

private String readShortString(DataInputStream dis) throws IOException {
	// Reads a two-byte length followed by one byte per character.
	short len = dis.readShort();
	StringBuffer sb = new StringBuffer(len);
	for (int i = 0; i < len; i++)
		sb.append((char)dis.readUnsignedByte());
	return sb.toString();
	}

void readFrom(DataInputStream dis) throws IOException {
	// Fields are read in the same order writeTo writes them, so changing one side means changing
	// the other and byteSize as well.
	number = (int)dis.readShort();
	name = readShortLengthString(dis);
	text = readShortLengthString(dis);
	fromText = readShortString(dis);
	toText = readShortString(dis);
	tag = readShortString(dis);
	visible = dis.readBoolean();
	pathMode = dis.readByte();
	pathFlag = dis.readByte();
	hidden = dis.readBoolean();
	}

private void writeString(DataOutputStream dos, String str) throws IOException {
	int len = 0;
	if (str != null)
		len = Math.min(str.length(), 127);
	dos.writeByte(len);
	for (int i = 0; i < len; i++)
		dos.writeByte(str.charAt(i));
	}

// always writes an empty string (length 0)
private void writeShortString(DataOutputStream dos, String str) throws IOException {
	int len = 0;
	dos.writeShort(len);
	for (int i = 0; i < len; i++)
		dos.writeByte(str.charAt(i));
	}

void writeTo(DataOutputStream dos) throws IOException 	{
	dos.writeShort(number);
	writeString(dos, name);
	writeString(dos, text);
	writeShortString(dos, fromText);
	writeShortString(dos, toText);
	writeShortString(dos, tag);
	dos.writeBoolean(visible);
	dos.writeByte(pathMode);
	dos.writeByte(pathFlag);
	dos.writeBoolean(hidden);
	}

private int stringSize(String str, boolean small) {
	// A small string costs one length byte plus up to 127 characters, while the other kind costs
	// only the two-byte length that writeShortString writes.
	if (small)
		return 1 + ((str == null) ? 0 : Math.min(str.length(), 127));
	else
		return 2;
	}

public int byteSize() {
	// Sums the record written by writeTo: 2 for the number, then name and text, then 2 for each of
	// the other strings, then four single bytes. A six-character name and a null text give 2 + 7 +
	// 1 + 6 + 4 = 20.
	int count = 0;
	count += 2;
	count += stringSize(name, true);
	count += stringSize(text, true);
	count += stringSize(fromText, false);
	count += stringSize(toText, false);
	count += stringSize(tag, false);
	count += 1;
	count += 1;
	count += 1;
	count += 1;
	return count;
	}

public void setHidden(boolean bv) {hidden = bv;}
public boolean isHidden() {return hidden;}

public void setEnabled(Boolean bv) {
	if (bv)
		pathFlag = ENABLED;
	else
		pathFlag = DISABLED;
	}

public void setVisible(Boolean visible) {
	this.visible = visible.booleanValue();
	}

public void setPathMode(String name) {
	// Compares without regard to case against the display names from modeName, and any other
	// string selects NONE.
	if (name.equalsIgnoreCase(modeName(ALL_PATHS)))
		pathMode = ALL_PATHS;
	else if (name.equalsIgnoreCase(modeName(MIDPOINT)))
		pathMode = MIDPOINT;
	else pathMode = NONE;
	}

public String getPathModeName() {
	return modeName(pathMode);
	}

public static String modeName(int code) {
	if (code == ALL_PATHS)
		return "All Paths";
	if (code == MIDPOINT)
		return "Path Midpoint";
	return "None";
	}

public String getName() {
	if (name == null)
		return new String("");
	return new String(name);
	}

public String getNumberLabel() {
	String str = "";
	// A hidden path shows an empty label instead of its number.
	if (!hidden)
		str = String.valueOf(number);
	return str;
	}

}
