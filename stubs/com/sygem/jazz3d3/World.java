// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * The 3D view: a component with a camera, lights and the scene's objects.
 */
public class World extends Component {

    /** Depths where the fog starts and ends. */
    public static double fogstart = 0d;
    public static double fogend = 1d;

    private final Camera3d camera = new Camera3d();
    private int nextId = 0;
    private Color backgroundColour = Color.white;

    public World() {
        super();
    }

    public Camera3d getCamera() {
        return camera;
    }

    public void addLight(Light light) {
    }

    /** The stand-in needs no registration code. */
    public void setRegCode(String code) {
    }

    public void setAntiAliasing(boolean on) {
    }

    public void setBilinear(boolean on) {
    }

    public void setDelay(int delay) {
    }

    public void setBackgroundColour(int r, int g, int b) {
        backgroundColour = new Color(r, g, b);
    }

    /** Gives the object its id. */
    public int addObject(Object3d object) {
        object.id = nextId++;
        return object.id;
    }

    public void deleteObject(int id) {
    }

    public void prepNewObjects() {
    }

    public void prepareCanvas() {
    }

    public void generateImage() {
    }

    public void drawImage() {
        redraw();
    }

    public void finishCanvas() {
    }

    /** Paints the current frame straight onto the component. */
    public void redraw() {
        Graphics g = getGraphics();
        if (g == null)
            return;
        g.setColor(backgroundColour);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.dispose();
    }
}
