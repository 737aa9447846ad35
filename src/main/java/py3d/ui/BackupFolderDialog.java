/*
 * Shows a folder-only file chooser in a dialog with its own Default Folder, Cancel and Choose
 * buttons, starting at the backup path read from app.getAuthorization(). Choose passes the
 * selection through validateFolder, asks the user to confirm, stores the result in chosenFolder
 * and hides the dialog, while Cancel only hides it. The caller shows the dialog, waits for it to
 * close, then reads getChosenFolder.
 */
package py3d.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import app.license.FileUtil;
import app.swing.AntialiasedButton;
import py3d.setup.ProgramStarter;

/**
 * Lets the user find a backup folder on their drive.
 */
public class BackupFolderDialog extends JDialog
{
	private ProgramStarter app;
	private JPanel centerPanel = new JPanel();
	private JFileChooser fileChooser = new JFileChooser();
	private AntialiasedButton defaultFolderButton = new AntialiasedButton();
	private Frame owner;
	/**
	 * Stays null until the user confirms a path in onChoose; Cancel or a No answer leave it as it
	 * was.
	 */
	private String    chosenFolder = null;
	private AntialiasedButton chooseButton = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private JPanel buttonPanel = new JPanel();
	private JPanel chooserPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    
	private BorderLayout chooserLayout = new BorderLayout();
    private JPanel rightButtonPanel = new JPanel();
    private JPanel leftButtonPanel = new JPanel();
    private BorderLayout buttonLayout = new BorderLayout();


	/**
	 * Needs a non-null app, because buildUi reads the starting path from it; if building throws,
	 * the trace is printed and pack is skipped.
	 */
	public BackupFolderDialog(Frame frame, String title, boolean modal, ProgramStarter app)
	{
		super(frame, title, modal);
		try
		{
			this.owner = frame;
			this.app = app;
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			buildUi();
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Passes a null app, so buildUi throws at the backup path read, after the layout and filter
	 * are set, and the dialog is left unpacked.
	 */
	public BackupFolderDialog()
	{
		this(null, "", false, null);
	}
	
    public BackupFolderDialog(Frame frame, ProgramStarter app)
    {
        this(frame, "Pick a Backup Folder", true, app);
    }

	private void buildUi() throws Exception
	{
		centerPanel.setLayout(mainLayout);
		defaultFolderButton.setText("Default Folder");
		defaultFolderButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onDefaultFolder(e);
			}
		});
		fileChooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onChooserAction(e);
			}
		});
		chooseButton.setText("Choose");
		chooseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onChoose(e);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancel(e);
			}
		});
		chooserPanel.setLayout(chooserLayout);
        buttonPanel.setLayout(buttonLayout);
        leftButtonPanel.add(defaultFolderButton);    
        rightButtonPanel.add(cancelButton);    
		rightButtonPanel.add(chooseButton);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(chooserPanel, BorderLayout.CENTER);
        chooserPanel.add(fileChooser, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(rightButtonPanel, BorderLayout.EAST);
		buttonPanel.add(leftButtonPanel, BorderLayout.WEST);

		// fill the chooser with data!
		FolderFilter filter = new FolderFilter(this);
		fileChooser.setFileFilter(filter);
		// The chooser's own approve and cancel buttons are hidden, because the dialog's Choose and
		// Cancel buttons take their place.
		fileChooser.setControlButtonsAreShown(false);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setFileHidingEnabled(true);
		String path = app.getAuthorization().getBackupPath();
		// Both the current directory and the selection point at the saved path, so pressing Choose
		// straight away offers that folder.
		fileChooser.setCurrentDirectory(new File(path));
		fileChooser.setSelectedFile(new File(path));
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
	}

	void onChooserAction(ActionEvent e)
	{
	}

	void onDefaultFolder(ActionEvent e)
	{
		File file;
		String path;
		path = app.getSettings().getBackupsPath();
		file = new File(path);
		// mkdirs makes the backups folder from settings and any missing parents, so the chooser
		// can open and select it; an existing folder is left alone.
		file.mkdirs();
		fileChooser.setCurrentDirectory(file);
		fileChooser.setSelectedFile(file);
	}

	void onCancel(ActionEvent e)
	{
		setVisible(false);
	}
	
	/**
	 * Reads the chooser's current selection rather than path. A directory is returned as is. An
	 * existing plain file gives its parent through FileUtil.getParentPath, so a selected
	 * backups/old.zip yields backups. A path that does not exist is returned as typed only if the
	 * user answers Yes; otherwise the result is null, and onChoose then returns without hiding the
	 * dialog.
	 */
	private String validateFolder(String path)
	{
		File      choice = new File(fileChooser.getSelectedFile().getPath());
		String result;
		int buttonClicked;
		result = choice.getPath();
		if(choice.isDirectory())
		{
			return result;
		}
		if(choice.exists())
		{
			return FileUtil.getParentPath(result);
		}
		if(!choice.exists())
		{
			String title = "Create Folder";
			String message = "The folder chosen does not exist.  Okay to create it?  "+result;
			buttonClicked = JOptionPane.showOptionDialog(owner, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			if(buttonClicked == JOptionPane.YES_OPTION)
			{
				return result;
			}
		}
		else
		{
			JOptionPane.showMessageDialog(owner, "Not an elligible choice. Try again.");
		}
		return null;
	}

	void onChoose(ActionEvent e)
	{
		String caption = "Verify Backup Folder"; 
		File choice = fileChooser.getSelectedFile();
		// With nothing selected the click is ignored and the dialog stays open.
		if(choice == null)
		{
			return;
		}
		String result = choice.getPath();
		String validatedChoice = validateFolder(result);
		if(validatedChoice == null)
		{
			return;
		}
		String message = "The chosen backup folder path is [ "+validatedChoice+" ].  Okay?  ";
		int buttonClicked = JOptionPane.showOptionDialog(owner, message, caption, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		if(buttonClicked == JOptionPane.YES_OPTION)
		{
			// the user permits this choice
			chosenFolder = validatedChoice;
		}
		// Hides the dialog whether or not the user confirmed, so a No answer closes it with
		// chosenFolder unchanged.
		setVisible(false);
	}
	
	/**
	 * The dialog will not honor a choice until the dialog is closed, so the calling object should invoke 
	 * this method after the dialog is closed.
	 * @return The folder chosen (or null).
	 */
	public String getChosenFolder()
	{
		if(chosenFolder == null)
		{
			return null;
		}
		// Adds a trailing slash only when it is missing: a stored /data/backups becomes
		// /data/backups/, and /data/backups/ is returned unchanged.
		if(chosenFolder.endsWith("/"))
		{
			return chosenFolder;
		}
		return chosenFolder + "/";
	}
	
	static class FolderFilter extends FileFilter
	{
	    final BackupFolderDialog owner;
		FolderFilter(BackupFolderDialog owner)
	    {
	        super();
	        this.owner = owner;
	    }

	    public String getDescription()
	    {
	        return "Folders";
	    }

	    public boolean accept(File file)
	    {
			// Only directories pass, so plain files are never listed.
			return file.isDirectory();
	    }
	}
}
