/*
 * Builds the options panel shown while pasting: a count label on top, a group of mutually
 * exclusive toggles beside a CardLayout area, a column of mirroring toggles, and a bottom row with
 * the action, mirror and cancel buttons. Each control forwards a named placeholder event to the
 * ControlPanel controller. The toggles in the group also call updateSize, which derives both this
 * panel's size and the controller's from the selected toggle and whether the mirroring column is
 * shown. Callers set the starting state with setPasteState, choose the card with the show-methods
 * and read the choice through the is-methods.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.FixedButton;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

/**
 * Paste options. Three exclusive choices (new performers, different matching order, same matching
 * order) pick the panel height. A card area shows extra controls. An optional column holds the
 * mirroring check boxes. Resizing also resizes the hosting controller.
 */
public class PasteOptionsPanel extends JPanel {
    /**
     * Null with the no-argument constructor; the listeners and updateSize read it only when they
     * run.
     */
    private ControlPanel controller;
    public ArrowPanel arrowPanel = null;
    private ControlPanel2 matchPicker = null;
    private ActionButton pasteButton;
    private final ToolButton cancelButton = new ToolButton();
    private final InfoLabel countLabel = new InfoLabel();
    /**
     * These are check boxes, but registering all three in buttonGroup makes them act as radio
     * buttons: selecting one clears the other two.
     */
    private final FixedCheckBox performersRadio = new FixedCheckBox();
    private final FixedCheckBox editableRadio = new FixedCheckBox();
    private final FixedCheckBox fixedRadio = new FixedCheckBox();
    /**
     * Mirroring toggles, held in optionsPanel, whose visibility toggleOptions flips.
     */
    private final FixedButton invertHorzBox = new FixedButton();
    private final FixedButton invertVertBox = new FixedButton();
    private final FixedButton midStageBox = new FixedButton();
    private final JPanel leftPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final AlignedFlowLayout leftLayout = new AlignedFlowLayout();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel topPanel = new JPanel();
    private final JPanel cardPanel = new JPanel();
    private final CardLayout cardLayout = new CardLayout();
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private final JPanel blankPanel = new JPanel();
    private final JPanel symbolColorPanel = new JPanel();
    private final JPanel matchPanel = new JPanel();
    private final AlignedFlowLayout symbolLayout = new AlignedFlowLayout();
    private final AlignedFlowLayout matchLayout = new AlignedFlowLayout();
    private final JPanel optionsPanel = new JPanel();
    private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
    private final ToolButton mirrorButton = new ToolButton();
    private final JPanel buttonRow = new JPanel();
    private final JPanel westPanel = new JPanel();
    private final AlignedFlowLayout matchGridLayout = new AlignedFlowLayout();
    private final AlignedFlowLayout buttonLayoutE = new AlignedFlowLayout();
    private final BorderLayout northLayout = new BorderLayout();
    private final JPanel northPanel = new JPanel();
    private final BorderLayout northBorderLayout = new BorderLayout();
    private final Border topBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
    private final Border symbolBorderPad = BorderFactory.createEmptyBorder(10, 18, 0, 0);
    private final Border matchBorder = BorderFactory.createEmptyBorder(0, 8, 0, 0);
    private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final JPanel colorSwatchPanel = new JPanel();
    private final AlignedFlowLayout colorLayout = new AlignedFlowLayout();
    /**
     * A lowered bevel with 2 px of inner padding frames the toggle group.
     */
    private final Border swatchBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(2, 2, 2, 2));
    private final Border emptyBorder = BorderFactory.createEmptyBorder();
    private final Border northBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);

    /**
     * Without a controller, the mirroring options start visible and fixedRadio keeps its selection
     * from buildLayout.
     */
    public PasteOptionsPanel() {
        try {
            this.pasteButton = new ActionButton();
            this.matchPicker = new ControlPanel2();
            this.arrowPanel = new ArrowPanel();
            buildLayout();
            setOptionsVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setOptionsVisible comes last because it calls updateSize. That call reads the radio
     * selection and the options visibility, and it resizes the controller, so all of them must be set
     * first.
     */
    public PasteOptionsPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            this.pasteButton = new ActionButton(this.controller);
            this.matchPicker = new ControlPanel2(controller);
            this.arrowPanel = new ArrowPanel(controller);
            buildLayout();
            // Replaces the orange set in buildLayout with the colour the host's dialogs report.
            this.colorSwatchPanel.setBackground(controller.getHost().getDialogs().getBaseColor());
            // Overrides the fixedRadio default from buildLayout; the button group clears
            // fixedRadio when this toggle is selected.
            this.performersRadio.setSelected(true);
            setOptionsVisible(false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Configures the children and nests them: northPanel with the count label at North; topPanel
     * at Center, holding the toggle swatch and card area West and the mirroring column East; and
     * bottomPanel at South, with the action button West and the mirror and cancel buttons East.
     * Nothing here sets a size.
     */
    private void buildLayout() throws Exception {
        // extra button width on the Mac look and feel
        int nudge = 0;
        if (UiUtils.isMac()) {
            // The extra 30 px go only to the mirror button, making it 130 wide on the Mac against
            // 100 elsewhere.
            nudge = 30;
        }
        setLayout(this.mainLayout);
        this.pasteButton.setWidth(100);
        this.pasteButton.setText("Paste");
        this.invertHorzBox.setOpaque(false);
        this.invertHorzBox.setText("Invert pasted shape horizonally.");
        this.invertHorzBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("InvertHorz");
            }
        });
        this.performersRadio.setOpaque(false);
        this.performersRadio.setText("Paste as new performers.");
        this.performersRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("NewPerformers");
                // After forwarding the choice, the panel is reshaped for it; the other two toggles
                // in the group do the same.
                updateSize();
            }
        });
        // Placeholder text; setPasteState replaces it with the real count.
        this.countLabel.setText("Paste copied selection to count 000.");
        this.editableRadio.setOpaque(false);
        this.editableRadio.setText("Paste with different matching order.");
        this.editableRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("EditableMatch");
                updateSize();
            }
        });
        this.fixedRadio.setOpaque(false);
        // Starts selected; the controller constructor moves the selection to performersRadio, and
        // setPasteState sets it afresh.
        this.fixedRadio.setSelected(true);
        this.fixedRadio.setText("Paste with same matching order.");
        this.fixedRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("FixedMatch");
                updateSize();
            }
        });
        this.cancelButton.setText("Cancel");
        this.cancelButton.setFixedWidth(70);
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("Cancel");
            }
        });
        this.invertVertBox.setOpaque(false);
        this.invertVertBox.setText("Invert pasted shape vertically.");
        this.invertVertBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("InvertVert");
            }
        });
        this.midStageBox.setOpaque(false);
        this.midStageBox.setText("Invert pasted shape across mid stage.");
        this.midStageBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("HorzMidStage");
            }
        });
        this.mirrorButton.setText("Mirroring Optons >");
        this.mirrorButton.setFixedWidth(100 + nudge);
        this.mirrorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Handled locally: this flips the mirroring column rather than notifying the
                // controller.
                toggleOptions(e);
            }
        });
        this.leftPanel.setLayout(this.leftLayout);
        this.bottomPanel.setLayout(this.bottomLayout);
        this.leftLayout.setHgap(0);
        this.leftLayout.setVgap(0);
        this.topPanel.setLayout(this.northLayout);
        this.cardPanel.setLayout(this.cardLayout);
        this.symbolColorPanel.setLayout(this.symbolLayout);
        this.symbolLayout.setAlignment(1);
        this.symbolLayout.setHgap(0);
        this.symbolLayout.setVgap(0);
        this.matchPanel.setLayout(this.matchLayout);
        this.matchLayout.setAlignment(1);
        this.matchLayout.setHgap(0);
        this.matchLayout.setVgap(0);
        this.optionsPanel.setLayout(this.optionsLayout);
        this.optionsLayout.setHgap(0);
        this.optionsLayout.setVgap(0);
        this.westPanel.setLayout(this.matchGridLayout);
        this.buttonRow.setLayout(this.buttonLayoutE);
        this.buttonLayoutE.setAlignment(2);
        this.buttonLayoutE.setHgap(0);
        this.buttonLayoutE.setVgap(0);
        this.matchGridLayout.setAlignment(2);
        this.matchGridLayout.setHgap(0);
        this.matchGridLayout.setVgap(0);
        this.northPanel.setLayout(this.northBorderLayout);
        this.topPanel.setBorder(this.topBorder);
        this.topPanel.setOpaque(false);
        this.symbolColorPanel.setBorder(this.symbolBorderPad);
        this.symbolColorPanel.setOpaque(false);
        this.matchPanel.setBorder(this.matchBorder);
        this.matchPanel.setOpaque(false);
        setBackground(Color.pink);
        setBorder(this.outerBorder);
        setOpaque(false);
        this.colorSwatchPanel.setLayout(this.colorLayout);
        this.colorLayout.setHgap(0);
        this.colorLayout.setVgap(0);
        this.colorSwatchPanel.setBackground(Color.orange);
        this.colorSwatchPanel.setBorder(this.swatchBorder);
        this.cardPanel.setBorder(this.emptyBorder);
        this.cardPanel.setOpaque(false);
        this.bottomPanel.setOpaque(false);
        this.optionsPanel.setOpaque(false);
        this.leftPanel.setOpaque(false);
        this.northPanel.setBorder(this.northBorder);
        this.northPanel.setOpaque(false);
        this.blankPanel.setOpaque(false);
        this.westPanel.setOpaque(false);
        // The toggle group sits in colorSwatchPanel, next to the card area in leftPanel's flow.
        this.leftPanel.add(this.colorSwatchPanel);
        this.leftPanel.add(this.cardPanel);
        this.colorSwatchPanel.add(this.fixedRadio);
        this.colorSwatchPanel.add(this.editableRadio);
        this.colorSwatchPanel.add(this.performersRadio);
        this.buttonGroup.add(this.performersRadio);
        this.buttonGroup.add(this.editableRadio);
        this.buttonGroup.add(this.fixedRadio);
        // Card names must match the strings in showBlankPanel, showSymbolPanel and showMatchPanel;
        // CardLayout shows blankPanel, the first card added, until one of them is called.
        this.cardPanel.add(this.blankPanel, "blankPanel");
        this.cardPanel.add(this.symbolColorPanel, "symbolColorPanel");
        this.symbolColorPanel.add(this.arrowPanel);
        this.cardPanel.add(this.matchPanel, "matchPanel");
        this.matchPanel.add(this.matchPicker);
        this.optionsPanel.add(this.invertVertBox);
        this.optionsPanel.add(this.invertHorzBox);
        this.optionsPanel.add(this.midStageBox);
        this.buttonRow.add(this.mirrorButton);
        this.buttonRow.add(this.cancelButton);
        this.westPanel.add(this.pasteButton);
        this.bottomPanel.add(this.buttonRow, "East");
        this.bottomPanel.add(this.westPanel, "West");
        this.topPanel.add(this.optionsPanel, "East");
        this.topPanel.add(this.leftPanel, "West");
        this.northPanel.add(this.countLabel, "Center");
        add(this.bottomPanel, "South");
        add(this.topPanel, "Center");
        add(this.northPanel, "North");
    }

    // resizes this panel and the hosting controller to fit the visible options
    private void updateSize() {
        int width;
        int height;
        // Width is 426 with the mirroring column (446 on the Mac) and 236 without it, so hiding
        // the column takes 190 px off on other platforms.
        if (this.optionsPanel.isVisible()) {
            if (UiUtils.isMac()) {
                width = 386 + 60;
            } else {
                width = 386 + 40;
            }
        } else {
            width = 386 - 150;
        }
        // New performers gives height 166 with a 30-high card area, different order gives 206 with
        // 70, and same order 136 with 40; the final branch also covers no toggle being selected.
        if (this.performersRadio.isSelected()) {
            height = 166;
            this.cardPanel.setPreferredSize(new Dimension(200, 30));
        } else if (this.editableRadio.isSelected()) {
            height = 166 + 40;
            this.cardPanel.setPreferredSize(new Dimension(200, 70));
        } else {
            height = 166 - 30;
            this.cardPanel.setPreferredSize(new Dimension(200, 40));
        }
        // Example: options hidden with new performers gives 236 x 166 for this panel.
        setSize(new Dimension(width, height));
        // The controller gets 3 px more each way plus its title bar. Example: 426 x 166 becomes 429 x
        // (169 + title height). The controller must be set here.
        this.controller.setSize(new Dimension(width + 3, height + 3 + this.controller.getHandleStyle()));
    }

    private void toggleOptions(ActionEvent e) {
        // setOptionsVisible resizes at once; the label is then chosen from the new visibility.
        setOptionsVisible(!this.optionsPanel.isVisible());
        if (this.optionsPanel.isVisible()) {
            this.mirrorButton.setText("< Less Options");
        } else {
            this.mirrorButton.setText("Mirroring Options >");
        }
    }

    public void refreshSize() {
        // Lets callers resize after changing state the size depends on, for example after
        // setPasteState, which changes the selection without resizing.
        updateSize();
    }

    public void showMatchPanel() {
        // Only swaps the visible card; the size stays as it is.
        this.cardLayout.show(this.cardPanel, "matchPanel");
    }

    public void showSymbolPanel() {
        this.cardLayout.show(this.cardPanel, "symbolColorPanel");
    }

    public void showBlankPanel() {
        this.cardLayout.show(this.cardPanel, "blankPanel");
    }

    public boolean isPasteSelected() {
        // Same test as isNewPerformers.
        return this.performersRadio.isSelected();
    }

    public void setPasteState(boolean hasPerformers, int count, int performerCount, boolean canFixMatch) {
        // All three are cleared first and then one is selected: new performers when there are no
        // performers or both counts are zero, otherwise different matching order. Example:
        // hasPerformers true and count 5 pick editableRadio; hasPerformers true with both counts 0
        // picks performersRadio.
        this.performersRadio.setSelected(false);
        this.fixedRadio.setSelected(false);
        this.editableRadio.setSelected(false);
        if ((count == 0 && performerCount == 0) | (!hasPerformers)) {
            this.performersRadio.setSelected(true);
        } else if (hasPerformers) {
            this.editableRadio.setSelected(true);
        } else {
            this.fixedRadio.setSelected(true);
        }
        // Same order is enabled only when there are performers and canFixMatch is true; different
        // order only when there are performers.
        this.fixedRadio.setEnabled(hasPerformers && canFixMatch);
        this.editableRadio.setEnabled(hasPerformers);
        // Example: count 12 gives "Paste copied selection to count 12.".
        this.countLabel.setText("Paste copied selection to count " + new Integer(count).toString() + ".");
    }

    public boolean isNewPerformers() {
        return this.performersRadio.isSelected();
    }

    public boolean isFixedMatch() {
        return this.fixedRadio.isSelected();
    }

    public boolean isEditableMatch() {
        return this.editableRadio.isSelected();
    }

    /**
     * Resizes at once, so the controller and the radio state must already be set.
     */
    public void setOptionsVisible(boolean on) {
        // Visibility must be set before updateSize, because updateSize chooses the width from it.
        this.optionsPanel.setVisible(on);
        updateSize();
    }
}
