/*
 * Derives three-letter check codes from the "Licensing" section of an IniFile and compares them
 * with its stored "Key" entry, and separately checks the "Version" section. Each code comes from
 * the position-weighted checksums of a fixed set of entries, summed and then folded three ways
 * into letters. The license and install codes differ only in which entries feed the sum, so
 * renaming an entry or changing a default changes the code computed for existing data.
 */
package game.field;

import app.license.CodeGenerator;
import app.license.IniFile;

public class LicenseChecker {
	
	/**
	 * Weights each character by its 1-based position after a byte cast, so characters above 127
	 * add negative amounts; for example "AB" gives 65*1 + 66*2 = 197, and an empty string gives 0.
	 */
	public static int checksum(String aString) {
		int i, sum;
		int stringLength;
		stringLength = aString.length();
		sum = 0;
		
		for (i = 0; i < stringLength; i++) {
			sum = sum + ((byte) aString.charAt(i)) * ((int) (i + 1));
		}
		return sum;
	}
	
	public static String computeLicenseCode(IniFile licenseData) {
		int checkSum;
		long k1, k2, k3;
		char byte1, byte2, byte3;
		
		checkSum = checksum(licenseData.getString("Licensing", "Name", "untitled"))
						+ checksum(licenseData.getString("Licensing", "SN", "xxxxx"))
						+ checksum(licenseData.getString("Licensing", "SNPrefix", "xxxx"))
						+ checksum(licenseData.getString("Licensing", "Encryptor", "0"))
						+ checksum(licenseData.getString("Licensing", "Restrictions", "xxxxxxxx"))
						+ checksum(licenseData.getString("Licensing", "Security", "xxxxxxxx"))
						+ checksum(licenseData.getString("Licensing", "InstallDate", "date"))
						+ checksum(licenseData.getString("Licensing", "DDate", "date"))
						+ checksum(licenseData.getString("Licensing", "ComputerID", "xxx"))
						+ checksum(licenseData.getString("Licensing", "BlockDate", ""))
						+ checksum(licenseData.getString("Licensing", "MADDR", ""));
		
		// Each letter scales the total, rounds, takes it modulo 26 and offsets from 'A'; a total
		// of 100 gives 120, 140 and 180, then 16, 10 and 24, so "QKY". A negative total keeps its
		// sign under % and gives a character below 'A'.
		k1 = checkSum;
		k1 = Math.round(1.2 * k1);
		k1 = k1 % 26;
		k1 = k1 + 'A'; // Start with a letter
		byte1 = (char) ((byte) k1);
		k2 = checkSum;
		k2 = Math.round(1.4 * k2); 
		k2 = k2 % 26;
		k2 = k2 + 'A';
		byte2 = (char) ((byte) k2);
		k3 = checkSum;
		k3 = Math.round(1.8 * k3); 
		k3 = k3 % 26;
		k3 = k3 + 'A';
		byte3 = (char) ((byte) k3);
		return byte1 + "" + byte2 + "" + byte3;
	}
	
	/**
	 * Uses the same letter folding as computeLicenseCode, but sums seven entries: it adds
	 * "Install" and leaves out Encryptor, Security, ComputerID, BlockDate and MADDR.
	 */
	public static String computeInstallCode(IniFile licenseData) {
		int checkSum;
		long k1, k2, k3;
		char byte1, byte2, byte3;

		checkSum = checksum(licenseData.getString("Licensing", "Name", "untitled"))
						+ checksum(licenseData.getString("Licensing", "SN", "xxxxx"))
						+ checksum(licenseData.getString("Licensing", "SNPrefix", "xxxx"))
						+ checksum(licenseData.getString("Licensing", "Restrictions", "xxxxxxxx"))
						+ checksum(licenseData.getString("Licensing", "InstallDate", "date"))
						+ checksum(licenseData.getString("Licensing", "DDate", "date"))
						+ checksum(licenseData.getString("Licensing", "Install", ""));
		
		k1 = checkSum;
		k1 = Math.round(1.2 * k1);
		k1 = k1 % 26;
		k1 = k1 + 'A'; // Start with a letter
		byte1 = (char) ((byte) k1);
		k2 = checkSum;
		k2 = Math.round(1.4 * k2); 
		k2 = k2 % 26;
		k2 = k2 + 'A';
		byte2 = (char) ((byte) k2);
		k3 = checkSum;
		k3 = Math.round(1.8 * k3); 
		k3 = k3 % 26;
		k3 = k3 + 'A';
		byte3 = (char) ((byte) k3);
		return byte1 + "" + byte2 + "" + byte3;
	}
	
	public static boolean isLicenseKeyValid(IniFile licenseData) {
		// The match is case-sensitive.
		if (licenseData.getString("Licensing", "Key", "...").equals(computeLicenseCode(licenseData))) // Key is the code
			return true;
		else
			return false;
	}
	
	public static boolean isInstallKeyValid(IniFile licenseData) {
		if (licenseData.getString("Licensing", "Key", "...").equals(computeInstallCode(licenseData))) // Key is the code
			return true;
		else
			return false;
	}
	
	public static boolean isVersionValid(IniFile licenseData) {
		// A version with no Key passes only if its padded version sorts as text before "04.00.02".
		// A missing padded version defaults to "99.99.99" and so fails this test.
		if (licenseData.getString("Version", "Key", null) == null && licenseData.getString("Version", "AppPaddedVer", "99.99.99").compareToIgnoreCase("04.00.02") < 0)
			return true;
		// Otherwise the three version numbers and the character-code sum of the padded version are
		// encoded, the first character of the result is dropped, and the rest must equal Key,
		// ignoring case.
		if (CodeGenerator.encodeSegment(licenseData.getInt("Version", "AppMajor", 0) + 
			licenseData.getInt("Version", "AppMinor", 0) + 
			licenseData.getInt("Version", "AppMinorMinor", 0) + 
			CodeGenerator.sumCharCodes( licenseData.getString("Version", "AppPaddedVer", ""))).substring(1).equalsIgnoreCase(licenseData.getString("Version", "Key", "")))
			return true;
		else
			return false;
	}
}
