/*
 * Builds a fixed-size Swing form for card and billing details and reports whether it is filled in.
 * The constructor lays out the widgets through initComponents and, given a data directory, fills
 * the month, year, card-type, country and state combos from arrays and two data files. Each key
 * release in a tracked text field calls notifyInputChanged, which fires a "UserInput" property
 * change carrying "complete" or "incomplete" from isComplete. Choosing a country swaps the state
 * combo for a free-text postal field, and the state getters read whichever one is visible. Getters
 * return the field text, and formatSummary joins them into a text block with the card number
 * masked.
 */
package app.license;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

public class CreditCardPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Order matters: getExpirationMonth derives the two-digit month from the selected index, so
	 * index 0 must be the first month.
	 */
	private String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	/**
	 * getExpirationYear turns the selected index into a two-digit year by adding 6, so this list
	 * must start at the year ending in 06 and rise by one per entry; index 5 gives "11".
	 */
	private String[] years = { "2006", "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017" };
	private String[] cardTypes = { "MasterCard", "Visa", "American Express" };
	
	/**
	 * Filled only by the dataDir constructor; getCountryCode, isUnitedStates and the state getters
	 * read these, so they need that constructor.
	 */
	private CountryList countries;
	private RecordFile states;
	
	private JPanel expirationPanel = new JPanel();
	private TypingLabel expirationLabel = new TypingLabel();
	private ColumnLayout expirationLayout = new ColumnLayout();
	private JPanel cardNumberPanel = new JPanel();
	private TypingLabel cardNumberLabel = new TypingLabel();
	private JTextField cardNumberField = new JTextField();
	private ColumnLayout cardNumberLayout = new ColumnLayout();
	private JComboBox yearCombo = new JComboBox();
	private JComboBox monthCombo = new JComboBox();
	private JPanel firstNamePanel = new JPanel();
	private TypingLabel firstNameLabel = new TypingLabel();
	private JTextField firstNameField = new JTextField();
	private ColumnLayout firstNameLayout = new ColumnLayout();
	private JPanel addressPanel = new JPanel();
	private TypingLabel addressLabel = new TypingLabel();
	private JTextField addressField = new JTextField();
	private ColumnLayout addressLayout = new ColumnLayout();
	private AlignedFlowLayout mainLayout = new AlignedFlowLayout();
	private JPanel cityPanel = new JPanel();
	private TypingLabel cityLabel = new TypingLabel();
	private JTextField cityField = new JTextField();
	private TypingLabel stateLabel = new TypingLabel();
	private JComboBox stateCombo = new JComboBox();
	private TypingLabel zipLabel = new TypingLabel();
	private JTextField zipField = new JTextField();
	private ColumnLayout cityLayout = new ColumnLayout();
	private JPanel phonePanel = new JPanel();
	private TypingLabel phoneLabel = new TypingLabel();
	private JTextField phoneField = new JTextField();
	private ColumnLayout phoneLayout = new ColumnLayout();
	private TypingLabel cvvLabel = new TypingLabel();
	private JTextField cvvField = new JTextField();
	private JPanel countryPanel = new JPanel();
	private TypingLabel countryLabel = new TypingLabel();
	private JComboBox countryCombo = new JComboBox();
	private ColumnLayout countryLayout = new ColumnLayout();
	private JPanel spacerPanel = new JPanel();
	private JPanel cardTypePanel = new JPanel();
	private TypingLabel cardTypeLabel = new TypingLabel();
	private JComboBox cardTypeCombo = new JComboBox();
	private ColumnLayout cardTypeLayout = new ColumnLayout();
	private TypingLabel lastNameLabel = new TypingLabel();
	private JTextField lastNameField = new JTextField();
	private JPanel lastNamePanel = new JPanel();
	private ColumnLayout lastNameLayout = new ColumnLayout();
	private JPanel headerPanel = new JPanel();
	private TypingLabel headerLabel = new TypingLabel();
	private JPanel statePanel = new JPanel();
	private ColumnLayout statePanelLayout = new ColumnLayout();
	/**
	 * Shown instead of stateCombo when the selected country code is not US; see onCountryChanged.
	 */
	private JTextField postalCodeField = new JTextField();
	private JPanel emailPanel = new JPanel();
	private ColumnLayout emailLayout = new ColumnLayout();
	private TypingLabel emailLabel = new TypingLabel();
	private JTextField emailField = new JTextField();
	
	/**
	 * Builds only the layout: the combos get no models, and countries and states stay null.
	 */
	public CreditCardPanel()
	{
		try
		{
			initComponents();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * dataDir is joined to the file names by plain concatenation, so it must end with a path
	 * separator. Any exception stops the remaining steps and is only printed, leaving a partly
	 * populated panel.
	 */
	public CreditCardPanel(String dataDir)
	{
		try
		{
			initComponents();
			yearCombo.setModel(new DefaultComboBoxModel(years));
			monthCombo.setModel(new DefaultComboBoxModel(months));
			cardTypeCombo.setModel(new DefaultComboBoxModel(cardTypes));
			// The CVV label and field are added to expirationPanel but hidden here, and no getter
			// reads cvvField.
			cardTypePanel.setVisible(true);
			cvvLabel.setVisible(false);
			cvvField.setVisible(false);
			
			countries = new CountryList(dataDir + "ISO3166 Country Codes.txt");
			countryCombo.setModel(new DefaultComboBoxModel(countries));
			// When this changes the selection, the item listener runs onCountryChanged, which sets
			// whether the state list or the postal field is shown.
			countryCombo.setSelectedIndex(countries.getDefaultIndex());
			
			states = new RecordFile(dataDir + "USPS State Abbreviations.txt");
			stateCombo.setModel(new DefaultComboBoxModel(states));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets fonts, sizes and listeners first, then puts each label and field pair in its own
	 * ColumnLayout row panel; the top-to-bottom order of rows follows the add calls at the end.
	 */
	private void initComponents() throws Exception
	{
		setLayout(mainLayout);
		setBorder(BorderFactory.createEtchedBorder());
		// On Mac the fixed height is 325 instead of 295; minimum, maximum and preferred sizes are
		// set equal so a layout that honours them keeps the panel at one size.
		if (UiUtils.isMac())
		{
			setMinimumSize(new java.awt.Dimension(450, 325));
			setMaximumSize(new java.awt.Dimension(450, 325));
			setPreferredSize(new java.awt.Dimension(450, 325));
		}
		else
		{
			setMinimumSize(new java.awt.Dimension(450, 295));
			setMaximumSize(new java.awt.Dimension(450, 295));
			setPreferredSize(new java.awt.Dimension(450, 295));
		}
		// setSize uses the 295 height on every platform; the Mac height takes effect only through
		// the minimum, maximum and preferred sizes.
		setSize(new java.awt.Dimension(450, 295));
		cardNumberLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		cardNumberLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		cardNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cardNumberLabel.setText("Credit Card # ");
		cardNumberField.setFont(new java.awt.Font("Tahoma", 1, 11));
		cardNumberField.setText("");
		// Each key release rechecks completeness; the CVV and postal-code fields get no such
		// listener, so typing in them fires no update.
		cardNumberField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		cardNumberPanel.setLayout(cardNumberLayout);
		expirationLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		expirationLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		expirationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		expirationLabel.setText("Expiration Date: ");
		expirationPanel.setLayout(expirationLayout);
		firstNameLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		firstNameLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstNameLabel.setText("First Name: ");
		firstNameField.setFont(new java.awt.Font("Tahoma", 1, 11));
		firstNameField.setText("");
		firstNameField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		firstNamePanel.setLayout(firstNameLayout);
		addressLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		addressLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addressLabel.setText("Address: ");
		addressField.setFont(new java.awt.Font("Tahoma", 1, 11));
		addressField.setText("");
		addressField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		addressPanel.setLayout(addressLayout);
		cityLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		cityLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cityLabel.setText("City: ");
		cityField.setFont(new java.awt.Font("Tahoma", 1, 11));
		cityField.setText("");
		cityField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		stateLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		stateLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stateLabel.setText("  State/Parish: ");
		zipLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		zipLabel.setText("  ZIP: ");
		zipField.setFont(new java.awt.Font("Tahoma", 1, 11));
		zipField.setText("");
		zipField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		cityPanel.setLayout(cityLayout);
		phoneLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		phoneLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		phoneLabel.setText("Phone: ");
		phoneField.setFont(new java.awt.Font("Tahoma", 1, 11));
		phoneField.setText("");
		phoneField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		phonePanel.setLayout(phoneLayout);
		emailLabel.setText("EMail: ");
		emailLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		emailLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailField.setFont(new java.awt.Font("Tahoma", 1, 11));
		emailField.setText("");
		emailField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		cvvLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		cvvLabel.setText("  CVV2 # ");
		cvvField.setFont(new java.awt.Font("Tahoma", 1, 11));
		cvvField.setText("");
		countryLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		countryLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		countryLabel.setText("Country: ");
		countryPanel.setLayout(countryLayout);
		cityPanel.setFont(new java.awt.Font("Tahoma", 0, 11));
		monthCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
		monthCombo.setBackground(Color.white);
		yearCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
		yearCombo.setBackground(Color.white);
		countryCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
		countryCombo.setBackground(Color.white);
		// JComboBox fires itemStateChanged for the deselected item and again for the newly
		// selected one, so onCountryChanged can run twice per change; both runs read the current
		// selection and give the same result.
		countryCombo.addItemListener(new java.awt.event.ItemListener() 
		{
			public void itemStateChanged(ItemEvent event) 
			{
				onCountryChanged(event);
			}
		});
		stateCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
		stateCombo.setBackground(Color.white);
		mainLayout.setAlignment(FlowLayout.CENTER);
		mainLayout.setVgap(0);
		cardTypeLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		cardTypeLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		cardTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cardTypeLabel.setText("Credit Card Type: ");
		cardTypePanel.setLayout(cardTypeLayout);
		lastNameLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		lastNameLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastNameLabel.setText("Last Name: ");
		lastNameField.setFont(new java.awt.Font("Tahoma", 1, 11));
		lastNameField.addKeyListener(new java.awt.event.KeyAdapter() 
		{
			public void keyReleased(KeyEvent event) 
			{
				notifyInputChanged();
			}
		});
		lastNamePanel.setLayout(lastNameLayout);
		headerLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerLabel.setText(" Credit Card Billing Information ");
		statePanel.setLayout(statePanelLayout);
		postalCodeField.setFont(new java.awt.Font("Tahoma", 1, 11));
		postalCodeField.setText("");
		cardTypeCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
		emailPanel.setLayout(emailLayout);
		emailLabel.setPreferredSize(new java.awt.Dimension(100, 15));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstNamePanel.setPreferredSize(new java.awt.Dimension(100, 21));
		
		expirationPanel.add(expirationLabel);
		expirationPanel.add(monthCombo);
		expirationPanel.add(yearCombo);
		expirationPanel.add(cvvLabel);
		expirationPanel.add(cvvField);
		addressPanel.add(addressLabel);
		addressPanel.add(addressField);
		firstNamePanel.add(firstNameLabel);
		firstNamePanel.add(firstNameField);
		cardNumberPanel.add(cardNumberLabel);
		cardNumberPanel.add(cardNumberField);
		countryPanel.add(countryLabel);
		countryPanel.add(countryCombo);
		phonePanel.add(phoneLabel);
		phonePanel.add(phoneField);
		cityPanel.add(cityLabel);
		cityPanel.add(cityField);
		cardTypePanel.add(cardTypeLabel);
		cardTypePanel.add(cardTypeCombo);
		headerPanel.add(headerLabel);
		lastNamePanel.add(lastNameLabel);
		lastNamePanel.add(lastNameField);
		statePanel.add(stateLabel);
		statePanel.add(stateCombo);
		// postalCodeField and stateCombo share this row; onCountryChanged shows one and hides the
		// other.
		statePanel.add(postalCodeField);
		statePanel.add(zipLabel);
		statePanel.add(zipField);
		emailPanel.add(emailLabel);
		emailPanel.add(emailField);
		add(cardTypePanel);
		add(cardNumberPanel);
		add(expirationPanel);
		// Empty panel that separates the card rows from the billing-address rows.
		add(spacerPanel);
		add(headerPanel);
		add(firstNamePanel);
		add(lastNamePanel);
		add(countryPanel);
		add(addressPanel);
		add(cityPanel);
		add(statePanel);
		add(phonePanel);
		add(emailPanel);
	}
	
	/**
	 * The old value is always "", which never equals the new value, so firePropertyChange notifies
	 * listeners on every call, even when the complete or incomplete state has not changed.
	 */
	final void notifyInputChanged()
	{
		if (isComplete())
			firePropertyChange("UserInput", "", "complete");
		else
			firePropertyChange("UserInput", "", "incomplete");
	}
	
	/**
	 * The comparison ignores case, so "us" also matches; zipField stays visible in both branches,
	 * and only its label text changes.
	 */
	private void onCountryChanged(ItemEvent event)
	{
		if (getCountryCode().equalsIgnoreCase("US"))
		{
			zipLabel.setText("  ZIP: ");
			postalCodeField.setVisible(false);
			stateCombo.setVisible(true);
		}
		else
		{
			zipLabel.setText("  Postal Code: ");
			postalCodeField.setVisible(true);
			stateCombo.setVisible(false);
		}
	}
	
	public String getCardNumber()
	{
		return cardNumberField.getText().trim();
	}
	
	/**
	 * Keeps spaces and the last four characters and replaces every other character with 'x': "4111
	 * 1111 1111 1111" (length 19) loops i from 0 to 14 and gives "xxxx xxxx xxxx 1111". Input
	 * shorter than five characters comes back unchanged.
	 */
	public String getMaskedCardNumber()
	{
		char pCardNumber[] = getCardNumber().toCharArray();
		for(int i = 0; i < pCardNumber.length - 4; i++)
		{
			if (pCardNumber[i] != ' ')
				pCardNumber[i] = 'x';
		}
		return new String(pCardNumber);
	}
	
	/**
	 * Index 0 gives "01" and index 11 gives "12"; with nothing selected JComboBox reports -1,
	 * which gives "00".
	 */
	public String getExpirationMonth()
	{
		int nMonth = monthCombo.getSelectedIndex() + 1;
		if (nMonth < 10)
			return "0" + nMonth;
		else
			return "" + nMonth;
	}
	
	/**
	 * Same padding as the month: index 0 gives 6, returned as "06", and index 5 gives "11".
	 */
	public String getExpirationYear()
	{
		int nYear = yearCombo.getSelectedIndex() + 6;
		if (nYear < 10)
			return "0" + nYear;
		else
			return "" + nYear;
	}
	
	/**
	 * With both name fields empty this returns a single space.
	 */
	public String getFullName()
	{
		return "" + getFirstName() + ' ' + getLastName();
	}
	
	public String getFirstName()
	{
		return firstNameField.getText().trim();
	}
	
	public String getLastName()
	{
		return lastNameField.getText().trim();
	}
	
	public String getCountryCode()
	{
		// The two-letter code, which onCountryChanged compares with "US".
		return countries.getFieldAt(CountryList.INDEX_CODE, countryCombo.getSelectedIndex());
	}
	
	/**
	 * Compares indexes rather than the country code, so this is true only when the selected entry
	 * is the list's default entry, whatever that entry holds.
	 */
	public boolean isUnitedStates()
	{
		if (countryCombo.getSelectedIndex() == countries.getDefaultIndex())
			return true;
		return false;
	}
	
	public String getAddress()
	{
		return addressField.getText().trim();
	}
	
	public String getCity()
	{
		return cityField.getText().trim();
	}
	
	/**
	 * The visibility set by onCountryChanged picks the source: the state record's value at the
	 * selected index, or the postal-code text, which is returned untrimmed.
	 */
	public String getStateName()
	{
		if (stateCombo.isVisible())
			return states.valueAt(stateCombo.getSelectedIndex());
		else
			return postalCodeField.getText();
	}
	
	/**
	 * Makes the same choice as getStateName but returns the key column of the state record.
	 */
	public String getStateCode()
	{
		if (stateCombo.isVisible())
			return states.keyAt(stateCombo.getSelectedIndex());
		else
			return postalCodeField.getText();
	}
	
	public String getZip()
	{
		return zipField.getText().trim();
	}
	
	public String getPhone()
	{
		return phoneField.getText().trim();
	}
	
	public String getEmail()
	{
		return emailField.getText().trim();
	}
	
	public void focusCardNumber()
	{
		cardNumberField.requestFocus();
	}
	
	public void clear()
	{
		
	}
	
	/**
	 * Checks raw text length, so a field holding only spaces counts as filled even though the
	 * getters trim it; card type, expiration, country, state and the postal-code field are not
	 * checked.
	 */
	public boolean isComplete()
	{
		boolean bComplete = true;
		if (cardNumberField.getText().length() == 0)
			bComplete = false;
		if (firstNameField.getText().length() == 0)
			bComplete = false;
		if (lastNameField.getText().length() == 0)
			bComplete = false;
		if (addressField.getText().length() == 0)
			bComplete = false;
		if (cityField.getText().length() == 0)
			bComplete = false;
		if (zipField.getText().length() == 0)
			bComplete = false;
		if (phoneField.getText().length() == 0)
			bComplete = false;
		if (emailField.getText().length() == 0)
			bComplete = false;
		return bComplete;
	}
	
	/**
	 * Lets a caller push the current state to listeners after changing fields in code, since the
	 * listeners otherwise fire only on key release.
	 */
	public void updateInputState()
	{
		notifyInputChanged();
	}
	
	/**
	 * Month and year index 5 give "06" and "11" through the expiration getters. The state is
	 * looked up by key, so states must hold the key "TEXAS". The final notifyInputChanged is
	 * needed because setText fires no key events.
	 */
	public void fillSampleData()
	{
		cardNumberField.setText("4111 1111 1111 1111");
		monthCombo.setSelectedIndex(5);
		yearCombo.setSelectedIndex(5);
		firstNameField.setText("First Name");
		lastNameField.setText("Last Name");
		addressField.setText("P.O. Box ABC");
		cityField.setText("City");
		stateCombo.setSelectedIndex(states.indexOfKey("TEXAS"));
		zipField.setText("00000");
		phoneField.setText("000-000-0000");
		emailField.setText("test@vendor.example");
		notifyInputChanged();
	}
	
	public String toString()
	{
		return formatSummary("\n");
	}
	
	/**
	 * sNewLine sets the line break used throughout, and the result ends with one. The card number
	 * is masked, one blank line follows the expiry, and the state comes from getStateName, so it
	 * is either the state value or the postal-code text.
	 */
	public String formatSummary(String sNewLine)
	{
		StringBuffer psb = new StringBuffer();
		psb.append("Credit Card #" + getMaskedCardNumber());
		psb.append(sNewLine);
		psb.append("   expires: " + getExpirationMonth() + '/' + getExpirationYear());
		psb.append(sNewLine);
		psb.append(sNewLine);
		psb.append("Billing Address:");
		psb.append(sNewLine);
		psb.append("    " + getFirstName() + ' ' + getLastName());
		psb.append(sNewLine);
		psb.append("    " + getAddress());
		psb.append(sNewLine);
		psb.append("    " + getCity() + ", " + getStateName() + "    " + getZip());
		psb.append(sNewLine);
		psb.append("Phone: " + getPhone());
		psb.append(sNewLine);
		psb.append("EMail: " + getEmail());
		psb.append(sNewLine);
		return psb.toString();
	}
}
