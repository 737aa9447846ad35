/*
 * Forwards each key release in the first key field to SerialEntryPanel.onKey1Released.
 */
package py3d.activation2;

import java.awt.event.KeyEvent;

class Key1Listener extends java.awt.event.KeyAdapter {
    final SerialEntryPanel panel;

    Key1Listener(SerialEntryPanel panel) {
        this.panel = panel;
    }

    public void keyReleased(KeyEvent e) {
        panel.onKey1Released(e);
    }
}
