package py3d.setup;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.UiUtils;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * Contains all important locations of folders and files.
 * 
 */
public class PathConfig {

	/**
	 * Machine-shared settings and data storage.
	 */
	public static final int MODE_PROGRAM_DATA = 0;

	/**
	 * User-specific settings and data storage.
	 */
	public static final int MODE_USER_DATA = 1;

	/**
	 * Current storage mode, affects common settings.
	 */
	private int mode = PathConfig.MODE_PROGRAM_DATA;

	/**
	 * Absolute path of user data for the application.
	 */
	private String userAppDataRoot;

	/**
	 * Absolute path of global data for the application.
	 */
	private String programDataPath;

	/**
	 * The absolute path of the user documents directory, possibly temporary.
	 */
	private String userDocumentsPath;

	/**
	 * Absolute path of the user's desktop.
	 */
	private String userDesktopPath;

	/**
	 * When not null, holds alternative paths.
	 */
	private IniFile devPaths = null;

	/**
	 * Constructor
	 */
	public PathConfig() {
		// The user data root is resolved through FileUtil, while the shared root below is built by
		// plain concatenation and always ends with '/'.
		userAppDataRoot = FileUtil.toDirectory(FileUtil.getAppDataRoot()
				+ FileUtil.getProductFolder());
		programDataPath = FileUtil.getCommonDataRoot()
				+ FileUtil.getProductFolder() + '/';
		userDocumentsPath = defaultUserDocumentsPath();
		userDesktopPath = FileUtil.getDesktopPath();
		// A developmentPaths.ini in the working directory redirects the factory settings file,
		// both data roots and the application lib folder to paths read from its "Paths" section.
		if (FileUtil.exists("developmentPaths.ini")) {
			devPaths = new IniFile("developmentPaths.ini");
		}
	}

	/**
	 * Shows in the log a list of important paths used by the installer.
	 */
	private void printPaths() {
		System.out.println("Paths:" + "\n    programDataPath="
				+ programDataPath + "\n    userDocumentsPath=" + userDocumentsPath
				+ "\n    documentsPath=" + computeDocumentsPath()
				+ "\n    userDesktopPath=" + userDesktopPath);
	}

	/**
	 * Converts a path string to a valid native filesystem separator.
	 */
	private static String toNativeSeparators(String path) {
		// Mac and other '/' systems get '/', Windows '\\'; for example "lib/fonts/" becomes "lib\\fonts\\" on
		// Windows.
		return (UiUtils.isMac() || File.separatorChar == '/') ? path.replace('\\', '/') : path.replace('/',
				'\\');
	}

	/**
	 * Resolves the most likely location of user documents.
	 */
	private String defaultUserDocumentsPath() {
		// On Mac "/Documents" is tried under the home folder and "/My Documents" used if it is
		// absent; other systems ask Swing's FileSystemView for the default folder.
		if (UiUtils.isMac()) {
			String home = System.getProperty("user.home");
			String docsName = "/Documents";
			if (!(new File(home + docsName).exists())) {
				docsName = "/My Documents";
			}
			// Example: home "/Users/kim" gives "/Users/kim/Documents/Pyware 3D/".
			return toNativeSeparators(home + docsName + "/Pyware 3D/");
		} else {
			JFileChooser chooser = new JFileChooser();
			FileSystemView fsv = chooser.getFileSystemView();
			return toNativeSeparators(fsv.getDefaultDirectory() + "/Pyware 3D/");
		}
	}

	/**
	 * Same lookup as defaultUserDocumentsPath but returns the parent folder without "Pyware 3D/",
	 * which lets a caller check the folder itself exists.
	 */
	private String computeDocumentsPath() {
		if (UiUtils.isMac()) {
			String home = System.getProperty("user.home");
			String docsName = "/Documents";
			if (!(new File(home + docsName).exists())) {
				docsName = "/My Documents";
			}
			return toNativeSeparators(home + docsName + "/");
		} else {
			JFileChooser chooser = new JFileChooser();
			FileSystemView fsv = chooser.getFileSystemView();
			return toNativeSeparators(fsv.getDefaultDirectory() + "/");
		}
	}

	/**
	 * Gets the outside folder for user documents.
	 */
	public String getDocumentsPath() {
		return computeDocumentsPath();
	}

