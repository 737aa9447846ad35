/*
 * Static error page for an installation that does not match a registered computer. buildUi puts
 * one non-editable, transparent text pane holding the explanation inside a message panel. onEnter
 * then sets the host dialog so that Previous is disabled and Next is enabled with the label "Next
 * >". Nothing on the page takes input, so onLeave has nothing to save.
 */
package py3d.activation2;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/** Tells the user that this installation does not appear to be running on a
 * registered computer.
 */

public class RegistrationErrorPanel extends BasePanel {
    private ActivationDialog host;
    private com.gui.swing.layout.AlignedFlowLayout mainLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel messagePanel = new JPanel();
    private JTextPane messageText = new JTextPane();
    private com.gui.swing.layout.AlignedFlowLayout messageLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private com.gui.swing.layout.AlignedFlowLayout footerLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private com.gui.swing.layout.AlignedFlowLayout rootLayout = new com.gui.swing.layout.AlignedFlowLayout();

    public RegistrationErrorPanel() {
        try {
            buildUi();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * host is used only by onEnter; the no-argument constructor leaves it unset, so onEnter needs
     * this constructor.
     */
    public RegistrationErrorPanel(ActivationDialog _host) {
        try {
            host = _host;
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        mainLayout.setHgap(10);
        mainLayout.setVgap(25);
        centerLayout.setAlignment(1);
        centerLayout.setHgap(50);
        centerLayout.setVgap(20);
        // Font style 0 is Font.PLAIN; setEditable(false) keeps the message read-only while it
        // stays selectable.
        messageText.setFont(new java.awt.Font("Dialog", 0, 12));
        messageText.setOpaque(false);
        messageText.setEditable(false);
        messageText.setText("This installation does not appear to be running on a registered computer.  This can be caused by several reasons:\n\n     1) This installation of 3D has been copied from another computer.\n\n     2) The computer has been reconfigured or updated and no longer resembles\n          the original computer configuration.\n\n     3) This computer's registration has been removed from the users account.\n\nContact Acme Tech Support for assistance.");

        messagePanel.setLayout(messageLayout);
        messageLayout.setAlignment(1);
        messageLayout.setHgap(10);
        footerLayout.setAlignment(1);
        setLayout(rootLayout);
        rootLayout.setAlignment(1);
        setOpaque(false);

        messagePanel.setOpaque(false);

        messagePanel.add(messageText);
        add(messagePanel, null);
    }

    /**
     * Runs each time the page is shown, so the host's buttons are set fresh even if a previous
     * page changed them.
     */
    public void onEnter() {
        host.setPreviousEnabled(false);
        host.setNextEnabled(true);
        host.setNextText("Next >");
    }

    public void onLeave() {

    }
}
