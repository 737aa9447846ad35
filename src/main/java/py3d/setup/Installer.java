/*
 * Prepares the program at startup: it creates the data folders, offers to copy files from older
 * Windows install folders, fills the theater tool bar according to license flags and plugins,
 * binds menu keys, backs up fonts and resets the temp folders. The constructor takes the license,
 * settings, path config and INI store from the ProgramStarter and builds one MoveFilesDialog that
 * all three legacy-copy methods share. install calls these steps in a fixed order: folders first,
 * so that the copies and later steps find their target folders; then the legacy copies, tool
 * registration, menu keys, the font backup and the temp reset.
 */
package py3d.setup;

import app.license.FileUtil;
import app.license.UiUtils;
import app.theater.DrillMenuBar;
import app.theater.MainFrame;
import app.theater.TheaterView;
import py3d.dialogs.MoveFilesDialog;
import py3d.editor.SplineEditor;
import py3d.prefs.IniSettings;
import py3d.tools.AdjusterTool;
import py3d.tools.ArcTool;
import py3d.tools.ArrowTool;
import py3d.tools.BoxSelectTool;
import py3d.tools.BezierTool;
import py3d.tools.BlockTool;
import py3d.tools.CircleTool;
import py3d.tools.CounterMarchTool;
import py3d.tools.ParadeGateTool;
import py3d.tools.CurveTool;
import py3d.tools.FixedFloatTool;
import py3d.tools.FacingTool;
import py3d.tools.FilledShapeTool;
import py3d.tools.FloorCoverTool;
import py3d.tools.FreeFormTool;
import py3d.tools.GlueTool;
import py3d.tools.KnifeTool2;
import py3d.tools.LabelTool;
import py3d.tools.LassoSelTool;
import py3d.tools.LineTool;
import py3d.tools.FollowLeaderTool;
import py3d.tools.MorphTool;
import py3d.tools.PaceTool;
import py3d.tools.PasteTool;
import py3d.tools.PointTool;
import py3d.tools.PointerTool;
import py3d.tools.PolygonTool;
import py3d.tools.ProfileSelectionTool;
import py3d.tools.PropsTool;
import py3d.tools.PushTool;
import py3d.tools.ResizeTool;
import py3d.tools.RotateTool;
import py3d.tools.SelectionHistoryTool;
import py3d.tools.SequentialPushTool;
import py3d.tools.SetReferenceTool;
import py3d.tools.SpiralTool;
import py3d.tools.SpotlightTool;
import py3d.tools.TextTool;
import py3d.tools.TextTool2;
import py3d.tools.TraditionalTool;
import py3d.tools.TraditionalTool2;
import py3d.tools.SquadStagingTool;
import py3d.tools.TrackTool;
import app.drill.toolbar.ToolBar;

import java.awt.Frame;
import java.io.File;

public class Installer
{
	/**
	 * INI store reached through the settings object; only registerTools reads it, for the
	 * SpotlightToolFirst key.
	 */
	private IniSettings store;
	private Frame frame2;
	private ProgramStarter context;
	/**
	 * License object whose product flags decide whether legacy files are copied and which tools
	 * are registered.
	 */
	private LicenseManager edition2;
	private Settings preferences2;
	private PathConfig paths;
	/**
	 * Shared by all three legacy-copy methods; each reads its choice field right after
	 * setVisible(true) returns.
	 */
	private MoveFilesDialog dialog;

	/**
	* Constructor for the Installer
	*/
	public Installer(Frame frame, ProgramStarter starter)
	{
	this.frame2 = frame;
	this.context = starter;
	edition2 = starter.getActivation();
	preferences2 = starter.getAuthorization();
	paths = starter.getSettings();
	store = preferences2.getIni();
	dialog = new MoveFilesDialog(frame,starter);
	}

