/*
 * Shows a toggle, a HandleSlider built from the controller's host, captioned "Restrict" and
 * "Horz/Vert", and reports each change to the ControlPanel under the name "HVLock". A mouse press
 * flips the toggle first, then sets the controller's status and sends the new on/off value.
 * isRestricted reads the same state back.
 */
package py3d.ui2;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class LockPanel extends JPanel {
    ControlPanel controller;
    HandleSlider lockButton;

    // layout
    private AlignedFlowLayout layout =
        new AlignedFlowLayout();
    private InfoLabel restrictLabel = new InfoLabel();
    private InfoLabel horzVertLabel = new InfoLabel();

    // constructor
    public LockPanel() {
        this(null);
    }

    // secondary constructor
    public LockPanel(ControlPanel p) {
        super();
        try {
            controller = p;
            lockButton = new HandleSlider(controller.getHost());
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // field construction
    private void buildUi() throws Exception {
        this.setLayout(layout);

        lockButton.addMouseListener(new java.awt.event.MouseAdapter() {
            // Reacts on press rather than click, so the toggle flips even if the mouse is released
            // outside it.
            public void mousePressed(MouseEvent e) {
                lockButton.toggleSelected();
                // With no controller the toggle still flips but nothing is reported.
                if (controller != null) {
                    controller.setStatus("HVLock");
                    controller.addBoolean("HVLock", lockButton.isOn());
                }
            }
        });

        restrictLabel.setText("Restrict");

        horzVertLabel.setText("Horz/Vert");

        layout.setHgap(0);
        layout.setVgap(0);
        layout.setFilled(false);

        // Transparent so the parent's background shows around the toggle and captions.
        this.setOpaque(false);
        this.add(lockButton);
        this.add(restrictLabel);
        this.add(horzVertLabel);
    }

    // E x t e r n a l   C o n t r o l ---------------------------------------
    public boolean isRestricted() {
        return lockButton.isOn();
    }
}
