package py3d.cast;

import app.layout.CastMember;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.PageList;
import app.theater.ProgramFixture;
import game.field.Point2F;
import py3d.dialog2.OpenDrillDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * The Cast List Editor as the Utilities menu opens it imports names and labels from another drill
 * by the order performers were entered, and keeps them when its changes are saved.
 */
public class CastImportTest {

private ProgramFixture p;

@After
public void tearDown() throws Exception {
	p.dispose();
	}

private static void addCells(DrillDocument doc) {
	PageList list = doc.getPageList(0);
	for (short id = 1; id <= 3; id++) {
		Cell cell = new Cell(new Point2F(id * 4f, 0f), null);
		cell.setId(id);
		list.addPage(cell);
		}
	}

private static void press(final JDialog dialog, final String text) throws Exception {
	pressLater(onEdt(() -> button(dialog, text)));
	}

@Test(timeout = 60000)
public void importsNamesAndLabelsByEntryOrder() throws Exception {
	p = ProgramFixture.build();
	File dir = new File(System.getProperty("java.io.tmpdir"), "cast" + System.nanoTime());
	dir.mkdirs();
	p.context.getAuthorization().setRecentPath("Drill", dir.getPath() + File.separator);

	DrillDocument source = new DrillDocument();
	source.createNew(4, p.drill.getBoard());
	addCells(source);
	source.getCastList().addMember(new CastMember((short)1, "T1", "Ann"));
	source.getCastList().addMember(new CastMember((short)2, "T2", "Bob"));
	source.getCastList().addMember(new CastMember((short)3, "T3", "Cid"));
	DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "Source.3dj")));
	source.writeVersion6(out, 6, null);
	out.close();

	onEdt(() -> {
		p.context.getSceneController().newFile(p.drill);
		addCells(p.drill);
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
		return null;
		});
	press(importer, "Import");
	JDialog done = waitForWindow(JDialog.class, "Message");
	assertEquals("Information for 2 cast members was imported.", findAll(done, javax.swing.JLabel.class).get(0).getText());
	press(done, "OK");
	waitHidden(importer);
	press(editor, "OK");
	press(waitForWindow(JDialog.class, "Cast Sheet Editor"), "Yes");
	waitHidden(editor);

	assertEquals("Ann", p.drill.getCastMember((short)1).getName());
	assertEquals("T1", p.drill.getCastMember((short)1).getLabel());
	assertEquals("Cid", p.drill.getCastMember((short)3).getName());
	assertEquals("T3", p.drill.getCastMember((short)3).getLabel());
	assertNull("a performer without a cast entry gets none", p.drill.getCastMember((short)2));
	}

}
