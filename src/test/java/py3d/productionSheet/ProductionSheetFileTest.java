/*
 * Exercises the production sheet's Export and Import commands end to end through their file
 * dialog, against a program whose recent production-sheet folder is a fresh temporary directory,
 * so every file the tests write or read sits in one known place. setUp gives a new drill one
 * titled set at count 16 with measures, a two-line note and the subset flag. Each test exports or
 * hand-writes a file, disturbs the notes, imports, and checks the rows. press and answer hold the
 * steps every test repeats: open the dialog with a queued call, type the name, press the button
 * with a queued call, then dismiss the message that follows by its title.
 */
package py3d.productionSheet;

import app.layout.NoteSet;
import app.layout.SheetModel;
import app.theater.ProgramFixture;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The production sheet exported as delimited text and imported again, through the sheet's own
 * Export and Import commands and their file dialog: the rows come back.
 */
public class ProductionSheetFileTest {

/**
 * The program under test, built new for each test and disposed after it.
 */
private ProgramFixture	p;
/**
 * Export folder; the System.nanoTime suffix gives every setUp its own directory.
 */
private File			dir;

@Before
public void setUp() throws Exception {
	p = ProgramFixture.build();
	dir = new File(System.getProperty("java.io.tmpdir"), "sheets" + System.nanoTime());
	dir.mkdirs();
	// The stored path ends with a separator, and the assertions below find the exported files
	// directly inside dir under the typed name plus .txt.
	p.context.getAuthorization().setRecentPath("ProductionSheets", dir.getPath() + File.separator);
	// Model changes are made on the event thread; onEdt waits for them and hands back the lambda's
	// result.
	onEdt(() -> {
		p.context.getFileManager().newFile(p.drill);
		NoteSet set = p.drill.getTimeline().addSetAt(16);
		set.setTitle("Company front");
		set.setMeasures("9-12");
		// The note holds a line break, so the round trip has to carry a field that spans lines.
		set.setNote(2, "hold\nthen turn");
		set.setSubSet(true);
		// The first test expects 32 as the count of note index 2 after importing, so that
		// assertion depends on this call.
		p.drill.updateItem(32);
		return null;
		});
	}

@After
public void tearDown() throws Exception {
	// Closes the program's windows and state so the next test starts from a new fixture.
	p.dispose();
	}

/**
 * Presses OK on the message with the title (the file dialog has the same title) and hands back its
 * text, or null when none showed.
 */
private String answer(final String title) throws Exception {
	// Polls every 50 ms for up to ten seconds; when no message appears the method returns null
	// instead of failing.
	long end = System.currentTimeMillis() + 10000;
	String text;
	while (((text = onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && (w.getClass() == JDialog.class) && title.equals(((JDialog)w).getTitle())) {
					// The exact-class test above passes over the file dialog, which is a
					// ProductionFiler with the same title, so only the plain message dialog is
					// answered.
					button((JDialog)w, "OK").doClick();
					// String.valueOf also turns a message that is not a String into text.
					return String.valueOf(findAll((JDialog)w, JOptionPane.class).get(0).getMessage());
					}
			return null;
			})) == null) && (System.currentTimeMillis() < end))
		Thread.sleep(50);
	return text;
	}

/** Opens the sheet's Export or Import dialog, enters the file name and presses the button. */
private ProductionFiler press(final String command, final String name) throws Exception {
	// Fetched here so the queued lambda below does not have to reach back into the fixture.
	final ProductionSheetPanel panel = p.view.getProductionSheetPanel();
	// The command is queued rather than run with onEdt, since the dialog it opens may hold the
	// event thread until it closes.
	later(() -> {
		if (command.equals("Export"))
			panel.exportSheet();
		else
			panel.importSheet();
		});
	// The window title is the command followed by " Production Sheet", for example "Import
	// Production Sheet".
	final ProductionFiler filer = waitForWindow(ProductionFiler.class, command + " Production Sheet");
	onEdt(() -> {
		List<JTextField> fields = findAll(filer, JTextField.class);
		// The name field is taken to be the dialog's last text field.
		JTextField field = fields.get(fields.size() - 1);
		field.setText(name);
		// setText fires no key events, so a synthetic key release is sent to let the dialog's key
		// listeners react as they would to typing; the release adds no character.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_W, 'w'));
		return null;
		});
	// Pressed with a queued call, because the button may open a modal message that the caller then
	// answers.
	pressLater(button(filer, command));
	return filer;
	}

@Test(timeout = 60000)
public void exportedSheetImportsToTheSameRows() throws Exception {
	final ProductionSheetPanel panel = p.view.getProductionSheetPanel();
	later(() -> panel.exportSheet());
	// The same steps as press, written out; here the name field is the last text field that is
	// showing rather than the last in the list.
	final ProductionFiler export = waitForWindow(ProductionFiler.class, "Export Production Sheet");
	onEdt(() -> {
		JTextField name = null;
		for (JTextField field : findAll(export, JTextField.class))
			if (field.isShowing())
				name = field;
		name.setText("show");
		name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_W, 'w'));
		return null;
		});
	pressLater(button(export, "Export"));
	// The export's message is dismissed without checking its text; the file check below is what
	// proves the export.
	answer("Export Production Sheet");
	// The export added .txt to the typed name "show".
	assertTrue(new File(dir, "show.txt").isFile());

	onEdt(() -> {
		// Clears the notes and resets the subset flag, so the import must bring back every value
		// asserted below.
		p.drill.getTimeline().clearNotes(-1);
		p.drill.getTimeline().findNote(16).setSubSet(false);
		return null;
		});
	later(() -> panel.importSheet());
	final ProductionFiler in = waitForWindow(ProductionFiler.class, "Import Production Sheet");
	onEdt(() -> {
		// Here the file is chosen from the dialog's file list instead of typing its name.
		findAll(in, JList.class).get(0).setSelectedValue("show.txt", false);
		return null;
		});
	pressLater(button(in, "Import"));
	answer("Import Production Sheet");

	SheetModel sheet = p.drill.getTimeline();
	// Three rows are expected after the import; set 16 and its values are then read back from the
	// file.
	assertEquals(3, sheet.size());
	NoteSet set = sheet.findNote(16);
	assertEquals("Company front", set.getTitle());
	assertEquals("9-12", set.getMeasures());
	assertEquals("hold\nthen turn", set.getNote(2));
	assertTrue(set.isSubSet());
	assertEquals(32, sheet.getNote(2).count);
	}

