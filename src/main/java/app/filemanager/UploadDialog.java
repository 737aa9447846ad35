/*
 * Confirms the upload of one local file to an online account and records the user's choice about
 * keeping the file checked out. The file/account constructor builds a modal dialog with read-only
 * fields and with the override button and notes pane disabled. Callers set the notes, the checkbox
 * state and whether send is enabled before calling showDialog. showDialog blocks until onSend or
 * onCancel hides the dialog and returns whether send was pressed. getCheckoutChoice and
 * isCheckoutBlocked then report the checkbox state and whether the override was used.
 */
package app.filemanager;

import app.license.UiUtils;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class UploadDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the file/account constructor and used as the owner of the override warning; with
     * the other constructors it stays null.
     */
    private Frame           parentFrame;

    private JPanel          mainPanel = new JPanel();
    private AntialiasedCheckBox keepCheckoutBox = new AntialiasedCheckBox();
    private TypingLabel     blockNote = new TypingLabel();
    private JButton         sendButton = new JButton();
    private JButton         cancelButton = new JButton();
    /**
     * Only onSend sets this to true; showDialog clears it before each showing.
     */
    private boolean         sent = false;

    private JTextPane       notesPane = new JTextPane();
    private TypingLabel     uploadLabel = new TypingLabel();
    private JTextField      fileField   = new JTextField();
    private TypingLabel     toAccountLabel = new TypingLabel();
    private JTextField      accountField  = new JTextField();

    private JButton         overrideButton = new JButton();
    /**
     * Starts true and only onOverride clears it; nothing here sets it back, so one override lasts
     * for the life of the dialog.
     */
    private boolean         checkoutBlocked = true;

    private Border          notesBorder;
    private JPanel          southPanel = new JPanel();
    private JPanel          buttonPanel = new JPanel();
    private BorderLayout    southLayout = new BorderLayout();
    private JPanel          centerPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout     centerLayout = new com.gui.swing.layout.AlignedFlowLayout();

    private JPanel          uploadRowPanel = new JPanel();
    private JPanel          accountRowPanel = new JPanel();
    private JPanel          checkoutPanel = new JPanel();
    private JPanel          blockNotePanel = new JPanel();
    private JPanel          notesPanel = new JPanel();

    private com.gui.swing.layout.ColumnLayout   uploadRowLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout   accountRowLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout   checkoutLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout   blockNoteLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout   notesLayout = new com.gui.swing.layout.ColumnLayout();
    private BorderLayout    mainLayout = new BorderLayout();

    private JPanel          optionsPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout     optionsLayout = new com.gui.swing.layout.AlignedFlowLayout();

    public UploadDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        // Any exception from building or placing the components is printed and swallowed, so a
        // partly built dialog can still be returned.
        try
        {
            initComponents();
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(getRootPane(), sendButton, cancelButton);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public UploadDialog()
    {
        // No owner, an empty title and not modal; parentFrame stays null in this case.
        this(null, "", false);
    }

    public UploadDialog(Frame frame, String fileName, String accountName)
    {
        // The chained constructor passes frame only to super, so parentFrame has to be assigned
        // here for onOverride to use.
        this(frame, "Transfer a file from this computer to the online account.", true);

        parentFrame = frame;
        fileField.setText(fileName);
        accountField.setText(accountName);
        // The override button and the notes pane start disabled.
        overrideButton.setEnabled(false);
        notesPane.setEnabled(false);
    }

    private void initComponents() throws Exception
    {
        setResizable(false);
        this.setSize(new Dimension(434, 271));
        // A lowered bevel with white highlights and grey shadows, with 3 pixels of empty padding
        // inside it to keep the text off the edge.
        notesBorder = BorderFactory.createCompoundBorder(
                    BorderFactory.createBevelBorder(
                        BevelBorder.LOWERED, 
                        Color.white, Color.white, 
                        new Color(124, 124, 124), 
                        new Color(178, 178, 178)),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3));
        mainPanel.setLayout(mainLayout);

        keepCheckoutBox.setFont(new java.awt.Font("Dialog", 0, 11));
        keepCheckoutBox.setText("Keep this copy checked out.");
        blockNote.setFont(new java.awt.Font("Dialog", 0, 10));
        blockNote.setText("This blocks other editors from making changes until you have checked it back in.");
        sendButton.setFont(new java.awt.Font("Dialog", 0, 11));
        sendButton.setText("Send to Online Account");
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSend(e);
            }
        });

        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });

        notesPane.setForeground(Color.red);
        notesPane.setBorder(notesBorder);
        // Non-opaque so the pane shows its parent's background instead of painting its own.
        notesPane.setOpaque(false);
        notesPane.setText("Notes:");
        uploadLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        uploadLabel.setPreferredSize(new java.awt.Dimension(75, 15));
        uploadLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        uploadLabel.setText("Upload File: ");
        toAccountLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        toAccountLabel.setPreferredSize(new Dimension(75, 15));
        toAccountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        toAccountLabel.setText("To Account: ");
        fileField.setFont(new java.awt.Font("Dialog", 0, 11));
        fileField.setEditable(false);
        accountField.setFont(new java.awt.Font("Dialog", 0, 11));
        accountField.setEditable(false);
        overrideButton.setFont(new java.awt.Font("Dialog", 0, 10));
        overrideButton.setText("Override Checkout Block");
        overrideButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOverride(e);
            }
        });
        southPanel.setLayout(southLayout);

        centerPanel.setLayout(centerLayout);
        uploadRowPanel.setLayout(uploadRowLayout);
        accountRowPanel.setLayout(accountRowLayout);
        checkoutPanel.setLayout(checkoutLayout);
        blockNotePanel.setLayout(blockNoteLayout);
        notesPanel.setLayout(notesLayout);
        // Puts 15 pixels between the rows stacked in the center panel.
        centerLayout.setVgap(15);
        optionsPanel.setLayout(optionsLayout);
        optionsPanel.setBorder(BorderFactory.createEtchedBorder());
        // The center panel stacks the upload row, the account row, an etched options panel and the
        // notes row. The options panel holds the checkbox with the override button, then the block
        // note. The south panel puts send and then cancel at its east edge.
        this.getContentPane().add(mainPanel);
        buttonPanel.add(sendButton);
        buttonPanel.add(cancelButton);
        notesPanel.add(notesPane);
        centerPanel.add(uploadRowPanel);
        centerPanel.add(accountRowPanel);
        centerPanel.add(optionsPanel);
        centerPanel.add(notesPanel);
        optionsPanel.add(checkoutPanel);
        optionsPanel.add(blockNotePanel);
        blockNotePanel.add(blockNote);
        checkoutPanel.add(keepCheckoutBox);
        checkoutPanel.add(overrideButton);
        accountRowPanel.add(toAccountLabel);
        accountRowPanel.add(accountField);
        uploadRowPanel.add(uploadLabel);
        uploadRowPanel.add(fileField);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Replaces the "Notes:" placeholder and sets the text red again.
     */
    public void setNotes(String notes) 
    {
        notesPane.setText(notes);
        notesPane.setForeground(Color.red);
    }

    /**
     * Clears the box and then disables it, leaving the block note enabled; getCheckoutChoice then
     * returns DISABLED.
     */
    public void disableKeepCheckout() 
    {
        keepCheckoutBox.setSelected(false);
        keepCheckoutBox.setEnabled(false);
    }

    /**
     * Leaves the box in the same state as disableKeepCheckout, and also greys out the block note
     * that explains it.
     */
    public void lockCheckout() 
    {
        keepCheckoutBox.setEnabled(false);
        keepCheckoutBox.setSelected(false);
        blockNote.setEnabled(false);
    }

    public void disableSend()
    { 
        sendButton.setEnabled(false);
    }

    void onSend(ActionEvent e)
    {
        sent = true;
        this.setVisible(false);
    }

    void onCancel(ActionEvent e)
    {
        this.setVisible(false);
    }

    /**
     * Enables the box before setting it, so this undoes disableKeepCheckout or lockCheckout for
     * the box. The block note that lockCheckout disabled stays disabled.
     */
    public void setKeepCheckout(boolean flag)
    {
        keepCheckoutBox.setEnabled(true);
        keepCheckoutBox.setSelected(flag);
    }

    public void setSendEnabled(boolean flag)
    {
        sendButton.setEnabled(flag);
    }

    /**
     * The warning offers no way to cancel, so once it is dismissed the override always goes ahead.
     * The box becomes enabled and checked, and getCheckoutChoice returns SELECTED unless the user
     * unticks it.
     */
    void onOverride(ActionEvent e)
    {
        JOptionPane.showMessageDialog(parentFrame, 
            "This will force the file to be checked in by the other user " +
            "and checked out by you.", 
            "Warning", 
            JOptionPane.WARNING_MESSAGE);

        keepCheckoutBox.setSelected(true);
        keepCheckoutBox.setEnabled(true);
        checkoutBlocked = false;
    }

    public boolean isCheckoutBlocked()
    {
        return checkoutBlocked;
    }

    /**
     * Gives a three-way result: DISABLED whenever the box is disabled, whatever its checked state,
     * and otherwise SELECTED or UNSELECTED. For example, after lockCheckout it is DISABLED, and
     * after setKeepCheckout(true) it is SELECTED.
     */
    public int getCheckoutChoice() 
    {
        if(keepCheckoutBox.isEnabled() == false) {
            return FileOperation.DISABLED;
        }
        else { 
            if(keepCheckoutBox.isSelected()) {
                return FileOperation.SELECTED;
            }
            else {
                return FileOperation.UNSELECTED;
            }
        }
    }

    public boolean showDialog() 
    {
        // Clears sent first so a dialog shown again never reports an earlier send. With the modal
        // file/account constructor, setVisible returns only after the dialog has been hidden.
        sent = false;
        this.setVisible(true);
        return sent; 
    }

}
