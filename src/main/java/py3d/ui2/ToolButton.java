/*
 * Sets up an AntialiasedButton with a 9-point Tahoma font, no focus painting or keyboard focus,
 * and a height held at 18 pixels. Margins are zero on a Mac and 3, 2, 2, 2 elsewhere.
 */
package py3d.ui2;

import app.license.UiUtils;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * extended button with a fixed height
 */
public class ToolButton extends app.swing.AntialiasedButton {
    /**
     * Used by buildUi; setFixedWidth repeats 18 as a literal, so the two must change together.
     */
    private final int HEIGHT = 18;

    public ToolButton() {
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setFont(new java.awt.Font("Tahoma", 0, 9));
        if ( UiUtils.isMac() ) {
            setMargin(new Insets(0, 0, 0, 0));
        }
        else {
            setMargin(new Insets(3, 2, 2, 2));
        }
        setFocusPainted(false);
        setFocusable(false);
        setMinimumSize(new Dimension(1, HEIGHT));
        setMaximumSize(new Dimension(10000, HEIGHT));
    }

    public void setFixedWidth(int width) {
        setFixedSize(new Dimension(width, 18));
    }

    /**
     * Sets maximum, minimum and preferred to the same size, so layouts that honour them keep the
     * button at exactly d.
     */
    public void setFixedSize(Dimension d) {
        setMaximumSize(d);
        setMinimumSize(d);
        setPreferredSize(d);
    }
}
