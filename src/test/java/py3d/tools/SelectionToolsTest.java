/*
 * Drives the stage tools, the selection history, the helper prompts and the text template lists
 * through the same events a user makes, then checks the state they leave behind. Helpers build
 * synthetic mouse events at field points or canvas pixels and dispatch them to the stage canvas
 * inside onEdt. Other helpers read back the selected ranks, console labels, painted pixels and
 * private fields reached by reflection. Most tests first draw a line of 8 performers from x -20 to
 * 20 on y 0, so that x(r) gives the field position of each rank. Each test calls start(), or
 * builds p itself, before any helper uses p or the canvas.
 */
package py3d.tools;

import app.board.canvas.BoardCanvas;
import app.drill.toolbar.ToolButton;
import app.layout.CastList;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.PageList;
import app.layout.TextBox;
import app.license.IniFile;
import app.theater.ProgramFixture;
import app.theater.TheaterView;
import app.ui.tabs.Anchor;
import app.ui.tabs.CountTrackView;

import game.field.Point2F;

import py3d.history.SelectionHistoryPanel;
import py3d.stage.MeasureOverlay;
import py3d.stage.StageWindow;
import py3d.stage.StrideZonePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The selection tools, the stage controls, the selection history, the helper prompts and the text
 * templates, as the user starts them from the menus, the stage and the panels.
 */
public class SelectionToolsTest extends StageTestBase {

