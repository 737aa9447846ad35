/*
 * Modal confirmation dialog for getting a file copy from the online account. It shows the file
 * name and account read-only and offers a checkout checkbox. The caller builds it with the
 * three-argument constructor and sets up the checkbox with disableCheckout, resetCheckout,
 * setCheckoutEnabled or showNote. The caller then calls showDialog, which returns true only if the
 * Get button closed the dialog. Afterwards getCheckoutChoice reports the checkbox as a
 * FileOperation code, and isCheckoutAllowed reports whether the override was pressed.
 */
package app.filemanager;

import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Dialog presented when a file copy is to be transferred from the online
 * account to this computer.
 */
public class GetFileDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	//the owner frame
    private Frame owner; 

    //create GUI components
    private JPanel mainPanel = new JPanel();
    private WrappedTextArea noteArea = new WrappedTextArea();
    private JButton cancelButton = new JButton();
    private JButton getButton = new JButton();
    private AntialiasedCheckBox checkoutCheckBox = new AntialiasedCheckBox();
    /**
     * Only onGet sets this. showDialog clears it before showing the dialog and returns it after
     * the dialog closes.
     */
    private boolean confirmed = false;
    private TypingLabel onlineFileLabel = new TypingLabel();
    private JTextField onlineFileField = new JTextField();
    private TypingLabel accountLabel = new TypingLabel();
    private JTextField accountField = new JTextField();
    private JButton overrideButton = new JButton();

    //we assume the checkout is allowed unless its set otherwise by the GUI 
    private boolean checkoutAllowed = true;

    //laying out the bottom panel
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();

    //laying out the center panel
    private JPanel centerPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel fileRow = new JPanel();
    private JPanel accountRow = new JPanel();
    private JPanel checkoutRow = new JPanel();
    private JPanel noteRow = new JPanel();
    private WrappedTextArea checkoutNoteArea = new WrappedTextArea();

    //laying out the note panel
    private JPanel checkoutPanel = new JPanel();
    private BorderLayout checkoutLayout = new BorderLayout();
    /**
     * A lowered bevel on the outside, with 5 pixels of empty padding inside it.
     */
    private Border checkoutBorder = BorderFactory.createCompoundBorder(
    BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white,
        Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),
        BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private com.gui.swing.layout.ColumnLayout fileRowLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout accountRowLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout checkoutRowLayout = new com.gui.swing.layout.ColumnLayout();
    private BorderLayout noteRowLayout = new BorderLayout();
    private BorderLayout mainLayout = new BorderLayout();
    private Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    public GetFileDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);

        // Any exception from building, centering or binding is only printed. The constructor still
        // completes, and the dialog may be partly built.
        try {
            buildUi();

            //center the dialog on the parent frame
            app.license.UiUtils.centerDialogOnFrame(parent, this);

            //bind the get file and cancel buttons to enter and esc
            app.license.UiUtils.bindDialogButtons(this.getRootPane(), getButton, cancelButton);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives a non-modal dialog with no parent and an empty title, so showDialog returns at once
     * with false.
     */
    public GetFileDialog() {
        this(null, "", false);
    }

    /**
     * This is the normal constructor. It is always modal, so showDialog waits for the user. owner
     * is only set here, so with the other constructors the override warning has no parent frame.
     */
    public GetFileDialog(Frame parent, String onlineFileName, String onlineAcct) {
        this(parent, "Transfer a file copy from the online account to this computer.",
             true);

        //store a reference to the parent
        owner = parent;

        //store the online file name and account
        onlineFileField.setText(onlineFileName);
        // Both fields are non-editable (see buildUi), so these texts are display-only.
        accountField.setText(onlineAcct);

        //disable the override button for now
        overrideButton.setEnabled(false);

        //collapse the checkout panel
        checkoutPanel.setVisible(false);
    }

    /**
     * The size is fixed at 457x325 and cannot be resized, so the rows must fit that area. Font
     * style 0 is Font.PLAIN and 1 is Font.BOLD.
     */
    private void buildUi() throws Exception {
        this.setSize(new Dimension(457, 325));
        this.setResizable(false);

        accountField.setEditable(false);
        onlineFileField.setEditable(false);
        onlineFileLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        onlineFileLabel.setPreferredSize(new Dimension(100, 15));
        onlineFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        onlineFileLabel.setText("Online File: ");
        accountLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        accountLabel.setPreferredSize(new Dimension(100, 15));
        accountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountLabel.setText("From Account: ");
        // The showNote message is shown bold, red and read-only, with no border or background, so
        // it reads as a warning inside the bevelled box.
        noteArea.setFont(new java.awt.Font("Dialog", 1, 12));
        noteArea.setText("Note:");
        mainPanel.setLayout(mainLayout);
        noteArea.setForeground(Color.red);
        noteArea.setBorder(null);
        noteArea.setOpaque(false);
        noteArea.setEditable(false);
        noteArea.setMargin(new Insets(5, 5, 5, 5));
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onCancel(e);
                }});
        getButton.setFont(new java.awt.Font("Dialog", 0, 11));
        getButton.setForeground(Color.red);
        getButton.setFocusPainted(false);
        getButton.setText("Get from Online Account");
        getButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onGet(e);
                }});
        checkoutCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
        checkoutCheckBox.setFocusPainted(false);
        checkoutCheckBox.setText("Checkout for editing.   ");
        overrideButton.setFont(new java.awt.Font("Dialog", 0, 10));
        overrideButton.setFocusPainted(false);
        overrideButton.setText("Override Checkout Block");
        overrideButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onOverride(e);
                }});
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
        // The checkout explanation starts greyed out. Only setCheckoutEnabled enables it, and
        // disableCheckout and resetCheckout grey it out again.
        checkoutNoteArea.setEnabled(false);
        checkoutNoteArea.setFont(new java.awt.Font("Dialog", 0, 10));
        checkoutNoteArea.setOpaque(false);
        checkoutNoteArea.setMargin(new Insets(0, 30, 0, 0));
        checkoutNoteArea.setText("In order to edit a file it must be checked out.  While the file is checked out, it cannot be checked out by anyone else.");
        checkoutNoteArea.setLineWrap(true);
        checkoutNoteArea.setWrapStyleWord(true);
        checkoutPanel.setLayout(checkoutLayout);
        checkoutPanel.setBorder(checkoutBorder);
        fileRow.setLayout(fileRowLayout);
        accountRow.setLayout(accountRowLayout);
        checkoutRow.setLayout(checkoutRowLayout);
        // Puts 15 pixels between the stacked rows of the center column.
        centerLayout.setVgap(15);
        noteRow.setLayout(noteRowLayout);
        centerPanel.setBorder(emptyBorder);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        buttonPanel.add(getButton, null);
        buttonPanel.add(cancelButton, null);
        centerPanel.add(fileRow, null);
        centerPanel.add(accountRow, null);
        centerPanel.add(checkoutRow, null);
        centerPanel.add(noteRow, null);
        // The column runs top to bottom: file, account, checkbox with override button, checkout
        // explanation, then the bevelled note box.
        centerPanel.add(checkoutPanel, null);
        checkoutRow.add(checkoutCheckBox, null);
        checkoutRow.add(overrideButton, null);
        accountRow.add(accountLabel, null);
        accountRow.add(accountField, null);
        fileRow.add(onlineFileLabel, null);
        fileRow.add(onlineFileField, null);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        // The showNote text goes into checkoutPanel, the bevelled box. The fixed checkout
        // explanation lives in noteRow instead.
        checkoutPanel.add(noteArea, BorderLayout.CENTER);
        noteRow.add(checkoutNoteArea, BorderLayout.CENTER);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Expands the note box, which the main constructor collapsed, and replaces its text. The color
     * is set to red again on each call.
     */
    public void showNote(String note) {
        //expand the panel if it has been collapsed
        checkoutPanel.setVisible(true);

        noteArea.setText(note);
        noteArea.setForeground(Color.red);
    }

    /**
     * Clears and disables the checkbox and greys out its explanation, so getCheckoutChoice then
     * returns DISABLED. resetCheckout reaches the same end state.
     */
    public void disableCheckout() {
        checkoutCheckBox.setSelected(false);
        checkoutCheckBox.setEnabled(false);
        checkoutNoteArea.setEnabled(false);
    }

    /**
     * Leaves the box disabled and unticked with its explanation greyed out, so getCheckoutChoice
     * returns DISABLED.
     */
    public void resetCheckout() {
        checkoutCheckBox.setEnabled(false);
        checkoutCheckBox.setSelected(false);
        checkoutNoteArea.setEnabled(false);
    }

    /**
     * Enables the box and the explanation and pre-ticks the box from state. Unless the user
     * changes it, getCheckoutChoice then gives SELECTED for true and UNSELECTED for false.
     */
    public void setCheckoutEnabled(boolean state) {
        checkoutCheckBox.setEnabled(true);
        checkoutCheckBox.setSelected(state);
        checkoutNoteArea.setEnabled(true);
    }

    /**
     * confirmed must be set before hiding. Hiding lets the blocked setVisible(true) in showDialog
     * return, and showDialog reads confirmed immediately after.
     */
    void onGet(ActionEvent e) {
        confirmed = true;

        setVisible(false);
    }

    /**
     * Hides without touching confirmed, so showDialog returns false.
     */
    void onCancel(ActionEvent e) {
        setVisible(false);
    }

    /**
     * The warning is modal and must be dismissed before the checkbox changes. After the override
     * the box is ticked and enabled, so getCheckoutChoice returns SELECTED (2) and
     * isCheckoutAllowed returns false.
     */
    void onOverride(ActionEvent e) {
        JOptionPane.showMessageDialog(owner,
                                      "This will force the file to be checked in by the other user and checked out by you.",
                                      "Warning", JOptionPane.WARNING_MESSAGE);
        checkoutCheckBox.setSelected(true);
        checkoutCheckBox.setEnabled(true);
        checkoutAllowed = false;
    }

    /**
     * Starts true and becomes false only in onOverride. Nothing here sets it back, so it stays
     * false for this dialog after an override.
     */
    public boolean isCheckoutAllowed() {
        return checkoutAllowed;
    }

    /**
     * The enabled state is checked before the tick. A box that is ticked but disabled still gives
     * DISABLED (0); an enabled box gives SELECTED (2) or UNSELECTED (1).
     */
    public int getCheckoutChoice() {
        if (!checkoutCheckBox.isEnabled()) {
            return FileOperation.DISABLED;
        } else {
            if (checkoutCheckBox.isSelected())
                return FileOperation.SELECTED;
            else
                return FileOperation.UNSELECTED;
        }
    }

    /**
     * confirmed is reset before each showing, so only a get in this showing counts.
     */
    public boolean showDialog() {
        // With the modal constructor, setVisible blocks until onGet or onCancel hides the dialog.
        // Closing the window also only hides it, since a JDialog hides on close by default, and
        // that leaves confirmed false.
        confirmed = false;
        setVisible(true); //if its been canceled, this will return
        //will just return false in this case, no need for further checks
        return confirmed;
    }

}
