/*
 * Wraps a 32 by 32 compass view, built from the controller's host, with a "Direction" caption, and
 * turns clicks and drags on the view into a chosen direction. Each click or drag moves the view to
 * the pointer, then reports a "Compass" placeholder to the ControlPanel. A busy flag is held for
 * the length of that handling. setPoints and setAngle, which push an angle into the view from
 * outside, are ignored while it is set.
 */
package py3d.ui2;

import game.field.Point2F;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

public class CompassPanel extends JPanel {
    // refererences
    private ControlPanel controller;

    // child comoponents
    private CompassPanel2 compassView;
    private InfoLabel directionLabel = new InfoLabel();
    private com.gui.swing.layout.AlignedFlowLayout layout =
        new com.gui.swing.layout.AlignedFlowLayout();

    //  work vars
    private boolean busy = false;

    // constructor
    public CompassPanel() {
        super();
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // secondary constructor
    public CompassPanel(ControlPanel p) {
        super();
        try {
            controller = p;
            // The view must exist before buildUi, which attaches listeners and sizes to it.
            compassView = new CompassPanel2(controller.getHost());
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // field construction
    private void buildUi() throws Exception {
        directionLabel.setText("Direction");

        this.setLayout(layout);

        compassView.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Input is gated by this panel's enabled state; setEnabled below keeps the view's
                // state in step with it.
                if (isEnabled()) {
                    onClick(e);
                }
            }
        });

        compassView.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (isEnabled()) {
                    onDrag(e);
                }
            }
        });

        compassView.setMaximumSize(new Dimension(32, 32));
        compassView.setMinimumSize(new Dimension(32, 32));
        compassView.setPreferredSize(new Dimension(32, 32));

        layout.setHgap(0);
        layout.setVgap(0);
        layout.setFilled(false);

        this.add(compassView);
        this.add(directionLabel);
    }

    // E v e n t   H a n d l e r s -------------------------------------------
    public void onClick(MouseEvent event) {
        busy = true;
        // The view is updated before the controller is told, so getAngle already returns the new
        // angle during addPlaceholder.
        compassView.selectAt(event.getPoint());
        controller.addPlaceholder("Compass");
        busy = false;
    }

    public void onDrag(MouseEvent event) {
        busy = true;
        compassView.selectAt(event.getPoint());
        controller.addPlaceholder("Compass");
        busy = false;
    }

    // E x t e r n a l   C o n t r o l ---------------------------------------
    public void setPoints(Point2F origin, Point2F target) {
        // Skipped while a click or drag is being handled, so an update arriving during
        // addPlaceholder does not overwrite the angle just selected.
        if (busy) {
            return;
        }
        compassView.updateAngle(origin, target);
    }

    public double getAngle() {
        return compassView.getAngle();
    }

    public void setAngle(double angle) {
        if (busy) {
            return;
        }
        compassView.setAngle(angle);
    }

    // O v e r r i d d e n   M e m b e r s -----------------------------------
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        compassView.setEnabled(state);
    }
}
