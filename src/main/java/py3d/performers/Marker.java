/*
 * Builds the jME geometry for one grid element: a full-length line, short connector ticks, or
 * pairs of text labels. align decides which axis the element runs along, and kind decides which
 * pieces getGeometries creates. Positions come from the owning GridModel's border and mark fields
 * and are multiplied by grid.scale; line z values are negated. Geometry is created only when
 * getGeometries is called, which GridModel does right after adding the marker.
 */
package py3d.performers;

import com.jme3.math.ColorRGBA;

import app.drill.board.BoardImage;

import java.util.Vector;

public class Marker
{
	public static int ALIGN_LEFT 	= 0;
	public static int ALIGN_RIGHT 	= 1;
	
	public static int KIND_MAJOR 	= 0;
	public static int KIND_MINOR 	= 1;
	public static int KIND_HASH 	= 2;
	public static int KIND_MARK 	= 3;	

	private GridModel grid;
	private boolean showText 	= true;
	private int align;
	private int kind;
	private float pos;
	private ColorRGBA color 	= ColorRGBA.White;
	private String text;
	/**
	 * Size passed to BitmapText.setSize for every label.
	 */
	private int fontSize 		= 3;
	/**
	 * Overwritten by every line built, so it holds only the most recent material.
	 */
	private com.jme3.material.Material material;

	public Marker( GridModel grid, int align, int kind, ColorRGBA color, float pos )
	{
		this.pos = pos;
		this.align = align;
		this.kind = kind;
		
		this.color = color;
		this.grid = grid;
	}
	
	public Marker( GridModel grid, int align, int kind, ColorRGBA color, float pos, String text, boolean showText )
	{
		this( grid, align, kind, color, pos );
		
		this.showText = showText;
		this.text = text;
	}

	public Marker( GridModel grid, int align, int kind, ColorRGBA color, float pos, String text )
	{
		this( grid, align, kind, color, pos, text, true );
	}
	
	public void applySettings( BoardImage board )
	{
	}

	private boolean isKind( int what )
	{
		return kind == what ? true : false;
	}

    private com.jme3.scene.Geometry buildLine( float x1, float z1, float x2, float z2 )
    {
        // z is negated before scaling; buildLine(2, 3, 2, 5) yields (8, 0, -12) to (8, 0, -20).
        z1 = -z1; z2 = -z2;

        x1 = grid.scale( x1 );
        z1 = grid.scale( z1 );
        x2 = grid.scale( x2 );
        z2 = grid.scale( z2 );        
        
        com.jme3.scene.Mesh line = new com.jme3.scene.shape.Line
        ( 
        	new com.jme3.math.Vector3f( x1, 0, z1 ), 
        	new com.jme3.math.Vector3f( x2, 0, z2 ) 
        );
        
        line.setLineWidth( 8f );
        material = new com.jme3.material.Material( grid.getCamera(), "Common/MatDefs/Misc/Unshaded.j3md" );
        material.setColor( "Color", color );     
        // The geometry is named after the marker position.
        com.jme3.scene.Geometry lineGeometry = new com.jme3.scene.Geometry( String.valueOf( pos ), line );
        lineGeometry.setMaterial( material );      	
        
        return lineGeometry;
    }

    private com.jme3.scene.Geometry buildSymbol()
    {
    	float x1, z1, x2, z2;

	   	// Right-aligned markers run along z at x = pos, from borderTop to borderRight; others run
	   	// along x at z = -pos, from borderLeft to borderBottom. Example: pos 2, borderTop -5 and
	   	// borderRight 5 give x = 8 and z from 20 to -20.
	   	if( align == ALIGN_RIGHT )
    	{
    		x1 = x2 = grid.scale( pos );        		

         	z1 = grid.scale( grid.borderTop );
        	z2 = grid.scale( grid.borderRight );
        	
        	z1 = -z1; z2 = -z2;        		
    	}
    	else
    	{    		
    		z1 = z2 = grid.scale( pos );
        	x1 = grid.scale( grid.borderLeft );
        	x2 = grid.scale( grid.borderBottom );
        	
        	z1 = -z1; z2 = -z2;
    	}
    	
        com.jme3.scene.Mesh line = new com.jme3.scene.shape.Line
        ( 
        	new com.jme3.math.Vector3f( x1, 0, z1 ), 
        	new com.jme3.math.Vector3f( x2, 0, z2 ) 
        );

        material = new com.jme3.material.Material( grid.getCamera(), "Common/MatDefs/Misc/Unshaded.j3md" );
        material.setColor( "Color", color );

        // Major lines are 6 wide; every other kind is 1 wide.
        if( isKind( KIND_MAJOR ) )
        	line.setLineWidth( 6f );
        else
        	line.setLineWidth( 1f );
        
        com.jme3.scene.Geometry lineGeometry = new com.jme3.scene.Geometry( String.valueOf( pos ), line );
        
        lineGeometry.setMaterial( material );

        return lineGeometry;
    }
	
