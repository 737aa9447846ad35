/*
 * Runs a one-shot post-installation step behind a small window. The constructor builds a label,
 * then runInstall resolves the application folder from the launch path. It copies icon files into
 * that folder, skipping this on Mac, recreates an install timestamp file and exits the JVM.
 * runInstall calls System.exit before the constructor returns, so the frame is never made visible.
 * appPath is shared state set by resolveAppPath, which must run before copyIcons and
 * createTimestamp build paths from it.
 */
package postInstall;

import app.license.FileUtil;
import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PostInstallFrame extends JFrame 
{
	/**
	 * Used only in the start message.
	 */
	String version = "1.0.0";
	 
	private JPanel contentPanel;
	private BorderLayout layout = new BorderLayout();
	
	private javax.swing.JLabel messageLabel = new JLabel();		
	
	private String appPath;
	
	public PostInstallFrame() 
	{
		try {
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			initUi();			
			runInstall();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		new PostInstallFrame();
	}

	/**
	 * Component initialization.
	 *
	 * @throws java.lang.Exception
	 */
	private void initUi() throws Exception {
		contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(layout);
		this.setSize(new Dimension(400, 300));
		this.setTitle("Post Install");

		messageLabel.setFont(new java.awt.Font("Tahoma", 1, 16));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText("Cleaning up after installation.");
		contentPanel.add(messageLabel, BorderLayout.CENTER);
	}
	
	private void copyIcons()
	{
		if(UiUtils.isMac())
		{
			return;	
		}
		String sourceDir = appPath + "lib/factory/icons/";
		// Each name listed under the icons folder is copied to the same name directly in the app
		// folder; a failed copy is only logged, not stopped on.
		String [] icons = FileUtil.listFiles(sourceDir);
		for(int a=0;a<icons.length;a++)
		{
			String source = sourceDir+icons[a]; 
			String target = appPath+icons[a];
			boolean success = FileUtil.copyFile(source, target);
			System.out.println("  Copying to "+appPath+icons[a]+" (success="+success+")");
		}
	}
	
	private void createTimestamp()
	{
		try {
			File file = new File(appPath + "lib/install.timestamp");
			// Deleting first means createNewFile always makes a fresh file for this run instead of
			// returning false on an existing one.
			if(file.exists())
			{
				file.delete();
			}
			file.createNewFile();	
			System.out.println(appPath + "lib/install.timestamp file created.");
		}
		catch (IOException e) {
			e.printStackTrace();			
		}
	}
	
	private void resolveAppPath() 
	{
		String path = FileUtil.getLaunchPath();		
		//The app folder is the parent of the launch path
		File file = new File(path);		
		// The parent of the launch path is the app folder, and appPath is then joined directly
		// with relative names such as lib/install.timestamp.
		path = file.getParent();		
		
		//fix path
		path = FileUtil.toDirectory(path);
		this.appPath = path;
		
		System.out.println("  Absolute path to app folder: "+path);
		
	}	
	
	private void runInstall()
	{
		System.out.println();
		System.out.println("PostInstall (v."+this.version+") starting...");
		resolveAppPath();
		copyIcons();
        createTimestamp();
		System.out.println("PostInstall finished.");
		// Ends the process here, because the frame is never shown and EXIT_ON_CLOSE would never
		// fire.
		System.exit(0);
	}
	
}
