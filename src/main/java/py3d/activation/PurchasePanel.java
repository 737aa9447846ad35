/*
 * Builds the purchase step of a catalog dialog as a form with four parallel columns: product
 * choices, prices, totals and "Information" buttons. Each column is filled row by row so that the
 * cells for one product line up across the panel. Each time the panel is shown, onShown hands
 * every row's controls to the order model under an item code, and that model refreshes the prices
 * and totals. Choosing an edition, or running the update recalculation, changes item selections,
 * flags or codes in the model and then refreshes totals. Use the owner constructor to make a
 * working panel: the no-argument one only builds the layout and leaves owner and orderModel unset,
 * while every handler reads them.
 */
package py3d.activation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

/**
 * Purchase UI that lets a customer pick from the several
 * different purchase options.
*/
public class PurchasePanel extends StepPanel {

    /**
     * Source of the order model, license colors, frame and customer status. Set only by the owner
     * constructor.
     */
    private CatalogDialog owner;
    /**
     * Order state taken from owner.getState() at construction. Every handler reads and changes
     * items through it.
     */
    private OrderTableModel orderModel;
    private BorderLayout mainLayout = new BorderLayout();
    /**
     * Price column. It takes its cells in the same row order as productPanel, so each price sits
     * beside its product.
     */
    private JPanel priceTablePanel = new JPanel();
    private AlignedFlowLayout priceTableLayout = new AlignedFlowLayout();
    /**
     * Product column: a header, four edition radio buttons, a second header and six accessory
     * rows.
     */
    private JPanel productPanel = new JPanel();
    private AlignedFlowLayout productLayout = new AlignedFlowLayout();
    private AntialiasedRadioButton basicEditionButton =
            new AntialiasedRadioButton();
    private AntialiasedRadioButton interactiveEditionButton =
            new AntialiasedRadioButton();
    private AntialiasedRadioButton professionalEditionButton =
            new AntialiasedRadioButton();
    private TypingLabel editionsHeaderLabel = new TypingLabel();
    private TypingLabel priceHeaderLabel = new TypingLabel();
    private TypingLabel basicPriceLabel = new TypingLabel();
    private TypingLabel interactivePriceLabel = new TypingLabel();
    private TypingLabel professionalPriceLabel = new TypingLabel();
    private JPanel upgradeWrapperPanel = new JPanel();
    private TypingLabel totalHeaderLabel = new TypingLabel();
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout buttonLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private TypingLabel disabledMessageLabel = new TypingLabel();
    private JPanel disabledNoticePanel = new JPanel();
    private TypingLabel infoHintLabel = new TypingLabel();
    private AlignedFlowLayout disabledNoticeLayout = new AlignedFlowLayout();
    private TypingLabel headerLabel = new TypingLabel();
    private JPanel headerPanel = new JPanel();
    /**
     * Totals column. It has the same rows as the price column, plus one final row for
     * continueStatusLabel.
     */
    private JPanel totalsPanel = new JPanel();
    /**
     * Information-button column, shown at the east edge of contentPanel.
     */
    private JPanel upgradePricePanel = new JPanel();
    /**
     * A GridLayout built with no arguments puts its components in one row, so this wrapper holds
     * upgradePricePanel in a single cell.
     */
    private GridLayout upgradeWrapperLayout = new GridLayout();
    private AlignedFlowLayout upgradeListLayout = new AlignedFlowLayout();
    private AlignedFlowLayout totalsLayout = new AlignedFlowLayout();
    private TypingLabel upgradeHeaderLabel = new TypingLabel();
    private AntialiasedButton professionalInfoButton = new AntialiasedButton();
    private AntialiasedButton interactiveInfoButton = new AntialiasedButton();
    private AntialiasedButton basicInfoButton = new AntialiasedButton();
    private AntialiasedButton floorCoversInfoButton = new AntialiasedButton();
    private AntialiasedButton traditionalToolsInfoButton =
            new AntialiasedButton();
    private AntialiasedButton drillBookInfoButton =
            new AntialiasedButton();
    private AntialiasedButton spiralToolInfoButton = new AntialiasedButton();
    private AntialiasedButton groupInstallsInfoButton =
            new AntialiasedButton();
    private AntialiasedButton marchPadInfoButton = new AntialiasedButton();
    private TypingLabel accessoriesHeaderLabel = new TypingLabel();
    private AntialiasedCheckBox floorCoversPluginButton =
            new AntialiasedCheckBox();
    private AntialiasedCheckBox traditionalToolsPluginButton =
            new AntialiasedCheckBox();
    private AntialiasedCheckBox spiralToolPluginButton =
            new AntialiasedCheckBox();
    private AntialiasedCheckBox drillBookPluginButton =
            new AntialiasedCheckBox();
    private AntialiasedCheckBox marchPadButton = new AntialiasedCheckBox();
    private AntialiasedCheckBox groupInstallsButton = new AntialiasedCheckBox();
    private JPanel accessoriesPanel = new JPanel();
    /**
     * A GridLayout built with no arguments gives one row, so the price and totals columns sit side
     * by side in equal-width cells.
     */
    private GridLayout accessoriesLayout = new GridLayout();
    private TypingLabel spacerLabel = new TypingLabel();
    private TypingLabel floorCoversPriceLabel = new TypingLabel();
    private TypingLabel traditionalToolsPriceLabel = new TypingLabel();
    private TypingLabel spiralToolPriceLabel = new TypingLabel();
    private TypingLabel drillBookPriceLabel = new TypingLabel();
    private TypingLabel marchPadPriceLabel = new TypingLabel();
    private TypingLabel groupInstallsPriceLabel = new TypingLabel();
    /**
     * A lowered bevel with an inner 5-pixel empty border, so the product table does not touch the
     * bevel edge.
     */
    private Border contentBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white,
            Color.white, new Color(109, 109, 110),
            new Color(156, 156, 158)),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private TypingLabel basicQuantityLabel = new TypingLabel();
    private TypingLabel interactiveQuantityLabel = new TypingLabel();
    private TypingLabel professionalQuantityLabel = new TypingLabel();
    private TypingLabel floorCoversQuantityLabel = new TypingLabel();
    private TypingLabel traditionalToolsQuantityLabel = new TypingLabel();
    private TypingLabel spiralToolQuantityLabel = new TypingLabel();
    private TypingLabel drillBookQuantityLabel = new TypingLabel();
    private TypingLabel marchPadQuantityLabel = new TypingLabel();
    private TypingLabel groupInstallsQuantityLabel = new TypingLabel();
    private TypingLabel totalsSpacerLabel = new TypingLabel();
    /**
     * Makes the four edition radio buttons mutually exclusive, so at most one edition is selected
     * at a time.
     */
    private ButtonGroup editionGroup = new ButtonGroup();
    private TypingLabel continueStatusLabel = new TypingLabel();
    private JPanel marchPadPanel = new JPanel();
    /**
     * Quantity for the march pad row. It is passed to the model with its checkbox in onShown, and
     * buildLayout starts it at 1.
     */
    private JSpinner marchPadQuantitySpinner = new JSpinner();
    private ColumnLayout marchPadLayout = new ColumnLayout();
    private TypingLabel upgradeSpacerLabel = new TypingLabel();
    private AntialiasedButton continueButton = new AntialiasedButton();
    private AntialiasedButton exitButton = new AntialiasedButton();
    private AlignedFlowLayout mainFlowLayout = new AlignedFlowLayout();
    private TypingLabel updatePricingLabel = new TypingLabel();
    private JPanel updatePanel = new JPanel();
    private AntialiasedButton recalculateButton = new AntialiasedButton();
    private JPanel recalcSpacerPanel = new JPanel();
    private Border bottomBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white,
            Color.white, new Color(117, 117, 117),
            new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5,
            5));
    /**
     * The Viewer edition row. Unlike the other controls, these four are package-private. Like the
     * other rows, they are only given to the model in onShown.
     */
    AntialiasedRadioButton viewerButton = new AntialiasedRadioButton();
    TypingLabel viewerPriceLabel = new TypingLabel();
    TypingLabel viewerQuantityLabel = new TypingLabel();
    AntialiasedButton viewerInfoButton = new AntialiasedButton();
    /**
     * Set true after an update recalculation succeeds. From then on, setColor stops restyling the
     * recalculate button.
     */
    private boolean recalculated = false;

    /**
     * Builds only the layout. Owner and model stay null here, so the button and show handlers have
     * nothing to work on.
     */
    public PurchasePanel() {
        try {
            buildLayout();
        } catch (Exception exception) {
            // Exceptions are printed and swallowed, so a panel that failed part way through
            // buildLayout is still returned.
            exception.printStackTrace();
        }
    }
    
      /**
       * Construct the panel with the colors of the owner's license.
       * @param owner The dialog holding this panel and its order model
      */
    public PurchasePanel(CatalogDialog owner) {
        try {
        
            this.owner = owner;
            // The model is stored before buildLayout. buildLayout only registers listeners that
            // read orderModel later, but it is kept here before any event can fire.
            orderModel = owner.getState();
            
            buildLayout();
            
            // The disabled notice stays hidden until setStatus is called.
            disabledNoticePanel.setVisible(false);
            
            // This runs after buildLayout, so the license's dark color replaces the orange that
            // buildLayout sets on both bars.
            headerPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
            buttonPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
            
            // Update pricing is first offered only when the owner has a customer. refresh can
            // enable the button later but never disables it.
            recalculateButton.setEnabled(owner.hasCustomer());
            
            // Replaces the pink background set in buildLayout. The panel itself is made non-opaque
            // there.
            setBackground(owner.getLicense().getDialogs().getBaseColor());
        
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The price column labels have their own look.
    */
    private void initPriceLabel(TypingLabel label) {

        // Font style 0 is plain. Every price cell gets a 20-pixel height so its row matches the
        // 20-pixel product buttons beside it.
        label.setFont(new java.awt.Font("Tahoma", 0, 11));
        label.setPreferredSize(new Dimension(21, 20));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setText("---");
    }

    /**
     * The total column labels have their own look.
    */
    private void initQuantityLabel(TypingLabel label) {

        // Same look as a price cell, with "0" as the starting total. continueStatusLabel also goes
        // through here later in buildLayout, so its earlier bold 12-point font becomes plain
        // 11-point with text "0".
        label.setFont(new java.awt.Font("Tahoma", 0, 11));
        label.setPreferredSize(new Dimension(21, 20));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setText("0");
    }

    /**
     * Gives an accessory checkbox a fixed 200x20 preferred size, so every accessory row is the
     * same height as the price and totals cells. The drill book checkbox does not use this helper
     * and sizes to its own text.
     */
    private void initProductButton(AntialiasedCheckBox button, 
            java.lang.String text) {
        button.setFont(new java.awt.Font("Tahoma", 0, 11));
        button.setPreferredSize(new java.awt.Dimension(200, 20));
        button.setSelectedIcon(null);
        button.setText(text);
        button.setFocusPainted(false);
    }
    
    /**
     * Same sizing as the accessory rows, for the edition radio buttons. Setting the selected icon
     * to null leaves the look-and-feel's default selected icon.
     */
    private void initEditionButton(AntialiasedRadioButton button, 
            java.lang.String text) {
        
        button.setFont(new java.awt.Font("Tahoma", 0, 11));
        button.setPreferredSize(new java.awt.Dimension(200, 20));
        button.setSelectedIcon(null);
        button.setText(text);
        button.setFocusPainted(false);
    }
    
    /**
     * Only sets the look. No listener is attached here; the button is handed to the order model
     * with its row in onShown.
     */
    private void initInfoButton(AntialiasedButton button) {
        
        button.setFont(new java.awt.Font("Tahoma", 0, 11));
        button.setFocusPainted(false);
        button.setText("Information");
        button.setPreferredSize(new java.awt.Dimension(100, 20));
        button.setFocusPainted(false);
    }
    
    /**
     * Font style 1 is bold. Header cells are 20 pixels high like every other row, so the header
     * row stays aligned across the columns.
     */
    private void initHeaderLabel(TypingLabel label, java.lang.String text,
            int align) {
        
        label.setFont(new java.awt.Font("Tahoma", 1, 11));
        label.setPreferredSize(new java.awt.Dimension(21, 20));
        label.setText(text);
        label.setHorizontalAlignment(align);
    }
    
    /**
     * Fills the slot opposite the "Accessories" header in the price, totals and information
     * columns, so the accessory rows below line up across all four.
     */
    private void initBlankLabel(TypingLabel label) {
        
        label.setFont(new java.awt.Font("Tahoma", 1, 11));
        label.setPreferredSize(new java.awt.Dimension(21, 20));
        label.setText(" ");
    }

    /**
     * The order in which cells are added to each column sets the row order. A row added to the
     * product column needs a matching cell at the same position in the price and totals columns,
     * or later rows shift out of line.
     */
    private void buildLayout() throws Exception {

        setLayout(mainLayout);
        priceTablePanel.setLayout(priceTableLayout);
        productPanel.setLayout(productLayout);
        upgradeWrapperPanel.setLayout(upgradeWrapperLayout);
        contentPanel.setLayout(contentLayout);
        buttonPanel.setLayout(buttonLayout);
        mainPanel.setLayout(mainFlowLayout);
        disabledMessageLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        disabledMessageLabel.setForeground(Color.red);
        disabledMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        disabledMessageLabel.setText("This window is currently disabled.");
        infoHintLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        infoHintLabel.setForeground(Color.red);
        infoHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoHintLabel.setText("Click \"Information\" for alternate " +
                "purchasing options.");
        disabledNoticePanel.setLayout(disabledNoticeLayout);
        headerLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        headerLabel.setText("Select Marchline 3D Products below to purchase and receive instantly.");
        contentPanel.setBorder(contentBorder);
        contentPanel.setPreferredSize(new Dimension(456, 270));
        buttonPanel.setBackground(Color.orange);
        buttonPanel.setBorder(bottomBorder);
        upgradePricePanel.setLayout(upgradeListLayout);
        totalsPanel.setLayout(totalsLayout);
        upgradeHeaderLabel.setText(" ");
        accessoriesPanel.setLayout(accessoriesLayout);
        spacerLabel.setText(" ");
        priceTableLayout.setHgap(0);
        priceTableLayout.setVgap(0);
        productLayout.setHgap(0);
        productLayout.setVgap(0);
        upgradeListLayout.setHgap(0);
        upgradeListLayout.setVgap(0);
        totalsLayout.setHgap(0);
        totalsLayout.setVgap(0);
        disabledNoticeLayout.setHgap(0);
        disabledNoticeLayout.setVgap(0);
        productPanel.setPreferredSize(new Dimension(300, 214));
        // Basic and Interactive both mark the four plug-in items as selected, and the model
        // refreshes totals.
        basicEditionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyPluginFlags(true);
            }
        });
        interactiveEditionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyPluginFlags(true);
            }
        });
        // Professional first sets the flag on the four plug-in items, then clears their selection.
        // Each call refreshes totals, so totals refresh twice.
        professionalEditionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyPluginFlagsRaw(true);
                applyPluginFlags(false);
            }
        });
        marchPadPanel.setLayout(marchPadLayout);
        marchPadQuantitySpinner.setMaximumSize(new Dimension(40, 32767));
        marchPadQuantitySpinner.setPreferredSize(new Dimension(40, 18));
        // Continue is red and bold. It is later passed to setTotalControls in onShown along with
        // the status label.
        continueButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        continueButton.setForeground(Color.red);
        continueButton.setMaximumSize(new Dimension(120, 25));
        continueButton.setMinimumSize(new Dimension(120, 25));
        continueButton.setPreferredSize(new Dimension(120, 23));
        continueButton.setText("Continue >");
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onContinue(evt);
            }
        });
        continueStatusLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        exitButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        exitButton.setMaximumSize(new Dimension(120, 25));
        exitButton.setMinimumSize(new Dimension(120, 25));
        exitButton.setPreferredSize(new Dimension(120, 23));
        exitButton.setText("Exit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExit(evt);
            }
        });
        // componentShown fires each time the panel becomes visible, so onShown re-binds the
        // controls and resets the group installs row on every showing, not only the first.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                onShown(e);
            }
        });
        mainFlowLayout.setAlignment(1);
        headerPanel.setBackground(Color.orange);
        headerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        drillBookPluginButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        drillBookPluginButton.setFocusPainted(false);
        drillBookPluginButton.setText("Personalized Drill Book Plug-In");
        // The drill book price, total and info cells are styled here by hand to match the helpers.
        // They are not passed to those helpers later.
        drillBookPriceLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        drillBookPriceLabel.setPreferredSize(new Dimension(21, 20));
        drillBookPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        drillBookPriceLabel.setText("---");
        drillBookQuantityLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        drillBookQuantityLabel.setPreferredSize(new Dimension(21, 20));
        drillBookQuantityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        drillBookQuantityLabel.setText("0");
        drillBookInfoButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        drillBookInfoButton.setPreferredSize(new Dimension(100, 20));
        drillBookInfoButton.setFocusPainted(false);
        drillBookInfoButton.setText("Information");
        // Fixes the information column at 120 pixels wide, which fits the 100-pixel buttons.
        upgradePricePanel.setMaximumSize(new Dimension(120, 32767));
        upgradePricePanel.setMinimumSize(new Dimension(120, 231));
        upgradePricePanel.setPreferredSize(new Dimension(120, 220));
        updatePricingLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        updatePricingLabel.setText("Click here for special pricing when updating from an earlier version. -> ");
        recalculateButton.setFont(new java.awt.Font("Tahoma", 1, 13));
        recalculateButton.setPreferredSize(new Dimension(125, 57));
        // HTML text lets the button label wrap onto three centered lines within its 125x57 size.
        recalculateButton.setText("<html><body><center> Re-calculate <br> Pricing <br> For Updates </center></body></html>");
        recalculateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRecalculate(evt);
            }
        });
        setBackground(Color.pink);

        // The panel and its transparent containers are not opaque, so what lies behind them shows
        // through instead of their own backgrounds.
        setOpaque(false);
        mainPanel.setOpaque(false);
        disabledNoticePanel.setOpaque(false);
        updatePanel.setOpaque(false);
        recalcSpacerPanel.setOpaque(false);
        
        viewerButton.setText("3D Director's Viewer (1 year subscription)");
        viewerPriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        viewerPriceLabel.setText("---");
        viewerQuantityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        viewerQuantityLabel.setText("0");
        viewerInfoButton.setText("Information");

        // contentPanel puts products at the west, the price and totals pair in the center, and
        // information buttons at the east.
        contentPanel.add(productPanel, BorderLayout.WEST);
        upgradeWrapperPanel.add(upgradePricePanel);
        contentPanel.add(upgradeWrapperPanel, BorderLayout.EAST);
        disabledNoticePanel.add(disabledMessageLabel);
        disabledNoticePanel.add(infoHintLabel);
        add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(headerLabel);
        contentPanel.add(accessoriesPanel, BorderLayout.CENTER);
        accessoriesPanel.add(priceTablePanel);
        accessoriesPanel.add(totalsPanel);
        marchPadPanel.add(marchPadButton);
        marchPadPanel.add(marchPadQuantitySpinner);
        
        // Starts the march pad quantity at one.
        marchPadQuantitySpinner.setValue(new Integer(1));
        
        initHeaderLabel(priceHeaderLabel,"Price (US)",SwingConstants.CENTER);
        
        initPriceLabel(basicPriceLabel);
        initPriceLabel(interactivePriceLabel);
        initPriceLabel(professionalPriceLabel);
        initPriceLabel(viewerPriceLabel);
        initBlankLabel(spacerLabel);
        initPriceLabel(floorCoversPriceLabel);
        initPriceLabel(traditionalToolsPriceLabel);
        initPriceLabel(spiralToolPriceLabel);
        initPriceLabel(marchPadPriceLabel);
        initPriceLabel(groupInstallsPriceLabel);
        
        // Price column rows in order: header, four editions, blank spacer, then six accessories.
        priceTablePanel.add(priceHeaderLabel);
        priceTablePanel.add(basicPriceLabel);
        priceTablePanel.add(interactivePriceLabel);
        priceTablePanel.add(professionalPriceLabel);
        priceTablePanel.add(viewerPriceLabel);
        priceTablePanel.add(spacerLabel);
        priceTablePanel.add(floorCoversPriceLabel);
        priceTablePanel.add(traditionalToolsPriceLabel);
        priceTablePanel.add(spiralToolPriceLabel);
        priceTablePanel.add(drillBookPriceLabel);
        priceTablePanel.add(marchPadPriceLabel);
        priceTablePanel.add(groupInstallsPriceLabel);
        
        initHeaderLabel(totalHeaderLabel,"Total(US)",SwingConstants.CENTER);
        
        initQuantityLabel(basicQuantityLabel);
        initQuantityLabel(interactiveQuantityLabel);
        initQuantityLabel(professionalQuantityLabel);
        initQuantityLabel(viewerQuantityLabel);
        initBlankLabel(totalsSpacerLabel);
        initQuantityLabel(floorCoversQuantityLabel);
        initQuantityLabel(traditionalToolsQuantityLabel);
        initQuantityLabel(spiralToolQuantityLabel);
        initQuantityLabel(marchPadQuantityLabel);
        initQuantityLabel(groupInstallsQuantityLabel);
        initQuantityLabel(continueStatusLabel);
        
        // The totals column repeats the price column's twelve rows and adds continueStatusLabel as
        // a thirteenth.
        totalsPanel.add(totalHeaderLabel);
        totalsPanel.add(basicQuantityLabel);
        totalsPanel.add(interactiveQuantityLabel);
        totalsPanel.add(professionalQuantityLabel);
        totalsPanel.add(viewerQuantityLabel);
        totalsPanel.add(totalsSpacerLabel);
        totalsPanel.add(floorCoversQuantityLabel);
        totalsPanel.add(traditionalToolsQuantityLabel);
        totalsPanel.add(spiralToolQuantityLabel);
        totalsPanel.add(drillBookQuantityLabel);
        totalsPanel.add(marchPadQuantityLabel);
        totalsPanel.add(groupInstallsQuantityLabel);
        totalsPanel.add(continueStatusLabel);
        
        initHeaderLabel(editionsHeaderLabel,"3D Editions (v.6)",SwingConstants.LEFT);
        initEditionButton(basicEditionButton,"3D Basic Edition");
        initEditionButton(interactiveEditionButton,"3D Interactive Edition");
        initEditionButton(professionalEditionButton,"3D Professional (includes Plug-Ins)");
        initEditionButton(viewerButton,"3D Director's Viewer (1 year subscription)");
        
        initHeaderLabel(accessoriesHeaderLabel,"Accessories",SwingConstants.LEFT);
        initProductButton(floorCoversPluginButton,"Floor Covers Plug-In");
        initProductButton(traditionalToolsPluginButton,"Traditional Tools Plug-In");
        initProductButton(spiralToolPluginButton,"Spiral Tool Plug-In");
        initProductButton(marchPadButton,"Marchline March Pad     Quantity:");
        initProductButton(groupInstallsButton,"Performer's Practice Tools Group Installs");
        
        // Product column rows: editions header, four editions, accessories header, then six
        // accessory rows. marchPadPanel holds the march pad checkbox and its spinner together.
        productPanel.add(editionsHeaderLabel);
        productPanel.add(basicEditionButton);
        productPanel.add(interactiveEditionButton);
        productPanel.add(professionalEditionButton);
        productPanel.add(viewerButton);
        productPanel.add(accessoriesHeaderLabel);
        productPanel.add(floorCoversPluginButton);
        productPanel.add(traditionalToolsPluginButton);
        productPanel.add(spiralToolPluginButton);
        productPanel.add(drillBookPluginButton);
        productPanel.add(marchPadPanel);
        productPanel.add(groupInstallsButton);
        
        initHeaderLabel(upgradeHeaderLabel,"",SwingConstants.LEFT);
        
        initInfoButton(basicInfoButton);
        initInfoButton(interactiveInfoButton);
        initInfoButton(professionalInfoButton);
        initInfoButton(viewerInfoButton);
        initBlankLabel(upgradeSpacerLabel);
        initInfoButton(floorCoversInfoButton);
        initInfoButton(traditionalToolsInfoButton);
        initInfoButton(spiralToolInfoButton);
        initInfoButton(drillBookInfoButton);
        initInfoButton(groupInstallsInfoButton);
        initInfoButton(marchPadInfoButton);

        // Information column rows: a blank header, the four edition buttons, a spacer, then six
        // accessory buttons.
        upgradePricePanel.add(upgradeHeaderLabel);
        upgradePricePanel.add(basicInfoButton);
        upgradePricePanel.add(interactiveInfoButton);
        upgradePricePanel.add(professionalInfoButton);
        upgradePricePanel.add(viewerInfoButton);
        upgradePricePanel.add(upgradeSpacerLabel);
        upgradePricePanel.add(floorCoversInfoButton);
        upgradePricePanel.add(traditionalToolsInfoButton);
        upgradePricePanel.add(spiralToolInfoButton);
        upgradePricePanel.add(drillBookInfoButton);
        upgradePricePanel.add(groupInstallsInfoButton);
        upgradePricePanel.add(marchPadInfoButton);
        add(buttonPanel, BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);
        editionGroup.add(basicEditionButton);
        editionGroup.add(interactiveEditionButton);
        editionGroup.add(professionalEditionButton);
        editionGroup.add(viewerButton);
        // statusLabel is not declared in this class; it comes from StepPanel and fills the middle
        // of the bottom bar, between Exit and Continue.
        buttonPanel.add(statusLabel, BorderLayout.CENTER);
        buttonPanel.add(continueButton, BorderLayout.EAST);
        buttonPanel.add(exitButton, BorderLayout.WEST);
        mainPanel.add(updatePanel);
        updatePanel.add(updatePricingLabel);
        updatePanel.add(recalculateButton);
        updatePanel.add(recalcSpacerPanel);
        // mainPanel stacks the update prompt, the product table and the hidden disabled notice.
        mainPanel.add(contentPanel);
        mainPanel.add(disabledNoticePanel);
    }
    
      /**
       * Set the selected state of all plug-ins, then refresh the totals.
      */
    private void applyPluginFlags(boolean value) {
        
        // The plug-in codes match those bound in onShown: floor covers, traditional tools, spiral
        // tool and drill book.
        orderModel.setItemSelected("PLGF",value);
        orderModel.setItemSelected("PLGT",value);
        orderModel.setItemSelected("PLGL",value);
        orderModel.setItemSelected("PLGD",value);
        orderModel.refreshTotals();
    }
    
      /**
       * Set the flag of all plug-ins, then refresh the totals.
      */
    private void applyPluginFlagsRaw(boolean value) {
        
        // Changes the flag, not the selection, of the same four plug-in items. The Professional
        // listener relies on this running before applyPluginFlags(false).
        orderModel.setItemFlag("PLGF",value);
        orderModel.setItemFlag("PLGT",value);
        orderModel.setItemFlag("PLGL",value);
        orderModel.setItemFlag("PLGD",value);
        orderModel.refreshTotals();
    }
    
    /**
     * Hides the owning dialog. The order model is left as it is.
     */
    private void onExit(java.awt.event.ActionEvent evt)  {
        
        owner.setVisible(false);
    }

    /**
     * The notice is modal, so the property change fires only after the user dismisses it.
     */
    private void onContinue(java.awt.event.ActionEvent evt)  {
        
        JOptionPane.showMessageDialog(owner.getFrame(),
                                      "Online purchases of 3D will fully operate with the exception of\n" +
                                      "printing until the program is authorized online.  Authorization\n" +
                                      "process takes less than 24 hours, and can even be expedited by\n" +
                                      "phone during business hours at 800-555-0100.",
                                      "Online Purchase Security Notice",
                                      JOptionPane.INFORMATION_MESSAGE);

        // The old value "" and new value "newPurchasePanel" differ, so listeners for "Purchase"
        // receive the event.
        firePropertyChange("Purchase","","newPurchasePanel");
    }

      /**
       * Bind component and model state, then do an initial
       * totaling of prices
      */
    final void onShown(java.awt.event.ComponentEvent evt)  {

        // Each row links an item code to its selector, price cell, total cell and information
        // button.
        orderModel.addItemControls("3DJH",basicEditionButton,
                                          basicPriceLabel,
                                          basicQuantityLabel,
                                          basicInfoButton);
        orderModel.addItemControls("3DJIA",interactiveEditionButton,
                                           interactivePriceLabel,
                                           interactiveQuantityLabel,
                                           interactiveInfoButton);
        orderModel.addItemControls("3DJPRO",professionalEditionButton,
                                            professionalPriceLabel,
                                            professionalQuantityLabel,
                                            professionalInfoButton);
        orderModel.addItemControls("3DJV",viewerButton,
                                          viewerPriceLabel,
                                          viewerQuantityLabel,
                                          viewerInfoButton);
        orderModel.addItemControls("PLGF",floorCoversPluginButton,
                                          floorCoversPriceLabel,
                                          floorCoversQuantityLabel,
                                          floorCoversInfoButton);
        orderModel.addItemControls("PLGT",traditionalToolsPluginButton,
                                          traditionalToolsPriceLabel,
                                          traditionalToolsQuantityLabel,
                                          traditionalToolsInfoButton);
        orderModel.addItemControls("PLGL",spiralToolPluginButton,
                                          spiralToolPriceLabel,
                                          spiralToolQuantityLabel,
                                          spiralToolInfoButton);
        orderModel.addItemControls("PLGD",drillBookPluginButton,
                                          drillBookPriceLabel,
                                          drillBookQuantityLabel,
                                          drillBookInfoButton);
        orderModel.addItemControls("PPT:GRP",groupInstallsButton,
                                             groupInstallsPriceLabel,
                                             groupInstallsQuantityLabel,
                                             groupInstallsInfoButton);
        // The march pad row also passes its spinner, so its quantity can come from the spinner
        // instead of being fixed.
        orderModel.addItemControlsWithSpinner("MPAD",marchPadButton,
                                              marchPadPriceLabel,
                                              marchPadQuantityLabel,
                                              marchPadQuantitySpinner,
                                              marchPadInfoButton);

        // Hands the model the last totals-column cell and the Continue button as its whole-order
        // controls.
        orderModel.setTotalControls(continueStatusLabel,continueButton);

        // Builds the label from the model's duration for the item. For example, a duration of "1
        // year" gives "Performer's Practice Tools Group Installs (1 year)".
        groupInstallsButton.setText(
        new StringBuffer("Performer's Practice Tools Group Installs (")
            .append(orderModel.getItemDuration("PPT:GRP"))
            .append(")")
            .toString());

        // Group installs is cleared on every showing, then totals are refreshed so the new
        // bindings show current values.
        orderModel.setItemSelected("PPT:GRP",false);
        orderModel.refreshTotals();
    }
    
      /**
       * Add update pricing according to the existing install's
       * major version and edition string.
      */
    private void applyUpgrade(int major, String ed) {

        // Zero means no earlier install to update from, so nothing changes and totals are not
        // refreshed. Versions other than 2 to 5 skip every branch and only refresh totals.
        if (major == 0) return;

        // For versions 2 and 3, the Basic item keeps its code. Only Interactive and Professional
        // get update codes, whatever the edition string is.
        if (major == 2) {

            orderModel.findItem("3DJIA").setCodeAndDescription("3DJH.2:3DJIA","3D Interactive UPDATE from v2");
            orderModel.findItem("3DJPRO").setCodeAndDescription("3DJH.2:3DJPRO","3D Professional UPDATE from v2");
            orderModel.setItemFlag("3DJH.2:3DJPRO",true);
        }

        if (major == 3) {

            orderModel.findItem("3DJIA").setCodeAndDescription("3DJH.3:3DJIA","3D Interactive UPDATE from v3");
            orderModel.findItem("3DJPRO").setCodeAndDescription("3DJH.3:3DJPRO","3D Professional UPDATE form v3");
            orderModel.setItemFlag("3DJH.3:3DJPRO",true);
        }

        // For versions 4 and 5, only editions at or above the installed one are renamed. For
        // example, major 5 with edition "3DJIA" changes Interactive to "3DJIA.5:3DJIA" and
        // Professional to "3DJIA.5:3DJPRO", and leaves Basic unchanged.
        if (major == 4) {

            if (ed.equals("3DJH")) {
            
                orderModel.findItem("3DJH").setCodeAndDescription("3DJH.4:3DJH","3D Basic UPDATE from v4 (Basic)");
                orderModel.findItem("3DJIA").setCodeAndDescription("3DJH.4:3DJIA","3D Interactive UPDATE from v4 (Basic)");
                orderModel.findItem("3DJPRO").setCodeAndDescription("3DJH.4:3DJPRO","3D Professional UPDATE from v4 (Basic)");
            }
            if (ed.equals("3DJIA")) {

                orderModel.findItem("3DJIA").setCodeAndDescription("3DJIA.4:3DJIA","3D Interactive UPDATE from v4 (Interactive)");
                orderModel.findItem("3DJPRO").setCodeAndDescription("3DJIA.4:3DJPRO","3D Professional UPDATE from v4 (Interactive)");
            }
            if (ed.equals("3DJPRO")) {
                
                orderModel.findItem("3DJPRO").setCodeAndDescription("3DJPRO.4:3DJPRO","3D Professional UPDATE from v4 (Professional)");
            }

            // The flag is set by the code that the Professional-edition branch assigns, whichever
            // edition branch ran.
            orderModel.setItemFlag("3DJPRO.4:3DJPRO",true);
        }
        
        if (major == 5) {

            if (ed.equals("3DJH")) {

                orderModel.findItem("3DJH").setCodeAndDescription("3DJH.5:3DJH","3D Basic UPDATE from v5 (Basic)");
                orderModel.findItem("3DJIA").setCodeAndDescription("3DJH.5:3DJIA","3D Interactive UPDATE from v5 (Basic)");
                orderModel.findItem("3DJPRO").setCodeAndDescription("3DJH.5:3DJPRO","3D Professional UPDATE from v5 (Basic)");
            }
            if (ed.equals("3DJIA")) {

                orderModel.findItem("3DJIA").setCodeAndDescription("3DJIA.5:3DJIA","3D Interactive UPDATE from v5 (Interactive)");
                orderModel.findItem("3DJPRO").setCodeAndDescription("3DJIA.5:3DJPRO","3D Professional UPDATE from v5 (Interactive)");
            }
            if (ed.equals("3DJPRO")) {

                orderModel.findItem("3DJPRO").setCodeAndDescription("3DJPRO.5:3DJPRO","3D Professional UPDATE from v5 (Professional)");
            }

            orderModel.setItemFlag("3DJPRO.5:3DJPRO",true);
        }

        orderModel.refreshTotals();
    }
    
    /**
     * The dialog uses the owner's frame as parent and is given the license.
     */
    private void onRecalculate(java.awt.event.ActionEvent evt) {

        InstallLocatorDialog locator = new InstallLocatorDialog(
                                                    owner.getFrame(),
                                                    owner.getLicense());

        // If no installation is found, the model is unchanged and recalculated stays false, so
        // setColor keeps restyling the button.
        if (! locator.showAndCheckFound()) return;

        LicenseInfo lic = locator.getBestInstallation();

        // The version and edition read from the best installation select the update codes in
        // applyUpgrade.
        applyUpgrade(lic.version,lic.edition);

        orderModel.setOrderListener(lic);

        // From now on, setColor leaves the button's color alone.
        recalculated = true;
    }

    /**
     * Rebuilds the group installs text and refreshes totals without re-binding controls. Only
     * onShown binds controls.
     */
    public void refresh() {

        // The duration is read through owner.getState(), which the owner constructor also stored
        // in orderModel.
        groupInstallsButton.setText(
        new StringBuffer("Performer's Practice Tools Group Installs (")
            .append(owner.getState().getItemDuration("PPT:GRP"))
            .append(")")
            .toString());

        orderModel.refreshTotals();

        // The single "|" evaluates both activation checks. Either a restricted activation or a
        // missing install enables update pricing.
        if (owner.getLicense().getActivation().isRestricted()
         | (! owner.getLicense().getActivation().isInstalled())) {

            recalculateButton.setEnabled(true);
        }
    }
    
      /**
       * Pass the text on, then show the disabled notice.
      */
    public void setStatus(String s) {
        // The notice hidden by the owner constructor is shown here. Nothing in this class hides it
        // again.
        super.setStatus(s);
        
        disabledNoticePanel.setVisible(true);
    }
    
      /**
       * Set the recalculate button's foreground while it is enabled
       * and no recalculation has been done.
      */
    public void setColor(Color c) {
        
        // Recoloring stops once a recalculation has succeeded, and it also skips the button while
        // it is disabled.
        if (recalculateButton.isEnabled() && (! recalculated))
            recalculateButton.setForeground(c);
    }
}
