/*
 * Builds one program for the class and writes two drill packages with time-stamped names into the
 * Drills folder. It runs the New Production wizard with the type, press, select and drillPackage
 * helpers from ProductionWizardTest, moving both packages in. It then uses three File menu
 * commands in turn, each starting from the state the previous one left. The drill open after each
 * step is checked, along with the production's file list, and where each package file lies after
 * it is moved back out.
 */
package py3d.production;

import app.theater.ProgramFixture;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.production.ProductionWizardTest.*;
import static py3d.ui.SwingDriver.*;

/**
 * The File menu inside a production of two drills: Open Drill in Production opens the other
 * drill, Add/Remove Drill moves one back out of the production, Production Options reopens the
 * wizard on the production and keeps its drills.
 */
public class ProductionCommandsTest {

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
public void commandsInsideAProduction() throws Exception {
	final String drills = p.context.getSettings().getDrillsPath();
	new File(drills).mkdirs();
	// The time stamp keeps package and show names from colliding with leftovers of earlier runs.
	long now = System.currentTimeMillis();
	final String one = drillPackage(p, drills, "One" + now);
	final String two = drillPackage(p, drills, "Two" + now);

	pressLater(menuItem(p.menuBar, "New Production"));
	final ProductionDialog wizard0 = waitForWindow(ProductionDialog.class, null);
	// wizard0 stays final for the lambda below; wizard is reassigned for later dialogs.
	ProductionDialog wizard = wizard0;
	press(wizard, "Next >");
	type(findAll(wizard, JTextField.class).get(0), "Show " + now);
	press(wizard, "Create");
	press(wizard, "Next >");
	// Every editable text area gets the description; read-only areas are skipped.
	for (JTextArea area : onEdt(() -> findAll(wizard0, JTextArea.class)))
		if (area.isEditable())
			type(area, "Our show");
	press(wizard, "Next >");
	press(wizard, "Next >");
	select(wizard, one);
	press(wizard, ">>> Move >>>");
	select(wizard, two);
	press(wizard, ">>> Move >>>");
	press(wizard, "Next >");
	press(wizard, "Click Here to Build the New Production");
	press(wizard, "Finish");
	waitHidden(wizard);
	// An empty event-thread call returns only after the events queued before it have run.
	onEdt(() -> null);
	assertEquals(2, p.drill.getProduction().getFileNames().length);

	// Open Drill in Production: the entry of the drill not open
	final JMenu submenu = (JMenu)menuItem(p.menuBar, "Open Drill in Production");
	// Which drill opens after Finish isn't assumed; the other one is chosen from the current name.
	final String other = p.drill.getDrillName().equals("One" + now) ? "Two" + now : "One" + now;
	onEdt(() -> {
		for (int i = 0; i < submenu.getItemCount(); i++)
			if ((other + ".3dz").equals(submenu.getItem(i).getText()))
				submenu.getItem(i).doClick();
		return null;
		});
	assertEquals(other, p.drill.getDrillName());
	assertTrue(p.drill.isInProduction());

	// Add/Remove Drill: move the other drill back out
	pressLater(menuItem(p.menuBar, "Add/Remove Drill in Production"));
	wizard = waitForWindow(ProductionDialog.class, null);
	// Package two is moved out whichever drill is open, so drill One must be open afterwards.
	select(wizard, two);
	press(wizard, "<<< Move <<<");
	press(wizard, "Next >");
	press(wizard, "Click Here to Rebuild the Production");
	press(wizard, "Finish");
	waitHidden(wizard);
	onEdt(() -> null);
	assertArrayEquals(new String[] {one}, p.drill.getProduction().getFileNames());
	assertEquals("One" + now, p.drill.getDrillName());
	// The package is back in the Drills folder and gone from the production's working folder.
	assertTrue(new File(drills + two).isFile());
	assertFalse(new File(p.drill.getProduction().getWorkingPath() + two).exists());

	// Production Options: the wizard on the same production, finished again
	pressLater(menuItem(p.menuBar, "Production Options"));
	wizard = waitForWindow(ProductionDialog.class, null);
	final ProductionDialog options = wizard;
	// Presses Next at most five times, stopping as soon as the Rebuild button is showing, since
	// the page it is on isn't assumed.
	for (int page = 0; (page < 5) && !onEdt(() -> {
			for (AbstractButton b : findAll(options, AbstractButton.class))
				if ("Click Here to Rebuild the Production".equals(b.getText()) && b.isShowing())
					return true;
			return false;
			}); page++)
		press(wizard, "Next >");
	press(wizard, "Click Here to Rebuild the Production");
	press(wizard, "Finish");
	waitHidden(wizard);
	onEdt(() -> null);
	assertTrue(p.drill.isInProduction());
	// The production keeps its name and its one remaining drill.
	assertEquals("Show " + now, p.drill.getProduction().getName());
	assertEquals(one, p.drill.getProduction().getFileNames()[0]);
	assertEquals("One" + now, p.drill.getDrillName());
	}

}
