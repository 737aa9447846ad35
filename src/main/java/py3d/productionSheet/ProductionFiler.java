/*
 * Runs a modal dialog that exports the rows of a production-sheet JTable to a delimited text file,
 * or imports such a file back into the drill's timeline sheet. showImportDialog or
 * showExportDialog sets the mode and blocks until Save or Cancel hides the dialog, after which the
 * caller reads isConfirmed. The file list, folder field and navigation buttons browse txt files
 * and folders under a path remembered as the recent path "ProductionSheets", and refreshFileList
 * rereads that path after each move. The field separator comes from the combo box and is persisted
 * when a file is saved. escapeField and splitFields apply it with a quoting rule so that exported
 * text reads back whole.
 */
package py3d.productionSheet;

import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.SheetModel;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the dialog's widgets as final fields that initComponents lays out once. Only the
 * constructor taking a ProgramStarter sets appContext, table and drill, which the file list, the
 * separator setting and import and export all need.
 */
public class ProductionFiler extends JDialog {
  /**
   * Fallback passed to getSavingString when no ExportFieldSeparator value is stored, so a first
   * run starts on Tab.
   */
  private String separatorSetting = "TAB";

  /**
   * Text of the Other separator, set from a stored value or from the input prompt.
   * currentSeparator returns it while index 2 is selected.
   */
  private String customSeparator = "";

  // Default import/export column indices
  private final int SUBSET_COLUMN = 1, COUNT_COLUMN = 2,
      COUNT_INDEX = 2, SUBSET_INDEX = 1, MEASURES_COLUMN = 4,

      TITLE_COLUMN = 5, NOTE1_COLUMN = 6, NOTE2_COLUMN = 7,
      NOTE3_COLUMN = 8, NOTE4_COLUMN = 9, NOTE5_COLUMN = 10;

  /**
   * Set only by the three-argument constructor; every file, setting and import path reads through
   * it.
   */
  private ProgramStarter appContext;

  private Frame parentFrame;

  /**
   * Becomes true only once Save reaches the import or export step; Cancel resets it to false.
   */
  private boolean confirmed = false;

  private ImageIcon folderIcon, fileIcon, upIcon;

  /**
   * Shown as the first list entry and on the up button; onSave and the renderer recognise that
   * entry by this exact text.
   */
  private static final String UP_ONE_DIRECTORY_LABEL = "Go Up One Directory";
  /**
   * Source rows for export, read through the column constants above. Each row must hold an Integer
   * count, a Boolean subset and String text cells.
   */
  private JTable table;

  /**
   * Supplies the timeline SheetModel that import clears, refills and sets back.
   */
  private DrillDocument drill;

  /**
   * Set by setMode before the dialog is shown. onBrowse uses the export chooser only for 2, and
   * onSave neither reads nor writes a file for 0.
   */
  private int mode = 0; // 0=undefined, 1=import, 2=export

  /**
   * Spaces that escapeField writes in place of each tab; computeTabIndent fills it.
   */
  private String tabIndent = "";

  private final JPanel mainPanel = new JPanel();

  private final JScrollPane listScroll = new JScrollPane();

  private final JList fileList = new JList();

  private final AntialiasedButton cancelButton = new AntialiasedButton();

  private final AntialiasedButton saveButton = new AntialiasedButton();

  private final AntialiasedButton browseButton = new AntialiasedButton();

  private final JTextField folderField = new JTextField();

  private final TypingLabel folderLabel = new TypingLabel();

  private final TypingLabel fileNameLabel = new TypingLabel();

  private final JTextField fileNameField = new JTextField();

  private final AntialiasedButton gotoSheetsButton = new AntialiasedButton();

  private final JPanel optionsPanel = new JPanel();

  private final TypingLabel optionsLabel = new TypingLabel();

  private final JPanel navPanel = new JPanel();

  private final AntialiasedButton upButton = new AntialiasedButton();

  private final JPanel southPanel = new JPanel();

  private final JPanel buttonPanel = new JPanel();

  private final BorderLayout southLayout = new BorderLayout();

  private final AlignedFlowLayout buttonLayout = new AlignedFlowLayout();

  private final JPanel fileNamePanel = new JPanel();

  private final AlignedFlowLayout fileNameLayout = new AlignedFlowLayout();

  private final JPanel centerPanel = new JPanel();

  private final BorderLayout centerLayout = new BorderLayout();

  private final JPanel listPanel = new JPanel();

  private final BorderLayout listLayout = new BorderLayout();

  private final JPanel northPanel = new JPanel();

  private final ColumnLayout northLayout = new ColumnLayout();

