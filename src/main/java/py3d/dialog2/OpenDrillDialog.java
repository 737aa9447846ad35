/*
 * A modal dialog that lets the user pick a 3D data file, either from a directory listing or from
 * the drills inside an opened Production. refreshList rebuilds the list from the stored "Drill"
 * recent path, or from the open production's file names. The navigation handlers change that
 * recent path, or the production and dirField, and then call refreshList. Selecting a row fills
 * fileNameField, and Open either navigates further or sets accepted and hides the dialog. The
 * caller then reads isAccepted, getSelectedPath and getProduction. The production field and the
 * texts of dirField and fileNameField are the shared state all handlers read and write.
 */
package py3d.dialog2;

import app.filemanager.ui.OnlineFileManagerDialog;
import app.license.FileUtil;
import app.license.UiUtils;
import app.layout.Production;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

public class OpenDrillDialog extends JDialog {

    /**
     * Set true only when onOpen accepts a file. It is set false by onCancel and read through
     * isAccepted once the dialog is hidden.
     */
    boolean accepted = false;
    private ProgramStarter context;
    private ImageIcon folderIcon;
    private ImageIcon docIcon;
    private ImageIcon archiveIcon;
    private ImageIcon productionIcon;
    private ImageIcon upFolderIcon;
    /**
     * Added as the first list row to act as a navigation entry. onOpen matches it exactly, and the
     * renderer matches it by prefix to give it the up-folder icon.
     */
    private String upLabel = "Go Up One Directory";
    /**
     * Non-null while the user browses inside a production. It switches refreshList and
     * getSelectedPath from directory mode to production mode. Every navigation handler except
     * onOnline sets it back to null.
     */
    private Production production = null;
    private JPanel mainPanel = new JPanel();
    private JScrollPane listScroll = new JScrollPane();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private AntialiasedButton openButton = new AntialiasedButton();
    private AntialiasedButton onlineButton = new AntialiasedButton();
    /**
     * Holds only Strings, because onSelectionChanged casts the selected value to String.
     */
    private DefaultListModel listModel = new DefaultListModel();
    private JList fileList = new JList();
    private Frame owner;
    private AntialiasedButton browseButton = new AntialiasedButton();
    private JTextField dirField = new JTextField();
    private TypingLabel drillsInLabel = new TypingLabel();
    private TypingLabel fileNameLabel = new TypingLabel();
    private JTextField fileNameField = new JTextField();
    private AntialiasedButton drillsDirButton = new AntialiasedButton();
    private JPanel sidePanel = new JPanel();
    private AntialiasedButton backupsDirButton = new AntialiasedButton();
    private TypingLabel infoLabel = new TypingLabel();
    private AntialiasedButton upButton = new AntialiasedButton();
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout northLayout = new BorderLayout();
    private AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
    private JPanel fieldsPanel = new JPanel();
    private AlignedFlowLayout fieldsLayout = new AlignedFlowLayout();
    private JPanel centerPanel = new JPanel();
    private JPanel topPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private BorderLayout centerLayout = new BorderLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private ColumnLayout topLayout = new ColumnLayout();
    private Border topBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
    /**
     * initComponents replaces this with a compound border that puts a lowered bevel outside these
     * same insets.
     */
    private Border bottomBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);
    private AlignedFlowLayout sideLayout = new AlignedFlowLayout();
    private WrappedTextArea hintArea = new WrappedTextArea();
    private JPanel listPanel = new JPanel();
    private BorderLayout listLayout = new BorderLayout();
    private JPanel filterPanel = new JPanel();
    private TypingLabel showLabel = new TypingLabel();
    private AntialiasedRadioButton allTypesCheck = new AntialiasedRadioButton();
    private AntialiasedRadioButton productionsCheck = new AntialiasedRadioButton();
    private ColumnLayout filterLayout = new ColumnLayout();
    private ButtonGroup filterGroup = new ButtonGroup();
    private Border buttonBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private JPanel checkPanel = new JPanel();
    private ColumnLayout checkLayout = new ColumnLayout();
    private JPanel spacer = new JPanel();
    private Border infoBorder = BorderFactory.createEmptyBorder(0, 65, 0, 0);

    /**
     * Any exception from building the components is printed and swallowed, so the dialog still
     * exists even if it is only partly built.
     */
    public OpenDrillDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            initComponents();
            UiUtils.centerDialogOnFrame(owner, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the widgets only. context, owner and the icons stay unset here.
     */
    public OpenDrillDialog() {
        this(null, "", false);
    }

    /**
     * The main constructor. With allTypes true the user may switch between the two filters; with
     * false the dialog is locked to productions only.
     */
    public OpenDrillDialog(Frame owner, ProgramStarter context, boolean allTypes) {
        this(owner, "Open a Drill File", true);
        // context must be assigned before the radio buttons are selected below, because their item
        // listeners call refreshList, which reads context.
        this.context = context;
        this.owner = owner;

        // The icons are loaded once here and read by the list renderer for every cell it paints.
        folderIcon = new ImageIcon(context.getSettings().getImageFile("folder.png"));
        docIcon = new ImageIcon(context.getSettings().getImageFile("doc.png"));
        archiveIcon = new ImageIcon(context.getSettings().getImageFile("archive.png"));
        productionIcon = new ImageIcon(context.getSettings().getImageFile("production.png"));
        upFolderIcon = new ImageIcon(context.getSettings().getImageFile("upFolder.png"));

        // The filter choice can only be changed when all types are allowed.
        allTypesCheck.setSelected(allTypes);
        productionsCheck.setSelected(!allTypes);
        allTypesCheck.setEnabled(allTypes);
        productionsCheck.setEnabled(allTypes);

        // The renderer keeps a reference to this dialog and reads its icons, dirField and upLabel.
        fileList.setCellRenderer(new DrillListCellRenderer(this));
        refreshList();

        mainPanel.setBackground(context.getDialogs().getBaseColor());
        southPanel.setBackground(context.getDialogs().getDarkColor());
        sidePanel.setBackground(context.getDialogs().getDarkColor());

        UiUtils.bindDialogButtons(this.getRootPane(), openButton, cancelButton);
    }

    /**
     * Builds the widget tree. The top row holds the directory field and Browse. The center holds
     * the list, with navigation buttons on the east and filter radio buttons below it. The bottom
     * row holds the file name, a type label, and Open and Cancel. Each listener is wired to a
     * private handler.
     */
    private void initComponents() throws Exception {
        // This must run before southPanel.setBorder further down, so that the compound border is
        // the one installed.
        bottomBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
                new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(0, 10, 10, 10));
        hintArea.setBorder(null);

        this.setSize(new Dimension(500, 500));
        mainPanel.setLayout(southLayout);
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setOpaque(false);
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        // Open stays disabled until onSelectionChanged sees a selected row.
        openButton.setEnabled(false);
        openButton.setFont(new java.awt.Font("Dialog", 0, 11));
        openButton.setOpaque(false);
        openButton.setDefaultCapable(true);
        openButton.setFocusPainted(false);
        openButton.setText("Open");
        openButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onOpen(e);
            }
        });
        onlineButton.setFont(new java.awt.Font("Dialog", 0, 11));
        onlineButton.setOpaque(false);
        onlineButton.setFocusPainted(false);
        onlineButton.setText("Get a 3D File Online");
        onlineButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onOnline(e);
            }
        });
        browseButton.setFont(new java.awt.Font("Dialog", 0, 10));
        browseButton.setOpaque(false);
        browseButton.setFocusPainted(false);
        browseButton.setText("Browse...");
        browseButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onBrowse(e);
            }
        });
        drillsInLabel.setFont(new java.awt.Font("Dialog", 1, 11));
        drillsInLabel.setText("Drill files in:  ");
        fileNameLabel.setFont(new java.awt.Font("Dialog", 1, 11));
        fileNameLabel.setText("File name:  ");
        dirField.setFont(new java.awt.Font("Dialog", 0, 11));
        // Read-only. Only refreshList and the navigation handlers write the directory shown here.
        dirField.setEditable(false);
        fileNameField.setFont(new java.awt.Font("Dialog", 0, 11));
        // Read-only. Filled by list selection or by Browse, and read by onOpen and
        // getSelectedPath.
        fileNameField.setEditable(false);
        drillsDirButton.setFont(new java.awt.Font("Dialog", 0, 11));
        drillsDirButton.setOpaque(false);
        drillsDirButton.setFocusPainted(false);
        drillsDirButton.setText("Go To Drills Directory");
        drillsDirButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onDrillsDir(e);
            }
        });
        sidePanel.setBackground(Color.lightGray);
        sidePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        sidePanel.setPreferredSize(new Dimension(175, 135));
        sidePanel.setLayout(sideLayout);
        backupsDirButton.setFont(new java.awt.Font("Dialog", 0, 11));
        backupsDirButton.setOpaque(false);
        backupsDirButton.setFocusPainted(false);
        backupsDirButton.setText("Go To Backups Directory");
        backupsDirButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onBackupsDir(e);
            }
        });
        infoLabel.setFont(new java.awt.Font("Dialog", 2, 11));
        infoLabel.setBorder(infoBorder);
        infoLabel.setText(" ");
        fileList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        fileList.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                onListClick(e);
            }
        });
        // Each time the window is activated the list is rebuilt from the current recent path, or
        // from the current production.
        this.addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowActivated(WindowEvent e) {
                onActivated(e);
            }
        });
        upButton.setFont(new java.awt.Font("Dialog", 0, 11));
        upButton.setOpaque(false);
        upButton.setFocusPainted(false);
        upButton.setText("Go Up One Directory");
        upButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onUpFolder(e);
            }
        });
        southPanel.setLayout(northLayout);
        buttonPanel.setLayout(buttonLayout);
        fieldsPanel.setLayout(fieldsLayout);
        centerPanel.setLayout(centerLayout);
        centerPanel.setBorder(outerBorder);
        centerPanel.setOpaque(false);
        topPanel.setLayout(topLayout);
        topPanel.setBorder(topBorder);
        topPanel.setOpaque(false);
        southPanel.setBorder(bottomBorder);
        southPanel.setPreferredSize(new Dimension(500, 80));
        hintArea.setFont(new java.awt.Font("Dialog", 0, 9));
        hintArea.setOpaque(false);
        hintArea.setEditable(false);
        hintArea.setText("Click this button to download drill or production files from an online account.");
        hintArea.setLineWrap(true);
        hintArea.setWrapStyleWord(true);
        buttonLayout.setAlignment(2);
        buttonLayout.setHgap(0);
        buttonLayout.setVgap(0);
        sideLayout.setVgap(10);
        listPanel.setLayout(listLayout);
        listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        listPanel.setOpaque(false);
        showLabel.setFont(new java.awt.Font("Dialog", 1, 11));
        showLabel.setText("Show:  ");
        allTypesCheck.setFont(new java.awt.Font("Dialog", 1, 11));
        allTypesCheck.setOpaque(false);
        allTypesCheck.setFocusPainted(false);
        allTypesCheck.setText("All 3D Data File Types ");
        allTypesCheck.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                onAllTypesToggled(e);
            }
        });
        productionsCheck.setFont(new java.awt.Font("Dialog", 1, 11));
        productionsCheck.setOpaque(false);
        productionsCheck.setFocusPainted(false);
        productionsCheck.setText("Only 3D Productions");
        productionsCheck.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                onProductionsToggled(e);
            }
        });
        filterPanel.setLayout(filterLayout);
        fieldsLayout.setAlignment(2);
        fieldsLayout.setHgap(0);
        fieldsLayout.setVgap(0);
        buttonPanel.setBorder(buttonBorder);
        buttonPanel.setOpaque(false);
        checkPanel.setLayout(checkLayout);
        spacer.setMinimumSize(new Dimension(5, 5));
        spacer.setOpaque(false);
        spacer.setPreferredSize(new Dimension(5, 5));
        filterPanel.setOpaque(false);
        fieldsPanel.setOpaque(false);
        checkPanel.setOpaque(false);
        this.getContentPane().add(mainPanel);
        topPanel.add(drillsInLabel, null);
        topPanel.add(dirField, null);
        topPanel.add(browseButton, null);
        buttonPanel.add(openButton, null);
        buttonPanel.add(spacer, null);
        buttonPanel.add(cancelButton, null);
        southPanel.add(fieldsPanel, BorderLayout.CENTER);
        checkPanel.add(fileNameLabel, null);
        checkPanel.add(fileNameField, null);
        fieldsPanel.add(checkPanel, null);
        fieldsPanel.add(infoLabel, null);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        centerPanel.add(sidePanel, BorderLayout.EAST);
        sidePanel.add(onlineButton, null);
        sidePanel.add(hintArea, null);
        sidePanel.add(drillsDirButton, null);
        sidePanel.add(backupsDirButton, null);
        sidePanel.add(upButton, null);
        listPanel.add(listScroll, BorderLayout.CENTER);
        centerPanel.add(listPanel, BorderLayout.CENTER);
        centerPanel.add(filterPanel, BorderLayout.SOUTH);
        filterPanel.add(showLabel, null);
        filterPanel.add(allTypesCheck, null);
        filterPanel.add(productionsCheck, null);
        fileList.setModel(listModel);
        listScroll.getViewport().setView(fileList);
        // Grouping makes the two radio buttons mutually exclusive. A change therefore fires item
        // events on both buttons, and each event rebuilds the list.
        filterGroup.add(allTypesCheck);
        filterGroup.add(productionsCheck);
    }

    /**
     * In production mode the list is the up row followed by each drill name. In directory mode it
     * is filtered file names plus subdirectories. Clearing the model also drops the current
     * selection.
     */
    private void refreshList() {
        // Inside an opened production, list its drills instead of the directory.
        if (production != null) {
            String[] names = production.getFileNames();
            listModel.clear();
            listModel.addElement(upLabel);

            for (int i = 0; i < names.length; i++)
                listModel.addElement(names[i]);

            upButton.setEnabled(true);
            drillsDirButton.setEnabled(true);
            // dirField holds the production's path with a separator appended by openProduction, so
            // its base name is used to name the production.
            setTitle("Open a Drill in Production \"" + FileUtil.toBaseName(dirField.getText()) + "\".");
            return;
        }

        infoLabel.setText(" ");
        // The directory comes from the stored "Drill" recent path, and the settings' drills path
        // is passed as the fallback argument.
        String dir = context.getAuthorization().getRecentPath("Drill", context.getSettings().getDrillsPath());
        dirField.setText(dir);
        listModel.clear();
        String[] files = FileUtil.listFiles(dir);
        // Up and Go To Drills Directory are disabled only at the drills path itself, compared
        // ignoring case. For example, "c:\drills\" and "C:\Drills\" count as the same, so no up
        // row is added there.
        upButton.setEnabled(dir.compareToIgnoreCase(context.getSettings().getDrillsPath()) != 0);
        drillsDirButton.setEnabled(upButton.isEnabled());

        if (productionsCheck.isSelected())
            setTitle("Open a 3D Production.");
        else
            setTitle("Open a 3D data file.");

        if (upButton.isEnabled())
            listModel.addElement(upLabel);

        for (int i = 0; i < files.length; i++) {
            // Extensions are tested on a lower-cased copy, but the name is listed as it appears on
            // disk.
            String lowerName = files[i].toLowerCase();

            // With all types selected, .3dj, .3dz and .prod files are listed; otherwise only .prod
            // files are.
            if (allTypesCheck.isSelected()) {
                if (FileUtil.hasExtension(lowerName, ".3dj"))
                    listModel.addElement(files[i]);

                if (FileUtil.hasExtension(lowerName, ".3dz"))
                    listModel.addElement(files[i]);

                if (FileUtil.hasExtension(lowerName, ".prod"))
                    listModel.addElement(files[i]);
            } else if (FileUtil.hasExtension(lowerName, ".prod"))
                listModel.addElement(files[i]);

            // Directories are listed whatever the filter. The path is built by plain
            // concatenation, so dir is expected to end with a separator, as the paths set by
            // onOpen and onUpFolder do.
            if (FileUtil.isDirectory(dir + files[i]))
                listModel.addElement(files[i]);
        }
    }

    /**
     * Opens the native file dialog at the recent path. It returns only the chosen file name,
     * without its directory, or null when the dialog is cancelled, the name is rejected, or the
     * file does not exist. On success the chosen directory becomes the new recent path.
     */
    private String browseForFile() {
        FileDialog dialog = new FileDialog(owner, "Open 3D Data File:", FileDialog.LOAD);
        DrillFileFilter filter = new DrillFileFilter();

        dialog.setFilenameFilter(filter);
        dialog.setDirectory(context.getAuthorization().getRecentPath("Drill", context.getSettings().getDrillsPath()));
        dialog.setVisible(true);

        String file = dialog.getFile();

        if (file == null)
            return null;

        // The name is checked again with the same filter, because the native dialog may not apply
        // it.
        if (!filter.accept(null, file)) {
            JOptionPane.showMessageDialog(owner, filter.getFilterMessage());
            return null;
        }

        String directory = dialog.getDirectory();

        // A production is opened right away, which switches the list to production mode. If
        // opening fails, production is null again and the method goes on to the existence check.
        if (FileUtil.hasExtension(file, ".prod"))
            openProduction(directory + file);

        if (!FileUtil.exists(directory + file))
            return null;

        // A plain file leaves any open production, so the list shows the folder it came from.
        if (!FileUtil.hasExtension(file, ".prod"))
            production = null;

        // Storing the directory makes the next refreshList in directory mode list the folder the
        // file came from.
        context.getAuthorization().setRecentPath("Drill", directory);
        return file;
    }

    /**
     * A case-insensitive prefix test of the full selected path against the backup path. For
     * example, backup "C:\Backups\" and selected "c:\backups\show.3dj" gives true.
     */
    private boolean isInBackupFolder() {
        String path = getSelectedPath();
        String backup = context.getAuthorization().getBackupPath();
        return path.toLowerCase().startsWith(backup.toLowerCase());
    }

    /**
     * Loads the production from the path, using the settings' temp path as the second argument. On
     * success dirField becomes the production path plus a separator and the list shows its
     * entries. On failure an error box is shown, production is cleared and false is returned.
     */
    private boolean openProduction(String path) {
        try {
            production = new Production(path, context.getSettings().getTempPath());
            production.load((TypingLabel) null, false);
            dirField.setText(path + File.separator);
            refreshList();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(owner, "Unable to open production.", "File Read Error", JOptionPane.ERROR_MESSAGE);
            production = null;
        }

        return false;
    }

    private void onOnline(ActionEvent e) {
        // When the online file manager dialog returns, the recent path is reset to the drills path
        // and the list is rebuilt. production is not cleared here.
        new OnlineFileManagerDialog(owner, context.getEngine()).setVisible(true);
        context.getAuthorization().setRecentPath("Drill", context.getSettings().getDrillsPath());
        refreshList();
    }

    /**
     * Shows the chosen name and tries to select it in the rebuilt list. A null result leaves the
     * field empty, so no row matches.
     */
    private void onBrowse(ActionEvent e) {
        fileNameField.setText(browseForFile());
        refreshList();
        fileList.setSelectedValue(fileNameField.getText(), true);
    }

    /**
     * The dialog is hidden rather than disposed. Clearing production makes hasProduction false
     * after a cancel.
     */
    private void onCancel(ActionEvent e) {
        production = null;
        accepted = false;
        setVisible(false);
    }

    /**
     * The order of tests matters: the up row first, then productions, then directories, and only
     * then acceptance. Each of the first three navigates and returns without accepting.
     */
    private void onOpen(ActionEvent e) {
        String text = fileNameField.getText();

        // doClick runs onUpFolder. Inside a production with dirField "C:\Drills\Show.prod\", File
        // drops the trailing separator and the parent is "C:\Drills", so the list returns to
        // "C:\Drills\".
        if (text.compareTo(upLabel) == 0) {
            production = null;
            upButton.doClick();
            return;
        }

        if (FileUtil.hasExtension(text, ".prod")) {
            openProduction(dirField.getText() + text);
            return;
        }

        // Descend into a plain directory.
        if (!FileUtil.hasExtension(text, ".pkg") && FileUtil.isDirectory(dirField.getText() + text)) {
            production = null;
            dirField.setText(dirField.getText() + text + File.separator);
            context.getAuthorization().setRecentPath("Drill", dirField.getText());
            refreshList();
            return;
        }

        // Accepting from the backup folder shows a warning and drops any production.
        // getSelectedPath then returns dirField text plus the file name.
        if (isInBackupFolder()) {
            production = null;
            JOptionPane.showMessageDialog(owner, "Warning: You are opening a file that is in your backup folder.  \nYou should choose Save As, and save the drill to a different location.");
        }

        // The dialog is hidden but not disposed, so the caller can still read isAccepted and
        // getSelectedPath.
        accepted = true;
        setVisible(false);
    }

    private void onBackupsDir(ActionEvent e) {
        production = null;
        context.getAuthorization().setRecentPath("Drill", context.getAuthorization().getBackupPath());
        refreshList();
    }

    /**
     * Moves to the parent of dirField's path and stores it with a trailing separator. At a root,
     * getParent is null and nothing changes.
     */
    private void onUpFolder(ActionEvent e) {
        production = null;
        String text = dirField.getText();
        File file = new File(text);
        String parent = file.getParent();

        if (parent != null) {
            context.getAuthorization().setRecentPath("Drill", parent + File.separator);
            refreshList();
        }
    }

    /**
     * Leaves any production and shows the configured drills directory.
     */
    private void onDrillsDir(ActionEvent e) {
        production = null;
        context.getAuthorization().setRecentPath("Drill", context.getSettings().getDrillsPath());
        refreshList();
    }

    /**
     * Also called with a null event by a double click; the event is never read. The info label
     * names the type by extension and falls back to a directory check.
     */
    private void onSelectionChanged(ListSelectionEvent e) {
        openButton.setEnabled(fileList.getSelectedIndex() > -1);

        if (openButton.isEnabled()) {
            String selectedValue = (String) fileList.getSelectedValue();
            fileNameField.setText(selectedValue);

            if (FileUtil.hasExtension(selectedValue, ".3dj"))
                infoLabel.setText("3D Drill (v.1)");
            else if (FileUtil.hasExtension(selectedValue, ".3dz"))
                infoLabel.setText("3D Drill Package");
            else if (FileUtil.hasExtension(selectedValue, ".prod"))
                infoLabel.setText("3D Production");
            else if (FileUtil.isDirectory(dirField.getText() + selectedValue))
                infoLabel.setText("Directory");
            else
                infoLabel.setText(" ");
        } else
            infoLabel.setText(" ");
    }

    /**
     * A double click repeats the selection handling and then presses Open. On a directory,
     * production or up row this navigates instead of accepting.
     */
    private void onListClick(MouseEvent e) {
        if (e.getClickCount() == 2) {
            onSelectionChanged((ListSelectionEvent) null);

            if (openButton.isEnabled())
                openButton.doClick();
        }
    }

    private void onAllTypesToggled(ItemEvent e) {
        // refreshList sets the title again from the current mode and filter, so the title that
        // stays is the one refreshList picks.
        setTitle("Open a 3D Drill or 3D Drill Package file.");
        refreshList();
    }

    private void onProductionsToggled(ItemEvent e) {
        setTitle("Open a 3D Production file.");
        refreshList();
    }

    private void onActivated(WindowEvent e) {
        refreshList();
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * In production mode this is the entry path of the selected name inside the production.
     * Otherwise it is dirField text plus the file name, which relies on dirField ending with a
     * separator.
     */
    public String getSelectedPath() {
        if (production != null)
            return production.getEntryPath(production.indexOf(fileNameField.getText()));
        else
            return dirField.getText() + fileNameField.getText();
    }

    public boolean hasProduction() {
        if (getProduction() != null)
            return true;

        return false;
    }

    public Production getProduction() {
        return production;
    }

    /**
     * The directory argument is ignored, and a null name is always rejected. The same instance is
     * used by the native dialog and by the recheck in browseForFile.
     */
    private class DrillFileFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            if (name == null)
                return false;

            if (productionsCheck.isSelected())
                return FileUtil.hasExtension(name, ".prod");
            else
                return FileUtil.hasExtension(name, ".3dj") | FileUtil.hasExtension(name, ".3dz") | FileUtil.hasExtension(name, ".prod");
        }

        public String getFilterMessage() {
            if (productionsCheck.isSelected())
                return "The file must be a 3D Production file (.prod).";
            else
                return "The file must be a 3D Drill file (.3dj) or 3D Drill Package (.3dz).";
        }
    }

    /**
     * A static nested class that reaches the dialog's private fields through the reference it
     * holds.
     */
    static class DrillListCellRenderer extends DefaultListCellRenderer {
        final OpenDrillDialog dialog;

        DrillListCellRenderer(OpenDrillDialog dialog) {
            this.dialog = dialog;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
            // The superclass call sets the text and the selection colours. The checks below only
            // choose the icon.
            super.getListCellRendererComponent(list, value, index, selected, hasFocus);
            String text = value.toString();

            // Later checks take precedence over earlier ones.
            if (text.toLowerCase().endsWith(".3dj"))
                setIcon(dialog.docIcon);

            if (text.toLowerCase().endsWith(".3dz"))
                setIcon(dialog.archiveIcon);

            if (text.toLowerCase().endsWith(".prod"))
                setIcon(dialog.productionIcon);

            // Runs a file-system directory check for every cell painted.
            if (FileUtil.isDirectory(dialog.dirField.getText() + text))
                setIcon(dialog.folderIcon);

            if (text.startsWith(dialog.upLabel))
                setIcon(dialog.upFolderIcon);

            return this;
        }
    }
}
