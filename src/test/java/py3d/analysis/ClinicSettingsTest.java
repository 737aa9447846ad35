/*
 * Checks that a limit changed through the Clinic menu is both stored and used by an analyzer that
 * is already open. Each test plants one problem in the small drill and opens an analyzer with its
 * warning sign on. It checks what the analyzer flags, then changes the limit through Clinic
 * Settings and that analyzer's own settings dialog. Last, it reads the stored value back and
 * checks that the still-open analyzer reran and no longer flags. All three tests share one
 * fixture, so each first calls fillSmallDrill before it moves any cell.
 */
package py3d.analysis;

import app.layout.Cell;
import app.theater.ProgramFixture;
import game.field.Point2F;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.JSlider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.cover.UiDriver.*;

/**
 * Clinic Settings, from the Clinic menu: a limit changed through its Collision, Stride or
 * Direction Analyzer Settings is stored and the open analyzer reruns with it.
 */
public class ClinicSettingsTest {

	/**
	 * Built once for the class and disposed after the last test; the Clinic values one test stores
	 * stay in its authorization for the tests that run after it.
	 */
	private static ProgramFixture p;

	@BeforeClass
	public static void build() throws Exception {
		// The fixture must carry the Clinic menu items, since item looks every entry up under that
		// menu.
		p = AnalyzersTest.buildWithClinicItems();
	}

	@AfterClass
	public static void dispose() throws Exception {
		// Windows the tests leave showing, such as the analyzer frames, are closed before the
		// fixture goes.
		closeAll();
		p.dispose();
	}

	private static JMenuItem item(String text) {
		return menuItem(p.menuBar, "Clinic", text);
	}

	private static Cell cell(int page, int id) {
		// findCell takes a short performer id; the result is that performer's cell on the given
		// page (count).
		return p.drill.getPageList(page).findCell((short)id);
	}

	/**
	 * Counts marked cells over every page, so the result is the number of warning signs the
	 * analyzer put on: 2 for one colliding pair, 0 when nothing is at risk.
	 */
	private static int marked() {
		int n = 0;
		for (int page = 0; page < p.drill.getPageCount(); page++)
			for (int i = 0; i < p.drill.getPageList(page).size(); i++)
				if (p.drill.getPageList(page).getCell(i).isMarked())
					n++;
		return n;
	}

