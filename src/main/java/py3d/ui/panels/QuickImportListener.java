/*
 * Forwards mouse presses on the component it is attached to into the panel's onQuickImportPressed
 * handler, and holds only that panel.
 */
package py3d.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class QuickImportListener extends MouseAdapter {
    final TextBoxPanel panel;

    QuickImportListener(TextBoxPanel adaptee) {
        this.panel = adaptee;
    }

    public void mousePressed(MouseEvent e) {
        this.panel.onQuickImportPressed(e);
    }
}
