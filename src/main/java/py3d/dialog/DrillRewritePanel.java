/*
 * Runs an interactive session in which the user either picks performers to remove or picks an
 * adjacent pair to insert a performer between, then passes the choice to a RewriteTool. The full
 * constructor docks the panel in the host's misc view, registers a stage-click listener and a
 * page-tab listener, and calls startRewrite, which asks to save a modified file and disables the
 * toolbar. Clicks are routed by the selected tab: multi-select for removal, or a same-type
 * neighbour pair for insertion. Continue and Cancel both end in closeRewrite, which undoes the
 * constructor's registrations. pageIndex is the shared state that ties the editor's loaded page
 * and selection group to the page tab the user is on.
 */
package py3d.dialog;

import app.layout.Cell;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.swing.WrappedTextArea;
import app.theater.MainFrame;
import app.theater.TheaterView;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.stage.StageMouseEvent;
import py3d.stage.ViewAdapter;
import py3d.tools.RewriteTool;
import py3d.ui.DockPanel;
import py3d.ui.TitleBar;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Panel that lets the user remove performers from, or insert performers into, a drill. */

public class DrillRewritePanel extends JPanel
{
   /**
    * Tab index 0 is the remove tab and index 1 the insert tab, as added in initComponents;
    * isRemoveTabSelected depends on that order.
    */
   private JTabbedPane tabs = new JTabbedPane();
   private JPanel removePanel = new JPanel();     // Tab 1 - deletion
   /**
    * The three check boxes are joined in radioGroup, so at most one is on at a time; this one
    * starts selected, which getSelectedOption reports as 0.
    */
   private FixedCheckBox stopAtEachPageRadio = new FixedCheckBox();
   private FixedCheckBox equalizeRadio = new FixedCheckBox();
   private ToolButton continueButton = new ToolButton();
   private FixedCheckBox leaveHoleRadio = new FixedCheckBox();
   private JPanel insertPanel = new JPanel();    // Tab 2 - insertion
   private ToolButton cancelButton = new ToolButton();
   /**
    * These two labels carry no listener; only equalizeRadio and leaveHoleRadio feed
    * getSelectedOption.
    */
   private InfoLabel equalizeIntervalsOption = new InfoLabel();
   private InfoLabel leaveHoleOption = new InfoLabel();
   private InfoLabel insertInstructionLabel = new InfoLabel();

   private InfoLabel insertNoteLabel = new InfoLabel();
   private JPanel bottomPanel = new JPanel();
   private BorderLayout mainLayout = new BorderLayout();
   private BorderLayout bottomLayout = new BorderLayout();
   private com.gui.swing.layout.AlignedFlowLayout removeLayout = new com.gui.swing.layout.AlignedFlowLayout();
   private Border equalizeBorder = BorderFactory.createEmptyBorder(0, 25, 0, 0);
   private Border leaveHoleBorder = BorderFactory.createEmptyBorder(0, 25, 0, 0);
   private com.gui.swing.layout.AlignedFlowLayout insertLayout = new com.gui.swing.layout.AlignedFlowLayout();
   private WrappedTextArea removeInstructions = new WrappedTextArea();

   private ButtonGroup radioGroup = new ButtonGroup();
   /**
    * Set only by the full constructor; closeRewrite uses it to detach the panel and move the
    * window away.
    */
   private DockPanel rewriteWindow = null; // area holding this panel

   // These handlers are removed when the panel is closed
   private ViewAdapter performerClickListener = null;
   /**
    * Both handlers are kept in fields because closeRewrite must pass the same instances back to
    * removeStageListener and removePageListener.
    */
   private PageTabAdapter pageChangeListener = null;

   private SplineEditor editor = null;
   private TheaterView host = null;
   private MainFrame dialogOwner = null;
   private DrillDocument drillFile = null;  // for getting page lists in full file detail
   private ProgramStarter starter = null;
   /**
    * Serves as the selection group id and the page loaded in resetSelection, and as the
    * RewriteTool position on Continue; onPageChanged replaces it from the page-tab event.
    */
   private int pageIndex = -1;     // index of page currently showing

   private RewriteTool moveCalculator = null;  // does move calculations

