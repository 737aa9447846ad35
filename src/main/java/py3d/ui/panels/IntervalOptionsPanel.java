/*
 * Builds the fixed-float interval tool's options panel. It has four check boxes and a right column
 * with the Handles label, Delete Half, a small hint and Reset. A bottom row holds the apply button
 * and Revert. Three check boxes send their new state to the controller with addBoolean, while Lock
 * Intervals and every button send bare command names through addPlaceholder. The controller
 * constructor restores the four check boxes from settings after building the layout. The apply
 * button writes all four back, and the getters and setters let the owner read or set them.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.Settings;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Options for the fixed-float interval tool. Each check box notifies the controller at once, but the
 * settings are written only when applyButton fires. Until then a new panel restores the stored
 * values, not the last clicks.
 */
public class IntervalOptionsPanel extends JPanel {
    private ControlPanel controller;
    /**
     * Looked up from the controller's host in the controller constructor; the apply listener reads
     * it at click time, and the constructor reads it to restore the check boxes.
     */
    private Settings settings;
    private ToolButton deleteHalfButton = new ToolButton();
    private FixedButton curvedCheck = new FixedButton();
    private FixedButton showPathsCheck = new FixedButton();
    private ToolButton revertButton = new ToolButton();
    /**
     * Created in a constructor because its form depends on whether a controller was given.
     */
    private ActionButton applyButton;
    private InfoLabel handlesLabel = new InfoLabel();
    private FixedButton lockIntervalCheck = new FixedButton();
    private FixedButton showSymbolsCheck = new FixedButton();
    private JPanel optionsPanel = new JPanel();
    private AlignedFlowLayout optionsFlow = new AlignedFlowLayout();
    private JPanel bottomPanel = new JPanel();
    private JPanel rightPanel = new JPanel();
    private BorderLayout outerLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private BorderLayout bottomLayout = new BorderLayout();
    private ColumnLayout centerLayout = new ColumnLayout();
    private TypingLabel arrowsLabel = new TypingLabel();
    private ToolButton resetButton = new ToolButton();
    private JPanel topPanel = new JPanel();
    private BorderLayout rightLayout = new BorderLayout();
    private AlignedFlowLayout topFlow = new AlignedFlowLayout();


