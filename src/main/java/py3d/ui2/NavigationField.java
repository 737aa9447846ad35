package py3d.ui2;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import app.swing.FilteredTextField;

/**
 * Small text field that passes the arrow keys on to its parent.
 */
public class NavigationField extends FilteredTextField {

  /**
   * Constructs a NavigationField with default layout.
   */
  public NavigationField() {
    try {
      initField();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }



  /**
   * Sets the font and sizes of the field.
   *
   * @throws Exception
   *             Bubbles up any exceptions that may occur within.
   */
  private void initField() throws Exception {
    setFont(new java.awt.Font("Tahoma", 0, 10));
    setMinimumSize(new Dimension(1,16));
    setMaximumSize(new Dimension(10000, 16));
    // Height is pinned at 16 like the other small controls.
    setPreferredSize(new Dimension(-1, 16));
  }

  public void setFieldWidth(int fieldWidth) {
   setFixedSize(new Dimension(fieldWidth, 16));
  }
  /**
   * Arrow keys go only to the parent, so they never move the caret here. All other keys are
   * processed normally.
   */
  public void processKeyEvent(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_LEFT) {
      getParent().dispatchEvent(e);
      return;
    }

    if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
      getParent().dispatchEvent(e);
      return;
    }

    if (e.getKeyCode() == KeyEvent.VK_UP) {
      getParent().dispatchEvent(e);
      return;
    }

    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      getParent().dispatchEvent(e);
      return;
    }
    super.processKeyEvent(e);
  }

}
