/*
 * Tests the production wizard, its pages and the Close Production command on one program fixture
 * shared by the whole class. It also holds the static helpers that ProductionCommandsTest imports.
 * type, press and select do their work on the event thread and poll with ten-second deadlines,
 * because the wizard's pages and lists fill in after the test thread moves on. drillPackage writes
 * a one-member drill into a .3dz package in a given folder. Because the fixture is shared, a test
 * that changes the drill's production or modified flag sets them back before it ends.
 */
package py3d.production;

import app.layout.CastMember;
import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.layout.Production;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.theater.ProgramFixture;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * New Production as the File menu starts it: the wizard moves a drill package from the Drills
 * folder into the new production, builds it and opens its drill; Close Production leaves it. The
 * wizard's options page keeps the stored step-off foot.
 */
public class ProductionWizardTest {

private static ProgramFixture p;

@BeforeClass
public static void buildProgram() throws Exception {
	p = ProgramFixture.build();
	}

@AfterClass
public static void disposeProgram() throws Exception {
	p.dispose();
	}

/**
 * setText fires no key event, so a KEY_RELEASED is dispatched afterwards for listeners that react
 * to typing; the key and character it carries don't change the text already set.
 */
static void type(final JTextComponent field, final String text) throws Exception {
	onEdt(() -> {
		field.setText(text);
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
		return null;
		});
	}

/**
 * Polls every 50 ms for up to 10 seconds for an enabled button with exactly this text, then clicks
 * it on the event thread; after the deadline it tries the click anyway.
 */
static void press(final ProductionDialog wizard, final String text) throws Exception {
	long end = System.currentTimeMillis() + 10000;
	while (!onEdt(() -> {
			for (javax.swing.AbstractButton b : findAll(wizard, javax.swing.AbstractButton.class))
				if (text.equals(b.getText()) && b.isEnabled())
					return true;
			return false;
			}) && (System.currentTimeMillis() < end))
		Thread.sleep(50);
	onEdt(() -> {
		button(wizard, text).doClick();
		return null;
		});
	}

/**
 * Creates a drill with one cast member and writes it in version-6 format into the package's
 * directory, then updates the package and saves its index. drills must end with a separator, since
 * names are appended to it directly. Returns the package file name, which is how the wizard's
 * lists show it.
 */
static String drillPackage(ProgramFixture program, String drills, String name) throws Exception {
	DrillDocument doc = new DrillDocument();
	doc.createNew(8, program.drill.getBoard());
	doc.setTitle(name);
	doc.getCastList().addMember(new CastMember((short)1, "A1", "Ann"));
	String temp = program.context.getSettings().getTempPath();
	DrillFile file = DrillFile.create(drills + name + ".3dz", temp);
	doc.setFilePath(file.getDirectory() + name + ".3dj");
	DataOutputStream out = new DataOutputStream(new FileOutputStream(doc.getFilePath()));
	doc.writeVersion6(out, 6, null);
	// Closed before file.update, so the drill file is complete when the package takes it in.
	out.close();
	file.update(doc);
	file.saveIndex(temp);
	return name + ".3dz";
	}

/** Waits for the list on the wizard's page holding the entry and selects it there. */
static void select(final ProductionDialog wizard, final String entry) throws Exception {
	// Elements are compared with equals against the String, so they must be the plain package
	// names; the first matching list found wins.
	long end = System.currentTimeMillis() + 10000;
	while (System.currentTimeMillis() < end) {
		boolean found = onEdt(() -> {
			for (JList list : findAll(wizard, JList.class))
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (entry.equals(list.getModel().getElementAt(i))) {
						list.setSelectedIndex(i);
						return true;
						}
			return false;
			});
		if (found)
			return;
		Thread.sleep(50);
		}
	// Reached only after ten seconds without a match.
	throw new AssertionError("not listed " + entry);
	}

@Test(timeout = 60000)
public void wizardBuildsAProductionOfTheMovedDrill() throws Exception {
	final String drills = p.context.getSettings().getDrillsPath();
	new File(drills).mkdirs();
	// Time-stamped names keep runs on the shared Drills folder apart.
	final String name = "Opener" + System.currentTimeMillis();
	final String pkg = drillPackage(p, drills, name);
	final String title = "Show " + System.currentTimeMillis();

	pressLater(menuItem(p.menuBar, "New Production"));
	final ProductionDialog wizard = waitForWindow(ProductionDialog.class, null);
	press(wizard, "Next >");
	type(findAll(wizard, JTextField.class).get(0), title);
	press(wizard, "Create");
	press(wizard, "Next >");
	for (JTextArea area : onEdt(() -> findAll(wizard, JTextArea.class)))
		if (area.isEditable())
			type(area, "Our fall show");
	press(wizard, "Next >");
	press(wizard, "Next >");
	select(wizard, pkg);
	press(wizard, ">>> Move >>>");
	press(wizard, "Next >");
	press(wizard, "Click Here to Build the New Production");
	press(wizard, "Finish");
	waitHidden(wizard);
	// Lets the events queued by Finish run before the drill is checked.
	onEdt(() -> null);

	assertTrue(p.drill.isInProduction());
	Production production = p.drill.getProduction();
	assertEquals(title, production.getName());
	assertEquals("Our fall show", production.getDescription());
	assertArrayEquals(new String[] {pkg}, production.getFileNames());
	assertEquals(name, p.drill.getDrillName());
	// The .prod file is created in the Drills folder, named after the title.
	assertTrue(new File(drills + title + ".prod").isFile());
	// The package is moved into the production, not copied.
	assertFalse("the package left the Drills folder", new File(drills + pkg).exists());

	pressLater(menuItem(p.menuBar, "Close Production"));
	long end = System.currentTimeMillis() + 10000;
	// Close Production runs on the event thread, so its state is polled there for up to ten
	// seconds.
	while (onEdt(() -> p.drill.isInProduction()) && (System.currentTimeMillis() < end))
		Thread.sleep(50);
	assertFalse(p.drill.isInProduction());
	// Leaving the production enables New Drill again.
	assertTrue(menuItem(p.menuBar, "New Drill").isEnabled());
	}

@Test(timeout = 60000)
public void closingTheSavePromptKeepsTheModifiedDrillInItsProduction() throws Exception {
	final String temp = p.context.getSettings().getTempPath();
	onEdt(() -> {
		// Puts the drill in a production on a temp file and marks it modified, so Close Production
		// must ask about saving; the menu item is enabled directly because no wizard ran.
		p.drill.setProduction(Production.open(new File(temp, "Kept.prod").getPath(), temp));
		p.drill.modified = true;
		menuItem(p.menuBar, "Close Production").setEnabled(true);
		return null;
		});
	pressLater(menuItem(p.menuBar, "Close Production"));
	final JDialog prompt = waitForWindow(JDialog.class, "Production Manager");
	onEdt(() -> {
		// Closes the prompt as the title-bar close would, choosing neither answer; the drill must
		// stay in its production and stay modified.
		prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING));
		return null;
		});
	waitHidden(prompt);
	onEdt(() -> null);
	assertTrue("the drill was replaced", p.drill.isInProduction());
	assertTrue(p.drill.modified);
	// Restores the shared drill so later tests start outside any production.
	onEdt(() -> {
		p.drill.modified = false;
		p.drill.setProduction(null);
		return null;
		});
	}

