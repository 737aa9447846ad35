package py3d.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test thread as a user would: waits for a window to show,
 * finds its components and presses its buttons on the event thread. Modal windows are opened
 * with later(), so the test thread stays free to answer them.
 */
public class SwingDriver {

	public interface Call<T> {
		T call() throws Exception;
	}

	/** Runs on the event thread and hands back the result. */
	public static <T> T onEdt(final Call<T> call) throws Exception {
		final Object[] result = new Object[1];
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = call.call();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
		return (T) result[0];
	}

	/** Runs on the event thread without waiting, for calls that open a modal window. */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** The showing window of the class (or with the title), waited for up to ten seconds. */
	public static <T extends Window> T waitForWindow(final Class<T> type, final String title) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Window w = onEdt(new Call<Window>() {
				public Window call() {
					for (Window w : Window.getWindows())
						if (w.isShowing() && type.isInstance(w)
								&& ((title == null) || ((w instanceof JDialog) && title.equals(((JDialog) w).getTitle()))))
							return w;
					return null;
				}
			});
			if (w != null)
				return (T) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName() + " " + title);
	}

	/** Waits until the window is hidden. */
	public static void waitHidden(final Window w) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (onEdt(new Call<Boolean>() {
			public Boolean call() {
				return w.isShowing();
			}
		})) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("window still showing: " + w.getClass().getSimpleName());
			Thread.sleep(50);
		}
	}

	/** Every component of the type under the container, in tree order. */
	public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add((T) child);
			if (child instanceof Container)
				collect((Container) child, type, found);
		}
	}

	/** The button with the text under the container. */
	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : findAll(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** The menu item with the text in the menu bar. */
	public static JMenuItem menuItem(JMenuBar bar, String text) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; (menu != null) && (j < menu.getItemCount()); j++)
				if ((menu.getItem(j) != null) && text.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Presses the button later on the event thread, for a button that opens a modal window. */
	public static void pressLater(final AbstractButton b) {
		later(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}
}
