package py3d.activation;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.swing.FlashLabel;

//------------------------------------------------------------------------------
//Base panel for the steps of the catalog dialog
//------------------------------------------------------------------------------
public class StepPanel extends JPanel {
    private BorderLayout layout = new BorderLayout();
    /**
     * Package-visible so step panels can place it; this class sets the label up but never adds it.
     */
    FlashLabel statusLabel = new FlashLabel();

    public StepPanel() {
        try {
            initComponents();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        setLayout(layout);
        statusLabel.setFont(new java.awt.Font("Dialog", 1, 11));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }


    //Actively refresh this panel
    public void refresh() {}

    //Set the current message
    public void setMessage(String message) {
        // Messages and status share one label, so whichever text is scheduled last is the one
        // shown.
        statusLabel.scheduleText(message);
    }

    //Set the color of the current message
    public void setColor(Color color) {
        // The dialog's blinker calls this every 500 ms with alternating black and red.
        statusLabel.scheduleForeground(color);
    }

    //Set the current status
    public void setStatus(String status) {
        statusLabel.scheduleText(status);
    }


    //Called when the dialog is opened
    public void onOpen() {}

    //Called when the dialog is closed
    public void onClose() {}


}
