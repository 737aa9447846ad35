package py3d.performers;

import com.jme3.app.SimpleApplication;

/**
 * The jME application behind RealViewFrame. The frame builds its whole scene through enqueued
 * calls once the canvas has started, so the application itself adds nothing.
 */
public class RealViewApp extends SimpleApplication
{
	public void simpleInitApp()
	{
	}
}
