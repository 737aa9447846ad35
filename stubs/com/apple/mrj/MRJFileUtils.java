// Stand-in for the old Mac Java runtime's MRJFileUtils: the called members, on java.awt.Desktop.
package com.apple.mrj;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens URLs with the system's programs.
 */
public class MRJFileUtils {

	/** Opens the URL (a web page or a mailto: address) in the system's program for it. */
	public static void openURL(String url) throws IOException {
		if (!Desktop.isDesktopSupported())
			throw new IOException("No desktop to open " + url);
		try {
			URI uri = new URI(url);
			if ("mailto".equalsIgnoreCase(uri.getScheme()))
				Desktop.getDesktop().mail(uri);
			else
				Desktop.getDesktop().browse(uri);
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		} catch (UnsupportedOperationException e) {
			throw new IOException(e.getMessage());
		}
	}
}
