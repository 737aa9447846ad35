/*
 * Turns a list of tagged text lines into 3D grid geometry: it reads border, unit, mark and colour
 * settings, builds a Marker for each line tagged VT or HZ, and attaches each marker's spatials to
 * the renderer. Parsing takes two passes, so any OVRL colour wins before the other lines are read.
 * Each marker builds its geometry as soon as it is added, reading this object's border and mark
 * fields and the markers added before it, so those lines must come earlier in the data.
 * updatePixels recomputes screen positions and then reloads from the data kept by the last load.
 */
package py3d.performers;

import com.jme3.math.ColorRGBA;

import app.drill.board.BoardImage;
import app.drill.board.ColourParser;
import common.grid.data.GridKind;

import game.field.Point2F;

import java.awt.Color;
import java.util.Vector;

public class GridModel
{
	/**
	 * Markers in load order; Marker.addConnectors scans this list while later markers are still
	 * being added.
	 */
	private Vector markers 			= new Vector();
	/**
	 * Every spatial attached to the renderer, kept so flushGeometry can detach them before a
	 * reload.
	 */
	private Vector geometries 		= new Vector();
	private RealViewFrame renderer;
	private ColourParser data 			= null;
	
	BoardImage board;

	/**
	 * As Marker.buildSymbol uses them, borderLeft and borderBottom bound the x axis, and borderTop
	 * and borderRight bound the other axis.
	 */
	float borderLeft;
	float borderTop;
	float borderRight;
	float borderBottom;
	
	int markX 						= 0;
	int markY 						= 0;
	int markW 						= 0;
	int leftPixel 					= 0;
	int topPixel 					= 0;
	int bottomPixel 				= 0;
	int rightPixel 					= 0;	
	float markPosX;
	float markPosY;
	float markPosZ;
	float markFlagValue;
	boolean markFlag;
	int unitType;
	float borderScale;

	ColorRGBA markerColor = ColorRGBA.White;

	public GridModel( RealViewFrame renderer, BoardImage board )
	{
		this.renderer = renderer;
		this.board = board;
	}
	
	private void addMarker( Marker m )
	{
		markers.add( m );

 		com.jme3.scene.Spatial[] geometries = m.getGeometries();
 	
 		for( int i = 0; i < geometries.length; i++ )
 		{
			this.geometries.add( geometries[ i ] );
    		renderer.attachSpatial( geometries[ i ] );
 		}
	}

	private void flushGeometry()
	{
        for( int i = 0; i < geometries.size(); i++ )
       		renderer.detachSpatial( ( com.jme3.scene.Spatial )geometries.elementAt(i) );

        geometries.removeAllElements();
        markers.removeAllElements();
	}

	/**
	 * Largest border magnitude, never below 1; left -3, top -5, bottom 4, right 2 gives 5, and all
	 * borders within 0.5 give 1.
	 */
	private float maxExtent()
	{
		float max = Math.abs( borderLeft );
		
		if( max < borderBottom ) 	max = borderBottom;
		if( max < Math.abs( borderTop ) ) max = 	Math.abs( borderTop );	
		if( max < borderRight ) 	max = borderRight;
		
		return Math.max( max, 1 );
	}

	/**
	 * Alpha is always 1; an AWT colour of 255,128,0 becomes about 1, 0.502, 0.
	 */
	private ColorRGBA toJmeColor( Color c )
	{
		// ColorRGBA expects components in the range 0..1
		return new ColorRGBA( c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, 1 );
	}
	
