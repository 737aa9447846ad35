/*
 * Asks whether data files from an earlier installation should be moved, and keeps the answer in
 * the public choice field. Move and Don't Move set choice and then call applyChoice, which records
 * the opt-out checkbox and hides the dialog. Because the dialog is modal, callers can read choice
 * after setVisible(true) returns. shouldCopyOldInstall reads the same CopyOldInstallFiles setting
 * that applyChoice writes.
 */
package py3d.dialogs;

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
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import py3d.setup.ProgramStarter;

/**
 * Dialog to ask the user if 3D should automatically move the data files from a
 * pre-existing 3D installation into this newer installation.
 */
public class MoveFilesDialog extends JDialog {

    /**
     * Value stored in choice by the Move button.
     */
    public static int MOVE = 0;

    /**
     * Value stored in choice by the Don't Move button, and also the starting value.
     */
    public static int DONT_MOVE = 1;

    /**
     * Assigned only after the widgets are built; the no-argument constructor leaves it null.
     */
    private ProgramStarter app;

    private JPanel contentPanel = new JPanel();

    private TypingLabel questionLabel = new TypingLabel();

    private WrappedTextArea infoArea = new WrappedTextArea();

    private AntialiasedCheckBox dontShowAgain = new AntialiasedCheckBox();

    private AntialiasedButton moveButton = new AntialiasedButton();

    /**
     * Starts as DONT_MOVE, so closing the window without a button reports no move.
     */
    public int choice = DONT_MOVE;

    private AntialiasedButton dontMoveButton = new AntialiasedButton();

    private JPanel buttonPanel = new JPanel();

    private AlignedFlowLayout contentFlow = new AlignedFlowLayout();

    private JPanel southPanel = new JPanel();

    private BorderLayout southLayout = new BorderLayout();

    private JPanel infoPanel = new JPanel();

    private BorderLayout infoLayout = new BorderLayout();

    private Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    private Border outerBorder = BorderFactory.createEmptyBorder();

    /**
     * The empty outer border adds nothing, so the text area gets an effective 5-pixel inset from
     * the inner border.
     */
    private Border textBorder = BorderFactory.createCompoundBorder(outerBorder,
            innerBorder);

    /**
     * Creates a modal dialog titled "3D Update" for the specified frame.
     */
    public MoveFilesDialog(Frame owner, ProgramStarter app) {
        this(owner, "3D Update", true, app);
    }

    /**
     * Creates a modal dialog titled "3D Update" without a frame.
     */
    public MoveFilesDialog() {
        // Ownerless modal instance with no ProgramStarter.
        this(null, "3D Update", true, null);
    }

    /**
     * Creates a dialog with the specified frame, title and modal flag.
     */
    public MoveFilesDialog(Frame owner, String title, boolean modal,
            ProgramStarter app) {
        super(owner, title, modal);

        // Setup exceptions are printed and swallowed; if initComponents throws, size, centring and
        // app are all skipped.
        try {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            initComponents();
            // Fixed 350 by 225 size; setResizable(false) in initComponents keeps it fixed.
            setSize(new Dimension(350, 225));
            UiUtils.centerDialogOnFrame(owner, this);
            // Set last; the app is first read when a button reaches applyChoice or when
            // shouldCopyOldInstall is called.
            this.app = app;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stacks the question, the bevelled text panel, the checkbox and the button bar in one flow
     * layout and wires both buttons.
     */
    void initComponents() throws Exception {

        infoArea.setBorder(textBorder);

        contentPanel.setLayout(contentFlow);

        questionLabel.setFont(new Font("Dialog", 1, 12));
        questionLabel.setText("Okay to move data files from previous version of 3D?");

        // The label background colour lets the read-only text area blend in like a label.
        infoArea.setBackground(UIManager.getColor("Label.background"));
        infoArea.setFont(new Font("Dialog", 0, 11));
        infoArea.setDisabledTextColor(Color.lightGray);
        infoArea.setEditable(false);
        infoArea.setMargin(new Insets(5, 5, 5, 5));
        infoArea
                .setText("3D has found an earlier 3D installation on this computer.  Do you want to move any data files from that installation to this newer installation?  Files that will be transferred will come from the following folders (if found): Drills, Layouts, Floor Covers, Props, Audio, Fonts, Profiles and Docs.");

        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);

        dontShowAgain.setFont(new Font("Dialog", 0, 10));
        dontShowAgain.setFocusPainted(false);
        dontShowAgain.setText("Don't show this message again.");

        moveButton.setFont(new Font("Dialog", 0, 11));
        moveButton.setFocusPainted(false);
        moveButton.setText("Move");
        moveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                MoveFilesDialog.this.onMove(event);
            }
        });

        setResizable(false);

        dontMoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                MoveFilesDialog.this.onDontMove(event);
            }
        });

        dontMoveButton.setText("Don't Move");
        dontMoveButton.setFont(new Font("Dialog", 0, 11));
        dontMoveButton.setFocusPainted(false);

        southPanel.setLayout(southLayout);

        infoPanel.setLayout(infoLayout);
        infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        contentFlow.setAlignment(1);

        contentPanel.add(questionLabel);
        contentPanel.add(infoPanel);
        contentPanel.add(dontShowAgain);
        contentPanel.add(southPanel);

        buttonPanel.add(moveButton);
        buttonPanel.add(dontMoveButton);

        this.getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
        southPanel.add(buttonPanel, java.awt.BorderLayout.EAST);
        infoPanel.add(infoArea, java.awt.BorderLayout.CENTER);

    }

    /**
     * Persists only the opt-out: a ticked box stores false and flushes the settings at once, while
     * an unticked box writes nothing, so any earlier value stays.
     */
    void applyChoice() {
        if (dontShowAgain.isSelected()) {
            app.getAuthorization().setSetupBoolean("CopyOldInstallFiles", false);
            app.getAuthorization().flushSettings();
        }

        this.setVisible(false);
    }

    void onMove(ActionEvent e) {
        choice = MOVE;
        applyChoice();
    }

    /**
     * Answers the stored "CopyOldInstallFiles" setting.
     */
    public boolean shouldCopyOldInstall() {
        // Missing settings count as true, so this keeps returning true until applyChoice has
        // stored false.
        return app.getAuthorization().getSetupBoolean("CopyOldInstallFiles", true);
    }

    /**
     * Records DONT_MOVE, then follows the same save-and-hide path as Move.
     */
    void onDontMove(ActionEvent e) {
        choice = DONT_MOVE;
        applyChoice();
    }
}
