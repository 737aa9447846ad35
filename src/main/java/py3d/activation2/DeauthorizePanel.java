/*
 * Confirmation page for deauthorizing this installation. It shows a warning, a one-click agreement
 * button and a notice carrying the full serial number. Each time the page is shown, onEnter
 * relabels the host dialog's Next button "Deauthorize" and disables it. Clicking the agreement
 * button enables Next and makes it blink. The agreement button is enabled on entry only when the
 * installation's activation reports it is fully licensed.
 */
package py3d.activation2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;

public class DeauthorizePanel extends BasePanel {
    private ActivationDialog host;
    private JPanel outerPanel = new JPanel();
    private JPanel formPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout formLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private com.gui.swing.layout.AlignedFlowLayout rootLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private WrappedTextArea warningArea = new WrappedTextArea();
    private AntialiasedButton agreeBox = new AntialiasedButton();
    private WrappedTextArea authNoticeArea = new WrappedTextArea();

    public DeauthorizePanel() {
        try {
            buildUi();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * host must be assigned before buildUi, because buildUi reads the serial number through host
     * to fill the notice text.
     */
    public DeauthorizePanel(ActivationDialog _host) {
        try {
            host = _host;
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        warningArea.setBorder(null);
        authNoticeArea.setBorder(null);
        this.setLayout(rootLayout);
        formPanel.setLayout(formLayout);
        formLayout.setVgap(20);
        rootLayout.setAlignment(1);
        // Font style 1 is Font.BOLD, and the same holds for the other Dialog fonts below.
        warningArea.setFont(new java.awt.Font("Dialog", 1, 12));
        warningArea.setBorder(null);
        warningArea.setOpaque(false);
        warningArea.setPreferredSize(new Dimension(10, 120));
        warningArea.setEditable(false);
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        agreeBox.setFont(new java.awt.Font("Dialog", 1, 11));
        agreeBox.setText("I understand that I am Deauthorizing this installation.");
        // This button stands in for an agreement checkbox; its listener is the only place in this
        // page that turns Next on.
        agreeBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onAgreeClicked(e);
            }
        });
        warningArea.setText("WARNING: This function will deauthorize this installation and convert it to a demo!\n\nAfter deauthorizing, you will have an unused authorization that you can use on a different computer.  To proceed, click the button below, then click [Deauthorize].");
        formPanel.setOpaque(false);
        formPanel.setPreferredSize(new Dimension(380, 300));
        authNoticeArea.setFont(new java.awt.Font("Dialog", 1, 11));
        authNoticeArea.setBorder(null);
        authNoticeArea.setOpaque(false);
        authNoticeArea.setPreferredSize(new Dimension(10, 50));
        authNoticeArea.setEditable(false);
        // The serial is read once, when the panel is built, and onEnter does not refresh this
        // text.
        authNoticeArea.setText("Should you choose to install and authorize on a different computer, or re-authorize the installation on this computer, you will need your serial number: "+host.getInstallation().getActivation().getFullSerial(false));
        authNoticeArea.setLineWrap(true);
        authNoticeArea.setWrapStyleWord(true);
        setOpaque(false);

        outerPanel.setOpaque(false);
        outerPanel.add(formPanel, null);

        this.formPanel.add(warningArea);
        this.formPanel.add(agreeBox);
        this.formPanel.add(authNoticeArea);

        add(outerPanel, null);
    }

    /**
     * Disabling the button after the first click makes the confirmation a one-time action per
     * visit; onEnter decides again on the next visit whether it is usable.
     */
    private void onAgreeClicked(ActionEvent e) {
        host.setNextEnabled(true);
        host.setBlinking(true);
        agreeBox.setEnabled(false);
    }

    /**
     * Resets the host dialog to this page's starting state on every visit: Previous hidden, Next
     * disabled and not blinking, so the user must confirm again each time.
     */
    public void onEnter() {
        host.setMessageText("This function deauthorizes this installation from your account and converts it to a demo.");
        host.setStatusText("Deauthorization");
        host.setPreviousVisible(false);
        host.setNextText("Deauthorize");
        host.setBlinking(false);
        host.setNextEnabled(false);
        host.setCancelText("Cancel");
        agreeBox.setEnabled(host.getInstallation().getActivation().isFullyLicensed());
    }
}
