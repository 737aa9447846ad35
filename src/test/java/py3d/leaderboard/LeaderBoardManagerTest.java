/*
 * Sets up the local server fixture with two score files in the account folder, one 400 days old
 * and one fresh, plus a performer file for each. It then builds the program and points its engine
 * at the fixture's engine file. The test opens the manager and waits until the old score is gone,
 * the engine is idle and disconnected, and one board tab shows. It then checks the board's title,
 * its single row and the kept score file. tearDown disposes the manager on the event thread, then
 * the program, then stops the server.
 */
package py3d.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static py3d.ui.SwingDriver.findAll;
import static py3d.ui.SwingDriver.onEdt;

import app.ftp.OnlineFixture;
import app.ftp.TaskManager;
import app.license.StringCodec;
import app.settings.AppSettings;
import app.theater.ProgramFixture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import py3d.ui.SwingDriver;

/**
 * The leader board manager as the menu opens it, against the server replacement on 127.0.0.1:
 * it brings the boards down, fetches the details of performers it doesn't know and purges the
 * scores older than the purge age (14 days by default).
 */
public class LeaderBoardManagerTest
{
	private OnlineFixture online;
	private ProgramFixture p;
	private LeaderBoardManager manager;

	@Before
	public void setUp()
	throws Exception
	{
		online = new OnlineFixture();
		File account = online.account();
		// 400 days is past the purge age and 0 days is not, so only score 3 should go.
		score(new File(account, "L1.scriptA.3.lbs"), 400);
		score(new File(account, "L1.scriptA.4.lbs"), 0);
		// One performer file per score number: [Titles] L1 gives the board title "Opener" and
		// [Competitor] Name gives "Player n".
		for (int n = 3; n <= 4; n++)
		{
			Files.write(new File(online.dir, "server/hq/scriptA." + n + ".pfm").toPath(),
			 ("[Titles]\nL1=Opener\n\n[Performer]\nType=GuestCompetitor\nScriptID=scriptA\n\n"
			 + "[Competitor]\nName=Player " + n + "\nGroup=Band\nEMail=p" + n + "@example.com\n").getBytes());
		}

		p = ProgramFixture.build();
		p.context.getAuthorization().setAccount("home1", "00000.Demo");
		// no master cast list of the account yet: the boards have no local titles
		new File(p.context.getSettings().getAppDataRoot() + "+00000", "masterCastList.ini").delete();
		// as ProgramStarter.startEngine, over the engine file of this server
		TaskManager engine = p.context.getEngine();
		// From here on the engine talks to this fixture's server, not the program's default one.
		engine.initializeWithPaths(online.engineFile, new StringCodec(), new AppSettings(p.context.getAuthorization().getIni()),
		 p.context.getSettings().getTempPath(), p.context.getSettings().getUserDocumentsPath());
		engine.setLogLevel(TaskManager.LOG_OFF);
	}

	private static void score(File f, int daysOld)
	throws Exception
	{
		Files.write(f.toPath(), "score".getBytes());
		// Backdates the file's modification time by daysOld days; with 0 it stays at the current
		// time.
		Files.setLastModifiedTime(f.toPath(), FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld)));
	}

	@After
	public void tearDown()
	throws Exception
	{
		ProgramFixture.onEdt(new Runnable() { public void run() { manager.dispose(); } });
		p.dispose();
		online.stop();
	}

	/** The table of the one board, once the boards are shown. */
	private JTable board()
	throws Exception
	{
		// Returns null until the first tabbed pane holds exactly one tab, so the wait loop in the
		// test keeps polling; after that it returns the first table inside that pane.
		return onEdt(new SwingDriver.Call<JTable>()
		{
			public JTable call()
			{
				List<JTabbedPane> tabs = findAll(manager.getContentPane(), JTabbedPane.class);
				if (tabs.get(0).getTabCount() != 1) { return null; }
				return findAll(tabs.get(0), JTable.class).get(0);
			}
		});
	}

	@Test(timeout = 60000)
	public void purgeDropsOldScores()
	throws Exception
	{
		final TaskManager engine = p.context.getEngine();
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				manager = new LeaderBoardManager(p.frame, p.context);
				// setVisible is queued with invokeLater, so this event-thread call returns before
				// the dialog shows.
				SwingUtilities.invokeLater(new Runnable() { public void run() { manager.setVisible(true); } });
			}
		});
		File old = new File(online.account(), "L1.scriptA.3.lbs");
		// No deadline of its own; the test's 60-second timeout ends the wait.
		while (old.exists() || engine.isBusy() || engine.isConnected() || (board() == null)) { Thread.sleep(100); }

		assertTrue(new File(online.account(), "L1.scriptA.4.lbs").exists());
		final JTable table = board();
		final Object[] row = onEdt(new SwingDriver.Call<Object[]>()
		{
			public Object[] call()
			{
				String title = findAll(manager.getContentPane(), JTabbedPane.class).get(0).getTitleAt(0);
				// The title, row count and first cell are read together in one event-thread call.
				return new Object[] { title, table.getRowCount(), table.getValueAt(0, 0) };
			}
		});
		assertEquals("Opener", row[0]);
		assertEquals(1, row[1]);
		// Player 4 is the performer of the fresh score that was kept.
		assertEquals("Player 4", row[2]);
		assertFalse(engine.isBusy());
	}
}
