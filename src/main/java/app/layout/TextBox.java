package app.layout;

import app.license.FileUtil;
import app.license.IniFile;
import app.drill.board.BoardImage;
import game.field.Point2F;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.Vector;

public
class TextBox

    extends Element
{
    public static final int TYPE = 2;
    
    //-------------------------------------------------------------------
    // Exports:
    // TextBox
    //   corners array of 2 Point2F
    //   text String
    //   framed boolean
    //   trans  boolean
    //   serif  boolean
    //   fontSize int
    //-------------------------------------------------------------------

    // public

    public Point2F    corners[]        = new Point2F[2];
    public Point []   screenCorners    = null;
    public boolean    framed           = true;
    public boolean    transparent      = false;
    public boolean    serif            = false;
    public int        fontSize         = 10;
    public String     templateName     = null;

    // private

    String      text   = null;

    //-----------------------------------------------------------
    // Constructors
    // 
    // string, file name, template
    // other TextBox (clone)
    // document the text box belongs to
    // document, drillblock file
    //-----------------------------------------------------------
    
    public
	TextBox()
    {
	type = 2;
    }

    public
	TextBox( DrillDocument doc )
    {
	super( doc );
	type = 2;
    }
    
    public
	TextBox( TextBox e )
    {
	// this() sets only the type, and no document is attached.
	this();

 	id = e.id;
	corners[0]   = new Point2F( e.corners[0] );
	corners[1]   = new Point2F( e.corners[1] );
	text         = e.text;
	framed       = e.framed;
	transparent  = e.transparent;
	serif        = e.serif;
	fontSize     = e.fontSize;
    }

    public
	TextBox( DrillDocument doc, TextBox e )
    {
	this( doc );

	// Unlike TextBox(TextBox), id is not copied from e. Neither copy constructor copies
	// templateName.
	corners[0]   = new Point2F( e.corners[0] );
	corners[1]   = new Point2F( e.corners[1] );
	framed       = e.framed;
	transparent  = e.transparent;
	serif        = e.serif;
	fontSize     = e.fontSize;
        
	text         = e.text;
    }

    public
	TextBox( DrillDocument doc, Point2F p, BoardImage S )
    {
	this( doc );
	setCorner( 0, p, S );
    }

    public
	TextBox( DrillDocument doc, DataInputStream in )
        throws IOException
    {
	this( doc );

	int i;
	int size;

	// read data from file

 	id = in.readShort();
	corners[0]  = new Point2F( in.readFloat(),
	                           in.readFloat() );
	corners[1]  = new Point2F( in.readFloat(),
	                           in.readFloat() );

        framed       = in.readBoolean();
        transparent  = in.readBoolean();
        serif        = in.readBoolean();
        fontSize     = in.readByte();

        size  = in.readShort();
        // The length short counts bytes, one per char.
        StringBuffer s = new StringBuffer( size );
        for ( i=0; i<size; i++ ) {
            s.append( (char)in.readUnsignedByte() );
        }
        text = s.toString();
    }

    public
	TextBox( String filePath ) 
    throws Exception
    {
	int version;

        // load from template
        
        IniFile   file;
        String    section;
        
	file    = new IniFile( filePath );

        // read template from file
        section = "Description";

        version = file.getInt( section, "Version", 0 );
        templateName = file.getString( section, "Name", "Untitled" );

	// A missing Version key reads as 0 and is treated as no template. Versions above 1 are
	// rejected.
	if ( version == 0 ) {
            throw new Exception( "Text box template not found." );
        }

        // check version

	if ( version > 1 ) {
            throw new Exception
                          ( "Text box template version not compatible. " +
                            "(Layout File Name: " + templateName +
                            ".txtt)" );
        }

        section = "Template";

	text    = file.getString( section, "text", "" );
	text    = expandBars(text);
	corners[ 0 ] =
	    new Point2F( file.getFloat( section, "p1x", 0.0F ),
			 file.getFloat( section, "p1y", 0.0F ) );
	corners[ 1 ] =
	    new Point2F( file.getFloat( section, "p2x", 10.0F ),
			 file.getFloat( section, "p2y", 10.0F ) );

	framed       = file.getBoolean( section, "framed",  true  );
	transparent  = file.getBoolean( section, "trans",   false );
	serif        = file.getBoolean( section, "serif",   false );
	fontSize     = file.getInt( section, "fontSize", 12    );
    }

    private
	String
    decodeNewlines( String text )
    {
	// return early if no condensed newlines

	if ( text.indexOf( "\u00FF" ) == -1 ) {
	    return text;
	}

	// convert the condensed chars into new line characters

	return text.replace( '\u00FF', '\r' ).replace( '\u00FE', '\n' );
    }

    private
	String
    expandBars( String text )
    {
	// check for null

	if ( text == null ) {
	    return null;
	}

	// decode condensed newlines

	text = decodeNewlines( text );

	// expand line delimiters

	StringBuffer s = new StringBuffer();
	for ( int i=0; i< text.length(); i++ ) {
	    if ( text.charAt( i ) == '|' ) {
		// Each bar in a template becomes a CR LF pair.
		s.append( '\r' );
		s.append( '\n' );
	    }
	    else {
		s.append( text.charAt( i ) );
	    }
	}
	return s.toString();
    }

    private
	String
    collapseNewlines( String text )
    {
	if ( text == null ) {
	    return null;
	}

	StringBuffer cat;

	cat = new StringBuffer();

	// condense newlines
	
	for ( int i=0; i< text.length(); i++ ) {
	    // A CR LF pair, a lone '\n' or a lone '\r' is condensed to one bar.
	    if ( text.charAt( i ) == '\r'
		 && i + 1 < text.length() && text.charAt( i + 1 ) == '\n' ) {
		continue;
	    }
	    if ( text.charAt( i ) == '\n' || text.charAt( i ) == '\r' ) {
		cat.append( '|' );
	    }
	    else {
		cat.append( text.charAt( i ) );
	    }
	}

	return cat.toString();
    }

    public
	void
    saveTemplate( String filePath )
    throws IOException
    {
	IniFile file;
	String  section;

	// save template to file
	
	file = new IniFile( filePath );

	// write template description to file
	// indicate version 1 of format

	section = "Description";
	file.setInt( section, "Version", 1 );

	// indicate filename in ini file

	file.setString( section, "Name", 
		      FileUtil.stripExtension(FileUtil.getFileName( filePath )) );

	// write template to file

	section = "Template";

	if ( text == null ) {
	    file.setString( section, "text", "" );
	}
	else {
	    file.setString( section, "text",
			  collapseNewlines( text ) );
	}
	file.setFloat( section, "p1x", corners[ 0 ].x );
	file.setFloat( section, "p1y", corners[ 0 ].y );
	file.setFloat( section, "p2x", corners[ 1 ].x );
	file.setFloat( section, "p2y", corners[ 1 ].y );

	file.setBoolean( section, "framed",   framed     );
	file.setBoolean( section, "trans",    transparent  );
	file.setBoolean( section, "serif",    serif      );
	file.setInt( section, "fontSize", fontSize   );

	file.save();
    }

				
    public
	void
    write( DataOutputStream out )
    throws IOException
    {
 	int i;
	int length;

        out.writeByte( type );
	out.writeShort( id );

        out.writeFloat( corners[0].x );
        out.writeFloat( corners[0].y );
        out.writeFloat( corners[1].x );
        out.writeFloat( corners[1].y );

        out.writeBoolean( framed       );
        out.writeBoolean( transparent  );
        out.writeBoolean( serif        );
	// The font size takes one byte and is read back signed, so values round-trip only within
	// -128..127.
	out.writeByte( fontSize );

        if ( text == null ) length = 0;
        else                length = text.length();
	out.writeShort( length );

        for ( i=0; i<length; i++ ) {
            out.writeByte( (int)text.charAt( i ) );
        }
    }    
    
    public
	int
    getDataSize()
    {
        int result;

        // 1 type byte + 2 id + 16 for four floats + 3 booleans + 1 font size + 2 length = 25, plus
        // one byte per char of text.
        result = 17+8;

        if ( text != null ) result += text.length();

        return result;
    }

    public
	void
    setText( String text )
    {
	if ( text != null ) {
	    if ( text.length() > 0 ) {
		if ( text.charAt( text.length() - 1 ) != '\n' ) {
		    // A trailing newline makes findLineEnd return the end of the last line. Without it, a
		    // one-char final line such as the b in "a\nb" is never drawn, because a start index at
		    // len - 1 returns -1.
		    text = text + '\n';
		}
	    }
	}
	this.text = text;
    }

    public
	String
	getText()
    {
	// Callers get "" rather than null.
	if (text == null)
	    return "";

	return text;
    }

    public
	java.awt.Font
	getFont()
    {
	if ( serif ) {
	    return
		new java.awt.Font
		("Times New Roman",
		 java.awt.Font.PLAIN,
		 fontSize);
	}
	else {
	    return
		new java.awt.Font
		("Arial",
		 java.awt.Font.PLAIN,
		 fontSize);
	}
    }

    public
	Object
    clone()
    {
	TextBox result;

	// copy values into new object

	result = new TextBox();

	result.id = id;

	// dup internals

	result.corners[0]   = new Point2F( corners[0] );
	result.corners[1]   = new Point2F( corners[1] );
	// A box never drawn has no screen corners yet, and the copy gets none either.
	if ( screenCorners != null ) {
	    result.screenCorners    = new Point[2];
	    if ( screenCorners[0] != null )
		result.screenCorners[0] = new Point( screenCorners[0] );
	    if ( screenCorners[1] != null )
		result.screenCorners[1] = new Point( screenCorners[1] );
	}
        if ( text != null )
            result.text      = new String( text );

	result.framed        = framed;
	result.transparent   = transparent;
	result.serif         = serif;
	result.fontSize      = fontSize;

	return result;
    }

    public
	void
    setCorner( int i, Point2F p, BoardImage S )
    {
	// set the point and update the screen points

	if ( p == null ) {
	    // With a null corner, computePoints leaves the matching screen corner unchanged.
	    corners[i] = null;
	}
	else {
	    corners[i] = new Point2F( p );
	}

	computePoints( S );
    }

    public
	void
    updatePoints( BoardImage S )
    {
	computePoints( S );
    }

    public
	void
    clearPoints()
    {
	screenCorners = null;
    }

    public
	void
    computePoints( BoardImage S )
    {
	if ( screenCorners == null ) {
	    screenCorners = new Point[2];
	}

	// swap the corners when the view is flipped

	if ( S.isFlipped() ) {
	    // When flipped, corners[1] maps to screenCorners[0], the corner that draw and drawText use
	    // as the origin.
	    if ( corners[1] != null )
		screenCorners[0] = S.toScreen( corners[1] );
	    if ( corners[0] != null )
		screenCorners[1] = S.toScreen( corners[0] );
	}
	else {
	    if ( corners[0] != null )
		screenCorners[0] = S.toScreen( corners[0] );
	    if ( corners[1] != null )
		screenCorners[1] = S.toScreen( corners[1] );
	}
    }

    private
	int
    findLineEnd( String s, int begin )
    {
	// check for no line end found

	int len = s.length();

	// -1 ends the caller's loop. For "ab\n" (len 3), begin 0 returns 2 and begin 3 returns -1.
	// When no newline follows, len is returned so the rest forms the last line.
	if ( begin >= len - 1 ) {
	    return -1;
	}

	// search for newline

	for ( int i=begin; i<len; i++ ) {
	    if ( s.charAt( i ) == '\n' ) {
		return i;
	    }
	}

	return len;
    }

    private
	String
    expandTabs( String s )
    {
	StringBuffer result;

	// expand tabs

	result = new StringBuffer();

	for ( int i=0; i<s.length(); i++ ) {
	    // Each tab becomes a fixed run of spaces, whatever its column.
	    if ( s.charAt( i ) == '\t' ) {
		// insert spaces
		result.append( "                      " );
	    }
	    else {
		result.append( s.charAt( i ) );
	    }
	}
	return result.toString();
    }

    private
	void
    drawText( Graphics g )
    {
	int xPos;
	int yPos;
	int lineWidth;
	int lineHeight;
	int lineStart;
	int lineEnd;


	// return if no text

	if ( text == null ) {
	    return;
	}

        // set the text font

	g.setFont( getFont() );

	// make words wrap on a word basis

	FontMetrics metrics = g.getFontMetrics();

	// split text on word basis

        // draw out multi-line text

        lineHeight = metrics.getHeight();

	xPos      = screenCorners[0].x + 3;
	yPos      = screenCorners[0].y;
	lineWidth = screenCorners[1].x - xPos - 3;
	lineStart = 0;

	LineList lineList =
	    new LineList(this, g, getFont(),
			 screenCorners[0], screenCorners[1]);
	
	// create a word-wrapping line list

	BreakIterator boundary = BreakIterator.getWordInstance();

	// for each line delimited by a new-line...
	
	lineEnd   = findLineEnd( text, lineStart );

	String sentence;
	
	while ( lineEnd != -1 ) {

	    yPos = yPos + lineHeight;

	    sentence = expandTabs
		( text.substring( lineStart, lineEnd ) );

	    // ...report TextLines for wrapped text strings.
	    
	    boundary.setText( sentence );
	    int begin = boundary.first();
	    int end = boundary.next();
	    String word;
	    String lineText = "";
	    String linePrev = "";
	    
	    // compute breaks in line

	    while ( end != -1 ) {

		// Word-instance breaks return spaces and punctuation as separate segments, so lineText
		// grows one segment at a time.
		word       = sentence.substring( begin, end );
		lineText   = lineText + word;
		// Once the width passes the inner width (3 px margin on each side), linePrev, the text
		// before this segment, is emitted and the segment starts the next line.
		lineWidth  = metrics.stringWidth( lineText );

		// if line grows too wide
		// print it out

		if ( lineWidth > screenCorners[1].x - xPos - 3 ) {

		    // print the line
		    
		    lineList.addLine( linePrev );
		    
		    // new line is started with current word

		    if ( word.equals( " " ) ) {
		      lineText = "";
		    }
		    else if ( word.startsWith( " " ) ) {
		      // A segment with a leading space starts the new line trimmed, with one trailing
		      // space kept.
		      lineText = word.trim()+" ";
		    }
		    else {
		      lineText = word;
		    }
		    yPos = yPos + lineHeight;
		}

		linePrev = new String( lineText );
		begin    = end;
		end      = boundary.next();

	    } // for ( each word )

	    // print last line of text

            // strip last return

            int len = lineText.length();
            if ( ( len > 0 )
                 && ( lineText.charAt( len - 1 ) == '\r' ) ) {
		// Lines from CR LF text still end in '\r' after splitting on '\n', so the '\r' is dropped
		// before drawing.
		lineText = lineText.substring( 0, len - 1 );
            }

            if ( lineText.length() > 0 ) {
		lineList.addLine( lineText );
            }

	    // take care of empty line

	    if ( sentence.length() == 0 ) {
		// Blank lines still take a row. "a\n\nb\n" yields a, an empty line, then b.
		lineList.addLine( "" );
	    }
	    if ( ( sentence.length() == 1 )
		 && ( ( sentence.charAt( 0 ) == '\r' )
		     | ( sentence.charAt( 0 ) == '\n' ) ) ) {
		lineList.addLine( "" );
	    }

	    // prepare for next sentence

	    lineStart = lineEnd + 1;
	    lineEnd   = findLineEnd( text, lineStart );

	} // for ( each line in the text )
	
	lineList.draw( g );
    }

    //-----------------------------------------------------------
    // Rendering subroutines
    //-----------------------------------------------------------
  
    public
    void
    draw(Graphics g, PageList pageList, BoardImage S )
    {
	draw(g, S);
    }

    public
	void
    draw( Graphics g, BoardImage S )
    {
	// draw text field
	if ( !isVisible() ) {
	    return;
	}

	// set the clip

	Shape oldClip;

	// Every exit after this point restores the clip.
	oldClip = g.getClip();

	// compute boundary of the box

        if ( screenCorners == null ) {
            // Screen corners are computed on first draw only. Later moves must go through
            // setCorner or updatePoints to refresh them.
            computePoints( S );
        }

	// return if no text

	if ( text == null ) {
	    g.setClip( oldClip );
	    return;
	}

        // clear background of text box

	if ( transparent == false ) {
	    // The colour is saved and restored so the white fill does not change the colour used for
	    // the frame and text.
	    Color oldColor = g.getColor();
	    g.setColor( Color.white );
            g.fillRect
		( screenCorners[0].x, screenCorners[0].y, 
		  screenCorners[1].x-screenCorners[0].x,
		  screenCorners[1].y-screenCorners[0].y );
	    g.setColor( oldColor );
	}


        // paint rect around text box

	if ( framed == true ) {

	  g.drawRect
	    ( screenCorners[0].x, screenCorners[0].y,
	      screenCorners[1].x-screenCorners[0].x,
	      screenCorners[1].y-screenCorners[0].y );

	}

        // clip for text

	g.clipRect
	    ( screenCorners[0].x, screenCorners[0].y,
	      screenCorners[1].x-screenCorners[0].x,
	      screenCorners[1].y-screenCorners[0].y );

	// render the text

	drawText( g );

	// restore the previous clip

	g.setClip( oldClip );
    }
    private class TextLine {
	
	public TextLine(int col, String t) {
	    column = col;
	    text = t;
	}

	public void drawLine(Graphics g, int y) {
	    g.drawString(text, column, y);
	}

	private int column;
	private String text;

    }

    private static class LineList extends Vector {

	public LineList(TextBox box, Graphics g, Font font,
			Point topLeft, Point bottomRight) {
	    textBox = box;
	    textX = topLeft.x + 3;
	    top = topLeft.y;
	    lineHeight = g.getFontMetrics(font).getHeight();
	    // Holds the box height (bottom minus top), not a screen coordinate.
	    bottom = bottomRight.y - topLeft.y;
	}

	public void addLine(String line) {
	    // TextLine is an inner class of TextBox, so this static class needs an enclosing instance
	    // to create one.
	    add(textBox.new TextLine(textX, line));
	}

	public TextLine getLine(int i) {
	    return (TextLine) elementAt(i);
	}

	private int lineY(int i) {
	    // Line i's baseline sits (i + 1) line heights below the top. With height 15, line 0 is
	    // drawn at top + 15.
	    return top + (i + 1)*lineHeight;
	}

	private boolean isOverflowing() {
	    if (size() * lineHeight > bottom)
		return true;
	    else
		return false;
	}

	public void drawLines(Graphics g) {
	    for (int i = 0; i < size(); i++) {
		TextLine line = getLine(i);
		line.drawLine(g, lineY(i));
	    }
	}

	// squeeze the lines together when they don't fit in the box
	public void draw(Graphics g) {
	    // When the lines need more height than the box, the spacing shrinks to fit. 5 lines of
	    // height 15 need 75 in a 60 box, so lineHeight becomes 60 / 5 = 12.
	    if (isOverflowing())
		lineHeight = bottom / size();

	    drawLines(g);
	}

	private int textX;
	private int top;
	private int lineHeight;
	private int bottom;
	final TextBox textBox;

    }


} // TextBox
