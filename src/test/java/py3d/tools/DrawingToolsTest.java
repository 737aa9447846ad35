package py3d.tools;

import app.drill.board.ColourParser;
import app.drill.toolbar.ToolButton;
import app.layout.Cell;
import py3d.ui.ColorSwatch;
import py3d.ui.panels.BridgeToolPanel;
import py3d.ui.panels.HandleToolPanel;
import py3d.ui.panels.IntervalPanel;
import py3d.ui.panels.LabelEditPanel;
import py3d.ui2.ActorSelector;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The drawing tools as the user starts them (Tools menu item, or the toolbar button of the tools
 * without one) and draws with them on the stage, through the program's own SplineEditor.
 */
public class DrawingToolsTest extends StageTestBase {

	/** Types the number in the panel's field: the text, then the release of its last key. */
	private void type(final Object panel, final String field, final String text) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() throws Exception {
				Field f = panel.getClass().getDeclaredField(field);
				f.setAccessible(true);
				JTextComponent input = (JTextComponent) f.get(panel);
				input.setText(text);
				char last = text.charAt(text.length() - 1);
				KeyEvent key = new KeyEvent(input, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0 + (last - '0'), last);
				for (KeyListener l : input.getKeyListeners())
					l.keyReleased(key);
				return null;
			}
		});
	}

	/** A mouse press on a button (some panels listen for the press, not the action). */
	private void mousePress(final AbstractButton b) {
		b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
	}

	/** A click on the toolbar button of a tool that has no menu item. */
	private void clickTool(final String label) throws Exception {
		boolean selected = onEdt(new Call<Boolean>() {
			public Boolean call() {
				ToolButton b = p.view.getToolBar().findButton(label);
				mousePress(b);
				return b.isSelected();
			}
		});
		assertTrue(label + " starts", selected);
	}

	private static void assertNear(float x, float y, Cell cell, float tolerance) {
		assertEquals(x, cell.position.x, tolerance);
		assertEquals(y, cell.position.y, tolerance);
	}

	private static void assertOneNewGroup(List<Cell> cells, int from) {
		for (int i = from; i < cells.size(); i++) {
			assertEquals(cells.get(from).getType(), cells.get(i).getType());
			for (int j = 0; j < i; j++)
				assertTrue(cells.get(i).getId() != cells.get(j).getId());
		}
	}

	@Test(timeout = 60000)
	public void pointToolPlacesAPerformerAtEachClick() throws Exception {
		start();
		choose("Point");
		click(-10, 0);
		click(0, 5);
		click(10, -5);
		press("Accept");
		List<Cell> points = cells();
		assertEquals(3, points.size());
		assertAt(-10, 0, points.get(0));
		assertAt(0, 5, points.get(1));
		assertAt(10, -5, points.get(2));
		assertOneNewGroup(points, 0);
	}

	@Test(timeout = 60000)
	public void lineToolCarriesLockedPositionsOnPastItsEnd() throws Exception {
		start();
		choose("Line");
		click(40, -10);
		click(40, 10);
		positions(8);
		// An interval of 8 steps, 5 yards: five fit on the line, three go on along it.
		type(panel(ActorSelector.class), "spacingField", "8");
		press("Accept");
		for (int i = 0; i < 8; i++)
			assertAt(40, -10 + i * 5, cells().get(i));
	}

	@Test(timeout = 60000)
	public void arcToolSpreadsThePositionsOverTheArcThroughItsThreePoints() throws Exception {
		start();
		choose("Arc");
		// The chord's ends, then a point on the arc: a half circle of radius 20 about (0,0).
		click(-20, 0);
		click(20, 0);
		click(0, 20);
		positions(5);
		press("Accept");
		List<Cell> arc = cells();
		assertEquals(5, arc.size());
		float d = (float) (20 / Math.sqrt(2));
		assertNear(-20, 0, arc.get(0), 0.05f);
		assertNear(-d, d, arc.get(1), 0.05f);
		assertNear(0, 20, arc.get(2), 0.05f);
		assertNear(d, d, arc.get(3), 0.05f);
		assertNear(20, 0, arc.get(4), 0.05f);
		assertOneNewGroup(arc, 0);
	}

	@Test(timeout = 60000)
	public void splineCurveRunsThroughItsPoints() throws Exception {
		start();
		choose("Spline Curve");
		click(-20, 0);
		click(0, 10);
		click(20, 0);
		positions(5);
		press("Accept");
		List<Cell> curve = cells();
		assertEquals(5, curve.size());
		assertNear(-20, 0, curve.get(0), 0.05f);
		assertNear(0, 10, curve.get(2), 0.2f);
		assertNear(20, 0, curve.get(4), 0.05f);
		// Mirror images about the middle point.
		assertEquals(-curve.get(1).position.x, curve.get(3).position.x, 0.2f);
		assertEquals(curve.get(1).position.y, curve.get(3).position.y, 0.2f);
		assertTrue(curve.get(1).position.y > 0);
		assertOneNewGroup(curve, 0);
	}

	@Test(timeout = 60000)
	public void bezierCurveSpreadsThePositionsBetweenItsHandles() throws Exception {
		start();
		choose("Bezier Curve");
		click(-20, 0);
		click(20, 0);
		positions(5);
		press("Accept");
		List<Cell> curve = cells();
		assertEquals(5, curve.size());
		for (int i = 0; i < 5; i++)
			assertNear(-20 + i * 10, 0, curve.get(i), 0.05f);
		assertOneNewGroup(curve, 0);
	}

	@Test(timeout = 60000)
	public void circleToolPlacesThePositionsRoundItsCentreFromTheEdgePoint() throws Exception {
		start();
		choose("Circle");
		click(0, 0);
		click(20, 0);
		positions(4);
		press("Accept");
		List<Cell> circle = cells();
		assertEquals(4, circle.size());
		assertNear(20, 0, circle.get(0), 0.01f);
		assertNear(0, -20, circle.get(1), 0.01f);
		assertNear(-20, 0, circle.get(2), 0.01f);
		assertNear(0, 20, circle.get(3), 0.01f);
		assertOneNewGroup(circle, 0);

		// Unlocked from a circle it draws an oval, the second radius half the first to start.
		choose("Circle");
		press("Lock to circle");
		click(0, 30);
		click(20, 30);
		positions(4);
		press("Accept");
		List<Cell> oval = cells().subList(4, 8);
		assertNear(20, 30, oval.get(0), 0.05f);
		assertNear(0, 20, oval.get(1), 0.05f);
		assertNear(-20, 30, oval.get(2), 0.05f);
		assertNear(0, 40, oval.get(3), 0.05f);
	}

	@Test(timeout = 60000)
	public void circleCentreDraggedBeforeTheEdgePointMovesTheCentre() throws Exception {
		start();
		choose("Circle");
		click(0, 0);
		// The centre dragged before the edge point is placed.
		drag(0, 0, 10, 0);
		click(30, 0);
		positions(4);
		press("Accept");
		List<Cell> circle = cells();
		assertEquals(4, circle.size());
		assertNear(30, 0, circle.get(0), 0.05f);
		assertNear(-10, 0, circle.get(2), 0.05f);
	}

	@Test(timeout = 60000)
	public void freeFormToolFollowsTheDrag() throws Exception {
		start();
		choose("Free Form");
		drag(-20, 0, 20, 0);
		positions(5);
		press("Accept");
		List<Cell> line = cells();
		assertEquals(5, line.size());
		for (int i = 0; i < 5; i++)
			assertNear(-20 + i * 10, 0, line.get(i), 0.05f);
		assertOneNewGroup(line, 0);
	}

	@Test(timeout = 60000)
	public void freeFormToolGivesTheHandleSpacingInTheGridsUnit() throws Exception {
		start();
		// A grid measured in meters, as the Grid Designer's OK gives it to the drill.
		onEdt(new Call<Object>() {
			public Object call() {
				ColourParser grid = new ColourParser(p.drill.getBoard());
				grid.set(grid.indexOf(grid.getChunk("UNIT")), "UNIT 1 0");
				p.drill.setGridLayout(grid);
				return null;
			}
		});
		choose("Free Form");
		boolean meters = false;
		for (JLabel l : findAll(panel(HandleToolPanel.class), JLabel.class))
			meters |= " mtr".equals(l.getText());
		assertTrue(meters);
	}

	@Test(timeout = 60000)
	public void blockToolBuildsRanksAndFilesFromTheTypedCounts() throws Exception {
		start();
		choose("Block");
		// The corner, the end of the first rank, the end of the file.
		click(-20, 0);
		click(20, 0);
		click(-20, 10);
		BridgeToolPanel block = panel(BridgeToolPanel.class);
		type(block, "p2Field", "5");
		type(block, "p3Field", "3");
		onEdt(new Call<Object>() {
			public Object call() {
				mousePress(button(panel(), "Accept"));
				return null;
			}
		});
		List<Cell> cells = cells();
		assertEquals(15, cells.size());
		for (int rank = 0; rank < 3; rank++)
			for (int i = 0; i < 5; i++) {
				Cell c = cells.get(rank * 5 + i);
				assertAt(-20 + i * 10, rank * 5, c);
				// Each rank is its own group, ranked along it.
				assertEquals(cells.get(rank * 5).getType(), c.getType());
				assertEquals(i + 1, c.getRank());
			}
		assertTrue(cells.get(0).getType() != cells.get(5).getType());
	}

	@Test(timeout = 60000)
	public void polygonToolPutsThePositionsOnItsCorners() throws Exception {
		start();
		choose("Polygon");
		// The centre, then the first corner; five sides.
		click(0, 0);
		click(0, 20);
		positions(5);
		press("Accept");
		List<Cell> polygon = cells();
		assertEquals(5, polygon.size());
		for (int i = 0; i < 5; i++) {
			double a = i * 2 * Math.PI / 5;
			assertNear((float) (20 * Math.sin(a)), (float) (20 * Math.cos(a)), polygon.get(i), 0.01f);
		}
		assertOneNewGroup(polygon, 0);
	}

	@Test(timeout = 60000)
	public void filledShapeToolFillsTheBorderAtTheTypedIntervals() throws Exception {
		start();
		clickTool("FilledShapeTool");
		click(-10, -10);
		click(10, -10);
		click(10, 10);
		click(-10, 10);
		// 8 steps each way: 5 units on this field's grid of 8 steps to 5 units.
		IntervalPanel fill = panel(IntervalPanel.class);
		type(fill, "horzIntervalField", "8");
		type(fill, "vertIntervalField", "8");
		press("Accept");
		List<Cell> cells = cells();
		assertEquals(25, cells.size());
		// Rows of five from the bottom edge up, each its own group; the edge point of each row
		// sits a pixel inside.
		for (int row = 0; row < 5; row++)
			for (int i = 0; i < 5; i++) {
				Cell c = cells.get(row * 5 + i);
				assertNear(-10 + i * 5, 10 - row * 5, c, 0.1f);
				assertEquals(cells.get(row * 5).getType(), c.getType());
			}
	}

	@Test(timeout = 60000)
	public void spiralToolWindsOutFromItsCentreToItsEnd() throws Exception {
		start();
		clickTool("SpiralTool");
		click(0, 0);
		click(20, 0);
		positions(5);
		press("Accept");
		List<Cell> spiral = cells();
		assertEquals(5, spiral.size());
		assertNear(0, 0, spiral.get(0), 0.01f);
		assertNear(20, 0, spiral.get(4), 0.01f);
		// Each position lies further out than the one before.
		for (int i = 1; i < 5; i++)
			assertTrue(spiral.get(i).position.distanceTo(new game.field.Point2F(0, 0))
				> spiral.get(i - 1).position.distanceTo(new game.field.Point2F(0, 0)));
		assertOneNewGroup(spiral, 0);
	}

	@Test(timeout = 60000)
	public void squadStagingToolLaysTheSquadBetweenItsTwoPoints() throws Exception {
		start();
		clickTool("SquadStagingTool");
		click(-20, 0);
		click(20, 0);
		positions(5);
		press("Accept");
		List<Cell> squad = cells();
		assertEquals(5, squad.size());
		for (int i = 0; i < 5; i++)
			assertNear(-20 + i * 10, 0, squad.get(i), 0.05f);
		assertOneNewGroup(squad, 0);
	}

	@Test(timeout = 60000)
	public void pasteAddsTheCopiedShapeAsNewPerformersFlippedAcrossMidStage() throws Exception {
		start();
		drawLine(3, -20, 0, 0, 0);
		selectAll();
		choose("Copy");
		choose("Paste");
		press("Mirroring Optons >");
		press("Invert pasted shape across mid stage.");
		press("Paste");
		List<Cell> cells = cells();
		assertEquals(6, cells.size());
		for (int i = 0; i < 3; i++) {
			assertAt(-20 + i * 10, 0, cells.get(i));
			assertAt(20 - i * 10, 0, cells.get(3 + i));
		}
		assertOneNewGroup(cells, 3);
		assertTrue(cells.get(3).getType() != cells.get(0).getType());
	}

	@Test(timeout = 60000)
	public void drawingOverASelectionMovesItsPerformersOntoTheShape() throws Exception {
		start();
		drawLine(5, -20, 0, 20, 0);
		selectAll();
		// A red "O" for each performer, as the Performer Labeling tool repeats them.
		choose("Performer Labeling");
		final LabelEditPanel labels = panel(LabelEditPanel.class);
		onEdt(new Call<Object>() {
			public Object call() throws Exception {
				findAll(labels, ColorSwatch.class).get(0).setColor(Color.red);
				Field symbol = LabelEditPanel.class.getDeclaredField("symbolField");
				symbol.setAccessible(true);
				((JTextComponent) symbol.get(labels)).setText("O");
				return null;
			}
		});
		press("Repeat Symbols");
		press("Repeat Color");
		press("Accept");
		int red = cells().get(0).colorIndex;
		assertTrue(red > 0);
		selectAll();
		choose("Arc");
		click(-20, 10);
		click(20, 10);
		click(0, 30);
		press("Accept");
		List<Cell> arc = cells();
		// The same five performers, now on the arc about (0,10), each in its place along the line
		// and with its own symbol and colour.
		assertEquals(5, arc.size());
		float d = (float) (20 / Math.sqrt(2));
		assertNear(-20, 10, arc.get(0), 0.05f);
		assertNear(-d, 10 + d, arc.get(1), 0.05f);
		assertNear(0, 30, arc.get(2), 0.05f);
		assertNear(d, 10 + d, arc.get(3), 0.05f);
		assertNear(20, 10, arc.get(4), 0.05f);
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, arc.get(i).getId());
			assertEquals(i + 1, arc.get(i).getRank());
			assertEquals('O', arc.get(i).symbol);
			assertEquals(red, arc.get(i).colorIndex);
		}
	}

	@Test(timeout = 60000)
	public void clearedMatchesAreMadeAgainInTheOrderThePerformersAreClicked() throws Exception {
		arcOverThreePerformers();
		// Clear the matches, then click the performers from the right: the rightmost takes the
		// first spot of the arc.
		press("Clear");
		click(20, 0);
		click(0, 0);
		click(-20, 0);
		press("Accept");
		assertReversedOnTheArc();
	}

	/** Three performers in a line at y 0, held; the Arc tool draws the arc of radius 20 about (0,10). */
	private void arcOverThreePerformers() throws Exception {
		start();
		drawLine(3, -20, 0, 20, 0);
		selectAll();
		choose("Arc");
		click(-20, 10);
		click(20, 10);
		click(0, 30);
	}

	private void assertReversedOnTheArc() throws Exception {
		List<Cell> cells = cells();
		assertEquals(3, cells.size());
		assertNear(20, 10, cells.get(0), 0.05f);
		assertNear(0, 30, cells.get(1), 0.05f);
		assertNear(-20, 10, cells.get(2), 0.05f);
	}

	@Test(timeout = 60000)
	public void flipReversesTheMatchingOrder() throws Exception {
		arcOverThreePerformers();
		press("Flip");
		press("Accept");
		assertReversedOnTheArc();
	}

	@Test(timeout = 60000)
	public void predictNextCarriesOnTheClickedPattern() throws Exception {
		arcOverThreePerformers();
		press("Clear");
		press("Predict Next");
		// Right, then middle: the left one is matched to the last spot without a click.
		click(20, 0);
		click(0, 0);
		press("Accept");
		assertReversedOnTheArc();
	}
}
