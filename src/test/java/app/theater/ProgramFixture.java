package app.theater;

import app.drill.board.BoardImage;
import app.layout.DrillDocument;
import app.license.FileUtil;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

/**
 * The program as MainFrame joins it, behind the licence checks: the frame is built but never shown,
 * so its WINDOW_OPENED launch (and runStartupChecks) never runs. The data root is the one the
 * program's own first-run setup makes under the test user.home (see the pom); a test may put a
 * settings file from src/test/resources over it first. The fixture settings hold the state a
 * licensed copy has (no restrictions) and no licence key.
 */
public class ProgramFixture {

	public MainFrame frame;
	public TheaterView view;
	public DrillMenuBar menuBar;
	public DrillDocument drill;
	public SplineEditor editor;
	public ProgramStarter context;
	public BoardImage board;

	/** The settings file the program reads. */
	public static File settingsFile() {
		return new File(FileUtil.getAppDataRoot() + FileUtil.getProductFolder() + "/lib/settings.txt");
	}

	/** Builds the program over the given settings resource (null: the factory settings). */
	public static ProgramFixture build(final String settingsResource, final String startupFile) throws Exception {
		File settings = settingsFile();
		if (settingsResource != null) {
			settings.getParentFile().mkdirs();
			FileUtil.copyFile(new File(ProgramFixture.class.getResource(settingsResource).toURI()).getPath(), settings.getPath());
		} else {
			settings.delete();
		}
		final ProgramFixture p = new ProgramFixture();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				p.frame = new MainFrame(startupFile);
			}
		});
		p.view = (TheaterView) field(p.frame, "view");
		p.menuBar = p.frame.menuBar;
		p.drill = (DrillDocument) field(p.frame, "drill");
		p.editor = (SplineEditor) field(p.frame, "editor");
		p.context = (ProgramStarter) field(p.frame, "context");
		p.board = (BoardImage) field(p.frame, "board");
		return p;
	}

	/** The licensed-state fixture, no drill named. */
	public static ProgramFixture build() throws Exception {
		return build("/fixture/settings.txt", null);
	}

	/** Runs the code on the event thread and waits for it. */
	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public void dispose() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = MainFrame.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
