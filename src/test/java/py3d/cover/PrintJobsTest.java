/*
 * Runs the File menu's print jobs on one shared fixture filled once with the small drill. Each
 * test opens a print dialog from its menu item and saves a PDF through the dialog's button and the
 * file dialog. It waits for the file, then reads back its pages' text with pdfPages and checks the
 * content. After each test, closeDialogs closes any windows left open and clears the drill's
 * modified flag, so the next job starts without a save prompt.
 */
package py3d.cover;

import app.theater.ProgramFixture;

import java.awt.Dialog;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static py3d.cover.UiDriver.*;

/**
 * The File menu's print jobs, started from their menu items on a small drill (4 performers, sets
 * on counts 0, 8 and 16) and saved as PDF through each dialog's own buttons; the PDF is read back.
 */
public class PrintJobsTest {

	/**
	 * Shared by every test; the test that removes a cell puts the drill back with fillSmallDrill
	 * in its finally block.
	 */
	private static ProgramFixture p;

	/**
	 * A new temporary folder for each test holds the PDFs it writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void build() throws Exception {
		p = ProgramFixture.build();
		fillSmallDrill(p);
	}

	@AfterClass
	public static void dispose() throws Exception {
		p.dispose();
	}

	@After
	public void closeDialogs() throws Exception {
		closeAll();
		// no save prompt before the next job
		p.drill.modified = false;
	}

	/**
	 * Clicks Save as PDF and answers the file dialog with the path. The file may not be written
	 * yet on return, so callers settle or call printed before reading it.
	 */
	private File savePdf(Dialog dialog, String name) throws Exception {
		File pdf = new File(folder.getRoot(), name);
		click(button(dialog, "Save as PDF"));
		answerFileDialog(pdf);
		return pdf;
	}

	/** Waits for the print thread that writes the file. */
	private static void printed(final File pdf) throws Exception {
		// The file can appear before it is complete, so after it exists the writing thread is also
		// joined.
		waitUntil(() -> pdf.exists(), pdf.getName());
		join("CoordinatePrinter");
	}

