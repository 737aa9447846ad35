/*
 * Presents the stride settings as text fields, a left/right flank pair and a half-stride box, with
 * accept and revert buttons along the bottom. Most edits send no values. They post a named
 * placeholder ("Stride", "flank", "step", "pause", "halfStride" or "Revert") to the ControlPanel,
 * which pulls the current text through getSetting and may push text back through setSetting. The
 * keyStriding flag links the stride key handler to setSetting, so a reply that arrives during
 * typing leaves the stride field alone. Typed getters such as getStride and isLeftFlank read the
 * same controls as ints and booleans.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.license.UiUtils;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;
import py3d.ui2.ToolButton;

/**
 * Stride panel: stride, flank side, steps before flanking, pause counts, half stride and revert.
 * The controller reads and writes the text values by name through getSetting and setSetting.
 */
public class StridePanel2 extends JPanel
{
  /**
   * Receives every placeholder posted by this panel, and buildUi also passes it to the accept
   * button.
   */
  ControlPanel controller;
  private ActionButton acceptButton;
  private ToolButton   revertButton     = new ToolButton();
  private NumberField strideField      = new NumberField();
  private InfoLabel strideLabel      = new InfoLabel();
  private InfoLabel rangeLabel       = new InfoLabel();
  private InfoLabel flankLabel       = new InfoLabel();
  private InfoLabel takeLabel        = new InfoLabel();
  private InfoLabel stepsLabel       = new InfoLabel();
  private InfoLabel countsLabel      = new InfoLabel();
  private InfoLabel pauseLabel       = new InfoLabel();
  private NumberField stepField        = new NumberField();
  private NumberField pauseField       = new NumberField();
  private FixedCheckBox leftRadio          = new FixedCheckBox();
  private FixedCheckBox rightRadio         = new FixedCheckBox();
  /**
   * True only while onStrideKey is posting its placeholder. While it is true, setSetting skips
   * writes to the stride field.
   */
  private boolean keyStriding = false;
  private InfoLabel flankEndLabel    = new InfoLabel();
  private JPanel mainPanel      = new JPanel();
  private JPanel bottomPanel     = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout mainLayout      = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel pauseRow       = new JPanel();
  private JPanel stepRow     = new JPanel();

  private JPanel flankPanel      = new JPanel();
  private JPanel strideRow     = new JPanel();
  private com.gui.swing.layout.ColumnLayout strideRowLayout    = new com.gui.swing.layout.ColumnLayout();
  private com.gui.swing.layout.ColumnLayout pauseRowLayout     = new com.gui.swing.layout.ColumnLayout();
  private BorderLayout bottomLayout    = new BorderLayout();
  private BorderLayout outerLayout     = new BorderLayout();
  /**
   * Holds both flank buttons so that selecting one clears the other. Left starts selected.
   */
  private ButtonGroup flankGroup       = new ButtonGroup();
  private com.gui.swing.layout.ColumnLayout stepRowLayout   = new com.gui.swing.layout.ColumnLayout();
  private com.gui.swing.layout.ColumnLayout flankLayout     = new com.gui.swing.layout.ColumnLayout();
  private TypingLabel hintLabel       = new TypingLabel();
  private Border innerBorder     = BorderFactory.createEmptyBorder(0, 3, 0, 0);
  private AntialiasedCheckBox halfStrideButton = new AntialiasedCheckBox();

