/*
 * Builds the handle-editing strip. The left side holds the curved-shape check box, the mirror
 * controls, a wrapped hint and the accept button. The right column holds the Handles buttons above
 * Reset and Revert. Each button forwards a fixed command name to the controller, and the check box
 * forwards its live state. Only the accept button writes the curved choice to the stored settings.
 * The getters and setters at the end read or toggle the built components.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.InfoLabel;
import py3d.ui2.MirrorPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Control strip for editing handles. Buttons send named commands to the ControlPanel through
 * addPlaceholder, and the curved check box sends its state through addBoolean. The command strings
 * must match what the controller listens for.
 */
public class HandleControlsPanel extends JPanel {
    private final ToolButton deleteHalfButton = new ToolButton();
    private final FixedButton curvedCheck = new FixedButton();
    private final ToolButton revertButton = new ToolButton();
    /**
     * Created in a constructor rather than here, because which ActionButton constructor is used
     * depends on whether a controller was supplied.
     */
    private ActionButton acceptButton;
    private final InfoLabel handlesLabel = new InfoLabel();
    private final ToolButton deleteLastButton = new ToolButton();
    private final JPanel centerPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel eastPanel = new JPanel();
    private final BorderLayout outerLayout = new BorderLayout();
    private final BorderLayout southLayout = new BorderLayout();
    private final JPanel optionsPanel = new JPanel();
    private final BorderLayout optionsLayout = new BorderLayout();
    private final AlignedFlowLayout optionsFlow = new AlignedFlowLayout();
    private final Border eastBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private final ToolButton resetButton = new ToolButton();
    /**
     * Stays null when the no-argument constructor is used; every listener below reads this field
     * when it is clicked, not when it is attached.
     */
    private ControlPanel controller;
    private final WrappedTextArea hintArea = new WrappedTextArea();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel topPanel = new JPanel();
    private final BorderLayout eastLayout = new BorderLayout();
    private final AlignedFlowLayout topFlow = new AlignedFlowLayout();
    private final AlignedFlowLayout bottomFlow = new AlignedFlowLayout();
    /**
     * Built per constructor like acceptButton, and later reached through setSpinnerEnabled and
     * getSpinnerValue.
     */
    private MirrorPanel mirrorPanel;
    private final Border optionsBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
    private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    /**
     * Builds the layout without a controller, so controller stays null and the curved check is not
     * restored from settings. Any exception is printed and swallowed, leaving whatever was added
     * so far.
     */
    public HandleControlsPanel() {
        try {
            acceptButton = new ActionButton();
            mirrorPanel = new MirrorPanel();
            buildLayout();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires every command to the given controller and restores the curved check from the host's
     * settings; a failure at any step, including the settings lookup, is printed and leaves the
     * panel as far as it got.
     */
    public HandleControlsPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            // acceptButton and mirrorPanel must exist before buildLayout, which adds a listener to
            // acceptButton and places mirrorPanel in the options row.
            acceptButton = new ActionButton(this.controller);
            mirrorPanel = new MirrorPanel(this.controller);
            buildLayout();
          // This runs after buildLayout so the restored value lands on the configured check box.
          // The "FollowTheLeader"/"CurvedPath" key is the same one acceptButton writes back.
          curvedCheck.setSelected(this.controller.getHost().getAuthorization().getControlPanelBoolean("FollowTheLeader", "CurvedPath", true));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nests the layout: the outer BorderLayout puts eastPanel (the handle buttons) on the EAST and
     * centerPanel (the options above the accept row) in the CENTER.
     */
    private void buildLayout() throws Exception {
        hintArea.setBorder(null);
        this.setLayout(outerLayout);
        // On a Mac both values grow by 30, so the panel is 231 wide and each fixed-width button is
        // 110; elsewhere they are 201 and 80.
        int width = 201;
        int buttonWidth = 80;
        // wider controls on this platform
        if (UiUtils.isMac()) { width += 30; buttonWidth += 30; }

      this.setBorder(outerBorder);
      this.setOpaque(false);
      // Only the width varies by platform; the initial height is 101 everywhere.
      this.setSize(new Dimension(width, 101));

      deleteHalfButton.setText("Delete Half");
      deleteHalfButton.setToolTipText("Removes every other handle.");
      deleteHalfButton.setFixedWidth(buttonWidth);
      deleteHalfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("DelHalf");
            }
        });

