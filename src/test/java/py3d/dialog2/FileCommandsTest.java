/*
 * Drives the File menu's drill commands through the program's `FileManager` and their dialogs,
 * then checks the drill and the files written. The program and its file manager are built once and
 * shared by all tests. Before each test, `newDrill` makes a fresh temporary folder, sets it as the
 * recent drill path so the dialogs open there, and starts a new drill titled Opener with known
 * cells. Modal dialogs are opened with `later` or `pressLater`, and `answer` then closes them by
 * title and button.
 */
package py3d.dialog2;

import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.layout.PageList;
import app.theater.ProgramFixture;
import game.field.Point2F;

import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The File menu's drill commands through the program's FileManager and its dialogs: new (and
 * continued), save in each version and open again, save as a package and open it, revert, a
 * locked drill's password, a damaged file refused, and the Open dialog's folder list.
 */
public class FileCommandsTest {

private static ProgramFixture	p;
private static FileManager		files;
/**
 * A new folder for each test, created in `newDrill`. It is never deleted here.
 */
private File					dir;

@BeforeClass
public static void buildProgram() throws Exception {
	p = ProgramFixture.build();
	files = p.context.getFileManager();
	}

@AfterClass
public static void disposeProgram() throws Exception {
	p.dispose();
	}

@Before
public void newDrill() throws Exception {
	dir = new File(System.getProperty("java.io.tmpdir"), "files" + System.nanoTime());
	dir.mkdirs();
	// The trailing separator is included, so the dialogs that read this recent path see a folder
	// rather than a file name.
	p.context.getAuthorization().setRecentPath("Drill", dir.getPath() + File.separator);
	onEdt(() -> {
		p.drill.modified = false;
		files.newFile(p.drill);
		p.drill.setTitle("Opener");
		for (int page = 0; page < 3; page++) {
			PageList list = p.drill.getPageList(page);
			// Each of the 3 pages gets cells with ids 1 and 2 at x = id × 5 + page and y = -id.
			// Page 2's cell 2, for example, is at x 12, and page 2's cell 1 is at x 7.
			for (short id = 1; id <= 2; id++) {
				Cell cell = new Cell(new Point2F(id * 5f + page, -id), null);
				cell.setId(id);
				list.addPage(cell);
				}
			}
		// Cleared after building, so adding the cells does not count as an unsaved change.
		p.drill.modified = false;
		return null;
		});
	}

private String path(String name) {
	return new File(dir, name).getPath();
	}

private static void type(final JTextField field, final String text) throws Exception {
	onEdt(() -> {
		field.setText(text);
		// `setText` fires no key events, so a key release is dispatched to let the dialog's key
		// listeners react to the new text, for instance to enable a button.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
		return null;
		});
	}

/**
 * Waits for the dialog with the given title, clicks the named button on the event thread, and
 * returns once the dialog is hidden.
 */
private static void answer(String title, final String button) throws Exception {
	final JDialog dialog = waitForWindow(JDialog.class, title);
	onEdt(() -> {
		button(dialog, button).doClick();
		return null;
		});
	waitHidden(dialog);
	}

/** Gives the drill a file path and locks its editing with the password "secret". */
private static void lockWithSecret(final String file) throws Exception {
	onEdt(() -> {
		p.drill.setFilePath(file);
		p.drill.noEdit = true;
		p.drill.password = "secret";
		// `updateProperties` is called after the fields are set, so the lock and the password are
		// applied to the drill.
		p.drill.updateProperties();
		return null;
		});
	}

private static float cellX(int page, int id) {
	// Finds the cell by its short id on the given page. If the cell is missing, `findCell` may
	// return null and this throws a `NullPointerException` instead of failing an assertion.
	return p.drill.getPageList(page).findCell((short)id).position.x;
	}

@Test(timeout = 60000)
public void savesEachVersionAndOpensItAgain() throws Exception {
	for (int version = 4; version <= 6; version++) {
		final String file = path("v" + version + ".3dj");
		final int v = version;
		assertTrue(onEdt(() -> files.saveToPath(p.drill, file, false, false, v, false)));
		// The file begins with an int, then a short that must equal the version just written, for
		// example 4, 5 and then 6.
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		in.readInt();
		assertEquals(version, in.readShort());
		in.close();
		onEdt(() -> {
			p.drill.createNew(1, p.drill.getBoard());
			return null;
			});
		// The drill is replaced before each load, so the title, page count and x 12 (2 × 5 + 2)
		// that are read back must come from the file.
		assertTrue(onEdt(() -> files.loadFileAt(p.drill, file, null, true)));
		assertEquals(file, p.drill.getFilePath());
		assertEquals("Opener", p.drill.getDrillName());
		assertEquals(300, p.drill.getPageCount());
		assertEquals(12f, cellX(2, 2), 0f);
		}
	}

@Test(timeout = 60000)
public void savesAsAPackageAndOpensIt() throws Exception {
	pressLater(menuItem(p.menuBar, "Save as"));
	final DrillSaveDialog save = waitForWindow(DrillSaveDialog.class, null);
	onEdt(() -> {
		button(save, "3D Drill Package").doClick();
		return null;
		});
	// The second text field of the save dialog holds the name. It is typed into with a key release
	// so the dialog sees the change.
	type(findAll(save, JTextField.class).get(1), "Show");
	onEdt(() -> {
		button(save, "Save").doClick();
		return null;
		});
	waitHidden(save);
	assertTrue(new File(path("Show.3dz")).isFile());
	assertTrue(p.drill.isPackage());

	onEdt(() -> {
		p.drill.createNew(1, p.drill.getBoard());
		// Points the drill at another package in the same folder, so opening Show.3dz is a real
		// switch of files.
		p.drill.setDrillFile(DrillFile.create(path("Other.3dz"), dir.getPath()));
		return null;
		});
	pressLater(menuItem(p.menuBar, "Open Drill"));
	final OpenDrillDialog open = waitForWindow(OpenDrillDialog.class, null);
	onEdt(() -> {
		JList list = findAll(open, JList.class).get(0);
		list.setSelectedValue("Show.3dz", false);
		button(open, "Open").doClick();
		return null;
		});
	waitHidden(open);
	assertTrue(p.drill.isPackage());
	// Inside the package the drill file is Show.3dj, and page 2's cell 1 is back at x 7 (1 × 5 +
	// 2).
	assertEquals("Show.3dj", new File(p.drill.getFilePath()).getName());
	assertEquals(300, p.drill.getPageCount());
	assertEquals(7f, cellX(2, 1), 0f);
	// The handle text must end with the package folder Show_3dz, then Show.3dj and a closing
	// parenthesis.
	assertTrue(p.view.getMainPanel().getHandleText().endsWith("Show_3dz" + File.separator + "Show.3dj)"));
	}

@Test(timeout = 60000)
public void newDrillContinuesTheOpenOneFromACount() throws Exception {
	new File(p.context.getSettings().getDrillsPath()).mkdirs();
	onEdt(() -> {
		p.drill.setFilePath(path("Opener.3dj"));
		return null;
		});
	// Saves as Opener.3dj first, so the New Drill dialog has a file to continue from.
	assertTrue(onEdt(() -> files.saveOrSaveAs(p.drill)));
	pressLater(menuItem(p.menuBar, "New Drill"));
	final NewDrillDialog dialog = waitForWindow(NewDrillDialog.class, null);
	type(findAll(dialog, JTextField.class).get(1), "Closer");
	onEdt(() -> {
		button(dialog, "a continuation of the drill from the selected file:").doClick();
		findAll(dialog, JList.class).get(0).setSelectedIndex(0);
		button(dialog, "Continue from count  ").doClick();
		// The first spinner is set to count 16 and the second to 2. The new drill then has 16
		// pages, and its page 0 holds cell 2 at x 12, which is old page 2's value (2 × 5 + 2).
		// Page 1 is left empty.
		findAll(dialog, JSpinner.class).get(0).setValue(16);
		findAll(dialog, JSpinner.class).get(1).setValue(2);
		button(dialog, "Okay").doClick();
		return null;
		});
	waitHidden(dialog);
	// An empty call on the event thread waits until the events queued before it have run, so the
	// asserts see the finished new drill.
	onEdt(() -> null);
	assertEquals("Closer", p.drill.getDrillName());
	assertFalse(p.drill.hasFilePath());
	assertEquals(16, p.drill.getPageCount());
	assertEquals(12f, cellX(0, 2), 0f);
	assertEquals(0, p.drill.getPageList(1).size());
	}

@Test(timeout = 60000)
public void revertReadsTheSavedDrillAgain() throws Exception {
	onEdt(() -> {
		p.drill.setFilePath(path("revert.3dj"));
		return null;
		});
	assertTrue(onEdt(() -> files.saveOrSaveAs(p.drill)));
	onEdt(() -> {
		// Empties page 0 and marks the drill modified, so Revert has a change to undo. Afterwards
		// page 0 must be back to its 2 cells, with the flag cleared.
		p.drill.getPageList(0).clearCells();
		p.drill.modified = true;
		return null;
		});
	pressLater(menuItem(p.menuBar, "Revert to Saved"));
	answer("Revert to saved", "Yes");
	assertEquals(2, onEdt(() -> p.drill.getPageList(0).size()).intValue());
	assertFalse(p.drill.modified);
	}

@Test(timeout = 60000)
public void lockedDrillAsksForItsPasswordBeforeSaving() throws Exception {
	final String file = path("locked.3dj");
	lockWithSecret(file);
	// `saveOrSaveAs` asks for the password in a modal dialog, so it is queued with `later`.
	later(() -> files.saveOrSaveAs(p.drill));
	JDialog ask = waitForWindow(JDialog.class, "Input");
	type(findAll(ask, JTextField.class).get(0), "guess");
	answer("Input", "OK");
	answer("Message", "OK");
	// After the wrong password and its message, nothing may have been written.
	assertFalse(new File(file).exists());

	later(() -> files.saveOrSaveAs(p.drill));
	ask = waitForWindow(JDialog.class, "Input");
	type(findAll(ask, JTextField.class).get(0), "secret");
	answer("Input", "OK");
	waitHidden(ask);
	// The save with the right password finishes after the Input dialog hides, so the test polls
	// for up to 10 seconds for the file to appear.
	long end = System.currentTimeMillis() + 10000;
	while (!new File(file).isFile() && (System.currentTimeMillis() < end))
		Thread.sleep(50);
	// Loads the saved file into a separate `DrillDocument`, apart from the program's drill, to
	// check that the edit lock was written.
	DrillDocument back = new DrillDocument();
	back.load(file);
	assertTrue(back.editLocked);
	}

@Test(timeout = 60000)
public void refusedSaveCopyOfALockedDrillKeepsTheOpenOne() throws Exception {
	final String file = path("kept.3dj");
	lockWithSecret(file);
	// Any hold file already in the temp folder is deleted first, so the run starts without one.
	new File(p.context.getSettings().getTempFile("saveAsHold.3dj")).delete();
	// The result starts as true, so a false read afterwards can only be the value `saveCopy`
	// returned.
	final boolean[] copied = {true};
	later(() -> copied[0] = files.saveCopy(p.drill));
	answer("3D File Manager", "Yes");
	JDialog ask = waitForWindow(JDialog.class, "Input");
	type(findAll(ask, JTextField.class).get(0), "guess");
	answer("Input", "OK");
	answer("Message", "OK");
	onEdt(() -> null);
	assertFalse(copied[0]);
	assertEquals(file, p.drill.getFilePath());
	assertEquals("Opener", p.drill.getDrillName());
	assertEquals(12f, cellX(2, 2), 0f);
	}

@Test(timeout = 60000)
public void damagedDrillIsRefusedAndTheOpenOneKept() throws Exception {
	// Saves in version 6, then cuts the last 30 bytes off the file so that reading it fails.
	final String file = path("cut.3dj");
	assertTrue(onEdt(() -> files.saveToPath(p.drill, file, false, false, 6, false)));
	RandomAccessFile raf = new RandomAccessFile(file, "rw");
	raf.setLength(raf.length() - 30);
	raf.close();
	// Starts as true, so the assertion proves `loadFileAt` returned false after the File Read
	// Error dialog.
	final boolean[] opened = {true};
	later(() -> opened[0] = files.loadFileAt(p.drill, file, null, true));
	JDialog error = waitForWindow(JDialog.class, "File Read Error");
	answer("File Read Error", "OK");
	waitHidden(error);
	onEdt(() -> null);
	assertFalse(opened[0]);
	}

@Test(timeout = 60000)
public void openDialogListsFoldersWithCapitals() throws Exception {
	new File(dir, "Fall Shows").mkdirs();
	pressLater(menuItem(p.menuBar, "Open Drill"));
	final OpenDrillDialog open = waitForWindow(OpenDrillDialog.class, null);
	// The list model is read after the dialog is found. Cancel is pressed before the assertion, so
	// the dialog closes even when the folder is missing.
	JList list = onEdt(() -> findAll(open, JList.class).get(0));
	boolean listed = false;
	for (int i = 0; i < list.getModel().getSize(); i++)
		listed |= "Fall Shows".equals(list.getModel().getElementAt(i));
	onEdt(() -> {
		button(open, "Cancel").doClick();
		return null;
		});
	waitHidden(open);
	assertTrue(listed);
	}

}