    /**
     * Without a controller, both controller and settings stay null and no check box is restored from
     * settings. Exceptions are printed and the partly built panel is kept.
     */
    public IntervalOptionsPanel() {
        try {
            applyButton = new ActionButton();
            buildLayout();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The restore calls come after buildLayout so the stored values land on the configured check
     * boxes; any exception, including one from the settings lookup, is printed and leaves the
     * panel partly built.
     */
    public IntervalOptionsPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            this.settings = this.controller.getHost().getAuthorization();
            applyButton = new ActionButton(this.controller);
            buildLayout();
          // The AllTools keys are shared names, while the FixedFloatIntervalTool keys belong to
          // this tool; each pair here matches one written by the apply listener, with false, true,
          // true and false passed as the third arguments.
          showSymbolsCheck.setSelected(settings.getControlPanelBoolean("AllTools", "ShowSymbols", false));
          showPathsCheck.setSelected(settings.getControlPanelBoolean("AllTools", "ShowPaths", true));
          curvedCheck.setSelected(settings.getControlPanelBoolean("FixedFloatIntervalTool", "CurvedPath", true));
          lockIntervalCheck.setSelected(settings.getControlPanelBoolean("FixedFloatIntervalTool", "LockInterval", false));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Declared between methods but still initialized with the other fields, before any constructor
     * body runs, so buildLayout finds it ready.
     */
    private Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private void buildLayout() throws Exception {
      this.setLayout(outerLayout);
        // On a Mac extraWidth is 30, making the panel 226 by 116 and each fixed button 110 wide;
        // elsewhere the panel is 196 by 116 and the buttons 80.
        int extraWidth = 0;
        // wider controls on this platform
        if (UiUtils.isMac()) { extraWidth = 30; this.setSize(new Dimension(196 + extraWidth, 116)); }
        else this.setSize(new Dimension(196, 116));
        handlesLabel.setText("Handles");

      deleteHalfButton.setText("Delete Half");
      deleteHalfButton.setFixedWidth(80 + extraWidth);
      deleteHalfButton.setToolTipText("Removes every other handle.");
      deleteHalfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("DelHalf");
            }
        });
    // stores the current check box states in the settings
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      // Writes all four keys in one click, so earlier unsaved clicks on any of the check boxes are
      // committed together.
      @Override public void actionPerformed(ActionEvent e) {
        settings.setControlPanelBoolean("AllTools", "ShowSymbols",
            showSymbolsCheck.isSelected());
        settings.setControlPanelBoolean("AllTools", "ShowPaths",
            showPathsCheck.isSelected());
        settings.setControlPanelBoolean("FixedFloatIntervalTool", "CurvedPath",
                         curvedCheck.isSelected());
        settings.setControlPanelBoolean("FixedFloatIntervalTool", "LockInterval",
                         lockIntervalCheck.isSelected());
      }
    });
      curvedCheck.setText("Curved Shape");
      curvedCheck.setOpaque(false);
      curvedCheck.setToolTipText("Switches between curved lines and straight lines.");
      curvedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addBoolean("Curved", curvedCheck.isSelected());
            }
        });
      showPathsCheck.setText("Show Paths");
      showPathsCheck.setOpaque(false);
      showPathsCheck.setToolTipText("Shows the path of the selected positions.");
      showPathsCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addBoolean("ShowPaths", showPathsCheck.isSelected());
            }
        });
      lockIntervalCheck.setText("Lock Intervals");
      lockIntervalCheck.setOpaque(false);
      lockIntervalCheck.setToolTipText("Maintains the same interval throughout the transition.");
      // Unlike the other three check boxes, this sends a bare command with no boolean;
      // isLockInterval reports the current state.
      lockIntervalCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("IntervalLock");
            }
        });
      revertButton.setText("Revert");
      revertButton.setFixedWidth(80 + extraWidth);

      revertButton.setToolTipText("Returns the editing handles to their initial location.");
      revertButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Revert");
            }
        });
      resetButton.setText("Reset to \"Hold\"");
      resetButton.setFixedWidth(80 + extraWidth);
      // This tooltip is the one difference between this Reset button and its twin in the handle
      // strip, which has none.
      resetButton.setToolTipText("Resets the transition to a \"Hold\" from the secondary count.");

      resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Reset");
            }
      });
      showSymbolsCheck.setText("Show Symbols");
      showSymbolsCheck.setOpaque(false);
      showSymbolsCheck.setToolTipText("Shows symbols of selected positions.");
      showSymbolsCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addBoolean("ShowSymbols", showSymbolsCheck.isSelected());

            }
        });
      optionsPanel.setLayout(optionsFlow);
      bottomPanel.setLayout(bottomLayout);
        optionsFlow.setHgap(0);
        optionsFlow.setVgap(0);
      rightPanel.setLayout(rightLayout);
      // centerPanel stacks the check box flow and rightPanel using the column layout.
      centerPanel.setLayout(centerLayout);
      arrowsLabel.setFont(new java.awt.Font("Dialog", 0, 9));
      arrowsLabel.setHorizontalAlignment(SwingConstants.CENTER);
      arrowsLabel.setText("Arrows move ");
      arrowsLabel.setVerticalAlignment(SwingConstants.BOTTOM);
      topPanel.setLayout(topFlow);
        topFlow.setHgap(0);
        topFlow.setVgap(0);
      // Caps the right column's width at the button width, 80 or 110, while the height limit is
      // Integer.MAX_VALUE (2147483647); the preferred height is 68.
      rightPanel.setMaximumSize(new Dimension(80 + extraWidth, 2147483647));
      rightPanel.setOpaque(false);
      rightPanel.setPreferredSize(new Dimension(80 + extraWidth, 68));
      this.setBorder(outerBorder);
      this.setOpaque(false);
      bottomPanel.setOpaque(false);
      optionsPanel.setOpaque(false);
      topPanel.setOpaque(false);
      centerPanel.setOpaque(false);
      // topPanel reads left to right: the Handles label, Delete Half, then the small arrows hint.
      topPanel.add(handlesLabel, null);
      topPanel.add(deleteHalfButton, null);
      topPanel.add(arrowsLabel, null);
      centerPanel.add(optionsPanel, null);
      centerPanel.add(rightPanel, null);
      optionsPanel.add(curvedCheck, null);
      optionsPanel.add(lockIntervalCheck, null);
      optionsPanel.add(showPathsCheck, null);
      optionsPanel.add(showSymbolsCheck, null);
        // The bottom row puts apply on the WEST and Revert on the EAST, and the whole row sits
        // SOUTH of the center area.
        bottomPanel.add(applyButton, java.awt.BorderLayout.WEST);
      this.add(bottomPanel, java.awt.BorderLayout.SOUTH);
      this.add(centerPanel, java.awt.BorderLayout.CENTER);
      bottomPanel.add(revertButton, java.awt.BorderLayout.EAST);
      // Inside rightPanel, the Handles row is at the top and Reset at the bottom.
      rightPanel.add(topPanel, java.awt.BorderLayout.NORTH);
      rightPanel.add(resetButton, java.awt.BorderLayout.SOUTH);
    }


    public boolean isShowSymbols() {
        return showSymbolsCheck.isSelected();
    }

    /**
     * Changes only the check box; nothing in this class writes the value to settings except the
     * apply listener.
     */
    public void setShowSymbols(boolean b) {
        showSymbolsCheck.setSelected(b);
    }
    public boolean isCurvedPath() {
        return curvedCheck.isSelected();
    }

    public boolean isLockInterval() {
        return lockIntervalCheck.isSelected();
    }

    public boolean isShowPaths() {
        return showPathsCheck.isSelected();
    }

    /**
     * Same as setShowSymbols: only the check box is changed here.
     */
    public void setShowPaths(boolean b) {
        showPathsCheck.setSelected(b);
    }

    public void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }
}
