package app.license;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Small helpers shared by the dialogs and panels.
 */
public class UiUtils {

	/** True when running on macOS. */
	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	/** Centres the dialog over its owner, or on the screen when the owner is null. */
	public static void centerDialogOnFrame(Component owner, Window dialog) {
		dialog.setLocationRelativeTo(owner);
	}

	/**
	 * Enter presses ok (when not null) and Escape presses cancel, wherever the focus is in the
	 * window.
	 */
	public static void bindDialogButtons(JRootPane root, JButton ok, final JButton cancel) {
		if (ok != null)
			root.setDefaultButton(ok);
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "cancel");
		root.getActionMap().put("cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel.doClick();
			}
		});
	}

	/** A copy of p, taken in c's coordinates, in screen coordinates. */
	public static Point toScreenPoint(Point p, Component c) {
		Point screen = new Point(p);
		SwingUtilities.convertPointToScreen(screen, c);
		return screen;
	}

	/** The low byteCount bytes of value, most significant first. */
	public static byte[] encodeLong(long value, int byteCount) {
		byte[] bytes = new byte[byteCount];
		for (int i = byteCount - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	public static boolean isOdd(int n) {
		return (n % 2) != 0;
	}
}
