package py3d.dialog;

import app.layout.Cell;
import app.theater.ProgramFixture;
import game.field.Point2F;
import py3d.cover.UiDriver;
import py3d.dialog2.OpenDrillDialog;
import py3d.setup.DeleteOptionsDialog;
import py3d.ui.panels.EqualizePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The Edit, Tools and Interactive dialogs as their menu items open them, on the small drill of
 * UiDriver (four performers in a line, sets on counts 0, 8 and 16) saved to a file.
 */
public class EditDialogsTest {

	private static ProgramFixture p;
	private File dir;

	@BeforeClass
	public static void buildProgram() throws Exception {
		p = ProgramFixture.build();
		onEdt(() -> {
			p.context.getInstaller().install(p.view, p.menuBar, p.editor);
			// Sized and laid out as the shown window is, so the stage maps the field to pixels.
			p.frame.setSize(1280, 1000);
			p.frame.addNotify();
			p.view.resizeViews();
			p.frame.validate();
			p.view.resizeViews();
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
			for (String key : p.context.getHelperManager().getPromptKeys())
				p.context.getAuthorization().setPromptEnabled(key, false);
			return null;
		});
	}

	@AfterClass
	public static void disposeProgram() throws Exception {
		p.dispose();
	}

	/** The small drill, its page tabs on the count track, saved as a file of its own. */
	@Before
	public void smallDrill() throws Exception {
		dir = new File(System.getProperty("java.io.tmpdir"), "dialogs" + System.nanoTime());
		dir.mkdirs();
		onEdt(() -> {
			p.drill.modified = false;
			return null;
		});
		UiDriver.fillSmallDrill(p);
		onEdt(() -> {
			p.drill.updateItem(0);
			p.drill.setFilePath(new File(dir, "Small Show.3dj").getPath());
			return p.context.getFileManager().saveOrSaveAs(p.drill);
		});
	}

	@After
	public void closeWindows() throws Exception {
		UiDriver.closeAll();
	}

	private static Cell cell(int count, int id) {
		return p.drill.findCell((short)id, count);
	}

	private static void assertAt(float x, float y, Cell cell) {
		assertNotNull(cell);
		assertEquals(x, cell.position.x, 0.001f);
		assertEquals(y, cell.position.y, 0.001f);
	}

	/** Goes to the count on the count track and selects the performers there, as clicks do. */
	private static void select(final int count, final int... ids) throws Exception {
		onEdt(() -> {
			p.view.getToolPanel().selectCount(count);
			p.editor.loadPage(count);
			p.editor.selectedNodes.clear();
			p.editor.selectedNodes.setGroupId(count);
			for (int id : ids)
				p.editor.selectedNodes.addNode(p.editor.getSegments().findCell((short)id), true);
			p.editor.selectedNodes.notifyChanged();
			return null;
		});
	}

	private static <T extends Window> T choose(String item, Class<T> type, String title) throws Exception {
		pressLater(menuItem(p.menuBar, item));
		return waitForWindow(type, title);
	}

