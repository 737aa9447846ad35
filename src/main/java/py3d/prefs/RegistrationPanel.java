/*
 * Shows licensing, installation and update-check details read from a ProgramStarter, and offers
 * actions that change them. The constructor only builds the component tree. bindData supplies the
 * owner frame, service client, settings and update checker, decides which service buttons are
 * usable and calls loadRegistration, which fills every label and check box from the license and
 * authorization objects. Most action handlers run their dialog or service call and then call
 * loadRegistration again, so the display shows the result. Values the user edits in the update
 * controls reach the settings only through saveSettings.
 */
package py3d.prefs;

import app.layout.DrillDocument;
import app.license.LicenseKey;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import app.theater.DrillMenuBar;
import py3d.activation.CatalogDialog;
import py3d.activation2.ActivationDialog;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class RegistrationPanel extends javax.swing.JPanel
{

	//-----------------------------------------------------------------------

	private Frame	 		owner;
	/**
	 * Null until bindData; loadRegistration and every handler read it.
	 */
	private ProgramStarter 	settings;
	/**
	 * Only handed on to the factory reset dialog; nothing else here reads it.
	 */
	private DrillDocument 	updateChecker;
	/**
	 * May be null. bindData then disables the deauthorize and check-updates buttons, and those two
	 * handlers are the only code here that calls it.
	 */
	private DrillMenuBar serviceClient;

	//-----------------------------------------------------------------------

	private JTextField nameField = new JTextField();
	private TypingLabel nameHintLabel = new TypingLabel();

	private JPanel installationPanel = new JPanel();
	private TypingLabel serialLabel = new TypingLabel();
	private TypingLabel serialValueLabel = new TypingLabel();
	private TypingLabel installLabel = new TypingLabel();

	private TypingLabel restrictionsLabel = new TypingLabel();
	/**
	 * These four restriction boxes and noSaveBox are read-only indicators: they are disabled so
	 * the user cannot toggle them, and loadRegistration sets them from license flags.
	 */
	private AntialiasedCheckBox obscurePrintoutBox = new AntialiasedCheckBox();
	private AntialiasedCheckBox countLimitBox = new AntialiasedCheckBox();
	private AntialiasedCheckBox performerLimitBox = new AntialiasedCheckBox();
	private AntialiasedCheckBox expiresBox = new AntialiasedCheckBox();
	private TypingLabel licensedToLabel = new TypingLabel();
	private AntialiasedCheckBox noSaveBox = new AntialiasedCheckBox();
	private TypingLabel editionLabel = new TypingLabel();

	private JPanel licensingPanel = new JPanel();
	private AntialiasedButton infoButton = new AntialiasedButton();
	private JPanel licenseInfoPanel = new JPanel();

	private ColumnLayout licenseInfoLayout = new ColumnLayout();

	private AlignedFlowLayout licensingLayout = new AlignedFlowLayout();
	private JPanel serialPanel = new JPanel();
	private ColumnLayout serialLayout = new ColumnLayout();
	private JPanel restrictionsPanel = new JPanel();
	private GridLayout restrictionsLayout = new GridLayout();
	private AlignedFlowLayout installationLayout = new AlignedFlowLayout();
	private AlignedFlowLayout mainLayout = new AlignedFlowLayout();

	private JPanel computerIdPanel = new JPanel();
	private TypingLabel computerIdValueLabel = new TypingLabel();
	private TypingLabel computerIdTitleLabel = new TypingLabel();

	private JPanel upgradePanel = new JPanel();
	private BorderLayout upgradeLayout = new BorderLayout();
	private AntialiasedButton upgradeButton = new AntialiasedButton();

	private TypingLabel versionLabel = new TypingLabel();

	private Border licensingLineBorder = BorderFactory.createLineBorder( SystemColor.controlText, 1 );
	private Border licensingBorder = new TitledBorder( licensingLineBorder, " Licensing " );

	private Border installLineBorder = BorderFactory.createLineBorder( SystemColor.controlText, 1 );
	private Border installBorder = new TitledBorder( installLineBorder, " Installation " );

    private JPanel extraPanel = new JPanel();
	private AntialiasedButton deauthorizeButton = new AntialiasedButton();
	private BorderLayout computerIdLayout = new BorderLayout();

	private JPanel factoryResetPanel = new JPanel();
	private AntialiasedButton factoryResetButton = new AntialiasedButton();
	private BorderLayout factoryResetLayout = new BorderLayout();

	//-----------------------------------------------------------------------

    private JPanel updatesPanel = new JPanel();
    /**
     * Auto-update interval in days: it starts at 7, is limited to 1 through 365 and steps by 1.
     * loadRegistration overwrites it from settings and saveSettings reads it back.
     */
    private SpinnerNumberModel daysModel = new SpinnerNumberModel( 7, 1,  365, 1 );
	private AntialiasedCheckBox autoCheckBox = new AntialiasedCheckBox();
    private JSpinner daysSpinner = new JSpinner( daysModel );
    private TypingLabel daysLabel = new TypingLabel();

	private Border updatesLineBorder = BorderFactory.createLineBorder( SystemColor.controlText, 1 );
	private Border updatesBorder = new TitledBorder( updatesLineBorder, " Updates " );

    private JPanel autoCheckPanel = new JPanel();
    private BorderLayout updatesLayout = new BorderLayout();
    private ColumnLayout autoCheckLayout = new ColumnLayout();
    private JPanel checkButtonPanel = new JPanel();
    private AntialiasedButton checkUpdatesButton = new AntialiasedButton();

    private TypingLabel lastCheckedValueLabel = new TypingLabel();
    private JPanel lastCheckedPanel = new JPanel();
    private TypingLabel lastCheckedLabel = new TypingLabel();
    private ColumnLayout lastCheckedLayout = new ColumnLayout();
    /**
     * This initial inset is replaced in buildUi before the border is ever applied.
     */
    private Border lastCheckedBorder = BorderFactory.createEmptyBorder( 0, 5, 0, 0 );

	//-----------------------------------------------------------------------

	public RegistrationPanel()
	{
		try { buildUi(); }
		catch (Exception e) 
		{ e.printStackTrace(); }

	}

	//-----------------------------------------------------------------------

	private void buildUi() throws Exception
	{
		// Replaces the field's initial border with a 10-pixel left inset. It must run before
		// lastCheckedPanel.setBorder near the end of this method, or the 5-pixel version would be
		// used.
		lastCheckedBorder = BorderFactory.createEmptyBorder( 0, 10, 0, 0 );

		this.setLayout( mainLayout );

		//---- Registration Card
        
		nameHintLabel.setFont( new Font("Tahoma", Font.ITALIC, 10) );
		nameHintLabel.setHorizontalAlignment( JLabel.RIGHT );
		nameHintLabel.setText( "Name of person or organization who licensed this copy of 3D.  " );

        // The licensee name is display-only and is filled from the license in loadRegistration.
        nameField.setEnabled( false );
		nameField.setFont( new Font("Tahoma", Font.BOLD, 12) );

		serialLabel.setFont( new Font("Tahoma", Font.BOLD, 11) );
		serialLabel.setForeground( Color.red );
		serialLabel.setText( "Serial Number: " );

		serialValueLabel.setFont( new Font("Tahoma", Font.BOLD, 11) );
		serialValueLabel.setForeground( Color.red );
		// These placeholder texts stay visible if loadRegistration is never reached.
		serialValueLabel.setText( "(not encrypted)" );

        installationPanel.setBorder( installBorder );
        installationPanel.setOpaque( false );
		installationPanel.setLayout( installationLayout );

		installLabel.setFont( new Font("Tahoma", Font.PLAIN, 11) );
		installLabel.setForeground( Color.black );
		// This text remains when the license has no install date, since loadRegistration
		// overwrites it only when a date is stored and parses.
		installLabel.setText( "Installation: (no date set)" );
        
		restrictionsLabel.setFont( new Font("Tahoma", Font.PLAIN, 11) );
		restrictionsLabel.setForeground( Color.black );
		restrictionsLabel.setText( "Restrictions (if any):" );
        
		obscurePrintoutBox.setText( "Obscure Printout" );
		obscurePrintoutBox.setEnabled( false );
        obscurePrintoutBox.setFont( new Font("Tahoma", Font.PLAIN, 11) );
        obscurePrintoutBox.setForeground( Color.black );
        obscurePrintoutBox.setOpaque( false );
        obscurePrintoutBox.setFocusPainted( false );

        countLimitBox.setText( "80 Count Limit" );
        countLimitBox.setEnabled( false );
        countLimitBox.setFont( new Font("Tahoma", Font.PLAIN, 11) );
        countLimitBox.setForeground( Color.black );
        countLimitBox.setOpaque( false );
        countLimitBox.setFocusPainted( false );

		performerLimitBox.setText( "80 Performer Limit" );
		performerLimitBox.setEnabled( false );
        performerLimitBox.setFont( new Font("Tahoma", Font.PLAIN, 11) );
        performerLimitBox.setForeground( Color.black );
        performerLimitBox.setOpaque( false );
        performerLimitBox.setFocusPainted( false );

		// The same holds for expiry: without a stored expiry value, this text and the unchecked
		// state remain.
		expiresBox.setText( "Expires: never" );
		expiresBox.setEnabled( false );
        expiresBox.setFont( new Font("Tahoma", Font.PLAIN, 11) );
        expiresBox.setForeground( Color.black );
        expiresBox.setOpaque( false );
        expiresBox.setFocusPainted( false );

        licensedToLabel.setFont( new Font("Tahoma", Font.PLAIN, 11) );
		licensedToLabel.setForeground( Color.black );
		licensedToLabel.setText( "  Licensed To:  " );

        noSaveBox.setEnabled( false );
        noSaveBox.setFont( new Font("Tahoma", Font.PLAIN, 11) );
		noSaveBox.setForeground( Color.black );
		noSaveBox.setOpaque( false );
        noSaveBox.setFocusPainted( false );
        noSaveBox.setText( "Does not Save" );
        
		editionLabel.setText( "Edition: (unknown)" );
		editionLabel.setFont( new Font("Tahoma", Font.BOLD, 11) );
		editionLabel.setForeground( Color.black );

        licensingPanel.setBorder( licensingBorder );
        licensingPanel.setOpaque( false );
		licensingPanel.setLayout( licensingLayout );
        
		infoButton.setMaximumSize( new Dimension(12, 12) );
		infoButton.setPreferredSize( new Dimension(12, 12) );
		infoButton.setFocusPainted( false );
		infoButton.setText( "" );

        // A mouse listener is used instead of an action listener because onInfoClicked needs the
        // click count and the modifier keys.
        infoButton.addMouseListener( new MouseAdapter()
		{ public void mouseClicked( MouseEvent e ) { onInfoClicked( e ); } } );

		licenseInfoPanel.setLayout( licenseInfoLayout );
        
        serialPanel.setLayout( serialLayout );
		restrictionsPanel.setLayout( restrictionsLayout );
		// With two rows set, GridLayout derives the column count from the number of components.
		// Five boxes give (5 + 2 - 1) / 2 = 3 columns, so the grid is 2 by 3 with one empty cell.
		restrictionsLayout.setColumns( 3 );
        restrictionsLayout.setRows( 2 );

        mainLayout.setAlignment( 1 );
        mainLayout.setVgap( 20 );

		computerIdValueLabel.setFont( new Font("Tahoma", Font.BOLD, 11) );
		computerIdValueLabel.setForeground( Color.red );
		computerIdValueLabel.setText( "..." );

		computerIdTitleLabel.setFont( new Font("Tahoma", Font.BOLD, 11) );
		computerIdTitleLabel.setForeground( Color.red );
		computerIdTitleLabel.setText( "Computer ID: " );

        computerIdPanel.setLayout( computerIdLayout );
        upgradePanel.setLayout( upgradeLayout );

		upgradeButton.setFont( new Font("Tahoma", Font.BOLD, 11) );
		upgradeButton.setForeground( Color.red );
		upgradeButton.setFocusPainted( false );
		upgradeButton.setText( " Instantly Upgrade Now! " );
		upgradeButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					onUpgradeClicked( e );
				}
			} );

		versionLabel.setFont( new Font("Tahoma", Font.BOLD, 11) );
		versionLabel.setForeground( Color.red );
		versionLabel.setText( "Version: " );
        
        // Transparency...
		serialPanel.setOpaque( false );
        computerIdPanel.setOpaque( false );
        licenseInfoPanel.setOpaque( false );
        upgradePanel.setOpaque( false );
        restrictionsPanel.setOpaque( false );
        extraPanel.setOpaque( false );
        deauthorizeButton.setFocusPainted( false );
		deauthorizeButton.setText( " Deauthorize this Computer " );
        deauthorizeButton.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent e ) { 
				onDeauthorize( e ); 
			} 
		} );

		factoryResetButton.setFont( new Font("Tahoma", Font.PLAIN, 9) );
		factoryResetButton.setFocusPainted( false );
		factoryResetButton.setText( " Factory Reset " );
		factoryResetButton.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent e ) { 
				onFactoryReset( e ); 
			} 
		} );

        factoryResetPanel.setLayout( factoryResetLayout );
        factoryResetPanel.setOpaque( false );

        autoCheckBox.setOpaque( false );
        autoCheckBox.setFocusPainted( false );
        autoCheckBox.setMargin( new Insets( 2, 7, 2, 2 ) );
        autoCheckBox.setText( "Automatically check for updates at least every ");
        
        daysLabel.setText( " days." );
        updatesPanel.setBorder( updatesBorder );
        updatesPanel.setOpaque( false );
        updatesPanel.setLayout( updatesLayout );

		// Orange applies only until loadRegistration sets the dialog base colour.
		this.setBackground( Color.orange );

        autoCheckPanel.setLayout( autoCheckLayout );
        checkUpdatesButton.setFocusPainted( false );
        checkUpdatesButton.setText("Check For Updates");
        checkUpdatesButton.addActionListener( new ActionListener() { 
			public void actionPerformed( ActionEvent e ) { 
				onCheckUpdates( e ); 
			}
		} );

        checkButtonPanel.setOpaque( false );
        autoCheckPanel.setOpaque( false );

        daysSpinner.setMaximumSize( new Dimension(40, 25) );
        daysSpinner.setPreferredSize( new Dimension(40, 25) );
        lastCheckedValueLabel.setText( "(never)" );
        lastCheckedLabel.setText( "Last Checked: " );
        lastCheckedPanel.setLayout( lastCheckedLayout );
        lastCheckedPanel.setBorder( lastCheckedBorder );
        lastCheckedPanel.setOpaque( false );
        
        // The grid fills row by row: obscure printout, does-not-save and performer limit on the
        // first row, then count limit and expiry on the second.
        restrictionsPanel.add( obscurePrintoutBox );
        restrictionsPanel.add( noSaveBox );
        restrictionsPanel.add( performerLimitBox );
        restrictionsPanel.add( countLimitBox );
        restrictionsPanel.add( expiresBox );

        licenseInfoPanel.add( infoButton );
		licenseInfoPanel.add( licensedToLabel );
		licenseInfoPanel.add( nameField );
        
        serialPanel.add( serialLabel );
		serialPanel.add( serialValueLabel );
        serialPanel.add( extraPanel );
        
        installationPanel.add( upgradePanel );
        upgradePanel.add( editionLabel, BorderLayout.CENTER );
        upgradePanel.add( upgradeButton, BorderLayout.EAST );
        
        licensingPanel.add( licenseInfoPanel );
		licensingPanel.add( nameHintLabel );
		licensingPanel.add( serialPanel );
        licensingPanel.add( versionLabel );
        licensingPanel.add( computerIdPanel );
        
        installationPanel.add( installLabel, null );
		installationPanel.add( restrictionsLabel, null );
		installationPanel.add( restrictionsPanel, null );
        installationPanel.add( factoryResetPanel );
        
        // Three bordered groups are stacked by the main flow layout with 20 pixels between them:
        // licensing, installation, updates.
        this.add( licensingPanel );
        this.add( installationPanel );
        this.add( updatesPanel );

        autoCheckPanel.add( autoCheckBox );
        autoCheckPanel.add( daysSpinner );
        updatesPanel.add( lastCheckedPanel, BorderLayout.NORTH );
        lastCheckedPanel.add( lastCheckedLabel );
        lastCheckedPanel.add( lastCheckedValueLabel );
        updatesPanel.add( daysLabel, BorderLayout.CENTER );
        computerIdPanel.add( computerIdTitleLabel, BorderLayout.WEST );
		computerIdPanel.add( deauthorizeButton, BorderLayout.EAST );
		computerIdPanel.add( computerIdValueLabel, BorderLayout.CENTER );
        factoryResetPanel.add( factoryResetButton, BorderLayout.WEST );
        updatesPanel.add( checkButtonPanel, BorderLayout.EAST );
        checkButtonPanel.add( checkUpdatesButton );
        updatesPanel.add( autoCheckPanel, BorderLayout.WEST );
	}

    //-----------------------------------------------------------------------
    
	private void loadRegistration()
	{
        // These four lines sit outside the try below, so an exception from them is not routed to
        // the exit path; it propagates to the caller instead.
        daysModel.setValue( new Integer( settings.getAuthorization().getAutoUpdateDays() ) );
        autoCheckBox.setSelected( settings.getAuthorization().isAutoUpdateOn() );
        lastCheckedValueLabel.setText( settings.getAuthorization().getLastCheckText() );
        // Factory reset is allowed only for unrestricted licenses. Because bindData calls this
        // method after its own enable calls, this line decides the final state of that button.
        factoryResetButton.setEnabled( !settings.getActivation().isRestricted() );

		LicenseManager license = settings.getActivation();

		try
		{
			// An exception anywhere in this block, including a non-numeric expiry value, shows a
			// message and ends the program.
			this.setBackground( settings.getDialogs().getBaseColor() );
			nameField.setText( license.getLicenseString( "Name", "" ) );

            // The checks run in priority order: a deauthorized license wins over a restricted one,
            // which wins over the viewer product flag. Only when none of these holds is the serial
            // shown.
            if ( license.isDeauthorized() )
                serialValueLabel.setText( "Deaurhorized" );
			else if ( license.isRestricted() )
				serialValueLabel.setText( "(Demo)" );
			else if ( license.hasProductFlag( LicenseManager.PRODUCT_DIRECTOR_VIEWER ) )
				serialValueLabel.setText( "n/a" );
			else
				serialValueLabel.setText( license.getFullSerial( false ) + " " );

			versionLabel.setText( "Version: 6.0.9" );

			// The value is parsed as milliseconds since the epoch, held as text; an empty string
			// means no date is shown.
			String installDate = license.getLicenseString( "InstallDate", "" );

			if ( installDate.length() > 0 )
			{
				// A malformed install date is ignored here, unlike the expiry below, and the label
				// keeps its previous text.
				try
				{
					Date asDate = new Date( new Long( installDate ).longValue() );
					installLabel.setText( "Installation: " + asDate.toString() );
				}
				catch ( Exception ignore ) {}
			}

			String expires = license.getLicenseString( "DDate", "" );
			if ( !expires.equals("") )
			{
				// Parsing has no local guard, so a non-numeric value reaches the outer catch and
				// exits the program.
				Timestamp asStamp = new Timestamp( new Long( expires ).longValue() );
				// Timestamp.toString uses the form yyyy-mm-dd hh:mm:ss.fffffffff, so the first ten
				// characters are just the year, month and day.
				String date = asStamp.toString().substring( 0, 10 );
				expiresBox.setText( "Expires: " + date );
				// The box is checked only when an expiry exists. Nothing here unchecks it, so once
				// checked it stays checked across reloads.
				expiresBox.setSelected( true );
			}

			String edition = "Edition: " + license.getProductName();
			editionLabel.setText( edition );

			// Each restriction box mirrors one flag. The pairing of flags to boxes is set by these
			// four calls, not by the order in which the boxes are declared or laid out.
			countLimitBox.setSelected( license.isRestrictedFlag( LicenseManager.RESTRICTION_1 ) );
			performerLimitBox.setSelected( license.isRestrictedFlag( LicenseManager.RESTRICTION_2 ) );
			obscurePrintoutBox.setSelected( license.isRestrictedFlag( LicenseManager.RESTRICTION_0 ) );
			noSaveBox.setSelected( license.isRestrictedFlag( LicenseManager.RESTRICTION_3 ) );

            // The Computer ID is the system fingerprint and the major version string joined by a
            // dot, followed by a trailing space.
            computerIdValueLabel.setText( LicenseKey.getSystemFingerprint() + "." + AppConstants.getMajorVersionString() + " " );
            
			// The single | evaluates both tests. Either a restricted license or one lacking the
			// standard product flag switches the button to purchase wording; when neither holds,
			// the existing text is left as it is.
			if ( license.isRestricted() | !license.hasProductFlag( LicenseManager.PRODUCT_STANDARD_MASK ) )
				upgradeButton.setText( "Instantly Purchase Now!" );

            // The label tracks whether the license is currently deauthorized; the handler itself
            // always calls deauthorize on the service client.
            if ( license.isDeauthorized() )
                deauthorizeButton.setText( "Reauthorize this Computer" );
            else
                deauthorizeButton.setText( "Deauthorize this Computer" );                
		}
		catch( Exception error )
		{
			// Any failure while reading the license is reported with this message, and the program
			// exits at once instead of returning.
			JOptionPane.showMessageDialog( owner, "Unauthorized change in registration information." );
			System.exit(0);
		}

	}

	//-----------------------------------------------------------------------

	private void onInfoClicked( MouseEvent e )
	{
		LicenseManager license = settings.getActivation();

		// All three conditions are needed: a double click, the Alt key held down, and a license
		// using the full encryptor. Any other click does nothing.
		if ( e.getClickCount() == 2 && e.isAltDown() && license.getEncryptorType() == LicenseManager.ENCRYPTOR_FULL )
		{
			ActivationDialog license2Panel = new ActivationDialog( owner, settings );
			license2Panel.showActivationStatus();
		}
	}

	//-----------------------------------------------------------------------

	private void onUpgradeClicked( ActionEvent e )
	{
		LicenseManager myLicense = settings.getActivation();
		
		// This is the same test as in loadRegistration, so the dialog matches the button's
		// wording: new purchase for restricted or non-standard licenses, upgrade otherwise.
		if( myLicense.isRestricted() | !myLicense.hasProductFlag( LicenseManager.PRODUCT_STANDARD_MASK ) )
		{
			CatalogDialog.showNewPurchase( owner, settings );
		}
		else
			CatalogDialog.showUpgrade( owner, settings );

		// Reloads after the catalog call returns, so a changed license shows at once.
		loadRegistration();
	}

	//-----------------------------------------------------------------------

    private void onDeauthorize( ActionEvent e )
    {
        // Reachable only when bindData received a non-null service client, since the button is
        // disabled otherwise.
        serviceClient.deauthorize();
        loadRegistration();
    }

	//-----------------------------------------------------------------------

    private void onFactoryReset( ActionEvent e )
    {
        // Uses the stored update checker; unlike the other handlers, the panel is not reloaded
        // afterwards.
        FactoryResetDialog dialog = new FactoryResetDialog( settings, updateChecker );
        dialog.setVisible( true );
    }

    //-----------------------------------------------------------------------

    private void onCheckUpdates( ActionEvent e )
    {
        // The reload picks up the new last-checked text and any other change made by the service
        // call.
        serviceClient.checkForUpdates();
        loadRegistration();        
    }

	//-----------------------------------------------------------------------
    
	public void bindData( Frame parent, DrillMenuBar serviceClient, ProgramStarter settings, DrillDocument updateChecker )
	{
		this.settings = settings;
		this.owner = parent;
		this.serviceClient = serviceClient;
        this.updateChecker = updateChecker;
        // These enable states depend only on whether a service client was supplied.
        // loadRegistration, called below, then resets the factory reset button according to the
        // license restriction.
        this.deauthorizeButton.setEnabled( serviceClient != null );
        this.factoryResetButton.setEnabled( serviceClient != null );
        this.checkUpdatesButton.setEnabled( serviceClient != null );

        // Must come after the fields are assigned, because it reads settings and owner.
        loadRegistration();
	}

	//-----------------------------------------------------------------------

    public void saveSettings()
    {
        // Copies the spinner's number, kept within 1 to 365 by the model's bounds, and the check
        // box state into the authorization settings.
        settings.getAuthorization().setAutoUpdateDays( daysModel.getNumber().intValue() );
        settings.getAuthorization().setAutoUpdateOn( autoCheckBox.isSelected() );
    }
    
	//-----------------------------------------------------------------------
	//---- EOF

}
