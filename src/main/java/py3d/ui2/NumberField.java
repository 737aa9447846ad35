/*
 * Provides an integer text field in a small Tahoma font with a 16-pixel height. Its width may
 * range from 1 to 10000 pixels unless setWidth fixes it. Arrow keys go to the parent instead of
 * moving the caret.
 */
package py3d.ui2;

import app.swing.IntegerTextField;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

public class NumberField extends IntegerTextField {
    public NumberField() {
        try { initFont();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void initFont() throws Exception  {
        this.setFont(new java.awt.Font("Tahoma", 0, 10));
        this.setMinimumSize(new Dimension(1, 16));
        this.setMaximumSize(new Dimension(10000, 16));
    }

    public void setWidth(int w){ this.setFixedSize(new Dimension(w,16)); }

  
    /**
     * Arrow keys are handed to the parent and skip the superclass, so this field's own key
     * listeners never see them.
     */
    public void processKeyEvent(KeyEvent e) {
        if (e.getKeyCode() ==  KeyEvent.VK_LEFT) {  this.getParent().dispatchEvent(e); return; }
        else if (e.getKeyCode() ==  KeyEvent.VK_RIGHT){  this.getParent().dispatchEvent(e); return; }
        else if (e.getKeyCode() ==  KeyEvent.VK_UP)   {  this.getParent().dispatchEvent(e); return; }
        else if (e.getKeyCode() ==  KeyEvent.VK_DOWN) {  this.getParent().dispatchEvent(e); return; }
        else super.processKeyEvent(e);
    }
}
