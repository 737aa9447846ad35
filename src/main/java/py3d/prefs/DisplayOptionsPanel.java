/*
 * Builds a Swing preferences panel for display options and moves those values between its controls
 * and a Settings object. The options cover the count track, the sizes and colors of the new and
 * secondary position indicators, the toolbar's placement, size, orientation and rows, the edit
 * handle size, and the stride zone color with its transparency. The constructor only builds and
 * lays out the controls. init then stores the owner view and program starter, loads each value
 * from starter.getAuthorization() and enables or disables the toolbar controls. Listeners on the
 * fields, sliders, spinner models, buttons and color swatches set a shared dirty flag and repaint
 * the matching sample, and saveSettings writes everything back and flushes only when that flag is
 * set. Four nested panels paint live samples by reading the outer panel's controls each time they
 * paint.
 */
package py3d.prefs;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import app.theater.TheaterView;
import py3d.helper.HelperEditorDialog;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.ui.ColorSwatch;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The controls themselves are the working copy of the settings between init and saveSettings; no
 * separate values are kept, and the nested sample panels read the controls directly.
 */
public class DisplayOptionsPanel extends JPanel
{

	/**
	 * Set to true by the control listeners and the color choosers, and cleared by loadSettings and
	 * at the end of a successful saveSettings. While it is false, saveSettings writes nothing.
	 */
	private boolean dirty = false;
	/**
	 * Source of the Settings object that loadSettings reads and saveSettings writes; it is also
	 * handed to the helper editor dialog.
	 */
	private ProgramStarter starter;
	/**
	 * Supplies the parent frame for the color chooser dialogs and the helper editor dialog.
	 */
	private TheaterView owner;
	/**
	 * Backs defaultSizeSpinner (the "Default size ... pixels per tick" control), not the track
	 * count text field. It starts at 8 with range 4 to 25 in steps of 1, and its value is stored
	 * under "CountTrackSize", while trackCountField holds "CountTrackInc".
	 */
	private SpinnerNumberModel trackCountModel = new SpinnerNumberModel(8, 4, 25, 1);
	/**
	 * Backs rowsSpinner, starting at 2 with range 1 to 4; the value is stored under "ToolBarRows".
	 */
	private SpinnerNumberModel rowsModel = new SpinnerNumberModel(2, 1, 4, 1);
	private TypingLabel trackCountLabel = new TypingLabel();
	private JTextField trackCountField = new JTextField();
	private TypingLabel secondaryCountLabel = new TypingLabel();
	private TypingLabel sizeLabel = new TypingLabel();
	private JTextField secondarySizeField = new JTextField();
	private TypingLabel colorLabel = new TypingLabel();
	private ColorSwatch secondaryColorButton = new ColorSwatch();
	/**
	 * Each sample panel gets this panel while it is still being constructed. It only keeps the
	 * reference and reads the controls when it paints.
	 */
	private DisplayOptionsPanel.SecondarySwatchPanel secondarySwatch = new DisplayOptionsPanel.SecondarySwatchPanel(this);
	private DisplayOptionsPanel.PrimarySwatchPanel primarySwatch = new DisplayOptionsPanel.PrimarySwatchPanel(this);
	private TypingLabel sampleLabel = new TypingLabel();
	private TypingLabel newPositionLabel = new TypingLabel();
	private TypingLabel newSizeLabel = new TypingLabel();
	private JTextField newPerformerSizeField = new JTextField();
	private TypingLabel newColorLabel = new TypingLabel();
	private ColorSwatch primaryColorButton = new ColorSwatch();
	private TypingLabel sampleLabelTwo = new TypingLabel();
	private AntialiasedButton resetButton = new AntialiasedButton();
	private JPanel trackPanel = new JPanel();
	private ColumnLayout trackLayout = new ColumnLayout();
	private JPanel secondaryPanel = new JPanel();
	private ColumnLayout secondaryLayout = new ColumnLayout();
	private JPanel positionPanel = new JPanel();
	private ColumnLayout positionLayout = new ColumnLayout();
	private JPanel resetPanel = new JPanel();
	private AlignedFlowLayout mainLayout = new AlignedFlowLayout();
	private TypingLabel defaultSizeLabel = new TypingLabel();
	private JSpinner defaultSizeSpinner = new JSpinner();
	private TypingLabel pixelsLabel = new TypingLabel();
	private JPanel fieldPanel = new JPanel();
	private ColumnLayout fieldLayout = new ColumnLayout();
	private Border fieldPanelBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
	private Border secondaryPanelBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
	private Border positionPanelBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
	private JPanel countPanel = new JPanel();
	private Border countLineBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
	private Border countTitledBorder = new TitledBorder(countLineBorder, " Count Track ");
	private AlignedFlowLayout countLayout = new AlignedFlowLayout();
	private JPanel indicatorPanel = new JPanel();
	private Border indicatorLineBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
	private Border indicatorTitledBorder = new TitledBorder(indicatorLineBorder, " Position Indicators ");
	private AlignedFlowLayout indicatorLayout = new AlignedFlowLayout();
	private JPanel toolbarPanel = new JPanel();
	private Border toolbarLineBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
	private Border toolbarTitledBorder = new TitledBorder(toolbarLineBorder, " Toolbar ");
	private JPanel toolButtonPanel = new JPanel();
	private AlignedFlowLayout toolbarLayout = new AlignedFlowLayout();
	private TypingLabel toolButtonSizeLabel = new TypingLabel();
	private ColumnLayout toolButtonLayout = new ColumnLayout();
	private JPanel handlePanel = new JPanel();
	private TypingLabel handleSizeLabel = new TypingLabel();
	/**
	 * Range 9 to 20 is set in buildUi. sizeIndicator paints the current value, and it is stored
	 * under "EditHandleSize".
	 */
	private JSlider editHandleSlider = new JSlider();
	private TypingLabel handleSampleLabel = new TypingLabel();
	private DisplayOptionsPanel.SizeIndicatorPanel sizeIndicator = new DisplayOptionsPanel.SizeIndicatorPanel(this);
	private ColumnLayout handleLayout = new ColumnLayout();
	private JPanel orientationPanel = new JPanel();
	private TypingLabel orientationLabel = new TypingLabel();
	private AntialiasedRadioButton horizontalButton = new AntialiasedRadioButton();
	private AntialiasedRadioButton verticalButton = new AntialiasedRadioButton();
	private TypingLabel orientationHintLabel = new TypingLabel();
	private ColumnLayout orientationLayout = new ColumnLayout();
	/**
	 * Once buildUi sets the maximum, the range is 0 to 2, and each position stands for a toolbar
	 * button size: 0 is 18, 1 is 24 and 2 is 36 (see loadSettings and saveSettings).
	 */
	private JSlider toolbarSizeSlider = new JSlider();
	private ButtonGroup orientationGroup = new ButtonGroup();
	private AntialiasedCheckBox toolbarViewCheckBox = new AntialiasedCheckBox();
	private TypingLabel largestSizeLabel = new TypingLabel();
	private JPanel rowsPanel = new JPanel();
	private TypingLabel rowsLabel = new TypingLabel();
	/**
	 * rowsModel is declared above this field because field initializers run in textual order, so
	 * the model already exists when this spinner is built with it.
	 */
	private JSpinner rowsSpinner = new JSpinner(rowsModel);
	private ColumnLayout rowsLayout = new ColumnLayout();
	private TypingLabel horizontalRowsLabel = new TypingLabel();
	private JPanel strideZonePanel = new JPanel();
	private Border colorLineBorder = BorderFactory.createLineBorder(Color.black, 1);
	private Border fieldTitledBorder = new TitledBorder(colorLineBorder, " Field ");
	private AlignedFlowLayout strideZoneLayout = new AlignedFlowLayout();
	private Border rowsPanelBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
	private JPanel transparencyPanel = new JPanel();
	private TypingLabel strideZoneLabel = new TypingLabel();
	private ColorSwatch strideZoneColorButton = new ColorSwatch();
	/**
	 * Its value is read as percent opacity by StrideZonePanel and stored under
	 * "StrideZoneTransparency".
	 */
	private JSlider transparencySlider = new JSlider();
	private TypingLabel transparencyLabel = new TypingLabel();
	private TypingLabel solidLabel = new TypingLabel();
	private ColumnLayout transparencyLayout = new ColumnLayout();
	private Border transparencyBorder = BorderFactory.createEmptyBorder(0, 5, 5, 0);
	private DisplayOptionsPanel.StrideZonePanel strideZoneSwatch = new DisplayOptionsPanel.StrideZonePanel(this);
	/**
	 * Stored under "ToolBarDetached". Its listener only marks the panel dirty, and
	 * restartNoteLabel beside it says the change shows after a restart.
	 */
	private final AntialiasedCheckBox detachedCheckBox = new AntialiasedCheckBox();
	private final JPanel detachedPanel = new JPanel();
	private final TypingLabel detachedSpacerLabel = new TypingLabel();
	private final JLabel restartNoteLabel = new JLabel();

