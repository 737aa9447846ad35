/*
 * Extends the online file manager dialog with two listeners. When a file is added, a leaderboard
 * purge job starts and the file table is hidden while it runs. When a ".upd" file is removed, it
 * is renamed to an installer name and the user is told where it is. lastCheckTime is both the id
 * passed to the purge job and the value downloadListener matches against job events, and
 * pendingCode keeps the message shown when the table comes back.
 */
package py3d.setup;

import app.model.boards.BoardCollection;
import app.filemanager.ui.DefaultFileListener;
import app.filemanager.ui.FileEvent;
import app.filemanager.ui.FileListener;
import app.filemanager.ui.OnlineFileManagerDialog;
import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.ftp.TransferEventAdapter;
import app.license.FileUtil;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

public class UpdateFrame
    extends OnlineFileManagerDialog {

  private Frame frame;

  private TaskManager session2;
  private long lastCheckTime = 0;
  private String pendingCode = "";
  private ProgramStarter appContext;
  private BoardCollection leaderBoard;

  public UpdateFrame(Frame frame, ProgramStarter context) {
    super(frame, context.getEngine());
    PathConfig c = context.getSettings();
    leaderBoard = new BoardCollection(c.getAppDataRoot(), c.getTempPath());
    this.appContext = context;
    this.session2 = context.getEngine();
    this.frame = frame;
    addListener(updateListener);
  }

  /**
   * The board loads from the directory cache even when the account is not ready; the check time is
   * recorded only when a job can be built. If the job fails to start, the time is reset to 0 and
   * the table and message are restored at once.
   */
  private void checkLeaderBoard() {
    leaderBoard.load(session2.getDirectoryCache());
    if (!session2.getAccount().isReady()) {
      return;
    }
    lastCheckTime = System.currentTimeMillis();
    int purgeDays = appContext.getAuthorization().getSetupInt("LeaderBoardPurge", 14);
    TaskJob job = leaderBoard.createPurgeJob(session2, lastCheckTime, session2.getAccount(), purgeDays);
    if (job == null) {
      return;
    }
    try {
      setTableVisible(false);
      pendingCode = getMessageText();
      job.startJob();
    }
    catch (SessionException ex) {
      ex.printStackTrace();
      lastCheckTime = 0;
      setTableVisible(true);
      showMessage(pendingCode);
    }
  }

  private FileListener updateListener = new DefaultFileListener() {
    public void fileAdded(FileEvent event) {
      checkLeaderBoard();
    }

    public void fileRemoved(FileEvent event) {
      // Names ending "win.upd" get ".exe" appended and others get ".zip", e.g. "a.win.upd" becomes
      // "a.win.upd.exe"; any existing file of the target name is deleted before the rename.
      String fileName = event.getFileName();
      if (!FileUtil.hasExtension(fileName, ".upd")) {
        //we dont care
        return;
      }
      File fileA, fileB;
      if (FileUtil.hasExtension(fileName, "win.upd")) {
        fileA = new File(fileName);
        fileB = new File(fileName + ".exe");
      }
      else {
        fileA = new File(fileName);
        fileB = new File(fileName + ".zip");
      }
      if (fileB.exists()) {
        fileB.delete();
      }
      fileA.renameTo(fileB);
      JOptionPane.showMessageDialog(frame,
                                    "You have downloaded a 3D update installer.  " + '\n' +
                                    "    File Name: " + fileB.getName() + '\n' +
                                    "The file is located in the \"Updates\" folder found inside the 3D folder." + '\n' +
                                    "To install the update, exit 3D, and run it.",
                                    "Update Manager",
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  };

  private AuthorizationObserver downloadListener = new TransferEventAdapter() {
    public void onJobStarted(TransferEvent event) {
      // The first job event with the pending id clears lastCheckTime, so the table and message are restored
      // at most once per check.
      if (event.isSessionId(lastCheckTime)) {
        if (lastCheckTime != 0) {
          setTableVisible(true);
          showMessage(pendingCode);
        }
        lastCheckTime = 0;
      }
    }

    // Matches the same id as onJobStarted, so whichever matching event comes first restores the
    // table and the later one finds lastCheckTime already 0.
    public void onJobFinished(TransferEvent event) {
      if (event.isSessionId(lastCheckTime)) {
        if (lastCheckTime != 0) {
          setTableVisible(true);
          showMessage(pendingCode);
        }
        lastCheckTime = 0;
      }
    }
  };

  /**
   * downloadListener is attached only from just before setVisible until after it returns, so job
   * events outside that span are not seen.
   */
  public void showFrame() {
    session2.addListener(downloadListener);
    this.setLocation(0, 0);
    this.setVisible(true);
    session2.removeListener(downloadListener);
  }

}
