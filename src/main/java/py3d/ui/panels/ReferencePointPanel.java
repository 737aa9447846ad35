/*
 * Builds a small panel for marking reference points. A constructor chooses how the mark button is
 * made, then buildLayout styles and nests the hint labels and the button row. The Clear button's
 * "Clear" command is the only command this class sends itself. refresh has an empty body, so
 * calling it changes nothing.
 */
package py3d.ui.panels;

import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Hint text above a row with the mark button on the left and Clear on the right. Clear sends the
 * "Clear" command, and the mark button is built from the controller.
 */
public class ReferencePointPanel extends JPanel {
  private InfoLabel secondHintLabel = new InfoLabel();
  private ToolButton clearButton = new ToolButton();
  private JPanel buttonPanel = new JPanel();
  /**
   * Stays null with the no-argument constructor; the Clear listener reads it only when clicked.
   */
  private ControlPanel controller;
  private ActionButton markButton;
  private JPanel hintPanel = new JPanel();
  private BorderLayout outerLayout = new BorderLayout();
  private BorderLayout buttonLayout = new BorderLayout();
  private Border hintBorder = BorderFactory.createEmptyBorder(3, 3, 0, 3);
  private TypingLabel hintTextLabel = new TypingLabel();
  private AlignedFlowLayout hintLayout = new AlignedFlowLayout();
  private Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  /**
   * In this variant controller stays null. Construction errors are printed, not thrown.
   */
  public ReferencePointPanel() {
    try {
      markButton = new ActionButton();
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Stores the controller first so the mark button can be built from it before the layout places
   * that button.
   */
  public ReferencePointPanel(ControlPanel controller) {
    try {
      this.controller = controller;
      markButton = new ActionButton(this.controller);
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    this.setBorder(outerBorder);
    this.setOpaque(false);
    // The size is fixed at 156 by 61 with no platform adjustment, and Clear keeps a fixed width of
    // 70.
    this.setSize(new Dimension(156, 61));
    this.setLayout(outerLayout);
      secondHintLabel.setHorizontalAlignment(SwingConstants.LEFT);
      clearButton.setToolTipText("Clears all reference points on this count.");
      clearButton.setText("Clear");
      clearButton.setFixedWidth(70);
    clearButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          controller.addPlaceholder("Clear");
        }
        });
      hintPanel.setLayout(hintLayout);
      buttonPanel.setLayout(buttonLayout);
      hintPanel.setBorder(hintBorder);
      hintPanel.setOpaque(false);
      // Only the first hint label gets the 10-point plain font; secondHintLabel keeps whatever
      // font InfoLabel gives it.
      hintTextLabel.setFont(new java.awt.Font("Dialog", 0, 10));
      hintTextLabel.setText("Click on performers to mark");
      secondHintLabel.setText("a reference point.");
      // Zero gaps let the two labels run together as one hint sentence.
      hintLayout.setHgap(0);
      hintLayout.setVgap(0);
    buttonPanel.setOpaque(false);
    // The button row takes the SOUTH edge and the hint panel the CENTER, so the hint absorbs any
    // extra height.
    buttonPanel.add(clearButton, BorderLayout.EAST);
    buttonPanel.add(markButton, BorderLayout.WEST);
    this.add(buttonPanel, BorderLayout.SOUTH);
    this.add(hintPanel, BorderLayout.CENTER);
      hintPanel.add(hintTextLabel, null);
      hintPanel.add(secondHintLabel, null);
  }
    public void refresh() {
      }
}
