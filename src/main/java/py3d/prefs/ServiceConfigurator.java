/*
 * Acts on a loaded IniFile in one of two ways. If the System section marks the program disabled,
 * it shows a note and shuts the program down; otherwise it passes FTP and CC user and password
 * values to an AppSettings object. The constructor stores its fields and then calls start on the
 * MasterSwitchResolver base, and onSettingsReady is the override that performs both steps.
 */
package py3d.prefs;

import app.license.IniFile;
import app.settings.AppSettings;
import app.settings.MasterSwitchResolver;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class ServiceConfigurator extends MasterSwitchResolver
{

	//-----------------------------------------------------------------------

	private Frame parent;
	private AppSettings settingsApplier; 

	//-----------------------------------------------------------------------

	public ServiceConfigurator( Frame parent, IniFile settings )
	{
		super( settings );

		// Both fields are assigned before start() so they are already set if onSettingsReady is
		// invoked during that call.
		this.parent = parent;
		this.settingsApplier = new AppSettings( settings );

		this.start();
	}

	//-----------------------------------------------------------------------

	@Override
	public void onSettingsReady( IniFile settings )
	{
		// Order matters: checkSystemEnabled exits the process when the Enabled key is false (a
		// missing key counts as true), so applyServiceSettings never runs in that case.
		checkSystemEnabled( settings );
		applyServiceSettings( settings );
	}

	//-----------------------------------------------------------------------

	private void checkSystemEnabled( IniFile settings )
	{
		//---- Check System.Enabled

		if( settings.getBoolean( "System", "Enabled", true ) )
			return;

		//---- Display note if disabled

		JOptionPane.showMessageDialog( parent, 
			settings.getString( "Text", "SystemDisabledNote", "" ), 
			"System Offline...", JOptionPane.INFORMATION_MESSAGE 
			);

		//---- Now terminate app entirely

		System.exit(0);
	}

	//-----------------------------------------------------------------------

	private void applyServiceSettings( IniFile settings )
	{
		// A missing key yields null, which is passed straight to the setter, as are the other
		// three values.
		settingsApplier.setFtpMasterPassword( settings.getString( "FTP", "Pwd", null ) );
		settingsApplier.setFtpMasterUser( settings.getString( "FTP", "Usr", null ) );
		settingsApplier.setCcMasterPassword( settings.getString( "CC", "Pwd", null ) );
		settingsApplier.setCcMasterUser( settings.getString( "CC", "Usr", null ) );
	}

	//-----------------------------------------------------------------------
	//---- EOF

}
