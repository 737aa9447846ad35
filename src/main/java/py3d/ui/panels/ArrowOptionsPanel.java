/*
 * Builds a small options form for drawing arrows: three mutually exclusive type choices (straight,
 * curved, center point), three toggles for the two arrow heads and the length display, an accept
 * button and a delete button. Each click passes a short key string to the ControlPanel through
 * addPlaceholder. Callers read the current state back through getArrowType and the is...Selected
 * getters, and push state in through setArrowOptions. The controller has to be stored before
 * buildLayout runs, because buildLayout hands it to the accept button and the listeners read it
 * when they fire. Choosing center point also sets the three toggles to fixed values.
 */
package py3d.ui.panels;

import app.layout.PageCode;
import app.license.UiUtils;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ArrowOptionsPanel extends JPanel {
    private ActionButton acceptButton;
    /**
     * Stays null when the no-argument constructor is used; the listeners and
     * applyCenterPointDefaults read it each time they fire.
     */
    private ControlPanel controller;
    private final FixedButton arrowHead1Check = new FixedButton();
    private final FixedButton arrowHead2Check = new FixedButton();
    private final FixedButton showLengthCheck = new FixedButton();
    private final FixedCheckBox straightArrowButton = new FixedCheckBox();
    private final FixedCheckBox curvedArrowButton = new FixedCheckBox();
    private final FixedCheckBox centerPointButton = new FixedCheckBox();
    private final ToolButton deleteButton = new ToolButton();
    /**
     * Holds the three arrow-type boxes so that selecting one deselects the others; the head and
     * length toggles stay outside it and act independently.
     */
    private final ButtonGroup arrowTypeGroup = new ButtonGroup();
    private final JPanel mainPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel checksPanel = new JPanel();
    private final JPanel typePanel = new JPanel();
    private final BorderLayout outerLayout = new BorderLayout();
    private final ColumnLayout mainLayout = new ColumnLayout();
    private final BorderLayout southLayout = new BorderLayout();
    private final AlignedFlowLayout typeLayout = new AlignedFlowLayout();
    private final AlignedFlowLayout checksLayout = new AlignedFlowLayout();
    /**
     * Three pixels of padding on every side of the whole panel; southBorder only adds a
     * three-pixel gap above the button row.
     */
    private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final Border southBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);

    /**
     * Builds the layout with no controller and no initial selection, so getArrowType returns
     * ARROW_STRAIGHT while neither curved nor center point is selected.
     */
    public ArrowOptionsPanel() {
        try {
            buildLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Assigns controller first so buildLayout can give it to the accept button, then selects Arrow
     * Head 1 and Straight Arrow as the starting state. An exception while building is printed and
     * the partly built panel is kept.
     */
    public ArrowOptionsPanel(ControlPanel controller) {
        try {
            this.controller = controller;
            buildLayout();
            arrowHead1Check.setSelected(true);
            straightArrowButton.setSelected(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures every child, wires the listeners and then nests the panels: mainPanel stacks the
     * type row over the check row, and the south row puts accept on the west and delete on the
     * east.
     */
    private void buildLayout() throws Exception {
        if (UiUtils.isMac()) {
            this.setSize(new Dimension(206, 106));
        } else {
            this.setSize(new Dimension(206, 106));
        }
        this.setLayout(outerLayout);
        acceptButton = new ActionButton(controller);
        arrowHead1Check.setOpaque(false);
        arrowHead1Check.setText("Arrow Head 1");
        arrowHead2Check.setOpaque(false);
        arrowHead2Check.setText("Arrow Head 2");
        showLengthCheck.setOpaque(false);
        showLengthCheck.setText("Show Length");
        straightArrowButton.setOpaque(false);
        straightArrowButton.setText("Straight Arrow");
        curvedArrowButton.setOpaque(false);
        curvedArrowButton.setText("Curved Arrow");
        centerPointButton.setOpaque(false);
        centerPointButton.setText("Center Point");
        // Each toggle passes only a key naming the control, not its new state; the state is
        // available through the matching is...Selected getter.
        arrowHead1Check.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("ArrowHead1");
                    }
                }
        );
        arrowHead2Check.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("ArrowHead2");
                    }
                }
        );
        showLengthCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("ShowLength");
                    }
                }
        );
        // Straight and curved send the same key, so the key alone does not tell the two apart;
        // getArrowType does.
        straightArrowButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("ArrowType");
                    }
                }
        );
        curvedArrowButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("ArrowType");
                    }
                }
        );
        // Center point goes through applyCenterPointDefaults instead of a single key, because it
        // also changes the three toggles.
        centerPointButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        ArrowOptionsPanel.this.applyCenterPointDefaults(actionEvent);
                    }
                });
        deleteButton.setText("Delete");
        deleteButton.setFixedWidth(70);
        deleteButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        controller.addPlaceholder("Delete");
                    }
                });
        mainPanel.setLayout(mainLayout);
        southPanel.setLayout(southLayout);
        checksPanel.setLayout(checksLayout);
        typePanel.setLayout(typeLayout);
        checksLayout.setHgap(0);
        checksLayout.setVgap(0);
        typeLayout.setAlignment(1);
        typeLayout.setHgap(0);
        typeLayout.setVgap(0);
        typePanel.setBorder(BorderFactory.createEtchedBorder());
        typePanel.setOpaque(false);
        this.setBackground(Color.pink);
        this.setBorder(panelBorder);
        this.setOpaque(false);
        mainPanel.setOpaque(false);
        checksPanel.setOpaque(false);
        southPanel.setBorder(southBorder);
        southPanel.setOpaque(false);
        arrowTypeGroup.add(straightArrowButton);
        arrowTypeGroup.add(curvedArrowButton);
        arrowTypeGroup.add(centerPointButton);
        mainPanel.add(typePanel);
        mainPanel.add(checksPanel);
        typePanel.add(straightArrowButton);
        typePanel.add(curvedArrowButton);
        typePanel.add(centerPointButton);
        checksPanel.add(arrowHead1Check);
        checksPanel.add(arrowHead2Check);
        checksPanel.add(showLengthCheck);
        southPanel.add(deleteButton, BorderLayout.EAST);
        southPanel.add(acceptButton, BorderLayout.WEST);
        this.add(mainPanel, BorderLayout.CENTER);
        this.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Sends ArrowType, then turns Show Length on, Arrow Head 1 on and Arrow Head 2 off. Each
     * setSelected is followed by the key that control's own listener sends, so the controller gets
     * all four changes in this order. The event argument is not read.
     */
    private void applyCenterPointDefaults(ActionEvent actionEvent) {
        controller.addPlaceholder("ArrowType");
        showLengthCheck.setSelected(true);
        controller.addPlaceholder("ShowLength");
        arrowHead1Check.setSelected(true);
        controller.addPlaceholder("ArrowHead1");
        arrowHead2Check.setSelected(false);
        controller.addPlaceholder("ArrowHead2");
    }

    /**
     * Tests curved first, then center point, and returns ARROW_STRAIGHT in every other case,
     * including when no type box is selected. For example, with center point selected the first
     * test fails, the second passes, and ARROW_CENTER_POINT is returned.
     */
    public int getArrowType() {
        if (curvedArrowButton.isSelected()) {
            return PageCode.ARROW_CURVED;
        } else if (centerPointButton.isSelected()) {
            return PageCode.ARROW_CENTER_POINT;
        } else {
            return PageCode.ARROW_STRAIGHT;
        }
    }

    public boolean isArrowHead1Selected() {
        return arrowHead1Check.isSelected();
    }

    public boolean isArrowHead2Selected() {
        return arrowHead2Check.isSelected();
    }

    public boolean isShowLengthSelected() {
        return showLengthCheck.isSelected();
    }

    /**
     * Sets each type box to whether arrowType equals its code and copies the three flags directly,
     * without calling the controller. For arrowType equal to ARROW_CURVED, straight and center
     * point get false and curved gets true.
     */
    public void setArrowOptions(int arrowType, boolean arrowHead1,
                                boolean arrowHead2, boolean showLength) {
        straightArrowButton.setSelected(arrowType == PageCode.ARROW_STRAIGHT);
        curvedArrowButton.setSelected(arrowType == PageCode.ARROW_CURVED);
        centerPointButton.setSelected(arrowType == PageCode.ARROW_CENTER_POINT);
        arrowHead1Check.setSelected(arrowHead1);
        arrowHead2Check.setSelected(arrowHead2);
        showLengthCheck.setSelected(showLength);
    }
}
