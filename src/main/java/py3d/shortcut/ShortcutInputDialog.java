/*
 * Modal editor for one command's shortcut, built from four modifier check boxes and a grid of key
 * names. Every check box action, table click or selection change runs updateStatus, which rebuilds
 * the preview label, looks the candidate stroke up in the shortcut list, and disables Save when
 * another command already owns it. showDialog blocks while the dialog is visible; Save or Cancel
 * records the outcome and hides the dialog, and showDialog then returns the stroke read back from
 * the controls, or null.
 */
package py3d.shortcut;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import py3d.setup.ProgramStarter;

public class ShortcutInputDialog extends JDialog {
    /**
     * Set by Save and cleared by Cancel and by showDialog; closing the window leaves it false, so
     * showDialog returns null.
     */
    private boolean accepted = false;
    /**
     * This field and the next two are assigned only by the ProgramStarter constructor, and
     * updateStatus reads all three.
     */
    private ShortcutItemList shortcuts;
    private ShortcutItem item;
    private ShortcutMap manager;
    private final KeyCodeTableModel keyTable = new KeyCodeTableModel();
    
    private final JPanel contentPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel northPanel = new JPanel();
    private final WrappedTextArea descriptionArea = new WrappedTextArea();
    private final BorderLayout northLayout = new BorderLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    private final JPanel centerPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final BorderLayout southLayout = new BorderLayout();
    private final JPanel modifierPanel = new JPanel();
    private final AntialiasedCheckBox commandCheck = new AntialiasedCheckBox();
    private final AntialiasedCheckBox altCheck = new AntialiasedCheckBox();
    private final AntialiasedCheckBox controlCheck = new AntialiasedCheckBox();
    private final AntialiasedCheckBox shiftCheck = new AntialiasedCheckBox();
    private final JPanel tablePanel = new JPanel();
    private final AlignedFlowLayout centerLayout = new AlignedFlowLayout();
    private final JPanel conflictsPanel = new JPanel();
    private final WrappedTextArea conflictArea = new WrappedTextArea();
    private final BorderLayout conflictsLayout = new BorderLayout();
    private final Border etchedBorder = BorderFactory.createEtchedBorder(0,Color.white,new Color(156,156,158));
    private final Border conflictsBorder = new TitledBorder(etchedBorder,"Conflicts");
    private final TypingLabel keyLabel = new TypingLabel();
    private final GridLayout modifierLayout = new GridLayout();
    private final JScrollPane keyScroll = new JScrollPane();
    private final JTable table = new JTable(keyTable);
    private final BorderLayout tableLayout = new BorderLayout();
    private final BorderLayout rootLayout = new BorderLayout();
    private final JPanel titlePanel = new JPanel();
    private final TypingLabel titleLabel = new TypingLabel();
    
