/*
 * Shows the account's leader boards as tabs and lets the user clear names from one board or from
 * all boards, and purge old scores. Opening the window registers one listener on the shared
 * TaskManager and schedules a delayed board download under baseId. The listener's onJobStarted
 * handler branches on the event's job id and chains the next step. After the first download it
 * copies cast lists, loads the tabs, then fetches missing performer details or starts a purge, and
 * disconnects when neither starts a job. Purge and clear jobs lead to a refresh download, whose
 * branch reloads the tabs and disconnects.
 */
package py3d.leaderboard;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.UiUtils;
import app.model.boards.BoardCollection;
import app.model.boards.PerformerEntry;
import app.layout.Production;
import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.ftp.TransferEventAdapter;
import app.settings.AccountEntry;
import app.swing.FlashButton;
import app.swing.FlashLabel;
import app.swing.FlashSpinner;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import py3d.leaderboard.view.BoardPanel;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Only the constructor taking a ProgramStarter fills context, session, boardList and ownerFrame,
 * and every handler below reads them.
 */
public class LeaderBoardManager extends JDialog {
  private Frame ownerFrame;
  private ProgramStarter context;
  private TaskManager session;
  // Job ids derived from this dialog's hash code, used to tell finished jobs apart
  private long baseId = this.hashCode();
  /**
   * The five ids sit at offsets 1 to 5 from baseId; with a hash code of 1000, purge is 1001, clear
   * all 1002, refresh 1003, clear names 1004 and performer 1005, while 1000 itself marks the first
   * download.
   */
  private long purgeTaskId = baseId + 1L;
  private long clearAllTaskId = baseId + 2L;
  private long refreshTaskId = baseId + 3L;
  private long clearNamesTaskId = baseId + 4L;
  private long performerTaskId = baseId + 5L;
  /**
   * Holds one BoardPanel per tab of boardTabs; loadBoards empties and refills both together.
   */
  private Vector performerPanels = new Vector();
  private BoardCollection boardList;
  /**
   * Tab title used when boardList has no title for a key; hasUnnamedBoards also treats a board
   * named with this text, in any case, as lacking details.
   */
  private String noLocalInfo = "No Local Info";
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private BorderLayout contentLayout = new BorderLayout();
  private JPanel southPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JTabbedPane boardTabs = new JTabbedPane();
  private AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
  private FlashButton printButton = new FlashButton();
  private FlashButton clearButton = new FlashButton();
  private FlashButton exitButton = new FlashButton();
  private BorderLayout southLayout = new BorderLayout();
  private FlashButton purgeAgainButton = new FlashButton();
  private JPanel mainPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private FlashSpinner expirationSpinner = new FlashSpinner();
  private TypingLabel daysLabel = new TypingLabel();
  private FlashLabel progressLabel = new FlashLabel();
  private FlashButton clearAllButton = new FlashButton();
  private WrappedTextArea expiredNamesArea = new WrappedTextArea();
  private JPanel purgeOptionsPanel = new JPanel();
  private ColumnLayout columnLayout1 = new ColumnLayout();
  private JPanel purgePanel = new JPanel();
  private AlignedFlowLayout purgeLayout = new AlignedFlowLayout();
  /**
   * One listener serves every job this dialog starts, so each handler checks the event's job id or
   * task type before acting.
   */
  private AuthorizationObserver taskListener = new TransferEventAdapter() {
    public void onTaskStarted(TransferEvent transferevent) {
      // The text is cleared at each task start. When the task is a performer download inside the
      // performer job, its downloaded file is merged into the cast list here.
      progressLabel.scheduleText("");

      if (transferevent.isSessionId(performerTaskId)
        && transferevent.isTaskRelated(Task.DOWNLOAD_PERFORMER)) {
        savePerformer(transferevent.getTask());
      }
    }

    public void onTaskFinished(TransferEvent transferevent) {
      // Shows the progress label again after loadBoards hid it.
      progressLabel.scheduleVisible(true);
    }

    public void onJobFinished(TransferEvent transferevent) {
      // Shows the event's error text and hides the dialog.
      JOptionPane.showMessageDialog(
        ownerFrame,
        "There was a problem performing this operation.  \n"
          + transferevent.getErrorMessage(),
          "Online Account Manager",
          JOptionPane.ERROR_MESSAGE);
      setVisible(false);
    }

    public void onJobStarted(TransferEvent transferevent) {
      // First download: if hasUnnamedBoards starts a performer job, the && skips the purge, which
      // then runs from the performerTaskId branch. Only when neither call starts a job is the
      // session disconnected here.
      if (transferevent.isSessionId(baseId)) {
        copyCastLists();
        loadBoards();
        if (!hasUnnamedBoards() && !purgeExpiredBoards()) {
          session.disconnect();
        }
      } else if (transferevent.isSessionId(purgeTaskId)) {
        // Each of the three editing jobs is followed by a fresh download under refreshTaskId, so
        // the tabs show what the server now holds.
        new BoardDownloader(refreshTaskId);
      } else if (transferevent.isSessionId(clearAllTaskId)) {
        new BoardDownloader(refreshTaskId);
      } else if (transferevent.isSessionId(clearNamesTaskId)) {
        new BoardDownloader(refreshTaskId);
      } else if (transferevent.isSessionId(refreshTaskId)) {
        // The refresh branch ends the chain: it reloads and disconnects without another purge, so
        // a purge cannot loop.
        loadBoards();
        session.disconnect();
      } else if (transferevent.isSessionId(performerTaskId)) {
        // After performer details arrive, reload the tabs and then purge. A started purge leads on
        // to the refresh branch, and no purge means disconnect now.
        loadBoards();
        if (!purgeExpiredBoards()) {
          session.disconnect();
        }
      }
    }

    public void onInstallationStatus(TransferEvent transferevent) {
      JOptionPane.showMessageDialog(ownerFrame, transferevent.getMessage());
    }

    public void onEvent(TransferEvent transferevent) {
      progressLabel.scheduleText("One moment...    "
        + transferevent.getMessage());
    }

    public void onOperatorMessage(TransferEvent transferevent) {
      // Shows the same error text as onJobFinished but leaves the dialog open.
      JOptionPane.showMessageDialog(
        ownerFrame,
        "There was a problem performing this operation.  \n"
          + transferevent.getErrorMessage(),
          "Online Account Manager",
          JOptionPane.ERROR_MESSAGE);
    }

    public void onConnectionStatus(TransferEvent transferevent) {
      // Locks every editing control while a connection is being made. loadBoards re-enables the
      // clear buttons and the spinner, and Purge Again stays off until the spinner changes.
      if (transferevent.getState() == TaskManager.STATE_CONNECTING) {
        clearButton.scheduleEnabled(false);
        printButton.scheduleEnabled(false);
        clearAllButton.scheduleEnabled(false);
        purgeAgainButton.scheduleEnabled(false);
        expirationSpinner.scheduleEnabled(false);
      }
    }
  };

