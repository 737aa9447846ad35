/*
 * Checks the settings store: section and key lookups that ignore case, values written and read
 * back through save, loading a second file without overwriting, and sections whose values pass
 * through a codec. Files are written into a JUnit temporary folder that is removed after each
 * test.
 */
package app.license;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The settings store: sections and keys read whatever their case, values kept through a save,
 * the overlay of one file on another, and encoded sections.
 */
public class IniFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * newFile fails if the name is already taken, so each name is written at most once per test.
	 */
	private String write(String name, String text) throws IOException {
		File f = folder.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	public void sectionsAndKeysAreReadWhateverTheirCase() throws IOException {
		IniFile ini = new IniFile(write("settings.txt",
				"; comment\n[PlugIns]\nFloor Covers = 12\n[AUTOFILL]\nPlugIns=PLGF,PLGT\n"));

		assertFalse(ini.hasError());
		// Sections keep the case they were written with and their order in the file; the comment
		// line adds none.
		assertArrayEquals(new String[] { "PlugIns", "AUTOFILL" }, ini.getSections());
		assertArrayEquals(new String[] { "Floor Covers" }, ini.getKeys("plugins"));
		assertEquals(12, ini.getInt("PLUGINS", "floor covers", 0));
		// written as "PlugIns", read as "Plugins" (ActivationPanel / ActivationDialog)
		assertArrayEquals(new String[] { "PLGF", "PLGT" }, ini.getStringArray("AutoFill", "Plugins"));
	}

	@Test
	public void theConstructorReadsAPathNotText() {
		// The string is taken as a path; no such file exists, so hasError is set and the store
		// stays empty.
		IniFile ini = new IniFile("[Licensing]\nName=someone");

		assertTrue(ini.hasError());
		assertEquals(0, ini.getSections().length);
		assertNull(ini.getString("Licensing", "Name", null));
	}

	@Test
	public void savedValuesReadBackFromTheFile() throws IOException {
		String path = new File(folder.getRoot(), "new.txt").getPath();
		IniFile ini = new IniFile(path);
		// The empty middle field must survive: reading back gives three entries, one of them
		// empty.
		ini.setString("FTP SignOn", "club", "user,,show");
		ini.setTimestamp("Licensing", "DDate", new Timestamp(86400000L));
		ini.setPoint("Panels", "Tools", new java.awt.Point(3, -4));
		assertTrue(ini.isModified());
		// save writes the file and clears the modified flag.
		assertTrue(ini.save());
		assertFalse(ini.isModified());

		IniFile back = new IniFile(path);
		assertArrayEquals(new String[] { "user", "", "show" }, back.getStringArray("FTP SignOn", "club"));
		// timestamps are stored as milliseconds, which LicenseManager parses as a number
		assertEquals("86400000", back.getString("Licensing", "DDate", null));
		assertEquals(86400000L, back.getTimestamp("Licensing", "DDate", null).getTime());
		assertEquals(new java.awt.Point(3, -4), back.getPoint("Panels", "Tools", null));
	}

	@Test
	public void loadWithoutOverwriteKeepsTheValuesAlreadyThere() throws IOException {
		IniFile ini = new IniFile(write("user.txt", "[Display]\nToolBarSize=18\n"));
		// With overwrite off, names match regardless of case, so the existing ToolBarSize 18 stays
		// and only the missing EditHandleSize 9 is added.
		ini.load(write("factory.txt", "[display]\ntoolbarsize=24\nEditHandleSize=9\n"), false);

		assertEquals(18, ini.getInt("Display", "ToolBarSize", 0));
		assertEquals(9, ini.getInt("Display", "EditHandleSize", 0));
	}

	@Test
	public void valuesSetInAnEncodedSectionAreStoredThroughTheCodec() throws IOException {
		IniFile ini = new IniFile(write("plain.txt", "[FTP]\nMastUsr=guest\n"));
		// Marking the section encoded affects values set afterwards, so MastUsr is set again with
		// its own plain value to store it through the codec.
		ini.addSection("FTP", true);
		ini.setString("FTP", "MastUsr", ini.getString("FTP", "MastUsr", null));

		String stored = ini.getString("FTP", "MastUsr", null);
		// The raw stored value starts with an asterisk, and getDecodedString turns it back into
		// the plain text.
		assertTrue(stored.startsWith("*"));
		assertEquals("guest", ini.getDecodedString("FTP", "MastUsr", ""));
	}
}
