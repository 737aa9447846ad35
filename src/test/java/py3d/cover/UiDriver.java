package py3d.cover;

import app.layout.CastMember;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.PageList;
import app.theater.ProgramFixture;
import game.field.Point2F;
import py3d.ui.SwingDriver;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Works the program's dialogs from a test thread as a user would, while the event thread shows
 * them: finds windows and buttons, clicks, and answers file and option dialogs. Also fills the
 * program's drill with the small drill the printing, clinic and figurine tests use.
 */
public final class UiDriver {

	static final long WAIT = 30000;

	private UiDriver() {
	}

	/**
	 * A new drill of 17 counts with sets on counts 0, 8 and 16 and four named performers, each
	 * moving half a unit to the right every count; the count track starts on count 0.
	 */
	public static void fillSmallDrill(final ProgramFixture p) throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				DrillDocument doc = p.drill;
				p.context.getFileManager().newFile(doc);
				doc.setMaxCount(17);
				doc.setTitle("Small Drill");
				for (int page = 0; page < 17; page++) {
					PageList list = doc.getPageList(page);
					for (short id = 1; id <= 4; id++) {
						Cell cell = new Cell(new Point2F(-8f + id * 4f + page * 0.5f, -5f + id), null);
						cell.setId(id);
						cell.symbol = 'T';
						cell.label = (char)('0' + id);
						cell.colorIndex = doc.colorToIndex(new Color(10, 10, 200));
						cell.assignGroup(list, (short)1, id);
						list.addPage(cell);
					}
				}
				for (short id = 1; id <= 4; id++)
					doc.getCastList().addMember(new CastMember(id, "T" + id, "Performer " + id));
				doc.getTimeline().addSetAt(8);
				doc.getTimeline().addSetAt(16);
				doc.refresh();
				doc.modified = false;
				p.view.getToolPanel().setTrackSize(doc.getPageCount());
			}
		});
	}

	/** Moves one performer by dx on every count from the given one on. */
	public static void shift(final ProgramFixture p, final short id, final int fromPage, final float dx) throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				for (int page = fromPage; page < p.drill.getPageCount(); page++) {
					Cell cell = p.drill.getPageList(page).findCell(id);
					cell.position = new Point2F(cell.position.x + dx, cell.position.y);
				}
			}
		});
	}

	/** Runs the code on the event thread without waiting, as a click would. */
	public static void later(Runnable r) {
		EventQueue.invokeLater(r);
	}

	public static void click(final AbstractButton b) {
		later(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** The item of the menu bar's menu, by their texts. */
	public static JMenuItem menuItem(JMenuBar bar, String menu, String item) {
		for (int i = 0; i < bar.getMenuCount(); i++)
			if ((bar.getMenu(i) != null) && menu.equals(bar.getMenu(i).getText()))
				for (Component c : bar.getMenu(i).getMenuComponents())
					if ((c instanceof JMenuItem) && item.equals(((JMenuItem)c).getText()))
						return (JMenuItem)c;
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/** Waits until the event thread has handled everything posted so far. */
	public static void settle() throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	public static void waitUntil(BooleanSupplier condition, String what) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The showing dialog with the given title. */
	public static Dialog dialog(final String title) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (Window w : Window.getWindows())
					if ((w instanceof Dialog) && w.isShowing() && title.equals(((Dialog)w).getTitle())) {
						found[0] = (Dialog)w;
						return true;
					}
				return false;
			}
		}, "dialog " + title);
		return found[0];
	}

	public static void waitClosed(final Window w) throws Exception {
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !w.isShowing();
			}
		}, "window to close");
	}

	/** The first component of the type under root, depth first. */
	public static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container)c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The button, check box or radio button under root showing the given text. */
	public static AbstractButton button(Container root, String text) {
		AbstractButton b = findButton(root, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		return b;
	}

	private static AbstractButton findButton(Container root, String text) {
		for (Component c : root.getComponents()) {
			if ((c instanceof AbstractButton) && text.equals(((AbstractButton)c).getText().trim()))
				return (AbstractButton)c;
			if (c instanceof Container) {
				AbstractButton b = findButton((Container)c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Answers the next file dialog as a user does: types the full path into its file-name field and
	 * presses its Open or Save button. The tests run with the JDK's own AWT dialog (pom.xml turns the
	 * GTK one off), whose file-name field is its last text field and whose Open or Save button is its
	 * first button.
	 */
	public static void answerFileDialog(final File file) throws Exception {
		final FileDialog[] found = new FileDialog[1];
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (Window w : Window.getWindows())
					if ((w instanceof FileDialog) && w.isShowing() && find((Container)w, Button.class) != null)
						found[0] = (FileDialog)w;
				return found[0] != null;
			}
		}, "file dialog");
		later(new Runnable() {
			public void run() {
				List<TextField> fields = SwingDriver.findAll(found[0], TextField.class);
				fields.get(fields.size() - 1).setText(file.getAbsolutePath());
				Button ok = find(found[0], Button.class);
				ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getActionCommand()));
			}
		});
	}

	/** Approves the next file chooser with the given file or folder. */
	public static void answerChooser(final File file) throws Exception {
		final JFileChooser[] found = new JFileChooser[1];
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (Window w : Window.getWindows())
					if ((w instanceof Dialog) && w.isShowing())
						found[0] = find((Container)w, JFileChooser.class);
				return found[0] != null;
			}
		}, "file chooser");
		later(new Runnable() {
			public void run() {
				found[0].setSelectedFile(file);
				found[0].approveSelection();
			}
		});
	}

	/** Answers the next option pane: types the input, if any, then picks the option. */
	public static void answerOption(final String input, final int option) throws Exception {
		final JOptionPane[] found = new JOptionPane[1];
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (Window w : Window.getWindows())
					if ((w instanceof Dialog) && w.isShowing())
						found[0] = find((Container)w, JOptionPane.class);
				return found[0] != null;
			}
		}, "option pane");
		later(new Runnable() {
			public void run() {
				if (input != null)
					found[0].setInputValue(input);
				found[0].setValue(Integer.valueOf(option));
			}
		});
	}

	/** Waits until no thread of the given name is running. */
	public static void join(String threadName) throws Exception {
		boolean running = true;
		while (running) {
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (threadName.equals(t.getName()) && t.isAlive()) {
					t.join(WAIT);
					running = true;
				}
		}
	}

	/** The text of each page of a PDF file. */
	public static String[] pdfPages(File file) throws Exception {
		PdfReader reader = new PdfReader(file.getPath());
		try {
			PdfTextExtractor text = new PdfTextExtractor(reader);
			String[] pages = new String[reader.getNumberOfPages()];
			for (int i = 0; i < pages.length; i++)
				pages[i] = text.getTextFromPage(i + 1);
			return pages;
		} finally {
			reader.close();
		}
	}

	/** Hides every window still showing, so that a failed test leaves no modal dialog behind. */
	public static void closeAll() throws Exception {
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					if (w.isShowing())
						w.dispose();
			}
		});
	}
}
