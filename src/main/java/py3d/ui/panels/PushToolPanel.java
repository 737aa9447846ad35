/*
 * Lays out a push tool control panel as a two-column grid. The left column holds stride/distance,
 * mirror and two toggles; the right holds a compass, a reset button and a lock panel; a bottom row
 * holds the action button, a label and a revert button. Buttons forward named placeholder or
 * boolean events to the ControlPanel controller. The action button stores the show-symbols and
 * compound-move toggles, which the controller constructor reads back. The remaining methods relay
 * values between the controller and the child panels: getCountEnd returns the distance and
 * getCountValue the stride, while setCountStart sets the distance and setCountEnd the stride.
 */
package py3d.ui.panels;

import game.field.Point2F;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.CompassPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.LockPanel;
import py3d.ui2.MirrorPanel;
import py3d.ui2.StrideDistancePanel;
import py3d.ui2.ToolButton;

public class PushToolPanel extends JPanel {
    /**
     * Null with the no-argument constructor; the listeners read it only when their events fire.
     */
    private ControlPanel controller;
    private CompassPanel countPanel;
    private StrideDistancePanel strideDistancePanel;
    private LockPanel lockPanel;
    private ActionButton optionButton;
    private MirrorPanel mirrorPanel;
    private final ToolButton revertButton = new ToolButton();
    private final FixedButton showSymbolsBox = new FixedButton();
    private final JPanel mainPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final GridLayout gridLayout = new GridLayout();
    private final JPanel buttonsPanel = new JPanel();
    private final JPanel optionsPanel = new JPanel();
    private final BorderLayout southLayout = new BorderLayout();
    private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
    private final JPanel resetPanel = new JPanel();
    private final ColumnLayout resetLayout = new ColumnLayout();
    private final ToolButton resetButton = new ToolButton();
    private final JPanel symbolHolder = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final BorderLayout eastLayout = new BorderLayout();
    private final JPanel spacer = new JPanel();
    private final Border rightBorder = BorderFactory.createEmptyBorder(0, 0, 0, 3);
    private final Border optionsBorder = BorderFactory.createEmptyBorder(3, 3, 0, 0);
    private final Border sliderBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private final Border symbolBorder = BorderFactory.createEmptyBorder(0, 0, 0, 3);
    private final TypingLabel arrowLabel = new TypingLabel();
    private final Border resetBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final Border southBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
    private final FixedButton caseButton = new FixedButton();
    private final JPanel spacerPanel = new JPanel();

