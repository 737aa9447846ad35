/*
 * Drives the Shortcut Editor as the Utilities menu opens it. Two tests copy the Default set as
 * "Mine", give File:New Production ctrl shift N, and save it, once with Save and once with Yes to
 * Cancel's question; they check the live menu bar, the saved file and the stored set name, and
 * that a newly built menu bar takes the saved keys. Two more tests use ShortcutInputDialog
 * directly over the Default set to check how keys held by other commands are reported. build
 * copies the factory sets into the data folder and removes any Mine.txt before each test; tearDown
 * removes it again.
 */
package py3d.shortcut;

import app.license.FileUtil;
import app.theater.DrillMenuBar;
import app.theater.ProgramFixture;
import py3d.ui.SwingDriver;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The Shortcut Editor as the Utilities menu opens it: a copied set with an edited shortcut is
 * saved and applied again at start; a key another command holds is reported.
 */
public class ShortcutEditorTest {

	/**
	 * Set by each test so tearDown can remove Mine.txt and dispose the program.
	 */
	private ProgramFixture p;

	@After
	public void tearDown() throws Exception {
		if (p != null) {
			// Deletes the saved set so it cannot affect the next test.
			new File(p.context.getSettings().getShortcutFile("Mine.txt")).delete();
			p.dispose();
		}
	}

	@Test(timeout = 60000)
	public void savedSetIsAppliedToTheMenusAtStart() throws Exception {
		p = build();
		final ShortcutEditor editor = editNewProductionInANewSet();
		onEdt(new Call<Object>() {
			public Object call() {
				// Save writes the set and closes the editor.
				button(editor, "Save").doClick();
				return null;
			}
		});
		waitHidden(editor);

		KeyStroke ctrlShiftN = KeyStroke.getKeyStroke("ctrl shift N");
		assertEquals(ctrlShiftN, menuItem(p.menuBar, "New Production").getAccelerator());
		assertTrue(FileUtil.exists(p.context.getSettings().getShortcutFile("Mine.txt")));
		// The saved set's name is stored as the default set in the setup settings.
		assertEquals("Mine", p.context.getAuthorization().getSetupString("Shortcuts", "Default"));

		// At start a menu bar takes the saved set's accelerators.
		DrillMenuBar started = onEdt(new Call<DrillMenuBar>() {
			public DrillMenuBar call() {
				// A menu bar built afresh reads the saved set, as it is at start.
				return new DrillMenuBar(p.view, p.drill, p.editor, p.context);
			}
		});
		assertEquals(ctrlShiftN, menuItem(started, "New Production").getAccelerator());
		// Keys not edited keep their Default values: ctrl N for New Drill, and none for Open
		// Production.
		assertEquals(KeyStroke.getKeyStroke("ctrl N"), menuItem(started, "New Drill").getAccelerator());
		assertNull(menuItem(started, "Open Production").getAccelerator());
	}

	@Test(timeout = 60000)
	public void changesSavedOnCancelAreApplied() throws Exception {
		p = build();
		final ShortcutEditor editor = editNewProductionInANewSet();

		// Cancel asks whether to save first; Yes.
		pressLater(button(editor, "Cancel"));
		// Cancel first asks whether to save; the question is any other dialog that shows.
		JDialog ask = null;
		while (ask == null) {
			// Every showing JDialog other than the editor; when several show, the last one listed
			// is taken.
			for (JDialog d : onEdt(new Call<List<JDialog>>() {
				public List<JDialog> call() {
					List<JDialog> shown = new ArrayList<JDialog>();
					for (Window w : Window.getWindows())
						if (w.isShowing() && (w instanceof JDialog) && !(w instanceof ShortcutEditor))
							shown.add((JDialog) w);
					return shown;
				}
			}))
				ask = d;
			Thread.sleep(50);
		}
		final JDialog yes = ask;
		onEdt(new Call<Object>() {
			public Object call() {
				// Yes saves the changes before the editor closes.
				button(yes, "Yes").doClick();
				return null;
			}
		});
		waitHidden(editor);

		assertEquals(KeyStroke.getKeyStroke("ctrl shift N"), menuItem(p.menuBar, "New Production").getAccelerator());
	}

