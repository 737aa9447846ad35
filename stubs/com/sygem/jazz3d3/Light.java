// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * A directional light.
 */
public class Light {
    public Light(double x, double y, double z) {
    }

    public void setColour(int r, int g, int b) {
    }

    public void setIntensity(double intensity) {
    }
}