	/**
	 * The absolute path of the user documents directory, possibly temporary.
	 */
	public String getUserDocumentsPath() {
		return userDocumentsPath;
	}

	/**
	 * Returns the user's home directory, or "." if it is not known.
	 */
	public static String userHome() {
		// Falls back to "." when the property is missing.
		return System.getProperty("user.home", ".");
	}

	/**
	 * Returns the current working directory.
	 */
	public static String currentDir() {
		// Always ends with a separator, so resolveInCurrentDir can append a relative name
		// directly.
		return toNativeSeparators(System.getProperty("user.dir", ".") + '/');
	}

	/**
	 * Resolves a path against the current working directory.
	 * 
	 * @param source
	 * @return An absolute path.
	 */
	public static String resolveInCurrentDir(String source) {
		return currentDir() + source;
	}

	/**
	 * The absolute path of the desktop location.
	 */
	public String getUserDesktopPath() {
		return userDesktopPath;
	}

	/**
	 * Returns the path of the settings file for the current mode.
	 * 
	 * @return Returns a native separators path for the current profile.
	 */
	public String getSettingsPath() {
		return getSettingsPath(mode);
	}

	/**
	 * Returns the path of the settings file for the given mode.
	 * 
	 * @param mode
	 *            A PathConfig.MODE_XXXX constant to direct the result.
	 * @return Returns a native separators path for the desired profile.
	 */
	public String getSettingsPath(int mode) {
		// Example: a data root of "C:/ProgramData/X/" gives
		// "C:\\ProgramData\\X\\lib\\settings.txt" on Windows.
		return getLibPath(mode) + "settings.txt";
	}

	/**
	 * Returns the path to the default factory-installed settings.txt file.
	 */
	public String getFactorySettingsFile() {
		return (devPaths == null) ? getFactoryPath() + "settings.txt"
				: toNativeSeparators(devPaths.getString("Paths",
						"toFactorySettingsFile", null));
	}

	/**
	 * Gets the absolute path of the application's top-level data folder (for
	 * the desired mode).
	 */
	public String getAppDataRoot(int mode) {
		// Any value other than MODE_PROGRAM_DATA selects the user data root.
		if (mode == MODE_PROGRAM_DATA) {
			return (devPaths == null) ? programDataPath : toNativeSeparators(devPaths
				.getString("Paths",
						"toAppDataRoot", null));
		} else {
			return (devPaths == null) ? userAppDataRoot 
				: toNativeSeparators(devPaths.getString("Paths", "toUserAppDataRoot", null));
		}
	}

	/**
	 * Gets the absolute path of the application's top-level data folder (for
	 * the current mode).
	 */
	public String getAppDataRoot() {
		return getAppDataRoot(mode);
	}

	/**
	 * Sets the default storage mode.
	 * 
	 * @param mode
	 *            Profile is MODE_PROGRAM_DATA or MODE_USER_DATA.
	 */
	public void setMode(int mode) {
		// Changes which root the no-argument lib, temp and settings getters use; nothing checks
		// the value.
		this.mode = mode;
	}

	/**
	 * Returns the root path of all library files.
	 * 
	 * @return For example, program.data.root/lib.
	 */
	public String getLibPath(int mode) {
		// This lib folder is under the data root for the mode, unlike getAppRootLibPath, which is
		// the application's own lib folder.
		return toNativeSeparators(getAppDataRoot(mode) + "lib/");
	}

	/**
	 * Returns the root path of all library files for current mode.
	 * 
	 * @return For example, program.data.root/lib.
	 */
	public String getLibPath() {
		return getLibPath(mode);
	}

	/**
	 * Returns a fully-qualified library path of a given filename.
	 */
	public String getLibFile(String shortName) {
		return getLibPath() + shortName;
	}

	/**
	 * Returns the path of the temporary files folder.
	 * 
	 * @return For example, program.data.root/temp.
	 */
	public String getTempPath() {
		// Follows the current mode, so a call before setMode uses the shared data root.
		return toNativeSeparators(getAppDataRoot() + "temp/");
	}

	/**
	 * Returns a fully-qualified library temporary file.
	 */
	public String getTempFile(String shortName) {
		return getTempPath() + shortName;
	}

