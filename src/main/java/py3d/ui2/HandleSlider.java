/*
 * Makes a 14-pixel square, non-focusable two-image toggle whose pictures, unlocked.png and
 * locked.red.png, are fetched through the starter's settings; ActorSelector places one beside its
 * interval field and one beside its positions field.
 */
package py3d.ui2;

import py3d.setup.ProgramStarter;
import py3d.ui.IconToggleButton;

import java.awt.Dimension;

// specialized lock button
public class HandleSlider extends IconToggleButton {
    public HandleSlider(ProgramStarter starter) {
        super(starter.getSettings().getImageFile("unlocked.png"),starter.getSettings().getImageFile("locked.red.png")); 
        try { this.configureSize(); } catch (Exception e) { e.printStackTrace(); }
    }
    
    private void configureSize() throws Exception  {
        this.setMaximumSize(new Dimension(14, 14));
        this.setMinimumSize(new Dimension(14, 14));
        this.setPreferredSize(new Dimension(14, 14));
        this.setFocusable(false);
    }
}
