/*
 * Builds a side panel that stacks an actor selector over a Handles row with a Del Last button. An
 * accept button and an arrow panel share a south row, and an extra control panel sits on the east.
 * The controller constructor hands the controller to each sub-panel and then hides the arrow and
 * extra panels. showArrowPanel and showExtraPanel reveal them later, and showExtraPanel also
 * widens the panel. The three sub-panels are public fields, so callers reach them directly.
 */
package py3d.ui.panels;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class HandleSidePanel extends JPanel {
    /**
     * Panel widths: 276 normally and 376 once showExtraPanel runs. panelHeight, 50, is used only
     * as Del Last's fixed width; the panel height is set to 76 directly.
     */
    private int panelWidth = 276;
    private int altPanelWidth = 376;
    private int panelHeight = 50;
    public ActorSelector actorSelector;
    public ArrowPanel arrowPanel;
    public ControlPanel2 extraPanel;
    private ControlPanel controller;
    private ActionButton acceptButton;
    private ToolButton delLastButton = new ToolButton();
    private InfoLabel handlesLabel = new InfoLabel();
    private BorderLayout outerLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel handlesPanel = new JPanel();
    private AlignedFlowLayout handlesLayout = new AlignedFlowLayout();
    private ColumnLayout centerLayout = new ColumnLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    /**
     * Creates every sub-panel without a controller and leaves the extra and arrow panels visible.
     */
    public HandleSidePanel() {
        try {
            acceptButton = new ActionButton();
            actorSelector = new ActorSelector();
            extraPanel = new ControlPanel2();
            arrowPanel = new ArrowPanel();
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public HandleSidePanel(ControlPanel controller) {
        try {
            this.controller = controller;
            acceptButton = new ActionButton(this.controller);
            actorSelector = new ActorSelector(this.controller);
            extraPanel = new ControlPanel2(this.controller);
            arrowPanel = new ArrowPanel(this.controller);
            initComponents();
            // Hidden only after initComponents has added them, so they already hold their place in
            // the layout and can be shown later.
            extraPanel.setVisible(false);
            arrowPanel.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        this.setLayout(outerLayout);
        this.setSize(panelWidth, 76);
        delLastButton.setFixedWidth(panelHeight);
        delLastButton.setText("Del Last");
        delLastButton.setToolTipText("Removes the last handle entered.");
        delLastButton.addActionListener(new HandleSidePanel_delLastButton_actionAdapter(this));
        handlesLabel.setText("Handles");
        // mainPanel uses the field named southLayout and southPanel the one named bottomLayout;
        // each BorderLayout instance is given to a single container.
        mainPanel.setLayout(southLayout);
        southPanel.setLayout(bottomLayout);
        handlesPanel.setLayout(handlesLayout);
        handlesLayout.setHgap(0);
        handlesLayout.setVgap(0);
        centerPanel.setLayout(centerLayout);
        this.setBackground(Color.pink);
        this.setBorder(panelBorder);
        this.setOpaque(false);
        mainPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        handlesPanel.setOpaque(false);
        southPanel.setOpaque(false);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        handlesPanel.add(handlesLabel);
        handlesPanel.add(delLastButton);
        centerPanel.add(actorSelector);
        centerPanel.add(handlesPanel);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(acceptButton, BorderLayout.WEST);
        this.add(mainPanel, BorderLayout.WEST);
        this.add(extraPanel, BorderLayout.EAST);
        southPanel.add(arrowPanel, BorderLayout.EAST);
    }

    /**
     * Delegates to the actor selector's focusPositionCount; nothing on this panel itself changes.
     */
    public void resetHandles() {
        this.actorSelector.focusPositionCount();
    }

    /**
     * Widens the panel by 100, from 276 to 376, to make room for the extra panel on the east
     * before showing it.
     */
    public void showExtraPanel() {
        this.setSize(altPanelWidth, 76);
        extraPanel.setVisible(true);
    }


    /**
     * Unlike showExtraPanel, leaves the panel size as it is.
     */
    public void showArrowPanel() {
        arrowPanel.setVisible(true);
    }

    public void setDelLastEnabled(boolean enabled) {
        delLastButton.setEnabled(enabled);
    }


    class HandleSidePanel_delLastButton_actionAdapter
            implements java.awt.event.ActionListener {
        HandleSidePanel adaptee;

        HandleSidePanel_delLastButton_actionAdapter(HandleSidePanel adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            // Sends DelLastHandle; setDelLastEnabled decides whether the button can fire at all.
            adaptee.controller.addPlaceholder("DelLastHandle");
        }
    }
}
