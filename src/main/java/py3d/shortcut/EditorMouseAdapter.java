/*
 * Passes each mouse click to the shortcut editor's click handler, which acts on double clicks in
 * its shortcut list.
 */
package py3d.shortcut;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorMouseAdapter extends MouseAdapter {

    ShortcutEditor adaptee;

    EditorMouseAdapter(ShortcutEditor adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.onMouseClick(e);
    }

}
