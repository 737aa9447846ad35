// Stand-in for the old JDK's com.sun.image.codec.jpeg.JPEGImageEncoder: the called members, on
// ImageIO.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images to a stream as JPEG.
 */
public class JPEGImageEncoder {

	private OutputStream out;

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	public void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "jpg", out))
			throw new IOException("No JPEG writer");
	}
}
