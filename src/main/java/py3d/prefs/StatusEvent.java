/*
 * Event object whose source is an IniSettings, carrying an optional name, alias and message set by
 * whichever constructor is used. getTarget casts the source back to IniSettings. matchesName and
 * matchesAlias compare ignoring case and return false when the stored value is null;
 * String.equalsIgnoreCase also returns false for a null argument.
 */
package py3d.prefs;

import java.util.EventObject;

public class StatusEvent extends EventObject
{
	/**
	 * Fields not set by the chosen constructor stay null, so getMessage can return null.
	 */
	private String	name = null;
	private String	alias = null;
	private String	message = null;

	//-----------------------------------------------------------------------

	public StatusEvent( IniSettings source )
		{ super( source ); }

	//-----------------------------------------------------------------------

	public StatusEvent( IniSettings source, String name )
	{
		super( source );
		this.name = name;
	}

	//-----------------------------------------------------------------------

	public StatusEvent( IniSettings source, String name, String alias, String message )
	{
		super( source );
		this.name = name;
		this.alias = alias;
		this.message = message;
	}

	//-----------------------------------------------------------------------

	public IniSettings getTarget()
		{ return (IniSettings)getSource(); }

	//-----------------------------------------------------------------------

	public boolean matchesName( String name )
		{ return this.name == null ? false : this.name.equalsIgnoreCase( name ); }

	//-----------------------------------------------------------------------

	public boolean matchesAlias( String theAlias )
		{ return alias == null ? false : alias.equalsIgnoreCase( theAlias ); }

	//-----------------------------------------------------------------------

	public String getMessage()
		{ return message; }

	//-----------------------------------------------------------------------
	//---- EOF

}
