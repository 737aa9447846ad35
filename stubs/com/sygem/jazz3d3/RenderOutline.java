// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * Draws the edges of the faces in a pen colour; the default renderer of an object.
 */
public class RenderOutline extends Render {
    public void setPenColour(int r, int g, int b) {
        lred = r;
        lgreen = g;
        lblue = b;
    }

    public Render cloneRenderer() {
        return new RenderOutline();
    }
}
