package app.drill.board;

import app.scene.Segment3d;

import com.sygem.jazz3d3.Object3d;

import java.util.Vector;

/**
 * The lines of a grid layout as 3D segments for the perspective view, in the view's units: field
 * units over the board's scale, with y pointing up the screen.
 */
public class BoardObjectList extends Vector {

private int mirror = 0;

/**
 * A mirror of 1 flips the lines left to right; the second value is not used by the lines.
 */
public void configure(int mirror, int unused) {
	this.mirror = mirror;
	}

/**
 * Builds one segment for each vertical (VT..) and horizontal (HZ..) line of the grid, across the
 * board's extents.
 */
public void load(ColourParser grid, BoardImage image) {
	removeAllElements();
	float sx = ((mirror == 1) ? -1f : 1f) / image.scale;
	float sy = -1f / image.scale;
	for (int i = 0; i < grid.size(); i++) {
		String line = grid.getLine(i);
		float value = ColourParser.parseFloat(line, 1);
		if (line.startsWith("VT"))
			addElement(new Segment3d(value * sx, image.getTop() * sy, 0d, value * sx, image.getBottom() * sy, 0d));
		else if (line.startsWith("HZ"))
			addElement(new Segment3d(image.getLeft() * sx, value * sy, 0d, image.getRight() * sx, value * sy, 0d));
		}
	}

public Object3d[] getObjects() {
	Object3d[] objects = new Object3d[size()];
	copyInto(objects);
	return objects;
	}

}