   /**
    * Builds only the widgets: no host or editor is set and no listeners are registered.
    */
   public DrillRewritePanel() {
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

   /**
    * The editor and pageIndex are assigned before initComponents because adding the first tab
    * makes JTabbedPane select it, which fires the tab listener and runs resetSelection on the
    * editor.
    */
   public DrillRewritePanel(TheaterView host,
        SplineEditor editor, DrillDocument drillFile, ProgramStarter starter, int selectedPageIndex)
    {
        try {
            this.host = host;
            dialogOwner = host.getFrame();
            this.editor = editor;
            this.pageIndex = selectedPageIndex;
            this.starter = starter;
            this.drillFile = drillFile;

            moveCalculator = new RewriteTool(host, editor, starter);

            initComponents();
            rewriteWindow = host.getMiscView();
            rewriteWindow.setCenterPanel(this);
            rewriteWindow.setHandlePosition(TitleBar.VERTICAL);
            setBackground(starter.getDialogs().getBaseColor());
            removePanel.setBackground(starter.getDialogs().getDarkColor());
            insertPanel.setBackground(starter.getDialogs().getDarkColor());
            tabs.setBackground(starter.getDialogs().getDarkColor());
            // getSize returns the 345 x 200 set in initComponents, so the dock window is sized to
            // 347 x 212 to leave room for its handle and edges.
            Dimension d = getSize();
            this.setLocation(0,10);
            d.height = d.height + 12;
            d.width = d.width + 2;
            rewriteWindow.setSize(d);
            rewriteWindow.setLocation(30,60);
            rewriteWindow.setHandleText("Drill Rewrite");

            // The page-tab callback is forwarded to onPageChanged, which reloads the editor at the
            // event's page.
            pageChangeListener = new PageTabAdapter() {
                public void onClose(ViewStateEvent b) {
                    onPageChanged(b);
                }
            };

            performerClickListener = new ViewAdapter() {
                public void onPress(StageMouseEvent b) {
                    onPerformerClicked(b);
                }
            };

            // Listeners are registered before startRewrite because a declined save makes
            // startRewrite call closeRewrite, which removes them again.
            host.getMainPanel().addStageListener(performerClickListener);
            host.getToolPanel().addPageListener(pageChangeListener);
            startRewrite();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        removeInstructions.setBorder(null);
        setLayout(mainLayout);
        setSize(new Dimension(345, 200));
        continueButton.setText("Continue");
        continueButton.setFixedWidth(120);
        continueButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onContinueClicked(e);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.setFixedWidth(120);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelClicked(e);
            }
        });
        stopAtEachPageRadio.setOpaque(false);
        stopAtEachPageRadio.setSelected(true);
        stopAtEachPageRadio.setText("Stop at each page tab to make a choice from the following:");
        equalizeRadio.setOpaque(false);
        equalizeRadio.setText("Equalize intervals throughout the drill.");
        leaveHoleRadio.setOpaque(false);
        leaveHoleRadio.setText("Leave a hole throughout the drill.");
        insertPanel.setLayout(insertLayout);
        equalizeIntervalsOption.setBorder(equalizeBorder);
        equalizeIntervalsOption.setHorizontalAlignment(SwingConstants.LEFT);
        equalizeIntervalsOption.setText("O Equalize Intervals");
        leaveHoleOption.setBorder(leaveHoleBorder);
        leaveHoleOption.setHorizontalAlignment(SwingConstants.LEFT);
        leaveHoleOption.setText("O Leave a Hole");
        insertInstructionLabel.setText("Click on two performers between which");
        insertNoteLabel.setText("a new performer will be inserted, then click Continue.");
        // Every tab switch clears the selection and reloads the page, so performers picked for
        // removal never carry over into an insert pair or the reverse.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                resetSelection();
                editor.selectedNodes.setSilent(false);
            }
        });
        tabs.setBackground(Color.orange);
        tabs.setRequestFocusEnabled(false);
        bottomPanel.setLayout(bottomLayout);
        removePanel.setLayout(removeLayout);
        removeLayout.setAlignment(1);
        removeLayout.setHgap(0);
        removeLayout.setVgap(3);
        removeInstructions.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        removeInstructions.setOpaque(false);
        removeInstructions.setEditable(false);
        removeInstructions.setMargin(new Insets(2, 2, 2, 2));
        removeInstructions.setText("Click on a performer or performers to remove and select from the options, then click Continue.");
        removeInstructions.setLineWrap(true);
        removeInstructions.setWrapStyleWord(true);
        insertLayout.setAlignment(1);
        bottomPanel.setOpaque(false);
        tabs.add(removePanel, "Remove Performers");
        removePanel.add(removeInstructions);
        removePanel.add(stopAtEachPageRadio);
        removePanel.add(equalizeIntervalsOption);
        removePanel.add(leaveHoleOption);
        removePanel.add(equalizeRadio);
        removePanel.add(leaveHoleRadio);
        tabs.add(insertPanel, "Insert Performers");
        insertPanel.add(insertInstructionLabel);
        insertPanel.add(insertNoteLabel);
        add(tabs, "Center");
        add(bottomPanel, "South");
        bottomPanel.add(continueButton, "West");
        bottomPanel.add(cancelButton, "East");
        tabs.setSelectedIndex(0);
        // Grouping makes the three boxes mutually exclusive, which getSelectedOption relies on.
        radioGroup.add(stopAtEachPageRadio);
        radioGroup.add(equalizeRadio);
        radioGroup.add(leaveHoleRadio);
    }

    /**
     * The selection is reset and shown before the save check; if the user declines, closeRewrite
     * tears the session down and the toolbar is never disabled.
     */
    private void startRewrite() {
        this.setVisible(true);
        resetSelection();
        editor.selectedNodes.setVisible(true);
        editor.selectedNodes.setSilent(false);
        if (!confirmSaveFirst()) {
            closeRewrite();
            return;
        }

        host.getToolBar().setEnabled(false);
    }

    /**
     * Reverses startRewrite and the constructor: selection reset, toolbar re-enabled, both
     * listeners removed, and the dock window moved far off screen at 20000, 20000 instead of
     * hidden.
     */
    private void closeRewrite() {
        resetSelection();
        editor.selectedNodes.setSilent(false);
        host.getToolBar().setEnabled(true);
        host.getMainPanel().removeStageListener(performerClickListener);
        host.getToolPanel().removePageListener(pageChangeListener);
        rewriteWindow.getCenterPanel().remove(this);
        rewriteWindow.setLocation(20000,20000);
    }

    /** clears the selection and reselects the current page */
    private void resetSelection() {
        editor.selectedNodes.clear();
        editor.selectedNodes.setGroupId(pageIndex);
        editor.loadPage(pageIndex);
        editor.getSegments().refresh();
        // Busy is set to true here, while every caller (startRewrite, closeRewrite, the tab switch
        // and the page change) sets it back to false right after this reset.
        editor.selectedNodes.setSilent(true);
        // Continue stays disabled until a click in selectPerformerForRemove or selectInsertPair
        // selects something.
        continueButton.setEnabled(false);
    }

    private boolean isRemoveTabSelected() {
        if (tabs.getSelectedIndex() == 0 ) return true;
        else return false;
    }

    /**
     * Option codes passed to RewriteTool: 0 stop at each page, 1 equalize intervals, 2 leave a
     * hole; the button group means only one test can succeed.
     */
    private int getSelectedOption() {
        if (equalizeRadio.isSelected()) return 1;
        if (leaveHoleRadio.isSelected()) return 2;
        return 0;
    }

    /**
     * The editor's temporary nodes are committed before the tool reads the options and page
     * position; closeRewrite runs last, after onActivate, so the toolbar and selection are
     * restored once the tool has started.
     */
    private void onContinueClicked(ActionEvent e) {
        editor.commitTempNodes();
        moveCalculator.setOptions(isRemoveTabSelected(), getSelectedOption(), drillFile);
        moveCalculator.position = this.pageIndex;
        host.getToolBar().refreshButtons();
        moveCalculator.onActivate();
        closeRewrite();
    }

    private void onCancelClicked(ActionEvent e) {
        closeRewrite();
    }

    /**
     * getStart on the page-tab event is taken as the new page index, and the selection is rebuilt
     * for that page.
     */
    private void onPageChanged(ViewStateEvent b) {
        pageIndex = b.getStart();
        resetSelection();
        editor.selectedNodes.setSilent(false);
    }

    /**
     * Returns the previous segment neighbour if it has the same type, else the next one if it
     * does, else null; for example, a previous neighbour of another type with a next neighbour of
     * the same type yields the next one.
     */
    private Cell findNearestPerformer(Cell firstPerformer) {
        if (firstPerformer == null) return null;

        Cell beforePerformer = editor.getSegments().previousNode(firstPerformer);
        Cell afterPerformer = editor.getSegments().nextNode(firstPerformer);

        if (beforePerformer != null &&
            (beforePerformer.getType() == firstPerformer.getType())) return beforePerformer;

        if (afterPerformer != null &&
            (afterPerformer.getType() == firstPerformer.getType())) return afterPerformer;

        return null;
    }

    /**
     * A click that hits no cell changes nothing; hitting an unselected cell adds it to the
     * selection, while hitting an already-selected cell makes it the only selection.
     */
    private void selectPerformerForRemove(StageMouseEvent b) {
        Cell clicked = editor.getSegments().findCellAt(b.getStageLocation());
        if (clicked != null) {
            continueButton.setEnabled(true);
            if (editor.selectedNodes.findMatch(clicked) == null) {
                editor.selectedNodes.addNode(clicked, false);
            } else {
                editor.selectedNodes.selectOnly(clicked);
            }
        }
    }


    /**
     * Checks every page of the drill file: on each page where both cells have the same type, their
     * ranks must differ by exactly 1 (ranks 3 and 4 pass, 3 and 5 fail). The first failing page
     * shows an error and returns false; pages where the types differ are skipped.
     */
    private boolean areAdjacent(Cell one, Cell two) {
        // The non-short-circuit | still evaluates only two null tests, so the result matches ||.
        if (one == null | two == null) return false;
        int n = editor.getPageCount();
        for (int i=0; i<n; i++) {
            CellList node = drillFile.getPageList(i);
            Cell A = node.findMatch(one);
            Cell B = node.findMatch(two);
            if (A.getType() == B.getType()) {
                int diff = Math.abs(A.getRank() - B.getRank());
                if (diff != 1) {
                    JOptionPane sop = new JOptionPane();
                    sop.showMessageDialog(dialogOwner,
                        "The selected positions are not adjacent throughout the drill.",
                        "Adjacent Check",
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each click starts a fresh pair. A miss gives a null cell and a null neighbour, areAdjacent
     * returns false and nothing is added, so Continue ends up disabled.
     */
    private void selectInsertPair(StageMouseEvent b) {
        editor.selectedNodes.clear();
        Cell clicked = editor.getSegments().findCellAt(b.getStageLocation());
        Cell next = findNearestPerformer(clicked);
        if (areAdjacent(clicked, next)) {  // make sure are adjacent throughout drill
            editor.selectedNodes.addNode(clicked, false);
            editor.selectedNodes.addNode(next, false);
        }
        continueButton.setEnabled(editor.selectedNodes.size() > 0);
    }

    private void onPerformerClicked(StageMouseEvent b) {
        if (isRemoveTabSelected() ) {
           selectPerformerForRemove(b);
        } else {
           selectInsertPair(b);
        }
        // Focus is pulled back to the panel after each stage click.
        requestFocus();
    }

    // verify the file is saved before proceeding.  Return false if dirty and the user declines to save
    private boolean confirmSaveFirst() {
        int result;
        JOptionPane sop = new JOptionPane();

        if (drillFile.modified) {
            result = sop.showConfirmDialog(dialogOwner,
                "This file must be saved before using Drill Rewrite. Okay to save now?",
                "Save First",
                JOptionPane.YES_NO_OPTION);

            // YES_OPTION and OK_OPTION share the value 0, so Yes saves and returns true; No or
            // closing the prompt returns false.
            if (result == JOptionPane.OK_OPTION) {
                starter.getFileManager().saveOrSaveAs(drillFile);
            } else {
                return false; // don't show drill rewrite panel
            }
        }
        return true;
    }

}
