/*
 * Runs the first-run setup (SetupDialog.configure) under a temporary, empty user.home and checks
 * its results: the first run writes settings.txt from the factory copy and copies factory files; a
 * later run keeps values and files the user changed; an older settings file is refreshed from the
 * factory copy while keeping the user's values. Each test swaps user.home before running and
 * restores it afterwards, so the data root is always the temporary folder.
 */
package py3d.setup;

import app.license.IniFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * First-run setup as ProgramStarter runs it: SetupDialog.configure picks the data root under an
 * empty home, writes settings.txt from the factory copy and copies the factory files; later starts
 * keep what the user changed.
 */
public class SetupDialogTest {

	/**
	 * A new temporary folder per test, deleted afterwards; it serves as the home directory.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The real user.home, restored after each test.
	 */
	private String home;

	@Before
	public void useEmptyHome() {
		home = System.getProperty("user.home");
		// With home pointed at an empty folder, the setup finds no data root and does a first run.
		System.setProperty("user.home", folder.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", home);
	}

	/** Runs the setup on the event thread, as the program builds it; its modal dialog closes itself. */
	static SetupDialog configure() throws Exception {
		// One-element arrays carry the dialog and any failure out of the Runnable, which can
		// neither return a value nor throw a checked exception.
		final SetupDialog[] setup = new SetupDialog[1];
		final IOException[] failure = new IOException[1];
		// invokeAndWait blocks until configure has returned on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				setup[0] = new SetupDialog();
				try {
					setup[0].configure();
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		});
		// A failure caught on the event thread is thrown again on the calling thread, so the test
		// fails with it.
		if (failure[0] != null)
			throw failure[0];
		return setup[0];
	}

	private static void write(String path, String text) throws IOException {
		// Creates any missing parent folders before writing.
		new File(path).getParentFile().mkdirs();
		FileWriter out = new FileWriter(path);
		out.write(text);
		out.close();
	}

	@Test(timeout = 30000)
	public void firstRunWritesTheSettingsFileFromTheFactoryCopy() throws Exception {
		// The first configure in an empty home is the first run.
		SetupDialog setup = configure();

		assertTrue(setup.isCompleted());
		PathConfig paths = setup.getPaths();
		// The settings file lies under the temporary home.
		assertTrue(paths.getSettingsPath().startsWith(folder.getRoot().getPath()));
		IniFile written = new IniFile(paths.getSettingsPath());
		IniFile factory = new IniFile(paths.getFactorySettingsFile());
		assertFalse(written.hasError());
		String[] sections = factory.getSections();
		// Every key of every factory section must have the same string value in the written file.
		for (int s = 0; s < sections.length; s++) {
			String[] keys = factory.getKeys(sections[s]);
			for (int k = 0; k < keys.length; k++)
				assertEquals(sections[s] + "/" + keys[k], factory.getString(sections[s], keys[k], null),
						written.getString(sections[s], keys[k], null));
		}
		// the screen defaults of a new data root, and the factory user documents and lib files
		assertTrue(written.getInt("Display", "ToolBarSize", 0) > 0);
		// A factory layout file and a factory figurine file were copied into the data root.
		assertTrue(new File(paths.getLayoutFile("default.grd")).isFile());
		assertTrue(new File(paths.getFigurinesPath() + "default.fig").isFile());
	}

	@Test(timeout = 30000)
	public void aLaterStartKeepsWhatTheUserChanged() throws Exception {
		SetupDialog first = configure();
		PathConfig paths = first.getPaths();
		// A value the user changed, saved to the settings file before the second run.
		first.getSettings().setInt("Display", "ToolBarSize", 31);
		first.getSettings().save();
		String patterns = paths.getLibFile("knifeGlueTool.txt");
		// Replaces a copied lib file with the user's own five bytes.
		write(patterns, "mine\n");

		// A second configure in the same home is a later start.
		SetupDialog later = configure();

		assertTrue(later.isCompleted());
		assertEquals(31, later.getSettings().getInt("Display", "ToolBarSize", 0));
		// The file still has the length of "mine\n", so the later start did not copy the factory
		// file over it.
		assertEquals("mine\n".length(), new File(patterns).length());
	}

	@Test(timeout = 30000)
	public void staleSettingsAreRefreshedFromTheFactoryCopyKeepingTheUsersValues() throws Exception {
		// The settings path of the program-data mode, written before any setup has run.
		String settings = new PathConfig().getSettingsPath(PathConfig.MODE_PROGRAM_DATA);
		// An out-of-date settings file: the user's ToolBarSize 18 and an install timestamp of 5.
		write(settings, "[Display]\nToolBarSize=18\n\n[Version]\ninstall.timestamp=5\n");

		SetupDialog setup = configure();

		assertTrue(setup.isCompleted());
		IniFile factory = new IniFile(setup.getPaths().getFactorySettingsFile());
		IniFile written = new IniFile(settings);
		// The user's value survives the refresh.
		assertEquals(18, written.getInt("Display", "ToolBarSize", 0));
		// A key that only the factory copy has was added.
		assertEquals(factory.getString("Licensing", "SNPrefix", null), written.getString("Licensing", "SNPrefix", null));
		// The timestamp now equals the modification time of lib/install.timestamp, taken relative
		// to the working directory.
		assertEquals(new File("lib/install.timestamp").lastModified(), written.getLong("Version", "install.timestamp", -1L));
		assertTrue(new File(setup.getPaths().getFigurinesPath() + "default.fig").isFile());
	}
}
