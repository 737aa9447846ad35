/*
 * Modal yes-or-no prompt shown before a page tab is removed. showRemovePrompt puts the count into
 * the message, clears confirmed and shows the dialog. Remove sets confirmed and hides the dialog,
 * while Cancel clears it and hides the dialog, and the method returns confirmed as it stands once
 * setVisible returns. The "Don't ask again." check box is only read back through isDontAskAgain(),
 * so the caller decides whether to prompt next time.
 */
package py3d.productionSheet;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import com.gui.swing.layout.ColumnLayout;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.PlatformHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This class prompts the user for the removal of the currently selected
 * page tab.  It also provides a toggle to stop the user from being
 * prompted in the future when removing page tabs.
 */
public class RemovePageTabDialog extends JDialog
{
    /**
     * Set true only by Remove; set false before each showing and by Cancel. Closing the window changes neither.
     */
    private boolean confirmed = false;
    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel bottomPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout bottomLayout = new BorderLayout();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private AntialiasedButton removeButton = new AntialiasedButton();
    private JPanel labelPanel = new JPanel();
    private AlignedFlowLayout flowLayout = new AlignedFlowLayout();
    private TypingLabel messageLabel = new TypingLabel();
    private ColumnLayout labelLayout = new ColumnLayout();
    private Border centerBorder = BorderFactory.createEmptyBorder(0,5,0,5);
    private AntialiasedCheckBox dontAskCheckBox = new AntialiasedCheckBox();


    /**
     * Any exception raised while building the layout is printed and swallowed, so construction
     * itself does not throw.
     */
    public RemovePageTabDialog(Frame aFrame, String aTitle, boolean modal)
    {
        super(aFrame, aTitle, modal);

        try
        {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public RemovePageTabDialog()
    {
        this(new Frame(), "NewPageTabCount", false);
    }


    /**
     * Chains to the modal constructor and fixes the size at 375 by 125. It colours the main panel
     * with the host's base colour and the button strip with its dark colour, then the host
     * positions the dialog.
     */
    public RemovePageTabDialog(PlatformHelper host)
    {
        this(host.getFrame(), "Remove Page Tab", true);
        this.setResizable(false);
        this.setSize(new Dimension(375, 125));
        mainPanel.setBackground(host.getBaseColor());
        bottomPanel.setBackground(host.getDarkColor());
        host.positionDialog(this);
        UiUtils.bindDialogButtons(getRootPane(), removeButton, cancelButton);
   }


    /**
     * The message label sits in a column inside a centred flow panel, and the bevelled bottom
     * strip holds the check box on the west and Remove then Cancel on the east.
     */
    private void initComponents() throws Exception
    {
        // Declarations:
        mainPanel.setLayout(mainLayout);
        bottomPanel.setLayout(bottomLayout);

        cancelButton.setPreferredSize(new Dimension(100, 23));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        removeButton.setPreferredSize(new Dimension(100, 23));
        removeButton.setFocusPainted(false);
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onRemove(e);
            }
        });

        centerPanel.setLayout(flowLayout);
        // Placeholder text that showRemovePrompt replaces with the real count before every
        // showing.
        messageLabel.setText("Okay to remove the page tab at count      ?");
        flowLayout.setAlignment(FlowLayout.CENTER);
        labelPanel.setLayout(labelLayout);
        centerPanel.setBorder(centerBorder);
        centerPanel.setOpaque(false);

        bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        buttonPanel.setOpaque(false);
        labelPanel.setOpaque(false);
        dontAskCheckBox.setOpaque(false);
        dontAskCheckBox.setFocusPainted(false);
        dontAskCheckBox.setText("Don't ask again.");

        // Adjustments:
        getContentPane().add(mainPanel);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(labelPanel);
        labelPanel.add(messageLabel);
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.add(removeButton);
        buttonPanel.add(cancelButton);
        bottomPanel.add(dontAskCheckBox, BorderLayout.WEST);
    }


    public boolean isConfirmed()
    {
        return confirmed;
    }


    public boolean isDontAskAgain()
    {
        // The check box keeps its state between showings because nothing in this dialog clears it.
        return dontAskCheckBox.isSelected();
    }


    /**
     * For example, a value of 24 shows "Okay to remove page tab at count 24?   ". The method
     * returns true after Remove and false after Cancel or after the window is closed, because
     * confirmed is cleared first.
     */
    public boolean showRemovePrompt(int value)
    {
        messageLabel.setText("Okay to remove page tab at count "
            + value + "?   ");
        confirmed = false;
        setVisible(true);

        return confirmed;
    }


    private void onRemove(ActionEvent e)
    {
        confirmed = true;
        setVisible(false);
    }


    private void onCancel(ActionEvent e)
    {
        confirmed = false;
        setVisible(false);
    }
}
