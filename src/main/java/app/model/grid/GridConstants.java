package app.model.grid;

/**
 * Shared values of the grid layouts.
 */
public class GridConstants
{
	/**
	 * Index of the grid style a new layout starts with in the style list: 0 dots, 1 lines.
	 */
	public static final int DEFAULT_STYLE = 0;
}
