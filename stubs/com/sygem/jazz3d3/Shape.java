// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * A face of an object, given by the ids of its vertices.
 */
public class Shape {
    protected int[] vertexIds;

    public int getVertexID(int n) {
        return vertexIds[n];
    }
}
