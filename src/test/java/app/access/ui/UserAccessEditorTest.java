/*
 * Drives the user access editor through its dialogs against a local server replacement, then
 * checks the saved user from a second client engine. Each step waits for the next window by class
 * or title and then fills fields or presses buttons. Every change to a component runs on the event
 * dispatch thread. setUp starts the fixture, and tearDown disposes the frame that owns every
 * dialog before stopping the fixture.
 */
package app.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static py3d.ui.SwingDriver.button;
import static py3d.ui.SwingDriver.findAll;
import static py3d.ui.SwingDriver.onEdt;
import static py3d.ui.SwingDriver.pressLater;
import static py3d.ui.SwingDriver.waitForWindow;

import app.filemanager.AccountChooser;
import app.ftp.OnlineFixture;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.settings.Account;
import app.settings.AccountEntry;
import app.signon.SignOnDialog;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import py3d.ui.SwingDriver;

/**
 * The user access and passwords editor against the server replacement on 127.0.0.1, used as a
 * user does: choose the account, sign on as its administrator, set the administrator's password,
 * add a user and save. Another computer then reads the user back from the account.
 */
public class UserAccessEditorTest
{
	private OnlineFixture online;
	private JFrame frame;

	@Before
	public void setUp()
	throws Exception
	{
		online = new OnlineFixture();
	}

	@After
	public void tearDown()
	throws Exception
	{
		// the editor and every dialog it opened are owned by the frame
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { frame.dispose(); } });
		online.stop();
	}

	/** Presses the window's button once it is there and enabled. */
	private static void press(Window w, String text)
	throws Exception
	{
		// Polls up to 200 times, 50 ms apart, about ten seconds in all, for an enabled button with
		// the exact text. After that it leaves the press to button(w, text).
		for (int i = 0; i < 200; i++)
		{
			for (AbstractButton b : findAll(w, AbstractButton.class))
			{ if (text.equals(b.getText()) && b.isEnabled()) { pressLater(b); return; } }
			Thread.sleep(50);
		}
		pressLater(button(w, text));
	}

	private static void type(final JTextField field, final String text)
	throws Exception
	{
		// Setting the text on the event dispatch thread keeps the test thread from changing Swing
		// state directly.
		onEdt(new SwingDriver.Call<Object>() { public Object call() { field.setText(text); return null; } });
	}

	@Test(timeout = 60000)
	public void newUserIsSavedAndReadBack()
	throws Exception
	{
		final TaskManager engine = online.engine("pc");
		onEdt(new SwingDriver.Call<Object>()
		{
			public Object call()
			{
				frame = new JFrame();
				frame.setSize(900, 650);
				final UserAccessEditor editor = new UserAccessEditor(frame, engine);
				// setVisible is queued as a later task, so onEdt returns first and the test thread
				// can go on waiting for windows the editor opens.
				SwingDriver.later(new Runnable() { public void run() { editor.setVisible(true); } });
				return null;
			}
		});
		press(waitForWindow(AccountChooser.class, null), "OK");

		SignOnDialog signOn = waitForWindow(SignOnDialog.class, null);
		for (JTextField f : findAll(signOn, JTextField.class))
		{ type(f, (f instanceof JPasswordField) ? "admin" : "Administrator"); }
		press(signOn, "Sign On");

		// the administrator's first sign on asks for its name and password
		AccountSettingsDialog admin = waitForWindow(AccountSettingsDialog.class, null);
		for (JPasswordField f : findAll(admin, JPasswordField.class)) { type(f, "secret"); }
		press(admin, "Save");
		// Waits up to about ten seconds until the dialog has closed and the engine is idle, so the
		// save has finished before the editor is used.
		for (int i = 0; (i < 200) && (admin.isShowing() || engine.isBusy()); i++) { Thread.sleep(50); }

		UserAccessEditor editor = waitForWindow(UserAccessEditor.class, null);
		press(editor, "New Registered User or Group");
		UserPrivilegesDialog user = waitForWindow(UserPrivilegesDialog.class, null);
		// The first two text fields are taken as the name and the password. The assertions below
		// expect "Sam" and "sam1".
		type(findAll(user, JTextField.class).get(0), "Sam");
		type(findAll(user, JTextField.class).get(1), "sam1");
		final JComboBox level = findAll(user, JComboBox.class).get(0);
		onEdt(new SwingDriver.Call<Object>() { public Object call() { level.setSelectedItem("EDITOR"); return null; } });
		press(user, "Set all files editable.");
		press(user, "Okay");
		press(editor, "Save");
		// Saving is confirmed by a dialog titled "Privilege Editor".
		press(waitForWindow(JDialog.class, "Privilege Editor"), "OK");
		press(editor, "Done");

		// another computer reads the account
		TaskManager other = online.engine("other");
		// A second engine from the same fixture stands for another computer. It connects and opens
		// the account without sharing the first engine's state.
		TaskJob open = new TaskJob(1, other);
		open.addTask(Task.connect(other, "Connecting"));
		open.addTask(Task.openAccount(other, new AccountEntry("00000.Demo", "home1"), false, false, "Opening"));
		// The run is expected to return null for the job to count as successful.
		assertNull(OnlineFixture.run(other, open));
		Account sam = other.getAccountPrefs().getSiteList().findByName("Sam");
		assertNotNull(sam);
		assertEquals(Account.LEVEL_EDITOR, sam.getLevel());
		assertEquals("sam1", sam.getPassword());
		assertEquals(Account.PRIVILEGE_WRITE, sam.getFilePrivilege("show.3dz"));
		// The primary account's password must be the "secret" set at the administrator's first
		// sign on.
		assertEquals("secret", other.getAccountPrefs().getSiteList().findPrimary().getPassword());
	}
}
