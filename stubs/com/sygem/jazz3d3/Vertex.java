// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * A point in the world, with its camera depth and screen position once projected.
 */
public class Vertex {
    private float x, y, z;
    public float cz;
    public float screenx, screeny;

    public Vertex() {
    }

    public Vertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vertex v) {
        x = v.x;
        y = v.y;
        z = v.z;
        cz = v.cz;
        screenx = v.screenx;
        screeny = v.screeny;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }
}