	/** A mouse event on the stage at the field point, with the given modifier keys held. */
	private void mouse(final int id, final float x, final float y, final int keys) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				// Field coordinates go through the editor view's current transform, so the same
				// field point lands on the same performer after the grid is shifted or zoomed.
				Point at = p.editor.view.toScreen(new Point2F(x, y));
				// Only drag events carry BUTTON1_DOWN_MASK, as a real drag does while the button
				// is held; for example Shift on a drag gives Shift plus button 1, while a press or
				// release keeps just Shift.
				int mods = keys | ((id == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0);
				// Every event reports button 1, a click count of 1 and no popup trigger, whatever
				// its id.
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), mods, at.x, at.y, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
	}

	/**
	 * A press and a release at one point with nothing dragged between them, which the tools treat
	 * as a click.
	 */
	private void click(float x, float y, int keys) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, keys);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, keys);
	}

	/** The ranks (1..8 along the line) of the selected performers, in selection order. */
	private List<Integer> selected() throws Exception {
		return onEdt(new Call<List<Integer>>() {
			public List<Integer> call() {
				List<Integer> ranks = new ArrayList<Integer>();
				// Ranks are read in the index order of selectedNodes, so the assertions compare
				// lists in selection order, not sorted order.
				for (int i = 0; i < p.editor.selectedNodes.size(); i++)
					ranks.add((int) p.editor.selectedNodes.getCell(i).getRank());
				return ranks;
			}
		});
	}

	/**
	 * With no arguments it gives the empty list, which is what selected() returns when nothing is
	 * picked.
	 */
	private static List<Integer> ranks(int... r) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i : r)
			l.add(i);
		return l;
	}

	/** x of the performer of rank r on the line of 8 from -20 to 20. */
	private static float x(int r) {
		// Neighbours are 40/7 ≈ 5.71 apart: x(1) = -20, x(2) ≈ -14.29, x(8) = -20 + 7 * 40/7 = 20.
		return -20 + (r - 1) * 40f / 7;
	}

	@Test(timeout = 60000)
	public void pointerClickPicksCtrlTogglesShiftAdds() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		choose("Pointer Selection");
		click(x(2), 0, 0);
		assertEquals(ranks(2), selected());
		// Shift adds rank 5 after rank 2.
		click(x(5), 0, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(ranks(2, 5), selected());
		// Ctrl on a performer that is not selected adds it as well.
		click(x(7), 0, InputEvent.CTRL_DOWN_MASK);
		assertEquals(ranks(2, 5, 7), selected());
		// Ctrl on a selected performer removes it, and the others keep their order.
		click(x(2), 0, InputEvent.CTRL_DOWN_MASK);
		assertEquals(ranks(5, 7), selected());
		// A plain click replaces; a plain click on empty ground clears.
		click(x(3), 0, 0);
		assertEquals(ranks(3), selected());
		// Shift on empty ground ten units above the line leaves the selection as it is.
		click(x(3), 10, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(ranks(3), selected());
		click(x(3), 10, 0);
		assertEquals(ranks(), selected());
	}

	/**
	 * One press, four drag events at each quarter of the way, then a release at the end; from (0,
	 * 0) to (8, 4) the drags fall at (2, 1), (4, 2), (6, 3) and (8, 4).
	 */
	private void drag(float x1, float y1, float x2, float y2, int keys) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, keys);
		for (int i = 1; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, keys);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, keys);
	}

	/** The text of the first label of the console starting with the given text. */
	private String label(final String start) throws Exception {
		return onEdt(new Call<String>() {
			public String call() {
				// Only labels under the edit view are searched; a null result means no label had
				// the prefix, which assertNotNull checks.
				for (JLabel l : findAll(p.view.getEditView(), JLabel.class))
					if ((l.getText() != null) && l.getText().startsWith(start))
						return l.getText();
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void boxSelectionAddsTheEnclosedPerformersAndReportsTheirSpacing() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		choose("Box Selection");
		// The box runs from one unit left of rank 2 to one unit right of rank 4, and 3 units above
		// and below the line. Since neighbours are about 5.71 apart, it holds ranks 2 to 4 only.
		drag(x(2) - 1, -3, x(4) + 1, 3, 0);
		assertEquals(ranks(2, 3, 4), selected());
		// Shift keeps the earlier box.
		drag(x(7) - 1, -3, x(8) + 1, 3, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(ranks(2, 3, 4, 7, 8), selected());
		// A plain box replaces the selection, which is why only ranks 1 and 2 are left.
		drag(x(1) - 1, -3, x(2) + 1, 3, 0);
		assertEquals(ranks(1, 2), selected());
		// The expected average interval is one neighbour spacing, 40/7 field units, times the
		// view's xScale, formatted to two decimals. The label is cut at " (" so only the leading
		// part is compared.
		assertEquals("Avg Int: " + new DecimalFormat("0.00").format(40f / 7 * p.editor.view.xScale) + " stp", label("Avg Int").split(" \\(")[0]);
	}

	/** A press on the tool's toolbar button, as the user clicks it. */
	private void pressTool(final Class<?> type) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				// Only the first button that is an instance of the tool class gets the press.
				for (Object b : p.view.getToolBar().getButtons())
					if (type.isInstance(b)) {
						Component c = (Component) b;
						// A press at (2, 2) inside the button is enough to start the tool; no
						// release is sent.
						c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
						return null;
					}
				// fail throws, so the return after it is only there for the compiler.
				fail("no " + type.getSimpleName() + " on the toolbar");
				return null;
			}
		});
	}

	/** The performer of the given rank on the line, as the drill holds it at count 0. */
	private Cell performer(int rank) throws Exception {
		// Gives the first cell with the rank, or null when none has it.
		for (Cell c : cells())
			if (c.getRank() == rank)
				return c;
		return null;
	}

	@Test(timeout = 60000)
	public void setReferenceTogglesAndClearsReferencePoints() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		pressTool(SetReferenceTool.class);
		click(x(3), 0, 0);
		click(x(5), 0, 0);
		// A second click on rank 5 turns its reference off again, so only ranks 3 and 6 are
		// references once accepted.
		click(x(5), 0, 0);
		click(x(6), 0, 0);
		press("Accept");
		for (int r = 1; r <= 8; r++)
			assertEquals("rank " + r, (r == 3) || (r == 6), performer(r).isReference());
		// Clear takes every reference point of the count away.
		pressTool(SetReferenceTool.class);
		// Clear then Accept, with no clicks, leaves all 8 performers without a reference.
		press("Clear");
		press("Accept");
		for (int r = 1; r <= 8; r++)
			assertFalse("rank " + r, performer(r).isReference());
	}

	@Test(timeout = 60000)
	public void lassoSelectsThePerformersInsideTheDrawnLoop() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		choose("Lasso Selection");
		lasso(2, 4, 0);
		assertEquals(ranks(2, 3, 4), selected());
		// A new lasso replaces the selection; with Shift held it adds to it.
		lasso(6, 7, 0);
		assertEquals(ranks(6, 7), selected());
		// The Shift lasso appends rank 1 after 6 and 7, so the earlier members stay first.
		lasso(1, 1, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(ranks(6, 7, 1), selected());
	}

	/** A loop drawn around the performers of ranks first..last, with the given keys held. */
	private void lasso(int first, int last, int keys) throws Exception {
		// Four corners of a box around ranks first..last, 3 units above and below the line, then a
		// fifth point a unit short of the start, so the drawn loop is left open.
		float[][] loop = { { x(first) - 1, -3 }, { x(last) + 1, -3 }, { x(last) + 1, 3 }, { x(first) - 1, 3 }, { x(first) - 1, -2 } };
		mouse(MouseEvent.MOUSE_PRESSED, loop[0][0], loop[0][1], keys);
		for (int i = 1; i < loop.length; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, loop[i][0], loop[i][1], keys);
		// The release is at the fifth point, where the last drag ended.
		mouse(MouseEvent.MOUSE_RELEASED, loop[4][0], loop[4][1], keys);
	}

	/** Names, labels and symbols for the line's performers, as the performer dialog sets them. */
	private void cast(final String[] names, final String symbols) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				CastList cast = p.drill.getCastList();
				PageList page = p.drill.getPageList(0);
				for (int i = 0; i < page.size(); i++) {
					Cell c = page.getCell(i);
					// A cell with no cast member by its id gets a new member, so the names apply
					// on a fresh drill too.
					CastMember m = cast.findMember(c.getId());
					if (m == null) {
						m = new CastMember(c.getId());
						cast.addMember(m);
					}
					// names and symbols are indexed by rank - 1, so each needs at least 8 entries
					// for the line of 8.
					m.setName(names[c.getRank() - 1]);
					m.setLabel("" + c.getRank());
					m.symbol = symbols.charAt(c.getRank() - 1);
					// The symbol is also copied onto the cell, because matching by symbol may read
					// it from either place.
					c.symbol = m.symbol;
				}
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void selectByProfileIncludesAndExcludesByNameSymbolAndColour() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		// Ann is at ranks 2 and 6; ranks 1 to 4 have symbol X and ranks 5 to 8 have O.
		cast(new String[] { "Bob", "Ann", "Bob", "Bob", "Bob", "Ann", "Bob", "Bob" }, "XXXXOOOO");
		choose("Select by Profile");
		// A click on a performer shows its profile and leaves the performers as they are.
		click(x(3), 0, 0);
		assertEquals(8, (int) onEdt(new Call<Integer>() {
			public Integer call() {
				return p.editor.getSegmentSize();
			}
		}));
		press("All");
		assertEquals(8, selected().size());
		press("Clear");
		assertEquals(ranks(), selected());
		onEdt(new Call<Object>() {
			public Object call() {
				// The name goes to the tool panel as the panel's typed-name field would send it.
				panel().addString("NameTyped", "Ann");
				return null;
			}
		});
		press("Include");
		assertEquals(ranks(2, 6), selected());
		onEdt(new Call<Object>() {
			public Object call() {
				panel().addString("SymbolTyped", "O");
				return null;
			}
		});
		// Excluding symbol O drops rank 6, which lies in 5..8, and keeps rank 2.
		press("Exclude");
		assertEquals(ranks(2), selected());
		assertNotNull(label("1 of 8 positions selected"));
		press("Clear");
		onEdt(new Call<Object>() {
			public Object call() {
				// All 8 performers share the colour of segment 0, so including by it selects the
				// whole line.
				panel().addObject("ColorPicked", p.editor.getColorOf(p.editor.getSegment(0)));
				return null;
			}
		});
		press("Include");
		assertEquals(8, selected().size());
	}

	private void send(final String name, final String text) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				// A null text sends a bare placeholder for the name, as a button in the panel
				// does, instead of a typed value.
				if (text == null)
					panel().addPlaceholder(name);
				else
					panel().addString(name, text);
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void spotlightPicksOnePerformerByClickNameOrLabel() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		cast(new String[] { "Cy", "Ann", "Bob", "Dee", "Eve", "Fay", "Gus", "Hal" }, "XXXXOOOO");
		choose("Spotlight a Performer");
		click(x(4), 0, 0);
		assertEquals(ranks(4), selected());
		// The lower-case "eve" still picks Eve at rank 5.
		send("NameTyped", "eve");
		assertEquals(ranks(5), selected());
		send("LabelTyped", "7");
		assertEquals(ranks(7), selected());
		// A symbol and a label: the performer with both.
		send("LabelTyped", "O6");
		assertEquals(ranks(6), selected());
		send("Clear", null);
		assertEquals(ranks(), selected());
		// Performer 4 six yards up on count 8: between the anchors 0 and 8 its bridge joins its
		// two spots, drawn once it is spotlighted.
		onEdt(new Call<Object>() {
			public Object call() {
				PageList count8 = p.drill.getPageList(8);
				for (int i = 0; i < count8.size(); i++)
					if (count8.getCell(i).getRank() == 4)
						count8.getCell(i).position = new Point2F(x(4), 6);
				CountTrackView track = findAll(p.view.getToolPanel(), CountTrackView.class).get(0);
				track.anchorFor(Anchor.SIDE_LEFT).setPosition(0);
				track.anchorFor(Anchor.SIDE_RIGHT).setPosition(8);
				return null;
			}
		});
		// The click is at the performer's count 8 spot.
		click(x(4), 6, 0);
		assertEquals(ranks(4), selected());
		// y = 3 is halfway between the spots at y 0 and y 6, where the bridge is painted light
		// gray.
		assertEquals(Color.lightGray.getRGB(), stagePixel(x(4), 3));
		send("BridgeNone", null);
		// After BridgeNone that midpoint is painted another colour.
		assertTrue(Color.lightGray.getRGB() != stagePixel(x(4), 3));
		choose("Remove Spotlight");
		assertFalse(p.view.getToolBar().findButton("SpotlightTool").isSelected());
	}

	/** The colour the stage paints at the field point. */
	private int stagePixel(final float x, final float y) throws Exception {
		return onEdt(new Call<Integer>() {
			public Integer call() {
				// The canvas is painted into an offscreen RGB image of its own size. The field
				// point must convert to a pixel inside the canvas, or getRGB throws.
				BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				canvas.paint(g);
				g.dispose();
				Point at = p.editor.view.toScreen(new Point2F(x, y));
				return image.getRGB(at.x, at.y);
			}
		});
	}

	/** The table of the selection history panel with the given number of columns (4: past, 2: favourites). */
	private JTable historyTable(final int columns) throws Exception {
		// historyView is private, so it is read by reflection. The past and favourite tables are
		// told apart only by their column counts.
		final SelectionHistoryPanel h = (SelectionHistoryPanel) field(p.view, TheaterView.class, "historyView");
		return onEdt(new Call<JTable>() {
			public JTable call() {
				for (JTable t : findAll(h, JTable.class))
					if (t.getColumnCount() == columns)
						return t;
				return null;
			}
		});
	}

	/** A click on the button of the given cell of a history table. */
	private void pressCell(final JTable table, final int row, final int column) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				// editCellAt installs the cell's editor, and that editor must be a button for the
				// cast and click to work.
				table.editCellAt(row, column);
				((AbstractButton) table.getEditorComponent()).doClick();
				return null;
			}
		});
	}

	private void pickRow(final JTable table, final int row) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				// One row is selected in the selection model, as a click on that row would select
				// it.
				table.getSelectionModel().setSelectionInterval(row, row);
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void historySelectionRestoresAPastSelectionAndKeepsFavourites() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		choose("Pointer Selection");
		// A drag with the Pointer tool boxes ranks 2 to 4.
		drag(x(2) - 1, -3, x(4) + 1, 3, 0);
		choose("Push");
		// Push drags from rank 2 five units up, moving the selected group.
		drag(x(2), 0, x(2), 5, 0);
		press("Accept");
		choose("Pointer Selection");
		// A click 20 units off the line clears the selection, so the restore that follows can be
		// seen.
		click(x(1), 20, 0);
		assertEquals(ranks(), selected());
		JTable past = historyTable(4);
		JTable favourites = historyTable(2);
		int rows = past.getRowCount();
		assertTrue(rows > 0);
		// The latest past selection: the pushed performers, under the History Selection tool.
		pickRow(past, rows - 1);
		assertEquals(ranks(2, 3, 4), selected());
		assertTrue(onEdt(new Call<Boolean>() {
			public Boolean call() {
				return p.view.getToolBar().findButton("HistorySelTool").isSelected();
			}
		}));
		// Kept as a favourite, picked from there, then dropped.
		pressCell(past, rows - 1, 3);
		assertEquals(1, favourites.getRowCount());
		choose("Pointer Selection");
		click(x(1), 20, 0);
		pickRow(favourites, 0);
		assertEquals(ranks(2, 3, 4), selected());
		// Column 1 of the favourites table holds the button that drops the row.
		pressCell(favourites, 0, 1);
		assertEquals(0, favourites.getRowCount());
		// Dropping the row also ends the table's cell editing.
		assertFalse(favourites.isEditing());
	}

	@Test(timeout = 60000)
	public void keepUncheckedWhileDockedIsSaved() throws Exception {
		// Docked: the history has no floating window yet.
		p = ProgramFixture.build();
		final SelectionHistoryPanel h = (SelectionHistoryPanel) field(p.view, TheaterView.class, "historyView");
		onEdt(new Call<Object>() {
			public Object call() {
				AbstractButton keep = button(h, "Keep this window opened.");
				// Selecting the box first means the doClick turns it off, so the saved value must
				// be false. The getter's default of true would show if nothing had been written.
				keep.setSelected(true);
				keep.doClick();
				return null;
			}
		});
		assertFalse(p.context.getAuthorization().getControlPanelBoolean("SelectionHistoryTool", "StickAround", true));
	}

	/** A mouse event on the stage canvas at the pixel. */
	private void pixel(final int id, final int x, final int y, final int keys) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				// This is the same as mouse(), but it takes canvas pixels instead of field points,
				// for tools that work on the view itself.
				int mods = keys | ((id == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0);
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
	}

	private Point screenOf(final int rank) throws Exception {
		// The cell is found off the event thread; only the conversion to pixels runs inside onEdt.
		final Cell c = performer(rank);
		return onEdt(new Call<Point>() {
			public Point call() {
				return p.editor.view.toScreen(c.position);
			}
		});
	}

	private float scale() throws Exception {
		return onEdt(new Call<Float>() {
			public Float call() {
				return p.editor.view.scale;
			}
		});
	}

	@Test(timeout = 60000)
	public void stageShiftZoomAndCentreMoveTheViewNotThePerformers() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		Point before = screenOf(1);
		float fitted = scale();
		choose("Shift Grid");
		// The drag moves 40 pixels right and 20 down, ending where it is released.
		pixel(MouseEvent.MOUSE_PRESSED, 400, 400, 0);
		pixel(MouseEvent.MOUSE_DRAGGED, 420, 410, 0);
		pixel(MouseEvent.MOUSE_DRAGGED, 440, 420, 0);
		pixel(MouseEvent.MOUSE_RELEASED, 440, 420, 0);
		Point after = screenOf(1);
		// The allowed error is one fitted scale, in pixels.
		assertEquals(before.x + 40, after.x, fitted);
		assertEquals(before.y + 20, after.y, fitted);
		assertAt(x(1), 0, performer(1));
		assertEquals(ranks(), selected());
		choose("Zoom Grid");
		pixel(MouseEvent.MOUSE_PRESSED, 400, 400, 0);
		pixel(MouseEvent.MOUSE_RELEASED, 400, 400, 0);
		// A plain click zooms in by 1.1; a click with Ctrl zooms out by 0.9 of the current scale.
		assertEquals(fitted * 1.1f, scale(), 0.001f);
		pixel(MouseEvent.MOUSE_PRESSED, 400, 400, InputEvent.CTRL_DOWN_MASK);
		pixel(MouseEvent.MOUSE_RELEASED, 400, 400, InputEvent.CTRL_DOWN_MASK);
		assertEquals(fitted * 1.1f * 0.9f, scale(), 0.001f);
		choose("Zoom Grid");
		choose("Center Grid");
		// Centring puts performer 1 back on its first pixel and restores the fitted scale.
		assertEquals(before, screenOf(1));
		assertEquals(fitted, scale(), 0.001f);
	}

	@Test(timeout = 60000)
	public void measuringTapeReportsTheDistanceBetweenTwoPoints() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		choose("Measure");
		Point a = screenOf(1);
		Point b = screenOf(8);
		pixel(MouseEvent.MOUSE_PRESSED, a.x, a.y, 0);
		pixel(MouseEvent.MOUSE_RELEASED, a.x, a.y, 0);
		// Move events with no button held trace the tape's free end, first through the midpoint
		// and then onto rank 8.
		pixel(MouseEvent.MOUSE_MOVED, (a.x + b.x) / 2, b.y, 0);
		pixel(MouseEvent.MOUSE_MOVED, b.x, b.y, 0);
		// 40 yards of 1.6 steps each; the tape takes no performer.
		String tape = label("TAPE: Dist=");
		// The step count is the text between the last "| " and "stps"; for example "... |
		// 12.5stps" gives "12.5".
		String steps = tape.substring(tape.lastIndexOf("| ") + 2, tape.indexOf("stps"));
		assertEquals(40 * p.editor.view.xScale, Float.parseFloat(steps), 0.3f);
		assertEquals(ranks(), selected());
		// A press on the start point puts the tape away.
		pixel(MouseEvent.MOUSE_PRESSED, a.x, a.y, 0);
		assertFalse(p.view.getMainPanel().tapeTool.isChecked());
		// The canvas is cast to MeasureOverlay to reach startPoint, which is null once the tape is
		// put away.
		assertNull(((MeasureOverlay) canvas).startPoint);
	}

	private Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField only finds fields declared on the given class itself, so callers pass
		// the declaring class, such as StageWindow or StrideZonePanel.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test(timeout = 60000)
	public void displayMenuItemsShowAndHideTheStageLayers() throws Exception {
		start();
		String[] items = { "Show Props", "Show Labels", "Show Text", "Show Facing", "Show Stride Zone" };
		String[] flags = { "propsShown", "labelsShown", "textShown", "facingShown", "showZone" };
		for (int i = 0; i < items.length; i++) {
			// The first four flags live on the canvas as a BoardCanvas; the fifth is on the stride
			// zone panel held in the main panel's stageGlass.
			Object owner = (i < 4) ? canvas : field(p.view.getMainPanel(), StageWindow.class, "stageGlass");
			Class<?> type = (i < 4) ? BoardCanvas.class : StrideZonePanel.class;
			// Each item is chosen twice, flipping its flag and then restoring it, so the check
			// does not depend on the starting value.
			boolean shown = (Boolean) field(owner, type, flags[i]);
			choose(items[i]);
			assertEquals(items[i], !shown, field(owner, type, flags[i]));
			assertEquals(items[i], !shown, menuItem(p.menuBar, items[i]).isSelected());
			choose(items[i]);
			assertEquals(items[i], shown, field(owner, type, flags[i]));
		}
		drawLine(2, -20, 0, 20, 0);
		// Both performers are hidden, and Show All must leave none hidden.
		selectAll();
		choose("Hide Selection");
		choose("Show All");
		assertFalse(p.drill.hasHiddenPerformers());
	}

	@Test(timeout = 60000)
	public void strideZoneCirclesTheSelectedPerformersOverTheSpanOfCounts() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		onEdt(new Call<Object>() {
			public Object call() {
				CountTrackView track = findAll(p.view.getToolPanel(), CountTrackView.class).get(0);
				// The anchors at 0 and 8 make a span of 8 counts for the zone.
				track.anchorFor(Anchor.SIDE_LEFT).setPosition(0);
				track.anchorFor(Anchor.SIDE_RIGHT).setPosition(8);
				return null;
			}
		});
		choose("Pointer Selection");
		drag(x(2) - 1, -3, x(3) + 1, 3, 0);
		Object glass = field(p.view.getMainPanel(), StageWindow.class, "stageGlass");
		Area zone = (Area) field(glass, StrideZonePanel.class, "zoneArea");
		// 8 counts at the drill's maximum stride (inches), as a circle about each selected performer.
		float radius = p.drill.maxStride * 8 / 36f * scale();
		// A radius over 4 pixels keeps the tolerance of 2 on the bounds from hiding a missing
		// circle.
		assertTrue(radius > 4);
		Rectangle bounds = zone.getBounds();
		// The zone joins circles about ranks 2 and 3, so x spans from rank 2 minus the radius to
		// rank 3 plus it. Both ranks are on y 0, so rank 2 gives the vertical bounds.
		assertEquals(screenOf(2).x - radius, bounds.getMinX(), 2);
		assertEquals(screenOf(3).x + radius, bounds.getMaxX(), 2);
		assertEquals(screenOf(2).y - radius, bounds.getMinY(), 2);
		assertEquals(screenOf(2).y + radius, bounds.getMaxY(), 2);
		choose("Show Stride Zone");
		// The Area read before the toggle is the one tested, so turning the zone off must empty it
		// in place.
		assertTrue(zone.isEmpty());
	}

	private void chooseLater(final String item) throws Exception {
		// The menu item is found on the event thread but pressed through pressLater. This is used
		// where the press opens a dialog the test then waits for.
		pressLater(onEdt(new Call<AbstractButton>() {
			public AbstractButton call() {
				return menuItem(p.menuBar, item);
			}
		}));
	}

	private void pressIn(final Container w, final String text) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				button(w, text).doClick();
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void helperPromptShowsItsTextUntilTheUserTurnsItOff() throws Exception {
		start();
		// The prompt is turned on first, so choosing Shift Grid shows the helper.
		p.context.getAuthorization().setPromptEnabled("GridShiftTool", true);
		chooseLater("Shift Grid");
		final JDialog helper = waitForWindow(JDialog.class, "Grid Shift");
		String text = onEdt(new Call<String>() {
			public String call() {
				for (JCheckBox box : findAll(helper, JCheckBox.class))
					box.setSelected(true);
				return findAll(helper, JTextArea.class).get(0).getText();
			}
		});
		assertEquals("Drag the field to shift the grid.", text);
		pressIn(helper, "Close");
		assertFalse(p.context.getAuthorization().isPromptEnabled("GridShiftTool"));
		// The menu item's click goes on once the helper closes.
		assertTrue(onEdt(new Call<Boolean>() {
			public Boolean call() {
				// The hand tool is checked only after the helper has closed.
				return p.view.getMainPanel().handTool.isChecked();
			}
		}));
		// Turned off, it no longer shows.
		choose("Shift Grid");
		// Chosen a second time with no helper shown, the item runs at once and unchecks the hand
		// tool it checked before.
		assertFalse(p.view.getMainPanel().handTool.isChecked());
	}

	@Test(timeout = 60000)
	public void helperEditorSavesWhichHelpersShowInContext() throws Exception {
		start();
		chooseLater("Helper Editor");
		final JDialog editor = waitForWindow(JDialog.class, "Helper Editor");
		String text = onEdt(new Call<String>() {
			public String call() {
				JList list = findAll(editor, JList.class).get(0);
				// Picking "Grid Shift" in the list shows that helper's text in a text area, found
				// by its "Drag" prefix.
				for (int i = 0; i < list.getModel().getSize(); i++)
					if ("Grid Shift".equals(list.getModel().getElementAt(i).toString()))
						list.setSelectedIndex(i);
				for (JTextArea area : findAll(editor, JTextArea.class))
					if (area.getText().startsWith("Drag"))
						return area.getText();
				return null;
			}
		});
		assertEquals("Drag the field to shift the grid.", text);
		pressIn(editor, "Show in Context");
		pressIn(editor, "Save");
		// The settings file is read back from disk to check that Save wrote it. GridZoomTool's
		// default of true means a false result can only come from a stored value.
		IniFile saved = new IniFile(ProgramFixture.settingsFile().getPath());
		assertTrue(saved.getBoolean("Prompts", "GridShiftTool", false));
		assertFalse(saved.getBoolean("Prompts", "GridZoomTool", true));
	}

	/** Answers the option pane of the title: the text typed (when given), then the button. */
	private void answer(final String title, final String typed, final String pressed) throws Exception {
		JDialog found = null;
		// Polls up to 200 times, 50 ms apart (about ten seconds), for a showing dialog with the
		// title that holds a JOptionPane.
		for (int i = 0; (found == null) && (i < 200); i++) {
			found = onEdt(new Call<JDialog>() {
				public JDialog call() {
					for (Window w : Window.getWindows())
						if (w.isShowing() && (w instanceof JDialog) && title.equals(((JDialog) w).getTitle())
								&& !findAll((JDialog) w, JOptionPane.class).isEmpty())
							return (JDialog) w;
					return null;
				}
			});
			Thread.sleep(50);
		}
		assertNotNull("no " + title, found);
		final JDialog d = found;
		onEdt(new Call<Object>() {
			public Object call() {
				if (typed != null)
					findAll(d, JTextField.class).get(0).setText(typed);
				button(d, pressed).doClick();
				return null;
			}
		});
		// The method waits for the dialog to close before returning, so the next step sees the
		// result of the answer.
		waitHidden(d);
	}

	private void pressLaterIn(final Container w, final String text) throws Exception {
		pressLater(onEdt(new Call<AbstractButton>() {
			public AbstractButton call() {
				return button(w, text);
			}
		}));
	}

	private List<String> listed(final Container w) throws Exception {
		return onEdt(new Call<List<String>>() {
			public List<String> call() {
				// Only the first JList in the container is read, as the toString of each model
				// entry.
				JList list = findAll(w, JList.class).get(0);
				List<String> l = new ArrayList<String>();
				for (int i = 0; i < list.getModel().getSize(); i++)
					l.add(list.getModel().getElementAt(i).toString());
				return l;
			}
		});
	}

	/** A text box drawn with the Text tool of the licence and typed in, its template list opened. */
	private JDialog templatesOf(final Class<? extends ToolButton> type, final String text, String title)
			throws Exception {
		choose("Text");
		// The two clicks give the new box its corners at (-10, -10) and (10, 0).
		click(-10, -10);
		click(10, 0);
		// The box picked to type in.
		click(0, -5);
		onEdt(new Call<Object>() {
			public Object call() throws Exception {
				// The text is set on every JTextPane field declared on the tool's class, on each
				// toolbar button of that class.
				for (Object b : p.view.getToolBar().getButtons())
					if (type.isInstance(b))
						for (Field f : type.getDeclaredFields())
							if (JTextPane.class.isAssignableFrom(f.getType())) {
								f.setAccessible(true);
								((JTextPane) f.get(b)).setText(text);
							}
				return null;
			}
		});
		// The request is posted with later because it opens the modal template list, which the
		// test then waits for by title.
		later(new Runnable() {
			public void run() {
				panel().addString("Edit Template List", "");
			}
		});
		return waitForWindow(JDialog.class, title);
	}

	@Test(timeout = 60000)
	public void textTemplateEditorAddsSavesAndDeletesTemplateFiles() throws Exception {
		start();
		File file = new File(p.context.getSettings().getTemplatePath("Opener.txtt"));
		// The template file is deleted first, so the check that Add wrote it starts with no file
		// present.
		file.delete();
		final JDialog editor = templatesOf(TextTool2.class, "Opening set", "Text Template Editor");
		pressLaterIn(editor, "Add");
		// Add stores the open box's text under the name typed in the Input dialog.
		answer("Input", "Opener", "OK");
		assertEquals("Opening set", new TextBox(file.getPath()).getText().trim());
		assertTrue(listed(editor).contains("Opener"));
		// Picked, changed and saved over its file.
		final int at = listed(editor).indexOf("Opener");
		onEdt(new Call<Object>() {
			public Object call() {
				JList list = findAll(editor, JList.class).get(0);
				list.setSelectedIndex(at);
				JTextPane pane = findAll(editor, JTextPane.class).get(0);
				// The text is set one letter short, then a typed 't' completes it as "Closing set"
				// and lets the pane report an edit.
				pane.setText("Closing se");
				pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
						KeyEvent.VK_UNDEFINED, 't'));
				return null;
			}
		});
		pressLaterIn(editor, "Save Changes");
		// Saving over the file asks for confirmation in a dialog titled "Text Box Template
		// Editor".
		answer("Text Box Template Editor", null, "Yes");
		assertEquals("Closing set", new TextBox(file.getPath()).getText().trim());
		// Picked again, deleted.
		onEdt(new Call<Object>() {
			public Object call() {
				findAll(editor, JList.class).get(0).setSelectedIndex(at);
				return null;
			}
		});
		pressLaterIn(editor, "Delete");
		// Deleting asks for confirmation in the editor's own titled dialog.
		answer("Text Template Editor", null, "Yes");
		assertFalse(file.exists());
		assertFalse(listed(editor).contains("Opener"));
		pressIn(editor, "Done");
	}

	@Test(timeout = 60000)
	public void basicTextTemplateListAddsReplacesAndDeletesTemplateFiles() throws Exception {
		// The basic licence settings give the TextTool and its "Text Template List Editor".
		start("/tools/basic-settings.txt");
		File file = new File(p.context.getSettings().getTemplatePath("Basic.txtt"));
		file.delete();
		final JDialog editor = templatesOf(TextTool.class, "Opening set", "Text Template List Editor");
		pressLaterIn(editor, "Add");
		answer("Input", "Basic", "OK");
		assertEquals("Opening set", new TextBox(file.getPath()).getText().trim());
		final int at = listed(editor).indexOf("Basic");
		assertTrue(at >= 0);
		onEdt(new Call<Object>() {
			public Object call() {
				findAll(editor, JList.class).get(0).setSelectedIndex(at);
				return null;
			}
		});
		// Replace writes over the selected template after a Yes, so the file still exists.
		pressLaterIn(editor, "Replace");
		answer("Text Box Template Editor", null, "Yes");
		assertTrue(file.exists());
		onEdt(new Call<Object>() {
			public Object call() {
				findAll(editor, JList.class).get(0).setSelectedIndex(at);
				return null;
			}
		});
		pressLaterIn(editor, "Delete");
		answer("Text Template Editor", null, "Yes");
		assertFalse(file.exists());
		assertFalse(listed(editor).contains("Basic"));
		pressIn(editor, "Done");
	}

	@Test(timeout = 60000)
	public void handleSizeSliderResizesTheEditHandles() throws Exception {
		start();
		assertEquals(15, (int) onEdt(new Call<Integer>() {
			public Integer call() {
				// Setting the slider to 15 changes the editor's handle size straight away. It also
				// stores EditHandleSize, whose getter default of 9 would show if nothing were
				// stored.
				p.view.getMainPanel().handleSizeSlider.setValue(15);
				return p.editor.getHandleSize();
			}
		}));
		assertEquals(15, p.context.getAuthorization().getDisplayInt("EditHandleSize", 9));
	}
}
