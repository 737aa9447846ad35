package app.layout;

import app.license.FileUtil;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

public
class PropList
extends Vector
{
    // view ---------------------------------------------------------

    //   Maintain a list of all props contained in the current layout.
    // The list also serves as a map between prop name, prop index,
    // and prop image.

    //   The loaded field indicates if the file name is defined and
    // the prop is used in the layout. This determines whether or not
    // the prop is saved and what index it uses.

    public
    PropList( DrillDocument doc )
    {
	owner = doc;
    }

    public
    PropList( DrillDocument doc, DataInputStream in )
    throws IOException
    {
	this( doc );
	read( in );
    }

    // read and write props

	void
    read( DataInputStream in )
        throws IOException
    {
	int        count;
	int        i;
	Prop       prop;

	// read in the header (the size is skipped)

	in.readInt();
	// The stream must already be past the four tag bytes that write emits. Only the size int and
	// the count are consumed here.
	count = in.readShort();

	// read in props

	for (i=0; i<count; i++ ) {
	    prop = new Prop( in );
	    addElement( prop );
	}
    }

	void
    write( DataOutputStream out )
	throws IOException
    {
	int        i;
	Prop       prop;
	String     tag;
	int        size;
	int        count;
	
	// Must run before dataSize and the prop loop. Both getIndex (through dataSize) and save read
	// the loaded flag, so props that no element references are written as empty names and sized to
	// match.
	markReferencedProps();

	// write out the header

	tag = new String( "PLST" );
	out.writeBytes( tag );
	size  = dataSize();
	out.writeInt( size );
	count = size();
	// The count is stored as a short, so it round-trips only up to 32767 props.
	out.writeShort( ( new Integer( count ) ).shortValue() );

	// write out props

	for ( i=0; i<count; i++ ) {
	    prop = getProp( i );
	    prop.save( out );
	}
    }


    // view ---------------------------------------------------------

    //   Contained props can be fetched or cleared.

    private
	int
    dataSize()
    {
	Prop  prop;
	int   i;
	int   result;
	
	result = 2;   // count
	
	// sum up props

	for ( i=0; i<size(); i++ ) {
	    prop    = getProp( i );
	    // getIndex gives the stored size of each name, so the total is the count short plus every
	    // name as save writes it. The tag and the size int itself are not included.
	    result += prop.getIndex();
	}
	
	return result;
    }

	private
	Prop
    getProp( int i )
    {
	boolean result;

	result  = ( i < 0          )
                | ( i >= size()    );
	if ( result ) return null;

	return (Prop)elementAt( i );
    }

	private
	short
    findFreeSlot()
    {
	Prop  prop;
	short i;
	short result;

	// look for an empty slot

	for ( i=0; i<size(); i++ ) {
	    prop = getProp( i );
	    if ( prop.loaded == false ) {
		return i;
	    }
	}

	// if none, return index at end

	result = ( new Integer( size() ) ).shortValue();
	return result;
    }

	private
	short
    findProp( String name )
    {
	short i;
	Prop  prop;

	for ( i=0; i<size(); i++ ) {
	    prop = getProp( i );
	    if ( prop.matchesName( name ) ) {
		return i;
	    }
	}

	return -1;
    }

	private
	void
    markReferencedProps()
    {
	// find out which props are used in the layout

	clearUsed();
	for ( int i=0; i< owner.getPageCount(); i++ ) {
	    
	    // find the elements of a page
	    
	    PropertyVector list = owner.getPageList( i ).getProperties();
	    if ( list != null ) {
		
		// find props associated with connector & callout elements
		
		for ( int j=0; j<list.size(); j++ ) {

		    Element  elem = list.getProperty( j );
		    if ( ( elem.getType() == 4 ) ) {
			// Type 4 elements are cast to Connector and type 8 to Callout. Their propIndex values
			// decide which slots keep their names on save.
			markUsed( ((Connector)elem).propIndex );
		    }
		    if ( ( elem.getType() == 8 ) ) {
			markUsed( ((Callout)elem).propIndex );
		    }
		}
	    }
	}
    }

    // view ---------------------------------------------------------

	public
	void
    clear()
    {
	// Images are flushed before the props are dropped.
	releaseImages();
	removeAllElements();
    }

	public
	void
    releaseImages()
    {
	for ( int i=0; i<size(); i++ ) {
	    getProp( i ).unload();
	}
    }

    // view ---------------------------------------------------------

    //   In the first pass, determine which elements are used.
    // In the second, load them.

	public
	void
    clearUsed()
    {
	for ( int i=0; i<size(); i++ ) {
	    getProp( i ).loaded = false;
	}
    }

	public
	void
    markUsed( int i )
    {
	// validate index

	if ( ( i < 0          )
           | ( i >= size()    ) ) {
	    // Out-of-range indices are ignored, so an element holding a stale propIndex marks nothing.
	    return;
	}

	// set its load status to true

	getProp( i ).loaded = true;
    }

	public
	short
    addProp( String name, Frame frame )
    {
	short index;

	// see if prop is already here,
	// else find a place to put it 

	index = findProp( name );
	if ( index == -1 ) {
	    // An unloaded slot is reused before the list grows, so the indices held by loaded props
	    // never shift.
	    index = findFreeSlot();

	    if ( index == size() ) {
		addElement( new Prop( name, frame ) );
	    }
	    else {
		setElementAt( new Prop( name, frame ), index );
	    }
	}

	return index;
    }

	public
	Image
    getImage( int i )
    {
	Prop  prop;

	prop = getProp( i );
	if ( prop == null ) return null;
	return prop.image;
    }

	private
	String
    chooseFile( Frame frame, String query )
    {
        FileDialog         maker;
	ImageFileFilter    filter;

	// prompt user for prop file
	
	maker = new FileDialog
	    ( frame, "Find file for: " + query, FileDialog.LOAD );
	filter = new ImageFileFilter();
	maker.setFilenameFilter( filter );
	maker.setDirectory( owner.getSettings().getString( "Props" ) );
	maker.setVisible( true );
	
	// reject files that are not image files

	String filename = maker.getFile();
	// null means the dialog was cancelled.
	if ( filename == null )
	    return null;
	// The suffix is checked again on the returned name. accept ignores dir, so null is passed.
	if ( !filter.accept( null, filename ) ) {
	    JOptionPane.showMessageDialog
		( frame, filter.getErrorMessage() );
	    return null;
	}
	
	// return full path name
	filename = maker.getDirectory() + filename;
	if ( !FileUtil.exists( filename ) )
	    return null;
	return filename;
    }

	public
	void
    loadImages( String path, Frame frame )
    {
	Prop    prop;
	PageTab tabby;
	boolean skip;
	int     i;
	String  query;

	// size 0 indicates there's no more processing to do

	if ( size() == 0 ) {
            return;
	}

	// check each prop

	query = null;
	skip  = false;
	tabby = null;
	for ( i=0; i< size(); i++ ) {
	    prop = getProp( i );
	    if ( prop.loaded ) {
		if ( prop.image == null ) {
		    if ( !prop.tryLoad( path, query, frame ) ) {
			// Once skip is chosen, the remaining missing props in this pass are not prompted for.
			if ( skip == false ) {
                            boolean done;

                            // prompt user for image file

			    if ( tabby == null ) {
				// One dialog is created on first need and reused for every prompt in the pass.
				tabby = new PageTab( frame );
			    }
                            tabby.setFileName( prop.fileName );
			    tabby.setVisible( true );
                            skip = ( tabby.getChoice() == PageTab.SKIP );

                            // if user provides image file, load in image

                            if ( tabby.getChoice() == PageTab.BROWSE ) {
                                String chosen = chooseFile( frame,
						  prop.fileName );
                                done = ( chosen != null )
                                    && prop.loadFrom
                                    ( chosen,
                                      frame );
                                if ( done ) {
                                    // Remembered so that tryLoad for later props also searches the
                                    // directory just browsed to. The document is marked modified
                                    // because the prop's file name changed.
                                    query = prop.fileName;
				    owner.modified = true;
                                }
                            }
                        }
		    }
		}
	    }
        }
	// update the document's layout
	owner.updateLayout( -1 );
    }

    // return list of used prop names

        public
        String[]
    getUsedNames()
    {
        Prop     prop;
        Vector   propVec;
	String[] names;
        
        propVec = new Vector();
    	for ( int i=0; i<size(); i++ ) {
	    prop = getProp( i );
	    // Unloaded props are left out even if they still hold a file name.
	    if ( prop.loaded
                 & ( prop.fileName != null ) ) {
		propVec.add( prop.fileName );
	    }
	}

	names = new String[ propVec.size() ];
	propVec.copyInto( names );
	return names;
    }
    
    // private ------------------------------------------------------

    // contained classes

    class Prop {

        // view -----------------------------------------------------
        
        //   Provides an association between a file name
        // and a bitmap.

        // export

        boolean     loaded;
        String      fileName;
        Image       image;

        // has a bitmap

        Prop()
        {
            loaded   = false;
            fileName = null;
            image    = null;
        }

        Prop( String name, Frame frame )
        {
            // load in a named bitmap
            
           loadFrom( name, frame );
           // Marked loaded even when the image failed to load, since the name is what gets saved.
           loaded = true;
       }

       // === 

       Prop( DataInputStream in )
           throws IOException
       {
           // read in prop name from file

           fileName = owner.readString( in );
	    // A null or empty stored name yields an unloaded placeholder that keeps its slot, so later
	    // indices still line up with element propIndex values.
	    if ( fileName == null ) {
		loaded = false;
	    }
	    else {
		if ( fileName.length() == 0 ) {
		    loaded = false;
		}
		else {
		    loaded = true;
		}
	    }
       }

       /**
        * Unloaded props are written with a null name so they read back as unloaded placeholders.
        */
       void
	   save( DataOutputStream out )
	   throws IOException
       {
	   // write prop name to file

	   if ( !loaded ) owner.writeString( out, null );
	   else           owner.writeString( out, fileName );
       }

       /**
        * Must mirror save, using null for unloaded props, so that dataSize matches the bytes
        * actually written.
        */
       int
	   getIndex()
       {
	   if ( loaded ) return owner.getStringSize( fileName );
	   else          return owner.getStringSize( null );
       }

       boolean
       matchesName( String name )
       {
	   if ( loaded == false ) return false;

	   return name.equalsIgnoreCase( fileName );
       }

       void
       unload()
       {
	   // release the image

	   if ( image != null ) {
	       image.flush();
	   }

           image    = null;
           loaded   = false;
       }

       boolean
       load( Frame frame )
       {
	   MediaTracker tracker;
	   boolean      success;
	   
           // attempt to load up the image

           if ( fileName == null ) {
               // A null name fails without touching the current image.
               return false;
           }

	   // flush any previous image
	   if ( image != null ) {
	       image.flush();
	   }
           image = null;

	   // Blocks until the image has finished loading or failed. An interrupt or any other
	   // exception counts as failure.
	   tracker = new MediaTracker( frame );
           image   = frame.getToolkit().createImage( fileName );
	   tracker.addImage( image, 0 );

	   success = true;
	   try {
	       tracker.waitForID( 0 );
	       if ( tracker.isErrorID( 0 ) ) {
		   success = false;
	       }
	   }
	   catch ( Exception e ) {
	       success = false;
	   }
	   // Removed so the tracker no longer lists the image after this call.
	   tracker.removeImage( image );

	   if ( !success ) {
	       image.flush();
	       image = null;
	   }

           if ( image != null ) return true;
           else                 return false;
       }

       boolean
       loadFrom( String name, Frame frame )
       {
           fileName = name;
           return load( frame );
       }

       boolean
       tryLoad( String path, String querier, Frame frame )
       {
	   String name;
	   String baseName;

	   name = fileName;
	   baseName = FileUtil.getFileName( name );

           // look first in the specified prop search path

	   path = FileUtil.getParentPath(path);
	   String file = FileUtil.joinPath(path, baseName);
           // Each loadFrom overwrites fileName with the candidate path, so on success the prop
           // keeps the path that worked. If every search fails, the original name is restored
           // below.
           if ( loadFrom( file, frame ) ) {
            return true;
           }

           // second in the name + path

           if ( loadFrom( name, frame ) ) {
            return true;
           }

           // third in the global prop directory

	   if ( loadFrom
		(owner.getSettings().getStringWithSuffix("Props", baseName), frame
		 ) ) {
	       return true;
           }

	   // fourth in the directory of a previously loaded prop
	   
	   if ( querier != null ) {
	       if (loadFrom
		   ( FileUtil.joinPath
		     (FileUtil.getParentPath(querier),
		      baseName) ,
		     frame)) {
		   return true;
	       }
	   }

           //  poor prop, I guess it can't be found

           fileName = name;
           return false;
       }
	  
    } // Prop

    class ImageFileFilter implements FilenameFilter {

	public
	boolean accept( File dir, String name )
	{
            boolean result;

            // determine whether or not a file can be set as the
            // name of the loaded image

            if ( name == null ) return false;

            // The suffix test is case-insensitive, and only .jpg, .gif and .png pass.
            result = false;

            // file should end in a standard image suffix

            if ( name.toLowerCase().endsWith( ".jpg" ) ) {
                result = true;
            }

            if ( name.toLowerCase().endsWith( ".gif" ) ) {
                result = true;
            }

            if ( name.toLowerCase().endsWith( ".png" ) ) {
                result = true;
            }

            return result;
	}

        public
        String getErrorMessage()
        {
            return
                "The file must be a prop image file with a suffix of " +
                "'jpg', 'gif' or 'png'.";
        }
    } // ImageFileFilter

    // private ------------------------------------------------------

	private
	DrillDocument owner;
} // PropList
