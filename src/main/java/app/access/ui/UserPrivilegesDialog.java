/*
 * Shows a modal dialog for editing one account's name, password, level and per-file read or
 * read/write access to the files passed in as entries. The editing constructor copies the account
 * into the widgets, then loadFiles fills the parallel arrays fileIds, fileNames, readable and
 * writable, one slot per entry. The nested FileTableModel reads and writes those arrays directly
 * and takes its column count from columnCount, which onLevelChanged sets from the level box. The
 * account itself changes only in applyChanges, reached only from Okay when the name is free, and
 * isAccepted then reports true.
 */
package app.access.ui;

import app.ftp.FileEntry;
import app.ftp.TaskManager;
import app.license.UiUtils;
import app.settings.Account;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.ColumnLayout;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the user privileges by file and allows the user to change the
 * user privileges per file.
 */
public class UserPrivilegesDialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  /**
   * Set only by the editing constructor and used only by isUserNameTaken to search the account
   * list for a name.
   */
  private TaskManager userManager;

  //
  // file list
  //
  private String[] fileIds;
  /**
   * These three arrays are parallel to fileIds and as long as entries; slot i is table row i.
   * Every writer keeps readable and writable from both being true for the same slot.
   */
  private String[] fileNames;
  private boolean[] readable;
  private boolean[] writable;

  //
  // file table columns
  //
  private int fileColumn = 0;
  /**
   * Fixed model indices of the three table columns. columnCount picks how many of them JTable
   * shows, counting from the left: 1 shows only file names, 2 adds Read Only, 3 adds Read/Write.
   */
  private int readOnlyColumn = 1;
  private int readWriteColumn = 2;
  private int columnCount = 3;

  //
  // user info
  //
  private String originalName;
  /**
   * Becomes true only in onOkClicked, after applyChanges has written to the account.
   */
  private boolean accepted = false;
  private Account user;
  /**
   * Only reported back by isEditable; the level list is trimmed from the constructor argument
   * itself.
   */
  private boolean editable;
  private FileEntry[] entries;

  
  private JPanel mainPanel = new JPanel();
  
  private TypingLabel nameLabel = new TypingLabel();
  private JTextField nameField = new JTextField();  
  private TypingLabel levelLabel = new TypingLabel();
  private JComboBox levelBox = new JComboBox();

  private JScrollPane tableScroll = new JScrollPane();
  private JTable fileTable = new JTable();
  /**
   * Built with this dialog at field initialization, but it is attached to fileTable only in
   * loadFiles, once the arrays it reads exist, because getRowCount dereferences fileIds.
   */
  private FileTableModel tableModel = new FileTableModel(this);
  
  private JButton okButton = new JButton();
  private TypingLabel passwordLabel = new TypingLabel();
  private JTextField passwordField = new JTextField();
  private AntialiasedCheckBox allReadableBox = new AntialiasedCheckBox();
  private AntialiasedCheckBox allEditableBox = new AntialiasedCheckBox();
  private JButton cancelButton = new JButton();
  private JPanel bottomPanel = new JPanel();
  private JPanel eastPanel = new JPanel();
  private JPanel westPanel = new JPanel();
  private AlignedFlowLayout westLayout = new AlignedFlowLayout();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private BorderLayout eastLayout = new BorderLayout();
  private JPanel fileTablePanel = new JPanel();
  private JPanel topPanel = new JPanel();
  private AlignedFlowLayout topLayout = new AlignedFlowLayout();
  private JPanel nameRowPanel = new JPanel();
  private JPanel levelRowPanel = new JPanel();
  private JPanel passwordRowPanel = new JPanel();
  private ColumnLayout nameLayout = new ColumnLayout();
  private ColumnLayout levelLayout = new ColumnLayout();
  private ColumnLayout passwordLayout = new ColumnLayout();
  private BorderLayout bottomLayout = new BorderLayout();
  private JPanel namePadding = new JPanel();
  private JPanel levelPadding = new JPanel();
  private JPanel passwordPadding = new JPanel();
  private BorderLayout fileTableLayout = new BorderLayout();
  /**
   * Pads the file table 10 pixels on the left and right.
   */
  private Border emptyBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);

  private JPanel notePanel = new JPanel();
  private WrappedTextArea noteArea = new WrappedTextArea();
  private BorderLayout noteLayout = new BorderLayout();

  public UserPrivilegesDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);

    // A failure while building the widgets is printed and swallowed, so the dialog is still
    // returned, possibly only partly laid out.
    try
    {
      initComponents();  // do this first, then center
      UiUtils.centerDialogOnFrame(frame,this);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Initialize this dialog for editing a user.
   * @param frame the owner frame
   * @param user the user in question
   * @param userManager used to check whether a user name is already taken
   * @param nameEditable true if the user name can be edited
   * @param isEditable true if the user may keep the EDITOR level
   * @param entries the currently online files
   */
  public UserPrivilegesDialog(Frame frame,Account user,TaskManager userManager,
                              boolean nameEditable,boolean isEditable,FileEntry[] entries)
  {
    // Builds and centers the widgets first, so the fields filled below already exist.
    this(frame, "Edit User Privileges", true);

    this.userManager = userManager;

    //
    // initialize user info
    //
    this.user = user;
    editable = isEditable;
    this.entries = entries;

    // Kept so that saving under the unchanged name, in any letter case, is not reported as already
    // taken.
    originalName = user.getName();
    nameField.setText(user.getName());
    passwordField.setText(user.getPassword());
    nameField.setEditable(nameEditable);

    //
    // initialize online file fields
    //
    loadFiles();
    // Items are added in level order because the code uses level values as indices into this list
    // (setSelectedIndex, removeItemAt, onLevelChanged). Adding the first item selects it and fires
    // the item listener, so onLevelChanged already runs here with user and the arrays set.
    levelBox.addItem("NO ACCESS");
    levelBox.addItem("GUEST");
    levelBox.addItem("EDITOR");
    levelBox.addItem("ADMINISTRATOR");
    // An administrator sees all four entries but cannot change them; every other user loses
    // ADMINISTRATOR, the last item, so the remaining indices still match their levels.
    if (user.getLevel()==Account.LEVEL_ADMINISTRATOR)
    {
      levelBox.setEnabled(false);
    }
    if (user.getLevel()!=Account.LEVEL_ADMINISTRATOR)
    {
      levelBox.removeItemAt(Account.LEVEL_ADMINISTRATOR);
    }
    // EDITOR is offered only to a user who already is one, or when isEditable is true. An
    // administrator keeps it so that ADMINISTRATOR stays at its level's index.
    if (user.getLevel()<Account.LEVEL_EDITOR && !isEditable)
    {
      // Only the EDITOR item is removed, which is now last, so for a guest the list is NO ACCESS,
      // GUEST and index 1 still means GUEST.
      levelBox.removeItem("EDITOR");
    }

    // For the god user the password field is hidden and emptied; applyChanges skips the password
    // for this user.
    if (user.isGodUser())
    {
      //
      // the name and password fields are locked for the god user.
      //
      nameField.setEnabled(false);
      passwordField.setText("");
      passwordField.setVisible(false);
      passwordLabel.setVisible(false);
    }
    // Selects by level value, which is valid because only entries above the user's own level were
    // removed.
    levelBox.setSelectedIndex(user.getLevel());
    // Called directly because selecting the item that is already selected fires no event, yet the
    // columns and checkboxes must match the level.
    onLevelChanged(null);

    //
    // initialize state
    //
    accepted = false;
  }

  public UserPrivilegesDialog()
  {
    // Only the widgets are built; user, entries and userManager stay unset.
    this((Frame)null,"",false);
  }
  
  /**
   * Builds the layout: name, level and password rows plus the note on top, the file table in the
   * center, the two checkboxes at bottom left and the buttons at bottom right. The readable
   * checkbox reports mouse clicks through ReadableMouseAdapter, the editable one reports action
   * events.
   */
  private void initComponents() throws Exception
  {
    this.setSize(new Dimension(375, 575));
    mainPanel.setLayout(mainLayout);
    nameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    nameLabel.setPreferredSize(new Dimension(120, 15));
    nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    nameLabel.setText("User or Group Name: ");
    levelLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    levelLabel.setPreferredSize(new Dimension(120, 15));
    levelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    levelLabel.setText("Level: ");
    okButton.setFont(new java.awt.Font("Dialog", 0, 11));
    okButton.setText("Okay");
    okButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onOkClicked(e);
        }
      });
    passwordLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    passwordLabel.setPreferredSize(new Dimension(120, 15));
    passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    passwordLabel.setText("Password: ");
    levelBox.addItemListener(new java.awt.event.ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          onLevelChanged(e);
        }
      });
    allReadableBox.setFont(new java.awt.Font("Dialog", 0, 11));
    allReadableBox.setFocusPainted(false);
    allReadableBox.setText("Set all files readable.");
    allReadableBox.addMouseListener(new ReadableMouseAdapter(this));
    allEditableBox.setFont(new java.awt.Font("Dialog", 0, 11));
    allEditableBox.setFocusPainted(false);
    allEditableBox.setText("Set all files editable.");
    allEditableBox.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
          onAllEditableClicked(e);
        }
    });
    cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
    cancelButton.setActionCommand("btnCancel");
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onCancelClicked(e);
        }
      });
    westPanel.setLayout(westLayout);
    westLayout.setHgap(0);
    westLayout.setVgap(0);
    bottomPanel.setLayout(bottomLayout);
    eastPanel.setLayout(eastLayout);
    topPanel.setLayout(topLayout);
    nameRowPanel.setLayout(nameLayout);
    levelRowPanel.setLayout(levelLayout);
    passwordRowPanel.setLayout(passwordLayout);
    // 2147483647 is Integer.MAX_VALUE, so the width is capped at 200 while the height is
    // unbounded.
    nameField.setMaximumSize(new Dimension(200, 2147483647));
    nameField.setPreferredSize(new Dimension(200, 20));
    levelBox.setMaximumSize(new Dimension(150,Short.MAX_VALUE));
    levelBox.setPreferredSize(new Dimension(150, 19));
    passwordField.setMaximumSize(new java.awt.Dimension(150, 2147483647));
    passwordField.setPreferredSize(new Dimension(150, 20));
    fileTablePanel.setLayout(fileTableLayout);
    fileTable.setFont(new java.awt.Font("Dialog", 0, 11));
    topPanel.setPreferredSize(new Dimension(295, 180));
    fileTablePanel.setBorder(emptyBorder);
    noteArea.setFont(new java.awt.Font("Dialog", 0, 11));
    noteArea.setOpaque(false);
    noteArea.setEditable(false);
    noteArea.setMargin(new java.awt.Insets(0, 10, 0, 10));
    noteArea.setText(
      "Set the access privilege you want this User (or Group) to have "+
      "for each file that is currently online.  You can also use the \"..all files\" "+
      "check box below to set the access privilege for all files (including "+
      "any files yet to be put online).  "+
      "If you change the password, you will need to notify the User "+
      "(or Group) of the new password or they will no longer be able to sign on.");
    noteArea.setLineWrap(true);
    noteArea.setWrapStyleWord(true);
    notePanel.setLayout(noteLayout);
    westPanel.add(allReadableBox, null);
    westPanel.add(allEditableBox, null);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    nameRowPanel.add(nameLabel, null);
    nameRowPanel.add(nameField, null);
    nameRowPanel.add(namePadding, null);
    passwordRowPanel.add(passwordLabel, null);
    passwordRowPanel.add(passwordField, null);
    passwordRowPanel.add(passwordPadding, null);
    levelRowPanel.add(levelLabel, null);
    levelRowPanel.add(levelBox, null);
    levelRowPanel.add(levelPadding, null);
    tableScroll.getViewport().add(fileTable, null);
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    eastPanel.add(buttonPanel, BorderLayout.SOUTH);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    mainPanel.add(fileTablePanel, BorderLayout.CENTER);
    mainPanel.add(topPanel, BorderLayout.NORTH);
    notePanel.add(noteArea, BorderLayout.CENTER);
    topPanel.add(nameRowPanel, null);
    topPanel.add(levelRowPanel, null);
    topPanel.add(passwordRowPanel, null);
    topPanel.add(notePanel, null);
    fileTablePanel.add(tableScroll, BorderLayout.CENTER);
    bottomPanel.add(westPanel, BorderLayout.WEST);
    bottomPanel.add(eastPanel, BorderLayout.EAST);
  }

  /**
   * Load file privilege information.
   */
  private void loadFiles()
  {
    // Needs entries and user set first, and each entry must supply a semaphore carrying the file's
    // id and name.
    int length = this.entries.length;
    this.fileIds = new String[length];
    this.fileNames = new String[length];
    this.readable = new boolean[length];
    this.writable = new boolean[length];
    for(int i = 0;i<length;i++)
    {
      //
      // initialize fileIds[], fileNames[], readable[], writable[]
      //
      String fileId = this.entries[i].getSemaphore().getFileId();
      String fileName = this.entries[i].getSemaphore().getFileName();

      this.fileIds[i] = fileId;
      this.fileNames[i] = fileName;
      // Maps the stored privilege to exclusive flags: READ sets only readable, WRITE sets only
      // writable, and any other value leaves both false.
      int priv = this.user.getFilePrivilege(fileId);
      if (priv == Account.PRIVILEGE_READ)
      {
        this.readable[i] = true;
        this.writable[i] = false;
      }
      else if (priv == Account.PRIVILEGE_WRITE)
      {
        this.readable[i] = false;
        this.writable[i] = true;
      }
      else
      {
        this.readable[i] = false;
        this.writable[i] = false;
      }
    }

    //
    // setup JTable
    //
    fileTable.setModel(this.tableModel);
    // Setting a model makes JTable rebuild its columns, so the preferred widths must be applied
    // again.
    this.updateColumnWidths();
  }

  /**
   * Reapplies 150 pixels for the file column and 60 for the others; it must run after every
   * structure change, since JTable then recreates its columns.
   */
  private void updateColumnWidths()
  {
    for(int i=0;i<tableModel.getColumnCount();i++)
    {
      fileTable.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getColumnWidth(i));
    }
  }

  /**
   * Check the selected level and return the matching level constant.
   * @return the level selected in the level box
   */
  private int selectedLevel()
  {
    // Maps by the item's text rather than its index, so the result stays right whatever items were
    // removed; any text other than the three listed yields LEVEL_NO_ACCESS.
    String activeString = (String)this.levelBox.getSelectedItem();

    if(activeString.compareTo("GUEST") == 0)
    {
      return Account.LEVEL_GUEST;
    }
    else if(activeString.compareTo("EDITOR") == 0)
    {
      return Account.LEVEL_EDITOR;
    }
    else if(activeString.compareTo("ADMINISTRATOR") == 0)
    {
      return Account.LEVEL_ADMINISTRATOR;
    }

    return Account.LEVEL_NO_ACCESS;
  }

  private boolean isUserNameTaken(String name)
  {
    // Case-insensitive match against the name the dialog opened with: originalName "Bob" and typed
    // "BOB" count as free without searching the account list.
    if(name.compareToIgnoreCase(this.originalName) == 0)
      return false;
      
    if(this.userManager.getAccountPrefs().getSiteList().findByName(name) != null)
      return true;
    else
      return false;
  }

  /**
   * Returns true when there are no files, since no slot is false.
   */
  private boolean allFilesReadable()
  {
    for(int i=0;i<this.readable.length;i++)
    {
      if(!this.readable[i])
      {
        return false;
      }
    }
    return true;
  }

  private boolean allFilesWritable()
  {
    for(int i=0;i<this.writable.length;i++)
    {
      if(!this.writable[i])
      {
        return false;
      }
    }
    return true;
  }

  // create a string representing all files readable by this user
  private String readableFileList()
  {
    // A checked box yields ALL_FILES whatever the rows say. Otherwise each readable id is followed
    // by '|': rows a, b, c with a and c readable give "a|c|".
    if (this.allReadableBox.isSelected())
    {
      return Account.ALL_FILES;
    }

    StringBuffer buf = new StringBuffer();
    for(int i=0;i<this.fileIds.length;i++)
    {
      if(this.readable[i])
      {
        buf.append(this.fileIds[i]);
        buf.append('|');
      }
    }
    return buf.toString();
  }

  // create a string representing all files writable by this user
  private String writableFileList()
  {
    // Same encoding as readableFileList, built from the writable flags and the editable checkbox.
    if(this.allEditableBox.isSelected())
    {
      return Account.ALL_FILES;
    }

    StringBuffer buf = new StringBuffer();
    for(int i=0;i<this.fileIds.length;i++)
    {
      if(this.writable[i])
      {
        buf.append(this.fileIds[i]);
        buf.append('|');
      }
    }
    return buf.toString();
  }
  
  /**
   * Commit the changes to the user.
   */
  private void applyChanges()
  {
    //
    // update user info
    //
    this.user.setName(this.nameField.getText());
    // The god user's password field was blanked and hidden, so its password is kept.
    if (!this.user.isGodUser())
      this.user.setPassword(this.passwordField.getText());
    // The level is stored first and read back, so the branches below decide which file lists the
    // account gets.
    this.user.setLevel(this.selectedLevel());

    // Administrators get ALL_FILES for both lists, editors get both built lists, guests get their
    // readable list but no writable files, and any other level gets NO_FILES for both.
    if(this.user.getLevel() == Account.LEVEL_ADMINISTRATOR)
    {
      // allow everything for administrators
      this.user.setReadableFiles(Account.ALL_FILES);
      this.user.setWritableFiles(Account.ALL_FILES);
    }
    else if(this.user.getLevel() == Account.LEVEL_EDITOR)
    {
      // allow specific files for editors
      this.user.setReadableFiles(this.readableFileList());
      this.user.setWritableFiles(this.writableFileList());
    }
    else if(this.user.getLevel() == Account.LEVEL_GUEST)
    {
      // allow specific files for guests
      this.user.setReadableFiles(this.readableFileList());
      this.user.setWritableFiles(Account.NO_FILES);
    }
    else
    {
      // allow nothing for users without access
      this.user.setReadableFiles(Account.NO_FILES);
      this.user.setWritableFiles(Account.NO_FILES);
    }
  }

  /**
   * Reads the box's current index and ignores the event, so the constructor can pass null. The
   * readable and writable arrays are left untouched; a level only hides or shows columns, so
   * switching back shows the earlier per-file choices.
   */
  void onLevelChanged(ItemEvent e)
  {
    if(this.levelBox.getSelectedIndex()==Account.LEVEL_NO_ACCESS)
    {
      // No access shows only the file names, with both checkboxes cleared and disabled.
      this.columnCount = 1;

      this.allReadableBox.setSelected(false);
      this.allEditableBox.setSelected(false);

      this.allReadableBox.setEnabled(false);
      this.allEditableBox.setEnabled(false);

      tableModel.fireTableStructureChanged();
      this.updateColumnWidths();
    }
    if(this.levelBox.getSelectedIndex()==Account.LEVEL_GUEST)
    {
      // Guest shows Read Only; the readable box is restored from the account, not from what was
      // ticked before.
      this.columnCount = 2;

      this.allReadableBox.setSelected(this.user.isAllReadable());
      this.allEditableBox.setSelected(false);

      this.allReadableBox.setEnabled(true);
      this.allEditableBox.setEnabled(false);

      tableModel.fireTableStructureChanged();
      this.updateColumnWidths();
    }
    if(this.levelBox.getSelectedIndex()==Account.LEVEL_EDITOR)
    {
      // Editor shows both privilege columns and restores both boxes from the account.
      this.columnCount = 3;

      this.allReadableBox.setSelected(this.user.isAllReadable());
      this.allEditableBox.setSelected(this.user.isAllWritable());

      this.allReadableBox.setEnabled(true);
      this.allEditableBox.setEnabled(true);

      tableModel.fireTableStructureChanged();
      this.updateColumnWidths();
    }
    if(this.levelBox.getSelectedIndex()==Account.LEVEL_ADMINISTRATOR)
    {
      // Administrator shows only names with both boxes ticked and locked, matching the ALL_FILES
      // that applyChanges stores.
      this.columnCount = 1;

      this.allReadableBox.setSelected(true);
      this.allEditableBox.setSelected(true);

      this.allReadableBox.setEnabled(false);
      this.allEditableBox.setEnabled(false);

      tableModel.fireTableStructureChanged();
      this.updateColumnWidths();
    }
  }
  
  /**
   * A taken name shows a message and leaves the dialog open with the account unchanged.
   */
  void onOkClicked(ActionEvent e)
  {
    String name = this.nameField.getText();

    if(this.isUserNameTaken(name))
    {
      JOptionPane.showMessageDialog(this,"User name ["+name+"] is already used. You must pick a different name.");
      return;
    }
    applyChanges();
    accepted = true;
    setVisible(false);
  }

  /**
   * Nothing was written to the account, so hiding the dialog discards every edit.
   */
  void onCancelClicked(ActionEvent e)
  {
    accepted = false;
    setVisible(false);
  }

  /**
   * Runs after the click has toggled the box, so isSelected gives the new state. Ticking marks
   * every row read only and clears the editable box; unticking leaves the rows as they are and
   * only repaints the table.
   */
  void onAllReadableClicked(MouseEvent e)
  {
    if(this.allReadableBox.isSelected())
    {
      for(int i=0;i<this.readable.length;i++)
      {
        this.readable[i] = true;
      }

      for(int i=0;i<this.writable.length;i++)
      {
        this.writable[i] = false;
      }

      this.allEditableBox.setSelected(false);
    }
    tableModel.fireTableDataChanged();
  }

  /**
   * Ticking marks every row read/write, clears every read-only flag and unticks the readable box,
   * keeping the two exclusive.
   */
  void onAllEditableClicked(ActionEvent e)
  {
    if(this.allEditableBox.isSelected())
    {
      for(int i=0;i<this.writable.length;i++)
      {
        this.writable[i] = true;
      }

      for(int i=0;i<this.readable.length;i++)
      {
        this.readable[i] = false;
      }

      this.allReadableBox.setSelected(false);
    }
    tableModel.fireTableDataChanged();
  }
  
  /**
   * True only after Okay succeeded; Cancel or closing leaves it false.
   */
  public boolean isAccepted()
  {
    return(this.accepted);
  }

  public boolean isEditable()
  {
    return this.editable;
  }


  /**
   * This table model shows which files this user can access and his access
   * level for each file.
   */
  public static class FileTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;

    /**
     * Being a static nested class, it reaches the dialog's private arrays and widgets through this
     * reference.
     */
    final UserPrivilegesDialog dialog;

    public FileTableModel(UserPrivilegesDialog dialog)
    {
      super();
      
      this.dialog = dialog;
    }
    
    /**
     * One row per online file; with no files the table is empty.
     */
    public int getRowCount()
    {
      return this.dialog.fileIds.length;
    }
  
    /**
     * Return the name of the column at the specified index.
     * @param column The desired column
     * @return The name of the column, or an empty string for unknown columns
     */
    public String getColumnName(int column)
    {
      if(column==this.dialog.fileColumn)
        return "Online Files";
      else if(column==this.dialog.readOnlyColumn)
        return "Read Only";
      else if(column==this.dialog.readWriteColumn)
        return "Read/Write";
      else
        return "";
    }
  
    /**
     * JTable asks only for columns below this count, so lowering it hides the privilege columns on
     * the right.
     */
    public int getColumnCount()
    {
      return this.dialog.columnCount;
    }

    /**
     * Returning Boolean makes JTable draw and edit those cells as checkboxes; columns outside the
     * three known ones have no class.
     */
    public Class getColumnClass(int column)
    {
      if(column==this.dialog.fileColumn)
      {
        try
        {
          return Class.forName("java.lang.String");
        }catch(ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }
      else if(column==this.dialog.readOnlyColumn)
      {
        try
        {
          return Class.forName("java.lang.Boolean");
        }catch(ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }
      else if(column==this.dialog.readWriteColumn)
      {
        try
        {
          return Class.forName("java.lang.Boolean");
        }catch(ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }
      else
        return null;
    }
  
    /**
     * The box's selected index is compared with the constants below; an index matching none of
     * them falls through to false.
     */
    public boolean isCellEditable(int row, int column)
    {
      // always disable this field
      if(column==this.dialog.fileColumn)
        return false;
        
      int index = this.dialog.levelBox.getSelectedIndex();
  
      if(column==this.dialog.readOnlyColumn)
      {
        if(index==Account.PRIVILEGE_NONE)
          return false;
        else if(index==Account.PRIVILEGE_READ)
          return true;
        else if(index==Account.PRIVILEGE_WRITE)
          return true;
        else if(index==Account.LEVEL_ADMINISTRATOR)
          return true;
      }
  
      if(column==this.dialog.readWriteColumn)
      {
        if(index==Account.PRIVILEGE_NONE)
          return false;
        else if(index==Account.PRIVILEGE_READ) // read only
          return false;
        else if(index==Account.PRIVILEGE_WRITE)
          return true;
        else if(index==Account.LEVEL_ADMINISTRATOR)
          return true;
      }
  
      return false;
    }
  
    /**
     * Used by the dialog's updateColumnWidths after each structure change.
     */
    public int getColumnWidth(int column)
    {
      if(column==this.dialog.fileColumn)
        return 150;
      else
        return 60;
    }
  
    /**
     * This method is called to get the content of a cell at a specified row and
     * column.
     * @param row The row of the cell
     * @param column The column of the cell
     * @return A piece of data that matches the cell at [row,column]
     */
    public Object getValueAt(int row, int column)
    {
      // Indexed by row into the dialog's arrays, wrapping the flags in Boolean to match
      // getColumnClass.
      if(column==this.dialog.fileColumn)
        return this.dialog.fileNames[row];
      else if(column==this.dialog.readOnlyColumn)
        return new Boolean(this.dialog.readable[row]);
      else if(column==this.dialog.readWriteColumn)
        return new Boolean(this.dialog.writable[row]);
      else
        return null;
    }
  
    /**
     * Receives a Boolean from the checkbox editor. Ticking one column clears the other for that
     * row: a read/write row ticked Read Only ends with readable true and writable false.
     */
    public void setValueAt(Object value, int row, int column)
    {
      if(column==this.dialog.readOnlyColumn)
      {
        this.dialog.readable[row] = ((Boolean)value).booleanValue();
        if(this.dialog.readable[row])
          this.dialog.writable[row] = false;
      }
      
      if(column==this.dialog.readWriteColumn)
      {
        this.dialog.writable[row] = ((Boolean)value).booleanValue();
        if(this.dialog.writable[row])
          this.dialog.readable[row] = false;
      }
  
      // determine if fields should be deselected
      if(!this.dialog.allFilesReadable())
      {
        this.dialog.allReadableBox.setSelected(false);
      }
      if(!this.dialog.allFilesWritable())
      {
        this.dialog.allEditableBox.setSelected(false);
      }
    }
  }
}
