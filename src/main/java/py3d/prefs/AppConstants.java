package py3d.prefs;

import java.awt.Color;
import java.awt.Font;

/**
 * Default colours and fonts of the settings, and the fixed values of this program version.
 */
public class AppConstants
{
	/** Background of the setup pages. */
	public static final Color PAGE_COLOR = Color.white;
	/** Default colour of secondary symbols. */
	public static final Color TEXT_COLOR = Color.black;
	/** Default colour of new performers. */
	public static final Color HIGHLIGHT_COLOR = Color.red;
	/** Default colour of the stride zone. */
	public static final Color BACKGROUND_COLOR = new Color(255, 255, 204);

	/** Default symbol font of a new drill. */
	public static final Font DEFAULT_FONT = new Font("SansSerif", Font.BOLD, 12);
	/** Default label font of a new drill. */
	public static final Font SMALL_FONT = new Font("SansSerif", Font.PLAIN, 10);

	private static final String MAJOR_VERSION = "6";
	private static final String INSTALLATION_SEED = "DRL6";
	private static final String SERIAL_NUMBER_SEED = "SN6";

	public static String getMajorVersionString()
		{ return MAJOR_VERSION; }

	/** The text added to codes computed for this installation. */
	public static String getInstallationSeed()
		{ return INSTALLATION_SEED; }

	/** The text added to a serial number before its check code is computed. */
	public static String getSerialNumberSeed()
		{ return SERIAL_NUMBER_SEED; }
}
