/*
 * Collects drill-book print options in a dialog, then builds one paged book per performer on a
 * worker thread and sends it to a preview, the printer, or a PDF file per performer. The
 * Print/Preview and Save as PDF buttons set pdfMode and start a thread that runs run(). run()
 * builds the performer list and fills a J2FlowPrinter for each performer through
 * printPerformerBook or printDrillPages. The first performer gets the preview, or the folder
 * chooser in PDF mode, and later performers go straight to the printer or to PDF. The worker
 * thread and the nested print listener share printCancelled, printingPerformer, pdfMode and the
 * card panel, and the listener's dialog callbacks decide whether later performers are printed at
 * all. Options are restored by loadSettings at construction and stored by saveSettings only on
 * request.
 */
package py3d.cover;

import app.license.PrinterSettings;
import app.license.UiUtils;
import app.license.FileUtil;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.layout.CastList;
import app.layout.NoteSet;
import app.layout.Cell;
import app.layout.SheetModel;
import app.layout.Production;
import app.layout.DrillDocument;
import app.layout.CastMember;
import game.field.Point2F;
import app.drill.board.BoardImage;
import app.drill.board.MarkerList;
import py3d.cover.panel.CoordinatesPanel;
import py3d.cover.panel.GraphPanel;
import py3d.cover.panel.TitlePanel2;
import py3d.cover.panel.GridPanel;
import py3d.cover.panel.HeaderPanel;
import py3d.dialogs.LargePrintHelpDialog;
import py3d.editor.SplineEditor;
import py3d.setup.Settings;
import py3d.setup.ProgramStarter;
import py3d.setup.LicenseManager;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.PageEject;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements Runnable so the dialog itself is the body of the print thread that the two output
 * buttons start.
 */
public class DrillBookDialog extends JDialog implements Runnable {


	private Frame parentFrame;
	private ProgramStarter appContext;
	private SplineEditor editor;
	/**
	 * Holds the running worker; each output button assigns a new thread here, and run() sets it
	 * back to null when it finishes.
	 */
	private Thread printThread = null;
	/**
	 * Marker size and colour handed to every graph through setMarker; these start as defaults and
	 * are replaced from the display settings in updateControls.
	 */
	private int secondarySize = 2;
	private Color secondaryColor = Color.black;
	private DrillDocument drill = null;
	/**
	 * Every pageable built for the performer being printed, so that disposePrinters can dispose
	 * all of them and empty the list once that performer is done.
	 */
	private Vector printers = new Vector();
	/**
	 * Chosen by the button that started the thread; run() uses it to pick the PDF path or the
	 * preview/print path, and the listener uses it to keep the progress card showing during PDF
	 * output.
	 */
	private boolean pdfMode;
	/**
	 * Folder path joined with the user's base name by chooseOutputFolder; it prefixes every PDF
	 * file name and stays "Untitled" until a folder is chosen.
	 */
	private String baseName = "Untitled";
	/**
	 * These three come from getAuthorization, getActivation and getConfiguration in the full
	 * constructor and stay null with the other constructors.
	 */
	private Settings settings;
	private LicenseManager displayOptions;
	private PrinterSettings printJob;



	//=============================================================================
	// VISUAL COMPONENTS
	//

