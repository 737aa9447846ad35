/*
 * Loads one figure from its settings file and up to nine view images, recolors the images by
 * uniform color groups and turns them into textures for a renderer. The constructor reads settings
 * and source images, then sets the fallback, which triggers reload. Reload rebuilds the color
 * groups, creates filtered images through a pixel filter that consults those groups, and clears
 * the textures. Textures are built only by a later loadTextures call. Uniform reads and writes go
 * through getEffectiveSettings, which may resolve to the default figure's settings.
 */
package app.scene;

import app.license.FileUtil;
import app.license.IniFile;

import com.sygem.jazz3d3.RenderTexturedHQ;
import com.sygem.jazz3d3.Texture;
import com.sygem.jazz3d3.TextureLoader;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Vector;

public class Figurine
{
	private final float CM_PER_INCH = 2.54f;

	public static final String DEFAULT_NAME = "default";
	public static final String FIG_EXTENSION = "fig";
	public static final String DEFAULT_FILE = DEFAULT_NAME + "." + FIG_EXTENSION;
	public static final String FIG_SUFFIX = FIG_EXTENSION;

	private FigurineSet figurineSet;

	private String folder;
	private String name;
	private String title;

	/**
	 * One slot per view index 0 to 8, as named by imageFileName; a null slot means that view has
	 * no image.
	 */
	private final Texture textures[] = new Texture[9];
	private final ColorGroupList colorGroups = new ColorGroupList( this );
	private final Image filteredImages[] = new Image[9];

	private final Image sourceImages[] = new Image[9];
	private IniFile settings;
	private Figurine fallback;    //use settings from this if own settings don't exist
	private Color transparentColor, defaultColor;
	private int textureSize = 128;
	private boolean texturesLoaded = false;
	private int size = 0;	/* in cm */
	private String symbolMap = "";

	public Figurine( FigurineSet figurineSet, String folder, String name )
	{
		this( figurineSet, folder, name, null );
	}

	public Figurine( FigurineSet figurineSet, String folder, String name, Color defaultColor )
	{
		this.figurineSet = figurineSet;
		this.defaultColor = defaultColor;
		this.folder = folder;
		this.name = name;

		for( int x = 0; x < sourceImages.length; x++ )
			sourceImages[x] = null;

		clearTextures();
		loadSettings();
		loadImages();
		// Runs last because its reload needs the settings and source images loaded above. While
		// the default figure itself is being built it is not yet registered, so the argument is
		// null, but setFallback ignores it for the default anyway.
		setFallback( figurineSet.getDefaultFigurine() );
	}

	public static String getTitle( IniFile settings )
	{
		return settings.getString( "Figure", "title", "untitled" );
	}

	public static String readSymbolMap( IniFile settings )
	{
		return settings.getString( "Figure", "symbolMap", "" );
	}

	public static void writeSymbolMap( IniFile settings, String symbolMap )
	{
		settings.setString( "Figure", "symbolMap", symbolMap );
	}

	private void clearTextures()
	{
		for( int x = 0; x < textures.length; x++ )
			textures[x] = null;

		texturesLoaded = false;
	}

	private void loadSettings()
	{
		settings = new IniFile( folder + name + "." + FIG_EXTENSION );
		title = getTitle( settings );

		// A missing or "untitled" title stops here, leaving transparentColor null, size 0,
		// symbolMap empty and textureSize 128. FigurineSet drops non-default figures for which
		// isUntitled holds.
		if( title.equalsIgnoreCase( "untitled" ) )
			return;		//not a valid figurine

		transparentColor = settings.getColor( "Figure", "transparency", Color.white );
		size = settings.getInt( "Figure", "size", 0 );
		symbolMap = settings.getString( "Figure", "symbolMap", "" );

		// A missing key gives "64x64", so 64; an unrecognized string leaves textureSize at its
		// previous value, 128 on first load.
		String textureSizeName = settings.getString( "Figure", "textureSize", "64x64" );
		if( textureSizeName.equalsIgnoreCase( "64x64" ) )
			textureSize = 64;
		if( textureSizeName.equalsIgnoreCase( "128x128" ) )
			textureSize = 128;
		if( textureSizeName.equalsIgnoreCase( "256x256" ) )
			textureSize = 256;
		if( textureSizeName.equalsIgnoreCase( "512x512" ) )
			textureSize = 512;
		if( textureSizeName.equalsIgnoreCase( "1024x1024" ) )
			textureSize = 1024;
	}

