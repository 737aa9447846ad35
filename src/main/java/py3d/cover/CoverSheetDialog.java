/*
 * Lets the user attach notes to a drill and print a cover sheet followed by up to two pages of
 * notes. The import buttons fill one of the drill's two notes pages from a .txt file chosen
 * through chooseTextFile, and the edit buttons open DocumentOptionsDialog on the same drill. On
 * print, printCover resets the shared print session, adds a cover page, and then adds one page for
 * each non-empty notes page. The cover page is a J2PanelPrinter over the off-screen pagePanel,
 * which holds the drill name and cover notes. The buttons read drill, context and parentFrame, and
 * only the four-argument constructor sets those fields.
 */
package py3d.cover;

import app.layout.DrillDocument;
import app.license.FileUtil;
import app.license.PrinterSettings;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.AlignedFlowLayout;
import com.wildcrest.j2printerworks.J2PanelPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.theater.TheaterView;
import py3d.dialog2.DocumentOptionsDialog;
import py3d.setup.ProgramStarter;

/**** This dialog handles the user interface for entering cover sheet data ****/
public class CoverSheetDialog extends JDialog{

	/**
	 * Holds only the button rows. Its red background from initComponents is replaced by the
	 * context's base colour in the four-argument constructor.
	 */
	private JPanel mainPanel = new JPanel();
	private AntialiasedButton printButton = new AntialiasedButton();
	private AntialiasedButton closeButton = new AntialiasedButton();
	private AntialiasedButton importPage1Button = new AntialiasedButton();
	private AntialiasedButton importPage2Button = new AntialiasedButton();
	private AntialiasedButton editTitleButton = new AntialiasedButton();
	private AntialiasedButton editAuthorButton = new AntialiasedButton();
	/**
	 * Printed page layout. It is never added to the dialog; buildCoverPrinter hands it to
	 * J2PanelPrinter.
	 */
	private JPanel pagePanel = new JPanel();
	private TypingLabel drillNameLabel = new TypingLabel();
	private JPanel titlePanel = new JPanel();
	private AlignedFlowLayout pageLayout = new AlignedFlowLayout();
	private JPanel bottomPanel = new JPanel();
	/**
	 * Refilled by addNoteLines on every print.
	 */
	private JPanel notesPanel = new JPanel();
	private JPanel importButtonPanel = new JPanel();
	private AlignedFlowLayout notesLayout = new AlignedFlowLayout();
	private JPanel actionPanel = new JPanel();
	private AlignedFlowLayout importLayout = new AlignedFlowLayout();
	private AlignedFlowLayout actionLayout = new AlignedFlowLayout();
	private BorderLayout contentLayout = new BorderLayout();
	private BorderLayout dialogLayout = new BorderLayout();

