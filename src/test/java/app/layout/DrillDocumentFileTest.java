/*
 * Builds one drill document through the model, writes it with the version 4, 5 and 6 writers in
 * turn, loads each file back and checks what each version keeps. Each test works in a fresh
 * temporary directory made in setUp and removed in tearDown, and every document gets the same AWT
 * Frame as its parent. build() fills three pages with two cells each and adds a cast member, four
 * page elements on page 1, a note set, a stored selection and a sync point; assertKeeps() states
 * what a reload must still hold. Other tests cover a .3dz package round trip, colour index reuse,
 * pasting, and refusal of cut, newer and non-drill files.
 */
package app.layout;

import app.drill.board.ColourParser;
import app.layout.model.SelectionEntry;
import game.field.Point2F;

import java.awt.Color;
import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A drill built through the model is written in each file version and read back; a package
 * (.3dz) makes the round trip; damaged and foreign files are refused.
 */
public class DrillDocumentFileTest {

/**
 * Directory holding every file a test writes; each test gets its own, so files from one test do
 * not reach another.
 */
private File	dir;
/**
 * Parent frame handed to each document; disposed in tearDown.
 */
private Frame	frame;

@Before
public void setUp() throws IOException {
	// createTempFile only yields a unique name, so that file is deleted and a directory of the
	// same name made in its place.
	dir = File.createTempFile("drill", "test");
	dir.delete();
	dir.mkdirs();
	frame = new Frame();
	}

@After
public void tearDown() {
	frame.dispose();
	deleteAll(dir);
	}

/**
 * Deletes depth first: listFiles returns null for a plain file, which ends the recursion, and
 * contents go before their folder because File.delete does not remove a non-empty directory.
 */
private static void deleteAll(File f) {
	File[] files = f.listFiles();
	if (files != null)
		for (int i = 0; i < files.length; i++)
			deleteAll(files[i]);
	f.delete();
	}

private String path(String name) {
	return new File(dir, name).getPath();
	}

/**
 * The cover entry names an empty cover.png created here in the test directory; assertKeeps later
 * expects the reloaded board to report an image.
 */
private ColourParser grid() throws IOException {
	File cover = new File(dir, "cover.png");
	new FileOutputStream(cover).close();
	ColourParser g = new ColourParser();
	g.addElement("GRID 8 5 8 5 0 2 200 255 255");
	g.addElement("BORD -50.0 -26.67 50.0 26.67 255 255 255");
	g.addElement("VTMJ 0.0 1");
	g.addElement("COVR " + cover.getPath());
	return g;
	}

/**
 * Cell positions follow (id * 5 + page, -id), so on page 2 cell 2 lands at (12, -2), and the blue
 * channel equals the id, giving (200, 10, 2): the values assertKeeps reads back.
 */
private DrillDocument build() throws IOException {
	DrillDocument doc = new DrillDocument();
	doc.setParentFrame(frame);
	doc.createNew(3, grid());
	doc.setTitle("Opener");
	doc.tempo = 144;
	doc.noPrint = true;
	for (int page = 0; page < 3; page++) {
		PageList list = doc.getPageList(page);
		for (short id = 1; id <= 2; id++) {
			Cell cell = new Cell(new Point2F(id * 5f + page, -id), null);
			cell.setId(id);
			cell.symbol = 'X';
			// Each cell stores an index into the document's colour table; getColor on the reloaded
			// document must turn it back into the same colour.
			cell.colorIndex = doc.colorToIndex(new Color(200, 10, id));
			// Type 7 with rank equal to the id; for cell 2 assertKeeps expects type 7 and rank 2.
			cell.assignGroup(list, (short)7, id);
			list.addPage(cell);
			}
		}
	CastMember member = new CastMember((short)1, "A1", "Ann");
	member.setHeight("64");
	doc.getCastList().addMember(member);
	PropertyList elements = doc.getPageList(1).getProperties();
	TextBox box = new TextBox(doc);
	box.corners[0] = new Point2F(1f, 2f);
	box.corners[1] = new Point2F(10f, 8f);
	box.setText("Hello");
	elements.addProperty(box);
	PageCode arrow = new PageCode();
	arrow.parts[0] = new Point2F(0f, 0f);
	arrow.parts[2] = new Point2F(4f, 4f);
	elements.addProperty(arrow);
	Connector prop = new Connector(doc);
	prop.ends[0] = new Point2F(-3f, -3f);
	prop.ends[1] = new Point2F(3f, 3f);
	prop.cellId = 2;
	prop.propHeight = 2.5f;
	// Registers the same cover.png as a prop; assertKeeps expects its full path as the first used
	// external file name.
	prop.propIndex = doc.addProp(new File(dir, "cover.png").getPath());
	elements.addProperty(prop);
	Callout cover = new Callout();
	cover.points[0] = new Point2F(-1f, -1f);
	cover.points[1] = new Point2F(1f, 1f);
	cover.opacity = 0.5f;
	elements.addProperty(cover);
	elements.rebuildIndex();
	NoteSet set = doc.getTimeline().addSetAt(2);
	set.title = "Company front";
	set.measures = "9-12";
	set.setNote(3, "hold");
	set.setSubSet(true);
	// One stored selection on page 1 holding cell 2.
	SelectionEntry selection = new SelectionEntry("PointerTool");
	selection.add((short)2);
	doc.addSelection(1, selection);
	// song.wav is not created for the plain round trips; only packageRoundTrip makes it. After a
	// reload getFileName gives the bare name without its folder.
	doc.getSync().setFile(path("song.wav"), true);
	doc.getSync().syncAt(1.5);
	return doc;
	}

/**
 * Any version other than 4 or 5 goes to the version 6 writer. load's second argument is an upper
 * version bound, as the last test shows a version 6 file refused at 5, so all three files are read
 * under 6.
 */
private DrillDocument roundTrip(DrillDocument doc, int version) throws IOException {
	String file = path("drill" + version + ".3dj");
	DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
	if (version == 4)
		doc.writeVersion4(out, 0, null);
	else if (version == 5)
		doc.writeVersion5(out, 2, null);
	else
		doc.writeVersion6(out, 6, null);
	// Closing flushes the data stream before load reads the file.
	out.close();
	DrillDocument back = new DrillDocument();
	back.setParentFrame(frame);
	back.load(file, 6);
	return back;
	}

/**
 * Compares a reloaded document with build(): version-independent values first, then the prop
 * height, which reads back as 2.5 only from a version 6 file and as 1 otherwise.
 */
private void assertKeeps(DrillDocument back, int version) {
	assertEquals("Opener", back.getDrillName());
	assertEquals(144, back.tempo);
	assertTrue(back.noPrint);
	assertEquals(3, back.getPageCount());
	Cell cell = back.getPageList(2).findCell((short)2);
	assertEquals(12f, cell.position.x, 0f);
	assertEquals(-2f, cell.position.y, 0f);
	assertEquals(7, cell.getType());
	assertEquals(2, cell.getRank());
	assertEquals('X', cell.symbol);
	assertEquals(new Color(200, 10, 2), cell.getColor(back));
	assertEquals("Ann", back.getCastMember((short)1).getName());
	assertEquals(64, back.getCastMember((short)1).getHeight());
	PropertyList elements = back.getPageList(1).getProperties();
	TextBox box = (TextBox)elements.getProperty(elements.indexOfType(TextBox.TYPE));
	// The text comes back with a trailing newline appended.
	assertEquals("Hello\n", box.getText());
	assertNotNull(((PageCode)elements.getProperty(elements.indexOfType(PageCode.ELEMENT_TYPE))).parts[2]);
	Connector prop = (Connector)elements.getProperty(elements.indexOfType(Connector.ELEMENT_TYPE));
	assertEquals(2, prop.cellId);
	assertEquals(new File(dir, "cover.png").getPath(), back.getExternalFiles().getUsedNames()[0]);
	assertEquals((version == 6) ? 2.5f : 1f, prop.propHeight, 0f);
	// Version 4 leaves floor cover elements out.
	assertEquals(version != 4, elements.indexOfType(Callout.ELEMENT_TYPE) != -1);
	assertTrue(back.getBoard().hasImage());
	NoteSet set = back.getTimeline().findNote(2);
	assertEquals("Company front", set.getTitle());
	assertEquals("9-12", set.getMeasures());
	assertEquals("hold", set.getNote(3));
	assertTrue(set.isSubSet());
	assertEquals("song.wav", back.getSync().getFileName());
	assertEquals(1.5, back.getSync().getFirstTime(), 0.0);
	// Stored selections are kept from version 6 on.
	assertEquals((version == 6) ? 1 : 0, back.getSelectionList(1).size());
	// A freshly loaded document must not count as modified.
	assertFalse(back.modified);
	}

/**
 * One document serves all three writes, so a writer that altered it would show up in a later
 * version's checks.
 */
@Test
public void writesAndReadsEachVersion() throws IOException {
	DrillDocument doc = build();
	for (int version = 4; version <= 6; version++)
		assertKeeps(roundTrip(doc, version), version);
	}

/**
 * The accented letter lies outside ASCII, so this checks that the version 6 writer and reader
 * agree on the title's character encoding.
 */
@Test
public void accentedSetTitlesReadBackUnchanged() throws IOException {
	DrillDocument doc = build();
	doc.getTimeline().findNote(2).title = "Entr\u00e9e";
	assertEquals("Entr\u00e9e", roundTrip(doc, 6).getTimeline().findNote(2).getTitle());
	}

/**
 * Asking twice for one colour must yield the same index both times.
 */
@Test
public void equalColorsShareOneIndex() throws IOException {
	DrillDocument doc = build();
	assertEquals(doc.colorToIndex(new Color(200, 10, 1)), doc.colorToIndex(new Color(200, 10, 1)));
	}

/**
 * Page 0 has no elements from build(); after the merge it holds exactly one, and that one is a
 * copy, not the clipboard's object.
 */
@Test
public void pastesATextBoxNeverDrawn() throws IOException {
	DrillDocument doc = build();
	PropertyList clipboard = new PropertyList(doc);
	TextBox box = new TextBox(doc);
	box.corners[0] = new Point2F(0f, 0f);
	box.corners[1] = new Point2F(5f, 5f);
	box.setFlag(true);
	clipboard.addElement(box);
	PropertyList page = doc.getPageList(0).getProperties();
	page.mergeFrom(clipboard, doc);
	assertEquals(1, page.size());
	assertNotSame(box, page.getProperty(0));
	}

/**
 * The drill is written into a new package's working directory, and update plus saveIndex produce
 * the .3dz. Opening it into a second working directory must unpack the audio and the cover file
 * and give a drill passing the version 6 checks; the fourth include flag is off and hasFigurines
 * is false.
 */
@Test
public void packageRoundTrip() throws IOException {
	DrillDocument doc = build();
	// Created here so hasAudio on the opened package can report it.
	new FileOutputStream(path("song.wav")).close();
	String pkg = path("show.3dz");
	DrillFile file = DrillFile.create(pkg, path("temp1"));
	file.setIncludes(true, true, true, false);
	doc.setDrillFile(file);
	// getDirectory is joined to the file name with no separator added.
	doc.setFilePath(file.getDirectory() + "show.3dj");
	DataOutputStream out = new DataOutputStream(new FileOutputStream(doc.getFilePath()));
	doc.writeVersion6(out, 6, null);
	out.close();
	file.update(doc);
	file.saveIndex(path("temp1"));
	assertTrue(new File(pkg).isFile());

	DrillFile opened = new DrillFile(pkg, path("temp2"));
	assertTrue(opened.hasAudio());
	assertFalse(opened.hasFigurines());
	assertTrue(new File(opened.getDirectory(), "song.wav").isFile());
	assertTrue(new File(opened.getDirectory(), "cover.png").isFile());
	DrillDocument back = new DrillDocument();
	back.setParentFrame(frame);
	back.load(opened.getPath(), 6);
	assertKeeps(back, 6);
	}

/**
 * The last 30 bytes of a valid version 6 file are cut off; load must throw an IOException
 * mentioning damage.
 */
@Test
public void damagedFileIsRefused() throws IOException {
	DrillDocument doc = build();
	String file = path("drill.3dj");
	DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
	doc.writeVersion6(out, 6, null);
	out.close();
	RandomAccessFile raf = new RandomAccessFile(file, "rw");
	raf.setLength(raf.length() - 30);
	raf.close();
	DrillDocument back = new DrillDocument();
	try {
		back.load(file, 6);
		fail("a cut file was read");
		}
	catch (IOException e) {
		assertTrue(e.getMessage(), e.getMessage().indexOf("damaged") != -1);
		}
	// The failed load leaves no partial pages in the document.
	assertEquals(0, back.getPageCount());
	}

/**
 * A version 6 file loaded with a bound of 5 fails with a message about a newer file, and a plain
 * text file read through the one-argument load fails as not a drill.
 */
@Test
public void newerOrForeignFilesAreRefused() throws IOException {
	DrillDocument doc = build();
	String file = path("drill.3dj");
	DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
	doc.writeVersion6(out, 6, null);
	out.close();
	try {
		new DrillDocument().load(file, 5);
		fail("a version 6 file was read as version 5");
		}
	catch (IOException e) {
		assertTrue(e.getMessage().indexOf("newer") != -1);
		}
	FileOutputStream text = new FileOutputStream(path("notes.txt"));
	text.write("plain text".getBytes());
	text.close();
	try {
		new DrillDocument().load(path("notes.txt"));
		fail("a text file was read");
		}
	catch (IOException e) {
		assertTrue(e.getMessage().indexOf("not a 3D drill") != -1);
		}
	}

}
