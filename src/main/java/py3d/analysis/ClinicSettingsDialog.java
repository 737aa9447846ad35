/*
 * Dialog for the analyzers' startup flags and per-analyzer settings, shown modally by
 * AnalyzerManager.showSettings. The host constructor builds the layout, tints the panels from the
 * program's dialog helper and loads four checkboxes from the ClinicOpen flags in Settings. Apply
 * writes the flags back and calls restoreWindows, so the open analyzers match the boxes right
 * away; Cancel only hides. Three buttons each open a settings dialog for one analyzer and refresh
 * that analyzer's window if the sub-dialog reports success. A fourth button repositions every open
 * analyzer frame. isApplied tells the caller whether Apply closed it.
 */
package py3d.analysis;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import app.swing.AntialiasedButton;
import py3d.editor.SplineEditor;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

public class ClinicSettingsDialog extends JDialog {

    private ProgramStarter starter;
    private SplineEditor editor;
    private AnalyzerManager manager;

    /**
     * Becomes true only through Apply and is set back to false by Cancel.
     */
    private boolean applied = false;

    private final JPanel outerPanel = new JPanel();
    private final JPanel optionsPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private SpringLayout layout;

    private final AntialiasedButton applyButton =
            new AntialiasedButton();
    private final AntialiasedButton cancelButton =
            new AntialiasedButton();
    private final BorderLayout buttonLayout =
            new BorderLayout();

    private final BorderLayout panelLayout = new BorderLayout();

    private final Border optionsBorder = BorderFactory.createEmptyBorder(3, 3, 3,
            3);

