// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * The world's camera.
 */
public class Camera3d {
    public void setPosition(double x, double y, double z) {
    }

    public void pointAt(double x, double y, double z) {
    }

    public void rotateLocal(double x, double y, double z, double px, double py, double pz) {
    }
}
