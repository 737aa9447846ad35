/*
 * Checks undo through the page cache. loadPage and loadRange copy pages before a change, and
 * commit writes those copies back. Edit > Undo does the same from the menu after Snap To. Each
 * test gets a new fixture and drill from @Before, disposed in @After, so no state passes between
 * tests. Pages are compared as the text of their cell positions.
 */
package py3d.cache;

import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.PageList;
import app.theater.ProgramFixture;
import game.field.Point2F;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Undo: a command loads the pages it will change into the PageCache, and Edit > Undo commits them
 * back.
 */
public class PageCacheTest {

	private ProgramFixture p;
	private DrillDocument drill;
	private PageCache cache;

	/** A new drill with two performers off the grid on the first three counts, both selected at count 1. */
	@Before
	public void newDrillWithTwoPerformers() throws Exception {
		// A fresh fixture each test, so a commit in one test cannot leave pages or cache entries
		// for another.
		p = ProgramFixture.build();
		drill = p.drill;
		cache = p.context.getPageCache();
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				p.context.getFileManager().newFile(drill);
				for (int page = 0; page < 3; page++) {
					for (short id = 1; id <= 2; id++) {
						// Performer 1 stands at (5.3 + page, -2.6) and performer 2 at (10.6 +
						// page, -5.2), so each page differs and no position is a whole number for
						// Snap To to keep.
						Cell cell = new Cell(new Point2F(id * 5.3f + page, -id * 2.6f), null);
						cell.setId(id);
						cell.symbol = 'X';
						drill.getPageList(page).add(cell);
					}
				}
				// The drill is refreshed after the cells are added directly to its page lists.
				drill.refresh();
				// Count 1 is shown and both of its cells are selected, so Snap To acts on page 1.
				p.view.getToolPanel().selectCount(1);
				p.editor.selectedNodes.setGroupId(1);
				for (int i = 0; i < 2; i++)
					p.editor.selectedNodes.addNode(drill.getPageList(1).getCell(i), false);
			}
		});
	}

	@After
	public void dispose() throws Exception {
		p.dispose();
	}

	/**
	 * Each cell's position text is joined in list order with ';'. Two equal strings mean every
	 * coordinate on the page matches.
	 */
	private String positions(int page) {
		PageList list = drill.getPageList(page);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			text.append(list.getCell(i).position).append(';');
		return text.toString();
	}

	private JMenuItem editItem(String text) {
		// The menu at index 1 is taken as Edit.
		JMenu edit = p.menuBar.getMenu(1);
		for (int i = 0; i < edit.getItemCount(); i++) {
			JMenuItem item = edit.getItem(i);
			// Separators come back as null; startsWith is used because Undo's text carries the
			// command's name, as in "Undo Snap To".
			if ((item != null) && item.getText().startsWith(text))
				return item;
		}
		throw new AssertionError("no Edit item " + text);
	}

	/**
	 * Searches depth first for the first button whose text is an exact match and clicks it;
	 * returns false when none is found.
	 */
	private static boolean click(Container c, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if ((children[i] instanceof AbstractButton) && text.equals(((AbstractButton) children[i]).getText())) {
				((AbstractButton) children[i]).doClick();
				return true;
			}
			if ((children[i] instanceof Container) && click((Container) children[i], text))
				return true;
		}
		return false;
	}

	/** Presses a button of the showing modal dialog with the given title. */
	private static void pressInDialog(final String title, final String button) throws Exception {
		// One-element array so the runnable on the event thread can report back.
		final boolean[] done = new boolean[1];
		// Polls up to 100 times at 100 ms, about ten seconds, for the dialog to show and its
		// button to be clicked.
		for (int tries = 0; !done[0] && (tries < 100); tries++) {
			Thread.sleep(100);
			ProgramFixture.onEdt(new Runnable() {
				public void run() {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++)
						if ((windows[i] instanceof JDialog) && windows[i].isShowing() && title.equals(((JDialog) windows[i]).getTitle()))
							done[0] = click((Container) windows[i], button);
				}
			});
		}
		assertTrue("no " + title + " dialog", done[0]);
	}

	@Test(timeout = 60000)
	public void undoRestoresThePagesACommandChanged() throws Exception {
		String before = positions(1);
		final JMenuItem snap = editItem("Snap to");
		// The click is queued, not waited for, because it opens a modal dialog and would not
		// return until pressInDialog closes it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				snap.doClick();
			}
		});
		pressInDialog("Snap To", "Okay");
		// Read after the command, since the item's text now names it.
		final JMenuItem undo = editItem("Undo");
		assertFalse(before.equals(positions(1)));
		assertEquals("Undo Snap To", undo.getText());

		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				undo.doClick();
			}
		});

		// Undo commits the cached copy of page 1, so every position is as before.
		assertEquals(before, positions(1));
		// With nothing left to undo, the item goes back to plain "Undo" and is disabled.
		assertEquals("Undo", undo.getText());
		assertFalse(undo.isEnabled());
	}

	@Test(timeout = 60000)
	public void aRangeGivenBackwardsCoversEveryPageFromTheLowest() throws Exception {
		String[] before = { positions(0), positions(1), positions(2) };
		// The range is given from 2 down to 0, yet all three pages are restored below, so it is
		// taken from its lowest end.
		cache.loadRange(2, 0, "Undo Move");
		for (int page = 0; page < 3; page++)
			drill.getPageList(page).getCell(0).position = new Point2F(40f, 20f);

		cache.commit();

		for (int page = 0; page < 3; page++)
			assertEquals(before[page], positions(page));
	}

	@Test(timeout = 60000)
	public void aPreviewCommitKeepsItsOwnCopiesForTheFinalUndo() throws Exception {
		String before = positions(1);
		cache.loadPage(1, "Undo Rotate");
		drill.getPageList(1).getCell(0).position = new Point2F(40f, 20f);

		// commit(true) restores the page but keeps its copy, so the later change to cell 1 is
		// undone by the final commit as well, leaving the cache empty.
		cache.commit(true);
		assertEquals(before, positions(1));
		drill.getPageList(1).getCell(1).position = new Point2F(-40f, 20f);
		cache.commit();

		assertEquals(before, positions(1));
		assertEquals(0, cache.size());
	}
}