    // stores the curved-shape choice in the settings
    acceptButton.addActionListener(new ActionListener() {
       // This is the only place the choice is persisted, so toggling the check box without
       // accepting lets a later panel restore the previously accepted value.
       @Override public void actionPerformed(ActionEvent ev) {
         controller.getHost().getAuthorization().setControlPanelBoolean(
             "FollowTheLeader",
             "CurvedPath", curvedCheck.isSelected());
        }
    });
      curvedCheck.setText("Curved Shape");
      curvedCheck.setOpaque(false);
      curvedCheck.setToolTipText("Switches between curved lines and straight lines.");
      curvedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This tells the controller the new state right away, whether or not it is later
                // saved.
                controller.addBoolean("Curved", curvedCheck.isSelected());
            }
        });
      revertButton.setText("Revert");
      revertButton.setToolTipText("Returns the editing handles to their initial location.");
      revertButton.setFixedWidth(buttonWidth);
      revertButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Revert");
            }
        });
      // The label shares topPanel's flow with the two delete buttons, so it appears just before
      // them.
      handlesLabel.setText("Handles");
      deleteLastButton.setText("Delete Last");
      deleteLastButton.setFixedWidth(buttonWidth);
      deleteLastButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The command name differs from the button label: the controller receives "UndoLast".
                controller.addPlaceholder("UndoLast");
            }
        });
      resetButton.setText("Reset to \"Hold\"");
      resetButton.setFixedWidth(buttonWidth);
    // setResetEnabled toggles this button, so while the owner keeps it disabled Swing delivers no
    // clicks and "Reset" is not sent.
    resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Reset");
            }
      });

      southPanel.setLayout(southLayout);
      eastPanel.setLayout(eastLayout);
      centerPanel.setLayout(optionsLayout);
      optionsPanel.setLayout(optionsFlow);
      optionsFlow.setHgap(0);
      optionsFlow.setVgap(0);
      eastPanel.setBorder(eastBorder);
      eastPanel.setOpaque(false);
      // Style 0 is the plain style of java.awt.Font; size 9 keeps the hint small inside the
      // options row.
      hintArea.setFont(new java.awt.Font("Dialog", 0, 9));
      hintArea.setOpaque(false);
      hintArea.setEditable(false);
      // Margins pad the text by 5 on every side inside the text area, separate from any border
      // (set to null above).
      hintArea.setMargin(new Insets(5,5,5,5));
      hintArea.setText("Clicking on leader (red dot) changes leader.");
      // Wrapping at word boundaries keeps the hint from breaking mid-word within the narrow
      // column.
      hintArea.setLineWrap(true);
      hintArea.setWrapStyleWord(true);
      topPanel.setLayout(topFlow);
      topFlow.setHgap(0);
      topFlow.setVgap(0);
      bottomPanel.setLayout(bottomFlow);
      bottomFlow.setAlignment(2);
      bottomFlow.setHgap(0);
      bottomFlow.setVgap(0);
      optionsPanel.setBorder(optionsBorder);
      optionsPanel.setOpaque(false);
      topPanel.setOpaque(false);
      bottomPanel.setOpaque(false);
      centerPanel.setOpaque(false);
      southPanel.setOpaque(false);
      // Within the options flow, components appear in add order: the check box, then the mirror
      // controls, then the hint.
      optionsPanel.add(curvedCheck, null);
      optionsPanel.add(mirrorPanel, null);
      optionsPanel.add(hintArea, null);
      topPanel.add(handlesLabel, null);
      // topPanel ends up as the label followed by Delete Half and Delete Last; bottomPanel holds
      // Reset before Revert.
      topPanel.add(deleteHalfButton, null);
      topPanel.add(deleteLastButton, null);
        bottomPanel.add(resetButton, null);
      bottomPanel.add(revertButton, null);
      centerPanel.add(optionsPanel, BorderLayout.CENTER);
      centerPanel.add(southPanel, BorderLayout.SOUTH);

        // acceptButton sits WEST in southPanel, which centerPanel places below the options.
        southPanel.add(acceptButton, java.awt.BorderLayout.WEST);
      this.add(eastPanel, java.awt.BorderLayout.EAST);
      this.add(centerPanel, java.awt.BorderLayout.CENTER);
      eastPanel.add(topPanel, java.awt.BorderLayout.NORTH);
      eastPanel.add(bottomPanel, java.awt.BorderLayout.CENTER);
    }
    /**
     * Delegates to mirrorPanel only; no other control here changes.
     */
    public void setSpinnerEnabled(boolean enabled) {
        mirrorPanel.setMirrorEnabled(enabled);
    }
    public int getSpinnerValue() {
        // Returns whatever mode mirrorPanel reports, passed through unchanged.
        return mirrorPanel.getMode();
    }
    /**
     * Reflects the check box as shown, which can differ from the stored setting until the accept
     * button is pressed.
     */
    public boolean isCurvedShape() {
        return curvedCheck.isSelected();
    }
    /**
     * Affects only the Reset button; Delete and Revert stay enabled.
     */
    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }
}