    /**
     * Errors while building the components are printed and not rethrown, so the dialog is still
     * constructed.
     */
    public ShortcutInputDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            initComponents();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ShortcutInputDialog() {
        this(new Frame(),"ShortcutInput2",false);
    }

/** Initializes the dialog for editing the given shortcut in a list.
**/
    public ShortcutInputDialog(ProgramStarter starter,ShortcutItem item,ShortcutItemList shortcuts) {
        // Passes true for modal, which is what makes showDialog wait for Save or Cancel.
        this(starter.getDialogs().getFrame(),"Enter a Shortcut",true);
        
        this.shortcuts = shortcuts;
        this.item = item;
        this.manager = starter.getShortcutMap();
        titleLabel.setText(
            "Shortcut for \""
            + item.getCommandName() + "\" = ");
        
        descriptionArea.setText(
            "Enter the keypress combinations to be used as a shortcut for the function: "
                + item.getCommandName());

        // Fills the grid before the table is bound so the first layout already has the right
        // number of rows.
        keyTable.setKeyCodes(starter.getShortcutMap().keyCodes());

        keyTable.bindTable(table);
        // The listener goes on both the row and the column selection models because cell selection
        // is enabled: moving to another cell in the same row changes only the column selection.
        ListSelectionListener selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateStatus();
            }
        };
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
        // Runs after bindTable because selecting the stored key code goes through the table; a
        // null stroke clears every control instead.
        setKeyStroke(item.getLabel());
        
        // Replaces the orange and pink colors that initComponents sets on these panels.
        southPanel.setBackground(starter.getDialogs().getDarkColor());
        northPanel.setBackground(starter.getDialogs().getDarkColor());
        contentPanel.setBackground(starter.getDialogs().getBaseColor());
        
        // Centers the dialog using the size that initComponents set.
        UiUtils.centerDialogOnFrame(starter.getDialogs().getFrame(),this);
    }

    /**
     * Builds the layout: description on top, then a flow of modifier boxes, key grid, conflicts
     * area and preview label, with Save and Cancel at the bottom right. The "desc", "<title>" and
     * "..." texts are shown only until the ProgramStarter constructor or updateStatus replaces
     * them.
     */
    private void initComponents() throws Exception {
        descriptionArea.setBorder(null);
        conflictArea.setBorder(null);
        descriptionArea.setFont(new Font("Dialog",0,12));
        descriptionArea.setOpaque(false);
        descriptionArea.setEditable(false);
        descriptionArea.setMargin(new Insets(5,5,5,5));
        descriptionArea.setText("desc");
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(false);
        cancelButton.setFont(new Font("Dialog",0,11));
        cancelButton.setPreferredSize(new Dimension(80,23));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        saveButton.setFont(new Font("Dialog",0,11));
        saveButton.setPreferredSize(new Dimension(80,23));
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSave(e);
            }
        });
        commandCheck.setFont(new Font("Dialog",0,11));
        commandCheck.setOpaque(false);
        commandCheck.setFocusPainted(false);
        commandCheck.setText("Command");
        altCheck.setFont(new Font("Dialog",0,11));
        altCheck.setOpaque(false);
        altCheck.setFocusPainted(false);
        altCheck.setText("Alt");
        controlCheck.setFont(new Font("Dialog",0,11));
        controlCheck.setOpaque(false);
        controlCheck.setFocusPainted(false);
        controlCheck.setText("Control");
        // All four modifier boxes share one handler, so toggling any of them refreshes the label
        // and the conflict check.
        controlCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onModifierChanged(e);
            }
        });
        altCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onModifierChanged(e);
            }
        });
        shiftCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onModifierChanged(e);
            }
        });
        commandCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onModifierChanged(e);
            }
        });
        shiftCheck.setFont(new Font("Dialog",0,11));
        shiftCheck.setOpaque(false);
        shiftCheck.setFocusPainted(false);
        shiftCheck.setText("Shift");
        conflictArea.setFont(new Font("Dialog",1,12));
        // Conflict messages are shown in bold red (font style 1).
        conflictArea.setForeground(Color.red);
        conflictArea.setOpaque(false);
        conflictArea.setEditable(false);
        conflictArea.setMargin(new Insets(5,5,5,5));
        conflictArea.setText("");
        conflictArea.setLineWrap(true);
        conflictArea.setWrapStyleWord(true);
        centerLayout.setHgap(0);
        centerLayout.setVgap(15);
        conflictsPanel.setFont(new Font("Dialog",0,11));
        conflictsPanel.setBorder(conflictsBorder);
        conflictsPanel.setOpaque(false);
        conflictsPanel.setLayout(conflictsLayout);
        keyLabel.setFont(new Font("Dialog",1,14));
        keyLabel.setText("...");
        tablePanel.setLayout(tableLayout);
        modifierPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(0,Color.white,new Color(156,156,158)),"Modifier Keys"));
        modifierPanel.setOpaque(false);
        // The height of 232 fixes how much of the key grid shows before the scroll pane scrolls.
        tablePanel.setPreferredSize(new Dimension(10,232));
        // Refreshes the status on every click, even one on a cell that is already selected and so
        // fires no selection event.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                onTableClick(event);
            }
        });
        titleLabel.setFont(new Font("Dialog",0,14));
        titleLabel.setText("<title>");
        southPanel.setBackground(Color.orange);
        southPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        buttonPanel.setOpaque(false);
        contentPanel.setBackground(Color.pink);
        centerPanel.setOpaque(false);
        titlePanel.setOpaque(false);
        conflictsPanel.add(conflictArea, BorderLayout.CENTER);
        modifierPanel.setLayout(modifierLayout);
        modifierPanel.add(shiftCheck);
        modifierPanel.add(controlCheck);
        modifierPanel.add(altCheck);
        modifierPanel.add(commandCheck);
        tablePanel.add(keyScroll, BorderLayout.CENTER);
        titlePanel.add(titleLabel);
        titlePanel.add(keyLabel);
        northPanel.setLayout(northLayout);
        northPanel.setBackground(Color.orange);
        northPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        northPanel.add(descriptionArea, BorderLayout.CENTER);
        centerPanel.setLayout(centerLayout);
        centerPanel.add(modifierPanel);
        centerPanel.add(tablePanel);
        // The table sits in the scroll pane's viewport so long key lists scroll inside the
        // fixed-height panel.
        keyScroll.getViewport().add(table);
        centerPanel.add(conflictsPanel);
        centerPanel.add(titlePanel);
        southPanel.setLayout(southLayout);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        contentPanel.setLayout(contentLayout);
        contentPanel.setBorder(emptyBorder);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        setSize(new Dimension(750,560));
        getContentPane().setLayout(rootLayout);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
    }

/** Gets a bit mask of all the currently selected modifiers
**/
    private int getModifierMask() {
        // Uses the extended *_DOWN_MASK bits: Ctrl plus Shift gives 128 | 64 = 192, and adding
        // Command gives 448.
        int mask = 0;
        if (controlCheck.isSelected()) mask |= InputEvent.CTRL_DOWN_MASK;
        if (shiftCheck.isSelected())   mask |= InputEvent.SHIFT_DOWN_MASK;
        if (altCheck.isSelected())      mask |= InputEvent.ALT_DOWN_MASK;
        if (commandCheck.isSelected()) mask |= InputEvent.META_DOWN_MASK;
        return mask;
    }

