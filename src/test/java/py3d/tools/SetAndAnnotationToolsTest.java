package py3d.tools;

import app.drill.toolbar.ToolButton;
import app.layout.Callout;
import app.layout.Cell;
import app.layout.Connector;
import app.layout.Element;
import app.layout.PageCode;
import app.layout.PropertyVector;
import app.layout.TextBox;
import game.field.Point2F;
import py3d.dialog.CountEditorDialog;
import py3d.ui2.StrideDistancePanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The traditional tool set, started by its toolbar buttons on a span of two page tabs, and the
 * annotation tools, started by their Tools menu items or buttons, on a drill built as the user
 * builds it.
 */
public class SetAndAnnotationToolsTest extends StageTestBase {

	/**
	 * Four performers in a line on count 0 (ids 1 to 4 from x -15 to 15), eight counts inserted
	 * after it with the Count Editor, a page tab placed on count 8, the span 0 to 8 chosen on the
	 * count track and the four selected.
	 */
	private void twoTabs() throws Exception {
		drawLine(4, -15, 0, 15, 0);
		onEdt(new Call<Object>() {
			public Object call() {
				p.view.getToolPanel().selectCount(0);
				return null;
			}
		});
		pressLater(menuItem(p.menuBar, "Count Editor"));
		// The drill is not saved: the Count Editor asks first, and goes on without saving.
		final JDialog ask = waitForWindow(JDialog.class, "Count Editor");
		onEdt(new Call<Object>() {
			public Object call() {
				button(ask, "No").doClick();
				return null;
			}
		});
		waitHidden(ask);
		final CountEditorDialog insert = waitForWindow(CountEditorDialog.class, "Count Editor");
		onEdt(new Call<Object>() {
			public Object call() {
				findAll(insert, JTextField.class).get(0).setText("8");
				findAll(insert, JTextField.class).get(1).setText("0");
				button(insert, "Apply").doClick();
				return null;
			}
		});
		waitHidden(insert);
		onEdt(new Call<Object>() {
			public Object call() {
				p.drill.updateItem(8);
				p.view.getToolPanel().selectCount(0);
				p.view.getToolPanel().setCountLimit(1, true);
				return null;
			}
		});
		selectAll();
	}

	private <T extends ToolButton> T tool(Class<T> type) throws Exception {
		for (Object b : p.view.getToolBar().getButtons())
			if (type.isInstance(b))
				return type.cast(b);
		throw new AssertionError("no " + type.getSimpleName() + " on the toolbar");
	}

