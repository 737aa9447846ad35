/*
 * Swaps the field positions of the two performers selected in a SplineEditor, at one count or
 * across a range of counts of a DrillDocument. The full constructor loads the current count into
 * the page cache and captures the two selected cells and their cast entries. The controls stay
 * disabled until the window opens, when refreshPerformerInfo checks the selection, requires the
 * file to be saved and fills in the performer labels. Swap then walks each page in the chosen
 * range, exchanging the two cells' positions through the editor and saving each page, before
 * applying the range to the document.
 */
package py3d.dialog;

import game.field.Point2F;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class SwapPositionsDialog extends JDialog {
  private SplineEditor editor;

  private Frame owner;
  private DrillDocument drill;
  /**
   * Cells 0 and 1 of the editor selection at construction; their ids look up the cast entries
   * shown in the labels.
   */
  private Cell aPerformer = null;
  private Cell bPerformer = null;
  private CastMember aCastInfo = null;
  private CastMember bCastInfo = null;
  /**
   * Passed to savePage only when a single count is swapped.
   */
  private int iPerformerIndex;
  /**
   * Count the dialog was opened at; every swap range starts or ends here.
   */
  private int iCountIndex;
  private ProgramStarter app;
  private JPanel mainPanel = new JPanel();
  private AntialiasedButton swapButton = new AntialiasedButton();
  private AntialiasedButton cancelButton = new AntialiasedButton();
  private TypingLabel titleLabel = new TypingLabel();
  private AntialiasedRadioButton afterCountRadio = new AntialiasedRadioButton();
  private AntialiasedRadioButton beginToCountRadio = new AntialiasedRadioButton();
  private AntialiasedRadioButton onlyCountRadio = new AntialiasedRadioButton();
  private JPanel southPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private BorderLayout southLayout = new BorderLayout();
  private com.gui.swing.layout.ColumnLayout buttonLayout = new com.gui.swing.layout.ColumnLayout();
  private JPanel optionsPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout optionsLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private Border optionsBorder = BorderFactory.createEmptyBorder(0,10,0,0);
  private JPanel centerPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private Border mainBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  private ButtonGroup radioGroup = new ButtonGroup();
  private JPanel performerPanel = new JPanel();
  private TypingLabel performersLabel = new TypingLabel();
  private TypingLabel firstPerformerLabel = new TypingLabel();
  private com.gui.swing.layout.AlignedFlowLayout performerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private TypingLabel secondPerformerLabel = new TypingLabel();
  private Border southBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(117, 117, 117),new Color(168, 168, 168)),BorderFactory.createEmptyBorder(5,5,5,5));

  /**
   * Stores the parent as owner for message boxes, then builds and centers the dialog; setup
   * exceptions are printed.
   */
  public SwapPositionsDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    try {
      this.owner = parent;
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      UiUtils.centerDialogOnFrame(parent, this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The delegated constructor builds the components first, so these colors replace the red main
   * background set in initComponents.
   */
  public SwapPositionsDialog(Frame parent,DrillDocument drill,SplineEditor editor,ProgramStarter app,int iCountIndex,int iPerformerIndex) {
    this(parent,"Swap Two Positions",true);
    this.editor = editor;
    this.drill= drill;
    this.app = app;
    this.iPerformerIndex = iPerformerIndex;
    this.iCountIndex = iCountIndex;
    mainPanel.setBackground(app.getDialogs().getBaseColor());
    southPanel.setBackground(app.getDialogs().getDarkColor());
    // Loads only the current count into the page cache before the selection is read.
    app.getPageCache().loadRange(iCountIndex,iCountIndex,"Swap");
    loadPerformers();
  }

  /**
   * Either cell may be null; its cast entry then stays null and the label reads "no cast info
   * entered".
   */
  private void loadPerformers() {
    aPerformer = this.editor.selectedNodes.getCell(0);
    bPerformer = this.editor.selectedNodes.getCell(1);

    if (aPerformer != null) {
      aCastInfo = this.drill.getCastMember(aPerformer.getId());
    }
    if (bPerformer != null) {
      bCastInfo = this.drill.getCastMember(bPerformer.getId());
    }
  }

  /**
   * Parentless, non-modal instance with no editor or drill attached.
   */
  public SwapPositionsDialog() {
    this(null, "", false);
  }

  /**
   * On macOS the dialog is 20 pixels wider and each button gets 30 extra pixels.
   */
  private void initComponents() throws Exception {
    int extraWidth=0;
    if (UiUtils.isMac()) {
      setSize(new Dimension(300, 250)); //Mac
      extraWidth=30;
    } else {
      setSize(new Dimension(280, 250));
    }
    // Selection and save checks run when the window opens, so their messages appear over the
    // visible dialog.
    addWindowListener(
       new WindowAdapter() {
         public void windowOpened(WindowEvent e) {
           refreshPerformerInfo(e);
         }
    });
    mainPanel.setLayout(mainLayout);
    // Swap and all three range radios start disabled; only refreshPerformerInfo enables them.
    swapButton.setEnabled(false);
    swapButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    swapButton.setMaximumSize(new Dimension(60+extraWidth, 23));
    swapButton.setMinimumSize(new Dimension(60+extraWidth, 23));
    swapButton.setPreferredSize(new Dimension(60+extraWidth, 23));
    swapButton.setFocusPainted(false);
    swapButton.setMargin(new Insets(2, 2, 2, 2));
    swapButton.setText("Swap");
    swapButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onSwap(e);
        }
    });
    cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
    cancelButton.setMaximumSize(new Dimension(60+extraWidth, 23));
    cancelButton.setMinimumSize(new Dimension(60+extraWidth, 23));
    cancelButton.setPreferredSize(new Dimension(60+extraWidth, 23));
    cancelButton.setFocusPainted(false);
    cancelButton.setMargin(new Insets(2, 2, 2, 2));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onCancel(e);
        }
    });
    titleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
    titleLabel.setText("Swap the Locations of the two performers:");
    // No radio starts selected, so Swap without a choice falls through to the single-count range
    // in applySwap.
    afterCountRadio.setEnabled(false);
    afterCountRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    afterCountRadio.setOpaque(false);
    afterCountRadio.setFocusPainted(false);
    afterCountRadio.setHorizontalAlignment(SwingConstants.LEFT);
    afterCountRadio.setText("from this count to the end of the drill.");
    afterCountRadio.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onRadioSelected(e);
        }
    });
    beginToCountRadio.setEnabled(false);
    beginToCountRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    beginToCountRadio.setOpaque(false);
    beginToCountRadio.setFocusPainted(false);
    beginToCountRadio.setHorizontalAlignment(SwingConstants.LEFT);
    beginToCountRadio.setText("from the beginning of the drill to this count.");
    beginToCountRadio.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onRadioSelected(e);
        }
    });
    onlyCountRadio.setEnabled(false);
    onlyCountRadio.setFont(new Font("Tahoma", Font.PLAIN, 11));
    onlyCountRadio.setOpaque(false);
    onlyCountRadio.setFocusPainted(false);
    onlyCountRadio.setHorizontalAlignment(SwingConstants.LEFT);
    onlyCountRadio.setText("at this count only.");
    onlyCountRadio.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onRadioSelected(e);
        }
    });
    southPanel.setLayout(southLayout);
    buttonPanel.setLayout(buttonLayout);
    southPanel.setBorder(southBorder);
    optionsPanel.setLayout(optionsLayout);
    optionsPanel.setBorder(optionsBorder);
    optionsPanel.setOpaque(false);
    optionsLayout.setHgap(0);
    optionsLayout.setVgap(0);
    centerPanel.setLayout(centerLayout);
    mainPanel.setBackground(Color.red);
    mainPanel.setBorder(mainBorder);
    performersLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
    performersLabel.setText("Performers swapping positions:");
    firstPerformerLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
    firstPerformerLabel.setHorizontalAlignment(SwingConstants.LEFT);
    firstPerformerLabel.setText("Performer #1");
    performerPanel.setLayout(performerLayout);
    secondPerformerLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
    secondPerformerLabel.setText("Performer #2");
    performerPanel.setBorder(BorderFactory.createEtchedBorder());
    performerPanel.setOpaque(false);
    centerPanel.setOpaque(false);
    getContentPane().add(mainPanel);
    centerPanel.add(titleLabel);
    centerPanel.add(optionsPanel);
    centerPanel.add(performerPanel);
    performerPanel.add(performersLabel);
    performerPanel.add(firstPerformerLabel);
    performerPanel.add(secondPerformerLabel);
    optionsPanel.add(afterCountRadio);
    optionsPanel.add(beginToCountRadio);
    optionsPanel.add(onlyCountRadio);
    buttonPanel.add(swapButton);
    buttonPanel.add(cancelButton);
    southPanel.add(buttonPanel,BorderLayout.EAST);
    mainPanel.add(southPanel, BorderLayout.SOUTH);
    mainPanel.add(centerPanel,BorderLayout.CENTER);
    radioGroup.add(afterCountRadio);
    radioGroup.add(beginToCountRadio);
    radioGroup.add(onlyCountRadio);
  }

  /**
   * The range is picked from the radios; with iCountIndex 4 and 10 counts, beginning-to-count
   * gives 0..4, after-count gives 4..9, and otherwise 4..4.
   */
  private void applySwap() {
    int iStart;
    int iEnd;
    iStart=iCountIndex;
    iEnd=iCountIndex;
    if (beginToCountRadio.isSelected()) {
      iStart=0;
      iEnd=this.iCountIndex;
    }
    else if (afterCountRadio.isSelected()) {
      iStart=this.iCountIndex;
      iEnd=drill.getPageCount() - 1;
    }

    for(int i=iStart;i <= iEnd;i++) {
      // The selection is reset to page i and reapplied before segments 0 and 1 are read on each
      // pass.
      this.editor.selectedNodes.setGroupId(i);
      this.editor.selectNodes();
      Cell aNode=this.editor.getSegment(0);
      Cell bNode=this.editor.getSegment(1);
      // If either cell is missing, the swap is skipped for that page but the page is still saved.
      if (null == aNode || null == bNode) {
        //unexpected happenings
      }
      else {
        // A's position is copied before a is overwritten, so b receives the old value.
        Point2F dummy = new Point2F(aNode.position);
        aNode.setPosition(new Point2F(bNode.position), this.editor.view);
        bNode.setPosition(dummy, this.editor.view);
      }
      // This test also holds for beginning-to-count at count 0 and after-count at the last count,
      // which then save with the performer index too.
      if (iStart == iCountIndex && iEnd == iCountIndex) {
        this.editor.savePage(i, this.iPerformerIndex);
      } //if neither the beginning nor end of the file was selected
      else {
        this.editor.savePage(i);
      } //if at least one of the ends is selected
    } //for each count in the loop
    // The edited range is applied to the document once, after all pages are saved.
    this.drill.applyRange(this.editor.view, iStart, iEnd);
  }

  private void onSwap(ActionEvent e) {
    applySwap();
    setVisible(false);
  }

  private void onCancel(ActionEvent e) {
    setVisible(false);
  }

  /**
   * A modified file must be saved first; any answer but Yes (equal to OK_OPTION) returns false and
   * leaves the dialog disabled.
   */
  private boolean confirmSaveFirst() {
    JOptionPane op = new JOptionPane();
    if (this.drill.modified) {
      int iReturn = JOptionPane.showConfirmDialog(owner,
        "This file must be saved before using Swap Two Positions. Okay to save now?" ,"Save First",JOptionPane.YES_NO_OPTION);
      if (iReturn != JOptionPane.OK_OPTION) {
        return false;
      }
      this.app.getFileManager().saveOrSaveAs(this.drill);
    }
    return true;
  }

  /**
   * Runs once on window open; any early return leaves Swap and the radios disabled, so only Cancel
   * remains.
   */
  private void refreshPerformerInfo(WindowEvent e) {
    this.app.getHelperManager().showLabel("SwapPositions");
    // Exactly two performers are required, since applySwap reads segments 0 and 1.
    if (this.editor.selectedNodes.size() != 2) {
      JOptionPane.showMessageDialog(owner,"You must select two performers prior to choosing \"Swap Two Positions.\"");
      return;
    }
    if (!confirmSaveFirst()) {
      return;
    }
    swapButton.setEnabled(true);
    afterCountRadio.setEnabled(true);
    onlyCountRadio.setEnabled(true);
    beginToCountRadio.setEnabled(true);

    // The naming hint is shown only when the first performer lacks cast info.
    if (aCastInfo != null) {
      firstPerformerLabel.setText("  Performer #1: Label=" + aCastInfo.getLabel() + " Name:" + aCastInfo.getName());
    }
    else {
      JOptionPane.showMessageDialog(owner,
        "Hint: Label (or name) your performers before using \"Swap Two Positions\" to avoid making mistakes.");
      firstPerformerLabel.setText("  Performer #1: no cast info entered");
    }
    if (bCastInfo != null) {
      secondPerformerLabel.setText("  Performer #2: Label=" + bCastInfo.getLabel() + " Name:" + bCastInfo.getName());
    }
    else {
      secondPerformerLabel.setText("  Performer #2: no cast info entered");
    }
  }

  /**
   * Any range choice enables Swap.
   */
  private void onRadioSelected(ActionEvent e) {
    swapButton.setEnabled(true);
  }
}
