/*
 * Drives the Print Charts dialog and its preview on the small drill through the UiDriver helpers,
 * clicking from the test thread while the event thread shows the windows. Both tests share one
 * program fixture, built once for the class, and each test opens and closes its own dialogs.
 */
package py3d.cover;

import app.theater.ProgramFixture;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JScrollPane;
import javax.print.PrintServiceLookup;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static py3d.cover.UiDriver.*;

/**
 * The print preview of Print Charts on the small drill (sets on counts 0, 8 and 16): it pages
 * through the three sets, zooms, and with no printer its Print writes the pages to the PostScript
 * file chosen.
 */
public class PrintPreviewTest {

	/**
	 * Built once in build and shared by both tests, so option defaults saved by one test can still
	 * be in effect for the other.
	 */
	private static ProgramFixture p;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void build() throws Exception {
		p = ProgramFixture.build();
		// Three sets (counts 0, 8 and 16) are what make three preview pages and three PostScript
		// pages.
		fillSmallDrill(p);
		// no save prompt before the jobs
		p.drill.modified = false;
	}

	@AfterClass
	public static void dispose() throws Exception {
		// Windows are disposed before the fixture, so a test that failed mid-dialog leaves no
		// modal window behind.
		closeAll();
		p.dispose();
	}

	@Test(timeout = 60000)
	public void thePreviewPagesZoomsAndPrintsToAFileWithoutAPrinter() throws Exception {
		// Runs only where no print service exists, since this test expects Print to ask for a
		// file.
		Assume.assumeTrue(PrintServiceLookup.lookupPrintServices(null, null).length == 0);
		click(menuItem(p.menuBar, "File", "Print Charts"));
		Dialog dialog = dialog("Print Charts");
		click(button(dialog, "Print / Preview"));
		final Dialog preview = dialog("Print Preview");
		final JLabel page = find(preview, JLabel.class);
		assertEquals("Page 1 of 3", page.getText());
		// Three clicks from page 1 still end on page 3, so the preview stops at the last page
		// instead of going past it.
		click(button(preview, ">"));
		click(button(preview, ">"));
		click(button(preview, ">"));
		// The clicks are only posted to the event thread, so settle waits for them before the
		// label is read.
		settle();
		assertEquals("Page 3 of 3", page.getText());
		click(button(preview, "<"));
		settle();
		assertEquals("Page 2 of 3", page.getText());

		final JScrollPane scroll = find(preview, JScrollPane.class);
		// Width before zooming; the view must report a wider preferred size at 150%.
		final int width = scroll.getViewport().getView().getPreferredSize().width;
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				JComboBox zoom = find(preview, JComboBox.class);
				zoom.setSelectedItem("150%");
			}
		});
		assertTrue(scroll.getViewport().getView().getPreferredSize().width > width);

		File ps = new File(folder.getRoot(), "charts.ps");
		click(button(preview, "Print..."));
		answerChooser(ps);
		waitClosed(preview);
		waitUntil(() -> ps.length() > 0, "print file");
		// A non-empty file may still be growing, so each thread named "Printing ..." is joined
		// before the file is read.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Printing "))
				t.join(30000);
		// ISO-8859-1 maps every byte to one char, so binary bytes cannot make decoding fail.
		String text = new String(java.nio.file.Files.readAllBytes(ps.toPath()), "ISO-8859-1");
		assertTrue(text.startsWith("%!PS"));
		// one PostScript page a set
		assertTrue(text.contains("%%Page: 3 3") && !text.contains("%%Page: 4 4"));
		assertTrue(text.trim().endsWith("%%EOF"));
		click(button(dialog, "Close"));
		waitClosed(dialog);
	}

	@Test(timeout = 60000)
	public void chartOptionsSavedAsDefaultComeBackAndAreUsed() throws Exception {
		click(menuItem(p.menuBar, "File", "Print Charts"));
		final Dialog dialog = dialog("Print Charts");
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				button(dialog, "Print each performers label.").setSelected(false);
				button(dialog, "Thicker grid lines.").setSelected(true);
				button(dialog, "Use Next").doClick();
				thumbs(dialog).setText("2");
			}
		});
		click(button(dialog, "Save as Default"));
		// Answers the confirmation with Yes; null means nothing is typed.
		answerOption(null, JOptionPane.YES_OPTION);
		settle();
		click(button(dialog, "Close"));
		waitClosed(dialog);

		click(menuItem(p.menuBar, "File", "Print Charts"));
		final Dialog again = dialog("Print Charts");
		assertFalse(button(again, "Print each performers label.").isSelected());
		assertTrue(button(again, "Thicker grid lines.").isSelected());
		assertTrue(button(again, "Use Next").isSelected());
		assertFalse(button(again, "Use Previous").isSelected());
		assertEquals("2", thumbs(again).getText());

		// two thumbnails a page: the three sets take two pages
		click(button(again, "Thumbnails ("));
		File pdf = new File(folder.getRoot(), "thumbs.pdf");
		click(button(again, "Save as PDF"));
		answerFileDialog(pdf);
		waitUntil(() -> pdf.length() > 0, "pdf");
		settle();
		assertEquals(2, pdfPages(pdf).length);
		click(button(again, "Close"));
		waitClosed(again);
	}

	/** The thumbnails-per-page field, the one next to the Thumbnails button. */
	private static JTextField thumbs(Dialog dialog) {
		try {
			// The field is private to PrintDialog, so it is read by reflection.
			java.lang.reflect.Field f = PrintDialog.class.getDeclaredField("thumbsCountField");
			f.setAccessible(true);
			// Only a window that is both a PrintDialog and this dialog has the field to read.
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof PrintDialog && w == dialog)
					return (JTextField)f.get(w);
			throw new AssertionError("no print dialog");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
