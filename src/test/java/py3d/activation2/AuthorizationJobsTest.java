/*
 * Tests deauthorize, re-authorize and serial registration against a local OnlineServer. Each test
 * first calls build with its own settings resource: authorized, deauthorized or the default
 * fixture settings. build creates a new fixture and server, sets the account, and points the
 * engine at the server through a written engine file. The wizard is reached from a menu item or
 * opened with later, and ready and page wait for its delayed setup. @After disposes whatever build
 * created. After each refusal, the test checks that the license flags, stored strings and menu
 * text still show the earlier state.
 */
package py3d.activation2;

import app.license.StringCodec;
import app.settings.AppSettings;
import app.theater.ProgramFixture;
import py3d.setup.LicenseManager;

import java.io.File;
import java.nio.file.Files;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import server.OnlineServer;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * Deauthorizing and re-authorizing this computer from the Interactive menu, and registering a
 * serial in the activation wizard, against the server replacement on 127.0.0.1: each is refused
 * and the copy keeps the state it had.
 */
public class AuthorizationJobsTest {

	/**
	 * Per-test fields; each is null until build runs.
	 */
	private ProgramFixture p;
	private OnlineServer server;

	/**
	 * Must be the first call of each test, since the other steps use p and its engine.
	 */
	private void build(String settings) throws Exception {
		p = ProgramFixture.build(settings, null);
		File dir = Files.createTempDirectory("authorize").toFile();
		server = new OnlineServer(new File(dir, "server"), 0);
		String engineFile = new File(dir, "ftp2.cmp").getPath();
		server.writeEngineFile(engineFile);
		p.context.getAuthorization().setAccount("home1", "12345.Pat Owner");
		// as ProgramStarter starts the engine, with the engine file pointing at this server
		p.context.getEngine().initializeWithPaths(engineFile, new StringCodec(),
			new AppSettings(p.context.getAuthorization().getIni()),
			p.context.getSettings().getTempPath(), p.context.getSettings().getUserDocumentsPath());
	}

	@After
	public void dispose() throws Exception {
		// Null checks cover a test that failed before or during build.
		if (p != null)
			p.dispose();
		if (server != null)
			server.stop();
	}

