/*
 * Modal dialog that confirms sending a local file copy to the online account. It collects a
 * required description and a keep-checked-out choice. When the account has guests, it also
 * collects per-guest visibility through a GuestTableModel table. The four-argument constructor
 * reads the site list from the task manager's account prefs and builds that table. The caller then
 * sets the checkbox and calls showDialog, which returns true only if Send closed the dialog. Send
 * stays disabled until the description has text. Afterwards getDescription, getCheckoutChoice,
 * isGuestsSelected and getSelectedFile return what the user chose.
 */
package app.filemanager;

import app.ftp.TaskManager;
import app.settings.Account;
import app.settings.SiteList;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Dialog presented when a file copy is to be sent to the online account.
 */
public class SendFileDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Only onSend sets this. showDialog clears it before each showing and returns it afterwards,
     * and wasSent reads the same flag.
     */
    private boolean sent = false;
    /**
     * Only the four-argument constructor creates the table model. getSelectedFile and
     * isGuestsSelected depend on it, so they need that constructor.
     */
    private GuestTableModel tableModel;
    private SiteList siteList;
    /**
     * The local file name given to the four-argument constructor. It stays null with the other
     * constructors.
     */
    private String fileName;

    private JPanel mainPanel = new JPanel();
    private WrappedTextArea noteArea = new WrappedTextArea();

    private TypingLabel fileNameLabel = new TypingLabel();
    private JTextField fileNameField = new JTextField();
    private TypingLabel descriptionLabel = new TypingLabel();
    private JTextField descriptionField = new JTextField();
    private JButton cancelButton = new JButton();
    private JButton sendButton = new JButton();
    private AntialiasedCheckBox keepCheckedOutBox = new AntialiasedCheckBox();
    private WrappedTextArea checkoutNoteArea = new WrappedTextArea();

    //laying out the bottom panel
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();

    //laying out the top panel
    private JPanel northPanel = new JPanel();
    private JPanel noteHolder = new JPanel();
    private BorderLayout northLayout = new BorderLayout();
    private BorderLayout noteLayout = new BorderLayout();
    private Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    private Border compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.
            LOWERED, Color.white, Color.white, new Color(109, 109, 110),
    new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5, 5, 5, 5));

    //laying out the center panel
    private JPanel centerPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout guestLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel fileRow = new JPanel();
    private JPanel descriptionRow = new JPanel();
    private JPanel checkoutRow = new JPanel();
    private JPanel guestPanel = new JPanel();
    private com.gui.swing.layout.ColumnLayout fileRowLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout descriptionRowLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout checkoutRowLayout = new com.gui.swing.layout.ColumnLayout();
    private WrappedTextArea guestNoteArea = new WrappedTextArea();
    private BorderLayout centerLayout = new BorderLayout();
    private Border guestBorder = BorderFactory.createEmptyBorder(10,10,10,10);
    private BorderLayout guestPanelLayout = new BorderLayout();
    private JPanel spacerPanel = new JPanel();

    //setup the guest table
    private JScrollPane guestScroll = new JScrollPane();
    private JTable guestTableView = new JTable();
    private JPanel guestTablePanel = new JPanel();
    private BorderLayout guestTableLayout = new BorderLayout();

    /**
     * pack lays out the components first. setSize then replaces the packed size with a fixed
     * 600x475. Any exception from building, centering or binding is only printed, so the dialog
     * may be partly built.
     */
    public SendFileDialog( Frame parent, String title, boolean modal) {
        super(parent, title, modal);

        try {
            buildUi();
            pack();
            setSize(new Dimension(600, 475));

            //center the dialog on the parent frame
            app.license.UiUtils.centerDialogOnFrame(parent, this);

            //bind the ok and cancel buttons to enter and esc
            app.license.UiUtils.bindDialogButtons(this.getRootPane(), sendButton, cancelButton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives a non-modal dialog with no parent, title or table model, so showDialog returns at once
     * with false.
     */
    public SendFileDialog() {
        this(null, "", false);
    }

    public SendFileDialog(Frame parent, TaskManager man,
                          Account accountModel, String localFileName) {

        this(parent, "Send a file copy to the online account.", true);

        //show the local file name
        fileNameField.setText(localFileName);

        // Kept separately for getFileName, since the text field only displays the name.
        fileName = localFileName;

        //store the fileModel
        siteList = man.getAccountPrefs().getSiteList();

        //collapse the guest panel if its not needed
        guestPanel.setVisible( accountModel.hasGuests() );

        //create the table model
        tableModel = new GuestTableModel( parent, siteList, localFileName);
        // setModel must come before the width loop. The table rebuilds its columns from the new
        // model, so each column index x gets its width from tableModel.getColumnWidth(x).
        guestTableView.setModel(tableModel);

        //set up table
        for (int x = 0; x < tableModel.getColumnCount(); x++)
            guestTableView.getColumnModel().getColumn(x).setPreferredWidth(tableModel.
                    getColumnWidth(x));
    }

    /**
     * Sizes are set here, but the constructor later forces the window to 600x475 and it cannot be
     * resized. Font style 0 is Font.PLAIN.
     */
    private void buildUi() throws Exception {
        mainPanel.setLayout(centerLayout);
        noteArea.setFont(new java.awt.Font("Dialog", 0, 12));
        noteArea.setOpaque(false);
        noteArea.setEditable(false);
        noteArea.setText("This is the first time the requested file will be uploaded.  Enter a file description that will appear to users who may be downloading the file.");
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);

        fileNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        fileNameLabel.setPreferredSize(new Dimension(75, 15));
        fileNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileNameLabel.setText("File Name: ");
        descriptionLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        descriptionLabel.setPreferredSize(new Dimension(75, 15));
        descriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        descriptionLabel.setText("Description: ");

        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });

        // Send starts disabled. Only updateSendButton enables it, after the description gets text
        // by typing.
        sendButton.setEnabled(false);
        sendButton.setFont(new java.awt.Font("Dialog", 0, 11));
        sendButton.setForeground(Color.red);
        sendButton.setText("Send to Online Account");
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSend(e);
            }
        });

        this.setResizable(false);

        fileNameField.setEnabled(true);
        // The height cap is Integer.MAX_VALUE, so only the width is limited, to 200 pixels.
        fileNameField.setMaximumSize(new Dimension(200, 2147483647));
        fileNameField.setPreferredSize(new Dimension(200, 20));
        fileNameField.setEditable(false);
        // Only keyboard typing re-checks the send button, once the typed edit is applied. Text set
        // with setText does not trigger it.
        descriptionField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(final KeyEvent e) {
                // The check is deferred with invokeLater because keyTyped fires before the
                // character reaches the field. For example, typing "a" into an empty field makes
                // the deferred check see length 1 and enable Send.
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateSendButton(e);
                    }
                });
            }
        });
        keepCheckedOutBox.setFont(new java.awt.Font("Dialog", 0, 11));
        keepCheckedOutBox.setText("Keep Checked Out   ");
        checkoutNoteArea.setFont(new java.awt.Font("Dialog", 0, 10));
        checkoutNoteArea.setOpaque(false);
        checkoutNoteArea.setEditable(false);
        checkoutNoteArea.setText("In order to edit a file it must be checked out.  While the file is checked out, it cannot be checked out by anyone else.");
        checkoutNoteArea.setLineWrap(true);
        checkoutNoteArea.setWrapStyleWord(true);

        southPanel.setLayout(southLayout);
        northPanel.setLayout(northLayout);
        noteHolder.setLayout(noteLayout);
        northPanel.setBorder(emptyBorder);
        noteHolder.setBackground(Color.lightGray);
        noteHolder.setBorder(compoundBorder);
        centerPanel.setLayout(guestLayout);
        fileRow.setLayout(fileRowLayout);
        descriptionRow.setLayout(descriptionRowLayout);
        checkoutRow.setLayout(checkoutRowLayout);
        guestNoteArea.setFont(new java.awt.Font("Dialog", 0, 11));
        guestNoteArea.setForeground(Color.black);
        guestNoteArea.setOpaque(false);
        guestNoteArea.setEditable(false);
        guestNoteArea.setMargin(new Insets(5, 5, 5, 5));
        guestNoteArea.setText("The following Users (or Groups) are registered guests in this account.  Select which guests you want to be able to see this file.");
        guestNoteArea.setLineWrap(true);
        guestNoteArea.setWrapStyleWord(true);
        guestPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        guestPanel.setLayout(guestPanelLayout);
        guestLayout.setAlignment(1);
        guestLayout.setVgap(15);
        centerPanel.setBorder(guestBorder);
        guestTablePanel.setLayout(guestTableLayout);
        // Only the 150-pixel height matters here. It gives the guest table a usable scroll area,
        // and the layout decides the width.
        guestTablePanel.setPreferredSize(new Dimension(10, 150));
        southPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.add(sendButton, null);
        buttonPanel.add(cancelButton, null);
        northPanel.add(noteHolder, BorderLayout.SOUTH);
        noteHolder.add(noteArea, BorderLayout.CENTER);
        centerPanel.add(fileRow, null);
        centerPanel.add(descriptionRow, null);
        centerPanel.add(checkoutRow, null);
        centerPanel.add(guestPanel, null);
        checkoutRow.add(keepCheckedOutBox, null);
        checkoutRow.add(checkoutNoteArea, null);
        descriptionRow.add(descriptionLabel, null);
        descriptionRow.add(descriptionField, null);
        fileRow.add(fileNameLabel, null);
        fileRow.add(fileNameField, null);
        fileRow.add(spacerPanel, null);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        guestScroll.getViewport().add(guestTableView, null);
        guestTablePanel.add(guestScroll, BorderLayout.CENTER);
        guestPanel.add(guestTablePanel, BorderLayout.CENTER);
        // The guest explanation sits above the scrollable table in the guest panel. The
        // constructor hides the whole panel when the account has no guests.
        guestPanel.add(guestNoteArea, BorderLayout.NORTH);
    }

            //focus the description field when the dialog opens
    protected void processWindowEvent(WindowEvent e) {
        // The superclass runs first, so normal window handling and listeners still run.
        // WINDOW_OPENED fires only the first time a window is shown, so a later showDialog on the
        // same dialog does not move focus here again.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_OPENED) {
            descriptionField.requestFocus();
        }
    }

    /**
     * Hides without setting sent, so showDialog returns false.
     */
    private void onCancel(ActionEvent e) {
        setVisible(false);
    }

    /**
     * sent must be set before hiding. Hiding lets the blocked setVisible(true) in showDialog
     * return, and showDialog reads sent immediately after.
     */
    private void onSend(ActionEvent e) {
        sent = true;
        setVisible(false);
    }

    public boolean wasSent() {
        return sent;
    }

    /**
     * Returns the raw text without trimming. Send only requires a length above zero, so a
     * description of a single space is accepted.
     */
    public String getDescription() {
        return descriptionField.getText();
    }

    /**
     * The key event is ignored. The button follows the field's current text length alone: more
     * than 0 enables it, and 0 disables it.
     */
    void updateSendButton(KeyEvent e) {
        if (descriptionField.getText().length() > 0)
            sendButton.setEnabled(true);
        else
            sendButton.setEnabled(false);
    }

    /**
     * Clears and disables the checkbox but, unlike disableCheckout, leaves its explanation
     * enabled. getCheckoutChoice then returns DISABLED.
     */
    public void uncheckKeepOut() {
        keepCheckedOutBox.setSelected(false);
        keepCheckedOutBox.setEnabled(false);
    }

    /**
     * The box ends disabled and unticked with its explanation greyed out, so getCheckoutChoice
     * returns DISABLED (0).
     */
    public void disableCheckout() {
        keepCheckedOutBox.setEnabled(false);
        keepCheckedOutBox.setSelected(false);
        checkoutNoteArea.setEnabled(false);
    }

    /**
     * Enables the box and its explanation and pre-ticks the box from state. Unless the user
     * changes it, true gives SELECTED (2) and false gives UNSELECTED (1).
     */
    public void setCheckoutEnabled(boolean state) {
        keepCheckedOutBox.setEnabled(true);
        keepCheckedOutBox.setSelected(state);
        checkoutNoteArea.setEnabled(true);
    }

    /**
     * The enabled state is checked before the tick, so a disabled box reports DISABLED even if it
     * is ticked.
     */
    public int getCheckoutChoice() {
        if (!keepCheckedOutBox.isEnabled()) {
            return FileOperation.DISABLED;
        } else {
            if (keepCheckedOutBox.isSelected())
                return FileOperation.SELECTED;
            else
                return FileOperation.UNSELECTED;
        }
    }

    /**
     * sent is reset before each showing, so only a send in this showing counts.
     */
    public boolean showDialog() {
        // With the modal constructor, setVisible blocks until onSend or onCancel hides the dialog.
        // Closing the window also only hides it, by the JDialog default, and that leaves sent
        // false.
        sent = false;
        setVisible(true); //if its been canceled, this will return
        //will just return false in this case, no need for further checks
        return sent;
    }

    /**
     * Returns the SiteList built by the table model's getChangedGuests, so it needs the
     * four-argument constructor.
     */
    public SiteList getSelectedFile() {
        return tableModel.getChangedGuests();
    }

    /**
     * Reports the table model's isModified flag, which is not a count of selected rows.
     */
    public boolean isGuestsSelected() {
        return tableModel.isModified();
    }

    /**
     * The local name passed to the four-argument constructor. It is null with the other
     * constructors.
     */
    public String getFileName() {
        return fileName;
    }

}