    /**
     * Builds the children without a controller, so no stored settings are read. Any exception is
     * printed and the panel stays as far as it was built.
     */
    public PushToolPanel() {
        try {
            this.optionButton = new ActionButton();
            this.mirrorPanel = new MirrorPanel();
            this.countPanel = new CompassPanel();
            this.strideDistancePanel = new StrideDistancePanel();
            this.lockPanel = new LockPanel();
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PushToolPanel(ControlPanel controller) {
        // Children that take the controller are created before buildUi, because buildUi adds
        // listeners to them and places them.
        try {
            this.controller = controller;
            this.optionButton = new ActionButton(this.controller);
            this.mirrorPanel = new MirrorPanel(this.controller);
            this.countPanel = new CompassPanel(this.controller);
            this.strideDistancePanel = new StrideDistancePanel(this.controller);
            this.lockPanel = new LockPanel(this.controller);
            buildUi();
            this.caseButton.setVisible(true);
            // Restores show-symbols under "AllTools" with false as the default argument, and
            // compound move under "PushTool" with true, the same keys the action button writes.
            this.showSymbolsBox.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("AllTools", "ShowSymbols", false));
            this.caseButton.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("PushTool", "CompoundMove", true));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Configures and nests every child and fixes the size at 258 x 140; nothing here reads the
     * controller except the listeners, when they fire.
     */
    private void buildUi() throws Exception {
        setLayout(this.mainLayout);
        setBorder(this.resetBorder);
        setOpaque(false);
        setSize(new Dimension(258, 140));
        // A zero-width, 7 px-high gap between the mirror panel and the show-symbols toggle in the
        // options flow.
        this.spacerPanel.setPreferredSize(new Dimension(0, 7));
        this.spacerPanel.setOpaque(false);
        this.caseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The host's helper manager is asked to show its "CompoundMove" label before the
                // placeholder is sent.
                controller.getHost().getHelperManager().showLabel("CompoundMove");
                controller.addPlaceholder("CompoundMove");
            }
        });
        this.caseButton.setOpaque(false);
        this.caseButton.setText("Compound Move");
        this.optionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Writes both toggles to stored settings under the same keys the controller
                // constructor reads.
                controller.getHost().getAuthorization().setControlPanelBoolean("AllTools", "ShowSymbols", showSymbolsBox.isSelected());
                controller.getHost().getAuthorization().setControlPanelBoolean("PushTool", "CompoundMove", caseButton.isSelected());
            }
        });
        this.revertButton.setText("Revert");
        this.revertButton.setFixedWidth(80);
        this.revertButton.setToolTipText("Returns the editing handles to their initial location.");
        this.revertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Revert");
            }
        });
        this.showSymbolsBox.setOpaque(false);
        this.showSymbolsBox.setText("Show Symbols");
        this.showSymbolsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sends the new state along with the name, unlike the placeholder-only buttons.
                controller.addBoolean("ShowSymbols", showSymbolsBox.isSelected());
            }
        });
        this.optionsPanel.setLayout(this.optionsLayout);
        this.optionsPanel.setBorder(this.optionsBorder);
        this.optionsPanel.setOpaque(false);
        this.optionsPanel.add(this.strideDistancePanel);
        this.optionsPanel.add(this.mirrorPanel);
        this.optionsPanel.add(this.spacerPanel);
        this.optionsPanel.add(this.showSymbolsBox);
        this.optionsPanel.add(this.caseButton);
        this.mainPanel.setLayout(this.gridLayout);
        this.southPanel.setLayout(this.southLayout);
        // With GridLayout's default single row, the two cells added below sit side by side at
        // equal width.
        this.gridLayout.setColumns(2);
        this.buttonsPanel.setLayout(this.centerLayout);
        this.resetPanel.setLayout(this.resetLayout);
        this.optionsLayout.setHgap(0);
        this.optionsLayout.setVgap(0);
        this.resetButton.setText("Reset to \"Hold\"");
        this.resetButton.setFixedWidth(80);
        this.resetButton.setToolTipText("Resets the transition to a \"Hold\" from the secondary count.");
        this.resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Reset");
            }
        });
        this.symbolHolder.setLayout(this.eastLayout);
        this.symbolHolder.setBorder(this.rightBorder);
        this.symbolHolder.setOpaque(false);
        this.countPanel.setBorder(this.sliderBorder);
        this.countPanel.setOpaque(false);
        this.lockPanel.setBorder(this.symbolBorder);
        // Plain 9-point Dialog font, centred horizontally and aligned to the bottom.
        this.arrowLabel.setFont(new Font("Dialog", 0, 9));
        this.arrowLabel.setHorizontalAlignment(0);
        this.arrowLabel.setText("Arrows move");
        this.arrowLabel.setVerticalAlignment(3);
        this.southPanel.setBorder(this.southBorder);
        this.southPanel.setOpaque(false);
        this.mainPanel.setOpaque(false);
        this.buttonsPanel.setOpaque(false);
        this.resetPanel.setOpaque(false);
        this.strideDistancePanel.setOpaque(false);
        this.spacer.setOpaque(false);
        this.mainPanel.add(this.optionsPanel);
        this.mainPanel.add(this.buttonsPanel);
        this.southPanel.add(this.revertButton, BorderLayout.EAST);
        this.southPanel.add(this.optionButton, BorderLayout.WEST);
        this.southPanel.add(this.arrowLabel, BorderLayout.CENTER);
        add(this.southPanel, BorderLayout.SOUTH);
        add(this.mainPanel, BorderLayout.CENTER);
        // The spacer is added before the reset button, so it comes first in the reset column.
        this.resetPanel.add(this.spacer);
        this.resetPanel.add(this.resetButton);
        this.buttonsPanel.add(this.countPanel, BorderLayout.CENTER);
        this.buttonsPanel.add(this.resetPanel, BorderLayout.SOUTH);
        this.buttonsPanel.add(this.symbolHolder, BorderLayout.EAST);
        this.symbolHolder.add(this.lockPanel, BorderLayout.CENTER);
    }

    public double getAngle() {
        // The angle comes from the compass panel.
        return this.countPanel.getAngle();
    }

    public boolean isShowSymbols() {
        return this.showSymbolsBox.isSelected();
    }

    public void setSymbolRange(Point2F start, Point2F end) {
        // The start and end points are handed to the compass panel.
        this.countPanel.setPoints(start, end);
    }

    public boolean hasSymbols() {
        // True when the lock panel reports it is restricted.
        return this.lockPanel.isRestricted();
    }

    public float getCountEnd() {
        // Returns the distance; getCountValue below returns the stride.
        return this.strideDistancePanel.getDistance();
    }

    public float getCountValue() {
        return this.strideDistancePanel.getStride();
    }

    public void resetCounts() {
        // Moves focus to the stride input, then selects its text.
        this.strideDistancePanel.focusStride();
        this.strideDistancePanel.selectStrideText();
    }

    public void setCountVisible(boolean visible) {
        // Passes the flag to the mirror panel's setMirrorEnabled; no other child is touched.
        this.mirrorPanel.setMirrorEnabled(visible);
    }

    public void setCountsEnabled(boolean enabled) {
        // Leaves the mirror panel, toggles and buttons unchanged.
        this.strideDistancePanel.setEnabled(enabled);
        this.countPanel.setEnabled(enabled);
    }

    public void setResetEnabled(boolean enabled) {
        this.resetButton.setEnabled(enabled);
    }

    public void setCompoundMove(boolean enabled) {
        // Changes only the toggle; nothing is stored until the action button writes the settings.
        this.caseButton.setSelected(enabled);
    }

    public void setCompoundMoveEnabled(boolean enabled) {
        this.caseButton.setEnabled(enabled);
    }

    public int getArrowCount() {
        // Returns the mirror panel's mode as is.
        return this.mirrorPanel.getMode();
    }

    public void setCountStart(float start) {
        // Sets the distance, the same value getCountEnd returns.
        this.strideDistancePanel.setDistance(start);
    }

    public void setCountEnd(float end) {
        // Sets the stride, the same value getCountValue returns.
        this.strideDistancePanel.setStride(end);
    }

    public boolean isCompoundMove() {
        return this.caseButton.isSelected();
    }
}
