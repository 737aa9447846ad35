// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * A three-vertex face.
 */
public class Triangle extends Shape {
    public Triangle(int v0, int v1, int v2, int r, int g, int b) {
        vertexIds = new int[] { v0, v1, v2 };
    }

    public void setDoubleSided(boolean doubleSided) {
    }
}
