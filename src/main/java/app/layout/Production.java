package app.layout;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.Zipper;
import app.swing.TypingLabel;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A production (.prod): a zip of a working folder holding the production settings
 * (production.ini: the wizard's choices, printing settings and the list of drills), the drill
 * packages (.3dz) in show order and the files built for them. The settings are this IniFile;
 * the working folder is unpacked in the temp folder by load and packed again by save.
 */
public class Production extends IniFile {

public static final String SETTINGS_FILE = "production.ini";

private String		productionPath;
private String		tempDir;
private String		workingPath;
private TypingLabel	label = null;
private Hashtable	drillFiles = new Hashtable();

public Production(String path, String tempDir) {
	super(FileUtil.toDirectory(workingFolder(path, tempDir)) + SETTINGS_FILE);
	productionPath = path;
	this.tempDir = tempDir;
	workingPath = FileUtil.toDirectory(workingFolder(path, tempDir));
	}

/**
 * A new production at the given path, started on an empty working folder.
 */
public static Production open(String path, String tempDir) {
	Production production = new Production(path, tempDir);
	FileUtil.deleteDirectory(production.workingPath);
	new File(production.workingPath).mkdirs();
	production.reload();
	return production;
	}

private static String workingFolder(String path, String tempDir) {
	return FileUtil.joinPath(tempDir, FileUtil.toBaseName(path) + "_prod");
	}

/**
 * Unpacks the production into its working folder and reads its settings. Progress is shown on
 * the label, when there is one.
 */
public void load(TypingLabel progress, boolean overwrite) throws IOException {
	if (progress != null)
		label = progress;
	FileUtil.deleteDirectory(workingPath);
	new File(workingPath).mkdirs();
	if (new File(productionPath).isFile()) {
		show("Opening production " + getName() + "...");
		try {
			new Zipper().unzip(productionPath, workingPath);
			}
		catch (Exception e) {
			throw new IOException("Unable to open the production " + productionPath + " (" + e.getMessage() + ")");
			}
		}
	drillFiles.clear();
	reload();
	}

public void setLabel(TypingLabel progress) {
	label = progress;
	}

private void show(String text) {
	if (label != null)
		label.setText(text);
	}

/**
 * Writes the settings and packs the working folder into the production file.
 */
public boolean save() {
	new File(workingPath).mkdirs();
	if (!super.save())
		return false;
	try {
		String zip = FileUtil.changeExtension(productionPath, Zipper.zipExtension);
		new Zipper().zipPath(workingPath, zip);
		FileUtil.moveFile(zip, productionPath);
		return true;
		}
	catch (Exception e) {
		return false;
		}
	}

// settings -----------------------------------------------------------------------------

/**
 * The show's name, or the production file's name until one is set.
 */
public String getName() {
	return getString("Wizard", "Name", FileUtil.toBaseName(productionPath));
	}

public void setName(String name) {
	setString("Wizard", "Name", name);
	}

public String getDescription() {
	return getString("Wizard", "Description", "").replace('|', '\n');
	}

public void setDescription(String text) {
	setString("Wizard", "Description", text.replace('\r', ' ').replace('\n', '|'));
	}

public boolean isPrintEnabled() {
	return getBoolean("Wizard", "Printing", true);
	}

public boolean isLeaderBoardEnabled() {
	return getBoolean("Wizard", "LeaderBoard", true);
	}

/**
 * The lesson id of the first drill; each next drill takes the next id.
 */
public int getFirstLessonId() {
	return getInt("Wizard", "FirstLessonId", 100);
	}

/**
 * The working folder, ending with a separator.
 */
public String getWorkingPath() {
	return workingPath;
	}

public String[] listFiles(String extension) {
	return FileUtil.listFiles(workingPath, extension);
	}

// drills ---------------------------------------------------------------------------------

/**
 * The drill packages of the show, by file name, in show order.
 */
public String[] getFileNames() {
	return getStringArray("Drills", "Files");
	}

public void saveEntries(String[] names) {
	setStringArray("Drills", "Files", names);
	}

public int getDrillCount() {
	return getFileNames().length;
	}

public String getEntryPath(int i) {
	return workingPath + getFileNames()[i];
	}

public String getDrillName(int i) {
	return FileUtil.toBaseName(getFileNames()[i]);
	}

/**
 * The position of the drill of the given file or drill name (extension and case aside), or -1.
 */
public int indexOf(String name) {
	String base = FileUtil.toBaseName(name);
	String[] names = getFileNames();
	for (int i = 0; i < names.length; i++)
		if (FileUtil.toBaseName(names[i]).equalsIgnoreCase(base))
			return i;
	return -1;
	}

/**
 * The unpacked package of the named drill, or null when the show has no such drill. The same
 * package is given each time.
 */
public DrillFile findDrillFile(String name) throws IOException {
	int i = indexOf(name);
	if (i == -1)
		return null;
	String key = getFileNames()[i].toLowerCase();
	DrillFile file = (DrillFile)drillFiles.get(key);
	if (file == null) {
		show("Opening " + getFileNames()[i] + "...");
		file = new DrillFile(getEntryPath(i), tempDir);
		drillFiles.put(key, file);
		}
	return file;
	}

public DrillFile[] getDrillFiles() throws IOException {
	String[] names = getFileNames();
	DrillFile[] files = new DrillFile[names.length];
	for (int i = 0; i < names.length; i++)
		files[i] = findDrillFile(names[i]);
	return files;
	}

/**
 * Makes the working folder ready for drills to be added and removed.
 */
public void prepareFileUpdate() {
	new File(workingPath).mkdirs();
	drillFiles.clear();
	}

/**
 * Copies the drill package into the show, at the end, unless it is there already.
 */
public void addFile(String path) {
	String name = FileUtil.getFileName(path);
	if (!new File(workingPath + name).getAbsoluteFile().equals(new File(path).getAbsoluteFile()))
		FileUtil.copyFile(path, workingPath + name);
	if (indexOf(name) != -1)
		return;
	String[] names = getFileNames();
	String[] more = new String[names.length + 1];
	System.arraycopy(names, 0, more, 0, names.length);
	more[names.length] = name;
	saveEntries(more);
	}

public void removeFile(String name) {
	int i = indexOf(name);
	FileUtil.deleteFile(workingPath + (i == -1 ? name : getFileNames()[i]));
	if (i == -1)
		return;
	String[] names = getFileNames();
	Vector rest = new Vector();
	for (int j = 0; j < names.length; j++)
		if (j != i)
			rest.addElement(names[j]);
	String[] left = new String[rest.size()];
	rest.copyInto(left);
	saveEntries(left);
	drillFiles.remove(names[i].toLowerCase());
	}

}