	private void addDefaultColorGroup()
	{
		if( defaultColor == null )
			return;

		// Pixels equal to the transparent color are mapped to the default color. The group is
		// added after the uniform groups, so a uniform group wins for a color both contain.
		ColorGroup group = new ColorGroup( defaultColor );
		group.addColor( transparentColor );
		colorGroups.add( group );
	}

	private void loadColorGroups()
	{
		colorGroups.clear();

		String[] keys = getUniformKeys();

		for( int i = 0; i < keys.length; i++ )
		{
			String key = keys[i];
			// Each uniform value is a list: element 0 is the target color or "none", element 1 is
			// what getUniformValues reports, and elements from 2 on name keys in the Components
			// section whose colors get replaced. Unknown component names give null, which addColor
			// drops.
			String vals[] = getEffectiveSettings().getStringArray( "Uniform", key );
			String name = vals[0];
			// "none" builds no group, so that uniform's component colors stay unchanged in the
			// images.
			if( name.equalsIgnoreCase( "none" ) )
				continue;

			Color baseColor = IniFile.parseColor( name );
			ColorGroup cg = new ColorGroup( baseColor );

			for( int j = 2; j < vals.length; j++ )
			{
				name = vals[j];
				Color c = getEffectiveSettings().getColor( "Components", name, (Color)null );
				cg.addColor( c );
			}
			colorGroups.add( cg );
		}

		addDefaultColorGroup();
	}

	private void loadImages()
	{
		for( int x = 0; x < 9; x++ )
		{
			String fileName = imageFileName( folder, name, x );
			if( !FileUtil.exists( fileName ) )
				continue;

			// Toolkit.getImage returns without waiting for the pixel data; files that do not exist
			// leave their slot null.
			sourceImages[x] = figurineSet.getFrame().getToolkit().getImage( fileName );
		}
	}

	private void createFilteredImages()
	{
		for( int x = 0; x < 9; x++ )
		{
			if( sourceImages[x] == null )
				continue;		//view image missing
			// The filter reads the figure's color groups as pixels are produced, so this must
			// follow loadColorGroups, as it does in reload.
			ColorReplaceFilter filter = new ColorReplaceFilter( this );

			filteredImages[x] = figurineSet.getFrame().createImage( new FilteredImageSource( sourceImages[x].getSource(), filter ) );
		}
	}

	private String imageFileName( String folder, String name, int i )
	{
		String s = null;
		if( i == 0 )
			s = "front";
		if( i == 1 )
			s = "frontRight";
		if( i == 2 )
			s = "right";
		if( i == 3 )
			s = "backRight";
		if( i == 4 )
			s = "back";
		if( i == 5 )
			s = "backLeft";
		if( i == 6 )
			s = "left";
		if( i == 7 )
			s = "frontLeft";
		if( i == 8 )
			s = "top";

		// For example folder "figs/", name "knight" and index 2 give "figs/fig.knight.right.gif".
		// The folder is joined with no separator added, and indexes outside 0 to 8 give null.
		return (s == null) ? null : folder + "fig." + name + "." + s + ".gif";
	}

	IniFile getEffectiveSettings()
	{
		// The default figure always uses its own file. Another figure uses its fallback's
		// effective settings when useDefault is set (true if absent) and a fallback exists, and
		// otherwise its own. Writes made through this method, as in setUniformColor, can therefore
		// change the default figure's file.
		if( isDefault() )
		{
			return settings;
		}
		if( usesDefault() && fallback != null )
		{
			return fallback.getEffectiveSettings();
		}
		else
		{
			return settings;
		}

	}

