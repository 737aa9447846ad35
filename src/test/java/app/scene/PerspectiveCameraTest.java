package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.theater.ProgramFixture;
import py3d.figurine.PerspectiveView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The camera of the perspective view as its tools and camera presets move it, on the plain
 * renderer: heading, pitch, distance, x, y.
 */
public class PerspectiveCameraTest
{
	private ProgramFixture p;
	private PerspectiveView view;
	private BoardView3d canvas;

	@Before
	public void setUp()
	throws Exception
	{
		p = ProgramFixture.build();
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				p.frame.setSize(1280, 1000);
				for (String key : p.context.getHelperManager().getPromptKeys())
					p.context.getAuthorization().setPromptEnabled(key, false);
				p.context.getAuthorization().resetPerspectivePresets();
				// As the startup after the window opens does.
				p.view.showPerspective();
				p.context.getFileManager().newFile(p.drill);
			}
		});
		view = p.view.getPerspectiveView();
		canvas = (BoardView3d) field(view, PerspectiveView.class, "canvas");
	}

	@After
	public void tearDown()
	throws Exception
	{
		p.dispose();
	}

	static Object field(Object o, Class c, String name)
	throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Sends a mouse event to the component's listeners. */
	static void mouse(final Component c, final int id, final int x, final int y, final int modifiers)
	throws Exception
	{
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				MouseEvent e = new MouseEvent(c, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1);
				if (id == MouseEvent.MOUSE_DRAGGED)
					for (MouseMotionListener l : c.getMouseMotionListeners())
						l.mouseDragged(e);
				else
					for (MouseListener l : c.getMouseListeners())
						if (id == MouseEvent.MOUSE_PRESSED)
							l.mousePressed(e);
						else if (id == MouseEvent.MOUSE_RELEASED)
							l.mouseReleased(e);
						else
							l.mouseClicked(e);
			}
		});
	}

	private void tool(String name, int modifiers)
	throws Exception
	{
		mouse((Component) field(view, PerspectiveView.class, name), MouseEvent.MOUSE_PRESSED, 0, 0, modifiers);
	}

	private double[] camera()
	{
		return canvas.getCameraState();
	}

	private static AbstractButton find(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if ((k instanceof AbstractButton) && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container)
			{
				AbstractButton found = find((Container) k, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void toolsAndPresetsMoveTheCamera()
	throws Exception
	{
		final double[] start = { 0, 58, -7, 0, 0 };
		assertArrayEquals(start, camera(), 1e-9);
		int w = canvas.getWidth(), h = canvas.getHeight();

		// Tilt: a drag a quarter of the width right and a quarter of the height up turns the
		// heading by 30 degrees and tilts the camera by 30. The view opens with this tool.
		assertEquals(true, ((AbstractButton) field(view, PerspectiveView.class, "tiltButton")).isSelected());
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 200, 0);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 100 + w / 4, 200 - h / 4, InputEvent.BUTTON1_DOWN_MASK);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, 100 + w / 4, 200 - h / 4, 0);
		assertEquals(120.0 * (w / 4) / w, camera()[0], 1e-9);
		assertEquals(120.0 * (h / 4) / h, camera()[1], 1e-9);

		// Zoom: a click dollies in by half a unit, a ctrl-click out.
		tool("zoomButton", 0);
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 50, 50, 0);
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 50, 50, 0);
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 50, 50, InputEvent.CTRL_DOWN_MASK);
		assertEquals(-6.5, camera()[2], 1e-9);

		// Hand: dragging right and down shifts the view a step each way per move.
		tool("handButton", 0);
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 0);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 10, 10, InputEvent.BUTTON1_DOWN_MASK);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 20, 20, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(-0.03, camera()[3], 1e-9);
		assertEquals(0.03, camera()[4], 1e-9);
		final double[] set = camera();

		// Set: camera 2 takes the current angle; after a reset, choosing camera 2 brings it back.
		final Dialog perspective = (Dialog) field(p.view, p.view.getClass(), "perspectiveFrame");
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				find(perspective, "Set").doClick();
			}
		});
		Dialog presets = null;
		for (int i = 0; (i < 200) && (presets == null); i++)
		{
			for (Window win : Window.getWindows())
				if ((win instanceof Dialog) && ((Dialog) win).isModal() && win.isShowing())
					presets = (Dialog) win;
			Thread.sleep(50);
		}
		assertEquals("Perspective View Cameras", presets.getTitle());
		final Dialog cameras = presets;
		ProgramFixture.onEdt(new Runnable() { public void run() { find(cameras, "2").doClick(); } });
		assertArrayEquals(set, p.context.getAuthorization().getPerspectivePreset(2), 1e-9);

		// Alt-click on a tool: the camera goes back to its reset pose.
		tool("zoomButton", InputEvent.ALT_DOWN_MASK);
		assertArrayEquals(new double[] { 0, 0, -7, 0, 0 }, camera(), 1e-9);
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				find(perspective, "2").doClick();
			}
		});
		assertArrayEquals(set, camera(), 1e-9);
	}
}
