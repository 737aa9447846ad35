/*
 * Builds the wizard page where the user picks serial-number activation, phone or email activation,
 * purchase, or the demo, using four radio buttons in one ButtonGroup. The serial and phone radios
 * each sit beside a wrapped instruction text, and clicking that text clicks its radio. Every radio
 * action goes through selectionChanged, which enables and blinks the dialog's Next button. onEnter
 * sets up the dialog's buttons and hides the serial and phone options when the activation is
 * default-restricted, unless the FullActivator setup flag is set. If an auto-fill marker file
 * exists, onEnter selects the matching option and presses Next itself; otherwise the dialog later
 * reads the choice through the isXSelected queries.
 */
package py3d.activation2;

import app.swing.AntialiasedRadioButton;
import app.swing.WrappedTextArea;
import app.license.FileUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ActivationChoicePage extends BasePanel {

    /**
     * Owning dialog whose Next and Cancel buttons this page drives; only the second constructor
     * sets it, and both selectionChanged and onEnter call through it.
     */
    private ActivationDialog wizard;
    private JPanel phonePanel = new JPanel();
    private AntialiasedRadioButton phoneRadio = new AntialiasedRadioButton();
    private BorderLayout phoneLayout = new BorderLayout();
    private WrappedTextArea phoneInstructions = new WrappedTextArea();
    private JPanel serialPanel = new JPanel();
    private BorderLayout serialLayout = new BorderLayout();
    private AntialiasedRadioButton serialRadio = new AntialiasedRadioButton();
    private WrappedTextArea serialInstructions = new WrappedTextArea();
    /**
     * Empty border with 30-pixel left and right insets, so the choice column does not touch the
     * page edges.
     */
    private Border panelBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private BorderLayout mainLayout = new BorderLayout();
    private com.gui.swing.layout.AlignedFlowLayout choiceLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel choicePanel = new JPanel();
    /**
     * Holds all four radios so that selecting one deselects the others; at most one choice is ever
     * selected.
     */
    private ButtonGroup radioGroup = new ButtonGroup();
    private AntialiasedRadioButton demoRadio = new AntialiasedRadioButton();
    private AntialiasedRadioButton purchaseRadio = new AntialiasedRadioButton();

    public ActivationChoicePage() {
        try {
            buildLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor the dialog uses, since it supplies the wizard reference that the listeners and
     * onEnter depend on.
     */
    public ActivationChoicePage(ActivationDialog act) {
        try {
            wizard = act;
            buildLayout();

            //hide by default.  Will be turned on in onEnter()
            phonePanel.setVisible(false);
            serialPanel.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the widgets into serialPanel, phonePanel and the two plain radios, stacks them in
     * choicePanel with a 35-pixel vertical gap, and registers every radio with radioGroup.
     */
    private void buildLayout() throws Exception {
        phoneInstructions.setBorder(null);
        serialInstructions.setBorder(null);
        phoneInstructions.setFont(new java.awt.Font("Tahoma", 1, 12));
        phoneInstructions.setOpaque(false);
        phoneInstructions.setEditable(false);
        phoneInstructions.setText("I want to activate my program by phone or email.  Toll free activations are available 9am-5pm C.S.T.  Email activations are sent within 24 hours weekdays.");
        phoneInstructions.setLineWrap(true);
        phoneInstructions.setWrapStyleWord(true);
        // Lets the phone instruction text act as a label: a click runs this_mouseClicked, which
        // clicks phoneRadio, so selectionChanged fires just as it would for a click on the radio
        // itself.
        phoneInstructions.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                this_mouseClicked(e);
            }
        });
        phoneRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
        phoneRadio.setOpaque(false);
        phoneRadio.setFocusPainted(false);
        // The serial and phone radios carry only spacing as text; their wording comes from the
        // instruction area placed to their right.
        phoneRadio.setText("  ");
        phoneRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionChanged(e);
            }
        });
        serialRadio.setFont(new java.awt.Font("Tahoma", 0, 12));
        serialRadio.setOpaque(false);
        serialRadio.setFocusPainted(false);
        // Serial activation starts selected, so on the first entry onEnter finds a selection and
        // enables Next straight away.
        serialRadio.setSelected(true);
        serialRadio.setText("  ");
        serialRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionChanged(e);
            }
        });
        serialInstructions.setFont(new java.awt.Font("Tahoma", 1, 12));
        serialInstructions.setOpaque(false);
        serialInstructions.setEditable(false);
        serialInstructions.setText("I want to activate my program using my Version 6 Serial Number.  For new purchases, your serial number is found in your CD case.  For updates, your serial number may have been emailed to you.");
        serialInstructions.setLineWrap(true);
        serialInstructions.setWrapStyleWord(true);
        // Same labelling trick as the phone text, routed through serialInstructions_mouseClicked
        // to serialRadio.
        serialInstructions.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                serialInstructions_mouseClicked(e);
            }
        });
        phonePanel.setLayout(phoneLayout);
        choicePanel.setOpaque(false);
        setOpaque(false);
        serialPanel.setOpaque(false);
        phonePanel.setOpaque(false);

        demoRadio.setFont(new java.awt.Font("Tahoma", 1, 12));
        demoRadio.setOpaque(false);
        demoRadio.setFocusPainted(false);
        demoRadio.setText("   I want to use the demo.");
        demoRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionChanged(e);
            }
        });
        purchaseRadio.setFont(new java.awt.Font("Tahoma", 1, 12));
        purchaseRadio.setOpaque(false);
        purchaseRadio.setFocusPainted(false);
        purchaseRadio.setText("   I want to purchase a new 3D, a 3D Update, or Directors Viewer now!");
        purchaseRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectionChanged(e);
            }
        });
        phonePanel.add(phoneInstructions, BorderLayout.CENTER);
        serialPanel.setLayout(serialLayout);
        serialPanel.add(serialRadio, BorderLayout.WEST);
        serialPanel.add(serialInstructions, BorderLayout.CENTER);
        choiceLayout.setAlignment(1);
        choiceLayout.setVgap(35);
        choicePanel.setLayout(choiceLayout);
        choicePanel.setBorder(panelBorder);
        choicePanel.add(serialPanel);
        choicePanel.add(phonePanel);
        choicePanel.add(purchaseRadio);
        choicePanel.add(demoRadio);
        this.setLayout(mainLayout);
        this.add(choicePanel, BorderLayout.CENTER);
        radioGroup.add(serialRadio);
        radioGroup.add(phoneRadio);
        radioGroup.add(demoRadio);
        radioGroup.add(purchaseRadio);
        phonePanel.add(phoneRadio, BorderLayout.WEST);
    }

    /**
     * Ignores which radio fired: any selection is a valid choice, so it only enables Next and
     * starts it blinking.
     */
    private void selectionChanged(ActionEvent e) {
        wizard.setNextEnabled(true);
        wizard.setBlinking(true);
    }

    //==========================================================================

    final void serialInstructions_mouseClicked(MouseEvent e) {
        // doClick fires the radio's action listeners like a real click, so the selection changes
        // and selectionChanged runs.
        serialRadio.doClick();
    }

    final void this_mouseClicked(MouseEvent e) {
        phoneRadio.doClick();
    }

    //==========================================================================
    // Public methods
    //==========================================================================
    public boolean isPhoneSelected() {
        return phoneRadio.isSelected();
    }

    public boolean isDemoSelected() {
        return demoRadio.isSelected();
    }

    public boolean isPurchaseSelected() {
        return purchaseRadio.isSelected();
    }

    /**
     * Enter the activation page.  If an auto-fill file is found we select the
     * matching option and automatically click next.
     */
    public void onEnter() {
        wizard.setCancelText(" Decide Later");
        // Next is enabled only if some radio is already selected; serialRadio is preselected, so
        // this is normally true.
        wizard.setNextEnabled(demoRadio.isSelected() | purchaseRadio.isSelected() | phoneRadio.isSelected() | serialRadio.isSelected());
        wizard.setNextText("Next >");

        //hide this if this is the demo version
        boolean demo = wizard.getInstallation().getActivation().isDefaultRestricted();

        // The FullActivator setup flag overrides the restriction, keeping the serial and phone
        // options visible even for a restricted activation.
        if (wizard.getInstallation().getAuthorization().getSetupBoolean("FullActivator", false)) {
            demo = false;
        }
        phonePanel.setVisible(true);

        phonePanel.setVisible(!demo);
        serialPanel.setVisible(!demo);

        //and we reset the default selection
        if (demo) {
            // While serial and phone are hidden, the selection moves to purchase, so Next cannot
            // act on an option the user cannot see.
            purchaseRadio.setSelected(true);
        }

        //auto-fill files skip straight past this page
        if (FileUtil.exists(wizard.getInstallation().getSettings().getUserDesktopPath() + "Pyware 3D Activation Code.txt")) {
            phoneRadio.doClick();
            wizard.clickNext();
        } else if (FileUtil.exists(wizard.getInstallation().getSettings().getLibFile("autoFill.ActCode.tag"))) {
            phoneRadio.doClick();
            wizard.clickNext();
        } else if (FileUtil.exists(wizard.getInstallation().getSettings().getLibFile("autoFill.SN.tag"))) {
            serialRadio.doClick();
            wizard.clickNext();
        }
    }
}
