/*
 * Runs LicenseManager's private startup checks by reflection, each over a fixture settings file
 * that the check refuses, collecting every message it shows and, when it ends the program, an
 * "exit" marker. A SecurityManager refuses the exit, so System.exit throws inside the check's
 * thread, and the test process keeps running. Other tests drive the older-install search of
 * InstallLocatorDialog, the receipt preview of CatalogDialog, and the online sign-on with a wrong
 * password, the last two over an OnlineServer started in a temporary folder whose engine file the
 * program's engine loads. After each test, every window except the program frame is disposed, and
 * then the program.
 */
package py3d.setup;

import app.filemanager.AccountChooser;
import app.license.StringCodec;
import app.settings.AppSettings;
import app.signon.SignOnDialog;
import app.signon.SignOnProblemDialog;
import app.theater.ProgramFixture;
import py3d.activation.CatalogDialog;
import py3d.activation.InstallLocatorDialog;
import py3d.activation.OrderCompletePanel;
import py3d.prefs.IniSettings;
import server.OnlineServer;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.font.TextAttribute;
import java.awt.im.InputMethodHighlight;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The startup checks of LicenseManager.runStartupChecks that refuse a copy, each run as the code
 * runs it over a settings state it refuses: the message shown, then the exit (here refused, so the
 * test goes on). The checks before them (the integrity key) are LicenseCheckerTest's. Also the
 * catalogue's search for an older install (one whose licence section was altered is not counted)
 * and its receipt printout; signing on to the online account with a wrong password.
 */
public class StartupChecksTest {

	/**
	 * Set by build; stays null in a test that never builds, which the teardown allows for.
	 */
	private ProgramFixture p;

