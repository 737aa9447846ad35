/*
 * Runs a modal dialog that prints a drill document: the user picks which sets to print (the shown
 * count, all printable sets, or thumbnail grids), sets rendering preferences, and sends the job to
 * a print preview or a PDF file. The document constructor attaches shared printer settings and a
 * progress handler, and showPage must run before any printing because it builds the board, loads
 * saved preferences and fills the preview table. Print and PDF buttons go through doPrint, which
 * builds one marker renderer for the job and dispatches to a layout method that assembles title
 * pages and hands them to printPageable.
 */
package py3d.cover;

import app.drill.board.BoardImage;
import app.drill.board.MarkerList;
import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.SheetModel;
import app.license.FileUtil;
import app.license.PrinterSettings;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.PageEject;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import py3d.ui.chart.FieldPanel;
import py3d.ui.chart.GridPanel;
import py3d.ui.chart.SetTablePanel;
import py3d.ui.chart.TitlePanel;
import py3d.ui.chart.ZoomDialog;
import py3d.dialogs.LargePrintHelpDialog;
import py3d.prefs.AppConstants;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

public class PrintDialog extends JDialog {
    /**
     * The document being printed; only the three-argument constructor sets it, and showPage, every
     * print path and closeDialog dereference it.
     */
    private DrillDocument chartData = null;
    /**
     * Shared printer settings from the program starter; the constructor resets it and registers
     * eventHandler on it, and printPageable configures one job at a time through it.
     */
    private PrinterSettings printer = null;
    private Settings preferences = null;
    private ProgramStarter appContext = null;
    /**
     * Field layout loaded from the default layout file in showPage; null until then, and doPrint
     * resizes it before each job.
     */
    private BoardImage board = null;
    /**
     * Marker renderer built once per doPrint and handed to every FieldPanel of that job, so all
     * pages share its zoom, background and cell size.
     */
    private MarkerList renderer = null;
    /**
     * Note index passed to showPage; onStartSetKey uses it again to find the same note when
     * renumbering the subset.
     */
    private int startIndex = 0;
    /**
     * Point size and colour given to every FieldPanel; these initial values stand only until
     * showPage reads the display preferences.
     */
    private int secondarySize = 2;
    private Color secondaryColor = Color.black;
    /**
     * Second sheet over the same document, positioned at the note showPage was given; hasSubset
     * records whether that note was found, which decides whether a single-chart printout carries a
     * set number.
     */
    private SheetModel subsetChart = null;
    private boolean hasSubset = false;
    private SetTablePanel chartView = null;
    /**
     * Option code from ZoomDialog; loaded from and saved to the printing preferences and passed to
     * every FieldPanel together with the zoom checkbox state.
     */
    private String zoomOptions = "";
    /**
     * Chooses the output of printPageable; onPrint clears it and onSavePdf sets it just before
     * doPrint, so each button press decides afresh.
     */
    private boolean saveAsPdf = false;
    private String pdfFileName = "Untitled";
    /**
     * Holds the full path of the last chosen PDF, directory plus file name, not just a directory;
     * null until the first save, after which chooseSaveFile opens in that file's parent folder.
     */
    private String pdfDirectory = null;
    /**
     * Added to the printer settings in the document constructor and removed in closeDialog; it
     * flips cardPanel while pages spool.
     */
    private final ProgressHandler eventHandler = new ProgressHandler(this);
    private Frame owner = null;

