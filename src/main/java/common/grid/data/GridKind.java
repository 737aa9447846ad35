package common.grid.data;

/**
 * Direction and level of a grid line. The numbers match Marker's ALIGN_ and KIND_ values: a
 * vertical line is right aligned, and a major hash line is drawn as a mark.
 */
public class GridKind
{
	public static int HORIZONTAL	= 0;
	public static int VERTICAL		= 1;

	public static int MAJOR			= 0;
	public static int MINOR			= 1;
	public static int HASH			= 2;
	public static int HASH_MAJOR	= 3;
}