    private final Border panelBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED,
            Color.white, Color.white,
            new Color(117, 117, 117),
            new Color(168, 168, 168)),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));

    private final JLabel startupLabel = new JLabel();
    private final JCheckBox strideCheck = new JCheckBox();
    private final JCheckBox collisionCheck = new JCheckBox();
    private final JCheckBox continuityCheck = new JCheckBox();
    private final JCheckBox directionCheck = new JCheckBox();

    private final JButton strideSettingsButton = new JButton();
    private final JButton collisionSettingsButton = new JButton();
    private final JButton resetButton = new JButton();
    private final JButton directionSettingsButton = new JButton();

    public ClinicSettingsDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // An exception from building the layout is printed and swallowed, so construction still
        // completes with a possibly half-built dialog.
        try {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildUi();
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(getRootPane(), applyButton, cancelButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves starter, editor and manager null; only the AnalyzerManager constructor fills them.
     * loadSettings and every button action depend on them.
     */
    public ClinicSettingsDialog() {
        this(null, "", false);
    }

    /**
     * The fields are assigned after this(...) has already built the UI. That works because the
     * listeners read manager and starter only when a button is clicked.
     */
    public ClinicSettingsDialog(AnalyzerManager host) {
        this(host.starter.getDialogs().getFrame(), "Clinic Settings", true);
        this.manager = host;
        this.starter = host.starter;
        this.editor = host.editor;
        // Both calls must follow the field assignments above, because applyColors is given
        // starter's helper and loadSettings reads starter.
        applyColors(starter.getDialogs());
        loadSettings();
    }

    private void buildUi() throws Exception {
        // The SpringLayout offsets below are fixed pixel distances from the top and left edges of
        // optionsPanel.
        this.setSize(new Dimension(216, 362));

        applyButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        applyButton.setPreferredSize(new Dimension(80, 23));
        applyButton.setText("Apply");
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveSettings(e);
            }
        });

        cancelButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel(e);
            }
        });
        // Every putConstraint call below refers to this one instance, which is also installed on
        // optionsPanel.
        layout = new SpringLayout();

        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBorder(panelBorder);
        buttonPanel.add(applyButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);

        optionsPanel.setBorder(optionsBorder);
        optionsPanel.setLayout(layout);
        optionsPanel.setOpaque(false);

        outerPanel.setBackground(Color.WHITE);
        outerPanel.setLayout(panelLayout);
        outerPanel.add(optionsPanel, BorderLayout.CENTER);

        optionsPanel.add(startupLabel);
        startupLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        // The label's bottom sits 35 pixels below the panel's top, and its left edge is 15 in.
        layout.putConstraint(SpringLayout.SOUTH, this.startupLabel, 35,
                SpringLayout.NORTH, optionsPanel);
        layout.putConstraint(SpringLayout.WEST, this.startupLabel, 15,
                SpringLayout.WEST, optionsPanel);
        startupLabel.setText("Show when program starts:");

        optionsPanel.add(strideCheck);
        strideCheck.setOpaque(false);
        strideCheck.setFocusPainted(false);
        // The stride box ends at 65. The collision, continuity and direction boxes stack directly
        // beneath it, each top on the previous box's bottom.
        layout.putConstraint(SpringLayout.SOUTH, this.strideCheck, 65,
                SpringLayout.NORTH, optionsPanel);
        strideCheck.setFont(new java.awt.Font("", 0, 11));
        strideCheck.setText("Stride Analyzer");

        optionsPanel.add(collisionCheck);
        collisionCheck.setOpaque(false);
        collisionCheck.setFocusPainted(false);
        layout.putConstraint(SpringLayout.NORTH, this.collisionCheck, 0,
                SpringLayout.SOUTH, strideCheck);
        collisionCheck.setFont(new java.awt.Font("", 0, 11));
        collisionCheck.setText("Collision Analyzer");

        optionsPanel.add(continuityCheck);
        continuityCheck.setOpaque(false);
        continuityCheck.setFocusPainted(false);
        // Pinning both the top and the bottom to collisionCheck's bottom makes the continuity box
        // exactly 22 pixels tall.
        layout.putConstraint(SpringLayout.SOUTH, this.continuityCheck, 22,
                SpringLayout.SOUTH, collisionCheck);
        layout.putConstraint(SpringLayout.NORTH, this.continuityCheck, 0,
                SpringLayout.SOUTH, collisionCheck);
        continuityCheck.setFont(new java.awt.Font("Tahoma", 0, 11));
        continuityCheck.setText("Continuity Analyzer");

        directionCheck.setOpaque(false);
        directionCheck.setFont(new java.awt.Font("Tahoma", 0, 11));
        directionCheck.setFocusPainted(false);

        optionsPanel.add(strideSettingsButton);
        // The stride settings button ends at 175. It spans from the label's left edge at 15 to
        // 185, so it is 170 wide.
        layout.putConstraint(SpringLayout.SOUTH, strideSettingsButton, 175,
                SpringLayout.NORTH, optionsPanel);
        layout.putConstraint(SpringLayout.EAST, strideSettingsButton, 185,
                SpringLayout.WEST, optionsPanel);
        layout.putConstraint(SpringLayout.WEST, strideSettingsButton, 0,
                SpringLayout.WEST, startupLabel);
        strideSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openStrideSettings(e);
            }
        });
        // The stride, collision and continuity boxes all span from 30 to the stride settings
        // button's right edge at 185.
        layout.putConstraint(SpringLayout.EAST, strideCheck, 0,
                SpringLayout.EAST, strideSettingsButton);
        layout.putConstraint(SpringLayout.WEST, strideCheck, 30,
                SpringLayout.WEST, optionsPanel);
        layout.putConstraint(SpringLayout.EAST, collisionCheck, 0,
                SpringLayout.EAST, strideSettingsButton);
        layout.putConstraint(SpringLayout.WEST, collisionCheck, 0,
                SpringLayout.WEST, strideCheck);

        layout.putConstraint(SpringLayout.EAST, continuityCheck, 0,
                SpringLayout.EAST, strideSettingsButton);
        layout.putConstraint(SpringLayout.WEST, continuityCheck, 0,
                SpringLayout.WEST, collisionCheck);

        strideSettingsButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        strideSettingsButton.setText("Stride Analyzer Settings");

        optionsPanel.add(collisionSettingsButton);
        layout.putConstraint(SpringLayout.EAST, collisionSettingsButton, 0,
                SpringLayout.EAST, continuityCheck);
        // The right edge equals continuityCheck's, which is 185, so the left edge lands at 185 -
        // 170 = 15. The button spans 15 to 185 across and 180 to 205 down.
        layout.putConstraint(SpringLayout.WEST, collisionSettingsButton, -170,
                SpringLayout.EAST, continuityCheck);
        layout.putConstraint(SpringLayout.SOUTH, collisionSettingsButton, 205,
                SpringLayout.NORTH, optionsPanel);
        layout.putConstraint(SpringLayout.NORTH, collisionSettingsButton, 180,
                SpringLayout.NORTH, optionsPanel);
        collisionSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openCollisionSettings(e);
            }
        });
        collisionSettingsButton.setFont(new java.awt.Font("", 0, 11));
        collisionSettingsButton.setText("Collision Analyzer Settings");

        optionsPanel.add(resetButton);
        // The reset button is 170 wide from the collision button's left edge, spanning 15 to 185
        // across and 240 to 265 down.
        layout.putConstraint(SpringLayout.EAST, resetButton, 170,
                SpringLayout.WEST, collisionSettingsButton);
        layout.putConstraint(SpringLayout.WEST, resetButton, 0,
                SpringLayout.WEST, collisionSettingsButton);
        layout.putConstraint(SpringLayout.SOUTH, resetButton, 265,
                SpringLayout.NORTH, optionsPanel);
        layout.putConstraint(SpringLayout.NORTH, resetButton, 240,
                SpringLayout.NORTH, optionsPanel);
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Calls positionWindow on every open analyzer frame; this dialog stays open and
                // nothing is written to Settings.
                manager.closeAll();
            }
        });
        resetButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        resetButton.setText("Reset Analyzer Locations");

        optionsPanel.add(directionCheck);

        // The direction box spans 30 to 195, 10 pixels wider than the boxes above it.
        layout.putConstraint(SpringLayout.EAST, directionCheck, 195,
                SpringLayout.WEST, optionsPanel);
        layout.putConstraint(SpringLayout.WEST, directionCheck, 0,
                SpringLayout.WEST, continuityCheck);
        layout.putConstraint(SpringLayout.NORTH, directionCheck, 0,
                SpringLayout.SOUTH, continuityCheck);
        directionCheck.setText("Direction Change Analyzer");

        optionsPanel.add(directionSettingsButton);
        directionSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openDirectionSettings(e);
            }
        });
        // Fills the gap between the collision and reset buttons with 5 pixels on each side, from
        // 205 + 5 = 210 to 240 - 5 = 235, and spans 15 to 185 like the reset button.
        layout.putConstraint(SpringLayout.SOUTH, directionSettingsButton, -5,
                SpringLayout.NORTH, resetButton);
        layout.putConstraint(SpringLayout.NORTH, directionSettingsButton, 5,
                SpringLayout.SOUTH, collisionSettingsButton);
        directionSettingsButton.setFont(new java.awt.Font("", 0, 11));
        layout.putConstraint(SpringLayout.EAST, directionSettingsButton, 0,
                SpringLayout.EAST, resetButton);
        layout.putConstraint(SpringLayout.WEST, directionSettingsButton, 0,
                SpringLayout.WEST, collisionSettingsButton);
        directionSettingsButton.setText("Direction Analyzer Settings");

        // The button strip takes the south edge, and optionsPanel in the center takes the rest of
        // the dialog.
        outerPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.getContentPane().add(outerPanel);
    }

    /**
     * Replaces the white background that buildUi gave outerPanel.
     */
    private void applyColors(PlatformHelper host) {
        outerPanel.setBackground(host.getBaseColor());
        buttonPanel.setBackground(host.getDarkColor());
    }

    /**
     * Uses the same four keys and the same false default as AnalyzerManager.restoreWindows, so the
     * boxes show which analyzers will open at the next start.
     */
    private void loadSettings() {
        Settings settings = starter.getAuthorization();
        this.strideCheck.setSelected(settings.getVClinicBoolean("ClinicOpenStride", false));
        this.collisionCheck.setSelected(settings.getVClinicBoolean("ClinicOpenCollision",
                false));
        this.continuityCheck.setSelected(settings.getVClinicBoolean("ClinicOpenContinuity",
                false));
        this.directionCheck.setSelected(settings.getVClinicBoolean("ClinicOpenDirection",
                false));
    }

    /**
     * The result is read after setVisible returns. refreshWindow does nothing when the stride
     * window is not open.
     */
    private void openStrideSettings(ActionEvent e) {
        StrideSettingsDialog dialog = new StrideSettingsDialog(starter);
        dialog.setVisible(true);
        if (dialog.isAccepted()) {
            manager.refreshWindow(AnalyzerManager.STRIDE);
        }
    }

    /**
     * Follows the same pattern as openStrideSettings, except that the sub-dialog also receives the
     * editor and reports its result through isApplied.
     */
    private void openCollisionSettings(ActionEvent e) {
        CollisionSettingsDialog dialog =
                new CollisionSettingsDialog(starter, editor);
        dialog.setVisible(true);
        if (dialog.isApplied()) {
            manager.refreshWindow(AnalyzerManager.COLLISION);
        }
    }

    /**
     * Follows the same pattern for the direction analyzer, refreshing only the DIRECTION slot.
     */
    private void openDirectionSettings(ActionEvent e) {
        DirectionChangeDialog dialog = new DirectionChangeDialog(starter);
        dialog.setVisible(true);
        if (dialog.isApplied()) {
            manager.refreshWindow(AnalyzerManager.DIRECTION);
        }
    }

    /**
     * All four flags are written before restoreWindows reads them back, so the change takes effect
     * at once as well as at the next start. Swapping the two steps would apply the old flags.
     */
    private void saveSettings(ActionEvent e) {
        Settings settings = starter.getAuthorization();
        settings.setVClinicBoolean("ClinicOpenStride", this.strideCheck.isSelected());
        settings.setVClinicBoolean("ClinicOpenCollision",
                this.collisionCheck.isSelected());
        settings.setVClinicBoolean("ClinicOpenContinuity",
                this.continuityCheck.isSelected());
        settings.setVClinicBoolean("ClinicOpenDirection",
                this.directionCheck.isSelected());
        manager.restoreWindows();
        applied = true;
        this.setVisible(false);
    }

    /**
     * Discards any checkbox changes; nothing is written to Settings and no analyzer window
     * changes.
     */
    private void cancel(ActionEvent e) {
        applied = false;
        this.setVisible(false);
    }

    /**
     * Returns false both after Cancel and when the dialog was closed without pressing either
     * button.
     */
    boolean isApplied() {
        return applied;
    }
}
