/*
 * Modal dialog that shows and edits a drill document's properties, restrictions, display
 * preferences and external files on three tabs. The constructor builds the components. It then
 * copies the document's restriction flags and password into the Properties tab, and its fonts,
 * title, interval, tempo, stride and label settings into the Preferences tab. Last it fills the
 * External Files tab with the audio path, prop image names and floor cover. OK writes both
 * editable tabs back through saveToDocument and storeFieldValues, marks the document modified and
 * asks it to update its properties, while Cancel only hides the dialog. A locked document keeps
 * its Properties controls disabled until the stored password, that password plus the reset suffix,
 * or an administrator code is entered.
 */
package py3d.dialog2;

import app.layout.AudioSync;
import app.layout.DrillDocument;
import app.drill.board.ColourParser;
import app.launcher.UriOpener;
import app.license.CodeGenerator;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.ui.FontChooserDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Drill file options dialog.
 */
public class DocumentOptionsDialog extends JDialog {
	public static final int MODE_READ_ONLY = 0;
	public static final int MODE_EDIT = 1;

	public static final int MODE_ALL = 3;

	/**
	 * Owner frame; it is the parent for the message boxes, the audio FileDialog and the font
	 * chooser.
	 */
	private Frame parentFrame;

	/**
	 * Supplies the dialog colours, the activation used for product checks, the settings, the
	 * recent-path store and the web links.
	 */
	private ProgramStarter app;

	/**
	 * Set by onChooseAudioFile and passed to sync.setFile by storeFieldValues when OK is pressed
	 * with a changed audio path.
	 */
	private boolean audioPending = false;

	private DrillDocument document=null;

	/**
	 * Copied from the document on load and replaced when a new master password is confirmed.
	 * onUnlockClicked compares entries against it, and saveToDocument writes it back whether or
	 * not the lock box is checked.
	 */
	private String password=null;   // from document

	// suffix on a password that also clears the restrictions when unlocking
	private final String RESET_SUFFIX = ".reset";

	// main levels in order of occurrence
	private final JPanel mainPanel = new JPanel();
	/**
	 * Its enabled state is switched by lockProperties and enableEditing, and set back on by the
	 * font setters and by the audio actions.
	 */
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final JOptionPane optionPane = new JOptionPane();
	/**
	 * Tabs are added in the order Properties, Preferences, External Files, so indices 0, 1 and 2
	 * passed to the tab constructor or showTab select them in that order.
	 */
	private final JTabbedPane tabbedPane = new JTabbedPane();

	// levels in order of appearance on the first tab
	private final JPanel propertiesPanel = new JPanel();
	private final AntialiasedCheckBox authorInfoBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox noPrintBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox noEditBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox masterPasswordBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox countLimitBox = new AntialiasedCheckBox();
	private final AntialiasedCheckBox sampleWatermarkBox = new AntialiasedCheckBox();
	private final TypingLabel authorHeading = new TypingLabel();

	// levels in order of appearance on the second tab
	private final JPanel labelsPanel = new JPanel();
	private final JPanel preferencesPanel = new JPanel();
	private final TypingLabel restrictionsHeading = new TypingLabel();
	private final TypingLabel symbolsNote = new TypingLabel();
	private final AntialiasedButton chooseSymbolFontButton = new AntialiasedButton();
	private final JTextField symbolFontField = new JTextField();
	private final AntialiasedButton chooseLabelFontButton = new AntialiasedButton();
	private final JTextField labelFontField = new JTextField();
	private final TypingLabel labelsNote = new TypingLabel();
	private final AntialiasedButton unlockButton = new AntialiasedButton();
	private final JPanel authorPanel = new JPanel();
	private final JTextArea authorTextArea = new JTextArea();
	private final TypingLabel intervalNote = new TypingLabel();
	private final TypingLabel stepsNote = new TypingLabel();
	private final JTextField intervalField = new JTextField();
	private final TypingLabel titleNote = new TypingLabel();
	private final JTextField titleField = new JTextField();
	private final TypingLabel audioFileNote = new TypingLabel();
	/**
	 * Holds the pending audio path, either empty or "file:" plus directory and name.
	 * storeFieldValues compares it with the sync's path when OK is pressed.
	 */
	private final JTextField audioFileField = new JTextField();
	private final AntialiasedButton chooseAudioButton = new AntialiasedButton();
	private final AntialiasedButton clearSyncButton = new AntialiasedButton();
	private final TypingLabel tempoNote = new TypingLabel();
	private final JTextField tempoField = new JTextField();
	private final TypingLabel bpmNote = new TypingLabel();
	private final AntialiasedButton saveDefaultsButton = new AntialiasedButton();

