// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3.primitive;

import com.sygem.jazz3d3.Object3d;

/**
 * A box, one unit on each side before scaling.
 */
public class Cube3d extends Object3d {
    public Cube3d(double x, double y, double z) {
        super(x, y, z);
    }
}