/** Returns the text of all the selected modifiers, each followed by " + "
**/
    private String getModifierText() {
        // The order is always Ctrl, Shift, Alt, Command; with Ctrl and Alt checked the result is
        // "Ctrl + Alt + ".
        StringBuffer b = new StringBuffer();
        if (controlCheck.isSelected()) b.append("Ctrl + ");
        if (shiftCheck.isSelected())   b.append("Shift + ");
        if (altCheck.isSelected())      b.append("Alt + ");
        if (commandCheck.isSelected()) b.append("Command + ");
        return b.toString();
    }

    /**
     * Recomputes the preview and the conflict text from the current controls. Callers do not need
     * to pass anything, because it reads the check boxes and table selection directly.
     */
    private void updateStatus() {
        // The key part comes from the shortcut map's symbol for the selected code; with no cell
        // selected that code is 0.
        keyLabel.setText(
            getModifierText()
                + manager.symbolForCode(keyTable.getSelectedKeyCode()));

        StringBuffer b = new StringBuffer();
        // Finds the first item in the list holding the same stroke; items that have no stroke
        // never match.
        ShortcutItem item2 = shortcuts.findByKey(getKeyStroke());
        saveButton.setEnabled(true);
        // A match on the command being edited is not a conflict. The name test ignores case and
        // surrounding spaces.
        if (item2 != null && !item2.matchesName(item.getCommandName())) {
            b.append(
                "Another command is already using this shortcut.  "
                    + "The conflicting command is \""
                    + item2.getCommandName() + "\".\n");
            // Only a conflict disables Save. The Command-key note below is a warning and leaves
            // Save enabled.
            saveButton.setEnabled(false);
        }
        // The message is appended after any conflict text, so both can show at once.
        if (!UiUtils.isMac() && commandCheck.isSelected()) {
            b.append("The command key used in this shortcut is only functional on Macintosh.");
        }
        conflictArea.setText(b.toString());

    }

    /**
     * Clearing the table selection can itself fire the selection listeners, but the explicit
     * updateStatus call refreshes the status even when nothing was selected.
     */
    private void clearModifiers() {
        controlCheck.setSelected(false);
        shiftCheck.setSelected(false);
        altCheck.setSelected(false);
        commandCheck.setSelected(false);
        table.clearSelection();
        updateStatus();
    }
    
    private void onModifierChanged(ActionEvent evt) {
        updateStatus();
    }

    private void onTableClick(MouseEvent evt) {
        updateStatus();
    }

    /**
     * Hiding a modal dialog ends the blocking setVisible(true) in showDialog. The dialog is not
     * disposed, so getKeyStroke can still read the controls afterwards.
     */
    private void onSave(ActionEvent e) {
        accepted = true;
        setVisible(false);
    }

    private void onCancel(ActionEvent e) {
        accepted = false;
        setVisible(false);
    }

/** Sets the key stroke that represents this shortcut.
**/
    public void setKeyStroke(KeyStroke keyStroke) {
        // A null stroke means the command has no shortcut, so every box and the grid selection are
        // cleared.
        if (keyStroke == null) {
            clearModifiers();
            return;
        }
        // Tests the same *_DOWN_MASK bits that getModifierMask sets, so a stroke built by
        // getKeyStroke maps back to the same boxes.
        int mask = keyStroke.getModifiers();
        // setSelected fires no action event, so changing the check boxes here does not run
        // updateStatus; showDialog refreshes the status before showing the dialog.
        controlCheck.setSelected((mask & InputEvent.CTRL_DOWN_MASK) > 0);
        shiftCheck.setSelected((mask & InputEvent.SHIFT_DOWN_MASK) > 0);
        altCheck.setSelected((mask & InputEvent.ALT_DOWN_MASK) > 0);
        commandCheck.setSelected((mask & InputEvent.META_DOWN_MASK) > 0);

        int keyCode = keyStroke.getKeyCode();
        // Selecting a cell fires the selection listeners and so refreshes the label; if the code
        // is not in the grid, the old cell stays selected.
        keyTable.selectKeyCode(keyCode);
    }

/** Gets the currently selected key stroke.
**/
    public KeyStroke getKeyStroke() {
        // With no key cell selected the code is 0, so the stroke then carries only the modifier
        // bits.
        return KeyStroke.getKeyStroke(keyTable.getSelectedKeyCode(),getModifierMask());
    }

/** Shows the dialog and returns null if the dialog was canceled, or returns
**      the new shortcut as a KeyStroke on a successful edit.
**/
    public KeyStroke showDialog() {
        // Reset so that a reused dialog closed by the window button does not return an earlier
        // accepted result.
        accepted = false;
        // Brings the label and conflict text in line with the stroke loaded by setKeyStroke before
        // the dialog appears.
        updateStatus();
        setVisible(true);
        // Read after the dialog is hidden; this waits for the user only because the ProgramStarter
        // constructor makes the dialog modal.
        return accepted ? getKeyStroke() : null;
    }

}