	private final JPanel mainPanel = new JPanel();
	private final AntialiasedButton printButton = new AntialiasedButton();
	private final JPanel cardPanel = new JPanel();
	private final AntialiasedCheckBox coverCheckBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox mergeCheckBox = new AntialiasedCheckBox();
	private final AntialiasedButton closeButton = new AntialiasedButton();
	/**
	 * Starts true and is set back to true at the start of each run; only the listener's
	 * printDialogOK or a successful folder choice clears it, and while it is true startPrintJob
	 * and savePdfForPerformer return at once and run() stops after the current performer.
	 */
	private boolean printCancelled = true;
	private final JPanel optionsPanel = new JPanel();
	private final com.gui.swing.layout.AlignedFlowLayout optionsLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel sortAreaPanel = new JPanel();
	private final JPanel sortPanel = new JPanel();
	private final GridLayout sortAreaLayout = new GridLayout();
	private final AntialiasedRadioButton originalOrderButton = new AntialiasedRadioButton();
	private final AntialiasedRadioButton nameSortButton = new AntialiasedRadioButton();
	private final com.gui.swing.layout.AlignedFlowLayout sortLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private final AntialiasedRadioButton symbolLabelButton = new AntialiasedRadioButton();
	private final AntialiasedRadioButton labelSymbolButton = new AntialiasedRadioButton();
	private final AntialiasedCheckBox selectedOnlyCheckBox = new AntialiasedCheckBox();
	private final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(168,168,168));
	private final Border sortBorder = new TitledBorder(etchedBorder,"Sort Performers");
	private final Border prefsEtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(168,168,168));
	private final Border prefsBorder = new TitledBorder(prefsEtchedBorder,"Preferences");
	private final TypingLabel coordinateNote = new TypingLabel();
	private final JPanel rightButtonPanel = new JPanel();
	private final JPanel buttonsPanel = new JPanel();
	private final JPanel progressPanel = new JPanel();
	private final BorderLayout buttonsLayout = new BorderLayout();
	private final CardLayout cardLayout = new CardLayout();
	private final TypingLabel progressLabel = new TypingLabel();
	private final BorderLayout progressLayout = new BorderLayout();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final AntialiasedButton problemButton = new AntialiasedButton();
	private final GridLayout buttonGridLayout = new GridLayout();
	private final BorderLayout contentLayout = new BorderLayout();
	private final ButtonGroup sortGroup = new ButtonGroup();
	private final Border buttonBorder = BorderFactory.createEmptyBorder(5,5,5,5);
	private final Border panelBorder = BorderFactory.createEmptyBorder(2,2,2,2);
	private final AntialiasedButton saveDefaultsButton = new AntialiasedButton();
	private final AntialiasedCheckBox symbolsBlackBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox labelsBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox textBox = new AntialiasedCheckBox();
	private final TypingLabel preferencesNote = new TypingLabel();
	private final JPanel overlayPanel = new JPanel();
	private final AntialiasedCheckBox overlayCheckBox = new AntialiasedCheckBox();
	private final AntialiasedRadioButton previousButton = new AntialiasedRadioButton();
	private final AntialiasedRadioButton nextButton = new AntialiasedRadioButton();
	private final com.gui.swing.layout.ColumnLayout overlayLayout = new com.gui.swing.layout.ColumnLayout();
	private final ButtonGroup secondaryGroup = new ButtonGroup();
	private final AntialiasedCheckBox facingCheckBox = new AntialiasedCheckBox();
	private final JPanel iconPanel = new JPanel();
	private final TypingLabel iconLabel = new TypingLabel();
	private final BorderLayout iconLayout = new BorderLayout();
	private final JPanel noteInfoPanel = new JPanel();
	private final TypingLabel noteLine1 = new TypingLabel();
	private final com.gui.swing.layout.AlignedFlowLayout noteLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private final TypingLabel noteLine2 = new TypingLabel();
	private final TypingLabel noteLine3 = new TypingLabel();
	private ImageIcon logoIcon;
	/**
	 * Performer whose job is being spooled; the listener reads it to name the performer in the
	 * progress text.
	 */
	private CastMember printingPerformer = null;
 	/**
 	 * Registered with printJob in the full constructor and removed again on Close or on window
 	 * closing, so events stop reaching a closed dialog.
 	 */
 	private final PrintEventListener printEventListener = new PrintEventListener(this);
	private final AntialiasedButton savePdfButton = new AntialiasedButton();
	private final AntialiasedCheckBox showDialogCheckBox = new AntialiasedCheckBox();

	
	/**
	 * Builds and packs the layout and centres the dialog on its parent; an exception during setup
	 * is printed, and the dialog is still returned.
	 */
	public DrillBookDialog(Frame parent, String title, boolean modal) {
		super(parent,title,modal);
		try {
			parentFrame = parent;

			// Closing the window disposes the dialog; the Close button only hides it.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			this.pack();

			UiUtils.centerDialogOnFrame(parent, this);
			UiUtils.bindDialogButtons(getRootPane(), printButton, closeButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the layout only; drill, editor, printJob and the settings fields stay null, so the
	 * print paths need the four-argument constructor.
	 */
	public DrillBookDialog() {
		this(null,"",false);
	}


	/**
	 * Modal constructor that wires in the document, editor and application context; loadSettings
	 * runs before updateControls, so the selected-only box always ends up in the state set by the
	 * editor's selection.
	 */
	public DrillBookDialog(Frame parent, ProgramStarter appContext, SplineEditor editor,
			  DrillDocument drill) {
		this(parent,"Personalized Drill Book Plug-in",true);

		this.drill = drill;
		this.appContext = appContext;
		this.printJob = appContext.getConfiguration();
		this.editor = editor;
		this.settings = appContext.getAuthorization();
		this.displayOptions = appContext.getActivation();
	
		// The logo is loaded here, after initComponents, so the setIcon call during layout got a
		// null icon and the label is set again on the next line.
		logoIcon = new ImageIcon(appContext.getSettings().getImageFile("logo.3d.ppt.100x64.png"));
		iconLabel.setIcon(logoIcon);
		// Replaces the red background set in initComponents.
		mainPanel.setBackground(appContext.getDialogs().getBaseColor());
		savePdfButton.setVisible(true);
		printJob.addPrintListener(printEventListener);

		loadSettings();
		updateControls();
	}


	/**
	 * Styles each control and assembles the panels; the card panel holds a "progress" card and a
	 * "buttons" card that run() and the listener switch between.
	 */
	private void initComponents() throws Exception {

		// pack() in the constructor later resizes the dialog to the preferred sizes, replacing
		// this size.
		setSize(new Dimension(888, 552));
		getContentPane().setLayout(contentLayout);
		mainPanel.setLayout(mainLayout);
		coverCheckBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		coverCheckBox.setOpaque(false);
		coverCheckBox.setFocusPainted(false);
		coverCheckBox.setText("Include Drill Book Cover.");
		mergeCheckBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		mergeCheckBox.setOpaque(false);
		mergeCheckBox.setFocusPainted(false);
		mergeCheckBox.setText("Include all drills of this production.");
		closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		closeButton.setPreferredSize(new Dimension(120, 28));
		closeButton.setFocusPainted(false);
		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCloseClicked(evt);
			}
		});
		optionsPanel.setLayout(optionsLayout);
		sortAreaPanel.setLayout(sortAreaLayout);
		originalOrderButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		originalOrderButton.setOpaque(false);
		originalOrderButton.setFocusPainted(false);
		originalOrderButton.setText("Original Entry Order");
		nameSortButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		nameSortButton.setOpaque(false);
		nameSortButton.setFocusPainted(false);
		nameSortButton.setText("Name");
		sortPanel.setLayout(sortLayout);
		symbolLabelButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		symbolLabelButton.setOpaque(false);
		symbolLabelButton.setFocusPainted(false);
		symbolLabelButton.setText("Symbol and Label");
		labelSymbolButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		labelSymbolButton.setOpaque(false);
		labelSymbolButton.setFocusPainted(false);
		labelSymbolButton.setText("Label and Symbol");
		selectedOnlyCheckBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		selectedOnlyCheckBox.setOpaque(false);
		selectedOnlyCheckBox.setFocusPainted(false);
		selectedOnlyCheckBox.setText("Print only selected positions.");
		sortPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
		sortPanel.setBorder(sortBorder);
		sortPanel.setOpaque(false);
		optionsPanel.setBorder(prefsBorder);
		optionsPanel.setOpaque(false);
		coordinateNote.setFont(new Font("Tahoma", Font.PLAIN, 9));
		coordinateNote.setText("Coordinate step resolution and grid terminology");
		cardPanel.setLayout(cardLayout);
		sortLayout.setVgap(0);
		buttonsPanel.setLayout(buttonsLayout);
		progressLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		progressLabel.setForeground(Color.red);
		progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		progressLabel.setText("progress...");
		progressPanel.setLayout(progressLayout);
		progressPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
		progressPanel.setOpaque(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCancelClicked(evt);
			}
		});
		problemButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		problemButton.setText(" Print Problem?  ");
		problemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onProblemClicked(evt);
			}
		});
		rightButtonPanel.setLayout(buttonGridLayout);
		// In the full constructor this colour is overwritten by the application's base colour.
		mainPanel.setBackground(Color.red);
		mainPanel.setBorder(buttonBorder);
		cardPanel.setBorder(panelBorder);
		saveDefaultsButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		saveDefaultsButton.setPreferredSize(new Dimension(125, 23));
		saveDefaultsButton.setText("Save as Default");
		saveDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSaveDefaultsClicked(evt);
			}
		});
		symbolsBlackBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		symbolsBlackBox.setOpaque(false);
		symbolsBlackBox.setFocusPainted(false);
		symbolsBlackBox.setText("Print all performers black.");
		labelsBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		labelsBox.setOpaque(false);
		labelsBox.setFocusPainted(false);
		labelsBox.setText("Print each performers label.");
		textBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		textBox.setOpaque(false);
		textBox.setFocusPainted(false);
		textBox.setText("Print text.");
		optionsLayout.setVgap(0);
		preferencesNote.setFont(new Font("Dialog", Font.PLAIN, 9));
		preferencesNote.setText("preferences are found in the Print Coordinates window.");
		overlayCheckBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		overlayCheckBox.setOpaque(false);
		overlayCheckBox.setText("Overlay set: ");
		previousButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		previousButton.setOpaque(false);
		previousButton.setText("Previous");
		nextButton.setFont(new Font("Dialog", Font.PLAIN, 9));
		nextButton.setOpaque(false);
		nextButton.setText("Next");
		overlayPanel.setLayout(overlayLayout);
		facingCheckBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		facingCheckBox.setOpaque(false);
		facingCheckBox.setFocusPainted(false);
		facingCheckBox.setText("Print facing.");
		iconLabel.setIcon(logoIcon);
		iconPanel.setLayout(iconLayout);
		iconPanel.setBorder(BorderFactory.createEtchedBorder());
		iconPanel.setOpaque(false);
		noteLine1.setText("This plug-in is a module from 3D Performer's Practice Tools.  With the Performer's Practice Tools, performers can download ");
		noteLine2.setText("and print their personal drill book on their home computer.  Similarly, with this plug-in, the same Personalized Drill Books");
		noteInfoPanel.setLayout(noteLayout);
		noteLine3.setText("are printed except all performers (or a selection) can be printed at one time.");
		noteInfoPanel.setBackground(Color.orange);
		noteInfoPanel.setOpaque(false);
		noteLayout.setAlignment(FlowLayout.CENTER);
		noteLayout.setHgap(10);
		noteLayout.setVgap(0);
		savePdfButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		savePdfButton.setText("Save as PDF");
		savePdfButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSavePdfClicked(evt);
			}
		});
		showDialogCheckBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		showDialogCheckBox.setOpaque(false);
		showDialogCheckBox.setText("Show Print dialog between each performer. (Useful for PDF files)");
		showDialogCheckBox.setFocusPainted(false);
		sortAreaPanel.setOpaque(false);
		overlayPanel.setOpaque(false);
		buttonsPanel.setOpaque(false);
		rightButtonPanel.setOpaque(false);


		//add components

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		printButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		printButton.setFocusPainted(false);
		printButton.setText("Print / Preview");
		printButton.setPreferredSize(new Dimension(120, 28));
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onPrintPreviewClicked(evt);
			}
		});
		cardPanel.setOpaque(false);
		rightButtonPanel.add(saveDefaultsButton, null);
		rightButtonPanel.add(savePdfButton, null);
		rightButtonPanel.add(printButton, null);
		rightButtonPanel.add(closeButton, null);
		// The card names must match the strings passed to cardLayout.show everywhere else in this
		// class.
		cardPanel.add(progressPanel, "progress");
		sortAreaPanel.add(optionsPanel, null);
		sortAreaPanel.add(sortPanel, null);
		sortPanel.add(originalOrderButton, null);
		sortPanel.add(nameSortButton, null);
		sortPanel.add(symbolLabelButton, null);
		sortPanel.add(labelSymbolButton, null);
		mainPanel.add(iconPanel, BorderLayout.NORTH);
		optionsPanel.add(selectedOnlyCheckBox, null);
		optionsPanel.add(coverCheckBox, null);
		optionsPanel.add(mergeCheckBox, null);
		optionsPanel.add(symbolsBlackBox, null);
		optionsPanel.add(labelsBox, null);
		optionsPanel.add(textBox, null);
		optionsPanel.add(facingCheckBox, null);
		optionsPanel.add(overlayPanel, null);
		overlayPanel.add(overlayCheckBox, null);
		optionsPanel.add(showDialogCheckBox, null);
		overlayPanel.add(previousButton, null);
		overlayPanel.add(nextButton, null);
		optionsPanel.add(coordinateNote, null);
		optionsPanel.add(preferencesNote, null);
		mainPanel.add(cardPanel, BorderLayout.SOUTH);
		mainPanel.add(sortAreaPanel, BorderLayout.CENTER);
		cardPanel.add(buttonsPanel, "buttons");
		progressPanel.add(progressLabel, BorderLayout.CENTER);
		progressPanel.add(cancelButton, BorderLayout.EAST);
		buttonsPanel.add(problemButton, BorderLayout.WEST);
		buttonsPanel.add(rightButtonPanel, BorderLayout.EAST);
		// The group keeps the four sort choices exclusive; a stored sort value that matches none
		// of them leaves all four unselected, and applySortOrder then leaves the list in selection
		// order.
		sortGroup.add(originalOrderButton);
		sortGroup.add(nameSortButton);
		sortGroup.add(symbolLabelButton);
		sortGroup.add(labelSymbolButton);
		// Previous and Next are exclusive and choose which neighbouring set findOverlayPartner
		// returns.
		secondaryGroup.add(previousButton);
		secondaryGroup.add(nextButton);
		iconPanel.add(noteInfoPanel, BorderLayout.CENTER);
		noteInfoPanel.add(noteLine1, null);
		noteInfoPanel.add(noteLine2, null);
		iconPanel.add(iconLabel, BorderLayout.WEST);
		noteInfoPanel.add(noteLine3, null);

	}


  /**
   * Override processWindowEvent to check for a window close.
   */
  protected void processWindowEvent(WindowEvent e) {
    // The superclass handles the event first; on closing, the listener is unregistered, as it also
    // is on Close.
    super.processWindowEvent(e);

    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
		 printJob.removePrintListener(printEventListener);
    }
  }



  /**
   * Offers "selected only" only when the editor has a selection, ticked by default; otherwise the
   * box is cleared and disabled, and run() ignores a disabled box.
   */
  private void updateControls() {
	  //if user has selected some performers, allow printing only the selected performers
	  if((editor.selectedNodes.size() > 0)) {
		  selectedOnlyCheckBox.setEnabled(true);
		  selectedOnlyCheckBox.setSelected(true);   //user choice default
	  } else {
		  selectedOnlyCheckBox.setSelected(false);
		  selectedOnlyCheckBox.setEnabled(false);
	  }

	  //get override Settings
	  secondarySize = settings.getDisplayInt("SecondarySize", secondarySize);
	  // Both overrides fall back to the current field values when the display settings hold no
	  // entry.
	  secondaryColor = settings.getDisplayColor("SecondaryColor", secondaryColor);
	  cardLayout.show(cardPanel, "buttons");
	  // A locked drill disables both output buttons, so neither can start the print thread.
	  printButton.setEnabled(!drill.locked);
	  savePdfButton.setEnabled(!drill.locked);
  }
	
	
  /**
   * Writes each option under its own key; the sort choice is stored as one of four strings that
   * loadSettings compares against, and flushSettings persists the batch.
   */
  private void saveSettings() {
	  Settings settings = appContext.getAuthorization();
	  settings.setPrintingBoolean("DrillBookCover", coverCheckBox.isSelected());
	  settings.setPrintingBoolean("DrillBookMerge", mergeCheckBox.isSelected());
	  if(labelSymbolButton.isSelected()) settings.setPrintingString("DrillBookSort", "label.symbol");
	  if(symbolLabelButton.isSelected()) settings.setPrintingString("DrillBookSort", "symbol.label");
	  if(nameSortButton.isSelected()) settings.setPrintingString("DrillBookSort", "name.symbol.label");
	  if(originalOrderButton.isSelected()) settings.setPrintingString("DrillBookSort", "id");
	  settings.setPrintingBoolean("SymbolsBlack", symbolsBlackBox.isSelected());
	  settings.setPrintingBoolean("Labels", labelsBox.isSelected());
		settings.setPrintingBoolean("Text", textBox.isSelected());
		settings.setPrintingBoolean("Facing", facingCheckBox.isSelected());
		settings.setPrintingBoolean("Overlay", overlayCheckBox.isSelected());
	  
	  // Any state other than Next, including neither being selected, is saved as "previous".
	  if(nextButton.isSelected()) {
		  settings.setPrintingString("Secondary", "next");
	  } else {
		  settings.setPrintingString("Secondary", "previous");
	  }
	  settings.flushSettings();
  }
	
  
  /**
   * Every boolean option defaults to true, the sort defaults to "label.symbol", and the secondary
   * set defaults to "next".
   */
  private void loadSettings() {
	  Settings settings = appContext.getAuthorization();
	  coverCheckBox.setSelected(settings.getPrintingBoolean("DrillBookCover", true));
	  mergeCheckBox.setSelected(settings.getPrintingBoolean("DrillBookMerge", true));
	  String sort = settings.getPrintingString("DrillBookSort", "label.symbol");
	  
	  if(sort.equals("label.symbol")) labelSymbolButton.setSelected(true);
	  if(sort.equals("symbol.label")) symbolLabelButton.setSelected(true);
	  if(sort.equals("name.symbol.label")) nameSortButton.setSelected(true);
	  if(sort.equals("id")) originalOrderButton.setSelected(true);
	  symbolsBlackBox.setSelected(settings.getPrintingBoolean("SymbolsBlack", true));
	  labelsBox.setSelected(settings.getPrintingBoolean("Labels", true));
	  textBox.setSelected(settings.getPrintingBoolean("Text", true));
		facingCheckBox.setSelected(settings.getPrintingBoolean("Facing", true));
		overlayCheckBox.setSelected(settings.getPrintingBoolean("Overlay", true));
	  // Compared without regard to case; any stored value other than "next" selects Previous.
	  if(settings.getPrintingString("Secondary", "next").equalsIgnoreCase("next")) {
		  nextButton.setSelected(true);
	  } else {
		  previousButton.setSelected(true);
	  }
  }
	
  
  /**
   * Steps back one index and recurses past subsets. For example, with sets [A, sub, sub, B] and
   * from = 3 it checks 2, then 1, then 0 and returns A; it returns null when no non-subset lies
   * before from.
   */
  private NoteSet findPreviousPerformer(SheetModel sheets, int from) {
	  from--;
	  if(from < 0) return null;
	  if(sheets.getNote(from).isSubSet()) return findPreviousPerformer(sheets, from);
    return sheets.getNote(from);
  }
	

  /**
   * Mirror of findPreviousPerformer going forward; it returns null once the index reaches
   * sheets.size().
   */
  private NoteSet findNextPerformer(SheetModel sheets, int from) {
	  from++;
	  if(from >= sheets.size()) return null;
	  if(sheets.getNote(from).isSubSet()) return findNextPerformer(sheets, from);
    return sheets.getNote(from);
  }
	

	/**
	 * Figure out how big the set graphic needs to be.
	 */
	private void positionPrintArea(DrillDocument drill, CastMember mine, BoardImage board, float factor, int index) {
		// The scaled size is round(baseSize × factor), so a base of 900 at 0.25 gives 225. The
		// view is centred on the member's rounded position on that sheet, or on the origin when
		// the member has no cell there. A factor of 0 resets the offset to the origin.
		board.setScaledSize(Math.round(board.baseSize * factor));
		Cell cell = drill.getPageList(index).findCell(mine.getId());
		int x = (cell == null) ? 0 : Math.round(cell.position.x);
		int y = (cell == null) ? 0 : Math.round(cell.position.y);
		if(factor == 0) {
			board.setOrigin(0,0);
		} else {
			board.setOrigin(x, y);
		}
	}
	
	

	/**
	 * Gathers the member's positions from previous.count through current.count, then from
	 * current.count through next.count, both inclusive, skipping sheets where the member has no
	 * cell. With counts 4, 7 and 9 it reads pages 4–7 and then 7–9, so page 7 is added twice. A
	 * null neighbour drops that leg, and two null neighbours give an empty array.
	 */
	private Point2F[] collectPerformerPoints(DrillDocument drill, CastMember me, NoteSet previous, NoteSet current, NoteSet next) {
		Vector cells = new Vector();

		if(previous != null) {
			for(int i = previous.count; i <= current.count; i++) {
				Cell cell = drill.getPageList(i).findCell(me.getId());
				if(cell != null) cells.add(cell.position);
			}
		}
		if(next != null) {
			for(int i = current.count; i <= next.count; i++) {
				Cell cell = drill.getPageList(i).findCell(me.getId());
				if(cell != null) cells.add(cell.position);
			}
		}
		Point2F[] line = new Point2F[cells.size()];
		cells.copyInto(line);
		return line;
	}


	/**
	 * Used for the first performer in print mode: it sets up a landscape job with the print dialog
	 * enabled and shows the preview. Settings are saved under the job name only when the user
	 * confirms, and the listener's printDialogOK/Canceled callbacks set printCancelled for the
	 * performers that follow.
	 */
	private void showPrintPreview(J2Pageable pageable, String job, CastMember me) {
		printJob.resetForJob("3D Drill Book for " + me);
		printJob.addPageable2(pageable);
		printJob.setPreviewScale(1.0);
		printJob.setSeparateThread(false);
		printJob.loadSettings(job, PageFormat.LANDSCAPE, true);
		printJob.setPrintDialogUsed2(true);
		if(printJob.previewAndConfirm(this)) {
			printJob.saveSettings(job);
		}
	}


	/**
	 * Used for every performer after the first in print mode; it does nothing once printing is
	 * cancelled, and it shows the print dialog only when the user ticked the box for that.
	 */
	private void startPrintJob(J2Pageable pageable, String job, CastMember me) {
		if (printCancelled) return;
		// Recorded before printing starts so the listener's pageStart can name the performer in
		// the progress text.
		printingPerformer = me;
		printJob.resetForJob("3D Drill Book for " + me);
		printJob.reset();
		printJob.addPageable2(pageable);
		printJob.setPreviewScale(1.0);
		printJob.setSeparateThread(false);
		printJob.loadSettings(job, PageFormat.LANDSCAPE, true);
		printJob.setPrintDialogUsed2(showDialogCheckBox.isSelected());
		 printJob.startPrint();
	}



	/**
	 * Create the performer's path panel, zoomed in on the current set.
	 * @param drill DrillDocument for the model.
	 * @param me CastMember we are printing a set for.
	 * @param previous previous performer set, or null.
	 * @param current the set being printed.
	 * @param next next performer set, or null.
	 * @return GraphPanel with the graphics component.
	 */
	private GraphPanel createPerformerPanel(DrillDocument drill, CastMember me,
				NoteSet previous, NoteSet current, NoteSet next) {
		// The set's count serves as the sheet index for the graph and for centring the view.
		int index = current.count;

		// Both graph panels use the same fixed 900 × 513 size, which also sizes the board image.
		Dimension size = new Dimension(900,513);

		BoardImage editorBoard = new BoardImage(appContext.getSettings().getLayoutFile("default.grd"));
		editorBoard.setBoardSize(size.width,size.height);
		MarkerList markers = new MarkerList(getToolkit(),editorBoard);
		markers.setSheet(drill.getBoard());
		// Zooms to a quarter of the base size, centred on the member's position on this sheet.
		positionPrintArea(drill,me,editorBoard,0.25f, index);
		if(drill.getBoard().hasImage()) {
			markers.setBackgroundImage(getToolkit().createImage(drill.getBoard().getImageBytes()),
				new MediaTracker(this));
	  	} else {
			  markers.clearBackground();
	  	}
		markers.setCellSize(1,1);
	  GraphPanel graph = new GraphPanel(drill, index, -1, 0, false);
		graph.setSize(size.width,size.height);
		graph.setPreferredSize(new Dimension(size.width,size.height));
		graph.setVisible(true);
		graph.setOverlay(markers);
		graph.setShowLabels(labelsBox.isSelected());
		graph.setMirrored(true);
		graph.setColored(symbolsBlackBox.isSelected());
		graph.setShowLines(false);
		graph.setShowLines(false);
		graph.setMarker(secondaryColor,secondarySize);
		// Drawn at twice the scale of the drill panel, which uses 1.
		graph.setScale(2f);
		//free up memory
		drill.release();
		markers.flush();

		// The path runs from the previous set through this one to the next, as collected by
		// collectPerformerPoints.
		graph.setPath(collectPerformerPoints(drill,me,previous,current,next));
		graph.selectItem(me.getId());
		return graph;
	}


	/**
	 * Create a scaled drill panel.
	 */
	private GraphPanel createDrillPanel(DrillDocument drill, CastMember me, NoteSet set, NoteSet partner) {
		// An overlay of -1 means none; a partner is overlaid only when it exists and sits on a
		// different sheet. For example, set.count 5 with partner.count 6 gives an overlay of 6.
		short entryId = set.entry;
		int index = set.count;
		int overlay = -1;
		if((partner != null) && (partner.count != set.count)) overlay = partner.count;

		Dimension size = new Dimension(900,513);

		BoardImage editorBoard = new BoardImage(appContext.getSettings().getLayoutFile("default.grd"));
		editorBoard.setBoardSize(size.width,size.height);
		MarkerList markers = new MarkerList(getToolkit(),editorBoard);
		markers.setSheet(drill.getBoard());
		// This board uses a zoom of 1.5, unlike the performer panel, which is positioned by
		// positionPrintArea.
		markers.setZoom(1.5f);
		if(drill.getBoard().hasImage()) {
			markers.setBackgroundImage(getToolkit().createImage(drill.getBoard().getImageBytes()), new MediaTracker(this));
		} else {
			markers.clearBackground();
		}
		markers.setCellSize(1,1);
	  // Passes the licence restriction flag that also caps the sets printed in printDrillPages.
	  GraphPanel graph = new GraphPanel(drill, index, overlay, entryId, displayOptions.isRestrictedFlag(LicenseManager.RESTRICTION_0));
		graph.setSize(size.width,size.height);
		graph.setPreferredSize(new Dimension(size.width,size.height));
		graph.setVisible(true);
		graph.setOverlay(markers);
		graph.setShowLabels(false);
		graph.setMirrored(true);
		graph.setColored(symbolsBlackBox.isSelected());
		// The text option drives setShowLines here, and the facing option drives setShowMarkers.
		graph.setShowLines(textBox.isSelected());
    graph.setShowMarkers(facingCheckBox.isSelected());
    graph.setMarker(secondaryColor,secondarySize);
		graph.setScale(1f);

		//free up memory
		drill.release();
		markers.flush();

		graph.selectItem(me.getId());
		return graph;
	}

 


	/**
	 * Adds a one-page notice, a header and then a spacer, ending with a page eject; the page is
	 * kept in printers so that it is disposed later.
	 */
	private void addMessagePage(DrillDocument drill, String message, J2FlowPrinter book) {
		GridPanel gridPanel = new GridPanel();
		gridPanel.addPanel(new HeaderPanel(drill, message));
		gridPanel.addSpacer();
		J2PanelPrinter page = new J2PanelPrinter();
		printers.add(page);
		page.setPanel(gridPanel);
		book.addFlowable(page);
		book.addFlowable(new PageEject());
	}
	
	
	
	/**
	 * Returns null unless the overlay option is ticked and the set's kind is not KIND_NONE;
	 * otherwise it returns the next or previous non-subset set, as the radio buttons choose.
	 */
	private NoteSet findOverlayPartner(SheetModel sheets, int index) {
		if(!overlayCheckBox.isSelected()) return null;
		if(sheets.getNote(index).kind == NoteSet.KIND_NONE) return null;
		if(nextButton.isSelected()) {
			return findNextPerformer(sheets, index);
		} else {
			return findPreviousPerformer(sheets, index);
		}
	}
	
	  
  /**
   * Lays out two panels per page: the optional cover header counts as the first panel, and each
   * non-subset set adds one coordinates panel holding a drill graph and a path graph.
   */
  private void printDrillPages(DrillDocument drill, CastMember me, J2FlowPrinter book) {
	  drill.prepare();
  	SheetModel sheets = drill.getTimeline();
 		GridPanel gridPanel = new GridPanel();
	  if(coverCheckBox.isSelected())gridPanel.addPanel(new HeaderPanel(drill, me));

		// Neighbours are computed for every index, subsets included, although only non-subsets use
		// them.
		int limit = sheets.size();
  	for(int i = 0; i < limit; i++) {
  		NoteSet set = sheets.getNote(i);
		if(displayOptions.isRestrictedFlag(LicenseManager.RESTRICTION_0)) {
			//restricted: sets past index 80 are not printed
			if(set.count > 80) break;
		}
		NoteSet previousSet = findPreviousPerformer(sheets,i);
  		NoteSet nextSet = findNextPerformer(sheets,i);

			// Subsets add no panel but still reach the page-break check below, so reaching the
			// last index still flushes a partly filled page.
			if(!set.isSubSet()) {
				CoordinatesPanel coordinates = new CoordinatesPanel(appContext, drill, me, i);

				coordinates.addCoverPanel(0, createDrillPanel(drill, me, set, findOverlayPartner(sheets, i)));
				GraphPanel coverPanel = createPerformerPanel(drill,me, previousSet, set, nextSet);
				coordinates.addCoverPanel(1, coverPanel);

				coordinates.updateSets(coverPanel.getOverlay(), me);
				// The grid is set to null after each flushed page, so a fresh one starts the next
				// page.
				if(gridPanel == null) gridPanel = new GridPanel();

				gridPanel.addPanel(coordinates);
			}

			// A page is emitted when the grid holds two panels or the last index is reached. For
			// example, a cover header plus the first set fill page one, and a single leftover
			// panel is padded with a spacer.
			if((gridPanel != null) && ((gridPanel.getCount() == 2) | (i == (limit - 1)))) {
				//page break
				if(gridPanel.getCount() == 1) gridPanel.addSpacer();
				J2PanelPrinter page = new J2PanelPrinter();
				printers.add(page);
				page.setPanel(gridPanel);
				book.addFlowable(page);
				book.addFlowable(new PageEject());
				gridPanel = null;
			}
  	}
  }

	
	
	/**
	 * Adds the optional title page, then loads every drill of the production, reusing the open
	 * document when the drill names match case-insensitively. All drills are loaded and prepared
	 * before any pages are built. For each drill it adds a locked notice, a not-in-cast notice, or
	 * the member's pages, matching the member through findMatch.
	 */
	private void printPerformerBook(J2FlowPrinter book, CastMember me) throws Exception {
  	String name = me.getName();
	  if(coverCheckBox.isSelected()) {
		 J2PanelPrinter bookCover = new J2PanelPrinter();
		 printers.add(bookCover);
		 bookCover.setPageRule(3);
		 bookCover.setPanel(new TitlePanel2(appContext, drill.getProduction(), name));
		 book.addFlowable(bookCover);
		 book.addFlowable(new PageEject());
	  }
  	DrillDocument[] drills = (DrillDocument[])null;
		Production production = drill.getProduction();
		int limit = production.getDrillCount();
	  drills = new DrillDocument[limit];
		String currentDrill = drill.getDrillName();
		for(int i = 0; i < limit; i++) {
			if(production.getDrillName(i).equalsIgnoreCase(currentDrill)) {
				drills[i] = drill;
			} else {
				DrillDocument src = new DrillDocument();
				// A failing load throws out of this method into run(), which ends the whole print
				// loop.
				src.load(production.getDrillFiles()[i].getPath());
				drills[i] = src;
			}
			drills[i].prepare();
		}
		for(int j = 0; j < drills.length; j++) {
			DrillDocument src = drills[j];
			CastMember mate = src.getCastList().findMatch(me, name);
			if(src.locked) {
				addMessagePage(src, "This drill is locked from printing.", book);
			} else if(mate == null) {
				addMessagePage(src, "You are not found in this drill's cast.", book);
			} else {
				printDrillPages(src, mate, book);
			}
		}
  }

  
  /**
   * At most one button is selected because of the group; with none selected the list keeps the
   * editor's selection order.
   */
  private void applySortOrder(CastList mates) {
	  if(labelSymbolButton.isSelected()) mates.sortByLabelSymbol();
	  if(nameSortButton.isSelected()) mates.sortByName();
	  if(originalOrderButton.isSelected()) mates.sortById();
	  if(symbolLabelButton.isSelected()) mates.sortBySymbolLabel();
  }
  

  /**
   * Builds the list from the editor's selection; with an empty selection it loads page 0 and calls
   * selectMissing to get one. An id missing from the cast list still gets a bare CastMember, so
   * that it is printed.
   */
  private CastList buildPerformerList() {
  	CastList mates = new CastList();
		CastList from = drill.getCastList();
		int total = editor.selectedNodes.size();
		if(total == 0) {
			//no one selected, but still want to proceed
			editor.loadPage(0);
			editor.selectMissing();
			total = editor.selectedNodes.size();
		}
		for(int i = 0; i < total; i++) {
			short id = editor.selectedNodes.getCell(i).getId();
			CastMember mate = from.findMember(id);
			if(mate == null) mate = new CastMember(id);
			mates.add(mate);
		}
		applySortOrder(mates);
		return mates;
  }
  

  /**
   * Disposes every pageable built for the current performer and empties the list for the next one.
   */
  private void disposePrinters() {
	 for(int i = 0; i < printers.size(); i++) {
		 ((J2Pageable)printers.elementAt(i)).dispose();
	 }
	 printers.removeAllElements();
  }

  
  /**
   * Execute the printing process on a thread.
   */
  public void run() {
		try {
	  	drill.selectCast((short)-1, 0);
	  	CastList mates = buildPerformerList();
	  	cardLayout.show(cardPanel, "progress");
			if(pdfMode) {
				progressLabel.setText("Preparing PDF printer...");
			} else {
				progressLabel.setText("Setting up preview...");
			}
			// Each run starts cancelled, so after the first performer nothing more is printed
			// unless the print dialog is confirmed or a folder is chosen.
			printingPerformer = null;
			printCancelled = true;

  		boolean first = true;                 //first performer gets the preview or the folder chooser
			printers.removeAllElements();
	  	for(int i = 0; i < mates.size(); i++) {
				J2FlowPrinter book = new J2FlowPrinter();   //one book per performer
				printers.add(book);

	  		CastMember me = mates.getMember(i);
				boolean skip = false;
				// The filter applies only while the box is both ticked and enabled, and
				// updateControls enables it only when there was a selection at construction.
				if(selectedOnlyCheckBox.isSelected() && selectedOnlyCheckBox.isEnabled()) {
					if(editor.selectedNodes.findCell(me.getId()) == null) skip = true;
				}

				if(skip == false) {
				  	//get pages
			  	if(mergeCheckBox.isSelected() && drill.isInProduction()) {
						 printPerformerBook(book, me);
			  	} else {
					 printDrillPages(drill,me,book);
			  	}
			  	if(pdfMode) {
			  		// Only the first performer asks for a folder; a cancelled choice leaves
			  		// printCancelled true, so savePdfForPerformer returns and the loop stops.
			  		if (first && chooseOutputFolder()) printCancelled = false;
			  		savePdfForPerformer(book, "DrillBook", me);
						first = false;
				  } else {
						// The first performer is previewed; its print dialog answer, delivered
						// through the listener, decides whether later performers go to
						// startPrintJob.
						if(first) {
							appContext.getHelperManager().showLabel("DrillBookPreview");
							showPrintPreview(book, "DrillBook", me);
							first = false;
				  	} else {
							startPrintJob(book, "DrillBook", me);
				  	}
			  	}

					//if they cancelled the first time, don't do the rest
					if(printCancelled) i = mates.size();
				}
				// Runs for skipped performers too, so each book is released before the next one is
				// built.
				disposePrinters();
		  	}
			} catch (Exception e) {
			e.printStackTrace();
			disposePrinters();
		}
		// Cleanup runs whether the loop finished, stopped on cancel, or failed, and returns the
		// dialog to the buttons card.
		repaint();
		printingPerformer = null;
		cardLayout.show(cardPanel, "buttons");

		//clear progress text
		progressLabel.setText("");
		printThread = null;
  }

  
  /**
   * Resets the editor, unregisters the listener and releases the drill before hiding the dialog;
   * hiding does not dispose it.
   */
  private void onCloseClicked(ActionEvent evt) {
		 editor.resetAll();
		 printJob.removePrintListener(printEventListener);
	  drill.release();
  	setVisible(false);
  }

  
  private void onProblemClicked(ActionEvent evt) {
  	LargePrintHelpDialog dialog = new LargePrintHelpDialog(parentFrame);
  	dialog.setVisible(true);
  }

  
  private void onSaveDefaultsClicked(ActionEvent evt) {
  	if(JOptionPane.showConfirmDialog(this, "Save current settings as defaults?") == JOptionPane.YES_OPTION) {
  		saveSettings();
 	  }
  }

  
  /**
   * Setting the flag stops startPrintJob and savePdfForPerformer for any later performers, and the
   * current job is cancelled.
   */
  private void onCancelClicked(ActionEvent evt) {
  	printCancelled = true;
	printJob.cancelPrinting2();
  	cardLayout.show(cardPanel, "buttons");
  }

	
  /**
   * pdfMode is set before the thread starts, so run() reads the mode that matches this button.
   */
  private void onPrintPreviewClicked(ActionEvent evt) {
	  pdfMode = false;
  	printThread = new Thread(this);
  	printThread.setName("Drill Book Printer");
  	printThread.start();
  }

	
  private void onSavePdfClicked(ActionEvent evt) {
	  pdfMode = true;
  	printThread = new Thread(this);
  	printThread.setName("Drill Book Printer");
  	printThread.start();
  }

	
  /**
   * Uses the baseName field, which holds the folder and base name, and adds the performer's string
   * form. For example, "out/Band" and a performer that prints as T7 give "out/Band.T7.pdf".
   */
  private String buildPdfFileName(String baseName, CastMember mate) {
  	return this.baseName + "." + mate + ".pdf";
  }

  
