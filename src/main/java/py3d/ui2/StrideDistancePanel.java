/*
 * Two rows let the user type values that are sent to a ControlPanel: a stride field followed by a
 * " to 5" note, and a distance field. After a key release that typed a digit, the field's float
 * value is broadcast through controlPanel.addFloat under "Stride" or "Distance". setStride and
 * setDistance write formatted values back, but skip while the matching updating flag is set. This
 * way a listener that answers the broadcast by calling them does not rewrite the field being typed
 * in.
 */
package py3d.ui2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

/**
 * Panel with entry fields for stride and distance.
 */
public class StrideDistancePanel extends JPanel {
  private InfoLabel strideLabel = new InfoLabel();
  private InfoLabel maxLabel = new InfoLabel();
  private InfoLabel distanceLabel = new InfoLabel();

  private KeyForwardField strideField = new KeyForwardField();
  private KeyForwardField distanceField = new KeyForwardField();
  private ControlPanel controlPanel;

  private boolean updatingStride = false;
  private boolean updatingDistance = false;

  private AlignedFlowLayout mainLayout = new AlignedFlowLayout();
  private JPanel strideRow = new JPanel();
  private JPanel distanceRow = new JPanel();
  private ColumnLayout strideRowLayout = new ColumnLayout();
  private ColumnLayout distanceRowLayout = new ColumnLayout();

  public StrideDistancePanel() {
    try {
      buildUi();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public StrideDistancePanel(ControlPanel panel) {
    try {
      controlPanel = panel;
      buildUi();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates standard user interface
   *
   * @throws Exception
   *             Bubbles up any exceptions that may occur within.
   */
  private void buildUi() throws Exception {
    setLayout(mainLayout);
    // stride controls
    strideLabel.setText("Stride ");
    strideLabel.setFixedWidth(50);
    strideLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    maxLabel.setHorizontalAlignment(SwingConstants.LEFT);
    maxLabel.setText(" to 5");

    // distance controls
    distanceLabel.setFixedWidth(50);
    distanceLabel.setText("Distance ");
    distanceLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    strideField.setFieldWidth(40);
    strideField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        onStrideKey(evt);
      }
    });

    distanceField.setFieldWidth(40);
    distanceField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        onDistanceKey(evt);
      }
    });

    mainLayout.setHgap(0);
    mainLayout.setVgap(0);

    strideRow.setLayout(strideRowLayout);
    distanceRow.setLayout(distanceRowLayout);

    this.setOpaque(false);
    strideRow.setOpaque(false);
    distanceRow.setOpaque(false);

    strideRow.add(strideLabel);
    strideRow.add(strideField);
    strideRow.add(maxLabel);
    distanceRow.add(distanceLabel);
    distanceRow.add(distanceField);

    add(strideRow);
    add(distanceRow);
  }

  /**
   * Cuts the text to visiblePlaces digits after the last dot, without rounding. With "2.34567" and
   * 2 places, end is 1 + 2 + 1 = 4 and 4 < 6, giving "2.34". "2.345" stays whole because 4 is not
   * below 4. Text with no dot, or with a dot at index 0, is returned as it is.
   */
  private String trimDecimals(String input, int visiblePlaces) {
    String result = input;
    int end = result.lastIndexOf(".") + visiblePlaces + 1;

    if ((end > visiblePlaces + 1) && (end < result.length() - 1)) {
      result = result.substring(0, end);
    }

    return result;
  }


  private void onStrideKey(KeyEvent e) {
    // Only digit characters are broadcast, so backspace, the decimal point and arrow keys send
    // nothing until the next digit is typed.
    if ((e.getKeyChar() < '0') | (e.getKeyChar() > '9')) {
      return;
    }

    // The flag is true only during the broadcast, which is exactly when setStride ignores incoming
    // values.
    updatingStride = true;
    controlPanel.addFloat("Stride", getStride());
    updatingStride = false;
  }

  public float getDistance(){
      return distanceField.getFloatValue();
  }

  public float getStride(){
    return strideField.getFloatValue();
  }


  final void onDistanceKey(KeyEvent e) {
    if ((e.getKeyChar() < '0') | (e.getKeyChar() > '9')) {
      return;
    }

    updatingDistance = true;
    controlPanel.addFloat("Distance", getDistance());
    updatingDistance = false;
  }

  public void setDistance(float value) {
    if(!updatingDistance){
    distanceField.setText(trimDecimals(new Float(value).toString()
        , 2));
    }
  }

  public void setStride(float value) {
    if(!updatingStride){
    strideField.setText(trimDecimals(new Float(value).toString(), 1)); }
  }

  public void focusStride(){
    strideField.requestFocus();
  }

  /**
   * Only the two fields follow the enabled state; the labels keep their look.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);

    distanceField.setEnabled(enable);
    strideField.setEnabled(enable);
  }

  public void selectStrideText() {
    strideField.setSelectionStart(0);
    // setSelectionEnd limits the end to the text length, so this selects all text up to 100
    // characters.
    strideField.setSelectionEnd(100);
  }
}
