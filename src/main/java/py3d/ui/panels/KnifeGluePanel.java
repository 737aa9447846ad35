/*
 * Builds the knife/glue regrouping panel. The knife and glue check boxes sit in a bevelled west
 * strip, the regroup, pattern, divide and secondary rows in the center, Find Next and Undo Last in
 * the east, and accept, stick-around and revert in the south. The controller constructor opens the
 * pattern store and builds the widgets. It then fills the pattern combo from the store and
 * restores the stick-around flag and the last pattern and split from the host settings, which
 * saveSettings writes back. After loadPatterns the pattern combo always ends with an "other"
 * entry; choosing it opens an editor whose result is saved and reloaded. The accept button is
 * enabled only while stick-around is unchecked.
 */
package py3d.ui.panels;

import app.license.IniFile;
import app.license.UiUtils;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.ColumnLayout;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.Settings;
import app.drill.toolbar.PatternEditorDialog;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Panel for the knife/glue grouping tool. Its buttons mostly forward a command name to the
 * ControlPanel controller through addPlaceholder, addString or setStatus.
 */
public class KnifeGluePanel extends JPanel
{
   /**
    * Package-visible and null when the no-arg constructor is used; every button handler calls
    * through it.
    */
   ControlPanel controller;
   /**
    * Ini file read by loadPatterns and written by savePatterns; only the controller constructor
    * sets it.
    */
   private IniFile patternStore;
   /**
    * Created in initComponents rather than here, so that it receives the controller; its enabled
    * state mirrors the stick-around checkbox inverted.
    */
   private ActionButton acceptButton;
   private final ToolButton regroupAllButton = new ToolButton();
   private final ToolButton revertButton = new ToolButton();
   private final FixedCheckBox knifeRadio = new FixedCheckBox();
   private final FixedCheckBox glueRadio = new FixedCheckBox();
   private final ToolButton findNextButton = new ToolButton();
   private final ToolButton applyPatternButton = new ToolButton();
   private final JComboBox patternCombo = new JComboBox();
   /**
    * Its selection is the stick-around flag; it carries no text of its own, and the instruction
    * area beside it serves as its label.
    */
   final FixedButton stickAroundCheck = new FixedButton();
   private final ToolButton secondaryGroupButton = new ToolButton();
   private final JComboBox divideCombo = new JComboBox();
   private final ToolButton divideButton = new ToolButton();
   private final ToolButton undoLastButton = new ToolButton();
   private final JPanel topPanel = new JPanel();
   private final JPanel southPanel = new JPanel();
   private final JPanel westPanel = new JPanel();
   /**
    * Keeps the knife and glue boxes mutually exclusive, even though they are check boxes.
    */
   private final ButtonGroup modeGroup = new ButtonGroup();
   private final AlignedFlowLayout westFlow = new AlignedFlowLayout();
   private final JPanel radioPanel = new JPanel();
   private final JPanel divideRow = new JPanel();
   private final JPanel applyRow = new JPanel();
   private final JPanel regroupRow = new JPanel();
   private final JPanel buttonColumn = new JPanel();
   private final BorderLayout mainLayout = new BorderLayout();
   private final ColumnLayout applyLayout = new ColumnLayout();
   private final ColumnLayout regroupLayout = new ColumnLayout();
   private final ColumnLayout divideLayout = new ColumnLayout();
   private final AlignedFlowLayout eastFlow = new AlignedFlowLayout();
   private final AlignedFlowLayout topFlow = new AlignedFlowLayout();
   private final BorderLayout southLayout = new BorderLayout();
   private final JPanel stickRow = new JPanel();
   private final JPanel southWestPanel = new JPanel();
   private final AlignedFlowLayout southWestFlow = new AlignedFlowLayout();
   private final JPanel applySpacer = new JPanel();
   private final JPanel southEastPanel = new JPanel();
   private final ColumnLayout radioLayout = new ColumnLayout();
   private final JPanel divideSpacer = new JPanel();
   private final JPanel secondarySpacer = new JPanel();
   private final ColumnLayout stickLayout = new ColumnLayout();
   private final WrappedTextArea instructionArea = new WrappedTextArea();
   private final AlignedFlowLayout southEastFlow = new AlignedFlowLayout();
   private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
   /**
    * Lowered bevel with white highlights and grey shadows, used only on the west strip that holds
    * the mode boxes.
    */
   private final Border bevelBorder = BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168));

   /**
    * Builds the widgets without a controller. Patterns are not loaded, so the pattern combo stays
    * empty, and no saved settings are applied.
    */
   public KnifeGluePanel()
   {
      try
      {
         initComponents();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public KnifeGluePanel(ControlPanel controller)
   {
      try
      {
         this.controller = controller;
         // The pattern store lives in the host's library folder as knifeGlueTool.txt and must
         // exist before loadPatterns runs below.
         this.patternStore = new IniFile(controller.getHost().getSettings().getLibFile("knifeGlueTool.txt"));
         // initComponents creates acceptButton, which the lines after it use.
         initComponents();
         // The item listener is already attached, so adding the first item selects it and fires
         // onPatternChanged, which returns early because that entry is not "other".
         loadPatterns();
         this.acceptButton.setEnabled(false);

         this.stickAroundCheck.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("KnifeGlue", "stickAround", true));
         // Recomputed here because setSelected does not fire action listeners, so the checkbox's
         // own listener does not update acceptButton when the saved flag is applied.
         this.acceptButton.setEnabled(!isStickAround());
         // A non-editable combo ignores a value it does not contain, so the default "" leaves the
         // first pattern selected.
         this.patternCombo.setSelectedItem(controller.getHost().getAuthorization().getControlPanelString("KnifeGlue", "lastPattern", ""));
         // The same rule applies here: with no saved split, "Halves" stays selected.
         this.divideCombo.setSelectedItem(controller.getHost().getAuthorization().getControlPanelString("KnifeGlue", "lastSplit", ""));

         // Only the west strip takes the host's base color; the other panels are non-opaque.
         this.westPanel.setBackground(controller.getHost().getDialogs().getBaseColor());
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Lays out the panel and wires every listener. When the no-arg constructor is used, controller is
    * still null here and acceptButton is built with it.
    */
   private void initComponents()
           throws Exception
   {
      this.instructionArea.setBorder(null);
      setLayout(this.mainLayout);
      // Mac uses 90 and 120 instead of 60 and 100. btnWidth sizes Find Next, Revert and Undo Last,
      // and nmWidth sizes Regroup All, Apply Pattern and Divide Into. The overall size is 386 by
      // 126 in both branches.
      int btnWidth = 60;
      int nmWidth = 100;
      if (UiUtils.isMac()) {
         setSize(new Dimension(386, 126));
         btnWidth = 90;
         nmWidth = 120;
      } else {
         setSize(new Dimension(386, 126));
      }

      this.acceptButton = new ActionButton(this.controller);
      this.knifeRadio.setText("Knife  ");
      this.knifeRadio.setOpaque(false);
      this.knifeRadio.setToolTipText("Cuts a shape in to two or more pieces.");
      // Knife is the starting mode. Unlike a click, this does not send "Mode" to the controller.
      this.knifeRadio.setSelected(true);
      this.knifeRadio.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            // Runs selectKnife, which also disables Find Next before sending "Mode".
            KnifeGluePanel.this.selectKnife();
         }
      });
      this.glueRadio.setOpaque(false);
      this.glueRadio.setToolTipText("Reconnects two or more shapes into a single shape.");
      this.glueRadio.setText("Glue  ");
      this.glueRadio.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            KnifeGluePanel.this.selectGlue();
         }
      });
      this.regroupAllButton.setToolTipText("Disconnects all selcted positions so they can be regrouped into a new order.");
      this.regroupAllButton.setText("Regroup All");
      this.regroupAllButton.setFixedWidth(nmWidth);
      this.regroupAllButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Switches to glue mode and sends "Knife All".
            KnifeGluePanel.this.onRegroupAll(ae);
         }
      });
      this.applyPatternButton.setText("Apply Pattern >");
      this.applyPatternButton.setFixedWidth(nmWidth);
      this.applyPatternButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            KnifeGluePanel.this.applyPattern(ae);
         }
      });
      this.divideButton.setText("Divide Into >");
      this.divideButton.setFixedWidth(nmWidth);
      this.divideButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Sends the selected split label under "Split"; for example, picking "Thirds" sends
            // ("Split", "Thirds").
            KnifeGluePanel.this.controller.addString("Split", (String)KnifeGluePanel.this.divideCombo.getSelectedItem());
         }
      });
      this.findNextButton.setText("Find Next");
      // Fixed at 40 pixels high, so it is taller than the other buttons in the east column.
      this.findNextButton.setFixedSize(new Dimension(btnWidth, 40));
      // The status is set on mouse press, so it reaches the controller before the "Predict" placeholder
      // that the action sends on release.
      this.findNextButton.addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent me)
         {
            KnifeGluePanel.this.controller.setStatus("RegroupFindNext");
         }
      });
      this.findNextButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            // The controller gets "Predict" on release, after the "RegroupFindNext" status set on
            // press.
            KnifeGluePanel.this.controller.addPlaceholder("Predict");
         }
      });
      this.revertButton.setToolTipText("Reverts to the grouping when the knife/glue tool was selected.");
      this.revertButton.setText("Revert");
      this.revertButton.setFixedWidth(btnWidth);
      this.revertButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Asks the controller to restore the grouping from when the tool was opened.
            KnifeGluePanel.this.controller.addPlaceholder("Revert");
         }
      });
      this.undoLastButton.setToolTipText("Reverts the last connection made or cut.");
      this.undoLastButton.setText("Undo Last");
      this.undoLastButton.setFixedWidth(btnWidth);
      this.undoLastButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            KnifeGluePanel.this.controller.addPlaceholder("UndoLast");
         }
      });
      // Plain 10-point font. The maximum size caps the height at 18 and leaves the width
      // unbounded.
      this.patternCombo.setFont(new Font("Dialog", 0, 10));
      this.patternCombo.setMaximumSize(new Dimension(32767, 18));
      // A click only sets the "RegroupPattern" status; choosing an entry is handled by the item
      // listener below.
      this.patternCombo.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            KnifeGluePanel.this.onPatternClicked(me);
         }
      });
      // Fires on every selection change, including those caused by loadPatterns, so
      // onPatternChanged must tolerate being re-entered while the combo is rebuilt.
      this.patternCombo.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent ie)
         {
            KnifeGluePanel.this.onPatternChanged(ie);
         }
      });
      // This is only the initial state. The controller constructor replaces it with the saved setting.
      this.stickAroundCheck.setSelected(true);
      this.stickAroundCheck.setText("");
      this.stickAroundCheck.setForeground(Color.red);
      this.stickAroundCheck.setOpaque(false);
      this.stickAroundCheck.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Keeps accept disabled while stick-around is checked and enabled when it is cleared.
            KnifeGluePanel.this.acceptButton.setEnabled(!KnifeGluePanel.this.isStickAround());
         }
      });
      this.secondaryGroupButton.setText("Group like the Secondary Count");
      this.secondaryGroupButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Sends "2ndryGroup" with no value.
            KnifeGluePanel.this.controller.addPlaceholder("2ndryGroup");
         }
      });
      // These labels are sent to the controller as-is and are matched against the saved lastSplit.
      // Renaming one changes both.
      this.divideCombo.addItem("Halves");
      this.divideCombo.addItem("Thirds");
      this.divideCombo.addItem("Quarters");
      this.divideCombo.addItem("Pairs");
      this.divideCombo.addItem("Groups of 4");
      this.divideCombo.addItem("Groups of 6");
      this.divideCombo.addItem("Groups of 8");
      this.divideCombo.setFont(new Font("Dialog", 0, 10));
      this.divideCombo.setMaximumSize(new Dimension(32767, 18));
      this.divideCombo.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            KnifeGluePanel.this.onSplitClicked(me);
         }
      });
      this.westPanel.setLayout(this.westFlow);
      this.westFlow.setAlignment(1);
      this.westFlow.setHgap(0);
      this.westFlow.setVgap(10);
      this.regroupRow.setLayout(this.regroupLayout);
      this.applyRow.setLayout(this.applyLayout);
      this.divideRow.setLayout(this.divideLayout);
      this.radioPanel.setLayout(this.radioLayout);
      this.buttonColumn.setLayout(this.eastFlow);
      this.topPanel.setLayout(this.topFlow);
      this.eastFlow.setHgap(0);
      this.eastFlow.setVgap(0);
      this.southPanel.setLayout(this.southLayout);
      this.stickRow.setLayout(this.stickLayout);
      this.topFlow.setHgap(0);
      this.topFlow.setVgap(0);
      this.southWestPanel.setLayout(this.southWestFlow);
      this.southWestFlow.setAlignment(2);
      this.southWestFlow.setHgap(0);
      this.southWestFlow.setVgap(0);
      // Each spacer is at most 10 by 10, which pads the end of its row.
      this.applySpacer.setMaximumSize(new Dimension(10, 10));
      this.applySpacer.setOpaque(false);
      this.divideSpacer.setMaximumSize(new Dimension(10, 10));
      this.divideSpacer.setOpaque(false);
      this.secondarySpacer.setMaximumSize(new Dimension(10, 10));
      this.secondarySpacer.setOpaque(false);
      this.instructionArea.setFont(new Font("Dialog", 0, 9));
      this.instructionArea.setOpaque(false);
      this.instructionArea.setEditable(false);
      // Clicking this text toggles the checkbox through the listener below.
      this.instructionArea.setText(" Accept each change and stick around.\n Click on another tool when finished.");
      this.instructionArea.setLineWrap(true);
      this.instructionArea.setWrapStyleWord(true);
      this.instructionArea.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            // doClick also fires the checkbox's action listener, so clicking the text keeps
            // acceptButton in step with the checkbox.
            KnifeGluePanel.this.stickAroundCheck.doClick();
         }
      });
      this.southEastPanel.setLayout(this.southEastFlow);
      this.southEastFlow.setAlignment(2);
      this.southEastFlow.setHgap(0);
      this.southEastFlow.setVgap(0);
      this.westPanel.setBorder(this.bevelBorder);
      setBorder(this.emptyBorder);
      setOpaque(false);
      this.topPanel.setOpaque(false);
      this.regroupRow.setOpaque(false);
      this.applyRow.setOpaque(false);
      this.divideRow.setOpaque(false);
      this.radioPanel.setOpaque(false);
      this.buttonColumn.setOpaque(false);
      this.stickRow.setOpaque(false);
      this.southWestPanel.setOpaque(false);
      this.southPanel.setOpaque(false);
      this.southEastPanel.setOpaque(false);
      // Rows stack in this order: regroup, apply pattern, divide, then the secondary-count button.
      this.topPanel.add(this.regroupRow, null);
      this.topPanel.add(this.applyRow, null);
      this.topPanel.add(this.divideRow, null);
      this.topPanel.add(this.radioPanel, null);
      this.regroupRow.add(this.regroupAllButton, null);
      this.applyRow.add(this.applyPatternButton, null);
      this.applyRow.add(this.patternCombo, null);
      this.applyRow.add(this.applySpacer, null);
      this.divideRow.add(this.divideButton, null);
      this.divideRow.add(this.divideCombo, null);
      this.divideRow.add(this.divideSpacer, null);
      this.radioPanel.add(this.secondaryGroupButton, null);
      this.radioPanel.add(this.secondarySpacer, null);
      this.westPanel.add(this.knifeRadio, null);
      this.westPanel.add(this.glueRadio, null);
      this.buttonColumn.add(this.findNextButton, null);
      this.buttonColumn.add(this.undoLastButton, null);
      // Both boxes join one group, so selecting either one clears the other.
      this.modeGroup.add(this.knifeRadio);
      this.modeGroup.add(this.glueRadio);
      add(this.topPanel, "Center");
      add(this.southPanel, "South");
      add(this.buttonColumn, "East");
      this.stickRow.add(this.stickAroundCheck, null);
      this.stickRow.add(this.instructionArea, null);
      add(this.westPanel, "West");
      this.southPanel.add(this.southWestPanel, "West");
      // Accept sits at the lower left, with stick-around in the middle and Revert at the lower
      // right.
      this.southWestPanel.add(this.acceptButton, null);
      this.southPanel.add(this.stickRow, "Center");
      this.southPanel.add(this.southEastPanel, "East");
      this.southEastPanel.add(this.revertButton, null);
   }

   /**
    * Uses setSelected, which fires no action listener, so the mode switches to glue without a
    * "Mode" message; only "Knife All" is sent.
    */
   private void onRegroupAll(ActionEvent ae)
   {
      this.glueRadio.setSelected(true);
      this.knifeRadio.setSelected(false);
      this.controller.addPlaceholder("Knife All");
   }

   /**
    * Shows a yes/no confirmation and acts only on yes. For example, with "ABC" selected it asks
    * about an ABC pattern, then switches to glue mode and sends ("Pattern", "ABC"). On no, or if
    * the dialog is closed, nothing changes.
    */
   private void applyPattern(ActionEvent ae)
   {
      // Read before the dialog opens, so the value sent is the one named in the question.
      final String pattern = (String)this.patternCombo.getSelectedItem();

      JOptionPane dialog = new JOptionPane();
      String query = "Apply Pattern will regroup all performers in the \n" + "selected shape using an " + (String)this.patternCombo.getSelectedItem() + " pattern. \n" + "Okay to continue?";
      // Option type 0 is YES_NO_OPTION, and a result of 0 is YES_OPTION.
      int result = JOptionPane.showConfirmDialog(this.controller, query, "Grouping Tools", 0);
      if (result == 0)
      {
         this.glueRadio.setSelected(true);
         this.knifeRadio.setSelected(false);
         this.controller.addString("Pattern", pattern);
      }
   }

   // Every combo entry except the trailing "other" item.
   private Vector collectPatterns()
   {
      Vector patterns = new Vector();
      // The bound getItemCount() - 1 drops the last entry. With the five defaults plus "other",
      // indices 0 to 4 are copied; with an empty combo the loop does not run.
      for (int i = 0; i < this.patternCombo.getItemCount() - 1; i++) {
         patterns.addElement(this.patternCombo.getItemAt(i));
      }
      return patterns;
   }

   private void onPatternChanged(ItemEvent ie)
   {
      // removeAllItems inside loadPatterns leaves no selection, so this guard stops the cast below
      // from running on a null item.
      if (this.patternCombo.getSelectedIndex() == -1) {
         return;
      }
      // The match ignores case, so a stored pattern spelled "Other" also opens the editor.
      if (((String)this.patternCombo.getSelectedItem()).equalsIgnoreCase("other"))
      {
         PatternEditorDialog dialog = new PatternEditorDialog(this.controller.getFrame(), collectPatterns());
         dialog.setVisible(true);
         // The edited list is stored only when the dialog reports it was confirmed.
         if (dialog.isConfirmed()) {
            savePatterns(dialog.getPatterns());
         }
         // Always reloads, even after cancel, so the combo is rebuilt and its first entry becomes
         // selected instead of "other".
         loadPatterns();
      }
   }

   private void loadPatterns()
   {
      // Patterns come from section "GroupingTool", key "Patterns", of the tool's ini file.
      String[] patterns = this.patternStore.getStringArray("GroupingTool", "Patterns");

      this.patternCombo.removeAllItems();
      // For example, stored ["AB", "AABB"] gives AB, AABB, other; an empty stored list falls back
      // to the five built-in patterns plus other.
      if (patterns.length > 0) {
         for (int i = 0; i < patterns.length; i++) {
            this.patternCombo.addItem(patterns[i]);
         }
         this.patternCombo.addItem("other");
      }
      else {
         this.patternCombo.addItem("AB");
         this.patternCombo.addItem("ABC");
         this.patternCombo.addItem("ABCD");
         this.patternCombo.addItem("AABB");
         this.patternCombo.addItem("AAAABBBB");
         this.patternCombo.addItem("other");
      }
   }

   /**
    * Every element must be a String or the cast throws. The whole list replaces the stored one,
    * and the file is saved at once.
    */
   private void savePatterns(Vector patterns)
   {
      String[] patternArray = new String[patterns.size()];
      for (int i = 0; i < patterns.size(); i++) {
         patternArray[i] = ((String)patterns.elementAt(i));
      }
      this.patternStore.setStringArray("GroupingTool", "Patterns", patternArray);
      this.patternStore.save();
   }

   /**
    * Only reports the status; the pattern itself is applied by applyPattern.
    */
   private void onPatternClicked(MouseEvent me)
   {
      this.controller.setStatus("RegroupPattern");
   }

   /**
    * Only reports the "RegroupSplit" status; the split itself is sent by the Divide Into button.
    */
   final void onSplitClicked(MouseEvent me)
   {
      this.controller.setStatus("RegroupSplit");
   }

   public boolean isStickAround()
   {
      return this.stickAroundCheck.isSelected();
   }

   /**
    * Find Next is disabled in knife mode. selectGlue does not re-enable it; only
    * setFindNextEnabled does.
    */
   public void selectKnife()
   {
      this.glueRadio.setSelected(false);
      this.knifeRadio.setSelected(true);
      setFindNextEnabled(false);
      this.controller.addPlaceholder("Mode");
   }

   /**
    * Sets the same "Mode" placeholder as selectKnife; the controller tells the modes apart through
    * isKnifeSelected.
    */
   public void selectGlue()
   {
      this.glueRadio.setSelected(true);
      this.knifeRadio.setSelected(false);
      this.controller.addPlaceholder("Mode");
   }

   public boolean isKnifeSelected() {
      return this.knifeRadio.isSelected();
   }

   public void setFindNextEnabled(boolean enabled) {
      this.findNextButton.setEnabled(enabled);
   }

   /**
    * Apply Pattern and Divide Into are always enabled or disabled together.
    */
   public void setApplyEnabled(boolean enabled) {
      this.applyPatternButton.setEnabled(enabled);
      this.divideButton.setEnabled(enabled);
   }

   public void setUndoEnabled(boolean enabled) {
      this.undoLastButton.setEnabled(enabled);
   }

   public void refresh()
   {
   }

   /**
    * Stores the values that the controller constructor reads back under the same "KnifeGlue" keys.
    */
   public void saveSettings()
   {
      // The settings object comes from getAuthorization, the same source the controller
      // constructor reads from.
      Settings settings = this.controller.getHost().getAuthorization();
      settings.setControlPanelBoolean("KnifeGlue", "stickAround", this.stickAroundCheck.isSelected());
      settings.setControlPanelString("KnifeGlue", "lastPattern", (String)this.patternCombo.getSelectedItem());
      settings.setControlPanelString("KnifeGlue", "lastSplit", (String)this.divideCombo.getSelectedItem());
   }
}
