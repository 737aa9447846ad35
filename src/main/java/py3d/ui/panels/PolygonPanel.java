/*
 * Builds a small options panel for a polygon tool: a sides count, two toggle buttons and an Accept
 * row, all reporting to a host ControlPanel. Both constructors create the host-dependent parts
 * (accept button, handle panel, actor selector and arrow panel) and then call buildUi, which nests
 * them in BorderLayout and column panels. Editing the sides field sends its value as "DataPoints"
 * through addInt, and the toggles record "OffsetIntervals" or "FirstOnTop" placeholders. With a
 * host, the arrow and handle panels start hidden; showPreview and showHandles reveal them, and
 * showHandles also widens the panel.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.gui.swing.layout.ColumnLayout;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;

public class PolygonPanel extends JPanel {

  /**
   * Target of every listener; the no-argument constructor leaves it null.
   */
  ControlPanel host;

  private final InfoLabel sidesLabel = new InfoLabel();
  final NumberField sidesField = new NumberField();
  private final FixedButton offsetCheck = new FixedButton();
  private final FixedButton firstOnTopCheck = new FixedButton();

  private final JPanel mainPanel = new JPanel();
  private final JPanel leftPanel = new JPanel();
  public ArrowPanel arrowPanel;
  private final JPanel bottomPanel = new JPanel();
  public ControlPanel2 handlePanel;
  private ActionButton acceptButton;

  private final JPanel optionsPanel = new JPanel();
  private final BorderLayout rootLayout = new BorderLayout();
  private final BorderLayout mainLayout = new BorderLayout();
  private final BorderLayout bottomLayout = new BorderLayout();

  private final ColumnLayout sidesLayout = new ColumnLayout();
  private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
  public ActorSelector actorSelector;

  private final JPanel offsetPanel = new JPanel();
  private final ColumnLayout offsetLayout = new ColumnLayout();
  private final JPanel sidesPanel = new JPanel();

  private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  private final Border checkBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);
  /**
   * Added to the width in showHandles; it is 50 on macOS and 0 otherwise.
   */
  private int extraWidth = 0;

  public PolygonPanel() {
    try {
      this.acceptButton = new ActionButton();
      this.handlePanel = new ControlPanel2();
      this.actorSelector = new ActorSelector();
      this.arrowPanel = new ArrowPanel();
      buildUi();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public PolygonPanel(ControlPanel panel) {
    try {
      this.host = panel;
      this.acceptButton = new ActionButton(this.host);
      this.handlePanel = new ControlPanel2(this.host);
      this.actorSelector = new ActorSelector(this.host);
      this.arrowPanel = new ArrowPanel(this.host);
      buildUi();
      // Hidden only after buildUi has placed them; showPreview and showHandles bring them back.
      // The no-argument constructor leaves both visible.
      this.arrowPanel.setVisible(false);
      this.handlePanel.setVisible(false);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    this.setLayout(this.rootLayout);
    if (UiUtils.isMac()) {
      this.extraWidth = 50;
    }
    this.setBorder(this.outerBorder);
    this.setOpaque(false);
    // Base size without the handle panel; showHandles widens it to 366, or 416 on macOS.
    this.setSize(new Dimension(276, 96));
    this.sidesLabel.setText("Sides");
    // The field starts at five sides.
    this.sidesField.setIntValue(5);
    this.sidesField.setWidth(25);
    this.sidesField.setToolTipText("Number of sides in the polygon.");
    this.sidesField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        // Sends the field's value on every key release, so each keystroke updates the host.
        PolygonPanel.this.host.addInt("DataPoints",
            PolygonPanel.this.sidesField.getIntValue());
      }
    });
    this.offsetCheck.setText("Offset spacing");
    this.offsetCheck.setOpaque(false);
    this.offsetCheck
        .setToolTipText("Offset set the positions to straddle the editing handle that defines the polygon size.");
    this.offsetCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        PolygonPanel.this.host.addPlaceholder("OffsetIntervals");
      }
    });
    this.firstOnTopCheck.setText("1st place at top of polygon");
    this.firstOnTopCheck.setOpaque(false);
    this.firstOnTopCheck.setToolTipText("Puts the first position in the polygon at the top.");
    this.firstOnTopCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        PolygonPanel.this.host.addPlaceholder("FirstOnTop");
      }
    });
    this.mainPanel.setLayout(this.mainLayout);
    this.bottomPanel.setLayout(this.bottomLayout);
    this.leftPanel.setLayout(this.sidesLayout);
    this.optionsPanel.setLayout(this.optionsLayout);
    this.offsetPanel.setLayout(this.offsetLayout);
    this.optionsLayout.setHgap(0);
    this.optionsLayout.setVgap(0);
    this.mainPanel.setOpaque(false);
    this.bottomPanel.setOpaque(false);
    this.offsetPanel.setBorder(this.checkBorder);
    this.offsetPanel.setOpaque(false);
    this.leftPanel.setOpaque(false);
    this.optionsPanel.setOpaque(false);
    this.sidesPanel.setOpaque(false);
    this.optionsPanel.add(this.sidesLabel);
    this.optionsPanel.add(this.sidesPanel);
    this.sidesPanel.add(this.sidesField);
    this.leftPanel.add(this.actorSelector);
    this.leftPanel.add(this.optionsPanel);
    // mainPanel puts the actor selector and sides in its centre, with the offset toggles, Accept
    // and the arrow panel below; handlePanel takes the root's east side.
    this.mainPanel.add(this.bottomPanel, "South");
    this.mainPanel.add(this.leftPanel, "Center");
    this.bottomPanel.add(this.acceptButton, "West");
    this.bottomPanel.add(this.arrowPanel, "East");
    this.bottomPanel.add(this.offsetPanel, "North");
    this.offsetPanel.add(this.offsetCheck);
    this.offsetPanel.add(this.firstOnTopCheck);
    this.add(this.mainPanel, "Center");
    this.add(this.handlePanel, "East");
  }

  public boolean isOffsetChecked() {
    return this.offsetCheck.isSelected();
  }

  public void resetSides() {
    this.actorSelector.focusPositionCount();
  }

  public boolean isFirstOnTop() {
    return this.firstOnTopCheck.isSelected();
  }

  public void showHandles() {
    // 366 + extraWidth gives 366 or 416 pixels of width, with the height unchanged at 96.
    this.setSize(366 + this.extraWidth, 96);
    this.handlePanel.setVisible(true);
  }

  public void showPreview() {
    this.arrowPanel.setVisible(true);
  }

}
