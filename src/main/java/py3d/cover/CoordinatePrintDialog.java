/*
 * Shows a modal dialog that prints, previews or saves as PDF a coordinate report for a drill, in
 * one of two forms: a director sheet listing each selected performer's position for one set or for
 * every set, or a performer sheet giving one performer's position at every set, optionally merged
 * across all drills of a production. The full constructor builds the controls, restores saved
 * preferences and registers a print listener. Print / Preview and Save as PDF start run() on a
 * worker thread, which branches to printDirectorReport or printStudentReport. Both turn the spline
 * editor's selected nodes into J2PrinterWorks pageables, with text formatted by a
 * YardLineFormatter that applyFormatOptions configures, and hand them to the shared
 * PrinterSettings. A card panel swaps between the button row and a progress label as printing
 * events arrive through PrintEventHandler.
 */
package py3d.cover;

import game.field.YardLineFormatter;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.layout.NoteSet;
import app.layout.Production;
import app.layout.SheetModel;
import app.drill.board.MarkerList;
import app.license.FileUtil;
import app.license.PrinterSettings;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import app.theater.TheaterView;
import py3d.ui.chart.ReportTextPane;
import py3d.dialogs.LargePrintHelpDialog;
import py3d.editor.SplineEditor;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2TextPrinter;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements Runnable so the report is built by run() on a separate thread named CoordinatePrinter
 * rather than inside the button handler.
 */
public class CoordinatePrintDialog extends JDialog implements Runnable {

	// Private Variables
	private Frame parentFrame;

	/**
	 * Print configuration taken from the starter; it collects the pageables, owns preview and PDF
	 * output, and sends printing events to printHandler.
	 */
	private PrinterSettings printManager;

	/**
	 * Its selectedNodes list decides which positions are reported and in what order; this dialog
	 * changes that selection, its group id and its sort, and calls restoreTempNodes on close.
	 */
	private SplineEditor splineEditor;

	/**
	 * Assigned by the two print buttons just before start() and set back to null at the end of
	 * run().
	 */
	private Thread printThread = null;

	/**
	 * Field markers from the theater view's stage canvas, used only to build the formatter.
	 */
	private MarkerList markerList;

	private DrillDocument drill;

	/**
	 * Set index passed in by the caller; it serves as the selection group id, as the page loaded
	 * by loadPage, and as the key for findNote in the single-set director report.
	 */
	private int index = 0;

	private ProgramStarter starter;

	/**
	 * When true, each report loop stops early and appends a SAMPLE PRINTOUT marker; the full
	 * constructor recomputes it from the drill and the license.
	 */
	private boolean sampleMode = true;

	/**
	 * Chooses PDF output over the preview; the button handlers set it before starting the thread,
	 * and both report methods read it only after all pageables are built.
	 */
	private boolean saveToFile = false;

	/**
	 * Name suggested in the save dialog; after a save it holds the chosen name with the pdf
	 * extension, so the next save proposes the same name.
	 */
	private String fileName = "Untitled";

	/**
	 * Holds the full path of the last PDF, directory plus file name, despite the name; null until
	 * the first save, in which case the save dialog opens in the user documents folder.
	 */
	private String saveDirectory = null;

	private YardLineFormatter formatter;

	/**
	 * Labels for the performer list-size combo; positions 0 to 3 stand for 1, 2, 4 and 6 sets per
	 * page in saveSettings, loadSettings and printStudentReport.
	 */
	private final String[] pageSizes = { " whole page",
			" half page", " 1/4 page (index card size)",
			" 1/6 page (pocket size)" };

	/**
	 * Labels for the director list-size combo, mapped to sets per page the same way in
	 * printDirectorReport.
	 */
	private final String[] pageSizesAlt = { " whole page",
			" half page", " 1/4 page (index card size)",
			" 1/6 page (pocket size)" };

	/**
	 * One handler instance, so the object added to printManager in the constructor is the same one
	 * removed on close or window closing.
	 */
	private final PrintEventHandler printHandler = new PrintEventHandler(this);

	// Components
	private final JPanel contentPanel = new JPanel();

	private final AntialiasedRadioButton performerRadio = new AntialiasedRadioButton();

	private final AntialiasedRadioButton directorRadio = new AntialiasedRadioButton();

	private final AntialiasedButton printButton = new AntialiasedButton();

	private final AntialiasedButton closeButton = new AntialiasedButton();

	private final AntialiasedCheckBox selectedOnlyBox = new AntialiasedCheckBox();

	private final AntialiasedRadioButton wholeStepsRadio = new AntialiasedRadioButton();

	private final AntialiasedRadioButton halfStepsRadio = new AntialiasedRadioButton();

	private final AntialiasedRadioButton quarterStepsRadio = new AntialiasedRadioButton();

	private final AntialiasedCheckBox allSetsCheckBox = new AntialiasedCheckBox();

	private final AntialiasedButton saveDefaultButton = new AntialiasedButton();

	private final TypingLabel leftSideLabel = new TypingLabel();

	private final TypingLabel rightSideLabel = new TypingLabel();

	private final TypingLabel topSideLabel = new TypingLabel();

	private final TypingLabel bottomSideLabel = new TypingLabel();

	private final JTextField leftTermField = new JTextField();

	private final JTextField rightTermField = new JTextField();

	private final JTextField backTermField = new JTextField();

	private final JTextField frontTermField = new JTextField();

	private final AntialiasedRadioButton labelSymbolRadio = new AntialiasedRadioButton();

	private final AntialiasedRadioButton symbolLabelRadio = new AntialiasedRadioButton();

	private final AntialiasedRadioButton nameSortRadio = new AntialiasedRadioButton();

	private final AntialiasedRadioButton originalOrderRadio = new AntialiasedRadioButton();

	private final AntialiasedRadioButton shapeRankRadio = new AntialiasedRadioButton();

	/**
	 * Holds the timeline's starting set number rather than a page count; every key release tries
	 * to push it into the drill.
	 */
	private final JTextField pageCountField = new JTextField();

	private final TypingLabel startSetLabel = new TypingLabel();

	/**
	 * Affects three places: which sets the all-sets director report prints, which rows
	 * buildDrillText writes, and which set previousSetCount treats as the previous one.
	 */
	private final AntialiasedCheckBox omitSubSetsBox = new AntialiasedCheckBox();

	private final AntialiasedRadioButton eighthStepsRadio = new AntialiasedRadioButton();

	private final Border panelBorder = BorderFactory.createEmptyBorder(5,
			5, 5, 5);

	private final JPanel printOptionsPanel = new JPanel();

	private final AlignedFlowLayout printOptionsLayout = new AlignedFlowLayout();

	private final JPanel sidesPanel = new JPanel();

	private final AlignedFlowLayout sidesLayout = new AlignedFlowLayout();

	private final JPanel leftSidePanel = new JPanel();

	private final JPanel rightSidePanel = new JPanel();

	private final JPanel topSidePanel = new JPanel();

	private final JPanel bottomSidePanel = new JPanel();

	private final ColumnLayout leftSideLayout = new ColumnLayout();

	private final ColumnLayout rightSideLayout = new ColumnLayout();

	private final ColumnLayout topSideLayout = new ColumnLayout();

	private final ColumnLayout bottomSideLayout = new ColumnLayout();

	private final JPanel preferencesPanel = new JPanel();

	private final AlignedFlowLayout preferencesLayout = new AlignedFlowLayout();

	private final JPanel stepPanel = new JPanel();

	private final GridLayout stepGrid = new GridLayout();

	private final JPanel startSetPanel = new JPanel();

	private final ColumnLayout startSetLayout = new ColumnLayout();

	private final JPanel sortPanel = new JPanel();

	private final AlignedFlowLayout sortLayout = new AlignedFlowLayout();

	private final JPanel southPanel = new JPanel();

	private final JPanel centerPanel = new JPanel();

	private final GridLayout centerGrid = new GridLayout();

	private final BorderLayout contentLayout = new BorderLayout();

	private final BorderLayout dialogLayout = new BorderLayout();

	private final JPanel buttonsPanel = new JPanel();

	private final BorderLayout southLayout = new BorderLayout();

	/**
	 * Enabled by the full constructor only when the drill belongs to a production;
	 * printStudentReport checks production membership again before merging.
	 */
	private final AntialiasedCheckBox mergeCheckBox = new AntialiasedCheckBox();

	private final JPanel mergePanel = new JPanel();

	private final WrappedTextArea mergeNote = new WrappedTextArea();

	private final ColumnLayout mergeLayout = new ColumnLayout();

