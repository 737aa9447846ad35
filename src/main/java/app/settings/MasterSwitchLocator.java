package app.settings;

import app.license.IniFile;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Information about how to find the MasterSwitches URL.
 */
public class MasterSwitchLocator
		//includes:
		//string getDomainUrl(): url appended to domain (mainly for ftp sites)
		//string getIpUrl(): url appended to most recently resolved ip (mainly for web sites behind firewalls)
		//void setIp(): save the most recently resolved ip
{
	private IniFile store; //store to read and save url components to

	public MasterSwitchLocator(IniFile store) {
		this.store = store;
	}

	public URL getIpUrl() {
		URL url = null;
		try {
			// A missing IP or path is concatenated as the text "null". The method returns null
			// only when the URL constructor rejects the result.
			url = new URL("http://"+getIp()+'/'+getPath());
		 } catch (MalformedURLException e) { }
		return url;
	}

	public URL getDomainUrl() {
		URL url = null;
		try {
			url = new URL("http://"+getHost()+'/'+getPath());
		 } catch (MalformedURLException e) { }
		return url;
	}

	public String getHost() {
		return store.getString("MasterSwitches","Host",null);
	}

	public String getPath() {
		return store.getString("MasterSwitches","Path",null);
	}

	public void setIp(String ip) {
		// Later getIpUrl calls use this address.
		store.setString("MasterSwitches","IP",ip);
	}

	public String getIp() {
		return store.getString("MasterSwitches","IP",null);
	}

	/**
	 * Re-reads the store, so values saved elsewhere become visible.
	 */
	public void refresh() { store.reload(); }
}
