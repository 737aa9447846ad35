/*
 * Checks that the master switch resolver reads the switches page from the address its settings
 * give and hands it to onSettingsReady, and that with host, path and IP all empty it hands nothing
 * on. Each test writes the settings into a temporary file for an IniFile and calls run() directly,
 * so the assertions rely on the callback having fired, or not, before run() returns.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.license.IniFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The master switches page: read from the address the settings name (a JDK HttpServer on
 * 127.0.0.1), and with the shipped empty host nothing is read.
 */
public class MasterSwitchResolverTest
{
	/** The page the resolver handed on, or null. */
	private IniFile ready = null;

	private MasterSwitchResolver resolver(String settings)
	throws Exception
	{
		File ini = File.createTempFile("settings", ".txt");
		Files.write(ini.toPath(), settings.getBytes());
		return new MasterSwitchResolver(new IniFile(ini.getPath()))
		{
			// Only records the store, so ready stays null unless the resolver calls back.
			public void onSettingsReady(IniFile store) { ready = store; }
		};
	}

	@Test(timeout = 30000)
	public void pageWithEnabledFalseIsReadAsDisabled()
	throws Exception
	{
		// Port 0 takes any free port, read back with getAddress() for the IP setting.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/switches.ini", new HttpHandler()
		{
			public void handle(HttpExchange x) throws java.io.IOException
			{
				byte[] page = "[System]\nEnabled=false\n\n[Text]\nSystemDisabledNote=Offline today.\n".getBytes();
				x.sendResponseHeaders(200, page.length);
				OutputStream out = x.getResponseBody();
				out.write(page);
				out.close();
			}
		});
		http.start();
		try
		{
			resolver("[MasterSwitches]\nHost=\nPath=switches.ini\nIP=127.0.0.1:" + http.getAddress().getPort() + "\n").run();
			// The default is true, so only a false read from the page passes.
			assertFalse(ready.getBoolean("System", "Enabled", true));
			assertEquals("Offline today.", ready.getString("Text", "SystemDisabledNote", ""));
		}
		finally { http.stop(0); }
	}

	@Test(timeout = 30000)
	public void emptyHostReadsNothing()
	throws Exception
	{
		resolver("[MasterSwitches]\nHost=\nPath=\nIP=\n").run();
		assertNull(ready);
	}
}
