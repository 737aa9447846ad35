/*
 * Builds the mirror-and-rotate options strip: an angle field in degrees, two mutually exclusive
 * mirror icons, a Show Symbols toggle, and Accept, Revert and Reset buttons. User input goes out
 * through the ControlPanel given to the constructor, mostly as string tags passed to
 * addPlaceholder. The controller pushes state back in through setMirrorEnabled, setAngleRadians
 * and setAngleDegrees, and reads it with getMode, getAngleRadians and isShowSymbols. The icon pair
 * drives the mode field. The angleChanging flag keeps angle updates from overwriting the field
 * while a key release is being reported.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import py3d.ui.LinkedToggleButton;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.KeyForwardField;
import py3d.ui2.ToolButton;
import app.swing.WrappedTextArea;

public class MirrorRotatePanel extends JPanel {
  /**
   * These mode values are instance constants, not static ones, so callers compare getMode against
   * a panel's fields. updateMode derives the mode from whichever icon is checked, while
   * setMirrorEnabled(false) and clearSelection force it back to MODE_NONE.
   */
  public final int MODE_NONE = 0;
  public final int MODE_SAME = 1;
  public final int MODE_OPPOSITE = 2;
  ControlPanel controller;
  private ActionButton acceptButton;
  /**
   * True only while onAngleKeyReleased is notifying the controller. During that notification the
   * angle setters skip rewriting the field for any calls made from inside it.
   */
  private boolean angleChanging = false;
  private int mode = MODE_NONE;
  /**
   * Gate for both mirror icon handlers; it starts false, so icon presses do nothing until
   * setMirrorEnabled(true) is called.
   */
  private boolean mirrorEnabled = false;
  private final InfoLabel mirrorLabel = new InfoLabel();
  private LinkedToggleButton sameIcon;
  private LinkedToggleButton oppositeIcon;
  private final InfoLabel rotationLabel = new InfoLabel();
  private final ToolButton revertButton = new ToolButton();
  private final KeyForwardField angleField = new KeyForwardField();
  private final InfoLabel degreesLabel = new InfoLabel();
  private final FixedButton showSymbolsBox = new FixedButton();
  private final JPanel angleRow = new JPanel();
  private final JPanel mirrorRow = new JPanel();
  private final JPanel optionsPanel = new JPanel();
  private final JPanel buttonPanel = new JPanel();
  private final BorderLayout mainLayout = new BorderLayout();
  private final AlignedFlowLayout optionsLayout =
        new AlignedFlowLayout();
  private final ColumnLayout mirrorLayout = new ColumnLayout();
  private final ColumnLayout angleLayout = new ColumnLayout();
  private final BorderLayout buttonLayout = new BorderLayout();
  private final JPanel hintPanel = new JPanel();
  private final ToolButton resetButton = new ToolButton();
  private final BorderLayout hintLayout = new BorderLayout();
  private final WrappedTextArea hintArea =
      new WrappedTextArea();
  private final Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  private final Border southBorder = BorderFactory.createEmptyBorder(3,0,0,0);
  
  /**
   * Builds the panel without a controller. Like the other constructor, it prints any exception
   * instead of throwing it, so a failed build still returns a possibly half-built panel.
   */
  public MirrorRotatePanel() {
    try {
      acceptButton = new ActionButton();
      buildLayout();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The icons must exist before buildLayout, which sizes them and attaches their mouse listeners.
   * Afterwards the Show Symbols state is restored from the same "AllTools"/"ShowSymbols" setting
   * that Accept writes, defaulting to false.
   */
  public MirrorRotatePanel(ControlPanel controller) {
    try {
      this.controller = controller;
      acceptButton = new ActionButton(controller);
      sameIcon = new LinkedToggleButton(this.controller.getHost().getSettings().getImageFile("rotateSame.png"));
      oppositeIcon = new LinkedToggleButton(this.controller.getHost().getSettings().getImageFile("rotateOpp.png"));
     buildLayout();
     showSymbolsBox.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("AllTools","ShowSymbols", false));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    hintArea.setBorder(null);
    this.setLayout(mainLayout);
    // On macOS the panel is 246x99 instead of 216x94. widthAdjust adds those 30 extra pixels to
    // the Revert and Reset buttons and to the hint panel, so 80 becomes 110.
    int widthAdjust = 0;
    if(UiUtils.isMac())
    {
      this.setSize(new Dimension(246, 99));
      widthAdjust = 30;
    }
    else
      this.setSize(new Dimension(216, 94));
    hintArea.setBorder(null);
    mirrorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    mirrorLabel.setText("Mirroring ");
    mirrorLabel.setFixedWidth(50);
    rotationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    rotationLabel.setText("Rotation ");
    rotationLabel.setFixedWidth(50);
    // Accept saves the current Show Symbols choice, so the next panel built with a controller
    // starts with it. The toggle itself notifies the controller on each click.
    acceptButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        controller.getHost().getAuthorization().setControlPanelBoolean("AllTools","ShowSymbols", showSymbolsBox.isSelected());
      }
    });
    
    sameIcon.addMouseListener(new MirrorSameMouseAdapter(this));
    oppositeIcon.addMouseListener(new MirrorOppositeMouseAdapter(this));
    revertButton.setText("Revert");
    revertButton.setFixedWidth(80 + widthAdjust);
    revertButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        controller.addPlaceholder("Revert");
      }
    });
    // The field starts at 0 degrees. A click reports GateRotation status, and every key release,
    // arrows included, goes through onAngleKeyReleased.
    angleField.setDoubleValue(0.0);
    angleField.setFieldWidth(40);
    angleField.addMouseListener(new GateRotationMouseAdapter(this));
    angleField.addKeyListener(new AngleKeyAdapter(this));

    degreesLabel.setText(" deg.");
    showSymbolsBox.setOpaque(false);
    showSymbolsBox.setText("Show Symbols");
    showSymbolsBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        controller.addBoolean("ShowSymbols", showSymbolsBox.isSelected());
      }
    });
    resetButton.setText("Reset to \"Hold\"");
    resetButton.setFixedWidth(80 + widthAdjust);
    resetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        controller.addPlaceholder("Reset");
      }
    });
    optionsPanel.setLayout(optionsLayout);
    optionsLayout.setVgap(1);
    mirrorRow.setLayout(mirrorLayout);
    angleRow.setLayout(angleLayout);
    buttonPanel.setLayout(buttonLayout);    
    // Both icons are pinned to 18x18 so the row layout cannot stretch or shrink them.
    sameIcon.setMaximumSize(new Dimension(18, 18));
    sameIcon.setMinimumSize(new Dimension(18, 18));
    sameIcon.setPreferredSize(new Dimension(18, 18));
    oppositeIcon.setMaximumSize(new Dimension(18, 18));
    oppositeIcon.setMinimumSize(new Dimension(18, 18));
    oppositeIcon.setPreferredSize(new Dimension(18, 18));
    hintPanel.setLayout(hintLayout);
    hintArea.setFont(new Font("Dialog", 0, 9));
    hintArea.setOpaque(false);
    hintArea.setEditable(false);
    hintArea.setText("Arrow keys\nrotate 5 deg.");
    hintArea.setLineWrap(true);
    hintArea.setWrapStyleWord(true);
    hintPanel.setOpaque(false);
    hintPanel.setPreferredSize(new Dimension(80 + widthAdjust, 42));
    this.setBorder(panelBorder);
    this.setOpaque(false);
    optionsPanel.setOpaque(false);
    buttonPanel.setBorder(southBorder);
    buttonPanel.setOpaque(false);
    mirrorRow.setOpaque(false);
    angleRow.setOpaque(false);
    // Layout: the angle and mirror rows plus the toggle stack on the west, Accept and Revert run
    // along the south edge, and Reset sits under the hint text on the east.
    optionsPanel.add(angleRow);
    optionsPanel.add(mirrorRow);
    optionsPanel.add(showSymbolsBox);
    mirrorRow.add(mirrorLabel);
    mirrorRow.add(sameIcon);
    mirrorRow.add(oppositeIcon);
    angleRow.add(rotationLabel);
    angleRow.add(angleField);
    angleRow.add(degreesLabel);
    buttonPanel.add(acceptButton, BorderLayout.WEST);
    buttonPanel.add(revertButton, BorderLayout.EAST);
    hintPanel.add(resetButton, BorderLayout.SOUTH);
    hintPanel.add(hintArea, BorderLayout.CENTER);
    this.add(optionsPanel, BorderLayout.WEST);
    this.add(buttonPanel, BorderLayout.SOUTH);
    this.add(hintPanel, BorderLayout.EAST);
  }
  /**
   * Same wins if both icons report checked; with neither checked the mode is MODE_NONE.
   */
  private void updateMode() {
    if(sameIcon.isChecked())
      mode = MODE_SAME;
    else if(oppositeIcon.isChecked())
      mode = MODE_OPPOSITE;
    else
      mode = MODE_NONE;
  }
  /**
   * Toggles the same icon and clears the opposite one, so at most one stays checked; a second
   * press unchecks it and the mode returns to MODE_NONE. updateMode runs before the controller is
   * told, so getMode already returns the new value when the status and the "Mirror" placeholder
   * are sent.
   */
  void onSameMirrorPressed(MouseEvent mouseEvent) {
    if(!mirrorEnabled)
        return;
      sameIcon.toggleSelected();
      oppositeIcon.deselect();
    updateMode();
    controller.setStatus("MirrorRotate");
    controller.addPlaceholder("Mirror");  
  }
  /**
   * Mirror image of onSameMirrorPressed, with the roles of the two icons swapped.
   */
  final void onOppositeMirrorPressed(MouseEvent mouseEvent) {
    if(!mirrorEnabled)
        return;
      oppositeIcon.toggleSelected();
      sameIcon.deselect();
    updateMode();
    controller.setStatus("MirrorRotate");
    controller.addPlaceholder("Mirror");
  }
  /**
   * Cuts, without rounding, the text after the last dot to loc digits, but only when more than loc
   * + 1 digits follow it. With loc 1, "57.29578" becomes "57.2", but "12.34" is left unchanged
   * because idx 4 is not below length minus one, also 4. Text with no dot, or with a dot at index
   * 0, is returned as is.
   */
  private String trimToDecimals(String angleText, int loc) {
    int decIndex = angleText.lastIndexOf(".");
    int idx = decIndex + loc + 1;
    if (idx > loc + 1 && idx < angleText.length() - 1)
    {
      angleText = angleText.substring(0, idx);
    }
    return angleText;
  }
  /**
   * The flag brackets the controller call, so any angle setter invoked from inside it leaves the
   * text being typed alone. It is cleared afterwards so that later updates apply.
   */
  void onAngleKeyReleased(KeyEvent e) {
    angleChanging = true;
    this.controller.addPlaceholder("Angle");
    angleChanging = false;
  }
  /**
   * Disabling also drops the mode to MODE_NONE but leaves each icon's selection as it was;
   * clearSelection is what unselects both.
   */
  public void setMirrorEnabled(boolean value) {
    mirrorEnabled = value;
    if(mirrorEnabled)
    {
      oppositeIcon.setEnabled(true);
      sameIcon.setEnabled(true);
    }
    else
    {
      oppositeIcon.setEnabled(false);
      sameIcon.setEnabled(false);
      mode = MODE_NONE;
    }
  }
  public boolean isMirrorEnabled() {
    return mirrorEnabled;
  }
  public int getMode() {
    return mode;
  }
  public void setResetEnabled(boolean value) {
    resetButton.setEnabled(value);
  }

  /**
   * Converts radians to degrees as a Float, then goes through BigDecimal so that toPlainString
   * avoids the exponent form Float.toString uses for very small or large values. For example, 1
   * radian gives 57.29578 and displays as "57.2", while Math.PI / 2 shows "90.0".
   */
  public void setAngleRadians(double fieldAngle) {
    if(!angleChanging)
    {
        Float degrees = new Float(fieldAngle / Math.PI * 180);
        angleField.setText(trimToDecimals(new BigDecimal(degrees.toString()).toPlainString(), 1));
    }
    
  }
  /**
   * Reads the field as degrees and converts with degrees / 180 * PI, so 90 gives about 1.5708;
   * precision is limited to that of the float the field returns.
   */
  public double getAngleRadians() {
    return (angleField.getFloatValue() / 180f) * Math.PI;
  }
  public float getAngleDegrees() {
    return angleField.getFloatValue();
  }
  /**
   * Uses the same formatting as setAngleRadians but with no unit conversion, and is likewise
   * skipped while a key release is being reported.
   */
  public void setAngleDegrees(float degrees) {
    if(!angleChanging)
    {
        angleField.setText(trimToDecimals(new BigDecimal(new Float(degrees).toString()).toPlainString(), 1));
    }
    
  }
  public boolean isShowSymbols() {
    return showSymbolsBox.isSelected();
  }
  /**
   * Unlike setMirrorEnabled(false), this unselects both icons as well as resetting the mode.
   */
  public void clearSelection() {
      oppositeIcon.setSelected(false);
      sameIcon.setSelected(false);
      mode = MODE_NONE;
  }
  public void focusAngle() {
    angleField.requestFocus();
  }
}
