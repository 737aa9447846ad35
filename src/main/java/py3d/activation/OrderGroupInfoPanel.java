/*
 * Collects a group name, an optional password and an approximate group size as one step of a
 * multi-step flow, then reports the user's Back or Continue choice to whoever listens on the
 * panel. Every key released in either text field and every change in the size combo re-runs
 * updateContinueState, so the Continue button tracks the current input without any explicit
 * submit. The buttons do not move between steps themselves: each fires a "UserInput" property
 * change whose new value names the button, and an outside listener acts on it. The owner then
 * reads the entries back through getGroupName, getPassword and getSelectedGroupSize.
 */
package py3d.activation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import app.swing.AntialiasedButton;
import app.swing.FilenameTextField;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class OrderGroupInfoPanel extends StepPanel
    {
    /**
     * Parallel to the size combo's entries: the selected combo index picks the value returned by
     * getSelectedGroupSize. All six slots stay zero unless the CatalogDialog constructor fills
     * them.
     */
    private int[] priceBreaks = new int[6];

    private JPanel southPanel = new JPanel();
    private JPanel northPanel = new JPanel();
    private TypingLabel titleLabel = new TypingLabel();
    private AntialiasedButton continueButton = new AntialiasedButton();
    private AntialiasedButton backButton = new AntialiasedButton();
    private BorderLayout southLayout = new BorderLayout();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private WrappedTextArea descriptionArea = new WrappedTextArea();
    private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
    private FilenameTextField groupNameField  = new FilenameTextField();
    private JPanel inputPanel = new JPanel();
    private TypingLabel groupNameLabel  = new TypingLabel();
    private TypingLabel exampleLabel  = new TypingLabel();
    private AlignedFlowLayout inputLayout  = new AlignedFlowLayout();
    private JPanel sizePanel  = new JPanel();
    private TypingLabel sizeLabel  = new TypingLabel();
    private JComboBox groupSizeCombo  = new JComboBox();
    private ColumnLayout sizeLayout  = new ColumnLayout();
    private Border inputBorder  = BorderFactory.createEmptyBorder(0, 20, 0, 20);
    private Border sizeBorder  = BorderFactory.createEmptyBorder(5, 20, 0, 20);
    private TypingLabel headerLabel = new TypingLabel();
    private JPanel passwordPanel  = new JPanel();
    private BorderLayout passwordLayout  = new BorderLayout();
    private Border passwordBorder  = BorderFactory.createEmptyBorder(0, 10, 0, 0);
    private FilenameTextField passwordField  = new FilenameTextField();
    private JPanel passwordRowPanel  = new JPanel();
    private TypingLabel passwordLabel  = new TypingLabel();
    private BorderLayout passwordRowLayout  = new BorderLayout();
    private WrappedTextArea footerArea = new WrappedTextArea();
    private Border centerBorder  = BorderFactory.createEmptyBorder(0, 15, 0, 15);
    private Border southBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white,
        Color.white,
        new Color(117, 117, 117),
        new Color(168, 168, 168)),
        BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private Border northBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white,
        Color.white,
        new Color(117, 117, 117),
        new Color(168, 168, 168)),
        BorderFactory.createEmptyBorder(5, 5, 5, 5));

    /**
     * Leaves the size combo empty and priceBreaks all zero, so getSelectedGroupSize returns 0 and
     * Continue stays disabled whatever is typed.
     */
    public OrderGroupInfoPanel()
        {
        try
            {
            initComponents2();
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            }
        }

    /**
     * initComponents2 must run before the colour calls below, because it sets both bars to orange
     * and these lines override that with the licence's base colour. Any exception is printed and
     * leaves the panel partly configured.
     */
    public OrderGroupInfoPanel(CatalogDialog app)
        {
        try
            {
            initComponents2();

            // Values line up with the combo labels added next, e.g. choosing " 300 to 400" (index
            // 3) makes getSelectedGroupSize return 400, and " over 500" (index 5) returns 700.
            priceBreaks[0] = 100;
            priceBreaks[1] = 200;
            priceBreaks[2] = 300;
            priceBreaks[3] = 400;
            priceBreaks[4] = 500;
            priceBreaks[5] = 700;

            // Adding the first item to an empty default combo model selects it, so index 0 is
            // already selected and a size of 100 counts as chosen; typing a name is then enough to
            // enable Continue.
            groupSizeCombo.addItem(" up to 100");
            groupSizeCombo.addItem(" 100 to 200");
            groupSizeCombo.addItem(" 200 to 300");
            groupSizeCombo.addItem(" 300 to 400");
            groupSizeCombo.addItem(" 400 to 500");
            groupSizeCombo.addItem(" over 500");

            // The item event from the first addItem ran updateContinueState while the name was
            // still empty, so the button is already off; this keeps it off explicitly.
            continueButton.setEnabled(false);

            northPanel.setBackground(app.getLicense().getDialogs().getBaseColor());
            southPanel.setBackground(app.getLicense().getDialogs().getBaseColor());
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            }
        }

    /**
     * Builds and nests the whole component tree: Back and Continue in the south bar, the header
     * and title in the north bar, and the description, input block and size row in the centre. It
     * also wires every listener that feeds updateContinueState and the two button handlers. Font
     * styles 1, 2 and 0 are bold, italic and plain.
     */
    private void initComponents2() throws Exception
        {
        descriptionArea.setBorder(null);
        footerArea.setBorder(null);
        this.setLayout(mainLayout);
        titleLabel.setFont(new Font("Dialog", 1, 11));
        continueButton.setEnabled(false);
        continueButton.setFont(new Font("Dialog", 1, 11));
        continueButton.setForeground(Color.red);
        continueButton.setPreferredSize(new Dimension(120, 23));
        continueButton.setText("Continue >");
        continueButton.addActionListener(new ActionListener()


            {
            public void actionPerformed(ActionEvent e)
                {
                onContinueClicked(e);
                }
            });
        backButton.setFont(new Font("Dialog", 0, 11));
        backButton.setPreferredSize(new Dimension(120, 23));
        backButton.setText("< Back");
        backButton.addActionListener(new ActionListener()


            {
            public void actionPerformed(ActionEvent e)
                {
                onBackClicked(e);
                }
            });
        southPanel.setLayout(southLayout);
        southPanel.setBackground(Color.orange);
        southPanel.setBorder(southBorder);
        northPanel.setBackground(Color.orange);
        northPanel.setBorder(northBorder);
        descriptionArea.setFont(new Font("Dialog", 0, 11));
        descriptionArea.setOpaque(false);
        descriptionArea.setEditable(false);
        descriptionArea.setText("A Performer's Practice Tools group activation code can only be used for only ONE" +
            " GROUP per purchase.  A group can be any performing group such as a School Marching Band, Winter Guard, or Drum & Bugle Corps.  Group installations are monitored electronically.");
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        centerPanel.setLayout(centerLayout);
        groupNameField.setFont(new Font("Monospaced", 1, 12));
        groupNameField.setText("");
        // keyReleased rather than keyPressed, so the field's text already contains the typed
        // character when updateContinueState reads it.
        groupNameField.addKeyListener(new KeyAdapter()


            {
            public void keyReleased(KeyEvent e)
                {
                OrderGroupInfoPanel.this.updateContinueState();
                }
            });
        groupNameLabel.setFont(new Font("Dialog", 1, 12));
        groupNameLabel.setText("1) Enter the Group Name:");
        groupNameLabel.setVerticalTextPosition(SwingConstants.CENTER);
        inputPanel.setLayout(inputLayout);
        exampleLabel.setFont(new Font("Dialog", 2, 11));
        exampleLabel.setText("   Example: Acme University Band");
        centerLayout.setAlignment(1);
        centerLayout.setHgap(0);
        centerLayout.setVgap(8);
        sizeLabel.setFont(new Font("Dialog", 1, 12));
        sizeLabel.setText("2) Select the approximate group size:  ");
        sizePanel.setLayout(sizeLayout);
        inputLayout.setHgap(0);
        inputLayout.setVgap(0);
        inputPanel.setBorder(inputBorder);
        inputPanel.setOpaque(false);
        sizePanel.setBorder(sizeBorder);
        sizePanel.setOpaque(false);
        // A selection change delivers both a deselect and a select event; recomputing the button
        // state twice is harmless because the check only reads current values.
        groupSizeCombo.addItemListener(new ItemListener()


            {
            public void itemStateChanged(ItemEvent e)
                {
                OrderGroupInfoPanel.this.updateContinueState();
                }
            });
        headerLabel.setFont(new Font("Dialog", 1, 14));
        headerLabel.setText("Performer's Practice Tools Group Install Information");
        centerPanel.setBorder(centerBorder);
        centerPanel.setOpaque(false);
        passwordPanel.setLayout(passwordLayout);
        passwordPanel.setBorder(passwordBorder);
        passwordPanel.setOpaque(false);
        groupSizeCombo.setFont(new Font("Dialog", 1, 12));
        groupSizeCombo.setMaximumSize(new Dimension(110, 32767));
        groupSizeCombo.setPreferredSize(new Dimension(130, 20));
        passwordField.setFont(new Font("Monospaced", 1, 12));
        passwordField.setPreferredSize(new Dimension(85, 20));
        passwordField.setText("");
        passwordField.addKeyListener(new KeyAdapter()


            {
            public void keyReleased(KeyEvent e)
                {
                OrderGroupInfoPanel.this.updateContinueState();
                }
            });
        passwordLabel.setFont(new Font("Dialog", 1, 12));
        passwordLabel.setPreferredSize(new Dimension(85, 16));
        passwordLabel.setText("Password:");
        passwordRowPanel.setLayout(passwordRowLayout);
        footerArea.setFont(new Font("Dialog", 2, 11));
        footerArea.setOpaque(false);
        footerArea.setEditable(false);
        footerArea.setMargin(new Insets(0, 10, 0, 0));
        footerArea.setText("When your performers sign on to your" +
            " account, they will sign on as a Registered Group with the above group name and password (password optional).");
        footerArea.setLineWrap(true);
        footerArea.setWrapStyleWord(true);
        // componentShown fires each time the panel becomes visible, so the cursor goes back to the
        // group name field whenever this step is shown again.
        this.addComponentListener(new ComponentAdapter()


            {
            public void componentShown(ComponentEvent e)
                {
                onComponentShown(e);
                }
            });
        this.setBackground(Color.pink);
        this.setOpaque(false);
        passwordRowPanel.setOpaque(false);
        // Add order fixes the visual order: within inputPanel the label row comes first, then the
        // row of fields, then the example text and the footer note.
        southPanel.add(backButton, BorderLayout.WEST);
        southPanel.add(continueButton, BorderLayout.EAST);
        northPanel.add(headerLabel, null);
        northPanel.add(titleLabel, null);
        sizePanel.add(sizeLabel, null);
        sizePanel.add(groupSizeCombo, null);
        centerPanel.add(descriptionArea, null);
        centerPanel.add(inputPanel, null);
        centerPanel.add(sizePanel, null);
        inputPanel.add(passwordRowPanel, null);
        inputPanel.add(passwordPanel, null);
        inputPanel.add(exampleLabel, null);
        inputPanel.add(footerArea, null);
        this.add(southPanel, BorderLayout.SOUTH);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(northPanel, BorderLayout.NORTH);
        // The name field takes the centre so it stretches, while the password field is pinned east
        // at 85 pixels; the row above puts the 85-pixel "Password:" label east in the same way, so
        // each label sits over its field.
        passwordPanel.add(groupNameField, BorderLayout.CENTER);
        passwordRowPanel.add(passwordLabel, BorderLayout.EAST);
        passwordPanel.add(passwordField, BorderLayout.EAST);
        passwordRowPanel.add(groupNameLabel,BorderLayout.CENTER);
        }

    private void onBackClicked(ActionEvent e)
        {
        // The old value "" never equals the new one, so the property change always fires, even on
        // repeated clicks.
        this.firePropertyChange("UserInput", "", "btnBack");
        }

    private void onContinueClicked(ActionEvent e)
        {
        // Listeners tell the two buttons apart by the new value, "btnContinue" here versus
        // "btnBack".
        this.firePropertyChange("UserInput", "", "btnContinue");
        }

    final void updateContinueState()
        {
        // Both conditions must hold: the trimmed name must be non-empty, so a name of only spaces
        // does not count, and the size must be positive, which needs a selection and a non-zero
        // priceBreaks entry.
        continueButton.setEnabled((getGroupName().length() > 0) && (getSelectedGroupSize() > 0));
        }

    final void onComponentShown(ComponentEvent e)
        {
        groupNameField.requestFocus();
        }

    String getGroupName()
        {
        // Trimmed, so leading and trailing spaces never reach the caller or the enabling check.
        return groupNameField.getText().trim();
        }
    
    String getPassword()
        {
        return passwordField.getText().trim();
        }

    int getSelectedGroupSize()
        {
        int index = groupSizeCombo.getSelectedIndex();
        // getSelectedIndex is -1 when nothing is selected; that case maps to 0, the value
        // updateContinueState treats as "no size".
        return (index == -1) ? 0 : priceBreaks[index];
        }
    }
