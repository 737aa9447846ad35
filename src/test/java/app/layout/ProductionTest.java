/*
 * Saves a production holding drill packages and loads it into a new Production with its own
 * working directory, checking the name, show order and lookups by name. drillPackage makes an
 * empty drill with the given page count, writes it as version 6 into a fresh package and returns
 * the .3dz path. Each test uses a temporary directory from setUp, removed with all its contents in
 * tearDown.
 */
package app.layout;

import app.swing.TypingLabel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A production (.prod) keeps its settings and its drill packages in show order through a save
 * and a fresh load, and hands out the unpacked drill of a package by name.
 */
public class ProductionTest {

private File dir;

@Before
public void setUp() throws IOException {
	dir = File.createTempFile("production", "test");
	dir.delete();
	dir.mkdirs();
	}

@After
public void tearDown() {
	deleteAll(dir);
	}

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

private String drillPackage(String name, int counts) throws IOException {
	DrillDocument doc = new DrillDocument();
	doc.createNew(counts, new app.drill.board.ColourParser());
	String pkg = path(name + ".3dz");
	DrillFile file = DrillFile.create(pkg, path("pack"));
	doc.setFilePath(file.getDirectory() + name + ".3dj");
	DataOutputStream out = new DataOutputStream(new FileOutputStream(doc.getFilePath()));
	doc.writeVersion6(out, 6, null);
	out.close();
	file.update(doc);
	file.saveIndex(path("pack"));
	return pkg;
	}

@Test
public void keepsItsDrillsThroughSaveAndLoad() throws IOException {
	String prod = path("Show.prod");
	Production production = new Production(prod, path("temp1"));
	production.load((TypingLabel)null, false);
	production.setName("Fall Show");
	production.addFile(drillPackage("Opener", 4));
	production.addFile(drillPackage("Ballad", 2));
	// Opener is removed before Closer is added, so the saved list is Ballad then Closer and Closer
	// sits at index 1.
	production.removeFile("Opener");
	production.addFile(drillPackage("Closer", 3));
	assertTrue(production.save());

	Production back = new Production(prod, path("temp2"));
	back.load((TypingLabel)null, false);
	assertEquals("Fall Show", back.getName());
	assertEquals(2, back.getDrillCount());
	assertEquals("Closer", back.getDrillName(1));
	// The lookup by .3dj name matches although the case differs from the package name.
	assertEquals(1, back.indexOf("closer.3dj"));
	DrillDocument doc = new DrillDocument();
	doc.load(back.findDrillFile("Closer.3dz").getPath());
	assertEquals(3, doc.getPageCount());
	// findDrillFile accepts the name with or without .3dz and returns the same object for both; a
	// removed drill gives null.
	assertSame(back.findDrillFile("Closer"), back.findDrillFile("Closer.3dz"));
	assertNull(back.findDrillFile("Opener"));
	}

}
