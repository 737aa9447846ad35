package app.layout;

import app.license.FileUtil;
import app.license.Zipper;
import app.scene.FigurineSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A drill package (.3dz): a zip holding the drill file (.3dj) and, as chosen, its audio, prop
 * images, floor cover and figurines, with an index naming the drill and what is included. The
 * package is worked on unpacked in a folder of the temp folder and packed again on save.
 */
public class DrillFile {

public static final String INDEX_FILE = "package.idx";
public static final String FILE_TYPE = ".3dz";

private String	packagePath;
private String	folder;
private String	drillName;
private boolean	audio = true;
private boolean	props = true;
private boolean	floorCover = true;
private boolean	figurines = true;

/**
 * Unpacks the package at the given path, if there is one, into a folder of the temp folder.
 */
public DrillFile(String path, String tempDir) throws IOException {
	this(path, tempDir, false);
	if (new File(path).isFile()) {
		try {
			new Zipper().unzip(path, folder);
			}
		catch (Exception e) {
			throw new IOException("Unable to open the drill package " + path + " (" + e.getMessage() + ")");
			}
		readIndex();
		}
	refreshState();
	}

private DrillFile(String path, String tempDir, boolean empty) {
	packagePath = path;
	folder = FileUtil.toDirectory(FileUtil.joinPath(tempDir, FileUtil.toBaseName(path) + "_3dz"));
	FileUtil.deleteDirectory(folder);
	new File(folder).mkdirs();
	drillName = FileUtil.toBaseName(path) + ".3dj";
	}

/**
 * A new, empty package that will be written to the given path.
 */
public static DrillFile create(String path, String tempDir) {
	return new DrillFile(path, tempDir, true);
	}

private void readIndex() throws IOException {
	File index = new File(folder + INDEX_FILE);
	if (!index.isFile()) {
		String[] drills = FileUtil.listFiles(folder, ".3dj");
		if (drills.length > 0)
			drillName = drills[0];
		return;
		}
	Properties p = new Properties();
	FileInputStream in = new FileInputStream(index);
	try {
		p.load(in);
		}
	finally {
		in.close();
		}
	drillName = p.getProperty("drill", drillName);
	audio = Boolean.valueOf(p.getProperty("audio", "true")).booleanValue();
	props = Boolean.valueOf(p.getProperty("props", "true")).booleanValue();
	floorCover = Boolean.valueOf(p.getProperty("floorCover", "true")).booleanValue();
	figurines = Boolean.valueOf(p.getProperty("figurines", "true")).booleanValue();
	}

private void writeIndex() throws IOException {
	Properties p = new Properties();
	p.setProperty("drill", drillName);
	p.setProperty("audio", String.valueOf(audio));
	p.setProperty("props", String.valueOf(props));
	p.setProperty("floorCover", String.valueOf(floorCover));
	p.setProperty("figurines", String.valueOf(figurines));
	FileOutputStream out = new FileOutputStream(folder + INDEX_FILE);
	try {
		p.store(out, "drill package");
		}
	finally {
		out.close();
		}
	}

/**
 * The drill file inside the unpacked package.
 */
public String getPath() {
	return folder + drillName;
	}

/**
 * The folder the package is unpacked in, ending with a separator.
 */
public String getDirectory() {
	return folder;
	}

public String getFileName() {
	return FileUtil.getFileName(packagePath);
	}

public String getFileType() {
	return FILE_TYPE;
	}

/**
 * Moves the package to a new path, as Save As does.
 */
public void setDrillPath(String path) {
	packagePath = path;
	}

public void setIncludes(boolean withAudio, boolean withProps, boolean withFloorCover, boolean withFigurines) {
	audio = withAudio;
	props = withProps;
	floorCover = withFloorCover;
	figurines = withFigurines;
	}

public boolean hasAudio() {
	return audio;
	}

public boolean hasProps() {
	return props;
	}

public boolean hasFloorCover() {
	return floorCover;
	}

public boolean hasFigurines() {
	return figurines;
	}

/**
 * The folder a custom figurine set of the drill is kept in.
 */
public String getCustomFigurineFile() {
	return folder;
	}

/**
 * Figurines count as included once the package holds a custom figurine set.
 */
public void refreshState() {
	figurines = figurines || FigurineSet.hasDefaultFigurine(folder);
	}

/**
 * Takes the drill's saved file as the package's drill and copies the external files chosen
 * (audio, prop images, floor cover) into the package.
 */
public void update(DrillDocument doc) {
	if (doc.getFilePath() != null)
		drillName = FileUtil.getFileName(doc.getFilePath());
	if (audio && doc.getSync().hasAudio())
		copyIn(doc.getSync().getFilePath());
	if (props) {
		String[] names = doc.getExternalFiles().getUsedNames();
		for (int i = 0; i < names.length; i++)
			copyIn(names[i]);
		}
	if (floorCover && doc.getBoard().hasImage())
		copyIn(doc.getBoard().getLastKnownPath());
	}

private void copyIn(String path) {
	File source = new File(path);
	File target = new File(folder, source.getName());
	if (source.isFile() && !source.getAbsoluteFile().equals(target.getAbsoluteFile()))
		FileUtil.copyFile(path, target.getPath());
	}

/**
 * Writes the index and packs the folder into the package file.
 */
public void saveIndex(String tempDir) throws IOException {
	save(folder, getFileName(), FILE_TYPE, true);
	}

/**
 * Packs the given folder into the package's folder under the given name and type, with the
 * index written first when asked.
 */
public void save(String from, String name, String type, boolean withIndex) {
	try {
		if (withIndex)
			writeIndex();
		String target = FileUtil.joinPath(FileUtil.getParentPath(packagePath), FileUtil.addExtension(name, type));
		String zip = FileUtil.changeExtension(target, Zipper.zipExtension);
		new Zipper().zipPath(from, zip);
		FileUtil.deleteFile(target);
		FileUtil.moveFile(zip, target);
		}
	catch (Exception e) {
		throw new IllegalStateException("Unable to write the drill package " + packagePath + " (" + e.getMessage() + ")");
		}
	}

}
