/*
 * Shows one position readout row: a left column holding an axis label, which may carry an icon,
 * and two value labels, and a right area splitting the lr and ud labels into two side-by-side
 * cells. initComponents fills every label with placeholder text and fixed preferred sizes, and
 * setValues later replaces all six values in one call.
 */
package py3d.cover.panel;

import com.gui.swing.layout.ColumnLayout;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PositionPanel extends JPanel {

  private TypingLabel axisLabel = new TypingLabel();
  private TypingLabel secondValue = new TypingLabel();
  private TypingLabel firstValue = new TypingLabel();
  private TypingLabel lrLabel = new TypingLabel();
  private TypingLabel udLabel = new TypingLabel();
  private JPanel leftPanel = new JPanel();
  private JPanel rightPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private GridLayout gridLayout = new GridLayout();
  private ColumnLayout leftLayout = new ColumnLayout();
	
	
  public PositionPanel() {
    try {
      initComponents();
    } catch(Exception x) {
      x.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    setLayout(mainLayout);
    axisLabel.setFont(new Font("Dialog", 1, 18));
    axisLabel.setPreferredSize(new Dimension(70, 24));
    axisLabel.setHorizontalAlignment(SwingConstants.LEFT);
    // These placeholders reserve space until setValues runs and stay on screen if it is never
    // called.
    axisLabel.setText("XXX");
    firstValue.setFont(new Font("Dialog", 1, 18));
    firstValue.setPreferredSize(new Dimension(50, 24));
    firstValue.setHorizontalAlignment(SwingConstants.CENTER);
    firstValue.setText("0000");
    secondValue.setFont(new Font("Dialog", 1, 18));
    secondValue.setPreferredSize(new Dimension(55, 24));
    secondValue.setHorizontalAlignment(SwingConstants.CENTER);
    secondValue.setText("0000");
    lrLabel.setFont(new Font("Dialog", 0, 18));
    lrLabel.setText("LR");
    udLabel.setFont(new Font("Dialog", 0, 18));
    udLabel.setText("UD");
    // Rows stay at the default of one, so the two direction labels share the center area in equal
    // halves.
    gridLayout.setColumns(2);

    rightPanel.setLayout(gridLayout);
    rightPanel.setOpaque(false);
    rightPanel.add(lrLabel);
    rightPanel.add(udLabel);

    leftPanel.setOpaque(false);
    leftPanel.setPreferredSize(new Dimension(160, 30));
    leftPanel.setLayout(leftLayout);
    leftPanel.add(axisLabel);
    leftPanel.add(firstValue);
    leftPanel.add(secondValue);

    setOpaque(false);
    // BorderLayout gives the west side its preferred width, so the left panel keeps its 160 pixels
    // while the center stretches over whatever width remains.
    add(leftPanel, BorderLayout.WEST);
    add(rightPanel, BorderLayout.CENTER);
  }


  /**
   * All six labels are overwritten on each call, so every argument must be supplied even when only
   * one reading changes.
   */
  public void setValues(ImageIcon icon, String axis, String val1, String val2, String lr, String ud) {
    axisLabel.setIcon(icon);
    axisLabel.setText(axis);
    firstValue.setText(val1);
    secondValue.setText(val2);
    lrLabel.setText(lr);
    udLabel.setText(ud);
  }

} // end class
