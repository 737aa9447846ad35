/*
 * Hands each key release in the label field to commitLabel, which sends the text unless the key is
 * an arrow.
 */
package py3d.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LabelKeyAdapter extends KeyAdapter
{

final LabelEditPanel panel;

LabelKeyAdapter(LabelEditPanel labelpanel)
{
 panel = labelpanel;
}

public void keyReleased(KeyEvent keyevent)
{ panel.commitLabel(keyevent); }

}
