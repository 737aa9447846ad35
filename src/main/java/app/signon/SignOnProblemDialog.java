/*
 * Shows a modal notice after a rejected sign-on, naming the primary account holder's name, email
 * and phone as the contact. The caller constructs it, picks the wrong-password or not-registered
 * text, optionally relabels the button, and then shows it. Pressing the button only hides the
 * dialog, which returns control to the caller blocked in setVisible.
 */
package app.signon;

import app.license.UiUtils;
import app.settings.Account;
import app.swing.TypingLabel;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

public class SignOnProblemDialog extends JDialog
{

    private static final long serialVersionUID = 1L;
    private JPanel mainPanel = new JPanel();
    private TypingLabel titleLabel = new TypingLabel();
    private TypingLabel helpLabel = new TypingLabel();
    private TypingLabel nameLabel = new TypingLabel();
    private TypingLabel emailLabel = new TypingLabel();
    private TypingLabel phoneLabel = new TypingLabel();
    private JButton okButton = new JButton();
    private TypingLabel errorLabel = new TypingLabel();
    private JTextPane solutionsPane = new JTextPane();
    private JPanel messagePanel = new JPanel();
    private AlignedFlowLayout messageLayout = new AlignedFlowLayout();
    private JPanel detailsPanel = new JPanel();
    private AlignedFlowLayout detailsLayout = new AlignedFlowLayout();
    private JPanel buttonRow = new JPanel();
    private JPanel centerPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout buttonRowLayout = new BorderLayout();
    private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    /**
     * Builds the widgets, centers on the frame and passes the Okay button to
     * UiUtils.bindDialogButtons in both button positions; an exception from these steps is printed
     * and construction still completes.
     */
    public SignOnProblemDialog(final Frame frame, final String title, final boolean modal)
    {
        super(frame, title, modal);
        try
        {
            this.initComponents();
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(this.getRootPane(), this.okButton, this.okButton);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public SignOnProblemDialog()
    {
        this(null, "", false);
    }

    /**
     * Always modal and titled Sign On Problem. The contact labels swap their placeholder texts for
     * the primary account's fields, so primary must not be null.
     */
    public SignOnProblemDialog(final Frame frame, final Account primary, final Account attempt)
    {
        this(frame, "Sign On Problem", true);

        this.nameLabel.setText(new StringBuffer("Name: ").append(primary.getName()).toString());
        this.emailLabel.setText(new StringBuffer("EMail: ").append(primary.getEmail()).toString());
        this.phoneLabel.setText(new StringBuffer("Phone: ").append(primary.getPhone()).toString());
    }

    /**
     * The texts set here are placeholders. The error label and solutions pane are overwritten when
     * the caller invokes showWrongPasswordMessage or showNotRegisteredMessage.
     */
    private void initComponents() throws Exception
    {
        this.setResizable(false);
        this.setSize(new Dimension(346, 264));
        this.mainPanel.setLayout(this.mainLayout);
        this.titleLabel.setText("Problem Signing On:");
        this.helpLabel.setText("For help, contact the account administrator.");
        this.nameLabel.setText("Name:");
        this.emailLabel.setText("eMail:");
        this.phoneLabel.setText("Phone:");
        this.okButton.setFocusPainted(false);
        this.okButton.setText("Okay");
        this.okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                SignOnProblemDialog.this.onOkay(e);
            }
        });
        this.errorLabel.setForeground(Color.red);
        this.errorLabel.setText("Your password is incorrect.");
        this.solutionsPane.setFont(new Font("SansSerif", Font.PLAIN, 12));
        // Non-opaque and read-only, so the multi-line pane reads like a label on the dialog
        // background.
        this.solutionsPane.setOpaque(false);
        this.solutionsPane.setEditable(false);
        this.solutionsPane.setText("solutions here...");
        this.messagePanel.setLayout(this.messageLayout);
        this.detailsPanel.setLayout(this.detailsLayout);
        this.buttonRow.setLayout(this.buttonRowLayout);
        this.centerPanel.setLayout(this.centerLayout);
        // A fixed preferred size keeps the message column's width and height from following the
        // length of its text.
        this.messagePanel.setPreferredSize(new Dimension(147, 140));
        this.mainPanel.setBorder(this.panelBorder);
        this.getContentPane().add(this.mainPanel);
        this.messagePanel.add(this.titleLabel);
        this.messagePanel.add(this.errorLabel);
        this.messagePanel.add(this.solutionsPane);
        this.detailsPanel.add(this.helpLabel);
        this.detailsPanel.add(this.nameLabel);
        this.detailsPanel.add(this.emailLabel);
        this.detailsPanel.add(this.phoneLabel);
        this.centerPanel.add(this.messagePanel);
        this.centerPanel.add(this.detailsPanel);
        this.mainPanel.add(this.centerPanel, BorderLayout.CENTER);
        this.mainPanel.add(this.buttonRow, BorderLayout.SOUTH);
        // EAST in the BorderLayout pins the single button to the right edge.
        this.buttonRow.add(this.okButton, BorderLayout.EAST);
    }

    /**
     * Only hides the dialog; the caller decides what happens next.
     */
    private void onOkay(final ActionEvent e)
    {
        this.setVisible(false);
    }

    /**
     * Overwrites the error line and the suggestions in the pane, one suggestion per line of text.
     */
    public void showWrongPasswordMessage()
    {
        this.errorLabel.setText("Your password is incorrect.");
        this.solutionsPane.setText("Try re-entering your password.\nTry signing on as an \"Unregistered User or Group.\"\nTry contacting the account administrator.");
    }

    public void showNotRegisteredMessage()
    {
        this.errorLabel.setText("You are not registered in this account.");
        this.solutionsPane.setText("Try re-entering your user or group name.\nTry signing on as an \"Unregistered User or Group.\"\nTry contacting the account administrator.");
    }

    /**
     * Changes only the label; the button still just hides the dialog, and the retry itself happens
     * in the sign-on form.
     */
    public void showTryAgain()
    {
        this.okButton.setText("Try Again");
    }

}
