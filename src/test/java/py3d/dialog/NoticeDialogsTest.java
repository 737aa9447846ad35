/*
 * Drives the program's notice and option dialogs through Swing, checking what each one leaves in
 * the drill, the settings or the next window. Each test builds the inherited program `p` from a
 * settings fixture and opens a dialog from its menu item or its caller. The opening call is queued
 * with `pressLater` or `later`, so the test thread stays free while a dialog shows. The test then
 * fetches the dialog with `waitForWindow` and works its controls inside `onEdt`. Private controls
 * that have no unique text are reached by reflection through `field`. After every test all windows
 * are closed, so nothing carries over into the next test.
 */
package py3d.dialog;

import app.drill.toolbar.ToolButton;
import app.license.IniFile;
import app.swing.WrappedTextArea;
import app.theater.ProgramFixture;
import py3d.activation.CatalogDialog;
import py3d.activation2.ActivationDialog;
import py3d.cover.UiDriver;
import py3d.dialog2.DocumentOptionsDialog;
import py3d.dialogs.DemoVersionDialog;
import py3d.dialogs.MoveFilesDialog;
import py3d.helper.HelperDialog;
import py3d.leaderboard.BridgeWizard;
import py3d.tools.StageTestBase;
import py3d.prefs.ApplicationOptionsDialog;
import py3d.prefs.FactoryResetDialog;
import py3d.prefs.LicenseDialog;
import py3d.ui.BackupFolderDialog;
import py3d.ui.FolderChooserDialog;
import py3d.ui.FontChooserDialog;
import py3d.ui.SymbolInputDialog;
import py3d.ui2.ArrowPanel;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The notice and option dialogs as their menu items or callers open them: the demo notice (over
 * demo settings), the licence agreement, the Page Tab Editor, Factory Reset, Move Files, the
 * same-count and transition warnings, and the font, folder and symbol dialogs.
 */
public class NoticeDialogsTest extends StageTestBase {

	/**
	 * Runs after every test, including one that failed with a dialog still open, so that the next
	 * test's `waitForWindow` cannot find a leftover window.
	 */
	@After
	public void closeWindows() throws Exception {
		UiDriver.closeAll();
	}

