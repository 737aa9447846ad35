package py3d.analysis;

import app.layout.Cell;
import app.theater.ProgramFixture;
import game.field.Point2F;

import java.awt.Window;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.cover.UiDriver.*;

/**
 * The four clinic analyzers, opened from the Clinic menu over a drill whose performers move half a
 * unit a count: each passes the clean drill and, with its warning sign on, marks the performer of
 * a fault built for it.
 */
public class AnalyzersTest {

	private static ProgramFixture p;

	@BeforeClass
	public static void build() throws Exception {
		p = buildWithClinicItems();
	}

	/** The program, its Clinic items handed to the analyzer manager. */
	static ProgramFixture buildWithClinicItems() throws Exception {
		final ProgramFixture program = ProgramFixture.build();
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// as DrillMenuBar.bindMenuKeys hands the Clinic items to the manager
				AnalyzerManager manager = program.context.getAnalyzerManager();
				manager.setMenuItem(AnalyzerManager.STRIDE, menuItem(program.menuBar, "Clinic", "Stride Analyzer"));
				manager.setMenuItem(AnalyzerManager.COLLISION, menuItem(program.menuBar, "Clinic", "Collision Analyzer"));
				manager.setMenuItem(AnalyzerManager.CONTINUITY, menuItem(program.menuBar, "Clinic", "Continuity Analyzer"));
				manager.setMenuItem(AnalyzerManager.DIRECTION, menuItem(program.menuBar, "Clinic", "Direction Analyzer"));
			}
		});
		return program;
	}

	@AfterClass
	public static void dispose() throws Exception {
		p.dispose();
	}

	@After
	public void closeWindows() throws Exception {
		closeAll();
	}

	private static JMenuItem item(String text) {
		return menuItem(p.menuBar, "Clinic", text);
	}

	private static Cell cell(int page, int id) {
		return p.drill.getPageList(page).findCell((short)id);
	}

	/**
	 * Opens the analyzer from its menu item, turns its warning sign on and waits for the
	 * analysis; returns how many cells of the drill it flagged.
	 */
	private static int analyze(String menuText, int type, final String title, final boolean highlight) throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				item(menuText).doClick();
			}
		});
		final Window frame = p.context.getAnalyzerManager().getWindow(type);
		assertTrue(frame.isShowing());
		click(button(frame, "Show Warning Sign on Performers At Risk"));
		settle();
		join("Virtual Clinic - " + title);
		int flagged = 0;
		for (int page = 0; page < p.drill.getPageCount(); page++)
			for (int i = 0; i < p.drill.getPageList(page).size(); i++) {
				Cell c = p.drill.getPageList(page).getCell(i);
				if (highlight ? c.isHighlighted() : c.isMarked())
					flagged++;
			}
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				item(menuText).doClick();
			}
		});
		assertFalse(frame.isShowing());
		return flagged;
	}

	@Test(timeout = 60000)
	public void strideFlagsAMoveLongerThanTheDefaultStride() throws Exception {
		fillSmallDrill(p);
		assertEquals(0, analyze("Stride Analyzer", AnalyzerManager.STRIDE, "Stride Analysis", false));
		// 1.5 units in one count against the 101.6 cm (1.11 unit) default stride
		shift(p, (short)2, 5, 1.5f);
		assertEquals(1, analyze("Stride Analyzer", AnalyzerManager.STRIDE, "Stride Analysis", false));
		assertTrue(cell(4, 2).isMarked());
	}

	@Test(timeout = 60000)
	public void strideStillFlagsTheRestOfAPageAfterAPerformerLeaves() throws Exception {
		fillSmallDrill(p);
		// performer 1 is absent from count 5; performer 2 moves 1.5 units into it
		leave((short)1, 5);
		shift(p, (short)2, 5, 1.5f);
		assertEquals(1, analyze("Stride Analyzer", AnalyzerManager.STRIDE, "Stride Analysis", false));
		assertTrue(cell(4, 2).isMarked());
	}

	@Test(timeout = 60000)
	public void collisionFlagsTwoPerformersCloserThanTheLimit() throws Exception {
		fillSmallDrill(p);
		assertEquals(0, analyze("Collision Analyzer", AnalyzerManager.COLLISION, "Collision Analysis", false));
		// half the 91.44 cm default size is the limit; 0.3 units apart collide
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				cell(6, 3).position = new Point2F(cell(6, 2).position.x + 0.3f, cell(6, 2).position.y);
			}
		});
		assertEquals(2, analyze("Collision Analyzer", AnalyzerManager.COLLISION, "Collision Analysis", false));
		assertTrue(cell(6, 2).isMarked());
		assertTrue(cell(6, 3).isMarked());
	}

	@Test(timeout = 60000)
	public void continuityFlagsAJumpBetweenPages() throws Exception {
		fillSmallDrill(p);
		// a stride-sized move is no jump
		shift(p, (short)1, 4, 1.5f);
		assertEquals(0, analyze("Continuity Analyzer", AnalyzerManager.CONTINUITY, "Continuity Analysis", false));
		shift(p, (short)1, 11, 3f);
		assertEquals(1, analyze("Continuity Analyzer", AnalyzerManager.CONTINUITY, "Continuity Analysis", false));
		assertTrue(cell(10, 1).isMarked());
	}

	@Test(timeout = 60000)
	public void directionFlagsATurnBack() throws Exception {
		fillSmallDrill(p);
		assertEquals(0, analyze("Direction Analyzer", AnalyzerManager.DIRECTION, "Direction Change Analysis", true));
		// one unit out on count 13 and back on count 14, then on as before
		turnBack();
		analyze("Direction Analyzer", AnalyzerManager.DIRECTION, "Direction Change Analysis", true);
		assertTrue(cell(13, 4).isHighlighted());
		assertFalse(cell(13, 3).isHighlighted());
		assertFalse(cell(12, 4).isHighlighted());
	}

	@Test(timeout = 60000)
	public void directionStillFlagsATurnBackAfterAPerformerLeaves() throws Exception {
		fillSmallDrill(p);
		leave((short)1, 13);
		turnBack();
		analyze("Direction Analyzer", AnalyzerManager.DIRECTION, "Direction Change Analysis", true);
		assertTrue(cell(13, 4).isHighlighted());
	}

	/** Performer 4 steps one unit out on count 13 and back on count 14. */
	private static void turnBack() throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				cell(13, 4).position = new Point2F(cell(12, 4).position.x + 1f, cell(12, 4).position.y);
				cell(14, 4).position = new Point2F(cell(12, 4).position);
			}
		});
	}

	/** Takes the performer's cell off the page, as when the performer exits the scene. */
	private static void leave(final short id, final int page) throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				assertTrue(p.drill.getPageList(page).removeNode(cell(page, id)));
			}
		});
	}
}
