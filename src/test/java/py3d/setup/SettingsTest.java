/*
 * Writes one value of each kind through the program's Settings (a display int, a control-panel
 * boolean, a panel size, a float, a preset array), flushes them, and reads them back through a
 * fresh Settings built over the settings a new run of the first-run setup loads. The second
 * Settings only sees what reached disk.
 */
package py3d.setup;

import app.theater.ProgramFixture;

import java.awt.Dimension;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Settings written through the program's Settings service are saved and read back by the next
 * start, which reads the data root again through the first-run setup.
 */
public class SettingsTest {

	@Test(timeout = 60000)
	public void aSettingWrittenThroughSettingsIsReadBackAfterReload() throws Exception {
		ProgramFixture p = ProgramFixture.build();
		try {
			// The program's Settings object, taken from the fixture's context.
			Settings settings = p.context.getAuthorization();
			settings.setDisplayInt("ToolBarSize", 31);
			settings.setControlPanelBoolean("SelectionHistoryTool", "StickAround", false);
			settings.setPanelSize("Theater", new Dimension(900, 700));
			settings.setVClinicFloat("StrideShortest", 22.5f);
			settings.setPerspectivePreset(2, new double[] { 1, 2.5, -3, 4, 5 });
			// flushSettings reports true when the write succeeds; the reload below relies on it.
			assertTrue(settings.flushSettings());

			// A new Settings over the settings file that SetupDialogTest.configure loads again, so
			// the values come from disk rather than from memory.
			Settings again = new Settings(p.context, SetupDialogTest.configure().getSettings());

			assertEquals(31, again.getDisplayInt("ToolBarSize", 0));
			assertFalse(again.getControlPanelBoolean("SelectionHistoryTool", "StickAround", true));
			assertEquals(new Dimension(900, 700), again.getPanelSize("Theater"));
			assertEquals(22.5f, again.getVClinicFloat("StrideShortest", 0f), 0.0001f);
			assertArrayEquals(new double[] { 1, 2.5, -3, 4, 5 }, again.getPerspectivePreset(2), 1e-9);
			// Preset 3 was never written, so it reads back as null.
			assertNull(again.getPerspectivePreset(3));
		} finally {
			// Disposed in finally so a failed assertion still closes the program.
			p.dispose();
		}
	}
}
