package py3d.setup;

import app.theater.ProgramFixture;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The demo limits of the factory (demo) settings, as the program joins them: a new drill holds 80
 * counts and the Count Editor that would add an 81st is refused; saving is refused.
 */
public class DemoLimitsTest {

	private static ProgramFixture p;

	@BeforeClass
	public static void buildDemo() throws Exception {
		p = ProgramFixture.build(null, null);
		onEdt(() -> {
			p.context.getFileManager().newFile(p.drill);
			return null;
		});
	}

	@AfterClass
	public static void dispose() throws Exception {
		p.dispose();
	}

	/** Chooses the menu item and hands back the message that refuses it, shown over this program. */
	private static String refusal(JMenuItem item) throws Exception {
		pressLater(item);
		JDialog shown = null;
		for (long end = System.currentTimeMillis() + 10000; (shown == null) && (System.currentTimeMillis() < end); Thread.sleep(50))
			shown = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && (w.getOwner() == p.frame) && (w instanceof JDialog) && "Message".equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				return null;
			});
		final JDialog dialog = shown;
		assertNotNull("no refusal", dialog);
		String message = (String) findAll(dialog, JOptionPane.class).get(0).getMessage();
		onEdt(() -> {
			button(dialog, "OK").doClick();
			return null;
		});
		waitHidden(dialog);
		return message;
	}

	@Test(timeout = 60000)
	public void eightyFirstCountIsRefused() throws Exception {
		assertEquals(80, p.drill.getPageCount());
		assertEquals("This demonstration copy of 3D does not expand files.", refusal(menuItem(p.menuBar, "Count Editor")));
		assertEquals(80, p.drill.getPageCount());
	}

	@Test(timeout = 60000)
	public void saveIsRefused() throws Exception {
		final File file = new File(System.getProperty("java.io.tmpdir"), "demo" + System.nanoTime() + ".3dj");
		onEdt(() -> {
			p.drill.setFilePath(file.getPath());
			return null;
		});
		assertEquals("This demonstration copy of 3D does not save files.", refusal(menuItem(p.menuBar, "Save")));
		assertFalse(file.exists());
	}
}