	/**
	 * Returns the path of all icons.
	 * 
	 * @return .../lib/images/
	 */
	public String getImagesPath() {
		return toNativeSeparators(getAppRootLibPath() + "images/");
	}

	/**
	 * Returns the absolute path for a given image file.
	 * 
	 * @param fileName
	 * @return .../lib/images/XXXX
	 */
	public String getImageFile(String fileName) {
		return getImagesPath() + fileName;
	}

	/**
	 * Returns the absolute path of all library fonts.
	 * 
	 * @return /.../lib/fonts/
	 */
	public String getFontsPath() {
		return toNativeSeparators(getLibPath() + "fonts/");
	}

	/**
	 * Returns the absolute path of a given library font.
	 * 
	 * @param name
	 * @return /.../lib/fonts/Fred.f3d
	 */
	public String getFontFile(String name) {
		return getFontsPath() + name;
	}

	/**
	 * Returns the path of the raw pieces for the standard figurine.
	 * 
	 * @return ...2/lib/figurines/
	 */
	public String getFigurinesPath() {
		return toNativeSeparators(getLibPath() + "figurines/");
	}

	/**
	 * Returns the absolute path to ph leaders ini file.
	 */
	public String getLeadersIniPath() {
		return toNativeSeparators(getLibPath() + "ipas/leaders.ini");
	}

	/**
	 * Returns the path to the master ph program template.
	 */
	public String getTemplatePath() {
		return toNativeSeparators(getLibPath()
				+ "ipas/templates/template01.scp");
	}

	/**
	 * Returns the ph casts folder.
	 */
	public String getCastsPath() {
		return toNativeSeparators(getLibPath() + "ipas/casts/");
	}

	/**
	 * Returns path of the lib folder under the application root (native
	 * separators).
	 */
	public String getAppRootLibPath() {
		// Relative "lib/" without development paths, so it resolves against the working directory.
		return (devPaths == null) ? toNativeSeparators("lib/") : toNativeSeparators(devPaths
				.getString("Paths", "toAppRootLib", null));
	}

	/**
	 * Returns the path of the documentation folder.
	 */
	public String getDocsPath() {
		return toNativeSeparators(getAppRootLibPath() + "docs/");
	}

	/**
	 * Returns the absolute path of a file inside the docs folder.
	 */
	public String getDocFile(String shortName) {
		return getDocsPath() + shortName;
	}

	/**
	 * Returns the fully-qualified path of the documentation files.
	 */
	public String getDocsFullPath() {
		// Gives an absolute path only while getAppRootLibPath is relative.
		return currentDir() + getDocsPath();
	}

	/**
	 * Use a temporary location on the desktop to hold the user's 3D documents.
	 * Only occurs if the user documents location couldn't be located.
	 * 
	 */
	public void useTemporaryUserDocuments() {
		// Every user-document getter called afterwards points under the desktop;
		// getUserDocumentsPath returns this string without separator conversion.
		userDocumentsPath = userDesktopPath + "Temporary User 3D Documents/";
		printPaths();
	}

	/**
	 * Returns the absolute path to the user fonts folder (native separators).
	 */
	public String getUserFontsPath() {
		return toNativeSeparators(userDocumentsPath + "Fonts/");
	}

	/**
	 * Returns the absolute path to the factory data folder (native separators).
	 */
	public String getFactoryPath() {
		return toNativeSeparators(getAppRootLibPath() + "factory/");
	}

	/**
	 * Returns the absolute path to a user font by name.
	 * 
	 * @param shortName
	 */
	public String getUserFontFile(String shortName) {
		return getUserFontsPath() + shortName;
	}

	/**
	 * Returns the absolute path of the folder containing all drill files.
	 */
	public String getDrillsPath() {
		return toNativeSeparators(userDocumentsPath + "Drills/");
	}

	/**
	 * Returns the absolute path of a drill .drl file.
	 * 
	 * @param name
	 */
	public String getDrillFile(String name) {
		return getDrillsPath() + name;
	}

	/**
	 * Returns the absolute path of the drill backups holder folder.
	 */
	public String getBackupsPath() {
		return toNativeSeparators(userDocumentsPath + "Drills/Backups/");
	}

	/**
	 * Returns the absolute path of a drill entry.
	 * 
	 * @param name
	 */
	public String getDrillEntry(String name) {
		return getDrillsPath() + name;
	}