	@Test(timeout = 60000)
	public void aSmallerPerformerSizeIsStoredAndUsedByTheCollisionAnalyzer() throws Exception {
		fillSmallDrill(p);
		// 0.3 units (27 cm) apart: a collision for the 91.44 cm default, none for 40 cm
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				cell(6, 3).position = new Point2F(cell(6, 2).position.x + 0.3f, cell(6, 2).position.y);
			}
		});
		click(item("Collision Analyzer"));
		settle();
		// The frame is kept so the test can later check that it is still showing after the
		// settings are applied.
		Window frame = p.context.getAnalyzerManager().getWindow(AnalyzerManager.COLLISION);
		assertTrue(frame.isShowing());
		click(button(frame, "Show Warning Sign on Performers At Risk"));
		settle();
		// Waits for the analysis thread of that name to finish before the marks are counted.
		join("Virtual Clinic - Collision Analysis");
		assertEquals(2, marked());

		click(item("Clinic Settings"));
		Dialog clinic = dialog("Clinic Settings");
		// The selection toggles, so it is clicked only when it is not already on; a click on a
		// selected one would clear it.
		if (!button(clinic, "Collision Analyzer").isSelected())
			click(button(clinic, "Collision Analyzer"));
		click(button(clinic, "Collision Analyzer Settings"));
		final Dialog collision = dialog("Collision Settings");
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// Slider values are set on the event thread; 40 is the performer size in
				// centimetres, as the stored value read back below shows.
				find(collision, JSlider.class).setValue(40);
			}
		});
		// The inner dialog is applied and closed before the Clinic Settings dialog is applied, and
		// each step settles so the stored value is in place before the rerun.
		click(button(collision, "Apply"));
		waitClosed(collision);
		settle();
		click(button(clinic, "Apply"));
		waitClosed(clinic);
		settle();

		// The 0f fallback makes a missing key fail the check instead of passing by chance.
		assertEquals(40f, p.context.getAuthorization().getVClinicFloat("CollisionDefaultSize", 0f), 0.001f);
		// Applying with the Collision Analyzer selected also stores that it is open.
		assertTrue(p.context.getAuthorization().getVClinicBoolean("ClinicOpenCollision", false));
		assertTrue(frame.isShowing());
		join("Virtual Clinic - Collision Analysis");
		settle();
		// With a 40 cm size, the 27 cm gap no longer counts, so the rerun removes both signs.
		assertEquals(0, marked());
	}

	/** Opens the analyzer from its menu item with its warning sign on; returns the cells marked. */
	private static Window open(String menuText, int type, String title) throws Exception {
		click(item(menuText));
		settle();
		Window frame = p.context.getAnalyzerManager().getWindow(type);
		assertTrue(frame.isShowing());
		click(button(frame, "Show Warning Sign on Performers At Risk"));
		settle();
		// Waits for that analyzer's analysis thread, so marks are counted only after it ends.
		join("Virtual Clinic - " + title);
		return frame;
	}

	@Test(timeout = 60000)
	public void aLongerDefaultStrideIsStoredAndUsedByTheStrideAnalyzer() throws Exception {
		fillSmallDrill(p);
		// 0.7 units more than the half unit a count: 1.2 units (109.7 cm), too long for 101.6 cm
		shift(p, (short)2, 5, 0.7f);
		// Only performer 2 on count 5 takes the long stride, so exactly one cell is marked.
		Window frame = open("Stride Analyzer", AnalyzerManager.STRIDE, "Stride Analysis");
		assertEquals(1, marked());

		click(item("Clinic Settings"));
		Dialog clinic = dialog("Clinic Settings");
		if (!button(clinic, "Stride Analyzer").isSelected())
			click(button(clinic, "Stride Analyzer"));
		click(button(clinic, "Stride Analyzer Settings"));
		final Dialog stride = dialog("Stride Settings");
		// shortest, longest and default stride all at 52" (132.08 cm)
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// Every slider in the dialog goes to its maximum, whatever their number or order.
				for (JSlider s : py3d.ui.SwingDriver.findAll(stride, JSlider.class))
					s.setValue(s.getMaximum());
			}
		});
		click(button(stride, "Apply"));
		waitClosed(stride);
		settle();
		click(button(clinic, "Apply"));
		waitClosed(clinic);
		settle();

		// 52 inches × 2.54 = 132.08 cm; the 0.01 tolerance covers float rounding of the stored
		// value.
		assertEquals(132.08f, p.context.getAuthorization().getVClinicFloat("StrideShortest", 0f), 0.01f);
		assertEquals(132.08f, p.context.getAuthorization().getVClinicFloat("StrideDefault", 0f), 0.01f);
		assertTrue(frame.isShowing());
		join("Virtual Clinic - Stride Analysis");
		settle();
		// With 132.08 cm allowed, the 109.7 cm move is in range, so no marks remain.
		assertEquals(0, marked());
	}

	@Test(timeout = 60000)
	public void aLongerTurnStrideIsStoredAndUsedByTheDirectionAnalyzer() throws Exception {
		fillSmallDrill(p);
		// one unit out on count 13 and back on count 14: a turn for the 26" (66 cm) stride
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// Performer 4 moves one unit right on count 13 and returns on count 14 to its
				// count 12 spot, copied into a new Point2F.
				cell(13, 4).position = new Point2F(cell(12, 4).position.x + 1f, cell(12, 4).position.y);
				cell(14, 4).position = new Point2F(cell(12, 4).position);
			}
		});
		Window frame = open("Direction Analyzer", AnalyzerManager.DIRECTION, "Direction Change Analysis");
		// The direction analyzer shows its finding by highlighting the turning cell, not by the
		// marks counted above.
		assertTrue(cell(13, 4).isHighlighted());

		click(item("Clinic Settings"));
		Dialog clinic = dialog("Clinic Settings");
		if (!button(clinic, "Direction Change Analyzer").isSelected())
			click(button(clinic, "Direction Change Analyzer"));
		click(button(clinic, "Direction Analyzer Settings"));
		final Dialog direction = dialog("Direction Change Settings");
		// 40" (101.6 cm): moves of one unit (91.44 cm) are no longer strides
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// The first spinner takes the stride in inches, set as a boxed Integer.
				py3d.ui.SwingDriver.findAll(direction, javax.swing.JSpinner.class).get(0).setValue(Integer.valueOf(40));
			}
		});
		click(button(direction, "Apply"));
		waitClosed(direction);
		settle();
		click(button(clinic, "Apply"));
		waitClosed(clinic);
		settle();

		// 40 inches is 101.6 cm, which is stored as the whole number 102.
		assertEquals(102, p.context.getAuthorization().getVClinicInt("DirectionStride", 0));
		assertTrue(frame.isShowing());
		join("Virtual Clinic - Direction Change Analysis");
		settle();
		assertFalse(cell(13, 4).isHighlighted());
	}
}