	/**
	 * Builds the program from the given settings fixture into the inherited `p`, then disposes
	 * every `JDialog` open at that point, so each later wait finds only dialogs the test itself
	 * opened.
	 */
	private void build(String settings) throws Exception {
		p = ProgramFixture.build(settings, null);
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
			// `onEdt` takes a value-returning lambda, so the callables here return null when there
			// is no result.
			return null;
		});
	}

	/** The demo notice as the opened window shows it (MainFrame.showSplash). */
	private DemoVersionDialog demoNotice() throws Exception {
		// The lambda cannot assign a local variable, so the notice made on the event thread is
		// passed out through this one-element array.
		final DemoVersionDialog[] notice = new DemoVersionDialog[1];
		onEdt(() -> notice[0] = new DemoVersionDialog(p.frame, p.context, p.context.getWebLinks().getRegisterUrl()));
		// `showIfNeeded` is queued rather than called, so this thread can go on to wait for the
		// window by class and title.
		later(() -> notice[0].showIfNeeded());
		return waitForWindow(DemoVersionDialog.class, "Demonstration Version Information");
	}

	@Test(timeout = 60000)
	public void demoNoticeLeadsToPurchaseAndToActivation() throws Exception {
		build("/fixture/demo-settings.txt");
		// The demo fixture must give a restricted activation, or the notice has no reason to show.
		assertTrue(p.context.getActivation().isRestricted());
		DemoVersionDialog notice = demoNotice();
		pressLater(button(notice, "   Instant Purchase Now!   "));
		JDialog catalog = waitForWindow(CatalogDialog.class, null);
		assertTrue(notice.isPurchaseRequested());
		// Closes the catalog and the first notice, so the second round begins with no windows
		// open.
		UiDriver.closeAll();
		waitHidden(catalog);

		onEdt(() -> {
			// Stores SkipActivator as true so that the final assertion shows something actually
			// cleared it. That check reads the flag with a default of true, so it passes only if
			// false was stored.
			p.context.getAuthorization().setSetupBoolean("SkipActivator", true);
			return null;
		});
		notice = demoNotice();
		pressLater(button(notice, "    I need to Activate My Program    "));
		// Activation first asks for the licence agreement again.
		LicenseDialog licence = waitForWindow(LicenseDialog.class, null);
		pressLater(button(licence, "   I Agree   "));
		waitForWindow(ActivationDialog.class, null);
		assertTrue(notice.isActivateRequested());
		assertFalse(p.context.getAuthorization().getSetupBoolean("SkipActivator", true));
	}

	@Test(timeout = 60000)
	public void licensedCopyShowsNoDemoNotice() throws Exception {
		build("/fixture/settings.txt");
		final DemoVersionDialog notice = onEdt(() -> new DemoVersionDialog(p.frame, p.context, ""));
		onEdt(() -> {
			notice.showIfNeeded();
			return null;
		});
		assertFalse(notice.isShowing());
	}

	@Test(timeout = 60000)
	public void pageTabEditorAddsATabToTheDrill() throws Exception {
		// The basic licence shows the item; the others name it Production Sheet and hide it.
		build("/tools/basic-settings.txt");
		UiDriver.fillSmallDrill(p);
		pressLater(menuItem(p.menuBar, "Page Tab Editor"));
		final JDialog editor = waitForWindow(PageTabEditorDialog.class, "Page Tab Editor");
		pressLater(button(editor, "Add Page Tab"));
		final JDialog input = waitForWindow(JDialog.class, "Input");
		onEdt(() -> {
			findAll(input, JTextField.class).get(0).setText("4");
			button(input, "OK").doClick();
			return null;
		});
		waitHidden(input);
		assertEquals(3, p.drill.getTimeline().size());
		onEdt(() -> {
			button(editor, "Save").doClick();
			return null;
		});
		waitHidden(editor);
		assertEquals(4, p.drill.getTimeline().size());
		assertEquals(4, p.drill.getTimeline().getNote(1).count);
	}

	@Test(timeout = 60000)
	public void factoryResetDeletesTheSettingsFile() throws Exception {
		build("/fixture/settings.txt");
		assertTrue(ProgramFixture.settingsFile().isFile());
		pressLater(menuItem(p.menuBar, "Application Options"));
		final JDialog options = waitForWindow(ApplicationOptionsDialog.class, "Application Options");
		onEdt(() -> {
			// Switches to the Installation tab, which is where the Factory Reset button is pressed
			// from.
			JTabbedPane tabs = findAll(options, JTabbedPane.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab("Installation"));
			return null;
		});
		pressLater(button(options, " Factory Reset "));
		final FactoryResetDialog reset = waitForWindow(FactoryResetDialog.class, "WARNING: Factory Reset");
		// Reset stays disabled until the confirmation word has been typed.
		assertFalse(button(reset, "Reset").isEnabled());
		onEdt(() -> {
			JTextField confirm = findAll(reset, JTextField.class).get(0);
			confirm.setText("RESET");
			// `setText` fires no key events, so a key release is dispatched by hand. This gives
			// the confirmation field's key listener a chance to enable Reset.
			confirm.dispatchEvent(new KeyEvent(confirm, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_T, 'T'));
			return null;
		});
		// The reset ends the program; here the exit is refused, so the test goes on.
		SecurityManager before = System.getSecurityManager();
		// This manager throws only for the exitVM permission and allows every other check. The
		// program's exit after the reset is therefore refused, while the rest of the test keeps
		// running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException("exit refused");
			}
		});
		// The `finally` block restores the earlier security manager even if a wait or an assertion
		// fails, so later tests are not left unable to exit.
		try {
			pressLater(button(reset, "Reset"));
			JDialog done = waitForWindow(JDialog.class, "Message");
			// By the time the closing message shows, the settings file must already be gone from
			// disk.
			assertFalse(ProgramFixture.settingsFile().exists());
			pressLater(button(done, "OK"));
			waitHidden(done);
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test(timeout = 60000)
	public void moveFilesDontShowAgainSwitchesTheOfferOff() throws Exception {
		build("/fixture/settings.txt");
		// As the Installer makes it when it finds an older install.
		final MoveFilesDialog move = onEdt(() -> new MoveFilesDialog(p.frame, p.context));
		// Precondition: the offer is on before the check box is used, so the later false comes
		// from this dialog.
		assertTrue(move.shouldCopyOldInstall());
		later(() -> move.setVisible(true));
		waitForWindow(MoveFilesDialog.class, null);
		onEdt(() -> {
			// The check box is clicked before Move, so the choice is recorded while the dialog
			// closes.
			button(move, "Don't show this message again.").doClick();
			button(move, "Move").doClick();
			return null;
		});
		waitHidden(move);
		assertEquals(MoveFilesDialog.MOVE, move.choice);
		assertFalse(move.shouldCopyOldInstall());
		// The settings file is read fresh from disk with a default of true. False therefore means
		// the dialog actually wrote CopyOldInstallFiles as false.
		assertFalse(new IniFile(ProgramFixture.settingsFile().getPath()).getBoolean("Setup", "CopyOldInstallFiles", true));
	}

	/** The item under the menu, in submenus too, whose text starts so. */
	private static JMenuItem item(MenuElement menu, String start) {
		for (MenuElement e : menu.getSubElements()) {
			if ((e instanceof JMenuItem) && !(e instanceof JMenu) && ((JMenuItem)e).getText().startsWith(start))
				return (JMenuItem)e;
			JMenuItem found = item(e, start);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test(timeout = 60000)
	public void aboutShowsTheLicenceAgreement() throws Exception {
		build("/fixture/settings.txt");
		// Only the prefix "About " is matched, so the item is found whatever follows it in its
		// text.
		pressLater(item(p.menuBar, "About "));
		JDialog about = waitForWindow(AboutDialog.class, null);
		pressLater(button(about, "License Agreement, Copyright & Patent"));
		final LicenseDialog licence = waitForWindow(LicenseDialog.class, null);
		String text = onEdt(() -> findAll(licence, WrappedTextArea.class).get(0).getText());
		assertTrue(text, text.startsWith("User License"));
		// Opened from About, the licence dialog is for reading only, so its I Agree button must be
		// hidden.
		assertFalse(button(licence, "   I Agree   ").isVisible());
		pressLater(button(licence, "Exit"));
		waitHidden(licence);
	}

	/** The program as the opened window joins it, on the small drill, only the prompt enabled. */
	private void buildWithPrompt(final String prompt) throws Exception {
		// Joins the tools to the window as the opened frame does, without showing it. `addNotify`
		// makes the frame displayable so that `resizeViews` and `validate` can lay out the views
		// at 1280 by 1000.
		build("/fixture/settings.txt");
		onEdt(() -> {
			p.context.getInstaller().install(p.view, p.menuBar, p.editor);
			p.frame.setSize(1280, 1000);
			p.frame.addNotify();
			p.view.resizeViews();
			p.frame.validate();
			// Any dialog raised while installing is disposed here, for the same reason as in
			// `build`.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
			// Every helper prompt is switched off except the one named, so the helper window that
			// appears can only be the one under test. With "SameCount", for example, only that key
			// stays enabled.
			for (String key : p.context.getHelperManager().getPromptKeys())
				p.context.getAuthorization().setPromptEnabled(key, key.equals(prompt));
			return null;
		});
		// The small drill is filled only after the install, so that the installed tools see it.
		UiDriver.fillSmallDrill(p);
		onEdt(() -> {
			// Puts the drill's page tabs on the count track.
			p.drill.updateItem(0);
			return null;
		});
	}

	private static String helperText(JDialog helper) throws Exception {
		// Reads the first wrapped text area's text on the event thread. Callers trim it because
		// the text may carry surrounding whitespace.
		return onEdt(() -> findAll(helper, WrappedTextArea.class).get(0).getText());
	}

	@Test(timeout = 60000)
	public void bridgeToolOnOneCountWarnsOfTheSameCount() throws Exception {
		buildWithPrompt("SameCount");
		onEdt(() -> {
			p.view.getToolPanel().selectCount(3);
			return null;
		});
		pressLater(menuItem(p.menuBar, "Rotate"));
		JDialog helper = waitForWindow(HelperDialog.class, "Same Count");
		assertEquals("The start and end counts are both 3.", helperText(helper).trim());
	}

	@Test(timeout = 60000)
	public void helperWithoutTitleShowsAllOfItsText() throws Exception {
		build("/fixture/settings.txt");
		later(() -> p.context.getHelperManager().showContentOnce("Untitled", "Save your drill often."));
		JDialog helper = waitForWindow(HelperDialog.class, null);
		assertEquals("Save your drill often.", helperText(helper).trim());
	}

	@Test(timeout = 60000)
	public void toolClickedOverPageTabsWarnsOfTheTransition() throws Exception {
		buildWithPrompt("TransitionOverTabs");
		// Selects count 0, then shift-selects the page position at count 16 to make the range 0 to
		// 16. The first toolbar button is returned for the click.
		final ToolButton tool = onEdt(() -> {
			p.view.getToolPanel().selectCount(0);
			// From the page tab on count 0 a shift-click on the one on count 16.
			p.view.getToolPanel().setPagePosition(16, true);
			return (ToolButton)p.view.getToolBar().getButtons().get(0);
		});
		// A single left click at (2, 2) is dispatched with `later`, so this thread is free to wait
		// for the Transition helper that the click raises.
		later(() -> tool.dispatchEvent(new MouseEvent(tool, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		JDialog helper = waitForWindow(HelperDialog.class, "Transition");
		// From count 0 to 16 the transition crosses 1 page tab of the small drill, which gives the
		// expected wording.
		assertEquals("The transition from count 0 to 16 crosses 1 page tab.", helperText(helper).trim());
	}

	/**
	 * Reads a private field declared on the object's own runtime class. A field inherited from a
	 * superclass is not found, and `getDeclaredField` then throws `NoSuchFieldException`.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Picks the named font at size 20 for the labels in Document Options, and closes it with OK. */
	private void chooseLabelFont(final String name) throws Exception {
		pressLater(menuItem(p.menuBar, "Document Options"));
		final JDialog options = waitForWindow(DocumentOptionsDialog.class, null);
		// The label-font button has no unique text, so it is reached through its field name.
		pressLater((AbstractButton)field(options, "chooseLabelFontButton"));
		final FontChooserDialog chooser = waitForWindow(FontChooserDialog.class, "Select a Label Font");
		onEdt(() -> {
			JList list = findAll(chooser, JList.class).get(0);
			// Selects the list entry whose text equals the name. If no entry matches, the
			// selection is left as it was.
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (name.equals(list.getModel().getElementAt(i).toString()))
					list.setSelectedIndex(i);
			((JTextField)field(chooser, "sizeField")).setText("20");
			button(chooser, "Okay").doClick();
			return null;
		});
		waitHidden(chooser);
		onEdt(() -> {
			// The dialog's own OK (a tab holds another button so named).
			((AbstractButton)field(options, "okButton")).doClick();
			return null;
		});
		waitHidden(options);
	}

	@Test(timeout = 60000)
	public void fontChosenForTheLabelsReachesTheDrill() throws Exception {
		build("/fixture/settings.txt");
		chooseLabelFont("Serif");
		// After OK on Document Options, the drill's label font carries both the chosen name and
		// size 20.
		assertEquals("Serif", p.drill.labelFont.getName());
		assertEquals(20, p.drill.labelFont.getSize());
	}

	@Test(timeout = 60000)
	public void sizeChosenForAFileFontReachesTheDrill() throws Exception {
		build("/fixture/settings.txt");
		// The test is skipped, not failed, when this TrueType file is absent on the machine.
		File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		org.junit.Assume.assumeTrue(ttf.exists());
		File fonts = new File(p.context.getSettings().getFontsPath());
		fonts.mkdirs();
		// The copy is named labelface with an upper-case .TTF extension, and the chooser is
		// expected to list it as "labelface". `deleteOnExit` removes it when the JVM ends.
		File face = new File(fonts, "labelface.TTF");
		java.nio.file.Files.copy(ttf.toPath(), face.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		face.deleteOnExit();
		chooseLabelFont("labelface");
		// For a font loaded from a file only the size is checked, since the name read back comes
		// from the font data rather than from the file name.
		assertEquals(20, p.drill.labelFont.getSize());
	}

	@Test(timeout = 60000)
	public void backupFolderChosenIsStored() throws Exception {
		build("/fixture/settings.txt");
		// `nanoTime` makes the folder name unique, so each run starts from a new, empty folder.
		final File folder = new File(System.getProperty("java.io.tmpdir"), "backups" + System.nanoTime());
		folder.mkdirs();
		pressLater(menuItem(p.menuBar, "Application Options"));
		final JDialog options = waitForWindow(ApplicationOptionsDialog.class, "Application Options");
		pressLater(button(options, "Browse..."));
		final JDialog chooser = waitForWindow(BackupFolderDialog.class, "Pick a Backup Folder");
		onEdt(() -> {
			findAll(chooser, JFileChooser.class).get(0).setSelectedFile(folder);
			return null;
		});
		pressLater(button(chooser, "Choose"));
		// Choosing a folder first asks for confirmation, and the chooser closes only after Yes.
		JDialog verify = waitForWindow(JDialog.class, "Verify Backup Folder");
		pressLater(button(verify, "Yes"));
		waitHidden(chooser);
		onEdt(() -> {
			button(options, "OK").doClick();
			return null;
		});
		waitHidden(options);
		// The stored path ends in "/". It must appear both in the authorization and in the Backups
		// section of the settings file on disk.
		assertEquals(folder.getPath() + "/", p.context.getAuthorization().getBackupPath());
		assertEquals(folder.getPath() + "/", new IniFile(ProgramFixture.settingsFile().getPath()).getString("Backups", "Path", null));
	}

	@Test(timeout = 60000)
	public void symbolsTypedInTheSymbolDialogLabelTheNewLine() throws Exception {
		// The demo shows the line tool's symbol field and labels the line with it.
		start("/fixture/demo-settings.txt");
		choose("Line");
		click(-20, 0);
		click(20, 0);
		positions(4);
		final ArrowPanel arrows = panel(ArrowPanel.class);
		final JTextField symbols = (JTextField)field(arrows, "symbolField");
		// An Alt-held left press on the symbol field, rather than a plain click, is what opens the
		// symbol dialog. It is dispatched with `later` so this thread can wait for the dialog.
		later(() -> symbols.dispatchEvent(new MouseEvent(symbols, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.ALT_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1)));
		final SymbolInputDialog dialog = waitForWindow(SymbolInputDialog.class, null);
		onEdt(() -> {
			((JTextField)field(dialog, "inputField")).setText("XO");
			button(dialog, "Enter").doClick();
			return null;
		});
		waitHidden(dialog);
		press("Accept");
		// The symbols XO are repeated over the line's cells, so their labels joined in order must
		// read XOXO.
		StringBuilder labels = new StringBuilder();
		for (app.layout.Cell cell : cells())
			labels.append(cell.label);
		assertEquals("XOXO", labels.toString());
	}

	@Test(timeout = 60000)
	public void folderChosenInTheBridgeWizardIsListed() throws Exception {
		build("/fixture/settings.txt");
		final File folder = new File(System.getProperty("java.io.tmpdir"), "tools" + System.nanoTime());
		folder.mkdirs();
		// The wizard is opened by the first menu item, in any submenu, whose text starts with
		// "Setup".
		pressLater(item(p.menuBar, "Setup"));
		final BridgeWizard wizard = waitForWindow(BridgeWizard.class, null);
		pressLater(button(wizard, "Browse for More"));
		final FolderChooserDialog chooser = waitForWindow(FolderChooserDialog.class, null);
		onEdt(() -> {
			findAll(chooser, JFileChooser.class).get(0).setSelectedFile(folder);
			return null;
		});
		pressLater(button(chooser, "Choose"));
		JDialog verify = waitForWindow(JDialog.class, "Verify Folder");
		pressLater(button(verify, "Yes"));
		waitHidden(chooser);
		// The chosen folder, ending in "/", must be the first entry of the wizard's private
		// install list. The list is read on the event thread.
		assertEquals(folder.getPath() + "/", onEdt(() -> ((JList)field(wizard, "installList")).getModel().getElementAt(0)));
	}
}
