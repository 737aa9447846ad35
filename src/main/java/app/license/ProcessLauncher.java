package app.license;

/**
 * Starts other programs.
 */
public class ProcessLauncher {

	/** Starts the program at path; false when it cannot be started. */
	public static boolean launch(String path) {
		try {
			Runtime.getRuntime().exec(new String[] { path });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
