// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

/**
 * Draws faces with one of its textures.
 */
public class RenderTextured extends Render {
    /** Adds a texture. */
    public void setTexture(Texture texture) {
    }

    /** Selects the texture to draw with. */
    public void setTexture(int index) {
    }

    public Render cloneRenderer() {
        return new RenderTextured();
    }
}