	// components in order of appearance for the third tab
	private final JPanel externalFilesPanel = new JPanel();
	private final TypingLabel audioLabel = new TypingLabel();
	private final TypingLabel propImagesLabel = new TypingLabel();
	/**
	 * Read-only copy of audioFileField shown on the External Files tab; onChooseAudioFile updates
	 * both together.
	 */
	private final JTextField audioFileDisplay = new JTextField();
	private final TypingLabel externalFilesHeading = new TypingLabel();
	private final JScrollPane externalScroll = new JScrollPane();
	private final JList externalList = new JList();
	private final TypingLabel floorCoverLabel = new TypingLabel();
	private final JTextField floorCoverField = new JTextField();
	/**
	 * The Font set on this sample field, not the name text, is the chosen symbol font;
	 * storeFieldValues and onSaveDefaults read it back with getFont.
	 */
	private final JTextField symbolFontSample = new JTextField();
	private final JTextField labelFontSample = new JTextField();
	private final BorderLayout authorLayout = new BorderLayout();
	private final TypingLabel labelPositionNote = new TypingLabel();
	/**
	 * The selected index is stored as the document's label position, so the item order added in
	 * populateFields must match the document's index meaning.
	 */
	private final JComboBox labelPositionCombo = new JComboBox();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final BorderLayout contentLayout = new BorderLayout();
	private final VerticalFlowLayout propertiesLayout = new VerticalFlowLayout();
	private final JPanel restrictionsPanel = new JPanel();
	private final BorderLayout restrictionsLayout = new BorderLayout();
	private final JPanel southButtonsPanel = new JPanel();
	private final JPanel symbolsPanel = new JPanel();
	private final BoxLayout2 symbolsLayout = new BoxLayout2();
	private final JPanel symbolsFieldsPanel = new JPanel();
	private final BoxLayout2 symbolsFieldsLayout = new BoxLayout2();
	private final BoxLayout2 labelsLayout = new BoxLayout2();
	private final JPanel labelPositionPanel = new JPanel();
	private final BoxLayout2 labelPositionLayout = new BoxLayout2();
	private final JPanel intervalPanel = new JPanel();
	private final JPanel tempoPanel = new JPanel();
	private final BoxLayout2 tempoLayout = new BoxLayout2();
	private final JPanel animationPanel = new JPanel();
	private final VerticalFlowLayout preferencesFlow = new VerticalFlowLayout();
	private final BoxLayout2 intervalLayout = new BoxLayout2();
	private final BoxLayout2 animationLayout = new BoxLayout2();
	private final JPanel saveRow = new JPanel();
	private final BorderLayout saveLayout = new BorderLayout();
	private final JPanel audioRow = new JPanel();
	private final TypingLabel audioStatusLabel = new TypingLabel();
	private final BoxLayout2 audioLayout = new BoxLayout2();
	/**
	 * Empty borders that add 15 pixels below the title row and below the white-label row.
	 */
	private final Border symbolsSpacerBorder = BorderFactory.createEmptyBorder(0, 0, 15, 0);
	private final Border animationSpacerBorder = BorderFactory.createEmptyBorder(0, 0, 15, 0);
	private final JPanel externalLabelsPanel = new JPanel();
	private final JPanel externalValuesPanel = new JPanel();
	private final JPanel externalFooterPanel = new JPanel();
	private final VerticalFlowLayout externalFlow = new VerticalFlowLayout();
	private final BoxLayout2 externalValuesLayout = new BoxLayout2();
	private final BoxLayout2 externalLabelsLayout = new BoxLayout2();
	private final BorderLayout externalFooterLayout = new BorderLayout();
	private final JPanel stridePanel = new JPanel();
	private final TypingLabel strideNote = new TypingLabel();
	private final JTextField strideField = new JTextField();
	private final TypingLabel strideUnitNote = new TypingLabel();
	private final BoxLayout2 strideLayout = new BoxLayout2();
	private final JPanel fontsPanel = new JPanel();
	private final Border fontsEtchedBorder = BorderFactory.createEtchedBorder(0, Color.white, new Color(168, 168, 168));
	private final Border fontsBorder = new TitledBorder(fontsEtchedBorder, " Fonts ");
	private final VerticalFlowLayout fontsFlow = new VerticalFlowLayout();
	private final JPanel positioningPanel = new JPanel();
	private final Border positioningEtchedBorder = BorderFactory.createEtchedBorder(0, Color.white, new Color(168, 168, 168));
	private final Border positioningBorder = new TitledBorder(positioningEtchedBorder, " Positioning ");
	private final VerticalFlowLayout positioningFlow = new VerticalFlowLayout();
	private final JPanel animationGroupPanel = new JPanel();
	private final Border animationEtchedBorder = BorderFactory.createEtchedBorder(0, Color.white, new Color(168, 168, 168));
	private final Border animationGroupBorder = new TitledBorder(animationEtchedBorder, " Animation ");
	private final VerticalFlowLayout animationFlow = new VerticalFlowLayout();
	private final JPanel whiteLabelPanel = new JPanel();
	private final JPanel whiteLabelSpacer = new JPanel();
	private final JCheckBox whiteLabelsBox = new JCheckBox();
	private final BoxLayout2 whiteLabelLayout = new BoxLayout2();


	/**
	 * Builds the dialog for one document. Components are set up first, then sized, centred and
	 * coloured, and only then filled from the document. Any exception during this is printed and
	 * the dialog is left as far as it got.
	 */
	public DocumentOptionsDialog(DrillDocument document,ProgramStarter app,Frame owner) {
		super(owner, "3D Drill Document Options", true);
		this.document=document;
		parentFrame = owner;
		this.app = app;

		try {
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			initComponents();
			// pack lays out the preferred sizes, then setSize fixes the window at 650 by 550
			// regardless of them.
			pack();
			setSize(new Dimension(650, 550));
			UiUtils.centerDialogOnFrame(owner, this);
			UiUtils.bindDialogButtons(getRootPane(), okButton, cancelButton);

			// These colours are applied after initComponents, so they replace the orange
			// background it gives the preferences panel.
			mainPanel.setBackground(app.getDialogs().getBaseColor());

			propertiesPanel.setBackground(app.getDialogs().getDarkColor());
			preferencesPanel.setBackground(app.getDialogs().getDarkColor());
			externalFilesPanel.setBackground(app.getDialogs().getDarkColor());

			// loadFromDocument fills the Properties tab and sets the lock state; populateFields
			// then fills the Preferences tab and the combo items.
			loadFromDocument();
			populateFields();

			// Must follow populateFields, because it copies the audio path from audioFileField
			// into the External Files display.
			refreshExternalFiles();
		   }
		 catch(Exception e) {e.printStackTrace();}
		}


	/**
	 * Same as the three-argument constructor, then selects tab tabnum (0 Properties, 1
	 * Preferences, 2 External Files).
	 */
	public DocumentOptionsDialog(DrillDocument document,ProgramStarter app,Frame owner,int tabnum) {
		this(document,app,owner);
		tabbedPane.setSelectedIndex(tabnum);
	}


	public DocumentOptionsDialog() {this(null,null,null);}