	void saveSettings()
	{
		settings.save();
	}

	public String[] getUniformKeys()
	{
		return getEffectiveSettings().getKeys( "Uniform" );
	}

	public String[] getUniformValues()
	{
		Vector values = new Vector();
		String[] keys = getUniformKeys();
		for( int i = 0; i < keys.length; i++ )
			values.addElement( getEffectiveSettings().getStringArray( "Uniform", keys[i] )[1] );
		String[] temp = new String[values.size()];
		values.copyInto( temp );
		return temp;
	}


	public Image getImage( int i )
	{
		return filteredImages[i];
	}

	public Color getTransparentColor()
	{
		return transparentColor;
	}

	public int getSize()
	{	/* in cm. */
		return size;
	}

	public int getSizeInches()
    {
		// Example: 180 cm / 2.54 = 70.87, rounded to 71 inches; setSizeInches(71) stores
		// round(180.34) = 180, so the round trip keeps the value.
		return Math.round( (float) size / CM_PER_INCH );
	}

    public void setSizeInches(int s)
    {
		int cm = Math.round((float)s * CM_PER_INCH);
		// An unchanged value writes nothing to the settings.
		if (size == cm)
			return;

		size = cm;
		settings.setInt("Figure", "size", cm);
	}

	public void setSize( int s )
	{
		if( size == s )
			return;
		size = s;
		settings.setInt( "Figure", "size", s );
	}

	public String getSymbolMap()
	{
	    return symbolMap;
	}

    public void setSymbolMap(String s)
    {
		if (symbolMap.equals(s))
			return;
		symbolMap = s;
		settings.setString("Figure", "symbolMap", s);
	}

	public void setFallback( Figurine fallback )
	{
		// The default figure never gets a fallback, so its settings cannot resolve to itself;
		// reload runs either way to rebuild groups and images from the settings now in effect.
		if( !isDefault() )
			this.fallback = fallback;
		reload( false );
	}

	public void setUniformColor( String uniformName, Color color )
	{
		if( uniformName == null )
			return;

		String[] vals = getEffectiveSettings().getStringArray( "Uniform", uniformName );
		// A missing uniform yields an empty array and nothing is written. A null color stores
		// "none". The images change only on the next reload.
		if( vals.length == 0 )
			return;
		if( color == null )
		{
			vals[0] = "none";
		}
		else
		{
			vals[0] = IniFile.formatColor( color );
		}
		getEffectiveSettings().setStringArray( "Uniform", uniformName, vals );
	}

	public Color getUniformColor( String uniformName )
	{
		String vals[] = getEffectiveSettings().getStringArray( "Uniform", uniformName );
		if( vals.length == 0 )
		{
			return null;
		}
		else
		{
			return vals[0].equalsIgnoreCase( "none" ) ? null : IniFile.parseColor( vals[0] );
		}
	}

	public void loadTextures()
	{
		// Only empty slots with a filtered image are filled, so repeated calls reuse textures
		// until reload empties them. transparentColor must be set, which needs a titled settings
		// file.
		for( int x = 0; x < textures.length; x++ )
			if( textures[x] == null && filteredImages[x] != null )
			{
				Texture t = TextureLoader.loadImage( filteredImages[x], textureSize );
				t.setTransparentColour( transparentColor.getRed(), transparentColor.getGreen(), transparentColor.getBlue() );
				textures[x] = t;
			}
		texturesLoaded = true;
	}

	public void reload( boolean reloadSettings )
	{
		if( reloadSettings )
			loadSettings();
		loadColorGroups();
		createFilteredImages();
		// The textures came from the filtered images just replaced, so they are dropped, and
		// isTexturesLoaded turns false, which makes the set's allLoaded report work to do.
		clearTextures();
	}

	public boolean isTexturesLoaded()
	{
		return texturesLoaded;
	}

	public boolean isDirty()
	{
		return settings.isModified();
	}

	public boolean isUntitled()
	{
		return toString().equalsIgnoreCase( "untitled" );
	}

