/*
 * Builds the handle-editing panel: two path toggles and the accept button on the west, and a flow
 * of handle actions (Delete Half, Delete Last, Reset to Hold, Revert) on the east. Each control is
 * wired through a small inner adapter class that holds the panel and forwards the click to the
 * ControlPanel. Buttons send a bare key via addPlaceholder, while the two toggles send a named
 * boolean via addBoolean carrying their new state. The accept button must exist before
 * buildLayout, which adds it to the south row. Outside code can read both toggles and enable or
 * disable the reset button.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class HandleEditPanel extends JPanel {
    /**
     * Null when built by the no-argument constructor; each adapter reads it through adaptee only
     * when its control fires.
     */
    private ControlPanel controller;
    private ActionButton acceptButton;

    private ToolButton deleteHalfButton = new ToolButton();
    private FixedButton curvedPathCheck = new FixedButton();
    private ToolButton revertButton = new ToolButton();
    private InfoLabel handlesLabel = new InfoLabel();
    private ToolButton deleteLastButton = new ToolButton();
    private FixedButton showSymbolsCheck = new FixedButton();
    private JPanel rightPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JPanel symbolsPanel = new JPanel();
    private BorderLayout outerLayout = new BorderLayout();
    private BorderLayout rightLayout = new BorderLayout();
    private BorderLayout southLayout = new BorderLayout();
    private AlignedFlowLayout symbolsLayout = new AlignedFlowLayout();
    private AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
    private ToolButton resetButton = new ToolButton();
    private JPanel spacerPanel = new JPanel();
    /**
     * Three pixels of empty padding on each side of the panel.
     */
    Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);


    /**
     * Creates an accept button without a controller before laying out, since buildLayout places
     * acceptButton in the south row and needs it to exist.
     */
    public HandleEditPanel() {
        try {
            acceptButton = new ActionButton();
            buildLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores controller before creating the accept button from it, then lays out; an exception
     * while building is printed and the panel is left as far as it got.
     */
    public HandleEditPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            acceptButton = new ActionButton(this.controller);
            buildLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        this.setLayout(outerLayout);
        // On a Mac the panel is 216 wide instead of 181, and each of the four action buttons is 30
        // wider, 110 instead of 80.
        int extra = 0;
        if (UiUtils.isMac()) {
            this.setSize(216, 96);
            extra = 30;
        } else
            this.setSize(181, 96);
        deleteHalfButton.setText("Delete Half");
        deleteHalfButton.setFixedWidth(80 + extra);
        deleteHalfButton.setToolTipText("Removes every other handle.");
        deleteHalfButton.addActionListener(new HandleEditPanel_deleteHalfButton_actionAdapter(this));
        // Starts selected, so isCurvedPathSelected returns true until the user clears it.
        curvedPathCheck.setSelected(true);
        curvedPathCheck.setText("Curved Path");
        curvedPathCheck.setOpaque(false);
        curvedPathCheck.setToolTipText("Switches between a curved line and straight line path.");
        curvedPathCheck.addActionListener(new HandleEditPanel_curvedPathCheck_actionAdapter(this));
        revertButton.setText("Revert");
        revertButton.setFixedWidth(80 + extra);
        revertButton.setToolTipText("Returns the editing handles to their initial location.");
        revertButton.addActionListener(new HandleEditPanel_revertButton_actionAdapter(this));
        handlesLabel.setText("Handles");
        deleteLastButton.setText("Delete Last");
        deleteLastButton.setFixedWidth(80 + extra);
        deleteLastButton.setToolTipText("Removes the last handle entered.");
        deleteLastButton.addActionListener(new HandleEditPanel_deleteLastButton_actionAdapter(this));
        resetButton.setText("Reset to \"Hold\"");
        resetButton.setToolTipText("Resets the transition to a \"Hold\" from the secondary count.");
        resetButton.setFixedWidth(80 + extra);
        resetButton.addActionListener(new HandleEditPanel_resetButton_actionAdapter(this));
        showSymbolsCheck.setText("Show Symbols");
        showSymbolsCheck.setOpaque(false);
        showSymbolsCheck.setToolTipText("Shows symbols of selected positions.");
        showSymbolsCheck.addActionListener(new HandleEditPanel_showSymbolsCheck_actionAdapter(this));
        rightPanel.setLayout(rightLayout);
        southPanel.setLayout(southLayout);
        symbolsPanel.setLayout(symbolsLayout);
        buttonPanel.setLayout(buttonLayout);
        symbolsLayout.setHgap(0);
        symbolsLayout.setVgap(0);
        buttonLayout.setHgap(0);
        buttonLayout.setVgap(0);
        // An empty 3 by 3 panel that sits between Delete Last and Reset in the button flow, giving
        // a small break between the two pairs.
        spacerPanel.setPreferredSize(new Dimension(3, 3));
        this.setBorder(panelBorder);
        this.setOpaque(false);
        symbolsPanel.setOpaque(false);
        southPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        rightPanel.setOpaque(false);
        // West side: toggles in the center of rightPanel with accept below them in a nested south
        // row. East side: label, the two delete buttons, the spacer, then reset and revert, in
        // that flow order.
        symbolsPanel.add(curvedPathCheck);
        symbolsPanel.add(showSymbolsCheck);
        buttonPanel.add(handlesLabel);
        buttonPanel.add(deleteHalfButton);
        buttonPanel.add(deleteLastButton);
        buttonPanel.add(spacerPanel);
        buttonPanel.add(resetButton);
        buttonPanel.add(revertButton);
        rightPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(acceptButton, BorderLayout.WEST);
        rightPanel.add(symbolsPanel, BorderLayout.CENTER);
        this.add(rightPanel, BorderLayout.WEST);
        this.add(buttonPanel, BorderLayout.EAST);
    }

    public boolean isCurvedPathSelected() {
        return curvedPathCheck.isSelected();
    }

    public boolean isShowSymbolsSelected() {
        return showSymbolsCheck.isSelected();
    }

    /**
     * Lets the caller grey out Reset to Hold, the only control that sends Reset.
     */
    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }


    /**
     * One inner adapter per control, each keeping the panel as adaptee and calling its controller
     * when fired; this one sends DelHalf.
     */
    class HandleEditPanel_deleteHalfButton_actionAdapter
            implements java.awt.event.ActionListener {
        HandleEditPanel adaptee;

        HandleEditPanel_deleteHalfButton_actionAdapter(HandleEditPanel adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.controller.addPlaceholder("DelHalf");
        }
    }


    class HandleEditPanel_curvedPathCheck_actionAdapter
            implements java.awt.event.ActionListener {
        HandleEditPanel adaptee;

        HandleEditPanel_curvedPathCheck_actionAdapter(HandleEditPanel adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * Sends the check's state after the click under the name Curved, so the controller
         * receives true or false rather than a bare key.
         */
        public void actionPerformed(ActionEvent e) {
            adaptee.controller.addBoolean("Curved",
                                          adaptee.curvedPathCheck.isSelected());
        }
    }


    class HandleEditPanel_revertButton_actionAdapter
            implements java.awt.event.ActionListener {
        HandleEditPanel adaptee;

        HandleEditPanel_revertButton_actionAdapter(HandleEditPanel adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.controller.addPlaceholder("Revert");
        }
    }


    class HandleEditPanel_deleteLastButton_actionAdapter
            implements java.awt.event.ActionListener {
        HandleEditPanel adaptee;

        HandleEditPanel_deleteLastButton_actionAdapter(HandleEditPanel adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * The button is labelled Delete Last but sends the key UndoLast.
         */
        public void actionPerformed(ActionEvent e) {
            adaptee.controller.addPlaceholder("UndoLast");
        }
    }


    class HandleEditPanel_resetButton_actionAdapter
            implements java.awt.event.ActionListener {
        HandleEditPanel adaptee;

        HandleEditPanel_resetButton_actionAdapter(HandleEditPanel adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.controller.addPlaceholder("Reset");
        }
    }


    class HandleEditPanel_showSymbolsCheck_actionAdapter
            implements java.awt.event.ActionListener {
        HandleEditPanel adaptee;

        HandleEditPanel_showSymbolsCheck_actionAdapter(HandleEditPanel adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * Like the Curved adapter, sends the current check state, here under ShowSymbols.
         */
        public void actionPerformed(ActionEvent e) {
            adaptee.controller.addBoolean("ShowSymbols",
                                          adaptee.showSymbolsCheck.isSelected());
        }
    }
}
