/*
 * Sets up an AntialiasedCheckBox with a plain 10-point Tahoma font, no margin and no keyboard
 * focus, and bounds its height to 16 pixels while width may range from 1 to 10000.
 */
package py3d.ui2;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * extended check box with a fixed height
 */
public class FixedButton extends app.swing.AntialiasedCheckBox {
    public FixedButton() {
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setFont(new java.awt.Font("Tahoma", 0, 10));
        setFocusable(false);
        setMargin(new Insets(0, 0, 0, 0));
        setMinimumSize(new Dimension(1, 16));
        setMaximumSize(new Dimension(10000, 16));
    }

    /**
     * Sets maximum, minimum and preferred to the same width by 16, so layouts that honour these
     * sizes cannot stretch or shrink it.
     */
    public void setFixedWidth(int width) {
        setMaximumSize(new Dimension(width, 16));
        setMinimumSize(new Dimension(width, 16));
        setPreferredSize(new Dimension(width, 16));
    }
}