@Test(timeout = 60000)
public void optionsPageKeepsTheStepOffFoot() throws Exception {
	final String temp = p.context.getSettings().getTempPath();
	final String path = new File(temp, "Feet.prod").getPath();
	final Production production = Production.open(path, temp);
	final ProductionInfo info = new ProductionInfo();
	info.setSettings(p.context.getSettings());
	info.setProductionFile(production);
	final WizardOptionsPanel page = onEdt(() -> new WizardOptionsPanel(p.context, new AntialiasedButton(), new AntialiasedButton(), info));
	// Both feet are tried in turn, so a default that never changes can't pass both rounds.
	for (final String foot : new String[] {"left", "right"}) {
		production.setString("Wizard", "StepOffs", foot);
		onEdt(() -> {
			page.enableNavigation(1);
			page.reset();
			return null;
			});
		assertTrue(production.save());
		// A second Production on the same file, with its own working path, reads what save wrote;
		// the default "ignore" would show if the key was missing.
		Production back = new Production(path, temp + "back");
		back.load((TypingLabel)null, false);
		assertEquals(foot, back.getString("Wizard", "StepOffs", "ignore"));
		}
	}

@Test(timeout = 60000)
public void aDrillNameWithADollarSignGoesIntoItsScriptAsWritten() throws Exception {
	// A $ in the name would be taken as a group reference if it went through a regex replacement,
	// so the assertions look for the name exactly as written.
	ScriptFile s = new ScriptFile(p.context.getSettings().getTemplatePath(), "Act$1.3dz");
	s.writeHeader("Act$1", "100", "PROD3D_01.00.00");
	s.replaceText("<DrillName>", "Act$1");
	File out = new File(p.context.getSettings().getTempPath(), "drill0.scp");
	s.saveTo(out.getPath());
	String script = new String(java.nio.file.Files.readAllBytes(out.toPath()));
	assertTrue(script, script.contains("TITLE=Act$1"));
	assertTrue(script, script.contains("DRILL=Act$1"));
	}