	private static void click(final AbstractButton b) throws Exception {
		onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	/** The dialog's push button with the text (a radio button may show the same text). */
	private static AbstractButton push(Container c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class))
			if (!(b instanceof JToggleButton) && text.equals(b.getText().trim()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Presses the button of the showing option pane with the title. */
	private static void answer(String title, String button) throws Exception {
		JDialog pane = waitForWindow(JDialog.class, title);
		click(button(pane, button));
		waitHidden(pane);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String sets() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < p.drill.getTimeline().size(); i++)
			s.append(" ").append(p.drill.getTimeline().getNote(i).count);
		return s.toString().trim();
	}

	@Test(timeout = 60000)
	public void countEditorInsertsCountsAndLaterPagesShift() throws Exception {
		select(2);
		final CountEditorDialog insert = choose("Count Editor", CountEditorDialog.class, "Count Editor");
		onEdt(() -> {
			findAll(insert, JTextField.class).get(0).setText("4");
			findAll(insert, JTextField.class).get(1).setText("2");
			button(insert, "Apply").doClick();
			return null;
		});
		waitHidden(insert);
		assertEquals(21, p.drill.getPageCount());
		// The new counts hold count 2; the drill from count 3 on, and its page tabs, come 4 later.
		for (int count = 3; count <= 6; count++)
			assertAt(-3f, -4f, cell(count, 1));
		assertAt(-2.5f, -4f, cell(7, 1));
		assertAt(0f, -4f, cell(12, 1));
		assertEquals("0 12 20", sets());

		pressLater(menuItem(p.menuBar, "Count Editor"));
		answer("Count Editor", "No");
		final CountEditorDialog remove = waitForWindow(CountEditorDialog.class, "Count Editor");
		onEdt(() -> {
			button(remove, "Remove Counts").doClick();
			findAll(remove, JTextField.class).get(2).setText("4");
			findAll(remove, JTextField.class).get(3).setText("2");
			button(remove, "Apply").doClick();
			return null;
		});
		waitHidden(remove);
		assertEquals(17, p.drill.getPageCount());
		assertAt(-2.5f, -4f, cell(3, 1));
		assertEquals("0 8 16", sets());
	}

	@Test(timeout = 60000)
	public void countEditorRefusesANegativeCountToInsertAfter() throws Exception {
		select(2);
		final CountEditorDialog insert = choose("Count Editor", CountEditorDialog.class, "Count Editor");
		final JTextField after = onEdt(() -> findAll(insert, JTextField.class).get(1));
		later(() -> {
			after.setText("-1");
			after.dispatchEvent(new KeyEvent(after, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
		});
		answer("Value Range Error", "OK");
		onEdt(() -> {
			findAll(insert, JTextField.class).get(0).setText("1");
			button(insert, "Apply").doClick();
			return null;
		});
		waitHidden(insert);
		assertEquals(18, p.drill.getPageCount());
	}

	@Test(timeout = 60000)
	public void snapMovesTheSelectedPerformersOntoTheGrid() throws Exception {
		onEdt(() -> {
			for (short id = 1; id <= 4; id++)
				p.drill.findCell(id, 3).position = new Point2F(-2.13f + (id - 1) * 4f, -3.79f + (id - 1));
			return null;
		});
		select(3, 1, 2);
		JDialog snap = choose("Snap to", SnapToDialog.class, "Snap To");
		click(button(snap, "Okay"));
		waitHidden(snap);
		// A whole step is 0.625 of a unit: each selected performer takes the nearest grid point.
		assertAt(-1.875f, -3.75f, cell(3, 1));
		assertAt(1.875f, -2.5f, cell(3, 2));
		assertAt(5.87f, -1.79f, cell(3, 3));
		assertAt(9.87f, -0.79f, cell(3, 4));
		assertAt(-2f, -4f, cell(4, 1));
	}

	@Test(timeout = 60000)
	public void swapExchangesTwoPerformersFromTheCountOn() throws Exception {
		select(3, 1, 2);
		pressLater(menuItem(p.menuBar, "Swap Two Positions"));
		// Opening the dialog keeps count 3 for Undo, which leaves the drill to be saved first.
		answer("Save First", "Yes");
		final JDialog swap = waitForWindow(SwapPositionsDialog.class, "Swap Two Positions");
		onEdt(() -> {
			button(swap, "from this count to the end of the drill.").doClick();
			button(swap, "Swap").doClick();
			return null;
		});
		waitHidden(swap);
		assertAt(-3f, -4f, cell(2, 1));
		assertAt(1.5f, -3f, cell(3, 1));
		assertAt(-2.5f, -4f, cell(3, 2));
		assertAt(8f, -3f, cell(16, 1));
		assertAt(4f, -4f, cell(16, 2));
		assertAt(5.5f, -2f, cell(3, 3));
	}

	@Test(timeout = 60000)
	public void deletePerformersRemovesThemFromEveryCount() throws Exception {
		// Cancel on the confirmation takes the marks off and deletes nothing.
		select(3, 2, 3);
		DeleteOptionsDialog cancelled = choose("Delete", DeleteOptionsDialog.class, "Delete Options");
		click(push(cancelled, "Delete Performers"));
		assertTrue(cell(0, 2).isMarked() && cell(16, 3).isMarked() && !cell(16, 1).isMarked());
		click(push(cancelled, "Cancel"));
		waitHidden(cancelled);
		assertFalse(cell(16, 3).isMarked());
		assertFalse(p.editor.canUndo());
		assertEquals(4, p.drill.nodeCountAt(16));

		select(3, 2, 3);
		DeleteOptionsDialog delete = choose("Delete", DeleteOptionsDialog.class, "Delete Options");
		click(push(delete, "Delete Performers"));
		click(push(delete, "Delete Performers"));
		waitHidden(delete);
		for (int count = 0; count < 17; count++) {
			assertEquals(2, p.drill.nodeCountAt(count));
			assertNull(cell(count, 2));
			assertNull(cell(count, 3));
		}
		assertAt(8f, -1f, cell(0, 4));
		assertFalse(p.editor.canUndo());
	}

	@Test(timeout = 60000)
	public void deleteTransitionResetsItToAHold() throws Exception {
		select(0);
		onEdt(() -> {
			// The span from the page tab on count 0 to the next one, on count 8.
			p.view.getToolPanel().setCountLimit(1, true);
			p.editor.loadPage(8);
			p.editor.selectedNodes.clear();
			p.editor.selectedNodes.setGroupId(8);
			p.editor.selectedNodes.addNode(p.editor.getSegments().findCell((short)2), true);
			p.editor.selectedNodes.notifyChanged();
			return null;
		});
		DeleteOptionsDialog reset = choose("Delete", DeleteOptionsDialog.class, "Delete Options");
		click(push(reset, "Delete Transition"));
		waitHidden(reset);
		for (int count = 1; count <= 8; count++) {
			assertAt(0f, -3f, cell(count, 2));
			assertEquals(4, p.drill.nodeCountAt(count));
		}
		assertAt(4.5f, -3f, cell(9, 2));
		assertAt(0f, -4f, cell(8, 1));
	}

	private static void pressOnStage(final float x, final float y) throws Exception {
		onEdt(() -> {
			Component canvas = p.view.getMainPanel().getStageCanvas();
			Point at = p.editor.view.toScreen(new Point2F(x, y));
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), 0, at.x, at.y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Utilities › Drill Rewriter, opened on count 8. */
	private static DrillRewritePanel openDrillRewriter() throws Exception {
		select(8);
		pressLater(menuItem(p.menuBar, "Drill Rewriter"));
		return onEdt(() -> findAll(p.frame.getLayeredPane(), DrillRewritePanel.class).get(0));
	}

	/** True when the console's selection line starts with the text. */
	private static boolean consoleReads(String text) throws Exception {
		return onEdt(() -> findAll(p.view.getEditView(), JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).startsWith(text)));
	}

	@Test(timeout = 60000)
	public void drillRewriterTakesAPerformerOutAndEqualizesTheIntervals() throws Exception {
		final DrillRewritePanel panel = openDrillRewriter();
		pressOnStage(4f, -3f);
		onEdt(() -> {
			button(panel, "Equalize intervals throughout the drill.").doClick();
			button(panel, "Continue").doClick();
			return null;
		});
		final EqualizePanel control = onEdt(() -> findAll(p.view.getPaletteView(), EqualizePanel.class).get(0));
		assertTrue(p.editor.canUndo());
		click(button(control, "Equalize"));
		for (int count = 0; count < 17; count++) {
			assertNull(cell(count, 2));
			// The three left stand at equal intervals on the line the four stood on.
			Cell first = cell(count, 1), last = cell(count, 4);
			assertAt((first.position.x + last.position.x) / 2, (first.position.y + last.position.y) / 2, cell(count, 3));
			assertAt(-4f + count * 0.5f, -4f, first);
		}
		assertFalse(p.editor.canUndo());
		assertTrue(p.drill.modified);
		// The closed panel leaves the selection heard by the console again.
		select(8, 1, 3);
		assertTrue(consoleReads("2 of 3 positions selected"));
		// The history holds the rewrite tool's selection, a tool not on the toolbar, and paints it.
		final Container history = (Container)field(p.view, "historyView");
		assertEquals(1, (int)onEdt(() -> {
			int rows = 0;
			for (JTable table : findAll(history, JTable.class))
				for (int row = 0; row < table.getRowCount(); row++, rows++)
					for (int column = 0; column < table.getColumnCount(); column++)
						table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			return rows;
		}));
	}

	@Test(timeout = 60000)
	public void drillRewriterDeclinedSaveLeavesTheToolbarEnabled() throws Exception {
		onEdt(() -> {
			p.drill.modified = true;
			return null;
		});
		select(8);
		pressLater(menuItem(p.menuBar, "Drill Rewriter"));
		answer("Save First", "No");
		assertTrue(onEdt(() -> p.view.getToolBar().isEnabled()));
	}

	@Test(timeout = 60000)
	public void drillRewriterInsertsAPerformerBetweenThePairPicked() throws Exception {
		final DrillRewritePanel panel = openDrillRewriter();
		onEdt(() -> {
			findAll(panel, JTabbedPane.class).get(0).setSelectedIndex(1);
			return null;
		});
		pressOnStage(0f, -4f);
		// The pair picked after the tab switch is heard by the console.
		assertTrue(consoleReads("2 of 4 positions selected"));
		click(button(panel, "Continue"));
		final EqualizePanel control = onEdt(() -> findAll(p.view.getPaletteView(), EqualizePanel.class).get(0));
		click(button(control, "Equalize"));
		for (int count = 0; count < 17; count++) {
			Cell first = cell(count, 1), second = cell(count, 2), added = cell(count, 5);
			assertNotNull(added);
			assertTrue(Math.min(first.position.x, second.position.x) < added.position.x && added.position.x < Math.max(first.position.x, second.position.x));
			assertTrue(Math.min(first.position.y, second.position.y) < added.position.y && added.position.y < Math.max(first.position.y, second.position.y));
		}
	}

	@Test(timeout = 60000)
	public void backupIsWrittenAfterSaveAndRestored() throws Exception {
		String backups = p.context.getAuthorization().getBackupPath();
		new File(backups, "Small Show.1.3dj").delete();
		new File(backups, "Small Show.2.3dj").delete();
		JDialog backup = choose("Backup", BackupDialog.class, "Backup File");
		click(button(backup, "Backup"));
		waitHidden(backup);
		assertTrue(new File(backups, "Small Show.1.3dj").isFile());
		assertFalse(new File(backups, "Small Show.2.3dj").exists());

		UiDriver.shift(p, (short)1, 0, 3f);
		onEdt(() -> {
			menuItem(p.menuBar, "Save").doClick();
			return null;
		});
		// The older backup moves up to 2; 1 is the drill as just saved.
		assertTrue(new File(backups, "Small Show.2.3dj").isFile());

		final OpenDrillDialog open = choose("Open Drill", OpenDrillDialog.class, null);
		// In one go, since the dialog lists the folder again each time it is activated.
		later(() -> {
			button(open, "Go To Backups Directory").doClick();
			findAll(open, JList.class).get(0).setSelectedValue("Small Show.2.3dj", false);
			button(open, "Open").doClick();
		});
		// The dialog warns that the file is a backup, and opens it.
		answer("Message", "OK");
		waitHidden(open);
		assertEquals("Small Show.2.3dj", new File(p.drill.getFilePath()).getName());
		assertAt(-4f, -4f, cell(0, 1));
	}

	@Test(timeout = 60000)
	public void wrongUnlockKeyIsRefusedAndTheDecodersKeyUnlocks() throws Exception {
		onEdt(() -> {
			p.drill.noEdit = true;
			p.drill.locked = true;
			p.drill.password = "Secret";
			p.drill.updateProperties();
			return null;
		});
		final DrillUnlockDialog unlock = choose("Unlock this Drill", DrillUnlockDialog.class, null);
		final String drillId = ((JLabel)field(unlock, "drillIdValue")).getText();
		final String lockId = ((JLabel)field(unlock, "lockIdValue")).getText();
		assertEquals("SMALL SH", drillId);
		onEdt(() -> {
			((JTextField)field(unlock, "keyField")).setText("A-ZZZ");
			return null;
		});
		pressLater(button(unlock, "Unlock"));
		answer("Error", "OK");
		assertTrue(p.drill.editLocked);
		assertFalse(unlock.isUnlocked());

		// The author works out the key from the master password the drill was locked with.
		final JDialog decoder = choose("Drill Lock Decoder", PasswordDecoderDialog.class, null);
		final String key = onEdt(() -> {
			((JTextField)field(decoder, "masterPasswordField")).setText("secret");
			((JTextField)field(decoder, "drillIdField")).setText(drillId);
			((JTextField)field(decoder, "lockIdField")).setText(lockId);
			button(decoder, "Calculate Key").doClick();
			button(decoder, "Done").doClick();
			return ((JLabel)field(decoder, "resultLabel")).getText();
		});
		onEdt(() -> {
			((JTextField)field(unlock, "keyField")).setText(key);
			return null;
		});
		pressLater(button(unlock, "Unlock"));
		answer("Success", "OK");
		waitHidden(unlock);
		assertTrue(unlock.isUnlocked());
		assertFalse(p.drill.editLocked);
		// The menu then saves the drill and offers to open it again.
		answer("File Unlocked", "OK");
		click(button(waitForWindow(OpenDrillDialog.class, null), "Cancel"));
	}
}