    private final JPanel contentPanel = new JPanel();
    private final AntialiasedButton closeButton = new AntialiasedButton();
    private final AntialiasedRadioButton displayedCountBox = new AntialiasedRadioButton();
    private final AntialiasedRadioButton pageTabsBox = new AntialiasedRadioButton();
    private final AntialiasedRadioButton thumbnailsBox = new AntialiasedRadioButton();
    private final AntialiasedCheckBox blackSymbolsBox = new AntialiasedCheckBox();
    private final AntialiasedCheckBox labelsBox = new AntialiasedCheckBox();
    private final AntialiasedCheckBox textBox = new AntialiasedCheckBox();
    private final AntialiasedCheckBox thickerLinesBox = new AntialiasedCheckBox();
    private final AntialiasedButton printPreviewButton = new AntialiasedButton();
    private final AntialiasedButton saveDefaultButton = new AntialiasedButton();
    private final AntialiasedRadioButton usePreviousButton = new AntialiasedRadioButton();
    private final AntialiasedRadioButton useNextButton = new AntialiasedRadioButton();
    private final AntialiasedCheckBox viewpointBox = new AntialiasedCheckBox();
    private final AntialiasedCheckBox centerpointBox = new AntialiasedCheckBox();
    private final TypingLabel shortcutsLabel = new TypingLabel();
    /**
     * The three combos act as menus: item 0 is a caption, and each handler applies the chosen item
     * and then reselects item 0.
     */
    private final JComboBox printOptionCombo = new JComboBox<String>();
    private final JComboBox overlayCombo = new JComboBox<String>();
    private final JComboBox pathCombo = new JComboBox<String>();
    private final AntialiasedCheckBox magnifyBox = new AntialiasedCheckBox();
    private final TypingLabel startSetLabel = new TypingLabel();
    private final JTextField startSetField = new JTextField();
    private final JTextField thumbsCountField = new JTextField();
    private final AntialiasedCheckBox zoomBox = new AntialiasedCheckBox();
    private final AntialiasedButton problemButton = new AntialiasedButton();
    private final JPanel prefsPanel = new JPanel();
    private final GridLayout prefsLayout = new GridLayout();
    private final JPanel overlayPanel = new JPanel();
    private final Border prefsEtchedBorder = BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158));
    private final Border prefsBorder = new TitledBorder(prefsEtchedBorder, "Preferences");
    private final AlignedFlowLayout overlayLayout = new AlignedFlowLayout();
    private final Border overlayEtchedBorder = BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158));
    private final Border overlayBorder = new TitledBorder(overlayEtchedBorder, "Overlay Set");
    private final JPanel selectionPanel = new JPanel();
    private final JPanel westPanel = new JPanel();
    private final ColumnLayout westLayout = new ColumnLayout();
    private final JPanel northPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final JPanel southPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final ColumnLayout northLayout = new ColumnLayout();
    private final Border contentBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    private final BorderLayout southLayout = new BorderLayout();
    private final JPanel thumbsPanel = new JPanel();
    private final ColumnLayout thumbsLayout = new ColumnLayout();
    private final TypingLabel thumbsLabel = new TypingLabel();
    private final JPanel buttonPanel = new JPanel();
    private final AlignedFlowLayout selectionLayout = new AlignedFlowLayout();
    private final Border etchedBorder = BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158));
    private final Border selectionBorder = new TitledBorder(etchedBorder, "Print Selection");
    private final JPanel thumbsOptionsPanel = new JPanel();
    private final ColumnLayout thumbsOptionsLayout = new ColumnLayout();
    private final GridLayout buttonLayout = new GridLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    /**
     * Swaps the bottom-right corner between the "buttons" card and the "progress" card that holds
     * Cancel.
     */
    private final JPanel cardPanel = new JPanel();
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel progressPanel = new JPanel();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final TypingLabel progressLabel = new TypingLabel();
    private final GridLayout progressLayout = new GridLayout();
    private final AntialiasedCheckBox facingBox = new AntialiasedCheckBox();
    private final AntialiasedButton pdfButton = new AntialiasedButton();

    /**
     * Builds and assembles the widgets, then sizes and centres the dialog; the JDialog is created
     * modal, and any exception during setup is printed rather than thrown, so the caller still
     * gets a dialog.
     */
    public PrintDialog(Frame frame, String title, boolean modal) {
        super(frame, title, true);
        try {
            this.owner = frame;
            // Created before initComponents, which places it in the centre panel; it is the
            // preview table that the combos and the start set field act on.
            this.chartView = new SetTablePanel(frame);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            initComponents();

            setSize(new Dimension(1024, 700));
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(getRootPane(), this.printPreviewButton, this.closeButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds only the layout, with no document, printer settings or preferences, and paints the
     * content panel red.
     */
    public PrintDialog() {
        this(null, "", false);
        this.contentPanel.setBackground(Color.red);
    }

    /**
     * Wires the dialog to a document and the program's shared settings; showPage or showFor must
     * still be called before printing.
     */
    public PrintDialog(Frame frame, DrillDocument chart, ProgramStarter app) {
        this(frame, "Print Charts", true);
        this.printer = app.getConfiguration();
        this.chartData = chart;
        this.appContext = app;
        this.preferences = app.getAuthorization();
        this.pdfButton.setVisible(true);
        this.contentPanel.setBackground(app.getDialogs().getBaseColor());
        // The shared settings object is reset before this dialog's progress handler is registered
        // on it.
        this.printer.reset();
        this.printer.addPrintListener(this.eventHandler);
        // CardLayout shows the first card added, which is "progress", so the button card must be
        // selected here before the dialog appears.
        this.cardLayout.show(this.cardPanel, "buttons");
    }

    /**
     * Configures each widget and wires its listener to the matching handler, then nests the
     * panels: selection, preferences and overlay options across the top, the preview table in the
     * centre, the shortcut combos bottom-left and the card panel bottom-right.
     */
    private void initComponents() throws Exception {
        this.contentPanel.setLayout(this.contentLayout);
        this.closeButton.setFont(new Font("Tahoma", 0, 11));
        this.closeButton.setFocusPainted(false);
        this.closeButton.setText("Close");
        // setVisible(false) does not raise WINDOW_CLOSING, so this path calls closeDialog itself;
        // the title-bar close goes through processWindowEvent instead.
        this.closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.setVisible(false);
                PrintDialog.this.closeDialog();
            }
        });
        // The three selection radios are kept exclusive by the select methods, which set all three
        // each time, rather than by a button group.
        this.displayedCountBox.setSelected(false);
        this.displayedCountBox.setText("Currently Displayed Count");
        this.displayedCountBox.setFocusPainted(false);
        this.displayedCountBox.setFont(new Font("Tahoma", 0, 10));
        this.displayedCountBox.setOpaque(false);
        this.displayedCountBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.selectDisplayedCount();
            }
        });
        this.pageTabsBox.setSelected(true);
        this.pageTabsBox.setText("From Page Tabs");
        this.pageTabsBox.setFocusPainted(false);
        this.pageTabsBox.setFont(new Font("Tahoma", 0, 10));
        this.pageTabsBox.setOpaque(false);
        this.pageTabsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.selectPageTabs();
            }
        });
        this.thumbnailsBox.setFont(new Font("Tahoma", 0, 10));
        this.thumbnailsBox.setOpaque(false);
        this.thumbnailsBox.setFocusPainted(false);
        // The caption ends with an open parenthesis; the count field and the " per page)" label
        // follow it in the same row so the three read as one phrase.
        this.thumbnailsBox.setText("Thumbnails (");
        this.thumbnailsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.selectThumbnails(event);
            }
        });
        this.blackSymbolsBox.setSelected(true);
        this.blackSymbolsBox.setText("Print all performers black.");
        this.blackSymbolsBox.setFocusPainted(false);
        this.blackSymbolsBox.setFont(new Font("Tahoma", 0, 10));
        this.blackSymbolsBox.setOpaque(false);
        this.labelsBox.setSelected(true);
        this.labelsBox.setText("Print each performers label.");
        this.labelsBox.setFocusPainted(false);
        this.labelsBox.setFont(new Font("Tahoma", 0, 10));
        this.labelsBox.setOpaque(false);
        this.textBox.setSelected(true);
        this.textBox.setText("Print text.");
        this.textBox.setFocusPainted(false);
        this.textBox.setFont(new Font("Tahoma", 0, 10));
        this.textBox.setOpaque(false);
        this.thickerLinesBox.setText("Thicker grid lines.");
        this.thickerLinesBox.setFocusPainted(false);
        this.thickerLinesBox.setFont(new Font("Tahoma", 0, 10));
        this.thickerLinesBox.setOpaque(false);
        this.printPreviewButton.setFont(new Font("Tahoma", 0, 11));
        this.printPreviewButton.setFocusPainted(false);
        this.printPreviewButton.setText("Print / Preview");
        this.printPreviewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onPrint(event);
            }
        });
        this.saveDefaultButton.setFont(new Font("Tahoma", 0, 10));
        this.saveDefaultButton.setPreferredSize(new Dimension(130, 23));
        this.saveDefaultButton.setFocusPainted(false);
        this.saveDefaultButton.setText("Save as Default");
        this.saveDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onSaveDefaults(event);
            }
        });
        this.usePreviousButton.setText("Use Previous");
        this.usePreviousButton.setFocusPainted(false);
        this.usePreviousButton.setFont(new Font("Tahoma", 0, 10));
        this.usePreviousButton.setOpaque(false);
        this.usePreviousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onUsePrevious(event);
            }
        });
        this.useNextButton.setText("Use Next");
        this.useNextButton.setFocusPainted(false);
        this.useNextButton.setFont(new Font("Tahoma", 0, 10));
        this.useNextButton.setOpaque(false);
        this.useNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onUseNext(event);
            }
        });
        this.contentPanel.setBorder(this.contentBorder);
        this.contentPanel.setMaximumSize(new Dimension(798, 120));
        this.viewpointBox.setFont(new Font("Tahoma", 0, 10));
        this.viewpointBox.setOpaque(false);
        this.viewpointBox.setFocusPainted(false);
        this.viewpointBox.setText("Performer viewpoint (reverse view).");
        this.centerpointBox.setText("Mark center of performer locations.");
        this.centerpointBox.setFocusPainted(false);
        this.centerpointBox.setFont(new Font("Tahoma", 0, 10));
        this.centerpointBox.setOpaque(false);
        this.printOptionCombo.setFont(new Font("Tahoma", 0, 10));
        this.printOptionCombo.setPreferredSize(new Dimension(85, 18));
        // This listener is attached before the items, so filling the combo can already run
        // onPrintOption; index 0 matches no branch there and chartView already exists, so it only
        // reselects the caption.
        this.printOptionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onPrintOption(event);
            }
        });
        // Item indexes map in onPrintOption: 1 enables printing on every set, 2 toggles it, 3
        // disables it.
        this.printOptionCombo.addItem("Print");
        this.printOptionCombo.addItem("All");
        this.printOptionCombo.addItem("All But SubSets");
        this.printOptionCombo.addItem("None");
        this.printOptionCombo.setSelectedIndex(0);
        this.overlayCombo.addItem("Overlay");
        this.overlayCombo.addItem("All");
        this.overlayCombo.addItem("None");
        this.overlayCombo.setFont(new Font("Tahoma", 0, 10));
        if (UiUtils.isMac()) {
            this.overlayCombo.setPreferredSize(new Dimension(95, 18));
        } else {
            this.overlayCombo.setPreferredSize(new Dimension(85, 18));
        }
        this.overlayCombo.setSelectedIndex(0);
        this.pathCombo.addItem("Paths");
        this.pathCombo.addItem("All");
        this.pathCombo.addItem("None");
        this.pathCombo.addItem("Midpoint");
        this.pathCombo.setFont(new Font("Tahoma", 0, 10));
        this.pathCombo.setPreferredSize(new Dimension(85, 18));
        this.pathCombo.setSelectedIndex(0);
        this.shortcutsLabel.setFont(new Font("Tahoma", 0, 11));
        this.shortcutsLabel.setPreferredSize(new Dimension(80, 15));
        // 4 is SwingConstants.RIGHT, so the caption sits against the combos beside it.
        this.shortcutsLabel.setHorizontalAlignment(4);
        this.shortcutsLabel.setText("Shortcuts ");
        this.overlayCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onOverlayOption(event);
            }
        });
        this.pathCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onPathOption(event);
            }
        });
        this.magnifyBox.setFont(new Font("Tahoma", 0, 10));
        this.magnifyBox.setOpaque(false);
        this.magnifyBox.setFocusPainted(false);
        this.magnifyBox.setText("Magnify symbols.");
        this.startSetLabel.setFont(new Font("Tahoma", 0, 10));
        this.startSetLabel.setText("Starting Set #");
        // Every key release reparses the field and renumbers the sets through onStartSetKey.
        this.startSetField.addKeyListener(new PrintKeyListener(this));
        this.zoomBox.setFont(new Font("Tahoma", 0, 10));
        this.zoomBox.setOpaque(false);
        this.zoomBox.setFocusPainted(false);
        this.zoomBox.setText("Zoom chart for largest printout.");
        this.zoomBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onZoom(event);
            }
        });
        this.problemButton.setFont(new Font("Tahoma", 0, 11));
        this.problemButton.setText(" Print Problem?  ");
        this.problemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onProblem(event);
            }
        });
        this.prefsPanel.setFont(new Font("Tahoma", 0, 11));
        this.prefsPanel.setBorder(this.prefsBorder);
        this.prefsPanel.setOpaque(false);
        this.prefsPanel.setLayout(this.prefsLayout);
        // With rows fixed at 5, GridLayout derives the columns from the component count: the nine
        // checkboxes added below need ceil(9/5) = 2 columns and fill row by row, leaving the last
        // right-hand cell empty.
        this.prefsLayout.setColumns(2);
        this.prefsLayout.setRows(5);
        this.overlayPanel.setFont(new Font("Tahoma", 0, 11));
        this.overlayPanel.setBorder(this.overlayBorder);
        this.overlayPanel.setOpaque(false);
        this.overlayPanel.setLayout(this.overlayLayout);
        this.overlayLayout.setHgap(0);
        this.overlayLayout.setVgap(0);
        this.selectionPanel.setLayout(this.selectionLayout);
        this.westPanel.setLayout(this.westLayout);
        this.northPanel.setLayout(this.northLayout);
        this.centerPanel.setLayout(this.centerLayout);
        this.southPanel.setLayout(this.southLayout);
        this.selectionPanel.setFont(new Font("Tahoma", 0, 11));
        this.selectionPanel.setBorder(this.selectionBorder);
        this.selectionPanel.setOpaque(false);
        this.northPanel.setOpaque(false);
        // BorderLayout stretches the north band across the full width, so only the 125-pixel
        // height here takes effect.
        this.northPanel.setPreferredSize(new Dimension(10, 125));
        this.thumbsCountField.setFont(new Font("Tahoma", 0, 11));
        // Width is capped at 30 while the height is left unbounded, so the column layout cannot
        // widen the field.
        this.thumbsCountField.setMaximumSize(new Dimension(30, 2147483647));
        this.thumbsCountField.setMinimumSize(new Dimension(30, 20));
        this.thumbsCountField.setPreferredSize(new Dimension(30, 20));
        this.thumbsPanel.setLayout(this.thumbsLayout);
        this.thumbsLabel.setFont(new Font("Tahoma", 0, 11));
        this.thumbsLabel.setText(" per page)");
        this.selectionLayout.setHgap(0);
        this.selectionLayout.setVgap(0);
        this.thumbsOptionsPanel.setLayout(this.thumbsOptionsLayout);
        this.buttonPanel.setLayout(this.buttonLayout);
        this.centerPanel.setBorder(this.emptyBorder);
        this.centerPanel.setOpaque(false);
        this.cardPanel.setLayout(this.cardLayout);
        this.cancelButton.setFont(new Font("Tahoma", 0, 11));
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onCancel(event);
            }
        });
        // Style 1 is Font.BOLD.
        this.progressLabel.setFont(new Font("Tahoma", 1, 12));
        this.progressLabel.setForeground(Color.red);
        this.progressLabel.setText("One moment...");
        this.progressPanel.setLayout(this.progressLayout);
        this.startSetField.setFont(new Font("Tahoma", 0, 11));
        this.startSetField.setMaximumSize(new Dimension(30, 2147483647));
        this.startSetField.setPreferredSize(new Dimension(30, 20));
        this.facingBox.setFont(new Font("Tahoma", 0, 10));
        this.facingBox.setOpaque(false);
        this.facingBox.setFocusPainted(false);
        this.facingBox.setText("Print facing.");
        this.thumbsOptionsPanel.setOpaque(false);
        this.thumbsPanel.setOpaque(false);
        this.southPanel.setOpaque(false);
        this.westPanel.setOpaque(false);
        this.progressPanel.setOpaque(false);
        this.cardPanel.setOpaque(false);
        this.pdfButton.setFont(new Font("Tahoma", 0, 10));
        this.pdfButton.setText("Save as PDF");
        this.pdfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PrintDialog.this.onSavePdf(event);
            }
        });
        this.overlayPanel.add(this.usePreviousButton);
        this.overlayPanel.add(this.useNextButton);
        this.overlayPanel.add(this.thumbsPanel);
        this.thumbsPanel.add(this.startSetLabel);
        this.thumbsPanel.add(this.startSetField);
        this.westPanel.add(this.problemButton);
        this.westPanel.add(this.shortcutsLabel);
        this.westPanel.add(this.printOptionCombo);
        this.westPanel.add(this.overlayCombo);
        this.westPanel.add(this.pathCombo);
        this.thumbsOptionsPanel.add(this.thumbnailsBox);
        this.thumbsOptionsPanel.add(this.thumbsCountField);
        this.thumbsOptionsPanel.add(this.thumbsLabel);
        this.selectionPanel.add(this.displayedCountBox);
        this.selectionPanel.add(this.pageTabsBox);
        this.selectionPanel.add(this.thumbsOptionsPanel);
        // Row-major fill gives the left column black symbols, labels, text, facing and magnify,
        // and the right column thicker lines, viewpoint, centre point and zoom.
        this.prefsPanel.add(this.blackSymbolsBox);
        this.prefsPanel.add(this.thickerLinesBox);
        this.prefsPanel.add(this.labelsBox);
        this.prefsPanel.add(this.viewpointBox);
        this.prefsPanel.add(this.textBox);
        this.prefsPanel.add(this.centerpointBox);
        this.prefsPanel.add(this.facingBox);
        this.prefsPanel.add(this.zoomBox);
        this.prefsPanel.add(this.magnifyBox);
        getContentPane().add(this.contentPanel, "Center");
        this.northPanel.add(this.selectionPanel);
        this.northPanel.add(this.prefsPanel);
        this.northPanel.add(this.overlayPanel);
        this.contentPanel.add(this.northPanel, "North");
        this.contentPanel.add(this.southPanel, "South");
        this.southPanel.add(this.westPanel, "West");
        this.buttonPanel.add(this.saveDefaultButton);
        this.buttonPanel.add(this.pdfButton);
        this.buttonPanel.add(this.printPreviewButton);
        this.buttonPanel.add(this.closeButton);
        this.contentPanel.add(this.centerPanel, "Center");
        this.centerPanel.add(this.chartView, "Center");
        this.progressPanel.add(this.progressLabel);
        this.progressPanel.add(this.cancelButton);
        this.southPanel.add(this.cardPanel, "East");
        // Card names here must match the strings passed to cardLayout.show in the constructor,
        // onCancel and ProgressHandler.
        this.cardPanel.add(this.progressPanel, "progress");
        this.cardPanel.add(this.buttonPanel, "buttons");
    }

    /**
     * Prepares the dialog for a given note: builds the board, reads display and print preferences
     * into the fields and widgets, makes the timeline the preview's primary chart and builds a
     * subset sheet over the same document. Must run before the dialog prints; showFor calls it
     * before showing.
     */
    public void showPage(final int noteIndex, final int pageIndex) {
        this.startIndex = noteIndex;
        this.board = new BoardImage(this.appContext.getSettings().getLayoutFile("default.grd"));
        // A stored value wins; 4 and the text colour constant are the fallbacks when none is
        // stored.
        this.secondarySize = this.preferences.getDisplayInt("SecondarySize", 4);
        this.secondaryColor = this.preferences.getDisplayColor("SecondaryColor", AppConstants.TEXT_COLOR);

        loadPreferences();

        SheetModel sheet = this.chartData.getTimeline();
        this.chartView.setPrimaryChart(sheet);

        // When the note is found, the subset's numbering starts at the timeline start number plus
        // the note's position; with start 1 and the note at position 4, the subset starts at 5.
        this.subsetChart = new SheetModel(this.chartData);
        int i = sheet.getStartNumber();
        NoteSet note = sheet.findNote(noteIndex);

        if (note == null) {
            // When no note matches, the index is used directly as the subset's current index and
            // hasSubset stays false, so printCurrentChart prints no set number.
            this.hasSubset = false;
            this.subsetChart.setCurrentIndex(noteIndex);
        } else {
            this.hasSubset = true;
            int j = sheet.indexOf(note);
            this.subsetChart.setStartNumber(i + j);
            this.subsetChart.setCurrentNote(note);
        }
        this.chartView.setSecondaryChart(this.subsetChart);
        // Secondary mode is on only in the displayed-count selection, matching what
        // selectDisplayedCount sets.
        this.chartView.setSecondaryMode(this.displayedCountBox.isSelected());
        // The field starts at the timeline start number; onStartSetKey reads it back on each key
        // release.
        this.startSetField.setText(Integer.toString(i));

        // For the viewer product only thumbnails can be printed: the other two radios are disabled
        // and deselected, and thumbnails is forced on.
        if (this.appContext.getActivation().hasProductFlag(LicenseManager.PRODUCT_DIRECTOR_VIEWER)) {
            this.displayedCountBox.setEnabled(false);
            this.pageTabsBox.setEnabled(false);
            this.thumbnailsBox.setEnabled(true);
            this.displayedCountBox.setSelected(false);
            this.pageTabsBox.setSelected(false);
            this.thumbnailsBox.setSelected(true);
        }
    }

    /**
     * Writes each preference widget to the printing preferences and then flushes them;
     * loadPreferences reads the same keys back in showPage.
     */
    private void savePreferences() {
        // Any state other than Use Next is stored as "previous".
        if (this.useNextButton.isSelected()) {
            this.preferences.setPrintingString("Secondary", "next");
        } else {
            this.preferences.setPrintingString("Secondary", "previous");
        }
        this.preferences.setPrintingBoolean("SymbolsBlack", this.blackSymbolsBox.isSelected());
        this.preferences.setPrintingBoolean("Labels", this.labelsBox.isSelected());
        this.preferences.setPrintingBoolean("Text", this.textBox.isSelected());
        this.preferences.setPrintingBoolean("Thicker", this.thickerLinesBox.isSelected());
        this.preferences.setPrintingBoolean("Centerpoint", this.centerpointBox.isSelected());
        this.preferences.setPrintingBoolean("MagnifySymbols", this.magnifyBox.isSelected());
        // Stored through getThumbsPerPage, so a non-numeric field saves 0.
        this.preferences.setPrintingInt("ThumbsPerPage", getThumbsPerPage());
        this.preferences.setPrintingBoolean("ZoomToFit", this.zoomBox.isSelected());
        this.preferences.setPrintingString("ZoomToFitOpts", this.zoomOptions);
        this.preferences.setPrintingBoolean("Facing", this.facingBox.isSelected());
        if (this.viewpointBox.isSelected()) {
            this.preferences.setPrintingString("Viewpoint", "performer");
        } else {
            this.preferences.setPrintingString("Viewpoint", "director");
        }
        this.preferences.flushSettings();
    }

    /**
     * Sets each widget from the stored printing preferences; the second argument of each read is
     * the default used when nothing is stored.
     */
    private void loadPreferences() {
        this.blackSymbolsBox.setSelected(this.preferences.getPrintingBoolean("SymbolsBlack", true));
        this.labelsBox.setSelected(this.preferences.getPrintingBoolean("Labels", true));
        this.textBox.setSelected(this.preferences.getPrintingBoolean("Text", true));
        this.thickerLinesBox.setSelected(this.preferences.getPrintingBoolean("Thicker", false));
        this.centerpointBox.setSelected(this.preferences.getPrintingBoolean("Centerpoint", false));
        this.magnifyBox.setSelected(this.preferences.getPrintingBoolean("MagnifySymbols", false));
        this.zoomBox.setSelected(this.preferences.getPrintingBoolean("ZoomToFit", false));
        this.facingBox.setSelected(this.preferences.getPrintingBoolean("Facing", false));
        this.zoomOptions = this.preferences.getPrintingString("ZoomToFitOpts", "PL");
        this.thumbsCountField.setText(this.preferences.getPrintingString("ThumbsPerPage", "8"));
        // Only the exact value "director" gives the director view; any other stored value selects
        // the performer viewpoint.
        if (this.preferences.getPrintingString("Viewpoint", "director").equals("director"))
            setPerformerViewpoint(false);
        else {
            setPerformerViewpoint(true);
        }
        // Both buttons are cleared first so exactly one ends selected; the default "none", like
        // any value but "next", selects Use Previous.
        String str = this.preferences.getPrintingString("Secondary", "none");
        this.useNextButton.setSelected(false);
        this.usePreviousButton.setSelected(false);
        if (str.equals("next"))
            this.useNextButton.setSelected(true);
        else
            this.usePreviousButton.setSelected(true);
    }

    /**
     * Loads the printer settings stored under the job name, using landscape for names starting
     * with "Charts" and portrait otherwise: "Charts" prints landscape, "Thumbs" portrait.
     */
    private void setOutputMode(String name) {
        int mode = PageFormat.PORTRAIT;
        if (name.startsWith("Charts")) {
            mode = PageFormat.LANDSCAPE;
        }
        this.printer.loadSettings(name, mode, false);
    }

    /**
     * Runs one print job: resets the shared settings, adds the pages at full preview scale and
     * loads the per-name settings. With saveAsPdf set it writes straight to the chosen PDF path
     * without a print dialog; otherwise it opens a preview, and only a confirmed job saves its
     * settings back under the same name for the next job of that kind.
     */
    private void printPageable(J2Pageable pageable, String name) {
        this.printer.resetForJob("3D Chart");
        this.printer.addPageable2(pageable);
        this.printer.setPreviewScale(1.0D);
        setOutputMode(name);
        if (this.saveAsPdf) {
            this.printer.setPrintDialogUsed2(false);
            this.printer.printToPdfNoFonts(this.pdfDirectory);
        } else {
            this.printer.setPrintDialogUsed2(true);
            if (this.printer.previewAndConfirm(this))
                this.printer.saveSettings(name);
        }
    }

    /**
     * True only when the document's drill note is non-null and non-empty; addHeaderBlock prints
     * that note as the page description only then.
     */
    private boolean hasChartTitle() {
        if (this.chartData.drillNote == null)
            return false;
        if (this.chartData.drillNote.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Zoom given to each FieldPanel: 1.9 with Magnify symbols checked, 1.6 otherwise.
     */
    private float getChartScale() {
        if (this.magnifyBox.isSelected()) {
            return 1.9F;
        }
        return 1.6F;
    }

    /**
     * Empty or non-numeric text makes parseInt throw and the result is 0; printThumbs then puts
     * one thumbnail on each page.
     */
    private int getThumbsPerPage() {
        try {
            return Integer.parseInt(this.thumbsCountField.getText());
        } catch (Exception e) {
        }
        return 0;
    }

    private void setPerformerViewpoint(boolean performer) {
        this.viewpointBox.setSelected(performer);
    }

    /**
     * Displayed-count mode prints the single chart in view with no adjacent set, so the
     * previous/next choice is disabled here.
     */
    private void selectDisplayedCount() {
        this.displayedCountBox.setSelected(true);
        this.pageTabsBox.setSelected(false);
        this.thumbnailsBox.setSelected(false);
        this.chartView.setSecondaryMode(true);
        this.usePreviousButton.setEnabled(false);
        this.useNextButton.setEnabled(false);
    }

    /**
     * Page-tab and thumbnail modes both compare each set with an adjacent one, so they re-enable
     * the previous/next choice.
     */
    private void selectPageTabs() {
        this.displayedCountBox.setSelected(false);
        this.pageTabsBox.setSelected(true);
        this.thumbnailsBox.setSelected(false);
        this.chartView.setSecondaryMode(false);
        this.usePreviousButton.setEnabled(true);
        this.useNextButton.setEnabled(true);
    }

    /**
     * Leaves the same state as selectPageTabs apart from which radio is on.
     */
    private void selectThumbnails(ActionEvent event) {
        this.displayedCountBox.setSelected(false);
        this.pageTabsBox.setSelected(false);
        this.thumbnailsBox.setSelected(true);
        this.chartView.setSecondaryMode(false);
        this.usePreviousButton.setEnabled(true);
        this.useNextButton.setEnabled(true);
    }

    /**
     * Builds the title line as "Drill: <name>", adding "   Set: <title>" only when the note has a
     * title.
     */
    private void addDrillLine(TitlePanel title, NoteSet note) {
        String str = "Drill: " + this.chartData.getDrillName();
        if (note.title != null) {
            str = str + "   Set: " + note.title;
        }
        title.setTitleText(str);
    }

    /**
     * Labels the page from the viewpoint checkbox as it stands at print time.
     */
    private void addViewpointLine(TitlePanel title) {
        if (this.viewpointBox.isSelected())
            title.setViewpointText("Performer Viewpoint");
        else
            title.setViewpointText("Director Viewpoint");
    }

    /**
     * Credits the licensee by name on every page.
     */
    private void addCreditLine(TitlePanel title) {
        title
                .setLicenseText(this.appContext.getActivation().getLicenseeName() + "   Created on FieldChart Studio.");
    }

    /**
     * With label "5" and count 12 the text is "Set #5  Count: 12"; with a null label it is just "
     * Count: 12".
     */
    private void addSetLine(TitlePanel title, String label, NoteSet note) {
        String str = "";
        if (label != null) {
            str = "Set #" + label + " ";
        }
        title.setCountsText(str + " Count: " + note.count);
    }

    /**
     * Per-set lines, called before the chart is added; addHeaderBlock adds the lines shared by
     * every page afterwards.
     */
    private void addHeaderLines(TitlePanel title, String label, NoteSet note) {
        addDrillLine(title, note);
        addSetLine(title, label, note);
    }

    /**
     * Viewpoint and credit always appear; the description only when hasChartTitle holds.
     */
    private void addHeaderBlock(TitlePanel title) {
        addViewpointLine(title);
        addCreditLine(title);
        if (!hasChartTitle())
            return;
        title.setDescriptionText(this.chartData.drillNote);
    }

    /**
     * Builds the renderer shared by every page of a job from the board sized in doPrint and the
     * document's board: fixed zoom 1.5, the document's background image if it has one (decoded
     * from its bytes with a MediaTracker on this dialog) or a cleared background, and cell size
     * (2,1) for thicker lines or (1,1) otherwise.
     */
    private MarkerList createRenderer() {
        MarkerList markers = new MarkerList(getToolkit(), this.board);
        markers.setSheet(this.chartData.getBoard());
        markers.setZoom(1.5F);
        if (this.chartData.getBoard().hasImage()) {
            markers.setBackgroundImage(getToolkit().createImage(this.chartData.getBoard().getImageBytes()),
                    new MediaTracker(this));
        } else {
            markers.clearBackground();
        }
        if (this.thickerLinesBox.isSelected())
            markers.setCellSize(2, 1);
        else {
            markers.setCellSize(1, 1);
        }
        getChartScale();
        return markers;
    }

    /**
     * Adds one FieldPanel for the note's count. The second count is the adjacent note's count only
     * when it differs, else -1: a set at count 16 beside one at 8 passes 8, beside another 16
     * passes -1. The flag is set only for a paired note with such a differing count. Every panel
     * takes the board's panel size and the shared renderer, so doPrint's setup must come first.
     */
    private void addChartPage(TitlePanel panel, NoteSet note, NoteSet prevNote) {
        short s = note.entry;
        int i1 = note.count;
        int i2 = -1;
        if (prevNote != null) {
            if (prevNote.count != note.count) {
                i2 = prevNote.count;
            }
        }
        boolean k = (note.kind == NoteSet.KIND_PAIRED) && (i2 != -1);
        FieldPanel panel2 = new FieldPanel(chartData, appContext, i1, i2, s, k);
        Dimension size = board.getPanelSize();
        panel2.setSize(size.width, size.height);
        panel2.setPreferredSize(new Dimension(size.width, size.height));
        panel2.setVisible(true);
        panel2.setFormation(renderer);
        panel2.setShowAllPoints(centerpointBox.isSelected());
        panel2.setSymbolsVisible(labelsBox.isSelected());
        panel2.setColored(blackSymbolsBox.isSelected());
        panel2.setCentered(viewpointBox.isSelected());
        panel2.setShowLines(textBox.isSelected());
        panel2.setShowNumbers(facingBox.isSelected());
        panel2.setHighlight(zoomBox.isSelected(), zoomOptions);
        panel2.setPointStyle(secondaryColor, secondarySize);
        panel2.setZoom(getChartScale());
        panel.addContent(panel2);
    }

    /**
     * Picks the comparison set for index k: the next one under Use Next unless k is last, the
     * previous one under Use Previous unless k is 0, else null. With 10 sets and Use Next, set 9
     * gets null and prints without a comparison.
     */
    private NoteSet findAdjacentNote(SheetModel sheet, int k) {
        int s = sheet.size();
        if ((useNextButton.isSelected()) && (k < s - 1))
            return sheet.getNote(k + 1);
        if ((usePreviousButton.isSelected()) && (k > 0)) {
            return sheet.getNote(k - 1);
        }
        return null;
    }

    /**
     * Builds one landscape page per printable set in timeline order, each a TitlePanel followed by
     * a page eject. Non-printable sets are skipped but keep their index, so labels and adjacent
     * sets still come from their real position.
     */
    private void printCharts() {
        J2FlowPrinter printer = new J2FlowPrinter();
        SheetModel sheet = chartData.getTimeline();
        int s = sheet.size();
        for (int k = 0; k < s; k++) {
            NoteSet note = sheet.getNote(k);
            // truncated drills stop at count 80
            if ((chartData.truncated) && (note.count > 80)) {
                // This ends the loop rather than skipping the set, so every later set is dropped,
                // even one with a lower count.
                break;
            }
            if (note.printable) {
                TitlePanel title = new TitlePanel();

                addHeaderLines(title, sheet.getSetLabel(k, true), note);
                addChartPage(title, note, findAdjacentNote(sheet, k));
                addHeaderBlock(title);

                J2PanelPrinter pr = new J2PanelPrinter();
                pr.setPanel(title);
                printer.addFlowable(pr);

                PageEject e = new PageEject();
                printer.addFlowable(e);
            }
        }
        printPageable(printer, "Charts");
    }

    /**
     * Packs printable sets into grid pages of getThumbsPerPage entries, starting a new GridPanel
     * on demand and closing each full one with a page eject. At 8 per page, 19 printable sets give
     * pages of 8, 8 and 3.
     */
    private void printThumbs() {
        J2FlowPrinter printer = new J2FlowPrinter();
        SheetModel sheet = chartData.getTimeline();
        int s = sheet.size();
        GridPanel gridpanel = null;
        int thumbs_per_page = getThumbsPerPage();
        int count = 0;
        for (int k = 0; k < s; k++) {
            NoteSet note = sheet.getNote(k);
            if ((chartData.truncated) && (note.count > 80)) {
                break;
            }
            if (note.printable) {
                TitlePanel title = new TitlePanel();

                addHeaderLines(title, sheet.getSetLabel(k, true), note);
                addChartPage(title, note, findAdjacentNote(sheet, k));
                addHeaderBlock(title);

                if (gridpanel == null) {
                    gridpanel = new GridPanel();
                }
                gridpanel.addEntry(title);
                count += 1;
            }
            // Checked for every index, but it fires only once a grid exists and holds the full
            // count; with a count of 0 it fires after each entry.
            if ((count >= thumbs_per_page) && (gridpanel != null)) {
                J2PanelPrinter pr = new J2PanelPrinter();
                pr.setPanel(gridpanel);
                printer.addFlowable(pr);

                PageEject e = new PageEject();
                printer.addFlowable(e);

                gridpanel = null;
                count = 0;
            }
        }
        // Flushes the last partly filled grid, which the loop leaves behind whenever the printable
        // total is not a multiple of the per-page count.
        if (gridpanel != null) {
            J2PanelPrinter pr = new J2PanelPrinter();
            pr.setPanel(gridpanel);
            printer.addFlowable(pr);

            PageEject e = new PageEject();
            printer.addFlowable(e);
        }
        printPageable(printer, "Thumbs");
    }

    /**
     * Prints the chart now shown in the preview as one page with no comparison set; the set number
     * comes from the subset's first label only when showPage found the note. The single panel
     * printer is the whole job, so no page eject is added.
     */
    private void printCurrentChart() {
        NoteSet note = chartView.getFormation(0);
        TitlePanel panel = new TitlePanel();
        if (hasSubset) {
            addHeaderLines(panel, subsetChart.getSetLabel(0, true), note);
        } else {
            addHeaderLines(panel, null, note);
        }
        addChartPage(panel, note, null);
        addHeaderBlock(panel);

        J2PanelPrinter pr = new J2PanelPrinter();
        pr.setPanel(panel);
        printPageable(pr, "Charts");
    }

    private void closeDialog() {
        // This undoes the addPrintListener from the constructor, so the shared PrinterSettings stops
        // reporting progress to this dialog.
        this.printer.removePrintListener(this.eventHandler);
        this.chartData.refresh();
    }

    private void doPrint() {
        // The panel size must be set before createRenderer and addChartPage, which both read this
        // same board. showPage must have run first, or board is still null.
        this.board.setBoardSize(1500, 855);
        this.renderer = createRenderer();
        // The select methods keep one radio on, so one branch runs per press.
        if (this.pageTabsBox.isSelected())
            printCharts();
        else if (this.displayedCountBox.isSelected())
            printCurrentChart();
        else if (this.thumbnailsBox.isSelected()) {
            printThumbs();
        }
    }

    /**
     * Asks for the PDF path, starting from "Untitled" in the user's documents folder, or later
     * from the last name in the folder of the last file. Cancelling returns false and leaves both
     * fields unchanged; otherwise the name is given a pdf extension and pdfDirectory becomes
     * directory plus name.
     */
    private boolean chooseSaveFile() {
        FileDialog fileDialog = new FileDialog(this.owner, "Save PDF File", FileDialog.SAVE);
        fileDialog.setFile(this.pdfFileName);
        if (this.pdfDirectory == null)
            fileDialog.setDirectory(this.appContext.getSettings().getUserDocumentsPath());
        else {
            fileDialog.setDirectory(new File(this.pdfDirectory).getParent());
        }
        fileDialog.setVisible(true);
        String str = fileDialog.getFile();
        if (str == null) {
            return false;
        }
        this.pdfFileName = FileUtil.changeExtension(str, "pdf");
        this.pdfDirectory = (fileDialog.getDirectory() + this.pdfFileName);
        return true;
    }

    /**
     * Handles the title-bar close: super applies DISPOSE_ON_CLOSE, then closeDialog detaches the
     * progress handler.
     */
    protected void processWindowEvent(WindowEvent event) {
        super.processWindowEvent(event);
        if (event.getID() == WindowEvent.WINDOW_CLOSING)
            closeDialog();
    }

    /**
     * Cancelling the file chooser returns before saveAsPdf is touched, so nothing is printed.
     */
    private void onSavePdf(ActionEvent event) {
        if (!chooseSaveFile()) {
            return;
        }
        this.saveAsPdf = true;
        doPrint();
    }

    /**
     * Clears the flag so an earlier PDF save does not redirect this job to the file.
     */
    private void onPrint(ActionEvent event) {
        this.saveAsPdf = false;
        doPrint();
    }

    /**
     * 0 is JOptionPane.YES_OPTION; No, Cancel or closing the box leave the stored preferences as
     * they were.
     */
    private void onSaveDefaults(ActionEvent event) {
        if (JOptionPane.showConfirmDialog(this.owner,
                "Save current quality and preferences settings as defaults?") == 0)
            savePreferences();
    }

    /**
     * Keeps the pair exclusive by hand, as there is no button group.
     */
    private void onUsePrevious(ActionEvent event) {
        this.usePreviousButton.setSelected(true);
        this.useNextButton.setSelected(false);
    }

    private void onUseNext(ActionEvent event) {
        this.usePreviousButton.setSelected(false);
        this.useNextButton.setSelected(true);
    }

    /**
     * Each selection applies once to the preview table and the caption is restored, so choosing
     * the same item again fires again.
     */
    private void onPrintOption(ActionEvent event) {
        if (this.printOptionCombo.getSelectedIndex() == 1) {
            this.chartView.setPrintEnabled(true);
        }
        if (this.printOptionCombo.getSelectedIndex() == 2) {
            this.chartView.togglePrint();
        }
        if (this.printOptionCombo.getSelectedIndex() == 3) {
            this.chartView.setPrintEnabled(false);
        }
        // If this call fires the listener again, it arrives with index 0 and matches no branch, so
        // nothing is applied twice.
        this.printOptionCombo.setSelectedIndex(0);
    }

    /**
     * Item 1 turns the overlay set on in the preview, item 2 turns it off.
     */
    private void onOverlayOption(ActionEvent event) {
        if (this.overlayCombo.getSelectedIndex() == 1) {
            this.chartView.setOverlayEnabled(true);
        }
        if (this.overlayCombo.getSelectedIndex() == 2) {
            this.chartView.setOverlayEnabled(false);
        }
        this.overlayCombo.setSelectedIndex(0);
    }

    /**
     * Items 1 to 3 send the path labels for between, none and middle to the preview.
     */
    private void onPathOption(ActionEvent event) {
        if (this.pathCombo.getSelectedIndex() == 1) {
            this.chartView.setPaths(NoteSet.pathLabel(NoteSet.PATH_BETWEEN));
        }
        if (this.pathCombo.getSelectedIndex() == 2) {
            this.chartView.setPaths(NoteSet.pathLabel(NoteSet.PATH_NONE));
        }
        if (this.pathCombo.getSelectedIndex() == 3) {
            this.chartView.setPaths(NoteSet.pathLabel(NoteSet.PATH_MIDDLE));
        }
        this.pathCombo.setSelectedIndex(0);
    }

    /**
     * Parses the field, sets it as the timeline start number and, when a subset exists, restarts
     * the subset at that number plus the note's position, as showPage does. Typing 10 with the
     * note at position 3 starts the subset at 13. Empty or non-numeric text throws and is ignored,
     * leaving the last numbering in place.
     */
    private void onStartSetKey(KeyEvent event) {
        int i = 1;
        try {
            int j = Integer.parseInt(this.startSetField.getText());
            SheetModel sheet = this.chartData.getTimeline();
            sheet.setStartNumber(j);
            if (this.hasSubset) {
                int k = sheet.indexOf(sheet.findNote(this.startIndex));
                this.subsetChart.setStartNumber(j + k);
            }
            this.chartView.refresh();
            this.chartData.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the options dialog only when the box becomes checked; a cancelled dialog keeps the old
     * code, and unchecking keeps the code for next time.
     */
    private void onZoom(ActionEvent event) {
        if (this.zoomBox.isSelected()) {
            ZoomDialog zoomDialog = new ZoomDialog(this.owner, this.zoomOptions);
            zoomDialog.setVisible(true);
            if (zoomDialog.isAccepted())
                this.zoomOptions = zoomDialog.getOptionCode();
        }
    }

    private void onProblem(ActionEvent event) {
        new LargePrintHelpDialog(this.owner).setVisible(true);
    }

    /**
     * Shows the buttons again at once instead of waiting for printingDone.
     */
    private void onCancel(ActionEvent event) {
        this.printer.cancelPrinting2();
        this.cardLayout.show(this.cardPanel, "buttons");
    }

    /**
     * Prepares the note, then shows the dialog; as the dialog is modal, setVisible blocks until it
     * is closed.
     */
    public void showFor(int noteIndex, int pageIndex) {
        showPage(noteIndex, pageIndex);
        setVisible(true);
    }

    /**
     * Gives PrintKeyListener, a separate class, a way to reach the private key handler.
     */
    static void startSetKeyReleased(PrintDialog dialog, KeyEvent event) {
        dialog.onStartSetKey(event);
    }

    /**
     * Shows printing progress on this dialog's own card panel while the shared PrinterSettings spools
     * pages.
     */
    private static final class ProgressHandler extends PrintingEventHandler {
        /**
         * Dialog whose card panel and progress label this handler updates.
         */
        final PrintDialog dialog;

        private ProgressHandler(PrintDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Switches to the progress card and shows the page number being spooled.
         */
        public void pageStart(int page) {
            this.dialog.cardLayout.show(this.dialog.cardPanel, "progress");
            this.dialog.progressLabel.setText("Spooling pg #" + page);
        }

        /**
         * Restores the button card when the job ends.
         */
        public void printingDone() {
            this.dialog.cardLayout.show(this.dialog.cardPanel, "buttons");
        }
    }
}
