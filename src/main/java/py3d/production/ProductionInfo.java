/*
 * Tracks one production being assembled by the wizard: the Production file it edits, whether it is
 * new, and whether its workspace copy has been built. Each instance gets its own workspace
 * directory, named from its hex hash code, with drills and production subdirectories inside it.
 * reset empties that workspace and buildLists fills it by copying .3dz files. setSettings must run
 * before setProductionFile, createProduction, reset or any path getter, since they all derive the
 * workspace path through settings.
 */
package py3d.production;

import app.swing.TypingLabel;
import app.layout.Production;
import app.license.FileUtil;
import py3d.setup.PathConfig;
import py3d.setup.ProgramStarter;

import java.io.File;

public class ProductionInfo {


	public final static String EXTENSION_PREFIX = "+.";
	private boolean fresh = false;
	private String hashTag;
	private boolean built = false;
	private boolean building = false;

	private Production productionFile;
	private PathConfig settings;

	public ProductionInfo() {
		// For example, a hashCode of 305419896 gives "12345678", so the workspace becomes the lib
		// file "mirrored3DZs.12345678".
		hashTag = Integer.toHexString(this.hashCode());
	}

	public void setSettings(PathConfig paths) {
		this.settings = paths;
	}

	public Production getProductionFile() {
		return productionFile;
	}

	public void setProductionFile(Production productionFile) {
		// Adopting an existing production marks it as not new and, through reset, clears both
		// build flags and the workspace contents.
		this.productionFile = productionFile;
		setNew(false);
		reset();
	}

	public Production createProduction(String dir, String title) {
		// The path is dir, title and ".prod" joined as given, with no separator added between dir
		// and title.
		productionFile = Production.open(dir + title + ".prod", settings.getTempPath());
		setNew(true);
		reset();
		productionFile.setName(title);
		return productionFile;
	}

	public void setNew(boolean flag) {
		fresh = flag;
	}

	public boolean isNew() {
		return fresh;
	}

	public void setBuilding(boolean flag) {
		building = flag;
	}

	public boolean isBuilding() {
		return building;
	}

	private void setBuilt(boolean flag) {
		built = flag;
	}

	public boolean isBuilt() {
		return built;
	}

	public String getWorkspaceDir() {
		return settings.getLibFile("mirrored3DZs." +hashTag) + File.separator;
	}

	public String getDrillsDir() {
		return getWorkspaceDir() + File.separator + "drills" + File.separator;
	}

	public String[] listDrills(String extension) {
		return FileUtil.listFiles(getDrillsDir(), extension);
	}

	public String getProductionDir() {
		return getWorkspaceDir() + File.separator + "production" + File.separator;
	}

	public String[] listProductions(String extension) {
		return FileUtil.listFiles(getProductionDir(), extension);
	}

	/**
	 * Clears both build flags and empties the workspace directory through FileUtil, so a later
	 * buildLists starts without earlier copies.
	 */
	public void reset() {
		setBuilt(false);
		setBuilding(false);
		FileUtil.cleanDirectory(getWorkspaceDir());
	}

	//Copy the drill files and production files used in this production
	//into the workspace directories.
	public void buildLists(ProgramStarter starter, TypingLabel progressLabel) {
		// Drills come from the settings of the starter passed in rather than from the settings
		// field; production files come from the production's working path. Each destination
		// directory is created before its copy loop so copyFile has somewhere to write.
		String srcPath = starter.getSettings().getDrillsPath();
		String destPath = getDrillsDir();
		String prodSrcPath = productionFile.getWorkingPath();
		String prodDestPath = getProductionDir();

		//copy drills
		new File(destPath).mkdirs();
		String[] strList = FileUtil.listFiles(srcPath, ".3dz");
		for (int i = 0; i < strList.length; i++) {
			String filename = strList[i];
			// The label names each file as it is copied, for example "Building lists: a.3dz...".
			progressLabel.setText( "Building lists: " + filename + "...");
			FileUtil.copyFile(srcPath + filename, destPath + filename);
		}

		//copy productions
		new File(prodDestPath).mkdirs();
		strList = FileUtil.listFiles(prodSrcPath, ".3dz");
		for (int i = 0; i < strList.length; i++) {
			String filename = strList[i];
			progressLabel.setText( "Building lists: " + filename + "...");
			FileUtil.copyFile(prodSrcPath + filename, prodDestPath + filename);
		}

		// The production is marked built only after both copy loops finish, and building is
		// cleared at the same time.
		setBuilt(true);
		setBuilding(false);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Title and file name both come from getName, so the file name line is the name plus
		// ".prod". Drill names follow on one line, separated by two spaces. productionFile must be
		// set before this is called.
		sb.append("Title:  " + productionFile.getName() + '\n');
		sb.append("File Name:  " + productionFile.getName() + ".prod" + '\n');
		sb.append("Print Enabled:  " + productionFile.isPrintEnabled() + '\n');
		sb.append("Leader Board Enabled:  " + productionFile.isLeaderBoardEnabled() + '\n');
		String[] drills = productionFile.getFileNames();
		sb.append("Drill Files:  ");
		for (int i = 0; i < drills.length; i++)
			sb.append(drills[i] + "  ");
		return sb.toString();
	}

}