	public RenderTexturedHQ createRenderer()
	{
		RenderTexturedHQ r = new RenderTexturedHQ();
		r.setDrawingMode( 3 );
		for( int x = 0; x < textures.length; x++ )
			if( textures[x] != null )
				r.setTexture( textures[x] );
		return r;
	}

	public String toString()
    {
        return title;
	}

	public String getTitleOrEmpty()
	{
		return (title == null ? "" : title);
	}

	public String getDisplayName()
	{
		// A single space sorts ahead of names beginning with letters or digits in the set's sorted
		// list.
		return (isDefault() ? " " : toString());
	}

	public boolean isDefault()
	{
		return name.equalsIgnoreCase( DEFAULT_NAME );
	}

	public void setUseDefault( boolean useDefault )
	{
		settings.setBoolean( "Figure", "useDefault", useDefault );
		reload( false );
	}

	public boolean usesDefault()
	{
		// An absent flag counts as true, so a figure uses the default's settings unless its own
		// file turns this off.
		return settings.getBoolean( "Figure", "useDefault", true );
	}


	//============================================================
	// INTERNAL CLASSES
	//============================================================


	private final class ColorGroup
	{
		/**
		 * The replacement color; the vector below holds the source colors that map to it, without
		 * nulls or duplicates.
		 */
		private Color			color;
		private Vector			colors	= new Vector();

		public ColorGroup( Color color )
		{
			this.color = color;
		}

		public void addColor( Color c )
		{
			if( c == null )
				return;
			if( containsColor( c ) )
				return;
			colors.add( c );
		}

		public Color getColor( int index )
		{
			return (Color) colors.elementAt( index );
		}

		private Color getColorAt( int index )
		{
			return (Color) colors.elementAt( index );
		}

		private boolean containsColor( Color c )
		{
			for( int i = 0; i < colors.size(); i++ )
			{
				if( c.equals( getColorAt( i ) ) )
					return true;
			}
			return false;
		}

		public Color mapColor( Color c )
		{
			// Null means no match, which callers read as leaving the pixel unchanged.
			return containsColor( c ) ? color : null;
		}
	}


	private static final class ColorGroupList extends Vector
	{

		final Figurine	figurine;

		public ColorGroupList( Figurine figurine )
		{
			this.figurine = figurine;
		}

		private ColorGroup getGroup( int index )
		{
			return (ColorGroup) elementAt( index );
		}

		public Color mapColor( Color c )
		{
			// The first matching group wins, in the order the groups were added;
			// figurine.colorGroups is this same list, since each figure creates one for itself.
			for( int i = 0; i < figurine.colorGroups.size(); i++ )
			{
				Color mapped = getGroup( i ).mapColor( c );
				if( mapped != null )
					return mapped;
			}
			return null;
		}
	}


	private static final class ColorReplaceFilter extends RGBImageFilter
	{
		final Figurine	figurine;

		public ColorReplaceFilter( Figurine figurine )
		{
			this.figurine = figurine;
			// Lets the filter recolor an indexed image's palette entries instead of each pixel;
			// this filter ignores x and y, so both paths give the same result.
			canFilterIndexColorModel = true;
		}

		public int filterRGB( int x, int y, int rgb )
		{
			// Alpha is kept as is and only the red, green and blue bytes are replaced; an opaque
			// pixel matching a group keeps 0xff000000 with the group color's bits ORed in.
			int a = rgb & 0xff000000;
			int r = (rgb >> 16) & 0xff;
			int g = (rgb >> 8) & 0xff;
			int b = rgb & 0xff;
			for( int i = 0; i < figurine.colorGroups.size(); i++ )
			{
				Color mapped = figurine.colorGroups.mapColor( new Color( r, g, b ) );
				if( mapped != null )
				{
					int rr = mapped.getRed() << 16;
					int gg = mapped.getGreen() << 8;
					int bb = mapped.getBlue();
					return a | rr | gg | bb;
				}
			}
			return rgb;
		}
	}
}
