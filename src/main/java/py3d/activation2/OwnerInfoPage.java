/*
 * Collects the owner name, address, city, state, ZIP and country in six text fields below an
 * explanatory header. Each field gets a key-release listener that reruns validateInput, which
 * enables the dialog's Next button only when all six fields contain text, and sets it blinking.
 * onEnter puts focus in the owner-name field and validates once, so Next matches the current
 * contents. The getters return trimmed text, and RegistrationEmail reads them to build the
 * registration email and query string.
 */
package py3d.activation2;

import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class OwnerInfoPage extends BasePanel {

    /**
     * Dialog whose Next button validateInput toggles; only the constructor that takes the dialog
     * sets it, and every keystroke in a field reaches it through validateInput.
     */
    private ActivationDialog wizard2;

    private BorderLayout mainLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel ownerNamePanel = new JPanel();
    private TypingLabel ownerNameLabel = new TypingLabel();
    private JPanel addressPanel = new JPanel();
    private TypingLabel addressLabel = new TypingLabel();
    private JPanel cityStatePanel = new JPanel();
    private TypingLabel cityLabel = new TypingLabel();
    private BorderLayout addressLayout = new BorderLayout();
    private BorderLayout ownerNameLayout = new BorderLayout();
    private JPanel zipCountryPanel = new JPanel();
    private TypingLabel countryLabel = new TypingLabel();
    private Border panelBorder = BorderFactory.createEmptyBorder(0, 20, 0, 20);
    private TypingLabel instructionLabel = new TypingLabel();
    private TypingLabel stateLabel = new TypingLabel();
    private com.gui.swing.layout.ColumnLayout cityStateLayout = new com.gui.swing.layout.ColumnLayout();
    private TypingLabel zipLabel = new TypingLabel();
    private com.gui.swing.layout.ColumnLayout zipLayout = new com.gui.swing.layout.ColumnLayout();
    private WrappedTextArea noteLabel = new WrappedTextArea();

    /**
     * The text fields are built by createTextField during field initialization, before any
     * constructor body runs, so each already carries its validation listener when buildLayout lays
     * it out.
     */
    private JTextField cityField = createTextField();
    private JTextField ownerNameField = createTextField();
    private JTextField addressField = createTextField();
    private JTextField zipField = createTextField();
    private JTextField stateField = createTextField();
    private JTextField countryField = createTextField();
    private JPanel headerPanel = new JPanel();
    private WrappedTextArea headerText = new WrappedTextArea();
    private BorderLayout headerLayout = new BorderLayout();

    public OwnerInfoPage() {
        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OwnerInfoPage(ActivationDialog aWizard) {
        try {
            wizard2 = aWizard;
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        headerText.setBorder(null);
        noteLabel.setBorder(null);
        ownerNameLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        ownerNameLabel.setText("Owner Name:  ");
        addressLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        addressLabel.setText("Owner Address:  ");
        addressField.setText("");
        cityLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        cityLabel.setText("City:  ");
        // The ownership note is built with createNoteLabel and later placed SOUTH in
        // ownerNamePanel, directly under the name field it explains.
        noteLabel = createNoteLabel("This is typically a school or a drill designer's company.  It MUST be the name of the actual owner of the program.  It can be a personal user name ONLY if the person is the owner.");		//This is typically a school or company client.
        addressPanel.setLayout(addressLayout);
        ownerNamePanel.setLayout(ownerNameLayout);
        cityField.setText("");
        cityStatePanel.setLayout(cityStateLayout);
        countryLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        countryLabel.setText("  Country:  ");
        zipCountryPanel.setLayout(zipLayout);
        instructionLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        instructionLabel.setText("Enter the owner information, then click the \"Next\" button.");
        stateLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        stateLabel.setText("   State:  ");
        // Caps the state field at 150 pixels wide and prefers 150 by 22, so the state entry stays
        // narrow beside the city field.
        stateField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
        stateField.setPreferredSize(new Dimension(150, 22));
        stateField.setText("");
        zipLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        zipLabel.setText("ZIP:  ");
        countryField.setText("");
        headerText.setFont(new java.awt.Font("Dialog", 0, 12));
        headerText.setOpaque(false);
        headerText.setRequestFocusEnabled(false);
        headerText.setEditable(false);
        headerText.setMargin(new Insets(10, 10, 10, 10));
        // Non-editable and not focus-requesting, so the header reads as static text rather than an
        // input.
        headerText.setText("In order to activate your program and setup your online account, Marchline needs some information from you.  Please enter this information correctly.  The information is required for setting up your online account.  With the online account you can transmit selected drill files online to other 3D users and students using free downloadable 3D Student Viewers.  Also, for your convenience, we will use this information to register the software for you.");
        headerText.setLineWrap(true);
        headerText.setWrapStyleWord(true);
        headerPanel.setLayout(headerLayout);
        headerPanel.setBackground(Color.lightGray);
        headerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        headerPanel.setOpaque(false);
        this.setOpaque(false);
        centerPanel.setOpaque(false);
        ownerNamePanel.setOpaque(false);
        addressPanel.setOpaque(false);
        cityStatePanel.setOpaque(false);
        zipCountryPanel.setOpaque(false);
        addressPanel.add(addressField, BorderLayout.CENTER);
        addressPanel.add(addressLabel, BorderLayout.WEST);
        ownerNamePanel.add(ownerNameField, BorderLayout.CENTER);
        ownerNamePanel.add(ownerNameLabel, BorderLayout.WEST);
        cityStatePanel.add(cityLabel, null);
        cityStatePanel.add(cityField, null);
        cityStatePanel.add(stateLabel, null);
        cityStatePanel.add(stateField);
        zipCountryPanel.add(zipLabel, null);
        zipCountryPanel.add(zipField, null);
        zipCountryPanel.add(countryLabel, null);
        zipCountryPanel.add(countryField, null);
        this.setLayout(mainLayout);
        this.add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(headerText, BorderLayout.CENTER);
        centerLayout.setAlignment(1);
        centerLayout.setVgap(20);
        centerPanel.setBorder(panelBorder);
        centerPanel.setLayout(centerLayout);
        centerPanel.add(instructionLabel);
        centerPanel.add(ownerNamePanel);
        centerPanel.add(addressPanel);
        centerPanel.add(cityStatePanel);
        centerPanel.add(zipCountryPanel);
        this.setLayout(mainLayout);
        this.add(centerPanel, BorderLayout.CENTER);
        // Added last, below the owner name row, so the note sits between the name field and the
        // address row.
        ownerNamePanel.add(noteLabel, BorderLayout.SOUTH);
    }

    /**
     * Builds an italic (style 2), non-editable, non-focusable wrapped text area with a 20-pixel
     * left margin; because it is not focusable, Tab moves between the input fields without
     * stopping on it.
     */
    private WrappedTextArea createNoteLabel(String sNoteText) {
        WrappedTextArea insLabel = new WrappedTextArea(sNoteText);

        insLabel.setBorder(null);
        insLabel.setFont(new java.awt.Font("Dialog", 2, 12));
        insLabel.setOpaque(false);
        insLabel.setEditable(false);
        insLabel.setFocusable(false);
        insLabel.setMargin(new Insets(0, 20, 0, 0));

        insLabel.setLineWrap(true);
        insLabel.setWrapStyleWord(true);

        return insLabel;
    }

    /**
     * Every field gets the same bold 14-point serif font and a key-release hook. Only key releases
     * trigger validation, so text set in code is checked only when onEnter calls validateInput.
     */
    private JTextField createTextField() {
        JTextField tnt = new JTextField();
        tnt.setFont(new java.awt.Font("Serif", Font.BOLD, 14));
        tnt.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                validateInput();
            }
        });

        return tnt;
    }

    /**
     * Basic validation so we enable/disable the next button.
     */
    final void validateInput() {
        // Starts from true and clears the flag for any empty field, so a single blank field keeps
        // Next disabled. The lengths are not trimmed: a name of two spaces counts as filled here,
        // yet getOwnerName returns "".
        boolean enableNext = true;

        if (ownerNameField.getText().length() == 0) {
            enableNext = false;
        }

        if (addressField.getText().length() == 0) {
            enableNext = false;
        }

        if (cityField.getText().length() == 0) {
            enableNext = false;
        }

        if (stateField.getText().length() == 0) {
            enableNext = false;
        }

        if (zipField.getText().length() == 0) {
            enableNext = false;
        }

        if (countryField.getText().length() == 0) {
            enableNext = false;
        }

        wizard2.setNextEnabled(enableNext);
        // Blinking is switched on whether or not Next ended up enabled.
        wizard2.setBlinking(true);
    }

    /**
     * Validates on entry as well, because fields filled earlier or still empty would otherwise
     * leave Next in whatever state the previous page set.
     */
    public void onEnter() {
        requestFocus();

        validateInput();
    }

    /**
     * Overrides the page's own focus request so that focusing the page lands the caret in the
     * owner-name field.
     */
    public void requestFocus() {
        ownerNameField.requestFocus();
    }

    public String getOwnerName() {
        // Each getter trims its field, so leading and trailing spaces never reach the registration
        // output.
        return ownerNameField.getText().trim();
    }

    public String getAddress() {
        return addressField.getText().trim();
    }

    public String getCity() {
        return cityField.getText().trim();
    }

    public String getState() {
        return stateField.getText().trim();
    }

    public String getZip() {
        return zipField.getText().trim();
    }

    public String getCountry() {
        return countryField.getText().trim();
    }
}
