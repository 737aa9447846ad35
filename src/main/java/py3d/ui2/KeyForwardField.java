/*
 * A DecimalTextField with a 10-point Tahoma font and a 16-pixel height that passes arrow-key
 * events to its parent container instead of handling them itself.
 */
package py3d.ui2;

import app.swing.DecimalTextField;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

public class KeyForwardField extends DecimalTextField {
    public KeyForwardField() {
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setFont(new java.awt.Font("Tahoma", 0, 10));
        setMinimumSize(new Dimension(1, 16));
        setMaximumSize(new Dimension(10000, 16));
    }

    public void setFieldWidth(int width) {
        setFixedSize(new Dimension(width, 16));
    }

    // arrow keys are passed on to the parent instead of the field
    public void processKeyEvent(KeyEvent event) {
        // Matching is by key code, so only pressed and released events of the four arrows are
        // forwarded; key-typed events carry VK_UNDEFINED and still reach the field.
        if (event.getKeyCode() == KeyEvent.VK_LEFT) {
            getParent().dispatchEvent(event);
            // Returning skips the field's own key handling, so arrows do not move the caret.
            return;
        }
        else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
            getParent().dispatchEvent(event);
            return;
        }
        else if (event.getKeyCode() == KeyEvent.VK_UP) {
            getParent().dispatchEvent(event);
            return;
        }
        else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
            getParent().dispatchEvent(event);
            return;
        }
        super.processKeyEvent(event);
    }
}