	/**
	 * Default constructor
	 */
	public DisplayOptionsPanel() {
		super();
		try
		{
			// Any exception while configuring the controls is printed and swallowed, so the panel
			// is still created, possibly with only part of its controls set up.
			buildUi();
			detachedPanel.setVisible(true);
		}
		catch(java.lang.Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Configures the components and lays them out in their panels.
	 */
	private void buildUi() throws Exception
	{
		// Registers the two slider listeners before their ranges are set below. Those range
		// changes can fire the listeners and set dirty during construction, which loadSettings
		// later clears.
		sliderFocusFix();
		this.setLayout(mainLayout);
		// init replaces this background with starter.getDialogs().getBaseColor().
		this.setBackground(Color.orange);
		trackCountLabel.setText("       Track count increment:  ");
		trackCountField.setMaximumSize(new Dimension(30, Integer.MAX_VALUE));
		// Starting text only; loadSettings overwrites it with the stored increment, or "8" when
		// none is stored.
		trackCountField.setText("000");
		// Each key release marks the panel dirty. The text is not checked and is saved exactly as
		// typed.
		trackCountField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				markDirtyOnKey(e);
			}
		});
		secondaryCountLabel.setPreferredSize(new Dimension(150, 14));
		secondaryCountLabel.setText("  Secondary Count Position");
		sizeLabel.setText("     Size:  ");
		secondarySizeField.setFont(new java.awt.Font("Tahoma", 0, 13));
		secondarySizeField.setMaximumSize(new Dimension(30, Integer.MAX_VALUE));
		secondarySizeField.setPreferredSize(new Dimension(30, 20));
		// Starting text only; the default loadSettings falls back to is "4".
		secondarySizeField.setText("2");
		// Registered on the secondary size field: its handler repaints secondarySwatch so the dot
		// follows the typed size, then marks the panel dirty.
		secondarySizeField.addKeyListener(new KeyAdapter() {
			public void keyReleased( KeyEvent event )
			{
				onSecondaryCountKey( event );
			} });
		colorLabel.setText("  Color: ");
		sampleLabel.setText("     Sample: ");
		newPositionLabel.setPreferredSize(new Dimension(150, 14));
		newPositionLabel.setText("  New Position ");
		newSizeLabel.setText("     Size:  ");
		// Registered on the new position size field; its handler repaints primarySwatch, the
		// sample beside this field, and marks the panel dirty.
		newPerformerSizeField.addKeyListener(new KeyAdapter() {
			public void keyReleased( KeyEvent event )
			{
				onSecondarySizeKey( event );
			} });
		newPerformerSizeField.setFont(new java.awt.Font("Tahoma", 0, 13));
		newPerformerSizeField.setMaximumSize(new Dimension(30, Integer.MAX_VALUE));
		newPerformerSizeField.setPreferredSize(new Dimension(30, 20));
		newPerformerSizeField.setText("7");
		newColorLabel.setText("  Color: ");
		primaryColorButton.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent event )
			{
				choosePrimaryColor( event );
			} });
		primaryColorButton.setMaximumSize(new Dimension(20, 20));
		primaryColorButton.setPreferredSize(new Dimension(20, 20));
		// Starting color until loadSettings applies the stored or default new position color.
		primaryColorButton.setColor(Color.blue);
		sampleLabelTwo.setText("     Sample: ");
		resetButton.setMaximumSize(new Dimension(175, 23));
		resetButton.setMinimumSize(new Dimension(175, 23));
		resetButton.setPreferredSize(new Dimension(200, 44));
		resetButton.setFocusPainted(false);
		resetButton.setText("Reset Prompts & Helpers");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent event )
			{
				onResetPrompts( event );
			} });
		trackPanel.setLayout(trackLayout);
		secondaryPanel.setLayout(secondaryLayout);
		positionPanel.setLayout(positionLayout);
		secondaryColorButton.setMaximumSize(new Dimension(20, 20));
		secondaryColorButton.setPreferredSize(new Dimension(20, 20));
		mainLayout.setAlignment(1);
		mainLayout.setVgap(15);
		secondarySwatch.setOpaque(false);
		primarySwatch.setOpaque(false);
		defaultSizeLabel.setText("   Default size:  ");
		defaultSizeSpinner.setFont(new java.awt.Font("Tahoma", 0, 13));
		defaultSizeSpinner.setMaximumSize(new Dimension(40, 32767));
		defaultSizeSpinner.setMinimumSize(new Dimension(40, 18));
		defaultSizeSpinner.setPreferredSize(new Dimension(40, 20));
		pixelsLabel.setText(" pixels per tick.");
		fieldPanel.setLayout(fieldLayout);
		fieldPanel.setBorder(fieldPanelBorder);
		fieldPanel.setOpaque(false);
		secondaryPanel.setBorder(secondaryPanelBorder);
		secondaryPanel.setOpaque(false);
		positionPanel.setBorder(positionPanelBorder);
		positionPanel.setOpaque(false);
		trackPanel.setOpaque(false);
		resetPanel.setOpaque(false);
		countPanel.setBorder(countTitledBorder);
		countPanel.setOpaque(false);
		countPanel.setLayout(countLayout);
		countLayout.setHgap(0);
		countLayout.setVgap(0);
		indicatorPanel.setBorder(indicatorTitledBorder);
		indicatorPanel.setOpaque(false);
		indicatorPanel.setLayout(indicatorLayout);
		indicatorLayout.setHgap(0);
		indicatorLayout.setVgap(0);
		toolbarPanel.setBorder(toolbarTitledBorder);
		toolbarPanel.setOpaque(false);
		toolbarPanel.setLayout(toolbarLayout);
		toolButtonSizeLabel.setText("       Tool button size:     Smallest   ");
		toolButtonPanel.setLayout(toolButtonLayout);
		toolbarLayout.setAlignment(1);
		toolbarLayout.setHgap(0);
		toolbarLayout.setVgap(0);
		toolButtonPanel.setOpaque(false);
		handleSizeLabel.setText(" Edit Handle size:   Smallest  ");
		handleSampleLabel.setText(" Largest      Sample:  ");
		handlePanel.setLayout(handleLayout);
		handlePanel.setOpaque(false);
		// The maximum is set before the minimum. With the slider's default range 0 to 100 and
		// value 50, the value is first clamped to 20, and it stays in range once the minimum
		// becomes 9.
		editHandleSlider.setMaximum(20);
		editHandleSlider.setMinimum(9);
		editHandleSlider.setMaximumSize(new Dimension(150, 24));
		editHandleSlider.setOpaque(false);
		orientationLabel.setText("       Orientation: ");
		horizontalButton.setOpaque(false);
		horizontalButton.setFocusPainted(false);
		horizontalButton.setText("Horizontal  ");
		verticalButton.setOpaque(false);
		verticalButton.setFocusPainted(false);
		verticalButton.setText("Vertical");
		orientationHintLabel.setFont(new java.awt.Font("Tahoma", 2, 10));
		orientationHintLabel.setText("  (Hint: double-click toolbar's drag bar also flips orientation)  ");
		orientationPanel.setLayout(orientationLayout);
		// Only the maximum is set, so the minimum stays at the JSlider default of 0, giving three
		// positions: 0, 1 and 2.
		toolbarSizeSlider.setMaximum(2);
		toolbarSizeSlider.setMaximumSize(new Dimension(150, 24));
		toolbarSizeSlider.setOpaque(false);
		toolbarSizeSlider.setPreferredSize(new Dimension(150, 24));
		orientationPanel.setOpaque(false);
		toolbarViewCheckBox.setOpaque(false);
		toolbarViewCheckBox.setFocusPainted(false);
		toolbarViewCheckBox.setText("  Show Toolbar in its own palette.  (Otherwise it is located in a tab of the console.)");
		// Toggling this box also enables or disables the other toolbar controls through
		// updateEnabledState.
		toolbarViewCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent event )
			{
				onToolbarViewToggled( event );
			}} );
		largestSizeLabel.setText(" Largest (Whiteboard friendly) ");
		rowsLabel.setText("       Rows:  ");
		rowsPanel.setLayout(rowsLayout);
		rowsSpinner.setFont(new java.awt.Font("Tahoma", 0, 13));
		rowsSpinner.setMaximumSize(new Dimension(40, 32767));
		rowsSpinner.setPreferredSize(new Dimension(40, 20));
		horizontalRowsLabel.setFont(new java.awt.Font("Tahoma", 2, 10));
		horizontalRowsLabel.setText("   (when in Horizontal Oriantation)  ");
		rowsPanel.setBorder(rowsPanelBorder);
		rowsPanel.setOpaque(false);
		strideZonePanel.setBorder(fieldTitledBorder);
		strideZonePanel.setOpaque(false);
		strideZonePanel.setLayout(strideZoneLayout);
		strideZoneLabel.setText("Stride Zone:   Color:  ");
		strideZoneColorButton.setMinimumSize(new Dimension(20, 20));
		strideZoneColorButton.setMaximumSize(new Dimension(20, 20));
		strideZoneColorButton.setPreferredSize(new Dimension(20, 20));
		strideZoneColorButton.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent event )
			{
				chooseStrideColor( event );
			} });
		transparencyLabel.setText("     Transparency: Clear ");
		solidLabel.setText("Solid       Sample:   ");
		transparencyPanel.setLayout(transparencyLayout);
		transparencyPanel.setBorder(transparencyBorder);
		transparencyPanel.setOpaque(false);
		transparencySlider.setFocusable(false);
		transparencySlider.setMaximumSize(new Dimension(150, 24));
		// Values 2 to 75 become alpha 0.02 to 0.75 in StrideZonePanel, so the sample is never
		// fully clear or fully solid.
		transparencySlider.setMaximum(75);
		transparencySlider.setMinimum(2);
		transparencySlider.setOpaque(false);
		transparencySlider.addChangeListener(new ChangeListener() {
			public void stateChanged( ChangeEvent event )
			{
				onTransparencyChanged( event );
			} });
		strideZoneLayout.setVgap(3);
		secondaryPanel.add(secondaryCountLabel, null);
		secondaryPanel.add(sizeLabel, null);
		secondaryPanel.add(secondarySizeField, null);
		secondaryPanel.add(colorLabel, null);
		secondaryPanel.add(secondaryColorButton, null);
		secondaryPanel.add(sampleLabel, null);
		secondaryPanel.add(secondarySwatch, null);
		positionPanel.add(newPositionLabel, null);
		positionPanel.add(newSizeLabel, null);
		positionPanel.add(newPerformerSizeField, null);
		positionPanel.add(newColorLabel, null);
		positionPanel.add(primaryColorButton, null);
		positionPanel.add(sampleLabelTwo, null);
		positionPanel.add(primarySwatch, null);
		this.add(toolbarPanel, null);
		fieldPanel.add(defaultSizeLabel, null);
		fieldPanel.add(defaultSizeSpinner, null);
		fieldPanel.add(pixelsLabel, null);
		fieldPanel.add(trackCountLabel, null);
		fieldPanel.add(trackCountField, null);
		// Starting color only; loadSettings replaces it with the stored or default secondary
		// color.
		secondaryColorButton.setColor(Color.black);
		secondaryColorButton.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent event )
			{
				chooseSecondaryColor( event );
			} });
		// The default size spinner shares trackCountModel, so loading and saving "CountTrackSize"
		// go through the model rather than the spinner.
		defaultSizeSpinner.setModel(trackCountModel);
		// One listener is shared by both spinner models. It fires on any value change, including
		// changes made by loadSettings, which is why that method clears dirty first.
		ChangeListener spinnerListener = new ChangeListener() {
			public void stateChanged( ChangeEvent event )
			{
				dirty = true;
			} };
		trackCountModel.addChangeListener(spinnerListener);
		rowsModel.addChangeListener(spinnerListener);
		indicatorPanel.add(positionPanel, null);
		indicatorPanel.add(secondaryPanel, null);
		countPanel.add(fieldPanel, null);
		countPanel.add(trackPanel, null);
		rowsPanel.add(rowsLabel, null);
		rowsPanel.add(rowsSpinner, null);
		rowsPanel.add(horizontalRowsLabel, null);
		toolbarPanel.add(toolbarViewCheckBox, null);
		toolbarPanel.add(toolButtonPanel, null);
		toolbarPanel.add(orientationPanel, null);
		toolbarPanel.add(rowsPanel, null);
		orientationPanel.add(orientationLabel, null);
		orientationPanel.add(horizontalButton, null);
		orientationPanel.add(verticalButton, null);
		orientationPanel.add(orientationHintLabel, null);
		handlePanel.add(handleSizeLabel, null);
		handlePanel.add(editHandleSlider, null);
		handlePanel.add(handleSampleLabel, null);
		handlePanel.add(sizeIndicator, null);
		toolButtonPanel.add(toolButtonSizeLabel, null);
		toolButtonPanel.add(toolbarSizeSlider, null);
		toolButtonPanel.add(largestSizeLabel, null);
		this.add(countPanel, null);
		this.add(indicatorPanel, null);
		this.add(strideZonePanel, null);
		strideZonePanel.add(handlePanel, null);
		strideZonePanel.add(transparencyPanel, null);
		transparencyPanel.add(strideZoneLabel, null);
		transparencyPanel.add(strideZoneColorButton, null);
		transparencyPanel.add(transparencyLabel, null);
		transparencyPanel.add(transparencySlider, null);
		transparencyPanel.add(solidLabel, null);
		transparencyPanel.add(strideZoneSwatch, null);
		this.add(resetPanel, null);
		resetPanel.add(resetButton, null);
		// Grouping makes the two orientation buttons exclusive, so saveSettings only has to test
		// horizontalButton.
		orientationGroup.add(horizontalButton);
		orientationGroup.add(verticalButton);
		// Shared by both orientation buttons and the detached check box, since none of them has a
		// sample to repaint.
		ActionListener toolbarListener = new ActionListener() {
			public void actionPerformed( ActionEvent event )
			{
				dirty = true;
			} };
		horizontalButton.addActionListener(toolbarListener);
		verticalButton.addActionListener(toolbarListener);
		detachedCheckBox.addActionListener(toolbarListener);
		toolbarPanel.add(detachedPanel, null);
		// Axis 0 is BoxLayout.X_AXIS, so the spacer, check box and note sit left to right.
		detachedPanel.setLayout(new BoxLayout(detachedPanel, 0));
		detachedPanel.setOpaque(false);
		detachedPanel.add(detachedSpacerLabel, null);
		detachedSpacerLabel.setText("       ");
		detachedPanel.add(detachedCheckBox, null);
		detachedCheckBox.setOpaque(false);
		detachedCheckBox.setFocusPainted(false);
		detachedCheckBox.setText("Detached and always on top.   ");
		detachedPanel.add(restartNoteLabel, null);
		restartNoteLabel.setFont(new Font("", 2, 10));
		restartNoteLabel.setText("(restart needed to see changes) ");
	}

	/**
	 * Makes the edit handle and toolbar size sliders unfocusable and
	 * snapping to their ticks.
	 */
	private void sliderFocusFix()
	{
		editHandleSlider.setFocusable(false);
		editHandleSlider.addChangeListener(new ChangeListener() {
			public void stateChanged( ChangeEvent event )
			{
				onEditHandleChanged( event );
			} });
		editHandleSlider.setSnapToTicks(true);
		toolbarSizeSlider.setFocusable(false);
		toolbarSizeSlider.setSnapToTicks(true);
		// The toolbar size has no sample, so this listener only marks the panel dirty.
		toolbarSizeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged( ChangeEvent event )
			{
				dirty = true;
			} });
	}

	/**
	 * Gets the largest height or width of a secondary position indicator.
	 * @return The current secondary position indicator size setting.
	 */
	private int getSecondarySize()
	{
		try
		{
			// new Integer(String) parses decimal text. Empty, spaced or non-numeric text throws,
			// and the method returns 1 instead: "4" gives 4 and "4a" gives 1.
			return new Integer( secondarySizeField.getText() );
		}
		catch( Exception ignore_eThe_e )
		{
			return 1;
		}
	}

	/**
	 * Gets the height or width of the new location indicator.
	 * @return The current new location indicator's size setting.
	 */
	private int getNewPerformerSize()
	{
		try
		{
			// Same parse as getSecondarySize: "7" gives 7, and an empty field gives 1.
			return new Integer( newPerformerSizeField.getText() );
		}
		catch( Exception ignore_eThe_e )
		{
			return 1;
		}
	}

	/**
	 * Loads the panel state from the settings object.
	 * Missing values fall back to defaults.
	 */
	private void loadSettings()
	{
		// Every value below comes from this one Settings object. Each call names the key and the
		// value to use when the key is absent.
		Settings prefs = starter.getAuthorization();
		// Cleared before the controls are filled. Setting the sliders and spinner models below
		// fires their change listeners, which set dirty again whenever the loaded value differs
		// from the current one. Setting the check boxes and radio buttons fires none of the
		// listeners this panel registers.
		dirty = false;

		// The increment goes into the text field as a string, while "CountTrackSize" goes into the
		// default size spinner's model with a default of 4, even though the model starts at 8.
		trackCountField.setText( prefs.getDisplayString( "CountTrackInc", Integer.toString( 8 ) ) );
		trackCountModel.setValue( new Integer(prefs.getDisplayInt( "CountTrackSize", 4 ) ) );

		primaryColorButton.setColor( prefs.getDisplayColor( "NewPerformerColor", AppConstants.HIGHLIGHT_COLOR ) );
		secondaryColorButton.setColor( prefs.getDisplayColor( "SecondaryColor", AppConstants.TEXT_COLOR ) );

		// Sizes are kept as strings and put back into the text fields unparsed; the sample panels
		// parse them when they paint.
		newPerformerSizeField.setText( prefs.getDisplayString( "NewPerformerSize", Integer.toString( 7 ) ) );
		secondarySizeField.setText( prefs.getDisplayString( "SecondarySize", Integer.toString( 4 ) ) );

		// setSelected fires no action event, so onToolbarViewToggled does not run here. The
		// dependent controls are brought in line by the updateEnabledState call that init makes
		// after loading.
		toolbarViewCheckBox.setSelected( prefs.getDisplayBoolean( "ToolBarView", true ) );

		// Maps the stored pixel size to a slider position: 18 gives 0, 24 gives 1 and 36 gives 2.
		// Any other stored value matches none of the three tests and leaves the slider where it
		// was. The setting is read again for each test.
		if( prefs.getDisplayInt( "ToolBarSize", 18 ) == 18 )
		{
			toolbarSizeSlider.setValue( 0 );
		}
		if( prefs.getDisplayInt( "ToolBarSize", 18 ) == 24 )
		{
			toolbarSizeSlider.setValue( 1 );
		}
		if( prefs.getDisplayInt( "ToolBarSize", 18 ) == 36 )
		{
			toolbarSizeSlider.setValue( 2 );
		}
		// Only "horz", in any letter case, selects horizontal; any other stored string selects
		// vertical.
		if( prefs.getDisplayString( "ToolBarOrientation", "horz" ).equalsIgnoreCase( "horz" ) )
		{
			horizontalButton.setSelected( true );
		}
		else
		{
			verticalButton.setSelected( true );
		}
        detachedCheckBox.setSelected( prefs.getDisplayBoolean("ToolBarDetached", false) );
		// A stored size outside 9 to 20 is clamped by the slider's model; for example, 30 shows as
		// 20 and would be saved as 20.
		editHandleSlider.setValue( prefs.getDisplayInt( "EditHandleSize", 9 ) );
		rowsModel.setValue( new Integer( prefs.getDisplayInt( "ToolBarRows", 2 ) ) );
		strideZoneColorButton.setColor( prefs.getDisplayColor( "StrideZoneColor", AppConstants.BACKGROUND_COLOR ) );
		// The default of 30 shows the sample at alpha 0.30. Values outside 2 to 75 are clamped to
		// the slider range.
		transparencySlider.setValue( prefs.getDisplayInt( "StrideZoneTransparency", 30 ) );
	}

	/**
	 * Marks the panel state as "dirty" (in need of saving).
	 * Called when a key is released in the track count field.
	 * @param event The event that caused this method to be called.
	 */
	private void markDirtyOnKey( KeyEvent event )
	{
		dirty = true;
	}

	final void onSecondaryCountKey( KeyEvent event )
	{
		// The swatch reads the field's text when it paints, so a repaint is all it needs to show
		// the new size.
		secondarySwatch.repaint();
		dirty = true;
	}

	private void chooseSecondaryColor( ActionEvent event )
	{
		new JColorChooser();
		// showDialog blocks until the chooser closes and returns null on Cancel. In that case the
		// current color is kept, yet the sample is still repainted and the panel still marked
		// dirty.
		Color result = JColorChooser.showDialog(
			owner.getFrame(),
			"Choose Secondary Color",
			secondaryColorButton.getColor() );
		if( result != null )
		{
			secondaryColorButton.setColor( result );
		}
		secondarySwatch.repaint();
		dirty = true;
	}

	final void onSecondarySizeKey( KeyEvent event )
	{
		// Repaints the new position sample, which parses newPerformerSizeField when it paints.
		primarySwatch.repaint();
		dirty = true;
	}

	private void choosePrimaryColor( ActionEvent event )
	{
		new JColorChooser();
		// Same flow as chooseSecondaryColor, but for the new position color and its sample.
		Color result = JColorChooser.showDialog(
			owner.getFrame(),
			"Choose Primary Color",
			primaryColorButton.getColor() );
		if( result != null )
		{
			primaryColorButton.setColor( result );
		}
		primarySwatch.repaint();
		dirty = true;
	}

	/**
	 * Resets the prompt settings and displays the Helper Prompts editor
	 * dialog. Called as the result of an event.
	 * @param event The event that caused this method to be called.
	 */
	private void onResetPrompts( ActionEvent event )
	{
		// The reset goes straight to the Settings object before the dialog opens. It does not wait
		// for saveSettings and does not touch the dirty flag.
		starter.getAuthorization().resetPrompts();
		HelperEditorDialog dlg = new HelperEditorDialog( owner.getFrame(), starter );
		dlg.setVisible( true );
	}

	private void onEditHandleChanged( ChangeEvent event )
	{
		dirty = true;
		// sizeIndicator reads the slider value while painting, so repainting is enough to show the
		// new size.
		sizeIndicator.repaint();
	}

	/**
	 * Marks the state dirty and enables or disables dependent properties.
	 * @param event The event that caused this method to be called.
	 */
	private void onToolbarViewToggled( ActionEvent event )
	{
		dirty = true;
		// Keeps the toolbar controls in step with the check box as soon as it is clicked. init
		// makes the same call after loading.
		updateEnabledState();
	}

	/**
	 * Initializes this panel using the given view as an owner
	 * reference and the program starter as a settings source.
	 * @param owner Our owner for use mainly as a parent component.
	 * @param starter The program starter used as a settings source.
	 */
	public void init( TheaterView owner, ProgramStarter starter )
	{
		// owner and starter stay null until this runs. The color choosers and the reset button
		// dereference them.
		this.starter = starter;
		this.owner = owner;
		// Replaces the orange background set in buildUi.
		setBackground( starter.getDialogs().getBaseColor() );
		// Loading has to come first, because updateEnabledState reads the toolbar view check box
		// that loadSettings fills.
		loadSettings();
		updateEnabledState();
	}

	private void updateEnabledState()
	{
		// When the own-palette box is cleared, the size, orientation, detachment and rows controls
		// are greyed out. Their values are kept and saveSettings still writes them.
		boolean enabled = toolbarViewCheckBox.isSelected();
        toolbarSizeSlider.setEnabled( enabled );
		horizontalButton.setEnabled( enabled );
		verticalButton.setEnabled( enabled );
        detachedCheckBox.setEnabled( enabled );
		toolButtonSizeLabel.setEnabled( enabled );
		largestSizeLabel.setEnabled( enabled );
		orientationLabel.setEnabled( enabled );
		orientationHintLabel.setEnabled( enabled );
		rowsLabel.setEnabled( enabled );
		horizontalRowsLabel.setEnabled( enabled );
		rowsSpinner.setEnabled( enabled );
	}

	private void chooseStrideColor( ActionEvent event )
	{
		new JColorChooser();
		Color result = JColorChooser.showDialog(
			owner.getFrame(),
			"Choose Stride Zone Color",
			strideZoneColorButton.getColor() );
		if( result != null )
		{
			strideZoneColorButton.setColor( result );
		}
		// As with the other choosers, a cancelled dialog still marks the panel dirty.
		dirty = true;
		strideZoneSwatch.repaint();
	}

	private void onTransparencyChanged( ChangeEvent event )
	{
		dirty = true;
		// The sample reads the slider during paint, so a repaint shows the new opacity at once.
		strideZoneSwatch.repaint();
	}

	/**
	 * Saves the panel state in the settings.
	 * This will not be done if the state is "not dirty".
	 */
	public void saveSettings()
	{
		// Nothing is written unless some listener has set dirty since the last load or save.
		if( !dirty )
		{
			return;
		}
		Settings prefs = starter.getAuthorization();
		prefs.setDisplayString( "CountTrackInc", trackCountField.getText() );
		// The model was built with ints and loadSettings gives it an Integer, so this cast holds.
		prefs.setDisplayInt( "CountTrackSize", (Integer)trackCountModel.getValue() );
		prefs.setDisplayColor( "NewPerformerColor", primaryColorButton.getColor() );
		prefs.setDisplayColor( "SecondaryColor", secondaryColorButton.getColor() );
		prefs.setDisplayString( "NewPerformerSize", newPerformerSizeField.getText() );
		prefs.setDisplayString( "SecondarySize", secondarySizeField.getText() );
		prefs.setDisplayBoolean( "ToolBarView", toolbarViewCheckBox.isSelected() );
		prefs.setDisplayBoolean( "ToolBarDetached", detachedCheckBox.isSelected() );
		// Reverse of the mapping in loadSettings. Because the slider's range is 0 to 2, one of the
		// three branches always matches.
		if( toolbarSizeSlider.getValue() == 0 )
		{
			prefs.setDisplayInt( "ToolBarSize", 18 );
		}
		else if( toolbarSizeSlider.getValue() == 1 )
		{
			prefs.setDisplayInt( "ToolBarSize", 24 );
		}
		else if( toolbarSizeSlider.getValue() == 2 )
		{
			prefs.setDisplayInt( "ToolBarSize", 36 );
		}
		// The buttons share one group and loadSettings always selects one of them, so anything
		// other than horizontal is saved as "vert".
		if( horizontalButton.isSelected() )
		{
			prefs.setDisplayString( "ToolBarOrientation", "horz" );
		}
		else
		{
			prefs.setDisplayString( "ToolBarOrientation", "vert" );
		}
		if( horizontalButton.isSelected() )
		{
			prefs.setDisplayString( "ToolBarOrientation", "horz" );
		}
		else
		{
			prefs.setDisplayString( "ToolBarOrientation", "vert" );
		}
		prefs.setDisplayInt( "EditHandleSize", editHandleSlider.getValue() );
		prefs.setDisplayInt( "ToolBarRows", rowsModel.getNumber().intValue() );
		prefs.setDisplayColor( "StrideZoneColor", strideZoneColorButton.getColor() );
		prefs.setDisplayInt( "StrideZoneTransparency", transparencySlider.getValue() );
		// Flushes only after every key has been set. dirty is cleared only if none of these calls
		// threw, so a failed save is attempted again on the next call.
		prefs.flushSettings();
		dirty = false;
	}

	/**
	 * Paints the size of the edit handle indicator.
	 */
	private static class SizeIndicatorPanel extends JPanel
	{

		/**
		 * Fixed side length of the sample box, used both for its size and for finding its center.
		 */
		private int size;
		final DisplayOptionsPanel panel;

		public SizeIndicatorPanel( DisplayOptionsPanel owner )
		{
			panel = owner;
			size = 24;
			setBorder( BorderFactory.createLoweredBevelBorder() );
			this.setMaximumSize( new Dimension( size, size ) );
			this.setMinimumSize( new Dimension( size, size ) );
			this.setPreferredSize( new Dimension( size, size ) );
		}

		public void paint( Graphics graphics )
		{
			super.paint( graphics );
			graphics.setColor( Color.red );
			// Centers a square of the slider's size in the 24-pixel box. A slider value of 9 gives
			// 12 - 4 = 8, a square spanning 8 to 17; a value of 20 gives 12 - 10 = 2, spanning 2
			// to 22.
			int centerY = size / 2;
			int centerX = size / 2;
			// Read while painting, so onEditHandleChanged only needs to call repaint.
			int editHandleSize = panel.editHandleSlider.getValue();
			graphics.drawRect( 
				centerX - editHandleSize / 2, 
				centerY - editHandleSize / 2,
				editHandleSize,
				editHandleSize );
		}
	}

	/**
	 * Paints the size and color of the "new position" setting.
	 * On a white background the primary color as its defined at the time.
	 */
	static class PrimarySwatchPanel extends JPanel
	{

		final DisplayOptionsPanel panel;

		public PrimarySwatchPanel( DisplayOptionsPanel owner )
		{
			panel = owner;
			setBorder( BorderFactory.createLoweredBevelBorder() );
			setPreferredSize( new Dimension( 22, 22 ) );
			setMaximumSize( new Dimension( 22, 22 ) );
		}

		public void paint( Graphics graphics )
		{
			super.paint( graphics );
			// Parsed from the text field each time it paints; text that does not parse gives 1,
			// which draws a tiny dot.
			int size = panel.getNewPerformerSize();
			graphics.setColor( Color.white );
			// A white 20-pixel square inside the bevel border forms the background of the sample.
			graphics.fillRect( 1, 1, 20, 20 );
			graphics.setColor( panel.primaryColorButton.getColor() );
			// The dot is centered near (10, 10): size 7 gives 10 - 3 = 7, an oval spanning 7 to
			// 14. Sizes beyond about 20 spill past the white square and are cut at the panel edge.
			graphics.fillOval( 10 - size / 2, 10 - size / 2, size, size );
		}
	}

	/**
	 * Paints the size and color of the "secondary indicators" setting.
	 * On a white background the secondary color as its defined at the time.
	 */
	static class SecondarySwatchPanel extends JPanel
	{

		final DisplayOptionsPanel panel;

		public SecondarySwatchPanel( DisplayOptionsPanel owner )
		{
			panel = owner;
			setBorder( BorderFactory.createLoweredBevelBorder() );
			setPreferredSize( new Dimension( 22, 22 ) );
			setMaximumSize( new Dimension( 22, 22 ) );
		}

		public void paint( Graphics graphics )
		{
			super.paint( graphics );
			// Same parse as the primary sample, so unparsable text shows a 1-pixel dot.
			int size = panel.getSecondarySize();
			graphics.setColor( Color.white );
			graphics.fillRect( 1, 1, 20, 20 );
			graphics.setColor( panel.secondaryColorButton.getColor() );
			// Same centering as PrimarySwatchPanel: size 4 gives 10 - 2 = 8, an oval spanning 8 to
			// 12.
			graphics.fillOval( 10 - size / 2, 10 - size / 2, size, size );
		}
	}

	/**
	 * Paints a sample of the stride zone color at the chosen transparency
	 * over a black cross.
	 */
	private static class StrideZonePanel extends JPanel
	{

		/**
		 * Fixed side length of the sample box, matching SizeIndicatorPanel.
		 */
		private int size;
		final DisplayOptionsPanel panel;

		public StrideZonePanel( DisplayOptionsPanel owner )
		{
			panel = owner;
			size = 24;
			setBorder( BorderFactory.createLoweredBevelBorder() );
			this.setMaximumSize( new Dimension( size, size ) );
			this.setMinimumSize( new Dimension( size, size ) );
			this.setPreferredSize( new Dimension( size, size ) );
		}

		public void paint( Graphics graphics )
		{
			super.paint( graphics );
			graphics.setColor( Color.black );
			// The black cross is drawn first and at full opacity, so the translucent oval over it
			// shows how much of the field it would hide.
			graphics.drawLine( 8, 8, 16, 16 );
			graphics.drawLine( 8, 16, 16, 8 );
			Graphics2D g2 = (Graphics2D)graphics;
			graphics.setColor( panel.strideZoneColorButton.getColor() );
			// The slider value is taken as percent opacity: 30 gives alpha 0.30, leaving the cross
			// mostly visible, while 75 gives 0.75.
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, panel.transparencySlider.getValue() / 100.0f ) );
			g2.fillOval( 2, 2, 20, 20 );
			// Restores full opacity on the Graphics object once the sample has been filled.
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 1.0f ) );
		}
	}
}
