/*
 * Extracts zip archives into a destination and builds flat zip archives from files, reporting
 * progress to registered ZipListener objects. unzip can run directly or on a background thread
 * through start and run, which store the source and destination paths in fields first. Each
 * listener event is wrapped in a PrintRequest and delivered by a one-shot Swing Timer, so
 * listeners are called on the event dispatch thread. entriesDone and totalEntries carry progress
 * from unzip to notifyFileDone.
 */
package app.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Timer;

public class Zipper implements Runnable
{
	public static String zipExtension = ".zip";

	private static final int bufferSize = 2048;
	/**
	 * When set, zipFiles skips every file whose name starts with this prefix.
	 */
	private String filter = null;
        	
	private boolean endsWithSeparator( String path )
	{ return path.endsWith( "/" ) | path.endsWith( File.separator ); }
	
    public void setFilter( String filter )
    { this.filter = filter; }
    
    /**
     * Returns the names of extracted entries in archive order after notifying listeners of the
     * start, of each entry and of the full list. Any failure is rethrown once the streams and
     * archive are closed.
     */
    public String[] unzip( String source, String destination )
	    throws Exception
	{
		sourcePath = source;
		destPath = destination;
		shouldRun = true;
		entriesDone = 0;

		notifyStart();

        Vector files = new Vector();
        BufferedOutputStream buffout = null;
		BufferedInputStream buffin = null;
		Exception e = null;
        destination =
				FileUtil.stripExtension( destination, zipExtension );
		ZipFile zipfile = null;

		try
		{
			zipfile = new ZipFile( source );
			totalEntries = zipfile.size();
			Enumeration entries = zipfile.entries();

			while( entries.hasMoreElements() )
			{
				entriesDone++;

				ZipEntry entry = (ZipEntry)entries.nextElement();
				buffin = new BufferedInputStream( zipfile.
						getInputStream( entry ));

				byte data[] = new byte[ bufferSize ];

				String newFile = destination;
				// If destination is /out/data and that is a directory, entry a.txt goes to
				// /out/data/a.txt; otherwise it goes beside it, to /out/a.txt.
				if (FileUtil.isDirectory(newFile))
				{
					newFile = newFile + File.separator+ entry.getName();
				}else{
					newFile = FileUtil.getParentPath( newFile ) + File.separator+ entry.getName();
				}

				// Canonical paths resolve "..", so an entry such as ../x that lands outside the
				// base folder aborts extraction with an exception.
				String base = new File( FileUtil.isDirectory( destination ) ? destination : FileUtil.getParentPath( destination )).getCanonicalPath();
				String target = new File( newFile ).getCanonicalPath();
				if( !target.equals( base ) && !target.startsWith( base + File.separator ))
					throw new Exception( "Entry outside destination: " + entry.getName() );

                // Any existing file at the target is removed before writing.
                FileUtil.deleteFile(  newFile );

				File file = null;

				// A name ending in a separator is a directory entry and is only created; other
				// entries get their parent folders created, are copied in 2048-byte blocks and
				// take the entry's modification time.
				if (!endsWithSeparator(newFile)) {
					new File( newFile ).getParentFile().mkdirs();
					file = new File( newFile );

					FileOutputStream fileout = new FileOutputStream( file );

					buffout = new BufferedOutputStream( fileout,
							bufferSize );
					int count;


					while (( count = buffin.read( data, 0, bufferSize )) != -1 )
						buffout.write( data, 0, count );

					buffout.flush();
					buffout.close();
					file.setLastModified( entry.getTime() );
				}
				else{
					//directory
					file = new File(newFile);
					file.mkdirs();
				}

				buffin.close();
				// Cleared after closing so the finally block does not close them again.
				buffin = null;
				buffout = null;

				files.addElement( entry.getName() );
				notifyFileDone( file );
			}
		}
		catch( Exception ex )
		{
			e = ex;
		}
		finally
		{
			try
			{
				if( zipfile != null )
					zipfile.close();

				if( buffout != null )
					buffout.close();

				if( buffin != null )
					buffin.close();
			}
			catch( Exception ex )
			{
			}

			// The caught exception is kept until the archive and streams are closed, then
			// rethrown; errors while closing are ignored.
			if( e != null )
				throw e;
		}

		String[] expanded = new String[ files.size() ];
    

		for( int i = 0; i < expanded.length; i++ )
			expanded[ i ] = (String)files.elementAt( i );

		notifyFiles( expanded );
		return expanded;
    }

    
	public void zip( Vector newFiles, String zipPath )
	    throws Exception
	{
		String[] paths = new String[ newFiles.size() ];
		
		for( int i = 0; i < paths.length; i++ )
			paths[ i ] = (String)newFiles.elementAt( i );
		
		zipFiles( paths , zipPath );
	}
	

