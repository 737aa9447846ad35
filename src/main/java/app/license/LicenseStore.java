/*
 * Manages a license folder under the application base path whose name is a signed key of the form
 * {product-id-signature}. The constructor locates the first valid folder and lists its .lic files,
 * and createFolder makes a new folder with a freshly generated key. Licenses are IniFile documents
 * stored as <timestamp>.lic, e.g. 42.lic.
 */
package app.license;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class LicenseStore
{
	private String secret;
	private String productId;
	private String folder = null;

	private Vector licenses = new Vector();
	public static String licenseExtension = ".lic";


	class LicenseEntry
	{
		String path;
		public LicenseEntry( String path )
		{ this.path = path; }
	}

	
	public LicenseStore( String secret, String productId )
	{
		this.secret = secret;
		this.productId = productId;
		folder = findLicenseFolder();
		loadLicenses();
	}

	// keys have the form {part-part-part}
	private String[] parseKey( String key )
	{
		if( !key.startsWith( "{" )) 
			return null; 
		if( !key.endsWith( "}" )) 
			return null;
		// The inner text is split on every hyphen, so exactly two hyphens are required; {A-B-C}
		// yields A, B and C, while {A-B} or {A-B-C-D} return null.
		String[] parts = key.substring( 1, key.length() - 1 ).split( "-" );
		if( parts.length != 3 ) 
			return null;
		return parts;
	}
	
	private boolean isValidKey( String key )
	{
		String[] parts = parseKey( key );
		if( parts == null )
			return false;
		// The rebuilt key matches only when the signature computed from the middle part equals a
		// hyphen followed by the third part, ignoring case.
		String signature = CodeGenerator.signatureBody( parts[1], "", secret );
		
		StringBuffer b = new StringBuffer();
		b.append( '{' ); 	b.append( parts[0] );
		b.append('-' ); 	b.append( parts[1] );
		b.append( signature );
		b.append( '}' ); 
				
		String newKey = b.toString();
		return newKey.equalsIgnoreCase( key );
	}

	private String generateKey()
	{
		String id = Long.toHexString( System.currentTimeMillis() ).toUpperCase();
		StringBuffer b = new StringBuffer();
		String signature = CodeGenerator.signatureBody( id, "", secret );

		b.append( "{" ); 	b.append( productId );
		b.append( '-' ); 	b.append( id );
		b.append( signature );
		b.append( "}" );
		return b.toString();
	}

	private String findLicenseFolder()
	{
		String path = FileUtil.getBasePath();
		String[] names = FileUtil.listFiles( path );
		// Entries are tested by name in listing order and the first valid key wins; null means no
		// license folder exists yet.
		for( int i = 0; i < names.length; i++ )
		{
			if( isValidKey( names[ i ] ))
				return FileUtil.getBasePath() + names[ i ] + '/';
		}
		return null;
	}

	private String licenseFileName( long timestamp )
	{ return timestamp + licenseExtension; }
	
	private String licensePath( long timestamp )
	{ return folder + licenseFileName( timestamp ); }

	/**
	 * Records the full path of each .lic file in the folder; nothing is recorded while the folder
	 * is unknown.
	 */
	private void loadLicenses()
	{
		if( folder == null )
			return;

		String[] names = FileUtil.listFiles( folder );
		for( int i = 0; i < names.length; i++ )
		{
			if( FileUtil.hasExtension( names[i], licenseExtension ))
				licenses.add( new LicenseEntry( folder + names[i] ));
		}
	}

	public boolean isAvailable()
	{ 
		if( folder != null )
			return true;
		return false;
	}
	
	/**
	 * Success needs mkdirs to create the directory, so an existing directory of that name gives
	 * false, and the folder must exist afterwards.
	 */
	public boolean createFolder()
	{
		String key = generateKey();
		String folderName = FileUtil.getBasePath() + key;
		File dir = new File( folderName );
		if( dir.mkdirs() )
		{
			folder = folderName + '/';
			return FileUtil.exists( folder );
		}
		return false;
	}

	public String getFolder()
	{ return folder; }

	public boolean canWriteFolder()
	{
		File file = null;
		
		try
		{
			// Probes writability by creating and deleting a temporary file in the folder; an
			// IOException counts as not writable.
			file = File.createTempFile( "write.test", "tmp", new File( folder ));
		}
		catch( IOException e )
		{
			return false;
		}
		
		if( file.exists() )
		{
			file.delete();
			return true;
		}
		return false;
	}

	public boolean hasLicense( long timestamp )
	{
		if( getLicense( timestamp ) != null )
			return true;
		return false;
	}
	
	public IniFile getLicense( long timestamp )
	{
		if( !isAvailable() )
			return null;

		String path = licensePath( timestamp );
		
		if( !FileUtil.exists( path ))
			return null;

		return new IniFile( path );
	}

	public boolean saveLicense( IniFile file, long timestamp )
	{
		if( !isAvailable() )
			return false;

		String path = licensePath( timestamp );
		// Refuses to overwrite an existing license for the same timestamp.
		if( FileUtil.exists( path ))
			return false;
		
		try
		{
			file.save( path );
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public boolean moveLicense( long oldTimestamp, long newTimestamp )
	{
		if( !isAvailable() )
			return false;

		String oldPath = licensePath( oldTimestamp );
		
		if( !FileUtil.exists( oldPath ))
			return false;
		
		// Writes a copy of the old license under the new timestamp; success is judged by the new
		// file existing afterwards.
		IniFile file = new IniFile( oldPath );
		String newPath = licensePath( newTimestamp );
		
		try
		{
			file.save( newPath );
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return FileUtil.exists( newPath );
	}

	public boolean deleteLicense( long timestamp )
	{
		String path = licensePath( timestamp );
		
		if( !FileUtil.exists( path ))
			return false;

		FileUtil.deleteFile( path );
		return !FileUtil.exists( path );
	}
}