	@After
	public void dispose() throws Exception {
		// Closes every dialog the test left open, including the message boxes and the narrow
		// frame, before disposing the program itself.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if ((p == null) || (w != p.frame))
					w.dispose();
			return null;
		});
		if (p != null)
			p.dispose();
	}

	/** Starts the engine as ProgramStarter does, over the engine file of a server replacement. */
	private OnlineServer startEngine() throws Exception {
		// Each server gets its own temporary folder.
		File dir = Files.createTempDirectory("online").toFile();
		OnlineServer server = new OnlineServer(new File(dir, "server"), 0);
		String engineFile = new File(dir, "ftp2.cmp").getPath();
		// The engine file is written by the server and then loaded by the program's engine with
		// the program's own settings and paths.
		server.writeEngineFile(engineFile);
		p.context.getEngine().initializeWithPaths(engineFile, new StringCodec(),
			new AppSettings(p.context.getAuthorization().getIni()),
			p.context.getSettings().getTempPath(), p.context.getSettings().getUserDocumentsPath());
		// The caller must stop the server, which the tests do in finally.
		return server;
	}

	@Test(timeout = 60000)
	public void signOnWithAWrongPasswordIsRefused() throws Exception {
		build("/fixture/settings.txt");
		// The account used by the Online File Manager's chooser.
		p.context.getAuthorization().setAccount("home1", "00000.Demo");
		OnlineServer server = startEngine();
		try {
			pressLater(menuItem(p.menuBar, "Online File Manager"));
			pressLater(button(waitForWindow(AccountChooser.class, null), "OK"));
			final SignOnDialog signOn = waitForWindow(SignOnDialog.class, null);
			onEdt(() -> {
				for (JTextField f : findAll(signOn, JTextField.class))
					f.setText((f instanceof JPasswordField) ? "wrong" : "Administrator");
				return null;
			});
			pressLater(button(signOn, "Sign On"));
			final SignOnProblemDialog problem = waitForWindow(SignOnProblemDialog.class, null);
			// The problem dialog has to show the incorrect-password label.
			assertTrue(onEdt(() -> findAll(problem, JLabel.class).stream().anyMatch(l -> "Your password is incorrect.".equals(l.getText()))));
			pressLater(button(problem, "Try Again"));
			waitHidden(problem);
			// Try Again returns to the sign-on dialog, which is still showing.
			assertTrue(signOn.isShowing());
			pressLater(button(signOn, "Cancel"));
			waitHidden(signOn);
			// After Cancel the sign-on was not accepted and no user was signed on.
			assertFalse(signOn.isAccepted());
			assertNull(signOn.getAuthenticatedUser());
		} finally {
			server.stop();
		}
	}

	private LicenseManager build(String settings) throws Exception {
		// The settings resource the program is built over; the second argument is passed as null.
		p = ProgramFixture.build(settings, null);
		return p.context.getActivation();
	}

	/** Runs the check and hands back the messages it shows, ending with "exit" if it ends the program. */
	private static List<String> run(final LicenseManager lm, String check) throws Exception {
		// The check is looked up by name as a private method with no parameters.
		final Method m = LicenseManager.class.getDeclaredMethod(check);
		m.setAccessible(true);
		final List<String> shown = new ArrayList<String>();
		final Throwable[] end = new Throwable[1];
		// The check runs on its own thread, since it shows messages and may try to end the
		// program, while this thread answers its messages.
		Thread t = new Thread(() -> {
			try {
				m.invoke(lm);
			} catch (InvocationTargetException e) {
				// Keeps the exception the check itself threw, not the reflection wrapper.
				end[0] = e.getCause();
			} catch (Exception e) {
				end[0] = e;
			}
		});
		SecurityManager before = System.getSecurityManager();
		// Only permissions whose name starts with exitVM are refused; every other check passes, so
		// the rest of the program keeps working while the check runs.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException("exit refused");
			}
		});
		try {
			t.start();
			// Keeps answering messages until the check's thread ends.
			while (t.isAlive()) {
				final JDialog d = onEdt(() -> {
					for (Window w : Window.getWindows())
						if (w.isShowing() && (w instanceof JDialog) && "Message".equals(((JDialog) w).getTitle()))
							return (JDialog) w;
					return null;
				});
				if (d == null) {
					// No message yet: waits up to 50 ms for the thread, then looks again.
					t.join(50);
					continue;
				}
				// Records the message text in the order it was shown.
				shown.add(String.valueOf(findAll(d, JOptionPane.class).get(0).getMessage()));
				onEdt(() -> {
					button(d, "OK").doClick();
					return null;
				});
				// Waits for the dialog to close, so the next pass does not find and count it
				// again.
				waitHidden(d);
			}
		} finally {
			// Restored in finally, even when waiting fails.
			System.setSecurityManager(before);
		}
		// A SecurityException means the check tried to exit; any other throwable fails the test,
		// and a check that returns normally gives only its messages.
		if (end[0] instanceof SecurityException)
			shown.add("exit");
		else if (end[0] != null)
			throw new AssertionError(end[0]);
		return shown;
	}

	@Test(timeout = 60000)
	public void noProductCodeIsRefused() throws Exception {
		// The product code is missing from this settings file.
		LicenseManager lm = build("/licensing/no-product-code.txt");
		assertEquals(List.of("Product Code has been removed.", "exit"), run(lm, "checkProductCode"));
	}

	@Test(timeout = 60000)
	public void narrowScreenIsRefused() throws Exception {
		LicenseManager lm = build("/fixture/settings.txt");
		// The private settings field, so the second LicenseManager can be built over the same
		// settings.
		Field settings = LicenseManager.class.getDeclaredField("settings");
		settings.setAccessible(true);
		final boolean[] measured = new boolean[1];
		// A frame that answers getToolkit with the narrow toolkit once measured is set, and with
		// the real one before that.
		Frame narrow = onEdt(() -> new Frame() {
			public Toolkit getToolkit() {
				return measured[0] ? new NarrowToolkit() : super.getToolkit();
			}
		});
		// Made displayable on the real toolkit; from then on the frame measures a screen 640 wide.
		onEdt(() -> {
			narrow.pack();
			return null;
		});
		// From here on the frame reports a 640 by 480 screen.
		measured[0] = true;
		// A new LicenseManager using the narrow frame, so the screen check measures 640 wide.
		lm = new LicenseManager(narrow, p.context, (IniSettings) settings.get(lm));
		assertEquals(List.of("3D is designed for a screen resolution of 800x600 or greater.", "exit"), run(lm, "checkScreenResolution"));
		narrow.dispose();
	}

	@Test(timeout = 60000)
	public void firstRunWithoutTheInstallCdIsRefused() throws Exception {
		LicenseManager lm = build("/licensing/no-install-cd.txt");
		assertEquals(List.of("3D needs the original installer CD in the drive to install properly.", "exit"), run(lm, "checkInstallCd"));
	}

	@Test(timeout = 60000)
	public void expiredLimitedCopyIsRefused() throws Exception {
		LicenseManager lm = build("/licensing/expired.txt");
		// Checked by prefix and by its "has expired" line, and the last entry must be the exit.
		List<String> shown = run(lm, "checkLimitedCopy");
		assertTrue(shown.toString(), shown.get(0).startsWith("This limited life copy of "));
		assertTrue(shown.get(0).contains("\nhas expired."));
		assertEquals("exit", shown.get(shown.size() - 1));
	}

	@Test(timeout = 60000)
	public void undatedDemoGetsOneHundredFiftyDays() throws Exception {
		LicenseManager lm = build("/licensing/demo-undated.txt");
		// The settings file as it was before the check, to compare afterwards.
		byte[] onDisk = Files.readAllBytes(ProgramFixture.settingsFile().toPath());
		assertFalse(lm.hasExpiryDate());
		assertEquals(List.of(), run(lm, "enforceDemoLimit"));
		// Whole days until expiry; for example 150 days less the milliseconds spent running gives
		// 149 after integer division, so both 149 and 150 pass.
		long days = (lm.getExpiryDate() - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
		assertTrue("days " + days, (days >= 149) && (days <= 150));
		assertFalse(lm.isExpired());
		// Kept in memory only: the settings file is not rewritten.
		assertArrayEquals(onDisk, Files.readAllBytes(ProgramFixture.settingsFile().toPath()));
	}

	@Test(timeout = 60000)
	public void olderInstallWithAnAlteredKeyIsNotFound() throws Exception {
		build("/fixture/settings.txt");
		// an older install as the search finds it: its version tag, and its settings with a key that does not match
		File old = Files.createTempDirectory("old3d").toFile();
		new File(old, "lib").mkdirs();
		// The version tag file contains "5".
		Files.write(new File(old, "3DJH.ver.txt").toPath(), "5".getBytes());
		Files.copy(new File(StartupChecksTest.class.getResource("/licensing/older-install.txt").toURI()).toPath(), new File(old, "lib/settings.txt").toPath());
		// Starts as true, so the false asserted at the end has to come from showAndCheckFound.
		final boolean[] found = { true };
		// Queued, because showAndCheckFound shows the locator and returns only after it closes.
		later(() -> found[0] = new InstallLocatorDialog(p.frame, p.context).showAndCheckFound());
		final InstallLocatorDialog locator = waitForWindow(InstallLocatorDialog.class, null);
		pressLater(button(locator, "Start Search"));
		JDialog sorry = null;
		// Waits for the search's message; no limit here other than the test's timeout.
		while (sorry == null) {
			sorry = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && (w instanceof JDialog) && !(w instanceof InstallLocatorDialog) && "3D Installation Locator".equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				return null;
			});
			Thread.sleep(100);
		}
		final JDialog message = sorry;
		assertTrue(((String) findAll(message, JOptionPane.class).get(0).getMessage()).startsWith("Sorry, we were unable to find any older fully operational"));
		onEdt(() -> {
			button(message, "OK").doClick();
			// Dismisses the message, then cancels the locator so showAndCheckFound returns.
			button(locator, "Cancel").doClick();
			return null;
		});
		waitHidden(locator);
		assertFalse(found[0]);
		// With nothing found, the locator reports major version -1 and an empty serial number.
		assertEquals(-1, locator.getInstalledMajor());
		assertEquals("", locator.getSerialNumber());
	}

	@Test(timeout = 60000)
	public void receiptIsPrinted() throws Exception {
		build(null);
		OnlineServer server = startEngine();
		try {
			// Queued, since the catalogue dialog stays open until it is hidden.
			later(() -> CatalogDialog.showNewPurchase(p.frame, p.context));
			final CatalogDialog catalog = waitForWindow(CatalogDialog.class, null);
			// The Print a Receipt button is taken from the order-complete panel inside the
			// catalogue.
			pressLater(button(findAll(catalog, OrderCompletePanel.class).get(0), "Print a Receipt"));
			final JDialog preview = waitForWindow(JDialog.class, "Print Preview");
			// The preview shows a one-page receipt.
			assertTrue(onEdt(() -> findAll(preview, JLabel.class).stream().anyMatch(l -> "Page 1 of 1".equals(l.getText()))));
			onEdt(() -> {
				button(preview, "Close").doClick();
				// Hiding the catalogue ends the queued showNewPurchase.
				catalog.setVisible(false);
				return null;
			});
		} finally {
			server.stop();
		}
	}

	/** The default toolkit with a screen 640 wide. */
	private static class NarrowToolkit extends Toolkit {
		/**
		 * Every method except getScreenSize hands its call to the default toolkit.
		 */
		private final Toolkit t = Toolkit.getDefaultToolkit();
		/**
		 * The only change: a screen 640 by 480, below the 800 by 600 the check requires.
		 */
		public Dimension getScreenSize() { return new Dimension(640, 480); }
		public int getScreenResolution() { return t.getScreenResolution(); }
		public ColorModel getColorModel() { return t.getColorModel(); }
		public String[] getFontList() { return t.getFontList(); }
		public FontMetrics getFontMetrics(Font f) { return t.getFontMetrics(f); }
		public void sync() { t.sync(); }
		public Image getImage(String s) { return t.getImage(s); }
		public Image getImage(URL u) { return t.getImage(u); }
		public Image createImage(String s) { return t.createImage(s); }
		public Image createImage(URL u) { return t.createImage(u); }
		public boolean prepareImage(Image i, int w, int h, ImageObserver o) { return t.prepareImage(i, w, h, o); }
		public int checkImage(Image i, int w, int h, ImageObserver o) { return t.checkImage(i, w, h, o); }
		public Image createImage(ImageProducer p) { return t.createImage(p); }
		public Image createImage(byte[] b, int o, int l) { return t.createImage(b, o, l); }
		public PrintJob getPrintJob(Frame f, String s, Properties p) { return t.getPrintJob(f, s, p); }
		public void beep() { t.beep(); }
		public Clipboard getSystemClipboard() { return t.getSystemClipboard(); }
		/**
		 * The protected method is answered through the default toolkit's public
		 * getSystemEventQueue.
		 */
		protected EventQueue getSystemEventQueueImpl() { return t.getSystemEventQueue(); }
		public boolean isModalityTypeSupported(Dialog.ModalityType m) { return t.isModalityTypeSupported(m); }
		public boolean isModalExclusionTypeSupported(Dialog.ModalExclusionType m) { return t.isModalExclusionTypeSupported(m); }
		public Map<TextAttribute, ?> mapInputMethodHighlight(InputMethodHighlight h) { return t.mapInputMethodHighlight(h); }
	}
}