	private JFrame parentFrame;
	/**
	 * Print configuration taken from the context. It is reset once when the dialog is built and
	 * again for each job.
	 */
	private PrinterSettings printSession;
	private DrillDocument drill;
	private ProgramStarter context;

/**
 * Leaves parentFrame, printSession, drill and context null. Only the four-argument constructor
 * sets them.
 */
public CoverSheetDialog(){
	this( null, "", false );
}


/**
 * Builds, packs and centres the dialog. Any exception during the build is printed, which can leave
 * a partly built dialog. The print and close buttons are passed to UiUtils.bindDialogButtons on
 * the root pane.
 */
public CoverSheetDialog( Frame parent, String title, boolean modal){
	super(parent, title, modal);
	try {
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		initComponents();
		pack();
		UiUtils.centerDialogOnFrame(parent, this);
		UiUtils.bindDialogButtons(getRootPane(), printButton, closeButton);
	} catch (Exception e) {
		e.printStackTrace();
	}
}


/***** Builds the dialog for the given drill document.  The print manager  *****/
/***** is taken from the program context and reset for this dialog. ***********/
public CoverSheetDialog( Frame parent, DrillDocument drill, TheaterView theater, ProgramStarter context ){
	// The components are built, packed and centred before the fields below are set. The button
	// listeners read drill, context and parentFrame only when clicked, so this order works.
	this( parent, "Print Cover Sheet", true );

	// File browsers and message boxes are parented to the theater view's frame, not to the parent
	// argument.
	parentFrame = theater.getFrame();
	printSession = context.getConfiguration();
	this.drill = drill;
	this.context = context;

	// Replaces the red background set in initComponents.
	mainPanel.setBackground( context.getDialogs().getBaseColor() );
	printSession.reset();
}

private void initComponents() throws Exception {

	getContentPane().setLayout( dialogLayout );

	mainPanel.setLayout( contentLayout );

	printButton.setFocusPainted( false );
	printButton.setText("Print / Preview");
	printButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			printCover();
		}
	});

	closeButton.setFocusPainted( false );
	closeButton.setText("Close");
	closeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			 // Only hides the dialog; DISPOSE_ON_CLOSE applies to closing the window itself.
			 setVisible( false );
		}
	});

	importPage1Button.setFont(new Font("Tahoma", 0, 10));
	importPage1Button.setFocusPainted( false );
	importPage1Button.setText("Import 1st Page of Notes");
	importPage1Button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			importNotesPage( 1 );
		}
	});

	importPage2Button.setFont(new Font("Tahoma", 0, 10));
	importPage2Button.setFocusPainted( false );
	importPage2Button.setText("Import 2nd Page of Notes");
	importPage2Button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			importNotesPage( 2 );
		}
	});

	editTitleButton.setFont(new Font("Tahoma", 0, 10));
	editTitleButton.setFocusPainted( false );
	editTitleButton.setText("Edit Drill Title");
	editTitleButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			 // Both edit buttons open the same options dialog on the same drill and differ only in
			 // the last argument: 1 here, 0 for the author button.
			 new DocumentOptionsDialog( drill, context, parentFrame, 1 ).setVisible(true);
		}
	});

	editAuthorButton.setFont(new Font("Tahoma", 0, 10));
	editAuthorButton.setFocusPainted( false );
	editAuthorButton.setText("Edit Author Info");
	editAuthorButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			 new DocumentOptionsDialog( drill, context, parentFrame, 0 ).setVisible(true);
		}
	});

	pagePanel.setBackground(Color.white);
	pagePanel.setBounds(new Rectangle(125, 115, 481, 356));
	pagePanel.setLayout(pageLayout);

	drillNameLabel.setFont(new Font("Serif", Font.PLAIN, 32));
	drillNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
	drillNameLabel.setText("Drill Name Here");
	drillNameLabel.setForeground( Color.black );

	titlePanel.setBackground(Color.white);
	// Blank white space above the drill name. The 20-pixel bottomPanel below separates the name
	// from the notes.
	titlePanel.setPreferredSize(new Dimension(471, 130));

	bottomPanel.setBackground(Color.white);
	bottomPanel.setPreferredSize(new Dimension(467, 20));

	notesPanel.setLayout( notesLayout );
	notesPanel.setOpaque( false );

	importButtonPanel.setLayout( importLayout );

	actionPanel.setLayout( actionLayout );
	actionLayout.setAlignment( 2 );

	mainPanel.setBackground( Color.red );
	importButtonPanel.setOpaque( false );
	actionPanel.setOpaque( false );

	// The add order sets the order of the printed page: blank space, drill name, gap, then the
	// notes lines.
	pagePanel.add(titlePanel, null);
	pagePanel.add(drillNameLabel, null);
	pagePanel.add(bottomPanel, null);
	pagePanel.add(notesPanel, null);

	importButtonPanel.add( editTitleButton );
	importButtonPanel.add( editAuthorButton );
	importButtonPanel.add( importPage1Button );
	importButtonPanel.add( importPage2Button );

	actionPanel.add( closeButton );
	actionPanel.add( printButton );

	mainPanel.add( importButtonPanel, BorderLayout.CENTER );
	mainPanel.add( actionPanel, BorderLayout.EAST );

	getContentPane().add( mainPanel, BorderLayout.CENTER );
}

/**
 * Returns the full path, or null when the browser is cancelled, the suffix is not .txt (a message
 * is shown first) or the file does not exist (no message). Only a successful choice stores the
 * directory as the recent "Text" path.
 */
private String chooseTextFile(){
	FileDialog importTextDialog = new FileDialog( parentFrame, "Open Text File:", FileDialog.LOAD );
	TextFileFilter textFileFilter = new TextFileFilter();
	importTextDialog.setFilenameFilter( textFileFilter );

	// Restore the last text directory as the file browser's default
	importTextDialog.setDirectory(context.getAuthorization().getRecentPath("Text", context.getSettings().getUserDocumentsPath() ) );
	importTextDialog.setVisible( true );

	String chosenFile = importTextDialog.getFile();
	if (chosenFile == null) {
		return null;
	}
	// The directory is passed as null because the filter looks only at the filename.
	if (!textFileFilter.accept( null, chosenFile )) {
		JOptionPane.showMessageDialog( parentFrame, textFileFilter.getMessage());
		return null;
	}

	// Check the chosen file before accepting it.
	String importDirectory = importTextDialog.getDirectory();
	String importFilename = chosenFile;
	if (!FileUtil.exists(importDirectory + importFilename)) {
		return null;
	}

	// Remember the chosen directory for the next import.
	context.getAuthorization().setRecentPath("Text", importDirectory );
	return (importDirectory + importFilename);
}

/**
 * Splits the block on '\n' and adds one centred 18-point label per line, empty lines included. The
 * appended newline makes sure the last line is emitted. For example, "A\n\nB" becomes "A\n\nB\n"
 * and yields the labels "A", "", "B". An empty block yields a single empty label.
 */
private void addNoteLines( String block ){
	// Drop the lines of an earlier print so they are not repeated.
	notesPanel.removeAll();

	StringBuffer sb = new StringBuffer( block );
	sb.append('\n');

	int tail = 0;
	int next = 0;
	int max = sb.length();
	while( next < max ){
		if ( sb.charAt(next) == '\n' ){
			String line = sb.substring(tail, next);
			JComponent add = new TypingLabel( line, SwingConstants.CENTER );
			add.setOpaque( false );
			add.setFont( new Font( "SanSerif" , Font.PLAIN, 18 ));
			add.setForeground( Color.black );
			notesPanel.add( add );
			tail = next + 1;
		}
		next++;
	}
}

