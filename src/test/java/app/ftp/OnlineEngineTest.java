package app.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.settings.AccountEntry;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The online file manager's jobs (TaskJob's builders, as OnlineFileTableModel queues them) run by
 * the engine against the server replacement on 127.0.0.1, between two computers a and b.
 */
public class OnlineEngineTest
{
	private OnlineFixture online;
	private TaskManager a;
	private TaskManager b;
	private AccountEntry demo = new AccountEntry("00000.Demo", "home1");

	@Before
	public void setUp()
	throws Exception
	{
		online = new OnlineFixture();
		a = online.engine("a");
		b = online.engine("b");
	}

	@After
	public void tearDown()
	{
		online.stop();
	}

	private static void ok(TaskManager e, TaskJob job)
	throws Exception
	{
		assertNull(OnlineFixture.run(e, job));
	}

	private static app.settings.Account admin(TaskManager e)
	{
		return e.getAccountPrefs().getSiteList().findByName("Administrator");
	}

	/** Opens the account and loads the information of its files, as the file manager's log on does. */
	private app.settings.FileEntry[] logOn(TaskManager e)
	throws Exception
	{
		TaskJob open = new TaskJob(1, e);
		open.addTask(Task.connect(e, "Connecting"));
		open.addTask(Task.login(e));
		open.addTask(Task.openAccount(e, demo, false, true, "Opening"));
		ok(e, open);
		FileEntry[] listed = e.getDirectoryCache().listFiles(admin(e), true, true);
		TaskJob info = new TaskJob(2, e);
		for (int i = 0; i < listed.length; i++) { info.addTask(Task.fetchFileInfo(e, listed[i], true, "Info")); }
		ok(e, info);
		listed = e.getDirectoryCache().listFiles(admin(e), true, true);
		app.settings.FileEntry[] files = new app.settings.FileEntry[listed.length];
		for (int i = 0; i < listed.length; i++) { files[i] = listed[i].getSemaphore(); }
		return files;
	}

	/** Puts a drill in e's Drills folder, where the file manager offers it to add. */
	private void drill(TaskManager e, String text)
	throws Exception
	{
		File drills = new File(e.getHeadquarters(), "Drills");
		drills.mkdirs();
		Files.write(new File(drills, "show.3dz").toPath(), text.getBytes());
	}

	/** Adds the drill as the file manager's ADD does. */
	private void add(TaskManager e)
	throws Exception
	{
		logOn(e);
		drill(e, "drill data");
		app.settings.FileEntry local = app.settings.FileEntry.fromSession(e, "show.3dz");
		assertTrue(local.isNotOnline());
		local.setDescription("Opener");
		ok(e, TaskJob.uploadJobFor(e, 3, local, admin(e)));
		assertEquals(1, local.getLocalVersion());
	}

	@Test(timeout = 60000)
	public void uploadThenDownloadRecordsVersions()
	throws Exception
	{
		add(a);

		// b has no local copy of the file's information yet
		app.settings.FileEntry[] listed = logOn(b);
		assertEquals(1, listed.length);
		app.settings.FileEntry f = listed[0];
		assertEquals("Opener", f.getOnlineDescription());
		assertEquals(1, f.getOnlineVersion());
		assertEquals(0, f.getLocalVersion());
		ok(b, TaskJob.downloadJob(b, 4, f, admin(b)));
		assertEquals("drill data", new String(Files.readAllBytes(new File(b.getAccountDir(), "show.3dz").toPath())));
		assertTrue(f.isSameVersion());

		// a sends a changed copy: b finds the online version newer than its own
		drill(a, "drill data 2");
		ok(a, TaskJob.uploadJob(a, 5, logOn(a)[0], admin(a)));
		f = logOn(b)[0];
		assertEquals(2, f.getOnlineVersion());
		assertEquals(1, f.getLocalVersion());
		assertTrue(f.isOnlineNewer());
	}

	@Test(timeout = 60000)
	public void aDownloadThatCannotBeWrittenLeavesTheConnectionUsable()
	throws Exception
	{
		add(a);
		app.settings.FileEntry f = logOn(b)[0];
		File target = new File(b.getAccountDir(), "show.3dz");
		target.mkdirs();
		assertTrue(OnlineFixture.run(b, TaskJob.downloadJob(b, 10, f, admin(b))) != null);
		target.delete();
		ok(b, TaskJob.downloadJob(b, 11, f, admin(b)));
		assertEquals("drill data", new String(Files.readAllBytes(target.toPath())));
	}

	@Test(timeout = 60000)
	public void removeTakesItOffline()
	throws Exception
	{
		add(a);
		ok(a, TaskJob.offlineJob(a, 6, logOn(a)[0], admin(a)));
		assertEquals(0, logOn(b).length);
		assertFalse(new File(a.getAccountDir(), "show.3dz").exists());
	}

	@Test(timeout = 60000)
	public void checkOutKeepsOthersOutUntilCheckedIn()
	throws Exception
	{
		add(a);

		// b gets the file with "Checkout for editing": the download, then the check-out
		app.settings.FileEntry f = logOn(b)[0];
		TaskJob get = TaskJob.downloadJob(b, 7, f, admin(b));
		get.appendJob(TaskJob.lockAndUpload(b, 7, f, admin(b), true, true));
		ok(b, get);

		f = logOn(a)[0];
		assertFalse(f.isCheckedIn());
		assertTrue(f.isCheckedOutBy(admin(a)));
		assertEquals(1, f.getOnlineVersion());
		assertEquals("Opener", f.getOnlineDescription());
		app.settings.Account editor = new app.settings.Account();
		editor.setName("Sam");
		editor.setLevel(app.settings.Account.LEVEL_EDITOR);
		editor.setWritableFiles(app.settings.Account.ALL_FILES);
		try
		{
			TaskJob.lockAndUpload(a, 8, f, editor, true, true);
			fail("another user checked out a checked out file");
		}
		catch (Exception expected) {}

		// b sends its copy without keeping it checked out
		drill(b, "drill data 2");
		f = logOn(b)[0];
		f.checkIn();
		ok(b, TaskJob.uploadJob(b, 9, f, admin(b)));
		f = logOn(a)[0];
		assertTrue(f.isCheckedIn());
		assertEquals(2, f.getOnlineVersion());
	}
}
