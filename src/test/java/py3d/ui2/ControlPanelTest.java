package py3d.ui2;

import py3d.tools.StageTestBase;

import java.awt.Point;
import java.awt.Window;

import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The control panel as a tool opens it: it slides in from the nearer edge to its place and hides
 * when closed; the place the user moved it to is saved with the layout and restored; in its own
 * window the window's place is saved and restored the same way.
 */
public class ControlPanelTest extends StageTestBase {

	private Point location() throws Exception {
		return onEdt(() -> panel().getLocation());
	}

	private void waitForLocation(Point expected) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(location()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(expected, location());
	}

	@Test(timeout = 60000)
	public void slidesInToItsPlaceAndRemembersWhereItWasMoved() throws Exception {
		start();
		final Point place = new Point(300, 200);
		onEdt(() -> {
			panel().setLocation(place);
			return null;
		});
		// The panel starts off the nearer (left) edge and slides to its place. Read in the same
		// event as the click, before the slide's timer can move it.
		final Point start = onEdt(() -> {
			menuItem(p.menuBar, "Line").doClick();
			return panel().getLocation();
		});
		assertTrue(onEdt(() -> panel().isVisible()));
		assertEquals(-panel().getWidth(), start.x);
		waitForLocation(place);

		onEdt(() -> {
			panel().setOpen(false);
			return null;
		});
		assertFalse(onEdt(() -> panel().isVisible()));

		// Saved with the layout (as Exit does) and restored with the bounds (as startup does).
		onEdt(() -> {
			p.view.saveLayout();
			panel().setLocation(5, 20);
			p.view.updateBounds();
			return null;
		});
		assertEquals(place, location());
		assertEquals(place, p.context.getAuthorization().findPanelLocation("Control"));
	}

	@Test(timeout = 60000)
	public void floatsInItsWindowAndTheWindowKeepsItsPlace() throws Exception {
		start();
		choose("Line");
		final Window window = onEdt(() -> {
			p.view.showSelectionWindow();
			p.view.setSelectionWindowVisible(true);
			return (Window)panel().window;
		});
		assertTrue(onEdt(() -> window.isShowing() && (javax.swing.SwingUtilities.getWindowAncestor(panel()) == window)));
		onEdt(() -> {
			window.setLocation(222, 111);
			p.view.saveLayout();
			window.setLocation(0, 0);
			p.view.updateBounds();
			return null;
		});
		assertEquals(new Point(222, 111), onEdt(() -> window.getLocation()));
		assertEquals(new Point(222, 111), p.context.getAuthorization().findPanelLocation("Control"));
	}
}
