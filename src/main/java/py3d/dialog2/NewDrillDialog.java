/*
 * Builds a dialog that collects the settings for a new 3D drill file: a title, a maximum count and
 * a grid layout file. In production mode it also collects a file name, and it records whether the
 * drill continues from a listed file and from which count. A caller builds it with the
 * frame-and-starter constructor, then calls one of the two show methods. Each show method sets the
 * mode, fills the file list and blocks in setVisible until Save or Cancel hides the dialog. Key,
 * list and radio listeners all feed updateSaveEnabled, and afterwards the public getters read the
 * live widgets and the chosenFile field.
 */
package py3d.dialog2;

import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

/**
 * Widgets are created as fields and wired once in layoutComponents. The same instance can be shown
 * again, because each show method resets the mode, the button text, the saved flag and the file
 * list.
 */
public class NewDrillDialog extends JDialog {
    /**
     * Owner for the file and message dialogs; set only by the frame-and-starter constructor.
     */
    private Frame parentFrame;
    /**
     * Supplies colours, the layouts directory and file paths; it stays null with the no-argument
     * constructor.
     */
    private ProgramStarter starter;
    /**
     * Set true only by onSave after its checks pass. The show methods clear it before showing, so
     * closing the window or pressing Cancel leaves it false.
     */
    private boolean saved = false;
    /**
     * Full path of the grid layout file. Each combo change sets it from the settings, and a
     * successful browse sets it to the picked directory plus file name, so whichever happened last
     * wins; it stays null if neither has run.
     */
    private String chosenFile;
    /**
     * True makes the file name required in updateSaveEnabled and turns on the existing-package
     * check in onSave.
     */
    private boolean productionMode = false;
    /**
     * Start count for a continued drill: starts at 0 and is limited to 0 through 5000 in steps of
     * 1.
     */
    private final SpinnerNumberModel startCountModel = new SpinnerNumberModel(0, 0, 5000, 1);
    /**
     * Maximum counts: starts at 300 and is limited to 1 through 4000, so a committed value is
     * never zero.
     */
    private final SpinnerNumberModel maxCountModel = new SpinnerNumberModel(300, 1, 4000, 1);
    private final JPanel mainPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final AlignedFlowLayout centerLayout = new AlignedFlowLayout();
    private final JPanel fileNamePanel = new JPanel();
    private final TypingLabel fileNameLabel = new TypingLabel();
    private final JTextField fileNameField = new JTextField();
    private final JPanel titlePanel = new JPanel();
    private final TypingLabel titleLabel = new TypingLabel();
    private final JTextField titleField = new JTextField();
    private final JPanel countPanel = new JPanel();
    private final TypingLabel countLabel = new TypingLabel();
    private final JSpinner maxCountSpinner = new JSpinner();
    private final JPanel newDrillPanel = new JPanel();
    private final AntialiasedRadioButton newDrillRadio = new AntialiasedRadioButton();
    private final JPanel continuePanel = new JPanel();
    private final AntialiasedRadioButton continueRadio = new AntialiasedRadioButton();
    private final JPanel gridPanel = new JPanel();
    private final JScrollPane fileListScroll = new JScrollPane();
    private final JList fileList = new JList();
    private final ColumnLayout fileNameLayout = new ColumnLayout();
    private final ColumnLayout titleLayout = new ColumnLayout();
    private final ColumnLayout countLayout = new ColumnLayout();
    private final ColumnLayout newDrillLayout = new ColumnLayout();
    private final ColumnLayout continueLayout = new ColumnLayout();
    private final JPanel saveCancelPanel = new JPanel();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel fileNameSpacer = new JPanel();
    private final JPanel titleSpacer = new JPanel();
    private final JPanel listPanel = new JPanel();
    private final TypingLabel listLabel = new TypingLabel();
    private final ColumnLayout listLayout = new ColumnLayout();
    /**
     * Two separate groups: newGroup makes new-drill and continue exclusive, and continueGroup does
     * the same for the two count choices, so one choice from each can be selected at once.
     */
    private final ButtonGroup newGroup = new ButtonGroup();
    private final ButtonGroup continueGroup = new ButtonGroup();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private final Border listBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(127, 157, 185), 2), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private final Border listPanelBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
    private final JPanel layoutPanel = new JPanel();
    private final TypingLabel layoutLabel = new TypingLabel();
    private final JComboBox gridCombo = new JComboBox();
    private final JPanel layoutSpacer = new JPanel();
    private final ColumnLayout layoutPanelLayout = new ColumnLayout();
    private final AntialiasedButton browseButton = new AntialiasedButton();
    private final JPanel startPanel = new JPanel();
    private final JSpinner startCountSpinner = new JSpinner();
    private final TypingLabel ofFileLabel = new TypingLabel();
    private final ColumnLayout startLayout = new ColumnLayout();
    private final AntialiasedRadioButton continueCountRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton lastCountRadio = new AntialiasedRadioButton();
    private final JPanel lastCountPanel = new JPanel();
    private final ColumnLayout lastCountLayout = new ColumnLayout();
    private final ColumnLayout gridLayout = new ColumnLayout();
    private final JPanel gridLeftSpacer = new JPanel();
    private final JPanel gridRightSpacer = new JPanel();
    private final JPanel separator = new JPanel();
    private final Border countBorder = BorderFactory.createEmptyBorder(0, 0, 10, 0);
    private final TypingLabel noteLabel = new TypingLabel();
    private final Border bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168));

    /**
     * Constructs a new drill dialog.
     *
     * @param frame owner frame.
     * @param title dialog title.
     * @param modal whether the dialog is modal.
     */
    public NewDrillDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);

        // Any exception while building the widgets is only printed below, so a failed layout still
        // yields a constructed, possibly incomplete dialog.
        try {
            // Initialize the dialog.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            layoutComponents();
            // pack sizes the dialog from the preferred sizes set in layoutComponents, and it runs
            // before the dialog is centred on the owner.
            pack();
            UiUtils.bindDialogButtons(getRootPane(), saveButton, cancelButton);
            UiUtils.centerDialogOnFrame(frame, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs a new drill dialog.
     */
    public NewDrillDialog() {
        // The starter stays null and no grid layouts are loaded. The show methods, onSave and
        // the grid handlers read the starter settings, so they need the two-argument
        // constructor.
        this(new Frame(), "", false);
    }

    /**
     * Constructs a new drill dialog.
     *
     * @param frame     owner frame.
     * @param starter   program starter.
     */
    public NewDrillDialog(Frame frame, ProgramStarter starter) {
        // Chaining passes true for modal, which lets the show methods block in setVisible and
        // return the saved flag afterwards.
        this(frame, "", true);

        // Set the owner frame and starter.
        this.parentFrame = frame;
        // The starter must be set before the colours and grid list below read it.
        // layoutComponents ran in the chained constructor before this, so it cannot use the
        // starter, and the pink background it sets is replaced here.
        this.starter = starter;

        // Set the background color for the main panel.
        mainPanel.setBackground(starter.getDialogs().getBaseColor());

        // Set the panel color for the bottom panel.
        bottomPanel.setBackground(starter.getDialogs().getDarkColor());

        // Populate the grid layouts.
        populateGridLayouts();
    }

    /**
     * Configures every widget, attaches the listeners and builds the panel tree. It runs from the
     * chained constructor before any starter exists, so nothing here may read the starter.
     */
    private void layoutComponents() throws Exception {
        // Layout main panel.
        mainPanel.setLayout(mainLayout);

        // Layout center panel.
        centerPanel.setLayout(centerLayout);

        // Layout file name.
        fileNameLabel.setFont(new Font("Dialog", 0, 11));
        fileNameLabel.setMaximumSize(new Dimension(135, 15));
        fileNameLabel.setMinimumSize(new Dimension(135, 15));
        fileNameLabel.setPreferredSize(new Dimension(135, 15));
        // Alignment 4 is SwingConstants.RIGHT, so the label text sits against the field to its
        // right; style 0 in the fonts is Font.PLAIN, and the other row labels use the same values.
        fileNameLabel.setHorizontalAlignment(4);
        fileNameLabel.setText("Drill File Name:  ");
        fileNameField.setFont(new Font("Dialog", 0, 11));
        fileNameField.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
        fileNameField.setPreferredSize(new Dimension(200, 20));
        fileNameField.setText("");
        // Key release is used so the field text already holds the typed character when
        // onTextChanged re-checks the Save button.
        fileNameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onTextChanged(evt);
            }
        });

        // Layout drill title.
        titleLabel.setFont(new Font("Dialog", 0, 11));
        titleLabel.setMaximumSize(new Dimension(135, 15));
        titleLabel.setMinimumSize(new Dimension(135, 15));
        titleLabel.setPreferredSize(new Dimension(135, 15));
        titleLabel.setHorizontalAlignment(4);
        titleLabel.setText("Drill Title:  ");
        titleField.setFont(new Font("Dialog", 0, 11));
        titleField.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
        titleField.setPreferredSize(new Dimension(300, 20));
        titleField.setText("");
        titleField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onTextChanged(evt);
            }
        });

        // Layout max counts.
        countLabel.setFont(new Font("Dialog", 0, 11));
        countLabel.setMaximumSize(new Dimension(135, 15));
        countLabel.setMinimumSize(new Dimension(135, 15));
        countLabel.setPreferredSize(new Dimension(135, 15));
        countLabel.setHorizontalAlignment(4);
        countLabel.setText("Maximum Counts:  ");
        maxCountSpinner.setModel(maxCountModel);
        maxCountSpinner.setFont(new Font("Dialog", 0, 11));
        maxCountSpinner.setMaximumSize(new Dimension(60, Integer.MAX_VALUE));
        maxCountSpinner.setPreferredSize(new Dimension(60, 20));
        ((JSpinner.DefaultEditor) maxCountSpinner.getEditor()).getTextField().addKeyListener(new java.awt.event.KeyAdapter() {
            // The listener sits on the spinner editor's text field, so typing a count re-checks
            // Save before the value is committed; getMaxCount then commits the typed text itself.
            public void keyReleased(KeyEvent evt) {
                onTextChanged(evt);
            }
        });

        // Layout new drill radio button.
        newDrillRadio.setFont(new Font("Dialog", 0, 11));
        newDrillRadio.setOpaque(false);
        newDrillRadio.setFocusPainted(false);
        newDrillRadio.setMargin(new Insets(2, 20, 2, 2));
        newDrillRadio.setText("a new drill.  It is not continued from a previous file.");
        // Item listeners run on deselection as well as selection, so these handlers ignore the
        // event state. When continue is picked, the group deselects new-drill first and selects
        // continue second, so onContinueSelected runs last and its settings stick.
        newDrillRadio.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onNewDrillSelected(evt);
            }
        });

        // Layout continue radio button.
        continueRadio.setFont(new Font("Dialog", 0, 11));
        continueRadio.setOpaque(false);
        continueRadio.setFocusPainted(false);
        continueRadio.setMargin(new Insets(2, 20, 2, 2));
        continueRadio.setText("a continuation of the drill from the selected file:");
        continueRadio.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onContinueSelected(evt);
            }
        });

        // Set panel layouts.
        titlePanel.setLayout(titleLayout);
        countPanel.setLayout(countLayout);
        newDrillPanel.setLayout(newDrillLayout);
        continuePanel.setLayout(continueLayout);

        // Layout save/cancel buttons.
        cancelButton.setFont(new Font("Dialog", 0, 11));
        cancelButton.setOpaque(false);
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        // Save starts disabled. Only updateSaveEnabled turns it on, once a title and a valid count
        // are entered and, in continue mode, a file is picked.
        saveButton.setEnabled(false);
        saveButton.setFont(new Font("Dialog", 0, 11));
        saveButton.setOpaque(false);
        saveButton.setPreferredSize(new Dimension(80, 23));
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        bottomPanel.setLayout(bottomLayout);

        // Layout file list items.
        fileList.setFont(new Font("Dialog", 0, 11));
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Any change of selection, including the one setFileList makes, re-checks Save, since
        // continuing needs a selected file.
        fileList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onFileListChanged(evt);
            }
        });
        listLabel.setFont(new Font("Dialog", 0, 11));
        listLabel.setText("This drill file is:");
        listPanel.setLayout(listLayout);
        fileListScroll.setBorder(listBorder);
        fileListScroll.setPreferredSize(new Dimension(150, 100));
        centerLayout.setAlignment(1);
        centerLayout.setHgap(0);
        centerLayout.setVgap(2);

        // Layout the panels.
        listPanel.setBorder(listPanelBorder);
        listPanel.setOpaque(false);

        // Layout layout step.
        layoutLabel.setFont(new Font("Dialog", 0, 11));
        layoutLabel.setMaximumSize(new Dimension(135, 15));
        layoutLabel.setMinimumSize(new Dimension(135, 15));
        layoutLabel.setPreferredSize(new Dimension(135, 15));
        layoutLabel.setHorizontalAlignment(4);
        layoutLabel.setText("Field/Stage Grid Layout:  ");
        gridCombo.setFont(new Font("Dialog", 0, 11));
        gridCombo.setMinimumSize(new Dimension(150, 19));
        gridCombo.setPreferredSize(new Dimension(200, 19));
        // Adding the first item to the empty combo selects it and fires this listener, so
        // onGridLayoutChanged already runs during populateGridLayouts, after the starter is set.
        gridCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onGridLayoutChanged(evt);
            }
        });
        layoutPanel.setLayout(layoutPanelLayout);
        browseButton.setFont(new Font("Dialog", 0, 10));
        browseButton.setOpaque(false);
        browseButton.setFocusPainted(false);
        browseButton.setText("Browse");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onBrowse(evt);
            }
        });

        // Layout the start panel.
        startCountSpinner.setModel(startCountModel);
        startCountSpinner.setMaximumSize(new Dimension(50, 32767));
        startCountSpinner.setPreferredSize(new Dimension(50, 18));
        ofFileLabel.setFont(new Font("Dialog", 0, 11));
        ofFileLabel.setText("  of the selected file.");
        startPanel.setLayout(startLayout);
        continueCountRadio.setFont(new Font("Dialog", 0, 11));
        continueCountRadio.setOpaque(false);
        continueCountRadio.setFocusPainted(false);
        // The 55-pixel left margin indents the two count choices under the continue option,
        // matching the 55-pixel spacer that indents the file list.
        continueCountRadio.setMargin(new Insets(2, 55, 2, 2));
        continueCountRadio.setText("Continue from count  ");
        continueCountRadio.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onCountSelected(evt);
            }
        });
        lastCountRadio.setFont(new Font("Dialog", 0, 11));
        lastCountRadio.setOpaque(false);
        lastCountRadio.setFocusPainted(false);
        lastCountRadio.setMargin(new Insets(2, 55, 2, 2));
        lastCountRadio.setText("Continue from the last count of drill in the selected file.");
        lastCountRadio.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onLastCountSelected(evt);
            }
        });
        lastCountPanel.setLayout(lastCountLayout);
        gridPanel.setLayout(gridLayout);
        gridLeftSpacer.setMaximumSize(new Dimension(55, 32767));
        gridLeftSpacer.setOpaque(false);
        gridLeftSpacer.setPreferredSize(new Dimension(55, 10));

        // Layout the separator.
        separator.setBorder(BorderFactory.createRaisedBevelBorder());
        separator.setOpaque(false);
        separator.setPreferredSize(new Dimension(493, 3));

        // Layout the count panel.
        countPanel.setBorder(countBorder);
        countPanel.setOpaque(false);

        // Layout the note label.
        noteLabel.setFont(new Font("Dialog", 2, 11));
        noteLabel.setText("  Only one musical number per drill is recommended.");

        // Set component colors.
        saveCancelPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        fileNamePanel.setOpaque(false);
        titlePanel.setOpaque(false);
        layoutPanel.setOpaque(false);
        newDrillPanel.setOpaque(false);
        continuePanel.setOpaque(false);
        gridPanel.setOpaque(false);
        gridRightSpacer.setOpaque(false);
        lastCountPanel.setOpaque(false);
        startPanel.setOpaque(false);

        // Add components to panels.
        mainPanel.setBackground(Color.pink);
        titleSpacer.setOpaque(false);
        fileNameSpacer.setOpaque(false);
        layoutSpacer.setOpaque(false);
        bottomPanel.setBorder(bevelBorder);
        startPanel.setPreferredSize(new Dimension(1, 22));
        startPanel.add(continueCountRadio);
        startPanel.add(startCountSpinner);
        startPanel.add(ofFileLabel);
        fileNamePanel.setLayout(fileNameLayout);
        fileNamePanel.add(fileNameLabel);
        fileNamePanel.add(fileNameField);
        fileNamePanel.add(fileNameSpacer);
        gridPanel.add(gridLeftSpacer);
        gridPanel.add(fileListScroll);
        gridPanel.add(gridRightSpacer);
        // The content pane holds only mainPanel: bottomPanel with the buttons at the south edge,
        // and centerPanel with the form rows in the centre.
        getContentPane().add(mainPanel);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        saveCancelPanel.add(saveButton);
        saveCancelPanel.add(cancelButton);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        layoutPanel.add(layoutLabel);
        layoutPanel.add(gridCombo);
        layoutPanel.add(browseButton);
        layoutPanel.add(layoutSpacer);
        listPanel.add(listLabel);
        fileListScroll.getViewport().add(fileList);
        continuePanel.add(continueRadio);
        newDrillPanel.add(newDrillRadio);
        countPanel.add(countLabel);
        countPanel.add(maxCountSpinner);
        countPanel.add(noteLabel);
        titlePanel.add(titleLabel);
        titlePanel.add(titleField);
        titlePanel.add(titleSpacer);
        bottomPanel.add(saveCancelPanel, BorderLayout.EAST);
        newGroup.add(newDrillRadio);
        newGroup.add(continueRadio);
        lastCountPanel.add(lastCountRadio);
        continueGroup.add(continueCountRadio);
        continueGroup.add(lastCountRadio);
        centerPanel.setBorder(emptyBorder);
        // Rows are added in display order: name, title, grid layout, counts, a separator, then the
        // new/continue choice, the file list and the two count choices.
        centerPanel.add(fileNamePanel);
        centerPanel.add(titlePanel);
        centerPanel.add(layoutPanel);
        centerPanel.add(countPanel);
        centerPanel.add(separator);
        centerPanel.add(listPanel);
        centerPanel.add(newDrillPanel);
        centerPanel.add(continuePanel);
        centerPanel.add(gridPanel);
        centerPanel.add(lastCountPanel);
        centerPanel.add(startPanel);
    }

    /**
     * Fills the grid combo with the names listed in the settings' layouts directory, then selects
     * the default one.
     */
    private void populateGridLayouts() {
        // cnt keeps the index to select. It stays 0 when no name starts with default, and if
        // several do the last one wins; for example, names a, default1, b, default2 select index
        // 3.
        int index, cnt = 0;

        // Add all items from directory.
        String[] items = FileUtil.listFiles(starter.getSettings().getLayoutsPath());

        // Add to combo box and find default grid.
        for (index = 0; index < items.length; index++) {
            // If this is the default grid then save the index.
            if (items[index].startsWith("default"))
                cnt = index;
            gridCombo.addItem(items[index]);
        }
        // Selecting a different index fires onGridLayoutChanged again, so chosenFile ends up
        // matching the default entry.
        gridCombo.setSelectedIndex(cnt);
    }

    /**
     * Shows the given names and sets the new/continue choice from them. An empty array forces a
     * new drill and disables continue. Any names select continue with the last-count option and
     * the last name selected; for example, three names select index 2.
     */
    private void setFileList(String[] fileNames) {
        fileList.setListData(fileNames);
        // setSelected(false) on a grouped button does not clear the group, so only the true call
        // of this pair changes anything and fires that button's handler.
        newDrillRadio.setSelected(fileNames.length == 0);
        continueRadio.setSelected(fileNames.length != 0);
        // This fires onLastCountSelected only when last-count was not already selected, and that
        // handler disables the start spinner.
        lastCountRadio.setSelected(true);
        continueRadio.setEnabled(fileNames.length != 0);

        // Select last file in list.
        if (fileNames.length > 0)
            fileList.setSelectedIndex(fileNames.length - 1);
    }

    /**
     * Lets the user pick a .grd file in the platform file dialog, starting in the layouts
     * directory, and stores the full path in chosenFile. Cancelling, a wrong suffix, or a path
     * FileUtil reports as missing all leave chosenFile as it was; the combo box does not change to
     * show the picked file.
     */
    private void chooseGridFile() {
        // Ask the user for a .grd file.
        FileDialog fileDlg = new FileDialog(parentFrame, "Select a 3D Grid Layout File:", FileDialog.LOAD);
        GridFileFilter filter = new GridFileFilter();
        fileDlg.setFilenameFilter(filter);
        fileDlg.setDirectory(starter.getSettings().getLayoutsPath());
        fileDlg.setVisible(true);
        String fileName = fileDlg.getFile();
        // getFile returns null when the user cancels the file dialog.
        if (fileName == null) return;

        // Verify extension.
        if (!filter.accept(null, fileName)) {
            // GridFileFilter ignores the directory argument, so passing null just tests the
            // suffix; a rejected name shows the filter's message and returns.
            JOptionPane.showMessageDialog(parentFrame, filter.getErrorMessage());
            return;
        }

        // Test that file exists.
        String path = fileDlg.getDirectory();
        if (!FileUtil.exists(path + fileName)) return;
        // The directory from the dialog is joined directly to the file name, as in the exists
        // check above.
        chosenFile = path + fileName;
    }

    /**
     * Enables Save only for a complete form: the file name counts only in production mode, the
     * title must be non-empty, and getMaxCount must commit to a positive number. New drill needs
     * nothing more, while continue also needs a selected row, and with neither radio selected Save
     * stays off. For example, in new-drill mode with title Opener and count 300 Save is on, and
     * clearing the title turns it off.
     */
    private void updateSaveEnabled() {
        // The file name is required only in production mode.
        boolean valid = (getFileName().length() > 0 | !productionMode);

        // Require that the title must be non empty.
        valid = valid && getDrillTitle().length() > 0;

        // Require a non-zero max count.
        valid = valid && getMaxCount() > 0;

        // If new drill then save enabled if is valid.
        boolean enabled = false;
        if (newDrillRadio.isSelected() && valid) enabled = true;

        // If a continuing form, then check that a file is selected.
        if (continueRadio.isSelected() && valid && getSelectedIndex() != -1) enabled = true;

        saveButton.setEnabled(enabled);
    }

    /**
     * A list selection change matters only for continue mode, so it just re-checks Save.
     */
    private void onFileListChanged(ListSelectionEvent evt) {
        updateSaveEnabled();
    }

    /**
     * Runs on both the deselect and the select event of a combo change. It reads the current item
     * each time, so the second call leaves chosenFile matching the new selection. It needs the
     * starter, so the combo must not change before the starter is set.
     */
    private void onGridLayoutChanged(ItemEvent evt) {
        chosenFile = starter.getSettings().getLayoutFile((String) gridCombo.getSelectedItem());
    }

    /**
     * Shared by the name, title and max count editors.
     */
    private void onTextChanged(KeyEvent evt) {
        updateSaveEnabled();
    }

    /**
     * Disables the file list and count controls and enables the grid combo and Browse. This method
     * and onContinueSelected each set the same seven widgets, so whichever runs last decides their
     * state.
     */
    private void onNewDrillSelected(ItemEvent evt) {
        fileList.setEnabled(false);
        lastCountRadio.setEnabled(false);
        continueCountRadio.setEnabled(false);
        startCountSpinner.setEnabled(false);
        gridCombo.setEnabled(true);
        browseButton.setEnabled(true);
        ofFileLabel.setEnabled(false);
        updateSaveEnabled();
    }

    /**
     * Enables the file list and count controls and disables the grid combo and Browse, the reverse
     * of onNewDrillSelected.
     */
    private void onContinueSelected(ItemEvent evt) {
        fileList.setEnabled(true);
        lastCountRadio.setEnabled(true);
        continueCountRadio.setEnabled(true);
        gridCombo.setEnabled(false);
        browseButton.setEnabled(false);
        startCountSpinner.setEnabled(true);
        ofFileLabel.setEnabled(true);
        updateSaveEnabled();
    }

    /**
     * Last-count needs no number, so the spinner is disabled; in this case getStartCount returns
     * -1 whatever the spinner shows.
     */
    private void onLastCountSelected(ItemEvent evt) {
        startCountSpinner.setEnabled(false);
    }

    /**
     * Also runs when this radio is deselected, but within the group the other radio's select event
     * follows and disables the spinner again.
     */
    private void onCountSelected(ItemEvent evt) {
        startCountSpinner.setEnabled(true);
    }

    /**
     * Browse changes only chosenFile; the other widgets and the Save state stay as they are.
     */
    private void onBrowse(ActionEvent evt) {
        chooseGridFile();
    }

    private void onCancel(ActionEvent evt) {
        // Flag not saved and hide the dialog.
        saved = false;
        // Hiding the modal dialog returns control to the show method, which then returns false.
        this.setVisible(false);
    }

    /**
     * Only in production mode is an existing drill package of that name rejected. The dialog then
     * stays open with saved still false.
     */
    private void onSave(ActionEvent evt) {
        // If in production mode, then test that a drill package with this name
        // does not already exist.
        if (productionMode) {
            // getFileName is trimmed, so, for example, a name typed with surrounding spaces as
            // Opener is checked as the path getDrillFile gives for Opener.3dz.
            if (new File(starter.getSettings().getDrillFile(getFileName() + ".3dz")).isFile()) {
                JOptionPane.showMessageDialog(parentFrame, "The file name [" + getFileName() + "] already exists.", "File Name Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Flag as saved and hide the dialog.
        saved = true;
        // Hiding returns control to the blocked show method, which then reads saved as true.
        this.setVisible(false);
    }

    /**
     * Commits any typed spinner text first, so the value reflects the editor and not only what the
     * arrows set. Text that cannot be committed, such as letters or a number outside 1 through
     * 4000, gives 0, which updateSaveEnabled treats as invalid.
     */
    public int getMaxCount() {
        try {
            maxCountSpinner.commitEdit();
        }
        catch (ParseException e) {
            return 0;
        }
        return maxCountModel.getNumber().intValue();
    }

    /**
     * Trimmed, so a name made only of spaces counts as empty in updateSaveEnabled.
     */
    public String getFileName() {
        return fileNameField.getText().trim();
    }

    /**
     * Not trimmed, unlike getFileName, so a title made only of spaces passes the non-empty check.
     */
    public String getDrillTitle() {
        return titleField.getText();
    }

    /**
     * Null when no row is selected, as with an empty list.
     */
    public String getSelectedFileName() {
        int index = getSelectedIndex();
        return index == -1 ? null : (String) fileList.getSelectedValue();
    }

    public int getSelectedIndex() {
        return fileList.getSelectedIndex();
    }

    /**
     * Meaningful after a show method returns; it is false until Save passes onSave's checks.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Reads the radio directly, so it reflects the last choice even after the dialog is hidden.
     */
    public boolean isContinueSelected() {
        return continueRadio.isSelected();
    }

    /**
     * Returns -1 when last-count is chosen; otherwise it commits the spinner text and returns its
     * value. Text that cannot be committed, such as a number above 5000, returns 0, which is also
     * the lowest valid start count.
     */
    public int getStartCount() {
        if (lastCountRadio.isSelected()) return -1;
        try {
            startCountSpinner.commitEdit();
        }
        catch (ParseException e) {
            return 0;
        }
        return startCountModel.getNumber().intValue();
    }

    /**
     * Null unless a grid combo change or a successful browse has set it.
     */
    public String getChosenFile() {
        return chosenFile;
    }

    /**
     * Blocks until the dialog is hidden, given the modal constructor. It returns true only if Save
     * was pressed. Production mode requires a file name and runs the existing-file check.
     */
    public boolean showProductionDialog(String filesInShow[]) {
        // Set the production mode flag.
        productionMode = true;

        // Make the file name panel visible.
        fileNamePanel.setVisible(true);

        // Set form title.
        setTitle("New 3D Drill File for Production");
        // The text is restored because showNewDrillDialog changes it to Okay on the same instance.
        saveButton.setText("Save");
        // Cleared before showing so that closing the window returns false.
        saved = false;

        // Show list of files in the show already.
        setFileList(filesInShow);

        // Show the form.
        setVisible(true);
        // Reached only after the dialog is hidden. productionMode was set before setFileList ran,
        // so the Save check that setFileList triggers already used the production rules.
        return saved;
    }

    /**
     * Shows the dialog for a non-production drill, hiding the file name row so no name is
     * required, and offers the given file as the only one to continue from. A null name or
     * Untitled in any letter case gives an empty list, so only a new drill can be chosen.
     */
    public boolean showNewDrillDialog(String fileName) {
        // Set the production mode flag.
        productionMode = false;

        // Set form title.
        setTitle("New 3D Drill File");

        // Make the file name panel invisible.
        fileNamePanel.setVisible(false);

        // List the given file, unless none or untitled.
        if (fileName == null)
            setFileList(new String[0]);
        else if (fileName.equalsIgnoreCase("Untitled"))
            setFileList(new String[0]);
        else
            setFileList(new String[]{fileName});

        // Okay replaces Save here; showProductionDialog sets it back.
        saveButton.setText("Okay");
        saved = false;

        setVisible(true);
        // True only if Okay was pressed, since onSave skips the existing-file check outside
        // production mode.
        return saved;
    }

    /**
     * Accepts names ending in .grd in any letter case, for example Field.GRD, and rejects null;
     * the directory argument is never used.
     */
    private class GridFileFilter implements FilenameFilter {
        public boolean accept(File directory, String name) {
            if (name == null) return false;
            return (name.toLowerCase()).endsWith(".grd");
        }

        /**
         * Shown by chooseGridFile when the picked name fails accept.
         */
        public String getErrorMessage() {
            return "The file must be a 3D Grid Layout file with a suffix of 'grd'.";
        }
    }
}