  Border            outerBorder     = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  public StridePanel2()
  {
    try
    {
      this.buildUi();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * Stores the controller before buildUi runs, because buildUi needs it for the accept button and
   * every listener.
   */
  public StridePanel2(ControlPanel controller)
  {
    try
    {
      this.controller = controller;
      this.buildUi();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * Sizes the panel to 326x121, or to 356x121 with 60-pixel flank buttons when UiUtils.isMac() is
   * true. The defaults are a stride of 8, 2 steps, a pause of 0 and the left flank.
   */
  private void buildUi() throws Exception
  {
    int radioWidth = 50;
    int panelWidth = 326;
    if (UiUtils.isMac()) {
      radioWidth = 60;
      panelWidth = 356;
    }
    this.setLayout(outerLayout);
    this.setBorder(outerBorder);
    this.setOpaque(false);
    this.setSize(new Dimension(panelWidth, 121));
    // Created here from controller, so controller must be set before buildUi runs. The no-arg
    // constructor passes null.
    acceptButton = new ActionButton(controller);
    strideLabel.setText("Stride ");
    strideLabel.setFixedWidth(32);
    strideLabel.setHorizontalAlignment(SwingConstants.LEFT);
    strideField.setIntValue(8);
    strideField.setWidth(30);
    // Key releases go through onStrideKey so that arrow keys can be filtered out before anything
    // is posted.
    strideField.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        onStrideKey(e);
      }
    });
    rangeLabel.setText(" to 5");
    rangeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    flankLabel.setText("1) Flank [ ");
    flankLabel.setFixedWidth(50);
    flankLabel.setHorizontalAlignment(SwingConstants.LEFT);
    leftRadio.setText("left");
    leftRadio.setFixedWidth(radioWidth);
    leftRadio.setOpaque(false);
    leftRadio.setSelected(true);
    // Both flank buttons post the same placeholder, and the controller learns the chosen side by
    // asking getSetting for "flank".
    leftRadio.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        controller.addPlaceholder("flank");
      }
    });
    rightRadio.setOpaque(false);
    rightRadio.setText("right");
    rightRadio.setFixedWidth(radioWidth);
    rightRadio.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        controller.addPlaceholder("flank");
      }
    });
    flankEndLabel.setHorizontalAlignment(SwingConstants.LEFT);
    flankEndLabel.setText("] at the blue line.");
    takeLabel.setText("2) Take ");
    takeLabel.setFixedWidth(40);
    takeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    stepField.setIntValue(2);
    stepField.setWidth(25);
    // Posts "step" on every key release, even for keys that leave the text unchanged. The
    // controller reads the value back through getSetting.
    stepField.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        controller.addPlaceholder("step");
      }
    });
    stepsLabel.setText(" steps and flank. (0=don't flank again)");
    if (UiUtils.isMac()) {
      stepsLabel.setFixedWidth(190);
    }
    else {
      stepsLabel.setFixedWidth(180);
    }
    stepsLabel.setHorizontalAlignment(SwingConstants.LEFT);
    pauseLabel.setText("3) Pause ");
    pauseLabel.setFixedWidth(45);
    pauseLabel.setHorizontalAlignment(SwingConstants.LEFT);
    pauseField.setIntValue(0);
    pauseField.setWidth(25);
    pauseField.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        controller.addPlaceholder("pause");
      }
    });
    countsLabel.setText(" counts and go. (0=don't pause)");
    countsLabel.setHorizontalAlignment(SwingConstants.LEFT);
    countsLabel.setFixedWidth(160);
    revertButton.setText("Revert");
    revertButton.setFixedWidth(70);
    // Revert carries no data. Any text it restores has to come back from the controller through
    // setSetting.
    revertButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        controller.addPlaceholder("Revert");
      }
    });
    mainPanel.setLayout(mainLayout);
    bottomPanel.setLayout(bottomLayout);
    strideRow.setLayout(strideRowLayout);
    flankPanel.setLayout(flankLayout);
    stepRow.setLayout(stepRowLayout);
    pauseRow.setLayout(pauseRowLayout);
    stepRow.setOpaque(false);
    // Preferred sizes give each row a height of 23 pixels. The widths differ per row: 255 for
    // stride and flank, 237 for steps and 232 for pause.
    stepRow.setPreferredSize(new Dimension(237, 23));
    pauseRow.setOpaque(false);
    pauseRow.setPreferredSize(new Dimension(232, 23));
    mainLayout.setHgap(0);
    mainLayout.setVgap(0);
    mainLayout.setFilled(true);
    hintLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
    hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
    hintLabel.setText("Arrows move action");
    strideRow.setOpaque(false);
    strideRow.setPreferredSize(new Dimension(255, 23));
    flankPanel.setOpaque(false);
    flankPanel.setPreferredSize(new Dimension(255, 23));
    mainPanel.setBorder(innerBorder);
    mainPanel.setOpaque(false);
    halfStrideButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    halfStrideButton.setOpaque(false);
    halfStrideButton.setFocusPainted(false);
    halfStrideButton.setText("1/2 stride");
    halfStrideButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent event)
          {
            onHalfStride(event);
          }
        });
    bottomPanel.setOpaque(false);
    mainPanel.add(strideRow, null);
    mainPanel.add(flankPanel, null);
    mainPanel.add(stepRow, null);
    mainPanel.add(pauseRow, null);
    strideRow.add(strideLabel, null);
    strideRow.add(strideField, null);
    strideRow.add(rangeLabel, null);
    pauseRow.add(pauseLabel, null);
    pauseRow.add(pauseField, null);
    pauseRow.add(countsLabel, null);
    bottomPanel.add(revertButton, BorderLayout.EAST);
    bottomPanel.add(acceptButton, BorderLayout.WEST);
    this.add(bottomPanel,  BorderLayout.SOUTH);
    flankGroup.add(rightRadio);
    flankGroup.add(leftRadio);
    stepRow.add(takeLabel, null);
    stepRow.add(stepField, null);
    stepRow.add(stepsLabel, null);
    stepRow.add(halfStrideButton);
    this.add(mainPanel,  BorderLayout.CENTER);
    flankPanel.add(flankLabel, null);
    // Right is added before left, so the row reads "right" then "left" even though left is the
    // default.
    flankPanel.add(rightRadio, null);
    flankPanel.add(leftRadio, null);
    flankPanel.add(flankEndLabel, null);
    bottomPanel.add(hintLabel, BorderLayout.CENTER);
  }

  /**
   * Maps the selected button to "L" or "R". It returns "?" only when neither button is selected.
   */
  private String getFlankSide()
  {
    if (leftRadio.isSelected()) {
      return "L";
    }
    else if (rightRadio.isSelected()) {
      return "R";
    }
    return "?";
  }

  /**
   * skip is the OR of four tests, so it becomes 1 for any arrow key. VK_LEFT gives 1 and the
   * method returns, while a digit key such as '7' gives 0 and posts "Stride".
   */
  private void onStrideKey(KeyEvent e)
  {
    int key = e.getKeyCode();
    int skip = 0;
    skip = skip | ((key == KeyEvent.VK_LEFT) ? 1 : 0);
    skip = skip | ((key == KeyEvent.VK_RIGHT) ? 1 : 0);
    skip = skip | ((key == KeyEvent.VK_UP) ? 1 : 0);
    skip = skip | ((key == KeyEvent.VK_DOWN) ? 1 : 0);
    if (skip != 0) {
      return;
    }

    // Keeps setSetting from overwriting the text being typed.
    keyStriding = true;
    controller.addPlaceholder("Stride");
    // Cleared straight after the call, so later setSetting calls for stride update the field
    // again.
    keyStriding = false;
  }

  private void onHalfStride(ActionEvent event)
  {
    controller.addPlaceholder("halfStride");
  }

  /**
   * Returns the raw field text rather than parsed numbers, so an empty or partial entry passes
   * through as typed. Names match case-insensitively, unknown names give null, and a null name
   * throws NullPointerException. There is no entry for half stride, which is read through
   * isHalfStride.
   */
  public String getSetting(String name)
  {
    if (name.compareToIgnoreCase("stride") == 0) {
      return strideField.getText();
    }
    else if (name.compareToIgnoreCase("flank") == 0) {
      return getFlankSide();
    }
    else if (name.compareToIgnoreCase("step") == 0) {
      return stepField.getText();
    }
    else if (name.compareToIgnoreCase("pause") == 0) {
      return pauseField.getText();
    }
    else {
      return null;
    }
  }

  /**
   * Accepts stride, step and pause in any letter case. Flank and any other name are ignored,
   * because the flank side is set through setFlankLeft.
   */
  public void setSetting(String name, String value)
  {
    if (name.equalsIgnoreCase("stride")) {
      if (! keyStriding) {
        strideField.setText(value);
      }
      // Ignore - the value is entered directly by the key.
    }
    else if (name.equalsIgnoreCase("step")) {
      stepField.setText(value);
    }
    else if (name.equalsIgnoreCase("pause")) {
      pauseField.setText(value);
    }
  }

  public boolean isHalfStride()
  {
    return halfStrideButton.isSelected();
  }

  public void setHalfStride(boolean value)
  {
    halfStrideButton.setSelected(value);
  }

  public boolean isLeftFlank()
  {
    return leftRadio.isSelected();
  }

  /**
   * Sets both buttons explicitly so the pair always agree. Passing false selects right.
   */
  public void setFlankLeft(boolean value)
  {
    leftRadio.setSelected(value);
    rightRadio.setSelected(! value);
  }

  /**
   * Parsed by NumberField, unlike getSetting, which returns the raw text.
   */
  public int getStep()
  {
    return stepField.getIntValue();
  }

  public int getPause()
  {
    return pauseField.getIntValue();
  }

  public int getStride()
  {
    return strideField.getIntValue();
  }

  /**
   * Puts keyboard focus in the stride field, the first entry in the panel.
   */
  public void focusStride()
  {
    strideField.requestFocus();
  }
}
