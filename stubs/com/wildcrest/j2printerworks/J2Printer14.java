/*
 * Stand-in for the print job class of the commercial printing library
 * com.wildcrest.j2printerworks (not available from a public registry) that the newer of the two
 * program settings classes extends. Written from the calls in this project: it is the job of
 * J2Printer as it stands.
 */
package com.wildcrest.j2printerworks;

/**
 * A {@link J2Printer}.
 */
public class J2Printer14 extends J2Printer {

	/**
	 * @param licenseKey not checked
	 */
	public J2Printer14(String licenseKey) {
		super(licenseKey);
	}
}
