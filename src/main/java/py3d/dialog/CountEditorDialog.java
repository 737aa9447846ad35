/*
 * Lets the user insert or remove counts (pages) of a DrillDocument from one modal dialog. The
 * Insert/Remove radio pair picks the operation. For inserts, a second pair picks between placing
 * copies after a given count or at the end of the file. Every integer field is checked on each key
 * release: out-of-range input is reset, and the radio matching the field being typed in is
 * selected. Apply dispatches to insertCounts or removeCounts, which edit the document through
 * insertPage/removePage and then update the view's tool panel, so drill and view must be set,
 * which only the ProgramStarter constructor does.
 */
package py3d.dialog;

import app.layout.DrillDocument;
import app.layout.PageCode;
import app.layout.PageList;
import app.layout.PropertyList;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.IntegerTextField;
import app.swing.TypingLabel;
import app.theater.TheaterView;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * owner, drill and view stay null unless the ProgramStarter constructor runs; all other fields are
 * built once here and wired in initComponents.
 */
public class CountEditorDialog extends JDialog {
  private DrillDocument drill;
  private Frame owner;
  private TheaterView view;
  private final JPanel contentPanel = new JPanel();
  private final AntialiasedButton applyButton = new AntialiasedButton();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final AntialiasedRadioButton insertRadio = new AntialiasedRadioButton();
  private final AntialiasedRadioButton removeRadio = new AntialiasedRadioButton();
  private final TypingLabel insertTotalLabel = new TypingLabel();
  private final TypingLabel insertSuffixLabel = new TypingLabel();
  private final IntegerTextField insertCountField = new IntegerTextField();
  private final IntegerTextField insertAfterField = new IntegerTextField();
  private final AntialiasedRadioButton insertAfterRadio = new AntialiasedRadioButton();
  private final AntialiasedRadioButton insertAtEndRadio = new AntialiasedRadioButton();
  private final IntegerTextField removeAfterField = new IntegerTextField();
  private final TypingLabel removeAfterLabel = new TypingLabel();
  private final TypingLabel removeTotalLabel = new TypingLabel();
  private final IntegerTextField removeTotalField = new IntegerTextField();
  private final TypingLabel removeCountsLabel = new TypingLabel();
  private final JPanel insertPanel = new JPanel();
  private final JPanel buttonPanel = new JPanel();
  private final BorderLayout buttonLayout = new BorderLayout();
  private final JPanel insertRowPanel = new JPanel();
  private final JPanel insertAfterPanel = new JPanel();
  private final JPanel removeTotalPanel = new JPanel();
  private final JPanel removeAfterPanel = new JPanel();
  private final BorderLayout mainLayout = new BorderLayout();
  private final com.gui.swing.layout.ColumnLayout removeAfterLayout = new com.gui.swing.layout.ColumnLayout();
  private final com.gui.swing.layout.ColumnLayout removeTotalLayout = new com.gui.swing.layout.ColumnLayout();
  private final com.gui.swing.layout.ColumnLayout insertAfterLayout = new com.gui.swing.layout.ColumnLayout();
  private final com.gui.swing.layout.ColumnLayout insertRowLayout = new com.gui.swing.layout.ColumnLayout();
  private final com.gui.swing.layout.AlignedFlowLayout insertPanelLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final ButtonGroup insertGroup = new ButtonGroup();
  private final ButtonGroup afterGroup = new ButtonGroup();
  private final JPanel insertAtEndPanel = new JPanel();
  private final com.gui.swing.layout.ColumnLayout insertAtEndLayout = new com.gui.swing.layout.ColumnLayout();
  /**
   * The 30-pixel left insets indent the insert sub-rows under the Insert radio; the remove rows
   * below use 40 pixels.
   */
  private final Border insertRowBorder = BorderFactory.createEmptyBorder(0,30,0,0);
  private final Border insertAfterBorder = BorderFactory.createEmptyBorder(0,30,0,0);
  private final Border insertAtEndBorder = BorderFactory.createEmptyBorder(0,30,0,0);
  private final Border removeAfterBorder = BorderFactory.createEmptyBorder(0,40,0,0);
  private final Border removeTotalBorder = BorderFactory.createEmptyBorder(0,40,0,0);
  private final Border insertPanelBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  /**
   * Lowered bevel plus 5-pixel padding frames the Apply/Cancel strip at the bottom of the dialog.
   */
  private final Border outerBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(117, 117, 117),new Color(168, 168, 168)),BorderFactory.createEmptyBorder(5,5,5,5));

  /**
   * Builds the components, centers the dialog on frame and passes Apply/Cancel to
   * UiUtils.bindDialogButtons; any exception during setup is printed and the dialog is kept as far
   * as it got.
   */
  public CountEditorDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      UiUtils.centerDialogOnFrame(frame, this);
      UiUtils.bindDialogButtons(getRootPane(), applyButton, cancelButton);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Parentless, untitled, non-modal instance; drill, view and owner remain null, so showDialog and
   * Apply need the ProgramStarter constructor instead.
   */
  public CountEditorDialog() {
    this(null, "", false);
  }

  /**
   * The delegated constructor runs initComponents first, so applyTheme here replaces the red
   * content background set there.
   */
  public CountEditorDialog(ProgramStarter starter,TheaterView view,DrillDocument doc) {
    this(starter.getDialogs().getFrame(),"Count Editor",true);
    this.owner = starter.getDialogs().getFrame();
    this.drill = doc;
    this.view = view;
    applyTheme(starter.getDialogs());
  }

  /**
   * Colors the content panel with the base color and the button strip with the dark color; calling
   * it again re-themes the open dialog.
   */
  public void applyTheme(PlatformHelper dialogs) {
    contentPanel.setBackground(dialogs.getBaseColor());
    buttonPanel.setBackground(dialogs.getDarkColor());
  }

  /**
   * Lays out the whole dialog once; all four integer fields share the 35x18 fixed size below.
   */
  void initComponents() throws Exception {
    setSize(new Dimension(300, 230));
    int iInsertFieldWidth=35;
    int iInsertFieldHeight=18;
    contentPanel.setLayout(mainLayout);
    applyButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    applyButton.setPreferredSize(new Dimension(80, 23));
    applyButton.setText("Apply");
    applyButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onApply(e);
        }
    });
    cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onCancel(e);
        }
    });
    insertRadio.setSelected(true);
    insertRadio.setText("Insert Counts");
    insertRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    insertRadio.setOpaque(false);
    insertRadio.setRequestFocusEnabled(false);
    insertRadio.setFocusPainted(false);
    removeRadio.setText("Remove Counts");
    removeRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    removeRadio.setOpaque(false);
    removeRadio.setRequestFocusEnabled(false);
    removeRadio.setFocusPainted(false);
    insertTotalLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
    insertTotalLabel.setText("Insert a total of ");
    insertSuffixLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
    insertSuffixLabel.setText(" counts.");
    insertCountField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    // One count is inserted by default; validateInsertCount resets to this value on bad input.
    insertCountField.setIntValue(1);
    insertCountField.setFixedSize(new Dimension(iInsertFieldWidth, iInsertFieldHeight));
    insertCountField.addKeyListener(
      new KeyAdapter() {
        public void keyReleased(KeyEvent evt) {
          validateInsertCount(evt);
        }
      }
    );
    insertAfterField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    // Zero means inserting after the first count; validateInsertAfter resets to this value.
    insertAfterField.setIntValue(0);
    insertAfterField.setFixedSize(new Dimension(iInsertFieldWidth, iInsertFieldHeight));
    insertAfterField.addKeyListener(
      new KeyAdapter() {
        public void keyReleased(KeyEvent evt) {
          validateInsertAfter(evt);
        }
      }
    );
    insertAfterRadio.setFocusPainted(false);
    insertAfterRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
    insertAfterRadio.setOpaque(false);
    insertAfterRadio.setRequestFocusEnabled(false);
    // Insert-after mode is preselected, so the at-end branch of insertCounts only runs once the
    // user picks it.
    insertAfterRadio.setSelected(true);
    insertAfterRadio.setText("Insert counts after count");
    insertAtEndRadio.setText("Insert at the end of the file.");
    insertAtEndRadio.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onInsertAtEnd(e);
        }
    });
    insertAtEndRadio.setFocusPainted(false);
    insertAtEndRadio.setFont(new Font("Tahoma", Font.PLAIN, 10));
    insertAtEndRadio.setOpaque(false);
    insertAtEndRadio.setRequestFocusEnabled(false);
    removeAfterField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    removeAfterField.setIntValue(0);
    removeAfterField.setFixedSize(new Dimension(iInsertFieldWidth, iInsertFieldHeight));
    removeAfterField.addKeyListener(
      new KeyAdapter() {
        public void keyReleased(KeyEvent evt) {
          validateRemoveAfter(evt);
        }
      }
    );
    removeAfterLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
    removeAfterLabel.setText("Remove counts after count ");
    removeTotalLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
    removeTotalLabel.setBorder(null);
    removeTotalLabel.setText("Remove a total of ");
    removeTotalField.setFont(new Font("Tahoma", Font.PLAIN, 11));
    removeTotalField.setIntValue(1);
    removeTotalField.setFixedSize(new Dimension(iInsertFieldWidth, iInsertFieldHeight));
    removeTotalField.addKeyListener(
      new KeyAdapter() {
        public void keyReleased(KeyEvent evt) {
          validateRemoveCount(evt);
        }
      }
    );
    removeCountsLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
    removeCountsLabel.setText(" counts.");
    buttonPanel.setLayout(buttonLayout);
    removeAfterPanel.setLayout(removeAfterLayout);
    removeTotalPanel.setLayout(removeTotalLayout);
    insertAfterPanel.setLayout(insertAfterLayout);
    insertRowPanel.setLayout(insertRowLayout);
    insertPanel.setLayout(insertPanelLayout);
    insertAtEndPanel.setLayout(insertAtEndLayout);
    // Zero gaps let the stacked rows sit flush under each other.
    insertPanelLayout.setAlignment(1);
    insertPanelLayout.setHgap(0);
    insertPanelLayout.setVgap(0);
    insertRowPanel.setBorder(insertRowBorder);
    insertRowPanel.setOpaque(false);
    insertAfterPanel.setBorder(insertAfterBorder);
    insertAfterPanel.setOpaque(false);
    insertAtEndPanel.setBorder(insertAtEndBorder);
    insertAtEndPanel.setOpaque(false);
    removeAfterPanel.setBorder(removeAfterBorder);
    removeAfterPanel.setOpaque(false);
    removeTotalPanel.setBorder(removeTotalBorder);
    removeTotalPanel.setOpaque(false);
    insertPanel.setBorder(insertPanelBorder);
    insertPanel.setOpaque(false);
    // Only visible on dialogs built without applyTheme.
    contentPanel.setBackground(Color.red);
    buttonPanel.setBorder(outerBorder);
    getContentPane().add(contentPanel);
    insertRowPanel.add(insertTotalLabel);
    insertRowPanel.add(insertCountField);
    insertRowPanel.add(insertSuffixLabel);
    insertAfterPanel.add(insertAfterRadio);
    insertAfterPanel.add(insertAfterField);
    removeTotalPanel.add(removeTotalLabel);
    removeTotalPanel.add(removeTotalField);
    removeTotalPanel.add(removeCountsLabel);
    removeAfterPanel.add(removeAfterLabel);
    removeAfterPanel.add(removeAfterField);
    insertAtEndPanel.add(insertAtEndRadio);
    // Despite its name, insertPanel holds both the insert rows and the remove rows, stacked in
    // this order.
    insertPanel.add(insertRadio);
    insertPanel.add(insertRowPanel);
    insertPanel.add(insertAfterPanel);
    insertPanel.add(insertAtEndPanel);
    insertPanel.add(removeRadio);
    insertPanel.add(removeTotalPanel);
    insertPanel.add(removeAfterPanel);
    buttonPanel.add(applyButton, BorderLayout.WEST);
    buttonPanel.add(cancelButton, BorderLayout.EAST);
    contentPanel.add(insertPanel, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    // insertGroup keeps exactly one of Insert/Remove selected, since insertRadio starts selected;
    // afterGroup does the same for after-count versus at-end.
    insertGroup.add(insertRadio);
    insertGroup.add(removeRadio);
    afterGroup.add(insertAfterRadio);
    afterGroup.add(insertAtEndRadio);
  }

  /**
   * A locked drill gets a message instead of the dialog, so no edit can be applied to it from
   * here.
   */
  public void showDialog() {
    if (drill.locked) {
      JOptionPane.showMessageDialog(this,"This drill file is locked from editing.");
      return;
    }
    setVisible(true);
  }

  private void onCancel(ActionEvent e) {
    setVisible(false);
  }

  /**
   * Reads the raw text rather than getIntValue; empty or non-numeric text falls back to 0.
   */
  private int getInsertAfter() {
    try {
      return Integer.parseInt(insertAfterField.getText());
    }
    catch (Exception e) {
      return 0;
    }
  }

  /**
   * Accepts 0 up to pageCount - 1; with 8 counts, typing 8 shows the error and resets the field to
   * 0. Typing here also switches the dialog to insert-after mode.
   */
  final void validateInsertAfter(KeyEvent evt) {
    insertRadio.setSelected(true);
    insertAfterRadio.setSelected(true);
    if (getInsertAfter() < 0 || getInsertAfter() >= this.drill.getPageCount()) {
      JOptionPane op = new JOptionPane();
      JOptionPane.showMessageDialog(owner,"Value entered must be less than the last page of the drill. (" + new Integer(this.drill.getPageCount()).toString() + ")","Value Range Error", op.ERROR_MESSAGE);
      setInsertAfter(0);
    }
  }

  /**
   * The setters rewrite the text and refocus the field so the user can retype after an error.
   */
  private void setInsertAfter(int i) {
    insertAfterField.setText(new Integer(i).toString()) ;
    insertAfterField.requestFocus() ;
  }

  private void setInsertCount (int i) {
    insertCountField.setText(new Integer(i).toString());
    insertCountField.requestFocus() ;
  }

  private int getInsertCount() {
    return insertCountField.getIntValue();
  }

  /**
   * Only negative counts are reset, to 1; typing here also selects insert mode.
   */
  final void validateInsertCount(KeyEvent evt) {
    insertRadio.setSelected(true);
    if (getInsertCount() < 0) {
      JOptionPane op = new JOptionPane();
      JOptionPane.showMessageDialog(owner,"Value entered must be greater than 0.","Value Range Error", op.ERROR_MESSAGE);
      setInsertCount(1);
    }
  }

  /**
   * getIntValue is used here, unlike getInsertAfter's own parse.
   */
  private int getRemoveAfter() {
    return removeAfterField.getIntValue();
  }

  private void setRemoveAfter(int i) {
    removeAfterField.setText(new Integer(i).toString());
    removeAfterField.requestFocus() ;
  }

  /**
   * Only the upper bound is checked: a value of pageCount or more resets to 0. Remove mode is
   * selected afterwards either way.
   */
  private void validateRemoveAfter(KeyEvent evt) {
    if (getRemoveAfter() >= this.drill.getPageCount()) {
      JOptionPane op = new JOptionPane();
      JOptionPane.showMessageDialog(owner,"Value entered must be less than the last page of the drill. (" + new Integer(this.drill.getPageCount()).toString() + ")","Value Range Error", op.ERROR_MESSAGE);
      setRemoveAfter(0);
    }
    removeRadio.setSelected(true);
  }


  private int getRemoveCount() {
    return removeTotalField.getIntValue();
  }

  private void setRemoveCount(int iMin) {
    removeTotalField.setText(new Integer(iMin).toString()) ;
    removeTotalField.requestFocus() ;
  }

  /**
   * Zero or negative totals reset to 1, then remove mode is selected.
   */
  final void validateRemoveCount(KeyEvent evt) {
    if (getRemoveCount() <= 0) {
      JOptionPane op = new JOptionPane();
      JOptionPane.showMessageDialog(owner,"Value entered must be greater than 0.","Value Range Error", op.ERROR_MESSAGE);
      setRemoveCount(1);
    }
    removeRadio.setSelected(true);
  }

  /**
   * The Insert/Remove group decides the operation; the dialog is hidden afterwards rather than
   * disposed.
   */
  private void onApply(ActionEvent e) {
    if (insertRadio.isSelected()) {
      insertCounts();
    }
    else {
      removeCounts();
    }
    setVisible(false);
  }

  /**
   * Inserted pages are built from a template copy of a source page, so the document's own source
   * page is never modified.
   */
  private void insertCounts() {
    //Inserted counts are copies of the page they are inserted after.
    int iCnt=getInsertCount();
    // At-end mode copies the last page and ignores the after-count field.
    if (insertAtEndRadio.isSelected()) {
      //get the last page
      int iAfter=drill.getPageCount()-1;
      PageList hLastPage=this.drill.getPageList(iAfter);
      PageList hSrcPage=new PageList(this.drill, hLastPage);
      for(int i=0;i < iCnt;i++) {
        PageList hPage=new PageList(this.drill, hSrcPage);
        //set every cell of the copy to state 3
        int iPoints=hPage.size();
        for(int z=0;z < iPoints;z++) {
          hPage.getCell(z).setMode((byte)3);
        }
        // Indices grow by one per pass so copies land in order past the old end; with 5 counts and
        // iCnt 2, iAfter is 4 and pages go to 5 then 6.
        this.drill.insertPage(i + iAfter + 1, hPage);
      }
      // After growing the file, the tool panel's count limit is lifted to Integer.MAX_VALUE.
      this.view.getToolPanel().setCountLimit(java.lang.Integer.MAX_VALUE, true);
      return;
    }
    int iAfter=getInsertAfter();
    PageList hSrcPage=this.drill.getPageList(iAfter);
    PageList copy=new PageList(this.drill, hSrcPage);
    //two property codes are cleared on the copy
    PropertyList properties=copy.getProperties();
    properties.removeByType(PageCode.ELEMENT_TYPE);
    properties.removeByType(2);
    // Copies go to iAfter + 1 through iAfter + iCnt; inserting 3 after count 2 uses indices 3, 4
    // and 5.
    for(int i=1;i <= iCnt;i++) {
      PageList hPage=new PageList(this.drill, copy);
      this.drill.insertPage(i + iAfter, hPage);
    }
    // Reselects the source count in the tool panel after inserting.
    this.view.getToolPanel().selectCount(iAfter);
  }

  /**
   * Index iRemoveAfter + 1 is removed iCount times; removing 3 after count 2 calls removePage(3)
   * three times. The tool panel then selects count iRemoveAfter.
   */
  private void removeCounts() {
    int iCount=getRemoveCount();
    int iRemoveAfter=getRemoveAfter();
    for(int i=0;i < iCount;i++) {
      this.drill.removePage(iRemoveAfter + 1);
    }
    this.view.getToolPanel().selectCount(iRemoveAfter);
  }

  /**
   * Picking at-end also selects insert mode so Apply performs an insert.
   */
  private void onInsertAtEnd(ActionEvent e) {
    insertRadio.setSelected(true);
  }
}
