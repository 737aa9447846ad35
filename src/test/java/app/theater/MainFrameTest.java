/*
 * Builds the program through ProgramFixture and checks what MainFrame makes of it: the menus and
 * items shown, hidden or disabled with the fixture settings and with no settings file, a drill
 * file opened at start, and a key on the stage canvas reaching a menu accelerator. The private
 * methods openStartupFile and handleKeyEvent are reached by reflection and run on the event thread
 * through ProgramFixture.onEdt, and each test disposes its frame at the end.
 */
package app.theater;

import static org.junit.Assert.*;

import app.drill.board.ColourParser;
import app.layout.DrillDocument;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * The program as MainFrame builds it, behind the licence checks.
 */
public class MainFrameTest {

	/**
	 * Texts of the visible top-level menus in bar order, so a hidden menu simply drops out of the
	 * list.
	 */
	private static List<String> visibleMenus(DrillMenuBar bar) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).isVisible())
				names.add(bar.getMenu(i).getText());
		return names;
	}

	private static JMenuItem item(DrillMenuBar bar, String text) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			// Looks one level deep; getItem gives null for separators, hence the check, and the
			// first match wins.
			for (int j = 0; j < m.getItemCount(); j++)
				if ((m.getItem(j) != null) && text.equals(m.getItem(j).getText()))
					return m.getItem(j);
		}
		fail("no menu item " + text);
		// Unreached, since fail throws.
		return null;
	}

	@Test(timeout = 120000)
	public void licensedCopyHasEveryMenu() throws Exception {
		ProgramFixture p = ProgramFixture.build();
		assertEquals(Arrays.asList("File", "Edit", "Tools", "Display", "Utilities", "Clinic", "Interactive",
				"Performer's Tools", "Reference"), visibleMenus(p.menuBar));
		assertTrue(item(p.menuBar, "Online File Manager").isVisible());
		assertTrue(item(p.menuBar, "Print Personalized Drill Books").isEnabled());
		assertFalse(item(p.menuBar, "Instantly Purchase 3D Now!").isVisible());
		p.dispose();
	}

	@Test(timeout = 120000)
	public void demoCopyHidesWhatItsProductLacks() throws Exception {
		// A null resource makes the fixture delete the settings file, so the program starts from
		// its factory settings.
		ProgramFixture p = ProgramFixture.build(null, null);
		assertFalse(visibleMenus(p.menuBar).contains("Performer's Tools"));
		assertFalse(item(p.menuBar, "Online File Manager").isVisible());
		assertFalse(item(p.menuBar, "Print Personalized Drill Books").isEnabled());
		assertTrue(item(p.menuBar, "Instantly Purchase 3D Now!").isVisible());
		p.dispose();
	}

	@Test(timeout = 120000)
	public void drillNamedAtStartIsOpened() throws Exception {
		File file = new File(System.getProperty("user.home"), "Start Drill.3dj");
		file.getParentFile().mkdirs();
		DrillDocument doc = new DrillDocument();
		ColourParser grid = new ColourParser();
		grid.addElement("GRID 8 5 8 5 0 2 200 255 255");
		grid.addElement("BORD -50.0 -26.67 50.0 26.67 255 255 255");
		// Five pages, checked again after the file is opened.
		doc.createNew(5, grid);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		doc.writeVersion6(out, 6, null);
		out.close();

		// The frame is never shown, so its window-opened launch does not run and the test calls
		// openStartupFile itself.
		final ProgramFixture p = ProgramFixture.build("/fixture/settings.txt", file.getPath());
		final Method open = MainFrame.class.getDeclaredMethod("openStartupFile", String.class);
		open.setAccessible(true);
		final String path = file.getPath();
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				try {
					open.invoke(p.frame, path);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(path, p.drill.getFilePath());
		assertEquals(5, p.drill.getPageCount());
		p.dispose();
	}

	@Test(timeout = 120000)
	public void keyPressedOnTheStageReachesTheMenus() throws Exception {
		final ProgramFixture p = ProgramFixture.build();
		final JMenuItem labels = item(p.menuBar, "Show Labels");
		final boolean before = labels.isSelected();
		final Method handle = MainFrame.class.getDeclaredMethod("handleKeyEvent", KeyEvent.class);
		handle.setAccessible(true);
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// F9 with no modifiers is set here, so the test does not depend on the item's own
				// accelerator.
				labels.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
				// The source is the stage canvas, not the menu bar, so handleKeyEvent must pass
				// the key on to the menus.
				KeyEvent press = new KeyEvent(p.view.getMainPanel().getStageCanvas(), KeyEvent.KEY_PRESSED,
						System.currentTimeMillis(), 0, KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED);
				try {
					handle.invoke(p.frame, press);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(!before, labels.isSelected());
		p.dispose();
	}
}
