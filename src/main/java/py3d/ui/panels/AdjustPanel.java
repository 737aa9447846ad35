/*
 * Builds the option panel for an adjust tool: two display-only number fields, three display
 * checkboxes, and buttons that send named commands to a ControlPanel. Every listener reads the
 * controller only when it fires, so the controller must be set before initComponents runs. The
 * constructor loads the checkbox states from the host's authorization preferences, and the accept
 * button stores them back under the same keys. Callers push values in through setStride and
 * setDistance and read the checkbox states through the three is...Selected getters.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class AdjustPanel extends JPanel {

  /**
   * Initial width in pixels, used only with the fixed height of 127 in initComponents.
   */
  private int width = 211;
  private py3d.ui2.ControlPanel controller;
  private py3d.ui2.ActionButton acceptButton;
  /**
   * Shared fixed width given to the revert, edit, deselect and reset buttons.
   */
  private int buttonWidth = 80;
  /**
   * Display-only fields: initComponents makes both non-editable, and their text comes only from
   * setStride and setDistance.
   */
  private final py3d.ui2.KeyForwardField strideField = new py3d.ui2.KeyForwardField();
  private final py3d.ui2.KeyForwardField distanceField = new py3d.ui2.KeyForwardField();
  private final py3d.ui2.InfoLabel strideLabel = new py3d.ui2.InfoLabel();
  private final py3d.ui2.InfoLabel toLabel = new py3d.ui2.InfoLabel();
  private final py3d.ui2.InfoLabel distanceLabel = new py3d.ui2.InfoLabel();
  private final py3d.ui2.ToolButton revertButton = new py3d.ui2.ToolButton();
  private final py3d.ui2.FixedButton symbolsCheck = new py3d.ui2.FixedButton();
  private final py3d.ui2.ToolButton editButton = new py3d.ui2.ToolButton();
  private final py3d.ui2.FixedButton pathsCheck = new py3d.ui2.FixedButton();
  private final py3d.ui2.ToolButton deselectButton = new py3d.ui2.ToolButton();
  private final JPanel southPanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel symbolsPanel = new JPanel();
  private final JPanel stepsPanel = new JPanel();
  private final JPanel labelsPanel = new JPanel();
  private final JPanel strideRowPanel = new JPanel();
  private final BorderLayout rootLayout = new BorderLayout();
  private final com.gui.swing.layout.AlignedFlowLayout symbolsLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final com.gui.swing.layout.ColumnLayout strideRowLayout = new com.gui.swing.layout.ColumnLayout();
  private final com.gui.swing.layout.ColumnLayout labelsLayout = new com.gui.swing.layout.ColumnLayout();
  private final BorderLayout southLayout = new BorderLayout();
  private final com.gui.swing.layout.AlignedFlowLayout stepsLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final app.swing.TypingLabel arrowsLabel = new app.swing.TypingLabel();
  private final py3d.ui2.ToolButton resetButton = new py3d.ui2.ToolButton();
  private final JPanel leftPanel = new JPanel();
  private final BorderLayout leftLayout = new BorderLayout();
  private final JPanel rightPanel = new JPanel();
  private final BorderLayout rightLayout = new BorderLayout();
  private final com.gui.swing.layout.AlignedFlowLayout bottomLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final py3d.ui2.FixedButton labelsCheck = new py3d.ui2.FixedButton();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

//------------------------------------------------------------

  public AdjustPanel() {
    // With no ControlPanel, controller stays null, and every listener added in initComponents reads controller
    // when it fires.
    try {
      initComponents();
    }
    catch(Exception ex) {
      // A failure while building is printed and swallowed, so the constructor returns normally
      // with whatever was built so far.
      ex.printStackTrace();
    }
  }

//------------------------------------------------------------

  public AdjustPanel(py3d.ui2.ControlPanel controller) {
    try {
      // controller has to be set before initComponents, which passes it to the ActionButton constructor.
      this.controller = controller;
      initComponents();
      // These reads run after initComponents, which sets all three checks to false; in the other
      // order initComponents would overwrite the stored values. Missing entries fall back to
      // false, false and true.
      symbolsCheck.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("AllTools", "ShowSymbols", false));
      labelsCheck.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("AdjustTool", "ShowLabels", false));
      pathsCheck.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("AdjustTool", "ShowPaths", true));
    }
    catch(Exception ex) {
      // A failure here, including one in the preference reads, is printed and swallowed like in
      // the default constructor.
      ex.printStackTrace();
    }
  }

