/*
 * Builds a production on a background thread: the build button starts run, which writes the
 * production's working directory and zips it into a .prod file. run calls the helpers in a fixed
 * order: register the drill files, collect the drill list, write one script per drill, then write
 * the master cast list, the group file and the printing settings, zip, and copy the drills back to
 * the Drills folder. The drill list and the built scripts are handed between these steps in
 * fields, so the order matters. Most failures appear as message dialogs, and the build button is
 * re-enabled when run ends.
 */
package py3d.production;

import app.layout.CastList;
import app.layout.CastMember;
import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.layout.Production;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.Zipper;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ProductionBuilderPanel extends WizardPage implements Runnable {
	private Frame parentFrame;
	private ProgramStarter owner;
	private Thread worker = null;
	/**
	 * buildDrillScripts fills it with one ScriptFile per entry of drillfiles, in the same order,
	 * and writeMasterCastList reads it back.
	 */
	private Vector builtDrills = new Vector();
	/**
	 * run sets it from the production file before buildDrillScripts reads it.
	 */
	private DrillFile drillfiles[];
	private com.gui.swing.layout.AlignedFlowLayout layout = new com.gui.swing.layout.AlignedFlowLayout();
	
	private JPanel buttonPanel = new JPanel();
	private AntialiasedButton buildButton = new AntialiasedButton();
	private TypingLabel statusLabel = new TypingLabel();
	
	private JPanel summaryContainer = new JPanel();
	
	private JPanel summaryPanel = new JPanel();
	private WrappedTextArea summaryArea = new WrappedTextArea();
	private BorderLayout summaryLayout = new BorderLayout();
	private TypingLabel titleLabel = new TypingLabel();

	private Border loweredBorder = BorderFactory.createLoweredBevelBorder();
	private Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
	private Border summaryBorder = BorderFactory.createCompoundBorder(loweredBorder, emptyBorder);
	
	/**
	 * Default constructor
	 */
	public ProductionBuilderPanel() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ProductionBuilderPanel(ProgramStarter owner, AntialiasedButton previousButton, AntialiasedButton nextButton, ProductionInfo production) {
		super(owner, previousButton, nextButton, production);
		
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Initialize the components
	 */
	private void initComponents() throws Exception {
		summaryArea.setBorder(null);
		summaryArea.setOpaque(false);
		
		// The listener only starts the worker thread, so the long build runs off the event thread
		// that delivered the click.
		buildButton.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent event) { 
				ProductionBuilderPanel.this.onBuildClicked (event);
			}
		});
		
		this.setLayout(layout);
		layout.setAlignment(1);
		
		buildButton.setFont(new java.awt.Font("Dialog", 1, 11));
		buildButton.setText("Click here to build the 3D Production");
		
		statusLabel.setFont(new java.awt.Font("Dialog", 1, 11));
		statusLabel.setForeground(Color.red);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(" ");
        
        summaryArea.setBackground(java.awt.Color.lightGray);
        summaryArea.setFont(new java.awt.Font("Dialog", 1, 11));
        summaryArea.setEditable(false);
        summaryArea.setMargin(new Insets(5, 5, 5, 5));
        summaryArea.setText("");
        summaryArea.setLineWrap(true);
        summaryArea.setWrapStyleWord(true);
        
        summaryPanel.setBorder(summaryBorder);
        summaryPanel.setPreferredSize(new Dimension(250, 120));
        summaryPanel.setLayout(summaryLayout);
        
        titleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Production Summary");
        
        summaryContainer.setOpaque(false);
        buttonPanel.setOpaque(false);
        buttonPanel.add(buildButton);
        add(titleLabel);
        add(summaryContainer);
        add(buttonPanel);
        add(statusLabel);
        summaryContainer.add(summaryPanel);
        
        summaryPanel.add(summaryArea, BorderLayout.CENTER);
	}
	
    /**
     * Updates the build button, the navigation buttons and the summary
     */
    void enableNavigation(int state) {
        // Clears any status left by an earlier build, and words the build button according to
        // whether the production is new.
        statusLabel.setText("");
        
        if (production.isNew()) {
        	buildButton.setText("Click Here to Build the New Production");
        } else {
        	buildButton.setText("Click Here to Rebuild the Production");
        }
        
        nextButton.setEnabled(true);
        // Previous stays disabled until run finishes successfully, which enables it and clicks it.
        previousButton.setEnabled(false);
        
        summaryArea.setText(production.toString());
    }
	
    /**
     * Writes the script file of one drill and returns it
     */
	private ScriptFile buildDrillScript(int index, String drillFilePath) throws Exception {
		Production f = production.getProductionFile();
		
		String filename = FileUtil.getFileName(drillFilePath);

		statusLabel.setText("Building 3D Production Simulator script for: " + filename);
		
		DrillDocument pi = new DrillDocument(owner.getAuthorization().buildProperties());
			pi.load (drillFilePath);
		
		ScriptFile s = new ScriptFile(owner.getSettings().getTemplatePath(), drillFilePath);
	
		// The lesson id is the production's first lesson id plus the drill index. For example,
		// first id 100 and index 2 give "102", and the script is saved as drill2.scp in the
		// working path.
		s.writeHeader(pi.getDrillName(), String.valueOf(f.getFirstLessonId() + index), "PROD3D_01.00.00");
		s.insertDescription(pi.getScriptOptions ());
		
			s.replaceText("<ShowName>", f.getName());
			s.replaceText("<DrillName>", pi.getDrillName());
			s.replaceText("<FileName>", filename);
			
		// If leaderboard not included, remove the leader board statement
		if (!f.isLeaderBoardEnabled()) {
			s.replaceText("Leader Board:LDRBRD;", "");
		}
		
		// If printing not included, remove the print statment
		if (!f.isPrintEnabled()) {
			s.replaceText("Print:PRINT;", "");
		}

		// The working path is joined directly to the file name, so it must end with a separator.
		s.saveTo(f.getWorkingPath()
					+ "drill"
					+ index
					+ ".scp");
		return s;
	}

		

	/**
	 * Registers the deleted and the current drill files with the production file.
	 */
	private void registerMediaFiles() throws Exception {
		// Does nothing unless the production is being built; copyFilesToTemp uses the same guard.
		if (!production.isBuilding()) return;
		
		// Get the production file state
		Production f = production.getProductionFile();
		
		f.prepareFileUpdate ();
		
		// Remove the deleted files from the production
		String deletedFiles[] = production.listProductions(".del");
		for (int i=0; i < deletedFiles.length; i++) {
			// The file removed from the production is the .del entry's name with its extension
			// stripped.
			String filename = FileUtil.stripExtension (deletedFiles[i]);
			f.removeFile(filename);
		}
		
		// Add each drill file to the production
		String drillsDirectory = production.getProductionDir();
		String drillFiles[] = production.listProductions(".3dz");
		for (int i=0; i < drillFiles.length; i++) {
			// Drill names are appended directly to the directory, so getProductionDir must return
			// a path that ends in a separator.
			f.addFile(drillsDirectory + drillFiles[i]);
		}
	}
	
	
	/**
	 * Removes the drills moved into the production from the Drills folder and copies the 3dz files of the mirrored Drills directory into it
	 */
	private void copyFilesToTemp () {
		if (!production.isBuilding()) return;
		
		String tempPath = owner.getSettings().getDrillsPath();
		String drillsPath = production.getDrillsDir();
	
		// Erase the deleted files from the Drills folder
		String doomedFiles[] = production.listDrills (".del");
		for (int i=0; i < doomedFiles.length; i++) {
			// Deletion runs before copying, so a drill that is both marked deleted and listed as
			// .3dz is copied back.
			FileUtil.deleteFile(tempPath + FileUtil.stripExtension(doomedFiles[i]));
		}
		
		// Copy each 3dz in the mirrored Drills directory to the Drills folder
		String drillFiles[] = production.listDrills (".3dz");
		for (int i=0; i < drillFiles.length; i++) {
			FileUtil.copyFile(drillsPath + drillFiles[i], tempPath + drillFiles[i]);
		}
	}
	
	
	/**
	 * Creates the script file for each drill
	 */
	private void buildDrillScripts () throws Exception {
		Production f = production.getProductionFile();

		// Delete the old script files from the production directory
		String doomedFiles[] = f.listFiles(".scp");
		// Removing the old scripts first means no script from an earlier build stays in the
		// working path that zipProduction packs.
		for (int i=0; i < doomedFiles.length; i++) {
			File scriptFile = new File(f.getWorkingPath() + doomedFiles[i]);
			scriptFile.delete();
		}
		
		// Cleared so a rebuild does not append to the scripts of the previous run.
		builtDrills.removeAllElements();

		for (int i=0; i < drillfiles.length; i++) {
			// Build the drill script
			builtDrills.add(buildDrillScript (i, drillfiles[i].getPath()));
		}
	}
	
	
	/**
	 * Writes the master cast list of all drills and warns about drills with unnamed places
	 */
	private void writeMasterCastList() throws IOException {
		Production f = production.getProductionFile();
		
		// Create the MasterCastList file
		IniFile mc = new IniFile(f.getWorkingPath()
									+ "masterCastList.ini");
		// Cleared before the save below so that entries from an earlier build are not carried
		// over.
		mc.clear();
		
		StringBuffer skippedPlaces = new StringBuffer();
		
		for (int i=0; i < builtDrills.size(); i++) {
			ScriptFile s = (ScriptFile)builtDrills.elementAt(i);
			DrillDocument pi = new DrillDocument (owner.getAuthorization().buildProperties());
				pi.load(s.label);

			statusLabel.setText("Building Master Cast List for: " + pi.getDrillName());
			
			CastList castList = pi.getCastList();
				
			// Map the lesson id to the drill's file name
			mc.setValue("Files", s.lessonId, FileUtil.getFileName(pi.getFilePath ()));
			
			//  Map the Drill name to the lesson id
			if (pi.hasDrillName()) {
				mc.setValue("Titles", s.lessonId, pi.getDrillName());
			} else {
				mc.setValue("Titles", s.lessonId, FileUtil.getFileName(pi.getFilePath ()));
			}
			
			// Counts only the members that have a name; this count drives the warning below.
			int places = 0;
			
			for (int j=0; j < castList.size (); j++) {
				CastMember cm = castList.getMember(j);
			
				if (cm.hasName()) {
					mc.setValue(":" + s.lessonId, String.valueOf(cm.getId()), cm.getName());
					places = places + 1;
				}
			}
			
			if (castList.size() == 0) {
				skippedPlaces.append("     "
				+ pi.getDrillName()
				+ " has none of its places in the drill named.\n");
			} else {
				// Integer division rounds down: 9 named out of 10 gives 90 and no warning, while
				// 17 out of 19 gives 89 and a warning.
				int percent = (places * 100) / castList.size();
				if (percent < 90) {
					skippedPlaces.append("     "
						+ pi.getDrillName()
						+ " has "
						+ percent
						+ "% of its places in the drill named.\n");
				}
			}
		}
		 
		// Save the master cast list
		mc.save();
		
		// A single dialog lists every drill under the threshold, and it is shown only after the
		// cast list has been saved.
		if (skippedPlaces.length() > 0) {
			skippedPlaces.insert(0, "Warning: In the 3D Performer's Practice Tools, performers find their place in a drill by entering \ntheir name.  The following drill(s) may not have all performers named in the drill's cast list.\n");
			JOptionPane.showMessageDialog (parentFrame, skippedPlaces.toString(), "Production Wizard", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes up to four lines of the production description to the group file
	 */
	private void writeGroupFile() throws IOException {
		String c;
		BufferedWriter bw;

		Production f = production.getProductionFile();
		
		String groupFileName = f.getWorkingPath()
									+ "group.txt";
		bw = new BufferedWriter(new FileWriter(groupFileName));

		c = f.getDescription();
		
		// Make sure the last line is ended with the '\n' character
		if (!c.endsWith("\n")) {
			c = c + '\n';
		}
		
		// Every written line starts with a dot. For example, the description "Act one\nAct two"
		// becomes the lines ".Act one" and ".Act two", and an empty description gives one line
		// holding just a dot.
		StringBuffer sb = new StringBuffer(".");
		int lines = 0;
		boolean keepGoing = true;
		
		for (int i=0; i < c.length() && keepGoing; i++) {
			char b = c.charAt(i);
			if (b == '\n') {
				// The loop stops after the fourth line break, so text beyond four lines is
				// dropped. Text after the last break would also be lost, which is why a trailing
				// break is ensured above.
				keepGoing = (++lines < 4);
				bw.write(sb.toString());
				bw.newLine();
				sb = new StringBuffer(".");
			} else {
				sb.append(b);
			}
		}
		bw.close();

	}
	
	/**
	 * Saves the printing settings to the production file
	 */
	private void writePrintingSettings() throws IOException {
		try {
            Settings settings = owner.getAuthorization();
            Production f = production.getProductionFile();
            String settingNames[] = settings.getPrinterNames();
            
            // Write the printing section
            f.removeSection("Printing");
            for (int i=0; i < settingNames.length; i++) {
            	f.setValue("Printing", settingNames[i], settings.getPrintingString(settingNames[i], null));
            }

            // Commit changes
            if (!f.save()) throw new IOException();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parentFrame, "Unable to create the Production.ini file.", "Error", JOptionPane.ERROR_MESSAGE);
        } 
	}
	
	/**
	 * Zips the production directory into the .prod file
	 */
	private void zipProduction () {
		Production f = production.getProductionFile();
		
		String temp = f.getWorkingPath();
		String toFilename = owner.getSettings().getDrillFile(f.getName());
		String outFile = owner.getSettings().getTempFile (f.getName()) + Zipper.zipExtension;
		String	outProd = toFilename + ".prod";	
	
		try {	
			(new File (outFile)).delete();
		
			Zipper zipper = new Zipper();
				zipper.zipPath (temp, outFile);
				
			FileUtil.deleteFile(outProd);
			if (!new File(outFile).renameTo(new File(outProd))) throw new IOException("Unable to rename " + outFile);
		} catch (Exception ioe) {
			JOptionPane.showMessageDialog(parentFrame, 
				"Unable to create the Production file. ("
				+ outProd
				+ ")", 
				"Zip Error", 
				JOptionPane.ERROR_MESSAGE);
			// Rethrowing after the dialog makes run stop before copyFilesToTemp; run's own handler
			// then shows a second dialog for the build error.
			throw new RuntimeException(ioe);
		}
	}
	
	
	
	 /**
     * @param event ActionEvent
     */
    private void onBuildClicked(ActionEvent event) {
        // The button stays disabled until run ends, so a second click cannot start a concurrent
        // build.
        buildButton.setEnabled(false);
    	
        worker = new Thread (this);
        worker.setName("Production Build");
        worker.start();
    }
	
	
	
	
	
	/**
	 * Builds the production
	 */
	public void run () {
		try {
			// Get the production file
			Production f = production.getProductionFile();
			
			// The Temp section is dropped and the working directory is created before the first
			// save.
			f.removeSection("Temp");
			
			// Make the production directory
			File workingDir = new File(f.getWorkingPath());
			workingDir.mkdirs();
			
			f.save();

			// Compare the drills dir to the Production and add new files
			registerMediaFiles();
						
			// Get the list of drills
			drillfiles = f.getDrillFiles();

			// Write the drill scripts
			buildDrillScripts();
			
			// Runs after the scripts are built because it iterates builtDrills.
			writeMasterCastList ();
			
			writeGroupFile();
			
			writePrintingSettings();
			
			// Zipping comes after every file has been written to the working path, because the
			// whole path is packed.
			zipProduction();
			
			copyFilesToTemp();
			
			// Enabled first because doClick on a disabled button fires no action.
			previousButton.setEnabled(true);
			previousButton.doClick();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, 
					"Unable to build the Production file.  \n" + e.getMessage(),
					"Build Error", 
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		
		
		// Reached after both success and a caught failure, so the button is usable again when the
		// thread ends.
		buildButton.setEnabled(true);
		worker = null;
	}
	
	/**
	 * Supplies the owner used for settings and authorization, and the frame that parents every
	 * dialog; the four-argument constructor does not set these fields.
	 */
	void setOwner (Frame parentFrame, ProgramStarter owner) {
		this.parentFrame =parentFrame;
		this.owner = owner;
	}

	void reset () {
	}
}
