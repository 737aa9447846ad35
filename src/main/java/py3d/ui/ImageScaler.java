/*
 * Draws an image stretched to a given width and height into an RGB buffer, writes it as a JPEG
 * file with the com.sun JPEG encoder and reports success as a boolean.
 */
package py3d.ui;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Rescales an image and saves it as a JPEG file.
 */
public class ImageScaler
{
    boolean succeeded;
    
    public ImageScaler()
    {
        
    }
    
    /**
     * Scales each axis separately, so the aspect ratio is not kept: a 400 by 200 image saved at
     * 100 by 100 gets factors 0.25 and 0.5. Returns false only on an IOException, after the stream
     * has been closed in finally; succeeded is reset at the start of each call.
     */
    public boolean scaleAndSave(Image original, int width, int height, String path)
    {
        succeeded = true;
        try
        {
            double scaleX = (double)width / original.getWidth(null);
            double scaleY = (double)height / original.getHeight(null);    
            BufferedImage rescaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);    
            AffineTransform scaledTransform = new AffineTransform();
            scaledTransform.scale(scaleX, scaleY);
            Graphics2D graphics = rescaledImage.createGraphics();
            graphics.drawImage(original, scaledTransform, null);
            graphics.dispose();
            OutputStream out = new FileOutputStream(path);
            try
            {
                JPEGImageEncoder out2 = JPEGCodec.createJPEGEncoder(out);
                out2.encode(rescaledImage);
            }
            finally
            {
                out.close();
            }
        }
        catch(IOException ioe)
        {
            succeeded = false;
        }        
        return succeeded;        
    }
}
