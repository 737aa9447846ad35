/*
 * Edits the backup preferences: a read-only folder path picked through a folder dialog, a check
 * for backing up after Save, and a count of backups kept, offered as 1 to 9. setCharacter must run
 * first. It stores the ProgramStarter and copies values from the Settings returned by its
 * getAuthorization into the controls. Each user edit sets a dirty flag. save writes the controls
 * back to those Settings and flushes them only while the flag is set, then clears it.
 */
package py3d.prefs;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.ui.BackupFolderDialog;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Backup preference settings
 */
public class BackupPanel extends JPanel {
    // Data objects
    private boolean dirty = false;
    private Frame frame;
    /**
     * Set by setCharacter; onBrowse hands it to the folder dialog and save reads the settings
     * through it.
     */
    private ProgramStarter starter;

    // Ui elements
    private JTextField directoryField = new JTextField();
    private TypingLabel directoryLabel = new TypingLabel();
    private AntialiasedButton browseButton = new AntialiasedButton();
    private TypingLabel backupsLabel = new TypingLabel();
    private AntialiasedCheckBox backupCheck = new AntialiasedCheckBox();
    private JComboBox countCombo = new JComboBox();
    private JPanel directoryRow = new JPanel();
    private ColumnLayout directoryLayout = new ColumnLayout();
    private JPanel countRow = new JPanel();
    private ColumnLayout countLayout = new ColumnLayout();
    private AlignedFlowLayout panelLayout = new AlignedFlowLayout();

    /**
     * Insets the content 20 pixels on the left and right only.
     */
    private Border padding = BorderFactory.createEmptyBorder(0, 20, 0, 20);

    public BackupPanel() {
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setLayout(panelLayout);
        setBorder(padding);
        directoryLabel.setText("Backup Directory");
        browseButton.setFont(new Font("Tahoma", 0, 10));
        browseButton.setText("Browse...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBrowse(e);
            }
        });
        backupsLabel.setText("Number of backups maintained per drill:  ");
        backupCheck.setFont(new Font("Tahoma", 0, 11));
        backupCheck.setOpaque(false);
        backupCheck.setText("Always backup after using \"Save\".");
        backupCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBackupToggled(e);
            }
        });
        directoryField.setFont(new Font("SansSerif", 0, 10));
        // Not editable, so the path changes only through Browse or setCharacter.
        directoryField.setEditable(false);
        countCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCountChanged(e);
            }
        });
        directoryRow.setLayout(directoryLayout);
        countRow.setLayout(countLayout);
        countCombo.setMaximumSize(new Dimension(60, 32767));
        countCombo.setMinimumSize(new Dimension(60, 21));
        countCombo.setPreferredSize(new Dimension(60, 19));
        panelLayout.setAlignment(1);
        countRow.setOpaque(false);

        directoryRow.add(directoryField);
        directoryRow.add(browseButton);

        countRow.add(backupsLabel);
        countRow.add(countCombo);

        add(directoryLabel);
        add(directoryRow);
        add(countRow);
        add(backupCheck);

        // Fills the combo with "1" to "9", so index i stands for i + 1 backups. Adding the first
        // item selects it and fires the combo's action listener, so a fresh panel is already dirty
        // until setCharacter clears the flag.
        for (int i = 1; i < 10; i++) {
            countCombo.addItem(Integer.toString(i));
        }
    }

    private void onBrowse(ActionEvent event) {
        BackupFolderDialog sfd = new BackupFolderDialog(
            frame, starter);
        sfd.setVisible(true);
        // A null chosen folder leaves both the field and the dirty flag as they were.
        if (sfd.getChosenFolder() != null) {
            directoryField.setText(sfd.getChosenFolder());
            dirty = true;
        }
    }

    private void onCountChanged(ActionEvent event) {
        // Any action event from the combo marks the panel dirty, including ones fired by code
        // through setSelectedIndex.
        dirty = true;
    }

    private void onBackupToggled(ActionEvent event) {
        dirty = true;
    }

    // Interface methods -----------------------------------------------------
    public void setCharacter(ProgramStarter starter) {
        this.starter = starter;
        Settings settings = starter.getAuthorization();
        directoryField.setText(settings.getBackupPath());
        backupCheck.setSelected(settings.isBackupEnabled());
        // The stored count maps to index count - 1, so a count of 3 selects index 2, the item "3".
        // A count of 0 gives index -1, which clears the selection, and a count above 9 makes
        // setSelectedIndex throw IllegalArgumentException.
        countCombo.setSelectedIndex(settings.getBackupMaxFiles() -
                                    1);
        setBackground(starter.getDialogs().getBaseColor());
        // Cleared last because setSelectedIndex above can fire onCountChanged, which would
        // otherwise leave freshly loaded values marked as edited.
        dirty = false;
    }

    // E x t e r n a l   C o n t r o l l e r   A c c e s s
    /**
     * If the UI is marked dirty, commits changes
     * to the underlying settings and saves them
     */
    public void save() {
        // Nothing has changed since the last load or save, so the settings are neither written nor
        // flushed.
        if (dirty == false) {
            return;
        }

        Settings settings = starter.getAuthorization();
        settings.setBackupPath(directoryField.getText());
        settings.setBackupEnabled(backupCheck.isSelected());
        // Index back to a count: index 2 stores 3; with no selection, index -1 stores 0.
        settings.setBackupMaxFiles(countCombo.getSelectedIndex() +
                                1);
        // Called once, after all three setters, so a single flush carries every change.
        settings.flushSettings();
        dirty = false;
    }
}
