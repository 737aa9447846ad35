package py3d.figurine;

import app.license.IniFile;
import app.theater.ProgramFixture;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static py3d.cover.UiDriver.*;

/**
 * The Figurine Editor, opened from the Utilities menu on the standard set: a part colour picked in
 * the palette is saved, exported to a .fgn file and comes back when the file is imported over a
 * later change.
 */
public class FigurineSetTest {

	private static ProgramFixture p;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void build() throws Exception {
		p = ProgramFixture.build();
	}

	@AfterClass
	public static void dispose() throws Exception {
		p.dispose();
	}

	@After
	public void closeDialogs() throws Exception {
		closeAll();
	}

	/** Selects the uniform part in the editor's list. */
	private static void select(final Dialog dialog, final String part) throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				JList parts = find(find(dialog, FigurineList.class), JList.class);
				for (int i = 0; i < parts.getModel().getSize(); i++)
					if (parts.getModel().getElementAt(i).toString().equals(part))
						parts.setSelectedIndex(i);
			}
		});
	}

	/** Selects the uniform part and picks a palette colour for it, as the mouse would. */
	private static void paint(final Dialog dialog, String part, final int row, final int column) throws Exception {
		select(dialog, part);
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				JTable palette = find(find(dialog, ColorPalettePanel.class), JTable.class);
				palette.changeSelection(row, column, false, false);
				palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		});
	}

	private static String colour(String part) {
		String fig = p.context.getSettings().getFigurinesPath() + "default.fig";
		return new IniFile(fig).getStringArray("Uniform", part)[0];
	}

	@Test(timeout = 60000)
	public void anExportedSetKeepsItsColoursWhenImported() throws Exception {
		File fgn = new File(folder.getRoot(), "band.fgn");
		click(menuItem(p.menuBar, "Utilities", "Figurine Editor"));
		Dialog dialog = dialog("Figurine Editor");

		// row 1, column 4 of the palette is #FF0000
		click(button(dialog, "Edit Standard Set"));
		paint(dialog, "Coat", 1, 4);
		click(button(dialog, "Save"));
		settle();
		assertEquals(Color.red, IniFile.parseColor(colour("Coat.all")));

		click(button(dialog, "Edit Standard Set"));
		click(button(dialog, "Export"));
		answerFileDialog(fgn);
		waitUntil(() -> fgn.length() > 0, "export");

		// row 14, column 4 is #1B00FF
		paint(dialog, "Coat", 14, 4);
		click(button(dialog, "Save"));
		settle();
		assertEquals(new Color(0x1B00FF), IniFile.parseColor(colour("Coat.all")));

		click(button(dialog, "Edit Standard Set"));
		click(button(dialog, "Import"));
		answerOption(null, JOptionPane.YES_OPTION);
		answerFileDialog(fgn);
		settle();
		assertEquals(Color.red, IniFile.parseColor(colour("Coat.all")));
		assertEquals(new Color(0x1C1C1C), IniFile.parseColor(colour("Pants.all")));
		// the editor shows the imported colour for the part
		select(dialog, "Pants");
		select(dialog, "Coat");
		assertEquals(Color.red, find(dialog, ColorPalettePanel.class).getSelectedColor());

		click(button(dialog, "Cancel"));
		click(button(dialog, "Exit"));
		waitClosed(dialog);
	}
}
