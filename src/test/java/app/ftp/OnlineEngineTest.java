package app.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.license.IniFile;
import app.license.StringCodec;
import app.settings.AccountEntry;
import app.settings.AppSettings;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.OnlineServer;

/**
 * The online engine against the server replacement on 127.0.0.1: files go up and come down with
 * their versions recorded, and a removed file is offline.
 */
public class OnlineEngineTest
{
	private File dir;
	private OnlineServer server;
	private TaskManager engine;
	private AccountEntry demo = new AccountEntry("00000.Demo", "home1");
	private String error;

	@Before
	public void setUp()
	throws Exception
	{
		dir = Files.createTempDirectory("online").toFile();
		server = new OnlineServer(new File(dir, "server"), 0);
		server.writeEngineFile(new File(dir, "ftp2.cmp").getPath());
		File ini = new File(dir, "settings.ini");
		FileWriter w = new FileWriter(ini);
		w.write("[Accounts]\nhome1=00000.Demo\n");
		w.close();
		engine = new TaskManager();
		new File(dir, "temp").mkdirs();
		engine.initializeWithPaths(new File(dir, "ftp2.cmp").getPath(), new StringCodec(),
		 new AppSettings(new IniFile(ini.getPath())), new File(dir, "temp").getPath(), new File(dir, "home").getPath());
	}

	@After
	public void tearDown()
	{
		engine.disconnect();
		server.stop();
	}

	/** Runs the job and waits for its end; true on success. */
	private boolean run(TaskJob job)
	throws Exception
	{
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] ok = new boolean[1];
		final long id = job.getJobId();
		AuthorizationObserver l = new TransferEventAdapter()
		{
			public void onJobStarted(TransferEvent e) { if (e.isSessionId(id)) { ok[0] = true; done.countDown(); } }
			public void onJobFinished(TransferEvent e) { if (e.isSessionId(id)) { error = e.getErrorMessage(); done.countDown(); } }
		};
		engine.addListener(l);
		engine.startTasks(job, true);
		assertTrue("job ended", done.await(30, TimeUnit.SECONDS));
		engine.removeListener(l);
		return ok[0];
	}

	private TaskJob open(long id)
	{
		TaskJob job = new TaskJob(id, engine);
		job.addTask(Task.connect(engine, "Connecting"));
		job.addTask(Task.login(engine));
		job.addTask(Task.openAccount(engine, demo, false, true, "Opening"));
		return job;
	}

	private FileEntry[] listed(app.settings.Account user)
	throws Exception
	{
		TaskJob job = open(3);
		FileEntry[] found = engine.getDirectoryCache().listFiles(user, true, true);
		assertTrue(error, run(job));
		found = engine.getDirectoryCache().listFiles(user, true, true);
		TaskJob info = new TaskJob(4, engine);
		for (int i = 0; i < found.length; i++) { info.addTask(Task.fetchFileInfo(engine, found[i], true, "Info")); }
		assertTrue(error, run(info));
		return found;
	}

	@Test
	public void uploadDownloadAndRemove()
	throws Exception
	{
		assertTrue(error, run(open(1)));
		app.settings.Account admin = engine.getAccountPrefs().getSiteList().findByName("Administrator");
		File drills = new File(dir, "home/Drills");
		drills.mkdirs();
		Files.write(new File(drills, "show.3dz").toPath(), "drill data".getBytes());

		app.settings.FileEntry local = app.settings.FileEntry.fromSession(engine, new File(drills, "show.3dz").getPath());
		assertTrue(local.isNotOnline());
		local.setDescription("Opener");
		assertTrue(error, run(TaskJob.uploadJobFor(engine, 2, local, admin)));

		FileEntry[] files = listed(admin);
		assertEquals(1, files.length);
		app.settings.FileEntry online = files[0].getSemaphore();
		assertEquals("show.3dz", online.getFileName());
		assertEquals("Opener", online.getOnlineDescription());
		assertEquals(1, online.getOnlineVersion());
		assertEquals(1, online.getLocalVersion());

		new File(engine.getAccountDir(), "show.3dz").delete();
		engine.getCacheManager().removeVersion(online);
		assertTrue(error, run(TaskJob.downloadJob(engine, 5, online, admin)));
		assertEquals("drill data", new String(Files.readAllBytes(new File(engine.getAccountDir(), "show.3dz").toPath())));
		assertEquals(1, online.getLocalVersion());

		assertTrue(error, run(TaskJob.offlineJob(engine, 6, online, admin)));
		assertEquals(0, listed(admin).length);
	}
}
