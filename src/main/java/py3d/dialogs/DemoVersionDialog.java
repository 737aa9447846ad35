/*
 * Shows a modal notice for demo or restricted licenses, with a logo and purchase text at the top,
 * the list of installed plug-ins in the middle, and buttons to purchase, activate, open a web page
 * or continue. The ProgramStarter constructor first builds the widgets in initComponents. It then
 * applies the logo, the app's base and dark colours and the plug-in list, all of which need the
 * app. Callers use showIfNeeded, which waits while the modal dialog is visible. Afterwards
 * isPurchaseRequested and isActivateRequested report which button hid it. The purchase and
 * activate buttons hide the dialog and then start their own follow-up windows, and the two request
 * flags are only ever set to true.
 */
package py3d.dialogs;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import app.launcher.BrowserLauncher;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

import py3d.activation.CatalogDialog;
import py3d.activation2.ActivationDialog;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;

public class DemoVersionDialog extends JDialog {

    /**
     * Owner handed to the browser launcher and the follow-up purchase and activation dialogs;
     * stays null with the first two constructors.
     */
    private java.awt.Frame owner = null;

    /**
     * Target passed to BrowserLauncher.launch by the more-information button; the default is kept
     * only when the ProgramStarter constructor is not used.
     */
    private String webPageName = "web page";

    /**
     * Source of settings, colours, license state and plug-in names; null unless the ProgramStarter
     * constructor is used, and the handlers, populatePluginList and showIfNeeded all read it.
     */
    private ProgramStarter app = null;

    /**
     * Set by the purchase button before hiding, so it is already true when the modal showIfNeeded
     * call returns.
     */
    private boolean purchaseRequested = false;

    /**
     * Set by the activate button before hiding; read by the caller after the dialog closes.
     */
    private boolean activateRequested = false;

    private final JPanel contentPanel = new JPanel();

    private final AntialiasedButton continueButton = new AntialiasedButton();

    private final AntialiasedButton moreInfoButton = new AntialiasedButton();

    private final JPanel bottomPanel = new JPanel();

    private final BorderLayout contentLayout = new BorderLayout();

    private final JPanel logoPanel = new JPanel();

    private final JPanel buttonsPanel = new JPanel();

    private final JPanel continuePanel = new JPanel();

    private final BorderLayout bottomLayout = new BorderLayout();

    private final JPanel headerPanel = new JPanel();

    private final BorderLayout headerLayout = new BorderLayout();

    private final WrappedTextArea infoArea = new WrappedTextArea();

    private final JPanel centerPanel = new JPanel();

    private final JPanel textPanel = new JPanel();

    private final WrappedTextArea pluginsArea = new WrappedTextArea();

    private final BorderLayout centerLayout = new BorderLayout();

    private final BorderLayout textLayout = new BorderLayout();

    private final Border outerBorder = BorderFactory.createEmptyBorder(10, 10,
            10, 10);

    private final JPanel infoPanel = new JPanel();

    private final BorderLayout infoLayout = new BorderLayout();

