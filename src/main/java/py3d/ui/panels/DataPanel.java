/*
 * Builds a data-points panel that stacks an actor selector over a numeric point-count field. An
 * accept button and an arrow panel sit below them, and a side panel sits on the east edge. With a
 * ControlPanel, all four sub-components are built around it, the side and arrow panels start
 * hidden, and showExpanded and showSideView reveal them. The point field reports to the
 * controller: a click sets its status and each key release sends the current integer value.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class DataPanel extends JPanel {

  private int collapsedWidth = 265;
  /**
   * Used by showExpanded; the controller constructor raises it to 406 on a Mac.
   */
  private int expandedWidth = 366;
  public py3d.ui2.ActorSelector actorSelector;
  public py3d.ui2.ArrowPanel arrowPanel;
  public py3d.ui2.ControlPanel2 sidePanel;
  public py3d.ui2.ActionButton acceptButton;
  /**
   * Package-private, unlike most members, so code in this package can reach the controller and the
   * point field directly.
   */
  py3d.ui2.ControlPanel controller = null;
  final py3d.ui2.NumberField pointInput = new py3d.ui2.NumberField();
  private final py3d.ui2.InfoLabel dataLabel = new py3d.ui2.InfoLabel();
  private final JPanel southPanel = new JPanel();
  private final JPanel pointsRowPanel = new JPanel();
  private final JPanel centerPanel = new JPanel();
  private final BorderLayout centerLayout = new BorderLayout();
  private final JPanel mainPanel = new JPanel();
  private final com.gui.swing.layout.ColumnLayout pointsLayout = new com.gui.swing.layout.ColumnLayout();
  private final BorderLayout mainLayout = new BorderLayout();
  private final BorderLayout southLayout = new BorderLayout();
  private final JPanel pointsInputPanel = new JPanel();
  private final com.gui.swing.layout.AlignedFlowLayout pointsRowLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

//------------------------------------------------------------

  public DataPanel() {

    // With no ControlPanel, controller stays null, and the input listeners read it when they fire.
    // sidePanel and arrowPanel also stay visible here.
    try {
      acceptButton = new py3d.ui2.ActionButton();
      actorSelector = new py3d.ui2.ActorSelector();
      sidePanel = new py3d.ui2.ControlPanel2();
      arrowPanel = new py3d.ui2.ArrowPanel();
      buildUi();
    }

    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

//------------------------------------------------------------

  public DataPanel(py3d.ui2.ControlPanel controller) {
    try {
      this.controller = controller;
      // The four sub-components must exist before buildUi, which adds them to the layout.
      acceptButton = new py3d.ui2.ActionButton(this.controller);
      actorSelector = new py3d.ui2.ActorSelector(this.controller);
      sidePanel = new py3d.ui2.ControlPanel2(this.controller);
      arrowPanel = new py3d.ui2.ArrowPanel(this.controller);
      if (UiUtils.isMac()) {
        expandedWidth = 406;
      }
      buildUi();
      // Hidden only in this constructor; showExpanded and showSideView bring them back, and no
      // method here hides them again.
      sidePanel.setVisible(false);
      arrowPanel.setVisible(false);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

//------------------------------------------------------------

  private void buildUi() throws Exception {
    this.setLayout(centerLayout);
    // Starts at the collapsed width; showExpanded later widens it and keeps the height of 76.
    this.setSize(collapsedWidth, 76);
    pointInput.setWidth(35);
    pointInput.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        controller.setStatus("DataPoints");
      }
    });
    pointInput.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // Fires on every key release, including keys that leave the text unchanged, and sends
        // whatever getIntValue returns at that moment.
        controller.addInt("DataPoints", pointInput.getIntValue());
      }
    });
    dataLabel.setText("Data Pts.");
    centerPanel.setLayout(pointsLayout);
    mainPanel.setLayout(mainLayout);
    southPanel.setLayout(southLayout);
    pointsRowPanel.setLayout(pointsRowLayout);
    pointsRowLayout.setHgap(0);
    pointsRowLayout.setVgap(0);
    this.setBackground(Color.pink);
    this.setBorder(emptyBorder);
    this.setOpaque(false);
    centerPanel.setOpaque(false);
    mainPanel.setOpaque(false);
    pointsRowPanel.setOpaque(false);
    southPanel.setOpaque(false);
    pointsInputPanel.setOpaque(false);
    pointsRowPanel.add(dataLabel);
    pointsRowPanel.add(pointsInputPanel);
    pointsInputPanel.add(pointInput);

    // The center column shows the actor selector above the "Data Pts." row; accept and arrows
    // share the south row, west and east.
    centerPanel.add(actorSelector, null);
    centerPanel.add(pointsRowPanel, null);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    mainPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(arrowPanel, BorderLayout.EAST);
    southPanel.add(acceptButton, BorderLayout.WEST);
    this.add(mainPanel, BorderLayout.CENTER);
    this.add(sidePanel, BorderLayout.EAST);
  }

//------------------------------------------------------------

  public void refreshPoints() {
    actorSelector.unlockPositions();
  }

//------------------------------------------------------------

  public void showExpanded() {
    this.setSize(expandedWidth, 76);
    sidePanel.setVisible(true);
  }

//------------------------------------------------------------

  public void showSideView() {
    arrowPanel.setVisible(true);
  }

//------------------------------------------------------------

    public void setDataPoints(int i) {
      // Sets the field from code, which fires no key event, so the controller is not sent this
      // value.
      pointInput.setIntValue(i);
    }

//------------------------------------------------------------

}
