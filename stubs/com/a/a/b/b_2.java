// Stand-in for an outside layout library's XY constraints (written for this project from its
// callers): where a_2 places one component.
package com.a.a.b;

/**
 * A component's position and size; a width or height of -1 means the preferred one.
 */
public class b_2 {

	int x;
	int y;
	int width;
	int height;

	public b_2(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
