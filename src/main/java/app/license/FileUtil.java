package app.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * File and path helpers. Paths are plain strings; '/' and '\' both count as separators, and
 * folder paths built here end with '/'. No method throws a checked exception.
 */
public class FileUtil {

	private static final String PRODUCT_FOLDER = "Drill3D";

	/** True when the file or folder exists. */
	public static boolean exists(String path) {
		return (path != null) && new File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return (path != null) && new File(path).isDirectory();
	}

	/** True for a hidden file; such entries are left out of lists shown to the user. */
	public static boolean isExcluded(String path) {
		return new File(path).isHidden();
	}

	// ---- names and extensions

	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	private static String trimSeparators(String path) {
		int end = path.length();
		while ((end > 1) && ((path.charAt(end - 1) == '/') || (path.charAt(end - 1) == '\\')))
			end--;
		return path.substring(0, end);
	}

	/** Index of the extension's dot in the last path element, or -1. */
	private static int extensionDot(String name) {
		int dot = name.lastIndexOf('.');
		return (dot > lastSeparator(name)) ? dot : -1;
	}

	/**
	 * True when name ends with ext, ignoring case. An ext without a dot is an extension ("txt"
	 * matches "a.txt"); one with a dot is matched as given (".3dj", "win.upd").
	 */
	public static boolean hasExtension(String name, String ext) {
		String suffix = (ext.indexOf('.') < 0) ? "." + ext : ext;
		return name.toLowerCase().endsWith(suffix.toLowerCase());
	}

	/** The extension without its dot, or "" when there is none. */
	public static String getExtension(String name) {
		int dot = extensionDot(name);
		return (dot < 0) ? "" : name.substring(dot + 1);
	}

	/** The path without the extension of its last element. */
	public static String stripExtension(String name) {
		int dot = extensionDot(name);
		return (dot < 0) ? name : name.substring(0, dot);
	}

	/** The name without ext when it ends with it (see hasExtension), else unchanged. */
	public static String stripExtension(String name, String ext) {
		if (!hasExtension(name, ext))
			return name;
		String suffix = (ext.indexOf('.') < 0) ? "." + ext : ext;
		return name.substring(0, name.length() - suffix.length());
	}

	/** The name with ext added unless it already ends with it. */
	public static String addExtension(String name, String ext) {
		if (hasExtension(name, ext))
			return name;
		return ext.startsWith(".") ? name + ext : name + "." + ext;
	}

	/** The name with its extension, if any, replaced by ext. */
	public static String changeExtension(String name, String ext) {
		return addExtension(stripExtension(name), ext);
	}

	/** The last element of a path ("c:\a\b.txt" gives "b.txt"). */
	public static String getFileName(String path) {
		if (path == null)
			return null;
		path = trimSeparators(path);
		return path.substring(lastSeparator(path) + 1);
	}

	/** The last element of a path without its extension, as shown to the user. */
	public static String toBaseName(String path) {
		return stripExtension(getFileName(path));
	}