    /**
     * A directory contributes only its direct listing, each name joined to the directory path; a
     * plain file is zipped alone.
     */
    public void zipPath( String path, String zipPath )
	    throws Exception
	{
        String[] paths = { path };
        if( FileUtil.isDirectory( path ))
        {
            paths = FileUtil.listFiles( path );
            for( int i = 0; i < paths.length; i++ )
                paths[ i ] = path + File.separator + paths[ i ];
        }

        zipFiles( paths, zipPath   );
	}


    public void zipFiles( String[] paths, String zipPath )
        throws Exception
    {
		Exception e = null;
		// The zip extension is added if needed, and any existing archive at that path is deleted
		// before writing.
		zipPath = FileUtil.addExtension( zipPath, zipExtension );
        ZipOutputStream zout = null;
        FileOutputStream stream = null;
		BufferedOutputStream newbuffout = null;
		BufferedInputStream buffin = null;
        FileUtil.deleteFile( zipPath );
        stream = new FileOutputStream( zipPath );
		zout = new ZipOutputStream( new BufferedOutputStream( stream ));

		for( int i = 0; i < paths.length; i++ )
		{
			try
			{
				String path = paths[ i ];
                boolean excluded = false;
				buffin = null;
                if(( filter != null ))
                    excluded = FileUtil.getFileName( path ).startsWith( filter  );

				if( !excluded )
				{
					// Entries are named by file name only, so files from different folders end up
					// on one flat level.
					String name = FileUtil.getFileName( path );

					File ftemp = new File( path );
					FileInputStream fout = new FileInputStream( ftemp );
					buffin = new BufferedInputStream( fout,
							bufferSize );
					ZipEntry entry = new ZipEntry( name );
					entry.setTime(ftemp.lastModified());
					zout.putNextEntry( entry );
					byte[] data = new byte[ bufferSize ];
					int count;

					while(( count = buffin.read( data, 0, bufferSize )) != -1 )
						zout.write( data, 0, count );
				}
			}
			catch( Exception ex )
			{
				e = ex;
			}
			finally
			{
				try
				{
					if ( buffin != null )
						buffin.close();
				}
				catch ( Exception ex2 )
				{}

				// The first failing file stops the whole archive: the stream is closed and the
				// exception rethrown, leaving the partly written zip on disk.
				if( e != null )
				{
					try
					{
						zout.close();
					}
					catch ( Exception ex3 )
					{}
					throw e;
				}
			}
		}

        if( zout != null )
        	zout.close();
    }



    /**
     * Set from the archive size by unzip; -1 before any unzip has opened an archive.
     */
    private int totalEntries = -1;
  	private int entriesDone = 0;

  	public void addListener( ZipListener listener )
	{ listeners.add( listener ); }

	public void removeListener( ZipListener listener )
	{ listeners.remove( listener ); }

	private Vector listeners = new Vector();


	public void notifyStart()
	{
		final PrintRequest request = PrintRequest.createAll( this );

		// Every notify method uses this pattern: a 1 ms non-repeating Timer walks the listener
		// Vector on the event dispatch thread.
		Timer timer = new Timer( 1, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				for( int i = 0; i < listeners.size(); i++ )
					((ZipListener)listeners.elementAt( i )).
							statusChanged(request );
			}
		} );

		timer.setRepeats( false );
		timer.start();
    }


	public void notifyFiles( final String[] files )
	{
		final PrintRequest request =
 				PrintRequest.createItems(this, files);

		Timer timer = new Timer( 1, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				for( int i = 0; i < listeners.size(); i++ )
					((ZipListener)listeners.elementAt( i )).
							statusChanged(request );
			}
		} );

		timer.setRepeats( false );
		timer.start();
	}

	public void notifyEntryError( String path )
	{
		final PrintRequest request = PrintRequest.createText( this, path );

		Timer timer = new Timer( 1, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				for( int i = 0; i < listeners.size(); i++ )
					((ZipListener)listeners.elementAt( i )).
							entryFailed(request );
			}
		} );

		timer.setRepeats( false );
		timer.start();
	}

	public void notifyFileDone( File file)
	{
		final PrintRequest request =
				PrintRequest.createRange(this, file, entriesDone, totalEntries);

		Timer timer = new Timer( 1, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				for( int i = 0; i < listeners.size(); i++ )
					((ZipListener)listeners.elementAt( i )).
							entryProcessed(request );
			}
		} );

		timer.setRepeats( false );
		timer.start();
	}

	/**
	 * Runs unzip with the stored paths; a failure is reported through entryFailed with the source
	 * path, and worker is cleared at the end.
	 */
	public void run()
	{
		if( shouldRun )
		{
			try
			{
				unzip( sourcePath, destPath );
			}
			catch( Exception e )
			{
				notifyEntryError( sourcePath );
			}
		}
		worker = null;
	}

	public void start( String source, String dest )
	{
		shouldRun = true;
		sourcePath = source;
		destPath = dest;

		worker = new Thread( this );
        worker.setName( "Zipper" );
		worker.start();
	}

	private String sourcePath;
	private String destPath;
	private boolean shouldRun = true;
	private Thread worker = null;


	public String getSourcePath()
	{ return sourcePath; }
}
