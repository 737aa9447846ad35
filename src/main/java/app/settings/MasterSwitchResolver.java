package app.settings;

import app.license.IniFile;
import app.license.StringCodec;

import ipworks.Ipinfo;
import ipworks.IpinfoErrorEvent;
import ipworks.IpinfoEventListener;
import ipworks.IpinfoRequestCompleteEvent;

import java.util.TooManyListenersException;

/**
 * Resolve and read the master switches page.
 */
public abstract class MasterSwitchResolver implements java.lang.Runnable {
	private Thread worker = null;
	private IniFile store;
	private MasterSwitchLocator locator;
	private Ipinfo ipInfo = new Ipinfo();

	public MasterSwitchResolver(IniFile source) {
		locator = new MasterSwitchLocator(source);
	}

	/**
	 * Each call starts a new thread; worker is cleared when run ends.
	 */
	public void start() {
		worker = new Thread(this);
		worker.setName("MasterPanel");
		worker.start();
	}

	public void run() {
		//1. Create ipInfo with derived hostname
		//2. Read the MasterSwitches ini file using derived IP.
		//3. If failed, continue using derived hostname.

		try {
			// A listener is added on every run; TooManyListenersException is ignored, so a
			// listener from an earlier run stays in place.
			ipInfo.addIpinfoEventListener(new IpinfoEventListener() {
				public void error(IpinfoErrorEvent er) { System.out.println("ipInfo error:"+er); }
				public void requestComplete(IpinfoRequestCompleteEvent ev) { onRequestComplete(ev); } });
		} catch (TooManyListenersException tml) { }

		// onSettingsReady runs on this worker thread, and only when a load succeeded.
		if (resolve()) onSettingsReady(store);
		worker = null;
	}

	/** Logging is disabled. */
	private void log(String msg) { }

	/**
	 * Pull the master switches page from prebuilt domains or ips.
	 * @return true on success.
	 */
	private boolean resolve() {
		try {
			store = new IniFile();
			store.setCodec(new StringCodec());

			// The cached IP is tried first; load exceptions are ignored and success is judged by
			// hasError.
			try { store.load(locator.getIpUrl()); } catch (Exception e) { }
			if (store.hasError()) {
				// Log arguments are still evaluated; if getIpUrl returned null, this throws and
				// the outer catch returns false.
				log("Unable to find MasterSwitches by IP: "+locator.getIpUrl().toExternalForm());
				log("Checking by domain: "+locator.getDomainUrl().toExternalForm());
				try { store.load(locator.getDomainUrl()); } catch(Exception e) { }
				if (store.hasError()) {
					log("Unable to find MasterSwitches by domain: "+locator.getDomainUrl().toExternalForm());
				} else {
					log("Found MasterSwitches by domain: "+locator.getDomainUrl().toExternalForm());
				}
				// Set only after the IP attempt failed, whether or not the domain worked. A
				// completed lookup then stores the new IP through onRequestComplete for later
				// runs.
				ipInfo.setHostName(locator.getHost());
			} else {
				log("Found MasterSwitches by IP: "+locator.getIpUrl().toExternalForm());
			}

			return !store.hasError();

		} catch (Exception e) {
			return false;
		}
	}

	/** Save the resolved ip of the master switches host. */
	private void onRequestComplete(IpinfoRequestCompleteEvent ev) {
		// Any non-zero status leaves the stored IP untouched.
		if (ev.statusCode!=0) return;
		String ip = ipInfo.getHostAddress();

		log("Saving resolved domain to IP: "+ip);

		// Null or empty addresses are never stored.
		if (ip==null) return;
		if (ip.length()==0) return;
		locator.setIp(ip);
		locator.refresh();
	}

	/** Master switches ready for reading. */
	public abstract void onSettingsReady(IniFile store);
}