	/**
	 * Returns the absolute path to the named shortcut profiles folder.
	 */
	public String getShortcutsPath() {
		return toNativeSeparators(userDocumentsPath + "Shortcuts/");
	}

	/**
	 * Returns the absolute path to a saved shortcut file.
	 * 
	 * @param name
	 */
	public String getShortcutFile(String name) {
		return getShortcutsPath() + name;
	}

	/**
	 * Returns the absolute path to the production doc folder.
	 */
	public String getProductionSheetsPath() {
		return toNativeSeparators(userDocumentsPath + "Production Sheets/");
	}

	/**
	 * Returns a qualified production-sheet path.
	 * 
	 * @param name
	 */
	public String getProductionSheetFile(String name) {
		return getProductionSheetsPath() + name;
	}

	/**
	 * Returns the absolute path to the user props folder.
	 */
	public String getPropsPath() {
		return toNativeSeparators(userDocumentsPath + "Props/");
	}

	/**
	 * Returns the fully-qualified prop file name.
	 * 
	 * @param name
	 */
	public String getPropFile(String name) {
		return getPropsPath() + name;
	}

	/**
	 * Returns the absolute path to the user docs 'Layouts' folder.
	 */
	public String getLayoutsPath() {
		return toNativeSeparators(userDocumentsPath + "Layouts/");
	}

	/**
	 * Returns a fully-qualified layout file.
	 * 
	 * @param name
	 */
	public String getLayoutFile(String name) {
		return getLayoutsPath() + name;
	}

	/**
	 * Returns the absolute path to the user docs 'Text Templates' folder.
	 */
	public String getTemplatesPath() {
		return toNativeSeparators(userDocumentsPath + "Text Templates/");
	}

	/**
	 * Returns the absolute path of a text template file.
	 * 
	 * @param name
	 */
	public String getTemplatePath(String name) {
		return getTemplatesPath() + name;
	}

	/**
	 * Returns the absolute path to display figurine sets.
	 */
	public String getFigurineSetsPath() {
		return toNativeSeparators(userDocumentsPath + "Figurine Sets/");
	}

	/**
	 * Returns the fully-qualified figurine set file name.
	 * 
	 * @param name
	 */
	public String getFigurineFile(String name) {
		return getFigurineSetsPath() + name;
	}

	/**
	 * Returns the absolute path to floor covers folder.
	 */
	public String getFloorCoversPath() {
		return toNativeSeparators(userDocumentsPath + "Floor Covers/");
	}

	/**
	 * Returns the fully-qualified file name of a floor cover.
	 * 
	 * @param name
	 */
	public String getFloorCoverFile(String name) {
		return getFloorCoversPath() + name;
	}

	/**
	 * Returns the absolute path of the audio folder in user docs.
	 */
	public String getAudioPath() {
		return toNativeSeparators(userDocumentsPath + "Audio/");
	}

	/**
	 * Returns the absolute path of an audio file in user docs.
	 */
	public String getAudioFile(String name) {
		return getAudioPath() + name;
	}

	/**
	 * Returns the absolute path of the updates folder in user docs.
	 */
	public String getUpdatesPath() {
		return toNativeSeparators(userDocumentsPath + "Updates/");
	}

	/**
	 * Returns the full path to the helper.txt file in the application lib
	 * folder.
	 */
	public String getHelperFile() {
		// No conversion is needed here because getAppRootLibPath already returns native
		// separators.
		return getAppRootLibPath() + "helper.txt";
	}

	/**
	 * Retieves the shortcut mapping .txt file path.
	 */
	public String getShortcutMapFile() {
		return getAppRootLibPath() + "ShortcutMap.txt";
	}

	/**
	 * Returns the location of the ftp2.cmp file.
	 */
	public String getFtpCmpFile() {
		return getAppRootLibPath() + "ftp2.cmp";
	}

	/**
	 * Retieves the absolute path to the extracted online mirror of HTML help
	 * information.
	 */
	public String getOnlineMirrorPath() {
		return toNativeSeparators(getLibPath() + "online3DMirror/");
	}

	/**
	 * Retrieves the arial font file in the fonts directory
	 */
	public String getArialFontFile() {
		return toNativeSeparators(getLibPath() + "fonts/Arial.f3d");
	}

}