/**
 * Must run before buildNotesPrinter, because the notes pages take their right header from the
 * drillNameLabel text set here.
 */
private J2PanelPrinter buildCoverPrinter(){
	// Prepare the text in a panel.
	drillNameLabel.setText( drill.getDrillName());
	addNoteLines( drill.getCoverNotes());

	// Link the print document to the panel.
	J2PanelPrinter p = new J2PanelPrinter();
	p.setPanel( pagePanel );
	p.setPageRule( 0 );
	p.clearHeaders();
	p.clearFooters();
	p.setHeaderFont( new Font( "Serif", Font.PLAIN, 9 ));
	p.setCenterHeader(" ");
	p.setFooterFont( new Font( "Serif", Font.PLAIN, 9 ));
	p.setLeftFooter("Designed on Pyware 3D");
	p.setRightFooter( context.getActivation().getLicenseeName());
	return p;
}

/***** Creates another print page for a page of drill notes. *******************/
private J2PanelPrinter buildNotesPrinter( int pageNumber ) {
	// The printer built here is discarded when the page turns out to be empty.
	J2PanelPrinter p = new J2PanelPrinter();

	// Prepare the notes for printing.
	WrappedTextArea component = new WrappedTextArea();
	component.setBorder( null );
	component.setText( drill.getNotesPage( pageNumber ));
	// Returning null tells printCover to skip this page.
	if (component.getText().length() == 0) {
		return null;
	}
	p.setComponent( component );

	// Prepare the page header and footer.
	p.clearHeaders();
	p.clearFooters();
	p.setHeaderFont( new Font( "Serif", Font.PLAIN, 9 ));
	p.setLeftHeader( "Notes" );
	// Relies on buildCoverPrinter having already put the drill name into the label.
	p.setRightHeader( drillNameLabel.getText());
	p.setFooterFont( new Font( "Serif", Font.PLAIN, 9 ));
	p.setLeftFooter("Notes - Page "+ pageNumber );
	p.setRightFooter( context.getActivation().getLicenseeName());
	return p;
}

/***** Builds the cover sheet and notes pages, shows the print dialog and ******/
/***** saves the "Cover" settings when it is confirmed. ************************/
private void printCover(){
	// Build the cover sheet, first page.
	printSession.resetForJob( "Cover Sheet" );

	// The cover page is always added first; notes pages 1 and 2 follow in that order when present.
	J2PanelPrinter p = buildCoverPrinter();
	printSession.addPageable2( p );

	// Attempt to build pages for each set of notes.
	p = buildNotesPrinter( 1 );
	if (p != null) {
		printSession.addPageable2( p );
	}

	p = buildNotesPrinter( 2 );
	if (p != null) {
		printSession.addPageable2( p );
	}

	// The "Cover" settings are loaded after every page has been added and before the dialog is
	// shown.
	printSession.loadSettings( "Cover", PageFormat.PORTRAIT, false );
	printSession.setPrintDialogUsed2( true );

	// Settings are saved only when previewAndConfirm returns true.
	if (printSession.previewAndConfirm( this ))
		printSession.saveSettings("Cover");
}

/**
 * A null path from the chooser, whether from cancel, a wrong suffix or a missing file, offers to
 * clear a non-empty page. Cancelling the browser is therefore also the way to empty a page. A
 * successful read replaces the page text. Any exception shows a message and leaves the page
 * unchanged.
 */
private void importNotesPage( int pageNumber ) {
	String path = chooseTextFile();
	if (path == null) {
		if (drill.getNotesPage( pageNumber ).length() > 0){
			if (JOptionPane.showConfirmDialog( parentFrame, "Remove exisitng text from this page? ", "Import Text", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION)
				drill.setNotesPage( "", pageNumber );
		}
		return;
	}

	// try-with-resources closes the reader even when the read fails.
	try (FileReader reader = new FileReader(new File( path ))) {
		WrappedTextArea importer = new WrappedTextArea();
		importer.setBorder( null );
		// The file is read through a text component, and its resulting text is what gets stored on
		// the drill.
		importer.read( reader, null );
		drill.setNotesPage( importer.getText(), pageNumber );
	} catch (Exception ioe) {
		JOptionPane.showMessageDialog( parentFrame, "Unable to translate this file. ");
	}
}


/***** This is the class that filters only text files when the file browser *****/
/***** is used to select a file for import of text. *****************************/
class TextFileFilter implements FilenameFilter {

	/**
	 * The suffix test ignores case, so "NOTES.TXT" passes. The directory argument is never used.
	 */
	public boolean accept( File directory, String filename ) {
		boolean validFile = false;

		// Verify that file is a text file with the appropriate filename suffix.
		String checkString = filename.toLowerCase();
		if (checkString.endsWith(".txt"))
			validFile = true;
		return validFile;
	}

	public String getMessage(){
		return "The file must be a text file with a suffix of 'txt'.";
	}
}

}
