/*
 * Drives the catalogue dialog of a demo copy against a local OnlineServer. buildDemo runs once for
 * the class and builds the fixture. It also seeds the server folder with systemprefs.ini from the
 * test resources, starts the server and writes an engine file for it. Finally it initializes the
 * program's engine from that file, so any server contact during the tests reaches this server.
 * Both tests share the fixture and server and hide their catalogue when done; dispose stops both
 * at the end.
 */
package py3d.activation;

import app.license.FileUtil;
import app.license.StringCodec;
import app.settings.AppSettings;
import app.theater.ProgramFixture;
import py3d.setup.LicenseManager;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.OnlineServer;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The catalogue of a demo copy, its prices from the server replacement on 127.0.0.1: an edition
 * bought with a card that the payment engine declines leaves the order unpaid and the copy a demo;
 * a plug-in re-activated with a wrong code stays off.
 */
public class CatalogTest {

	/**
	 * Static and shared by both tests, so any license state one test leaves is seen by the other.
	 */
	private static ProgramFixture p;
	private static OnlineServer server;

	@BeforeClass
	public static void buildDemo() throws Exception {
		p = ProgramFixture.build(null, null);
		File dir = Files.createTempDirectory("catalog").toFile();
		File prefs = new File(dir, "server/hq/systemprefs.ini");
		prefs.getParentFile().mkdirs();
		// new File(URI) needs a file: URI, so the resource must lie on disk and not inside a jar.
		FileUtil.copyFile(new File(CatalogTest.class.getResource("/licensing/systemprefs.ini").toURI()).getPath(), prefs.getPath());
		server = new OnlineServer(new File(dir, "server"), 0);
		String engineFile = new File(dir, "ftp2.cmp").getPath();
		// The engine file must exist before initializeWithPaths below reads it.
		server.writeEngineFile(engineFile);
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

	/**
	 * Waits for the titled dialog, reads its option-pane message (cast to String) and presses OK.
	 * It then waits until the dialog is hidden, so the next step cannot find the old dialog.
	 */
	private static String answer(String title) throws Exception {
		final JDialog dialog = waitForWindow(JDialog.class, title);
		String message = (String) findAll(dialog, JOptionPane.class).get(0).getMessage();
		onEdt(() -> {
			button(dialog, "OK").doClick();
			return null;
		});
		waitHidden(dialog);
		return message;
	}

	private static <T extends StepPanel> T panel(CatalogDialog catalog, Class<T> type) {
		return findAll(catalog, type).get(0);
	}

	/**
	 * Evaluates the condition on the EDT every 50 ms and fails with "timed out" after 20 s.
	 */
	private static void waitFor(Call<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test(timeout = 60000)
	public void declinedCardLeavesTheOrderUnpaid() throws Exception {
		final LicenseManager license = p.context.getActivation();
		// Saved before the purchase so the end of the test can show the declined card left it
		// unchanged.
		String restrictions = license.getLicenseString("Restrictions", "");
		later(() -> CatalogDialog.showNewPurchase(p.frame, p.context));
		final CatalogDialog catalog = waitForWindow(CatalogDialog.class, null);

		final PurchasePanel purchase = panel(catalog, PurchasePanel.class);
		final AbstractButton basic = onEdt(() -> button(purchase, "3D Basic Edition"));
		// The edition button is waited on instead of being assumed enabled when the panel appears.
		waitFor(() -> basic.isEnabled());
		onEdt(() -> {
			basic.doClick();
			return null;
		});
		// Queued because Continue brings up the security notice, which answer dismisses.
		pressLater(button(purchase, "Continue >"));
		answer("Online Purchase Security Notice");

		final PaymentPanel payment = panel(catalog, PaymentPanel.class);
		onEdt(() -> {
			payment.getCardForm().fillSampleData();
			button(payment, "Continue >").doClick();
			return null;
		});
		final VerifyOrderPanel verify = panel(catalog, VerifyOrderPanel.class);
		waitFor(() -> verify.isShowing());
		pressLater(button(verify, " Purchase Now! "));

		// This message is the payment engine's decline of the sample card; the test then checks
		// the dialog returns to the verify page.
		assertEquals("Your Credit Card verification was not successful.", answer("Credit Card Validation"));
		waitFor(() -> verify.isShowing());
		assertTrue(license.isRestricted());
		assertEquals(restrictions, license.getLicenseString("Restrictions", ""));
		// No serial tag file is written when the order stays unpaid.
		assertFalse(new File(p.context.getSettings().getLibFile("autoFill.SN.tag")).exists());
		onEdt(() -> {
			catalog.setVisible(false);
			return null;
		});
	}

	@Test(timeout = 60000)
	public void wrongPlugInCodeIsRefused() throws Exception {
		later(() -> CatalogDialog.showReactivate(p.frame, p.context));
		final CatalogDialog catalog = waitForWindow(CatalogDialog.class, null);
		pressLater(button(panel(catalog, ReactivationPanel.class), "Other"));
		final JDialog input = waitForWindow(JDialog.class, "Input");
		onEdt(() -> {
			// Typed in the form name=code that the input dialog receives.
			findAll(input, JTextField.class).get(0).setText("Other=12345-678");
			button(input, "OK").doClick();
			return null;
		});
		assertEquals("Other Plug-In activation code was incorrect.", answer("Plug-In Manager"));
		assertFalse(p.context.getAuthorization().isPluginEnabled("Other"));
		onEdt(() -> {
			catalog.setVisible(false);
			return null;
		});
	}
}
