/*
 * Forwards each key release in the starting set field to PrintDialog, which renumbers the sets.
 */
package py3d.cover;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PrintKeyListener extends KeyAdapter {
    final PrintDialog dialog;

    PrintKeyListener(PrintDialog dialog) {
        this.dialog = dialog;
    }

    public void keyReleased(KeyEvent event) {
        PrintDialog.startSetKeyReleased(this.dialog, event);
    }
}
