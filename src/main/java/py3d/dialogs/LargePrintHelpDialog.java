/*
 * Shows a fixed help message about printing very large reports, with an Exit button that only
 * hides the dialog. The three-argument constructor builds the widgets, packs, then overrides the
 * packed size with 440 by 340 before centring on the owner. The other two constructors delegate to
 * it with a title and modal flag.
 */
package py3d.dialogs;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LargePrintHelpDialog extends JDialog {

    private JPanel contentPanel = new JPanel();

    private BorderLayout contentLayout = new BorderLayout();

    private WrappedTextArea messageArea = new WrappedTextArea();

    private JPanel buttonPanel = new JPanel();

    private AntialiasedButton exitButton = new AntialiasedButton();

    private BorderLayout buttonLayout = new BorderLayout();

    private Border contentBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    /** Creates a modal help dialog for the specified frame. */
    public LargePrintHelpDialog(Frame frame) {
        this(frame, "Help With Large Print Jobs", true);
    }

    /** Creates a non modal dialog owned by a new, empty frame. */
    public LargePrintHelpDialog() {
        // A new, empty Frame serves as owner when no application window exists.
        this(new Frame(), "LargePrintJobs", false);
    }

    /** Creates a dialog with the specified frame, title and modal flag. */
    public LargePrintHelpDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);

        // Setup exceptions are printed and swallowed, so a failure leaves a partly built dialog.
        try {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            initComponents();
            pack();
            // Set after pack, so the final size is always 440 by 340 whatever the preferred sizes
            // are.
            setSize(new Dimension(440, 340));

            // Centring runs after the final size is known, so the position uses 440 by 340.
            UiUtils.centerDialogOnFrame(frame, this);
            // exitButton is passed for both button arguments of the helper.
            UiUtils.bindDialogButtons(getRootPane(), exitButton, exitButton);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {

        // No border and no margin, so the text starts right at the content panel's 5-pixel empty
        // border.
        messageArea.setBorder(null);

        contentPanel.setLayout(contentLayout);

        messageArea.setFont(new Font("Dialog", 0, 12));
        // Non-opaque and read-only, so the text reads like a label on the dialog background.
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setMargin(new java.awt.Insets(0, 0, 0, 0));
        messageArea
                .setText("With the release of 3D Version 4 and the inclusion of multiple drills into a single production, 3D can now print very large jobs.\n\nFor example, student coordinates for all students listing all sets of all drills can exceed hundreds of lists.  As a result, sometimes there is not enough memory available to accomodate some of the reports 3D can now print.  However, there is a simple solution!\n\n1) Break up the very large reports into two or three smaller reports by selecting a portion such as half of the performers prior to printing and then printing those performers reports at one time.  Then select the remaining performers and print their reports at one time as a second or third print job.\n\n2) Between each large print job, exit and restart 3D.  This will help with a memory recovery problem that temporarily exists in some versions of the Java Virtual Machine.");

        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);

        exitButton.setFont(new Font("Dialog", 0, 11));
        exitButton.setText("Exit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                LargePrintHelpDialog.this.onExit(event);
            }
        });

        buttonPanel.setLayout(buttonLayout);

        contentPanel.setBorder(contentBorder);

        getContentPane().add(contentPanel);
        contentPanel.add(messageArea, java.awt.BorderLayout.CENTER);
        contentPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
        // BorderLayout EAST places Exit at the right edge of the bottom bar.
        buttonPanel.add(exitButton, java.awt.BorderLayout.EAST);
    }

    /**
     * Hides rather than disposes, so the same instance can be shown again.
     */
    public void onExit(ActionEvent event) {
        this.setVisible(false);
    }
}
