/*
 * Builds the morph tool's options panel: four toggles (curved shape, lock intervals, show bridges,
 * show symbols), a handles area with Delete Half, a hint label and Reset to Hold, and a south row
 * with accept and Revert. Clicks go to the ControlPanel either as keys through addPlaceholder or,
 * for three of the toggles, as named booleans through addBoolean. With a controller, the four
 * toggle states are loaded from the host's authorization object after the layout is built. They
 * are written back under the same section and key when accept is pressed, so the stored values
 * change only then.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class MorphOptionsPanel extends JPanel {

    /**
     * Null with the no-argument constructor; every listener reads it when fired, and the accept
     * listener also reaches the stored settings through it.
     */
    private ControlPanel controller;
    private ActionButton acceptButton;
    private final ToolButton deleteHalfButton = new ToolButton();
    private final FixedButton curvedCheck = new FixedButton();
    private final FixedButton showBridgesCheck = new FixedButton();
    private final ToolButton revertButton = new ToolButton();
    private final InfoLabel handlesLabel = new InfoLabel();
    private final FixedButton lockIntervalCheck = new FixedButton();
    private final FixedButton showSymbolsCheck = new FixedButton();
    private final JPanel symbolsPanel = new JPanel();
    private final AlignedFlowLayout symbolsLayout = new AlignedFlowLayout();
    private final JPanel southPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final BorderLayout outerLayout = new BorderLayout();
    private final JPanel mainPanel = new JPanel();
    private final BorderLayout southLayout = new BorderLayout();
    private final ColumnLayout mainLayout = new ColumnLayout();
    private final TypingLabel arrowsHintLabel = new TypingLabel();
    private final ToolButton resetButton = new ToolButton();
    private final JPanel handlesPanel = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final AlignedFlowLayout handlesLayout = new AlignedFlowLayout();
    private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    /**
     * Creates an accept button with no controller; buildLayout then adds its own listener to it
     * and places it in the south row.
     */
    public MorphOptionsPanel() {
        try {
            acceptButton = new ActionButton();
            buildLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MorphOptionsPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            acceptButton = new ActionButton(this.controller);
            buildLayout();

            // Runs after buildLayout, so these stored values replace the layout defaults. The
            // third argument is the default passed for each key: false for symbols and lock
            // interval, true for bridges and curved path.
            showSymbolsCheck.setSelected(this.controller.getHost().getAuthorization().getControlPanelBoolean("AllTools", "ShowSymbols", false));
            showBridgesCheck.setSelected(this.controller.getHost().getAuthorization().getControlPanelBoolean("AllTools", "ShowBridges", true));
            curvedCheck.setSelected(this.controller.getHost().getAuthorization().getControlPanelBoolean("MorphTool", "CurvedPath", true));
            lockIntervalCheck.setSelected(this.controller.getHost().getAuthorization().getControlPanelBoolean("MorphTool", "LockInterval", false));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        this.setLayout(outerLayout);

        // On a Mac the panel grows from 196 to 226 wide, and the buttons and the center column
        // from 80 to 110; elsewhere extraWidth stays 0.
        int extraWidth = 0;
        if (UiUtils.isMac()) {
            extraWidth = 30;
            this.setSize(new Dimension(196 + extraWidth, 116));
        } else {
            this.setSize(new Dimension(196, 116));
        }
        handlesLabel.setText("Handles");
        deleteHalfButton.setText("Delete Half");
        deleteHalfButton.setFixedWidth(80 + extraWidth);
        deleteHalfButton.setToolTipText("Removes every other handle.");
        deleteHalfButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("DelHalf");
                    }
                });
        // Saves the four toggle states under the same section and key pairs the constructor reads.
        // In this code a changed toggle reaches the stored settings only through this listener.
        acceptButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.getHost().getAuthorization().setControlPanelBoolean("AllTools", "ShowSymbols",
                                      showSymbolsCheck.isSelected());
                        controller.getHost().getAuthorization().setControlPanelBoolean("AllTools", "ShowBridges",
                                      showBridgesCheck.isSelected());
                        controller.getHost().getAuthorization().setControlPanelBoolean("MorphTool", "CurvedPath",
                                      curvedCheck.isSelected());
                        controller.getHost().getAuthorization().setControlPanelBoolean("MorphTool", "LockInterval",
                                      lockIntervalCheck.isSelected());
                    }
                });
        curvedCheck.setText("Curved Shape");
        // Selected here, as is Show Bridges; with a controller, both are overwritten by the stored
        // values.
        curvedCheck.setSelected(true);
        curvedCheck.setOpaque(false);
        curvedCheck.setToolTipText("Switches between curved lines and straight lines.");
        curvedCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addBoolean("Curved",
                                              curvedCheck.isSelected());
                    }
                });
        showBridgesCheck.setText("Show Bridges");
        showBridgesCheck.setSelected(true);
        showBridgesCheck.setOpaque(false);
        showBridgesCheck.setToolTipText("Shows the path of the selected positions.");
        showBridgesCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addBoolean("ShowBridges",
                                              showBridgesCheck.isSelected());
                    }
                });
        lockIntervalCheck.setText("Lock Intervals");
        lockIntervalCheck.setOpaque(false);
        lockIntervalCheck.setToolTipText("Maintains the same interval throughout the transition.");
        // Sends only the key IntervalLock, not the new state; isLockIntervalSelected reports the
        // state.
        lockIntervalCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("IntervalLock");
                    }
                });
        revertButton.setText("Revert");
        revertButton.setFixedWidth(80 + extraWidth);
        revertButton.setToolTipText("Returns the editing handles to their initial location.");
        revertButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("Revert");
                    }
                });
        resetButton.setText("Reset to \"Hold\"");
        resetButton.setFixedWidth(80 + extraWidth);
        resetButton.setToolTipText("Resets the transition to a \"Hold\" from the secondary count.");
        resetButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("Reset");
                    }
                });
        showSymbolsCheck.setText("Show Symbols");
        showSymbolsCheck.setOpaque(false);
        showSymbolsCheck.setToolTipText("Shows symbols of selected positions.");
        showSymbolsCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addBoolean("ShowSymbols",
                                              showSymbolsCheck.isSelected());
                    }
                });
        symbolsPanel.setLayout(symbolsLayout);
        southPanel.setLayout(southLayout);
        symbolsLayout.setHgap(0);
        symbolsLayout.setVgap(0);
        centerPanel.setLayout(centerLayout);
        mainPanel.setLayout(mainLayout);
        // Plain Dialog font at size 9, centered horizontally and aligned to the bottom of its
        // area.
        arrowsHintLabel.setFont(new Font("Dialog", 0, 9));
        arrowsHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        arrowsHintLabel.setText("Arrows move ");
        arrowsHintLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        handlesPanel.setLayout(handlesLayout);
        handlesLayout.setHgap(0);
        handlesLayout.setVgap(0);
        // Preferred and maximum width are both 80 plus extraWidth, the same as the buttons in this
        // column; the maximum height is left at Integer.MAX_VALUE.
        centerPanel.setMaximumSize(new Dimension(80 + extraWidth, Integer.MAX_VALUE));
        centerPanel.setOpaque(false);
        centerPanel.setPreferredSize(new Dimension(80 + extraWidth, 68));
        this.setBorder(panelBorder);
        this.setOpaque(false);
        southPanel.setOpaque(false);
        symbolsPanel.setOpaque(false);
        handlesPanel.setOpaque(false);
        mainPanel.setOpaque(false);
        // mainPanel stacks the toggles above centerPanel, which holds the handles row at the top
        // and Reset at the bottom; the south row holds accept on the west and Revert on the east.
        handlesPanel.add(handlesLabel);
        handlesPanel.add(deleteHalfButton);
        handlesPanel.add(arrowsHintLabel);
        mainPanel.add(symbolsPanel);
        mainPanel.add(centerPanel);
        symbolsPanel.add(curvedCheck);
        symbolsPanel.add(lockIntervalCheck);
        symbolsPanel.add(showBridgesCheck);
        symbolsPanel.add(showSymbolsCheck);
        southPanel.add(acceptButton, BorderLayout.WEST);
        this.add(southPanel, BorderLayout.SOUTH);
        this.add(mainPanel, BorderLayout.CENTER);
        southPanel.add(revertButton, BorderLayout.EAST);
        centerPanel.add(handlesPanel, BorderLayout.NORTH);
        centerPanel.add(resetButton, BorderLayout.SOUTH);
    }

    public boolean isShowSymbolsSelected() {
        return showSymbolsCheck.isSelected();
    }

    /**
     * Sets the check box directly; the stored ShowSymbols value is written only by the accept
     * listener.
     */
    public void setShowSymbolsSelected(boolean selected) {
        showSymbolsCheck.setSelected(selected);
    }

    public boolean isCurvedSelected() {
        return curvedCheck.isSelected();
    }

    public boolean isLockIntervalSelected() {
        return lockIntervalCheck.isSelected();
    }

    public boolean isShowBridgesSelected() {
        return showBridgesCheck.isSelected();
    }

    /**
     * Enables or disables Reset to Hold, the button that sends Reset.
     */
    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }
}
