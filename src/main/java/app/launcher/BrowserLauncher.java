/*
 * Opens a URL or mail address with the platform's default handler. The route is chosen from the OS
 * name, which the constructor reads once. Each public method shows a dialog over the given frame
 * when its launch fails.
 */
package app.launcher;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;

public class BrowserLauncher {
	private Frame frame = null;
	private boolean isMac = false;


	public BrowserLauncher(Frame frame) {
		this.frame = frame;
		isMac = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
	}

	public void open(URL location) {
		launch(location.toString());
	}

	public void launch(String location) {
		boolean success = true;
		if (isMac) {
			try {
				com.apple.mrj.MRJFileUtils.openURL(location);
			}
			catch (IOException ex) {
				System.out.println(ex);
				success = false;
			}

		} else {
			try {
				// With Windows-style separators this passes a single command string to exec, which
				// splits it on whitespace; on other systems it runs xdg-open.
				Runtime.getRuntime().exec((java.io.File.separatorChar == '\\' ? "start " : "xdg-open ") + location);
			}
			catch (IOException ex) {
				success = false;
			}

			// The rundll32 route is tried only when the first exec threw, not when the started
			// program itself failed.
			if (!success) {
				success = true;
				try {
					Runtime.getRuntime().exec(new String[] {
						"rundll32", "url.dll,FileProtocolHandler", location });
				}
				catch (IOException ex) {
					success = false;
				}
			}
		}

		if (!success) {
			JOptionPane.showMessageDialog(frame,
				"Unable to launch your default browser.");
		}
	}

	public void openMail(String email) {
		try {
			if (isMac) {
				com.apple.mrj.MRJFileUtils.openURL(email);
			} else {
				if (java.io.File.separatorChar == '\\') {
					Runtime.getRuntime().exec(new String[] {
						"rundll32", "url.dll,FileProtocolHandler", email });
				} else {
					Runtime.getRuntime().exec("xdg-open " + email);
				}
			}

		}
		catch (IOException ex) {
			JOptionPane.showMessageDialog(frame,
				"Unable to launch your default email software.");
		}
	}
}
