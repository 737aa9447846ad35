/*
 * Opens Application Options from the menu, changes the Backups tab and presses OK, then reads the
 * settings file. It reopens the dialog to check that the saved values are shown, changes one of
 * them and cancels. Finally it checks that both the file and the authorization still hold 3.
 */
package py3d.prefs;

import app.license.IniFile;
import app.theater.ProgramFixture;
import py3d.cover.UiDriver;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * Application Options as the File menu opens it: OK saves the tabs to the settings file, which
 * the dialog reads back the next time; Cancel keeps nothing.
 */
public class ApplicationOptionsTest {

	private ProgramFixture p;

	@After
	public void tearDown() throws Exception {
		UiDriver.closeAll();
		if (p != null)
			p.dispose();
	}

	private JDialog open() throws Exception {
		pressLater(menuItem(p.menuBar, "Application Options"));
		return waitForWindow(ApplicationOptionsDialog.class, "Application Options");
	}

	/**
	 * A new IniFile on each call reads the file as it is at that moment.
	 */
	private static IniFile savedSettings() {
		return new IniFile(ProgramFixture.settingsFile().getPath());
	}

	@Test(timeout = 60000)
	public void optionChangedIsSavedAndReadBack() throws Exception {
		p = ProgramFixture.build();
		final JDialog options = open();
		onEdt(() -> {
			// Backups tab: keep 3 backups, none after Save.
			findAll(options, JComboBox.class).get(0).setSelectedIndex(2);
			button(options, "Always backup after using \"Save\".").doClick();
			button(options, "OK").doClick();
			return null;
		});
		waitHidden(options);
		assertEquals(3, savedSettings().getInt("Backups", "MaxFiles", 0));
		assertFalse(savedSettings().getBoolean("Backups", "Enabled", true));

		final JDialog again = open();
		onEdt(() -> {
			assertEquals("3", findAll(again, JComboBox.class).get(0).getSelectedItem());
			assertFalse(button(again, "Always backup after using \"Save\".").isSelected());
			// A different count is chosen and then cancelled, so a saved 3 shows that Cancel kept
			// nothing.
			findAll(again, JComboBox.class).get(0).setSelectedIndex(6);
			button(again, "Cancel").doClick();
			return null;
		});
		waitHidden(again);
		assertEquals(3, savedSettings().getInt("Backups", "MaxFiles", 0));
		// The in-memory value must agree with the file, too.
		assertEquals(3, p.context.getAuthorization().getBackupMaxFiles());
	}
}
