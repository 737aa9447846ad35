/*
 * Asks the user to confirm taking one file off one online account. The file and account names
 * appear in read-only fields above the Remove and Cancel buttons. The file/account constructor
 * makes the dialog modal, so the setVisible call inside showDialog blocks until onRemove or
 * onCancel hides it. showDialog then returns the confirmed flag, which only the remove button
 * sets, so any other way of hiding the dialog yields false.
 */
package app.filemanager;

import app.license.UiUtils;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RemoveFileDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private JPanel       contentPanel   = new JPanel();
    private JButton      cancelButton   = new JButton();
    private JButton      removeButton   = new JButton();
    /**
     * Only onRemove sets this to true; showDialog resets it before each showing.
     */
    private boolean      confirmed      = false;

    private TypingLabel  fileLabel      = new TypingLabel();
    private JTextField   fileField      = new JTextField();
    private TypingLabel  accountLabel   = new TypingLabel();
    private JTextField   accountField   = new JTextField();

    private JPanel          southPanel = new JPanel();
    private JPanel          buttonPanel = new JPanel();
    private BorderLayout    southLayout = new BorderLayout();

    private JPanel          centerPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout     centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel          accountRowPanel = new JPanel();
    private JPanel          fileRowPanel = new JPanel();
    private com.gui.swing.layout.ColumnLayout   fileRowLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout   accountRowLayout = new com.gui.swing.layout.ColumnLayout();
    private BorderLayout    mainLayout = new BorderLayout();

    public RemoveFileDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        // Any exception from building or placing the components is printed and swallowed, so the
        // constructor still returns a dialog, possibly only partly laid out.
        try
        {
            initComponents();
            // Centering and button binding run after initComponents, once the dialog has its 340
            // by 133 size and both buttons have been configured.
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(getRootPane(), removeButton, cancelButton);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public RemoveFileDialog()
    {
        // Chains to the main constructor with no owner, an empty title and modal set to false.
        this(null, "", false);
    }

    /**
        
        This dialog is put up when a remote file has to be removed.

        @param frame The frame used as the parent for this dialog.

        @param fileName The name of the file being removed.

        @param accountName The name of the account the file is removed from.

    */

    public RemoveFileDialog(Frame frame, String fileName, String accountName)
    {
        // Uses a fixed title and modal true; the two fields are filled only after the chained
        // constructor has run initComponents.
        this(frame, "Take a file offline.", true);

        fileField.setText(fileName);
        accountField.setText(accountName);
    }

    /**
     * Builds a content panel with a center area and a south area. The center holds two row panels,
     * each pairing a right-aligned label of 100 pixels preferred width with its field. The south
     * area has a button panel on its east edge, holding remove and then cancel.
     */
    private void initComponents() throws Exception
    {
        this.setSize(new Dimension(340, 133));
        // Both fields are display only; their text comes from the file/account constructor.
        accountField.setEditable(false);
        fileField.setEditable(false);
        fileLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        fileLabel.setPreferredSize(new Dimension(100, 15));
        fileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileLabel.setText("Remove File: ");
        accountLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        accountLabel.setPreferredSize(new Dimension(100, 15));
        accountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        accountLabel.setText("From Account: ");
        contentPanel.setLayout(mainLayout);
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }

        });
        removeButton.setFont(new java.awt.Font("Dialog", 0, 11));
        // Red text sets the remove button apart from Cancel.
        removeButton.setForeground(Color.red);
        removeButton.setFocusPainted(false);
        removeButton.setText("Remove from Account");
        removeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onRemove(e);
            }

        });
        setResizable(false);
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
        fileRowPanel.setLayout(fileRowLayout);
        accountRowPanel.setLayout(accountRowLayout);
        fileRowPanel.setFont(new java.awt.Font("Default", 0, 11));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        buttonPanel.add(removeButton);
        buttonPanel.add(cancelButton);
        centerPanel.add(fileRowPanel);
        centerPanel.add(accountRowPanel);
        fileRowPanel.add(fileLabel);
        fileRowPanel.add(fileField);
        accountRowPanel.add(accountLabel);
        accountRowPanel.add(accountField);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Always reports true; nothing in this dialog changes the answer.
     */
    public boolean isRemovable() 
    {
        return true;
    }

    void onRemove(ActionEvent e)
    {
        // The flag is set before hiding, because hiding the modal dialog is what lets showDialog
        // resume and read it.
        confirmed = true;
        this.setVisible(false);
    }

    void onCancel(ActionEvent e)
    {
        // Hides without touching confirmed, so showDialog returns the false it set before showing.
        this.setVisible(false);
    }

    public boolean showDialog() 
    {
        // The flag is reset first, so a dialog shown a second time cannot report the earlier
        // confirmation.
        confirmed = false;
        this.setVisible(true);
        return confirmed;
    }

}