	/** A title made usable as a file name: characters no file system allows become '_'. */
	public static String sanitizeFileName(String title) {
		return title.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	// ---- paths

	/** The folder holding path, without a trailing separator ("" when path has no folder). */
	public static String getParentPath(String path) {
		int sep = lastSeparator(path);
		return (sep < 0) ? "" : path.substring(0, sep);
	}

	/** dir and name joined by exactly one separator. */
	public static String joinPath(String dir, String name) {
		if ((dir == null) || (dir.length() == 0))
			return name;
		if (dir.endsWith("/") || dir.endsWith("\\"))
			return dir + name;
		return dir + "/" + name;
	}

	/** The path with every '\' turned into '/'. */
	public static String normalizeSeparators(String path) {
		return path.replace('\\', '/');
	}

	/** The path as a folder: '/' separators and a trailing '/'. */
	public static String toDirectory(String path) {
		path = normalizeSeparators(path);
		return path.endsWith("/") ? path : path + "/";
	}

	/** The path with the platform's separators, as shown to the user. */
	public static String toDisplayPath(String path) {
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/** The canonical form of path, or its absolute form when that cannot be had. */
	public static String canonicalPath(String path) {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return new File(path).getAbsolutePath();
		}
	}

	// ---- listing

	/** Names (not paths) of the entries of dir, sorted; none when dir cannot be read. */
	public static String[] listFiles(String dir) {
		String[] names = new File(dir).list();
		if (names == null)
			return new String[0];
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/** Names of the entries of dir that have the extension ext. */
	public static String[] listFiles(String dir, String ext) {
		String[] names = listFiles(dir);
		Vector found = new Vector();
		for (int i = 0; i < names.length; i++)
			if (hasExtension(names[i], ext))
				found.addElement(names[i]);
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}

	/** Names of the files in dir (folders left out). */
	public static String[] split(String dir) {
		String[] names = listFiles(dir);
		Vector found = new Vector();
		for (int i = 0; i < names.length; i++) {
			String path = joinPath(dir, names[i]);
			if (new File(path).isFile())
				found.addElement(names[i]);
		}
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}

	// ---- operations

	/** Copies a file, replacing the target. False when it fails. */
	public static boolean copyFile(String source, String target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/** Copies a folder with all it holds into target, creating target as needed. */
	public static void copyDirectory(String source, String target) {
		String[] names = new File(source).list();
		if (names == null)
			return;
		new File(target).mkdirs();
		for (int i = 0; i < names.length; i++) {
			String from = joinPath(source, names[i]);
			String to = joinPath(target, names[i]);
			if (isDirectory(from))
				copyDirectory(from, to);
			else
				copyFile(from, to);
		}
	}

	/** Moves a file, replacing the target; copies and deletes where renaming fails. */
	public static void moveFile(String source, String target) {
		deleteFile(target);
		if (!new File(source).renameTo(new File(target)) && copyFile(source, target))
			deleteFile(source);
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Deletes everything inside dir and keeps dir itself. */
	public static void cleanDirectory(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath()))
				deleteDirectory(files[i].getPath());
			else
				files[i].delete();
		}
	}

	/** Deletes dir with everything inside it. */
	public static void deleteDirectory(String dir) {
		cleanDirectory(dir);
		new File(dir).delete();
	}

	public static void makeDirs(String path) {
		new File(path).mkdirs();
	}

	// ---- locations (folders end with '/')

	private static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	private static String home() {
		return toDirectory(System.getProperty("user.home"));
	}

	/** The name of this program's folder in the data roots. */
	public static String getProductFolder() {
		return PRODUCT_FOLDER;
	}

	/** The user's own application data folder. */
	public static String getAppDataRoot() {
		String appData = System.getenv("APPDATA");
		if (isWindows() && (appData != null))
			return toDirectory(appData);
		if (UiUtils.isMac())
			return home() + "Library/Application Support/";
		return home() + ".local/share/";
	}

	/** The application data folder shared by all users. */
	public static String getCommonDataRoot() {
		String programData = System.getenv("ProgramData");
		if (isWindows() && (programData != null))
			return toDirectory(programData);
		if (UiUtils.isMac())
			return "/Library/Application Support/";
		return getAppDataRoot();
	}

	/** The folder that programs are installed in. */
	public static String getProgramDirectory() {
		String programFiles = System.getenv("ProgramFiles");
		if (isWindows() && (programFiles != null))
			return toDirectory(programFiles);
		if (UiUtils.isMac())
			return "/Applications/";
		return "/opt/";
	}

	/** The root of the install folders found on the disks: none, their paths are whole. */
	public static String getInstallRoot() {
		return "";
	}

	public static String getDesktopPath() {
		return home() + "Desktop/";
	}

	/** The folder of this program's license folders. */
	public static String getBasePath() {
		return toDirectory(getAppDataRoot() + PRODUCT_FOLDER);
	}

	/** The working folder the program runs in, without a trailing separator. */
	public static String getAppDir() {
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	/** The jar or class folder the program was started from. */
	public static String getLaunchPath() {
		try {
			return new File(FileUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (Exception e) {
			return getAppDir();
		}
	}

	/** This program's folder, as handed to programs bridged with it. */
	public static String getBridgeId() {
		return toDirectory(getAppDir());
	}

	public static String getTempDirectory() {
		return toDirectory(System.getProperty("java.io.tmpdir"));
	}
}
