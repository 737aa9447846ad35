/*
 * A dialog lets the user pick a shortcut set from a combo box, and then edit, clear or reset the
 * key stroke of the selected command in that set, or add and delete whole sets. The combo box
 * drives the state: its item events call onSetChanged, which loads the chosen set into currentSet
 * and the list. Every change enables the Save button, which also serves as the unsaved-changes
 * flag. Save, and Cancel when the user agrees, write all sets through ShortcutSetList, record the
 * current set's name in the setup, and apply its shortcuts before hiding the dialog. Sets named
 * Default or Default (Mac) are read-only here.
 */
package py3d.shortcut;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import py3d.setup.ProgramStarter;

public class ShortcutEditor extends JDialog {
    /**
     * Parent for the confirmation and message boxes; only the ProgramStarter constructor sets it.
     */
    private Frame owner;
    private ProgramStarter app;
    private ShortcutSetList shortcutSets;
    /**
     * The set shown in the list; the ProgramStarter constructor fills it through selectSet before
     * any handler can run, and the handlers rely on it being set.
     */
    private ShortcutSet currentSet = null;

/* APPEARANCE FIELDS */

    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout dialogLayout = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JPanel eastPanel = new JPanel();
    private JPanel westPanel = new JPanel();
    private JPanel listPanel = new JPanel();
    private JScrollPane listScroll = new JScrollPane();
    private BorderLayout listLayout = new BorderLayout();
    private JList shortcutList = new JList();
    private JComboBox setCombo = new JComboBox();
    private TypingLabel setLabel = new TypingLabel();
    private AntialiasedButton clearButton = new AntialiasedButton();
    private AntialiasedButton editButton = new AntialiasedButton();
    private com.gui.swing.layout.AlignedFlowLayout eastLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel saveCancelPanel = new JPanel();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private AntialiasedButton saveButton = new AntialiasedButton();
    private BorderLayout bottomLayout = new BorderLayout();
    private AntialiasedButton newSetButton = new AntialiasedButton();
    private AntialiasedButton deleteSetButton = new AntialiasedButton();
    private AntialiasedButton defaultButton = new AntialiasedButton();
    private TypingLabel shortcutLabel = new TypingLabel();
    /**
     * Leaves a 10-pixel gap between the shortcut list and the Save/Cancel bar.
     */
    private Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 10, 0);

    public ShortcutEditor(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            // Closing through the window frame disposes the dialog, while Save and Cancel only
            // hide it.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(getRootPane(), saveButton, cancelButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ShortcutEditor() {
        // Builds only the layout: app and shortcutSets stay null and no set is loaded.
        this(new Frame(), "Shortcut Editor", false);
    }

    /**
     * The order matters: the chained constructor builds the widgets first, and only then are the
     * sets loaded and handed to the combo box.
     */
    public ShortcutEditor(ProgramStarter app, JMenuBar menuBar) {
        this(app.getDialogs().getFrame(), "Shortcut Editor", true);
        owner = app.getDialogs().getFrame();
        /* Cache the application parameters. */
        this.app = app;
        /* Create the shortcut sets. */
        shortcutSets = new ShortcutSetList(app, menuBar);
        /* Select the currently active set. */
        setCombo.setModel(new DefaultComboBoxModel(shortcutSets));
        // DefaultComboBoxModel starts with the first set selected without firing item events, so
        // the first set is loaded by hand to keep currentSet and the list in step with the combo.
        selectSet(0);
        // Looks up the set named in the setup under Shortcuts; if no set matches, the first set
        // stays selected. Selecting a different set fires onSetChanged, which loads it.
        ShortcutSet activeSet = shortcutSets.getSetByName(app.getAuthorization().getSetupString("Shortcuts", "Default"));
        
        if (activeSet != null)
            setCombo.setSelectedItem(activeSet);
        // Restoring the stored choice is not a change, so Save starts disabled again.
        saveButton.setEnabled(false);
        
        // These replace the pink and orange placeholder backgrounds set in initComponents.
        mainPanel.setBackground(app.getDialogs().getBaseColor());
        bottomPanel.setBackground(app.getDialogs().getDarkColor());
    }

    /**
     * Create the components.
     */
    private void initComponents() throws Exception {
        this.setSize(new Dimension(600, 575));
        mainPanel.setLayout(mainLayout);
        this.getContentPane().setLayout(dialogLayout);
        listPanel.setLayout(listLayout);
        // Font style 0 is plain and 1 is bold.
        setLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        setLabel.setText("Shortcut Set:  ");
        setCombo.setFont(new java.awt.Font("Dialog", 1, 11));
        setCombo.setPreferredSize(new Dimension(150, 19));
        setCombo.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                onSetChanged(e);
            }
        });
        clearButton.setText("Clear");
        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clearShortcut(e);
            }
        });
        editButton.setText("Edit");
        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                editShortcut(e);
            }
        });
        eastPanel.setLayout(eastLayout);
        cancelButton.setMaximumSize(new Dimension(100, 23));
        cancelButton.setMinimumSize(new Dimension(100, 23));
        cancelButton.setPreferredSize(new Dimension(100, 23));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel(e);
            }
        });
        saveButton.setEnabled(false);
        saveButton.setMaximumSize(new Dimension(100, 23));
        saveButton.setMinimumSize(new Dimension(100, 23));
        saveButton.setPreferredSize(new Dimension(100, 23));
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                save(e);
            }
        });
        bottomPanel.setLayout(bottomLayout);
        newSetButton.setText("New Set");
        newSetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                newSet(e);
            }
        });
        deleteSetButton.setText("Delete Set");
        deleteSetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                deleteSet(e);
            }
        });
        shortcutList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        shortcutList.setFont(new java.awt.Font("Monospaced", 0, 11));
        shortcutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Double clicks on a row reach onMouseClick through this adapter.
        shortcutList.addMouseListener(new EditorMouseAdapter(this));
        defaultButton.setText("Default");
        defaultButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                resetDefault(e);
            }
        });
        shortcutLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        shortcutLabel.setHorizontalAlignment(SwingConstants.CENTER);
        shortcutLabel.setText("Shortcut");
        bottomPanel.setBackground(Color.orange);
        bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        saveCancelPanel.setOpaque(false);
        mainPanel.setBackground(Color.pink);
        eastPanel.setOpaque(false);
        topPanel.setOpaque(false);
        westPanel.setOpaque(false);
        listPanel.setBorder(emptyBorder);
        listPanel.setOpaque(false);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(topPanel, BorderLayout.NORTH);
        topPanel.add(setLabel);
        topPanel.add(setCombo);
        topPanel.add(newSetButton);
        topPanel.add(deleteSetButton);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        saveCancelPanel.add(saveButton);
        saveCancelPanel.add(cancelButton);
        mainPanel.add(eastPanel, BorderLayout.EAST);
        eastPanel.add(shortcutLabel);
        eastPanel.add(editButton);
        eastPanel.add(clearButton);
        eastPanel.add(defaultButton);
        // The empty west panel uses the default FlowLayout with 5-pixel gaps, so it prefers 10 by
        // 10 pixels and works as a left margin for the list.
        mainPanel.add(westPanel, BorderLayout.WEST);
        mainPanel.add(listPanel, BorderLayout.CENTER);
        listPanel.add(listScroll, BorderLayout.CENTER);
        // The list sits in the scroll pane's viewport so that long lists scroll.
        listScroll.getViewport().add(shortcutList);
        bottomPanel.add(saveCancelPanel, BorderLayout.EAST);
    }

    /* COMMAND HANDLERS */

    private void selectSet(int index) {
        // A combo with no selection reports -1; clamping falls back to the first set, so -1
        // becomes 0.
        setCurrentSet(shortcutSets.getSet(Math.max(0, index)));
    }

    private void setCurrentSet(ShortcutSet set) {
        currentSet = set;
        // Replacing the list data also clears the selection, so updateButtons below sees no row
        // selected and disables the per-shortcut buttons.
        shortcutList.setListData(currentSet.getShortcuts());
        updateButtons();
    }

    private void updateButtons() {
        /* The built-in default sets cannot be edited or deleted. */
        if (currentSet.getName().equalsIgnoreCase("Default") | currentSet.getName().equalsIgnoreCase("Default (Mac)")) {
            editButton.setEnabled(false);
            clearButton.setEnabled(false);
            defaultButton.setEnabled(false);
            deleteSetButton.setEnabled(false);
        }
        else {
            deleteSetButton.setEnabled(true);
            // Edit, Clear and Default act on a single row, so they follow the list selection.
            boolean isSelected = shortcutList.getSelectedIndex() != -1;
            editButton.setEnabled(isSelected);
            clearButton.setEnabled(isSelected);
            defaultButton.setEnabled(isSelected);
        }
        /* Resetting to default needs a default set to copy from. */
        if (shortcutSets.getDefaultSet() == null) defaultButton.setEnabled(false);
    }

    /**
     * The list rows are the current set's shortcuts in order, so a list index addresses the same
     * item in the set; the result is null when no row is selected.
     */
    private ShortcutItem getSelectedShortcut() {
        int index = shortcutList.getSelectedIndex();
        if (index == -1) return null;
        return currentSet.getShortcut(index);
    }

    private void applyStroke(KeyStroke stroke) {
        if (shortcutList.getSelectedIndex() == -1) return;
        ShortcutItem shortcut = getSelectedShortcut();
        // A null stroke removes the binding.
        shortcut.setKeyStroke(stroke);
        // The item changes in place and the list model is not told, so the row is repainted by
        // hand to show the new text.
        shortcutList.repaint();
    }

    private void saveChanges() {
        try {
            // Every set is written, not just the current one, and then the current set's name is
            // stored as the choice for the next start.
            shortcutSets.saveAll();
            app.getAuthorization().setSetupString("Shortcuts", currentSet.getName());
            // Save stays enabled when writing fails, so the changes still count as unsaved.
            saveButton.setEnabled(false);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(owner, "Unable to save changes.", "Shortcut Editor", JOptionPane.ERROR_MESSAGE);
        }
    }

    /* EVENT HANDLERS */

    void onMouseClick(MouseEvent e) {
        // doClick does nothing while Edit is disabled, so a double click has no effect on a
        // built-in set or when no row is selected.
        if (e.getClickCount() == 2) editButton.doClick();
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        updateButtons();
    }

    private void onSetChanged(ItemEvent e) {
        // JComboBox fires one event for the item deselected and one for the item selected; both
        // calls read the same selected index, so both land on the same set.
        selectSet(setCombo.getSelectedIndex());
        // Switching sets counts as a change because the active set's name is saved along with the
        // sets.
        saveButton.setEnabled(true);
    }

    /* COMMAND METHODS */

    private void deleteSet(ActionEvent e) {
        // Two confirmations are needed before the set is removed.
        if (JOptionPane.showConfirmDialog(owner, "Okay to detete this shortcut set? ["
                + currentSet.getName() + "]", "Delete Shortcut Set", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;
        if (JOptionPane.showConfirmDialog(owner, "Are you sure?  This can't be undone.",
                "Delete Shortcut Set", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
            return;
        shortcutSets.removeSet(currentSet);
        // When this changes the selection, onSetChanged makes the first set current and reloads
        // the list.
        setCombo.setSelectedIndex(0);
        saveButton.setEnabled(true);
    }

    private void newSet(ActionEvent e) {
        String name = JOptionPane.showInputDialog(owner, "Enter a new shortcut set name\nfor the copy of the shortcut set: "
                + currentSet.getName(), "New Shortcut Set", JOptionPane.QUESTION_MESSAGE);
        // A null result means the input box was cancelled.
        if (name == null) return;
        String setName = name.trim();
        // The trimmed name is checked against the existing sets; a match aborts without changing
        // anything.
        if (shortcutSets.getSetByName(setName) != null) {
            JOptionPane.showMessageDialog(owner, "The shortcut set [" + setName
                    + "] already exists.", "New Shortcut Set", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The set built by withName from the current set is added, and selecting it in the combo
        // makes it current through onSetChanged.
        setCombo.setSelectedItem(shortcutSets.addSet(currentSet.withName(setName)));
        saveButton.setEnabled(true);
    }

    private void editShortcut(ActionEvent e) {
        // The input dialog receives the selected item and the whole shortcut list of the current
        // set.
        ShortcutInputDialog dialog = new ShortcutInputDialog(app, getSelectedShortcut(), currentSet.getShortcuts());
        KeyStroke stroke = dialog.showDialog();
        // A null result leaves the shortcut unchanged, yet Save is still enabled below.
        if (stroke != null) applyStroke(stroke);
        saveButton.setEnabled(true);
    }

    private void clearShortcut(ActionEvent e) {
        // With no row selected applyStroke returns without a change, but Save is still enabled.
        applyStroke((KeyStroke) null);
        saveButton.setEnabled(true);
    }

    private void resetDefault(ActionEvent e) {
        int index = shortcutList.getSelectedIndex();
        if (index == -1) return;
        ShortcutItem item = currentSet.getShortcuts().getItem(index);
        // The matching entry in the default set is found by command name, and its shortcut text is
        // handed to lookupKey on this item.
        ShortcutItem defaultItem = shortcutSets.getDefaultSet().getShortcuts().findByName(item.getCommandName());
        item.lookupKey(defaultItem.getShortcutText());
        shortcutList.repaint();
        saveButton.setEnabled(true);
    }

    private void cancel(ActionEvent e) {
        // The user is asked only when Save is enabled. Answering No writes nothing, but the edits
        // made to the sets in memory are not undone.
        if (saveButton.isEnabled() && JOptionPane.showConfirmDialog(owner, "Do you want to save changes first?",
                "Shortcut Editor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            saveChanges();
            currentSet.applyShortcuts();
        }
        // The dialog is hidden, not disposed.
        setVisible(false);
    }

    private void save(ActionEvent e) {
        // Saving comes first, so the stored set name matches the set whose shortcuts are applied.
        saveChanges();
        currentSet.applyShortcuts();
        setVisible(false);
    }

}
