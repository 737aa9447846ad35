/*
 * Asks the user to confirm a backup of the open drill, then writes it as one of a rotating set of
 * numbered copies in the configured backup folder. The four-argument constructor stores the
 * document, application, frame and menu bar, reads the maximum number of backups and puts that
 * count into the note text. performBackup drops the oldest copy, shifts each remaining copy one
 * suffix up, saves the drill under suffix 1 and restores the document's own file path. The options
 * button opens the application options at their backup settings.
 */
package py3d.dialog;

import app.layout.DrillDocument;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import app.theater.DrillMenuBar;
import app.theater.TheaterView;
import py3d.prefs.ApplicationOptionsDialog;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class BackupDialog extends JDialog {
	private DrillDocument document;
	private ProgramStarter application;
	private TheaterView mainFrame;
	private DrillMenuBar menuBar;
  private String noteText = "";
  /**
   * Starts at five; the four-argument constructor replaces it with the configured maximum.
   */
  private int backupCount = 5;
	private JPanel contentPanel = new JPanel();
	private AntialiasedButton backupButton = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private TypingLabel headerLabel = new TypingLabel();
	private WrappedTextArea noteArea = new WrappedTextArea();
	private AntialiasedButton optionsButton = new AntialiasedButton();
	private JPanel bottomPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JPanel leftPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel textPanel = new JPanel();
	private BorderLayout textLayout = new BorderLayout();
	private JPanel headerPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private Border paddingBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	private JPanel notePanel = new JPanel();
	private BorderLayout noteLayout = new BorderLayout();

	public BackupDialog (Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
  		UiUtils.centerDialogOnFrame (frame, this);
			UiUtils.bindDialogButtons(this.getRootPane(), this.backupButton, this.cancelButton);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public BackupDialog () {
		this(null, "", false);
	}

	public BackupDialog (TheaterView frame, DrillMenuBar menuBar, DrillDocument document, 
				ProgramStarter application) {
		// Chaining to the layout constructor means jbInit has already run, so the background
		// colour below lands on the built panel.
		this(frame.getFrame(), "Backup File", true);
		this.document = document;
		this.application = application;
		this.menuBar = menuBar;
		this.mainFrame = frame;
		contentPanel.setBackground(application.getDialogs().getBaseColor());
    //now get the number of backups to make
    backupCount = application.getAuthorization().getBackupMaxFiles();
    updateNoteText();
  }

  /**
   * With a count of 5, "Up to ~ backups are kept." becomes "Up to 5 backups are kept."
   */
  private void updateNoteText() {
    noteText = "Backups are named using a sequential suffix. For example, 3 backups "+
            "of Sample.3dj would be Sample.1.3dj, Sample.2.3dj, Sample.3.3dj.  The "+
            "backup with the suffix of 1.3dj is the most recent.  Up to ~ backups are "+
            "kept. The oldest backups are deleted first.  Backups are located in the "+
            "Backups folder of the Drills folder.";
    // Every '~' in the note is replaced by the whole count.
    String nStr = Integer.toString(backupCount);
    noteArea.setText(noteText.replace("~", nStr));
  }
	
	private void jbInit () throws Exception {
		noteArea.setBorder(null);
		this.setSize(new Dimension(439, 200));
		backupButton.setFont(new java.awt.Font("Dialog", 0, 11));
		backupButton.setFocusPainted(false);
    backupButton.setText("Backup");
		backupButton.addActionListener(new java.awt.event.ActionListener() {
		 public void actionPerformed(ActionEvent ae) { onBackup (ae); }
		});
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setFocusPainted(false);
    cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
		 public void actionPerformed(ActionEvent ae) { onCancel (ae); }
		});
		headerLabel.setFont(new java.awt.Font("Dialog", 0, 12));
		headerLabel.setText("This function makes a backup of the currently opened drill.");
		noteArea.setFont(new java.awt.Font("Dialog", 0, 11));
		noteArea.setEditable(false);
		noteArea.setMargin(new Insets(5, 5, 5, 5));
		noteArea.setText("generated text goes here");
		noteArea.setLineWrap(true);
		noteArea.setWrapStyleWord(true);
		optionsButton.setFont(new java.awt.Font("Dialog", 0, 11));
		optionsButton.setFocusPainted(false);
    optionsButton.setText("Backup Options");
		optionsButton.addActionListener(new java.awt.event.ActionListener() {
		 public void actionPerformed(ActionEvent ae) { onOptions (ae); }
		});
		bottomPanel.setLayout(bottomLayout);
		textPanel.setLayout(textLayout);
		contentPanel.setLayout(contentLayout);
		textPanel.setBorder(paddingBorder);
		textPanel.setOpaque(false);
		notePanel.setLayout(noteLayout);
		notePanel.setBackground(java.awt.Color.white);
		notePanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLoweredBevelBorder(),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		bottomPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
		leftPanel.setOpaque(false);
		headerPanel.setOpaque(false);
		this.getContentPane().add(contentPanel);
		headerPanel.add(headerLabel);
		bottomPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(backupButton);
		buttonPanel.add(cancelButton);
		bottomPanel.add(leftPanel, BorderLayout.WEST);
		leftPanel.add(optionsButton);
		textPanel.add(notePanel, BorderLayout.NORTH);
		contentPanel.add(headerPanel, BorderLayout.NORTH);
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);
		contentPanel.add(textPanel, BorderLayout.CENTER);
		notePanel.add(noteArea, BorderLayout.CENTER);
	}
	
	private void onCancel (ActionEvent ae) {
		this.setVisible(false);
	}
	
	/**
	 * Puts the drill's file name under the backup folder, adding a slash if one is missing, and
	 * replaces its last four characters with "." + i + ".3dj". For example, Sample.3dj in folder
	 * Backups with i = 2 gives Backups/Sample.2.3dj. This relies on the drill name ending in a
	 * four-character extension such as ".3dj".
	 */
	private String backupFileName (int i) {
		String lf = FileUtil.getFileName(document.getFilePath());
		String backupDir = this.application.getAuthorization().getBackupPath();
		if (!backupDir.endsWith("/"))
			backupDir += "/";
		lf = backupDir + lf;
		int e = lf.length() - 4;
		return lf.substring(0, e) + "."+Integer.toString(i)+".3dj";
	}
	
	private void onBackup (ActionEvent ae) {
    performBackup();
		this.setVisible(false);
	}
	
	private void onOptions (ActionEvent ae) {
		ApplicationOptionsDialog opt = new ApplicationOptionsDialog(this.mainFrame, this.menuBar,
			application, document);
		opt.showBackups();
	}

  /**
   * Worked case with backupCount 3: Sample.3 is deleted, Sample.2 is renamed to Sample.3, Sample.1
   * is renamed to Sample.2, and the drill is saved as Sample.1. The loop counts down so that each
   * rename targets a name that has already been freed; counting up would overwrite newer copies.
   */
  public void performBackup() {
		String promptFile = this.document.getFilePath();
		// fromFile starts at suffix 1 so the save target is still right when backupCount is 1 and
		// the loop below never runs.
		String backupFile, fromFile = this.backupFileName(1);
    String pf = this.backupFileName(this.backupCount);
		// The oldest copy is removed first so the rename into its name can succeed.
		if (FileUtil.exists(pf))
			new File(pf).delete();
		// shift every existing backup one suffix up
		for (int i = this.backupCount; i > 1; i--) {
			pf = this.backupFileName(i-1);
			// On the last pass i is 2, so fromFile ends as the suffix-1 name that the save below
			// writes to.
			fromFile = pf;
			backupFile = this.backupFileName(i);
			if (FileUtil.exists(pf))
				new File(pf).renameTo(new File(backupFile));
		}
		String backupDir = this.application.getAuthorization().getBackupPath();
		File dir = new File(backupDir);
		// The folder is only created here, just before the save. If it was missing, there were no
		// older copies to rotate.
		if (!dir.isDirectory())
			dir.mkdirs();
		application.getFileManager().saveToPath(this.document, fromFile, false, false, 
			6, false);
		// Points the document back at its original drill file after it was saved under the backup
		// name.
		document.setFilePath(promptFile);
  }

}
