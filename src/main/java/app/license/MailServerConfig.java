/*
 * Holds one mail service's connection settings: name, server, two ports, authentication and SSL
 * flags, a site address, a username format and an attachment limit in megabytes. Values come from
 * the constructors, from a named IniFile section, or from the fixed "EmailService" section that
 * saveTo writes back under the same keys. isSameAs and copyTo cover all nine fields, and the
 * helper getters turn the stored limit and format into values callers can use directly.
 */
package app.license;

import java.net.MalformedURLException;
import java.net.URL;

public class MailServerConfig 
{
	/**
	 * Choices for formatUsername: the full address, or only the part before "@".
	 */
	public static int FORMAT_FULL = 0;
	public static int FORMAT_USERNAME = 1;	
	/**
	 * Name that isCustomService matches, ignoring case.
	 */
	public static String CUSTOM_SERVICE = "Custom Service";

	/**
	 * Default name; isNoService tests for this same text.
	 */
	private String name = "no service";
	private String server = null;
	private int port1 = -1;
	private int port2 = -1;
	private boolean authentication = false;
	private boolean ssl = false;
	private String site = "";
	private int format = FORMAT_FULL;
	// -1 -> no limit, otherwise megabytes
	private int maxAttachmentSize = 10;
	
	public MailServerConfig()
	{
		
	}
	
	public MailServerConfig(String name)
	{
		this.name = name;
	}
	
	public MailServerConfig(String name, String server, int port1, int port2, boolean authentication, boolean ssl)
	{
		this.name = name;
		this.server = server;
		this.port1 = port1;
		this.port2 = port2;
		this.authentication = authentication;
		this.ssl = ssl;
	}
	
	/**
	 * Names, servers and sites that differ only in letter case count as the same; the ports,
	 * flags, format and limit must match exactly.
	 */
	public boolean isSameAs(MailServerConfig target)
	{
		if (!name.equalsIgnoreCase(target.name))
			return false;
		if (!server.equalsIgnoreCase(target.server))
			return false;
		if (port1 != target.port1)
			return false;
		if (port2 != target.port2)
			return false;
		if (authentication != target.authentication)
			return false;
		if (ssl != target.ssl)
			return false;
		if (!site.equalsIgnoreCase(target.site))
			return false;
		if (format != target.format)
			return false;
		if (maxAttachmentSize != target.maxAttachmentSize)
			return false;

		return true;
	}
	
	/**
	 * Copies every field into an existing object, so holders of the target reference see the new
	 * values.
	 */
	public void copyTo(MailServerConfig target)
	{
		target.name = name;
		target.server = server;
		target.port1 = port1;
		target.port2 = port2;
		target.authentication = authentication;
		target.ssl = ssl;
		target.site = site;
		target.format = format;
		target.maxAttachmentSize = maxAttachmentSize;
	}
	
	/**
	 * The section name becomes the service name. A missing MaxAttachmentSize key gives -1 (no
	 * limit), unlike the field default of 10 that the other constructors keep.
	 */
	public MailServerConfig(IniFile settings, String section)
	{
		name = section;
		server = settings.getString(section, "Server", null);
		port1 = settings.getInt(section, "Port1", -1);
		port2 = settings.getInt(section, "Port2", -1);
		authentication = settings.getBoolean(section, "Authentication", false);
		ssl = settings.getBoolean(section, "SSL", false);
		site = settings.getString(section, "Site", "");
		format = settings.getInt(section, "Format", FORMAT_FULL);
		maxAttachmentSize = settings.getInt(section, "MaxAttachmentSize", -1);
	}
	
	// from settings file...
	public MailServerConfig(IniFile settings)
	{
		String section = "EmailService";
		// Reads back the keys saveTo writes; a missing Name key gives an empty name rather than
		// "no service".
		name = settings.getString(section, "Name", "");
		server = settings.getString(section, "Server", null);
		port1 = settings.getInt(section, "Port1", -1);
		port2 = settings.getInt(section, "Port2", -1);
		authentication = settings.getBoolean(section, "Authentication", false);
		ssl = settings.getBoolean(section, "SSL", false);
		site = settings.getString(section, "Site", "");
		format = settings.getInt(section, "Format", FORMAT_FULL);
		maxAttachmentSize = settings.getInt(section, "MaxAttachmentSize", -1);
	}
	
	public void saveTo(IniFile settings)
	{
		String section = "EmailService";
		settings.setString(section, "Name", name);
		settings.setString(section, "Server", server);
		settings.setInt(section, "Port1", port1);
		settings.setInt(section, "Port2", port2);
		settings.setBoolean(section, "Authentication", authentication);
		settings.setBoolean(section, "SSL", ssl);
		settings.setString(section, "Site", site);
		settings.setInt(section, "Format", format);
		settings.setInt(section, "MaxAttachmentSize", maxAttachmentSize);
	}
	
	public boolean isCustomService()
	{
		return name.equalsIgnoreCase(CUSTOM_SERVICE);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getServer()
	{
		return server;
	}
	
	public int getPort1()
	{
		return port1;
	}
	
	public int getPort2()
	{
		return port2;
	}
	
	public boolean isAuthentication()
	{
		return authentication;
	}
	
	public boolean isSsl()
	{
		return ssl;
	}
	
	public void setServer(String server)
	{
		this.server = server;
	}
	
	public void setPort1(int port1)
	{
		this.port1 = port1;
	}
	
	public void setPort2(int port2)
	{
		this.port2 = port2;
	}
	
	public void setAuthentication(boolean authentication)
	{
		this.authentication = authentication;
	}
	
	public void setSsl(boolean ssl)
	{
		this.ssl = ssl;
	}
	
	public boolean hasMaxAttachmentSize()
	{
		if (maxAttachmentSize != -1)
			return true;
		return false;
	}
	
	/**
	 * Converts megabytes to bytes: 10 gives 10 * 1024 * 1024 = 10485760. No limit (-1) maps to
	 * Integer.MAX_VALUE.
	 */
	public int getMaxAttachmentSizeBytes()
	{
		if (maxAttachmentSize == -1)
			return Integer.MAX_VALUE;
		else
			return maxAttachmentSize * 1024*1024;
	}
	
	/**
	 * Returns megabytes, with Integer.MAX_VALUE in place of -1, so callers can compare sizes
	 * without a separate no-limit case.
	 */
	public int getMaxAttachmentSize()
	{
		if (maxAttachmentSize == -1)
			return Integer.MAX_VALUE;
		else
			return maxAttachmentSize;
	}
	
	public boolean hasSite()
	{
		if (site.length() > 0)
			return true;
		return false;
	}
	
	/**
	 * Returns null when site is not a valid URL, including the empty default, so check hasSite
	 * first.
	 */
	public URL getSiteUrl()
	{
		try
		{
			return new URL(site);
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isNoService()
	{
		return name.equalsIgnoreCase("no service");
	}
	
	public String formatUsername(String email)
	{
		if (format == FORMAT_FULL)
			return email;
		if (format == FORMAT_USERNAME)
		{
			int index = email.indexOf("@");
			if (index == -1)
				return email;
			return email.substring(0, index);
		}
		// unknown format
		return null;
	}
}