	/*
	* Install the Application 
	*/
	public void install(TheaterView theater, DrillMenuBar menuBar, SplineEditor editor)
	{
		// mkdir creates only the last folder level and does nothing if the parent is missing,
		// while mkdirs (used for lib, shortcuts, online mirror and updates) also creates missing
		// parents; neither one fails when the folder already exists.
		new File(paths.getAudioPath()).mkdir();
		new File(paths.getDrillsPath()).mkdir();
		new File(paths.getLibPath()).mkdirs();
		new File(paths.getFloorCoversPath()).mkdir();
		new File(paths.getFontsPath()).mkdir();
		new File(paths.getLayoutsPath()).mkdir();
		new File(paths.getPropsPath()).mkdir();
		new File(paths.getProductionSheetsPath()).mkdir();
		new File(paths.getShortcutsPath()).mkdirs();
		new File(paths.getOnlineMirrorPath()).mkdirs();
		new File(paths.getUpdatesPath()).mkdirs();

		// The three legacy-copy calls each look for a different old install folder and, if the
		// user picks MOVE, copy its folders and set CopyOldInstallFiles to false.
		showSerialNumber();
		buildUpdateUrl();

		copyPywareLegacyFiles();

		// Tools are registered only after the folders exist and any old files have been copied in.
		registerTools(theater,editor,context);

		menuBar.bindMenuKeys();

		// Backs up fonts, then resets the temp folders as the last step.
		isUpdateDue();
		checkOnStartup();
		checkForUpdates();
		canCheck();
	}

	// Copies every non-.txt font file that has no backup yet into the backup folder
	private void isUpdateDue()
	{
	// File names are appended directly to these folder strings, so each path must end with a
	// separator; for example, "a.ttf" is copied from sourceDir + "a.ttf" to backupDir + "a.ttf".
	String sourceDir = context.getSettings().getFontsPath();
	String backupDir= paths.getUserFontsPath();
		
	// If either folder is missing the method returns without doing anything; the backup folder is
	// never created here.
	if (!new File(sourceDir).exists()){
		return;}
	if (!new File(backupDir).exists()){
		return;}
	
	String[] files = FileUtil.listFiles(sourceDir);
	
	if (files.length == 0) {
		return;}

	for(int i=0;i<files.length;i++)
	{
	String name = files[i];
		
	if (FileUtil.hasExtension(name,"txt")) {
		continue;}
		
	// An existing backup is never overwritten, so a changed font that keeps the same name keeps
	// its older backup.
	if (FileUtil.exists(backupDir + name)) {
		continue;}
		
	FileUtil.copyFile(sourceDir + name, backupDir + name);
	}
	}

	private void checkForUpdates()
{
}
	/**
	 * Three temp folders are deleted: one under the lib root, one under the data root and a bare
	 * relative "temp". Only the data-root folder is created again. The roots are joined to "temp"
	 * without a separator, so they must end with one.
	 */
	public void canCheck()
{
// clears the temp folders and recreates the one in the data folder
	FileUtil.deleteDirectory
	(
	context.getSettings().getAppRootLibPath() + "temp");

	FileUtil.deleteDirectory
	(
	context.getSettings().getAppDataRoot() + "temp");

	FileUtil.deleteDirectory("temp");

	new File( context.getSettings().getAppDataRoot()
	+ "temp").mkdirs();
}

	/**
	 * Runs only on non-Mac systems, for an unrestricted license with the standard flag, and only
	 * when the old program's jar is found. If shouldCopyOldInstall agrees, the dialog is shown,
	 * and only a MOVE choice copies the five data folders. Any other choice returns with the setup
	 * flag left unchanged.
	 */
	public void buildUpdateUrl()
{
	if (UiUtils.isMac())
	{
		return;
	}

	if (edition2.isRestricted())
	{
		return;
	}

	if (!(edition2.hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK)))
	{
		return;
	}

	if (!FileUtil.exists("C:/Program Files/py3d/py3d.jar"))
	{
		return;
	}

