/*
 * Builds and wires the option panel for a bridge tool. The panel holds position counts, two
 * interval fields each paired with toggle handles, a clone count, overlap and bridge checkboxes,
 * and an Accept button. The ControlPanel constructor creates the host-bound widgets first and only
 * then calls initComponents, which styles every widget, attaches listeners and nests the
 * sub-panels in a BorderLayout. Key releases, clicks and checkbox changes become calls on
 * controller. Public getters and setters let other code read and fill the fields, and showWide and
 * showNarrow choose whether altPanel or arrowPanel is visible.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import com.gui.swing.layout.ColumnLayout;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.HandleSlider;
import py3d.ui2.KeyForwardField;
import py3d.ui2.LockPanel;
import py3d.ui2.NumberField;

/**
 * Bridge tool options panel. Every edit is forwarded to the ControlPanel passed in as "controller",
 * through addInt, addBoolean or addPlaceholder. The ShowBridges setting is stored only when Accept
 * is pressed.
 */
public class BridgeToolPanel extends JPanel {

  /**
   * Host panel that every listener calls at event time, so it must be set before any field is
   * edited.
   */
  private ControlPanel controller;
  /**
   * Sits in the south row beside Accept and is shown by showNarrow; getPosnsPanel hands it out.
   */
  private ArrowPanel arrowPanel;
  /**
   * Placed in the east column and shown by showWide.
   */
  private ControlPanel2 altPanel;

  private final AntialiasedButton acceptButton = new AntialiasedButton();

  private final TypingLabel posnsLabel = new TypingLabel();

  private final TypingLabel p1ToP2Label = new TypingLabel();
  private final TypingLabel p1ToP3Label = new TypingLabel();
  private final NumberField p2Field = new NumberField();
  private final NumberField p3Field = new NumberField();
  private final TypingLabel timesLabel = new TypingLabel();

  /**
   * Free text read by getCloneCount; it starts at "0".
   */
  private final JTextField cloneCountField = new JTextField();
  private final TypingLabel cloneLabel = new TypingLabel();
  private final AntialiasedCheckBox omitOverlaps = new AntialiasedCheckBox();
  private final AntialiasedCheckBox showBridges = new AntialiasedCheckBox();

  private final TypingLabel intLabel = new TypingLabel();

  private final JPanel labelsPanel = new JPanel();
  private final JPanel intervalsPanel = new JPanel();
  private final ColumnLayout intervalsLayout = new ColumnLayout();
  private final JPanel p1Panel = new JPanel();
  private final ColumnLayout p1Layout = new ColumnLayout();
  /**
   * Four toggle handles, each paired with one input field: handle1 with p2Field, handle2 with
   * p3Field, handle3 with intervalField1 and handle4 with intervalField2. They take
   * controller.getHost(), so they are created in the ControlPanel constructor before
   * initComponents uses them.
   */
  private HandleSlider handle2;
  private HandleSlider handle1;
  private KeyForwardField intervalField1;
  private KeyForwardField intervalField2;
  private HandleSlider handle3;
  private HandleSlider handle4;
  private LockPanel lockPanel;
  private final JPanel westPanel = new JPanel();
  private final AlignedFlowLayout westLayout = new AlignedFlowLayout();
  private final JPanel southPanel = new JPanel();
  private final JPanel centerPanel = new JPanel();
  private final JPanel clonePanel = new JPanel();

  private final BorderLayout mainLayout = new BorderLayout();
  private final BorderLayout southLayout = new BorderLayout();
  private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  private final TypingLabel sideLabel = new TypingLabel();
  private final ColumnLayout labelsLayout = new ColumnLayout();
  private final JPanel sidePanel = new JPanel();
  private final ColumnLayout cloneLayout = new ColumnLayout();
  private final JPanel eastPanel = new JPanel();
  private final JPanel optionsPanel = new JPanel();
  private final JPanel editorPanel = new JPanel();
  private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
  private final BorderLayout centerLayout = new BorderLayout();
  private final BorderLayout editorLayout = new BorderLayout();

