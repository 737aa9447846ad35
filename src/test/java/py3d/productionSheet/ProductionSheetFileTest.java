package py3d.productionSheet;

import app.layout.NoteSet;
import app.layout.SheetModel;
import app.theater.ProgramFixture;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;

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

private ProgramFixture	p;
private File			dir;

@Before
public void setUp() throws Exception {
	p = ProgramFixture.build();
	dir = new File(System.getProperty("java.io.tmpdir"), "sheets" + System.nanoTime());
	dir.mkdirs();
	p.context.getAuthorization().setRecentPath("ProductionSheets", dir.getPath() + File.separator);
	onEdt(() -> {
		p.context.getFileManager().newFile(p.drill);
		NoteSet set = p.drill.getTimeline().addSetAt(16);
		set.setTitle("Company front");
		set.setMeasures("9-12");
		set.setNote(2, "hold\nthen turn");
		set.setSubSet(true);
		p.drill.updateItem(32);
		return null;
		});
	}

@After
public void tearDown() throws Exception {
	p.dispose();
	}

/** Presses OK on the message with the title (the file dialog has the same title). */
private void answer(final String title) throws Exception {
	long end = System.currentTimeMillis() + 10000;
	while (!onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && (w.getClass() == JDialog.class) && title.equals(((JDialog)w).getTitle())) {
					button((JDialog)w, "OK").doClick();
					return true;
					}
			return false;
			}) && (System.currentTimeMillis() < end))
		Thread.sleep(50);
	}

@Test(timeout = 60000)
public void exportedSheetImportsToTheSameRows() throws Exception {
	final ProductionSheetPanel panel = p.view.getProductionSheetPanel();
	later(() -> panel.exportSheet());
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
	answer("Export Production Sheet");
	assertTrue(new File(dir, "show.txt").isFile());

	onEdt(() -> {
		p.drill.getTimeline().clearNotes(-1);
		p.drill.getTimeline().findNote(16).setSubSet(false);
		return null;
		});
	later(() -> panel.importSheet());
	final ProductionFiler in = waitForWindow(ProductionFiler.class, "Import Production Sheet");
	onEdt(() -> {
		findAll(in, JList.class).get(0).setSelectedValue("show.txt", false);
		return null;
		});
	pressLater(button(in, "Import"));
	answer("Import Production Sheet");

	SheetModel sheet = p.drill.getTimeline();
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
	assertTrue(text, text.startsWith("Count;Subset;Measures;Title;"));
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
	assertEquals("Company front", p.drill.getTimeline().findNote(16).getTitle());
	}

}