	// Component initialization
	private void initComponents() throws Exception {
		// Sets each component's look and listeners first, then assembles the panel tree; the
		// constructor calls this before pack and before any values are loaded.
		authorTextArea.setBorder(null);
		mainPanel.setLayout(contentLayout);

		okButton.setFont(new Font("Tahoma", 0, 11));
		okButton.setPreferredSize(new Dimension(80, 23));
		okButton.setFocusPainted(false);
		okButton.setText("OK");
		// Each button and box forwards its event to one private handler below, which holds the
		// actual behaviour.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClicked(e);
			}
		});

		cancelButton.setFont(new Font("Tahoma", 0, 11));
		cancelButton.setPreferredSize(new Dimension(80, 23));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancelClicked(e);
			}
		});

		optionPane.setName("Password");

		propertiesPanel.setLayout(propertiesLayout);

		authorInfoBox.setText("Author Information and Copyright is displayed when the file is opened.");
		authorInfoBox.setFocusPainted(false);
		authorInfoBox.setOpaque(false);

		noPrintBox.setText("File cannot be printed.");
		noPrintBox.setFocusPainted(false);
		noPrintBox.setOpaque(false);
		// A ChangeListener fires on every model change of the box (pressed, armed, rollover), not
		// just on selection, so onPrintCheckChanged has to give the same result when run many
		// times.
		noPrintBox.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				onPrintCheckChanged(e);
			}
		});

		noEditBox.setText("File can not be edited.");
		noEditBox.setFocusPainted(false);
		noEditBox.setOpaque(false);

		masterPasswordBox.setText("Lock the properties with a Master Password.");
		masterPasswordBox.setFocusPainted(false);
		masterPasswordBox.setOpaque(false);
		// An ActionListener fires only on a user click, so loading the document's lock flag with
		// setSelected does not open the password prompts.
		masterPasswordBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onMasterPasswordClicked(e);
			}
		});

		countLimitBox.setText("Only the first 80 counts of the file can be accessed.");
		// Shows the takes-effect-on-reopen message on every click, whether checking or unchecking.
		countLimitBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCountRestrictionClicked(e);
			}
		});
		countLimitBox.setFocusPainted(false);
		countLimitBox.setOpaque(false);

		sampleWatermarkBox.setText("Printouts are obscured with \"SAMPLE\".");
		sampleWatermarkBox.setFocusPainted(false);
		sampleWatermarkBox.setOpaque(false);

		authorHeading.setFont(new Font("Tahoma", 1, 11));
		authorHeading.setHorizontalAlignment(0);
		authorHeading.setText("Author Information and Copyright");

		// These preferred sizes only guide pack; the constructor overrides the final window size
		// afterwards.
		tabbedPane.setPreferredSize(new Dimension(472, 290));
		tabbedPane.setRequestFocusEnabled(false);

		restrictionsHeading.setFont(new Font("Tahoma", 1, 11));
		restrictionsHeading.setHorizontalAlignment(0);
		restrictionsHeading.setText("Restrictions");

		symbolsNote.setPreferredSize(new Dimension(75, 15));
		symbolsNote.setText("Symbols **");

		preferencesPanel.setLayout(preferencesFlow);

		chooseSymbolFontButton.setFont(new Font("Tahoma", 0, 10));
		chooseSymbolFontButton.setFocusPainted(false);
		chooseSymbolFontButton.setText("Choose");
		chooseSymbolFontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onChooseSymbolFont(e);
			}
		});

		symbolFontField.setFont(new Font("Tahoma", 0, 11));
		symbolFontField.setEditable(false);

		chooseLabelFontButton.setFont(new Font("Tahoma", 0, 10));
		chooseLabelFontButton.setFocusPainted(false);
		chooseLabelFontButton.setText("Choose");
		chooseLabelFontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onChooseLabelFont(e);
			}
		});

		labelFontField.setFont(new Font("Tahoma", 0, 11));
		labelFontField.setEditable(false);

		labelsNote.setPreferredSize(new Dimension(75, 15));
		labelsNote.setText("Labels **");

		unlockButton.setFont(new Font("Tahoma", 0, 10));
		unlockButton.setFocusPainted(false);
		unlockButton.setText("Unlock Properties");
		unlockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onUnlockClicked(e);
			}
		});

		authorTextArea.setLineWrap(true);
		authorTextArea.setFont(new Font("Serif", 0, 12));
		authorTextArea.setPreferredSize(new Dimension(10, 100));

		authorPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		authorPanel.setLayout(authorLayout);

		intervalNote.setText("Default interval for new shapes  ");
		stepsNote.setText("  steps. **");

		intervalField.setFont(new Font("Tahoma", 0, 11));
		intervalField.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
		intervalField.setPreferredSize(new Dimension(40, 20));
		// populateFields replaces this text with the document's interval; the tempo and stride
		// fields below are filled the same way.
		intervalField.setText("2");

		titleNote.setText("Drill Title  ");

		audioFileNote.setPreferredSize(new Dimension(80, 15));
		audioFileNote.setText("Audio File");

		chooseAudioButton.setFont(new Font("Tahoma", 0, 10));
		chooseAudioButton.setText("Choose File");
		chooseAudioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onChooseAudioFile(e);
			}
		});

		clearSyncButton.setFont(new Font("Tahoma", 0, 10));
		clearSyncButton.setText("Clear Synchronization to Drill");
		clearSyncButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onClearSync(e);
			}
		});

		audioFileField.setFont(new Font("Tahoma", 0, 11));
		audioFileField.setEditable(false);

		tempoNote.setText("Animation fixed tempo  ");

		tempoField.setFont(new Font("Tahoma", 0, 11));
		tempoField.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
		tempoField.setPreferredSize(new Dimension(40, 20));
		tempoField.setText("000");

		bpmNote.setText("  beats per minute. **");

		saveDefaultsButton.setFont(new Font("Tahoma", 0, 10));
		saveDefaultsButton.setPreferredSize(new Dimension(145, 30));
		saveDefaultsButton.setText("Save ** as Defaults");
		saveDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSaveDefaults(e);
			}
		});

		externalFilesPanel.setLayout(externalFlow);

		audioLabel.setPreferredSize(new Dimension(90, 15));
		audioLabel.setHorizontalAlignment(4);
		audioLabel.setText("Audio File:  ");

		propImagesLabel.setPreferredSize(new Dimension(90, 15));
		propImagesLabel.setHorizontalAlignment(4);
		propImagesLabel.setText("Prop Images:  ");
		propImagesLabel.setVerticalAlignment(1);

		externalFilesHeading.setFont(new Font("Tahoma", 1, 11));
		externalFilesHeading.setHorizontalAlignment(0);
		externalFilesHeading.setText("Location of external files used with this drill file.");

		audioFileDisplay.setBackground(UIManager.getColor("Panel.background"));
		audioFileDisplay.setFont(new Font("Tahoma", 0, 11));
		audioFileDisplay.setEditable(false);

		externalList.setBackground(UIManager.getColor("Panel.background"));
		externalList.setFont(new Font("Tahoma", 0, 11));
		externalScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		floorCoverLabel.setPreferredSize(new Dimension(90, 15));
		floorCoverLabel.setHorizontalAlignment(4);
		floorCoverLabel.setText("Floor Cover:  ");

		floorCoverField.setBackground(UIManager.getColor("Panel.background"));
		floorCoverField.setFont(new Font("Tahoma", 0, 11));
		floorCoverField.setEditable(false);

		symbolFontSample.setFont(new Font("Tahoma", 0, 11));
		symbolFontSample.setEditable(false);

		labelFontSample.setFont(new Font("Tahoma", 0, 11));
		labelFontSample.setEditable(false);

		labelPositionNote.setText("Default label position**  ");

		labelPositionCombo.setFont(new Font("Tahoma", 0, 10));
		labelPositionCombo.setMaximumSize(new Dimension(150, 32767));
		labelPositionCombo.setPreferredSize(new Dimension(150, 18));
		labelPositionCombo.setMaximumRowCount(12);

		// The constructor sets this panel's background again to the dark dialog colour, so orange
		// is not what is shown once construction completes.
		preferencesPanel.setBackground(Color.orange);
		preferencesPanel.setFont(new Font("Tahoma", 1, 11));

		mainPanel.setPreferredSize(new Dimension(480, 380));
		southPanel.setLayout(southLayout);
		restrictionsPanel.setLayout(restrictionsLayout);
		propertiesLayout.setAlignment(1);
		propertiesLayout.setVgap(2);
		symbolsPanel.setLayout(symbolsLayout);
		symbolsFieldsPanel.setLayout(symbolsFieldsLayout);
		labelsPanel.setLayout(labelsLayout);
		labelPositionPanel.setLayout(labelPositionLayout);
		tempoPanel.setLayout(tempoLayout);
		intervalPanel.setLayout(intervalLayout);
		animationPanel.setLayout(animationLayout);
		saveRow.setLayout(saveLayout);
		audioStatusLabel.setMaximumSize(new Dimension(80, 10));
		audioStatusLabel.setMinimumSize(new Dimension(80, 0));
		audioStatusLabel.setPreferredSize(new Dimension(80, 10));
		audioStatusLabel.setText("");
		audioRow.setLayout(audioLayout);
		preferencesFlow.setAlignment(1);
		preferencesFlow.setVgap(2);
		symbolsPanel.setBorder(symbolsSpacerBorder);
		symbolsPanel.setOpaque(false);
		labelsPanel.setBorder(null);
		labelsPanel.setOpaque(false);
		animationPanel.setBorder(null);
		animationPanel.setOpaque(false);
		audioRow.setBorder(null);
		audioRow.setOpaque(false);
		externalValuesPanel.setLayout(externalValuesLayout);
		externalLabelsPanel.setLayout(externalLabelsLayout);
		externalFooterPanel.setLayout(externalFooterLayout);
		titleField.setFont(new Font("Tahoma", 0, 11));
		strideNote.setText("Maximum Stride Warning when stride exceeds  ");
		strideField.setFont(new Font("Tahoma", 0, 11));
		strideField.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
		strideField.setPreferredSize(new Dimension(40, 20));
		strideField.setText("36");
		strideUnitNote.setText("  inches. **");
		stridePanel.setLayout(strideLayout);
		intervalPanel.setBorder(null);
		intervalPanel.setOpaque(false);
		stridePanel.setBorder(null);
		stridePanel.setOpaque(false);
		restrictionsPanel.setOpaque(false);
		southPanel.setOpaque(false);
		southButtonsPanel.setOpaque(false);
		symbolsFieldsPanel.setOpaque(false);
		labelPositionPanel.setOpaque(false);
		tempoPanel.setOpaque(false);
		saveRow.setOpaque(false);
		externalFooterPanel.setOpaque(false);
		externalValuesPanel.setOpaque(false);
		externalLabelsPanel.setOpaque(false);
		externalFlow.setAlignment(1);
		externalFlow.setHgap(10);
		fontsPanel.setBorder(fontsBorder);
		fontsPanel.setOpaque(false);
		fontsPanel.setLayout(fontsFlow);
		fontsFlow.setVgap(0);
		positioningPanel.setBorder(positioningBorder);
		positioningPanel.setOpaque(false);
		positioningPanel.setLayout(positioningFlow);
		animationGroupPanel.setBorder(animationGroupBorder);
		animationGroupPanel.setOpaque(false);
		animationGroupPanel.setLayout(animationFlow);
		whiteLabelsBox.setOpaque(false);
		whiteLabelsBox.setFocusPainted(false);
		whiteLabelsBox.setText("Display Labels in white.**");
		whiteLabelPanel.setLayout(whiteLabelLayout);
		whiteLabelSpacer.setMaximumSize(new Dimension(70, 32767));
		whiteLabelSpacer.setMinimumSize(new Dimension(70, 10));
		whiteLabelSpacer.setOpaque(false);
		whiteLabelSpacer.setPreferredSize(new Dimension(70, 10));
		whiteLabelPanel.setBorder(animationSpacerBorder);
		whiteLabelPanel.setOpaque(false);
		externalLabelsPanel.add(audioLabel);
		externalLabelsPanel.add(audioFileDisplay);
		externalScroll.getViewport().add(externalList, null);
		externalValuesPanel.add(floorCoverLabel);
		externalValuesPanel.add(floorCoverField);
		symbolsPanel.add(titleNote);
		symbolsPanel.add(titleField);
		animationPanel.add(tempoNote);
		animationPanel.add(tempoField);
		animationPanel.add(bpmNote);
		animationGroupPanel.add(tempoPanel);
		tempoPanel.add(audioFileNote);
		tempoPanel.add(audioFileField);
		tempoPanel.add(chooseAudioButton);
		animationGroupPanel.add(audioRow);
		intervalPanel.add(intervalNote);
		intervalPanel.add(intervalField);
		intervalPanel.add(stepsNote);
		positioningPanel.add(stridePanel);
		symbolsFieldsPanel.add(symbolsNote);
		symbolsFieldsPanel.add(symbolFontField);
		symbolsFieldsPanel.add(symbolFontSample);
		symbolsFieldsPanel.add(chooseSymbolFontButton);
		labelPositionPanel.add(labelPositionNote);
		labelPositionPanel.add(labelPositionCombo);
		positioningPanel.add(intervalPanel);
		positioningPanel.add(labelPositionPanel);
		labelsPanel.add(labelsNote);
		labelsPanel.add(labelFontField);
		labelsPanel.add(labelFontSample);
		labelsPanel.add(chooseLabelFontButton);
		whiteLabelPanel.add(whiteLabelSpacer);
		whiteLabelPanel.add(whiteLabelsBox);
		fontsPanel.add(symbolsFieldsPanel);
		fontsPanel.add(labelsPanel);
		fontsPanel.add(whiteLabelPanel);
		// The order of these three add calls fixes the tab indices used by setSelectedIndex
		// elsewhere.
		tabbedPane.add(propertiesPanel, "Properties");
		tabbedPane.add(preferencesPanel, "Preferences");
		tabbedPane.add(externalFilesPanel, "External Files");
		southButtonsPanel.add(okButton);
		southButtonsPanel.add(cancelButton);
		// The option pane sits in the north slot but is hidden at the end of this method.
		mainPanel.add(optionPane, "North");
		mainPanel.add(tabbedPane, "Center");
		mainPanel.add(southPanel, "South");
		authorPanel.add(authorTextArea, "Center");
		propertiesPanel.add(authorHeading, null);
		propertiesPanel.add(authorPanel, null);
		propertiesPanel.add(restrictionsHeading, null);
		propertiesPanel.add(noEditBox, null);
		propertiesPanel.add(noPrintBox, null);
		propertiesPanel.add(sampleWatermarkBox, null);
		propertiesPanel.add(authorInfoBox, null);
		propertiesPanel.add(countLimitBox, null);
		propertiesPanel.add(restrictionsPanel);
		restrictionsPanel.add(masterPasswordBox, "Center");
		restrictionsPanel.add(unlockButton, "East");
		// The whole dialog lives in mainPanel: option pane north, tabs centre, OK and Cancel
		// right-aligned in the south panel.
		getContentPane().add(mainPanel, "Center");
		southPanel.add(southButtonsPanel, "East");
		preferencesPanel.add(symbolsPanel);
		preferencesPanel.add(fontsPanel);
		preferencesPanel.add(positioningPanel);
		preferencesPanel.add(animationGroupPanel);
		preferencesPanel.add(saveRow);
		stridePanel.add(strideNote);
		stridePanel.add(strideField);
		stridePanel.add(strideUnitNote);
		audioRow.add(audioStatusLabel);
		audioRow.add(clearSyncButton);
		animationGroupPanel.add(animationPanel);
		saveRow.add(saveDefaultsButton, "East");
		externalFilesPanel.add(externalFilesHeading, null);
		externalFilesPanel.add(externalLabelsPanel, null);
		externalFilesPanel.add(externalValuesPanel, null);
		externalFilesPanel.add(externalFooterPanel, null);
		externalFooterPanel.add(externalScroll, "Center");
		externalFooterPanel.add(propImagesLabel, "West");
		optionPane.setVisible(false);
	}


	/**
	 * Called when the ok button is selected. The edited values are stored
	 * in the document and the dialog is hidden.
	 */
	private void onOkClicked(ActionEvent e) {
		// Restrictions and author text are written first, then the preference fields. Bad numeric
		// entries keep the document's previous values rather than failing.
		saveToDocument();
		storeFieldValues();

		// Marks the change again so the document is flagged modified even if the preferences store
		// does not.
		document.modified=true;
		setVisible(false);
		// The document updates its properties after the dialog is hidden; because the dialog is
		// modal, the caller's setVisible returns at the line above.
		document.updateProperties();
		}


	private void onCancelClicked(ActionEvent e) {
		// Only hides the dialog. Changes already made to the document by Clear Synchronization,
		// removing audio or Save as Defaults are not undone.
		setVisible(false);
	}

	private void loadFromDocument() {
		// Copies each restriction flag into its box. Setting noPrintBox here triggers
		// onPrintCheckChanged before the watermark box is loaded from the document.
		authorTextArea.setText(document.authorText);
		noEditBox.setSelected(document.noEdit);
		noPrintBox.setSelected(document.noPrint);
		sampleWatermarkBox.setSelected(document.sampleWatermark);
		authorInfoBox.setSelected(document.showAuthorInfo);
		countLimitBox.setSelected(document.countLimit);
		masterPasswordBox.setSelected(document.locked);

		password = document.password;
		// The Properties tab is locked only when the lock flag is set and a password exists; a
		// locked document with a null password opens editable.
		if (document.locked && password != null)
			lockProperties();
		else
			enableEditing();

		}


	private void lockProperties() {
		// Disables the author text, every restriction box and OK, and enables Unlock. The
		// Preferences and External Files controls are left as they are.
		authorTextArea.setEnabled(false);
		noEditBox.setEnabled(false);
		noPrintBox.setEnabled(false);
		sampleWatermarkBox.setEnabled(false);
		authorInfoBox.setEnabled(false);
		countLimitBox.setEnabled(false);
		masterPasswordBox.setEnabled(false);
		okButton.setEnabled(false);
		unlockButton.setEnabled(true);
		}


	/**
	 * Exact reverse of lockProperties: all Properties controls and OK on, Unlock off.
	 */
	private void enableEditing() {
		authorTextArea.setEnabled(true);
		noEditBox.setEnabled(true);
		noPrintBox.setEnabled(true);
		sampleWatermarkBox.setEnabled(true);
		authorInfoBox.setEnabled(true);
		countLimitBox.setEnabled(true);
		masterPasswordBox.setEnabled(true);
		okButton.setEnabled(true);
		unlockButton.setEnabled(false);
		}

	/**
	 * Clears all restriction boxes, including the master password lock.
	 */
	private void clearRestrictions() {
		// Unchecks the boxes only. The password field keeps its value and is written back to the
		// document on OK.
		noEditBox.setSelected(false);
		noPrintBox.setSelected(false);
		sampleWatermarkBox.setSelected(false);
		authorInfoBox.setSelected(false);
		countLimitBox.setSelected(false);
		masterPasswordBox.setSelected(false);
		}


	private void saveToDocument() {
		// Writes each restriction box straight into the document fields; the lock flag follows the
		// master password box.
		document.authorText=authorTextArea.getText();
		document.noEdit=noEditBox.isSelected();
		document.noPrint=noPrintBox.isSelected();
		document.sampleWatermark=sampleWatermarkBox.isSelected();
		document.showAuthorInfo=authorInfoBox.isSelected();
		document.countLimit=countLimitBox.isSelected();
		document.locked=masterPasswordBox.isSelected();
		document.password=password;

		document.modified=true;
		}

	/**
	 * Sample watermark box cannot be checked if printing is disabled.
	 */
	private void onPrintCheckChanged(ChangeEvent e) {
		// Checking noPrint also unchecks the watermark, and the watermark box stays disabled for
		// as long as noPrint is checked.
		if (noPrintBox.isSelected())
			sampleWatermarkBox.setSelected(false);
		sampleWatermarkBox.setEnabled(!noPrintBox.isSelected());
		}


	/**
	 * Displays a password dialog when this box is clicked. Its state is
	 * unchecked if cancel is pressed.
	 */
	private void onMasterPasswordClicked(ActionEvent e) {
		// Prompts only when the box has just been checked; unchecking leaves the stored password
		// unchanged.
		if (masterPasswordBox.isSelected() ){
			// showInputDialog returns null on Cancel, and the box is then unchecked so no lock is
			// set without a password.
			String password1=JOptionPane.showInputDialog(this,"Enter a Master Password.");
			if (password1 == null){
				masterPasswordBox.setSelected(false);
				return;
				}

			// Compared in lower case, so an entry such as "abc.Reset" is rejected. Unlocking
			// treats that ending as a request to clear restrictions, so it cannot be part of a
			// real password.
			if (password1.toLowerCase().endsWith(RESET_SUFFIX) ){
				JOptionPane.showMessageDialog(this,"Cannot end the password with '-reset'.");
				masterPasswordBox.setSelected(false);
				return;
				}

			// A second entry guards against typing mistakes; Cancel here also unchecks the box.
			String password2=JOptionPane.showInputDialog(this,"For verification, enter the password again.");
			if (password2 == null) {
				masterPasswordBox.setSelected(false);
				return;
				}
			// On a mismatch the box is unchecked and the old password kept; only a matching pair
			// replaces it.
			if (!password1.equals(password2)) {
				JOptionPane.showMessageDialog(this,"Passwords were not the same.");
				masterPasswordBox.setSelected(false);
				}
			else
				this.password=password1;
			}
		}

	/**
	 * Asks for the password and, if it is correct, allows the properties to
	 * be edited. A password ending in RESET_SUFFIX, or an administrator code
	 * derived from the serial number, also clears the restrictions.
	 */
	private void onUnlockClicked(ActionEvent e) {
		// Records the count-limit state before any reset, so a reset that turns it off can be
		// detected afterwards.
		boolean countRestrict =countLimitBox.isSelected();
		boolean reset=false;
		boolean authorized=false;
		String userEntry=JOptionPane.showInputDialog(this,"Enter the password.","Unlock Properties",JOptionPane.QUESTION_MESSAGE);

		// Cancel returns null; it is treated as an empty entry so the string tests below run
		// without a null check, and it matches only an empty stored password.
		if (userEntry == null)
			userEntry="";

		// check for administrator serial password
		if (userEntry.toUpperCase().startsWith("A-")) {
			// The administrator code combines CodeGenerator.sumCharCodes of the upper-cased full
			// serial with that of the upper-cased, trimmed document password, then encodes the
			// total with encodeSegment and prefixes "A".
			int serialSum = CodeGenerator.sumCharCodes(app.getActivation().getFullSerial(false).toUpperCase());
			int passwordSum = CodeGenerator.sumCharCodes(password.toUpperCase().trim());
			String ans="A"+CodeGenerator.encodeSegment(serialSum+passwordSum);
			// The entry is upper-cased and trimmed, and every digit zero becomes the letter O
			// before the exact comparison. A match also requests a reset of the restrictions.
			authorized=ans.compareTo(userEntry.toUpperCase().trim().replace('0','O'))==0;
			if (authorized)
				reset=true;
		}

		// check for user password
		if (!authorized){
			// The suffix test ignores case, and its length is removed from the end. For example
			// "secret.RESET" becomes "secret" with reset requested, which then unlocks a document
			// whose password is "secret".
			if (userEntry.toLowerCase().endsWith(RESET_SUFFIX) ){
				userEntry=userEntry.substring(0,userEntry.length()-RESET_SUFFIX.length());
				reset=true; }
			// Plain password check, case-sensitive, against the stored password.
			authorized = userEntry.equals(password);
		}


		if (authorized){    // password is correct
			enableEditing();
			// A reset unchecks all restrictions, the master lock included, after the controls are
			// enabled; nothing reaches the document until OK.
			if (reset)
				clearRestrictions();

			boolean isCountRestricted=countLimitBox.isSelected();
			// Shown only when the 80-count limit was on before and a reset turned it off, since
			// the limit is applied when the file is opened.
			if (countRestrict && !isCountRestricted) {
				JOptionPane.showMessageDialog(this,"Save and re-open this file to display all of its counts.");
			}
		}
		else
			JOptionPane.showMessageDialog(this,"Invalid password.");
	}

	/**
	 * Fills the preference fields from the document.
	 */

	private void populateFields() {
		// Both setters also put the font on the sample fields, which are the values later saved.
		setSymbolFont(document.symbolFont);
		setLabelFont(document.labelFont);

		AudioSync sync= document.getSync();
		// The audio field starts with the sync's file path; this is the value storeFieldValues
		// later compares against.
		audioFileField.setText(sync.getFilePath());

		titleField.setText(document.getDrillName());
		// Float formatting always includes a fraction, so an interval of 2 shows as "2.0"; tempo
		// is shown as a whole number.
		intervalField.setText(new Float(document.interval).toString());
		tempoField.setText(new Integer(document.tempo).toString() );
		strideField.setText(""+document.maxStride );

		whiteLabelsBox.setSelected(document.whiteLabels);

		// Ten entries whose positions 0 to 9 are the label position index. This method runs once
		// per dialog; calling it again would append the entries a second time.
		labelPositionCombo.addItem("Contour");
		labelPositionCombo.addItem("Alternating Contour");
		labelPositionCombo.addItem("Above Left");
		labelPositionCombo.addItem("Above Center");
		labelPositionCombo.addItem("Above Right");
		labelPositionCombo.addItem("Right");
		labelPositionCombo.addItem("Below Right");
		labelPositionCombo.addItem("Below Center");
		labelPositionCombo.addItem("Below Left");
		labelPositionCombo.addItem("Left");

		// Selects the document's stored index, which must lie within the ten entries above.
		labelPositionCombo.setSelectedIndex(document.labelPositionIndex);
	}

	/**
	 * Stores the preference fields in the document. The audio file is only
	 * set when it has changed.
	 */
	private void storeFieldValues() {
		// Fonts come from the sample fields, so a font picked in a chooser reaches the document
		// only through this call.
		document.setFonts(symbolFontSample.getFont(),labelFontSample.getFont());
		document.setTitle(titleField.getText());
		// Each parse helper falls back to the document's current value, so an empty or malformed
		// field leaves that setting unchanged.
		document.interval=parseIntervalField();
		document.tempo=parseTempoField();
		document.maxStride=parseStrideField();
		document.whiteLabels=whiteLabelsBox.isSelected();

		AudioSync sync= document.getSync();
		// The file is replaced only when the path differs ignoring case. audioPending tells
		// setFile whether the drill synchronization is to be re-entered.
		if (!sync.getFilePath().equalsIgnoreCase(audioFileField.getText()))
			sync.setFile(audioFileField.getText(),audioPending);
		// Stored as a byte; with ten entries the index is 0 to 9, and -1 if nothing is selected.
		document.labelPositionIndex=(byte)labelPositionCombo.getSelectedIndex();
		}

	private float parseIntervalField() {
		try {
			// Parses text such as "2.5"; any parse failure, including an empty field, returns
			// document.interval.
			return new Float(intervalField.getText());
			} 
		catch(Exception e){ return document.interval;}
		}

	private short parseTempoField() {
		try {
			// Values outside the short range, such as "40000", throw and return document.tempo, as
			// does non-numeric text.
			return new Short(tempoField.getText() );
			} 
		catch(Exception e){ return document.tempo;}
		}

	private float parseStrideField() {
		// Same fallback rule as the interval: bad text keeps document.maxStride.
		try {return new Float(strideField.getText() );} 
		catch(Exception e) { return document.maxStride;}
		}

	private void setSymbolFont(Font font){
		// The name field shows only the font name, while the sample field keeps the full Font and
		// shows sample letters in it.
		symbolFontField.setText(font.getName());
		symbolFontSample.setFont(font);
		symbolFontSample.setText("abcd ABCD");
		// Any font change enables OK, including the calls made while the dialog is being filled.
		okButton.setEnabled(true);
		}

	private void setLabelFont(Font font){
		labelFontField.setText(font.getName());
		labelFontSample.setFont(font);
		labelFontSample.setText("abcd ABCD");
		okButton.setEnabled(true);
		}

	private void onChooseSymbolFont(ActionEvent e) {
		// A fresh modal chooser opens on the current symbol font; setVisible blocks until it
		// closes.
		FontChooserDialog chooser = new FontChooserDialog(app.getSettings(),parentFrame,"Font Chooser",true);

		chooser.setSelectedFont(symbolFontSample.getFont());
		chooser.setTitle("Select a Symbol Font");
		chooser.setFontButtonsVisible(true);
		chooser.setVisible(true);

		// Only a result of 1 applies the preview font; any other result leaves the symbol font
		// unchanged.
		if (chooser.getResult() == 1)
			setSymbolFont(chooser.getPreviewFont());
		}


	private void onChooseLabelFont(ActionEvent e) {
		FontChooserDialog chooser = new FontChooserDialog(app.getSettings(),parentFrame,"Font Chooser",true);

		chooser.setSelectedFont(labelFontSample.getFont());
		chooser.setTitle("Select a Label Font");
		// The label chooser hides the extra font buttons that the symbol chooser shows; otherwise
		// the two handlers match.
		chooser.setFontButtonsVisible(false);
		chooser.setVisible(true);

		if (chooser.getResult() == 1)
			setLabelFont(chooser.getPreviewFont());
		}

	/**
	 * Clear the drills synchronization to its audio.
	 */
	private void onClearSync(ActionEvent e) {
		// Available only when the activation has the standard product flag; otherwise a message is
		// shown and nothing changes.
		if (!app.getActivation().hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK)) {
			JOptionPane.showMessageDialog(parentFrame,"This function is only available on full versions of 3D.");
			return;
			}

		int result = JOptionPane.showConfirmDialog(parentFrame, "Okay to clear the drill syncronization to its audio file?",
				"Audio Synchronization",JOptionPane.YES_NO_OPTION);

		if (result == JOptionPane.YES_OPTION){
			AudioSync sync = document.getSync();
			// Clears the document's sync object at once, not on OK, so Cancel does not restore it.
			sync.clear();
			okButton.setEnabled(true);
			}
		}


	/**
	 * Picks a new audio file for the drill. If no file is picked, offers to
	 * remove the existing one. For a new file, asks whether the drill
	 * synchronization is to be re-entered.
	 */
	private void onChooseAudioFile(ActionEvent e) {
		// Same product-flag check as clearing the synchronization.
		if (!app.getActivation().hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK)) {
			JOptionPane.showMessageDialog(parentFrame,"This function is only available on full versions of 3D.");
			return;
			}

		// Null means the user cancelled, picked an unsupported type or an MP3, or the file was not
		// found.
		String sourcePath=pickAudioFile();
		AudioSync sync = document.getSync();

		// With no new file but existing audio, offers to remove it. Removal acts on the document
		// at once and empties both path fields.
		if (sourcePath==null && sync.hasAudio()){
			if (JOptionPane.showConfirmDialog(this,"Remove existing audio file from this drill?") == JOptionPane.YES_OPTION) {
				sync.removeAudio();
				// setText(null) leaves the text field empty, so storeFieldValues later sees an
				// empty path.
				audioFileField.setText(sourcePath);
				audioFileDisplay.setText(sourcePath);
				okButton.setEnabled(true);
				}
			}

		// Stops here after the removal offer, or when nothing was picked and there was no audio.
		if (sourcePath==null)
			return;

		// The current path is taken only when the sync has audio, so the question below is asked
		// only when a file is being replaced.
		String currentFile=sync.hasAudio() ? sync.getFilePath() : null;
		// A first audio file defaults to re-entering the synchronization.
		audioPending=true;

		if (currentFile != null) {  // request to use as sync to the drill
			int result = JOptionPane.showConfirmDialog(parentFrame, "Do you want to re-enter the drills synchronization to the audio file <"+
					currentFile+">?", "Audio Synchronization",JOptionPane.YES_NO_CANCEL_OPTION);
			// Replacing a file: YES keeps re-entry on; NO, or closing the box, turns it off;
			// CANCEL returns without changing the fields.
			audioPending=false;
			if (result== JOptionPane.YES_OPTION)
				audioPending=true;
			else if (result == JOptionPane.CANCEL_OPTION)
				return;
			}

		// Only the fields change here; the document's sync gets the new file when OK runs
		// storeFieldValues.
		audioFileField.setText(sourcePath);
		audioFileDisplay.setText(sourcePath);  // display field
		okButton.setEnabled(true);
	}

	/**
	 * Picks a file and sets the default directory to whatever file was picked.
	 * Returns null if no usable audio file was picked.
	 */
	private String pickAudioFile() {
		// Modal AWT load dialog; the filter is also checked again after it closes, so the file
		// type does not depend on the dialog applying it.
		FileDialog audioDialog = new FileDialog(parentFrame,"Open Audio File:",FileDialog.LOAD);
		AudioFileFilter filter = new AudioFileFilter();
		audioDialog.setFilenameFilter(filter);
		// Starts in the recent path stored under "Audio", with the settings' audio path passed as
		// the second argument.
		audioDialog.setDirectory(app.getAuthorization().getRecentPath("Audio", app.getSettings().getAudioPath()) );
		audioDialog.setVisible(true);

		// getFile returns null when the user cancels the dialog.
		String fileName = audioDialog.getFile();
		if (fileName == null)
			return null;
		// Anything other than wav, mid, ogg or mp3 is rejected with the filter's message.
		if (!filter.accept(null,fileName) && !FileUtil.hasExtension(fileName,"MP3") ){
			JOptionPane.showMessageDialog(parentFrame,filter.getRejectMessage());
			return null;
			}

		// MP3 files pass the check above only to reach this branch, which offers the converter
		// page and then always returns null.
		if (FileUtil.hasExtension(fileName,"MP3")) {
			int selection = JOptionPane.showConfirmDialog(parentFrame,"MP3 files must be converted to a higher quality and smaller format OGG file or WAV file." +
					"\nConvertors can be found at www.vendor.example/audioconvertors.html.  Do you want to open your browser to that page?",
			"Need OGG, WAV or MIDI file type.",JOptionPane.YES_NO_OPTION);

			if (selection== JOptionPane.YES_OPTION) {
				try {
					new UriOpener(parentFrame).openString(app.getWebLinks().getAudioConvertorsUrl());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, "Unable to launch your browser.");
				}
			}

			// Returns null whether or not the browser was opened, so an MP3 is never used.
			return null;
			}

		String directory=audioDialog.getDirectory();
		// The directory and name are joined as they come, so the directory string is expected to
		// end with a separator.
		if (!FileUtil.exists(directory+fileName) )
			return null;

		// set default dir to the current files dir
		app.getAuthorization().setRecentPath("Audio",directory);
		// Returns a URL-style path, for example "file:" + "/music/" + "march.ogg" gives
		// "file:/music/march.ogg".
		return "file:"+directory+fileName;
	}

	/**
	 * Accept *.wav, *.mid and *.ogg.
	 */
	private class AudioFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// The test ignores case and the directory, so "March.OGG" is accepted and "march.mp3"
			// is not.
			boolean fileMatches=false;
			if (name.toLowerCase().endsWith(".wav"))
				fileMatches=true;
			if (name.toLowerCase().endsWith(".mid"))
				fileMatches=true;
			if (name.toLowerCase().endsWith(".ogg"))
				fileMatches=true;
			return fileMatches;
			}

		/**
		 * Message shown when a picked name fails accept and is not an MP3.
		 */
		public String getRejectMessage() {return "The file must be an audio file with a suffix of 'wav','mid' or 'ogg'.";}
	}


	/**
	 * Saves the items marked with (**) as defaults for new drill files.
	 */
	private void onSaveDefaults(ActionEvent e) {
		// The default confirm dialog offers Yes, No and Cancel; only Yes saves.
		int result = JOptionPane.showConfirmDialog(parentFrame, "Okay to save the items marked with (**) as defaults for the next new drill file?");

		if (result == JOptionPane.YES_OPTION) {
			// getAuthorization supplies the Settings object that holds the new-drill defaults and
			// the recent paths.
			Settings preferences = app.getAuthorization();

			preferences.setNewDrillFont("Symbol",symbolFontSample.getFont());
			preferences.setNewDrillFont("Label",labelFontSample.getFont());
			// Interval and tempo are saved as the raw field text, unparsed, while the stride below
			// is parsed with a fallback.
			preferences.setNewDrillString("Interval",intervalField.getText());
			preferences.setNewDrillString("Tempo",tempoField.getText());
			preferences.setNewDrillString("LabelPosn", (String)labelPositionCombo.getSelectedItem());
			// The position is saved both as its display name and as its index in the combo.
			preferences.setNewDrillInt("LabelPosnIndex", labelPositionCombo.getSelectedIndex());
			boolean white = whiteLabelsBox.isSelected();

			preferences.setNewDrillBoolean("LabelWhite",new Boolean(white));
			// Bad stride text saves the document's current stride instead.
			preferences.setNewDrillFloat("MaxStrideInches", parseStrideField());

			// The new defaults are also applied to the open document at once, before the settings
			// are flushed.
			document.applyDefaults(preferences.buildProperties());
			preferences.flushSettings();
			}
		}

	/**
	 * Fills the "External Files" tab with the audio file, the prop image
	 * files and the floor cover.
	 */
	private void refreshExternalFiles() {
		// Copies the pending audio path, so it must run after populateFields has filled
		// audioFileField.
		audioFileDisplay.setText(audioFileField.getText());
		// Lists the names the document's external file table reports as used, which covers the
		// prop images.
		externalList.setListData(document.getExternalFiles().getUsedNames());

		// The floor cover path is read from the board's "COVR" chunk through
		// ColourParser.parsePath.
		floorCoverField.setText(ColourParser.parsePath(document.getBoard().getChunk("COVR")));
	}

	private void onCountRestrictionClicked(ActionEvent e) {
		// The 80-count limit is applied when a file is opened, so the change only takes effect
		// after the file is reopened.
		JOptionPane.showMessageDialog(parentFrame,
				"The 80 count restriction change will take effect the next time this file is opened.");
		}


	/**
	 * Displays the dialog with the given tab selected.
	 */
	public void showTab(int index) {
		// Selects the tab first, so the dialog opens on it. Because the dialog is modal,
		// setVisible blocks until OK or Cancel hides it.
		tabbedPane.setSelectedIndex(index);
		this.setVisible(true);
		}




}
