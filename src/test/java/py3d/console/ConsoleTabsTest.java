/*
 * Checks the console's status and step tabs through the stage helpers of StageTestBase. The tabs'
 * labels are private, so their text is read by reflection on the event thread.
 */
package py3d.console;

import app.ui.tabs.Anchor;
import app.ui.tabs.CountTrackView;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JLabel;

import org.junit.Test;

import py3d.tools.StageTestBase;
import py3d.ui.SwingDriver.Call;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The console's status and step tabs: the status tab counts the selected performers and the
 * counts between the page-tab anchors; the step tab reads the pointer's distance from the
 * nearest yard line, snapped to the chosen step resolution.
 */
public class ConsoleTabsTest extends StageTestBase {

	/**
	 * Finds the named private JLabel field on the tab's own class and returns its text. Any
	 * reflection failure is rethrown unchecked, which fails the test.
	 */
	private String text(final Object tab, final String label) throws Exception {
		return onEdt(new Call<String>() {
			public String call() {
				try {
					Field f = tab.getClass().getDeclaredField(label);
					f.setAccessible(true);
					return ((JLabel)f.get(tab)).getText();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test(timeout = 60000)
	public void statusTabCountsTheSelectionAndTheCountsBetweenTheAnchors() throws Exception {
		start();
		drawLine(4, -6, 0, 6, 0);
		choose("Pointer Selection");
		// The box from (-7, -2) to (1, 2) takes the left part of the drawn line; the status tab is
		// expected to report 2 of its 4 positions.
		drag(-7, -2, 1, 2);
		StatusPanel status = panel(p.view.getEditView(), StatusPanel.class);
		// Only the start is checked, so text after the counts may vary; the label's text is the
		// failure message.
		assertTrue(text(status, "selectionLabel"), text(status, "selectionLabel").startsWith("2 of 4 positions selected"));

		onEdt(new Call<Object>() {
			public Object call() {
				CountTrackView track = findAll(p.view.getToolPanel(), CountTrackView.class).get(0);
				// Anchors at counts 0 and 8 give the span the count label reads, 8 counts.
				track.anchorFor(Anchor.SIDE_LEFT).setPosition(0);
				track.anchorFor(Anchor.SIDE_RIGHT).setPosition(8);
				return null;
			}
		});
		assertEquals("8 count transition from count 0 to 8", text(status, "countLabel"));
	}

	@Test(timeout = 60000)
	public void stepTabSnapsThePointerDistanceToTheChosenResolution() throws Exception {
		start();
		final StepPanel step = panel(p.view.getEditView(), StepPanel.class);
		choose("Pointer Selection");
		// The step label updates on pointer movement, so the pointer is moved again after each
		// change of resolution.
		mouse(MouseEvent.MOUSE_MOVED, 3.3f, 0f);
		String whole = text(step, "statusLabel");
		// btnHalf gets only a mouse press sent straight to it, with no release or click.
		pressButton(step.btnHalf);
		mouse(MouseEvent.MOUSE_MOVED, 3.3f, 0f);
		String half = text(step, "statusLabel");
		// 3.3 units: 1.7 units (2.72 steps) inside the 45 yard line, cut to whole and half steps
		assertTrue(whole, whole.startsWith("45 ") && whole.contains(" 2.00 stp |"));
		assertTrue(half, half.startsWith("45 ") && half.contains(" 2.50 stp |"));
	}

	/**
	 * Returns the first component of that type found under root, searched on the event thread.
	 */
	private <T extends Component> T panel(final Component root, final Class<T> type) throws Exception {
		return onEdt(new Call<T>() {
			public T call() {
				return findAll((java.awt.Container)root, type).get(0);
			}
		});
	}

	/**
	 * Sends a single button-1 press at (1, 1) with a click count of 1.
	 */
	private void pressButton(final Component b) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
	}
}
