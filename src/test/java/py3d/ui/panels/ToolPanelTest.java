package py3d.ui.panels;

import app.theater.ProgramFixture;
import py3d.helper.HelperDialog;
import py3d.shape.RotateHandle;
import py3d.tools.PointTool;
import py3d.ui2.NumberField;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * A tool's option panel, which slides into the control panel when the tool's button is pressed,
 * sends its values to the tool.
 */
public class ToolPanelTest {

	private ProgramFixture p;

	@After
	public void tearDown() throws Exception {
		if (p != null)
			p.dispose();
	}

	@Test(timeout = 60000)
	public void cloneCountOfThePointPanelReachesThePointTool() throws Exception {
		p = ProgramFixture.build();
		onEdt(new Call<Object>() {
			public Object call() {
				// The tools join the tool bar as the opened main window installs them.
				p.context.getInstaller().install(p.view, p.menuBar, p.editor);
				p.context.getFileManager().newFile(p.drill);
				return null;
			}
		});
		// A click on the Point tool's button.
		later(new Runnable() {
			public void run() {
				for (Object b : p.view.getToolBar().getButtons())
					if (b instanceof PointTool)
						((PointTool) b).dispatchEvent(new MouseEvent((PointTool) b, MouseEvent.MOUSE_PRESSED, 0, 0, 4, 4, 1, false, MouseEvent.BUTTON1));
			}
		});
		final ClonePanel panel = waitForPanel(ClonePanel.class);
		assertTrue(onEdt(new Call<Boolean>() {
			public Boolean call() {
				return p.view.getPaletteView().isVisible();
			}
		}));

		// "Clone 3 times" gives the tool its rotate handle; "Clone 0 times" takes it away.
		assertEquals(0, rotateHandles());
		type(panel, "3");
		assertEquals(1, rotateHandles());
		type(panel, "0");
		assertEquals(0, rotateHandles());
	}

	/** Types the count in the panel's "Clone ... times" field. */
	private static void type(final ClonePanel panel, final String count) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				NumberField field = findAll(panel, NumberField.class).get(0);
				field.setText(count);
				KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, count.charAt(0));
				for (KeyListener l : field.getKeyListeners())
					l.keyReleased(typed);
				return null;
			}
		});
	}

	private int rotateHandles() throws Exception {
		return onEdt(new Call<Integer>() {
			public Integer call() {
				int n = 0;
				for (int i = 0; i < p.editor.count(); i++)
					if (p.editor.getPoint(i) instanceof RotateHandle)
						n++;
				return n;
			}
		});
	}

	/** Waits for the tool's panel in the control panel, closing the helper tips on the way. */
	private <T extends JPanel> T waitForPanel(final Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			JPanel center = onEdt(new Call<JPanel>() {
				public JPanel call() {
					for (Window w : Window.getWindows())
						if (w.isShowing() && (w instanceof HelperDialog))
							button(w, "Close").doClick();
					return p.view.getPaletteView().getCenterPanel();
				}
			});
			if (type.isInstance(center))
				return (T) center;
			assertTrue("no " + type.getSimpleName(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