    private final Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5,
            5);

    private final AntialiasedButton purchaseButton = new AntialiasedButton();

    private final AlignedFlowLayout buttonsLayout = new AlignedFlowLayout();

    private final AntialiasedButton activateButton = new AntialiasedButton();

    private final AlignedFlowLayout continueFlow = new AlignedFlowLayout();

    private final TypingLabel logoLabel = new TypingLabel();

    /**
     * An 80-pixel left inset that is applied to the buttons panel, not the header, pushing the
     * three action buttons in from the left edge.
     */
    private final Border headerBorder = BorderFactory.createEmptyBorder(0, 80,
            0, 0);

    /**
     * No bottom inset, so the header sits directly on the plug-in text panel below it.
     */
    private final Border panelBorder = BorderFactory.createEmptyBorder(10, 10,
            0, 10);

    /**
     * Constructor with no app: no logo, colours or plug-in list are applied, so the plug-in area
     * keeps its placeholder text.
     */
    public DemoVersionDialog(java.awt.Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Any setup exception is printed and swallowed, leaving a partly built dialog instead of
        // failing the caller.
        try {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            initComponents();

            UiUtils.centerDialogOnFrame(frame, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-modal, ownerless instance titled "test".
     */
    public DemoVersionDialog() {
        this(null, "test", false);
    }

    public DemoVersionDialog(java.awt.Frame frame, ProgramStarter app,
            String webPageName) {
        // Always modal, so setVisible(true) in showIfNeeded does not return until a button or the
        // close control hides the dialog.
        super(frame, "Demonstration Version Information", true);
        try {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            this.owner = frame;
            this.webPageName = webPageName;
            this.app = app;
            initComponents();

            // The logo file name is resolved to a file through the app settings.
            ImageIcon logoIcon = new ImageIcon(app.getSettings().getImageFile(
                    "logo.3d.100x64.png"));
            logoLabel.setIcon(logoIcon);

            // Replaces the orange background set in initComponents, so this must run after
            // initComponents.
            Color bkgndColor = app.getDialogs().getBaseColor();
            contentPanel.setBackground(bkgndColor);

            Color lineColor = app.getDialogs().getDarkColor();
            // The darker colour marks off the bottom button bar from the rest of the content.
            bottomPanel.setBackground(lineColor);

            // Needs app, which is why the plug-in text is filled here and not in initComponents.
            populatePluginList();

            // Centring comes last, after initComponents has fixed the 500 by 500 size.
            UiUtils.centerDialogOnFrame(frame, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and nests the widgets and wires each button to its handler; sets a fixed size instead
     * of packing, and throws only through the declared Exception.
     */
    private void initComponents() throws Exception {

        infoArea.setBorder(null);
        pluginsArea.setBorder(null);

        this.setSize(new Dimension(500, 500));

        contentPanel.setLayout(contentLayout);

        continueButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        continueButton.setFocusPainted(false);
        continueButton.setText("Continue");
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DemoVersionDialog.this.onContinue(event);
            }
        });

        moreInfoButton.setFont(new Font("Tahoma", 0, 13));
        moreInfoButton.setFocusPainted(false);
        moreInfoButton.setText(" Show Me More Information ");
        moreInfoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DemoVersionDialog.this.openWebPage(event);
            }
        });

        logoPanel.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
        logoPanel.setOpaque(false);

        bottomPanel.setLayout(bottomLayout);

        headerPanel.setLayout(headerLayout);

        infoArea.setFont(new java.awt.Font("Tahoma", 0, 12));
        infoArea.setOpaque(false);
        infoArea.setEditable(false);
        infoArea.setMargin(new java.awt.Insets(5, 5, 5, 5));
        // Fixed header text; the per-license text goes into pluginsArea.
        infoArea
                .setText("If you want your own a full blown version of Pyware 3D, click \"Instant Purchase Now\".  Within minutes, you can activate the worlds most popular drill design software on your computer.");
        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);

        pluginsArea.setFont(new java.awt.Font("Tahoma", 0, 12));
        pluginsArea.setEditable(false);
        pluginsArea.setMargin(new java.awt.Insets(5, 5, 5, 5));
        // Placeholder that populatePluginList overwrites when an app is available.
        pluginsArea.setText("PyTextArea1");
        pluginsArea.setLineWrap(true);
        pluginsArea.setWrapStyleWord(true);

        centerPanel.setLayout(centerLayout);

        textPanel.setLayout(textLayout);
        textPanel
                .setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
        textPanel.setOpaque(false);

        centerPanel.setBorder(outerBorder);
        centerPanel.setOpaque(false);

        infoPanel.setLayout(infoLayout);
        infoPanel.setBorder(innerBorder);
        infoPanel.setOpaque(false);

        purchaseButton.setFont(new java.awt.Font("Tahoma", 1, 13));
        purchaseButton.setForeground(java.awt.Color.red);
        purchaseButton.setText("   Instant Purchase Now!   ");
        purchaseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                DemoVersionDialog.this.onPurchase(event);
            }
        });

        // Temporary background that the ProgramStarter constructor replaces with the app's base
        // colour.
        contentPanel.setBackground(java.awt.Color.orange);

        bottomPanel.setBorder(javax.swing.BorderFactory
                .createLoweredBevelBorder());

        continuePanel.setOpaque(false);
        continuePanel.setLayout(continueFlow);

        buttonsPanel.setBorder(headerBorder);
        buttonsPanel.setOpaque(false);
        buttonsPanel.setLayout(buttonsLayout);

        headerPanel.setBorder(panelBorder);
        headerPanel.setOpaque(false);

        activateButton.setFont(new java.awt.Font("Tahoma", 0, 13));
        activateButton.setFocusPainted(false);
        activateButton
                .setText("    I need to Activate My Program    ");
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DemoVersionDialog.this.onActivate(event);
            }
        });

        continueFlow.setAlignment(2);

        buttonsLayout.setVgap(10);

        // Nesting: contentPanel holds the header in the north (logo west, info text centre), the
        // plug-in text in the centre, and the bottom bar in the south (action buttons west,
        // Continue east).
        getContentPane().add(contentPanel);

        continuePanel.add(continueButton);
        buttonsPanel.add(purchaseButton);
        buttonsPanel.add(activateButton);
        buttonsPanel.add(moreInfoButton);

        contentPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);
        contentPanel.add(headerPanel, java.awt.BorderLayout.NORTH);
        contentPanel.add(centerPanel, java.awt.BorderLayout.CENTER);
        bottomPanel.add(continuePanel, java.awt.BorderLayout.EAST);
        bottomPanel.add(buttonsPanel, java.awt.BorderLayout.WEST);
        headerPanel.add(logoPanel, java.awt.BorderLayout.WEST);
        logoPanel.add(logoLabel);
        textPanel.add(pluginsArea, java.awt.BorderLayout.CENTER);
        centerPanel.add(textPanel, java.awt.BorderLayout.CENTER);
        headerPanel.add(infoPanel, java.awt.BorderLayout.CENTER);
        infoPanel.add(infoArea, java.awt.BorderLayout.CENTER);

    }

    /**
     * Builds the plug-in text: an optional no-save notice, an intro line, then one numbered line
     * per plug-in name, and replaces the whole area text with it.
     */
    private void populatePluginList() {

        StringBuffer text = new StringBuffer();

        // The no-save notice appears only when the license manager reports the RESTRICTION_3 flag.
        if (app.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_3)) {
            text.append("This demo does NOT save.  For instructors using the"
                    + " Pyware 3D Demos in their marching techniques courses, contact"
                    + " Acme Software toll free at 800-555-0100.  Acme Software has several"
                    + " options for lab use.\n\n");
        }

        text.append("This demo version has the following plug-ins installed.  Some of"
                + " the plug-ins are purchased separately.\n\n");

        Vector list = null;

        // Restricted licenses list every plug-in name, and other licenses list only the enabled
        // ones.
        if (app.getActivation().isRestricted())
            list = app.getAuthorization().getAllPluginNames();
        else
            list = app.getAuthorization().getEnabledPluginNames();

        for (int i = 0; i < list.size(); i++) {

            String pluginName = (String) list.elementAt(i);
            // Numbering starts at 1; for example, names "Standard Pack" and "Charts" give "  1)
            // Standard Pack   (included with 3D)" and "  2) Charts   (PURCHASED SEPARATELY)".
            text.append("  " + (i + 1)) // line number
                    .append(") ").append(pluginName);

            // Case-insensitive substring test: any name containing "standard" anywhere is marked
            // as included, and every other name as sold separately.
            if (pluginName.toLowerCase().indexOf("standard") != -1) {
                text.append("   (included with 3D)\n");
            } else {
                text.append("   (PURCHASED SEPARATELY)\n");
            }

        }

        pluginsArea.setText(text.toString());
    }

    /**
     * Opens webPageName through a launcher owned by the dialog's frame; the dialog stays visible.
     */
    private void openWebPage(java.awt.event.ActionEvent evt) {
        BrowserLauncher launcher = new BrowserLauncher(owner);
        launcher.launch(webPageName);
    }

    /**
     * Hides without setting either flag, so both getters report false afterwards.
     */
    private void onContinue(java.awt.event.ActionEvent event) {
        this.setVisible(false);
    }

    private void onPurchase(java.awt.event.ActionEvent event) {
        purchaseRequested = true;
        this.setVisible(false);

        // The catalog dialog is opened only after this dialog has been hidden.
        CatalogDialog.showNewPurchase(owner, app);
    }

    /**
     * Before showing the activation status window, this clears SkipActivator so the activator is
     * not skipped, and it re-checks the license file.
     */
    private void onActivate(java.awt.event.ActionEvent event) {
        activateRequested = true;
        this.setVisible(false);

        app.getAuthorization().setSetupBoolean("SkipActivator", false);

        app.getActivation().verifyLicenseFile();

        ActivationDialog panel = new ActivationDialog(owner, app);
        panel.showActivationStatus();
    }

    /**
     * SkipPurchaseInfoOnce suppresses exactly one showing, because it is reset to false before
     * returning. Otherwise the dialog appears only for restricted licenses and for the
     * drill-designer and drill-player product types.
     */
    public void showIfNeeded() {

        if (app.getAuthorization().getSetupBoolean("SkipPurchaseInfoOnce", false)) {
            app.getAuthorization().setSetupBoolean("SkipPurchaseInfoOnce", false);
            return;
        }

        LicenseManager mgr = app.getActivation();

        if (mgr.isRestricted() | mgr.getProductType()==LicenseManager.PRODUCT_DRILL_DESIGNER |
        		mgr.getProductType()==LicenseManager.PRODUCT_DRILL_PLAYER)
            this.setVisible(true);
    }

    public boolean isPurchaseRequested() {
        return purchaseRequested;
    }

    public boolean isActivateRequested() {
        return activateRequested;
    }

    /**
     * Lets callers relabel the Continue button, for instance when it should read as a close or
     * exit action.
     */
    public void setContinueText(String text) {
        continueButton.setText(text);
    }

}
