package py3d.prefs;

import app.license.IniFile;

import java.util.Vector;

/**
 * The program's settings file. Listeners hear of each change as a StatusEvent whose name is the
 * section, whose alias is the key and whose message is the new value.
 */
public class IniSettings extends IniFile
{
	private Vector listeners = new Vector();

	public IniSettings( String path )
	{
		super( path );
	}

	public void addStateListener( StateListener listener )
		{ listeners.addElement( listener ); }

	public void fireValueChanged( String section, String key, String value )
		{ fire( new StatusEvent( this, section, key, value ) ); }

	/** Tells the listeners that any setting may have changed. */
	public void fireSettingsChanged()
		{ fire( new StatusEvent( this ) ); }

	/** False when the settings were written by a newer major version than this program's. */
	public boolean isMajorVersionSix()
		{ return getInt( "Version", "AppMajor", 0 ) <= Integer.parseInt( AppConstants.getMajorVersionString() ); }

	/** Records this program's major version in the settings. */
	public void writeVersionSettings()
		{ setValue( "Version", "AppMajor", AppConstants.getMajorVersionString() ); }

	/** The stored AppVer as "NN.NN.NN", e.g. "4.1" gives "04.01.00". */
	public String getPaddedVersion()
	{
		String[] parts = getString( "Version", "AppVer", "0.0.0" ).split( "\\." );
		StringBuffer padded = new StringBuffer();
		for( int i = 0; i < 3; i++ )
		{
			String part = ( i < parts.length ) ? parts[ i ].trim() : "0";
			if( part.length() < 2 )
				padded.append( '0' );
			padded.append( part );
			if( i < 2 )
				padded.append( '.' );
		}
		return padded.toString();
	}

	/** True when this copy is bound to a machine and not deauthorized. */
	public boolean isAuthorized()
	{
		return getString( "Licensing", "ComputerID", "" ).length() > 0
			&& !getBoolean( "Licensing", "Deauthorized", false );
	}

	private void fire( StatusEvent event )
	{
		Vector copy = (Vector)listeners.clone();
		for( int i = 0; i < copy.size(); i++ )
			((StateListener)copy.elementAt( i )).onEvent( event );
	}
}