	if (dialog.shouldCopyOldInstall())
	{
		dialog.setVisible(true);

		if (dialog.choice != MoveFilesDialog.MOVE)
		{
			return;
		}

		FileUtil.copyDirectory
		("C:/Program Files/py3d/Drills", paths.getDrillsPath());

		FileUtil.copyDirectory
		("C:/Program Files/py3d/Layouts", paths.getLayoutsPath());

		FileUtil.copyDirectory
		("C:/Program Files/py3d/Floor Covers", paths.getFloorCoversPath());

		FileUtil.copyDirectory
		("C:/Program Files/py3d/Props", paths.getPropsPath());

		FileUtil.copyDirectory
		("C:/Program Files/py3d/Fonts", paths.getFontsPath());

		// Set only after all five copies have run, so it records that this copy has happened.
		preferences2.setSetupBoolean("CopyOldInstallFiles", false);
	}
}

	/**
	 * Same guard and dialog pattern as the method above, but it checks a different old install
	 * folder for its jar before copying the same five folders.
	 */
	public void copyPywareLegacyFiles()
	{
		if (UiUtils.isMac())
		{
			return;
		}

		if (edition2.isRestricted())
		{
			return;
		}

		if (!(edition2.hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK)))
		{
			return;
		}

		if (!FileUtil.exists("C:/Program Files/Fieldmark 3D Java/py3d.jar"))
		{
			return;
		}

		if (dialog.shouldCopyOldInstall())
		{
			dialog.setVisible(true);

			if (dialog.choice != MoveFilesDialog.MOVE)
			{
				return;
			}

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java/Drills", paths.getDrillsPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java/Layouts", paths.getLayoutsPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java/Floor Covers", paths.getFloorCoversPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java/Props", paths.getPropsPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java/Fonts", paths.getFontsPath());

			preferences2.setSetupBoolean("CopyOldInstallFiles", false);
		}
	}
	/**
	 * Same pattern again, but the marker jar sits under a lib subfolder. This method copies seven
	 * folders, including Audio, and sends the old Profiles folder to the shortcuts path.
	 */
	public void showSerialNumber()
	{
		if (UiUtils.isMac())
		{
			return;
		}

		if (edition2.isRestricted())
		{
			return;
		}

		if (!(edition2.hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK)))
		{
			return;
		}

		if (!FileUtil.exists
		("C:/Program Files/Fieldmark 3D Java Interactive/lib/py3d.jar"))
		{
			return;
		}

		if (dialog.shouldCopyOldInstall())
		{
			dialog.setVisible(true);

			if (dialog.choice != MoveFilesDialog.MOVE)
			{
				return;
			}

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java Interactive/Audio", paths.getAudioPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java Interactive/Drills", paths.getDrillsPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java Interactive/Floor Covers", paths.getFloorCoversPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java Interactive/Fonts", paths.getFontsPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java Interactive/Layouts", paths.getLayoutsPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java Interactive/Profiles", paths.getShortcutsPath());

			FileUtil.copyDirectory
			("C:/Program Files/Fieldmark 3D Java Interactive/Props", paths.getPropsPath());

			preferences2.setSetupBoolean("CopyOldInstallFiles", false);
		}
	}

	public void checkOnStartup()
{
}

	/**
	* Register our Tools, with the Application
	* Tool Bar
	*/
	private void registerTools(TheaterView theater, SplineEditor editor, ProgramStarter starter)
	{
		// The order of the addButton calls is the on-screen order, and startNewLine begins a new
		// row of buttons.
		ToolBar toolBar = theater.getToolBar();

		// With the standard flag, all unconditional and standard tools are added. With the player
		// flag alone, only the selection tools, knife, glue and set-reference are added beyond
		// Pointer and Spotlight.
		boolean standard = edition2.hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK);
		boolean player = edition2.hasProductFlag(LicenseManager.PRODUCT_DRILL_PLAYER);

		// With the default of false, Spotlight follows Pointer; with true, it comes before it.
		// Exactly one Spotlight is added in either case.
		boolean spotlightFirst = store.getBoolean
		("Setup", "SpotlightToolFirst", false);

		if (spotlightFirst)
		{
			toolBar.addButton(new SpotlightTool(theater, editor, starter));
		}

		toolBar.addButton(new PointerTool(theater, editor, starter));

		if (!spotlightFirst)
		{
			toolBar.addButton(new SpotlightTool(theater, editor, starter));
		}

		// On booleans, | evaluates both sides and gives the same result as ||.
		if (standard | player)
		{
			toolBar.addButton(new BoxSelectTool(theater, editor, starter));
		}

		if (standard | player)
		{
			toolBar.addButton(new LassoSelTool(theater, editor, starter));
		}

		if (standard | player)
		{
			toolBar.addButton(new ProfileSelectionTool(theater, editor, starter));
		}

		if (standard | player)
		{
			toolBar.addButton
			(new SelectionHistoryTool(theater, editor, starter));
		}

		// This row break and the next two are unconditional, unlike the break after the movement
		// tools, which needs the standard flag.
		toolBar.startNewLine();

		if (standard | player)
		{
			toolBar.addButton(new KnifeTool2(theater, editor, starter));
		}

		if (standard | player)
		{
			toolBar.addButton(new GlueTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new AdjusterTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new PaceTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new FacingTool(theater, editor, starter));
		}

		if (standard | player)
		{
			toolBar.addButton(new SetReferenceTool(theater, editor, starter));
		}

		toolBar.startNewLine();

		if (standard)
		{
			toolBar.addButton(new PointTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new LineTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new ArcTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new CurveTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new BezierTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new CircleTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new BlockTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new FilledShapeTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new FreeFormTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new PolygonTool(theater, editor, starter));
			toolBar.addButton(new SquadStagingTool(theater, editor, starter));
		}

		// The spiral tool needs both the standard flag and the named plugin to be enabled.
		if (standard && preferences2.isPluginEnabled
		("Classic Spiral Drawing Tool"))
		{
			toolBar.addButton(new SpiralTool(theater, editor, starter));
		}

		toolBar.startNewLine();

		if (standard)
		{
			toolBar.addButton(new PushTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new RotateTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new MorphTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new FollowLeaderTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new ResizeTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new TrackTool(theater, editor, starter));
		}

		// && binds tighter than |, so this reads (standard && interactive) | professional; a
		// professional flag alone adds FixedFloatTool.
		if (standard && edition2.hasProductFlag(LicenseManager.PRODUCT_INTERACTIVE) |
			edition2.hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL))
		{
			toolBar.addButton(new FixedFloatTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.startNewLine();
		}

		// The plugin adds five tools and a row break of their own, after the row break for the
		// movement tools.
		if (standard && preferences2.isPluginEnabled("Traditional Tool Set"))
		{
			toolBar.addButton(new SequentialPushTool(theater, editor, starter));
			toolBar.addButton(new CounterMarchTool(theater, editor, starter));
			toolBar.addButton(new ParadeGateTool(theater, editor, starter));
			toolBar.addButton(new TraditionalTool(theater, editor, starter));
			toolBar.addButton(new TraditionalTool2(theater, editor, starter));

			toolBar.startNewLine();
		}

		if (standard)
		{
			toolBar.addButton(new LabelTool(theater, editor, starter));
		}

		// A basic license gets TextTool in place of TextTool2; a standard license always gets
		// one of the two.
		if (standard)
		{
			if (edition2.hasProductFlag
			(LicenseManager.PRODUCT_BASIC))
			{
				toolBar.addButton(new TextTool(theater, editor, starter));
			}

			else
			{
				toolBar.addButton(new TextTool2(theater, editor, starter));
			}
		}

		if (standard)
		{
			toolBar.addButton(new ArrowTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new PropsTool(theater, editor, starter));
		}

		if (standard)
		{
			toolBar.addButton(new PasteTool(theater, editor, starter));
		}

		// This depends only on the plugin and not on any license flag, so any license can get this
		// button.
		if (preferences2.isPluginEnabled("Floor Covers"))
		{
			toolBar.addButton(new FloorCoverTool(theater, editor, starter));
		}
	}

/**
 * The frame passed to the constructor must be a MainFrame, or this cast throws ClassCastException.
 * UpdateChecker.showSerialNumber calls this after showing the serial number, which leads to the
 * exit confirmation.
 */
public void createUpdateDialog()
{
	((MainFrame)frame2).confirmExit();
}
}