@Test(timeout = 60000)
public void aSavedOtherSeparatorSeparatesTheExport() throws Exception {
	// The saved separator is set before the Export command opens, so the export reads ";" from the
	// settings.
	p.context.getAuthorization().setSavingString("ExportFieldSeparator", ";");
	later(() -> p.view.getProductionSheetPanel().exportSheet());
	final ProductionFiler export = waitForWindow(ProductionFiler.class, "Export Production Sheet");
	onEdt(() -> {
		List<JTextField> fields = findAll(export, JTextField.class);
		JTextField name = fields.get(fields.size() - 1);
		name.setText("semi");
		name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_W, 'w'));
		return null;
		});
	pressLater(button(export, "Export"));
	answer("Export Production Sheet");
	String text = new String(java.nio.file.Files.readAllBytes(new File(dir, "semi.txt").toPath()));
	// The header starts with Count, Subset, Measures and Title, in that order, joined by the saved
	// ";".
	assertTrue(text, text.startsWith("Count;Subset;Measures;Title;"));
	// Exporting leaves the saved separator setting as it was.
	assertEquals(";", p.context.getAuthorization().getSavingString("ExportFieldSeparator", null));
	}

@Test(timeout = 60000)
public void importingAFileThatIsNotThereKeepsTheNotes() throws Exception {
	later(() -> p.view.getProductionSheetPanel().importSheet());
	final ProductionFiler in = waitForWindow(ProductionFiler.class, "Import Production Sheet");
	onEdt(() -> {
		List<JTextField> fields = findAll(in, JTextField.class);
		JTextField name = fields.get(fields.size() - 1);
		name.setText("missing");
		name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_G, 'g'));
		return null;
		});
	pressLater(button(in, "Import"));
	answer("Import Production Sheet");
	// The failed import left set 16 exactly as setUp made it.
	assertEquals("Company front", p.drill.getTimeline().findNote(16).getTitle());
	}

/**
 * With "|" as the Other separator, the note's line break is written as "|" too, and the title
 * starts with a quote: both fields come back whole.
 */
@Test(timeout = 60000)
public void fieldsHoldingTheSeparatorComeBackWhole() throws Exception {
	// With "|" as the separator, the note's line break is written as "|" too, so the import has to
	// tell field separators from that line break.
	p.context.getAuthorization().setSavingString("ExportFieldSeparator", "|");
	onEdt(() -> {
		// A title that opens with a quote character, checked to come back unchanged.
		p.drill.getTimeline().findNote(16).setTitle("\"Company\" front");
		return null;
		});
	press("Export", "pipe");
	answer("Export Production Sheet");
	onEdt(() -> {
		// Only clearNotes here; set 16 is read back below after the import.
		p.drill.getTimeline().clearNotes(-1);
		return null;
		});
	press("Import", "pipe");
	answer("Import Production Sheet");

	NoteSet set = p.drill.getTimeline().findNote(16);
	assertEquals("\"Company\" front", set.getTitle());
	assertEquals("9-12", set.getMeasures());
	assertEquals("hold\nthen turn", set.getNote(2));
	}

/**
 * A file written by hand: a folder with capitals beside it is listed, a column the sheet does not
 * know comes first, and the row has a field more than the header.
 */
@Test(timeout = 60000)
public void aHandWrittenFileImportsByItsHeader() throws Exception {
	// A folder with a capitalised name that must show up in the dialog's file list.
	new File(dir, "Shows").mkdir();
	// Header Remark, Count, Title, and a row of four fields: the unknown Remark column comes first
	// and the row has one field too many.
	java.nio.file.Files.write(new File(dir, "hand.txt").toPath(),
			"Remark\tCount\tTitle\nmoved\t16\tCompany moved\tleft over\n".getBytes());
	ProductionFiler in = press("Import", "hand");
	answer("Import Production Sheet");

	// The list is read after the import has finished and still shows the entries of dir.
	ListModel<?> names = findAll(in, JList.class).get(0).getModel();
	assertTrue(java.util.stream.IntStream.range(0, names.getSize()).anyMatch(i -> "Shows".equals(names.getElementAt(i))));
	// The Title column is matched by its header name; "Company moved" replacing set 16's title
	// shows the count 16 was read from the Count column, not from the first column.
	assertEquals("Company moved", p.drill.getTimeline().findNote(16).getTitle());
	}

@Test(timeout = 60000)
public void importingAnEmptyFileShowsTheErrorAndKeepsTheNotes() throws Exception {
	// A zero-byte file, which the import must turn down with an error.
	new File(dir, "empty.txt").createNewFile();
	press("Import", "empty");
	// answer returns the message text, here the import error with its "The file is empty." line.
	assertEquals("Unable to import a production sheet.\nError: The file is empty.", answer("Import Production Sheet"));
	// After the error, set 16 keeps the title setUp gave it.
	assertEquals("Company front", p.drill.getTimeline().findNote(16).getTitle());
	}

}
