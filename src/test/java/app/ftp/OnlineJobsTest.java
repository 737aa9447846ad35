/*
 * Drives the real program's menus against a local OnlineServer. Each test writes server-side files
 * where needed, clicks a menu item off the test thread and waits for the dialogs it opens. It then
 * fills in and presses their controls through SwingDriver, and checks what a dialog shows or what
 * reaches disk. setUp points the program's engine at the fixture's engine file and clears local
 * leftovers. The helpers press, row and waitForChooser poll, and type, row and waitForChooser work
 * on the event thread, because the work behind each dialog finishes asynchronously.
 */
package app.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static py3d.ui.SwingDriver.findAll;
import static py3d.ui.SwingDriver.menuItem;
import static py3d.ui.SwingDriver.onEdt;
import static py3d.ui.SwingDriver.waitForWindow;

import app.access.ui.AccountSettingsDialog;
import app.filemanager.AccountChooser;
import app.filemanager.FileOperation;
import app.filemanager.GetFileDialog;
import app.filemanager.SendFileDialog;
import app.launcher.messages.MessagesDialog;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.StringCodec;
import app.settings.AccountEntry;
import app.settings.AppSettings;
import app.signon.SignOnDialog;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import app.theater.ProgramFixture;
import app.updater.UpdateDialog;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import py3d.leaderboard.BridgeWizard;
import py3d.leaderboard.HelpPrinterDialog;
import py3d.setup.LicenseManager;
import py3d.setup.UpdateFrame;
import py3d.ui.SwingDriver;

/**
 * The online jobs of the Interactive and Performer's Tools menus, each started by its menu item
 * in the program built behind the licence checks, against the server replacement on 127.0.0.1.
 */
public class OnlineJobsTest
{
	private OnlineFixture online;
	private ProgramFixture p;
	private TaskManager engine;

