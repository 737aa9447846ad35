package app.launcher;

import app.license.UiUtils;

import java.awt.Frame;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;

public class UriOpener {

	private boolean macOs = false;

	public UriOpener(Frame container) { // Frame is not used
		macOs = UiUtils.isMac();
	}

	private void openWithDll(URI uri) throws IOException {
		String[] callCmd = (java.io.File.separatorChar == '/') ? new String[] { "xdg-open", uri.toString() } : new String[] {
				"rundll32", "url.dll,FileProtocolHandler", uri.toString() };
		Runtime.getRuntime().exec(callCmd);
	}

	/**
	 * Only spaces are changed; every other character passes through as is, e.g. "My Docs/a b.txt"
	 * becomes "My%20Docs/a%20b.txt".
	 */
	private static String encodeSpaces(String uriWithSpaces) {
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < uriWithSpaces.length(); i++) {
			char aChar = uriWithSpaces.charAt(i);
			if (aChar == ' ') encoded.append("%20");
			else encoded.append(aChar);
		}
		return encoded.toString();
	}

	/**
	 * Every reflection failure, such as the class being absent off macOS, is rethrown as one
	 * IOException carrying the URI.
	 */
	private void openWithFileManager(URI uri) throws IOException {
		try {
			//calls the static com.apple.eio.FileManager.openURL(String) reflectively
			Class fileMgr = Class.forName("com.apple.eio.FileManager");
			Class[] argTypes = new Class[] { String.class };

			Method openMethod = fileMgr.getMethod("openURL",argTypes);
			Object[] args = new Object[] {encodeSpaces(uri.toString())};
			openMethod.invoke(null,args);

		} catch (Exception e) {
			//open file exception
			throw new IOException("Could not open URI: "+uri+" - "+e);
		}
	}

	/**
	 * The platform branch is fixed at construction, so one instance always uses the same opener.
	 */
	public void open(URI uri) throws Exception {
		if (macOs) { //use native file manager
			openWithFileManager(uri);
		} else { // try with dll call
			openWithDll(uri);
		}
	}

	/**
	 * Open the URL using the OS's default program for that URL type.
	 */
	public void openUrl(URL url) throws Exception {
		// No space encoding is done here, so a URL text containing a space makes the URI
		// constructor throw.
		open (new URI(url.toExternalForm()));
	}
	/**
	 * Open the URL using the OS's default program for that URL type.
	 */
	public void openString(String url) throws Exception {
		open (new URI(url));
	}
	/**
	 * @param fileDir must have trailing '/'
	 */
	public static URI toFileUri(String fileDir, String fileName) throws Exception {
		String slashedDir = fileDir.replace('\\','/'); //if windows - don't use native separator because need file:/// format
		return new URI(encodeSpaces("file:///"+slashedDir+fileName));
	}
}