	/** A press of the first mouse button on the tool's toolbar button. */
	private void startTool(Class<? extends ToolButton> type) throws Exception {
		final ToolButton t = tool(type);
		onEdt(new Call<Object>() {
			public Object call() {
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
					t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
		assertTrue(type.getSimpleName() + " starts", t.isSelected());
	}

	/** The route typed in the Route field, as the keys typed there do. */
	private void route(final String text) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				for (JTextField f : findAll(panel(), JTextField.class))
					if (f.getText().startsWith("FM8")) {
						f.setText(text);
						for (KeyListener l : f.getKeyListeners())
							l.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_4, '4'));
						return null;
					}
				fail("no route field");
				return null;
			}
		});
	}

	private Cell cell(int count, int id) {
		return p.drill.findCell((short) id, count);
	}

	private static void assertNear(float x, float y, Cell cell) {
		assertEquals(x, cell.position.x, 0.01f);
		assertEquals(y, cell.position.y, 0.01f);
	}

	@Test(timeout = 60000)
	public void sequentialPushStartsEachNextPerformerTwoCountsLater() throws Exception {
		start();
		twoTabs();
		startTool(SequentialPushTool.class);
		drag(-15, 0, -15, 8);
		press("Accept");
		float end = cell(8, 1).position.y;
		assertEquals(8f, end, 0.2f);
		for (int count = 0; count <= 8; count++)
			for (int id = 1; id <= 4; id++) {
				// Performer id steps off 2 * (id - 1) counts after the first, at the same pace.
				float moved = Math.max(0, count - 2 * (id - 1)) * end / 8;
				assertNear(-25 + id * 10, moved, cell(count, id));
			}
		// Once the tool is left, the selection reports its changes again.
		choose("Pointer Selection");
		click(0, -30);
		assertFalse(tool(SequentialPushTool.class).isEnabled());
		selectAll();
		assertTrue(tool(SequentialPushTool.class).isEnabled());
	}

	@Test(timeout = 60000)
	public void sequentialPushMovesTheFirstPerformerToTheTypedDistance() throws Exception {
		start();
		twoTabs();
		startTool(SequentialPushTool.class);
		drag(-15, 0, -15, 8);
		// 4 typed in the Distance field, as the release of its key sends it.
		onEdt(new Call<Object>() {
			public Object call() throws Exception {
				Field f = StrideDistancePanel.class.getDeclaredField("distanceField");
				f.setAccessible(true);
				JTextField distance = (JTextField) f.get(findAll(panel(), StrideDistancePanel.class).get(0));
				distance.setText("4");
				for (KeyListener l : distance.getKeyListeners())
					l.keyReleased(new KeyEvent(distance, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_4, '4'));
				return null;
			}
		});
		press("Accept");
		assertNear(-15, 4, cell(8, 1));
	}

	@Test(timeout = 60000)
	public void counterMarchTurnsAtTheMarkAndMarchesBack() throws Exception {
		start();
		twoTabs();
		startTool(CounterMarchTool.class);
		// The first performer's mark two units ahead: the line marches there, flanks left for two
		// steps and flanks left again, back the way it came.
		drag(-15, 0, -15, 2);
		press("Accept");
		for (int id = 1; id <= 4; id++) {
			float x = -25 + id * 10;
			assertNear(x, 1.875f, cell(3, id));
			assertNear(x + 1.25f, 1.875f, cell(5, id));
			assertNear(x + 1.25f, 0f, cell(8, id));
		}
	}

	@Test(timeout = 60000)
	public void paradeGateSwingsTheLineAboutItsPivot() throws Exception {
		start();
		twoTabs();
		startTool(ParadeGateTool.class);
		// The last performer is the pivot, its gate line two units ahead.
		drag(15, 0, 15, 2);
		press("Accept");
		for (int id = 1; id <= 4; id++)
			assertNear(-25 + id * 10, 1.875f, cell(3, id));
		Point2F pivot = cell(8, 4).position;
		assertEquals(15f, pivot.x, 0.01f);
		assertEquals(1.875f, pivot.y, 0.01f);
		// Past the line the others swing about the pivot, keeping their distances, as one line.
		Point2F arm = cell(8, 3).position.minus(pivot);
		assertTrue(arm.y > 1);
		for (int id = 1; id <= 3; id++) {
			Point2F p = cell(8, id).position;
			assertEquals(10f * (4 - id), p.distanceTo(pivot), 0.01f);
			assertEquals(arm.x * (4 - id), p.x - pivot.x, 0.01f);
			assertEquals(arm.y * (4 - id), p.y - pivot.y, 0.01f);
		}
	}

	@Test(timeout = 60000)
	public void traditionalRouteStaggersMarchesAndFlanks() throws Exception {
		start();
		twoTabs();
		startTool(TraditionalTool.class);
		drag(-15, 0, -15, 2);
		route("ST2/FM4/RF4");
		press("Accept");
		// The first marches to its mark (three counts), four counts forward, then flanks right;
		// each next one steps off two counts later.
		assertNear(-15, 4.375f, cell(7, 1));
		assertNear(-15.625f, 4.375f, cell(8, 1));
		assertNear(-5, 0, cell(2, 2));
		assertNear(-5, 3.75f, cell(8, 2));
		assertNear(5, 2.5f, cell(8, 3));
		assertNear(15, 0, cell(6, 4));
		assertNear(15, 1.25f, cell(8, 4));
	}

	@Test(timeout = 60000)
	public void traditionalSpacingWithoutCountStepsOffTogether() throws Exception {
		start();
		twoTabs();
		startTool(TraditionalTool.class);
		drag(-15, 0, -15, 2);
		route("ST/FM4/RF4");
		press("Accept");
		// A spacing with no count staggers nothing: all four march, then flank, together.
		for (int id = 1; id <= 4; id++) {
			float x = -25 + id * 10;
			assertNear(x, 4.375f, cell(7, id));
			assertNear(x - 0.625f, 4.375f, cell(8, id));
		}
	}

	@Test(timeout = 60000)
	public void patternsToolMarchesTheRoute() throws Exception {
		start();
		twoTabs();
		startTool(TraditionalTool2.class);
		drag(-15, 0, -15, 2);
		route("FM4/LF3");
		press("Accept");
		// To the mark (three counts), four forward, then a left flank.
		for (int id = 1; id <= 4; id++) {
			float x = -25 + id * 10;
			assertNear(x, 4.375f, cell(7, id));
			assertNear(x + 0.625f, 4.375f, cell(8, id));
		}
	}

	@Test(timeout = 60000)
	public void routeToolsSaveACycledSlopeAndCopyTheShownRoute() throws Exception {
		start();
		twoTabs();
		for (Class<? extends ToolButton> type : new Class[] {TraditionalTool.class, TraditionalTool2.class}) {
			startTool(type);
			// The star button moves "Forward 8" from No Slope to 22.5 degrees; Save may store it.
			press("*");
			final JTextField route = onEdt(new Call<JTextField>() {
				public JTextField call() {
					assertTrue(button(panel(), "Save").isEnabled());
					for (JTextField f : findAll(panel(), JTextField.class))
						if (f.getText().startsWith("FM8"))
							return f;
					return null;
				}
			});
			pressLater(button(panel(), "Copy"));
			final JDialog ask = waitForWindow(JDialog.class, "Input");
			onEdt(new Call<Object>() {
				public Object call() {
					findAll(ask, JTextField.class).get(0).setText("Copy of Forward 8");
					button(ask, "OK").doClick();
					return null;
				}
			});
			waitHidden(ask);
			// The copy, selected under its new name, shows the route and slope it was made from.
			onEdt(new Call<Object>() {
				public Object call() {
					assertEquals("FM8/", route.getText());
					for (JComboBox c : findAll(panel(), JComboBox.class))
						assertEquals(c.getItemCount() == 7 ? "22.5 degree" : "Copy of Forward 8", c.getSelectedItem());
					return null;
				}
			});
		}
	}

	/** The elements stored on the count. */
	private PropertyVector stored(int count) {
		return p.drill.getPropertyVector(count);
	}

	private void open(String item, Class<? extends ToolButton> type) throws Exception {
		if (item != null)
			choose(item);
		else
			startTool(type);
		assertTrue(tool(type).isSelected());
	}

	/**
	 * Draws two elements with the tool, accepts; then deletes the first and drags the second by its
	 * upper left corner, accepts, leaves the tool; saves and opens the drill again. The element
	 * left on the given count is returned.
	 */
	private Element addEditDelete(String item, Class<? extends ToolButton> type, int count, float[] pickFirst) throws Exception {
		open(item, type);
		click(-10, -10);
		click(10, 0);
		click(20, 10);
		click(30, 15);
		press("Accept");
		assertEquals(2, stored(count).size());
		short kept = stored(count).getProperty(1).getId();

		open(item, type);
		click(pickFirst[0], pickFirst[1]);
		press("Delete");
		drag(20, 10, 25, 15);
		press("Accept");
		choose("Pointer Selection");
		open(item, type);
		choose("Pointer Selection");
		assertEquals(1, stored(count).size());

		saveAndOpen();
		assertEquals(1, stored(count).size());
		Element e = stored(count).getProperty(0);
		assertEquals(kept, e.getId());
		return e;
	}

	/** Saves the drill to a file of its own and opens that file again. */
	private void saveAndOpen() throws Exception {
		final File dir = new File(System.getProperty("java.io.tmpdir"), "annotations" + System.nanoTime());
		dir.mkdirs();
		assertTrue(onEdt(new Call<Boolean>() {
			public Boolean call() {
				p.drill.setFilePath(new File(dir, "Annotated.3dj").getPath());
				return p.context.getFileManager().saveOrSaveAs(p.drill)
					&& p.context.getFileManager().reopenFile(p.drill);
			}
		}));
	}

	private static void assertPoint(float x, float y, Point2F p) {
		assertEquals(x, p.x, 0.01f);
		assertEquals(y, p.y, 0.01f);
	}

	@Test(timeout = 60000)
	public void textBoxesAreAddedEditedDeletedAndKeptInTheFile() throws Exception {
		start();
		TextBox box = (TextBox) addEditDelete("Text", TextTool2.class, 0, new float[] {0, -5});
		assertPoint(25, 15, box.corners[0]);
		assertPoint(35, 20, box.corners[1]);
		assertEquals(0, stored(1).size());

		// The box picked again and typed in: its text is stored and kept in the file.
		final TextTool2 text = tool(TextTool2.class);
		choose("Text");
		click(30, 17);
		onEdt(new Call<Object>() {
			public Object call() throws Exception {
				Field pane = TextTool2.class.getDeclaredField("textPane");
				pane.setAccessible(true);
				((JTextPane) pane.get(text)).setText("Opening set");
				return null;
			}
		});
		press("Accept");
		saveAndOpen();
		assertEquals(1, stored(0).size());
		assertEquals("Opening set\n", ((TextBox) stored(0).getProperty(0)).getText());
	}

	@Test(timeout = 60000)
	public void basicLicenceTextToolKeepsItsBoxes() throws Exception {
		start("/tools/basic-settings.txt");
		TextBox box = (TextBox) addEditDelete("Text", TextTool.class, 0, new float[] {0, -5});
		assertPoint(25, 15, box.corners[0]);
		assertPoint(35, 20, box.corners[1]);
	}

	/** What typing in the text tool's docked editor pane does. */
	private void type(final Class<? extends ToolButton> type, final String text) throws Exception {
		final ToolButton t = tool(type);
		onEdt(new Call<Object>() {
			public Object call() throws Exception {
				Field pane = type.getDeclaredField("textPane");
				pane.setAccessible(true);
				((JTextPane) pane.get(t)).setText(text);
				return null;
			}
		});
	}

	private String typed(final Class<? extends ToolButton> type) throws Exception {
		final ToolButton t = tool(type);
		return onEdt(new Call<String>() {
			public String call() throws Exception {
				Field pane = type.getDeclaredField("textPane");
				pane.setAccessible(true);
				return ((JTextPane) pane.get(t)).getText();
			}
		});
	}

	@Test(timeout = 60000)
	public void basicLicenceTextToolKeepsTheOpenBoxTextWhenATemplateIsUsed() throws Exception {
		start("/tools/basic-settings.txt");
		File file = new File(p.context.getSettings().getTemplatePath("Closer.txtt"));
		file.getParentFile().mkdirs();
		TextBox template = new TextBox();
		template.corners[0] = new Point2F(20, 10);
		template.corners[1] = new Point2F(30, 15);
		template.setText("Closing set");
		template.saveTemplate(file.getPath());
		try {
			open("Text", TextTool.class);
			click(-10, -10);
			click(10, 0);
			type(TextTool.class, "Opening set");
			press("Use");
			press("Accept");
		} finally {
			file.delete();
		}
		assertEquals(2, stored(0).size());
		assertEquals("Opening set", ((TextBox) stored(0).getProperty(0)).getText().trim());
	}

	@Test(timeout = 60000)
	public void textToolOpensABoxClickedBeforeTheNewBoxHasItsSecondCorner() throws Exception {
		start();
		open("Text", TextTool2.class);
		click(-10, -10);
		click(10, 0);
		type(TextTool2.class, "Opening set");
		press("Accept");
		open("Text", TextTool2.class);
		click(20, 10);
		// Inside the first box while the new one has one corner: the first box opens with its text.
		click(0, -5);
		assertEquals("Opening set", typed(TextTool2.class).trim());
	}

	@Test(timeout = 60000)
	public void arrowsAreAddedEditedDeletedAndKeptInTheFile() throws Exception {
		start();
		PageCode arrow = (PageCode) addEditDelete("Arrow", ArrowTool.class, 0, new float[] {-10, -10});
		// The drag moves the arrow's start only.
		assertPoint(25, 15, arrow.parts[0]);
		assertPoint(30, 15, arrow.parts[2]);
		assertEquals(0, stored(1).size());
	}

	@Test(timeout = 60000)
	public void propsAreAddedEditedDeletedOnEveryCountAndKeptInTheFile() throws Exception {
		start();
		Connector prop = (Connector) addEditDelete("Props", PropsTool.class, 0, new float[] {-10, -10});
		assertPoint(25, 15, prop.ends[0]);
		assertPoint(35, 20, prop.ends[1]);
		assertEquals(1, stored(5).size());
		assertEquals(prop.getId(), stored(5).getProperty(0).getId());
	}

	@Test(timeout = 60000)
	public void floorCoverLeftWithOneCornerGetsItsSecondWhenTheToolIsBack() throws Exception {
		start();
		open(null, FloorCoverTool.class);
		click(0, 0);
		press("Accept");
		choose("Pointer Selection");
		open(null, FloorCoverTool.class);
		click(10, 5);
		press("Accept");
		choose("Pointer Selection");
		assertEquals(1, stored(0).size());
		Callout cover = (Callout) stored(0).getProperty(0);
		assertPoint(0, 0, cover.points[0]);
		assertPoint(10, 5, cover.points[1]);
	}

	@Test(timeout = 60000)
	public void floorCoversAreAddedEditedDeletedOnEveryCountAndKeptInTheFile() throws Exception {
		start();
		Callout cover = (Callout) addEditDelete(null, FloorCoverTool.class, 0, new float[] {0, -5});
		assertPoint(25, 15, cover.points[0]);
		assertPoint(35, 20, cover.points[1]);
		assertEquals(1, stored(5).size());
	}
}