	/** The wizard's button once it shows the text and is enabled. */
	static AbstractButton ready(final ActivationDialog wizard, final String text) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			AbstractButton b = onEdt(() -> {
				for (AbstractButton each : findAll(wizard, AbstractButton.class))
					if (text.equals(each.getText()) && each.isEnabled() && each.isShowing())
						return each;
				return null;
			});
			if (b != null)
				return b;
			assertTrue("no button " + text, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test(timeout = 60000)
	public void deauthorizeIsRefused() throws Exception {
		build("/licensing/authorized.txt");
		LicenseManager license = p.context.getActivation();
		assertTrue(license.isFullyLicensed());
		pressLater(menuItem(p.menuBar, "Deauthorize this Computer"));
		final ActivationDialog wizard = waitForWindow(ActivationDialog.class, null);
		// the page sets itself up half a second after it shows: Next becomes "Deauthorize", disabled
		for (long end = System.currentTimeMillis() + 10000; !onEdt(() -> findAll(wizard, AbstractButton.class).stream()
				.anyMatch(b -> "Deauthorize".equals(b.getText()))); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end);
		pressLater(ready(wizard, "I understand that I am Deauthorizing this installation."));
		// ready now finds Deauthorize enabled, because the checkbox was ticked.
		pressLater(ready(wizard, "Deauthorize"));

		AbstractButton exit = ready(wizard, "Exit");
		String shown = onEdt(() -> findAll(findAll(wizard, MessagePage.class).get(0), JTextArea.class).get(0).getText());
		// The server's refusal shows on the message page before Exit is pressed.
		assertTrue(shown, shown.startsWith("This installation was not deauthorized."));
		pressLater(exit);
		waitHidden(wizard);
		assertFalse(license.isDeauthorized());
		assertTrue(license.isFullyLicensed());
		// The menu item keeps its deauthorize text, so the copy still counts as authorized.
		assertEquals("Deauthorize this Computer", menuItem(p.menuBar, "Deauthorize this Computer").getText());
	}

	/** Types the text into the page's field (by its name) as a user does, ending with the key release. */
	private static void type(final Component page, final String field, final String text) throws Exception {
		Field f = page.getClass().getDeclaredField(field);
		f.setAccessible(true);
		final JTextField t = (JTextField) f.get(page);
		onEdt(() -> {
			t.setText(text);
			t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'A'));
			return null;
		});
	}

	/** Waits until the page is shown and has set itself up (half a second after it shows). */
	private static <T extends Component> T page(final ActivationDialog wizard, final Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		T found;
		while ((found = onEdt(() -> findAll(wizard, type).stream().filter(Component::isShowing).findFirst().orElse(null))) == null) {
			assertTrue("no page " + type.getSimpleName(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		Thread.sleep(800);
		return found;
	}

	@Test(timeout = 60000)
	public void reauthorizeLeavesTheCopyDeauthorized() throws Exception {
		build("/licensing/deauthorized.txt");
		LicenseManager license = p.context.getActivation();
		assertTrue(license.isRestricted());
		pressLater(menuItem(p.menuBar, "Re-authorize this Computer"));
		final ActivationDialog wizard = waitForWindow(ActivationDialog.class, null);
		OwnerInfoPage owner = page(wizard, OwnerInfoPage.class);
		for (String[] f : new String[][] { { "ownerNameField", "Pat Owner" }, { "addressField", "1 Main St" },
				{ "cityField", "Springfield" }, { "stateField", "IL" }, { "zipField", "62701" }, { "countryField", "USA" } })
			type(owner, f[0], f[1]);
		pressLater(ready(wizard, "Next >"));
		ContactPage contact = page(wizard, ContactPage.class);
		for (String[] f : new String[][] { { "nameField", "Pat Owner" }, { "emailField", "pat@example.com" }, { "phoneField", "555-0100" } })
			type(contact, f[0], f[1]);
		// opens the registration web page; nothing is registered here
		pressLater(ready(wizard, "Next >"));
		// The wizard is disposed directly instead of waiting for its result.
		Thread.sleep(500);
		onEdt(() -> {
			wizard.dispose();
			return null;
		});
		// All three flags, plus an empty SN, show the copy is still deauthorized.
		assertTrue(license.isDeauthorized());
		assertFalse(license.isInstalled());
		assertTrue(license.isRestricted());
		assertEquals("", license.getLicenseString("SN", ""));
	}

	@Test(timeout = 60000)
	public void wrongSerialIsRefused() throws Exception {
		build("/fixture/settings.txt");
		LicenseManager license = p.context.getActivation();
		later(() -> new ActivationDialog(p.frame, p.context).showAgreement());
		final ActivationDialog wizard = waitForWindow(ActivationDialog.class, null);
		AbstractButton next = ready(wizard, "Next >");
		onEdt(() -> {
			// serial, phone, purchase, demo
			findAll(findAll(wizard, ActivationChoicePage.class).get(0), JRadioButton.class).get(0).doClick();
			next.doClick();
			return null;
		});
		final SerialEntryPanel serial = page(wizard, SerialEntryPanel.class);
		onEdt(() -> {
			// Selects the product code in the page's first combo box before the serial fields are
			// typed.
			findAll(serial, JComboBox.class).get(0).setSelectedItem("3DJPRO");
			return null;
		});
		type(serial, "snField", "12345");
		type(serial, "snKey1Field", "ABCDE");
		type(serial, "snKey2Field", "FGHIJ");
		pressLater(ready(wizard, "Next >"));

		// The invalid serial is reported in a modal dialog, which is why Next was queued.
		final JDialog refused = waitForWindow(JDialog.class, "Invalid Serial Number");
		assertEquals("Invalid Serial Number.  Try again.", findAll(refused, JOptionPane.class).get(0).getMessage());
		onEdt(() -> {
			button(refused, "OK").doClick();
			// OK and dispose run in one EDT step, so the wizard closes right after the refusal.
			wizard.dispose();
			return null;
		});
		assertFalse(license.isInstalled());
		assertEquals("", license.getSerialNumber());
		// Nothing is stored: no installation, serial or computer ID.
		assertEquals("", license.getLicenseString("ComputerID", ""));
	}
}