	@Before
	public void setUp()
	throws Exception
	{
		// The server must exist first, because its engine file is passed to initializeWithPaths
		// below.
		online = new OnlineFixture();
		p = ProgramFixture.build();
		// Selects the Demo account that the fixture's server holds.
		p.context.getAuthorization().setAccount("home1", "00000.Demo");
		// no local copies or versions left from an earlier run against another server
		String home = p.context.getSettings().getUserDocumentsPath();
		// The user documents folder outlives a run, so cached online data and the two drills used
		// below are removed to start clean.
		delete(new File(home, "online"));
		delete(new File(home, "Drills/show.3dz"));
		delete(new File(home, "Drills/tour.3dz"));
		// as ProgramStarter.startEngine when the window opens, over the engine file of this server
		engine = p.context.getEngine();
		engine.initializeWithPaths(online.engineFile, new StringCodec(), new AppSettings(p.context.getAuthorization().getIni()),
		 p.context.getSettings().getTempPath(), p.context.getSettings().getUserDocumentsPath());
		// Access checking is on unless the activation carries the standard product flag.
		engine.setVerifyAccess(!p.context.getActivation().hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK));
		engine.setLogLevel(TaskManager.LOG_OFF);
	}

	private static void delete(File f)
	{
		File[] in = f.listFiles();
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// each entry is deleted before its folder, so the folder is empty when its own delete
		// runs.
		for (int i = 0; (in != null) && (i < in.length); i++) { delete(in[i]); }
		f.delete();
	}

	@After
	public void tearDown()
	throws Exception
	{
		// Every window but the main frame is disposed on the event thread, so a dialog left open
		// by a failed step does not outlive the test.
		ProgramFixture.onEdt(new Runnable() { public void run() { for (Window w : Window.getWindows()) { if (w != p.frame) { w.dispose(); } } } });
		p.dispose();
		online.stop();
	}

	/** Clicks the menu item later, so a modal dialog it opens doesn't hold the test. */
	private void choose(final String item)
	{
		// doClick is queued to run on the event thread later, so choose returns at once even when
		// the item opens a modal dialog.
		SwingDriver.later(new Runnable() { public void run() { menuItem(p.menuBar, item).doClick(); } });
	}

	@Test(timeout = 60000)
	public void messagesAreFetchedAndShown()
	throws Exception
	{
		// The message file is placed in the server's hq folder before the menu item asks for it.
		Files.write(new File(online.dir, "server/hq/messages.txt").toPath(), "Band camp starts Monday.\n".getBytes());
		choose("Check for Messages from Fieldline Headquarters");
		MessagesDialog d = waitForWindow(MessagesDialog.class, null);
		final JTextArea text = findAll(d.getContentPane(), JTextArea.class).get(0);
		String shown = "";
		// Polls up to 300 times at 50 ms, 15 seconds in all, until the text area shows anything.
		for (int i = 0; i < 300 && shown.length() == 0; i++)
		{
			Thread.sleep(50);
			shown = onEdt(new SwingDriver.Call<String>() { public String call() { return text.getText(); } });
		}
		// Waits for the engine to go idle before the final read, so the check sees the text after
		// the job has finished.
		while (engine.isBusy()) { Thread.sleep(50); }
		shown = onEdt(new SwingDriver.Call<String>() { public String call() { return text.getText(); } });
		// The file's trailing newline does not appear in the text shown.
		assertEquals("Band camp starts Monday.", shown);
	}
	@Test(timeout = 60000)
	public void checkForUpdatesFindsTheServersUpdate()
	throws Exception
	{
		// Appended as a new section at the end of the server's systemprefs.ini.
		Files.write(new File(online.dir, "server/hq/systemprefs.ini").toPath(), ("\n[Update:1]\nProdCode=3DJIA,3DJPRO\n"
		 + "MinVersion=06.00.00\nMaxVersion=06.00.09\nTitle=Maintenance 6.0.10\nDescription=Fixes|printing\n"
		 + "File=update6010.upd\n").getBytes(), java.nio.file.StandardOpenOption.APPEND);
		choose("Check for Updates");
		final UpdateDialog d = waitForWindow(UpdateDialog.class, null);
		// The button's label has a space on each side and must be matched exactly.
		SwingDriver.pressLater(SwingDriver.button(d.getContentPane(), " Check for Updates "));
		final JTabbedPane tabs = findAll(d.getContentPane(), JTabbedPane.class).get(0);
		// Waits until the dialog switches to its second tab.
		while (onEdt(new SwingDriver.Call<Integer>() { public Integer call() { return tabs.getSelectedIndex(); } }) != 1) { Thread.sleep(50); }
		String[] shown = onEdt(new SwingDriver.Call<String[]>()
		{
			public String[] call()
			{
				String labels = "";
				// Ending every label with '|' lets the check below match the title as one whole
				// label that follows another.
				for (TypingLabel l : findAll(d.getContentPane(), TypingLabel.class)) { labels += l.getText() + "|"; }
				return new String[] { labels, findAll(d.getContentPane(), WrappedTextArea.class).get(1).getText() };
			}
		});
		assertTrue(shown[0], shown[0].contains("|Maintenance 6.0.10|"));
		// The '|' in the Description value is shown as a line break.
		assertEquals("Fixes\nprinting", shown[1]);
		assertTrue(d.isUpdateFound());
	}

	/** Presses the window's button once it is there and enabled. */
	private static void press(Window w, String text)
	throws Exception
	{
		// Tries 200 times at 50 ms, 10 seconds in all, for a matching enabled button, then leaves
		// the press to SwingDriver.button's lookup.
		for (int i = 0; i < 200; i++)
		{
			for (AbstractButton b : findAll(w, AbstractButton.class))
			{ if (text.equals(b.getText()) && b.isEnabled()) { SwingDriver.pressLater(b); return; } }
			Thread.sleep(50);
		}
		SwingDriver.pressLater(SwingDriver.button(w, text));
	}

	private static void type(final JTextField field, final String text)
	throws Exception
	{
		// The text is set on the event thread, and the call waits until that is done.
		onEdt(new SwingDriver.Call<Object>() { public Object call() { field.setText(text); return null; } });
	}

	/** The row of the file in the file manager's table, -1 while it isn't listed. */
	private static int row(final JTable table, final String name)
	throws Exception
	{
		return onEdt(new SwingDriver.Call<Integer>()
		{
			public Integer call()
			{
				// Column 0 of the model holds the file name.
				for (int i = 0; i < table.getRowCount(); i++) { if (name.equals(table.getModel().getValueAt(i, 0))) { return i; } }
				return -1;
			}
		});
	}

	@Test(timeout = 60000)
	public void fileManagerGetsAndAddsFiles()
	throws Exception
	{
		// another computer put tour.3dz online; this one has show.3dz, not online yet
		TaskManager other = online.engine("other");
		AccountEntry demo = new AccountEntry("00000.Demo", "home1");
		// A second engine opens the Demo account and uploads tour.3dz with the description Tour,
		// so the file is online with no local copy on this computer.
		TaskJob open = new TaskJob(1, other);
		open.addTask(Task.connect(other, "Connecting"));
		open.addTask(Task.login(other));
		open.addTask(Task.openAccount(other, demo, false, true, "Opening"));
		assertNull(OnlineFixture.run(other, open));
		new File(other.getHeadquarters(), "Drills").mkdirs();
		Files.write(new File(other.getHeadquarters(), "Drills/tour.3dz").toPath(), "tour data".getBytes());
		app.settings.FileEntry tour = app.settings.FileEntry.fromSession(other, "tour.3dz");
		tour.setDescription("Tour");
		assertNull(OnlineFixture.run(other, TaskJob.uploadJobFor(other, 2, tour, other.getAccountPrefs().getSiteList().findByName("Administrator"))));
		File drills = new File(engine.getHeadquarters(), "Drills");
		drills.mkdirs();
		Files.write(new File(drills, "show.3dz").toPath(), "drill data".getBytes());

		choose("Online File Manager");
		final UpdateFrame manager = waitForWindow(UpdateFrame.class, null);
		press(waitForWindow(AccountChooser.class, null), "OK");
		SignOnDialog signOn = waitForWindow(SignOnDialog.class, null);
		// JPasswordField extends JTextField, so both fields are found here and told apart by type.
		for (JTextField f : findAll(signOn, JTextField.class)) { type(f, (f instanceof JPasswordField) ? "admin" : "Administrator"); }
		press(signOn, "Sign On");
		// the administrator's first sign on asks for a new password
		AccountSettingsDialog admin = waitForWindow(AccountSettingsDialog.class, null);
		// Every password field of the settings dialog gets the same new password.
		for (JPasswordField f : findAll(admin, JPasswordField.class)) { type(f, "secret"); }
		press(admin, "Save");

		// both listed: tour.3dz online v.1 with no local copy, show.3dz not online
		final JTable table = findAll(manager.getContentPane(), JTable.class).get(0);
		// Waits until the manager has listed both files.
		while ((row(table, "show.3dz") < 0) || (row(table, "tour.3dz") < 0)) { Thread.sleep(50); }
		final int get = row(table, "tour.3dz");
		final int add = row(table, "show.3dz");
		// tour.3dz shows Tour, v.1 and none, while show.3dz has an empty value in the column where
		// tour.3dz shows v.1.
		assertEquals("Tour|v.1|none|", onEdt(new SwingDriver.Call<String>()
		{ public String call() { return table.getModel().getValueAt(get, 1) + "|" + table.getModel().getValueAt(get, 2) + "|" + table.getModel().getValueAt(get, 3) + "|" + table.getModel().getValueAt(add, 2); } }));

		// Setting the operation column to MSG_GET opens the GetFileDialog for that row.
		SwingDriver.later(new Runnable() { public void run() { table.getModel().setValueAt(FileOperation.MSG_GET, get, 4); } });
		press(waitForWindow(GetFileDialog.class, null), "Get from Online Account");
		SwingDriver.later(new Runnable() { public void run() { table.getModel().setValueAt(FileOperation.MSG_ADD, add, 4); } });
		final SendFileDialog send = waitForWindow(SendFileDialog.class, null);
		JTextField field = null;
		// The last editable text field of the send dialog is taken as the description.
		for (JTextField f : findAll(send.getContentPane(), JTextField.class)) { if (f.isEditable()) { field = f; } }
		final JTextField description = field;
		onEdt(new SwingDriver.Call<Object>()
		{
			public Object call()
			{
				description.setText("Opener");
				// A typed-key event is sent between two setText calls, so the dialog receives a
				// keystroke while the field still ends holding exactly Opener.
				description.dispatchEvent(new KeyEvent(description, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'r'));
				description.setText("Opener");
				return null;
			}
		});
		press(send, "Send to Online Account");
		press(manager, "Save Changes");

		final WrappedTextArea message = findAll(manager.getContentPane(), WrappedTextArea.class).get(0);
		// Polls every 100 ms until the manager's message starts with Finished.; only the test
		// timeout bounds the wait.
		while (!onEdt(new SwingDriver.Call<String>() { public String call() { return message.getText(); } }).startsWith("Finished.")) { Thread.sleep(100); }
		// the download is copied into the Drills folder, the new drill is on the server with its description
		assertEquals("tour data", new String(Files.readAllBytes(new File(drills, "tour.3dz").toPath())));
		File online1 = new File(online.account(), "show.3dz");
		assertEquals("drill data", new String(Files.readAllBytes(online1.toPath())));
		String info = "";
		// Besides show.3dz itself, the server keeps other files whose names start with show.3dz;
		// their text is gathered and searched for the description.
		for (File f : online.account().listFiles()) { if (f.getName().startsWith("show.3dz") && !f.equals(online1)) { info += new String(Files.readAllBytes(f.toPath())); } }
		assertTrue(info, info.contains("Opener"));
		// Reads through the table view rather than the model, and expects Completed in column 2 of
		// both rows.
		assertEquals("Completed|Completed", onEdt(new SwingDriver.Call<String>() { public String call() { return table.getValueAt(0, 2) + "|" + table.getValueAt(1, 2); } }));
	}

	@Test(timeout = 60000)
	public void bridgeSetupFindsThePracticeToolsAndWritesTheBridge()
	throws Exception
	{
		// Sets up an installation for the wizard to find: a version file naming the plug-in, and a
		// settings.ini with an empty Bridges section.
		final File tools = Files.createTempDirectory("ppt").toFile();
		Files.write(new File(tools, "IPASP.ver.txt").toPath(), "[PlugIns]\n3D Java Performer's Practice Tools=1.0\n".getBytes());
		File settings = new File(tools, "lib/settings/settings.ini");
		settings.getParentFile().mkdirs();
		Files.write(settings.toPath(), "[Bridges]\n".getBytes());

		// The folder is deleted even if a wizard step fails.
		try { setUpTheBridge(tools, settings); } finally { delete(tools); }
	}

	private void setUpTheBridge(File tools, File settings)
	throws Exception
	{
		choose("Setup");
		final BridgeWizard wizard = waitForWindow(BridgeWizard.class, null);
		press(wizard, "Next >");
		// the disk search lists the installation
		final String found = tools.getCanonicalPath() + File.separator;
		final JList list = findAll(wizard.getContentPane(), JList.class).get(0);
		SwingDriver.Call<Boolean> listed = new SwingDriver.Call<Boolean>()
		{
			public Boolean call()
			{
				for (int i = 0; i < list.getModel().getSize(); i++) { if (found.equals(list.getModel().getElementAt(i))) { return true; } }
				return false;
			}
		};
		while (!onEdt(listed)) { Thread.sleep(100); }
		// the search may end by itself before it is stopped; either way its end refills the step 3
		// list, and that must come before the choice made there
		SwingDriver.Call<Boolean> ended = new SwingDriver.Call<Boolean>()
		{
			public Boolean call()
			{
				// Clicks Stop Search if it is still shown, then counts either end label as done.
				for (AbstractButton b : findAll(wizard.getContentPane(), AbstractButton.class)) { if ("Stop Search".equals(b.getText())) { b.doClick(); } }
				for (JLabel l : findAll(wizard.getContentPane(), JLabel.class))
				{ if ("Search Stopped By User".equals(l.getText()) || "Search Finished".equals(l.getText())) { return true; } }
				return false;
			}
		};
		while (!onEdt(ended)) { Thread.sleep(100); }
		press(wizard, "Next >");
		// step 3: the installation chosen from the list
		final JList installs = findAll(wizard.getContentPane(), JList.class).get(1);
		onEdt(new SwingDriver.Call<Object>() { public Object call() { installs.setSelectedValue(found, true); return null; } });
		press(wizard, "Finish");
		// asked whether to print the performers' setup instructions
		press(waitForWindow(JDialog.class, "Performers Practice Tools Setup"), "No");

		// The chosen folder is stored in the program's bridge settings, and the plug-in's
		// settings.ini receives the bridge id under Bridges/3D.
		assertEquals(found, p.context.getAuthorization().getBridgeString("iPASwith3DPlugin", null));
		assertEquals(FileUtil.getBridgeId(), new IniFile(settings.getPath()).getString("Bridges", "3D", null));
	}
	@Test(timeout = 60000)
	public void setupInstructionsArePrintedForTheAccount()
	throws Exception
	{
		// the anonymous guest switched on, as the access editor writes it
		Files.write(new File(online.account(), "prefs.txt").toPath(), "\n[User:Guest]\nLevel=1\nType=2\nEnabled=true\nRead=*\n".getBytes(),
		 java.nio.file.StandardOpenOption.APPEND);
		choose("Print Performer's Setup Instructions");
		final HelpPrinterDialog d = waitForWindow(HelpPrinterDialog.class, null);
		// the account's group sites are listed once its prefs are down: here its unregistered guests
		final JComboBox groups = findAll(d.getContentPane(), JComboBox.class).get(0);
		// The combo box fills only after the account's prefs arrive, so its item count is polled.
		while (onEdt(new SwingDriver.Call<Integer>() { public Integer call() { return groups.getItemCount(); } }) == 0) { Thread.sleep(50); }
		assertEquals("Unregistered User - These performers are not of any Registered Group in your account.",
		 onEdt(new SwingDriver.Call<String>() { public String call() { return groups.getItemAt(0).toString(); } }));
		press(d, "Continue >");
		press(d, "Generic Help Sheet");
		press(d, "Print");
		JDialog preview = waitForWindow(JDialog.class, "Print Preview");
		// The generic sheet fits on a single page.
		assertTrue(findAll(preview.getContentPane(), JLabel.class).get(0).getText().equals("Page 1 of 1"));
		press(preview, "Print...");
		// no printer here: the sheet goes to a PostScript file
		final File ps = new File(online.dir, "help.ps");
		final JFileChooser chooser = waitForChooser();
		// The file is chosen and approved on the event thread later, because the chooser's dialog
		// is modal.
		SwingDriver.later(new Runnable() { public void run() { chooser.setSelectedFile(ps); chooser.approveSelection(); } });
		// The file can exist before it is fully written, so the test waits for a non-zero length
		// and then 500 ms more before checking the PostScript header.
		while (!ps.exists() || ps.length() == 0) { Thread.sleep(100); }
		Thread.sleep(500);
		assertTrue(new String(Files.readAllBytes(ps.toPath())).startsWith("%!PS"));
	}

	private static JFileChooser waitForChooser()
	throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			JFileChooser c = onEdt(new SwingDriver.Call<JFileChooser>()
			{
				public JFileChooser call()
				{
					// Searches every showing dialog for one that contains a JFileChooser.
					for (Window w : Window.getWindows())
					{
						if (w.isShowing() && (w instanceof JDialog))
						{
							List<JFileChooser> found = findAll(((JDialog) w).getContentPane(), JFileChooser.class);
							if (!found.isEmpty()) { return found.get(0); }
						}
					}
					return null;
				}
			});
			if (c != null) { return c; }
			Thread.sleep(50);
		}
		// Reached after 200 tries at 50 ms, 10 seconds in all, without finding a chooser.
		throw new AssertionError("no file chooser");
	}
}
