package py3d.cast;

import app.layout.CastMember;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.theater.ProgramFixture;
import game.field.Point2F;
import py3d.dialog2.OpenDrillDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The Cast List Editor as the Utilities menu opens it imports names and labels from another drill,
 * by the order performers were entered or by a matching set, and keeps them when its changes are
 * saved.
 */
public class CastImportTest {

private ProgramFixture p;

@After
public void tearDown() throws Exception {
	p.dispose();
	}

/** Performers first, second and third standing on every count at 4, 8 and 12 yards. */
private static void addCells(DrillDocument doc, short first, short second, short third) {
	short[] ids = { first, second, third };
	for (int page = 0; page < doc.getPageCount(); page++)
		for (int i = 0; i < 3; i++) {
			Cell cell = new Cell(new Point2F((i + 1) * 4f, 0f), null);
			cell.setId(ids[i]);
			doc.getPageList(page).addPage(cell);
			}
	}

private static void press(final JDialog dialog, final String text) throws Exception {
	pressLater(onEdt(() -> button(dialog, text)));
	}

/**
 * Saves a drill whose performers (ids first, second, third along the line) are named Ann, Bob
 * and Cid, imports its names and labels into the open drill (performers 1 and 3 in its cast) by
 * the given method, and saves the editor's changes. Gives the message the import showed.
 */
private String importFrom(short first, short second, short third, String method) throws Exception {
	p = ProgramFixture.build();
	File dir = new File(System.getProperty("java.io.tmpdir"), "cast" + System.nanoTime());
	dir.mkdirs();
	p.context.getAuthorization().setRecentPath("Drill", dir.getPath() + File.separator);

	DrillDocument source = new DrillDocument();
	source.createNew(4, p.drill.getBoard());
	addCells(source, first, second, third);
	source.getCastList().addMember(new CastMember(first, "T1", "Ann"));
	source.getCastList().addMember(new CastMember(second, "T2", "Bob"));
	source.getCastList().addMember(new CastMember(third, "T3", "Cid"));
	DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "Source.3dj")));
	source.writeVersion6(out, 6, null);
	out.close();

	onEdt(() -> {
		p.context.getFileManager().newFile(p.drill);
		addCells(p.drill, (short)1, (short)2, (short)3);
		p.drill.getCastList().addMember(new CastMember((short)1, "A", null));
		p.drill.getCastList().addMember(new CastMember((short)3, "C", "Cy"));
		p.drill.modified = false;
		return null;
		});

	pressLater(menuItem(p.menuBar, "Cast List Editor"));
	CastListEditor editor = waitForWindow(CastListEditor.class, null);
	press(editor, " Import Names & Labels ");
	CastImportDialog importer = waitForWindow(CastImportDialog.class, null);
	press(importer, "Browse");
	final OpenDrillDialog open = waitForWindow(OpenDrillDialog.class, null);
	// The dialog lists its folder again when activated, so the pick and the press go together.
	onEdt(() -> {
		findAll(open, JList.class).get(0).setSelectedValue("Source.3dj", false);
		button(open, "Open").doClick();
		return null;
		});
	waitHidden(open);
	onEdt(() -> {
		button(importer, "Import Cast Member Label.  WARNING: This OVERWRITES any existing labels.").doClick();
		button(importer, method).doClick();
		return null;
		});
	press(importer, "Import");
	JDialog done = waitForWindow(JDialog.class, "Message");
	String message = findAll(done, javax.swing.JLabel.class).get(0).getText();
	press(done, "OK");
	waitHidden(importer);
	press(editor, "OK");
	press(waitForWindow(JDialog.class, "Cast Sheet Editor"), "Yes");
	waitHidden(editor);
	return message;
	}

private void assertMember(int id, String name, String label) {
	assertEquals(name, p.drill.getCastMember((short)id).getName());
	assertEquals(label, p.drill.getCastMember((short)id).getLabel());
	}

@Test(timeout = 60000)
public void importsNamesAndLabelsByEntryOrder() throws Exception {
	assertEquals("Information for 2 cast members was imported.",
		importFrom((short)1, (short)2, (short)3, "Order Entered.  The order performers were entered is the same for both files."));
	assertMember(1, "Ann", "T1");
	assertMember(3, "Cid", "T3");
	assertNull("a performer without a cast entry gets none", p.drill.getCastMember((short)2));
	}

@Test(timeout = 60000)
public void importsByMatchingSetFromThePerformerOnTheSameSpot() throws Exception {
	// The other drill numbered its performers otherwise: its 9 stands where performer 1 does.
	// The editor's rows (one a performer) take the import, so performer 2 gets an entry too.
	assertEquals("Information for 3 cast members was imported.",
		importFrom((short)9, (short)8, (short)7, "Matching Set.  Look for a set whose formations are the same in both drill files."));
	assertMember(1, "Ann", "T1");
	assertMember(2, "Bob", "T2");
	assertMember(3, "Cid", "T3");
	}

@Test(timeout = 60000)
public void symbolMapEditorOpensOverAFigurineMappingAnAccentedSymbol() throws Exception {
	p = ProgramFixture.build();
	File fig = new File(p.context.getSettings().getFigurinesPath(), "accent.fig");
	Files.write(fig.toPath(), "[Figure]\ntitle=Accent\nsymbolMap=A\u00e9\n".getBytes("UTF-8"));
	try {
		onEdt(() -> {
			p.context.getFileManager().newFile(p.drill);
			addCells(p.drill, (short)1, (short)2, (short)3);
			p.drill.modified = false;
			return null;
			});
		pressLater(menuItem(p.menuBar, "Cast List Editor"));
		CastListEditor editor = waitForWindow(CastListEditor.class, null);
		press(editor, "Edit Symbol Map");
		FigurineSymbolMapEditor map = waitForWindow(FigurineSymbolMapEditor.class, null);
		String figurineOfA = onEdt(() -> {
			JTable table = findAll(map, JTable.class).get(0);
			for (int row = 0; row < table.getRowCount(); row++)
				if ("A".equals(table.getModel().getValueAt(row, 0)))
					return ((String) table.getModel().getValueAt(row, 2)).trim();
			return null;
			});
		assertEquals("Accent", figurineOfA);
		press(map, "Cancel");
		waitHidden(map);
		}
	finally {
		fig.delete();
		}
	}

}
