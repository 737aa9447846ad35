package py3d.ui2;

import java.awt.Dimension;

import javax.swing.SwingConstants;

import app.swing.TypingLabel;

/**
 * Small centered label with a fixed height of 16 pixels.
 */
public class InfoLabel extends TypingLabel {
  /**
   * Constructs the label with default font and behavior
   */
  public InfoLabel() {
    try {
      initLabel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Initializes user interface objects and properties
   */
  private void initLabel() throws Exception {
    // Plain 10-point Tahoma. Min and max heights of 16 fix the height, while the width may range
    // from 1 to 10000.
    setFont(new java.awt.Font("Tahoma", 0, 10));
    setHorizontalAlignment(SwingConstants.CENTER);
    setMinimumSize(new Dimension(1, 16));
    setMaximumSize(new Dimension(10000, 16));
  }

  /**
   * Setting all three sizes pins the label at width x 16.
   */
  public void setFixedWidth(int width) {
    setMaximumSize(new Dimension(width, 16));
    setMinimumSize(new Dimension(width, 16));
    setPreferredSize(new Dimension(width, 16));
  }
}
