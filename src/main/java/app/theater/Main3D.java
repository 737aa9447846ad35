/*
 * Starts the application. It forces the English/US locale properties and takes the first argument
 * as the startup file only if that path exists. Then, on the Swing event thread, it installs a
 * look and feel picked by platform checks and builds the main frame. The constructor sizes that
 * frame to the default screen minus its insets, uses the same rectangle as the maximized bounds,
 * and then shows it. Any exception during look-and-feel setup or frame creation is only printed.
 */
package app.theater;

import app.license.FileUtil;

import de.javasoft.plaf.synthetica.SyntheticaGreenDreamLookAndFeel;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import py3d.setup.LicenseManager;
import py3d.setup.PlatformHelper;

public class Main3D 
{	
	public Main3D(String startupFile) 
	{
		LicenseManager.configureUiManager();
		MainFrame frame = new MainFrame(startupFile);

		//Size and insets of the default screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		GraphicsDevice defaultScreen = GraphicsEnvironment.getLocalGraphicsEnvironment()
		.getDefaultScreenDevice();
		Insets insets = toolkit
		.getScreenInsets(defaultScreen.getDefaultConfiguration());

		frame.setSize(new Dimension(32767, 32767));
		int x = insets.left;
		int y = insets.top;
		// Usable area is the screen minus its insets: a 1920x1080 screen with a 40-pixel bottom
		// inset gives x=0, y=0, w=1920, h=1040.
		int w = screenSize.width - insets.left - insets.right;
		int h = screenSize.height - insets.top - insets.bottom;

		//Fill the usable screen area
		frame.setBounds(new Rectangle(x, y, w, h));

		//Maximize within the usable screen area
		frame.setMaximizedBounds(new Rectangle(x, y, w, h));
		frame.setVisible(true);
	}

	public static void main(String[] args) 
	{
		String startupFile = null;
		String language = "en";
		String country = "US"; 

		System.getProperties().put("user.language",language);
		System.getProperties().put("user.region", country); 

		// With no argument or a nonexistent path, startupFile stays null and null is passed to
		// MainFrame.
		if ((args.length > 0) && FileUtil.exists(args[0])) {
			startupFile = args[0];
		}

		// Copied to a final local so the anonymous Runnable can capture it.
		final String finalStartupFile = startupFile;

		// Look-and-feel setup and all frame construction run on the event dispatch thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager.put("Synthetica"
					+ ".window.decoration", Boolean.TRUE);
					UIManager.put("Synthetica" + '\u200B'
					+ ".window.opaque", Boolean.FALSE);
					UIManager.put("Synthetica" + '\u200B'
					+ ".text.antialias", Boolean.TRUE);

					// The first matching branch wins: the system look and feel on the macOS check,
					// Metal when the Java check holds, otherwise Synthetica Green Dream.
					if (PlatformHelper.isMacOs104()) {						
						UIManager.setLookAndFeel(UIManager
								.getSystemLookAndFeelClassName());
					} else if (PlatformHelper.isOldJava()) {
						UIManager  .setLookAndFeel(new MetalLookAndFeel());

					} else {
						UIManager  .setLookAndFeel(new SyntheticaGreenDreamLookAndFeel());
					}
					new Main3D(finalStartupFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