//------------------------------------------------------------

  private void initComponents() throws Exception {
    setLayout(rootLayout);
    setBackground(Color.pink);
    setBorder(emptyBorder);
    setOpaque(false);
    // setSize gives only the initial bounds; a parent with a layout manager can still resize the
    // panel.
    setSize(new Dimension(width, 127));
    acceptButton = new py3d.ui2.ActionButton(controller);
    strideLabel.setText("Stride ");
    strideLabel.setFixedWidth(50);
    strideLabel.setHorizontalAlignment(JLabel.RIGHT);
    toLabel.setHorizontalAlignment(SwingConstants.LEFT);
    toLabel.setText(" to 5    ");
    distanceLabel.setText("Distance ");
    distanceLabel.setFixedWidth(50);
    distanceLabel.setHorizontalAlignment(JLabel.RIGHT);
    strideField.setFieldWidth(40);
    strideField.setOpaque(false);
    strideField.setEditable(false);
    distanceField.setFieldWidth(40);
    distanceField.setOpaque(false);
    distanceField.setEditable(false);
    // When acceptButton fires, the current state of all three checks is written back to the same
    // preference sections and keys the constructor reads.
    acceptButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.getHost().getAuthorization().setControlPanelBoolean("AllTools", "ShowSymbols", symbolsCheck.isSelected());
        controller.getHost().getAuthorization().setControlPanelBoolean("AdjustTool", "ShowLabels", labelsCheck.isSelected());
        controller.getHost().getAuthorization().setControlPanelBoolean("AdjustTool", "ShowPaths", pathsCheck.isSelected());
      }
    });

    // Each command button sends a fixed placeholder name to the controller and keeps no state of
    // its own here.
    revertButton.setText("Revert");
    revertButton.setFixedWidth(buttonWidth);
    revertButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Revert");
      }
    });

    symbolsCheck.setText("Show Symbols");
    symbolsCheck.setOpaque(false);
    symbolsCheck.setSelected(false);
    // Each checkbox tells the controller its new state at once, while saving it to the preferences
    // waits for the accept button.
    symbolsCheck.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addBoolean("ShowSymbols", symbolsCheck.isSelected());
      }
    });

    labelsCheck.setText("Show Labels");
    labelsCheck.setOpaque(false);
    labelsCheck.setSelected(false);
    labelsCheck.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addBoolean("ShowLabels", labelsCheck.isSelected());
      }
    });

    editButton.setText("Edit Steps");
    editButton.setFixedWidth(buttonWidth);
    // Starts disabled; in this class only setEditEnabled turns it on.
    editButton.setEnabled(false);
    editButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("EditPath");
      }
    });

    pathsCheck.setText("Show Paths (slow)");
    pathsCheck.setOpaque(false);
    pathsCheck.setSelected(false);
    pathsCheck.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addBoolean("ShowPath", pathsCheck.isSelected());
      }
    });

    deselectButton.setText("Deselect");
    deselectButton.setFixedWidth(buttonWidth);
    deselectButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Deselect");
      }
    });

    resetButton.setText("Reset to \"Hold\"");
    resetButton.setFixedWidth(buttonWidth);
    resetButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Reset");
      }
    });

    symbolsPanel.setLayout(symbolsLayout);
    strideRowPanel.setLayout(strideRowLayout);
    labelsPanel.setLayout(labelsLayout);
    symbolsLayout.setHgap(0);
    symbolsLayout.setVgap(0);
    southPanel.setLayout(southLayout);
    bottomPanel.setLayout(bottomLayout);
    stepsPanel.setLayout(stepsLayout);
    stepsLayout.setHgap(0);
    stepsLayout.setVgap(0);
    // Style 0 is Font.PLAIN, at 9 points.
    arrowsLabel.setFont(new Font("Dialog", 0, 9));
    arrowsLabel.setHorizontalAlignment(SwingConstants.CENTER);
    arrowsLabel.setText("Arrows move");
    leftPanel.setLayout(leftLayout);
    rightPanel.setLayout(rightLayout);
    bottomLayout.setHgap(0);
    bottomLayout.setVgap(0);
    leftPanel.setOpaque(false);
    symbolsPanel.setOpaque(false);
    labelsPanel.setOpaque(false);
    strideRowPanel.setOpaque(false);
    southPanel.setOpaque(false);
    rightPanel.setOpaque(false);
    stepsPanel.setOpaque(false);
    // Every nested panel is made non-opaque, like the panel itself, so none of them fills its own
    // background.
    bottomPanel.setOpaque(false);
    
    // Left column: the distance row, the stride row with its " to 5" suffix, and the three checks,
    // above a row that holds the accept button. Right column: edit, deselect and the arrows hint,
    // above reset and revert.
    strideRowPanel.add(strideLabel);
    strideRowPanel.add(strideField);
    strideRowPanel.add(toLabel);
    labelsPanel.add(distanceLabel);
    labelsPanel.add(distanceField);
    symbolsPanel.add(labelsPanel);
    symbolsPanel.add(strideRowPanel);
    symbolsPanel.add(symbolsCheck);
    symbolsPanel.add(labelsCheck);
    symbolsPanel.add(pathsCheck);
    stepsPanel.add(editButton);
    stepsPanel.add(deselectButton);
    stepsPanel.add(arrowsLabel);
    bottomPanel.add(resetButton);
    bottomPanel.add(revertButton);
    southPanel.add(acceptButton, BorderLayout.WEST);
    leftPanel.add(symbolsPanel, BorderLayout.CENTER);
    leftPanel.add(southPanel, BorderLayout.SOUTH);
    add(leftPanel, BorderLayout.WEST);
    add(rightPanel, BorderLayout.EAST);
    rightPanel.add(stepsPanel, BorderLayout.CENTER);
    rightPanel.add(bottomPanel, BorderLayout.SOUTH);
  }