	private final TypingLabel stepLabel = new TypingLabel();

	private final JPanel pageCountPanel = new JPanel();

	private final Border stepBorder = BorderFactory.createEmptyBorder(0,
			20, 0, 0);

	private final Border sortEtchedBorder = BorderFactory.createEtchedBorder(
			EtchedBorder.LOWERED, Color.white, new Color(156, 156, 158));

	private final Border sortBorder = new TitledBorder(sortEtchedBorder,
			"Sort Performers");

	private final Border prefsEtchedBorder = BorderFactory.createEtchedBorder(
			EtchedBorder.LOWERED, Color.white, new Color(156, 156, 158));

	private final Border prefsBorder = new TitledBorder(prefsEtchedBorder,
			"Preferences");

	private final Border gridEtchedBorder = BorderFactory.createEtchedBorder(
			EtchedBorder.LOWERED, Color.white, new Color(156, 156, 158));

	private final Border gridBorder = new TitledBorder(gridEtchedBorder,
			"Grid Terminology");

	private final TypingLabel listSizeLabel = new TypingLabel();

	private final JComboBox performerSetsCombo = new JComboBox();

	private final JPanel listSizePanel = new JPanel();

	private final Border listSizeBorder = BorderFactory.createEmptyBorder(
			0, 20, 0, 0);

	private final Border mergeBorder = BorderFactory.createEmptyBorder(0,
			20, 0, 0);

	private final Border reportTypeEtched = BorderFactory.createEtchedBorder(
			Color.white, new Color(156, 156, 158));

	private final Border reportTypeBorder = new TitledBorder(reportTypeEtched,
			"Report Type");

	private final Border reportTypeCompound = BorderFactory.createCompoundBorder(
			reportTypeBorder, BorderFactory.createEmptyBorder(0, 0, 0, 5));

	private final ColumnLayout listSizeLayout = new ColumnLayout();

	private final JPanel directorSetsPanel = new JPanel();

	private final TypingLabel directorListLabel = new TypingLabel();

	private final JComboBox directorSetsCombo = new JComboBox();

	private final ColumnLayout directorSetsLayout = new ColumnLayout();

	private final Border directorSetsBorder = BorderFactory.createEmptyBorder(
			0, 20, 0, 0);

	private final AntialiasedButton printProblemButton = new AntialiasedButton();

	private final JPanel problemPanel = new JPanel();

	/**
	 * Holds two cards, "buttons" and "progress"; the names must match the strings passed to
	 * cardLayout.show throughout the class.
	 */
	private final JPanel cardPanel = new JPanel();

	private final CardLayout cardLayout = new CardLayout();

	private final JPanel progressPanel = new JPanel();

	private final TypingLabel progressLabel = new TypingLabel();

	private final AntialiasedButton cancelButton = new AntialiasedButton();

	private final GridLayout progressGrid = new GridLayout();

	private final ColumnLayout problemLayout = new ColumnLayout();

	private final GridLayout buttonGrid = new GridLayout();

	/**
	 * Adds an ID column to the director rows and the column header, and an ID field to the
	 * performer label.
	 */
	private final AntialiasedCheckBox performerIdBox = new AntialiasedCheckBox();

	private final ButtonGroup sortGroup = new ButtonGroup();

	private final ButtonGroup stepGroup = new ButtonGroup();

	private final AntialiasedCheckBox dateTimeBox = new AntialiasedCheckBox();

	private final JButton savePdfButton = new JButton();

	// Constructors
	public CoordinatePrintDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			// Disposes on close instead of hiding, but the Close button only hides the dialog, so
			// processWindowEvent and onCloseClicked each remove the print listener.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// Components must exist before the size and centering below; any exception here is
			// printed and swallowed, so the dialog is still created.
			initComponents();
			this.setSize(new Dimension(580, 500));
			UiUtils.centerDialogOnFrame(frame, this);
			UiUtils.bindDialogButtons(getRootPane(), printButton,
					closeButton);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public CoordinatePrintDialog() {
		// Builds an untitled, non-modal dialog with no drill; printManager, starter, splineEditor
		// and formatter stay null, while the button handlers depend on them.
		this(null, "", false);
	}

	public CoordinatePrintDialog(Frame frame, ProgramStarter starter,
			DrillDocument drill, SplineEditor splineEditor,
			TheaterView theaterView, int index) {
		// Chains to the base constructor, which has already built all components before any field
		// below is assigned.
		this(frame, "Print Coordinates", true);
		this.parentFrame = frame;
		this.printManager = starter.getConfiguration();
		this.splineEditor = splineEditor;
		this.markerList = theaterView.getMainPanel().getStageCanvas().markers;
		this.drill = drill;
		this.index = index;
		this.starter = starter;
		// restricted licenses and sample drills only print a short sample
		this.sampleMode = drill.sampleWatermark
				| starter.getActivation().isRestrictedFlag(
						LicenseManager.RESTRICTION_0);
		// The formatter is created once per dialog and reconfigured by applyFormatOptions before
		// each report.
		formatter = new YardLineFormatter(markerList);
		savePdfButton.setVisible(true);
		contentPanel.setBackground(starter.getDialogs().getBaseColor());
		drill.refresh();
		// The combo models must be filled before loadSettings, because setSelectedIndex on an
		// empty JComboBox model throws IllegalArgumentException.
		performerSetsCombo
				.setModel(new DefaultComboBoxModel(pageSizes));
		directorSetsCombo.setModel(new DefaultComboBoxModel(pageSizesAlt));
		loadSettings();
		// The start-set field shows the timeline's current starting number, so opening the dialog
		// does not change the drill.
		int setCount = drill.getTimeline().getStartNumber();
		pageCountField.setText(String.valueOf(setCount));
		// Needs splineEditor and index assigned above; it fixes the initial selection and its
		// shape-and-rank order before any report is built.
		updateSelectionState();
		mergeCheckBox.setEnabled(drill.isInProduction());
		// The print configuration is reset and this dialog's listener added; the listener stays
		// registered until the dialog is closed.
		printManager.reset();
		printManager.addPrintListener(printHandler);
		// Starts on the button row; run() and the print events switch to the progress card.
		cardLayout.show(cardPanel, "buttons");
	}

