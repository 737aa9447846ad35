/*
 * Runs task 999 of a TaskManager against a local OnlineServer. It checks that the job ends with an
 * error, that a refusal arrives as an operator message, that no transfer progress is reported, and
 * that the engine ends offline. The engine is built from the server's engine file, a settings.ini
 * naming the Demo account and a computer id, and temp and home folders, all inside one temp
 * directory.
 */
package app.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.license.IniFile;
import app.license.StringCodec;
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
 * The online authorization of an installation (the startup check's task 999 and the activation
 * wizard's "authorize online") against the server replacement: it is refused, never approved.
 */
public class OnlineAuthorizationTest
{
	private File dir;
	private OnlineServer server;
	private TaskManager engine;

	@Before
	public void setUp()
	throws Exception
	{
		dir = Files.createTempDirectory("authorize").toFile();
		// Port 0 lets the server take a free port; the engine file written next is the one
		// initializeWithPaths reads.
		server = new OnlineServer(new File(dir, "server"), 0);
		server.writeEngineFile(new File(dir, "ftp2.cmp").getPath());
		File ini = new File(dir, "settings.ini");
		FileWriter w = new FileWriter(ini);
		w.write("[Accounts]\nhome1=00000.Demo\n\n[Licensing]\nComputerID=A1B\n");
		w.close();
		// The temp folder is created before the engine is initialised with its path.
		new File(dir, "temp").mkdirs();
		engine = new TaskManager();
		engine.initializeWithPaths(new File(dir, "ftp2.cmp").getPath(), new StringCodec(),
		 new AppSettings(new IniFile(ini.getPath())), new File(dir, "temp").getPath(), new File(dir, "home").getPath());
	}

	@After
	public void tearDown()
	{
		engine.disconnect();
		server.stop();
	}

	@Test
	public void authorizationIsRefused()
	throws Exception
	{
		// One-element arrays let the anonymous listener store results that the test thread reads
		// after the latch opens.
		final CountDownLatch done = new CountDownLatch(1);
		final String[] error = new String[1];
		final boolean[] approved = new boolean[1];
		final boolean[] banned = new boolean[1];
		engine.addListener(new TransferEventAdapter()
		{
			public void onFileTransferProgress(TransferEvent e) { approved[0] = true; }
			public void onOperatorMessage(TransferEvent e) { banned[0] = true; }
			// Either the start or the end of job 999 opens the latch, whichever comes first.
			public void onJobStarted(TransferEvent e) { if (e.isSessionId(999)) { done.countDown(); } }
			public void onJobFinished(TransferEvent e)
			{
				if (e.isSessionId(999)) { error[0] = e.getErrorMessage(); done.countDown(); }
			}
		});
		engine.startTaskById(999L, true);

		assertTrue("job ended", done.await(30, TimeUnit.SECONDS));
		assertNotNull("the job ends with an error", error[0]);
		assertTrue("the installation is refused", banned[0]);
		assertFalse("the installation is never approved", approved[0]);
		assertEquals(TaskManager.STATE_OFFLINE, engine.getState());
	}
}
