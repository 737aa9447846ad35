// Stand-in for an outside library's MRJAdapter (Mac application events): the called members, on
// java.awt.Desktop where the platform supports them, else nothing.
package net.roydesign.mac;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the application menu's Quit to the program.
 */
public class MRJAdapter {

	/**
	 * The listener hears the platform's Quit request; the quit goes on only if the listener ends
	 * the program.
	 */
	public static void addQuitApplicationListener(final ActionListener listener) {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER))
			return;
		Desktop.getDesktop().setQuitHandler((event, response) -> {
			listener.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, "quit"));
			response.cancelQuit();
		});
	}
}
