/*
 * Builds a Swing panel that collects a position count, horizontal and vertical intervals and a
 * clone count, with three handle toggles and three option boxes, and forwards each edit to a
 * ControlPanel. The constructor that takes a controller creates the handles and buttons and sizes
 * the panel for the platform. It then calls buildUi to wire listeners and lay everything out, and
 * finally sets the starting handle states, intervals of 2 and the stored Show Bridges choice. A
 * mouse press on a handle goes through its press handler, which leaves exactly two of the three
 * handles on and reports an Interval Change. A key release in a matching field either runs that
 * same handler or reports the change directly. The remaining public methods let callers read field
 * and box values, set the status text and reveal the hidden east and arrow panels.
 */
package py3d.ui.panels;

import app.license.UiUtils;

import com.gui.swing.layout.ColumnLayout;
import com.gui.swing.layout.AlignedFlowLayout;

import py3d.ui2.ActionButton;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.FixedButton;
import py3d.ui2.HandleSlider;
import py3d.ui2.InfoLabel;
import py3d.ui2.KeyForwardField;
import py3d.ui2.NumberField;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Panel with the position and interval fields, the clone count, the handle controls and the
 * overlap, stagger and bridge options.
 */
public class IntervalPanel extends JPanel {
    //~ Instance fields ----------------------------------------------------------------------------

