/*
 * Sends each key release in the serial-number field to SerialEntryPanel.onSnKeyReleased, which
 * normalises the text.
 */
package py3d.activation2;

import java.awt.event.KeyEvent;

class SnKeyListener extends java.awt.event.KeyAdapter {
    final SerialEntryPanel panel;

    SnKeyListener(SerialEntryPanel panel) {
        this.panel = panel;
    }

    public void keyReleased(KeyEvent e) {
        panel.onSnKeyReleased(e);
    }
}