/**
 * Does nothing once cancelled; it writes the performer's book to its own PDF with no print dialog,
 * recording the performer for the progress text.
 */
private void savePdfForPerformer(J2Pageable pageable, String job, CastMember me) {
	if (printCancelled) return;
	printingPerformer = me;
	printJob.resetForJob("3D Drill Book for " + me);
	printJob.addPageable2(pageable);
	printJob.setPreviewScale(1.0);
	printJob.setSeparateThread(false);
	printJob.loadSettings(job, PageFormat.LANDSCAPE, true);
	printJob.setPrintDialogUsed2(false);
	printJob.printToPdfNoFonts(buildPdfFileName(baseName, me));
}

  
  /**
   * Repeats the directory chooser until a folder is accepted. A path ending in "documents" or
   * "desktop", in any case, brings a warning: No keeps that folder, Cancel aborts, and Yes or
   * closing the warning opens the chooser again. After that it asks for a base name, creates the
   * folder if it does not exist, and stores the combined prefix in baseName.
   */
  private boolean chooseOutputFolder() {
		File file = null;
  	String folderPath = null;
  	String base = null;
  	boolean done = false;
  	do {
  		done = true;
	  	JFileChooser dialog = new JFileChooser();
	  	dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    dialog.setDialogTitle("Select or create a folder to contain the PDF files.");
	    // Cancelling the chooser returns false, which leaves printCancelled true in run().
	    if(dialog.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return false;
	    file = dialog.getSelectedFile();
	    if(file == null) return false;
	    folderPath = file.getPath();
	    if(folderPath.toLowerCase().endsWith("documents") |
	       folderPath.toLowerCase().endsWith("desktop")) {
		   int response = JOptionPane.showConfirmDialog(parentFrame,
			   "Warning: This function creates a PDF file for each performer selected.\nIt is recommended that you make a folder for these files.\nClick YES to go back an make a folder, No to continue", "Warning", JOptionPane.YES_NO_CANCEL_OPTION);
  			if(response == JOptionPane.CANCEL_OPTION) return false;
  			if(response != JOptionPane.NO_OPTION) {
  				done = false;
  			}
	    }
  	} while(!done);
    base = askBaseFileName();
    // A cancelled name prompt aborts the whole PDF run through the same false result.
    if(base == null) return false;
	    if(!FileUtil.exists(folderPath)) {
	    file.mkdirs();
	    }
	    baseName = folderPath + File.separator
  		+ base;
	 return true;
  }


  /**
   * Returns null when the prompt is cancelled.
   */
  private String askBaseFileName() {
  	return JOptionPane.showInputDialog(parentFrame,
  		"Enter the base name of the PDF files.\n\nEach performers file will be saved using this base name \ncombined with the performer's ID.");
  }

    /**
     * A static class with an explicit back-reference that sets the dialog's shared fields and card
     * panel directly from print events.
     */
    private static class PrintEventListener extends PrintingEventHandler {

	 	final DrillBookDialog dialog;

		private PrintEventListener(DrillBookDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * A cancelled print dialog marks the run as cancelled, so run() stops after the current
		 * performer.
		 */
		public void printDialogCanceled() {
			dialog.cardLayout.show(dialog.cardPanel, "buttons");
			dialog.printCancelled = true;
		}

		/**
		 * Confirming the dialog is what allows startPrintJob to print the remaining performers.
		 */
		public void printDialogOK() {
			dialog.cardLayout.show(dialog.cardPanel, "buttons");
			dialog.printCancelled = false;
		}

		/**
		 * Shows the progress card and names the performer when one has been recorded.
		 */
		public void pageStart(int pageNo) {
			dialog.cardLayout.show(dialog.cardPanel, "progress");
			if(dialog.printingPerformer != null) {
				dialog.progressLabel.setText("Spooling page #" + pageNo + " for performer ["
							+ dialog.printingPerformer + "]");
			} else {
				dialog.progressLabel.setText("Spooling page #" + pageNo);
			}
		}

		public void printingStart() {
			//do nothing
		}

		/**
		 * In PDF mode the progress card stays, because run() keeps going with the next performer's
		 * file.
		 */
		public void printingDone() {
			if(!dialog.pdfMode) {
				dialog.cardLayout.show(dialog.cardPanel, "buttons");
			}
		}

		/**
		 * Returns to the buttons card once the preview has closed.
		 */
		public void printPreviewDone() {
			dialog.cardLayout.show(dialog.cardPanel, "buttons");
		}
	}




}
