/*
 * Drives the updater end to end: a temporary install holds an old engine file, the update file is
 * written into the working folder, and the test picks the version, presses Update, answers Yes to
 * the not-found dialog and selects the install in the folder chooser. It then checks the success
 * message and that the engine file holds the new bytes. A security manager records and refuses
 * exit requests, and the finally block restores the previous manager, deletes the update file and
 * disposes every open window.
 */
package solmenix;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/** The updater as its main starts it, over an install found through its folder chooser. */
public class UpdaterFrameTest {

	@Test(timeout = 60000)
	public void updateFileIsCopiedOverTheFoundEngineFile() throws Exception {
		final File install = Files.createTempDirectory("install").toFile();
		File engine = new File(install, "lib/ftp.cmp");
		engine.getParentFile().mkdirs();
		Files.write(engine.toPath(), "old".getBytes());
		// Started before exits are refused: its EXIT_ON_CLOSE asks the same permission.
		UpdaterFrame.main(new String[0]);
		// The update file is read from the folder the updater runs in.
		File update = new File("ftp.v2.cmp");
		// CREATE_NEW makes this write fail if the file already exists, so a leftover file stops
		// the test instead of being overwritten.
		Files.write(update.toPath(), "new".getBytes(), StandardOpenOption.CREATE_NEW);
		final boolean[] exited = { false };
		SecurityManager before = System.getSecurityManager();
		// Only permissions named from exitVM are refused; every other check returns normally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM")) {
					exited[0] = true;
					throw new SecurityException("exit refused");
				}
			}
		});
		try {
			UpdaterFrame frame = waitForWindow(UpdaterFrame.class, null);
			pressLater(button(frame, "Version 2.1"));
			pressLater(button(frame, "Update"));
			pressLater(button(waitForWindow(JDialog.class, "Unable to find 3D"), "Yes"));
			final FolderChooser chooser = waitForWindow(FolderChooser.class, null);
			onEdt(() -> {
				findAll(chooser, JFileChooser.class).get(0).setSelectedFile(install);
				return null;
			});
			JDialog done = waitForWindow(JDialog.class, "Message");
			assertEquals("Update successfully completed...", findAll(done, JOptionPane.class).get(0).getMessage());
			assertEquals("new", new String(Files.readAllBytes(engine.toPath())));
			pressLater(button(done, "OK"));
			// The loop waits until the manager has recorded the exit request, bounded by the
			// test's timeout.
			while (!exited[0])
				Thread.sleep(50);
		} finally {
			System.setSecurityManager(before);
			update.delete();
			for (Window w : Window.getWindows())
				w.dispose();
		}
	}
}
