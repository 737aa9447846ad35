/*
 * Builds the step-off and drop-off options panel: two step-count fields, a stride/distance view, a
 * compass angle view, a lock view, a Multi-segment toggle, and Accept, Revert and Reset buttons.
 * Key releases and clicks are reported to the shared ControlPanel as placeholder tags: "stepOff",
 * "dropOff", "multiseg", "Revert" and "Reset". The controller pushes values in through the setters
 * and reads them back through the matching getters. Stride and distance are held by the
 * StrideDistancePanel, and step counts by the number fields.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import app.swing.TypingLabel;
import py3d.ui2.ActionButton;
import py3d.ui2.CompassPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.LockPanel;
import py3d.ui2.NumberField;
import py3d.ui2.StrideDistancePanel;
import py3d.ui2.ToolButton;

public class StepsPanel extends JPanel {
  private ActionButton acceptButton;
  ControlPanel controller;
  /**
   * Holds the step-off stride and the drop-off distance that sit behind setStepOffValue,
   * setDropOffValue and their getters.
   */
  private StrideDistancePanel stepsView;
  private CompassPanel compassPanel;
  /**
   * Its restricted state is what isAngleView reports.
   */
  private LockPanel angleView;
  private ToolButton revertButton = new ToolButton();
  private InfoLabel stepOffLabel = new InfoLabel();//"Step Off "
  private NumberField stepOffField = new NumberField();
  private InfoLabel dropOffLabel = new InfoLabel();//"Drop Off "
  private NumberField dropOffField = new NumberField();
  private InfoLabel stepsLabel = new InfoLabel();//" steps"
  private InfoLabel dropStepsLabel = new InfoLabel();//" steps"
  private FixedButton multiSegmentBox = new FixedButton();
  private ToolButton resetButton = new ToolButton();
  private JPanel columnsPanel = new JPanel();
  private AlignedFlowLayout columnsLayout = new AlignedFlowLayout();
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private JPanel southPanel = new JPanel();
  private BorderLayout southLayout = new BorderLayout();
  private JPanel stepOffPanel = new JPanel();
  private ColumnLayout stepOffLayout = new ColumnLayout();
  private JPanel dropOffPanel = new JPanel();
  private ColumnLayout dropOffLayout = new ColumnLayout();
  private JPanel viewsPanel = new JPanel();
  private ColumnLayout viewsLayout = new ColumnLayout();
  private BorderLayout mainLayout = new BorderLayout();
  private Border stepsBorder = BorderFactory.createEmptyBorder(0,0,2,0);
  private Border angleBorder =  BorderFactory.createEmptyBorder(0, 8, 0,0);
  private Border centerBorder =  BorderFactory.createEmptyBorder(5,5,0,0);
  private TypingLabel hintLabel = new TypingLabel();
  private JPanel resetPanel = new JPanel();
  private BorderLayout resetLayout = new BorderLayout();
  Border panelBorder = BorderFactory.createEmptyBorder( 3,3,3,3);
  Border southBorder = BorderFactory.createEmptyBorder(3,0,0,0);
  
  /**
   * Builds the panel without a controller. Both constructors print any exception instead of
   * throwing it.
   */
  public StepsPanel() {
    try {
      acceptButton = new ActionButton();
      angleView = new LockPanel();
      stepsView = new StrideDistancePanel();
      compassPanel = new CompassPanel();
      buildLayout();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Every child view gets the same controller before buildLayout places them.
   */
  public StepsPanel(ControlPanel controller) {
    try {
      this.controller = controller;
      acceptButton = new ActionButton(this.controller);
      angleView = new LockPanel(controller);
      stepsView = new StrideDistancePanel(controller);
      compassPanel = new CompassPanel(controller);      
      buildLayout();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    this.setLayout(mainLayout);
    // On macOS the panel is 266x121 instead of 231x111. width adds 30 pixels to the Revert and
    // Reset buttons, so 80 becomes 110.
    int width = 0;
    if(UiUtils.isMac())
    {
        width = 30;
      this.setSize(new Dimension(266, 121));
    }
    else
      this.setSize(new Dimension(231, 111));
    revertButton.setText("Revert");
    revertButton.setFixedWidth(80 + width);
    revertButton.addActionListener(new ActionListener() 
    {

      public void actionPerformed(ActionEvent evt) 
      {
        controller.addPlaceholder("Revert");
      }
    });
    stepOffLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    stepOffLabel.setText("Step Off ");
    stepOffLabel.setFixedWidth(50);
    stepOffField.setWidth(30);
    // Both step fields report on every key release, including arrow and tab keys, not only on
    // edits.
    stepOffField.addKeyListener(new StepOffKeyAdapter(this));
    dropOffLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    dropOffLabel.setText("Drop Off ");
    dropOffLabel.setFixedWidth(50);
    dropOffField.setWidth(30);
    dropOffField.addKeyListener(new DropOffKeyAdapter(this));
    stepsLabel.setText(" steps");
    dropStepsLabel.setText(" steps");
    multiSegmentBox.setOpaque(false);
    multiSegmentBox.setText("Multi-segment");
    multiSegmentBox.addActionListener(new ActionListener() 
    {

      public void actionPerformed(ActionEvent evt) 
      {
        controller.addPlaceholder("multiseg");
      }
    });
    resetButton.setText("Reset to \"Hold\"");
    resetButton.setFixedWidth(80 + width);
    resetButton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent evt) 
      {
        controller.addPlaceholder("Reset");
      }
    });
    // Zero gaps let the stride view, the two step rows and the Multi-segment toggle stack flush on
    // the west side.
    columnsPanel.setLayout(columnsLayout);
    dropOffPanel.setLayout(dropOffLayout);
    stepOffPanel.setLayout(stepOffLayout);
    southPanel.setLayout(southLayout);
    columnsLayout.setHgap(0);
    columnsLayout.setVgap(0);
    centerPanel.setLayout(centerLayout);
    viewsPanel.setLayout(viewsLayout);
    stepsView.setBorder(stepsBorder);
    angleView.setBorder(angleBorder);
    centerPanel.setBorder(centerBorder);
    centerPanel.setOpaque(false);
    hintLabel.setFont(new Font("Dialog", 0, 9));
    hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
    hintLabel.setText("Arrows move");    
    resetPanel.setLayout(resetLayout);
    this.setBorder(panelBorder);
    this.setOpaque(false);
    columnsPanel.setOpaque(false);
    compassPanel.setOpaque(false);
    southPanel.setBorder(southBorder);
    southPanel.setOpaque(false);
    resetPanel.setOpaque(false);
    viewsPanel.setOpaque(false);
    stepOffPanel.setOpaque(false);
    dropOffPanel.setOpaque(false);
    // Layout: the value columns sit on the west, and Accept, the hint and Revert run along the
    // south edge. The center holds the compass and lock views in a column, with Reset at its
    // bottom right.
    columnsPanel.add(stepsView);
    columnsPanel.add(stepOffPanel);
    columnsPanel.add(dropOffPanel);
    columnsPanel.add(multiSegmentBox);
    dropOffPanel.add(dropOffLabel);
    dropOffPanel.add(dropOffField);
    dropOffPanel.add(dropStepsLabel);
    stepOffPanel.add(stepOffLabel);
    stepOffPanel.add(stepOffField);
    stepOffPanel.add(stepsLabel);
    viewsPanel.add(compassPanel);
    viewsPanel.add(angleView);
    southPanel.add(revertButton, BorderLayout.EAST);
    southPanel.add(acceptButton, BorderLayout.WEST);
    southPanel.add(hintLabel, BorderLayout.CENTER);
    centerPanel.add(viewsPanel, BorderLayout.WEST);
    centerPanel.add(resetPanel, BorderLayout.SOUTH);
    resetPanel.add(resetButton, BorderLayout.EAST);
    this.add(columnsPanel, BorderLayout.WEST);
    this.add(southPanel, BorderLayout.SOUTH);
    this.add(centerPanel, BorderLayout.CENTER);
  }
  public boolean isMultiSegment() {
    return multiSegmentBox.isSelected();
  }
  public void setMultiSegmentEnabled(boolean value) {
    multiSegmentBox.setEnabled(value);
  }
  /**
   * The "value" accessors go to the stride view, with step-off as stride and drop-off as distance,
   * while the "steps" accessors go to the number fields. Mixing them up changes a different
   * quantity.
   */
  public void setStepOffValue(float value) {
    stepsView.setStride(value);
  }  
  public void setDropOffValue(float value) {
    stepsView.setDistance(value);
  }  
  public void setStepOffSteps(int value) {
    stepOffField.setIntValue(value);
  }  
  public void setDropOffSteps(int value) {
    dropOffField.setIntValue(value);
  }
  public void setGraphAngle(double value) {
    compassPanel.setAngle(value);
  }
  public void refreshStepsView() {
    stepsView.focusStride();
  }
  public boolean isAngleView() {
    return angleView.isRestricted();
  }
  public int getStepOffSteps() {
    return stepOffField.getIntValue();
  }
  public float getDropOffValue() {
    return stepsView.getDistance();
  }
  public float getStepOffValue() {
    return stepsView.getStride();
  }  
  public int getDropOffSteps() {
    return dropOffField.getIntValue();
  }
  /**
   * Returns whatever angle the compass view currently holds, which setGraphAngle sets.
   */
  public double getGraphAngle() {
    return compassPanel.getAngle();
  }
  /**
   * Enables or disables only the Reset button; Revert and Accept are unaffected.
   */
  public void setResetEnabled(boolean value) {
    resetButton.setEnabled(value);
  }
}
