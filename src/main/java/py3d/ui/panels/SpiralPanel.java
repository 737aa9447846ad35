/*
 * Builds the spiral options panel: a Reverse toggle and a loops count whose changes are reported
 * to the ControlPanel as placeholder tags. It also holds an actor selector, an accept button, a
 * direction arrow panel and a side panel, all sharing the same controller. The controller reads
 * the choices back through isReversed and getLoops. When built with a controller, the side and
 * arrow panels start hidden until expandSide and showDirectionControl reveal them, and expandSide
 * also widens the panel to make room for the side panel.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;

public class SpiralPanel extends JPanel {
  /**
   * Collapsed and expanded widths; initLayout raises them to 286 and 431 on macOS, so expanding
   * adds 95 pixels elsewhere and 145 on macOS.
   */
  private int panelWidth = 280;
  private int expandedWidth = 375;
  
  public ActorSelector actorSelector;
  public ArrowPanel arrowPanel;
  public ControlPanel2 sidePanel;
  ControlPanel controller;
  private ActionButton acceptButton;
  private FixedButton reverseBox = new FixedButton();
  private NumberField loopsField = new NumberField();
  private InfoLabel loopsLabel = new InfoLabel();
  private JPanel centerPanel = new JPanel();
  private JPanel southPanel = new JPanel();
  private JPanel bottomPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private BorderLayout southLayout = new BorderLayout();
  private ColumnLayout bottomLayout = new ColumnLayout();
  private AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
  private JPanel optionsPanel = new JPanel();
  private ColumnLayout optionsLayout = new ColumnLayout();
  private JPanel spacerPanel = new JPanel();
  private Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  
  /**
   * Without a controller, the side and arrow panels are built but never hidden, so they show from
   * the start.
   */
  public SpiralPanel() {
    try {
      acceptButton = new ActionButton();
      sidePanel = new ControlPanel2();
      arrowPanel = new ArrowPanel();
      actorSelector = new ActorSelector();
      initLayout();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Every child component gets the same controller. Hiding the side and arrow panels is done after
   * initLayout has added them to the layout.
   */
  public SpiralPanel(ControlPanel controller) {
    try {
      this.controller = controller;
      acceptButton = new ActionButton(controller);
      sidePanel = new ControlPanel2(controller);
      arrowPanel = new ArrowPanel(controller);
      actorSelector = new ActorSelector(controller);
      initLayout();
      sidePanel.setVisible(false);
      arrowPanel.setVisible(false);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initLayout() throws Exception {
    this.setLayout(mainLayout);
    if(UiUtils.isMac())
    {      
      panelWidth = 286;
      expandedWidth = 431;      
    }
    // The height stays 76 in both the collapsed and expanded sizes; only the width changes.
    this.setSize(panelWidth, 76);
    reverseBox.setText("Reverse");
    reverseBox.setOpaque(false);
    reverseBox.setToolTipText("Flips the direction of the spiral.");
    reverseBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        controller.addPlaceholder("ReverseDirection");

      }
    });
    // Defaults to two loops. Each key release in the field, not only an edit, sends LoopsChanged.
    loopsField.setIntValue(2);
    loopsField.setWidth(25);
    loopsField.setToolTipText("Number of loops in the spiral.");
    loopsField.addKeyListener(new LoopsKeyAdapter(this));
    loopsLabel.setHorizontalAlignment(SwingConstants.LEFT);
    loopsLabel.setText("Loops ");
    loopsLabel.setFixedWidth(35);
    centerPanel.setLayout(centerLayout);
    southPanel.setLayout(southLayout);
    bottomPanel.setLayout(bottomLayout);
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setHgap(0);
    buttonLayout.setVgap(0);
    optionsPanel.setLayout(optionsLayout);
    // A fixed 20x10 spacer after the loops field keeps a gap at the end of that row.
    spacerPanel.setMaximumSize(new Dimension(20, 10));
    spacerPanel.setMinimumSize(new Dimension(20, 10));
    spacerPanel.setOpaque(false);
    spacerPanel.setPreferredSize(new Dimension(20, 10));
    this.setBorder(emptyBorder);
    this.setOpaque(false);
    centerPanel.setOpaque(false);
    southPanel.setOpaque(false);
    bottomPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    optionsPanel.setOpaque(false);
    // Reverse and the loops row sit side by side under the actor selector, and the accept and
    // arrow panels share the bottom strip. The side panel takes the east edge, which expandSide
    // makes room for.
    buttonPanel.add(reverseBox);
    buttonPanel.add(optionsPanel);
    optionsPanel.add(loopsLabel);
    optionsPanel.add(loopsField);
    optionsPanel.add(spacerPanel);
    centerPanel.add(southPanel, BorderLayout.SOUTH);
    centerPanel.add(bottomPanel, BorderLayout.CENTER);
    bottomPanel.add(actorSelector);
    bottomPanel.add(buttonPanel);
    southPanel.add(acceptButton, BorderLayout.WEST);
    southPanel.add(arrowPanel, BorderLayout.EAST);
    this.add(centerPanel, BorderLayout.CENTER);
    this.add(sidePanel, BorderLayout.EAST);
  }

  /**
   * Only moves focus to the actor selector's position count; the loops and reverse settings are
   * not touched.
   */
  public void resetSpiral() {
      actorSelector.focusPositionCount();
  }

  public boolean isReversed() {
    return reverseBox.isSelected();
  }
  
  public int getLoops() {
      return loopsField.getIntValue();
  }
  
  /**
   * Grows to expandedWidth before showing the side panel, for example from 280 to 375 pixels off
   * macOS.
   */
  public void expandSide() {
    this.setSize(expandedWidth, 76);
    sidePanel.setVisible(true);
  }
  
  /**
   * No method of this class hides the arrow panel again once it is shown.
   */
  public void showDirectionControl() {
    arrowPanel.setVisible(true);
  }

}
