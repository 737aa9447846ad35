/*
 * Drives the Grid Designer from the program's menu, changes the unit, the left divisions and one
 * marker, and saves to a .grd file whose lines are checked. It then applies the change with OK and
 * reopens a designer over the saved file to compare the layout again. Layouts are compared as
 * lists of text lines built by lines(). The test builds its own fixture and tearDown removes the
 * saved file, so nothing carries over to other tests. Reflection helpers reach designer fields
 * that have no public accessor.
 */
package py3d.grid;

import app.drill.board.ColourParser;
import app.theater.ProgramFixture;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The Grid Designer as the Utilities menu opens it over the drill's grid: a changed layout is
 * saved as a .grd file and loaded back with the same values, and OK gives the drill the new grid.
 */
public class GridDesignerTest {

	/**
	 * Built inside the test, so tearDown checks for null in case the build threw first.
	 */
	private ProgramFixture p;
	/**
	 * The .grd the test writes into the layouts folder; tearDown deletes it.
	 */
	private File saved;

	@After
	public void tearDown() throws Exception {
		if (saved != null)
			saved.delete();
		if (p != null)
			p.dispose();
	}

	@Test(timeout = 60000)
	public void savedLayoutLoadsBackAndOkChangesTheDrillsGrid() throws Exception {
		p = ProgramFixture.build();
		onEdt(new Call<Object>() {
			public Object call() {
				p.context.getFileManager().newFile(p.drill);
				return null;
			}
		});
		saved = new File(p.context.getSettings().getLayoutsPath(), "designer-test.grd");
		// Removes a leftover from an earlier run, so the file read after Save holds only what this
		// run wrote.
		saved.delete();

		pressLater(menuItem(p.menuBar, "Grid Designer"));
		final GridDesigner designer = waitForWindow(GridDesigner.class, null);
		// The designer loads its markers after it shows; a layout taken earlier would miss the
		// VTMJ lines.
		waitLoaded(designer);
		final List<String> drillGrid = lines(p.drill.getBoard());
		// Before any change, the designer's layout must match the drill's grid line for line.
		assertEquals(drillGrid, lines(onEdt(new Call<ColourParser>() {
			public ColourParser call() {
				return designer.toLayout();
			}
		})));

		// Meters, 6 steps per 5 meters across, the "10" marker of the left 10-yard line off.
		onEdt(new Call<Object>() {
			public Object call() throws Exception {
				((JComboBox) field(designer, "unitCombo")).setSelectedIndex(1);
				JTextField left = (JTextField) field(designer, "leftDivisionsField");
				left.setText("6");
				// As the field loses the focus.
				for (FocusListener l : left.getFocusListeners())
					l.focusLost(new FocusEvent(left, FocusEvent.FOCUS_LOST));
				// Finds the marker on side 0 at -40 and sends it a click count of 2; the saved
				// file then lists it as "VTMJ -40.0 0", while the +40 marker keeps "1".
				for (int i = 0; i < designer.gridLines.size(); i++) {
					Marker m = (Marker) designer.gridLines.elementAt(i);
					if ((m.getSide() == 0) && (m.getValue() == -40f))
						m.dispatchEvent(new MouseEvent(m, MouseEvent.MOUSE_CLICKED, 0, 0, 4, 4, 2, false, MouseEvent.BUTTON1));
				}
				// Pointing layoutPath at the test file makes Save write there.
				setField(designer, "layoutPath", saved.getPath());
				click(button(designer, "Save"));
				return null;
			}
		});
		List<String> file = lines(new ColourParser(saved.getPath()));
		assertEquals("UNIT 1 0", file.get(0));
		// Unit index 1 gives "UNIT 1 0"; the GRID line starts with the 6 typed into the left
		// divisions field.
		assertTrue(file.get(1), file.get(1).startsWith("GRID 6 5 8 5 "));
		assertTrue(file.contains("VTMJ -40.0 0"));
		assertTrue(file.contains("VTMJ 40.0 1"));
		// The edits change lines in place; none are added or removed.
		assertEquals(drillGrid.size(), file.size());

		onEdt(new Call<Object>() {
			public Object call() {
				// The button is looked up by its exact text, spaces included.
				button(designer, "  OK  ").doClick();
				return null;
			}
		});
		waitHidden(designer);
		// After OK the drill's board holds exactly the saved lines.
		assertEquals(file, lines(p.drill.getBoard()));

		// Loading the saved file shows the same layout again.
		final ColourParser load = new ColourParser(saved.getPath());
		// Built and shown on the event thread, given the parser of the saved file instead of the
		// drill's grid.
		later(new Runnable() {
			public void run() {
				new GridDesigner(p.frame, p.context, load).setVisible(true);
			}
		});
		final GridDesigner loaded = waitForWindow(GridDesigner.class, null);
		waitLoaded(loaded);
		List<String> again = lines(onEdt(new Call<ColourParser>() {
			public ColourParser call() {
				// The layout is taken before dispose, in the same event-thread call.
				ColourParser layout = loaded.toLayout();
				loaded.dispose();
				return layout;
			}
		}));
		assertEquals(file, again);
	}

	/** Waits for the designer's delayed load of its layout (its markers). */
	private static void waitLoaded(final GridDesigner designer) throws Exception {
		// Ten-second deadline, polling every 100 ms; the layout counts as loaded once any line
		// contains "VTMJ".
		long end = System.currentTimeMillis() + 10000;
		while (!lines(onEdt(new Call<ColourParser>() {
			public ColourParser call() {
				return designer.toLayout();
			}
		})).toString().contains("VTMJ")) {
			assertTrue("layout not loaded", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	private static List<String> lines(ColourParser layout) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < layout.size(); i++)
			lines.add(layout.getLine(i));
		return lines;
	}

	/** The designer's buttons act on a mouse click. */
	private static void click(AbstractButton b) {
		// dispatchEvent delivers the click to the button's mouse listeners; doClick would fire
		// only its action listeners.
		b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 4, 4, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not its superclasses, so the field
	 * must be declared there.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void setField(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
