/*
 * Lays out a small Swing control panel for a circle tool: a selector, a data-point count field,
 * three toggles, and a row holding an action button and an arrow panel, plus a side match panel
 * that can be revealed. Each user action is forwarded to the ControlPanel controller as a named
 * entry: a status, an int value or a placeholder. Callers read the toggles through the is-methods
 * and push the count in with setDataPointCount. The controller constructor sizes the panel,
 * restores the lock toggle from stored settings and hides the side and arrow panels until
 * showExpanded or showOvalPanel reveal them.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;

public class CircleToolPanel extends JPanel {
    /**
     * Collapsed width 261 and width with the match panel 356, both 109 high. The controller
     * constructor adds 20 and 50 on the Mac, giving 281 and 406.
     */
    private int baseWidth = 261;
    private int expandedWidth = 356;
    /**
     * Public so callers can reach the selector, arrow panel and match panel directly; each is
     * created in a constructor, with or without the controller.
     */
    public ActorSelector actorSelector;
    public ArrowPanel arrowPanel;
    public ControlPanel2 matchPanel;
    private ActionButton pasteButton;
    private final InfoLabel dataPointsLabel = new InfoLabel();
    final NumberField dataPointsField = new NumberField();
    private final FixedButton offsetCheck = new FixedButton();
    private final FixedButton lockCheck = new FixedButton();
    private final FixedButton firstOnTopCheck = new FixedButton();
    private final JPanel northPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel eastPanel = new JPanel();
    private final BorderLayout northLayout = new BorderLayout();
    private final BorderLayout southLayout = new BorderLayout();
    private final BorderLayout mainLayout = new BorderLayout();
    private final BorderLayout centerLayout = new BorderLayout();
    private final AlignedFlowLayout eastLayout = new AlignedFlowLayout();
    private final JPanel dataPointsPanel = new JPanel();
    private final JPanel checkPanel = new JPanel();
    private final AlignedFlowLayout bottomLayout = new AlignedFlowLayout();
    private final ColumnLayout bottomCountLayout = new ColumnLayout();
    private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final Border southBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);
    /**
     * Null with the no-argument constructor; each listener reads this field when its event fires,
     * not when it is registered.
     */
    ControlPanel controller;

    /**
     * Without a controller, no size is set and the match and oval panels stay visible.
     */
    public CircleToolPanel() {
        try {
            // Children that take the controller are created here; buildControls must follow,
            // because it adds listeners to these children and places them, and would meet null
            // fields if run first.
            this.pasteButton = new ActionButton();
            this.actorSelector = new ActorSelector();
            this.matchPanel = new ControlPanel2();
            this.arrowPanel = new ArrowPanel();
            buildControls();
        } catch (Exception e) {
            // Any failure is printed and the panel is left as far as it was built.
            e.printStackTrace();
        }
    }

    public CircleToolPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            // wider layout on the Mac look and feel
            if (UiUtils.isMac()) {
                this.baseWidth += 20;
                this.expandedWidth += 50;
            }
            this.pasteButton = new ActionButton(this.controller);
            this.actorSelector = new ActorSelector(this.controller);
            this.matchPanel = new ControlPanel2(this.controller);
            this.arrowPanel = new ArrowPanel(this.controller);
            // Sets the collapsed size; showExpanded later changes only the width and keeps the 109
            // height.
            setSize(this.baseWidth, 109);
            buildControls();
            // Runs after buildControls, so the stored lock setting replaces the selection
            // buildControls gave it; true is passed as the default argument.
            this.lockCheck.setSelected(controller.getHost().getAuthorization().getControlPanelBoolean("CicleTool", "LockToCircle", true));
            // Both start hidden here; showExpanded and showOvalPanel are the only methods in this
            // class that show them again.
            this.matchPanel.setVisible(false);
            this.arrowPanel.setVisible(false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds the nesting: this panel holds matchPanel at East and northPanel at Center; northPanel
     * holds centerPanel (selector, count column, toggles) above southPanel (action button West,
     * arrow panel East).
     */
    private void buildControls() throws Exception {
        setLayout(this.mainLayout);
        // The pink background is not painted, because setOpaque(false) below makes the panel
        // transparent.
        setBackground(Color.pink);
        setBorder(this.panelBorder);
        setOpaque(false);
        // Persists the current lock toggle under the "CicleTool" / "LockToCircle" pair, the same
        // keys the controller constructor reads back.
        this.pasteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.getHost().getAuthorization().setControlPanelBoolean("CicleTool", "LockToCircle", lockCheck.isSelected());
            }
        });
        this.dataPointsLabel.setText("Data Pts.");
        this.dataPointsField.setWidth(35);
        // A click only reports the field as the active item; the value itself is sent by the key
        // listener.
        this.dataPointsField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                controller.setStatus("DataPoints");
            }
        });
        // Fires on every key release, so the controller receives whatever getIntValue returns
        // after each keystroke, not only when editing ends.
        this.dataPointsField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                controller.addInt("DataPoints", dataPointsField.getIntValue());
            }
        });
        this.offsetCheck.setText("Offset spacing");
        this.offsetCheck.setFixedWidth(150);
        this.offsetCheck.setOpaque(false);
        this.offsetCheck.setToolTipText("Offset set the positions to straddle the editing handle that defines the circle size.");
        this.offsetCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the event name is sent; the toggle state is read back through
                // isOffsetSpacing.
                controller.addPlaceholder("OffsetIntervals");
            }
        });
        this.lockCheck.setText("Lock to circle");
        this.lockCheck.setFixedWidth(100);
        this.lockCheck.setOpaque(false);
        this.lockCheck.setToolTipText("Switches between a circle and an oval");
        // Default selection; the controller constructor overwrites it with the stored value.
        this.lockCheck.setSelected(true);
        this.lockCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("CircleLock");
            }
        });
        this.firstOnTopCheck.setText("1st place at top of circle.");
        this.firstOnTopCheck.setFixedWidth(150);
        this.firstOnTopCheck.setOpaque(false);
        this.firstOnTopCheck.setToolTipText("Puts the first position in the circle at the top.");
        this.firstOnTopCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("FirstOnTop");
            }
        });
        this.northPanel.setLayout(this.northLayout);
        this.centerPanel.setLayout(this.centerLayout);
        this.southPanel.setLayout(this.southLayout);
        this.bottomPanel.setLayout(this.bottomLayout);
        this.bottomPanel.setOpaque(false);
        this.eastPanel.setLayout(this.eastLayout);
        this.eastLayout.setHgap(0);
        this.eastLayout.setVgap(0);
        // ColumnLayout stacks the lock and offset toggles inside checkPanel, while firstOnTopCheck
        // sits beside that column in bottomPanel's flow.
        this.checkPanel.setLayout(this.bottomCountLayout);
        this.bottomLayout.setHgap(0);
        this.bottomLayout.setVgap(0);
        this.northPanel.setOpaque(false);
        this.southPanel.setBorder(this.southBorder);
        this.southPanel.setOpaque(false);
        this.centerPanel.setOpaque(false);
        this.eastPanel.setOpaque(false);
        this.dataPointsPanel.setOpaque(false);
        this.checkPanel.setOpaque(false);
        this.eastPanel.add(this.dataPointsLabel);
        this.eastPanel.add(this.dataPointsPanel);
        this.dataPointsPanel.add(this.dataPointsField);
        this.bottomPanel.add(this.checkPanel);
        this.checkPanel.add(this.lockCheck);
        this.checkPanel.add(this.offsetCheck);
        this.bottomPanel.add(this.firstOnTopCheck);
        this.northPanel.add(this.southPanel, "South");
        this.northPanel.add(this.centerPanel, "Center");
        this.southPanel.add(this.pasteButton, "West");
        this.southPanel.add(this.arrowPanel, "East");
        this.centerPanel.add(this.actorSelector, "Center");
        this.centerPanel.add(this.bottomPanel, "South");
        this.centerPanel.add(this.eastPanel, "East");
        // The match panel takes the East slot of the whole tool, so showing it needs the wider
        // size that showExpanded sets.
        add(this.matchPanel, "East");
        add(this.northPanel, "Center");
    }

    public void showExpanded() {
        // Keeps the 109 height; only the width moves from baseWidth to expandedWidth.
        setSize(this.expandedWidth, 109);
        this.matchPanel.setVisible(true);
    }

    public void showOvalPanel() {
        this.arrowPanel.setVisible(true);
    }

    public void resetCircle() {
        // Only moves focus to the selector's position-count input; no toggle or count in this
        // panel changes.
        this.actorSelector.focusPositionCount();
    }

    public boolean isOffsetSpacing() {
        return this.offsetCheck.isSelected();
    }

    public boolean isLockToCircle() {
        return this.lockCheck.isSelected();
    }

    public boolean isFirstOnTop() {
        return this.firstOnTopCheck.isSelected();
    }

    public void setDataPointCount(int count) {
        // Updates the display only; a programmatic set raises no key event, so nothing is sent to
        // the controller.
        this.dataPointsField.setIntValue(count);
    }
}