	@Test(timeout = 60000)
	public void keyHeldByAnotherCommandIsReported() throws Exception {
		p = build();
		onEdt(new Call<Object>() {
			public Object call() {
				// The Default set loaded over the live menu bar, used only to feed the input
				// dialogs.
				ShortcutSet set = new ShortcutSet(p.context, p.context.getSettings().getShortcutFile("Default.txt"), p.menuBar);
				ShortcutItemList shortcuts = set.getShortcuts();

				ShortcutInputDialog other = new ShortcutInputDialog(p.context, shortcuts.findByName("File:Open Production"), shortcuts);
				// Key labels in the table start with a space, as in " N".
				selectKey(other, " N");
				button(other, "Control").doClick();
				// Control with N gives ctrl N, which File:New Drill holds, so the conflict is
				// named and Save is disabled.
				assertTrue(conflictText(other).contains("\"File:New Drill\""));
				assertFalse(button(other, "Save").isEnabled());
				// Adding Shift gives ctrl shift N, which no command holds: the box empties and
				// Save is enabled.
				button(other, "Shift").doClick();
				assertEquals("", conflictText(other));
				assertTrue(button(other, "Save").isEnabled());
				other.dispose();

				// The command's own key is no conflict.
				ShortcutInputDialog own = new ShortcutInputDialog(p.context, shortcuts.findByName("File:New Drill"), shortcuts);
				// Shift on, then off again, returns the dialog to New Drill's own ctrl N and makes
				// it check that key.
				button(own, "Shift").doClick();
				button(own, "Shift").doClick();
				assertEquals("", conflictText(own));
				assertTrue(button(own, "Save").isEnabled());
				own.dispose();
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void keyChosenWithoutAClickIsCheckedForConflicts() throws Exception {
		p = build();
		onEdt(new Call<Object>() {
			public Object call() {
				ShortcutSet set = new ShortcutSet(p.context, p.context.getSettings().getShortcutFile("Default.txt"), p.menuBar);
				ShortcutItemList shortcuts = set.getShortcuts();
				ShortcutInputDialog dialog = new ShortcutInputDialog(p.context, shortcuts.findByName("File:Open Production"), shortcuts);
				// Control is chosen first, and the key afterwards.
				button(dialog, "Control").doClick();
				// The key moved to in the table, as the arrow keys do.
				selectKey(dialog, " N");
				// Moving the table's selection alone is enough to trigger the conflict check.
				assertTrue(conflictText(dialog).contains("\"File:New Drill\""));
				assertFalse(button(dialog, "Save").isEnabled());
				dialog.dispose();
				return null;
			}
		});
	}

	/** Opens the Shortcut Editor, copies the set as "Mine" and gives File:New Production ctrl shift N. */
	private ShortcutEditor editNewProductionInANewSet() throws Exception {
		pressLater(menuItem(p.menuBar, "Shortcut Editor"));
		final ShortcutEditor editor = waitForWindow(ShortcutEditor.class, null);

		// New Set: a copy of the current set under a new name.
		pressLater(button(editor, "New Set"));
		// The naming dialog found by its title.
		final JDialog naming = waitForWindow(JDialog.class, "New Shortcut Set");
		onEdt(new Call<Object>() {
			public Object call() {
				// "Mine" as the set name, confirmed with OK.
				findAll(naming, JTextField.class).get(0).setText("Mine");
				button(naming, "OK").doClick();
				return null;
			}
		});
		waitHidden(naming);

		// Edit one shortcut: ctrl shift N for File:New Production.
		onEdt(new Call<Object>() {
			public Object call() {
				// Selects the entry whose text begins with "File:New Production." in the editor's
				// list.
				JList list = findAll(editor, JList.class).get(0);
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (list.getModel().getElementAt(i).toString().startsWith("File:New Production."))
						list.setSelectedIndex(i);
				return null;
			}
		});
		pressLater(button(editor, "Edit"));
		final ShortcutInputDialog input = waitForWindow(ShortcutInputDialog.class, null);
		onEdt(new Call<Object>() {
			public Object call() {
				// N, then Shift, then Control: the key asserted elsewhere as ctrl shift N.
				selectKey(input, " N");
				button(input, "Shift").doClick();
				button(input, "Control").doClick();
				assertTrue(button(input, "Save").isEnabled());
				button(input, "Save").doClick();
				return null;
			}
		});
		waitHidden(input);
		return editor;
	}

	/** The program with the factory shortcut sets in its data folder. */
	private static ProgramFixture build() throws Exception {
		ProgramFixture p = ProgramFixture.build();
		// The factory shortcut sets kept in the program's factory folder for user documents.
		String factory = p.context.getSettings().getFactoryPath() + "forUserDocuments/Shortcuts/";
		FileUtil.copyFile(factory + "Default.txt", p.context.getSettings().getShortcutFile("Default.txt"));
		FileUtil.copyFile(factory + "Default (Mac).txt", p.context.getSettings().getShortcutFile("Default (Mac).txt"));
		// Removes any Mine.txt left by an earlier run, so New Set starts without one.
		new File(p.context.getSettings().getShortcutFile("Mine.txt")).delete();
		return p;
	}

	/** Chooses the key in the dialog's key table, as a click on its cell does. */
	private static void selectKey(ShortcutInputDialog dialog, String key) {
		// Every cell whose value equals the label is selected, as a click on it would do.
		JTable table = findAll(dialog, JTable.class).get(0);
		for (int row = 0; row < table.getRowCount(); row++)
			for (int col = 0; col < table.getColumnCount(); col++)
				if (key.equals(table.getValueAt(row, col)))
					table.changeSelection(row, col, false, false);
	}

	/** The text of the dialog's Conflicts box. */
	private static String conflictText(ShortcutInputDialog dialog) {
		// The box that does not start with the instructions is the Conflicts box.
		for (JTextArea area : findAll(dialog, JTextArea.class))
			if (!area.getText().startsWith("Enter the keypress"))
				return area.getText();
		// Fails the test when the dialog has no such box.
		throw new AssertionError("no conflicts box");
	}
}