  private final BorderLayout topLayout = new BorderLayout();

  private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();

  private final Border northBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);

  private final Border listBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

  private final Border southBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);

  private final AlignedFlowLayout navLayout = new AlignedFlowLayout();

  private final JPanel separatorRow = new JPanel();

  private final JPanel listNavPanel = new JPanel();

  private final BorderLayout listNavLayout = new BorderLayout();

  private final JPanel defaultPanel = new JPanel();

  private final JButton defaultButton = new JButton();

  private final JComboBox separatorCombo = new JComboBox();

  private final JTextField customSeparatorField = new JTextField();

  private final JLabel separatorLabel = new JLabel();

  private final JPanel spacerPanel = new JPanel();

  /**
   * Standalone launch through the no-argument constructor, which never sets appContext, so the
   * file list and the separator combo stay empty.
   */
  public static void main(String[] args) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        try {
          ProductionFiler frame = new ProductionFiler();
          frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
              System.exit(0);
            }
          });
          frame.setVisible(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /** @param owner Frame from which the dialog is displayed */

  public ProductionFiler(Frame owner) {
    // Modal, so setVisible(true) in the show methods blocks until Save or Cancel hides the dialog.
    super(owner, true);
    // initComponents then resizes the dialog to 500 by 525, so only the 100,100 position from this
    // call stays in effect.
    setBounds(100, 100, 500, 375);
    try {
      initComponents();
    } catch (Throwable ex) {
      // Layout errors are printed and swallowed, so construction still returns.
      ex.printStackTrace();
    }
  }

  public ProductionFiler() {
    this(new Frame());
  }

  public ProductionFiler(ProgramStarter appContext, JTable table,
      DrillDocument drill) {
    // Runs initComponents first, so every widget exists before the lines below configure it.
    this(appContext.getDialogs().getFrame());
    UiUtils.centerDialogOnFrame(appContext.getDialogs().getFrame(), this);
    UiUtils.bindDialogButtons(getRootPane(), saveButton, cancelButton);
    // appContext, table and drill must be set before refreshFileList and initSeparatorCombo run,
    // because both read appContext at once.
    this.appContext = appContext;
    this.table = table;
    this.drill = drill;

    parentFrame = appContext.getDialogs().getFrame();
    folderIcon = new ImageIcon(appContext.getSettings().getImageFile("folder.png"));
    fileIcon = new ImageIcon(appContext.getSettings().getImageFile("doc.png"));
    upIcon = new ImageIcon(appContext.getSettings().getImageFile("upFolder.png"));

    mainPanel.setBackground(appContext.getDialogs().getBaseColor());
    centerPanel.setBackground(appContext.getDialogs().getDarkColor());

    // The renderer reads folderField and the icons through this dialog, so the icons are loaded
    // above before the list is first filled.
    fileList.setCellRenderer(new FileListRenderer(this));
    refreshFileList();
    initSeparatorCombo();

    computeTabIndent();
  }

  private void initComponents() throws Exception {
    setSize(new Dimension(500, 525));
    mainPanel.setLayout(topLayout);
    cancelButton.setFont(new Font("Dialog", 0, 11));
    cancelButton.setFocusPainted(false);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    // Stays disabled until a list selection, a keystroke in the name field or a browse result
    // enables it.
    saveButton.setEnabled(false);
    saveButton.setFont(new Font("Dialog", 0, 11));
    saveButton.setFocusPainted(false);
    saveButton.setText("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSave(e);
      }
    });

    // Single selection keeps getSelectedValue pointing at the one entry that is copied into the
    // name field.
    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fileList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        handleMouseClick(e);
      }
    });
    fileList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        onFileSelected(e);
      }
    });
    browseButton.setFont(new java.awt.Font("Dialog", 0, 10));
    browseButton.setFocusPainted(false);
    browseButton.setText("Browse...");
    browseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onBrowse(e);
      }
    });
    folderLabel.setFont(new java.awt.Font("Default", 0, 11));
    folderLabel.setText("Export files in:  ");
    fileNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    fileNameLabel.setText("Export file name:");
    folderField.setFont(new java.awt.Font("Dialog", 0, 11));
    folderField.setEditable(false);
    gotoSheetsButton.setFont(new java.awt.Font("Dialog", 0, 10));
    gotoSheetsButton.setFocusPainted(false);
    gotoSheetsButton.setText("Go To Production Sheets");
    gotoSheetsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onGoToSheets(e);
      }
    });
    optionsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    optionsPanel.setOpaque(false);
    optionsPanel.setLayout(optionsLayout);

    fileNameField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        handleKeyReleased(e);
      }
    });
    optionsLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    optionsLabel.setHorizontalAlignment(SwingConstants.CENTER);
    optionsLabel.setText("Import/Export Options");
    navPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    navPanel.setOpaque(false);
    navPanel.setLayout(navLayout);
    upButton.setFont(new java.awt.Font("Dialog", 0, 10));
    upButton.setText(UP_ONE_DIRECTORY_LABEL);
    upButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onGoUp(e);
      }
    });
    southPanel.setLayout(southLayout);
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setAlignment(FlowLayout.RIGHT);
    fileNamePanel.setLayout(fileNameLayout);
    centerPanel.setLayout(centerLayout);
    listPanel.setLayout(listLayout);
    northPanel.setLayout(northLayout);
    northPanel.setBorder(northBorder);
    northPanel.setOpaque(false);
    listPanel.setBorder(listBorder);
    listPanel.setOpaque(false);
    southPanel.setBorder(southBorder);
    southPanel.setOpaque(false);
    navLayout.setVgap(10);
    listNavPanel.setLayout(listNavLayout);
    listNavPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    fileNameField.setFont(new java.awt.Font("Dialog", 0, 11));
    optionsPanel.add(separatorLabel);
    separatorLabel.setFont(new java.awt.Font("", 0, 11));
    separatorLabel.setText("Field Separator:");
    separatorRow.setOpaque(false);
    separatorRow.setLayout(new BoxLayout(separatorRow, BoxLayout.LINE_AXIS));
    buttonPanel.setOpaque(false);
    fileNamePanel.setOpaque(false);
    getContentPane().add(mainPanel);
    centerPanel.add(optionsPanel, BorderLayout.CENTER);
    southPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(saveButton);
    buttonPanel.add(cancelButton);
    southPanel.add(fileNamePanel, BorderLayout.CENTER);
    fileNamePanel.add(fileNameLabel);
    fileNamePanel.add(fileNameField);
    listPanel.add(centerPanel, BorderLayout.EAST);
    listScroll.getViewport().add(fileList, null);
    northPanel.add(folderLabel);
    northPanel.add(folderField);
    northPanel.add(browseButton);
    mainPanel.add(northPanel, BorderLayout.NORTH);
    mainPanel.add(listPanel, BorderLayout.CENTER);
    mainPanel.add(southPanel, BorderLayout.SOUTH);
    optionsPanel.add(optionsLabel, null);
    optionsPanel.add(separatorRow);
    separatorRow.add(separatorCombo);
    separatorCombo.setFont(new java.awt.Font("", 0, 11));
    separatorRow.add(customSeparatorField);
    optionsPanel.add(defaultPanel);
    defaultPanel.setOpaque(false);
    defaultPanel.setLayout(new BorderLayout());
    defaultPanel.add(defaultButton, BorderLayout.WEST);
    // Selecting index 0 returns to Tab. It also fires the combo's action listener, added in
    // initSeparatorCombo, so onSeparatorChanged hides the custom field.
    defaultButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        separatorCombo.setSelectedIndex(0);
      }
    });
    defaultButton.setFont(new Font("", Font.PLAIN, 9));
    defaultButton.setText("Default");
    navPanel.add(gotoSheetsButton, null);
    navPanel.add(upButton, null);
    listPanel.add(listNavPanel, BorderLayout.CENTER);
    listNavPanel.add(listScroll, BorderLayout.CENTER);
    centerPanel.add(navPanel, BorderLayout.NORTH);
  }

  /** Determine how the tab key will appear. */
  private void computeTabIndent() {
    // With the Swing default tab size of 8, tabIndent becomes eight spaces: one space for each
    // column of a tab stop.
    int n = new JTextArea().getTabSize();
    tabIndent = "";
    for (int i = 0; i < n; i++)
      tabIndent += " ";
  }

  private void initSeparatorCombo() {
    // Hidden unless the stored or chosen separator is Other.
    customSeparatorField.setVisible(false);
    separatorRow.add(spacerPanel);
    spacerPanel.setOpaque(false);
    spacerPanel.setPreferredSize(new java.awt.Dimension(12, 22));
    spacerPanel.setMinimumSize(new Dimension(0, 0));
    // The order in which items are added fixes the indices that currentSeparator and
    // saveSeparatorSetting test: 0 is Tab, 1 is Comma and 2 is Other.
    separatorCombo.addItem("Tab");
    separatorCombo.setPreferredSize(new java.awt.Dimension(90, 22));
    separatorCombo.setMinimumSize(new Dimension(0, 0));
    separatorCombo.addItem("Comma");
    separatorCombo.addItem("Other");
    // Any stored value other than TAB or COMMA, in any case, is taken as the custom separator text
    // itself, which matches what saveSeparatorSetting writes.
    String sep = appContext.getAuthorization().getSavingString(
        "ExportFieldSeparator", separatorSetting);
    if (sep.equalsIgnoreCase("TAB"))
      separatorCombo.setSelectedIndex(0);
    else if (sep.equalsIgnoreCase("COMMA"))
      separatorCombo.setSelectedIndex(1);
    else {
      // Other
      separatorCombo.setSelectedIndex(2);
      customSeparatorField.setVisible(true);
      customSeparatorField.setText(sep);
      customSeparator = sep;
    }
    // Added only after the initial selection is made, so restoring Other from the stored setting
    // does not open the input prompt.
    separatorCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSeparatorChanged(e);
      }
    });
  }

  private String currentSeparator() {
    // Character 9 is the tab.
    if (separatorCombo.getSelectedIndex() == 0)
      return new String(new char[] { 9 });
    else if (separatorCombo.getSelectedIndex() == 1)
      return ",";
    else
      return customSeparator;
  }

  private void saveSeparatorSetting() {
    // Writes the form that initSeparatorCombo reads back: TAB, COMMA or the custom text itself.
    String sep = "";
    if (separatorCombo.getSelectedIndex() == 0)
      sep = "TAB";
    else if (separatorCombo.getSelectedIndex() == 1)
      sep = "COMMA";
    else
      sep += customSeparator;
    appContext.getAuthorization().setSavingString("ExportFieldSeparator",
        sep);
  }

  private void onSeparatorChanged(ActionEvent e) {
    // Hides the custom field first; it shows again only when Other is picked and the prompt
    // returns text. If the prompt is cancelled, the combo stays on Other and the previous
    // customSeparator stays in effect while its field stays hidden.
    customSeparatorField.setVisible(false);
    if (separatorCombo.getSelectedIndex() == 2) {
      String ret = JOptionPane.showInputDialog("Enter the field separator:");
      if (ret == null)
        return;
      customSeparator = ret;
      customSeparatorField.setText(ret);
      customSeparatorField.setVisible(true);
    }
  }

  private void refreshFileList() {
    // Falls back to the production-sheets root when no recent path is stored. File names are
    // appended straight to this path, so it is expected to end with a separator, as the paths
    // stored by onGoUp and onSave do.
    String last = appContext.getAuthorization().getRecentPath(
        "ProductionSheets", appContext.getSettings().getProductionSheetsPath());
    folderField.setText(last);
    String[] files = FileUtil.listFiles(last);
    Vector names = new Vector();

    // Up and Go To Production Sheets are enabled only when the folder differs from the root,
    // compared without regard to case.
    upButton.setEnabled(last.compareToIgnoreCase(appContext.getSettings().getProductionSheetsPath()) != 0);
    gotoSheetsButton.setEnabled(upButton.isEnabled());
    if (upButton.isEnabled())
      names.addElement(new String(UP_ONE_DIRECTORY_LABEL));

    for (int i = 0; i < files.length; i++) {
      String s = files[i].toLowerCase();
      // Matches any name that ends in txt, in any case, not only a .txt extension; for example,
      // notes.TXT and mytxt both pass.
      if (s.endsWith("txt"))
        names.addElement(files[i]);

      // Folders are listed as well, so they can be opened from the list.
      if (FileUtil.isDirectory(last + files[i]))
        names.addElement(files[i]);
    }
    fileList.setListData(names);
  }

  private String chooseExportFile() {
    // Shows a save dialog in the remembered folder and returns only the chosen file name. The
    // folder of that file becomes the new recent path, which refreshFileList then shows in
    // folderField. Returns null on cancel or when the name fails the txt filter.
    FileDialog fd = new FileDialog(parentFrame, "Save Export File:",
        FileDialog.SAVE);
    TextFileFilter filter = new TextFileFilter();
    fd.setFilenameFilter(filter);
    fd.setDirectory(appContext.getAuthorization().getRecentPath(
        "ProductionSheets", appContext.getSettings().getProductionSheetsPath()));
    fd.setVisible(true);
    String f = fd.getFile();
    if (f == null)
      return null;
    // The name goes through FileUtil's strip and add of the txt extension before the filter is
    // asked to accept it.
    if (FileUtil.hasExtension(f, "txt"))
      f = FileUtil.stripExtension(f);
    f = FileUtil.addExtension(f, "txt");
    if (f == null)
      return null;
    if (!filter.accept(null, f)) {
      JOptionPane.showMessageDialog(parentFrame, filter
              .getErrorMessage());
      return null;
    }
    // Stored only after the name passes the filter, so a rejected pick leaves the folder
    // unchanged.
    appContext.getAuthorization().setRecentPath(
        "ProductionSheets", fd.getDirectory());
    return f;
  }

  private String chooseImportFile() {
    // Follows the same steps as chooseExportFile, but with a load dialog.
    FileDialog fd = new FileDialog(parentFrame, "Open Import File:",
        FileDialog.LOAD);
    TextFileFilter filter = new TextFileFilter();
    fd.setFilenameFilter(filter);
    fd.setDirectory(appContext.getAuthorization().getRecentPath(
        "ProductionSheets", appContext.getSettings().getProductionSheetsPath()));
    fd.setVisible(true);
    String f = fd.getFile();
    if (f == null)
      return null;
    if (FileUtil.hasExtension(f, "txt"))
      f = FileUtil.stripExtension(f);
    f = FileUtil.addExtension(f, "txt");
    if (f == null)
      return null;
    if (!filter.accept(null, f)) {
      JOptionPane.showMessageDialog(parentFrame, filter
              .getErrorMessage());
      return null;
    }
    appContext.getAuthorization().setRecentPath(
        "ProductionSheets", fd.getDirectory());
    return f;
  }

  private void onFileSelected(ListSelectionEvent e) {
    // Save is enabled exactly when an entry is selected. The chosen name, which may be a folder or
    // the up label, goes into the name field for onSave to act on.
    saveButton.setEnabled(fileList.getSelectedIndex() > -1);
    if (saveButton.isEnabled()) {
      String fileName = (String) fileList.getSelectedValue();
      fileNameField.setText(fileName);
    }
  }

  private void onBrowse(ActionEvent e) {
    // A null result from a cancelled chooser empties the name field, because Swing treats
    // setText(null) as empty text, and the check below then leaves Save disabled.
    if (mode == 2)
      fileNameField.setText(chooseExportFile());
    else
      fileNameField.setText(chooseImportFile());
    // Refreshes first so the newly remembered folder is listed, then selects the chosen file if it
    // appears in that list.
    refreshFileList();
    fileList.setSelectedValue(fileNameField.getText(), true);
    saveButton.setEnabled(fileNameField.getText().length() > 0);
  }

  private void onCancel(ActionEvent e) {
    confirmed = false;
    setVisible(false);
  }

  private void onSave(ActionEvent e) {
    // Raw folder text plus the typed name, used only to spot the up entry and folders. The file
    // step below uses getExportPath, whose file name is normalised.
    String fileName = folderField.getText() + fileNameField
        .getText();
    // Choosing the up entry acts like the up button.
    if (fileNameField.getText().compareTo(UP_ONE_DIRECTORY_LABEL) == 0) {
      upButton.doClick();
      return;
    }

    // A name without the txt extension that is a folder is opened instead. It becomes the recent
    // path with a separator appended, the list is refreshed, and the dialog stays open.
    if (!FileUtil.hasExtension(fileName, "txt") && FileUtil.isDirectory(fileName)) {
      appContext.getAuthorization().setRecentPath("ProductionSheets",
          fileName + File.separator);
      refreshFileList();
      return;
    }
    boolean exists = false;
    if (FileUtil.exists(getExportPath()))
      exists = true;
    // The overwrite question is asked only in export mode; import just reads the file.
    if (exists && mode == 2) {
      if (JOptionPane.showConfirmDialog(parentFrame,
          "The file [" + getFileName() + "] already exists.\nOkay to overwrite it?",
          "Overwrite File", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
        return;
      }
    }
    // Set before the work runs, so it stays true even when the import or export reports an error.
    confirmed = true;
    if (mode == 2) {
      exportSheet();
    } else if (mode == 1) {
      importSheet();
    }
    // The separator is persisted after each import or export, whatever its outcome.
    saveSeparatorSetting();
    setVisible(false);
  }

  private void onGoToSheets(ActionEvent e) {
    // Jumps back to the root folder by resetting the recent path.
    appContext.getAuthorization().setRecentPath("ProductionSheets",
        appContext.getSettings().getProductionSheetsPath());

    refreshFileList();
  }

  private void handleMouseClick(MouseEvent e) {
    // A double-click selects the entry and then saves. Depending on the entry, it opens a folder,
    // goes up, or runs the import or export on a file.
    if (e.getClickCount() == 2) {
      // Passes null because onFileSelected never reads its event.
      onFileSelected(null);
      if (saveButton.isEnabled())
        saveButton.doClick();
    }
  }

  private void handleKeyReleased(KeyEvent e) {
    // Any key enables Save, even one that empties the field; onSave then works from whatever text
    // remains.
    saveButton.setEnabled(true);
  }

  private void onGoUp(ActionEvent e) {
    // For example, a folder of /sheets/a/ gives the parent /sheets, which is stored as /sheets/ so
    // that names can be appended. At the filesystem root getParent is null and nothing changes.
    String path = folderField.getText();
    File parentFile = new File(path);
    String p = parentFile.getParent();
    if (p != null) {
      appContext.getAuthorization().setRecentPath(
          "ProductionSheets", p + File.separator);
      refreshFileList();
    }
  }

  /**
   * Line breaks become character 124 so a multi-line cell stays on one exported line. Tabs become
   * spaces so they cannot be read as the Tab separator. For example, "a\r\nb" is written as "a",
   * two 124s, "b", and unescapeField reads it back as "a\n\nb". A field that then holds the
   * separator or starts with a double quote is written in double quotes, with its quotes doubled,
   * and splitFields reads it back whole.
   */
  private String escapeField(String str) {
    String s = str.replace((char) 13, (char) 124);
    s = s.replace((char) 10, (char) 124);
    s = s.replace("\t", tabIndent);
    String separator = currentSeparator();
    // The length check matters for an empty custom separator: every string contains the empty
    // string, so without it every field would be quoted. With a comma as separator, the field a,b
    // is written as "a,b" in quotes.
    if (s.startsWith("\"") || (separator.length() > 0 && s.contains(separator)))
      s = "\"" + s.replace("\"", "\"\"") + "\"";
    return s;
  }

  private String unescapeField(String str) {
    // Only the title and note fields pass through this on import.
    return str.replace((char) 124, (char) 10);
  }

  private void exportSheet() {
    // Read once so that the header and every row use the same separator.
    String separator = currentSeparator();
    try {
      BufferedWriter out = new BufferedWriter(
          new FileWriter(getExportPath()));

      // The header names match the ones parseHeaderColumns recognises, so an exported file imports
      // with every column in place.
      out.write("Count");
      out.write(separator);
      out.write("Subset");
      out.write(separator);
      out.write("Measures");
      out.write(separator);
      out.write("Title");
      out.write(separator);
      out.write("Note1");
      out.write(separator);
      out.write("Note2");
      out.write(separator);
      out.write("Note3");
      out.write(separator);
      out.write("Note4");
      out.write(separator);
      out.write("Note5");
      // The header ends with character 10, just as each row below ends with a newline.
      out.write(10);

      for (int r = 0; r < table.getRowCount(); r++) {
        // The casts require an Integer count, a Boolean subset and String text cells. Any other
        // type throws ClassCastException, which the IOException handler does not catch.
        String count = ((Integer) table.getValueAt(r, COUNT_COLUMN))
            .toString();

        String subset = "";
        // A checked subset is written as x and an unchecked one as an empty field; import reads x,
        // in any case, back as true.
        if (((Boolean) table.getValueAt(r, SUBSET_COLUMN)).booleanValue())
          subset = "x";
        // Count and subset are written as they are; only the text columns go through escapeField.
        String measures = escapeField((String) table.getValueAt(r,
            MEASURES_COLUMN));
        String title = escapeField((String) table.getValueAt(r, TITLE_COLUMN));
        String note1 = escapeField((String) table.getValueAt(r, NOTE1_COLUMN));
        String note2 = escapeField((String) table.getValueAt(r, NOTE2_COLUMN));
        String note3 = escapeField((String) table.getValueAt(r, NOTE3_COLUMN));
        String note4 = escapeField((String) table.getValueAt(r, NOTE4_COLUMN));
        String note5 = escapeField((String) table.getValueAt(r, NOTE5_COLUMN));

        out.write(count);
        out.write(separator);
        out.write(subset);
        out.write(separator);
        out.write(measures);
        out.write(separator);
        out.write(title);
        out.write(separator);
        out.write(note1);
        out.write(separator);
        out.write(note2);
        out.write(separator);
        out.write(note3);
        out.write(separator);
        out.write(note4);
        out.write(separator);
        out.write(note5);
        out.write('\n');
      }
      out.close();
      JOptionPane.showMessageDialog(parentFrame,
          "The Production Sheet was sucessfully exported to\n" + getExportPath(),
          "Export Production Sheet", JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      JOptionPane.showMessageDialog(parentFrame,
          "Unable to export a production sheet.\nError: " + ioe.getMessage(),
          "Export Production Sheet", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Cuts a line at each separator, taken literally, and drops trailing empty fields as
   * String.split does. A field that starts with a double quote runs on to its closing quote,
   * across any separators in it, and is read without its outer quotes and with doubled quotes
   * read as one.
   */
  private String[] splitFields(String line, String separator) {
    // Pattern.quote makes separators such as | or . match literally rather than as regex syntax.
    String[] parts = line.split(Pattern.quote(separator));
    Vector fields = new Vector();
    for (int i = 0; i < parts.length; i++) {
      String f = parts[i];
      // The closing quote is reached once the field holds an even number of quotes.
      while (f.startsWith("\"") && (f.length() - f.replace("\"", "").length()) % 2 == 1
          && i + 1 < parts.length)
        f += separator + parts[++i];
      // The length check keeps a field that is a single quote character as it is.
      if (f.length() > 1 && f.startsWith("\"") && f.endsWith("\""))
        f = f.substring(1, f.length() - 1).replace("\"\"", "\"");
      fields.addElement(f);
    }
    String[] result = new String[fields.size()];
    fields.copyInto(result);
    return result;
  }

  /**
   * splitFields cuts the header and every row by the same rule. Each recognised name fills the
   * slot at its own position; the slots of unrecognised names stay -1, which matches no column in
   * importSheet.
   */
  private int[] parseHeaderColumns(String line, String separator) throws IOException {
    // readLine returns null for an empty file. EOFException is an IOException, so importSheet
    // reports it before any notes are cleared.
    if (line == null)
      throw new EOFException("The file is empty.");
    String[] columns = splitFields(line, separator);
    int[] results = new int[columns.length];
    for (int n = 0; n < results.length; n++)
      results[n] = -1;

    String f;
    for (int i = 0; i < columns.length; i++) {
      // Names are trimmed and compared in lower case, so " Note 1 " and NOTE1 both map to the
      // first note column. For example, the header Title, Count, Foo gives 5, 2, -1.
      f = columns[i].trim().toLowerCase();

      if (f.equals("count"))
        results[i] = COUNT_COLUMN;

      if (f.equals("subset"))
        results[i] = SUBSET_COLUMN;

      if (f.equals("measures"))
        results[i] = MEASURES_COLUMN;

      if (f.equals("title"))
        results[i] = TITLE_COLUMN;

      if (f.equals("note1") | f.equals("note 1"))
        results[i] = NOTE1_COLUMN;

      if (f.equals("note2") | f.equals("note 2"))
        results[i] = NOTE2_COLUMN;

      if (f.equals("note3") | f.equals("note 3"))
        results[i] = NOTE3_COLUMN;

      if (f.equals("note4") | f.equals("note 4"))
        results[i] = NOTE4_COLUMN;

      if (f.equals("note5") | f.equals("note 5"))
        results[i] = NOTE5_COLUMN;
    }
    return results;
  }

  private void importSheet() {
    String separator = String.valueOf(currentSeparator());
    // sheet2 is built from the timeline before its notes are cleared; findNote below looks up each
    // count's earlier note in it.
    SheetModel sheet2 = new SheetModel(drill.getTimeline());
    SheetModel sheet = drill.getTimeline();
    try {
      BufferedReader in = new BufferedReader(new FileReader(
          getExportPath()));

      int[] columns = parseHeaderColumns(in.readLine(), separator);
      // Cleared only after the header parses, so an empty or unreadable file leaves the existing
      // notes in place.
      sheet.clearNotes(-1);

      String line;

      while ((line = in.readLine()) != null) {
        String[] fields = splitFields(line, separator);
        NoteSet note = new NoteSet(sheet);
        // -1 marks a row whose count is missing or not a number; such rows are skipped below.
        note.count = -1;

        // A row with fewer fields than the header (for example, empty trailing notes dropped by
        // splitFields) leaves the missing members at their NoteSet defaults. Fields past the
        // header are ignored.
        for (int i = 0; i < fields.length && i < columns.length; i++) {

          int index = columns[i];

          // COUNT_INDEX and SUBSET_INDEX hold the same values as COUNT_COLUMN and SUBSET_COLUMN,
          // so they match what parseHeaderColumns stores.
          if (index == COUNT_INDEX) {
            try {
              // A blank line always ends up skipped. It yields one empty field, which either fails
              // to parse here or never reaches the Count slot, so the count stays -1.
              note.count = Integer.parseInt(fields[i]);
            } catch (NumberFormatException ignore) {
            }
          }
          if (index == SUBSET_INDEX) {
            String shooting = fields[i];
            // Any text other than x, in any case, clears the flag.
            boolean selected = shooting.equalsIgnoreCase("x");
            note.subset = selected;
          }
          if (index == MEASURES_COLUMN)
            note.measures = fields[i];

          if (index == TITLE_COLUMN)
            note.title = unescapeField(fields[i]);

          if (index == NOTE1_COLUMN)
            note.note1 = unescapeField(fields[i]);

          if (index == NOTE2_COLUMN)
            note.note2 = unescapeField(fields[i]);

          if (index == NOTE3_COLUMN)
            note.note3 = unescapeField(fields[i]);

          if (index == NOTE4_COLUMN)
            note.note4 = unescapeField(fields[i]);

          if (index == NOTE5_COLUMN)
            note.note5 = unescapeField(fields[i]);
        }
        // Rows are added in file order. A count with no earlier note gets only the text fields,
        // and the rest keep NoteSet's defaults.
        if (note.count != -1) {
          // Keep the data that the text file does not carry
          NoteSet original = sheet2.findNote(note.count);
          if (original != null) {
            note.layoutData = original.layoutData;
            note.shapeData = original.shapeData;
            note.displayData = original.displayData;
          }
          sheet.addNoteSet(note);
        }
      }
      JOptionPane.showMessageDialog(parentFrame,
          "The Production Sheet was sucessfully imported.",
          "Import Production Sheet", JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      JOptionPane.showMessageDialog(parentFrame,
          "Unable to import a production sheet.\nError: " + ioe.getMessage(),
          "Import Production Sheet", JOptionPane.ERROR_MESSAGE);
    }
    // This also runs after a read error, so the sheet keeps any rows added before the failure; once
    // the header was read, the old notes were already cleared.
    sheet.refresh();
    // The same timeline object is passed back, now holding the imported notes.
    drill.setSheet(sheet);
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  public String getExportPath() {
    // Folder text plus the normalised file name; exportSheet writes to this path and importSheet
    // reads from it.
    return getFolderPath() + getFileName();
  }

  public String getFolderPath() {
    return folderField.getText();
  }

  public String getFileName() {
    // The txt extension is stripped and added back through FileUtil, so the overwrite check, the
    // writer and the reader all use this form rather than the raw field text.
    return FileUtil.addExtension(FileUtil
        .stripExtension(fileNameField.getText(), "txt"), "txt");
  }

  private void setMode(int modeIn) {
    // Only 1 and 2 relabel the dialog; any other value just updates mode.
    if (modeIn == 1) {
      this.setTitle("Import Production Sheet");
      this.saveButton.setText("Import");
      folderLabel.setText("Import file from:  ");
      fileNameLabel.setText("Import file name:");
    }
    if (modeIn == 2) {
      setTitle("Export Production Sheet");
      saveButton.setText("Export");
      folderLabel.setText("Export file to:  ");
      fileNameLabel.setText("Export file name:");
    }
    mode = modeIn;
  }

  public void showImportDialog() {
    // The mode is set before showing, because setVisible blocks on this modal dialog until Save or
    // Cancel hides it; the caller can then check isConfirmed.
    setMode(1);
    setVisible(true);
  }

  public void showExportDialog() {
    // Same as showImportDialog, but with the export labels and the overwrite question.
    setMode(2);
    setVisible(true);
  }

  /**
   * Serves both as the FileDialog filter and, through accept(null, name), as the check on the
   * chosen name; the directory argument is never read.
   */
  private final class TextFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
      if (name == null)
        return false;
      return FileUtil.hasExtension(name, "txt");
    }

    public String getErrorMessage() {
      return "The file must be a text file with a suffix of 'txt'.";
    }
  }

  /**
   * Static, so it reaches its dialog only through owner, which supplies the icons and the current
   * folder.
   */
  private static final class FileListRenderer extends DefaultListCellRenderer {
    final ProductionFiler owner;

    private FileListRenderer(ProductionFiler owner) {
      this.owner = owner;
    }

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
      // The super call clears the icon left from the previous cell, so a name that matches none of
      // the tests below is drawn without one.
      super.getListCellRendererComponent(list, value, index, isSelected,
          cellHasFocus);
      String f = value.toString();
      // Later tests win: a folder icon replaces the file icon, and the up icon replaces both.
      if (f.endsWith("txt"))
        setIcon(owner.fileIcon);

      // This test reaches the file system each time a cell is painted.
      if (FileUtil.isDirectory(owner.folderField.getText() + f))
        setIcon(owner.folderIcon);

      if (f.startsWith(UP_ONE_DIRECTORY_LABEL))
        setIcon(owner.upIcon);
      return this;
    }
  }
}
