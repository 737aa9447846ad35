/*
 * Builds the transform options panel. A bevelled row of four radios picks Scale, Stretch, Slant or
 * Distort, and below it sit the percent field, a hidden interval field and three display toggles.
 * Under these are the arrows label with Reset, the arrow button and Revert. Each control sends a
 * named command or boolean to the controller. getScaleMode turns the selected radio into one of
 * the MODE constants. The setters write the field or enable Reset.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.KeyForwardField;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Transform options: four mutually exclusive modes, a percentage field used in Scale mode, display
 * toggles, and revert and reset buttons. Changes are pushed to the controller as named commands, and
 * current values are read back through the getters.
 */
public class ScalePanel extends JPanel {
  private FixedButton showBridgesCheck = new FixedButton();
  private InfoLabel scaleToLabel = new InfoLabel();
  private InfoLabel percentLabel = new InfoLabel();
  private KeyForwardField scaleField = new KeyForwardField();
  private FixedCheckBox scaleRadio = new FixedCheckBox();
  private FixedCheckBox stretchRadio = new FixedCheckBox();
  private FixedCheckBox slantRadio = new FixedCheckBox();
  private FixedCheckBox distortRadio = new FixedCheckBox();
  private ToolButton revertButton = new ToolButton();
  private FixedButton showWebbingCheck = new FixedButton();
  private FixedButton showSymbolsCheck = new FixedButton();
  private JPanel modePanel = new JPanel();
  private JPanel optionsPanel = new JPanel();
  private JPanel radioPanel = new JPanel();
  private JPanel southPanel = new JPanel();
  private JPanel scalePanel = new JPanel();
  private AlignedFlowLayout radioFlow = new AlignedFlowLayout();
  private ColumnLayout modeLayout = new ColumnLayout();
  private AlignedFlowLayout optionsFlow = new AlignedFlowLayout();
  private ColumnLayout scaleLayout = new ColumnLayout();
  private BorderLayout mainLayout = new BorderLayout();
  private BorderLayout southLayout = new BorderLayout();
  /**
   * Package-private and null with the no-argument constructor; every listener reads it when
   * triggered.
   */
  ControlPanel controller;
  private ActionButton arrowButton;
  private Border southBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);
  Border mainBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  /**
   * Adding the four radios to this group is what makes selecting one deselect the others.
   */
  private ButtonGroup modeGroup = new ButtonGroup();

  /**
   * getScaleMode returns one of these four values, 0 to 3, depending on which radio is selected.
   */
  public static int MODE_SCALE = 0;
  public static int MODE_STRETCH = 1;
  public static int MODE_SLANT = 2;
  public static int MODE_DISTORT = 3;
  private TypingLabel titleLabel = new TypingLabel();
  private JPanel resetPanel = new JPanel();
  private ToolButton resetButton = new ToolButton();
  private BorderLayout stepsLayout = new BorderLayout();
  private JPanel intervalPanel = new JPanel();
  private InfoLabel stepsLabel = new InfoLabel();
  private KeyForwardField intervalField = new KeyForwardField();
  private InfoLabel intervalLabel = new InfoLabel();
  private ColumnLayout intervalLayout = new ColumnLayout();
  /**
   * A lowered bevel with white highlights and grey shadows frames the radio row.
   */
  Border radioBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
      Color.white, Color.white,
      new Color(117, 117, 117), new Color(168, 168,
      168));
  Border stepsBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);

  /**
   * Without a controller, controller stays null and the mode panel keeps the orange background.
   * Exceptions are printed, not thrown.
   */
  public ScalePanel() {
    try {
      arrowButton = new ActionButton();
      buildLayout();
      // The interval row is built but hidden right after layout in both constructors, so only the
      // percent field shows.
      intervalPanel.setVisible(false);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ScalePanel(ControlPanel controller) {
    try {
      this.controller = controller;
      arrowButton = new ActionButton(this.controller);
      buildLayout();
      // Must come after buildLayout, which first paints the row orange; the host's base color then
      // replaces it.
      radioPanel.setBackground(controller.getHost().getDialogs().getBaseColor());
      intervalPanel.setVisible(false);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    this.setLayout(mainLayout);
      int extraWidth = 0;
      // wider controls on this platform
      if (UiUtils.isMac()) { extraWidth = 40; this.setSize(new Dimension(181 + extraWidth, 139));}
      else this.setSize(new Dimension(181 + extraWidth, 139));
      showBridgesCheck.setText("Show Bridges");
      showBridgesCheck.setOpaque(false);
      // Starts selected without telling the controller, so the controller only hears of this box
      // after a click.
      showBridgesCheck.setSelected(true);
      showBridgesCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addBoolean("ShowBridges", showBridgesCheck.isSelected());
            }
        });
      scaleToLabel.setText("Scale to");
      percentLabel.setText("%");
      // The field starts at 100.0, and Scale is the selected mode, so the field starts enabled.
      scaleField.setDoubleValue(100.0);
      scaleField.setFieldWidth(40);
      // every key release in the field notifies the controller
      scaleField.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          // The command carries no value; getScaleValue reads the field's current number.
          controller.addPlaceholder("ScaleChanged");
        }
      });
    scaleRadio.setOpaque(false);
    scaleRadio.setSelected(true);
    scaleRadio.setText("Scale");
    scaleRadio.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              // Each radio listener sends its mode name, then enables the percent field only if
              // Scale is selected; for example, clicking Stretch disables it and clicking Scale
              // again re-enables it.
              controller.addPlaceholder("Scale");
              scaleField.setEnabled(scaleRadio.isSelected());
          }
      });
      stretchRadio.setOpaque(false);
      stretchRadio.setText("Stretch");
      stretchRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Stretch");
              scaleField.setEnabled(scaleRadio.isSelected());
            }
        });
      slantRadio.setOpaque(false);
      slantRadio.setText("Slant");
      slantRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Slant");
              scaleField.setEnabled(scaleRadio.isSelected());
            }
        });
      distortRadio.setOpaque(false);
      distortRadio.setText("Distort");
      distortRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Distort");
              scaleField.setEnabled(scaleRadio.isSelected());
            }
        });
      revertButton.setText("Revert");
      revertButton.setFixedWidth(80 + extraWidth);
      revertButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Revert");
            }
        });
      showWebbingCheck.setText("Show Webbing");
      showWebbingCheck.setFocusPainted(false);
      showWebbingCheck.setFont(new java.awt.Font("Dialog", 0, 10));
      showWebbingCheck.setOpaque(false);
      showWebbingCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sends "ShowMap" with no boolean; isShowWebbing reports the box's state.
                controller.addPlaceholder("ShowMap");
            }
        });
      showSymbolsCheck.setOpaque(false);
      showSymbolsCheck.setText("Show Symbols");
      showSymbolsCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addBoolean("ShowSymbols", showSymbolsCheck.isSelected());
            }
        });
      resetButton.setText("Reset to \"Hold\"");
      resetButton.setFixedWidth(80 + extraWidth);
      resetButton.setToolTipText("Resets the transition to a \"Hold\" from the secondary count.");
    resetButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            controller.addPlaceholder("Reset");
          }
    });
      titleLabel.setFont(new java.awt.Font("Dialog", 0, 9));
      titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      titleLabel.setText("Arrows move");
      // resetPanel holds the small arrows label in its CENTER and the Reset button on its EAST.
      resetPanel.setLayout(stepsLayout);
      stepsLabel.setText("steps");
      intervalLabel.setText("Interval");
      intervalPanel.setLayout(intervalLayout);
    scalePanel.setBorder(southBorder);
    scalePanel.setOpaque(false);
    radioPanel.setBackground(Color.orange);
    radioPanel.setBorder(radioBorder);
    this.setBorder(mainBorder);
    this.setOpaque(false);
    radioFlow.setAlignment(1);
    optionsPanel.setOpaque(false);
    modePanel.setOpaque(false);
    southPanel.setOpaque(false);
    resetPanel.setBorder(stepsBorder);
    resetPanel.setOpaque(false);
    modeGroup.add(scaleRadio);
    modeGroup.add(stretchRadio);
    modeGroup.add(slantRadio);
    modeGroup.add(distortRadio);
    modePanel.setLayout(modeLayout);
    radioPanel.setLayout(radioFlow);
    radioFlow.setHgap(0);
    radioFlow.setVgap(0);
    optionsPanel.setLayout(optionsFlow);
    optionsFlow.setHgap(0);
    optionsFlow.setVgap(0);
    scalePanel.setLayout(scaleLayout);
    southPanel.setLayout(southLayout);
    // Radios appear left to right in this add order: Scale, Stretch, Slant, Distort.
    radioPanel.add(scaleRadio, null);
    radioPanel.add(stretchRadio, null);
    radioPanel.add(slantRadio, null);
    radioPanel.add(distortRadio, null);
    modePanel.add(radioPanel, null);
    modePanel.add(optionsPanel, null);
    scalePanel.add(scaleToLabel, null);
    scalePanel.add(scaleField, null);
    scalePanel.add(percentLabel, null);
    intervalPanel.add(intervalLabel, null);
    intervalPanel.add(intervalField, null);
    intervalPanel.add(stepsLabel, null);
    // The options flow holds the percent row, the hidden interval row, then the three display
    // toggles.
    optionsPanel.add(scalePanel, null);
    optionsPanel.add(intervalPanel, null);
    optionsPanel.add(showBridgesCheck, null);
    optionsPanel.add(showWebbingCheck, null);
    optionsPanel.add(showSymbolsCheck, null);

    // The bottom area puts Revert on the EAST, the arrow button on the WEST and the arrows label
    // with Reset across the NORTH.
    southPanel.add(revertButton, BorderLayout.EAST);

    southPanel.add(arrowButton, BorderLayout.WEST);
    southPanel.add(resetPanel, BorderLayout.NORTH);
    resetPanel.add(titleLabel, BorderLayout.CENTER);
    resetPanel.add(resetButton, BorderLayout.EAST);
    this.add(modePanel, BorderLayout.CENTER);
    this.add(southPanel, BorderLayout.SOUTH);
  }

  public boolean isShowBridges() {
    return showBridgesCheck.isSelected();
  }

  /**
   * Returns the field's number as a float; after setScaleValue this is a whole number.
   */
  public float getScaleValue() {
      return scaleField.getFloatValue();
  }
    public boolean isShowWebbing() {
    return showWebbingCheck.isSelected();
  }

  /**
   * Truncates toward zero through intValue before writing digits as text; for example, 87.9 shows
   * as "87" and -2.5 as "-2".
   */
  public void setScaleValue(double val) {
      scaleField.setText((new Integer((new Double(val)).intValue())).toString());
    }
  public void focusScaleField() {
      scaleField.requestFocus();
  }

  public boolean isShowSymbols() {
      return showSymbolsCheck.isSelected();
  }

  /**
   * Checks Stretch, Slant and Distort in turn and falls back to MODE_SCALE, which is also returned
   * if no radio in the group is selected.
   */
  public int getScaleMode() {
    if (stretchRadio.isSelected()) return MODE_STRETCH;
    if (slantRadio.isSelected()) return MODE_SLANT;
    if (distortRadio.isSelected()) return MODE_DISTORT;
    else return MODE_SCALE;
  }

  public void setResetEnabled(boolean enabled) {
    resetButton.setEnabled(enabled);
  }
}