  /**
   * Close operation 2 is WindowConstants.DISPOSE_ON_CLOSE. After pack the dialog takes the owner
   * frame's full size. Any exception during setup is printed and swallowed, leaving the dialog
   * partly built.
   */
  public LeaderBoardManager(Frame frame, String s, boolean flag) {
    super(frame, s, flag);
    try {
      setDefaultCloseOperation(2);
      initComponents();
      pack();
      setSize(new Dimension(frame.getWidth(), frame.getHeight()));
      UiUtils.centerDialogOnFrame(frame, this);
      UiUtils.bindDialogButtons(getRootPane(), exitButton, exitButton);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Builds a non-modal dialog over a new Frame without a ProgramStarter.
   */
  public LeaderBoardManager() {
    this(new Frame(), "LeaderBoardMgr", false);
  }

  /**
   * Modal. The spinner starts at the stored "LeaderBoardPurge" value, default 14, limited to 1
   * through 32 in steps of 1. SpinnerNumberModel throws IllegalArgumentException if the stored
   * value lies outside that range, for example 40.
   */
  public LeaderBoardManager(Frame frame, ProgramStarter programstarter) {
    this(frame, "Leader Board Manager", true);
    context = programstarter;
    ownerFrame = frame;
    session = programstarter.getEngine();
    boardList = new BoardCollection(programstarter.getSettings().getAppDataRoot(),
      programstarter.getSettings().getTempPath());
    SpinnerNumberModel spinnernumbermodel = new SpinnerNumberModel(
      programstarter.getAuthorization().getSetupInt("LeaderBoardPurge", 14), 1, 32, 1);

    expirationSpinner.setModel(spinnernumbermodel);
    printButton.setVisible(false);
  }

  /**
   * Font style 0 is plain and 1 is bold. All action buttons and the spinner start disabled and
   * wait for loadBoards. The east column holds Clear, Clear All, Print and the purge box, with
   * tabs in the centre and progress and Exit at the bottom.
   */
  private void initComponents() throws Exception {
    expiredNamesArea.setBorder(null);
    centerPanel.setLayout(centerLayout);
    getContentPane().setLayout(contentLayout);
    buttonPanel.setLayout(buttonLayout);
    printButton.setEnabled(false);
    printButton.setFont(new Font("Dialog", 0, 11));
    printButton.setText("Print");
    clearButton.setEnabled(false);
    clearButton.setFont(new Font("Dialog", 0, 11));
    clearButton.setText("Clear");
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionevent) {
        onClearAccountBoardsClicked(actionevent);
      }
    });
    southPanel.setLayout(southLayout);
    exitButton.setFont(new Font("Dialog", 0, 11));
    exitButton.setText("Exit");
    exitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionevent) {
        onExitClicked(actionevent);
      }
    });
    purgeAgainButton.setEnabled(false);
    purgeAgainButton.setFont(new Font("Dialog", 0, 10));
    purgeAgainButton.setText("Purge Again");
    purgeAgainButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionevent) {
        onPurgeAgainClicked(actionevent);
      }
    });
    mainPanel.setLayout(mainLayout);
    mainPanel.setBorder(panelBorder);
    daysLabel.setFont(new Font("Dialog", 0, 11));
    daysLabel.setText("  days.");
    expirationSpinner.setEnabled(false);
    expirationSpinner.setFont(new Font("Dialog", 0, 11));
    expirationSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent changeevent) {
        onPurgeDaysChanged(changeevent);
      }
    });
    progressLabel.setFont(new Font("Dialog", 1, 11));
    progressLabel.setForeground(Color.red);
    progressLabel.setText("Progress:");
    // Opening starts the first download, and closing from the title bar runs the same cleanup as
    // Exit.
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent windowevent) {
        onOpened(windowevent);
      }

      public void windowClosing(WindowEvent windowevent) {
        onClosing(windowevent);
      }
    });
    clearAllButton.setEnabled(false);
    clearAllButton.setFont(new Font("Dialog", 0, 11));
    clearAllButton.setText("Clear All");
    clearAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionevent) {
        onClearAllClicked(actionevent);
      }
    });
    expiredNamesArea.setFont(new Font("Dialog", 0, 11));
    expiredNamesArea.setOpaque(false);
    expiredNamesArea.setEditable(false);
    expiredNamesArea
    .setText("Purge scores in ALL Leader Boards that are older than");
    expiredNamesArea.setLineWrap(true);
    expiredNamesArea.setWrapStyleWord(true);
    purgeOptionsPanel.setLayout(columnLayout1);
    purgePanel.setLayout(purgeLayout);
    purgePanel.setBorder(BorderFactory.createEtchedBorder());
    centerPanel.add(buttonPanel, "East");
    purgeOptionsPanel.add(expirationSpinner);
    purgeOptionsPanel.add(daysLabel);
    purgePanel.add(expiredNamesArea);
    purgePanel.add(purgeOptionsPanel);
    purgePanel.add(purgeAgainButton);
    buttonPanel.add(clearButton);
    buttonPanel.add(clearAllButton);
    buttonPanel.add(printButton);
    buttonPanel.add(purgePanel);
    centerPanel.add(boardTabs, "Center");
    mainPanel.add(southPanel, "South");
    mainPanel.add(centerPanel, "Center");
    getContentPane().add(mainPanel, "Center");
    southPanel.add(exitButton, "East");
    southPanel.add(progressLabel, "North");
  }

  /**
   * Rebuilds the tabs from the session's directory cache in the order of boardList's keys. An
   * empty list leaves Clear and Clear All disabled, Print and Purge Again are always turned off
   * here, and the spinner is turned on.
   */
  private void loadBoards() {
    Enumeration enumeration;
    boardList.load(session.getDirectoryCache());
    boardTabs.removeAll();
    performerPanels.removeAllElements();
    for (enumeration = boardList.keys(); enumeration.hasMoreElements();) {
      String s = (String) enumeration.nextElement();
      Vector vector = boardList.getPerformers(s);
      String s1 = boardList.getBoardTitle(s);
      if (s1 == null) {
        s1 = noLocalInfo;
      }
      BoardPanel boardpanel = new BoardPanel(s1, s, vector);
      performerPanels.add(boardpanel);
      boardTabs.addTab(s1, boardpanel);
    }

    progressLabel.setVisible(false);
    clearButton.setEnabled(!boardList.isEmpty());
    printButton.setEnabled(false);
    clearAllButton.setEnabled(!boardList.isEmpty());
    purgeAgainButton.setEnabled(false);
    expirationSpinner.setEnabled(true);
  }

  /**
   * Gives the local data root, which savePerformer and copyCastLists use as a prefix for the
   * account's local cast-list directory.
   */
  private String getAccountName() {
    return context.getSettings().getAppDataRoot();
  }

  /**
   * Returns without merging anything when the file has no Performer/Type. For a GuestCompetitor
   * the name, group and email go into the entry matched by script id and the parsed performer key;
   * an unmatched entry is skipped.
   */
  private void savePerformer(Task task) {
    IniFile inifile = new IniFile(task.getLocalFile());
    String s = inifile.getString("Performer", "Type", null);
    if (s == null) {
      return;
    }
    if (s.equalsIgnoreCase("GuestCompetitor")) {
      String s1 = inifile.getString("Performer", "ScriptID", "");
      String s2 = inifile.getString("Competitor", "Name", "");
      String s3 = inifile.getString("Competitor", "Group", "");
      String s4 = inifile.getString("Competitor", "EMail", "");
      int i = PerformerEntry.parseKey(task.getPerformerKey());
      PerformerEntry performerentry = boardList.findPerformer(s1, i);
      if (performerentry != null) {
        performerentry.setDetails(s2, s3, s4);
      }
    }
    // Any performer type is then merged into the local cast list. With root "/data" and parent dir
    // "acct", the file is "/data+acct/masterCastList.ini", the same directory copyCastLists fills.
    String s5 = getAccountName() + '+'
    + session.getAccount().getParentDir() +
      File.separator;
    String s6 = s5 +
    "masterCastList.ini";
    IniFile inifile1 = new IniFile(s6);
    inifile1.merge(inifile, false);
    inifile1.save();
  }

  /**
   * Every .prod file in the account directory is loaded and its masterCastList.ini copied to one
   * shared target path in the local directory. An exception stops the loop, and later files are
   * skipped, only printed.
   */
  private void copyCastLists() {
    try {
      FileUtil.makeDirs(getAccountName());
      String s = getAccountName() + '+'
      + session.getAccount().getParentDir();
      String s1 = session.getAccountDir();
      new File(s).mkdirs();
      String as[] = FileUtil.listFiles(s1, ".prod");
      for (int i = 0; i < as.length; i++) {
        Production production = new Production(s1 + as[i], context
          .getSettings().getTempPath());
        production.load((TypingLabel) null, false);
        String s2 = production.getWorkingPath()
        + "masterCastList.ini";
        String s3 = s + File.separator
        + "masterCastList.ini";
        new File(s).mkdirs();
        FileUtil.copyFile(s2, s3);
      }

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Returns false when createPurgeJob finds nothing older than the stored day count (default 14)
   * or the job cannot start. Callers then disconnect or tell the user there was nothing to purge.
   */
  private boolean purgeExpiredBoards() {
    // Reads the stored day count each time, so a value saved by onPurgeDaysChanged applies to the
    // next purge.
    int i = context.getAuthorization().getSetupInt("LeaderBoardPurge", 14);
    AccountEntry accountentry =
      new AccountEntry(context.getAuthorization().getHomeAccount(), "home");
    TaskJob taskjob = boardList.createPurgeJob(
      session,
      purgeTaskId,
      accountentry,
      i);
    if (taskjob == null) {
      return false;
    }
    try {
      // A SessionException here is printed and reported as false, the same result as having
      // nothing to purge.
      taskjob.startJob();
    } catch (SessionException sessionexception) {
      sessionexception.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Collects performers whose board name is missing or equals noLocalInfo. If any are found it
   * schedules a PerformerDownloader and returns true, so the caller waits for that job instead of
   * purging.
   */
  private boolean hasUnnamedBoards() {
    Vector vector = new Vector();
    PerformerEntry aperformerentry[] = boardList.getAllPerformers();
    for (int i = 0; i < aperformerentry.length; i++) {
      String s = boardList.getBoardNameFor(aperformerentry[i].getId());

      if (s == null) {
        vector.addElement(aperformerentry[i]);
      } else if (s.equalsIgnoreCase(noLocalInfo)) {
        vector.addElement(aperformerentry[i]);
      }
    }

    if (vector.size() == 0) {
      return false;
    }
    new PerformerDownloader(vector);
    return true;
  }

  /**
   * Called only from the Clear handler, whose button loadBoards enables only when boardList is
   * non-empty. Every tab is a BoardPanel, so the cast holds.
   */
  private BoardPanel getSelectedBoardPanel() {
    return (BoardPanel) boardTabs.getSelectedComponent();
  }

  private String getSelectedBoardId() {
    return getSelectedBoardPanel().getBoardId();
  }

  private String getSelectedBoardTitle() {
    return getSelectedBoardPanel().getTitle();
  }

  /**
   * The listener must be registered before the download is scheduled, or the first download's job
   * events would be missed.
   */
  private void onOpened(WindowEvent windowevent) {
    session.addListener(taskListener);
    new BoardDownloader(baseId);
  }

  /**
   * Exit also calls this, passing a null event.
   */
  final void onClosing(WindowEvent windowevent) {
    session.removeListener(taskListener);
    session.disconnect();
  }

  /**
   * Saves the new day count at once and enables Purge Again only when boards are loaded.
   */
  private void onPurgeDaysChanged(ChangeEvent changeevent) {
    context.getAuthorization().setSetupInt(
      "LeaderBoardPurge",
      (Integer) expirationSpinner.getValue());
    purgeAgainButton.setEnabled(!boardList.isEmpty());
  }

  private void onExitClicked(ActionEvent actionevent) {
    onClosing(null);
    setVisible(false);
  }

  /**
   * Purge Again is disabled whether or not a purge started; only another spinner change turns it
   * back on.
   */
  private void onPurgeAgainClicked(ActionEvent actionevent) {
    if (!purgeExpiredBoards()) {
      JOptionPane.showMessageDialog(ownerFrame,
      "There are no Leader Board names that have passed the expiration date?",
      "Leader Board Manager", JOptionPane.INFORMATION_MESSAGE);
    }
    purgeAgainButton.setEnabled(false);
  }

  /**
   * Asks with the selected tab's title, then builds one job: connect, open the home account, and
   * one remote delete per performer id on that board. Three ids give progress texts "1 of 3" to "3
   * of 3". With no ids the job still connects and opens the account, and its clearNamesTaskId
   * events lead to a refresh.
   */
  private void onClearAccountBoardsClicked(ActionEvent actionevent) {
    String s = getSelectedBoardTitle();

    int i = JOptionPane.showConfirmDialog(ownerFrame,
      "Okay to clear ALL of the names from all of the Leader Boards for \n"
        + s + "?",
        "Leader Board Manager", JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if (i != JOptionPane.YES_OPTION) {
      return;
    }
    String as[] = boardList.getPerformerIds(getSelectedBoardId());
    TaskJob taskjob = new TaskJob(clearNamesTaskId, session);
    AccountEntry accountentry =
      new AccountEntry(context.getAuthorization().getHomeAccount(), "home");
    taskjob.addTask(Task.connect(session,
    "Connecting to a Pyware 3D server..."));
    taskjob.addTask(Task.openAccount(session, accountentry, false, false,
      "Opening account: " + accountentry.getName()));
    for (int j = 0; j < as.length; j++) {
      taskjob.addTask(Task.deleteRemote(
        as[j],
        false,
        "Removing leader board names. " + (j + 1)
        + " of " + as.length));
    }

    try {
      taskjob.runJob();
    } catch (SessionException sessionexception) {
      sessionexception.printStackTrace();
    }
  }

  /**
   * Same job as the single-board clear, but it deletes every board id from boardList and runs
   * under clearAllTaskId.
   */
  private void onClearAllClicked(ActionEvent actionevent) {
    int i = JOptionPane.showConfirmDialog(ownerFrame,
      "Okay to clear ALL of the names from all of the Leader Boards?",
      "Leader Board Manager", JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE);
    if (i != JOptionPane.YES_OPTION) {
      return;
    }
    String as[] = boardList.getAllBoardIds();
    TaskJob taskjob = new TaskJob(clearAllTaskId, session);
    AccountEntry accountentry =
      new AccountEntry(context.getAuthorization().getHomeAccount(), "home");
    taskjob.addTask(Task.connect(session,
    "Connecting to a Pyware 3D server..."));
    taskjob.addTask(Task.openAccount(session, accountentry, false, false,
      "Opening account: " + accountentry.getName()));
    for (int j = 0; j < as.length; j++) {
      taskjob.addTask(Task.deleteRemote(
        as[j],
        false,
        "Removing leader board names. " + (j + 1)
        + " of " + as.length));
    }

    try {
      taskjob.runJob();
    }
    catch (SessionException sessionexception) {
      sessionexception.printStackTrace();
    }
  }

  // Downloads the account's leader boards after a short one-shot delay
  private class BoardDownloader {
    private long boardTaskId;
    private Timer delayTimer = new Timer(500, new ActionListener() {
      public void actionPerformed(ActionEvent actionevent) {
        TaskJob taskjob = new TaskJob(boardTaskId, session);
        AccountEntry accountentry =
          new AccountEntry(
              context.getAuthorization().getHomeAccount(),
          "home");
        // When the session already reports a connection, connect, login, open-account and logoff
        // steps come first. The final openAccount, with true as its fourth argument and labelled
        // as the board download, is added in both cases.
        if (session.isConnected()) {
          taskjob.addTask(Task.connect(session,
          "Connecting to a Pyware 3D server..."));
          taskjob.addTask(Task.login(session));
          taskjob.addTask(Task.openAccount(session, accountentry, false, false,
            "Opening account: " +
              accountentry.getName()));
          taskjob.addTask(Task.logoffTask(session));
        }

        taskjob.addTask(Task.openAccount(session, accountentry, false, true,
          "Downloading current leader boards for account: "
          + accountentry.getName()));
        try {
          taskjob.startJob();
        } catch (SessionException sessionexception) {
          sessionexception.printStackTrace();
        }
      }
    });

    public BoardDownloader(long l) {
      boardTaskId = l;
      delayTimer.setRepeats(false);
      delayTimer.start();
    }
  }

  // Downloads details of performers without local board info after a short one-shot delay
  private class PerformerDownloader {
    private Vector performers;
    private Timer delayTimer = new Timer(500, new ActionListener() {
      public void actionPerformed(ActionEvent actionevent) {
        TaskJob taskjob = new TaskJob(performerTaskId, session);
        for (int i = 0; i < performers.size(); i++) {
          taskjob
          .addTask(Task
            .downloadPerformer(
            ((PerformerEntry) performers
              .elementAt(i))
              .getDownloadId(), session
              .getAccountDir(), true,
              "Downloading performer detailed information ("
                + (i + 1)
                + " of "
                + performers.size()
                + ")...", true));
        }

        try {
          taskjob.startJob();
        } catch (SessionException sessionexception) {
          sessionexception.printStackTrace();
        }
      }
    });

    /**
     * Keeps the given Vector itself; hasUnnamedBoards builds a new one on each call.
     */
    public PerformerDownloader(Vector vector) {
      performers = vector;
      delayTimer.setRepeats(false);
      delayTimer.start();
    }
  }
}
