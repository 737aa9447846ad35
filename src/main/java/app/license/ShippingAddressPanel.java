/*
 * Builds and runs a Swing form that collects a shipping address. The constructors first lay out
 * the labelled rows. The path-taking constructor then loads the country and state lists from text
 * files under the given path into the two combo boxes, and links an optional billing panel. Key
 * releases in most text fields, and changes to the field set as a whole, call fireInputStatus,
 * which tells PropertyChangeListeners whether the required fields are all filled. The country
 * choice decides whether the state combo or a free postal-code field is shown, and getState reads
 * whichever one is visible. The getters feed two text renderings of the address, one for display
 * and one as key=value lines.
 */
package app.license;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

public class ShippingAddressPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Assigned only by the path-taking constructor, so after the no-argument constructor it stays
	 * null. getCountry, getState (with the combo visible), fillSampleData and the country listener
	 * all need the path-taking constructor.
	 */
	private CountryList countryList;
	private RecordFile stateList;
	/**
	 * Null unless setBillingInfo gets a panel; while null the "Same as Billing" box is hidden and
	 * left unselected.
	 */
	private CreditCardPanel billingInfo = null;

	// GUI Elements
	private JPanel companyPanel = new JPanel();
	private app.swing.TypingLabel companyLabel = new app.swing.TypingLabel();
	private JTextField companyField = new JTextField();
	private ColumnLayout companyLayout = new ColumnLayout();

	private JPanel firstNamePanel = new JPanel();
	private app.swing.TypingLabel firstNameLabel = new app.swing.TypingLabel();
	private JTextField firstNameField = new JTextField();
	private ColumnLayout firstNameLayout = new ColumnLayout();

	private JPanel addressPanel = new JPanel();
	private app.swing.TypingLabel addressLabel = new app.swing.TypingLabel();
	private JTextField address1Field = new JTextField();
	private ColumnLayout addressLayout = new ColumnLayout();

	private AlignedFlowLayout mainLayout = new AlignedFlowLayout();

	private JPanel cityPanel = new JPanel();
	private app.swing.TypingLabel cityLabel = new app.swing.TypingLabel();
	private JTextField cityField = new JTextField();
	private app.swing.TypingLabel stateLabel = new app.swing.TypingLabel();
	private JComboBox stateCombo = new JComboBox();
	private app.swing.TypingLabel zipLabel = new app.swing.TypingLabel();
	private JTextField zipField = new JTextField();
	private ColumnLayout cityLayout = new ColumnLayout();

	private JPanel phonePanel = new JPanel();
	private app.swing.TypingLabel phoneLabel = new app.swing.TypingLabel();
	private JTextField phoneField = new JTextField();
	private ColumnLayout phoneLayout = new ColumnLayout();

	private JPanel countryPanel = new JPanel();
	private app.swing.TypingLabel countryLabel = new app.swing.TypingLabel();
	private JComboBox countryCombo = new JComboBox();
	private ColumnLayout countryLayout = new ColumnLayout();
	private TypingLabel lastNameLabel = new TypingLabel();
	private JTextField lastNameField = new JTextField();
	private JPanel lastNamePanel = new JPanel();
	private ColumnLayout lastNameLayout = new ColumnLayout();
	private JPanel headingPanel = new JPanel();
	private TypingLabel headingLabel = new TypingLabel();
	private JPanel statePanel = new JPanel();
	private ColumnLayout stateLayout = new ColumnLayout();
	private JTextField postalCodeField = new JTextField();
	private JPanel emailPanel = new JPanel();
	private ColumnLayout emailLayout = new ColumnLayout();
	private TypingLabel emailLabel = new TypingLabel();
	private JTextField emailField = new JTextField();
	private AntialiasedCheckBox sameAsBillingCheck = new AntialiasedCheckBox();
	private JPanel line2Panel = new JPanel();
	private TypingLabel line2Label = new TypingLabel();
	private JTextField address2Field = new JTextField();
	private ColumnLayout line2Layout = new ColumnLayout();

	// Constructor
	public ShippingAddressPanel(){
		// Any failure while building the layout is only printed, so the panel can come back partly
		// built.
		try{
			jbInit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// Constructor
	public ShippingAddressPanel(String countryPath, CreditCardPanel billingInfo){
		// jbInit must run before the models are set, because it is what makes the combos and
		// registers the country listener.
		try{
			// Initialize the GUI
			jbInit();

			// Create the country list
			countryList = new CountryList(countryPath + "ISO3166 Country Codes.txt");
			countryCombo.setModel(new DefaultComboBoxModel(countryList));
			// Picking the default row can fire the country item listener from jbInit, which calls
			// getCountry, so countryList has to be assigned just before this. An item event fires
			// only if this call changes the combo's current selection.
			countryCombo.setSelectedIndex(countryList.getDefaultIndex());

			// Create a RecordFile for the list of states
			this.stateList = new RecordFile(countryPath + "USPS State Abbreviations.txt");
			// The combo rows follow stateList order, so a combo index can be passed straight to
			// stateList.valueAt in getState and taken from stateList.indexOfKey when filling.
			stateCombo.setModel(new DefaultComboBoxModel(stateList));

			// Link to billing information
			setBillingInfo(billingInfo);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// Constructor
	public ShippingAddressPanel(String countryPath){ this(countryPath, null); }

	// Initialize the components
	private void jbInit() throws Exception{

		// Set the main layout
		this.setLayout(mainLayout);
		// All four size settings use 450 by 265, so layout managers cannot stretch or shrink the
		// panel.
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setMinimumSize(new Dimension(450, 265));
		this.setMaximumSize(new Dimension(450, 265));
		this.setPreferredSize(new Dimension(450, 265));
		this.setSize(new Dimension(450, 265));
		companyLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		// Each row label is given the same 90-pixel preferred width, so the fields in the column
		// layouts start at one shared x position.
		companyLabel.setPreferredSize(new Dimension(90, 15));
		companyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		companyLabel.setText("Company: ");
		companyField.setFont(new java.awt.Font("Tahoma", 1, 11));
		companyField.setText("");
		// Every key release re-runs the completeness check and fires a "UserInput" event, even for
		// this optional field.
		companyField.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		companyPanel.setLayout(companyLayout);

		firstNameLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		firstNameLabel.setPreferredSize(new Dimension(90, 15));
		firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstNameLabel.setText("First Name: ");
		firstNameField.setFont(new java.awt.Font("Tahoma", 1, 11));
		firstNameField.setText("");
		firstNameField.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		firstNamePanel.setLayout(firstNameLayout);
		addressLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		addressLabel.setPreferredSize(new Dimension(90, 15));
		addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addressLabel.setText("Address: ");
		address1Field.setFont(new java.awt.Font("Tahoma", 1, 11));
		address1Field.setText("");
		address1Field.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		addressPanel.setLayout(addressLayout);
		cityLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		cityLabel.setPreferredSize(new Dimension(90, 15));
		cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cityLabel.setText("City: ");
		cityField.setFont(new java.awt.Font("Tahoma", 1, 11));
		cityField.setText("");
		cityField.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		stateLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		stateLabel.setPreferredSize(new Dimension(90, 15));
		stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stateLabel.setText("  State/Parish: ");
		zipLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		zipLabel.setText("  ZIP: ");
		zipField.setFont(new java.awt.Font("Tahoma", 1, 11));
		zipField.setText("");
		zipField.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		cityPanel.setLayout(cityLayout);
		phoneLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		phoneLabel.setPreferredSize(new Dimension(90, 15));
		phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		phoneLabel.setText("Phone: ");
		phoneField.setFont(new java.awt.Font("Tahoma", 1, 11));
		phoneField.setText("");
		phoneField.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		phonePanel.setLayout(phoneLayout);
		emailLabel.setText("EMail: ");
		emailLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		emailLabel.setPreferredSize(new Dimension(90, 15));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailField.setFont(new java.awt.Font("Tahoma", 1, 11));
		emailField.setText("");
		emailField.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		countryLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		countryLabel.setPreferredSize(new Dimension(90, 15));
		countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		countryLabel.setText("Country: ");
		countryPanel.setLayout(countryLayout);
		cityPanel.setFont(new java.awt.Font("Tahoma", 0, 11));
		countryCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
		countryCombo.setBackground(Color.white);
		// A selection change delivers both a DESELECTED and a SELECTED event. onCountryChanged
		// reads only the current selection, so handling both events gives the same result.
		countryCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){	onCountryChanged(e);	}
		});

		stateCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
		stateCombo.setBackground(Color.white);
		mainLayout.setAlignment(1);
		mainLayout.setVgap(0);
		lastNameLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		lastNameLabel.setPreferredSize(new Dimension(90, 15));
		lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastNameLabel.setText("Last Name: ");
		lastNameField.setFont(new java.awt.Font("Tahoma", 1, 11));
		lastNameField.addKeyListener(new KeyAdapter(){	public void keyReleased(KeyEvent e){ fireInputStatus(); }	});
		lastNamePanel.setLayout(lastNameLayout);
		headingLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		headingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headingLabel.setText(" Shipping Address ");
		statePanel.setLayout(stateLayout);
		// The postal-code field has no key listener and is not checked by isComplete, so typing in
		// it never changes the reported status.
		postalCodeField.setFont(new java.awt.Font("Tahoma", 1, 11));
		postalCodeField.setText("");
		emailPanel.setLayout(emailLayout);
		emailLabel.setPreferredSize(new Dimension(90, 15));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sameAsBillingCheck.setFont(new java.awt.Font("Tahoma", 1, 11));
		sameAsBillingCheck.setFocusPainted(false);
		sameAsBillingCheck.setText("Same as Billing Information");
		// The handler copies billing data or clears the fields, then enables or disables the whole
		// form to match the box.
		sameAsBillingCheck.addActionListener(new ActionListener(){	public void actionPerformed(ActionEvent e){	onSameAsBillingChanged(e);	}	});
		line2Label.setFont(new java.awt.Font("Tahoma", 0, 11));
		line2Label.setPreferredSize(new Dimension(90, 15));
		line2Label.setText("Address (line 2): ");
		address2Field.setFont(new java.awt.Font("Tahoma", 1, 11));
		address2Field.setText("");
		line2Panel.setLayout(line2Layout);
		addressPanel.add(addressLabel, null);
		addressPanel.add(address1Field, null);
		firstNamePanel.add(firstNameLabel, null);
		firstNamePanel.add(firstNameField, null);
		companyPanel.add(companyLabel, null);
		companyPanel.add(companyField, null);
		countryPanel.add(countryLabel, null);
		countryPanel.add(countryCombo, null);
		phonePanel.add(phoneLabel, null);
		phonePanel.add(phoneField, null);
		cityPanel.add(cityLabel, null);
		cityPanel.add(cityField, null);
		headingPanel.add(headingLabel, null);
		lastNamePanel.add(lastNameLabel, null);
		lastNamePanel.add(lastNameField, null);
		statePanel.add(stateLabel, null);
		statePanel.add(stateCombo, null);
		// The combo and the postal-code field share the state row. onCountryChanged hides one of
		// them, so that row shows either a state list or a free-text postal code.
		statePanel.add(postalCodeField, null);
		statePanel.add(zipLabel, null);
		statePanel.add(zipField, null);
		emailPanel.add(emailLabel, null);
		emailPanel.add(emailField, null);
		line2Panel.add(line2Label, null);
		line2Panel.add(address2Field, null);
		// Add order sets the top-to-bottom order of the rows in the aligned flow layout.
		this.add(headingPanel, null);
		this.add(sameAsBillingCheck, null);
		this.add(companyPanel, null);
		this.add(firstNamePanel, null);
		this.add(lastNamePanel, null);
		this.add(addressPanel, null);
		this.add(line2Panel, null);
		this.add(cityPanel, null);
		this.add(countryPanel, null);
		this.add(statePanel, null);
		this.add(phonePanel, null);
		this.add(emailPanel, null);
	}

	/**
	 * The old value "" never equals "complete" or "incomplete", so the property-change machinery
	 * fires on every call, even when the status has not changed since the last event.
	 */
	final void fireInputStatus(){
		if(isComplete()) firePropertyChange("UserInput", "", "complete");
		else firePropertyChange("UserInput", "", "incomplete");
	}

	// Handle the selection of a country
	private void onCountryChanged(ItemEvent e){
		// Must be a US address to have a state selector.
		// Otherwise, present the postal code field for entry
		if(getCountry().equalsIgnoreCase("US")){
			zipLabel.setText("  ZIP: ");
			postalCodeField.setVisible(false);
			stateCombo.setVisible(true);
		}else{
			zipLabel.setText("  Postal Code: ");
			postalCodeField.setVisible(true);
			stateCombo.setVisible(false);
		}
	}

	// Handle the selection/de-section of the "Same as Billing" checkbox
	private void onSameAsBillingChanged(ActionEvent e){
		// Fill in the fields with the billing address data
		if(sameAsBillingCheck.isSelected()){
			firstNameField.setText(billingInfo.getFirstName());
			lastNameField.setText(billingInfo.getLastName());
			address1Field.setText(billingInfo.getAddress());
			cityField.setText(billingInfo.getCity());

			// Get the state string for the state abbreviation and select correct one
			stateCombo.setSelectedIndex(stateList.indexOfKey(billingInfo.getStateCode()));
			zipField.setText(billingInfo.getZip());
			phoneField.setText(billingInfo.getPhone());
			emailField.setText(billingInfo.getEmail());
		}else clearFields();

		// Enable the individual fields only when not copying the billing data
		setFieldsEnabled(!sameAsBillingCheck.isSelected());
	}

	// Properties
	public String getCompany(){ return companyField.getText().trim(); }
	/**
	 * Always joins with one space, so two empty names give " ".
	 */
	public String getFullName(){ return getFirstName() + ' ' + getLastName(); }
	public String getFirstName(){ return firstNameField.getText().trim(); }
	public String getLastName(){ return lastNameField.getText().trim(); }
	/**
	 * Reads the name-column field of countryList at the combo's selected index; this same value is
	 * checked against "US" and written as ship_country.
	 */
	public String getCountry(){ return countryList.getFieldAt(CountryList.INDEX_NAME, countryCombo.getSelectedIndex()); }
	public String getAddress1(){ return address1Field.getText().trim(); }
	public String getAddress2(){ return address2Field.getText().trim(); }
	public String getCity(){ return cityField.getText().trim(); }
	/**
	 * Uses the combo when it is visible and the postal-code text otherwise. The postal-code text
	 * is returned as typed, without the trim the other getters apply.
	 */
	public String getState(){ return (stateCombo.isVisible() ? stateList.valueAt(stateCombo.getSelectedIndex()) : postalCodeField.getText()); }
	public String getZip(){ return zipField.getText().trim(); }
	public String getPhone(){ return phoneField.getText().trim(); }
	public String getEmail(){ return emailField.getText().trim(); }

	// Give the company field the focus
	public void requestCompanyFocus(){ companyField.requestFocus(); }

	public void doNothing(){ }

	// Set all of the fields enabled or disabled
	public void setFieldsEnabled(boolean status){
		companyField.setEnabled(status);
		firstNameField.setEnabled(status);
		lastNameField.setEnabled(status);
		address1Field.setEnabled(status);
		address2Field.setEnabled(status);
		cityField.setEnabled(status);
		stateCombo.setEnabled(status);
		zipField.setEnabled(status);
		countryCombo.setEnabled(status);
		phoneField.setEnabled(status);
		emailField.setEnabled(status);
		fireInputStatus();
	}

	/**
	 * Resets every text field and clears the state selection with index -1, but leaves the country
	 * choice as it is.
	 */
	public void clearFields(){
		companyField.setText("");
		firstNameField.setText("");
		lastNameField.setText("");
		address1Field.setText("");
		address2Field.setText("");
		cityField.setText("");
		// An index of -1 clears the combo's selection instead of picking a row.
		stateCombo.setSelectedIndex(-1);
		zipField.setText("");
		phoneField.setText("");
		emailField.setText("");
		fireInputStatus();
	}

	public void setSameAsBilling(boolean status){ sameAsBillingCheck.setSelected(status); }
	public void setSameAsBillingVisible(boolean status){
		sameAsBillingCheck.setVisible(status);
		if(!status) sameAsBillingCheck.setSelected(false);
	}

	// Determine if the order form is input completely
	public boolean isComplete(){
		boolean status = true;
		if(firstNameField.getText().length() == 0) status = false;
		if(lastNameField.getText().length() == 0) status = false;
		if(address1Field.getText().length() == 0) status = false;
		if(cityField.getText().length() == 0) status = false;
		if(zipField.getText().length() == 0) status = false;
		if(phoneField.getText().length() == 0) status = false;
		if(emailField.getText().length() == 0) status = false;
		return status;
	}

	public void updateStatus(){ fireInputStatus(); }

	// This method will place sample data in the textfields
	public void fillSampleData(){
		companyField.setText("Company");
		firstNameField.setText("First Name");
		lastNameField.setText("Last Name");
		address1Field.setText("Address 1");
		address2Field.setText("Address 2");
		cityField.setText("City");

		// Get the state string for the state abbreviation and select correct one
		stateCombo.setSelectedIndex(stateList.indexOfKey("TEXAS"));
		zipField.setText("00000");
		phoneField.setText("000-000-0000");
		emailField.setText("test@sample.example");
		fireInputStatus();
	}

	public String toString(){ return(formatShipping("\n")); }

	public String formatShipping(String lineWrap){
		StringBuffer buf = new StringBuffer();

		// Add the shipping information
		buf.append("Shipping Address:");
		buf.append(lineWrap);
		buf.append("    " + getFirstName() + ' ' + getLastName());
		buf.append(lineWrap);
		buf.append("    " + getAddress1());
		buf.append(lineWrap);
		if(getAddress2().length() > 0){
			buf.append("    " + getAddress2());
			buf.append(lineWrap);
		}
		buf.append("    " + getCity() + ", " + getState() + "    " + getZip());
		buf.append(lineWrap);
		buf.append("Phone: " + getPhone());
		buf.append(lineWrap);
		buf.append("EMail: " + getEmail());
		buf.append(lineWrap);
		return buf.toString();
	}

	/**
	 * Writes one key=value entry per field, each followed by lineWrap. Every key is written even
	 * when its value is empty, and the name is the first and last name joined by a space.
	 */
	public String formatShippingForm(String lineWrap){
		StringBuffer buf = new StringBuffer();

		buf.append("ship_name=");
		buf.append(getFirstName() + ' ' + getLastName());
		buf.append(lineWrap);

		buf.append("ship_company=");
		buf.append(getCompany());
		buf.append(lineWrap);

		buf.append("ship_address1=");
		buf.append(getAddress1());
		buf.append(lineWrap);

		buf.append("ship_address2=");
		buf.append(getAddress2());
		buf.append(lineWrap);

		buf.append("ship_city=");
		buf.append(getCity());
		buf.append(lineWrap);

		buf.append("ship_state=");
		buf.append(getState());
		buf.append(lineWrap);

		buf.append("ship_zip=");
		buf.append(getZip());
		buf.append(lineWrap);

		buf.append("ship_country=");
		buf.append(getCountry());
		buf.append(lineWrap);

		buf.append("ship_phone=");
		buf.append(getPhone());
		buf.append(lineWrap);

		buf.append("ship_email=");
		buf.append(getEmail());
		buf.append(lineWrap);

		return buf.toString();
	}

	// Used to connect to the billing information fields
	public void setBillingInfo(CreditCardPanel creditCardPanel){
		// Stored before the checkbox is shown, so the box never appears while the field it copies
		// from is still unset.
		billingInfo = creditCardPanel;
		setSameAsBillingVisible(creditCardPanel != null);
	}

	// Change the header text. If the text is null or empty, hide the label.
	public void setShippingHeading(String heading){
		// A null or empty heading hides the label; the text is still set in both cases, so a later
		// setVisible(true) shows it.
		if(heading == null) headingLabel.setVisible(false);
		else headingLabel.setVisible(heading.length() > 0);
		headingLabel.setText(heading);
	}




}
