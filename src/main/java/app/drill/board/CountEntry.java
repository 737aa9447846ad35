package app.drill.board;

/**
 * One marking line of the field grid. A yard line side entry is a line across the field at an x
 * position; a hash mark side entry runs along the field at a y position. Type A entries are the
 * major lines, type B the hash lines; both serve as reference lines for coordinates.
 */
public class CountEntry {

public static final int SIDE_YARD_LINE = 0;
public static final int SIDE_HASH_MARK = 1;

public static final int TYPE_HASH_MARK_A = 0;
public static final int TYPE_HASH_MARK_B = 1;
public static final int TYPE_MINOR = 2;

private int		type;
private int		side;
private float	position;
private String	label;

public CountEntry(int type, int side, float position, String label) {
	this.type = type;
	this.side = side;
	this.position = position;
	this.label = label;
	}

public int getType() {
	return type;
	}

public int getSide() {
	return side;
	}

public float getPosition() {
	return position;
	}

/**
 * The yard number of a major line, "0" for a side line, empty for a hash or minor line.
 */
public String getLabel() {
	return (label == null) ? "" : label;
	}

}
