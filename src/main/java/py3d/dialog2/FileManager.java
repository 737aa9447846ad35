package py3d.dialog2;

import app.license.FileUtil;
import app.drill.board.ColourParser;
import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.layout.PageList;
import app.layout.Production;
import app.swing.TypingLabel;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.production.ProductionDialog;
import py3d.setup.LicenseManager;
import py3d.setup.PathConfig;
import py3d.setup.ProgramStarter;

import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/** This class handles saving and loading files as well as creating a new file.
 */
public class FileManager
{
	private Frame frame;
	private TheaterView window;
	private SplineEditor editor;
	private ProgramStarter app;
	private PathConfig config;
	/**
	 * Passed as the version to every doc.load call here.
	 */
	private int defaultVersion = 6;

	public FileManager(ProgramStarter app, SplineEditor editor)
	{
		this.app = app;
		this.editor = editor;
		this.config = app.getSettings();
	}

	public void setWindow(TheaterView window)
	{
		this.window = window;
		frame = window.getFrame();
	}

	/** asks users if they want to save file changes. yes saves the file, no skips saving.
	 * true - the file was saved or the user said no.
	 * false - the save failed or the user canceled.
	 */
	private boolean promptSave(DrillDocument doc)
	{
		// An unmodified document skips the prompt and counts as saved.
		if(doc.modified == false)
			return true;

		String message;

		if(doc.hasFilePath() == true)
			message = "Save changes for " + doc.getFilePath() + " first?";
		else
			message = "Save changes for the new file first?";

		int result = JOptionPane.showConfirmDialog(frame,
			message,
			"3D File Manager",
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		if(result == JOptionPane.YES_OPTION)  //yes
		{
			//save and if there isn't a problem return true else false
			if(saveOrSaveAs(doc) == true)
				return true;
			else
				return false;
		}

		if(result == JOptionPane.NO_OPTION)  //no
			return true;

		// Both CANCEL_OPTION and CLOSED_OPTION land here, so closing the dialog aborts the same
		// way as Cancel.
		return false;  //cancel or ? was pressed
	}

	private void loadExternalFiles(DrillDocument doc, String directoryPath)
	{
		int result;
		doc.setParentFrame(frame);

		// A result of -1 gives a warning and 2 reloads the floor cover. Any other value does
		// nothing here.
		result = doc.getBoard().locateFile(app.getSettings().getFloorCoversPath(), directoryPath);
		if(result == -1)
		{
			JOptionPane.showMessageDialog(frame,
				"Missing Floor Cover file.  Last known location = " + doc.getBoard().getLastKnownPath(),
				"External File Not Found",
				JOptionPane.WARNING_MESSAGE);
		}
		if(result == 2)
		{
			doc.reloadFloorCover();
		}

		// The audio is looked up even when the floor cover is missing, so the user can get two
		// warnings in a row.
		boolean audioFound = doc.getSync().locateAudio(directoryPath);

		if(audioFound == false)
		{
			JOptionPane.showMessageDialog(frame,
				"Missing Audio file.  Last known location = " + doc.getSync().getFilePath(),
				"External File Not Found",
				JOptionPane.WARNING_MESSAGE);
		}
	}//loadExternalFiles

	/** After the drill file has been loaded into memory, this method
	 * shows the load alerts, optionally refreshes the editor and makes the views visible.
	 */
	private void showLoadWarnings(DrillDocument doc, boolean refreshEditor)
	{
		if(doc.countLocked == true)
			JOptionPane.showMessageDialog(frame, "This file is locked to only load 80 counts.");

		if(doc.hasHiddenPerformers() == true)
		{
			if((JOptionPane.showConfirmDialog(frame,
				"Some performers are hidden. Okay to make them visible?",
				"Show/Hide Performers Function has been used.",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE)) == JOptionPane.YES_OPTION)
			{
				doc.showAllPerformers();
			}
		}

		if(doc.showAuthorInfo == true)
		{
			JOptionPane.showMessageDialog(frame, doc.authorText,
				"Drill File Information",
				JOptionPane.INFORMATION_MESSAGE);
		}

		if (refreshEditor) {
			editor.reset();
		}

		// The views are shown only after every prompt above has been answered.
		window.setViewsVisible(true);
	}//showLoadWarnings

	/** make a new file...
	 */
	public void newFile(DrillDocument doc)
	{
		try
		{
			int maxCounts = 300;

			// Demo licences cap new drills at 80 counts.
			if(app.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_1))
				maxCounts = 80;

			doc.createNew(maxCounts, new ColourParser(app.getSettings().getLayoutFile("default.grd")));
			showLoadWarnings( doc, true );
		}
		catch (IOException e)
		{
			JOptionPane nmOption = new JOptionPane();
			JOptionPane.showMessageDialog(frame,
				"Unable to create a new 3D Drill file.\nGrid Layout:" + app.getSettings().getLayoutFile("default.grd"),
				"3D Startup Error",
				JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean openGridFile(DrillDocument doc)
	{
		ColourParser colours;
		NewDrillDialog dialog = new NewDrillDialog(frame, app);

		//drill path is used for file dialogs
		dialog.showNewDrillDialog(FileUtil.getFileName(doc.getFilePath()));

		// If the dialog was not saved, doc has not been touched yet.
		if(!dialog.isSaved())
			return false;

		try
		{
			colours = (dialog.getChosenFile() == null) ? null : new ColourParser(dialog.getChosenFile());

			//static floor covers need the Floor Covers plug-in
			if(colours != null && colours.hasImage())
			{
				if(app.getAuthorization().isPluginEnabled("Floor Covers") == false)
				{
					JOptionPane.showMessageDialog(frame,
						"This Grid is using a static floor cover and can only be opened if the Floor Cover Plug-in is installed.",
						"File Load Error",
						JOptionPane.ERROR_MESSAGE);

					return false;
				}
			}

			// Continuing uses the current document's floor cover. The plug-in check above still
			// ran on the chosen grid.
			if(dialog.isContinueSelected() == true)
			{
				colours = new ColourParser(doc.getBoard());
			}

			if(colours == null)
				colours = new ColourParser(app.getSettings().getLayoutFile("default.grd"));

			int maxCount = dialog.getMaxCount();

			// Larger requests are clamped to 80 after the user is told.
			if(app.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_1) && maxCount > 80)
			{
				JOptionPane.showMessageDialog(frame, "Demo drill files are limited to 80 counts.");
				maxCount = 80;
			}

			if(dialog.isContinueSelected() == true)
			{
				int startCount = dialog.getStartCount();

				// -1 means the last count, e.g. a 120-count drill continues from count 119.
				if (startCount == -1) {
					startCount = doc.getPageCount()-1;
				}

				if(extendDrill(doc, dialog.getMaxCount(), startCount) == false)
					return false;
			}
			else
			{
				doc.createNew(maxCount, colours);
			}

			// New and continued drills both end up untitled and detached from any drill file and
			// production.
			doc.setFilePath("Untitled");
			doc.setTitle(dialog.getDrillTitle());
			doc.setDrillFile((DrillFile)null);
			doc.setProduction((Production)null);
			doc.applyDefaultView();
			showLoadWarnings( doc, true );
			return true;
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(frame, e.getMessage(),
				"Read Error",
				JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	//=================================================================================
	//FILE IO
	//externally called method
	//=================================================================================
	/** Asks the user to save changes, then shows the new drill dialog.
	 * If the user cancels, it just returns false.
	 */
	public boolean promptAndOpenGrid(DrillDocument doc)
	{
		window.getToolBar().refreshButtons();
		// Editing is cancelled before the save prompt so an open toolbar edit can't outlive the
		// document it belongs to.
		return promptSave(doc) ? openGridFile(doc) : false;
	}

	/** shows the production dialog and opens a drill file from the chosen production.
	 */
	public boolean openDrillFile(DrillDocument doc)
	{
		window.getToolBar().refreshButtons();

		if(promptSave(doc) == false)
		{
			return false;
		}

		String fileName = null;

		//file name to find in the new production
		if(doc.hasFilePath())
			fileName = FileUtil.getFileName(doc.getFilePath());

		//get selected production or create a new one.
		ProductionDialog dialog = new ProductionDialog(frame, app, doc);

		// Only the NEXT mode is shown. A false result leaves the document as it was after the save
		// prompt.
		if(dialog.showDialog(ProductionDialog.NEXT, null))
		{
			try
			{
				Production production = dialog.getProduction();
				DrillFile  file = null;

				//is the current file in the new production?
				if(fileName != null)
					file = production.findDrillFile(fileName);

				//load the first file in the production
				if(file == null)
				{
					fileName = FileUtil.getFileName(production.getEntryPath(0));
					file = production.findDrillFile(fileName);
				}

				//opening a new file so we need to clear the saved flag so we don't get a Save Prompt
				doc.modified = false;

				//set base path to the file path
				doc.setFilePath(file.getPath());

				//set the drill file pointer to the found file
				doc.setDrillFile(file);

				//always set production
				doc.setProduction(production);

				//reopen our NEW file
				return reopenFile(doc);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}

		return false;
	}//openDrillFile

	public boolean openWithMode(DrillDocument doc, boolean useLast)
	{
		window.getToolBar().refreshButtons();

		if(promptSave(doc) == false)
			return false;

		ProductionDialog dialog = new ProductionDialog(frame, app, doc);
		int mode = ProductionDialog.CANCEL;
		if(useLast) mode = ProductionDialog.PREVIOUS;

		Production production = doc.getProduction();  //used also below in setProduction
		String fileName = FileUtil.getFileName(doc.getFilePath());

		if(dialog.showDialog(mode, production) == false)
			return false;
		production = dialog.getProduction();

		try
		{
			// production is the one chosen in the dialog. A null production or file
			// ends in the catch.
			DrillFile  file = production.findDrillFile(fileName);  //null when current open drill not in current production

			//get the first file in the production
			if(file == null)
			{
				fileName = FileUtil.getFileName(production.getEntryPath(0));
				file = production.findDrillFile(fileName);
			}

			//opening a new file so we need to clear the saved flag so we don't get a Save Prompt
			doc.modified = false;

			doc.setFilePath(file.getPath());
			doc.setDrillFile(file);
			doc.setProduction(production);

			return reopenFile(doc);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 *	This shows the Open file dialog and opens the selected drill.
	 */
	public boolean openFromDialog(DrillDocument doc, boolean isEditEnabled, boolean refreshEditor)
	{
		//if we have changes ask user to save them
		if(promptSave(doc) == false)
			return false;
		
		//show our Open File dialog now
		OpenDrillDialog dialog = new OpenDrillDialog(frame, app, isEditEnabled);
		dialog.setVisible(true);
		
		//was a drill selected?
		if(dialog.isAccepted() == false)
			return false;
		
		try
		{
			//if we have a production we need to remove the label
			if(dialog.hasProduction())
				dialog.getProduction().setLabel((TypingLabel)null);
			
			//opening a new file so we need to clear the saved flag so we don't get a Save Prompt
			doc.modified = false;
			
			//show the file now
			return loadFileAt( doc, dialog.getSelectedPath(), dialog.getProduction(), refreshEditor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}//openFromDialog

	/** This opens the file after prompting the user where to open it from
	 */
	public boolean openFile(DrillDocument doc, boolean isEditEnabled)
	{
		return openFromDialog(doc, isEditEnabled, true);
	}

	/** This reloads the drill file from its current path and production.
	 */
	public boolean reopenFile(DrillDocument doc)
	{
		return loadFileAt( doc, doc.getFilePath(), doc.getProduction(), true );
	}

	/** load a file that is already selected. fileName must be the entire path to the file.
	 */
	public boolean loadFile(DrillDocument doc)
	{
		window.setWaitCursor();

		try
		{
			//load the file from disk into memory now
			doc.load(doc.getFilePath(), defaultVersion );

			// External files are looked up relative to the drill's own path.
			loadExternalFiles(doc, doc.getFilePath());

			//prepare the document for display
			doc.prepareDisplay();

			//use the perspective snapshot if enabled, else the default view
			if(app.getAuthorization().getDisplayBoolean("PerspectiveV4", false))
				doc.applyView(window.getPerspectiveSnapshot());
			else
				doc.applyDefaultView();
		}
		catch(Exception e)
		{
			//on error show a message box.
			String causeString = e.toString();
			// Falls back to e.toString() when there is no message.
			if(e.getMessage() != null && !e.getMessage().equals(""))
				causeString = e.getMessage();

			JOptionPane.showMessageDialog(frame,
				"Unable to open file. (" + causeString + ")",
				"File Read Error",
				JOptionPane.ERROR_MESSAGE);

			window.setDefaultCursor();
			return false;
		}

		window.setDefaultCursor();

		//handle warnings
		showLoadWarnings( doc, true );
		return true;
	}

	/**
	 *	This will only attempt to open a file that exists and uses the passed production as the drill container
	 * if a production is passed in.
	 */
	public boolean loadFileAt(DrillDocument doc, String fileToOpen, Production production, boolean refreshEditor)
	{
		//ask user to save doc but if they say cancel we stop and return
		if(promptSave(doc) == false)
			return false;

		//try and find the 3d or 3dj file we want to open
		if(FileUtil.exists(fileToOpen) == false)
		{
			// A missing file returns false with no message, after the save prompt has already been
			// answered.
			return false;
		}

		window.setWaitCursor();

		try
		{
			DrillFile  file = null;

			// A production takes priority: the drill is found by file name. A lone .3dz is opened
			// through a DrillFile in the temp folder. Anything else loads straight from
			// fileToOpen.
			if(production != null)
			{
				file = production.findDrillFile(FileUtil.getFileName(fileToOpen));
			}
			else if(FileUtil.hasExtension(fileToOpen, ".3dz"))
			{
				file = new DrillFile( fileToOpen, config.getTempPath() );
			}

			if(file != null)
			{
				// When a DrillFile was found, the load reads from its path rather than from the
				// path that was passed in.
				fileToOpen = file.getPath();
			}

			//load the file from disk into memory now
			doc.load( fileToOpen, defaultVersion );

			// External files are resolved against the path actually loaded.
			loadExternalFiles(doc, fileToOpen);

			//prepare the document for display
			doc.prepareDisplay();

			//make sure we pass current production and file info to these files.
			//even if its null.
			doc.setProduction(production);
			doc.setDrillFile(file);

			//use the perspective snapshot if enabled, else the default view
			if(app.getAuthorization().getDisplayBoolean("PerspectiveV4", false))
				doc.applyView(window.getPerspectiveSnapshot());
			else
				doc.applyDefaultView();
		}
		catch(Exception e)
		{
			//on error show a message box.
			String causeString = e.toString();
			if(e.getMessage() != null && !e.getMessage().equals(""))
				causeString = e.getMessage();

			JOptionPane.showMessageDialog(frame,
				"Unable to open file. (" + causeString + ")",
				"File Read Error",
				JOptionPane.ERROR_MESSAGE);

			window.setDefaultCursor();
			return false;
		}

		window.setDefaultCursor();

		//handle warnings
		showLoadWarnings( doc, refreshEditor );
		return true;
	}//loadFileAt

	/**
	 * Saves to the document's current path.
	 */
	public boolean saveFile(DrillDocument doc, boolean savingPackage, boolean updateProductionInfo, int version, boolean showWarnings) {
		return saveToPath(doc, doc.getFilePath(), savingPackage, updateProductionInfo, version, showWarnings);
	}
	
	/** maps the requested file version to the format to write, or -1 if the user declined.
	 */
	private int chooseSaveVersion(DrillDocument doc, int version, boolean showWarnings) {
		
		int userSelection;
		// saveVersion starts at -1, so any version other than 4, 5 or 6 comes back as -1 and
		// saveToPath stops before anything is written.
		int saveVersion = -1;
		
		if (version == 4) {
			if (doc.hasOggAudio()) {
				// With warnings off, userSelection stays 0 (YES_OPTION), so the save goes ahead
				// without asking.
				userSelection = 0;
				if (showWarnings) {
					userSelection = JOptionPane.showConfirmDialog(frame,
						"This 3D file is packaged with a High Resolution OGG audio file.\n\n3D v4 users can open the drill on v4.3 or greater.\nFor users on 3D version 1-3, you must use either a WAV or MIDI file.\n\nDo you want to continue?",
						"3D File Versions",
						JOptionPane.YES_NO_OPTION);
				}
				// Version 4 maps to format 1 with OGG audio and to 0 without it. No, or closing
				// the dialog, gives -1.
				saveVersion = (userSelection == 0) ? 1 : -1;
			}else{
				saveVersion = 0;
			}
		}
		
		if (version == 5) {
			// Moving floor covers are checked before OGG audio, so a v5 drill with both writes
			// format 4 and shows only the floor cover prompt.
			if (doc.hasMovingFloorCovers()) {
				userSelection = 0;
				if (showWarnings) {
					userSelection = JOptionPane.showConfirmDialog(frame,
						"This 3D file is includes Moving Floor Covers.\n\n3D v5 users can open the drill on v5.2 or greater.\nDo you want to continue?", 
						"3D File Versions",
						JOptionPane.YES_NO_OPTION);
				}
				// Version 5 maps to 4 with floor covers, 3 with OGG audio and 2 with neither.
				// Declining gives -1.
				saveVersion = (userSelection == 0) ? 4 : -1;
			}else if (doc.hasOggAudio()) {
				userSelection = 0;
				if (showWarnings) {
					userSelection = JOptionPane.showConfirmDialog(frame,
						"This 3D file is packaged with a High Resolution OGG audio file.\n\n3D v5 users can open the drill on v5.1 or greater.\nDo you want to continue?", 
						"3D File Versions",
						JOptionPane.YES_NO_OPTION);
				}
				saveVersion = (userSelection == 0) ? 3 : -1;
			}else{
				saveVersion = 2;
			}
		}
		
		// Version 6 always writes format 6 with no prompt, whatever the document holds.
		if (version == 6) {
			saveVersion = 6;
		}
		
		return saveVersion;
	}
	
	/**
	 *	called when saving a file
	 */
	public boolean saveToPath(DrillDocument doc, String savePath, boolean savingPackage, boolean updateProductionInfo, int version, boolean showWarnings) {
		ProgressMonitor monitor;
		
		if(app.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_3))
		{
			JOptionPane.showMessageDialog(frame, "This demonstration copy of 3D does not save files.");
			return false;
		}

		if(doc.editLocked)
		{
			String s = JOptionPane.showInputDialog(frame, "This drill file is locked from editing. Enter password to save.");
			
			if(doc.checkPassword(s) == false)
			{
				JOptionPane.showMessageDialog(frame, "Save is canceled.");
				return false;
			}
		}

		if (savePath==null) {
			return false;
		}

		if (savePath.equals("")) {
			return false;
		}
		
		// -1 means the version was unknown or a compatibility prompt was declined. Nothing has
		// been written yet at this point.
		int saveVersion = chooseSaveVersion(doc, version, showWarnings);
		if (saveVersion == -1) {
			return false;
		}
		
		// The monitor runs from 0 to 10 and is passed to the write methods for progress.
		monitor = new ProgressMonitor(frame, "Saving", "Writing data...", 0, 10);
		DataOutputStream DOS = null;
		
		try
		{
			window.setWaitCursor();
			// Write out to a temp file first, then move it into place
			String tempPath = "" + app.getSettings().getTempPath() + System.currentTimeMillis() + ".3dj";
			// Both parent folders are created so neither the temp write nor the move fails on a
			// missing folder.
			new File(savePath).getParentFile().mkdirs();
			new File(tempPath).getParentFile().mkdirs(); 
			// The data goes to the temp file first, so if writing throws, the file at savePath is
			// left as it was.
			DOS = new DataOutputStream(new FileOutputStream(tempPath));
			
			//handle playback
			doc.stopPlayback();
			
			//write the requested version
			if(version == 4)
				doc.writeVersion4(DOS, saveVersion, monitor);
			else if(version == 5)
				doc.writeVersion5(DOS, saveVersion, monitor);
			else if(version == 6)
				doc.writeVersion6(DOS, saveVersion, monitor);
			else
				System.out.println("SaveAs Version not available.");
			
			// The stream has to be closed before the move so the temp file is complete on disk.
			DOS.close();
			FileUtil.moveFile(tempPath, savePath);
			
			//the package info is only updated when saving a package or updating production info
			if(doc.isPackage() && (updateProductionInfo | savingPackage))
			{
				DrillFile file = doc.getDrillFile();
				
				file.update(doc);
				
				file.saveIndex(config.getTempPath());
			}
			
			if (doc.isInProduction())
			{
				// The production is saved only on request. saveOrSaveAs passes true and every
				// saveAs branch passes false.
				if(updateProductionInfo)
					doc.getProduction().save();
			}
			
			monitor.close();
			window.setDefaultCursor();
		}
		catch (Exception ex)
		{

			JOptionPane.showMessageDialog(frame,
				"File was not saved successfully.\n(" + ex + ")",
				"File Save Error",
				JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
		finally
		{
			// Runs on the error path too, so the monitor and cursor are reset even when the catch
			// returns early.
			if(DOS != null)
			{
				try { DOS.close(); } catch(IOException e) {}
			}
			monitor.close();
			window.setDefaultCursor();
		}
		
		return true;
	}

	/** saves the drill
	 */
	public boolean saveOrSaveAs(DrillDocument doc) {
		// A document with a path is saved as version 6 with warnings off and both update flags on.
		// Otherwise the Save As dialog picks the version.
		return (doc.hasFilePath()) ? saveToPath(doc, doc.getFilePath(), true, true, 6, false) : saveAs(doc);
	}

	/** saves the drill in the format as shown in the select dialog.
	 */
	public boolean saveAs(DrillDocument doc)
	{
		DrillSaveDialog dialog = new DrillSaveDialog(frame, app, doc);
		dialog.setVisible(true);

		if(!dialog.isConfirmed())
			return false;

		app.getAuthorization().setRecentPath("Drill", dialog.getDirectory());

		String unixDrillPath = dialog.getDrillFilePath();
		String fileName = FileUtil.getFileName(unixDrillPath);

		if((dialog.isPackageSelected() == true) && (doc.isPackage() == true))
		{
			DrillFile file = doc.getDrillFile();
			file.setIncludes(dialog.isAudioIncluded(), dialog.isPropsIncluded(), dialog.isFloorCoverIncluded(),dialog.isFigurinesIncluded());

			//change the doc title before save as
			String title = FileUtil.changeExtension(fileName, ".3dj");
			// The drill is renamed into the package directory with a .3dj extension, e.g.
			// "show.3dz" becomes that directory plus "show.3dj".
			doc.setFilePath(file.getDirectory() + title);

			//update the package with the new drill file name.
			doc.getDrillFile().setDrillPath(unixDrillPath);

			// The package's current drill file is held outside the package folder while the save
			// writes to the new path set above, and put back if the save fails.
			String oldDrillPath = file.getPath();
			String heldDrillPath = config.getTempFile("saveAsDrill.3dj");
			FileUtil.moveFile(oldDrillPath, heldDrillPath);

			if(saveFile(doc, true, false, dialog.getVersion(), true) == false)
			{
				FileUtil.moveFile(heldDrillPath, oldDrillPath);
				return false;
			}

			FileUtil.deleteFile(heldDrillPath);
			return true;
		}
		else if((dialog.isPackageSelected() == true) && (doc.isPackage() == false))
		{
			// A plain drill becomes a package here. The new DrillFile is attached before the path
			// changes.
			DrillFile file = DrillFile.create(unixDrillPath, config.getTempPath());
			file.setIncludes(dialog.isAudioIncluded(), dialog.isPropsIncluded(), dialog.isFloorCoverIncluded(),dialog.isFigurinesIncluded());

			//always 3dj file
			String ext = FileUtil.changeExtension(fileName, ".3dj");

			String drillFilePath = file.getDirectory() + ext;

			//tell the world we are now a package..
			doc.setDrillFile(file);

			//change the doc title before save as
			doc.setFilePath(drillFilePath);

			return saveFile(doc, true, false, dialog.getVersion(), true);
		}
		else if((dialog.isPackageSelected() == false) && (doc.isPackage() == true))
		{
			// The DrillFile stays attached, but with both update flags false saveToPath leaves the
			// package index and the production alone.
			doc.setFilePath(unixDrillPath);
			return saveFile(doc, false, false, dialog.getVersion(), true);
		}
		else// not a package and package not selected
		{
			//just save the file don't touch the package
			doc.setFilePath(unixDrillPath);
			return saveFile(doc, false, false, dialog.getVersion(), true);
		}
	}

	/** Saves the drill to a hold file, runs the save as dialog on it, then reloads the hold file
	 * and restores the original session so the current file stays open for editing.
	 */
	public boolean saveCopy(DrillDocument doc)
	{
		int response = JOptionPane.showConfirmDialog(frame,
			"You are currently editing a file that is in a production.  Therefore, \n"
				+ "this function saves a copy of the currently displayed drill file, \n"
				+ "and then keeps the currently displayed file opened for editing.  \n"
				+ "Okay to continue?",
			"3D File Manager",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);

		if(response != JOptionPane.YES_OPTION)
			return false;

		//need to hold save as path.
		String holdPath = config.getTempFile("saveAsHold.3dj");

		//keep the session
		String originalPath = doc.getFilePath();
		DrillFile originalDrill = doc.getDrillFile();
		Production originalProduction = doc.getProduction();

		//save the session to /holdPath
		if(saveToPath(doc, holdPath, false, false, 6, false) == false)
			return false;

		//remove the session variables...
		doc.setFilePath(null);
		doc.setDrillFile((DrillFile)null);
		doc.setProduction((Production)null);

		//now run the default save as dialog
		saveAs(doc);

		//reload the hold file again
		try
		{
			// The reload runs whether or not saveAs was confirmed, and it replaces whatever path
			// saveAs set.
			doc.load(holdPath, defaultVersion);

			//restore the session
			doc.setFilePath(originalPath);
			doc.setDrillFile(originalDrill);
			doc.setProduction(originalProduction);

			return true;
		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(frame,
				"Unable to reopen the drill after saving a copy. (" + e.getMessage() + ")",
				"File Read Error",
				JOptionPane.ERROR_MESSAGE);
		}

		//the hold file could not be reloaded, so start a new file
		newFile(doc);
		return false;
	}

	public boolean extendDrill(DrillDocument doc, int newCounts, int startCount)
	{
		// Zero or negative counts are rejected before the licence and lock checks.
		if(newCounts <= 0 )
		{
			JOptionPane.showMessageDialog(frame, "Invalid number of counts to extend drill was entered.");
			return false;
		}

		if(app.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_1))
		{
			JOptionPane.showMessageDialog(frame, "This demonstration copy of 3D cannot continue files.");
			return false;
		}

		if(doc.countLocked)
		{
			JOptionPane.showMessageDialog(frame, "This drill file is locked from continuing.");
			return false;
		}

		if(doc.editLocked)
		{
			JOptionPane.showMessageDialog(frame, "This drill file is locked from editing.");
			return false;
		}

		initNewDrill(doc, newCounts, startCount);
		return true;
	}

	private void initNewDrill(DrillDocument doc, int maxCount, int startCount) {
			// The page at startCount becomes page 0 of the extended drill.
			PageList firstPage = doc.getPageList(startCount);
			PageList newFirstPage = new PageList(doc, firstPage);
			doc.setPageList(newFirstPage,0);
			doc.setFilePath("Untitled");
	 		doc.setMaxCount(maxCount);

			//if user doesn't have floor covers, reset the floor cover to the default.
			if(app.getAuthorization().isPluginEnabled("Floor Covers") == false)
				doc.getBoard().resetToDefault();

			// This runs after setMaxCount, so the bound uses the new count total. Every page after
			// 0 is replaced with an empty PageList.
			for (int i=1;i<doc.getPageCount();i++)
			{
					PageList pl = new PageList(doc);
					doc.setPageList(pl,i);
			}

			doc.resetPages();

			//reset every segment on the first page
			PageList pl0 = doc.getPageList(0);
			int numPerformers = pl0.size();
			for (int i = 0; i < numPerformers; i++) {
					pl0.getCell(i).setMode((byte) 1);
			}

			doc.goToCount(0, 1);
			doc.getSync().clear();

			//refresh the editor
			editor.copyPropertiesOf(0, 4);
			editor.saveConstraints(-1);
	}
}