  /**
   * Red bold label whose text setTotalPositions replaces.
   */
  private final TypingLabel totalLabel = new TypingLabel();
  private final Border optionsBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

  /**
   * controller, the handles and the interval fields stay null here, so initComponents fails on its first
   * use of intervalField1. The exception is printed and the panel is left partly built.
   */
  public BridgeToolPanel() {
    try {
      initComponents();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * The host-bound widgets must exist before initComponents, which attaches listeners to them and
   * places them in the layout.
   */
  public BridgeToolPanel(ControlPanel panel) {
    try {
      controller = panel;
      arrowPanel = new ArrowPanel(panel);
      altPanel = new ControlPanel2(panel);

      handle1 = new HandleSlider(controller.getHost());
      handle2 = new HandleSlider(controller.getHost());
      intervalField1 = new KeyForwardField();
      intervalField2 = new KeyForwardField();
      handle3 = new HandleSlider(controller.getHost());
      handle4 = new HandleSlider(controller.getHost());
      lockPanel = new LockPanel(panel);

      initComponents();
      // Runs after initComponents because that method forces the box to selected; the stored
      // BlockTool/ShowBridges value, defaulting to true, then overrides it.
      showBridges.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("BlockTool",
          "ShowBridges", true));

      // Replaces the pink background that initComponents sets with the dialogs' base color.
      setBackground(panel.getHost().getDialogs().getBaseColor());
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * The wide layout shows altPanel in place of arrowPanel; showNarrow does the reverse. Only one
   * of the two is visible at a time.
   */
  public void showWide() {
    // 100 pixels wider than showNarrow, leaving room for altPanel in the east column.
    setSize(420, 110);
    altPanel.setVisible(true);
    arrowPanel.setVisible(false);
  }

  public void showNarrow() {
    setSize(320, 110);
    arrowPanel.setVisible(true);
    altPanel.setVisible(false);
  }

  void initComponents() throws Exception {
    // Styles widgets, attaches listeners, then nests sub-panels; the string constraints used
    // further down are BorderLayout region names.
    setLayout(mainLayout);
    acceptButton.setText("Accept");
    acceptButton.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        onAcceptClick(event);
      }
    });
    // Font style 1 is bold and 0 is plain throughout this method.
    totalLabel.setFont(new Font("Tahoma", 1, 10));
    totalLabel.setForeground(Color.red);
    totalLabel.setPreferredSize(new Dimension(72, 18));
    posnsLabel.setFont(new Font("Tahoma", 1, 10));
    posnsLabel.setPreferredSize(new Dimension(54, 13));
    posnsLabel.setText("Posns");
    p1ToP2Label.setText("P1 to P2");
    p1ToP2Label.setFont(new Font("Tahoma", 0, 10));
    p1ToP2Label.setPreferredSize(new Dimension(50, 14));
    p1ToP3Label.setFont(new Font("Tahoma", 0, 10));
    p1ToP3Label.setPreferredSize(new Dimension(50, 14));
    p1ToP3Label.setText("P1 to P3");
    timesLabel.setText(" times");
    timesLabel.setFont(new Font("Tahoma", 0, 10));
    cloneLabel.setText("Clone");
    cloneLabel.setFont(new Font("Tahoma", 0, 10));
    p2Field.setFont(new Font("Tahoma", 0, 10));
    p2Field.setPreferredSize(new Dimension(40, 20));
    // A key release in p2Field drives handle1; the other fields are paired the same way below,
    // p3Field with handle2 and the two interval fields with handle3 and handle4.
    p2Field.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        onHandle1KeyReleased(event);
      }
    });
    intervalField1.setFont(new Font("Tahoma", 0, 10));
    intervalField1.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        onHandle3KeyReleased(event);
      }
    });
    p3Field.setFont(new Font("Tahoma", 0, 10));
    p3Field.setPreferredSize(new Dimension(40, 20));
    p3Field.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        onHandle2KeyReleased(event);
      }
    });
    intervalField2.setFont(new Font("Tahoma", 0, 10));
    intervalField2.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        onHandle4KeyReleased(event);
      }
    });
    cloneCountField.setFont(new Font("Tahoma", 0, 10));
    // Caps the width at 25 pixels while leaving the height unbounded.
    cloneCountField.setMaximumSize(new Dimension(25, 2147483647));
    cloneCountField.setText("0");
    cloneCountField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        onCloneKeyReleased(event);
      }
      public void keyPressed(KeyEvent event) {
              onCloneKeyPressed(event);
      }
    });
    omitOverlaps.setText("Omit Overlaps");
    omitOverlaps.setFocusPainted(false);
    omitOverlaps.setFont(new Font("Tahoma", 0, 10));
    omitOverlaps.setOpaque(false);
    omitOverlaps.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        onOmitChanged(event);
      }
    });
    // Selected by default; the ControlPanel constructor then loads the stored value.
    showBridges.setSelected(true);
    showBridges.setText("Show Bridges");
    showBridges.setFocusPainted(false);
    showBridges.setFont(new Font("Tahoma", 0, 10));
    showBridges.setOpaque(false);
    // A change here only records a "Bridge" placeholder on the controller.
    showBridges.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onShowBridgesChanged(event);
      }
    });
    acceptButton.setFont(new Font("Tahoma", 0, 11));
    intLabel.setFont(new Font("Tahoma", 1, 10));
    intLabel.setPreferredSize(new Dimension(40, 13));
    intLabel.setText("Int");
    // The ControlPanel constructor overrides this background after initComponents returns.
    setBackground(Color.pink);
    setBorder(outerBorder);
    intervalsPanel.setLayout(intervalsLayout);
    p1Panel.setLayout(p1Layout);
    westPanel.setLayout(westLayout);
    centerPanel.setLayout(centerLayout);
    southPanel.setLayout(southLayout);
    southPanel.setOpaque(false);
    westPanel.setOpaque(false);
    centerPanel.setOpaque(false);
    sideLabel.setFont(new Font("Tahoma", 1, 10));
    sideLabel.setPreferredSize(new Dimension(50, 13));
    sideLabel.setText("Side");
    labelsPanel.setLayout(labelsLayout);
    intervalField1.setPreferredSize(new Dimension(40, 20));
    intervalField2.setPreferredSize(new Dimension(40, 20));
    westLayout.setHgap(0);
    westLayout.setVgap(0);
    clonePanel.setOpaque(false);
    clonePanel.setLayout(cloneLayout);
    p1Panel.setOpaque(false);
    sidePanel.setOpaque(false);
    labelsPanel.setOpaque(false);
    intervalsPanel.setOpaque(false);
    eastPanel.setOpaque(false);
    optionsPanel.setLayout(optionsLayout);
    optionsPanel.setBorder(optionsBorder);
    optionsPanel.setOpaque(false);
    editorPanel.setLayout(editorLayout);
    editorPanel.setOpaque(false);
    optionsLayout.setHgap(0);
    optionsLayout.setVgap(0);
    handle1.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        onHandle1Click(event);
      }
    });
    handle2.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        onHandle2Click(event);
      }
    });
    handle3.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        onHandle3Click(event);
      }
    });
    handle4.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        onHandle4Click(event);
      }
    });
    totalLabel.setText("Total Posns = ");
    // Each ColumnLayout panel stacks its children; the west panel then lays out, in order, the
    // labels column, the P1-to-P2 column, the P1-to-P3 column and the total label.
    intervalsPanel.add(p1ToP2Label);
    intervalsPanel.add(p2Field);
    intervalsPanel.add(handle1);
    intervalsPanel.add(intervalField1);
    intervalsPanel.add(handle3);
    labelsPanel.add(sideLabel);
    labelsPanel.add(posnsLabel);
    labelsPanel.add(intLabel);
    labelsPanel.add(sidePanel);
    clonePanel.add(cloneLabel);
    clonePanel.add(cloneCountField);
    clonePanel.add(timesLabel);
    optionsPanel.add(showBridges);
    optionsPanel.add(omitOverlaps);
    optionsPanel.add(clonePanel);
    westPanel.add(labelsPanel);
    westPanel.add(intervalsPanel);
    westPanel.add(p1Panel);
    westPanel.add(totalLabel);
    p1Panel.add(p1ToP3Label);
    p1Panel.add(p3Field);
    p1Panel.add(handle2);
    p1Panel.add(intervalField2);
    p1Panel.add(handle4);
    // The south row holds Accept at left and arrowPanel at right; altPanel sits in the east
    // column, and the lock panel fills the centre beside the options.
    add(southPanel, "South");
    southPanel.add(acceptButton, "West");
    southPanel.add(arrowPanel, "East");
    add(westPanel, "West");
    add(centerPanel, "Center");
    add(eastPanel, "East");
    eastPanel.add(altPanel);
    centerPanel.add(editorPanel, "Center");
    centerPanel.add(optionsPanel, "West");
    editorPanel.add(lockPanel, "Center");
  }

  final void onAcceptClick(MouseEvent event) {
    // Repaints the button synchronously so its pressed look shows before the settings write and
    // refresh run on the event thread.
    acceptButton.paintImmediately(0, 0, acceptButton.getWidth(), acceptButton.getHeight());
    // Saves the choice under the BlockTool section, which the ControlPanel constructor reads back
    // the next time the panel is built.
    controller.getHost().getAuthorization().setControlPanelBoolean("BlockTool", "ShowBridges",
        showBridges.isSelected());
    // Asks the controller to refresh once the value has been stored.
    controller.fireRefreshing();
  }

  public void onReset() {
  }

  /**
   * Parses the untrimmed text, so "25" yields 10 and rewrites the field to "10", while "abc", ""
   * or " 3" yield 0. Values at or below 10, negatives included, pass through unchanged.
   */
  public int getCloneCount() {
    try {
      int count = Integer.parseInt(cloneCountField.getText());
      if (count > 10) {
        count = 10;
        cloneCountField.setText("10");
      }
      return count;
    } catch (Exception exception) {
      return 0;
    }
  }

  void onCloneKeyReleased(KeyEvent event) {
    // Sends the clamped count on every key release: typing "25" sends 2 after the first key, then
    // 10 after the second, which also rewrites the field.
    controller.addInt("Clone", getCloneCount());
  }

  void onOmitChanged(ItemEvent event) {
    // Sends the checkbox's current state each time it changes.
    controller.addBoolean("NoOverlapAll", omitOverlaps.isSelected());
  }

  /**
   * Unlike getP2Value, parses the trimmed text itself and falls back to 2 when the text is empty
   * or not a whole number.
   */
  public int getP2Count() {
    try {
      return Integer.parseInt(p2Field.getText().trim());
    } catch (Exception exception) {
      return 2;
    }
  }

  /**
   * Same rule as getP2Count, applied to p3Field: trimmed parse, 2 on failure.
   */
  public int getP3Count() {
    try {
      return Integer.parseInt(p3Field.getText().trim());
    } catch (Exception exception) {
      return 2;
    }
  }

  /**
   * While handle1 is unlocked, any key other than an arrow key locks it through onHandle1Click,
   * which also records an "Interval Change". Arrow keys leave it unlocked. When it is locked,
   * each key release records the change directly.
   */
  void onHandle1KeyReleased(KeyEvent event) {
    if (handle1.isOff()) {
      // Key codes 37 to 40 are the arrow keys.
      if (event.getKeyCode() != 37 && event.getKeyCode() != 39
          && event.getKeyCode() != 38 && event.getKeyCode() != 40) {
        // Passing null is harmless because the click handlers never read the event.
        onHandle1Click(null);
      }
    } else {
      controller.addPlaceholder("Interval Change");
    }
  }

  /**
   * Same arrow-key rule as onHandle1KeyReleased, applied to intervalField1 and handle3.
   */
  void onHandle3KeyReleased(KeyEvent event) {
    if (handle3.isOff()) {
      if (event.getKeyCode() != 37 && event.getKeyCode() != 39
          && event.getKeyCode() != 38 && event.getKeyCode() != 40) {
        onHandle3Click(null);
      }
    } else {
      controller.addPlaceholder("Interval Change");
    }
  }

  /**
   * Same rule, applied to p3Field and handle2.
   */
  void onHandle2KeyReleased(KeyEvent event) {
    if (handle2.isOff()) {
      if (event.getKeyCode() != 37 && event.getKeyCode() != 39
          && event.getKeyCode() != 38 && event.getKeyCode() != 40) {
        onHandle2Click(null);
      }
    } else {
      controller.addPlaceholder("Interval Change");
    }
  }

  /**
   * Same rule, applied to intervalField2 and handle4.
   */
  void onHandle4KeyReleased(KeyEvent event) {
    if (handle4.isOff()) {
      if (event.getKeyCode() != 37 && event.getKeyCode() != 39
          && event.getKeyCode() != 38 && event.getKeyCode() != 40) {
        onHandle4Click((MouseEvent) null);
      }
    } else {
      controller.addPlaceholder("Interval Change");
    }
  }

  /**
   * Reports the checkbox as it is now, even if Accept has not yet stored it.
   */
  public boolean isShowBridges() {
    return showBridges.isSelected();
  }

  void onShowBridgesChanged(ActionEvent event) {
    controller.addPlaceholder("Bridge");
  }

  void onCloneKeyPressed(KeyEvent event) {
  }

  public ArrowPanel getPosnsPanel() {
    return arrowPanel;
  }

  public boolean isIntervalEditorOn() {
    return lockPanel.isRestricted();
  }

  /**
   * Reads through NumberField.getIntValue rather than the text parse used by getP2Count.
   */
  public int getP2Value() {
    return p2Field.getIntValue();
  }

  public void setP2Value(int value) {
    p2Field.setIntValue(value);
  }

  public float getIntervalA() {
    return intervalField1.getFloatValue();
  }

  /**
   * Writes the float's decimal text minus its last character, capped at five characters: 12.345f
   * gives "12.345", count is min(5, 5) = 5, so the field shows "12.34".
   */
  public void setIntervalA(float value) {
    String string = String.valueOf(value);
    int count = Math.min(string.length() - 1, 5);
    if (count > 0) {
      intervalField1.setText(string.substring(0, count));
    }
  }

  /**
   * True while handle1 is toggled on, so key releases in p2Field record changes directly.
   */
  public boolean isHandle1Active() {
    return handle1.isOn();
  }

  public boolean isHandle3Active() {
    return handle3.isOn();
  }

  public int getP3Value() {
    return p3Field.getIntValue();
  }

  public void setP3Value(int value) {
    p3Field.setIntValue(value);
  }

  public boolean isHandle2Active() {
    return handle2.isOn();
  }

  public boolean isHandle4Active() {
    return handle4.isOn();
  }

  public float getIntervalB() {
    return intervalField2.getFloatValue();
  }

  /**
   * Same truncation as setIntervalA, written into intervalField2.
   */
  public void setIntervalB(float value) {
    String string = String.valueOf(value);
    int count = Math.min(string.length() - 1, 5);
    if (count > 0) {
      intervalField2.setText(string.substring(0, count));
    }
  }

  /**
   * Each handle click toggles the handle and records an "Interval Change" on the controller.
   */
  final void onHandle1Click(MouseEvent event) {
    handle1.toggleSelected();
    controller.addPlaceholder("Interval Change");
  }

  final void onHandle2Click(MouseEvent event) {
    handle2.toggleSelected();
    controller.addPlaceholder("Interval Change");
  }

  final void onHandle3Click(MouseEvent event) {
    handle3.toggleSelected();
    controller.addPlaceholder("Interval Change");
  }

  private void onHandle4Click(MouseEvent event) {
    handle4.toggleSelected();
    controller.addPlaceholder("Interval Change");
  }

  /**
   * Replaces the initial "Total Posns = " text; passing 12 shows "Total Positions = 12".
   */
  public void setTotalPositions(int i) {
    totalLabel.setText("Total Positions = " + i);
  }

}
