/*
 * Pins down FileUtil's string rules for extensions and paths, and its listing, copying and
 * deleting of folders, the last three inside a JUnit temporary folder that is removed after each
 * test.
 */
package app.license;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The extension and path rules that the file dialogs, the updater and the zipper rely on.
 */
public class FileUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void extensionsMatchWithOrWithoutTheDotIgnoringCase() {
		assertTrue(FileUtil.hasExtension("Show.3DJ", ".3dj"));
		assertTrue(FileUtil.hasExtension("song.ogg", "OGG"));
		// A multi-part extension matches at the end of the name even though an underscore, not a
		// dot, comes before it; atxt, with no dot at all, does not match txt.
		assertTrue(FileUtil.hasExtension("update_win.upd", "win.upd"));
		assertFalse(FileUtil.hasExtension("notes.txtt", "txt"));
		assertFalse(FileUtil.hasExtension("atxt", "txt"));
	}

	@Test
	public void extensionsAreAddedOnceAndChangedOnTheLastElementOnly() {
		assertEquals("book.pdf", FileUtil.addExtension("book", "pdf"));
		// A name that already ends in the extension, in any case, is returned unchanged.
		assertEquals("book.PDF", FileUtil.addExtension("book.PDF", "pdf"));
		assertEquals("show.3dj", FileUtil.changeExtension("show.3dz", ".3dj"));
		// The dot in the folder a.b is not taken as an extension, so zip is appended to the last
		// element.
		assertEquals("/tmp/a.b/18bcfe5.zip", FileUtil.changeExtension("/tmp/a.b/18bcfe5", "zip"));
		assertEquals("/tmp/a.b/18bcfe5", FileUtil.stripExtension("/tmp/a.b/18bcfe5"));
		// The two-argument form strips only the given extension, ignoring case, and leaves other
		// extensions alone.
		assertEquals("list", FileUtil.stripExtension("list.TXT", "txt"));
		assertEquals("list.doc", FileUtil.stripExtension("list.doc", "txt"));
		assertEquals("txt", FileUtil.getExtension("c:\\a.b\\list.txt"));
	}

	@Test
	public void namesAndFoldersAreTakenFromEitherSeparator() {
		assertEquals("Sample.3dj", FileUtil.getFileName("C:\\Drills\\Sample.3dj"));
		// The trailing separator is ignored and the extension dropped.
		assertEquals("Show", FileUtil.toBaseName("/Drills/Show.prod/"));
		assertEquals("C:\\Drills", FileUtil.getParentPath("C:\\Drills\\Sample.3dj"));
		assertEquals("props/chair.prp", FileUtil.joinPath("props", "chair.prp"));
		assertEquals("props/chair.prp", FileUtil.joinPath("props/", "chair.prp"));
		// Backslashes become slashes and a trailing slash is added.
		assertEquals("C:/Program Files/", FileUtil.toDirectory("C:\\Program Files"));
	}

	@Test
	public void listingGivesSortedNamesFilteredByExtension() throws IOException {
		folder.newFile("b.prod");
		folder.newFile("A.PROD");
		folder.newFile("c.3dj");
		String dir = folder.getRoot().getPath();

		// The .prod filter matches A.PROD despite its upper case, and c.3dj is left out.
		assertArrayEquals(new String[] { "A.PROD", "b.prod" }, FileUtil.listFiles(dir, ".prod"));
		assertEquals(3, FileUtil.listFiles(dir).length);
		// A folder that does not exist gives an empty array, not null.
		assertEquals(0, FileUtil.listFiles(new File(dir, "missing").getPath()).length);
	}

	@Test
	public void foldersAreCopiedAndDeletedWithWhatTheyHold() throws IOException {
		File source = folder.newFolder("Drills");
		new File(source, "sub").mkdir();
		new File(source, "sub/one.3dj").createNewFile();
		String target = new File(folder.getRoot(), "copy/Drills").getPath();

		// The copy folder does not exist yet, so copyDirectory must create the missing parents.
		FileUtil.copyDirectory(source.getPath(), target);
		assertTrue(FileUtil.exists(target + "/sub/one.3dj"));

		FileUtil.deleteDirectory(target);
		assertFalse(FileUtil.exists(target));
	}

	/**
	 * Deleting the folder removes the symbolic link itself but not the files of the folder it
	 * points to.
	 */
	@Test
	public void deletingAFolderLeavesTheTargetOfALinkInsideIt() throws IOException {
		File outside = folder.newFolder("Shared");
		new File(outside, "keep.3dj").createNewFile();
		File temp = folder.newFolder("Temp");
		java.nio.file.Files.createSymbolicLink(new File(temp, "link").toPath(), outside.toPath());

		FileUtil.deleteDirectory(temp.getPath());
		assertFalse(temp.exists());
		assertTrue(new File(outside, "keep.3dj").exists());
	}
}
