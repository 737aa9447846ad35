/*
 * Builds and owns the application's setup-level services, hands them out through getters and
 * passes itself to most of them. Construction first runs the setup dialog and exits the process if
 * setup is not completed or an IOException occurs. launch then starts the transfer engine and the
 * license startup checks, and applyConfig wires the view-dependent parts once a TheaterView
 * exists. Engine events drive license state changes and the message dialogs.
 */
package py3d.setup;

import app.drill.board.BoardImage;
import app.ftp.SessionException;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.ftp.TransferEventAdapter;
import app.layout.DrillDocument;
import app.license.PrinterSettings;
import app.license.StringCodec;
import app.settings.AppSettings;
import app.theater.TheaterView;
import py3d.analysis.AnalyzerManager;
import py3d.cache.PageCache;
import py3d.dialog2.DocumentBinder;
import py3d.dialog2.FileManager;
import py3d.editor.SplineEditor;
import py3d.helper.HelperManager;
import py3d.model.PageModel;
import py3d.prefs.FactoryResetDialog;
import py3d.shortcut.ShortcutMap;

import java.awt.Frame;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ProgramStarter {
  private Frame frame;
  private HelperManager helperManager;
  private TaskManager engine;
  private PrinterSettings configuration;
  private PageCache pageCache;
  private DocumentBinder documentBinder;
  private FileManager fileManager;
  private PageModel pageModel;
  private Installer installer;
  private LicenseManager activation;
  private Settings registration;
  private PathConfig settings;
  private WebLinks webLinks;
  private PlatformHelper dialogs;
  private UpdateChecker toolbar;
  private AnalyzerManager analyzerManager;
  private SelectionState selectionState;
  private ShortcutMap shortcutMap;

  /**
   * Shows an informational dialog with a fixed administrator heading; installation-status events
   * use it.
   */
  private void showAdminMessage(String info) {
    JOptionPane.showMessageDialog(frame,
                                  "This is a message from the Fieldline Online Administrator"
                                  + "\n\n"
                                  + info,
                                  "Fieldline Online Administrator",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Records the block with the given reason before building the text, then reports the product as
   * deactivated with its block description and says it will run as a demo.
   */
  private void showDeactivated(String info) {
    activation.blockAuthorization(info);
    JOptionPane.showMessageDialog(frame,
                                  new StringBuffer()
                                  .append("This installation of ")
                                  .append(activation.getProductName())
                                  .append(" has been deactivated.")
                                  .append('\n')
                                  .append(activation.getBlockDescription())
                                  .append("\n\n")
                                  .append(activation.getProductName())
                                  .append(" will operate as a demo.")
                                  .toString(),
                                  "Fieldline Software Validation",
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Clears any block and refreshes demo validity and machine addresses from the engine's account
   * preferences, then reports the installation as authorized, asking for a restart while
   * activation still reports restrictions.
   */
  private void showAuthorized() {
    activation.clearBlock();
    activation.isDemoValidUntil(engine.getAccountPrefs().getLicenseTimestamp());
    activation.setMachineAddresses(engine.getAccountPrefs().getAddresses());
    String message = new StringBuffer().append("This installation of ").append(activation.getProductName()).append(
        " has been authorized online.\n\n").toString();
    if (activation.isRestricted()) {
      message = new StringBuffer().append(message).append("You must restart the program to remove any demo restrictions.\n\n").toString();
    }
    message = new StringBuffer().append(message).append("Thank you.").toString();
    JOptionPane.showMessageDialog(frame, message, "Fieldline Software Validation", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Initializes the engine from the path config's engine file, a new StringCodec, settings read
   * from the registration ini, and the temp and user-documents paths. A SessionException shows a
   * damaged-files error, opens the factory reset dialog and then exits the process.
   */
  private void startEngine() {
    try {
      String engineFile = settings.getFtpCmpFile();
      StringCodec security = new StringCodec();
      AppSettings industry = new AppSettings(registration.getIni());
      engine.initializeWithPaths(engineFile,
                                 security,
                                 industry,
                                 settings.getTempPath(),
                                 settings.getUserDocumentsPath());
      // Access verification is turned on unless the license has the standard product flag.
      engine.setVerifyAccess(!activation.hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK));
      engine.addListener(new TransferEventAdapter() {
        public void onOperatorMessage(TransferEvent evt) {
          showDeactivated(evt.getErrorMessage());
        }

        public void onFileTransferProgress(TransferEvent evt) {
          // Progress events show the authorized message only while activation has a block date, a
          // permanent block or authorization, and every progress event also triggers the startup
          // update check.
          if (activation.hasBlockDate() | activation.isBlockedPermanently() | activation.isAuthorized()) {
            showAuthorized();
          }
          toolbar.checkOnStartup();
        }


        public void onJobStarted(TransferEvent evt) {
          // Session id 999 refreshes the same account data as showAuthorized, but without a
          // dialog.
          if (evt.isSessionId(999)) {
            activation.setMachineAddresses(engine.getAccountPrefs().getAddresses());
            activation.isDemoValidUntil(engine.getAccountPrefs().getLicenseTimestamp());
          }
        }


        public void onJobFinished(TransferEvent evt) {
        }

        public void onInstallationStatus(TransferEvent evt) {
          showAdminMessage(evt.getMessage());
        }
      });
      // Logging is switched off once the listener is attached.
      engine.setLogLevel(TaskManager.LOG_OFF);
    } catch (SessionException se) {
      new JOptionPane();
      JOptionPane.showMessageDialog(frame,
                                    "3D configuration files appear to be damaged or missing.",
                                    "3D Startup Error",
                                    JOptionPane.ERROR_MESSAGE);
      FactoryResetDialog rs = new FactoryResetDialog(this, null);
      rs.setVisible(true);
      // Reached after the reset dialog's setVisible returns, so startup never continues past a
      // failed engine initialization.
      System.exit(0);
    }
  }

  /**
   * The local settings shadows the field of the same name, which holds only the PathConfig. That
   * field is assigned before shortcutMap and image.init read it, so those lines must stay after it.
   */
  public ProgramStarter(JFrame frame, DrillDocument drill, SplineEditor editor, BoardImage image) {
    try {
      this.frame = frame;
      SetupDialog settings = new SetupDialog();
      settings.configure();
      // An incomplete setup ends the process before any service is created.
      if (!settings.isCompleted()) {
        System.exit(0);
      }
      // These services receive the setup dialog's general settings object, while this.settings
      // below receives only its paths.
      webLinks = new WebLinks(settings.getSettings());
      activation = new LicenseManager(frame, this, settings.getSettings());
      this.settings = settings.getPaths();
      dialogs = new PlatformHelper(frame);
      registration = new Settings(this, settings.getSettings());
      // The engine is only created here; launch initializes it through startEngine.
      engine = new TaskManager();
      helperManager = new HelperManager(this);
      pageCache = new PageCache(drill, image);
      documentBinder = new DocumentBinder(drill, image);
      fileManager = new FileManager(this, editor);
      pageModel = new PageModel(drill, image, editor);
      configuration = new PrinterSettings(settings.getSettings());
      installer = new Installer(frame, this);
      toolbar = new UpdateChecker(frame, this);
      analyzerManager = new AnalyzerManager(this, editor, drill);
      selectionState = new SelectionState(this, editor, drill);
      shortcutMap = new ShortcutMap(this.settings.getShortcutMapFile());
      // Registers this starter with the editor once all services exist.
      editor.setScene(this);
      image.init(getSettings().getLayoutFile("default.grd"));

    } catch (IOException e) {
      JOptionPane.showMessageDialog(frame,
                                    "Unable to start program.\n"
        + "Problem:"
        + e.getMessage(),
                                    "Startup Error",
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
  }

  /**
   * Call after construction; the engine and its event listener are set up before the license
   * startup checks run.
   */
  public void launch() {
    startEngine();
    activation.runStartupChecks();
  }

  /**
   * Second wiring step, which needs the TheaterView: binds document and selection listeners to its
   * tool panel and gives the file and analyzer managers the view as window and owner.
   */
  public void applyConfig(TheaterView view) {
    documentBinder.bindListeners(view.getToolPanel());
    fileManager.setWindow(view);
    analyzerManager.setOwner(view);
    selectionState.bindTrackView(view.getToolPanel());
  }

  public HelperManager getHelperManager() {
    return helperManager;
  }

  public TaskManager getEngine() {
    return engine;
  }

  public PrinterSettings getConfiguration() {
    return configuration;
  }

  public Installer getInstaller() {
    return installer;
  }

  public LicenseManager getActivation() {
    return activation;
  }

  /**
   * Returns the Settings object held in registration; startEngine reads its ini.
   */
  public Settings getAuthorization() {
    return registration;
  }

  /**
   * Returns the PathConfig, not the setup dialog's settings object.
   */
  public PathConfig getSettings() {
    return settings;
  }

  public WebLinks getWebLinks() {
    return webLinks;
  }

  public PageModel getPageModel() {
    return pageModel;
  }

  public PageCache getPageCache() {
    return pageCache;
  }

  public FileManager getFileManager() {
    return fileManager;
  }

  /**
   * Builds a new UpdateFrame on each call, owned by the main frame.
   */
  public UpdateFrame createRegistrationDialog() {
    return new UpdateFrame(frame, this);
  }

  public PlatformHelper getDialogs() {
    return dialogs;
  }

  public UpdateChecker getToolbar() {
    return toolbar;
  }

  public AnalyzerManager getAnalyzerManager() {
    return analyzerManager;
  }

  public SelectionState getSelectionState() {
    return selectionState;
  }

  public ShortcutMap getShortcutMap() {
    return shortcutMap;
  }

}
