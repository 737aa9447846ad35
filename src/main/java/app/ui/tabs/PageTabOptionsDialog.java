/*
 * A dialog that asks how to treat the page tab at a given count: as a standard tab, as a sub-page
 * tab, or deleted. The three radio buttons share one ButtonGroup, so selecting one clears the
 * others. The full constructor fills the count label, preselects an option and then blocks in
 * setVisible(true) until Okay or Cancel hides the dialog. After that the caller reads isConfirmed,
 * isSubPageSelected and isDeleteSelected. Help asks the HelperManager to show a helper label.
 */
package app.ui.tabs;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.helper.HelperManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PageTabOptionsDialog
    extends JDialog
{
    /**
     * Only onOkay sets this, so pressing Cancel or closing the window leaves it false.
     */
    private boolean confirmed = false;
    private JPanel contentPanel = new JPanel();
    private AntialiasedRadioButton standardTabBox = new AntialiasedRadioButton();
    private AntialiasedRadioButton subPageBox = new AntialiasedRadioButton();
    private JPanel centerPanel = new JPanel();
    private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private AntialiasedButton okButton = new AntialiasedButton();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private TypingLabel countLabel = new TypingLabel();
    private JPanel northPanel = new JPanel();
    private JPanel countPanel = new JPanel();
    private BorderLayout northLayout = new BorderLayout();
    private ButtonGroup radioGroup = new ButtonGroup();
    private AntialiasedButton helpButton = new AntialiasedButton();
    private BorderLayout southLayout = new BorderLayout();
    private HelperManager helperManager;
    private JPanel helpPanel = new JPanel();
    private AntialiasedRadioButton deleteBox = new AntialiasedRadioButton();
    private JPanel separatorPanel = new JPanel();
    private JPanel deletePanel = new JPanel();
    private AlignedFlowLayout deleteLayout = new AlignedFlowLayout();
    TypingLabel noteLabel = new TypingLabel();

    /**
     * Builds and lays out the components, sizes the dialog to 400 by 250 and centers it on the
     * parent. Exceptions are printed, not rethrown.
     */
    public PageTabOptionsDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        try
        {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

            initComponents();
            setSize(new Dimension(400, 250));
            UiUtils.centerDialogOnFrame(parent, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public PageTabOptionsDialog()
    {
        // This form is not modal and is owned by a new Frame, and helperManager stays null here.
        this(new Frame(), "PageTabOptions", false);
    }

    /**
     * The dialog is modal, so setVisible(true) blocks and this constructor returns only after Okay
     * or Cancel hides it; the caller then reads the getters. With count 12 and isSelected true,
     * the label reads "Page Tab at Count 12" and the sub-page option starts selected.
     */
    public PageTabOptionsDialog(Frame parent, HelperManager helperManager, int count,
                                boolean isSelected)
    {
        this(parent, "Page Tab Options", true);
        countLabel.setText(
            "Page Tab at Count " + count + "   ");
        // Exactly one of the standard and sub-page options starts selected; delete never does.
        standardTabBox.setSelected(!isSelected);
        subPageBox.setSelected(isSelected);
        // Must be assigned before setVisible, because the Help button uses helperManager while the modal
        // dialog is open.
        this.helperManager = helperManager;
        setVisible(true);
    }

    private void initComponents()
        throws Exception
    {
        contentPanel.setLayout(contentLayout);
        standardTabBox.setFont(new java.awt.Font("Dialog", 0, 11));
        standardTabBox.setFocusPainted(false);
        standardTabBox.setText("Standard Page Tab");
        subPageBox.setFont(new java.awt.Font("Dialog", 0, 11));
        subPageBox.setFocusPainted(false);
        subPageBox.setText("Sub-Page Tab");
        centerPanel.setLayout(centerLayout);
        okButton.setFont(new java.awt.Font("Dialog", 0, 11));
        okButton.setText("Okay");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onOkay(e);
            }
        });
        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });
        southPanel.setLayout(southLayout);
        countLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        // Replaced by the count text in the full constructor.
        countLabel.setText("Page Tab at count: ");
        northPanel.setLayout(northLayout);
        countPanel.setBackground(Color.lightGray);
        countPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        centerLayout.setAlignment(1);
        centerLayout.setVgap(0);
        helpButton.setFont(new java.awt.Font("Dialog", 0, 11));
        helpButton.setText("Help");
        helpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onHelp(e);
            }
        });
        deleteBox.setFont(new java.awt.Font("Dialog", 0, 11));
        deleteBox.setFocusPainted(false);
        deleteBox.setText("Delete Page Tab");
        separatorPanel.setBorder(BorderFactory.createEtchedBorder());
        separatorPanel.setPreferredSize(new Dimension(2, 2));
        deletePanel.setPreferredSize(new Dimension(10, 20));
        deletePanel.setLayout(deleteLayout);
        deleteLayout.setAlignment(1);
        deleteLayout.setHgap(0);
        deleteLayout.setVgap(0);
        noteLabel.setFont(new java.awt.Font("Tahoma", Font.ITALIC, 11));
        noteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        noteLabel.setText(
            "Alt-clicking on a tab with page tabs unlocked also deletes.");
        getContentPane().add(contentPanel);
        // Add order sets the flow order in the center panel: standard, sub-page, the panel holding
        // the separator, delete, then the note.
        deletePanel.add(separatorPanel, null);
        centerPanel.add(standardTabBox, null);
        centerPanel.add(subPageBox, null);
        centerPanel.add(deletePanel, null);
        centerPanel.add(deleteBox, null);
        centerPanel.add(noteLabel, null);
        contentPanel.add(northPanel, BorderLayout.NORTH);
        countPanel.add(countLabel);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        northPanel.add(countPanel, BorderLayout.CENTER);
        // One ButtonGroup over all three options makes choosing delete clear the standard or
        // sub-page choice.
        radioGroup.add(standardTabBox);
        radioGroup.add(subPageBox);
        radioGroup.add(deleteBox);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        southPanel.add(helpPanel, BorderLayout.WEST);
        helpPanel.add(helpButton);
    }

    private void onHelp(ActionEvent e)
    {
        // Shows the PageTabOptions helper label through the manager passed to the full
        // constructor.
        helperManager.showLabelOnce("PageTabOptions");
    }

    private void onOkay(ActionEvent e)
    {
        // Set before hiding, so the flag is already in place when the blocked setVisible(true)
        // returns.
        confirmed = true;
        setVisible(false);
    }

    private void onCancel(ActionEvent e)
    {
        confirmed = false;
        setVisible(false);
    }

    /**
     * Reads the live button state, independent of whether the dialog was confirmed.
     */
    public boolean isSubPageSelected()
    {
        return subPageBox.isSelected();
    }

    public boolean isDeleteSelected()
    {
        return deleteBox.isSelected();
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }
}
