/*
 * Builds and runs a modal Swing dialog for editing a field grid layout: the division counts for
 * each side, marker lines, colours, marker text scale, unit, measuring direction and an optional
 * floor cover image. A layout is a list of lines held in a ColourParser, each starting with a
 * four-letter tag. loadFromLayout passes each line to parseLayoutLine, which sets widgets, board
 * and markerSettings, and toLayout reads the same state back into a new parser that is written to
 * a .grd file. Widget handlers change board, gridCanvas and the gridLines markers and set dirty,
 * which the load, cancel and window-close paths check before offering to save. A one-shot timer
 * loads the layout given to the constructor after the dialog has been built.
 */
package py3d.grid;

import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.model.grid.BoardImage;
import app.drill.board.ColourParser;
import app.model.grid.GridConstants;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

// Dialog for designing the 3D field grid: grid divisions, marker lines,
// colors and an optional floor cover, saved to and loaded from .grd layout files.

@SuppressWarnings("serial")
public class GridDesigner extends JDialog
{
    private Frame owner; // Parent frame for the file and message dialogs
    private String previousText = new String(); // Text of a field when it gained focus; restored if the new value is not a number

    ///////////////////////////////////////////////////////////////////////////

    private int zoomOffset = 0;
    // Offset passed to the grid zoom, changed in steps of 5

    ///////////////////////////////////////////////////////////////////////////

    private boolean dirty = false;
    // Tracks whether the layout has unsaved changes

    ///////////////////////////////////////////////////////////////////////////

    public static final int RESULT_OK = 1;
    /**
     * Values reported by getCloseResult. closeResult starts as RESULT_CANCEL and changes only
     * through close or the window-closing handler.
     */
    public static final int RESULT_CANCEL = 2;

    ///////////////////////////////////////////////////////////////////////////

    public static final int RESULT_NONE = 0;
    public static final int RESULT_RETRY = 1;

    ///////////////////////////////////////////////////////////////////////////

    public static final int STYLE_NONE = 0;
    public static final int STYLE_DOTS = 1;
    public static final int STYLE_LINES = 2;
    public static final int STYLE_DASHED = 3;
    public static final int STYLE_DOUBLE = 4;
    public static final int STYLE_SOLID = 5;

    ///////////////////////////////////////////////////////////////////////////

    public static final int DIR_INWARD = 0;
    /**
     * directionCombo's selected index is stored straight into gridDirection, so "inward" (0)
     * matches DIR_INWARD and "outward" (1) matches DIR_OUTWARD. DIR_BOTH has no combo entry.
     */
    public static final int DIR_OUTWARD = 1;
    public static final int DIR_BOTH = 2;

    ///////////////////////////////////////////////////////////////////////////

    private String imagePath;

    ///////////////////////////////////////////////////////////////////////////

    public static final int UNIT_YARDS = 0;
    /**
     * unitCombo lists yards, meters and feet at indices 0, 1 and 2. onUnitChanged tests the value
     * 2 directly for feet because no constant exists for it.
     */
    public static final int UNIT_METERS = 1;

    ///////////////////////////////////////////////////////////////////////////

    private final JOptionPane optionPane = new JOptionPane();

    ///////////////////////////////////////////////////////////////////////////

    private String layoutPath;
    // Tracks the current path to the Grid Layout file in focus

    ///////////////////////////////////////////////////////////////////////////
    // Global Grid Layout Parameters
    ///////////////////////////////////////////////////////////////////////////

    private int gridDirection = DIR_OUTWARD;
    // The direction (inward or outward) in which the markers measure

    private int unitIndex = UNIT_YARDS;
    /**
     * unitName is what unitLabel shows, and unitSuffix is the short form handed out by
     * getUnitSuffix. onUnitChanged changes both together with unitLabel whenever unitCombo
     * changes.
     */
    private String unitName = "yards";
    private String unitSuffix = " yds";
    // The current unit of measurement to express the grid

    private float leftOffset = -4;
    private float topOffset = -2;
    /**
     * leftOffset is converted with board.pixelsPerUnit. topOffset and backMarkerYard are both
     * converted with board.pixelsPerLine and are picked by the vertical flag of setOffset and
     * getOffsetPixels.
     */
    private float backMarkerYard = 2;
    // Marker offsets, kept in grid units and converted to pixels on demand

    private int fontPixelSize = 9;
    /**
     * fontScale moves in steps of 0.33 within 0.33 to 10 and is passed to board.computeFontSize.
     * fontPixelSize caches the last size computed, so refreshFontSize relabels markers only when
     * that size changes.
     */
    private float fontScale = 2;

    /**
     * A null value means no floor cover. It is set only after gridCanvas has drawn the image, and
     * when it is not null, toLayout writes it as the COVR record.
     */
    private String floorCoverPath = null;

    /**
     * Supplies the settings paths, the dialog theme and plugin authorization. The load, save and
     * floor-cover actions all read it, so they rely on the three-argument constructor having set
     * it.
     */
    private ProgramStarter session;

    /**
     * The layout handed to the constructor. startupTimer loads it into the dialog once.
     */
    private ColourParser loadedLayout;

    /**
     * Created in the constructor rather than as a final field, because it must exist before
     * initComponents sets its font and size.
     */
    private JComboBox unitCombo;

    /**
     * Holds every colour and stand setting that the PSPC, PSPL, MAJC, MINC, HASH, MARK, GRID, BORD
     * and STND records read and write.
     */
    GridColorDialog markerSettings;
    BoardImage board;

    /**
     * Holds every marker made by addLine, in creation order, until removeLine takes it out.
     * refreshLines, updateLineStyles, repaintLines, applyCanvasSettings, loadFromLayout and
     * toLayout all walk it and cast each element to Marker.
     */
    Vector gridLines = new Vector();

    ///////////////////////////////////////////////////////////////////////////
    // Default Dialog Components
    ///////////////////////////////////////////////////////////////////////////

