package py3d.setup;

import app.license.CopyListener;
import app.license.FileCopier;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.LicenseInfo;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.FlashLabel;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.prefs.AppConstants;
import py3d.prefs.IniSettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Builds the user documents folder for '3D'
 * 
 */
public class SetupDialog extends JDialog {
	/**
	 * Created at field initialisation, so every path below uses the default user documents folder
	 * until askCreateTempLocation may swap it for a desktop folder.
	 */
	private PathConfig paths = new PathConfig();
	private IniSettings settings;
	private boolean completed = false;
	private Vector copyTasks = new Vector();
	private String installRoot = null;

	private final JPanel contentPanel = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel buttonPanel = new JPanel();
	private final AntialiasedButton quitButton = new AntialiasedButton();
	private final FlashLabel statusLabel = new FlashLabel();
	private final TypingLabel titleLabel = new TypingLabel();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final JPanel northPanel = new JPanel();
	private final JPanel cardPanel = new JPanel();
	private final JPanel progressPanel = new JPanel();
	private final AlignedFlowLayout progressLayout = new AlignedFlowLayout();
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel copyOldPanel = new JPanel();
	private final JPanel copyOldInner = new JPanel();
	private final AlignedFlowLayout copyOldLayout = new AlignedFlowLayout();
	private final WrappedTextArea copyOldText = new WrappedTextArea();
	private final AntialiasedCheckBox copyOldCheck = new AntialiasedCheckBox();
	private final AntialiasedButton continueButton = new AntialiasedButton();
	private final Border topBorder = BorderFactory.createEmptyBorder(10, 0, 0,
			0);
	private final JPanel westPanel = new JPanel();
	/**
	 * Hides the dialog 1500 ms after finishSetup starts it, so the completion message stays
	 * readable and a modal setVisible(true) in the caller then returns.
	 */
	private Timer closeTimer = new Timer(1500, new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			setVisible(false);
		}
	});

	/**
	 * Exceptions from building the UI are only printed, so a failure leaves a partly built dialog
	 * rather than stopping construction.
	 */
	public SetupDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			buildUi();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Default constructor
	 */
	public SetupDialog() {
		// Owned by a fresh hidden Frame so the modal dialog needs no window from the caller; it
		// uses a fixed 500x275 size instead of pack().
		super(new Frame(), "Configuring 3D", true);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			buildUi();
			setSize(new Dimension(500, 275));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Component initialization
	 * 
	 * @throws java.lang.Exception
	 */
	private void buildUi() throws Exception {
		contentPanel.setLayout(contentLayout);
		contentPanel.setBackground(AppConstants.PAGE_COLOR);
		southPanel.setBackground(AppConstants.PAGE_COLOR.darker());
		quitButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		quitButton.setFocusPainted(false);
		quitButton.setText("Quit");
		quitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onQuit(e);
			}
		});
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Which card appears and whether copying starts at once is decided only when the window
		// first opens, after configure() has queued its tasks.
		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				onWindowOpened(e);
			}
		});
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		titleLabel.setPreferredSize(new Dimension(400, 17));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Configuring your Pyware 3D Installation");
		statusLabel.setText("please wait...");
		southPanel.setLayout(southLayout);
		northPanel.setBorder(topBorder);
		northPanel.setOpaque(false);
		southPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		cardPanel.setOpaque(false);
		cardPanel.setLayout(cardLayout);
		progressPanel.setLayout(progressLayout);
		progressLayout.setAlignment(1);
		progressPanel.setOpaque(false);
		copyOldPanel.setLayout(copyOldLayout);
		copyOldText.setFont(new Font("Tahoma", Font.PLAIN, 12));
		copyOldText.setBorder(null);
		copyOldText.setOpaque(false);
		copyOldText.setPreferredSize(new Dimension(400, 100));
		copyOldText
				.setText("3D has found an earlier 3D (Version 4) installation on this computer.  Do you want to copy data files from that installation to this newer installation?  The files that will be copied will come from the following folders (if found): Audio, Drills, Figurine Sets, Floor Covers, Fonts, Layouts, Props, and Profiles.  Any existing data files will not be overwritten.");
		copyOldText.setLineWrap(true);
		copyOldText.setWrapStyleWord(true);
		copyOldCheck.setFont(new Font("Tahoma", Font.BOLD, 11));
		copyOldCheck.setOpaque(false);
		copyOldCheck.setFocusPainted(false);
		copyOldCheck.setHorizontalAlignment(SwingConstants.CENTER);
		copyOldCheck
				.setText("Yes, copy my old data files from Version 4 to this new installation.");
		copyOldPanel.setOpaque(false);
		copyOldInner.setOpaque(false);
		continueButton.setFont(new Font("Tahoma", Font.BOLD, 11));
		continueButton.setFocusPainted(false);
		continueButton.setText("Continue >");
		continueButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onContinue(e);
			}
		});
		westPanel.setOpaque(false);
		buttonPanel.setOpaque(false);

		getContentPane().add(contentPanel);

		buttonPanel.add(continueButton);
		northPanel.add(titleLabel);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		contentPanel.add(northPanel, BorderLayout.NORTH);
		contentPanel.add(cardPanel, BorderLayout.CENTER);
		// CardLayout shows the first card added, so "Progress" is visible until onWindowOpened
		// switches to "CopyOld".
		cardPanel.add(progressPanel, "Progress");
		progressPanel.add(statusLabel);
		cardPanel.add(copyOldPanel, "CopyOld");
		copyOldPanel.add(copyOldInner);
		copyOldInner.add(copyOldText);
		copyOldPanel.add(copyOldCheck);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		westPanel.add(quitButton);
		southPanel.add(westPanel, BorderLayout.WEST);
	}

	/**
	 * Handles a 'continue' button click.
	 */
	private void onContinue(ActionEvent ev) {
		// Disabled first so a second click cannot queue the old-version copies twice; this method
		// is also reached with a null event from onWindowOpened.
		continueButton.setEnabled(false);
		cardLayout.show(cardPanel, "Progress");
		// These tasks go after any factory copies that configure() already queued, so factory
		// files are written first, and with overwrite off they are never replaced by old data.
		if (copyOldCheck.isSelected()) {
			copyTasks.add(new CopyTask(installRoot + "Audio/", paths
					.getAudioPath(), false));
			copyTasks.add(new CopyTask(installRoot + "Drills/", paths
					.getDrillsPath(), false));
			copyTasks.add(new CopyTask(installRoot + "Figurine Sets/", paths
					.getFigurineSetsPath(), false));
			copyTasks.add(new CopyTask(installRoot + "Floor Covers/", paths
					.getFloorCoversPath(), false));
			copyTasks.add(new CopyTask(installRoot + "Fonts/", paths
					.getUserFontsPath(), false));
			copyTasks.add(new CopyTask(installRoot + "Layouts/", paths
					.getLayoutsPath(), false));
			copyTasks.add(new CopyTask(installRoot + "Props/", paths
					.getPropsPath(), false));
			// The old Profiles folder lands in the new Shortcuts folder.
			copyTasks.add(new CopyTask(installRoot + "Profiles/", paths
					.getShortcutsPath(), false));
		}
		copyNext();
	}

	/**
	 * Called when the 'quit' button is clicked.
	 */
	private void onQuit(ActionEvent ev) {
		int n = JOptionPane
				.showConfirmDialog(this,
						"Are you sure you want to quit?\nThis installation will not be completed.",
						"Okay to quit?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
		if (n != JOptionPane.YES_OPTION)
			return;
		// Leaves completed false so isCompleted() reports the abort once the modal call returns.
		completed = false;
		setVisible(false);
	}

	/**
	 * Called when the window is first made visible.
	 */
	private void onWindowOpened(WindowEvent ev) {
		// With an old install, wait for the user's choice; otherwise skip the question and start
		// the queue at once.
		if (hasOldInstallation()) {
			cardLayout.show(cardPanel, "CopyOld");
			copyOldCheck.setSelected(true);
			continueButton.setEnabled(true);
		} else {
			copyOldCheck.setSelected(false);
			onContinue(null);
		}
	}

	/**
	 * Checks if version 4 is installed.
	 */
	private boolean hasOldInstallation() {
		// installRoot is set as a side effect and read later by onContinue; the Windows location
		// is tried before the Mac one.
		installRoot = "C:/Program Files/Pyware 3D/";
		if (FileUtil.exists(installRoot + "lib/py3d.jar"))
			return true;
		installRoot = "/Applications/Pyware 3D/";
		if (FileUtil.exists(installRoot + "lib/py3d.jar"))
			return true;
		return false;
	}

	/**
	 * Marks the settings file with this installation's timestamp.
	 */
	private void writeInstallTimestamp() {
		// Resolved against the working directory; probe() compares the same file's time with this
		// stored value to decide whether a location is current. Requires settings, which
		// configure() sets.
		File traceFile = new File("lib/install.timestamp");
		settings.setValue("Version", "install.timestamp", traceFile
				.lastModified());
		settings.save();
	}

	/**
	 * Selects the desired data location.
	 */
	private DataLocationInfo chooseDataLocation() {

		// First look for the default machine-shared location.
		DataLocationInfo san = new DataLocationInfo(PathConfig.MODE_PROGRAM_DATA);
		// Order of preference: current shared data, then any writable shared location
		// (re-written), then current user data, then user data seeded from shared settings, and
		// finally user data written from factory settings alone.
		if (san.found && san.writable && san.current)
			return san;

		// If preferred location is writable, create or update its files.
		if (san.writable) {
			// Also taken when shared settings exist but are stale; write() keeps them and only
			// applies screen defaults when no settings file was found.
			san.write();
			return san;
		}

		// If preferred location is not usable, look for user-local data.
		DataLocationInfo lan = new DataLocationInfo(PathConfig.MODE_USER_DATA);
		if (lan.found && lan.writable && lan.current)
			return lan;

		// If shared location was found but local not found, copy its
		// settings.
		if (san.found && !lan.found) {
			// Seeds the user settings from the shared file, which cannot be written here.
			lan.write(san.settingsPath);
			return lan;
		}

		// Default to user-local even if not writable.
		lan.write();
		return lan;
	}

	/**
	 * Starts copying the next file.
	 */
	private void copyNext() {
		// An empty queue, for example with no old install and an up-to-date documents folder, goes
		// straight to finishing.
		if (copyTasks.isEmpty()) {
			finishSetup();
			return;
		}
		// Tasks run first in, first out; each completion callback starts the next task or finishes
		// once the queue is empty.
		CopyTask task = (CopyTask) copyTasks.elementAt(0);
		copyTasks.remove(0);
		FileCopier copier = new FileCopier();
		copier.setOverwrite(task.overwrite);
		copier.setCopyListener(new CopyListener() {
			public void onFileStart(LicenseInfo pVersion) {
				statusLabel.scheduleText(pVersion.getFile().getName());
			}

			public void onFileDone(LicenseInfo pVersion) {
				if (!copyTasks.isEmpty()) {
					copyNext();
				} else {
					finishSetup();
				}
			}
		});
		copier.copy(task.source, task.target, true);

	}

	/**
	 * Completes an installation.
	 */
	private void finishSetup() {
		// Quit is disabled so it cannot reset completed during the close delay.
		quitButton.setEnabled(false);
		writeInstallTimestamp();
		statusLabel.scheduleText("Configuration completed successfully...");
		completed = true;
		closeTimer.start();
	}

	/**
	 * Determines if the default layout file is missing from the user
	 * documents.
	 */
	private boolean isDefaultLayoutMissing() {
		// The default layout file marks the user documents folder as already built.
		return !FileUtil.exists(paths.getLayoutFile("default.grd"));
	}

	/**
	 * Offers to set up temporary location for user docs.
	 */
	private void askCreateTempLocation() {
		int n = JOptionPane
				.showConfirmDialog(
						this,
						"Your user documents folder is not available."
								+ "\nDo you want to create a temporary location for"
								+ "\nyour 3D documents and settings on your desktop.",
						"Setup Manager", JOptionPane.YES_NO_OPTION);
		// OK_OPTION and YES_OPTION share the same value, so a Yes answer passes; otherwise the
		// default path is kept.
		if (n != JOptionPane.OK_OPTION)
			return;
		paths.useTemporaryUserDocuments();
	}

	/**
	 * Builds the user documents folder.
	 */
	private void prepareUserDocuments() {
		// Runs before the target path is read below, so a temporary desktop folder chosen here
		// becomes the copy target.
		if (isDefaultLayoutMissing()) {
			if (!FileUtil.exists(paths.getDocumentsPath())) {
				askCreateTempLocation();
			}
			copyTasks.add(new CopyTask(paths.getFactoryPath()
					+ "forUserDocuments/", paths.getUserDocumentsPath(), false));
			// With a modal dialog this blocks until the dialog hides itself.
			setVisible(true);
		} else {
			completed = true;
		}
	}

	/**
	 * Allows the caller to determine if setup completed.
	 */
	public boolean isCompleted() {
		return completed;
	}

	/**
	 * Returns the settings holder object.
	 */
	public IniSettings getSettings() {
		return settings;
	}

	/**
	 * Returns the object with installation's path dictionary.
	 */
	public PathConfig getPaths() {
		return paths;
	}

	/**
	 * Performs basic installation functions.
	 * 
	 * @throws IOException
	 */
	public void configure() throws IOException {
		// Must run before the dialog is shown. It picks the storage mode and settings file, then
		// queues the copies.
		DataLocationInfo dataInfo = chooseDataLocation();
		paths.setMode(dataInfo.mode);
		settings = new IniSettings(dataInfo.settingsPath);
		// Freshly written settings refresh the lib folder from factory files with overwrite on;
		// user documents are still only added, never overwritten.
		if (dataInfo.saved) {
			copyTasks.add(new CopyTask(paths.getFactoryPath()
					+ "forAppDataLib/", paths.getLibPath(), true));
			copyTasks.add(new CopyTask(paths.getFactoryPath()
					+ "forUserDocuments/", paths.getUserDocumentsPath(), false));
			setVisible(true);
		} else {
			prepareUserDocuments();
		}
	}

	/**
	 * Holds a structure describing the alternate data locations.
	 * 
	 */
	private class DataLocationInfo {

		/**
		 * Storage plan used: PathConfig.MODE_XXXX.
		 */
		int mode;

		/**
		 * Prime path of the data location, terminated with slash.
		 */
		String path;

		/**
		 * Full path to user settings file.
		 */
		String settingsPath;

		/**
		 * Object holding settings file contents.
		 */
		IniFile ini = null;

		/**
		 * True if data location found on this computer.
		 */
		boolean found = false;

		/**
		 * True if location is writable by the current user.
		 */
		boolean writable = false;

		/**
		 * True if computed trace-file's timestamp matches that in settings file.
		 */
		boolean current = false;

		/**
		 * True when install has written to this location.
		 */
		boolean saved = false;

		/**
		 * Attempts to get paths, prepare writability test, and probe for the
		 * files.
		 * 
		 */
		public DataLocationInfo(int mode) {
			// If the settings folder cannot be created, probe is skipped and found, writable and
			// current all stay false.
			if (prepare(mode)) {
				probe();
			}
		}

		/**
		 * Gets the configurable paths and makes sure that directory exists.
		 */
		private boolean prepare(int mode) {
			this.mode = mode;
			this.path = paths.getAppDataRoot(mode);
			this.settingsPath = paths.getSettingsPath(mode);
			File dir = (new File(settingsPath)).getParentFile();
			// Creates the settings folder up front so the write test and later saves have a
			// directory to use.
			if (!dir.exists() && !dir.mkdirs()) {
				return false;
			}
			return true;
		}

		/**
		 * Tries to write a test file and reads the settings file timestamp.
		 */
		private void probe() {
			// Writability is tested by actually creating a file, and the file is removed
			// afterwards either way.
			File traceFile = new File(this.path + "/writeTest");
			if (!traceFile.exists()) {
				try {
					if (traceFile.createNewFile()) {
						writable = traceFile.canWrite();
					}
				} catch (IOException e) {
				}
			} else {
				writable = traceFile.canWrite();
			}
			traceFile.delete();

			// found means only that a settings file exists; without one, current stays false.
			if (!(new File(settingsPath)).exists())
				return;
			found = true;

			long computed = (new File("lib/install.timestamp")).lastModified();
			IniFile ini = new IniFile(settingsPath);
			// -1 is the default for a missing key and never equals a real file time, so settings
			// without the key always count as stale.
			current = computed == ini.getLong("Version",
					"install.timestamp", -1L);
		}

		/**
		 * Sets initial dimensions parameters for screen.
		 */
		private void setDefaults() {
			int width = Toolkit.getDefaultToolkit().getScreenSize().width;
			// Screens narrower than 1280 pixels get smaller toolbars and perspective panel and
			// larger edit handles.
			if (width < 1280) {
				ini.setInt("Display", "EditHandleSize", 11);
				ini.setInt("Display", "ToolBarSize", 18);
				ini.setInt("Display", "CountTrackSize", 4);
				ini.setPoint("Panels", "Default.Perspective.Size", new Point(367,
						171));
			} else {
				ini.setInt("Display", "EditHandleSize", 9);
				ini.setInt("Display", "ToolBarSize", 24);
				ini.setPoint("Panels", "Default.Perspective.Size", new Point(527,
						253));
				ini.setInt("Display", "CountTrackSize", 6);
			}
		}

		/**
		 * Writes our initial settings overlaid on contents of optionally
		 * supplied file.
		 * 
		 * @param settingsFile
		 *            file whose settings are loaded first, or null
		 */
		public void write(String settingsFile) {
			// Source settings, when given, load before the factory file.
			ini = new IniFile(settingsPath);
			if (settingsFile != null) {
				ini.load(settingsFile, false);
			}
			ini.load(paths.getFactorySettingsFile(), false);

			// Screen-size defaults apply only when no settings file was found at this location.
			if (!found) {
				setDefaults();
			}
			ini.save();
			// Tells configure() to queue the factory lib copy.
			saved = true;
		}

		/**
		 * Writes initial settings.
		 */
		public void write() {
			write(null);
		}

		/**
		 * Gets a human-readable representation of this probe result.
		 */
		public String toString() {
			return "DataLocationInfo:" + "\n  path:" + path + "\n  found:"
					+ found + "\n  writable:" + writable + "\n  current:"
					+ current;
		}
	}

	/**
	 * Holds an entry with a pair of copy paths.
	 * 
	 */
	private class CopyTask {
		String source;
		String target;
		boolean overwrite;

		/**
		 * Copies through this constructor overwrite existing files.
		 */
		public CopyTask(String source, String target) {
			this(source, target, true);
		}

		public CopyTask(String source, String target, boolean overwrite) {
			this.source = source;
			this.target = target;
			this.overwrite = overwrite;
		}

		public String toString() {
			return "Copy " + source + " to " + target;
		}
	}

}
