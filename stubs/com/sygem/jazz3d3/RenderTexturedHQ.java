// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * The perspective-correct textured renderer.
 */
public class RenderTexturedHQ extends RenderTextured {
    public Render cloneRenderer() {
        return new RenderTexturedHQ();
    }
}
