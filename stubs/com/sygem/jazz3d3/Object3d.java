// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

import java.util.Vector;

/**
 * An object of the world: its centre, vertices, faces and renderer.
 */
public class Object3d {
    int id = -1;
    private boolean visible = true;
    private final Vertex center;
    private Render renderer = new RenderOutline();
    private final Vector faces = new Vector();

    protected int type = 0;
    protected int num_faces = 0;
    protected Vertex[] vertex_array = new Vertex[0];

    public Object3d(double x, double y, double z) {
        center = new Vertex((float) x, (float) y, (float) z);
    }

    public int getID() {
        return id;
    }

    public void setName(String name) {
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void scaleObject(double x, double y, double z) {
    }

    public void rotateLocal(double x, double y, double z) {
    }

    public void setPosition(double x, double y, double z) {
        center.set(new Vertex((float) x, (float) y, (float) z));
    }

    public Vertex getCenter() {
        return center;
    }

    public void setColour(int r, int g, int b) {
    }

    public void setRenderer(Render renderer) {
        this.renderer = renderer;
        renderer.obj = this;
    }

    public Render getRenderer() {
        return renderer;
    }

    protected void addVertex(int n, float x, float y, float z) {
        if (n >= vertex_array.length) {
            Vertex[] grown = new Vertex[n + 1];
            System.arraycopy(vertex_array, 0, grown, 0, vertex_array.length);
            vertex_array = grown;
        }
        vertex_array[n] = new Vertex(x, y, z);
    }

    protected void addTriangle(Triangle t) {
        faces.setSize(num_faces);
        faces.addElement(t);
        num_faces = faces.size();
    }

    /** Drops faces past num_faces. */
    protected void cleanUp() {
        faces.setSize(num_faces);
    }

    protected void prepForDisplay(boolean smooth) {
    }

    public Shape getFace(int n) {
        return (Shape) faces.elementAt(n);
    }

    public Vertex getVertex(int n) {
        return vertex_array[n];
    }

    public boolean culled(Shape s) {
        return !visible;
    }

    public boolean visible(Shape s) {
        return visible;
    }
}
