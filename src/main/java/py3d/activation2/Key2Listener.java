/*
 * Passes each key release in the second key field to SerialEntryPanel.onKey2Released, which
 * uppercases and rechecks it.
 */
package py3d.activation2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class Key2Listener extends KeyAdapter {
    final SerialEntryPanel panel;

    Key2Listener(SerialEntryPanel panel) {
        this.panel = panel;
    }

    public void keyReleased(KeyEvent e) {
        panel.onKey2Released(e);
    }
}
