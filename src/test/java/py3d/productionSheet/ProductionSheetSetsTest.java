/*
 * Checks that the production sheet's Add button adds a set at the count typed into its dialog, by
 * comparing the timeline's set count and the tool panel's page tabs before and after.
 */
package py3d.productionSheet;

import app.theater.ProgramFixture;
import app.ui.tabs.PageTab;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/** The production sheet's Add button adds a set at the typed count. */
public class ProductionSheetSetsTest {

/**
 * One program shared by every test in the class, built once and disposed once.
 */
private static ProgramFixture p;

@BeforeClass
public static void buildProgram() throws Exception {
	p = ProgramFixture.build();
	}

@AfterClass
public static void disposeProgram() throws Exception {
	p.dispose();
	}

@Test(timeout = 60000)
public void addsASet() throws Exception {
	final ProductionSheetPanel panel = p.view.getProductionSheetPanel();
	onEdt(() -> {
		// Resizes the views and starts a new, unmodified drill on the event thread, so the counts
		// below begin from a known file.
		p.view.resizeViews();
		p.drill.modified = false;
		p.context.getFileManager().newFile(p.drill);
		return null;
		});
	// Sets counted before the Add, to compare with afterwards.
	final int before = onEdt(() -> p.drill.getTimeline().size());
	pressLater(button(panel, "Add"));
	// A null title accepts any NewPageTabDialog.
	final NewPageTabDialog add = waitForWindow(NewPageTabDialog.class, null);
	onEdt(() -> {
		JTextField count = findAll(add, JTextField.class).get(0);
		count.setText("8");
		// Key release after setText, so the dialog's listeners see the typed count 8.
		count.dispatchEvent(new KeyEvent(count, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_8, '8'));
		button(add, "Add").doClick();
		return null;
		});
	// The assertions wait until the dialog has closed.
	waitHidden(add);
	// One Add gives exactly one more set in the timeline and one more PageTab in the tool panel.
	assertEquals(before + 1, (int)onEdt(() -> p.drill.getTimeline().size()));
	assertEquals(before + 1, (int)onEdt(() -> findAll(p.view.getToolPanel(), PageTab.class).size()));
	}

}
