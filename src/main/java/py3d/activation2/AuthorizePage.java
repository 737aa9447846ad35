/*
 * Shows two numbered steps, connecting to the Internet and then clicking "Authorize Now". onEnter
 * relabels the dialog's Next button to match that text, enables it and sets it blinking, disables
 * Previous, and renames Cancel to "Authorize Later". From this page the user can therefore only go
 * forward or put off authorizing.
 */
package py3d.activation2;

import app.swing.TypingLabel;

import javax.swing.JPanel;

public class AuthorizePage extends BasePanel {

    /**
     * Set only by the constructor that takes the dialog; onEnter calls through it.
     */
    private ActivationDialog wizard;
    private JPanel mainPanel = new JPanel();
    private JPanel stepsPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout stepsLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private TypingLabel authorizeStepLabel = new TypingLabel();
    private TypingLabel connectStepLabel = new TypingLabel();
    private com.gui.swing.layout.AlignedFlowLayout mainLayout = new com.gui.swing.layout.AlignedFlowLayout();

    public AuthorizePage() {
        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AuthorizePage(ActivationDialog act) {
        try {
            wizard = act;
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        authorizeStepLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        this.setLayout(mainLayout);
        stepsPanel.setLayout(stepsLayout);
        authorizeStepLabel.setText("2) Click \"Authorize Now\" to go online.");
        connectStepLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        connectStepLabel.setText("1) If necessary, connect to the Internet.");
        stepsLayout.setVgap(20);
        mainLayout.setAlignment(1);
        this.setOpaque(false);
        mainPanel.setOpaque(false);
        stepsPanel.setOpaque(false);
        mainPanel.add(stepsPanel, null);
        // The connect step is added before the authorize step so that the numbered lines appear in
        // order, 1 above 2.
        stepsPanel.add(connectStepLabel);
        stepsPanel.add(authorizeStepLabel);
        add(mainPanel, null);
    }

    /**
     * Disabling Previous keeps the user from stepping back once they reach authorization.
     */
    public void onEnter() {
        wizard.setNextText("Authorize Now");
        wizard.setNextEnabled(true);
        wizard.setBlinking(true);

        wizard.setPreviousEnabled(false);
        wizard.setCancelText("Authorize Later");
    }
}
