// Plain stand-in for the commercial jazz3d3 software 3D engine (not served by any registry): it
// holds the scene the program builds and paints the world's background colour, but renders no 3D.
package com.sygem.jazz3d3;

import java.awt.Image;

/**
 * Makes textures from images or image files.
 */
public class TextureLoader {
    /** Returns null when there is no image. */
    public static Texture loadImage(Image image, int size) {
        return (image == null) ? null : new Texture();
    }

    public static Texture loadImage(String fileName, int size) {
        return (fileName == null) ? null : new Texture();
    }
}
