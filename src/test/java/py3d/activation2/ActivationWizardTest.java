/*
 * Runs the activation wizard as a user would, against a local OnlineServer, with one fixture and
 * one server for the whole class. build sets a demo account and initializes the engine from an
 * engine file that points at this server. Each test first clears the restricted flag and opens the
 * wizard with later. It then moves through the pages with ready and waits for the wizard to hide.
 * The license is checked only after that.
 */
package py3d.activation2;

import app.license.StringCodec;
import app.settings.AppSettings;
import app.theater.ProgramFixture;
import py3d.setup.LicenseManager;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.OnlineServer;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The activation wizard as a user runs it: a wrong activation code typed on the phone page is
 * refused and the copy stays unregistered; authorizing online against the server replacement on
 * 127.0.0.1 is refused and the copy runs as a demo.
 */
public class ActivationWizardTest {

	private static ProgramFixture p;
	private static OnlineServer server;

	@BeforeClass
	public static void build() throws Exception {
		p = ProgramFixture.build();
		File dir = Files.createTempDirectory("wizard").toFile();
		server = new OnlineServer(new File(dir, "server"), 0);
		String engineFile = new File(dir, "ftp2.cmp").getPath();
		server.writeEngineFile(engineFile);
		// Sets the account that the engine setup below and the wizard read from the program's
		// authorization.
		p.context.getAuthorization().setAccount("home1", "00000.Demo");
		// as ProgramStarter starts the engine, with the engine file pointing at this server
		p.context.getEngine().initializeWithPaths(engineFile, new StringCodec(),
			new AppSettings(p.context.getAuthorization().getIni()),
			p.context.getSettings().getTempPath(), p.context.getSettings().getUserDocumentsPath());
	}

	@AfterClass
	public static void dispose() throws Exception {
		p.dispose();
		server.stop();
	}

	/** The wizard's button once it shows the text and is enabled (pages set it up after a delay). */
	private static AbstractButton ready(final ActivationDialog wizard, final String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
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

	/**
	 * Sends one KEY_TYPED event per character on the EDT, so the field handles the input as typing
	 * and not as a setText.
	 */
	private static void type(final JTextField field, final String text) throws Exception {
		onEdt(() -> {
			for (char c : text.toCharArray())
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			return null;
		});
	}

	@Test(timeout = 60000)
	public void wrongPhoneActivationCodeIsRefused() throws Exception {
		LicenseManager license = p.context.getActivation();
		// Cleared first, so the final isRestricted assertion shows the refused activation set it.
		license.setRestricted(false);
		later(() -> new ActivationDialog(p.frame, p.context).showAgreement());
		final ActivationDialog wizard = waitForWindow(ActivationDialog.class, null);
		AbstractButton next = ready(wizard, "Next >");
		onEdt(() -> {
			// serial, phone, purchase, demo
			findAll(findAll(wizard, ActivationChoicePage.class).get(0), JRadioButton.class).get(1).doClick();
			return null;
		});
		onEdt(() -> {
			next.doClick();
			return null;
		});
		ActivationPanel phone = findAll(wizard, ActivationPanel.class).get(0);
		// the computer ID, the account name, the activation code
		type(findAll(phone, JTextField.class).get(1), "Pat Owner");
		type(findAll(phone, JTextField.class).get(2), "12345-P1-ABCDEFGH");
		// Queued because a refused code brings up a modal question.
		pressLater(ready(wizard, "Next >"));

		final JDialog question = waitForWindow(JDialog.class, "Incorrect Information");
		String message = (String) findAll(question, JOptionPane.class).get(0).getMessage();
		// Checked with startsWith, since the message goes on after this sentence.
		assertTrue(message, message.startsWith("Incorrect Account Name or Activation Code."));
		onEdt(() -> {
			// Answering No, then Exit, leaves the wizard without retrying.
			button(question, "No").doClick();
			return null;
		});
		pressLater(ready(wizard, "Exit"));
		waitHidden(wizard);
		assertTrue(license.isRestricted());
		assertFalse(license.isInstalled());
		// An empty serial means the wrong code registered nothing.
		assertEquals("", license.getSerialNumber());
	}

	@Test(timeout = 60000)
	public void onlineAuthorizationIsRefused() throws Exception {
		LicenseManager license = p.context.getActivation();
		license.setRestricted(false);
		// Opens the wizard straight on the online check instead of at the agreement.
		later(() -> new ActivationDialog(p.frame, p.context).showOnlineCheck());
		final ActivationDialog wizard = waitForWindow(ActivationDialog.class, null);
		pressLater(ready(wizard, "Authorize Now"));

		// Exit becomes ready once the server's refusal has been shown on the message page.
		AbstractButton exit = ready(wizard, "Exit");
		String shown = onEdt(() -> findAll(findAll(wizard, MessagePage.class).get(0), JTextArea.class).get(0).getText());
		assertTrue(shown, shown.contains("Your account has not yet been setup."));
		pressLater(exit);
		waitHidden(wizard);
		assertTrue(license.isRestricted());
		assertFalse(license.isInstalled());
		// No computer ID is stored after the refusal.
		assertEquals("", license.getLicenseString("ComputerID", ""));
	}
}
