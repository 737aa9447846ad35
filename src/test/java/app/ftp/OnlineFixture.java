package app.ftp;

import app.license.IniFile;
import app.license.StringCodec;
import app.settings.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.OnlineServer;

/**
 * The server replacement on 127.0.0.1 (a free port) over a temp folder, its engine file, and
 * engines of computers of their own set up with its Demo account.
 */
public class OnlineFixture
{
	public File dir;
	public OnlineServer server;
	public String engineFile;
	private List<TaskManager> engines = new ArrayList<TaskManager>();

	public OnlineFixture()
	throws Exception
	{
		dir = Files.createTempDirectory("online").toFile();
		server = new OnlineServer(new File(dir, "server"), 0);
		engineFile = new File(dir, "ftp2.cmp").getPath();
		server.writeEngineFile(engineFile);
	}

	/** The Demo account's folder on the server. */
	public File account() { return new File(dir, "server/accounts/00000.Demo"); }

	/** An engine whose local folders are under dir/name, its settings naming the Demo account. */
	public TaskManager engine(String name)
	throws Exception
	{
		File home = new File(dir, name);
		new File(home, "temp").mkdirs();
		File ini = new File(home, "settings.ini");
		Files.write(ini.toPath(), "[Accounts]\nhome1=00000.Demo\n".getBytes());
		TaskManager e = new TaskManager();
		e.setLogLevel(TaskManager.LOG_OFF);
		e.initializeWithPaths(engineFile, new StringCodec(), new AppSettings(new IniFile(ini.getPath())),
		 new File(home, "temp").getPath(), home.getPath());
		engines.add(e);
		return e;
	}

	/** Runs the job and waits for its end: null on success, else the error. */
	public static String run(TaskManager engine, TaskJob job)
	throws Exception
	{
		final CountDownLatch done = new CountDownLatch(1);
		final String[] error = { "no end" };
		final long id = job.getJobId();
		AuthorizationObserver l = new TransferEventAdapter()
		{
			public void onJobStarted(TransferEvent e) { if (e.isSessionId(id)) { error[0] = null; done.countDown(); } }
			public void onJobFinished(TransferEvent e) { if (e.isSessionId(id)) { error[0] = e.getErrorMessage(); done.countDown(); } }
		};
		engine.addListener(l);
		engine.startTasks(job, true);
		done.await(30, TimeUnit.SECONDS);
		engine.removeListener(l);
		return error[0];
	}

	public void stop()
	{
		for (TaskManager e : engines) { e.disconnect(); }
		server.stop();
	}
}
