/*
 * Modal Swing dialog that lets the user either reset a span of counts for the selected positions
 * to a hold, or delete those positions after a second confirmation, and drives a SplineEditor for
 * each step. Three cards share one CardLayout panel: a choice card, a confirmation card and a
 * reset card. The OK and Cancel handlers branch on whichever card is visible. Callers open it
 * through showDeleteOptions or askResetConfirmation, which pick the card before showing it. When
 * built as modal, askResetConfirmation returns the confirmed flag only after OK, Cancel or closing
 * has hidden the dialog. A toolkit-wide key listener lives from construction until the dialog is
 * hidden or disposed.
 */
package py3d.setup;

import app.layout.Cell;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.editor.SplineEditor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class DeleteOptionsDialog extends JDialog {
  /**
   * Count range and stepping direction from the caller; performReset walks from endCount toward
   * startCount, upward when direction is 1 and downward otherwise, and equal counts disable the
   * transition option.
   */
  private int startCount, endCount, direction;
  private SplineEditor editor;
  private Frame parent;
  private JPanel mainPanel = new JPanel();
  private WrappedTextArea transitionText = new WrappedTextArea();
  private AntialiasedButton okButton = new AntialiasedButton();
  private AntialiasedButton cancelButton = new AntialiasedButton();
  private JPanel buttonPanel = new JPanel();
  private BorderLayout buttonPanelLayout = new BorderLayout();
  private JPanel choicePanel = new JPanel();
  /**
   * Both radio buttons join optionGroup, so selecting one clears the other; deleteTransitionButton
   * starts selected.
   */
  AntialiasedRadioButton deleteTransitionButton = new AntialiasedRadioButton();
  AntialiasedRadioButton deletePerformersButton = new AntialiasedRadioButton();
  private JPanel transitionRow = new JPanel();
  private JPanel performersRow = new JPanel();
  private ButtonGroup optionGroup = new ButtonGroup();
  private WrappedTextArea permanentWarningText = new WrappedTextArea();
  private com.gui.swing.layout.AlignedFlowLayout choiceLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private BorderLayout transitionRowLayout = new BorderLayout();
  private BorderLayout performersRowLayout = new BorderLayout();
  private JPanel transitionCard = new JPanel();
  private JPanel confirmCard = new JPanel();
  private BorderLayout transitionCardLayout = new BorderLayout();
  private BorderLayout confirmCardLayout = new BorderLayout();
  private JPanel confirmPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout confirmLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private TypingLabel confirmQuestionLabel = new TypingLabel();
  private TypingLabel undoneLabel = new TypingLabel();
  private JPanel resetCard = new JPanel();
  private BorderLayout resetCardLayout = new BorderLayout();
  private WrappedTextArea resetText = new WrappedTextArea();
  /**
   * Result returned by askResetConfirmation: set true by performReset and by OK on the
   * confirmation card, and set false by Cancel on the confirmation or reset card and by closing
   * the window from the confirmation card.
   */
  private boolean confirmed = false;
  /**
   * Lowered bevel with white highlights and grey shadows, padded by 5 pixels on each side, framing
   * the OK/Cancel strip.
   */
  private Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                                                                         Color.white,
                                                                         Color.white,
                                                                         new Color(117, 117, 117), new Color(168, 168, 168)),
                                                                         BorderFactory.createEmptyBorder(5,5,5,5));
  private JPanel cardPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private BorderLayout mainLayout = new BorderLayout();
  /**
   * Registered with the default Toolkit, so it sees key events from every window of the
   * application, not just this dialog, until closeDialog or onWindowClosed removes it.
   */
  AWTEventListener keyListener = new AWTEventListener(){
    public void eventDispatched(AWTEvent event) {
      DeleteOptionsDialog.this.handleKey((KeyEvent) event);
    }
  };

  /**
   * Builds and lays out the components, centres the dialog on frame and binds OK/Cancel to the
   * root pane; an exception while building is printed rather than thrown.
   */
  public DeleteOptionsDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      // Disposing on close makes windowClosed fire, which is where the key listener is removed
      // when the user closes the window instead of pressing a button.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      UiUtils.centerDialogOnFrame(frame, this);
      UiUtils.bindDialogButtons(getRootPane(), okButton , cancelButton);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * this(...) runs initComponents first, so the colours and texts set here replace the orange
   * background and the reset text set there.
   */
  public DeleteOptionsDialog(Frame parentFrame, SplineEditor editor, PlatformHelper dialogs,
  int begin, int end, int dir) {
    this(parentFrame, "Delete Options", true);
    parent = parentFrame;
    startCount=begin;
    endCount=end;
    direction=dir;
    this.editor = editor;
    Color bgColor = dialogs.getBaseColor();
    mainPanel.setBackground(bgColor);
    buttonPanel.setBackground(dialogs.getDarkColor());
    // With a single count there is no transition to reset, so only the delete-performers option
    // remains selectable.
    if (startCount==endCount) {
      deleteTransitionButton.setEnabled(false);
      deletePerformersButton.setSelected(true);
    }
    String resetMsg = "This option resets the transition between counts v1 and v2 " +
                    "of the selected positions to a \"HOLD\" (or Mark Time).";
    // The placeholders get the lower and the higher count whatever their order; for begin 8 and
    // end 5 the text reads counts 5 and 8, and the digits inserted for v1 cannot match v2.
    resetMsg=resetMsg.replaceAll("v1",Integer.toString(Math.min(startCount, endCount)));
    resetMsg=resetMsg.replaceAll("v2",Integer.toString(Math.max(startCount, endCount)));
    transitionText.setText(resetMsg);
    resetText.setText(resetMsg);
    // Only this constructor installs the key listener; the other two never do.
    Toolkit.getDefaultToolkit().addAWTEventListener(keyListener, AWTEvent.KEY_EVENT_MASK);
  }

  /**
   * Creates a non-modal, untitled dialog with no owner, editor or counts; it gets the built layout
   * but no key listener.
   */
  public DeleteOptionsDialog() {
    this(null, "", false);
  }

  //-------------------- Constructor and building --------------------------

  //Component initialization
  private void initComponents() throws Exception {
    // Sizes are set per card: 458x185 here for the choice card, 450x140 for confirmation and
    // 350x115 for reset.
    resetText.setBorder(null);
    setSize(new Dimension(458, 185));
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window on the confirmation card performs the same editor steps as Cancel
        // there: redo, then resetAll, leaving confirmed false.
        if (confirmCard.isVisible()) {
          editor.redo();
          editor.resetAll();
          confirmed = false;
        }
      }
      public void windowClosed(WindowEvent e) {
        onWindowClosed(e);
      }
    });
    mainPanel.setLayout(mainLayout);
    transitionText.setFont(new java.awt.Font("Tahoma",0,11));
    transitionText.setOpaque(false);
    // Clicking the explanatory text acts like clicking its radio button, which also fires that
    // button's action listener and so relabels OK.
    transitionText.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        deleteTransitionButton.doClick();
      }
    });
    cancelButton.setFont(new java.awt.Font("Tahoma",0,11));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    okButton.setEnabled(true);
    // updateButtonText replaces this label whenever either show method switches cards.
    okButton.setText("btnOK");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOk(e);
      }
    });
    buttonPanel.setLayout(buttonPanelLayout);
    choicePanel.setLayout(choiceLayout);
    deleteTransitionButton.setFont(new java.awt.Font("Tahoma",0,11));
    deleteTransitionButton.setOpaque(false);
    deleteTransitionButton.setPreferredSize(new Dimension(130, 23));
    deleteTransitionButton.setFocusPainted(false);
    // Default choice; the constructor moves the selection to performers when both counts are
    // equal.
    deleteTransitionButton.setSelected(true);
    deleteTransitionButton.setText("Delete Transition");
    deleteTransitionButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateButtonText();
      }
    });
    deletePerformersButton.setFont(new java.awt.Font("Tahoma",0,11));
    deletePerformersButton.setOpaque(false);
    deletePerformersButton.setPreferredSize(new Dimension(130, 23));
    deletePerformersButton.setFocusPainted(false);
    deletePerformersButton.setText(" Delete Performers ");
    deletePerformersButton.setVerticalAlignment(SwingConstants.TOP);
    deletePerformersButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateButtonText();
      }
    });
    permanentWarningText.setFont(new java.awt.Font("Tahoma",0,11));
    permanentWarningText.setOpaque(false);
    permanentWarningText.setEditable(false);
    permanentWarningText.setText("This option permanently deletes the selected positions from the entrire drill.");
    // Same click forwarding as for the transition text.
    permanentWarningText.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        deletePerformersButton.doClick();
      }
    });
    transitionRow.setLayout(transitionRowLayout);
    performersRow.setLayout(performersRowLayout);
    okButton.setFont(new java.awt.Font("Tahoma",0,11));
    transitionCard.setLayout(transitionCardLayout);
    confirmCard.setLayout(confirmCardLayout);
    confirmPanel.setLayout(confirmLayout);
    confirmLayout.setAlignment(0);
    confirmQuestionLabel.setFont(new java.awt.Font("Tahoma",0,11));
    confirmQuestionLabel.setHorizontalAlignment(SwingConstants.LEFT);
    confirmQuestionLabel.setText("Click \"DELETE\" to permamently delete the marked positions?");
    undoneLabel.setFont(new java.awt.Font("Tahoma",1,11));
    undoneLabel.setHorizontalAlignment(SwingConstants.LEFT);
    undoneLabel.setText("This can not be undone.");
    resetCard.setLayout(resetCardLayout);
    resetText.setFont(new java.awt.Font("Tahoma",0,11));
    resetText.setOpaque(false);
    resetText.setEditable(false);
    resetText.setMargin(new java.awt.Insets(5, 5, 5, 5));
    resetText.setText("PyTextArea1");
    resetText.setLineWrap(true);
    resetText.setWrapStyleWord(true);

    // The full constructor replaces this with PlatformHelper's base colour; the other constructors
    // keep it.
    mainPanel.setBackground(Color.orange);
    confirmCard.setOpaque(false);
    confirmPanel.setOpaque(false);
    transitionCard.setOpaque(false);
    buttonPanel.setBorder(panelBorder);
    choicePanel.setOpaque(false);

    transitionRow.setOpaque(false);
    performersRow.setOpaque(false);
    resetCard.setOpaque(false);
    cardPanel.setLayout(cardLayout);
    cardPanel.setOpaque(false);
    choiceLayout.setAlignment(1);
    choiceLayout.setVgap(10);
    //adding to views
    getContentPane().add(mainPanel);
    // BorderLayout puts Cancel at the right and OK at the left of the button strip.
    buttonPanel.add(cancelButton, "East");
    buttonPanel.add(okButton, "West");
    transitionCard.add(choicePanel, "Center");
    optionGroup.add(deleteTransitionButton);
    performersRow.add(permanentWarningText, "Center");
    performersRow.add(deletePerformersButton, "West");
    // CardLayout initially shows the first card added, here the confirmation card, so the dialog
    // must be opened through showDeleteOptions or askResetConfirmation, which select the intended
    // card first.
    cardPanel.add(confirmCard, "dialog2");
    optionGroup.add(deletePerformersButton);
    transitionRow.add(deleteTransitionButton, "West");
    transitionRow.add(transitionText, "Center");
    choicePanel.add(performersRow);
    choicePanel.add(transitionRow);
    confirmPanel.add(confirmQuestionLabel);
    confirmPanel.add(undoneLabel);
    confirmCard.add(confirmPanel, "Center");
    cardPanel.add(resetCard, "dialog3");
    resetCard.add(resetText, "Center");
    cardPanel.add(transitionCard, "dialog1");
    mainPanel.add(cardPanel, "Center");
    mainPanel.add(buttonPanel, "South");
  }

  /**
   * Relies on CardLayout making only the shown card visible. On the choice card OK is named after
   * the selected option, on the reset card it reads Reset, and on the confirmation card the label
   * is left unchanged.
   */
  private void updateButtonText(){
    if (transitionCard.isVisible()) {
      if (deleteTransitionButton.isSelected()) {
        okButton.setText(" Delete Transition ");
      } else {
        okButton.setText(" Delete Performers ");
      }
    } else {
      if (resetCard.isVisible()) {
        okButton.setText(" Reset ");
      }
    }
  }

  /**
   * Moves from the choice card to the confirmation card after selectNodes, redo and flushLayers on
   * the editor; updateButtonText is not called, so OK keeps its Delete Performers label.
   */
  private void showConfirmation(){
    editor.selectNodes();
    editor.redo();
    editor.flushLayers();
    setSize(new Dimension(450, 140));
    // Placed 20 pixels right of and below the parent's corner rather than re-centred.
    setLocation(parent.getX()+20, parent.getY()+20);
    cardLayout.show(cardPanel, "dialog2");
  }

  /**
   * The parameter shadows the direction field and holds a count. Selected nodes are tagged with
   * endCount and hovered nodes with the target count; then, for each of nodeCount cells, the
   * selected cell's position and screen point are copied onto the matching cell in the editor's
   * segments, and cells with no match are skipped.
   */
  private void resetPositionsTo(int direction) {
    editor.selectedNodes.setGroupId(endCount);
    int i=0;
    // The size is read before storeHidden and selectHovered run, and the loop uses this count.
    int nodeCount = editor.selectedNodes.size();
    editor.storeHidden();
    editor.hoveredNodes.setGroupId(direction);
    editor.selectHovered();
    for (i=0; i<nodeCount; i++) {
      Cell changed = editor.selectedNodes.getCell(i);
      Cell found = editor.getSegments().findMatch(changed);
      if (found != null) {
        found.setPosition(changed.position, changed.getScreenPoint(editor.view));
      }
    }
    // Only the final step, at startCount, passes the stored stepping direction to savePage; every
    // other count is saved with the count alone.
    if (direction == startCount) {
      editor.savePage(direction, this.direction);
    } else {
      editor.savePage(direction);
    }
  }

  /**
   * Runs after dispose and covers window closes that bypass closeDialog.
   */
  private void onWindowClosed(WindowEvent e) {
    Toolkit.getDefaultToolkit().removeAWTEventListener(keyListener);
  }

  /**
   * Hiding does not dispose the dialog, so windowClosed will not fire and the listener is removed
   * here instead; for a modal dialog, hiding also returns control to the caller blocked in
   * setVisible(true).
   */
  private void closeDialog() {
    Toolkit.getDefaultToolkit().removeAWTEventListener(keyListener);
    setVisible(false);
  }

  /**
   *  Cancel pressed. Closes the dialog; on the confirmation card the editor
   *  state is restored first.
   */
  private void onCancel(ActionEvent e) {
    if (transitionCard.isVisible()) {
      closeDialog();
    } else {
      if (confirmCard.isVisible()) {
        editor.redo();
        editor.resetAll();
        confirmed = false;
        closeDialog();
      } else {
        // On the reset card the editor has not been changed yet, so only the result is cleared.
        if (resetCard.isVisible()) {
          confirmed = false;
          closeDialog();
        }
      }
    }
  }

  /**
   *  OK pressed. Runs the action of the card that is currently shown.
   */
  private void onOk(ActionEvent e) {
    // On the choice card, delete-performers goes through the confirmation card, while
    // delete-transition resets straight away.
    if (transitionCard.isVisible()) {
      if (deletePerformersButton.isSelected()) {
        showConfirmation();
      } else {
        performReset();
      }
    } else {
      // Confirming the deletion runs undo then resetAll on the editor and reports true through
      // confirmed.
      if (confirmCard.isVisible()) {
        editor.undo();
        editor.resetAll();
        confirmed = true;
        closeDialog();
      } else {
        if (resetCard.isVisible()) {
          performReset();
        }
      }
    }
  }

  /**
   * Acts only when UiUtils.isMac reports true, and only for key-pressed events not already
   * consumed; Enter clicks OK and Escape clicks Cancel exactly as a mouse click would, including
   * closing the dialog.
   */
  private void handleKey(KeyEvent event) {
    if (!UiUtils.isMac()) {
      return;
    }
    if (event.getID() != KeyEvent.KEY_PRESSED) {
      return;
    }
    //check if this is the condition we need
    if (event.isConsumed()) {
      return;
    }
    if (event.getKeyCode() == KeyEvent.VK_ENTER) {
      event.consume();
      okButton.doClick();
    }

    if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
      event.consume();
      cancelButton.doClick();
    }
  }

  /**
   * With direction 1, begin 8 and end 5 it resets counts 6, 7 and 8; with any other direction,
   * begin 2 and end 5 it resets 4, 3 and 2. endCount itself is never reset, and an empty range
   * skips the loop but still sets confirmed.
   */
  public void performReset() {
    // counting up from the count after endCount
    if (direction == 1) {
      for (int i=endCount + 1; i <= startCount; i++) {
        resetPositionsTo(i);
      }
    } else {
      // counting down from the count before endCount
      for (int i=endCount - 1; i >= startCount; i--) {
        resetPositionsTo(i);
      }
    }
    confirmed = true;
    closeDialog();
  }

  /**
   * Shows the reset card and, when the dialog is modal, blocks in setVisible until it is hidden,
   * then returns whether the reset was performed.
   */
  public boolean askResetConfirmation() {
    setSize(new Dimension(350, 115));
    setTitle("Okay to reset?");
    cardLayout.show(cardPanel, "dialog3");
    updateButtonText();
    setVisible(true);
    return confirmed;
  }

  /**
   * Opens on the choice card; updateButtonText must follow the card switch because it reads which
   * card is visible, and no result is returned here.
   */
  public void showDeleteOptions() {
    cardLayout.show(cardPanel, "dialog1");
    updateButtonText();
    setVisible(true);
  }
}
