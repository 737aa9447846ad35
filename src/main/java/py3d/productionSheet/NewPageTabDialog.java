/*
 * Modal prompt for the count at which a new page tab is added to a drill. The host constructor
 * stores the drill and binds the Add and Cancel buttons. showDialog() writes the drill's page
 * range into the label, clears the field and enables Add only when the drill's timeline has no
 * note at the entered count. It then shows the dialog until onAdd or onCancel hides it. Each key
 * release in the count field rechecks Add, and the caller reads confirmed, getCount() and the
 * keep-open check box once the dialog is hidden.
 */
package py3d.productionSheet;

import app.license.UiUtils;
import app.layout.DrillDocument;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.IntegerTextField;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This class prompts for the count that will be used for new page tabs.
 * The Add button is disabled while a tab already exists at the entered
 * count.  The dialog contains a status label to indicate the permissible
 * range of values.  It also contains a toggle button to indicate whether
 * the dialog should be kept open.
 *
 * When the dialog is closed confirmed property will be true if the add
 * button was clicked.
 */
public class NewPageTabDialog extends JDialog
{
    /**
     * Supplies the timeline searched by isTabInUse and the page count shown in the range label;
     * only the host constructor sets it.
     */
    private DrillDocument drill;
    /**
     * showDialog() clears it before each showing, onCancel clears it and only onAdd sets it, so
     * showDialog() returns -1 unless Add was clicked.
     */
    private boolean confirmed = false;
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel bottomPanel = new JPanel();
    private JPanel middlePanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout bottomLayout = new BorderLayout();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private AntialiasedButton addButton = new AntialiasedButton();
    private JPanel fieldPanel = new JPanel();
    private AlignedFlowLayout flowLayout = new AlignedFlowLayout();
    private TypingLabel promptLabel = new TypingLabel();
    private IntegerTextField countField = new IntegerTextField();
    private TypingLabel rangeLabel = new TypingLabel();
    private ColumnLayout fieldLayout = new ColumnLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);
    private AntialiasedCheckBox keepOpenCheckBox = new AntialiasedCheckBox();


    /**
     * Any exception raised while building the layout is printed and swallowed, so construction
     * itself does not throw.
     */
    public NewPageTabDialog(Frame aFrame, String aTitle, boolean modal)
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


    /**
     * Uses a fresh owner Frame and a non-modal dialog, and leaves the drill unset.
     */
    public NewPageTabDialog()
    {
        this(new Frame(), "NewPageTabCount", false);
    }


    /**
     * Chains to the modal constructor, then stores the drill and fixes the size at 375 by 125 with
     * the host's base colour before the host positions the dialog; Add is passed to
     * bindDialogButtons first and Cancel second.
     */
    public NewPageTabDialog(PlatformHelper host, DrillDocument drill)
    {
        this(host.getFrame(), "New Page Tab", true);
        this.drill = drill;
        this.setResizable(false);
        contentPanel.setBackground(host.getBaseColor());
        this.setSize(new Dimension(375, 125));
        host.positionDialog(this);
        UiUtils.bindDialogButtons(getRootPane(), addButton, cancelButton);
    }


    /**
     * Builds the layout: a centred flow panel holds a column of prompt, count field and range
     * label, and the bottom strip holds the keep-open check box on the west and Add then Cancel on
     * the east.
     */
    private void initComponents() throws Exception
    {
        // Declarations:
        contentPanel.setLayout(contentLayout);
        bottomPanel.setLayout(bottomLayout);

        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        addButton.setPreferredSize(new Dimension(75, 23));
        addButton.setFocusPainted(false);
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onAdd(e);
            }
        });

        middlePanel.setLayout(flowLayout);
        promptLabel.setText("Enter the count for the new page tab:  ");
        // The width is capped at 40 pixels, while Integer.MAX_VALUE leaves the height unbounded.
        countField.setMaximumSize(new Dimension(40, 2147483647));
        countField.setPreferredSize(new Dimension(40, 20));
        countField.setText("0");
        // The check runs on key release, after the typed character is already in the field, so
        // getCount() sees the new text.
        countField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent evt)
            {
                onKeyReleased(evt);
            }
        });

        flowLayout.setAlignment(FlowLayout.CENTER);
        // Placeholder. showDialog() replaces it with the drill's actual page range.
        rangeLabel.setText("   (0..0)");
        fieldPanel.setLayout(fieldLayout);
        middlePanel.setBorder(panelBorder);
        middlePanel.setOpaque(false);

        bottomPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        fieldPanel.setOpaque(false);

        keepOpenCheckBox.setOpaque(false);
        keepOpenCheckBox.setFocusPainted(false);
        keepOpenCheckBox.setText("Keep this window opened.");
        // Toggling the check box sends focus back to the count field so typing can continue
        // without a click.
        keepOpenCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                focusCountField(e);
            }
        });


        // Adjustments:
        getContentPane().add(contentPanel);
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);
        contentPanel.add(middlePanel, BorderLayout.CENTER);

        middlePanel.add(fieldPanel);
        fieldPanel.add(promptLabel);
        fieldPanel.add(countField);
        fieldPanel.add(rangeLabel);

        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.add(addButton);
        buttonPanel.add(cancelButton);
        bottomPanel.add(keepOpenCheckBox, BorderLayout.WEST);
    }


    /**
     * For example, with a note at 16, typing 16 disables Add and typing 17 enables it again.
     */
    private void updateAddButton()
    {
        addButton.setEnabled(!isTabInUse(getCount()));
    }


    private void onKeyReleased(KeyEvent evt)
    {
        updateAddButton();
    }


    private void focusCountField(ActionEvent evt)
    {
        countField.requestFocus();
    }


    /**
     * A count is taken as in use exactly when the timeline's findNote returns a non-null result
     * for it.
     */
    private boolean isTabInUse(int count)
    {
        if (drill.getTimeline().findNote(count) != null)
        {
            return true;
        }

        return false;
    }


    /**
     * showDialog() calls this before every showing, so each prompt starts with an empty, focused
     * field.
     */
    public void resetCount()
    {
        countField.setText("");
        countField.requestFocus();
    }


    public boolean isConfirmed()
    {
        return confirmed;
    }


    public boolean isKeepOpen()
    {
        return keepOpenCheckBox.isSelected();
    }


    /**
     * Get the count value from the dialog box edit field.
     */
    public int getCount()
    {
        return countField.getIntValue();
    }


    /**
     * This method displays the dialog and returns the count value
     * if the user clicked the add button.  Otherwise it returns an
     * error code of -1.
     */
    public int showDialog()
    {
        // For example, a drill with 8 pages shows "  (0..7)  ". The upper bound is getPageCount()
        // - 1.
        rangeLabel.setText("  (0.." + (drill.getPageCount() - 1) + ")  ");
        // Cleared before showing so that a result left over from an earlier showing is never
        // returned.
        confirmed = false;
        // Cancel is labelled Done when keep-open is already selected at the time the dialog is
        // shown.
        if (keepOpenCheckBox.isSelected())
        {
            cancelButton.setText("Done");
        }
        resetCount();
        updateAddButton();
        // With the modal host constructor, this call returns only after onAdd or onCancel hides
        // the dialog or the window is closed.
        setVisible(true);
        // For example, Add with 12 in the field returns 12, while Cancel or closing the window
        // returns -1.
        return confirmed ? getCount() : -1;
    }


    private void onAdd(ActionEvent e)
    {
        confirmed = true;
        setVisible(false);
    }


    /**
     * Cancel also clears keep-open, so a caller that repeats the prompt while isKeepOpen() is true
     * stops after this showing.
     */
    private void onCancel(ActionEvent e)
    {
        keepOpenCheckBox.setSelected(false);
        confirmed = false;
        setVisible(false);
    }
}