	/**
	 * Reads a private field of the dialog's own class, for controls that cannot be found by their
	 * text.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test(timeout = 60000)
	public void chartsPrintEverySetThenThumbnailsThenTheCurrentCount() throws Exception {
		click(menuItem(p.menuBar, "File", "Print Charts"));
		Dialog dialog = dialog("Print Charts");

		File sets = savePdf(dialog, "sets.pdf");
		settle();
		String[] pages = pdfPages(sets);
		// One page for each of the three sets, on counts 0, 8 and 16.
		assertEquals(3, pages.length);
		assertTrue(pages[0], pages[0].contains("Drill: Small Drill"));
		assertTrue(pages[1], pages[1].contains("Set #2  Count: 8"));
		assertTrue(pages[2], pages[2].contains("Licensed to: Test Band"));

		// a second job in the same dialog starts over: eight thumbnails fit one page
		click(button(dialog, "Thumbnails ("));
		File thumbs = savePdf(dialog, "thumbs.pdf");
		settle();
		pages = pdfPages(thumbs);
		assertEquals(1, pages.length);
		assertTrue(pages[0], pages[0].contains("Set #3  Count: 16"));

		click(button(dialog, "Currently Displayed Count"));
		File count = savePdf(dialog, "count.pdf");
		settle();
		pages = pdfPages(count);
		assertEquals(1, pages.length);
		assertTrue(pages[0], pages[0].contains("Count: 0"));
		// Only the shown count, 0, is printed; set 2's count 8 must not appear.
		assertFalse(pages[0], pages[0].contains("Count: 8"));

		// the preview pages through the same job
		click(button(dialog, "Print / Preview"));
		Dialog preview = dialog("Print Preview");
		assertNotNull(button(preview, "Print..."));
		assertEquals("Page 1 of 1", find(preview, JLabel.class).getText());
		click(button(preview, "Close"));
		waitClosed(preview);
		click(button(dialog, "Close"));
		waitClosed(dialog);
	}

	@Test(timeout = 60000)
	public void printNoneOnTheCurrentCountClearsTheShownSet() throws Exception {
		click(menuItem(p.menuBar, "File", "Print Charts"));
		final Dialog dialog = dialog("Print Charts");
		click(button(dialog, "Currently Displayed Count"));
		// The print option combo is private to the dialog, so it is reached by reflection.
		final JComboBox print = (JComboBox)field(dialog, "printOptionCombo");
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				print.setSelectedItem("None");
			}
		});
		// the table shows the one set on the current count, not the drill's three
		assertFalse(((py3d.ui.chart.SetTablePanel)field(dialog, "chartView")).getFormation(0).printable);
		assertEquals(0, print.getSelectedIndex());
		click(button(dialog, "Close"));
		waitClosed(dialog);
	}

	@Test(timeout = 60000)
	public void coordinatesPrintPerformerSheetsNUpAndTheDirectorReport() throws Exception {
		click(menuItem(p.menuBar, "File", "Print Coordinates"));
		Dialog dialog = dialog("Print Coordinates");

		// four performers, four sheets to a page (the default)
		File quarter = savePdf(dialog, "quarter.pdf");
		printed(quarter);
		String[] pages = pdfPages(quarter);
		// With the default of four sheets to a page, the four performers fill one page.
		assertEquals(1, pages.length);
		assertTrue(pages[0], pages[0].contains("Performer 4"));
		assertTrue(pages[0], pages[0].contains("Performing as cast member: Performer 1"));
		assertTrue(pages[0], pages[0].contains("in frnt of Visitor hash"));

		final JComboBox sizes = (JComboBox)field(dialog, "performerSetsCombo");
		later(new Runnable() {
			public void run() {
				// Index 0 puts one performer sheet on each page, which gives four pages below.
				sizes.setSelectedIndex(0);
			}
		});
		File whole = savePdf(dialog, "whole.pdf");
		printed(whole);
		pages = pdfPages(whole);
		assertEquals(4, pages.length);
		assertTrue(pages[1], pages[1].contains("Performer 2"));
		assertTrue(pages[1], pages[1].contains("Page 1 of 1"));

		// the director report: one page a set, two to a sheet
		click(button(dialog, "Print Director's Coordinate Sheet"));
		File director = savePdf(dialog, "director.pdf");
		printed(director);
		pages = pdfPages(director);
		// Three sets at two to a sheet take two pages: sets 1 and 2, then set 3.
		assertEquals(2, pages.length);
		assertTrue(pages[0], pages[0].contains("Drill: Small Drill"));
		assertTrue(pages[0], pages[0].contains("Set 2   Count: 8"));
		assertTrue(pages[1], pages[1].contains("Set 3   Count: 16"));
		click(button(dialog, "Close"));
		waitClosed(dialog);
	}

	@Test(timeout = 60000)
	public void castSheetPrintsOnceAfterSavingAPdf() throws Exception {
		click(menuItem(p.menuBar, "File", "Print Cast Sheets"));
		Dialog dialog = dialog("Cast List Editor");
		File pdf = savePdf(dialog, "cast.pdf");
		// The cast sheet is waited for only until the file exists; no print thread is joined.
		waitUntil(() -> pdf.exists(), pdf.getName());
		click(button(dialog, "Print / Preview"));
		Dialog preview = dialog("Print Preview");
		assertEquals("Page 1 of 1", find(preview, JLabel.class).getText());
	}

	@Test(timeout = 60000)
	public void coverSheetPrintsTheCoverAndAnImportedNotesPage() throws Exception {
		File notes = new File(getClass().getResource("/print/notes.txt").toURI());
		click(menuItem(p.menuBar, "File", "Print Cover Sheet"));
		Dialog dialog = dialog("Print Cover Sheet");
		click(button(dialog, "Import 1st Page of Notes"));
		answerFileDialog(notes);
		settle();
		// The first line of the imported file becomes the drill's first notes page.
		assertTrue(p.drill.getNotesPage(1).startsWith("Warm up at six."));

		click(button(dialog, "Print / Preview"));
		Dialog preview = dialog("Print Preview");
		// Two pages: the cover, then the imported notes page.
		assertEquals("Page 1 of 2", find(preview, JLabel.class).getText());
		click(button(preview, "Close"));
		waitClosed(preview);
		click(button(dialog, "Close"));
		waitClosed(dialog);

		// the job the dialog built stays with the print manager
		File pdf = folder.newFile("cover.pdf");
		p.context.getConfiguration().printToPdf(pdf.getPath());
		String[] pages = pdfPages(pdf);
		assertEquals(2, pages.length);
		assertTrue(pages[0], pages[0].contains("Small Drill"));
		assertTrue(pages[0], pages[0].contains("Test Band"));
		assertTrue(pages[1], pages[1].contains("Notes - Page 1"));
		assertTrue(pages[1], pages[1].contains("Uniforms: full dress."));
	}

	@Test(timeout = 60000)
	public void drillBooksWriteOnePdfPerPerformer() throws Exception {
		File books = new File(folder.getRoot(), "books");
		Dialog dialog = saveDrillBooks(books);
		// One book per performer, named Book.<id>.pdf after the base name given in saveDrillBooks.
		for (int id = 1; id <= 4; id++) {
			File pdf = new File(books, "Book." + id + ".pdf");
			assertTrue(pdf.getName(), pdf.exists());
			String[] pages = pdfPages(pdf);
			// the cover header and set 1 on the first page, sets 2 and 3 on the second
			assertEquals(2, pages.length);
			assertTrue(pages[0], pages[0].contains("Performer: Performer " + id));
			assertTrue(pages[0], pages[0].contains("Set #1"));
			assertTrue(pages[1], pages[1].contains("Count: 16"));
		}
		AbstractButton close = button(dialog, "Close");
		click(close);
		waitClosed(dialog);
	}

	@Test(timeout = 60000)
	public void drillBooksPrintAPerformerWhoSitsOutASet() throws Exception {
		// performer 1 has no cell on set 2 (count 8)
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// Performer 1's cell is removed from count 8, so its book has a set with no
				// position.
				p.drill.getPageList(8).removeNode(p.drill.getPageList(8).findCell((short)1));
			}
		});
		try {
			File books = new File(folder.getRoot(), "books");
			Dialog dialog = saveDrillBooks(books);
			for (int id = 1; id <= 4; id++)
				assertTrue("Book." + id + ".pdf", new File(books, "Book." + id + ".pdf").exists());
			assertTrue(String.join("", pdfPages(new File(books, "Book.1.pdf"))).contains("Not performing on this set."));
			click(button(dialog, "Close"));
			waitClosed(dialog);
		} finally {
			// Restores the full drill so the tests that run after this one see all four performers
			// on every set.
			fillSmallDrill(p);
		}
	}

	/** Saves the drill books as PDFs named "Book" in the folder, as the plug-in's Save as PDF does. */
	private Dialog saveDrillBooks(File books) throws Exception {
		click(menuItem(p.menuBar, "File", "Print Personalized Drill Books"));
		Dialog dialog = dialog("Personalized Drill Book Plug-in");
		click(button(dialog, "Save as PDF"));
		answerChooser(books);
		// "Book" is the base name each performer's file is built from.
		answerOption("Book", JOptionPane.OK_OPTION);
		// Waits for the thread that writes the books, so every file is complete before it is read.
		join("Drill Book Printer");
		return dialog;
	}
}
