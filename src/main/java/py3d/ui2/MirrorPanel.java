/*
 * Lets the user pick one mirroring mode from three toggle buttons, left-right, up-down or both, or
 * none, and reports each pick to the ControlPanel as a "Mirror" status and placeholder. Each click
 * toggles its own button and deselects the other two, so at most one stays checked; updateMode
 * then derives the mode constant from the checked one. setMirrorEnabled disables all three buttons
 * and forces the mode to NONE. The no-argument constructor builds the buttons without images,
 * while the other loads them through the controller's host settings.
 */
package py3d.ui2;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui.LinkedToggleButton;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MirrorPanel extends JPanel {
    /**
     * Mode values returned by getMode; NONE is reported when no button is checked or after the
     * buttons are disabled.
     */
    public static final int NONE = 0;
    public static final int LR = 1;
    public static final int UD = 2;
    public static final int LRUD = 3;

    private ControlPanel controller;
    /**
     * Separate from the panel's Swing enabled state; set only by setMirrorEnabled and read only by
     * isMirrorEnabled.
     */
    private boolean enabled = false;
    private int mode = NONE;

    private LinkedToggleButton lrButton;
    private LinkedToggleButton udButton;
    private LinkedToggleButton lrudButton;
    private final InfoLabel label = new InfoLabel();
    private final JPanel buttonPanel = new JPanel();
    private final ColumnLayout buttonLayout = new ColumnLayout();
    private final ColumnLayout labelLayout = new ColumnLayout();

    public MirrorPanel() {
        super();
        try {
            lrButton = new LinkedToggleButton();
            udButton = new LinkedToggleButton();
            lrudButton = new LinkedToggleButton();
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MirrorPanel(ControlPanel p) {
        super();
        try {
            controller = p;
            lrButton = new LinkedToggleButton(
                controller.getHost().getSettings().getImageFile(
                    "MirrorLR.png"));
            udButton = new LinkedToggleButton(
                controller.getHost().getSettings().getImageFile(
                    "MirrorUD.png"));
            lrudButton = new LinkedToggleButton(
                controller.getHost().getSettings().getImageFile(
                    "MirrorLRUD.png"));
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        this.setLayout(labelLayout);
        //  mirroring label
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setText("Mirroring ");
        label.setFixedWidth(50);
        udButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                selectUd(e);
            }
        });
        lrudButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                selectLrud(e);
            }
        });
        lrButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                selectLr(e);
            }
        });
        // All three buttons are held at exactly 18 by 18 pixels.
        udButton.setMinimumSize(new Dimension(18, 18));
        udButton.setMaximumSize(new Dimension(18, 18));
        udButton.setPreferredSize(new Dimension(18, 18));
        lrudButton.setMinimumSize(new Dimension(18, 18));
        lrudButton.setMaximumSize(new Dimension(18, 18));
        lrudButton.setPreferredSize(new Dimension(18, 18));
        lrButton.setMinimumSize(new Dimension(18, 18));
        lrButton.setMaximumSize(new Dimension(18, 18));
        lrButton.setPreferredSize(new Dimension(18, 18));
        buttonPanel.setLayout(buttonLayout);
        this.setOpaque(false);
        buttonPanel.setOpaque(false);
        this.add(label);
        this.add(buttonPanel);
        buttonPanel.add(lrButton);
        buttonPanel.add(udButton);
        buttonPanel.add(lrudButton);
    }

    final void selectLr(MouseEvent e) {
        controller.setStatus("Mirror");
        // Toggles rather than selects, so clicking an already checked button unchecks it and the
        // mode falls back to NONE.
        lrButton.toggleSelected();
        udButton.deselect();
        lrudButton.deselect();
        // Must run after the buttons change, since the mode is read from their checked states.
        updateMode();
        // Sent last, after the mode is updated, so getMode already returns the new value when the
        // controller is told.
        controller.addPlaceholder("Mirror");
    }

    private void selectUd(MouseEvent e) {
        controller.setStatus("Mirror");
        udButton.toggleSelected();
        lrButton.deselect();
        lrudButton.deselect();
        updateMode();
        controller.addPlaceholder("Mirror");
    }

    final void selectLrud(MouseEvent e) {
        controller.setStatus("Mirror");
        lrudButton.toggleSelected();
        lrButton.deselect();
        udButton.deselect();
        updateMode();
        controller.addPlaceholder("Mirror");
    }

    private void updateMode() {
        // Checked in the order LR, UD, LRUD, and the first checked button wins; with none checked
        // the mode is NONE.
        if (lrButton.isChecked()) {
            this.mode = LR;
        }
        else if (udButton.isChecked()) {
            this.mode = UD;
        }
        else if (lrudButton.isChecked()) {
            this.mode = LRUD;
        }
        else {
            this.mode = NONE;
        }
    }

    // E x t e r n a l   C o n t r o l ---------------------------------------
    public void setMirrorEnabled(boolean state) {
        this.enabled = state;
        if (state) {
            udButton.setEnabled(true);
            lrButton.setEnabled(true);
            lrudButton.setEnabled(true);
            // Derives the mode from the kept button states, so if UD was checked before disabling,
            // getMode returns 2 again.
            updateMode();
        }
        else {
            udButton.setEnabled(false);
            lrButton.setEnabled(false);
            lrudButton.setEnabled(false);
            // The button check states are left as they are, so the mode is derived from them
            // again on re-enabling.
            mode = NONE;
        }
    }

    public boolean isMirrorEnabled() {
        return this.enabled;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Compact mode uses a zero-gap flow layout; otherwise a new ColumnLayout is installed. The
     * label's trailing spaces differ too: none in compact mode, two otherwise.
     */
    public void setCompactLayout(boolean compact) {
        if (compact) {
            AlignedFlowLayout fl = new AlignedFlowLayout();
            fl.setHgap(0);
            fl.setVgap(0);
            fl.setFilled(false);
            this.setLayout(fl);
            label.setText("Mirroring");
        }
        else {
            this.setLayout(new ColumnLayout());
            label.setText("Mirroring  ");
        }
    }
}