	private com.jme3.font.BitmapText createText( String text, float x, float y, boolean alignRight, int size )
	{
		com.jme3.font.BitmapFont font = grid.getCamera().loadFont( "Interface/Fonts/Default.fnt" );
		com.jme3.font.BitmapText textNode = new com.jme3.font.BitmapText( font, false );

		textNode.setColor( color );

		textNode.setSize( size );
		textNode.setText( text );
		
		// Half the rendered width shifts the label by half its length: toward smaller x when
		// alignRight is set, otherwise toward larger x.
		float w = textNode.getLineWidth() / 2;
		
		System.out.println( new StringBuffer( "x = " ).append( x ).toString() );
		System.out.println( new StringBuffer( "y = " ).append( y ).toString() );
		System.out.println( new StringBuffer( "w = " ).append( w ).toString() );
		System.out.println( new StringBuffer( "line Width = " ).append( font.getLineWidth( text ) ).toString() );
		
		if( alignRight )
		{
			textNode.setLocalTranslation( x - w, 0, y );
			// The -π/2 turn about X lays the text flat on the ground plane; the extra -π about Y
			// turns it to read from the other side.
			textNode.rotate( -1.5707964f, -3.1415927f, 0 );
		}		
		else
		{
			textNode.setLocalTranslation( x + w, 0, y );
			textNode.rotate( -1.5707964f, 0, 0 );
		}

		return textNode;
	}

	/**
	 * Draws a tick 2 data units long, centred where this marker crosses each major marker of the
	 * opposite alignment. Because it runs during loading, it sees only markers already added.
	 * Example: this marker right-aligned at 3 and a left-aligned major at 7 give a segment from
	 * (3, 6) to (3, 8), or (12, -24) to (12, -32) after scaling.
	 */
	private void addConnectors( Vector geometries )
	{
		for( int i = 0; i < grid.markerCount(); i++ )
		{
			Marker marker = grid.getMarker( i );		
			
			if( marker.kind == Marker.KIND_MAJOR ) 
			{
				com.jme3.scene.Geometry line;

				if( marker.align == Marker.ALIGN_LEFT && align == Marker.ALIGN_RIGHT )
				{
					line = buildLine( pos, marker.pos - 1, pos, marker.pos + 1 );
					geometries.add( line );
				}

				if( marker.align == Marker.ALIGN_RIGHT && align == Marker.ALIGN_LEFT )
				{
					line = buildLine( marker.pos - 1, pos, marker.pos + 1, pos );
					geometries.add( line );
				}
			}
		}
	}
	
	private void addText( Vector geometries )
	{
		float x = 0, y = 0;

		com.jme3.font.BitmapText textNode;

		System.out.println( new StringBuffer( "Marker = " ).append( text ).toString() );

		// Two labels are made, one inside each border: right-aligned markers use markFlagValue and
		// markPosY, and the second label's orientation comes from markFlag; left-aligned markers
		// use markPosX inward from both x borders.
		if( align == ALIGN_RIGHT )
		{
			x = grid.scale( pos );
			y = grid.scale( grid.borderTop + grid.markFlagValue );

			textNode = createText( text, x, y, false, fontSize );

			if( textNode != null ) 
            	geometries.add( textNode );			

			x = grid.scale( pos );
			y = grid.scale( grid.borderRight - grid.markPosY );
			
			textNode = createText( text, x, y, grid.markFlag, fontSize );

			if( textNode != null ) 
            	geometries.add( textNode );
		}
		else
		{
			x = grid.scale( grid.borderLeft + grid.markPosX );
			y = grid.scale( pos );
		
			textNode = createText( text, x, y, false, fontSize );

			if( textNode != null ) 
            	geometries.add( textNode );
            	
			x = grid.scale( grid.borderBottom - grid.markPosX );
			y = grid.scale( pos );
		
			textNode = createText( text, x, y, false, fontSize );
            	
			if( textNode != null ) 
            	geometries.add( textNode );
		}
	}
	
	public com.jme3.scene.Spatial[] getGeometries()
	{
		Vector geometries = new Vector();

		com.jme3.scene.Spatial[] temp;

		// Major and minor kinds get a full line, the hash kind gets connectors, and a kind
		// matching none of these gets no line.
		if( isKind( KIND_MAJOR ) | isKind( KIND_MINOR ) )
		{
			geometries.add( buildSymbol() );
		}
		else
		if( isKind( KIND_HASH ) )
		{
			addConnectors( geometries );
		}

		// Labels appear only on major markers with showText set.
		if( isKind( KIND_MAJOR ) && showText )
		{
			addText( geometries );
		}

		// The array can be empty, for example for a hash marker with no matching major markers.
		temp = new com.jme3.scene.Spatial[ geometries.size() ];
		geometries.copyInto( temp );
		
		return temp;
	}
	
}
