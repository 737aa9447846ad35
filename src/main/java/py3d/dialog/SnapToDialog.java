/*
 * Snaps the performers of one page to the nearest whole, half or quarter step of the board grid.
 * The full constructor stores the editor, page index and position and calls loadRange on the page
 * cache for that index. applySnap selects the page's nodes, moves each onto the grid with a step
 * divisor set by the radios, then saves the page. Apply snaps and keeps the dialog open, Okay
 * snaps and hides it, and Cancel clears the page cache and hides it. The three radios share no
 * ButtonGroup; their handlers keep exactly one selected.
 */
package py3d.dialog;

import app.layout.Cell;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import game.field.Point2F;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import app.drill.board.BoardImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SnapToDialog extends JDialog
{
    /**
     * Set only by the editor-taking constructor; applySnap needs it, so the other constructors
     * cannot apply a snap.
     */
    private SplineEditor drillModel;
    private ProgramStarter starter;
    /**
     * index is the page used as the selection group id and in loadRange; it and position are the
     * two arguments to savePage.
     */
    private int index;
    private int position;

    private JPanel contentPanel = new JPanel();
    private AntialiasedButton okButton = new AntialiasedButton();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private TypingLabel promptLabel = new TypingLabel();
    /**
     * These radios are not grouped, so the step handlers switch the other two off by hand.
     */
    private AntialiasedRadioButton wholeStepRadio = new AntialiasedRadioButton();
    private AntialiasedRadioButton halfStepRadio = new AntialiasedRadioButton();
    private AntialiasedRadioButton quarterStepRadio = new AntialiasedRadioButton();
    private AntialiasedButton applyButton = new AntialiasedButton();
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private Border paddingBorder = BorderFactory.createEmptyBorder(5,0,0,0);
    private JPanel stepPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout stepLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private Border stepBorder = BorderFactory.createEmptyBorder(0,10,0,0);
    private JPanel centerPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    com.gui.swing.layout.ColumnLayout buttonRowLayout = new com.gui.swing.layout.ColumnLayout();

    /**
     * No pack call here: the size comes from the fixed 240 x 170 set in initComponents, and the
     * dialog is then centred on the parent.
     */
    public SnapToDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            UiUtils.centerDialogOnFrame(parent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

   /**
    * Runs the three-argument constructor first, so initComponents has already set the red
    * background that line 73 then replaces with the starter's panel color.
    */
   public SnapToDialog(Frame parent, SplineEditor drillModel,
        ProgramStarter starter, int index, int position)
   {
       this(parent, "Snap To", true);
       this.drillModel = drillModel;
       this.index = index;
       this.position = position;
       this.starter = starter;
       contentPanel.setBackground(starter.getDialogs().getDarkColor());
       // Opens an admin session entry for this index. Cancel closes it through
       // getPageCache().close().
       starter.getPageCache().loadRange(index, index, "Snap To");

   }

   public SnapToDialog() {
        this(null, "", false);
   }

    private void initComponents() throws Exception {
        // The fixed size is also what UiUtils.centerDialogOnFrame uses to place the dialog.
        this.setSize(new Dimension(240, 170));
        contentPanel.setLayout(mainLayout);
        okButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        okButton.setFocusPainted(false);
        okButton.setText("Okay");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOkClicked(e);
            }
        });
        cancelButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelClicked(e);
            }
        });
        promptLabel.setFont(new java.awt.Font("Tahoma", 0, 10));
        promptLabel.setHorizontalAlignment(SwingConstants.CENTER);
        promptLabel.setText("Snap selected performers to the nearest:");
        wholeStepRadio.setFont(new java.awt.Font("Tahoma", 0, 10));
        wholeStepRadio.setOpaque(false);
        wholeStepRadio.setFocusPainted(false);
        wholeStepRadio.setHorizontalAlignment(SwingConstants.LEFT);
        wholeStepRadio.setSelected(true);
        wholeStepRadio.setText("Whole Step");
        wholeStepRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onWholeStepSelected(e);
            }
        });
        halfStepRadio.setFont(new java.awt.Font("Tahoma", 0, 10));
        halfStepRadio.setOpaque(false);
        halfStepRadio.setFocusPainted(false);
        halfStepRadio.setHorizontalAlignment(SwingConstants.LEFT);
        halfStepRadio.setText("Half Step");
        halfStepRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onHalfStepSelected(e);
            }
        });
        applyButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        applyButton.setFocusPainted(false);
        applyButton.setText("Apply");
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onApplyClicked(e);
            }
        });
        quarterStepRadio.setFont(new java.awt.Font("Tahoma", 0, 10));
        quarterStepRadio.setOpaque(false);
        quarterStepRadio.setFocusPainted(false);
        quarterStepRadio.setHorizontalAlignment(SwingConstants.LEFT);
        quarterStepRadio.setText("Quarter Step");
        quarterStepRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onQuarterStepSelected(e);
            }
        });
        southPanel.setLayout(southLayout);
        southPanel.setBorder(paddingBorder);
        southPanel.setOpaque(false);
        stepPanel.setLayout(stepLayout);
        stepPanel.setBorder(stepBorder);
        stepPanel.setOpaque(false);
        stepLayout.setHgap(0);
        stepLayout.setVgap(0);
        centerPanel.setLayout(centerLayout);
        // Only the no-starter constructors keep this color. The starter constructor overwrites it.
        contentPanel.setBackground(Color.red);
        contentPanel.setBorder(outerBorder);
        buttonPanel.setLayout(buttonRowLayout);
        centerPanel.setOpaque(false);
        getContentPane().add(contentPanel);
        centerPanel.add(promptLabel);
        centerPanel.add(stepPanel);
        stepPanel.add(wholeStepRadio);
        stepPanel.add(halfStepRadio);
        stepPanel.add(quarterStepRadio);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        southPanel.add(applyButton, "West");
        southPanel.add(buttonPanel, "East");
        contentPanel.add(southPanel, "South");
        contentPanel.add(centerPanel, "Center");
    }

    /**
     * Step counts map 1 to whole, 2 to half and 4 to quarter steps; quarter is tested last, so it
     * wins if both finer radios were on. With Quarter Step chosen, pointAt receives 4 for every
     * node.
     */
    void applySnap() {
       // The group id is set before selectNodes, and the segment count is read after both calls,
       // so the loop covers the segments those calls leave in the editor.
       drillModel.selectedNodes.setGroupId(index);
       drillModel.selectNodes();

       int nodeCount = drillModel.getSegmentSize();
       int stepCount = 1;
       if (halfStepRadio.isSelected()) stepCount = 2;
       if (quarterStepRadio.isSelected()) stepCount = 4;

       BoardImage board = drillModel.view;
       Point2F gridCell;  // closest grid cell to the target

       for (int i=0; i<nodeCount; i++) {
           Cell currentNode = drillModel.getSegment(i);
           // Null segments are skipped; each other node gets both the grid point and its screen
           // position from toScreen.
           if (currentNode != null) {
               gridCell = board.pointAt(currentNode.position, stepCount);
               currentNode.setPosition(gridCell, board.toScreen(gridCell));
           }
        }
        // Saving runs once after every node has moved, so a single Apply writes the whole page.
        drillModel.savePage(index, position);
    }

    void onOkClicked(ActionEvent e) {
        applySnap();
        this.setVisible(false);
    }

    /**
     * Cancel does not undo earlier Apply presses, since applySnap has already saved the page; it
     * only clears the page cache and hides the dialog.
     */
    void onCancelClicked(ActionEvent e) {
        starter.getPageCache().clear();
        this.setVisible(false);
    }

    /**
     * Leaves the dialog open so the user can try another step size and apply again.
     */
    void onApplyClicked(ActionEvent e) {
        applySnap();
    }

    /**
     * Without a button group, clicking an already-selected radio would turn it off; this handler
     * switches it back on and the other two off.
     */
    void onWholeStepSelected(ActionEvent e) {
        halfStepRadio.setSelected(false);
        wholeStepRadio.setSelected(true);
        quarterStepRadio.setSelected(false);
    }

    void onHalfStepSelected(ActionEvent e) {
        halfStepRadio.setSelected(true);
        wholeStepRadio.setSelected(false);
        quarterStepRadio.setSelected(false);
    }

     void onQuarterStepSelected(ActionEvent e) {
        halfStepRadio.setSelected(false);
        wholeStepRadio.setSelected(false);
        quarterStepRadio.setSelected(true);
    }

}
