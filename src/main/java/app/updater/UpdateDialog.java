/*
 * Runs a modal three-step update wizard whose tabs (Search, Download, Install) are switched only
 * by code. Clicking check starts a job on the shared TaskManager, and the dialog listens to that
 * manager's events. When a job starts, a short timer compares the event's session id with the
 * check or download id. It then either looks up a matching UpdateEntry or finishes the download.
 * Finishing renames the fetched file and then, at once or after a timeout, shows the install step,
 * which launches the installer and exits the JVM. Status text, progress values and tab switches go
 * through one-shot ProgressStep timers, and closing must detach the dialog from the manager.
 */
package app.updater;

import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.license.FileUtil;
import app.license.UiUtils;
import app.launcher.BrowserLauncher;
import app.launcher.UriOpener;
import app.settings.AccountEntry;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class UpdateDialog extends JDialog implements AuthorizationObserver {
  private static final long serialVersionUID = 1L;

  /**
   * Id of the current update-check job, taken from the clock when the job is built; it stays -1
   * until then, and the > 0 checks below keep events from matching before any check has run.
   */
  private long startTime = -1; // identifies the update check job
  /**
   * Id of the download job, set the same way; onTaskFinished and ConnectionChecker route events by
   * comparing against it.
   */
  private long downloadStartTime = -1;
  
  /**
   * Step numbers double as tab indexes, so they must match the order in which searchPanel,
   * downloadPanel and installPanel are added to tabs.
   */
  private static int STATE_SEARCH = 0;
  private static int STATE_FOUND = 1;
  private static int STATE_INSTALL = 2;

  /**
   * Shared task manager that runs both jobs and delivers TransferEvents to this dialog once it is
   * registered as a listener.
   */
  private TaskManager session;
  private Frame parentFrame;
  private AccountEntry account;
  private String installDir;
  private String installerPath;
  /**
   * Product code, version, serial, variable and beta values that UpdateList.findMatch compares
   * each entry against.
   */
  private Notice criteria;
  /**
   * Set by setActionLabel; it turns the download button into a close button that only records
   * downloadRequested.
   */
  private boolean readyToInstall = false;
  private boolean downloadRequested = false;
  /**
   * Set by setSiteButtonText; it makes the site button close the dialog and set exitRequested
   * instead of opening a browser.
   */
  private boolean siteButtonReady = false;
  private boolean exitRequested = false;
	private boolean updateFound = false;
  /**
   * File name taken from the matched entry; it is fetched into installDir and is also the base
   * name for the renamed installer.
   */
  private String updateFile;

  /**
   * Made one-shot in the constructor; 20 seconds after the Mac archive is opened it moves to the
   * install step, unless closeDialog has stopped it.
   */
  private Timer timeoutTimer = new Timer(20000, new ActionListener() { 
  	public void actionPerformed(ActionEvent e) { 
  		showPanel(STATE_INSTALL);
  	} 
  } );

  private JPanel rootPanel = new JPanel();
  private BorderLayout rootLayout = new BorderLayout();
  private JPanel bottomPanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private JPanel searchPanel = new JPanel();
  private JPanel searchTopPanel = new JPanel();
  private WrappedTextArea introArea = new WrappedTextArea();
  private JPanel searchCenterPanel = new JPanel();
  private JButton checkButton = new JButton();
  private JPanel cancelPanel = new JPanel();
  private JButton cancelButton = new JButton();
  private BorderLayout bottomLayout = new BorderLayout();
  private JPanel downloadPanel = new JPanel();
  private JPanel downloadTextPanel = new JPanel();
  private WrappedTextArea updateDescriptionArea = new WrappedTextArea();
  private TypingLabel titleLabel = new TypingLabel();
  private JPanel downloadButtonPanel = new JPanel();
  private JButton downloadButton = new JButton();
  private JPanel installPanel = new JPanel();
  private AlignedFlowLayout installLayout = new AlignedFlowLayout();
  private TypingLabel installMessageLabel = new TypingLabel();
  private JPanel installButtonPanel = new JPanel();
  private JButton installButton = new JButton();
  private TypingLabel errorLabel = new TypingLabel();
  private JTabbedPane tabs = new JTabbedPane();
  private BorderLayout centerLayout = new BorderLayout();
  private BorderLayout searchLayout = new BorderLayout();
  private JPanel searchButtonPanel = new JPanel();
  private AlignedFlowLayout searchFlow = new AlignedFlowLayout();
  private BorderLayout searchTopLayout = new BorderLayout();
  private Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  private BorderLayout downloadLayout = new BorderLayout();
  private BorderLayout downloadTextLayout = new BorderLayout();
  private JPanel downloadDetailPanel = new JPanel();
  private BorderLayout downloadDetailLayout = new BorderLayout();
  private Border detailBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
  private JPanel progressPanel = new JPanel();
  private AlignedFlowLayout progressFlow = new AlignedFlowLayout();
  private JProgressBar progressBar = new JProgressBar();
  private JPanel downloadButtonRow = new JPanel();
  private TypingLabel progressLabel = new TypingLabel();
  private TypingLabel installHintLabel = new TypingLabel();
  private Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
  private JPanel westPanel = new JPanel();
  private JButton siteButton = new JButton();
  private JScrollPane descriptionScroll = new JScrollPane();

  /**
   * Builds, sizes and centres the window; any failure while building is only printed, which leaves
   * a partly built dialog.
   */
  public UpdateDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      buildUi();
      pack();
      setSize(new Dimension(450, 400));
      UiUtils.centerDialogOnFrame(frame, this);
      UiUtils.bindDialogButtons(getRootPane(), checkButton, cancelButton);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens a non-modal dialog with a fresh owner frame and no task manager, criteria or account
   * set.
   */
  public UpdateDialog() {
    this(new Frame(), "Updater", false);
  }

  /**
   * Working constructor: stores the job inputs, starts on the search step and registers with the
   * manager; only closeDialog undoes that registration.
   */
  public UpdateDialog(Frame frame, TaskManager manager, AccountEntry acct, String dir, Notice search) {
    this(frame, "Online Fieldmark Updater", true);
    // Needed so that processWindowEvent receives WINDOW_CLOSING and can detach the listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    parentFrame = frame;
    criteria = search;
    account = acct;
    installDir = dir;
    session = manager;
    timeoutTimer.setRepeats(false);
		showPanel(STATE_SEARCH);
    manager.addListener(this);
  }

  /**
   * Configures every component, then assembles the tree: a bottom bar holds the site and cancel
   * buttons, and a tab pane placed on the left holds the three step panels.
   */
  private void buildUi() throws Exception {
    rootPanel.setLayout(rootLayout);
    centerPanel.setLayout(centerLayout);
    searchPanel.setLayout(searchLayout);
    introArea.setBackground(Color.lightGray);
    introArea.setFont(new Font("Dialog", Font.BOLD, 12));
    introArea.setBorder(panelBorder);
    introArea.setPreferredSize(new Dimension(300, 65));
    introArea.setEditable(false);
    introArea.setMargin(new Insets(5, 5, 5, 5));
    introArea.setText("The Online Fieldmark Updater checks online for any free maintenance updates that are available.  For major update releases, watch your Fieldmark Messages or go to www.fieldmark.example.");
    introArea.setLineWrap(true);
    introArea.setWrapStyleWord(true);
    checkButton.setFont(new Font("Dialog", Font.BOLD, 11));
    checkButton.setText(" Check for Updates ");
    checkButton.setFocusPainted(false);
    checkButton.addActionListener(new ActionListener() { 
  		public void actionPerformed(ActionEvent e) { 
  			onCheckClicked(e); 
  		} 
  	} );
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() { 
  		public void actionPerformed(ActionEvent e) { 
  			onCancelClicked(e); 
  		} 
  	} );
    bottomPanel.setLayout(bottomLayout);
    downloadPanel.setLayout(downloadLayout);
    updateDescriptionArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    updateDescriptionArea.setOpaque(false);
    updateDescriptionArea.setEditable(false);
    updateDescriptionArea.setMargin(new Insets(5, 5, 5, 5));
    updateDescriptionArea.setText("Update Description");
    updateDescriptionArea.setLineWrap(true);
    updateDescriptionArea.setWrapStyleWord(true);
    titleLabel.setBackground(Color.white);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    titleLabel.setOpaque(false);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Update Title");
    downloadButton.setFont(new Font("Dialog", Font.BOLD, 11));
    downloadButton.setFocusPainted(false);
    downloadButton.setText(" Download Free Update ");
    downloadButton.addActionListener(new ActionListener() { 
  		public void actionPerformed(ActionEvent e) { 
  			onDownloadClicked(e); 
  		} 
  	} );
    installPanel.setLayout(installLayout);
    installMessageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    installMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    installMessageLabel.setText("Download is complete and ready to install.");
    installButton.setFont(new Font("Dialog", Font.BOLD, 11));
    installButton.setFocusPainted(false);
    installButton.setText("Install the Update");
    installButton.addActionListener(new ActionListener() { 
  		public void actionPerformed(ActionEvent e) { 
  			onInstallClicked(e); 
  		} 
  	} );
    installLayout.setAlignment(FlowLayout.CENTER);
    errorLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    errorLabel.setForeground(Color.red);
    errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
    tabs.setTabPlacement(JTabbedPane.LEFT);
    // Disabled so the user cannot switch steps by clicking tabs; only showPanel changes the
    // selection.
    tabs.setEnabled(false);
    tabs.setFont(new Font("Dialog", Font.PLAIN, 11));
    searchCenterPanel.setLayout(searchFlow);
    searchFlow.setAlignment(FlowLayout.CENTER);
    searchTopPanel.setBorder(emptyBorder);
    searchTopPanel.setPreferredSize(new Dimension(310, 100));
    searchTopPanel.setLayout(searchTopLayout);
    downloadTextPanel.setLayout(downloadTextLayout);
    downloadDetailPanel.setLayout(downloadDetailLayout);
    downloadDetailPanel.setBorder(detailBorder);
    downloadDetailPanel.setOpaque(false);
    downloadDetailPanel.setPreferredSize(new Dimension(332, 175));
    downloadTextPanel.setBackground(Color.lightGray);
    downloadTextPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    downloadButtonPanel.setLayout(progressFlow);
    progressFlow.setAlignment(FlowLayout.CENTER);
    progressBar.setPreferredSize(new Dimension(250, 18));
    progressLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    progressLabel.setForeground(Color.red);
    progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
    progressLabel.setText(" ");
    downloadButtonPanel.setPreferredSize(new Dimension(270, 100));
    installHintLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    installHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
    installHintLabel.setText("Clicking \"Install...\" will exit the program and launch the update installer.");
    siteButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    siteButton.setText(" Go To www.fieldmark.example ");
    siteButton.addActionListener(new ActionListener() { 
  		public void actionPerformed(ActionEvent e) { 
  			onSiteClicked(e); 
  		} 
  	} );
    descriptionScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    descriptionScroll.getViewport().setBackground(Color.lightGray);
    descriptionScroll.setOpaque(false);
    this.getContentPane().add(rootPanel);
    rootPanel.add(bottomPanel, BorderLayout.SOUTH);
    cancelPanel.add(cancelButton);
    rootPanel.add(centerPanel, BorderLayout.CENTER);
    searchCenterPanel.add(searchButtonPanel);
    searchButtonPanel.add(checkButton);
    searchCenterPanel.add(errorLabel);
    installPanel.add(installMessageLabel);
    installPanel.add(installButtonPanel);
    installPanel.add(installHintLabel);
    installButtonPanel.add(installButton);
    centerPanel.add(tabs, BorderLayout.CENTER);
    searchPanel.add(searchTopPanel, BorderLayout.NORTH);
    searchPanel.add(searchCenterPanel, BorderLayout.CENTER);
    bottomPanel.add(cancelPanel, BorderLayout.EAST);
    searchTopPanel.add(introArea, BorderLayout.CENTER);
    downloadDetailPanel.add(downloadTextPanel, BorderLayout.CENTER);
    downloadButtonPanel.add(downloadButtonRow);
    downloadButtonRow.add(downloadButton);
    downloadButtonPanel.add(progressPanel, null);
    downloadButtonPanel.add(progressLabel);
    progressPanel.add(progressBar);
    // This add order fixes the indexes 0, 1 and 2 that the STATE_ constants rely on.
    tabs.add(searchPanel, "Search");
    tabs.add(downloadPanel, "Download");
    tabs.add(installPanel, "Install");
    downloadTextPanel.add(titleLabel, BorderLayout.NORTH);
    descriptionScroll.getViewport().add(updateDescriptionArea);
    downloadPanel.add(downloadButtonPanel,  BorderLayout.SOUTH);
    downloadPanel.add(downloadDetailPanel,  BorderLayout.CENTER);
    bottomPanel.add(westPanel,  BorderLayout.WEST);
    westPanel.add(siteButton);
    downloadTextPanel.add(descriptionScroll,  BorderLayout.CENTER);
    // Progress values from transfer events are applied as percentages from 0 to 100.
    progressBar.setMaximum(100);
  }

  /**
   * Any general manager message becomes the status line on both the search step and the download
   * step.
   */
  public void onEvent(TransferEvent evt) {
    setStatus(evt.getMessage());
  }

  public void onTaskStarted(TransferEvent evt) {
    // not used
  }

  public void onJobAborted(TransferEvent evt) {
    // not used
  }

  /**
   * Fires for both the check job and the download job; ConnectionChecker handles the result half a
   * second later.
   */
  public void onJobStarted(TransferEvent evt) {
    new ConnectionChecker(evt);
  }
  
	/**
	 * Shows the job's error text as status; a null message leaves the labels unchanged, because
	 * ProgressListener skips null.
	 */
	public void onJobFinished(TransferEvent evt) {
	  setStatus(evt.getErrorMessage());
	}

  /**
   * Only tasks of the running download job update the progress bar; the > 0 check skips events
   * while no download has started.
   */
  public void onTaskFinished(TransferEvent evt) {
    if (evt.isSessionId(downloadStartTime))
      if (downloadStartTime > 0)
        new ProgressStep(evt);
  }
  	
  public void onConnectionStatus(TransferEvent evt) {
    // no-op
  }
  
  public void onInstallationStatus(TransferEvent evt) {
    // no-op
  }
  
  public void onFileTransferProgress(TransferEvent evt) {
    // no-op
  }

  public void onOperatorMessage(TransferEvent evt) {
    // no-op
  }

  /**
   * Selects tab num and blanks the status; each change runs through its own queued timer.
   */
  private void showPanel(int num) {
  	new ProgressStep(num);
    setStatus(" ");
  }
  
  /**
   * Queues text for both errorLabel and progressLabel, so the same message shows on whichever step
   * is visible.
   */
  private void setStatus(String text) {
    new ProgressStep(text);
  }

  /**
   * Builds the check job (connect, login, message) keyed by startTime and starts it. On a busy
   * error the user is told and the check button is re-enabled. Other errors are only printed, and
   * the button stays disabled. Returns whether the job started.
   */
  private boolean startCheck() {
    try {
      startTime = System.currentTimeMillis();
      TaskJob job = new TaskJob(startTime, session);
			job.addTask(Task.connect(session, "Connecting to a Fieldmark server..."));
			job.addTask(Task.login(session));
      job.addTask(Task.createMessage("Checking for available updates..."));
      job.startJob();
      return true;
    } catch (SessionException e) {
    	if (e.getCode() == SessionException.ERROR_BUSY) {
		    JOptionPane.showMessageDialog(parentFrame, "The 3D is currently busy performing another task\nonline, wait a few minutes and try again.");
		    setStatus(" ");
		    checkButton.setEnabled(true);
    	} else
      	e.printStackTrace();
    }
    return false;
  }
  
  private boolean showFoundUpdate() {
    // Builds the candidate list from the session's system prefs and takes the first entry that
    // matches criteria.
    UpdateList list = new UpdateList(session.getSystemPrefs());
    UpdateEntry entry = list.findMatch(criteria);
    if (entry == null) {
      JOptionPane.showMessageDialog(parentFrame, "There are no updates found.", "Fieldmark Update Manager", JOptionPane.INFORMATION_MESSAGE);
      // The cancel click hides the dialog and detaches it from the manager.
      cancelButton.doClick();
      return false;
    }
    updateFile = entry.file;
    titleLabel.setText(entry.title);
    updateDescriptionArea.setText(entry.description);
    updateFound = true;
    showPanel(STATE_FOUND);
    return true;
  }

  /**
   * Download job keyed by downloadStartTime: open the account, fetch updateFile into installDir,
   * then post a status message. Errors are printed and false is returned, which leaves the
   * download button disabled.
   */
  private boolean startDownload() {
    try {
      downloadStartTime = System.currentTimeMillis();
      TaskJob job = new TaskJob(downloadStartTime, session);
      String msg = "Connecting to Fieldmark Online Resources...";
      job.addTask(Task.openAccount(session, account, false, true, msg));
      job.addTask(Task.fetchFile(updateFile, installDir, false, "Downloading update...", true));
      job.addTask(Task.createMessage("Copying installers to \"Updates\" folder..."));
      job.startJob();
      return true;
    } catch (SessionException e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Renames the fetched file according to its ending. A name ending in mac.upd gets .zip added and
   * is opened, and the install step follows through timeoutTimer. Any other name gets .exe added,
   * and the install step is shown at once. A failure shows up as status text.
   */
  private void finishDownload() {
  	try {
      if (FileUtil.hasExtension(updateFile, "mac.upd")) {
      	// rename the mac file to zip extension and install app
      	String newFileName = updateFile + ".zip";
      	// installDir is joined with no separator, so it must end with one.
      	String oldPath = installDir + updateFile;
      	String newPath = installDir + newFileName;
      	File oldFile = new File(oldPath);
      	File newFile = new File(newPath);
      	// A leftover file with the target name is removed first, but only when the fresh download
      	// exists, so the rename is not blocked by it.
      	if (oldFile.exists() && newFile.exists())
      		newFile.delete();
      	oldFile.renameTo(newFile);
      	// open the zip archive from the Updates folder
      	FileUtil.makeDirs("Updates/install.app");
      	String path = FileUtil.getAppDir() + "/Updates/";
      	// Opens the renamed archive by file URI from the Updates folder under the application
      	// directory.
      	new UriOpener(parentFrame).open(UriOpener.toFileUri(path, newFileName));
      	timeoutTimer.start();
      }
      else {
      	// rename the win file to exe extension and wait for the user to command to launch
      	String newFileName = updateFile + ".exe";
      	String oldPath = installDir + updateFile;
      	String newPath = installDir + newFileName;
      	File oldFile = new File(oldPath);
      	File newFile = new File(newPath);
      	if (oldFile.exists() && newFile.exists())
      		newFile.delete();
      	oldFile.renameTo(newFile);
      	installerPath = newPath;
      	showPanel(STATE_INSTALL);
      }
  	} catch (Exception e) {
  		setStatus(e.getMessage());
  		e.printStackTrace();
  	}
  }

  /**
   * Stops the Mac timeout and unregisters from the manager, so later events no longer touch this
   * dialog; cancel, window closing and both alternate button modes call it.
   */
  private void closeDialog() {
  	timeoutTimer.stop();
    session.removeListener(this);
  }

  /**
   * Runs for every window event; closing from the title bar must detach just as Cancel does, which
   * DISPOSE_ON_CLOSE alone does not do.
   */
  protected void processWindowEvent(WindowEvent evt) {
    super.processWindowEvent(evt);
    if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
      closeDialog();
    }
  }

  /**
   * Disabled here and re-enabled by a busy error or by ConnectionChecker, which blocks repeat
   * clicks while a check is starting.
   */
  private void onCheckClicked(ActionEvent evt) {
    checkButton.setEnabled(false);
    startCheck();
  }

  private void onCancelClicked(ActionEvent evt) {
    setVisible(false);
    closeDialog();
  }
  
  /**
   * Records the request in either mode. In readyToInstall mode it only closes, so the caller can
   * read isDownloadRequested; otherwise it disables itself and starts the download.
   */
  private void onDownloadClicked(ActionEvent evt) {
  	downloadRequested  = true;
  	if (readyToInstall) {
      setVisible(false);
      closeDialog();
  	} else {
  		downloadButton.setEnabled(false);
  		startDownload();
  	}
  }
  
  /**
   * Both branches end the program after launching, so the installer runs with this application
   * closed. The Mac branch opens the install app inside installDir, and the other branch runs
   * installerPath, which finishDownload sets. A launch error is shown, and the program keeps
   * running.
   */
  private void onInstallClicked(ActionEvent evt) {
  	try {
      if (UiUtils.isMac()) {
		  	String path = installDir;
		  	new UriOpener(parentFrame).open(UriOpener.toFileUri(path, "install.app/Contents/MacOS/install"));
		  	System.exit(0);
      } else {
        // pass the path as a single argument so spaces in it are kept
        Runtime.getRuntime().exec(new String[] { installerPath });
        System.exit(0);
      }
  	} catch (Exception e) {
  	  JOptionPane.showMessageDialog(parentFrame, "Unable to launch update.  \nerror:" + e.getMessage(), "Update Manager", JOptionPane.ERROR_MESSAGE);
  	  e.printStackTrace();
  	}
  }
  
  /**
   * In siteButtonReady mode the button closes the dialog and sets exitRequested for the caller;
   * otherwise it opens the web site in a browser.
   */
  private void onSiteClicked(ActionEvent evt) {
  	if (siteButtonReady) {
      setVisible(false);
      closeDialog();
      exitRequested = true;
  	} else {
  		new BrowserLauncher(parentFrame).launch("http://www.fieldmark.example");
  	}
  }
  
  /**
   * Shows a known entry directly on the download step and skips the search; updateFound is left
   * unchanged here. For a modal dialog, setVisible(true) blocks until the dialog is hidden.
   */
  public void showUpdate(UpdateEntry entry) {
    updateFile = entry.file;
    titleLabel.setText(entry.title);
    updateDescriptionArea.setText(entry.description);
    showPanel(STATE_FOUND);
    setVisible(true);
  }

  /**
   * Starts at the search step; like showUpdate, it blocks until the dialog is hidden when modal.
   */
  public void showSearch() {
    showPanel(STATE_SEARCH);
    setVisible(true);
  }

	/**
	 * Puts the download button into readyToInstall mode with the given text and hides the progress
	 * bar.
	 */
	public void setActionLabel(String label) {
		downloadButton.setText(label);
		progressBar.setVisible(false);
		readyToInstall = true;
	}

	public boolean isDownloadRequested() {
		return downloadRequested;
	}

	/**
	 * Renames the site button and switches it to the close-and-exit mode that isExitRequested
	 * reports.
	 */
	public void setSiteButtonText(String txt) {
		siteButton.setText(txt);
		siteButtonReady = true;
	}

	public boolean isExitRequested() {
		return exitRequested;
	}

	public boolean isUpdateFound() {
		return updateFound;
	}
	
  /**
   * One is created for each started job. Its one-shot 500 ms timer re-enables the check button,
   * then uses the event's session id to call showFoundUpdate or finishDownload. An event that
   * matches neither id does nothing further.
   */
  private class ConnectionChecker {
  	private TransferEvent event;
  	private Timer checkTimer = new Timer(500, new ActionListener() { 
	  	public void actionPerformed(ActionEvent e) { 
        checkButton.setEnabled(true);
        // The > 0 guard keeps an unset id of -1 from matching.
        if (event.isSessionId(startTime) && startTime > 0)
        	showFoundUpdate();
        else if (event.isSessionId(downloadStartTime) && downloadStartTime > 0)
        	finishDownload();
	  	} 
	  } );
  	
  	public ConnectionChecker(TransferEvent evt) {
  		event = evt;
  		checkTimer.setRepeats(false);
  		checkTimer.start();
    }
  }

	/**
	 * Applies one ProgressStep on the Swing event thread; a step carries a message, a transfer
	 * event or a tab index, and its unused fields stay null or -1.
	 */
	private class ProgressListener implements ActionListener {
		ProgressStep step;
		
		public ProgressListener(ProgressStep step) {
			this.step = step;
		}
		
		public void actionPerformed(ActionEvent e) {
	    if (step.message != null) {
	      errorLabel.setText(step.message);
	      progressLabel.setText(step.message);
	    }
	    if (step.progressInfo != null) {
	      // The event's progress is used as a percentage, so 40 fills the bar to 40 and the labels
	      // then read "Downloading Update 40%".
	      progressBar.setValue(step.progressInfo.getProgress());
	      // The percentage text is queued as a further step rather than set here.
	      setStatus("Downloading Update " + step.progressInfo.getProgress() + "%");
	    }
	    // -1 marks a step with no tab change.
	    if (step.tabIndex != -1)
	  	  tabs.setSelectedIndex(step.tabIndex);
		}
	}
	
	/** Applies one UI update from a short one-shot Swing timer. */
	private class ProgressStep {
		/**
		 * Each step owns a 2 ms timer; like every Swing Timer action, its action runs on the event
		 * thread, whatever thread created the step.
		 */
		Timer timer = new Timer(2, new ProgressListener(this));
		String message = null;
		TransferEvent progressInfo = null;
		int tabIndex = -1;
		
		/**
		 * Status-text step; a null string changes no labels.
		 */
		public ProgressStep(String str) {
			message = str;
			timer.setRepeats(false);
			timer.start();
		}
		
		/**
		 * Progress step for a finished task of the download job.
		 */
		public ProgressStep(TransferEvent evt) {
			progressInfo = evt;
			timer.setRepeats(false);
			timer.start();
		}
		
		public ProgressStep(int tab) {
			tabIndex = tab;
			timer.setRepeats(false);
			timer.start();
		}
	}
}