@Test(timeout = 60000)
public void pickDrillsListsTheShowsDrillsPastASavedEntryWithNoFile() throws Exception {
	final String temp = p.context.getSettings().getTempPath();
	final Production production = Production.open(new File(temp, "Stale.prod").getPath(), temp);
	// gone.3dz gets no file in the working path and kept.3dz does, so the page must list only
	// kept.3dz.
	production.saveEntries(new String[] {"gone.3dz", "kept.3dz"});
	new File(production.getWorkingPath() + "kept.3dz").createNewFile();
	final ProductionInfo info = new ProductionInfo();
	info.setSettings(p.context.getSettings());
	info.setProductionFile(production);
	final PickDrillsPanel page = onEdt(() -> new PickDrillsPanel(p.context, new AntialiasedButton(), new AntialiasedButton(), info));
	onEdt(() -> {
		page.init(null, p.context, null, 1);
		page.enableNavigation(1);
		return null;
		});
	long end = System.currentTimeMillis() + 10000;
	// Polls until some list holds exactly the one entry kept.3dz, failing after ten seconds.
	while (!onEdt(() -> {
			for (JList list : findAll(page, JList.class))
				if ((list.getModel().getSize() == 1) && "kept.3dz".equals(list.getModel().getElementAt(0)))
					return true;
			return false;
			}))
		if (System.currentTimeMillis() < end)
			Thread.sleep(50);
		else
			fail("kept.3dz not listed");
	}

@Test(timeout = 60000)
public void aNewProductionDrillMayNotTakeTheNameOfADrillInTheDrillsFolder() throws Exception {
	final String drills = p.context.getSettings().getDrillsPath();
	new File(drills).mkdirs();
	final String name = "Taken" + System.currentTimeMillis();
	// Leaves a package of this name in the Drills folder, so a new drill with the same name must
	// be refused.
	drillPackage(p, drills, name);
	final ProductionInfo info = new ProductionInfo();
	info.setSettings(p.context.getSettings());
	info.setProductionFile(Production.open(new File(p.context.getSettings().getTempPath(), "Named.prod").getPath(), p.context.getSettings().getTempPath()));
	final PickDrillsPanel page = onEdt(() -> new PickDrillsPanel(p.context, new AntialiasedButton(), new AntialiasedButton(), info));
	onEdt(() -> {
		page.init(null, p.context, null, 1);
		return null;
		});
	pressLater(button(page, "New Drill >"));
	final py3d.dialog2.NewDrillDialog dialog = waitForWindow(py3d.dialog2.NewDrillDialog.class, null);
	type(findAll(dialog, JTextField.class).get(0), name);
	type(findAll(dialog, JTextField.class).get(1), "Taken");
	pressLater(button(dialog, "Save"));
	// The refusal shows as a "File Name Error" dialog.
	final JDialog error = waitForWindow(JDialog.class, "File Name Error");
	onEdt(() -> {
		button(error, "OK").doClick();
		// After the error is dismissed, the New Drill dialog must still be open and unsaved;
		// Cancel then closes it.
		assertTrue(dialog.isShowing());
		assertFalse(dialog.isSaved());
		button(dialog, "Cancel").doClick();
		return null;
		});
	}

}