	void load( ColourParser data )
	{
		System.out.println( "Loading GridModel..." );
	
		ColorRGBA majorColor = ColorRGBA.White;
		ColorRGBA minorColor = ColorRGBA.White;
		ColorRGBA hashColor = ColorRGBA.White;
		ColorRGBA overlayColor = null;

		int markerKind = GridKind.VERTICAL;
		// Detaches the previous geometry so a reload does not leave the old markers on screen.
		flushGeometry();

		// If several OVRL lines exist, the last one sets the colours.
		for( int i = 0; i < data.size(); i++ )
		{
			String line = ( String )data.elementAt( i );
			
			// check for overlays first... they reset all other colors and must come before general grid

			if( line.startsWith( "OVRL" ) )
			{
				overlayColor = toJmeColor( ColourParser.parseColor( line, 1 ) );
				
				majorColor = overlayColor;
				minorColor = overlayColor;
				hashColor = overlayColor;
				markerColor = overlayColor;
			}
		}

		for( int i = 0; i < data.size(); i++ )
		{
			String line = ( String )data.elementAt( i );

			// getting grid parameters from data structure
			
			if( line.startsWith( "GRID" ) ) 
			{
				
			}

			// A BORD line after a VT or HZ line changes only the markers built after it.
			if( line.startsWith( "BORD" ) )
			{
				borderLeft   = ColourParser.parseFloat( line, 1 );
				borderTop 	 = ColourParser.parseFloat( line, 2 );
				borderBottom = ColourParser.parseFloat( line, 3 );
				borderRight  = ColourParser.parseFloat( line, 4 );

				borderScale = maxExtent();
			}
			
			// UNIT reads field 2, not field 1.
			if( line.startsWith( "UNIT" ) ) unitType = ColourParser.parseInt( line, 2 );

			if( line.startsWith( "MAJC" ) && overlayColor == null ) majorColor = toJmeColor( ColourParser.parseColor( line, 1 ) );
			if( line.startsWith( "MINC" ) && overlayColor == null ) minorColor = toJmeColor( ColourParser.parseColor( line, 1 ) );
			if( line.startsWith( "HASH" ) && overlayColor == null ) hashColor = toJmeColor( ColourParser.parseColor( line, 1 ) );
			
			if( line.startsWith( "MARK" ) )
			{
				markPosX = ColourParser.parseFloat( line, 1 );
				markPosY = ColourParser.parseFloat( line, 2 );
				markPosZ = ColourParser.parseFloat( line, 3 );
				if( overlayColor == null ) markerColor = toJmeColor( ColourParser.parseColor( line, 4 ) );
				
				// MARK sets the label offset to its Y value; a later MRK2 line overrides it.
				markFlagValue = markPosY;				
			}
			
			if( line.startsWith( "MRK2" ) ) 
			{
				markFlagValue = ColourParser.parseFloat( line, 1 );
				markFlag = ColourParser.parseString( line, 2 ).startsWith( "1" );
			}
			
			// add markers

			if( line.startsWith( "VT" ) | line.startsWith( "HZ" ) )
			{				
				// VT lines become markers with the vertical alignment and HZ lines with the
				// horizontal one; that value is passed to Marker as its align argument.
				float markPos = ColourParser.parseFloat( line, 1 );

				if( line.startsWith( "VT" ) ) markerKind = GridKind.VERTICAL;
				if( line.startsWith( "HZ" ) ) markerKind = GridKind.HORIZONTAL;

				if( line.startsWith( "VTMJ" ) | line.startsWith( "HZMJ" ) )
				{	
					// showText ends up true only when field 2 does not start with "0", because the
					// marker receives !visible.
					boolean visible = ColourParser.parseString( line, 2 ).startsWith( "0" );					
					String text; 
					
					// unit 0: label shows the distance from the border
					if( unitType == 0 )
					{
						float position = ColourParser.parseFloat( line, 1 );
						
						if( markerKind == GridKind.VERTICAL )
						{
							text = Float.toString( Math.abs( position < 0 ? borderLeft : borderBottom ) - Math.abs( position ) );
						}
						else
						{
							if( position < 0 )
							{
								text = Float.toString( Math.abs( borderTop ) - Math.abs( position ) );
							}
							else
							{								
								text = Float.toString( Math.abs( borderRight ) - Math.abs( position ) );	
							}
						}
					}
					else
					{
						// Other units show the raw magnitude, so -2.5 becomes "2.5".
						text = Float.toString( Math.abs( ColourParser.parseFloat( line, 1 ) ) );
					}

					// Whole numbers drop the decimal, so "6.0" becomes "6" but "2.5" is kept.
					if( text.endsWith( ".0" ) ) text = text.substring( 0, text.length() -2 );
				
					addMarker( new Marker( this, markerKind, GridKind.MAJOR, majorColor, markPos, text, !visible ) );
				}

				if( line.startsWith( "VTMN" ) | line.startsWith( "HZMN" ) )
					addMarker( new Marker( this, markerKind, GridKind.MINOR, minorColor, markPos ) );
				if( line.startsWith( "VTHS" ) | line.startsWith( "HZHS" ) )
					addMarker( new Marker( this, markerKind, GridKind.HASH, hashColor, markPos ) );
				if( line.startsWith( "VTHM" ) | line.startsWith( "HZHM" ) )
					addMarker( new Marker( this, markerKind, GridKind.HASH_MAJOR, hashColor, markPos ) );
			}
		}
		
		// Kept so that updatePixels can rebuild the markers with the same data.
		this.data = data;
	}
	    
   /**
    * Data values are scaled by board.scale, rounded and offset by the screen position of the data
    * origin; borderLeft -10, scale 2 and origin x 100 give leftPixel 80.
    */
   void updatePixels()
   {
   		markX 		= Math.round( markPosX * board.scale );
   		markY 		= Math.round( markPosY * board.scale );
   		markW 		= Math.round( markFlagValue * board.scale );

    	leftPixel 	= Math.round( borderLeft * board.scale ) + board.toScreen( new Point2F( 0f, 0f ) ).x;
   		rightPixel 	= Math.round( borderBottom * board.scale ) + board.toScreen( new Point2F( 0f, 0f ) ).x;

   		topPixel 	= Math.round( borderTop * board.scale ) + board.toScreen( new Point2F( 0f, 0f ) ).y;
   		bottomPixel = Math.round( borderRight * board.scale ) + board.toScreen( new Point2F( 0f, 0f ) ).y;

   		load( data );
    }
    
   	/**
   	 * World units per data unit; 2.5 becomes 10.
   	 */
   	float scale( float v )
   	{
		return v * 4;
   	} 
   	
	Marker getMarker( int i )
	{
		return( Marker )markers.elementAt( i );
	}
	
	int markerCount()
	{
		return markers.size();
	}

	/**
	 * Returns the renderer's asset manager, which Marker uses to load materials and the font.
	 */
	com.jme3.asset.AssetManager getCamera()
	{
		return renderer.getAssetManager();
	}
	
	RealViewApp getRoot()
   	{
   		return renderer.getApp();
   	}
}
