/*
 * Builds a small strip of handle-editing controls: an actor selector above a row with the Handles
 * caption and the Del Half and Del Last buttons, an accept button and arrow panel beneath, and a
 * side panel on the east edge. Clicks on the delete buttons go to the ControlPanel as named
 * commands through addPlaceholder, and the panel keeps no handle state of its own. The controller
 * constructor hides the arrow and side panels, and showToolPanel and showSidePanel reveal them
 * later; showSidePanel also widens the panel. buildUi creates the four ui2 components again, and
 * the instances it creates are the ones placed in the layout.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

public class HandleControlPanel extends JPanel
{
 
 /**
  * Builds the panel with no controller. Any exception from construction or layout is printed and
  * swallowed, so the constructor still returns.
  */
 public HandleControlPanel() 
 {
  try 
  {
   acceptButton = new ActionButton();
   actorSelector = new ActorSelector();
   sidePanel = new ControlPanel2();
   arrowPanel = new ArrowPanel();
   buildUi();
  }
  catch (Exception exception) 
  {
   exception.printStackTrace();
  }
 }
 
 /**
  * The controller is stored first because buildUi builds its components from the controller field
  * and the button listeners read that field when clicked.
  */
 public HandleControlPanel(ControlPanel controller)
 {
  try 
  {
   this.controller = controller;
   acceptButton = new ActionButton(this.controller);
   actorSelector = new ActorSelector(this.controller);
   sidePanel = new ControlPanel2(this.controller);
   arrowPanel = new ArrowPanel(this.controller);
   buildUi();
   // These calls act on the instances that buildUi created and added, which is why they come after
   // buildUi.
   arrowPanel.setVisible(false);
   sidePanel.setVisible(false);
  }
  catch (Exception exception) 
  {
   exception.printStackTrace();
  }
 }

 private void buildUi() throws Exception 
 {
  // The height is fixed at 76 pixels. The width starts at panelWidth, and showSidePanel later
  // replaces it with expandedWidth.
  this.setLayout(mainLayout);
  this.setSize(panelWidth, 76);
  // These replace the four components made by the constructor with new ones built from the current
  // controller field. Only these new instances are added to the layout below.
  acceptButton = new ActionButton(controller);
  actorSelector = new ActorSelector(controller);
  sidePanel = new ControlPanel2(controller);
  arrowPanel = new ArrowPanel(controller);
  delLastButton.setText("Del Last");
  delLastButton.setFixedWidth(buttonWidth);
  delLastButton.setToolTipText("Removes the last handle entered.");
  // The listener reads controller when it is clicked, not when it is attached, and sends the
  // DelLastHandle command with no value.
  delLastButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent actionevent)
   {controller.addPlaceholder("DelLastHandle"); }
  });
  handlesLabel.setText("Handles");
  delHalfButton.setText("Del Half");
  delHalfButton.setFixedWidth(buttonWidth);
  delHalfButton.setToolTipText("Removes every other handle in the shape.");
  // Sends DelHalfHandles with no value. The decision about which handles to remove is left to the
  // controller.
  delHalfButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addPlaceholder("DelHalfHandles"); }
  });
  // With zero gaps, the caption and both 50-pixel buttons sit with no spacing between them.
  buttonRow.setLayout(buttonRowLayout);
  buttonRowLayout.setHgap(0);
  buttonRowLayout.setVgap(0);
  this.setBackground(Color.pink);
  this.setBorder(panelBorder);
  this.setOpaque(false);
  centerPanel.setOpaque(false);
  gridPanel.setOpaque(false);
  buttonRow.setOpaque(false);
  bottomPanel.setOpaque(false);
  buttonRow.add(handlesLabel);
  buttonRow.add(delHalfButton);
  buttonRow.add(delLastButton);
  // Center holds the selector and the button row in a column. South holds the accept button on the
  // left and the arrow panel on the right.
  centerPanel.setLayout(centerLayout);
  centerPanel.add(gridPanel, "Center");
  centerPanel.add(bottomPanel, "South");
  gridPanel.setLayout(gridLayout);
  gridPanel.add(actorSelector);
  gridPanel.add(buttonRow);
  bottomPanel.setLayout(bottomLayout);
  bottomPanel.add(acceptButton, "West");
  bottomPanel.add(arrowPanel, "East");
  add(centerPanel, "Center");
  // In the controller constructor, this east slot stays hidden until showSidePanel makes it
  // visible and widens the panel.
  add(sidePanel, "East");
 }
 
 /**
  * Widens by 96 pixels, from 270 to 366, to make room for sidePanel on the east edge.
  */
 public void showSidePanel()
 {
  this.setSize(expandedWidth, 76);
  sidePanel.setVisible(true);
 }
 
 /**
  * Reveals arrowPanel in the bottom row. Width is unchanged, since that row is inside the existing
  * area.
  */
 public void showToolPanel()
 { arrowPanel.setVisible(true); }
 
 /**
  * Delegates entirely to actorSelector.focusPositionCount. Nothing stored in this panel is
  * cleared.
  */
 public void clearHandles() 
 { actorSelector.focusPositionCount(); }

 /**
  * Both delete buttons are always switched together, so neither can be enabled without the other.
  */
 public void setDeleteEnabled(boolean on) 
 { 
  delHalfButton.setEnabled(on);
  delLastButton.setEnabled(on);
 }


 
 /**
  * This is the starting width that buildUi applies.
  */
 private int panelWidth = 270;
 private int expandedWidth = 366;
 /**
  * This fixed width, in pixels, is given to both delete buttons.
  */
 private int buttonWidth = 50;
 /**
  * These public fields are reassigned by buildUi. The values left after construction are the
  * components shown in the panel.
  */
 public ActorSelector actorSelector;
 public ArrowPanel arrowPanel;
 public ControlPanel2 sidePanel;
 /**
  * Only the controller constructor sets this field. The delete-button listeners send their
  * commands through it.
  */
 private ControlPanel controller;
 private ActionButton acceptButton;
 private ToolButton delLastButton = new ToolButton();
 private ToolButton delHalfButton = new ToolButton();
 private InfoLabel handlesLabel = new InfoLabel();
 private BorderLayout mainLayout = new BorderLayout();
 private JPanel centerPanel = new JPanel();
 private JPanel gridPanel = new JPanel();
 private JPanel bottomPanel = new JPanel();
 private BorderLayout centerLayout = new BorderLayout();
 private JPanel buttonRow = new JPanel();
 private BorderLayout bottomLayout = new BorderLayout();
 private ColumnLayout gridLayout = new ColumnLayout();
 private AlignedFlowLayout buttonRowLayout = new AlignedFlowLayout();
 /**
  * Adds a three-pixel empty margin on every side.
  */
 private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
 
}