    int width = 286;
    /**
     * Width applied by expandEast. Both widths grow on macOS before buildUi reads them.
     */
    int expandedWidth = 381;
    private int buttonWidth = 50;
    /**
     * Hidden by the controller constructor and shown by showEastPanel.
     */
    public ArrowPanel arrowPanel;
    /**
     * Placed in the EAST slot of the main layout. It is hidden at construction and shown, along
     * with the wider size, by expandEast.
     */
    public ControlPanel2 rightPanel;
    private ActionButton acceptButton;
    /**
     * Receives every change notification. Only the one-argument constructor assigns it, and every
     * listener in buildUi dereferences it.
     */
    ControlPanel controller;
    private final InfoLabel positionsLabel = new InfoLabel();
    private final InfoLabel horzIntLabel = new InfoLabel();
    private final InfoLabel vertIntLabel = new InfoLabel();
    /**
     * The three handles are created in the controller constructor rather than at declaration
     * because each one needs the controller's host.
     */
    private HandleSlider handleA;
    private HandleSlider handleB;
    private HandleSlider handleC;
    /**
     * Positions field. Its key releases run onHandleAKey, and getIntervalValue reads it as an int.
     */
    private final NumberField intervalField = new NumberField();
    /**
     * Horizontal interval field. buildUi starts it at 0, then the constructor sets it to 2.
     */
    private final KeyForwardField horzIntervalField = new KeyForwardField();
    private final KeyForwardField vertIntervalField = new KeyForwardField();
    private final InfoLabel timesLabel = new InfoLabel();
    /**
     * Clone count field. Every key release sends its current int value to the controller under
     * Clone.
     */
    private final NumberField cloneField = new NumberField();
    private final InfoLabel cloneLabel = new InfoLabel();
    private final FixedButton omitOverlapsBox = new FixedButton();
    private final FixedButton staggerBox = new FixedButton();
    /**
     * Its state is loaded from the authorization store at construction and written back only when
     * the accept button fires.
     */
    private final FixedButton showBridgesBox = new FixedButton();
    private final InfoLabel handlesLabel = new InfoLabel();
    private final ToolButton deleteLastButton = new ToolButton();
    /**
     * Bold red centred text at the top of the south area. It starts as a single dot and is
     * replaced through setStatus.
     */
    private final InfoLabel statusLabel = new InfoLabel();
    private final JPanel rowsPanel = new JPanel();
    private final AlignedFlowLayout rowsLayout = new AlignedFlowLayout();
    private final JPanel row1Panel = new JPanel();
    private final JPanel row2Panel = new JPanel();
    private final JPanel row3Panel = new JPanel();
    private final ColumnLayout row1Layout = new ColumnLayout();
    private final ColumnLayout row2Layout = new ColumnLayout();
    private final ColumnLayout row3Layout = new ColumnLayout();
    private final JPanel checkPanel = new JPanel();
    private final JPanel cloneRowPanel = new JPanel();
    private final AlignedFlowLayout checkLayout = new AlignedFlowLayout();
    private final ColumnLayout cloneRowLayout = new ColumnLayout();
    private final JPanel buttonPanel = new JPanel();
    private final AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
    private final JPanel southPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPanel centerPanel = new JPanel();
    private final ColumnLayout centerLayout = new ColumnLayout();
    private final BorderLayout southLayout = new BorderLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Creates a new IntervalPanel object.
     */
    public IntervalPanel() {
        try {
            this.acceptButton = new ActionButton();
            this.rightPanel = new ControlPanel2();
            this.arrowPanel = new ArrowPanel();
            this.buildUi();
            this.handleB.select();
            this.setHorzInterval(2.0f);
            this.handleC.select();
            this.setVertInterval(2.0f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new IntervalPanel object.
     *
     * @param controller the control panel that receives the changes
     */
    public IntervalPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            // The handles must exist before buildUi, because buildUi sizes them, adds their mouse
            // listeners and places them in rows.
            this.handleA = new HandleSlider(controller.getHost());
            this.handleB = new HandleSlider(controller.getHost());
            this.handleC = new HandleSlider(controller.getHost());
            // The widths are raised here, before buildUi calls setSize with width, so the Mac
            // values take effect: 286 becomes 306 and 381 becomes 451.
            if (UiUtils.isMac()) {
                this.width += 20;
                this.expandedWidth += 70;
            }
            // These three components take the controller here. buildUi then attaches the accept
            // listener and places all three.
            this.acceptButton = new ActionButton(controller);
            this.rightPanel = new ControlPanel2(controller);
            this.arrowPanel = new ArrowPanel(controller);
            this.buildUi();
            // Both extra panels start hidden, and expandEast and showEastPanel reveal them.
            this.rightPanel.setVisible(false);
            this.arrowPanel.setVisible(false);
            // Handles B and C start locked, and both interval fields start at 2.
            this.handleB.select();
            this.setHorzInterval(2.0f);
            this.handleC.select();
            this.setVertInterval(2.0f);
            // This runs after buildUi, which sets the box to selected, so the stored value wins.
            // The third argument, true, matches the state buildUi gives the box.
            this.showBridgesBox.setSelected(controller.getHost()
                .getAuthorization()
                .getControlPanelBoolean("AllTools", "ShowBridges", true));
        } catch (Exception ex) {
            // A failure during construction is only printed. The panel is left partly built
            // instead of an exception reaching the caller.
            ex.printStackTrace();
        }
    }

    //~ Methods ------------------------------------------------------------------------------------

    //Component initialization
    private void buildUi() throws Exception {
        // Sets a fixed size of width by 111, using the width already adjusted for the platform,
        // then wires every listener before building the component tree.
        this.setLayout(this.mainLayout);
        this.setSize(this.width, 111);
        // Accept saves the Show Bridges state under the same AllTools/ShowBridges key the
        // constructor reads, so a toggle persists only once it is accepted.
        this.acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controller.getHost()
                    .getAuthorization()
                    .setControlPanelBoolean("AllTools", "ShowBridges", showBridgesBox.isSelected());
            }
        });
        this.positionsLabel.setText("Positions ");
        this.positionsLabel.setFixedWidth(50);
        // Alignment 4 is SwingConstants.RIGHT, so each 50-pixel caption sits flush against its
        // field.
        this.positionsLabel.setHorizontalAlignment(4);
        this.horzIntLabel.setText("Horz.Int.");
        this.horzIntLabel.setFixedWidth(50);
        this.horzIntLabel.setHorizontalAlignment(4);
        this.vertIntLabel.setText("Vert.Int.");
        this.vertIntLabel.setFixedWidth(50);
        this.vertIntLabel.setHorizontalAlignment(4);
        this.cloneLabel.setText("Clone ");
        this.cloneLabel.setFixedWidth(50);
        this.cloneLabel.setHorizontalAlignment(4);
        this.timesLabel.setText(" times");
        this.timesLabel.setFixedWidth(40);
        this.intervalField.setWidth(40);
        // Each key release in the positions field goes through onHandleAKey, which may turn handle
        // A on before notifying the controller.
        this.intervalField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                onHandleAKey(e);
            }
        });
        this.horzIntervalField.setDoubleValue(0.0);
        this.horzIntervalField.setFieldWidth(40);
        this.horzIntervalField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                onHandleBKey(e);
            }
        });
        this.vertIntervalField.setFieldWidth(40);
        this.vertIntervalField.setDoubleValue(0.0);
        this.vertIntervalField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                onHandleCKey(e);
            }
        });
        // Style 0 is Font.PLAIN. The clone field is a fixed 25 by 16 box with a 10 point font.
        this.cloneField.setFont(new Font("Dialog", 0, 10));
        this.cloneField.setFixedSize(new Dimension(25, 16));
        this.cloneField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // A report is sent on each release, so typing two digits produces two reports, the
                // first carrying the one-digit value.
                controller.addInt("Clone", getCloneCount());
            }
        });
        this.omitOverlapsBox.setOpaque(false);
        this.omitOverlapsBox.setText("Omit Overlaps");
        this.omitOverlapsBox.setFixedWidth(100);
        // Unlike the stagger and bridge boxes, this box listens for item events and sends its
        // selected state as a boolean under NoOverlapAll.
        this.omitOverlapsBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                controller.addBoolean("NoOverlapAll", omitOverlapsBox.isSelected());
            }
        });
        // Each handle press goes to its own handler, which toggles that handle and rebalances the
        // other two.
        this.handleA.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                onHandleAPressed(e);
            }
        });
        this.handleB.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                onHandleBPressed(e);
            }
        });
        this.handleC.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                onHandleCPressed(e);
            }
        });
        this.staggerBox.setOpaque(false);
        this.staggerBox.setText("Stagger");
        this.staggerBox.setFixedWidth(100);
        // Only the name Stagger is sent; the box state itself is available through isStaggered.
        this.staggerBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controller.addPlaceholder("Stagger");
            }
        });
        this.showBridgesBox.setText("Show Bridges");
        this.showBridgesBox.setFixedWidth(100);
        this.showBridgesBox.setOpaque(false);
        this.showBridgesBox.setSelected(true);
        // Only the name Bridge is sent; the box state is available through isShowBridges.
        this.showBridgesBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controller.addPlaceholder("Bridge");
            }
        });
        this.handlesLabel.setText("Handles");
        this.deleteLastButton.setText("Del Last");
        this.deleteLastButton.setFixedWidth(this.buttonWidth);
        this.deleteLastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.addPlaceholder("DelLastHandle");
            }
        });
        // Style 1 is Font.BOLD, alignment 0 centres the label, and text position 2 is LEFT.
        this.statusLabel.setFont(new Font("Dialog", 1, 12));
        this.statusLabel.setForeground(Color.red);
        this.statusLabel.setHorizontalAlignment(0);
        this.statusLabel.setHorizontalTextPosition(2);
        this.statusLabel.setText(".");
        this.rowsPanel.setLayout(this.rowsLayout);
        this.rowsLayout.setHgap(0);
        this.rowsLayout.setVgap(0);
        this.row1Panel.setLayout(this.row1Layout);
        this.row2Panel.setLayout(this.row2Layout);
        this.row3Panel.setLayout(this.row3Layout);
        this.checkPanel.setLayout(this.checkLayout);
        this.checkLayout.setHgap(0);
        this.checkLayout.setVgap(0);
        this.cloneRowPanel.setLayout(this.cloneRowLayout);
        this.buttonLayout.setHgap(0);
        this.buttonLayout.setVgap(0);
        this.centerPanel.setLayout(this.centerLayout);
        this.buttonPanel.setLayout(this.buttonLayout);
        this.southPanel.setLayout(this.southLayout);
        // Each handle is pinned to 14 by 14 by giving it equal minimum, preferred and maximum
        // sizes, so the column layouts cannot stretch it.
        this.handleA.setMaximumSize(new Dimension(14, 14));
        this.handleA.setMinimumSize(new Dimension(14, 14));
        this.handleA.setPreferredSize(new Dimension(14, 14));
        this.handleB.setMaximumSize(new Dimension(14, 14));
        this.handleB.setMinimumSize(new Dimension(14, 14));
        this.handleB.setPreferredSize(new Dimension(14, 14));
        this.handleC.setMaximumSize(new Dimension(14, 14));
        this.handleC.setMinimumSize(new Dimension(14, 14));
        this.handleC.setPreferredSize(new Dimension(14, 14));
        // Every container is made transparent so the parent's background shows through the whole
        // panel.
        this.setBorder(this.emptyBorder);
        this.setOpaque(false);
        this.rowsPanel.setOpaque(false);
        this.southPanel.setOpaque(false);
        this.centerPanel.setOpaque(false);
        this.row1Panel.setOpaque(false);
        this.row2Panel.setOpaque(false);
        this.row3Panel.setOpaque(false);
        this.cloneRowPanel.setOpaque(false);
        this.checkPanel.setOpaque(false);
        this.buttonPanel.setOpaque(false);
        this.buttonPanel.add(this.handlesLabel);
        this.buttonPanel.add(this.deleteLastButton);
        this.cloneRowPanel.add(this.cloneLabel);
        this.cloneRowPanel.add(this.cloneField);
        this.cloneRowPanel.add(this.timesLabel);
        this.checkPanel.add(this.omitOverlapsBox);
        this.checkPanel.add(this.staggerBox);
        this.checkPanel.add(this.showBridgesBox);
        // Rows stack as positions, horizontal interval, vertical interval, then clone count. Each
        // of the first three holds a caption, a field and a handle.
        this.rowsPanel.add(this.row1Panel);
        this.rowsPanel.add(this.row2Panel);
        this.rowsPanel.add(this.row3Panel);
        this.rowsPanel.add(this.cloneRowPanel);
        this.row1Panel.add(this.positionsLabel);
        this.row1Panel.add(this.intervalField);
        this.row1Panel.add(this.handleA);
        this.row2Panel.add(this.horzIntLabel);
        this.row2Panel.add(this.horzIntervalField);
        this.row2Panel.add(this.handleB);
        this.row3Panel.add(this.vertIntLabel);
        this.row3Panel.add(this.vertIntervalField);
        this.row3Panel.add(this.handleC);
        // The center column holds the rows, then the option boxes, then the Handles label with Del
        // Last.
        this.centerPanel.add(this.rowsPanel);
        this.centerPanel.add(this.checkPanel);
        this.centerPanel.add(this.buttonPanel);
        // In the south area, accept sits on the left, the arrow panel on the right and the status
        // text above them. The right panel takes the main EAST slot.
        this.southPanel.add(this.acceptButton, BorderLayout.WEST);
        this.southPanel.add(this.arrowPanel, BorderLayout.EAST);
        this.southPanel.add(this.statusLabel, BorderLayout.NORTH);
        this.add(this.southPanel, BorderLayout.SOUTH);
        this.add(this.rightPanel, BorderLayout.EAST);
        this.add(this.centerPanel, BorderLayout.CENTER);
    }

    // Toggles handle A and brings handles B and C into a matching state.
    private void onHandleAPressed(MouseEvent e) {
        // After this handler exactly two of the three handles are on, whatever the previous state.
        // For example, from B and C on, A turns on and C is deselected, leaving A and B.
        this.handleA.toggleSelected();
        if (this.handleA.isOn()) {
            // If both B and C were already on, C is unlocked, so two handles stay locked.
            if (this.handleC.isOn() && this.handleB.isOn()) {
                this.handleC.deselect();
            } else {
                // If neither B nor C is on, B is locked with A.
                if (this.handleC.isOff() && this.handleB.isOff()) {
                    this.handleB.select();
                }
            }
        } else {
            // Turning A off always locks both B and C.
            this.handleB.select();
            this.handleC.select();
        }
        // The controller is told only after the handles have settled, whichever branch ran.
        this.controller.addPlaceholder("Interval Change");
    }

    /**
     * The parameter e is never read, so the key handler can pass null. For example, with A and B
     * on, pressing B turns it off, C is selected and A stays on, leaving A and C.
     */
    final void onHandleBPressed(MouseEvent e) {
        this.handleB.toggleSelected();
        // Once B is on, A is the opposite of C, so exactly two handles are locked.
        if (this.handleB.isOn()) {
            if (this.handleC.isOn()) {
                this.handleA.deselect();
            } else {
                this.handleA.select();
            }
        } else {
            // With B unlocked, C and A are the two locked handles.
            if (this.handleC.isOff()) {
                this.handleC.select();
            }
            this.handleA.select();
        }
        this.controller.addPlaceholder("Interval Change");
    }

    /**
     * The event is unused here as well. For example, with A and C on, pressing C turns it off, B
     * is selected and A stays on, leaving A and B.
     */
    final void onHandleCPressed(MouseEvent e) {
        this.handleC.toggleSelected();
        // This mirrors onHandleBPressed with the roles of B and C swapped.
        if (this.handleC.isOn()) {
            if (this.handleB.isOn()) {
                this.handleA.deselect();
            } else {
                this.handleA.select();
            }
        } else {
            if (this.handleB.isOff()) {
                this.handleB.select();
            }
            this.handleA.select();
        }
        this.controller.addPlaceholder("Interval Change");
    }

    // Typing into the field toggles the handle; arrow keys are ignored.
    private void onHandleAKey(KeyEvent e) {
        // Typing switches on only a handle that is off, and arrow keys that move the caret return
        // early without notifying. When A is already on, every key release, arrows included, just
        // reports an Interval Change.
        if (this.handleA.isOff()) {
            if (e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_RIGHT
                || e.getKeyCode() == KeyEvent.VK_UP
                || e.getKeyCode() == KeyEvent.VK_DOWN) {
                return;
            }
            // The handler ignores its event, so null is passed, and the handler itself sends the
            // notification.
            this.onHandleAPressed((MouseEvent) null);
        } else {
            this.controller.addPlaceholder("Interval Change");
        }
    }

    /**
     * Same pattern as onHandleAKey, applied to handle B and the horizontal interval field. Typing
     * while B is off turns it on through onHandleBPressed.
     */
    final void onHandleBKey(KeyEvent e) {
        if (this.handleB.isOff()) {
            if (e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_RIGHT
                || e.getKeyCode() == KeyEvent.VK_UP
                || e.getKeyCode() == KeyEvent.VK_DOWN) {
                return;
            }
            this.onHandleBPressed(null);
        } else {
            this.controller.addPlaceholder("Interval Change");
        }
    }

    /**
     * Same pattern, applied to handle C and the vertical interval field. Typing while C is off
     * turns it on through onHandleCPressed.
     */
    final void onHandleCKey(KeyEvent e) {
        if (this.handleC.isOff()) {
            if (e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_RIGHT
                || e.getKeyCode() == KeyEvent.VK_UP
                || e.getKeyCode() == KeyEvent.VK_DOWN) {
                return;
            }
            this.onHandleCPressed(null);
        } else {
            this.controller.addPlaceholder("Interval Change");
        }
    }

    public void setCloneCount(int count) {
        intervalField.setText(Integer.toString(count));
    }

    /**
     * The three isHandle getters report each handle's on state. After any press handler has run,
     * exactly two of them return true.
     */
    public boolean isHandleASet() {
        return this.handleA.isOn();
    }

    public boolean isHandleBSet() {
        return this.handleB.isOn();
    }

    public boolean isHandleCSet() {
        return this.handleC.isOn();
    }

    /**
     * Moves keyboard focus to the positions field. Swing may decline the request while the panel
     * is not showing.
     */
    public void focusIntervalField() {
        this.intervalField.requestFocus();
    }

    public int getCloneCount() {
        return this.cloneField.getIntValue();
    }

    /**
     * The float widens to double for the field, and getHorzInterval reads it back as a float.
     */
    public void setHorzInterval(float interval) {
        horzIntervalField.setDoubleValue(interval);
    }

    public void setVertInterval(float interval) {
        vertIntervalField.setDoubleValue(interval);
    }

    public float getHorzInterval() {
        return this.horzIntervalField.getFloatValue();
    }

    public float getVertInterval() {
        return this.vertIntervalField.getFloatValue();
    }

    /**
     * Reads the positions field as an int.
     */
    public int getIntervalValue() {
        return this.intervalField.getIntValue();
    }

    public boolean isStaggered() {
        return this.staggerBox.isSelected();
    }

    public boolean isShowBridges() {
        return this.showBridgesBox.isSelected();
    }

    public void setDeleteEnabled(boolean flag) {
        this.deleteLastButton.setEnabled(flag);
    }

    public void setStatus(String status) {
        this.statusLabel.setText(status);
    }

    /**
     * Widens the panel to expandedWidth at the same height of 111 and reveals the EAST panel. The
     * new width is 381, or 451 on macOS.
     */
    public void expandEast() {
        this.setSize(this.expandedWidth, 111);
        this.rightPanel.setVisible(true);
    }

    /**
     * Reveals only the arrow panel in the south area and leaves the panel size unchanged.
     */
    public void showEastPanel() {
        this.arrowPanel.setVisible(true);
    }
}