	// Component Initialization
	private void initComponents() throws Exception {
		// The report-type radios are not in a ButtonGroup; selectPerformerReport and
		// selectDirectorReport keep them exclusive by setting both.
		mergeNote.setBorder(null);
		contentPanel.setLayout(contentLayout);
		// Performer report is the initial choice; loadSettings keeps it unless the stored type is
		// "director".
		performerRadio.setSelected(true);
		performerRadio.setText("Print Performer's Coordinate Sheet");
		performerRadio.setFocusPainted(false);
		performerRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		performerRadio.setOpaque(false);
		performerRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onPerformerRadio(e);
			}
		});
		directorRadio.setText("Print Director's Coordinate Sheet");
		directorRadio.setFocusPainted(false);
		directorRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		directorRadio.setOpaque(false);
		directorRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onDirectorRadio(e);
			}
		});
		printButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		printButton.setFocusPainted(false);
		printButton.setText("Print / Preview");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onPrintClicked(e);
			}
		});
		closeButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		closeButton.setFocusPainted(false);
		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onCloseClicked(e);
			}
		});
		selectedOnlyBox.setText("Print only selected positions.");
		selectedOnlyBox.setFocusPainted(false);
		selectedOnlyBox.setFont(new Font("Tahoma", Font.PLAIN, 10));
		selectedOnlyBox.setOpaque(false);
		wholeStepsRadio.setText("Whole Steps");
		wholeStepsRadio.setFocusPainted(false);
		wholeStepsRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		wholeStepsRadio.setOpaque(false);
		// Half steps is the initial resolution; loadSettings replaces it when a known resolution
		// is stored, and by default stored resolution is "quarter".
		halfStepsRadio.setSelected(true);
		halfStepsRadio.setText("Half Steps");
		halfStepsRadio.setFocusPainted(false);
		halfStepsRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		halfStepsRadio.setOpaque(false);
		quarterStepsRadio.setText("Quarter Steps");
		quarterStepsRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
		quarterStepsRadio.setOpaque(false);
		quarterStepsRadio.setFocusPainted(false);
		eighthStepsRadio.setText("Eighth Steps");
		eighthStepsRadio.setFocusPainted(false);
		eighthStepsRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		// Stays disabled until the director report is chosen, because only that report uses it.
		allSetsCheckBox.setEnabled(false);
		allSetsCheckBox.setFont(new Font("Tahoma", Font.PLAIN, 11));
		allSetsCheckBox.setOpaque(false);
		allSetsCheckBox.setText("Include coordinates for all sets.");
		allSetsCheckBox.setFocusPainted(false);
		allSetsCheckBox.setMargin(new Insets(2, 20, 2, 2));
		saveDefaultButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
		saveDefaultButton.setPreferredSize(new Dimension(125, 23));
		saveDefaultButton.setFocusPainted(false);
		saveDefaultButton.setText("Save as Default");
		saveDefaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onSaveDefaultsClicked(e);
			}
		});
		leftSideLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		leftSideLabel.setPreferredSize(new Dimension(60, 14));
		leftSideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		leftSideLabel.setText("Left Side ");
		rightSideLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		rightSideLabel.setPreferredSize(new Dimension(60, 14));
		rightSideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rightSideLabel.setText("Right Side ");
		topSideLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		topSideLabel.setPreferredSize(new Dimension(60, 14));
		topSideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		topSideLabel.setText("Top ");
		bottomSideLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		bottomSideLabel.setPreferredSize(new Dimension(60, 14));
		bottomSideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		bottomSideLabel.setText("Bottom ");
		leftTermField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		// These initial terms are overwritten by loadSettings, whose defaults are Left, Right,
		// Visitor and Home.
		leftTermField.setText("Left");
		rightTermField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		rightTermField.setText("Right");
		backTermField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		backTermField.setText("Back");
		frontTermField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		frontTermField.setText("Front");
		// The full constructor later replaces this background with the dialogs' base color.
		contentPanel.setBackground(Color.red);
		contentPanel.setBorder(panelBorder);
		labelSymbolRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		labelSymbolRadio.setOpaque(false);
		labelSymbolRadio.setFocusPainted(false);
		labelSymbolRadio.setText("Label and Symbol");
		symbolLabelRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		symbolLabelRadio.setOpaque(false);
		symbolLabelRadio.setFocusPainted(false);
		symbolLabelRadio.setText("Symbol and Label");
		nameSortRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		nameSortRadio.setOpaque(false);
		nameSortRadio.setFocusPainted(false);
		nameSortRadio.setText("Name");
		originalOrderRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		originalOrderRadio.setOpaque(false);
		originalOrderRadio.setFocusPainted(false);
		originalOrderRadio.setText("Original Entry Order");
		shapeRankRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		shapeRankRadio.setOpaque(false);
		shapeRankRadio.setText("Shape and Rank");
		// Uses key release, so the field text already includes the typed character when it is
		// parsed.
		pageCountField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				CoordinatePrintDialog.this.onPageCountKeyReleased(event);
			}
		});
		startSetLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		startSetLabel.setText("Starting Set # ");
		omitSubSetsBox.setFont(new Font("Tahoma", Font.PLAIN, 10));
		omitSubSetsBox.setOpaque(false);
		omitSubSetsBox.setText("Don't print sub-sets.");
		eighthStepsRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
		eighthStepsRadio.setOpaque(false);
		eighthStepsRadio.setText("Eighth Steps");
		printOptionsPanel.setLayout(printOptionsLayout);
		sidesPanel.setLayout(sidesLayout);
		printOptionsLayout.setHgap(0);
		printOptionsLayout.setVgap(2);
		sidesLayout.setHgap(40);
		sidesLayout.setVgap(0);
		leftSidePanel.setLayout(leftSideLayout);
		rightSidePanel.setLayout(rightSideLayout);
		topSidePanel.setLayout(topSideLayout);
		bottomSidePanel.setLayout(bottomSideLayout);
		preferencesPanel.setLayout(preferencesLayout);
		stepPanel.setLayout(stepGrid);
		stepGrid.setColumns(2);
		stepGrid.setRows(2);
		startSetPanel.setLayout(startSetLayout);
		preferencesLayout.setHgap(0);
		preferencesLayout.setVgap(0);
		sortPanel.setLayout(sortLayout);
		sortLayout.setHgap(0);
		sortLayout.setVgap(0);
		centerPanel.setLayout(centerGrid);
		centerGrid.setColumns(2);
		centerGrid.setHgap(10);
		centerGrid.setRows(2);
		centerGrid.setVgap(10);
		getContentPane().setLayout(dialogLayout);
		southPanel.setLayout(southLayout);
		pageCountField.setFont(new Font("Default", Font.PLAIN, 12));
		// Width is capped at 30 pixels while height is left at Integer.MAX_VALUE, so ColumnLayout
		// can stretch the field only vertically.
		pageCountField.setMaximumSize(new Dimension(30, 2147483647));
		pageCountField.setPreferredSize(new Dimension(30, 22));
		mergeCheckBox.setFont(new Font("Tahoma", Font.PLAIN, 11));
		mergeCheckBox.setOpaque(false);
		mergeCheckBox.setText("");
		mergeCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onMergeToggled(e);
			}
		});
		mergePanel.setLayout(mergeLayout);
		mergeNote.setFont(new Font("Tahoma", Font.PLAIN, 10));
		mergeNote.setOpaque(false);
		mergeNote.setEditable(false);
		mergeNote.setMargin(new Insets(0, 0, 0, 0));
		mergeNote
				.setText("Combine coordinates of all drills in this production into one list.");
		mergeNote.setLineWrap(true);
		mergeNote.setWrapStyleWord(true);
		preferencesPanel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		preferencesPanel.setBorder(prefsBorder);
		preferencesPanel.setOpaque(false);
		printOptionsPanel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		printOptionsPanel.setBorder(reportTypeCompound);
		printOptionsPanel.setOpaque(false);
		sortPanel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		sortPanel.setBorder(sortBorder);
		sortPanel.setOpaque(false);
		sidesPanel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		sidesPanel.setBorder(gridBorder);
		sidesPanel.setOpaque(false);
		stepLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		stepLabel.setText("Step Resolution: ");
		stepPanel.setBorder(stepBorder);
		stepPanel.setOpaque(false);
		listSizeLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		listSizeLabel.setText(" List size: ");
		listSizePanel.setLayout(listSizeLayout);
		listSizePanel.setBorder(listSizeBorder);
		listSizePanel.setOpaque(false);
		mergePanel.setBorder(mergeBorder);
		mergePanel.setOpaque(false);
		performerSetsCombo.setFont(new Font("Tahoma", Font.PLAIN, 10));
		directorListLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
		directorListLabel.setText("List size: ");
		directorSetsPanel.setLayout(directorSetsLayout);
		directorSetsPanel.setBorder(directorSetsBorder);
		directorSetsPanel.setOpaque(false);
		directorSetsCombo.setFont(new Font("Tahoma", Font.PLAIN, 10));
		printProblemButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		printProblemButton.setText(" Print Problem?  ");
		printProblemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onProblemClicked(e);
			}
		});
		// Card names are assigned when the panels are added further down in this method.
		cardPanel.setLayout(cardLayout);
		progressLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		progressLabel.setForeground(Color.red);
		// Shown while the progress card is visible; the report loops and PrintEventHandler
		// overwrite it with their current step.
		progressLabel.setText("One moment...");
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onCancelClicked(e);
			}
		});
		progressPanel.setLayout(progressGrid);
		problemPanel.setLayout(problemLayout);
		buttonsPanel.setLayout(buttonGrid);
		performerIdBox.setFont(new Font("Tahoma", Font.PLAIN, 10));
		performerIdBox.setOpaque(false);
		performerIdBox.setFocusPainted(false);
		performerIdBox.setText("Print Performer ID");
		dateTimeBox.setFont(new Font("Tahoma", Font.PLAIN, 10));
		dateTimeBox.setOpaque(false);
		dateTimeBox.setText("Print date and time of printout");
		southPanel.setOpaque(false);
		centerPanel.setOpaque(false);
		bottomSidePanel.setOpaque(false);
		topSidePanel.setOpaque(false);
		rightSidePanel.setOpaque(false);
		leftSidePanel.setOpaque(false);
		pageCountPanel.setOpaque(false);
		startSetPanel.setOpaque(false);
		progressPanel.setOpaque(false);
		buttonsPanel.setOpaque(false);
		buttonsPanel.setPreferredSize(new Dimension(425, 23));
		cardPanel.setOpaque(false);
		savePdfButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		savePdfButton.setText("Save as PDF");
		savePdfButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CoordinatePrintDialog.this.onSavePdfClicked(e);
			}
		});
		problemPanel.setOpaque(false);
		// The top row edits backTermField and the bottom row frontTermField; saveSettings stores
		// them under TopTerm and BottomTerm.
		topSidePanel.add(topSideLabel);
		topSidePanel.add(backTermField);
		bottomSidePanel.add(bottomSideLabel);
		bottomSidePanel.add(frontTermField);
		leftSidePanel.add(leftSideLabel);
		leftSidePanel.add(leftTermField);
		rightSidePanel.add(rightSideLabel);
		rightSidePanel.add(rightTermField);
		sidesPanel.add(leftSidePanel);
		sidesPanel.add(rightSidePanel);
		sidesPanel.add(topSidePanel);
		sidesPanel.add(bottomSidePanel);
		startSetPanel.add(startSetLabel);
		startSetPanel.add(pageCountField);
		startSetPanel.add(pageCountPanel);
		// With a 2 by 2 grid, quarter and half fill the first row and eighth and whole the second.
		stepPanel.add(quarterStepsRadio);
		stepPanel.add(halfStepsRadio);
		stepPanel.add(eighthStepsRadio);
		stepPanel.add(wholeStepsRadio);
		mergePanel.add(mergeCheckBox);
		mergePanel.add(mergeNote);
		printOptionsPanel.add(performerRadio);
		printOptionsPanel.add(mergePanel);
		printOptionsPanel.add(listSizePanel);
		printOptionsPanel.add(directorRadio);
		printOptionsPanel.add(allSetsCheckBox);
		printOptionsPanel.add(directorSetsPanel);
		directorSetsPanel.add(directorListLabel);
		directorSetsPanel.add(directorSetsCombo);
		preferencesPanel.add(selectedOnlyBox);
		preferencesPanel.add(omitSubSetsBox);
		preferencesPanel.add(stepLabel);
		preferencesPanel.add(stepPanel);
		preferencesPanel.add(startSetPanel);
		preferencesPanel.add(performerIdBox);
		preferencesPanel.add(dateTimeBox);
		sortPanel.add(shapeRankRadio);
		sortPanel.add(originalOrderRadio);
		sortPanel.add(nameSortRadio);
		sortPanel.add(symbolLabelRadio);
		sortPanel.add(labelSymbolRadio);
		// The 2 by 2 center grid is filled row by row: report type and sort on top, preferences
		// and grid terminology below.
		centerPanel.add(printOptionsPanel);
		centerPanel.add(sortPanel);
		centerPanel.add(preferencesPanel);
		centerPanel.add(sidesPanel);
		buttonsPanel.add(saveDefaultButton);
		buttonsPanel.add(savePdfButton);
		buttonsPanel.add(printButton);
		buttonsPanel.add(closeButton);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		listSizePanel.add(listSizeLabel, null);
		listSizePanel.add(performerSetsCombo, null);
		southPanel.add(problemPanel, BorderLayout.WEST);
		problemPanel.add(printProblemButton);
		southPanel.add(cardPanel, BorderLayout.EAST);
		// Both cards share the east slot of the south panel, so only one of the button row or the
		// progress label is visible at once.
		cardPanel.add(buttonsPanel, "buttons");
		cardPanel.add(progressPanel, "progress");
		progressPanel.add(progressLabel);
		progressPanel.add(cancelButton);
		performerSetsCombo.setBackground(Color.white);
		directorSetsCombo.setBackground(Color.white);
		// These groups make the sort and resolution radios mutually exclusive, so applySortOrder
		// and applyFormatOptions see at most one selected.
		sortGroup.add(shapeRankRadio);
		sortGroup.add(originalOrderRadio);
		sortGroup.add(nameSortRadio);
		sortGroup.add(symbolLabelRadio);
		sortGroup.add(labelSymbolRadio);
		stepGroup.add(quarterStepsRadio);
		stepGroup.add(eighthStepsRadio);
		stepGroup.add(halfStepsRadio);
		stepGroup.add(wholeStepsRadio);
	}

	// Private Methods
	protected void processWindowEvent(WindowEvent event) {
		// Event id 201 is WindowEvent.WINDOW_CLOSING; on it the listener is removed so
		// printManager no longer calls back into this dialog.
		super.processWindowEvent(event);
		if (event.getID() == 201) {
			printManager.removePrintListener(printHandler);
		}
	}

	/**
	 * With existing selected nodes, the "selected only" option is offered and checked; with none,
	 * it is disabled and the editor loads the page at index and selects the missing nodes instead.
	 * Either way the selection gets group id index, shape-and-rank order, and visibility.
	 */
	private void updateSelectionState() {
		if (splineEditor.selectedNodes.size() > 0) {
			selectedOnlyBox.setEnabled(true);
			selectedOnlyBox.setSelected(true);
		} else {
			selectedOnlyBox.setSelected(false);
			selectedOnlyBox.setEnabled(false);
			splineEditor.loadPage(index);
			splineEditor.selectMissing();
		}
		splineEditor.selectedNodes.setGroupId(index);
		splineEditor.selectedNodes.sortByShapeRank();
		splineEditor.selectedNodes.setVisible(true);
	}

	/**
	 * Shows a native save dialog and returns false when the user cancels, since getFile() is null
	 * then; on success fileName gets the pdf extension through FileUtil.addExtension and
	 * saveDirectory becomes the chosen directory plus that name. A repeat save opens in the parent
	 * folder of the last saved path.
	 */
	private boolean chooseSaveFile() {
		FileDialog chooser = new FileDialog(parentFrame,
				"Save PDF File", FileDialog.SAVE);
		chooser.setFile(fileName);
		if (saveDirectory == null) {
			chooser.setDirectory(starter.getSettings().getUserDocumentsPath());
		} else {
			chooser.setDirectory(FileUtil.getParentPath(saveDirectory));
		}
		chooser.setVisible(true);
		String selected = chooser.getFile();
		if (selected == null) {
			return false;
		}
		fileName = FileUtil.addExtension(selected, "pdf");
		saveDirectory = chooser.getDirectory()
				+ fileName;
		return true;
	}

	/**
	 * Writes every option to the starter's Settings under fixed keys, then flushes once. A group
	 * with nothing selected writes nothing for its key, and the combo indices 0 to 3 become 1, 2,
	 * 4 or 6 sets per page.
	 */
	private void saveSettings() {
		Settings settings = starter.getAuthorization();
		// The all-sets flag is saved even while the checkbox is disabled for the performer report.
		settings.setPrintingBoolean("AllSetDirectorCoords", allSetsCheckBox
				.isSelected());
		settings.setPrintingString("LeftTerm", leftTermField.getText());
		settings.setPrintingString("RightTerm", rightTermField.getText());
		settings.setPrintingString("TopTerm", backTermField.getText());
		settings.setPrintingString("BottomTerm", frontTermField.getText());
		if (performerRadio.isSelected()) {
			settings.setPrintingString("CoordReportType", "performer");
		}
		if (directorRadio.isSelected()) {
			settings.setPrintingString("CoordReportType", "director");
		}
		if (wholeStepsRadio.isSelected()) {
			settings.setPrintingString("CoordResolution", "whole");
		}
		if (halfStepsRadio.isSelected()) {
			settings.setPrintingString("CoordResolution", "half");
		}
		if (quarterStepsRadio.isSelected()) {
			settings.setPrintingString("CoordResolution", "quarter");
		}
		if (eighthStepsRadio.isSelected()) {
			settings.setPrintingString("CoordResolution", "eighth");
		}
		if (labelSymbolRadio.isSelected()) {
			settings.setPrintingString("CoordSort", "label.symbol");
		}
		if (symbolLabelRadio.isSelected()) {
			settings.setPrintingString("CoordSort", "symbol.label");
		}
		if (nameSortRadio.isSelected()) {
			settings.setPrintingString("CoordSort", "name.symbol.label");
		}
		if (originalOrderRadio.isSelected()) {
			settings.setPrintingString("CoordSort", "id");
		}
		if (shapeRankRadio.isSelected()) {
			settings.setPrintingString("CoordSort", "shape.rank");
		}
		// Paired with the OmitSubSets default of true in loadSettings.
		settings.setPrintingBoolean("OmitSubSets", omitSubSetsBox.isSelected());
		if (performerSetsCombo.getSelectedIndex() == 0) {
			settings.setPrintingInt("StudentCoordSetsPerPage", 1);
		}
		if (performerSetsCombo.getSelectedIndex() == 1) {
			settings.setPrintingInt("StudentCoordSetsPerPage", 2);
		}
		if (performerSetsCombo.getSelectedIndex() == 2) {
			settings.setPrintingInt("StudentCoordSetsPerPage", 4);
		}
		if (performerSetsCombo.getSelectedIndex() == 3) {
			settings.setPrintingInt("StudentCoordSetsPerPage", 6);
		}
		if (directorSetsCombo.getSelectedIndex() == 0) {
			settings.setPrintingInt("DirectorCoordSetsPerPage", 1);
		}
		if (directorSetsCombo.getSelectedIndex() == 1) {
			settings.setPrintingInt("DirectorCoordSetsPerPage", 2);
		}
		if (directorSetsCombo.getSelectedIndex() == 2) {
			settings.setPrintingInt("DirectorCoordSetsPerPage", 4);
		}
		if (directorSetsCombo.getSelectedIndex() == 3) {
			settings.setPrintingInt("DirectorCoordSetsPerPage", 6);
		}
		settings.setPrintingBoolean("CoordPrintID", performerIdBox.isSelected());
		settings.setPrintingBoolean("TimeAndDate", dateTimeBox.isSelected());
		// Stored even when merging is disabled for a drill outside a production; the next dialog
		// may restore it as checked.
		settings.setPrintingBoolean("MergeCoords", mergeCheckBox.isSelected());
		settings.flushSettings();
	}

	/**
	 * Reads back the keys written by saveSettings, each with a default. An unknown stored string
	 * leaves the control as initComponents set it, and an unknown sort leaves no sort radio
	 * selected, which applySortOrder treats as shape and rank.
	 */
	private void loadSettings() {
		Settings settings = starter.getAuthorization();
		allSetsCheckBox.setSelected(settings.getPrintingBoolean(
				"AllSetDirectorCoords", true));
		leftTermField.setText(settings.getPrintingString("LeftTerm", "Left"));
		rightTermField.setText(settings.getPrintingString("RightTerm", "Right"));
		backTermField.setText(settings.getPrintingString("TopTerm", "Visitor"));
		frontTermField.setText(settings.getPrintingString("BottomTerm", "Home"));
		performerIdBox.setSelected(settings.getPrintingBoolean("CoordPrintID", true));
		dateTimeBox.setSelected(settings.getPrintingBoolean("TimeAndDate", true));
		// Goes through the select methods rather than the radios so the all-sets checkbox is
		// enabled to match the report type.
		String type = settings.getPrintingString("CoordReportType", "performer");
		if (type.equals("director")) {
			selectDirectorReport();
		}
		if (type.equals("performer")) {
			selectPerformerReport();
		}
		String resolution = settings.getPrintingString("CoordResolution",
				"quarter");
		if (resolution.equals("whole")) {
			wholeStepsRadio.setSelected(true);
		}
		if (resolution.equals("half")) {
			halfStepsRadio.setSelected(true);
		}
		if (resolution.equals("quarter")) {
			quarterStepsRadio.setSelected(true);
		}
		if (resolution.equals("eighth")) {
			eighthStepsRadio.setSelected(true);
		}
		// Read here, but nothing in this class uses the value.
		String startingCount = settings.getPrintingString("StudentCoordCount",
				"FromStart");
		String sort = settings.getPrintingString("CoordSort", "shape.rank");
		if (sort.equals("label.symbol")) {
			labelSymbolRadio.setSelected(true);
		}
		if (sort.equals("symbol.label")) {
			symbolLabelRadio.setSelected(true);
		}
		if (sort.equals("name.symbol.label")) {
			nameSortRadio.setSelected(true);
		}
		if (sort.equals("id")) {
			originalOrderRadio.setSelected(true);
		}
		if (sort.equals("shape.rank")) {
			shapeRankRadio.setSelected(true);
		}
		omitSubSetsBox.setSelected(settings.getPrintingBoolean("OmitSubSets", true));
		int pagesPerPage = settings
				.getPrintingInt("StudentCoordSetsPerPage", 4);
		// A stored 3 or 5 falls to the else branch and selects index 2, four sets per page, which
		// is also the default when nothing is stored.
		pagesPerPage = Math.min(pagesPerPage, 6);
		if (pagesPerPage == 1) {
			performerSetsCombo.setSelectedIndex(0);
		} else if (pagesPerPage == 2) {
			performerSetsCombo.setSelectedIndex(1);
		} else if (pagesPerPage == 4) {
			performerSetsCombo.setSelectedIndex(2);
		} else if (pagesPerPage == 6) {
			performerSetsCombo.setSelectedIndex(3);
		} else {
			performerSetsCombo.setSelectedIndex(2);
		}
		// The director list defaults to 2 sets per page, index 1.
		pagesPerPage = settings.getPrintingInt("DirectorCoordSetsPerPage", 2);
		// Stored values above 6 are capped. Anything other than 1, 2, 4 or 6, including 0 or
		// less, selects index 2.
		pagesPerPage = Math.min(pagesPerPage, 6);
		if (pagesPerPage == 1) {
			directorSetsCombo.setSelectedIndex(0);
		} else if (pagesPerPage == 2) {
			directorSetsCombo.setSelectedIndex(1);
		} else if (pagesPerPage == 4) {
			directorSetsCombo.setSelectedIndex(2);
		} else if (pagesPerPage == 6) {
			directorSetsCombo.setSelectedIndex(3);
		} else {
			directorSetsCombo.setSelectedIndex(2);
		}
		// Defaults to merging; the checkbox may still be disabled by the constructor if the drill
		// is not in a production.
		mergeCheckBox.setSelected(settings.getPrintingBoolean("MergeCoords", true));
	}

	/**
	 * Loads the page setup saved under sectionName with portrait as the fallback, then forces
	 * portrait whatever the stored orientation was.
	 */
	private void beginSection(String sectionName) {
		printManager.loadSettings(sectionName,
				PageFormat.PORTRAIT, false);
		printManager.setOrientation(PageFormat.PORTRAIT);
	}

	/**
	 * Only the director report uses the all-sets option, so it is disabled here and enabled in
	 * selectDirectorReport.
	 */
	private void selectPerformerReport() {
		allSetsCheckBox.setEnabled(false);
		performerRadio.setSelected(true);
		directorRadio.setSelected(false);
	}

	private void selectDirectorReport() {
		allSetsCheckBox.setEnabled(true);
		performerRadio.setSelected(false);
		directorRadio.setSelected(true);
	}

	// Runnable Interface
	public void run() {
		// Cancel stays disabled while pageables are built; each report method enables it once the
		// preview is being set up.
		cancelButton.setEnabled(false);
		cardLayout.show(cardPanel, "progress");
		try {
			// The report type is read from the radio at the time the thread runs, not when the
			// button was pressed.
			if (directorRadio.isSelected()) {
				printDirectorReport(drill);
			} else {
				printStudentReport(drill);
			}
		} catch (Exception err) {
			err.printStackTrace();
			cardLayout.show(cardPanel, "buttons");
		}
		printThread = null;
	}

	// Listener Events
	private void onPrintClicked(ActionEvent event) {
		// Cleared before start() so a previous PDF save does not redirect this run to a file.
		saveToFile = false;
		printThread = new Thread(this);
		printThread.setName("CoordinatePrinter");
		printThread.start();
	}

	private void onSavePdfClicked(ActionEvent event) {
		// Nothing is printed when the save dialog is cancelled; otherwise saveDirectory holds the
		// target path before the thread reads it.
		if (!chooseSaveFile()) {
			return;
		}
		saveToFile = true;
		printThread = new Thread(this);
		printThread.setName("CoordinatePrinter");
		printThread.start();
	}

	private void onCloseClicked(ActionEvent event) {
		// Restores the editor's temporary nodes before hiding, undoing selection changes made for
		// the report.
		splineEditor.restoreTempNodes();
		printManager.removePrintListener(printHandler);
		this.setVisible(false);
	}

	private void onMergeToggled(ActionEvent event) {
	}

	private void onPerformerRadio(ActionEvent event) {
		selectPerformerReport();
	}

	private void onDirectorRadio(ActionEvent event) {
		selectDirectorReport();
	}

	private void onSaveDefaultsClicked(ActionEvent event) {
		// showConfirmDialog returns 0 for YES_OPTION; No, Cancel or closing the prompt leave the
		// stored defaults unchanged.
		if (JOptionPane
				.showConfirmDialog(this, "Save current settings as defaults?") == 0) {
			saveSettings();
		}
	}

	private void onPageCountKeyReleased(KeyEvent event) {
		int valid = 1;
		try {
			// Any text that does not parse, including an empty field, throws
			// NumberFormatException, which is printed and leaves the timeline's start number as it
			// was; a valid number is applied and the drill refreshed at once.
			int countValue = Integer.parseInt(pageCountField.getText());
			drill.getTimeline().setStartNumber(countValue);
			drill.refresh();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	private void onProblemClicked(ActionEvent event) {
		new LargePrintHelpDialog(parentFrame).setVisible(true);
	}

	private void onCancelClicked(ActionEvent event) {
		// Asks printManager to stop and shows the button row without waiting for a printing event.
		printManager.cancelPrinting2();
		cardLayout.show(cardPanel, "buttons");
	}

	private void applyFormatOptions() {
		// Applies the selected step resolution and the four grid terms, in left, right, back,
		// front order, to the shared formatter; every row and column header built afterwards uses
		// them.
		if (wholeStepsRadio.isSelected()) {
			formatter.setPrecision(YardLineFormatter.PRECISION_WHOLE);
		}
		if (halfStepsRadio.isSelected()) {
			formatter.setPrecision(YardLineFormatter.PRECISION_HALF);
		}
		if (quarterStepsRadio.isSelected()) {
			formatter.setPrecision(YardLineFormatter.PRECISION_QUARTER);
		}
		if (eighthStepsRadio.isSelected()) {
			formatter.setPrecision(YardLineFormatter.PRECISION_EIGHTH);
		}
		formatter.setTeamNames(leftTermField.getText(), rightTermField
				.getText(), backTermField.getText(), frontTermField
				.getText());
	}

	private void applySortOrder(DrillDocument drill) {
		// Re-sorts the selected nodes in place using the cast list for label, symbol or name
		// order; entry order needs no cast list, and with no radio selected the else branch sorts
		// by shape and rank.
		if (labelSymbolRadio.isSelected()) {
			splineEditor.selectedNodes.sortByLabelSymbol(drill.getCastList());
		} else if (symbolLabelRadio.isSelected()) {
			splineEditor.selectedNodes.sortBySymbolLabel(drill.getCastList());
		} else if (nameSortRadio.isSelected()) {
			splineEditor.selectedNodes.sortByName(drill.getCastList());
		} else if (originalOrderRadio.isSelected()) {
			splineEditor.selectedNodes.sortByEntryOrder();
		} else {
			splineEditor.selectedNodes.sortByShapeRank();
		}
	}

	private String drillTitle(DrillDocument drill) {
		// A drill saved to a file is labeled "File: " plus its name; an unsaved one "Drill: " plus
		// its name.
		if (drill.hasFilePath()) {
			return "File: " +
					drill.getDrillName();
		}
		return "Drill: " +
				drill.getDrillName();
	}

	private String performerLine(CastMember performer) {
		String performerName = performer.getName();
		// Names are cut to at most 15 characters, so a 20-character name keeps its first 15 and a
		// 6-character name stays whole.
		performerName = performerName.substring(0, Math.min(15, performerName.length()));
		// With IDs on, the row is name, label, symbol and id, each followed by a tab; without IDs
		// the id is left out but an extra tab keeps the same number of fields before the
		// coordinates.
		if (performerIdBox.isSelected()) {
			return performerName
					+ '\t' + performer.getLabel() +
							'\t' + performer.symbol
					+ '\t' + performer.getId() +
							'\t';
		}
		return performerName +
				'\t' + performer.getLabel() + '\t'
				+ performer.symbol + '\t' + '\t';
	}

	private String setHeaderText(DrillDocument drill, NoteSet set) {
		// Looks up the set's position in the timeline to get its display label, e.g. "Set 12
		// Count: 96" for a set labeled 12 whose count label is 96.
		int setIndex = drill.getTimeline().indexOf(set);
		String setLabel = drill.getTimeline().getSetLabel(setIndex, true);
		return "Set " + setLabel
				+ "   Count: " + set.getCountLabel();
	}

	private String columnHeader() {
		String leftRight =
				formatter.sideName(YardLineFormatter.SIDE_LEFT) +
				'-' +
				formatter.sideName(YardLineFormatter.SIDE_RIGHT);
		String frontBack =
				formatter.sideName(YardLineFormatter.SIDE_VISITOR)
				+ '-' +
						formatter.sideName(YardLineFormatter.SIDE_HOME);
		// Built from the formatter's side names, so it must follow applyFormatOptions; both report
		// paths call that first.
		if (performerIdBox.isSelected()) {
			return "Name\tLbl Sym    ID\t"
					+ leftRight + '\t' + frontBack
					+ '\n';
		}
		return "Name\tLbl Sym      \t"
				+ leftRight + '\t' + frontBack
				+ '\n';
	}

	/**
	 * Builds one director page for a single set: the drill title on the left with a " (continued)"
	 * variant, the set label and count on the right, an optional print-time footer and a page
	 * number. It then points the editor's selection at the set's count, applies format and sort
	 * options, and writes one tab-separated row per selected node.
	 */
	private J2TextPrinter buildSetPrinter(DrillDocument drill, NoteSet set) {
		J2TextPrinter printer = new J2TextPrinter();
		((J2Pageable) printer).setHeaderFont(new Font("Tahoma", Font.BOLD, 14));
		((J2Pageable) printer).setHeaderStyle(1);
		((J2Pageable) printer).setLeftHeader(1, drillTitle(drill));
		((J2Pageable) printer).setLeftHeader(
				0,
				drillTitle(drill) +
						" (continued)");
		((J2Pageable) printer).setRightHeader(setHeaderText(drill, set));
		((J2Pageable) printer).setFooterStyle(0);
		// The part between the triple bars is a SimpleDateFormat pattern filled at print time, and
		// ### in the right footer becomes the page number.
		if (dateTimeBox.isSelected()) {
			((J2Pageable) printer)
					.setLeftFooter("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
		}
		((J2Pageable) printer).setRightFooter("Page ###");
		// Changes the shared selection to this set's count before selecting nodes, so the rows
		// come from this set and in the order applySortOrder sets.
		splineEditor.selectedNodes.setGroupId(set.count);
		splineEditor.selectNodes();
		applyFormatOptions();
		applySortOrder(drill);
		ReportTextPane pane = new ReportTextPane(
				ReportTextPane.SMALL_LAYOUT);
		pane.appendText(columnHeader(), ReportTextPane.COORD_HDR_STYLE);
		// A while loop is used so the sample cutoff can move i to the end and leave the loop after
		// the current row.
		int i = 0;
		while (i < splineEditor.selectedNodes.size()) {
			Cell cell = splineEditor.selectedNodes.getCell(i);
			CastMember performer = drill.getCastMember(cell.getId());
			// A cell whose id is not in the cast still prints, using a placeholder member that
			// carries the cell's id and symbol.
			if (performer == null) {
				performer = new CastMember(cell.getId());
				performer.symbol = cell.symbol;
			}
			String lineStyle;
			// Rows alternate shading: even indexes such as 0 and 2 get the LINE2 styles, odd
			// indexes the plain ones, and reference cells use the matching SET_REF variant.
			if (UiUtils.isOdd(i)) {
				if (cell.isReference()) {
					lineStyle = ReportTextPane.COORD_LINE_SET_REF_STYLE;
				} else {
					lineStyle = ReportTextPane.COORD_LINE_STYLE;
				}
			} else if (cell.isReference()) {
				lineStyle = ReportTextPane.COORD_LINE2_SET_REF_STYLE;
			} else {
				lineStyle = ReportTextPane.COORD_LINE2_STYLE;
			}
			pane.appendText(performerLine(performer), lineStyle);
			pane.appendText(
					formatter.describeLocation(cell.position.x) + '\t', lineStyle);
			pane.appendText(formatter.describePosition(cell.position.y),
					lineStyle);
			pane.appendNewline();
			// sample printouts stop after a few performers
			if (sampleMode && i > 8) {
				pane.appendText("SAMPLE PRINTOUT",
						ReportTextPane.DRILL_TITLE_STYLE);
				// After the row at i = 9 is written, i jumps to the size and the loop ends, so a
				// sample sheet shows at most 10 performers.
				i = splineEditor.selectedNodes.size();
			}
			i++;
		}
		printer.setPane(pane);
		return printer;
	}

	/**
	 * Builds the director report: one pageable per set, either every set of the timeline or only
	 * the set at index, printed several to a sheet as chosen in the list-size combo. It then
	 * applies the stored "Coords" page setup and either writes a PDF or shows a preview, saving
	 * the page setup only when the preview is confirmed.
	 */
	private void printDirectorReport(DrillDocument drill) {
		// Starts at 4 sets per sheet, which also covers a combo with no valid selection.
		int perPage = 4;
		if (directorSetsCombo.getSelectedIndex() == 0) {
			perPage = 1;
		} else if (directorSetsCombo.getSelectedIndex() == 1) {
			perPage = 2;
		} else if (directorSetsCombo.getSelectedIndex() == 2) {
			perPage = 4;
		} else if (directorSetsCombo.getSelectedIndex() == 3) {
			perPage = 6;
		}
		printManager.resetForJob("Directors Report");
		printManager.setNup(perPage);
		printManager.setHeaderFont2(new Font("Tahoma", Font.BOLD, 14));
		printManager.setHeaderStyle2(0);
		printManager.setFooterStyle2(0);
		if (dateTimeBox.isSelected()) {
			printManager
					.setLeftFooter2("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
		}
		printManager.setRightFooter2("Page ###");
		// Refreshed before the timeline is read so the set list and positions are current.
		drill.refresh();
		if (allSetsCheckBox.isSelected()) {
			SheetModel sheet = drill.getTimeline();
			int i = 1;
			// Sets are fetched by 1-based position, 1 through size inclusive.
			while (i <= sheet.size()) {
				NoteSet set = sheet.getSet(i);
				// Sub-sets are skipped when the option is on, but their position still counts in
				// the progress text.
				if (omitSubSetsBox.isSelected() && set.isSubSet()) {
					set = null;
				}
				if (set != null) {
					printManager.addPageable2(buildSetPrinter(drill, set));
					progressLabel.setText(
							"Creating report " + i + " of "
							+ sheet.size() + ". ");
				}
				// In sample mode the loop ends after the first position, so at most one set is
				// printed, and none if that set is a skipped sub-set.
				if (sampleMode) {
					i = sheet.size();
				}
				i++;
			}
		} else {
			// Without the all-sets option only the set found for index is printed; if none is
			// found the job has no pages.
			NoteSet printSet = drill.getTimeline().findNote(
					index);
			if (printSet != null) {
				printManager.addPageable2(buildSetPrinter(drill,
						printSet));
			}
		}
		// Returns to the button row before the preview; PrintEventHandler switches to progress
		// again when pages start spooling.
		cardLayout.show(cardPanel, "buttons");
		beginSection("Coords");
		progressLabel.setText("Setting up preview...");
		cancelButton.setEnabled(true);
		// PDF output bypasses the print dialog and writes to the path chosen in chooseSaveFile.
		if (saveToFile) {
			printManager.setPrintDialogUsed2(false);
			printManager.printToPdf(saveDirectory);
		} else {
			printManager.setPrintDialogUsed2(true);
			if (printManager.previewAndConfirm(this)) {
				printManager.saveSettings("Coords");
			}
		}
	}

	/**
	 * Header for performer sheets: set, move and count columns, then the same two side-name
	 * columns as the director header.
	 */
	private String coordHeader() {
		String colHdr1 =
				formatter.sideName(YardLineFormatter.SIDE_LEFT) +
				'-' +
				formatter.sideName(YardLineFormatter.SIDE_RIGHT);
		String colHdr2 =
				formatter.sideName(YardLineFormatter.SIDE_VISITOR)
				+ '-' +
						formatter.sideName(YardLineFormatter.SIDE_HOME);
		return "Set Move Count\t" +
				colHdr1 + '\t' + colHdr2 + '\n';
	}

	/**
	 * Builds the performer caption with defaults for a null member or blank fields, e.g.
	 * "(unnamed)   Label: A3   Symbol: x   ID:17" when the name is empty and IDs are on. Here
	 * performerName holds the label and blockName the name.
	 */
	private String performerLabel(CastMember performer) {
		String performerName = "(unlabeled)";
		String blockName = "(unnamed)";
		char blockSymbol = ' ';
		String idLabel = "";
		if (performer != null) {
			if (!"".equals(performer.getName())) {
				blockName = performer.getName();
			}
			if (!"".equals(performer.getLabel())) {
				performerName = performer.getLabel();
			}
			blockSymbol = performer.symbol;
			// For a null performer idLabel stays empty, so the caption ends in "ID:" with nothing
			// after it.
			idLabel = String.valueOf(performer.getId());
		}
		if (performerIdBox.isSelected()) {
			return blockName +
					"   Label: " + performerName +
					"   Symbol: " + blockSymbol +
					"   ID:" + idLabel;
		}
		return blockName +
				"   Label: " + performerName +
				"   Symbol: " + blockSymbol;
	}

	/**
	 * Returns the count of the set before this one in timeline order, used to work out how many
	 * counts a move takes. For the first set the index clamps to 0, so the set is its own
	 * predecessor and the move is 0.
	 */
	private int previousSetCount(
			DrillDocument drill, NoteSet set) {
		SheetModel timeline = drill.getTimeline();
		int index = timeline.indexOf(set);
		index = Math.max(index - 1, 0);
		NoteSet prevSet = timeline.getNote(index);
		// skipped sub-sets don't count as the previous set
		if (omitSubSetsBox.isSelected() && prevSet.isSubSet() && index > 0) {
			return previousSetCount(drill, prevSet);
		}
		return prevSet.count;
	}

	private String coordRow(DrillDocument drill, int setNumber,
			NoteSet set) {
		SheetModel timeline = drill.getTimeline();
		// setNumber is 1-based, so the label lookup subtracts one; a set labeled 3 at count 40
		// after a previous count of 16 gives "#3 \t24 \t40 \t".
		String labelStr = timeline.getSetLabel(setNumber - 1, true);
		return "#" + labelStr +
				" " + '\t' +
				(set.count - previousSetCount(drill, set))
				+ " " + '\t' + set.count + " "
				+ '\t';
	}

	/**
	 * Writes one drill's coordinate list for one performer: title, caption, header, then one row
	 * per set with its move length and position. It returns early with only a notice when the
	 * drill is locked from printing.
	 */
	private ReportTextPane buildDrillText(DrillDocument drill,
			CastMember performer) throws Exception {
		ReportTextPane pane = new ReportTextPane(
				ReportTextPane.LARGE_LAYOUT);
		SheetModel timeline = drill.getTimeline();
		drill.getPageList(0);
		if (drill.printLocked) {
			pane.appendText(
					"This drill is locked from printing by the author.\n",
					ReportTextPane.PERFORMER_STYLE);
			return pane;
		}
		pane.appendText(
				drillTitle(drill) + '\n', ReportTextPane.DRILL_TITLE_STYLE);
		pane.appendText(
				"Performing as cast member: " +
				performerLabel(performer) + '\n',
				ReportTextPane.PERFORMER_STYLE);
		pane.appendNewline();
		pane.appendText(coordHeader(), ReportTextPane.COORD_HDR_STYLE);
		// Shading alternates per written row, not per set, so skipped sub-sets do not break the
		// pattern.
		boolean oddLine = false;
		int i = 1;
		while (i <= timeline.size()) {
			NoteSet noteSet = timeline.getSet(i);
			// Sub-sets are skipped like in the director report when the option is on.
			if (omitSubSetsBox.isSelected() && noteSet.isSubSet()) {
				noteSet = null;
			}
			if (noteSet != null) {
				String lineStyle;
				if (oddLine) {
					lineStyle = ReportTextPane.COORD_LINE2_STYLE;
				} else {
					lineStyle = ReportTextPane.COORD_LINE_STYLE;
				}
				CellList positions = drill.getPageList(noteSet.count);
				// A performer missing from this drill still gets a row for every set, with "Not
				// found in drill." in place of coordinates.
				if (performer == null) {
					pane.appendText(coordRow(drill, i, timeline
							.getSet(i)), lineStyle);
					pane.appendText("Not found in drill.", lineStyle);
				} else if (positions != null) {
					Cell cell = positions.findCell(performer
							.getId());
					// If the performer has no cell at this set, or the set has no position list,
					// only a blank line is written and the shading still flips.
					if (cell != null) {
						if (cell.isReference()) {
							if (oddLine) {
								lineStyle = ReportTextPane.COORD_LINE2_SET_REF_STYLE;
							} else {
								lineStyle = ReportTextPane.COORD_LINE_SET_REF_STYLE;
							}
						}
						pane.appendText(coordRow(drill, i,
								timeline.getSet(i)), lineStyle);
						pane.appendText(
								formatter
										.describeLocation(cell.position.x)
								+ '\t', lineStyle);
						pane.appendText(formatter
								.describePosition(cell.position.y),
								lineStyle);
					}
				}
				pane.appendNewline();
				oddLine = !oddLine;
			}
			// In sample mode output stops after the fifth set, or at the last set if there are
			// fewer, and always ends with the SAMPLE PRINTOUT marker.
			if (sampleMode
					&& (i > 4 | i == timeline.size())) {
				i = timeline.size();
				pane.appendText("SAMPLE PRINTOUT\n",
						ReportTextPane.DRILL_TITLE_STYLE);
			}
			i++;
		}
		return pane;
	}

	/**
	 * Wraps one performer's coordinate text in a printer with its own header and a "Page ### of
	 * @@@" footer, so page numbering restarts for each performer.
	 */
	private J2TextPrinter buildPerformerPrinter(
			DrillDocument drill, CastMember performer) throws Exception {
		J2TextPrinter printer = new J2TextPrinter();
		((J2Pageable) printer).setHeaderFont(new Font("Tahoma", Font.BOLD, 14));
		((J2Pageable) printer).setHeaderStyle(1);
		// A null or unnamed performer gets a plain "Performer:" left header; a named one is
		// centered instead.
		if (performer == null) {
			((J2Pageable) printer).setLeftHeader(1, "Performer:");
		} else if (!performer.hasName()) {
			((J2Pageable) printer).setLeftHeader(1, "Performer:");
		} else {
			((J2Pageable) printer).setCenterHeader(1, performer
					.getName());
		}
		((J2Pageable) printer).setLeftHeader(0, performerLabel(performer));
		((J2Pageable) printer).setFooterStyle(0);
		if (dateTimeBox.isSelected()) {
			((J2Pageable) printer)
					.setLeftFooter("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
		}
		((J2Pageable) printer).setRightFooter("Page ### of @@@");
		printer.setPane(buildDrillText(drill, performer));
		return printer;
	}

	/**
	 * Builds one flow printer for a performer across every drill of the production, each drill's
	 * text added as a separate flowable after the previous one. The performer must be non-null;
	 * printStudentReport always passes a member, real or placeholder.
	 */
	private J2FlowPrinter buildFlowPrinter(DrillDocument drill,
			DrillDocument[] drills, CastMember performer)
			throws Exception {
		J2FlowPrinter printer;
		Production production = drill.getProduction();
		printer = new J2FlowPrinter();
		((J2Pageable) printer).setHeaderFont(new Font("Tahoma", Font.BOLD, 14));
		((J2Pageable) printer).setHeaderStyle(1);
		if (performer.hasName()) {
			((J2Pageable) printer).setCenterHeader(
					1,
					performer.getName()
							+ " in \"" +
									production.getName() +
									"\"");
			((J2Pageable) printer).setLeftHeader(
					0,
					"Performer: " +
							performer.getName() + " (continued)");
		} else {
			((J2Pageable) printer).setLeftHeader("Performer:");
			((J2Pageable) printer).setRightHeader(
					"in \"" +
							production.getName() + "\"");
		}
		((J2Pageable) printer).setFooterStyle(0);
		if (dateTimeBox.isSelected()) {
			((J2Pageable) printer)
					.setLeftFooter("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
		}
		// Loops up to the production's drill count, which is also the length printStudentReport
		// gives the drills array.
		for (int i = 0; i < production.getDrillCount(); i++) {
			DrillDocument dddoc = drills[i];
			// The performer is matched in each drill's own cast; no match yields a null member,
			// and buildDrillText then writes "Not found in drill." rows.
			CastMember sp = dddoc.getCastList().findMatch(performer, null);
			J2TextPrinter textPrinter = new J2TextPrinter();
			textPrinter.setPane(buildDrillText(dddoc, sp));
			((J2Pageable) textPrinter).setRightFooter("Page ### of @@@");
			printer.addFlowable(textPrinter);
		}
		return printer;
	}

	/**
	 * Builds the performer report: one pageable per selected node, printed several to a sheet as
	 * chosen in the list-size combo. It fixes the selection first, optionally loads every drill of
	 * the production for merged sheets, then ends with the same PDF or preview step as the
	 * director report.
	 */
	private void printStudentReport(DrillDocument drill) throws Exception {
		printManager.resetForJob("Student Coordinates");
		int perPage = 4;
		if (performerSetsCombo.getSelectedIndex() == 0) {
			perPage = 1;
		} else if (performerSetsCombo.getSelectedIndex() == 1) {
			perPage = 2;
		} else if (performerSetsCombo.getSelectedIndex() == 2) {
			perPage = 4;
		} else if (performerSetsCombo.getSelectedIndex() == 3) {
			perPage = 6;
		}
		printManager.setNup(perPage);
		// The current selection is kept when "selected only" is checked or was disabled at open;
		// unchecking it reloads the page at index, clears the selection and selects the missing
		// nodes instead.
		if (!selectedOnlyBox.isEnabled() || selectedOnlyBox.isSelected()) {
			splineEditor.selectedNodes.setGroupId(index);
		} else {
			splineEditor.loadPage(index);
			splineEditor.selectedNodes.clear();
			splineEditor.selectedNodes.setGroupId(index);
			splineEditor.selectMissing();
		}
		// Sorting and formatting are applied once here; unlike the director report, the selection
		// does not change per set.
		applySortOrder(drill);
		applyFormatOptions();
		DrillDocument[] drills = null;
		// Merging requires both the checkbox and production membership.
		boolean canMerge = mergeCheckBox.isSelected() && drill.isInProduction();
		if (canMerge) {
			Production production = drill.getProduction();
			drills = new DrillDocument[production.getDrillCount()];
			String docName = drill.getFilePath();
			DrillFile[] drillFiles = production.getDrillFiles();
			for (int i = 0; i < drillFiles.length; i++) {
				String fileName = drillFiles[i].getPath();
				// Paths are compared ignoring case; the drill already open is reused and every
				// other drill file is loaded from disk.
				if (fileName.equalsIgnoreCase(docName)) {
					drills[i] = drill;
				} else {
					DrillDocument dddoc = new DrillDocument();
					dddoc.load(fileName);
					drills[i] = dddoc;
				}
				// Every drill, including the open one, is refreshed before its timeline and cast
				// are read.
				drills[i].refresh();
			}
		}
		int size = splineEditor.selectedNodes.size();
		// Each selected node produces one pageable; progress counts from 0, so the first report
		// reads "Creating report 0 of n."
		for (int i = 0; i < size; i++) {
			progressLabel.setText(
					"Creating report " + i + " of " +
					size + ". ");
			Cell cell = splineEditor.selectedNodes.getCell(i);
			CastMember performer = drill.getCastMember(cell.getId());
			// A cell without a cast member gets a placeholder carrying its id and symbol, so
			// buildFlowPrinter always receives a non-null member.
			if (performer == null) {
				performer = new CastMember(cell.getId());
				performer.symbol = cell.symbol;
			}
			if (canMerge) {
				printManager.addPageable2(buildFlowPrinter(drill,
						drills, performer));
			} else {
				printManager.addPageable2(buildPerformerPrinter(
						drill, performer));
			}
			// The jump to size ends the loop after the pageable for i = 5, so a sample run prints
			// at most 6 performers.
			if (sampleMode && i > 4) {
				i = size;
			}
		}
		beginSection("Coords");
		progressLabel.setText("Setting up preview...");
		cancelButton.setEnabled(true);
		if (saveToFile) {
			printManager.setPrintDialogUsed2(false);
			printManager.printToPdf(saveDirectory);
		} else {
			printManager.setPrintDialogUsed2(true);
			if (printManager.previewAndConfirm(this)) {
				printManager.saveSettings("Coords");
			}
		}
	}

	// Inner Classes
	private static class PrintEventHandler extends
			PrintingEventHandler {

		/**
		 * Refers back to the dialog so printing callbacks can switch its card panel and update its
		 * progress label.
		 */
		final CoordinatePrintDialog dialog;

		private PrintEventHandler(
				CoordinatePrintDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * Switches to the progress card and shows the page index that printManager reports as
		 * spooling.
		 */
		public void pageStart(int pageIndex) {
			dialog.cardLayout.show(dialog.cardPanel, "progress");
			dialog.progressLabel.setText(
					"Spooling pg #" + pageIndex);
		}

		/**
		 * Finishing printing, accepting or cancelling the print dialog, and closing the preview
		 * all return the dialog to its button row.
		 */
		public void printingDone() {
			dialog.cardLayout.show(dialog.cardPanel, "buttons");
		}

		public void printDialogOK() {
			dialog.cardLayout.show(dialog.cardPanel, "buttons");
		}

		public void printDialogCanceled() {
			dialog.cardLayout.show(dialog.cardPanel, "buttons");
		}

		public void printPreviewDone() {
			dialog.cardLayout.show(dialog.cardPanel, "buttons");
		}
	}
}
