// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * Draws the faces of one object into the world's pixel and depth buffers.
 */
public class Render {
    protected Object3d obj;
    protected int drawingMode = 0;

    // Frame buffers and their size
    protected int[] sbuff = new int[0];
    protected float[] zbuff = new float[0];
    protected int width = 0, height = 0;
    protected int ymin, ymax;

    // Lit colour of the face being drawn
    protected int col, lred, lgreen, lblue;
    protected Vertex v1, v2;
    protected boolean hidden = false;

    // Clipping planes and fog
    protected double hither = 0.01d, yon = 1000d;
    protected boolean fog_on = false;
    protected int fogr, fogg, fogb;

    public void setDrawingMode(int mode) {
        drawingMode = mode;
    }

    public Render cloneRenderer() {
        return new Render();
    }

    protected void draw_face(int n) {
    }
}
