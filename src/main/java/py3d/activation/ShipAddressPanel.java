/*
 * Wizard step that wraps a shipping address form between a header message and Back/Continue
 * buttons. The inner form reports "complete" or "incomplete" through a UserInput property change,
 * and that report turns Continue on or off. Button clicks are passed up as a UserInput property
 * change carrying "btnBack" or "btnContinue", which CatalogDialog turns into navigation. Each time
 * the panel is shown, it copies billing data from the wizard's credit card form into the address
 * fields.
 */
package py3d.activation;

import app.license.ShippingAddressPanel;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

//------------------------------------------------------------------------------
//Shipping address step of the catalog dialog
//------------------------------------------------------------------------------
public class ShipAddressPanel extends StepPanel {
    private CatalogDialog wizard; //Main catalog dialog (contains shopping cart)
    private ShippingAddressPanel inputPanel;

    private JPanel buttonPanel = new JPanel();
    private JPanel headerPanel = new JPanel();

    private TypingLabel messageLabel = new TypingLabel();
    private AntialiasedButton continueButton = new AntialiasedButton();
    private AntialiasedButton backButton = new AntialiasedButton();

    private BorderLayout buttonLayout = new BorderLayout();
    private BorderLayout mainLayout = new BorderLayout();

    private Border headerBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,  new Color(117, 117, 117), new Color(168, 168, 168)),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));

    private Border buttonBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,  new Color(117, 117, 117), new Color(168, 168, 168)),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));

    public ShipAddressPanel() {
        try {
            inputPanel = new ShippingAddressPanel();
            initComponents();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The wizard must already supply a license with settings and dialogs. The form is built from
     * the library path, and the header and button panels take the dialog dark color.
     */
    public ShipAddressPanel(CatalogDialog wizard) {
        try {
            this.wizard = wizard;
            this.wizard=wizard;
            inputPanel = new ShippingAddressPanel(wizard.getLicense().getSettings().getAppRootLibPath());
            initComponents();

            // Runs after initComponents, so it replaces the orange background set there.
            headerPanel.setBackground(wizard.getLicense().getDialogs().getDarkColor());
            buttonPanel.setBackground(wizard.getLicense().getDialogs().getDarkColor());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        setLayout(mainLayout);
        inputPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { handleUserInput(e); }});

        messageLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        messageLabel.setText("Enter your shipping information and click \"Continue.\"");

        // Starts disabled; only a "complete" report from the inner form, seen by handleUserInput,
        // turns it on.
        continueButton.setEnabled(false);
        continueButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        continueButton.setForeground(Color.red);
        continueButton.setPreferredSize(new Dimension(120, 23));
        continueButton.setText("Continue >");
        continueButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) { onContinue(e); }});

        backButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        backButton.setPreferredSize(new Dimension(100, 23));
        backButton.setText("< Back");
        backButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) { onBack(e); }});

        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBackground(Color.orange);
        buttonPanel.setBorder(buttonBorder);

        // componentShown fires when CardLayout makes this the visible card, and that is when
        // billing data is copied in.
        addComponentListener(new ComponentAdapter() { public void componentShown(ComponentEvent e) { onShown(e); }});

        headerPanel.setBackground(Color.orange);
        headerPanel.setBorder(headerBorder);
        inputPanel.setBorder(null);
        setOpaque(false);

        buttonPanel.add(backButton, BorderLayout.WEST);
        buttonPanel.add(continueButton, BorderLayout.EAST);
        headerPanel.add(messageLabel);


        add(headerPanel, BorderLayout.NORTH);
        add(inputPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    //Watch for changes in user input
    private void handleUserInput(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
            // Any value other than "complete" or "incomplete" leaves the button as it is.
            if (((String) e.getNewValue()).equalsIgnoreCase("complete")) continueButton.setEnabled(true);
            else if (((String) e.getNewValue()).equalsIgnoreCase("incomplete")) continueButton.setEnabled(false);
        }
    }


    private void onBack(ActionEvent e) {
        // The old value "" differs from the new one, so the event is always delivered;
        // CatalogDialog answers "btnBack" by going back to the previous panel in its history.
        firePropertyChange("UserInput", "", "btnBack");
    }

    private void onContinue(ActionEvent e) {
        // CatalogDialog answers "btnContinue" from this step by showing the verify panel.
        firePropertyChange("UserInput", "", "btnContinue");
    }


    //Load billing information into shipping address fields
    final void onShown(ComponentEvent e) {
        // Runs on every showing, so coming back to this step refills the fields from the current
        // credit card form.
        inputPanel.setBillingInfo(wizard.getCreditCard());
    }


    //Return the panel containing all the shipping address input fields
    public ShippingAddressPanel getInputPanel() {
        // Returns the live form, which CatalogDialog hands out through getShipAddress.
        return inputPanel;
    }
}
