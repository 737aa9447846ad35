package py3d.tools;

import app.drill.toolbar.PatternEditorDialog;
import app.drill.toolbar.ToolButton;
import app.layout.Cell;
import app.layout.PageList;
import app.ui.tabs.Anchor;
import app.ui.tabs.CountTrackView;
import py3d.ui.panels.CompassPanel;
import py3d.ui.panels.ScalePanel;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The editing tools, which change the counts between the count track's two anchors (the origin on
 * the left, the position on the right), as the user starts them from the Tools menu on a drawn line
 * of a new drill, whose counts all hold the line.
 */
public class EditingToolsTest extends StageTestBase {

	/** Drags the count track's left anchor to the origin count and the right one to the position. */
	private void anchors(final int origin, final int position) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				CountTrackView track = findAll(p.view.getToolPanel(), CountTrackView.class).get(0);
				track.anchorFor(Anchor.SIDE_LEFT).setPosition(origin);
				track.anchorFor(Anchor.SIDE_RIGHT).setPosition(position);
				return null;
			}
		});
	}

	/** A line of 8 from (-20,0) to (20,0), counts 0 to 8 between the anchors, all selected on count 8. */
	private void lineFromCountZeroToEight() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		anchors(0, 8);
		selectAll();
	}

	private List<Cell> cells(final int count) throws Exception {
		return onEdt(new Call<List<Cell>>() {
			public List<Cell> call() {
				PageList page = p.drill.getPageList(count);
				List<Cell> all = new ArrayList<Cell>();
				for (int i = 0; i < page.size(); i++)
					all.add(page.getCell(i));
				return all;
			}
		});
	}

	/** The line as drawn, on counts left alone. */
	private void assertDrawnLine(List<Cell> line) {
		for (int i = 0; i < 8; i++)
			assertAt(-20 + i * 40f / 7, 0, line.get(i));
	}

	/** The status line's text starting with the prefix, as a tool reports it. */
	private String status(final String prefix) throws Exception {
		return onEdt(new Call<String>() {
			public String call() {
				for (JLabel l : findAll(p.view.getEditView(), JLabel.class))
					if ((l.getText() != null) && l.getText().startsWith(prefix))
						return l.getText();
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void adjusterMovesTheSelectedPerformersPathAndReportsItsStride() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		anchors(0, 8);
		choose("Pointer Selection");
		drag(15, -5, 25, 5);
		choose("Adjuster");
		drag(20, 0, 20, 10);
		List<String> fields = onEdt(new Call<List<String>>() {
			public List<String> call() {
				List<String> texts = new ArrayList<String>();
				for (JTextField f : findAll(panel(), JTextField.class))
					texts.add(f.getText());
				return texts;
			}
		});
		// 10 yards in 8 counts: 4 to 5.
		assertEquals("[10.0, 4.0]", fields.toString());
		press("Accept");
		for (int count : new int[] {0, 4, 8, 9})
			for (int i = 0; i < 7; i++)
				assertAt(-20 + i * 40f / 7, 0, cells(count).get(i));
		assertAt(20, 0, cells(0).get(7));
		assertAt(20, 5, cells(4).get(7));
		assertAt(20, 10, cells(8).get(7));
		assertAt(20, 0, cells(9).get(7));
	}

	@Test(timeout = 60000)
	public void paceSetsTheStepsPerBeatOfTheCountsAfterTheOrigin() throws Exception {
		lineFromCountZeroToEight();
		choose("Pace");
		press("Two steps per beat (Double Time)");
		press("Accept");
		for (int count = 0; count <= 9; count++)
			for (Cell cell : cells(count))
				// Double time is 4; the position itself takes 2.
				assertEquals("count " + count, (count == 0) || (count == 9) ? 0 : (count == 8) ? 2 : 4, cell.getLayer());
	}

	@Test(timeout = 60000)
	public void morphSpreadsThePerformersAlongTheMovedHandles() throws Exception {
		lineFromCountZeroToEight();
		choose("Morph");
		press("Curved Shape");
		drag(20, 0, 20, 20);
		press("Accept");
		List<Cell> start = cells(0), middle = cells(4), end = cells(8);
		assertDrawnLine(start);
		assertAt(-20, 0, end.get(0));
		assertAt(20, 20, end.get(7));
		// Evenly along the handles' path: six steps on the line, then up to (20,20).
		float length = 40f * 6 / 7 + (float) Math.hypot(40f / 7, 20);
		for (int i = 0; i < 5; i++)
			assertAt(-20 + i * length / 7, 0, end.get(i));
		for (int i = 0; i < 8; i++)
			assertAt((start.get(i).position.x + end.get(i).position.x) / 2, (start.get(i).position.y + end.get(i).position.y) / 2, middle.get(i));
		assertDrawnLine(cells(9));
	}

	@Test(timeout = 60000)
	public void resizeScalesAndStretchesTheSelection() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		drawLine(2, -20, 10, 20, 10);
		anchors(0, 8);
		selectAll();
		choose("Resize");
		final ScalePanel scale = panel(ScalePanel.class);
		onEdt(new Call<Object>() {
			public Object call() {
				// What typing 150 in the "Scale to" field does.
				scale.setScaleValue(150);
				panel().addPlaceholder("ScaleChanged");
				return null;
			}
		});
		press("Accept");
		// 150% about the centre (0,5) on count 8, half of it on count 4.
		for (int i = 0; i < 8; i++) {
			assertAt((-20 + i * 40f / 7) * 1.5f, -2.5f, cells(8).get(i));
			assertAt((-20 + i * 40f / 7) * 1.25f, -1.25f, cells(4).get(i));
		}
		assertAt(30, 12.5f, cells(8).get(9));
		assertDrawnLine(cells(0));

		// Stretch on counts 8 to 9: the corner at (20,10) dragged to (30,20).
		anchors(8, 9);
		selectAll();
		choose("Resize");
		press("Stretch");
		drag(20, 10, 30, 20);
		press("Accept");
		for (int i = 0; i < 8; i++)
			assertAt(-20 + i * 50f / 7, 0, cells(9).get(i));
		assertAt(-20, 20, cells(9).get(8));
		assertAt(30, 20, cells(9).get(9));
		assertAt(-30, -2.5f, cells(8).get(0));
	}

	@Test(timeout = 60000)
	public void trackMovesTheSelectionAlongTheDrawnPathAndReportsItsLength() throws Exception {
		lineFromCountZeroToEight();
		choose("Track");
		click(-20, 10);
		click(0, 10);
		press("Curved Path");
		assertEquals("Path length: 30.0 yds (48.0 steps)", status("Path length"));
		press("Accept");
		// The first performer walks up 10 and right 20, a quarter of the way every two counts.
		float[][] first = {{-20, 0}, {-20, 7.5f}, {-15, 10}, {-7.5f, 10}, {0, 10}};
		for (int step = 0; step <= 4; step++)
			for (int i = 0; i < 8; i++)
				assertAt(first[step][0] + i * 40f / 7, first[step][1], cells(step * 2).get(i));
		assertDrawnLine(cells(9));
	}

	@Test(timeout = 60000)
	public void facingTurnsTheCountsAfterTheOriginToTheCompassHeading() throws Exception {
		lineFromCountZeroToEight();
		// No menu item: the toolbar button.
		onEdt(new Call<Object>() {
			public Object call() {
				ToolButton b = p.view.getToolBar().findButton("FacingTool");
				b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
		onEdt(new Call<Object>() {
			public Object call() {
				// What the right arrow key does.
				findAll(panel(), CompassPanel.class).get(0).setFacingEast();
				return null;
			}
		});
		press("Accept");
		for (int count = 0; count <= 9; count++)
			for (Cell cell : cells(count))
				// 256 to the turn: east is 64.
				assertEquals("count " + count, (count == 0) || (count == 9) ? 0 : 64, cell.getFacing());
	}

	@Test(timeout = 60000)
	public void followTheLeaderTrailsTheLineBehindTheLeadersNewPath() throws Exception {
		lineFromCountZeroToEight();
		choose("Follow the Leader");
		// The leader turns and walks 10 up; the others follow its path round the corner.
		click(-20, 10);
		assertEquals("Leader path length: 10.0 yds (16.0 steps)", status("Leader path length"));
		press("Accept");
		List<Cell> end = cells(8), middle = cells(4);
		assertAt(-20, 10, end.get(0));
		assertAt(-20, 10 - 40f / 7, end.get(1));
		for (int i = 2; i < 8; i++)
			assertAt(-20 + (i - 1.75f) * 40f / 7, 0, end.get(i));
		assertAt(-20, 5, middle.get(0));
		for (int i = 1; i < 8; i++)
			assertAt(-25 + i * 40f / 7, 0, middle.get(i));
		assertDrawnLine(cells(0));
	}

	@Test(timeout = 60000)
	public void fixedIntervalFloatEasesTheIntervalsTowardTheNewShape() throws Exception {
		lineFromCountZeroToEight();
		choose("Fixed Interval Float");
		press("Curved Shape");
		drag(20, 0, 20, 20);
		// The preview extends the knot path at both ends; its length stays the drawn one.
		assertEquals(40f * 6 / 7 + (float) Math.hypot(40f / 7, 20), onEdt(new Call<Float>() {
			public Float call() {
				p.editor.extendKnots(true, true);
				return p.editor.getTotalLength();
			}
		}), 0.01f);
		press("Accept");
		float interval = (40f * 6 / 7 + (float) Math.hypot(40f / 7, 20)) / 7;
		List<Cell> end = cells(8), middle = cells(4);
		assertAt(20, 20, end.get(7));
		for (int i = 0; i < 5; i++) {
			assertAt(-20 + i * interval, 0, end.get(i));
			// Halfway, the interval is halfway between the drawn one and the new one.
			assertAt(-20 + i * (interval + 40f / 7) / 2, 0, middle.get(i));
		}
		assertDrawnLine(cells(0));
	}

	@Test(timeout = 60000)
	public void glueJoinsGroupsEndToHeadAndFindsTheNextOne() throws Exception {
		start();
		// Three pairs in a row, three groups.
		drawLine(2, -10, 0, -8, 0);
		drawLine(2, -6, 0, -4, 0);
		drawLine(2, -2, 0, 0, 0);
		choose("Glue");
		// The end of the first pair, then the head of the second.
		click(-8, 0);
		click(-6, 0);
		// Find Next carries on the same way: along the second pair, then to the third.
		press("Find Next");
		press("Find Next");
		choose("Pointer Selection");
		List<Cell> all = cells(0);
		assertEquals(6, all.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(all.get(0).getType(), all.get(i).getType());
			// One chain, from the last pair's end round to the first pair's head.
			assertEquals(6 - i, all.get(i).getRank());
		}
	}

	@Test(timeout = 60000)
	public void patternEditorAddsAPatternThatRegroupsTheLine() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		drawLine(2, -20, 10, 20, 10);
		choose("Pointer Selection");
		drag(-25, -5, 25, 5);
		choose("Knife");
		final JComboBox<?> patterns = onEdt(new Call<JComboBox<?>>() {
			public JComboBox<?> call() {
				for (JComboBox<?> c : findAll(panel(), JComboBox.class))
					if ("other".equals(c.getItemAt(c.getItemCount() - 1)))
						return c;
				return null;
			}
		});
		later(new Runnable() {
			public void run() {
				patterns.setSelectedItem("other");
			}
		});
		final PatternEditorDialog editor = waitForWindow(PatternEditorDialog.class, "Regroup Pattern Editor");
		onEdt(new Call<Object>() {
			public Object call() {
				findAll(editor, JTextField.class).get(0).setText("AAB");
				button(editor, "Add").doClick();
				button(editor, "Okay").doClick();
				return null;
			}
		});
		waitHidden(editor);
		onEdt(new Call<Object>() {
			public Object call() {
				patterns.setSelectedItem("AAB");
				return null;
			}
		});
		assertEquals("AAB", patterns.getSelectedItem());
		assertTrue(button(panel(), "Apply Pattern >").isEnabled());
		pressLater(onEdt(new Call<AbstractButton>() {
			public AbstractButton call() {
				return button(panel(), "Apply Pattern >");
			}
		}));
		final JDialog ask = waitForWindow(JDialog.class, "Grouping Tools");
		onEdt(new Call<Object>() {
			public Object call() {
				button(ask, "Yes").doClick();
				return null;
			}
		});
		waitHidden(ask);
		choose("Pointer Selection");
		// A A B A A B A A: the A's one group of six, the B's one of two.
		List<Cell> line = cells(0);
		short a = line.get(0).getType(), b = line.get(2).getType();
		assertTrue(a != b);
		int[] ranks = {1, 2, 1, 3, 4, 2, 5, 6};
		for (int i = 0; i < 8; i++) {
			assertEquals((i % 3 == 2) ? b : a, line.get(i).getType());
			assertEquals(ranks[i], line.get(i).getRank());
		}
	}
}
