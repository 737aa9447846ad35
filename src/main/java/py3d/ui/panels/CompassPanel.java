/*
 * Lays out a small editor for the facing on a compass, with Face and Follow radio buttons, a label
 * naming the counts a change applies to, and an accept button along the bottom edge. Mouse clicks
 * and drags on the compass and the four setFacing methods each change the compass widget's angle
 * and then report the tag "Compass" to the controller through addPlaceholder. The controller
 * constructor must create the compass widget from the controller's host before buildUi attaches
 * listeners and sizes to it. Angles are in radians, with 0 at north, PI/2 at east, PI at south and
 * 3PI/2 at west.
 */
package py3d.ui.panels;

import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import py3d.ui2.ActionButton;
import py3d.ui2.CompassPanel2;
import py3d.ui2.ControlPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class CompassPanel extends JPanel
{
    private ActionButton acceptButton;
    private ControlPanel controller;

    private JPanel compassHolder = new JPanel();
    private BorderLayout compassLayout = new BorderLayout();
    private JPanel bottomPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout bottomLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private BorderLayout mainLayout = new BorderLayout();
    /**
     * Assigned only in the controller constructor. Every listener, size and angle call in this
     * class goes through it.
     */
    private CompassPanel2 compassWidget;
    private AntialiasedRadioButton faceRadio = new AntialiasedRadioButton();
    private JPanel faceRow = new JPanel();
    private TypingLabel arrowHintLabel = new TypingLabel();
    private TypingLabel clickHintLabel = new TypingLabel();
    private AntialiasedRadioButton followRadio = new AntialiasedRadioButton();
    private com.gui.swing.layout.ColumnLayout faceLayout = new com.gui.swing.layout.ColumnLayout();
    private JPanel hintPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout hintLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private TypingLabel changeLabel = new TypingLabel();
    /**
     * Makes Face and Follow mutually exclusive, so selecting one clears the other.
     * setFollowEnabled relies on this to move the selection off Follow.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();
    private Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    public CompassPanel()
    {
        try
        {
            buildUi();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * firstCount and lastCount only shape the text of changeLabel. The panel keeps neither value.
     */
    public CompassPanel(ControlPanel controller, int firstCount, int lastCount)
    {
        try
        {
            this.controller = controller;
            // This must come before buildUi, which adds mouse listeners to the widget and sets its
            // size.
            compassWidget = new CompassPanel2(this.controller.getHost());
            buildUi();
            // buildUi has already put placeholder text in changeLabel, so these branches replace
            // it. For example, first 3 and last 7 gives "from count 3 to 6", first 7 and last 3
            // gives "from count 4 to 7", and equal counts name the one count.
            if (firstCount == lastCount) changeLabel.setText("Changes apply to count " + firstCount + ".");
            else
            if (firstCount > lastCount) changeLabel.setText("Changes apply from count " + (lastCount + 1) + " to " + firstCount);
            else changeLabel.setText("Changes apply from count " + firstCount + " to " + (lastCount - 1));                  
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }// -----------------------------------------------------------------------------------------------

    private void buildUi() throws Exception
    {
        setBorder(emptyBorder);
        setOpaque(false);
        setSize(new Dimension(226, 117));
        setLayout(mainLayout);
        // isEnabled here is the panel's own, so disabling the whole panel makes the compass ignore
        // clicks and drags.
        compassWidget.addMouseListener(new java.awt.event.MouseAdapter() { public void mouseClicked(MouseEvent e) { if (isEnabled()) onCompassClicked(e); } });
        compassWidget.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() { public void mouseDragged(MouseEvent e) { if (isEnabled()) onCompassDragged(e); } });
        // Minimum, preferred and maximum are all 32x32, which pins the compass at that size inside
        // the column layout of the face row.
        compassWidget.setMaximumSize(new Dimension(32, 32));
        compassWidget.setMinimumSize(new Dimension(32, 32));
        compassWidget.setPreferredSize(new Dimension(32, 32));
        acceptButton = new ActionButton(controller);
        compassHolder.setLayout(compassLayout);
        compassLayout.setHgap(0);
        compassLayout.setVgap(0);
        bottomPanel.setLayout(bottomLayout);
        bottomLayout.setAlignment(1);
        bottomLayout.setHgap(0);
        faceRadio.setFont(new Font("Dialog", 0, 9));
        faceRadio.setOpaque(false);
        faceRadio.setFocusPainted(false);
        // Face starts selected and Follow starts disabled, matching what setFollowEnabled(false)
        // produces.
        faceRadio.setSelected(true);
        faceRadio.setText("Face");
        arrowHintLabel.setFont(new Font("Dialog", 0, 9));
        arrowHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        arrowHintLabel.setText("facing, or use arrow keys.");
        clickHintLabel.setFont(new Font("Dialog", 0, 9));
        clickHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        clickHintLabel.setText("Click on compass to change");
        followRadio.setEnabled(false);
        followRadio.setFont(new Font("Dialog", 0, 9));
        followRadio.setOpaque(false);
        followRadio.setFocusPainted(false);
        followRadio.setHorizontalAlignment(SwingConstants.LEFT);
        followRadio.setText("Follow direction of movement.");
        faceRow.setLayout(faceLayout);
        hintPanel.setLayout(hintLayout);
        hintLayout.setHgap(0);
        hintLayout.setVgap(0);
        changeLabel.setFont(new Font("Dialog", 0, 9));
        changeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        changeLabel.setText("Change applies from count x to y");
        faceRow.setOpaque(false);
        bottomPanel.setOpaque(false);
        hintPanel.setOpaque(false);
        compassHolder.setOpaque(false);
        compassHolder.add(acceptButton, BorderLayout.WEST);
        bottomPanel.add(changeLabel, null);
        bottomPanel.add(followRadio, null);
        bottomPanel.add(faceRow, null);
        // The two hint labels are added in this order so they read as one sentence: "Click on
        // compass to change" and then "facing, or use arrow keys."
        hintPanel.add(clickHintLabel, null);
        hintPanel.add(arrowHintLabel, null);
        faceRow.add(faceRadio, null);
        faceRow.add(compassWidget, null);
        faceRow.add(hintPanel, null);
        add(bottomPanel, BorderLayout.CENTER);
        add(compassHolder, BorderLayout.SOUTH);
        // Face is already selected when it joins the group, so the group starts with Face as its
        // selection.
        buttonGroup.add(followRadio);
        buttonGroup.add(faceRadio);
    }// -----------------------------------------------------------------------------------------------

    public void onCompassClicked(MouseEvent event)
    {
        // selectAt turns the clicked point into a new widget angle. The tag then tells the
        // controller that the compass setting changed.
        compassWidget.selectAt(event.getPoint());
        controller.addPlaceholder("Compass");
    }// -----------------------------------------------------------------------------------------------

    public void onCompassDragged(MouseEvent event)
    {
        // Each drag event goes the same way as a click, so the controller is told once for every
        // movement while the button is held.
        compassWidget.selectAt(event.getPoint());
        controller.addPlaceholder("Compass");
    }// -----------------------------------------------------------------------------------------------

    public void setHeading(int heading)
    {
        // 128 units equal PI radians, so a full turn is 256 units. For example, 64 gives PI/2
        // (east) and 192 gives 3PI/2 (west). Unlike the setFacing methods, this does not notify
        // the controller.
        compassWidget.setAngle(((double)heading / 128) * Math.PI);
    }// -----------------------------------------------------------------------------------------------

    public double getAngle()
    {
        return compassWidget.getAngle();
    }// -----------------------------------------------------------------------------------------------

    public boolean isFollowDirection()
    {
        // Reads the radio button directly, so it is false whenever Face is selected, including
        // after setFollowEnabled(false).
        return followRadio.isSelected();
    }// -----------------------------------------------------------------------------------------------

    public void clearState()
    {
        // stub
    }// -----------------------------------------------------------------------------------------------

    public void setFollowEnabled(boolean on)
    {
        // Turning Follow on only makes it selectable. Face stays selected until the user picks
        // Follow.
        if (on)
        {
            followRadio.setEnabled(true);
        }
        else
        {
            // Turn off the button first
            followRadio.setEnabled(false);
            // Select the face button
            faceRadio.setSelected(true);
        }
    }// -----------------------------------------------------------------------------------------------

    public void setFacingSouth()
    {
        // PI radians is south, opposite the north of setFacingNorth.
        double angle = Math.PI;
        compassWidget.setAngle(angle);
        controller.addPlaceholder("Compass");
    }// -----------------------------------------------------------------------------------------------

    public void setFacingNorth()
    {
        // Zero radians is north
        compassWidget.setAngle(0);
        controller.addPlaceholder("Compass");
    }// -----------------------------------------------------------------------------------------------

    public void setFacingWest()
    {
        // 3PI/2 radians is west
        double angle = (3 * Math.PI) / 2;
        compassWidget.setAngle(angle);
        controller.addPlaceholder("Compass");
    }// -----------------------------------------------------------------------------------------------

    public void setFacingEast()
    {
        // PI/2 radians is east, a quarter turn clockwise from north.
        double angle = Math.PI / 2;
        compassWidget.setAngle(angle);
        controller.addPlaceholder("Compass");
    }// -----------------------------------------------------------------------------------------------
}