//------------------------------------------------------------

  private String truncate(String s, int prec) {
    // Keeps at most prec digits after the last dot, but cuts only when at least two characters
    // would be dropped. For "1.2345" with prec 2, the dot is at 1 and index is 4; 4 is below
    // length-1 = 5, so the result is "1.23". For "2.75" with prec 1, index is 3, which is not
    // below 3, so the string comes back unchanged. With no dot, lastIndexOf gives -1, index equals
    // prec, the first test fails and s is returned as is.
    int index = s.lastIndexOf(".") + prec +1;
    if (index >prec +1 && index < s.length() -1) {
      s = s.substring(0, index);
    }
    return s;
  }

//------------------------------------------------------------

  public void setStride(float stride) {
    // Zero clears the field instead of showing "0.0". Any other value goes through Float.toString
    // and truncate with one decimal, which cuts digits without rounding, so 2.756f shows as "2.7".
    if (stride == 0) {
      strideField.setText("");
    }
    else {
      strideField.setText(truncate(new Float(stride).toString(), 1));
    }
  }

//------------------------------------------------------------

  public void setDistance(float distance) {
    if (distance == 0) {
      distanceField.setText("");
    }
    else {
      // Same scheme with two decimals: 1.2345f shows as "1.23", and 0 clears the field.
      distanceField.setText(truncate(new Float(distance).toString(), 2));
    }
  }

//------------------------------------------------------------

  public void setEditEnabled(boolean b) {
    editButton.setEnabled(b);
  }

//------------------------------------------------------------

  public boolean isSymbolsSelected() {
    // The getters report what is on screen, including changes the accept button has not yet saved.
    return symbolsCheck.isSelected();
  }

//------------------------------------------------------------

  public boolean isLabelsSelected() {
    return labelsCheck.isSelected();
  }

//------------------------------------------------------------

  public boolean isPathsSelected() {
    return pathsCheck.isSelected();
  }

//------------------------------------------------------------

}
