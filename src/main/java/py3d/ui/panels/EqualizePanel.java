/*
 * Builds a small confirmation panel with red warning text, Equalize and Leave a Hole choices, and
 * Cancel and Undo Last Set buttons. Each button sends its own placeholder name to a ControlPanel.
 * showHoleMode and showEqualizeMode each enable exactly one of the two choice buttons, and
 * setMessage replaces the second warning line.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class EqualizePanel extends JPanel {
  private py3d.ui2.ControlPanel controller;
  private final py3d.ui2.ToolButton equalizeButton = new py3d.ui2.ToolButton();
  private final py3d.ui2.ToolButton holeButton = new py3d.ui2.ToolButton();
  private final py3d.ui2.ToolButton cancelButton = new py3d.ui2.ToolButton();
  private final py3d.ui2.InfoLabel topLabel = new py3d.ui2.InfoLabel();
  private final py3d.ui2.InfoLabel warningLabel = new py3d.ui2.InfoLabel();
  private final py3d.ui2.ToolButton undoButton = new py3d.ui2.ToolButton();
  private final JPanel centerPanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final BorderLayout outerLayout = new BorderLayout();
  private final com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final BorderLayout bottomLayout = new BorderLayout();

//------------------------------------------------------------

  public EqualizePanel() {
    // With no ControlPanel, controller stays null, and the button listeners read it when they fire.
    try {
      initComponents();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

//------------------------------------------------------------

  public EqualizePanel(py3d.ui2.ControlPanel controller) {
    try {
      this.controller = controller;
      initComponents();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

//------------------------------------------------------------

  private void initComponents() throws Exception {
    setLayout(outerLayout);
    setSize(new Dimension(180, 120));
    equalizeButton.setText("Equalize");
    equalizeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Equalize");
      }
    });
    holeButton.setText("Leave a Hole");
    holeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Hole");
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.setFixedWidth(70);
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Cancel");
      }
    });
    // Style 0 is Font.PLAIN at 11 points; the warning below uses style 1, Font.BOLD, at 12.
    topLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    topLabel.setForeground(Color.red);
    topLabel.setText("This change applies to");
    warningLabel.setText("ALL COUNTS.");
    warningLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    warningLabel.setForeground(Color.red);
    // Starts disabled, and no method in this class enables it.
    undoButton.setEnabled(false);
    undoButton.setText("Undo Last Set");
    undoButton.setFixedWidth(110);
    undoButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Undo Set");
      }
    });
    // The center flow holds the two red labels and then the two choice buttons; the bottom row
    // puts Cancel on the west and Undo on the east.
    centerPanel.setLayout(centerLayout);
    centerLayout.setVgap(2);
    bottomPanel.setLayout(bottomLayout);
    centerPanel.setOpaque(false);
    setOpaque(false);
    centerPanel.add(topLabel);
    centerPanel.add(warningLabel);
    centerPanel.add(equalizeButton);
    centerPanel.add(holeButton);
    add(bottomPanel, BorderLayout.SOUTH);
    add(centerPanel, BorderLayout.CENTER);
    bottomPanel.add(undoButton, BorderLayout.EAST);
    bottomPanel.add(cancelButton, BorderLayout.WEST);
  }

//------------------------------------------------------------

  public void showHoleMode() {
    // The two mode methods each enable one choice button and disable the other, so only the
    // matching command can be sent. Until either is called, both choice buttons stay enabled.
    equalizeButton.setEnabled(false);
    holeButton.setEnabled(true);
  }

//------------------------------------------------------------

  public void showEqualizeMode() {
    equalizeButton.setEnabled(true);
    holeButton.setEnabled(false);
  }

//------------------------------------------------------------

  public void setMessage(String message) {
    // Replaces the bold "ALL COUNTS." text; the red "This change applies to" line above it stays.
    warningLabel.setText(message);
  }

//------------------------------------------------------------

  public void setNotice(boolean enabled, String message) {
  }

//------------------------------------------------------------

}
