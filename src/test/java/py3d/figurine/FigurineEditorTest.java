/*
 * Drives the Figurine Editor from the Utilities menu with the cover `UiDriver` helpers, then
 * checks the figurine files it writes. One test edits the standard set, reads the file back and
 * then restores the file's original bytes. The other saves the drill as a package, adds a custom
 * set there and edits it, checks that the standard file is byte for byte unchanged, and deletes
 * the set again. `type` and `field` reach the editor's private text fields by reflection.
 */
package py3d.figurine;

import app.license.IniFile;
import app.theater.ProgramFixture;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.cover.UiDriver.*;

/**
 * The Figurine Editor, from the Utilities menu: on the standard set a size typed in inches and
 * default symbols are saved to the figurine's file in centimetres and as typed; a custom set added
 * to a drill package is edited apart from the standard set and deleted again.
 */
public class FigurineEditorTest {

	private static ProgramFixture p;

	/**
	 * One program is built for the whole class. The class teardown closes any windows before
	 * disposing it.
	 */
	@BeforeClass
	public static void build() throws Exception {
		p = ProgramFixture.build();
	}

	@AfterClass
	public static void dispose() throws Exception {
		closeAll();
		p.dispose();
	}

	/** Types the text in the editor's field, as the keys would. */
	private static void type(final FigurineEditor editor, final String name, final String text) throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				try {
					Field f = FigurineEditor.class.getDeclaredField(name);
					f.setAccessible(true);
					JTextField field = (JTextField)f.get(editor);
					field.setText(text);
					field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x'));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test(timeout = 60000)
	public void aTypedSizeAndSymbolsAreSavedWithTheFigurine() throws Exception {
		// Keeps the standard set's bytes and writes them back in `finally`, whether `edit` passes
		// or fails.
		java.nio.file.Path file = java.nio.file.Paths.get(p.context.getSettings().getFigurinesPath() + "default.fig");
		byte[] before = java.nio.file.Files.readAllBytes(file);
		try {
			edit();
		} finally {
			// the standard set is the user's own: leave it as it was
			java.nio.file.Files.write(file, before);
		}
	}

	private void edit() throws Exception {
		click(menuItem(p.menuBar, "Utilities", "Figurine Editor"));
		Dialog dialog = dialog("Figurine Editor");
		click(button(dialog, "Edit Standard Set"));
		// `settle` is called after each click that swaps the editor's contents, before the editor
		// is looked up or its fields are typed into.
		settle();
		FigurineEditor editor = find(dialog, FigurineEditor.class);
		type(editor, "perimeterField", "36");
		type(editor, "defaultSymbolsField", "XO");
		click(button(dialog, "Save"));
		settle();

		IniFile fig = new IniFile(p.context.getSettings().getFigurinesPath() + "default.fig");
		// 36 inches are 91.44 cm
		assertEquals(91, fig.getInt("Figure", "size", 0));
		// The symbols are stored under symbolMap exactly as typed.
		assertEquals("XO", fig.getString("Figure", "symbolMap", ""));

		// the editor shows them again
		click(button(dialog, "Edit Standard Set"));
		settle();
		assertEquals("XO", ((JTextField)field(editor, "defaultSymbolsField")).getText());
		// Reopening shows the size in inches again, as "36", even though 91 was stored.
		assertEquals("36", ((JTextField)field(editor, "perimeterField")).getText());
		click(button(dialog, "Cancel"));
		click(button(dialog, "Exit"));
		waitClosed(dialog);
	}

	/**
	 * Reads a private field declared on the object's runtime class. An inherited field is not
	 * found and throws.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test(timeout = 60000)
	public void aCustomSetAddedToAPackageIsEditedApartFromTheStandardSetAndDeleted() throws Exception {
		java.nio.file.Path standard = java.nio.file.Paths.get(p.context.getSettings().getFigurinesPath() + "default.fig");
		byte[] before = java.nio.file.Files.readAllBytes(standard);
		// the drill saved as a package, which can hold a set of its own
		final File dir = new File(System.getProperty("java.io.tmpdir"), "figurines" + System.nanoTime());
		dir.mkdirs();
		p.context.getAuthorization().setRecentPath("Drill", dir.getPath() + File.separator);
		py3d.ui.SwingDriver.pressLater(py3d.ui.SwingDriver.menuItem(p.menuBar, "Save as"));
		final py3d.dialog2.DrillSaveDialog save = py3d.ui.SwingDriver.waitForWindow(py3d.dialog2.DrillSaveDialog.class, null);
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				button(save, "3D Drill Package").doClick();
				JTextField name = py3d.ui.SwingDriver.findAll(save, JTextField.class).get(1);
				name.setText("Show");
				name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
				button(save, "Save").doClick();
			}
		});
		py3d.ui.SwingDriver.waitHidden(save);
		assertTrue(p.drill.isPackage());

		click(menuItem(p.menuBar, "Utilities", "Figurine Editor"));
		Dialog dialog = dialog("Figurine Editor");
		// Before a custom set exists, only Add Custom Set is enabled. After the save the two
		// buttons swap states.
		assertTrue(button(dialog, "Add Custom Set").isEnabled());
		assertFalse(button(dialog, "Edit Custom Set").isEnabled());
		click(button(dialog, "Add Custom Set"));
		settle();
		FigurineEditor editor = find(dialog, FigurineEditor.class);
		type(editor, "perimeterField", "20");
		click(button(dialog, "Save"));
		settle();
		String custom = p.drill.getDrillFile().getCustomFigurineFile();
		// The custom set's size is stored in centimetres: 20 inches are 50.8 cm, stored as 51.
		// Compare 36 inches, 91.44 cm, stored as 91.
		assertEquals(51, new IniFile(new File(custom, "default.fig").getPath()).getInt("Figure", "size", 0));
		assertArrayEquals(before, java.nio.file.Files.readAllBytes(standard));
		assertFalse(button(dialog, "Add Custom Set").isEnabled());
		assertTrue(button(dialog, "Edit Custom Set").isEnabled());

		click(button(dialog, "Delete Custom Set"));
		// Accepts the confirmation with Yes. After that the custom file must be gone and Add
		// Custom Set enabled again.
		answerOption(null, JOptionPane.YES_OPTION);
		settle();
		assertFalse(new File(custom, "default.fig").exists());
		assertTrue(button(dialog, "Add Custom Set").isEnabled());
		click(button(dialog, "Exit"));
		waitClosed(dialog);
	}
}
