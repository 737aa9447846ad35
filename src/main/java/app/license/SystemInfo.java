package app.license;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Facts about this machine: its name, its network hardware addresses and a fingerprint of them.
 */
public class SystemInfo {

	/** The hardware addresses of the network interfaces, as hex text like "00-1A-2B-3C-4D-5E". */
	public static String[] getMachineAddresses() {
		Vector found = new Vector();
		try {
			Enumeration e = NetworkInterface.getNetworkInterfaces();
			while ((e != null) && e.hasMoreElements()) {
				byte[] mac = ((NetworkInterface) e.nextElement()).getHardwareAddress();
				if ((mac == null) || (mac.length == 0))
					continue;
				StringBuffer b = new StringBuffer();
				for (int i = 0; i < mac.length; i++) {
					if (i > 0)
						b.append('-');
					String hex = Integer.toHexString(mac[i] & 0xFF).toUpperCase();
					b.append((hex.length() < 2) ? "0" + hex : hex);
				}
				if (!found.contains(b.toString()))
					found.addElement(b.toString());
			}
		} catch (Exception e) {
		}
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}

	/** True when one of the stored addresses belongs to this machine. */
	public static boolean matchesAddresses(String[] stored) {
		String[] current = getMachineAddresses();
		for (int i = 0; i < stored.length; i++)
			for (int j = 0; j < current.length; j++)
				if (stored[i].trim().equalsIgnoreCase(current[j]))
					return true;
		return false;
	}

	/** This machine's network name, or "" when it cannot be had. */
	public static String getComputerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "";
		}
	}

	/** A hex code made from the machine's name and first hardware address. */
	public static String fingerprint() {
		String[] addresses = getMachineAddresses();
		String source = getComputerName() + ((addresses.length > 0) ? addresses[0] : "");
		return Integer.toHexString(CodeGenerator.positionWeightedSum(source.toUpperCase())).toUpperCase();
	}
}