    SliderPanel gridCanvas;
    private final JPanel mainPanel = new JPanel();
    private final JPanel optionsRow = new JPanel();
    private final TypingLabel gridDivisionsLabel = new TypingLabel();
    private final TypingLabel leftRightLabel = new TypingLabel();
    private final TypingLabel topBottomLabel = new TypingLabel();
    private final JTextField leftDivisionsField = new JTextField();
    private final JTextField rightDivisionsField = new JTextField();
    private final TypingLabel unitLabel = new TypingLabel();
    private final TypingLabel stepsPerLabel = new TypingLabel();
    private final JTextField topDivisionsField = new JTextField();
    private final TypingLabel stepsPerLabelTwo = new TypingLabel();
    private final JTextField bottomDivisionsField = new JTextField();
    private final TypingLabel resolutionLabel = new TypingLabel();
    /**
     * Index i stands for i + 1 steps. onStepsChanged and toLayout add one, and parseLayoutLine
     * subtracts one when reading the GRID record.
     */
    private final JComboBox resolutionCombo = new JComboBox(new String[] {"1 step", "2 step", "3 step", "4 step"});
    private final TypingLabel styleLabel = new TypingLabel();
    /**
     * The selected index goes to gridCanvas.setCanvasMode and is written as the fifth token of the
     * GRID record.
     */
    private final JComboBox styleCombo = new JComboBox(new String[] {"dots", "lines"});
    private final TypingLabel measureLabel = new TypingLabel();
    private final JComboBox directionCombo = new JComboBox(new String[] {"inward", "outward"});
    private final TypingLabel sizeLabel = new TypingLabel();
    private final AntialiasedButton fontUpButton = new AntialiasedButton();
    private final AntialiasedButton fontDownButton = new AntialiasedButton();
    private final AntialiasedCheckBox measureVerticalCheck = new AntialiasedCheckBox();
    private final TypingLabel hintLabel = new TypingLabel();
    private final AntialiasedButton zoomInButton = new AntialiasedButton();
    private final AntialiasedButton zoomOutButton = new AntialiasedButton();
    private final AntialiasedButton gridUpButton = new AntialiasedButton();
    private final AntialiasedButton gridDownButton = new AntialiasedButton();
    private final TypingLabel presetsLabel = new TypingLabel();
    private final AntialiasedButton floorCoverButton = new AntialiasedButton();
    private final AntialiasedButton loadButton = new AntialiasedButton();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final AntialiasedButton saveAsButton = new AntialiasedButton();
    private final AntialiasedButton colorOptionsButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton okButton = new AntialiasedButton();
    private final BorderLayout rootLayout = new BorderLayout();
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPanel zoomPanel = new JPanel();
    private final JPanel mainRowPanel = new JPanel();
    private final JPanel divisionsPanel = new JPanel();
    private final JPanel stepsPanel = new JPanel();
    private final JPanel gridFieldsPanel = new JPanel();
    private final ColumnLayout divisionsLayout = new ColumnLayout();
    private final ColumnLayout stepsLayout = new ColumnLayout();
    private final AlignedFlowLayout divisionsGridLayout = new AlignedFlowLayout();
    private final JPanel optionsPanel = new JPanel();
    private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
    private final JPanel stylePanel = new JPanel();
    private final JPanel markerOptionsPanel = new JPanel();
    private final AlignedFlowLayout markerOptionsLayout = new AlignedFlowLayout();
    private final JPanel fontSizePanel = new JPanel();
    private final ColumnLayout optionsRowLayout = new ColumnLayout();
    private final JPanel canvasHolder = new JPanel();
    private final JPanel canvasRegion = new JPanel();
    private final BorderLayout canvasLayout = new BorderLayout();
    private final JPanel hintPanel = new JPanel();
    private final BorderLayout hintLayout = new BorderLayout();
    private final JPanel presetPanel = new JPanel();
    private final JPanel okCancelPanel = new JPanel();
    private final BorderLayout presetLayout = new BorderLayout();
    private final ColumnLayout okCancelLayout = new ColumnLayout();
    private final ColumnLayout presetLayoutGrid = new ColumnLayout();
    private final JPanel stretchPanel = new JPanel();
    private final JPanel resolutionPanel = new JPanel();
    private final ColumnLayout resolutionLayout = new ColumnLayout();
    private final ColumnLayout mainRowLayout = new ColumnLayout();
    private final ColumnLayout styleLayout = new ColumnLayout();
    private final TypingLabel gridOptionsLabel = new TypingLabel();
    private final JPanel measureDirectionPanel = new JPanel();
    private final ColumnLayout fontSizeLayout = new ColumnLayout();
    private final TypingLabel markerOptionsLabel = new TypingLabel();
    private final ColumnLayout measureLayout = new ColumnLayout();
    private final Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(3, 3, 3, 3));
    private final ColumnLayout zoomLayout = new ColumnLayout();
    private final AntialiasedCheckBox flipMarkerCheck = new AntialiasedCheckBox();
    /**
     * Fires once, one second after the constructor starts it, on the Swing event thread. The
     * canvas size is read when the timer fires and not during construction, when onResize has not
     * yet given gridCanvas its bounds. The steps then run in order: load the layout, size the
     * board, apply the handles, relabel, restyle and reposition the markers, and update the
     * selection.
     */
    private Timer startupTimer = new Timer(1000,
        new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                loadFromLayout(loadedLayout);
                // The board gets the canvas size before the marker refresh calls that follow it.
                board.setCanvasSize(gridCanvas.getWidth(), gridCanvas.getHeight());
                gridCanvas.applyHandles();
                refreshLines();
                updateLineStyles();
                repaintLines();
                gridCanvas.updateSelection();
            }
        }
    );
    /**
     * Sits in fontSizePanel between the size buttons and the flip check box. Its preferred width
     * of 50 spaces them apart.
     */
    private final JPanel spacerPanel = new JPanel();

    ///////////////////////////////////////////////////////////////////////////

    public GridDesigner()
    {
        // Passes a null owner, an empty title and non-modal to the full AWT constructor.
        this( null, "", false );
    }

    ///////////////////////////////////////////////////////////////////////////

    public GridDesigner( Frame parent, String title, boolean modal )
    {
        super( parent, title, modal );
        // Any exception from initComponents is printed and not rethrown, so construction still
        // returns a dialog.
        try
        {
            setDefaultCloseOperation( DISPOSE_ON_CLOSE );
            initComponents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public GridDesigner( Frame parent, ProgramStarter client, ColourParser layout )
    {
        // Always modal and always titled "Grid Designer". loadFromLayout later replaces the title
        // with an untitled or TITL-based one.
        super( parent, "Grid Designer", true );
        try
        {
            owner = parent;
            session = client;
            loadedLayout = layout;

            // board, imagePath, markerSettings and unitCombo must all exist before
            // initComponents runs. It reads the divisions from board, builds icon paths from
            // imagePath, sets the font on unitCombo and reads colours from markerSettings.
            board = new BoardImage();

            // Used as a plain string prefix for icon files, for example imagePath + "zoomIn.png",
            // so the settings value has to end with a path separator for the icons to resolve.
            imagePath = session.getSettings().getImagesPath();

            // Component Initialization

            setDefaultCloseOperation( DISPOSE_ON_CLOSE );
            // The colour dialog is handed this designer as its second argument.
            markerSettings = new GridColorDialog( parent, this );

            // The entries carry a leading space. Their order fixes the unit indices written to the
            // UNIT record.
            unitCombo = new JComboBox( new String[] {" yards", " meters", " feet"} );

            initComponents();

            // The theme is applied to markerSettings only after initComponents has built this
            // dialog's widgets.
            markerSettings.applyTheme( session.getDialogs() );
            // The dialog takes the parent frame's position and size, which replaces the 872 by 488
            // size set in initComponents.
            setBounds( parent.getX(), parent.getY(), parent.getWidth(), parent.getHeight() );

            // The button is hidden unless the "Floor Covers" plugin is enabled. parseLayoutLine
            // also ignores COVR records without it.
            floorCoverButton.setVisible( session.getAuthorization().isPluginEnabled( "Floor Covers" ) );

            // Replaces the orange background that initComponents gives the bottom panel.
            bottomPanel.setBackground( session.getDialogs().getBaseColor() );

            // The combo selections made in initComponents run their item listeners, and each of
            // those sets dirty. Resetting it here means a freshly opened dialog counts as
            // unchanged.
            dirty = false;

            // The timer is made one-shot before it starts, so the startup load runs exactly once.
            startupTimer.setRepeats( false );
            startupTimer.start();

            UiUtils.bindDialogButtons( getRootPane(), okButton, cancelButton );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Component Initialization
    ///////////////////////////////////////////////////////////////////////////

    private void initComponents() throws Exception
    {
        this.getContentPane().setLayout( rootLayout );
        // A default size that the three-argument constructor overrides with the parent frame's
        // bounds.
        this.setSize( new Dimension(872, 488) );

        // gridCanvas is created here, not as a field, because it is built with a reference to this
        // dialog.
        gridCanvas = new SliderPanel( this );
        zoomInButton.setFocusable( false );
        // Every icon path is imagePath followed by a fixed file name.
        zoomInButton.setIcon( new ImageIcon( imagePath + "zoomIn.png" ) );

        zoomInButton.setMargin( new Insets( 2, 2, 2, 2 ) );
        zoomInButton.setSize( 20, 20 );
        zoomOutButton.setFocusable( false );

        zoomOutButton.setIcon(new ImageIcon(imagePath + "zoomOut.png"));

        zoomOutButton.setMargin( new Insets( 2, 2, 2, 2 ) );
        zoomOutButton.setSize( 20, 20 );
        gridUpButton.setFocusable( false );
        gridUpButton.setIcon( new ImageIcon( imagePath + "gridUp.png" ) );
        gridUpButton.setMargin( new Insets( 2, 2, 2, 2 ) );
        gridUpButton.setSize( 20, 20 );
        gridDownButton.setFocusable( false );
        gridDownButton.setIcon( new ImageIcon( imagePath + "gridDown.png" ) );
        gridDownButton.setMargin( new Insets( 2, 2, 2, 2 ) );
        gridDownButton.setSize( 20, 20 );
        gridDivisionsLabel.setFont( new Font( "Dialog", 0, 11 ) );
        gridDivisionsLabel.setHorizontalAlignment( SwingConstants.CENTER );
        gridDivisionsLabel.setText( "Grid Divisions" );
        leftRightLabel.setFont( new Font( "Dialog", 0, 11 ) );
        leftRightLabel.setMaximumSize( new Dimension( 75, 15 ) );
        leftRightLabel.setMinimumSize( new Dimension( 75, 15 ) );
        leftRightLabel.setPreferredSize( new Dimension( 75, 15 ) );
        leftRightLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        leftRightLabel.setText( "Left-Right " );
        topBottomLabel.setFont( new Font( "Dialog", 0, 11 ) );
        topBottomLabel.setMaximumSize( new Dimension( 75, 15 ) );
        topBottomLabel.setMinimumSize( new Dimension( 75, 15 ) );
        topBottomLabel.setPreferredSize( new Dimension( 75, 15 ) );
        topBottomLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        topBottomLabel.setText( "Top-Bottom " );
        stepsPerLabel.setFont( new Font( "Dialog", 0, 11 ) );
        stepsPerLabel.setText( " steps per " );
        unitLabel.setFont( new Font( "Dialog", 0, 11 ) );
        unitLabel.setMaximumSize( new Dimension( 65, 15 ) );
        unitLabel.setMinimumSize( new Dimension( 65, 15 ) );
        unitLabel.setPreferredSize( new Dimension( 65, 15 ) );
        unitLabel.setText( " " + unitName);
        stepsPerLabelTwo.setFont( new Font( "Dialog", 0, 11 ) );
        stepsPerLabelTwo.setText( " steps per " );
        resolutionLabel.setFont( new Font( "Dialog", 0, 11 ) );
        resolutionLabel.setMaximumSize( new Dimension( 70, 15 ) );
        resolutionLabel.setMinimumSize( new Dimension( 70, 15 ) );
        resolutionLabel.setPreferredSize( new Dimension( 70, 15 ) );
        resolutionLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        resolutionLabel.setText( "Resolution " );
        styleLabel.setFont( new Font( "Dialog", 0, 11 ) );
        styleLabel.setMaximumSize( new Dimension( 70, 15 ) );
        styleLabel.setMinimumSize( new Dimension( 70, 15 ) );
        styleLabel.setPreferredSize( new Dimension( 70, 15 ) );
        styleLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        styleLabel.setText( "Style " );
        measureLabel.setFont( new Font( "Dialog", 0, 11 ) );
        measureLabel.setMaximumSize( new Dimension( 60, 15 ) );
        measureLabel.setMinimumSize( new Dimension( 60, 15 ) );
        measureLabel.setPreferredSize( new Dimension( 60, 15 ) );
        measureLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        measureLabel.setText( "Measure " );
        measureVerticalCheck.setFont( new Font( "Dialog", 0, 11 ) );
        measureVerticalCheck.setFocusable( false );
        measureVerticalCheck.setText( "Measure vertically from stage front." );
        sizeLabel.setFont( new Font( "Dialog", 0, 11 ) );
        sizeLabel.setMaximumSize( new Dimension( 60, 15 ) );
        sizeLabel.setMinimumSize( new Dimension( 60, 15 ) );
        sizeLabel.setPreferredSize( new Dimension( 60, 15 ) );
        sizeLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        sizeLabel.setText( "Size " );

        fontUpButton.setFocusable( false );
        fontUpButton.setIcon( new ImageIcon( imagePath + "fontUp.png" ) );

        fontDownButton.setFocusable( false );
        fontDownButton.setIcon( new ImageIcon( imagePath + "fontDown.png" ) );

        hintLabel.setFont( new Font( "Dialog", 0, 11 ) );
        hintLabel.setHorizontalAlignment( SwingConstants.CENTER );
        hintLabel.setText( "Double clicking on a green major line handle turns on/off marker." );
        presetsLabel.setFont( new Font( "Dialog", 0, 11 ) );
        presetsLabel.setText( " Presets: " );
        loadButton.setText( "Load" );
        saveButton.setText( "Save" );
        saveAsButton.setText( "Save As" );
        colorOptionsButton.setText( " Color Options " );
        floorCoverButton.setText( " Floor Cover " );
        cancelButton.setText( "Cancel" );
        okButton.setText( "  OK  " );
        floorCoverButton.setFont( new Font( "Dialog", 0, 11 ) );
        floorCoverButton.setFocusable( false );
        loadButton.setFont( new Font( "Dialog", 0, 11 ) );
        loadButton.setFocusable( false );
        saveButton.setFont( new Font( "Dialog", 0, 11 ) );
        saveButton.setFocusable( false );
        saveAsButton.setFont( new Font( "Dialog", 0, 11 ) );
        saveAsButton.setFocusable( false );
        colorOptionsButton.setFont( new Font( "Dialog", 0, 11 ) );
        colorOptionsButton.setFocusable( false );
        cancelButton.setFont( new Font( "Dialog", 0, 11 ) );
        cancelButton.setFocusable( false );
        okButton.setFont( new Font( "Dialog", 0, 11 ) );
        okButton.setFocusable( false );
        mainPanel.setLayout( mainLayout );
        optionsRow.setLayout( optionsRowLayout );
        bottomPanel.setLayout( presetLayout );
        mainRowPanel.setLayout( mainRowLayout );
        divisionsPanel.setLayout( divisionsGridLayout );
        gridFieldsPanel.setLayout( divisionsLayout );
        stepsPanel.setLayout( stepsLayout );
        optionsPanel.setLayout( optionsLayout );
        stylePanel.setLayout( styleLayout );
        markerOptionsPanel.setLayout( markerOptionsLayout );
        fontSizePanel.setLayout( fontSizeLayout );
        zoomPanel.setLayout( zoomLayout );
        // canvasHolder has no layout manager, so its children keep the bounds they are given.
        // onResize sets gridCanvas's bounds, and addLine places markers and labels directly on it.
        canvasHolder.setLayout( null );
        canvasRegion.setLayout( canvasLayout );
        hintPanel.setLayout( hintLayout );
        mainRowPanel.setBorder( null );
        divisionsPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
        optionsPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
        stylePanel.setBorder( null );
        markerOptionsPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
        fontSizePanel.setBorder( null );
        okCancelPanel.setLayout( okCancelLayout );
        presetPanel.setLayout( presetLayoutGrid );
        stretchPanel.setOpaque( false );
        stretchPanel.setPreferredSize( new Dimension( 40, 10 ) );
        canvasRegion.setBorder( BorderFactory.createLoweredBevelBorder() );
        // A placeholder colour. The three-argument constructor replaces it with the theme's base
        // colour.
        bottomPanel.setBackground( java.awt.Color.orange );
        bottomPanel.setBorder( panelBorder );
        resolutionPanel.setLayout( resolutionLayout );
        gridOptionsLabel.setFont( new Font( "Dialog", 0, 11 ) );
        gridOptionsLabel.setHorizontalAlignment( SwingConstants.CENTER );
        gridOptionsLabel.setText( "Grid Options" );
        markerOptionsLabel.setFont( new Font( "Dialog", 0, 11 ) );
        markerOptionsLabel.setHorizontalAlignment( SwingConstants.CENTER );
        markerOptionsLabel.setText( "Marker Options (yd line markers)" );
        measureDirectionPanel.setLayout( measureLayout );

        topDivisionsField.setFont( new Font( "Dialog", 0, 11 ) );
        topDivisionsField.setMaximumSize( new Dimension( 40, 20 ) );
        topDivisionsField.setMinimumSize( new Dimension( 40, 20 ) );
        topDivisionsField.setPreferredSize( new Dimension( 40, 20 ) );

        leftDivisionsField.setFont( new Font( "Dialog", 0, 11 ) );
        leftDivisionsField.setMaximumSize( new Dimension( 40, 20 ) );
        leftDivisionsField.setMinimumSize( new Dimension( 40, 20 ) );
        leftDivisionsField.setPreferredSize( new Dimension( 40, 20 ) );

        bottomDivisionsField.setFont( new Font( "Dialog", 0, 11 ) );
        bottomDivisionsField.setMaximumSize( new Dimension( 40, 20 ) );
        bottomDivisionsField.setMinimumSize( new Dimension( 40, 20 ) );
        bottomDivisionsField.setPreferredSize( new Dimension( 40, 20 ) );

        rightDivisionsField.setFont( new Font( "Dialog", 0, 11 ) );
        rightDivisionsField.setMaximumSize( new Dimension( 40, 20 ) );
        rightDivisionsField.setMinimumSize( new Dimension( 40, 20 ) );
        rightDivisionsField.setPreferredSize( new Dimension( 40, 20 ) );

        unitCombo.setFont( new Font( "Dialog", 0, 11 ) );
        unitCombo.setMaximumSize( new Dimension( 90, 19 ) );
        unitCombo.setMinimumSize( new Dimension( 90, 19 ) );
        unitCombo.setPreferredSize( new Dimension( 90, 19 ) );

        styleCombo.setFont( new Font( "Dialog", 0, 11 ) );
        styleCombo.setMaximumSize( new Dimension( 90, 19 ) );
        styleCombo.setMinimumSize( new Dimension( 90, 19 ) );
        styleCombo.setPreferredSize( new Dimension( 90, 19 ) );

        resolutionCombo.setFont( new Font( "Dialog", 0, 11 ) );
        resolutionCombo.setMaximumSize( new Dimension( 90, 19 ) );
        resolutionCombo.setMinimumSize( new Dimension( 90, 19 ) );
        resolutionCombo.setPreferredSize( new Dimension( 90, 19 ) );

        directionCombo.setFont( new Font( "Dialog", 0, 11 ) );
        directionCombo.setMaximumSize( new Dimension( 100, 19 ) );
        directionCombo.setMinimumSize( new Dimension( 100, 19 ) );
        directionCombo.setPreferredSize( new Dimension( 100, 19 ) );
        presetPanel.setOpaque( false );
        measureDirectionPanel.add( measureLabel, null );
        measureDirectionPanel.add( directionCombo, null );
        fontSizePanel.add( sizeLabel, null );
        fontSizePanel.add( fontUpButton, null );
        fontSizePanel.add( fontDownButton, null );
        markerOptionsPanel.add( markerOptionsLabel, null );
        markerOptionsPanel.add( fontSizePanel, null );
        markerOptionsPanel.add( measureDirectionPanel, null );
        stylePanel.add( styleLabel, null );
        stylePanel.add( styleCombo, null );
        resolutionPanel.add( resolutionLabel, null );
        resolutionPanel.add( resolutionCombo, null );
        divisionsPanel.add( gridDivisionsLabel, null );
        divisionsPanel.add( stepsPanel, null );
        divisionsPanel.add( gridFieldsPanel, null );
        optionsPanel.add( gridOptionsLabel, null );
        optionsPanel.add( mainRowPanel, null );
        optionsPanel.add( stylePanel, null );
        optionsPanel.add( resolutionPanel, null );
        gridFieldsPanel.add( leftRightLabel, null );
        gridFieldsPanel.add( leftDivisionsField, null );
        gridFieldsPanel.add( stepsPerLabel, null );
        gridFieldsPanel.add( rightDivisionsField, null );
        gridFieldsPanel.add( unitLabel, null );
        stepsPanel.add( topBottomLabel, null );
        stepsPanel.add( topDivisionsField, null );
        stepsPanel.add( stepsPerLabelTwo, null );
        stepsPanel.add( bottomDivisionsField, null );
        stepsPanel.add( unitCombo, null );

        optionsRow.add( divisionsPanel, null );
        optionsRow.add( optionsPanel, null );
        optionsRow.add( markerOptionsPanel, null );
        hintPanel.add( measureVerticalCheck, BorderLayout.WEST );
        bottomPanel.add( okCancelPanel, BorderLayout.EAST );
        bottomPanel.add( presetPanel, BorderLayout.WEST );
        canvasRegion.add( optionsRow, BorderLayout.CENTER );
        canvasRegion.add( hintPanel, BorderLayout.SOUTH );
        mainPanel.add( canvasRegion, BorderLayout.NORTH );
        zoomPanel.add( zoomInButton, null );
        zoomPanel.add( zoomOutButton, null );
        zoomPanel.add( gridUpButton, null );
        zoomPanel.add( gridDownButton, null );
        presetPanel.add( presetsLabel, null );
        presetPanel.add( loadButton, null );
        presetPanel.add( saveButton, null );
        presetPanel.add( saveAsButton, null );
        presetPanel.add( stretchPanel, null );
        presetPanel.add( colorOptionsButton, null );
        presetPanel.add( floorCoverButton, null );
        okCancelPanel.add( okButton, null );
        okCancelPanel.add( cancelButton, null );
        // gridCanvas is the first child of canvasHolder. addLine later adds markers and some
        // labels beside it.
        canvasHolder.add( gridCanvas, null );
        mainPanel.add( bottomPanel, BorderLayout.SOUTH );
        mainPanel.add( canvasHolder, BorderLayout.CENTER );

        ///////////////////////////////////////////////////////////////////////////

        canvasHolder.addComponentListener(
            new ComponentAdapter()
            {
                public void componentResized( ComponentEvent event )
                {
                    // Called on every resize of canvasHolder and keeps gridCanvas inset 42 pixels
                    // on each side.
                    onResize( event );
                }
            }
        );

        cancelButton.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    // Cancel goes through confirmExit and may save before closing.
                    onCancel( event );
                }
            }
        );

        okButton.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    // OK closes at once with RESULT_OK, without checking dirty.
                    onOk( event );
                }
            }
        );

        zoomInButton.addMouseListener(
            new java.awt.event.MouseAdapter()
            {
                public void mouseClicked( MouseEvent event )
                {
                    moveGridUp( event );
                }
            }
        );

        zoomOutButton.addMouseListener(
            new java.awt.event.MouseAdapter()
            {
                public void mouseClicked( MouseEvent event )
                {
                    moveGridDown( event );
                }
            }
        );

        gridUpButton.addMouseListener(
            new java.awt.event.MouseAdapter()
            {
                public void mouseClicked( MouseEvent event )
                {
                    zoomOut( event );
                }
            }
        );

        gridDownButton.addMouseListener(
            new java.awt.event.MouseAdapter()
            {
                public void mouseClicked( MouseEvent event )
                {
                    zoomIn( event );
                }
            }
        );

        // The four division fields share one pattern. Gaining focus records the current text and
        // selects it. Losing focus parses the text and commits any change to board.
        rightDivisionsField.addFocusListener(
            new FocusAdapter()
            {
                public void focusLost( FocusEvent event ) { commitFieldValue( event ); }
                public void focusGained( FocusEvent event ) { selectFieldText( event ); }
            }
        );

        leftDivisionsField.addFocusListener(
            new FocusAdapter()
            {
                public void focusLost( FocusEvent event ) { commitFieldValue( event ); }
                public void focusGained( FocusEvent event ) { selectFieldText( event ); }
            }
        );

        bottomDivisionsField.addFocusListener(
            new FocusAdapter()
            {
                public void focusLost( FocusEvent event ) { commitFieldValue( event ); }
                public void focusGained( FocusEvent event ) { selectFieldText( event ); }
            }
        );

        topDivisionsField.addFocusListener(
            new FocusAdapter()
            {
                public void focusLost( FocusEvent event ) { commitFieldValue( event ); }
                public void focusGained( FocusEvent event ) { selectFieldText( event ); }
            }
        );

        fontUpButton.addMouseListener(
            new java.awt.event.MouseAdapter()
            {
                public void mouseClicked( MouseEvent event )
                {
                    increaseScale( event );
                }
            }
        );

        fontDownButton.addMouseListener(
            new java.awt.event.MouseAdapter()
            {
                public void mouseClicked( MouseEvent event )
                {
                    decreaseScale( event );
                }
            }
        );

        // The spacer and flip check box are added to fontSizePanel here, after the size buttons
        // that were added earlier.
        fontSizePanel.add(spacerPanel, null);
        spacerPanel.setMaximumSize(new Dimension(50, 10));
        spacerPanel.setPreferredSize(new Dimension(50, 0));
        fontSizePanel.add(flipMarkerCheck, null);
        flipMarkerCheck.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Applies the check box state to every marker label currently on canvasHolder.
                    applyMarkerFlip();
                }
            }
        );

        flipMarkerCheck.setFont(new java.awt.Font("", 0, 11));
        flipMarkerCheck.setText("Flip Orientation of Back Marker");
        // The check box only marks the layout dirty. Its state is read by toLayout for the VMSR
        // record.
        measureVerticalCheck.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    onCheckChanged(event);
                }
            }
        );

        colorOptionsButton.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    // The Color Options button opens markerSettings. Despite the handler's name,
                    // it is not tied to any single marker.
                    onBackMarkerClick(event);
                }
            }
        );

        floorCoverButton.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    chooseFloorCover(event);
                }
            }
        );

        // These item listeners are attached before the setSelectedIndex calls further down, so
        // those calls run the handlers and set dirty.
        resolutionCombo.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    onStepsChanged(event);
                }
            }
        );

        styleCombo.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    onStyleChanged(event);
                }
            }
        );

        directionCombo.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    onDirectionChanged(event);
                }
            }
        );

        unitCombo.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    onUnitChanged(event);
                }
            }
        );

        loadButton.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    onLoad(event);
                }
            }
        );

        saveButton.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    onSave(event);
                }
            }
        );

        saveAsButton.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    onSaveAs(event);
                }
            }
        );

        // The fields start with the divisions already held by board, so they match before any
        // layout is loaded.
        leftDivisionsField.setText(Integer.toString(board.leftDivisions));
        // The division fields start out showing the divisions board already holds.
        topDivisionsField.setText(Integer.toString(board.topDivisions));
        rightDivisionsField.setText(Integer.toString(board.rightDivisions));
        bottomDivisionsField.setText(Integer.toString(board.bottomDivisions));

        // Seven default markers are made here, given as (type, direction): (0,0), (1,0), (0,1),
        // (1,1), (2,1), (4,1) and (4,0). Only markers whose isSelected is true are written by
        // toLayout, and loadFromLayout removes only those.
        addLine(0, 0);
        addLine(1, 0);
        addLine(0, 1);
        addLine(1, 1);
        addLine(2, 1);
        addLine(4, 1);
        addLine(4, 0);

        // Index 1 is "2 step". onStepsChanged adds one, so board gets a resolution of 2.
        resolutionCombo.setSelectedIndex(1);
        // Each of these selections that changes the index runs its handler: the canvas mode,
        // gridDirection, and the unit name and suffix. applyCanvasSettings then refreshes every
        // marker and copies the background and pen colours from markerSettings to gridCanvas.
        styleCombo.setSelectedIndex( GridConstants.DEFAULT_STYLE );
        directionCombo.setSelectedIndex(DIR_INWARD);
        unitCombo.setSelectedIndex(UNIT_YARDS);
        applyCanvasSettings();

        ///////////////////////////////////////////////////////////////////////////

        this.getContentPane().add( mainPanel, BorderLayout.CENTER );

        // The hint panel ends up with the check box on the west, the hint text in the centre and
        // the zoom and shift buttons on the east.
        hintPanel.add( hintLabel, BorderLayout.CENTER );
        hintPanel.add( zoomPanel, BorderLayout.EAST );

    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public void dispose()
    {
        // The canvas releases its resources before the dialog itself is disposed.
        gridCanvas.disposeCanvas();
        super.dispose();
    }

    ///////////////////////////////////////////////////////////////////////////

    void refreshFont()
    {
        // A package-level entry point to refreshFontSize for code outside this class.
        refreshFontSize();
    }

    ///////////////////////////////////////////////////////////////////////////

    private int parseFieldValue( JTextField field )
    {
        // Returns the parsed integer. Text that is not a number beeps, puts back previousText
        // (recorded by selectFieldText when the field gained focus) and parses that instead. For
        // example, if the field held "12" and the user typed "1x", the field shows "12" again and
        // 12 is returned.
        try
        {
            return Integer.parseInt(field.getText());
        }
        catch (Exception ex)
        {
            getToolkit().beep();
            field.setText(previousText);
            return Integer.parseInt(field.getText());
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    void refreshAll()
    {
        // Repaints the canvas, repositions every marker and then reapplies every marker's value.
        gridCanvas.repaint();
        repaintLines();
        updateLineStyles();
    }

    ///////////////////////////////////////////////////////////////////////////

    Marker addLine( int color, int direction )
    {
        // Create the new marker with its line type and direction

        Marker line = new Marker(this, color, direction);

        // Put the marker's box on the grid canvas and the marker itself
        // on the canvas holder.

        gridCanvas.add( line.getBox() );
        // The marker goes on canvasHolder, outside gridCanvas, which is inset 42 pixels by
        // onResize.
        canvasHolder.add( line );

        // Type 0 markers keep their label and its twin on the grid canvas;
        // the labels of all other types go on the canvas holder.

        if (color == 0)
        {
            gridCanvas.add( line.getLabel() );
            gridCanvas.add( line.getLabel().getTwin() );
        }
        else
            canvasHolder.add( line.getLabel() );

        // Keep track of the marker so it can be refreshed, saved and removed.

        gridLines.addElement( line );
        // The holder is repainted so that the new marker shows at once.
        canvasHolder.repaint();
        return line;
    }

    ///////////////////////////////////////////////////////////////////////////

    void removeLine( Marker line )
    {
        // Undoes addLine. It drops the marker from gridLines first and then removes the
        // components, using getSide to choose where the label sits, in the same way addLine used
        // its first argument.
        gridLines.removeElement( line );
        gridCanvas.remove( line.getBox() );
        canvasHolder.remove( line );

        if (line.getSide() == 0)
        {
            gridCanvas.remove( line.getLabel() );
            gridCanvas.remove( line.getLabel().getTwin() );
        }
        else
            canvasHolder.remove( line.getLabel() );

        gridCanvas.remove( line.getLabel() );
        canvasHolder.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////

    void setLeftOffset( int leftOffsetPixels )
    {
        // Stores the offset in grid units. For example, 40 pixels at a pixelsPerUnit of 8 is
        // stored as 5, and getLeftOffsetPixels turns it back into 40.
        leftOffset = leftOffsetPixels / board.pixelsPerUnit;
    }

    ///////////////////////////////////////////////////////////////////////////

    void setOffset( int offsetPixels, boolean verticalDir )
    {
        // true selects backMarkerYard and false selects topOffset. Both divide by pixelsPerLine,
        // so they follow the current zoom in the same way.
        if (verticalDir)
            backMarkerYard = offsetPixels / board.pixelsPerLine;
        else
            topOffset = offsetPixels / board.pixelsPerLine;
    }

    ///////////////////////////////////////////////////////////////////////////

    int getLeftOffsetPixels()
    {
        // Converts back to pixels and rounds to the nearest pixel. A leftOffset of -4 at a
        // pixelsPerUnit of 10 gives -40.
        return Math.round(leftOffset * board.pixelsPerUnit);
    }

    ///////////////////////////////////////////////////////////////////////////

    int getOffsetPixels( boolean verticalDir )
    {
        // With a pixelsPerLine of 12, the default backMarkerYard of 2 gives 24 pixels and the
        // default topOffset of -2 gives -24.
        if (verticalDir)
            return Math.round(backMarkerYard * board.pixelsPerLine);
        else
            return Math.round(topOffset * board.pixelsPerLine);
    }

    ///////////////////////////////////////////////////////////////////////////

    private void refreshLines()
    {
        // Each marker rebuilds its labels, which is how a new font size or unit suffix reaches
        // them.
        for (int index = 0; index < gridLines.size(); index++)
        {
            Marker line = (Marker) gridLines.elementAt(index);
            line.updateLabels();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private void updateLineStyles()
    {
        // Each marker reapplies its value. onDirectionChanged calls this so the labels follow the
        // new measuring direction.
        for (int index = 0; index < gridLines.size(); index++)
        {
            Marker line = (Marker) gridLines.elementAt(index);
            line.applyValue();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public void repaintLines()
    {
        // Each marker recomputes its position. This runs after any zoom or shift changes the
        // board's scale.
        for (int index = 0; index < gridLines.size(); ++index)
        {
            Marker line = (Marker) gridLines.elementAt(index);
            line.reposition();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private void refreshFontSize()
    {
        // The size is computed from the canvas graphics, the canvas font and fontScale.
        int fontSize = board.computeFontSize(gridCanvas.getGraphics(), gridCanvas.getFont(), fontScale);
        // Labels are rebuilt only when the computed size really changes, so repeated calls at the
        // same scale do no relabelling.
        if (fontSize != fontPixelSize)
        {
            fontPixelSize = fontSize;
            refreshLines();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private void clearFloorCover()
    {
        // Clearing counts as a change only when a cover was actually set.
        if (floorCoverPath != null)
            dirty = true;
        floorCoverPath = null;
        // The canvas image is cleared even when no cover path was held.
        gridCanvas.clearCanvas();
    }

    ///////////////////////////////////////////////////////////////////////////

    private void setFloorCover(String imagePath)
    {
        // A null path means remove the cover. When there is none to remove, it returns before
        // anything changes, so dirty is left alone.
        if (imagePath == null)
        {
            if (floorCoverPath == null)
                return;
            clearFloorCover();
        }
        else if (!FileUtil.exists(imagePath))
        {
            // Look for a file of the same name in the floor cover folder
            String localPath = session.getSettings().getFloorCoverFile(FileUtil.getFileName(imagePath));
            if (!FileUtil.exists(localPath))
            {
                // The message shows the path as it was recorded in the layout. The current cover
                // stays as it was.
                JOptionPane.showMessageDialog(owner, "Unable to find floor cover associated with this grid layout. Path:" + imagePath);
                return;
            }
            // From here on the local copy found in the floor cover folder is used, so that path is
            // the one stored and later saved.
            imagePath = localPath;
        }

        // The path is kept, and the layout marked dirty, only when the image was drawn. repaint
        // runs either way.
        if (gridCanvas.drawImage(imagePath))
        {
            floorCoverPath = imagePath;
            dirty = true;
        }
        gridCanvas.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////

    private boolean saveLayout()
    {
        // With no file chosen yet, Save behaves as Save As.
        if (layoutPath == null)
            return saveLayoutAs();

        try
        {
            // A successful write clears dirty. A failed write shows the error and returns false,
            // so onLoad, onCancel and the window-close path do not go on as if the layout had been
            // saved.
            toLayout().writeFile(layoutPath);
            dirty = false;
            return true;
        }
        catch (IOException e)
        {
            new JOptionPane();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Write Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private boolean saveLayoutAs()
    {
        // Opens in the layouts folder from settings and shows only .grd files where the platform
        // applies the filter.
        FileDialog saveDialog = new FileDialog(owner, "Save 3D Grid Layout As:", FileDialog.SAVE);
        saveDialog.setFilenameFilter(new GridFileFilter());
        saveDialog.setDirectory(session.getSettings().getLayoutsPath());
        saveDialog.setVisible(true);

        String saveFile = saveDialog.getFile();
        // The FileDialog returns null when the user cancels. layoutPath is then left unchanged and
        // false is returned.
        if (saveFile == null)
            return false;

        String nPath = saveDialog.getDirectory();
        // layoutPath is updated before the write. If the write fails it still points at the new
        // name, so a later Save targets that file.
        layoutPath = nPath + FileUtil.addExtension(saveFile, "grd");

        try
        {
            toLayout().writeFile(layoutPath);
            dirty = false;
            return true;
        }
        catch (IOException e)
        {
            new JOptionPane();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Write Error", JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////

    private boolean openLayout()
    {
        // The open dialog starts in the same layouts folder as Save As.
        FileDialog openDialog = new FileDialog(owner, "Select a Grid Layout to Open:", FileDialog.LOAD);
        GridFileFilter filter = new GridFileFilter();
        openDialog.setFilenameFilter(filter);
        openDialog.setDirectory(session.getSettings().getLayoutsPath());
        openDialog.setVisible(true);

        String openFile = openDialog.getFile();
        if (openFile == null)
            return false;

        // The extension is checked again here because a FileDialog does not apply its filename
        // filter on every platform.
        if (!filter.accept(null, openFile))
        {
            JOptionPane.showMessageDialog(owner, filter.getRejectMessage());
            return false;
        }

        String path = openDialog.getDirectory() + openFile;
        // A path that does not exist returns false without a message.
        if (!FileUtil.exists(path))
            return false;
        // layoutPath is set before reading, so after a read error it still names the file that
        // failed.
        layoutPath = path;

        try
        {
            // The markers and widgets are loaded first. applyCanvasSettings then pushes the loaded
            // colours to the markers and the canvas, and dirty is cleared last.
            loadFromLayout(new ColourParser(layoutPath));
            applyCanvasSettings(); 
            dirty = false;
            return true;
        }
        catch (IOException e)
        {
            new JOptionPane();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Read Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private int closeResult = RESULT_CANCEL;

    ///////////////////////////////////////////////////////////////////////////

    private void close( int result )
    {
        // Records the result before hiding the dialog, so a caller reading getCloseResult after
        // the modal show returns sees it.
        closeResult = result;
        setVisible(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Button, Slider and Click Event Handlers
    ///////////////////////////////////////////////////////////////////////////

    final void onBackMarkerClick( MouseEvent event )
    {
        // getMode is read right after showDialog returns, and only MODE_DEFAULT counts as a
        // change.
        markerSettings.showDialog();
        if (markerSettings.getMode() == GridColorDialog.MODE_DEFAULT)
            dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    final void chooseFloorCover( MouseEvent event )
    {
        // The dialog starts in the floor covers folder and filters for jpg, gif and png files.
        FileDialog openDialog = new FileDialog(owner, "Select a Floor Cover to include with field grid:", FileDialog.LOAD);
        FloorCoverFilter filter = new FloorCoverFilter();
        openDialog.setFilenameFilter(filter);
        openDialog.setDirectory(session.getSettings().getFloorCoversPath());
        openDialog.setVisible(true);

        String fileName = openDialog.getFile();
        if (fileName == null)
        {
            // Cancelling the file dialog while a cover is set offers to remove it. Without a
            // cover, cancelling does nothing.
            if ((floorCoverPath != null)
                    && (JOptionPane.showConfirmDialog(this, "Remove existing floor cover from field grid?") == JOptionPane.YES_OPTION))
                clearFloorCover();
        }

        if (fileName == null)
            return;

        // The extension is checked again, as in openLayout, in case the platform did not apply the
        // filter.
        if (!filter.accept(null, fileName))
        {
            JOptionPane.showMessageDialog(owner, filter.getRejectMessage());
            return;
        }

        String path = openDialog.getDirectory() + fileName;
        if (!FileUtil.exists(path))
            return;

        // setFloorCover draws the image, records the path and marks the layout dirty only when
        // drawing succeeds.
        setFloorCover(path);
    }

    ///////////////////////////////////////////////////////////////////////////

    final void moveGridUp( MouseEvent e )
    {
        // Shifts the board by -10. The font size is recomputed because the shift can change the
        // size board computes. Then the selection, the positions and the labels are updated before
        // the repaint.
        board.shiftGrid(-10);
        refreshFont();
        gridCanvas.updateSelection();
        repaintLines();
        refreshLines();
        gridCanvas.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////

    private void moveGridDown( MouseEvent e )
    {
        // The same steps as moveGridUp with a shift of +10.
        board.shiftGrid(10);
        refreshFont();
        gridCanvas.updateSelection();
        repaintLines();
        refreshLines();
        gridCanvas.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////

    final void zoomOut( MouseEvent e )
    {
        // zoomOffset adds up across clicks. Starting from 0, two zoomOut clicks pass -10 to
        // setZoom. Only the positions are refreshed here, not the font.
        zoomOffset -= 5;
        board.setZoom(zoomOffset);
        gridCanvas.updateSelection();
        repaintLines();
        gridCanvas.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////

    final void zoomIn( MouseEvent e )
    {
        // Starting from 0, three zoomIn clicks pass 15 to setZoom.
        zoomOffset += 5;
        board.setZoom(zoomOffset);
        gridCanvas.updateSelection();
        repaintLines();
        gridCanvas.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////

    final void increaseScale( MouseEvent e )
    {
        // Each click adds 0.33, capped at 10. From the default of 2 the scale becomes 2.33, and
        // from 9.9 it would go to 10.23, which is clamped to 10.
        fontScale += 0.33f;
        if (fontScale > 10)
            fontScale = 10;
        refreshFontSize();
        gridCanvas.repaint();
        dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    final void decreaseScale( MouseEvent e )
    {
        // Each click takes off 0.33, with a floor of 0.33. From 0.5 the scale would drop to 0.17,
        // which is raised to 0.33.
        fontScale -= 0.33f;
        if (fontScale < 0.33)
            fontScale = 0.33f;
        refreshFontSize();
        gridCanvas.repaint();
        dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    final void onLoad( MouseEvent event )
    {
        // With unsaved changes, Yes saves first and opens only if the save succeeded, No opens
        // without saving, and Cancel or closing the prompt does nothing. With no changes, it opens
        // straight away.
        if (dirty)
        {
            int ok = JOptionPane.showConfirmDialog(this, "Save existing changes first?");
            if (ok == JOptionPane.YES_OPTION)
            {
                if (saveLayout())
                    openLayout();
            }
            if (ok == JOptionPane.NO_OPTION)
                openLayout();
        }
        else
            openLayout();
    }

    ///////////////////////////////////////////////////////////////////////////

    final void onSave( MouseEvent event )
    {
        // Falls through to Save As when no layout file has been chosen yet.
        saveLayout();
    }

    ///////////////////////////////////////////////////////////////////////////

    final void onSaveAs( MouseEvent event )
    {
        // Always asks for a new file name, even when layoutPath is already set.
        saveLayoutAs();
    }

    ///////////////////////////////////////////////////////////////////////////

    private void onCancel( ActionEvent event )
    {
        // confirmExit returns NO_OPTION when nothing has changed, so a clean dialog closes at once
        // with RESULT_CANCEL. Yes closes with RESULT_OK only if the save succeeds, and Cancel
        // keeps the dialog open.
        int ok = confirmExit();
        if (ok == JOptionPane.YES_OPTION)
            if (saveLayout())
                close(RESULT_OK);

        if (ok == JOptionPane.NO_OPTION)
            close(RESULT_CANCEL);
    }

    ///////////////////////////////////////////////////////////////////////////

    private void onOk( ActionEvent event )
    {
        // Closes with RESULT_OK even when there are unsaved changes. No save is offered.
        close(RESULT_OK);
    }

    ///////////////////////////////////////////////////////////////////////////

    private int confirmExit()
    {
        // The prompt appears only when dirty is set. Otherwise the answer is No.
        if (dirty)
            return JOptionPane.showConfirmDialog(this, "SAVE CHANGES BEFORE EXITING THE GRID DESIGNER?");
        return JOptionPane.NO_OPTION;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event Handlers
    ///////////////////////////////////////////////////////////////////////////

    protected void processWindowEvent( WindowEvent event )
    {
        // A close request follows the same three-way choice as onCancel. super.processWindowEvent
        // runs only when closing goes ahead, so DISPOSE_ON_CLOSE takes effect only then. Cancel,
        // or a failed save, leaves the window open.
        if (event.getID() == WindowEvent.WINDOW_CLOSING)
        {
            int ok = confirmExit();
            if (ok == JOptionPane.YES_OPTION)
            {
                if (saveLayout())
                {
                    closeResult = RESULT_OK;
                    super.processWindowEvent(event);
                }
            }

            if (ok == JOptionPane.NO_OPTION)
            {
                closeResult = RESULT_CANCEL;
                super.processWindowEvent(event);
            }

        }
    }

    ///////////////////////////////////////////////////////////////////////////

    final void commitFieldValue( FocusEvent event )
    {
        // Only the field that lost focus is compared. The layout is marked dirty only when its
        // value actually differs from board.
        JTextField field = (JTextField) event.getComponent();
        // An invalid entry has already been put back to its earlier text by the time this returns.
        int newValue = parseFieldValue(field);
        // An unchanged value leaves both board and dirty untouched. Tabbing through the fields
        // without editing them does not mark the layout dirty.
        if ((field == leftDivisionsField) && (board.leftDivisions != newValue))
        {
            board.setLeftDivisions(newValue);
            dirty = true;
        }

        if ((field == topDivisionsField) && (board.topDivisions != newValue))
        {
            board.setTopDivisions(newValue);
            dirty = true;
        }

        if ((field == rightDivisionsField) && (board.rightDivisions != newValue))
        {
            board.setRightDivisions(newValue);
            dirty = true;
        }

        if ((field == bottomDivisionsField) && (board.bottomDivisions != newValue))
        {
            board.setBottomDivisions(newValue);
            dirty = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private void selectFieldText( FocusEvent event )
    {
        JTextField field = (JTextField) event.getComponent();
        // The text is recorded before any edit, so parseFieldValue can put it back if the next
        // value is not a number.
        previousText = field.getText();
        field.setSelectionStart(0);
        // The selection end of 8 is clamped by the text component to the text length, so short
        // values are fully selected.
        field.setSelectionEnd(8);
    }

    ///////////////////////////////////////////////////////////////////////////
    // User Event Handlers
    ///////////////////////////////////////////////////////////////////////////

    private void onStepsChanged( ItemEvent event )
    {
        // Turns the combo index into a step count. Choosing "3 step" (index 2) sets a resolution
        // of 3.
        board.setResolution(((JComboBox) event.getSource()).getSelectedIndex() + 1);
        dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    private void onStyleChanged( ItemEvent event )
    {
        // The combo index is passed as the canvas mode: 0 for "dots" and 1 for "lines".
        gridCanvas.setCanvasMode(((JComboBox) event.getSource()).getSelectedIndex());
        dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    private void onDirectionChanged( ItemEvent event )
    {
        // gridDirection is updated first because markers read it through getDirection while
        // updateLineStyles reapplies their values.
        gridDirection = ((JComboBox) event.getSource()).getSelectedIndex();
        updateLineStyles();
        gridCanvas.repaint();
        dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    private void onCheckChanged( ItemEvent event )
    {
        // The check box value itself is read only when toLayout builds the VMSR record.
        dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    private void onUnitChanged( ItemEvent event )
    {
        // The field is updated from the combo, so it also follows selections made by
        // parseLayoutLine.
        unitIndex = ((JComboBox) event.getSource()).getSelectedIndex();
        if (unitIndex == UNIT_YARDS)
        {
            unitName = " yards";
            unitSuffix = " yds";
            unitLabel.setText(unitName);
        }
        else if (unitIndex == UNIT_METERS)
        {
            unitName = " meters";
            unitSuffix = " mtr";
            unitLabel.setText(unitName);
        }
        else if (unitIndex == 2 )
        {
            unitName = " feet";
            unitSuffix = " ft";
            unitLabel.setText(unitName);
        }

        // The canvas is repainted, but marker labels are not rebuilt here.
        gridCanvas.repaint();
        dirty = true;
    }

    ///////////////////////////////////////////////////////////////////////////

    private void applyMarkerFlip()
    {
        // Only Marker components on canvasHolder are touched. addLine puts every marker there, so
        // each marker's label gets the check box state.
        for (int index = 0; index < canvasHolder.getComponentCount(); index++)
        {
            Component comp = canvasHolder.getComponent( index );
            if (Marker.class.isInstance(comp))
                ((Marker)comp).getLabel().setRotated(flipMarkerCheck.isSelected());
        }

        this.repaint();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Grid Layout Operations
    ///////////////////////////////////////////////////////////////////////////

    private void parseLayoutLine( String line )
    {
        // substring(5) skips the tag and the space after it, so "TITL Home Field" sets the title
        // to "Grid Designer: Home Field".
        if (line.startsWith("TITL"))
            setTitle("Grid Designer: " + line.substring(5));

        if (line.startsWith("UNIT"))
        {
            // The tokens after the tag are numbered from 1, as toLayout writes them. The local
            // unitIndex hides the field, which is updated instead through unitCombo's listener.
            int unitIndex = ColourParser.parseInt(line, 1);
            unitCombo.setSelectedIndex(unitIndex);

            // gridDirection is copied from the combo directly, even though the combo's listener
            // also sets it when the index changes.
            directionCombo.setSelectedIndex( ColourParser.parseInt(line, 2) );
            gridDirection = directionCombo.getSelectedIndex();
        }

        if (line.startsWith("GRID"))
        {
            // The integer tokens are left, right, top and bottom, as toLayout writes them. For
            // example, "GRID 8 8 5 5 0 2 r g b" gives 8 divisions left and right and 5 top and
            // bottom.
            board.setDivisions(
                ColourParser.parseInt(line, 1),
                ColourParser.parseInt(line, 2),
                ColourParser.parseInt(line, 3),
                ColourParser.parseInt(line, 4)
            );

            // The fields get the raw token text, so they show exactly what the file holds.
            leftDivisionsField.setText( ColourParser.parseString(line, 1));
            rightDivisionsField.setText( ColourParser.parseString(line, 2));
            topDivisionsField.setText( ColourParser.parseString(line, 3));
            bottomDivisionsField.setText( ColourParser.parseString(line, 4));

            styleCombo.setSelectedIndex( ColourParser.parseInt(line, 5));
            // The file stores the step count and the combo holds it less one, so "2" selects index
            // 1, which is "2 step".
            resolutionCombo.setSelectedIndex( (ColourParser.parseInt(line, 6) - 1) );

            // A colour takes three tokens, red, green and blue, so the colour that starts at token
            // 7 uses tokens 7 to 9.
            markerSettings.setSubDivisionColor(ColourParser.parseColor(line, 7));
        }

        // Only the value 1 selects the check box. Any other number clears it.
        if (line.startsWith("VMSR"))
            measureVerticalCheck.setSelected( ColourParser.parseInt(line, 1) == 1 );

        if (line.startsWith("BORD"))
        {
            // The four float tokens are left, top, right and bottom, matching the order of the
            // handle values written by toLayout. The background colour follows at token 5.
            gridCanvas.setBounds(
                ColourParser.parseFloat(line, 1),
                ColourParser.parseFloat(line, 2),
                ColourParser.parseFloat(line, 3),
                ColourParser.parseFloat(line, 4)
            );
            markerSettings.setBackgroundColor(ColourParser.parseColor(line, 5));
        }

        // The colour records PSPC, PSPL, MAJC, MINC and HASH each carry one colour starting at
        // token 1.
        if (line.startsWith("PSPC"))
            markerSettings.setMarkersColor(ColourParser.parseColor(line, 1));

        if (line.startsWith("PSPL"))
            markerSettings.setMarkerColor(ColourParser.parseColor(line, 1));

        if (line.startsWith("MAJC"))
            markerSettings.setGridColor(ColourParser.parseColor(line, 1));

        if (line.startsWith("MINC"))
            markerSettings.setDivisionColor(ColourParser.parseColor(line, 1));

        if (line.startsWith("HASH"))
            markerSettings.setStepGridColor(ColourParser.parseColor(line, 1));

        if (line.startsWith("MARK"))
        {
            // Reads the left and top offsets and the font scale, followed by a colour at token 4.
            leftOffset = ColourParser.parseFloat(line, 1);
            topOffset = ColourParser.parseFloat(line, 2);
            fontScale = ColourParser.parseFloat(line, 3);
            markerSettings.setHashesColor(ColourParser.parseColor(line, 4));

            // The font size is recomputed from the new scale before the markers are repositioned.
            refreshFontSize();
            // backMarkerYard defaults to the top offset. An MRK2 record later in the file replaces
            // it, and toLayout always writes MARK before MRK2.
            backMarkerYard = topOffset;
            repaintLines();
        }

        if (line.startsWith("MRK2"))
        {
            backMarkerYard = ColourParser.parseFloat( line, 1 );
            // Only a token starting with "1" turns flipping on. loadFromLayout applies it to all
            // markers after the last line has been read.
            flipMarkerCheck.setSelected( ColourParser.parseString( line, 2 ).startsWith("1") );
        }

        if (line.startsWith("VTMJ"))
        {
            // Type 0 markers read a second token. A value starting with "0" hides the marker
            // number, and toLayout writes it back as 0.
            Marker nLine = addLine(0, 0);
            // The label is made visible before the value is set, and a second token starting with
            // "0" hides it again afterwards.
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));

            if (ColourParser.parseString( line, 2 ).startsWith("0"))
                nLine.setLabelVisible(false);
        }

        if (line.startsWith("VTMN"))
        {
            // Tags map to addLine's arguments: MJ to type 0, MN to type 1, HS to type 2 and HM to
            // type 4. VT means direction 0 and HZ means direction 1. Markers of types other than 0
            // always keep their label visible.
            Marker nLine = addLine(1, 0);
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));
        }

        if (line.startsWith("VTHS"))
        {
            Marker nLine = addLine(2, 0);
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));
        }

        if (line.startsWith("HZMJ"))
        {
            Marker nLine = addLine(0, 1);
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));

            if (ColourParser.parseString( line, 2 ).startsWith("0"))
                nLine.setLabelVisible(false);
        }

        if (line.startsWith("HZMN"))
        {
            Marker nLine = addLine(1, 1);
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));
        }

        if (line.startsWith("HZHS"))
        {
            Marker nLine = addLine(2, 1);
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));
        }

        if (line.startsWith("HZHM"))
        {
            // HZHM and VTHM create type 4 markers. toLayout writes them back in the same loop as
            // type 2.
            Marker nLine = addLine(4, 1);
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));
        }

        if (line.startsWith("VTHM"))
        {
            Marker nLine = addLine(4, 0);
            nLine.setLabelVisible(true);
            nLine.setValue(ColourParser.parseFloat(line, 1));
        }

        // A COVR record is ignored when the plugin is not enabled, so such a cover neither loads
        // nor gets saved again.
        if (line.startsWith("COVR") && session.getAuthorization().isPluginEnabled("Floor Covers"))
            setFloorCover(ColourParser.parsePath(line));

        if (line.startsWith("STND"))
        {
            // STND holds a flag at token 1, a colour at tokens 2 to 4, a flag at token 5 and a
            // colour at tokens 6 to 8. A flag of 1 shows the stands.
            markerSettings.setHomeStandsShown( (ColourParser.parseInt(line, 1) == 1) );
            markerSettings.setHomeStandColor( ColourParser.parseColor(line, 2) );
            markerSettings.setVisitorStandsShown( (ColourParser.parseInt(line, 5) == 1) );
            markerSettings.setVisitorStandColor( ColourParser.parseColor(line, 6) );
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private String colorToString( Color color )
    {
        // Writes a colour as three space-separated numbers. For example, red 255, green 200, blue
        // 0 becomes "255 200 0", which is why a colour takes three token positions in a record.
        return Integer.toString(color.getRed())
                + " "
                + Integer.toString(color.getGreen())
                + " "
                + Integer.toString(color.getBlue());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Miscellaneous
    ///////////////////////////////////////////////////////////////////////////

    private void onResize( ComponentEvent e )
    {
        // Keeps a 42-pixel margin on every side. A 600 by 400 holder puts the canvas at (42, 42)
        // with a size of 516 by 316.
        gridCanvas.setBounds(42, 42, canvasHolder.getWidth() - 84, canvasHolder.getHeight() - 84);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Accessors
    ///////////////////////////////////////////////////////////////////////////

    Frame getOwnerFrame() { return owner; }

    ///////////////////////////////////////////////////////////////////////////

    int getDirection() { return gridDirection; }

    ///////////////////////////////////////////////////////////////////////////

    void markDirty() { dirty = true; }

    ///////////////////////////////////////////////////////////////////////////

    GridColorDialog getMarkerSettings() { return markerSettings; }

    ///////////////////////////////////////////////////////////////////////////

    String getUnitSuffix() { return unitSuffix; }

    ///////////////////////////////////////////////////////////////////////////

    int getFontSize() { return fontPixelSize; }

    ///////////////////////////////////////////////////////////////////////////

    public void applyCanvasSettings()
    {
        // Each marker refreshes first, and then the canvas background and pen colours are copied
        // from markerSettings. openLayout calls this after loading so the new colours take effect.
        for (int index = 0; index < gridLines.size(); index++)
        {
            Marker line = (Marker)gridLines.elementAt( index );
            line.refresh();
        }

        gridCanvas.setBackground(markerSettings.getBackgroundColor());
        gridCanvas.setPenColor(markerSettings.getSubDivisionColor());
    }

    ///////////////////////////////////////////////////////////////////////////

    public void loadFromLayout( ColourParser parser )
    {
        // The loop walks backwards because removeLine removes from gridLines, and removing while
        // walking forwards would skip the element that moves into the freed index. Only markers
        // whose isSelected is true are removed.
        for (int index = gridLines.size() - 1; index >= 0; index--)
        {
            Marker line = (Marker) gridLines.elementAt(index);
            if (line.isSelected())
                removeLine(line);
        }

        // The title is reset here, and a TITL line later in the layout replaces it.
        setTitle("Grid Designer: untitled");
        for (int i = 0; i < parser.size(); ++i)
        {
            String line = parser.getLine(i);
            parseLayoutLine(line);
        }

        // Flipping is applied after all lines have been read, so markers created by records that
        // come after MRK2 are rotated too.
        applyMarkerFlip();
        // The widget selections made while parsing run handlers that set dirty, so it is cleared
        // again once the load is complete.
        dirty = false;
    }

    ///////////////////////////////////////////////////////////////////////////

    public ColourParser toLayout()
    {
        // Writes records in a fixed order: UNIT, GRID, PSPC, PSPL, STND, VMSR, BORD, MAJC, MINC,
        // HASH, MARK, MRK2, then markers by type, then COVR. No TITL record is written.
        ColourParser parser = new ColourParser();

        // Grid Division Parameters

        parser.addElement("UNIT " + Integer.toString(unitCombo.getSelectedIndex())
            + " "
            + Integer.toString(directionCombo.getSelectedIndex())
        );

        // GRID is written as left, right, top and bottom, then the style index, the step count
        // (index plus one) and the sub-division colour, which is the layout parseLayoutLine reads.
        parser.addElement("GRID " + Integer.toString(board.leftDivisions)
            + " "
            + Integer.toString(board.rightDivisions)
            + " "
            + Integer.toString(board.topDivisions)
            + " "
            + Integer.toString(board.bottomDivisions)
            + " "
            + Integer.toString(styleCombo.getSelectedIndex())
            + " "
            + Integer.toString(resolutionCombo.getSelectedIndex() + 1)
            + " "
            + colorToString(markerSettings.getSubDivisionColor())
        );

        // Grid Presentation Options

        parser.addElement("PSPC " + colorToString(markerSettings.getMarkersColor()));

        parser.addElement("PSPL " + colorToString(markerSettings.getMarkerColor()));

        // The two stand flags are written as markerSettings returns them, so parseLayoutLine reads
        // them back as 1 for shown.
        parser.addElement("STND " + markerSettings.getHomeStandsFlag()
            + " "
            + colorToString(markerSettings.getHomeStandColor())
            + " "
            + markerSettings.getVisitorStandsFlag()
            + " "
            + colorToString(markerSettings.getVisitorStandColor())
        );

        if (measureVerticalCheck.isSelected())
            parser.addElement("VMSR 1");
        else
            parser.addElement("VMSR 0");

        // The four handle values are written in the order that parseLayoutLine passes back to
        // gridCanvas.setBounds.
        parser.addElement("BORD " + gridCanvas.left.getValue()
            + " "
            + gridCanvas.top.getValue()
            + " "
            + gridCanvas.right.getValue()
            + " "
            + gridCanvas.bottom.getValue()
            + " "
            + colorToString(markerSettings.getBackgroundColor()));

        parser.addElement("MAJC " + colorToString(markerSettings.getGridColor()));

        parser.addElement("MINC " + colorToString(markerSettings.getDivisionColor()));

        parser.addElement("HASH " + colorToString(markerSettings.getStepGridColor()));

        // MARK keeps the top offset in second place. backMarkerYard follows in MRK2, which is
        // written straight after it so that it replaces MARK's copy when the file is read.
        parser.addElement("MARK " + Float.toString(leftOffset)
            + " "
            + Float.toString(topOffset)
            + " "
            + Float.toString(fontScale)
            + " "
            + colorToString(markerSettings.getHashesColor()));

        // The flip flag is written as " 0" or " 1", and parseLayoutLine tests whether it starts
        // with "1".
        String flipped = " 0";
        if (flipMarkerCheck.isSelected())
            flipped = " 1";

        parser.addElement("MRK2 " + Float.toString( backMarkerYard) + flipped);

        // Grid Marker Data

        for (int index = 0; index < gridLines.size(); ++index)
        {
            Marker line = (Marker) gridLines.elementAt(index);
            // This first pass writes only selected type 0 markers, each with a label flag.
            // Unselected markers are never written, in this loop or the two that follow.
            if (!line.isSelected() || (line.getSide() != 0))
                continue;

            String labeled = " 0";
            if (line.isLabelVisible())
                labeled = " 1";

            if (line.getDirection() == 0)
                parser.addElement("VTMJ " + Float.toString(line.getValue()) + labeled);
            else
                parser.addElement("HZMJ " + Float.toString(line.getValue()) + labeled);
        }

        // The second pass writes selected type 1 markers, with no label flag.
        for (int index = 0; index < gridLines.size(); ++index)
        {
            Marker line = (Marker) gridLines.elementAt(index);
            if (!line.isSelected() || (line.getSide() != 1))
                continue;

            if (line.getDirection() == 0)
                parser.addElement("VTMN " + Float.toString(line.getValue()));
            else
                parser.addElement("HZMN " + Float.toString(line.getValue()));
        }

        // The third pass writes type 2 and type 4 markers together, as HS and HM records, in
        // gridLines order.
        for (int index = 0; index < gridLines.size(); ++index)
        {
            Marker line = (Marker) gridLines.elementAt(index);
            if (line.isSelected() && (line.getSide() == 2))
            {
                if (line.getDirection() == 0)
                    parser.addElement("VTHS " + Float.toString(line.getValue()));
                else
                    parser.addElement("HZHS " + Float.toString(line.getValue()));
            }

            if (line.isSelected() && (line.getSide() == 4))
            {
                if (line.getDirection() == 0)
                    parser.addElement("VTHM " + Float.toString(line.getValue()));
                else
                    parser.addElement("HZHM " + Float.toString(line.getValue()));
            }
        }

        // The cover path is written as it is stored, which may be the local copy that
        // setFloorCover found.
        if (floorCoverPath != null)
            parser.addElement("COVR " + floorCoverPath);

        return parser;
    }

    ///////////////////////////////////////////////////////////////////////////

    public int getCloseResult()
    {
        // Reads RESULT_CANCEL unless close or a confirmed window close set it to RESULT_OK.
        return closeResult;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Classes
    ///////////////////////////////////////////////////////////////////////////

    private class GridFileFilter implements FilenameFilter
    {
        /**
         * The directory is ignored and only the name is checked, which is why openLayout can call
         * this with a null directory.
         */
        public boolean accept( File directory, String fileName )
        {
            boolean isAccepted = false;

            if (fileName == null)
                return false;

            // The check ignores case, so "Field.GRD" is accepted as well as "field.grd".
            if (fileName.toLowerCase().endsWith(".grd"))
                isAccepted = true;

            return isAccepted;
        }

        public String getRejectMessage()
        {
            return "The file must be a 3D Grid Layout file with a suffix of 'grd'.";
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private class FloorCoverFilter implements FilenameFilter
    {
        /**
         * Accepts names ending in .jpg, .gif or .png, ignoring case. The directory is not used, so
         * chooseFloorCover passes null for it.
         */
        public boolean accept( File directory, String fileName )
        {
            boolean isAccepted = false;

            if (fileName == null)
                return false;

            if (fileName.toLowerCase().endsWith(".jpg"))
                isAccepted = true;

            if (fileName.toLowerCase().endsWith(".gif"))
                isAccepted = true;

            if (fileName.toLowerCase().endsWith(".png"))
                isAccepted = true;

            return isAccepted;
        }

        public String getRejectMessage()
        {
            return "The file must be a 3D Floor Cover file with a suffix of 'jpg', 'gif', or 'png'.";
        }
    }

    ///////////////////////////////////////////////////////////////////////////
}
