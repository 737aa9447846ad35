/*
 * Checks an activation code against a key and an account name, and can build a code's signed form.
 * A code is dash-separated: a prefix before the first dash, optional segments each opened by "-"
 * and a letter (X, K, V, M, P, U), and a signature after the last dash. Each extractor finds its
 * letter's first "-letter" occurrence and keeps it only if it begins before the last dash, so the
 * signature is never read as a segment. validateAgainst runs the date and computer checks first,
 * then compares the suffix with a value recomputed through CodeGenerator. It stores resultCode,
 * message and trialMode, so the getters report the most recent call.
 */
package app.license;

import java.sql.Timestamp;

public class LicenseKey {
	/**
	 * Status values given to resultCode, one for each way validateAgainst can end.
	 */
	public static int statusOk = 0;
	public static int statusExpired = 1;
	public static int statusSubscriptionExpired = 2;
	public static int statusOnlineExpired = 3;
	public static int statusWrongComputer = 4;
	public static int statusIncorrect = 5;
	/**
	 * An M segment starting with "M" plus these digits sets trialMode and always passes the
	 * computer check.
	 */
	public static String trialMarkerDigits = "000";
	private static long millisPerDay = 86400000L;
	/**
	 * Added to the X segment's start value; the K and V segments use CodeGenerator.TIME_BASE
	 * instead.
	 */
	private static long timeOffset = 11680L;
	private int resultCode = statusOk;
	private String message = "";
	private String key = "";
	private String activationCode = "";
	private String accountName = "";
	private boolean trialMode = false;
	/**
	 * Holds the signature computed on the latest validateAgainst call.
	 */
	private String expectedCode;
	/**
	 * When true, the X segment's validity window is ignored.
	 */
	private boolean noExpiry = false;
	/**
	 * Used only inside messages; getProductName derives a name from the code instead.
	 */
	private String productName = "Activation Code";

	public LicenseKey(String key, String activationCode, String accountName,
			boolean noExpiry) {
		// The key is uppercased and trimmed, and the activation code is stripped of spaces and
		// uppercased, so the extractors and comparisons below see normalized text.
		this.key = key.toUpperCase().trim();
		this.activationCode = stripSpaces(activationCode);
		this.accountName = accountName;
		this.noExpiry = noExpiry;
	}

	/**
	 * Scans from the end and returns the same index as lastIndexOf('-'), or -1 when there is no
	 * dash.
	 */
	private static int lastIndexOfDash(String code) {
		int lastIndex = -1;
		for (int i = code.length() - 1; i >= 0; i--) {
			if (code.charAt(i) == '-') {
				lastIndex = i;
				break;
			}
		}
		return lastIndex;
	}

	/**
	 * For "ab-x1" this returns "AB". The letter O becomes the digit zero, and with no dash
	 * substring(0, -1) throws, leaving "00000".
	 */
	public static String prefixOf(String code) {
		String name = "00000";
		code = code.toUpperCase().trim();
		try {
			int spot = code.indexOf('-');
			name = code.substring(0, spot);
			name = name.replace('O', '0');
		} catch (Exception ignored) {
		}
		return name;
	}

	public String getPrefix() {
		return prefixOf(activationCode);
	}

	public String getPrefixWithoutN() {
		String prefix = getPrefix();
		if (prefix.startsWith("N")) {
			return prefix.substring(1, prefix.length());
		}
		return prefix;
	}

	/**
	 * validateAgainst uses this to leave the key's letter sum out of the checksum for N-prefixed
	 * codes.
	 */
	private boolean startsWithN(String newActivationCode) {
		String name = prefixOf(newActivationCode.toUpperCase().trim());
		if (name.length() > 0) {
			if (name.charAt(0) == 'N') {
				return true;
			}
		}
		return false;
	}

	public static String keyHead(String code) {
		int spot = code.indexOf('-');
		// Unlike prefixOf, this does not uppercase or replace O, and it throws when the code has
		// no dash.
		String name = code.substring(0, spot);
		return name;
	}

	public String getKeyHead() {
		return keyHead(activationCode);
	}

	/**
	 * Unlike productNameFromP, "P0" is not mapped and returns "0". A code with no P segment makes
	 * "".substring(1) throw.
	 */
	public static String productNameOf(String code) {

		String name = extractPSegment(code);
		if (name.equalsIgnoreCase("P1")) {
			return "3DJH";
		}
		if (name.equalsIgnoreCase("P2")) {
			return "3DJIA";
		}
		if (name.equalsIgnoreCase("P3")) {
			return "3DJPRO";
		}
		return name.substring(1);
	}

	public String getProductName() {
		return productNameOf(activationCode);
	}

	/**
	 * For "AB-K1A03-SIG", the -K sits at 2, the next dash at 8, and the result is "K1A03"; letter
	 * O is read as zero.
	 */
	private static String extractKSegment(String code) {
		code = code.toUpperCase().trim();
		int spotK = code.indexOf("-K");
		if (spotK == -1) {
			return "";
		}
		int lastSpotDash = lastIndexOfDash(code);
		if (spotK >= lastSpotDash) {
			return "";
		}
		int nextDash = code.indexOf('-', spotK + 1);
		if (nextDash == -1) {
			return "";
		}
		String codePart = 'K'
				+ code.substring(spotK + 2, nextDash).replace('O', '0');

		return codePart;
	}

	public static long subscriptionDateOf(String code) {
		String segment = extractKSegment(code);
		int segmentLength = segment.length();
		// With no K segment, the empty string makes these substrings throw, so callers check
		// hasKSegment first. Take "K1A03": "1A" is 26 and "03" is 3, doubled to 6, so the result
		// is (26 + TIME_BASE + 6) days in milliseconds.
		String dateChars = segment.substring(1, segmentLength - 2);
		String modeChars = segment
				.substring(segmentLength - 2, segmentLength);
		long weeksFromBase = Long.parseLong(dateChars, 16)
				+ CodeGenerator.TIME_BASE;
		long modeValue = Long.parseLong(modeChars, 16) * 2L;
		return weeksFromBase * CodeGenerator.MILLIS_PER_DAY + modeValue
				* CodeGenerator.MILLIS_PER_DAY;
	}

	public long getSubscriptionDate() {
		return subscriptionDateOf(activationCode);
	}

	public boolean hasSubscription() {
		return hasKSegment(activationCode);
	}

	public static boolean hasKSegment(String code) {
		String kCode = extractKSegment(code);
		if (kCode.length() > 0) {
			return true;
		}
		return false;
	}

	public static boolean isSubscriptionExpired(String code) {
		// A code without a subscription segment never counts as expired.
		if (!hasKSegment(code)) {
			return false;
		}
		long date = subscriptionDateOf(code);
		return date < System.currentTimeMillis();
	}

	public boolean isSubscriptionExpiredNow() {
		return isSubscriptionExpired(activationCode);
	}

	private static String extractPSegment(String code) {
		code = code.toUpperCase().trim();
		int spotP = code.indexOf("-P");
		if (spotP == -1) {
			return "";
		}
		int lastSpotDash = lastIndexOfDash(code);
		if (spotP >= lastSpotDash) {
			return "";
		}
		int nextDash = code.indexOf('-', spotP + 1);
		if (nextDash == -1) {
			return "";
		}
		// Unlike the other extractors, O is kept as a letter here.
		String codePart = 'P' + code.substring(spotP + 2, nextDash);

		return codePart;
	}

	/**
	 * Maps P0 to P3 to fixed names and returns "" for any other or missing P segment.
	 */
	public static String productNameFromP(String code) {
		String productCode = extractPSegment(code);
		if (productCode.equalsIgnoreCase("P0")) {
			return "3DJV";
		}
		if (productCode.equalsIgnoreCase("P1")) {
			return "3DJH";
		}
		if (productCode.equalsIgnoreCase("P2")) {
			return "3DJIA";
		}
		if (productCode.equalsIgnoreCase("P3")) {
			return "3DJPRO";
		}
		return "";
	}

	public String getProductDisplayName() {
		return productNameFromP(activationCode);
	}

	private static String extractVSegment(String code) {
		code = code.toUpperCase().trim();
		int spotV = code.indexOf("-V");
		if (spotV == -1) {
			return "";
		}
		int lastSpotDash = lastIndexOfDash(code);
		if (spotV >= lastSpotDash) {
			return "";
		}
		int nextDash = code.indexOf('-', spotV + 1);
		if (nextDash == -1) {
			return "";
		}
		String codePart = 'V'
				+ code.substring(spotV + 2, nextDash).replace('O', '0');
		return codePart;
	}

	public static long onlineValidationTimeOf(String code) {
		String segment = extractVSegment(code);
		int segmentLength = segment.length();
		String dateChars = segment.substring(1, segmentLength - 2);
		String modeChars = segment
				.substring(segmentLength - 2, segmentLength);
		long weeksFromBase = Long.parseLong(dateChars, 16)
				+ CodeGenerator.TIME_BASE;
		// Same layout as the K segment, but the trailing two-hex-digit count is added undoubled:
		// "V1A03" gives 26 + TIME_BASE + 3 days.
		long modeValue = Long.parseLong(modeChars, 16);
		return weeksFromBase * CodeGenerator.MILLIS_PER_DAY + modeValue
				* CodeGenerator.MILLIS_PER_DAY;
	}

	public String getOnlineValidationTime() {
		return Long.toString(onlineValidationTimeOf(activationCode));
	}

	public boolean hasOnlineValidation() {
		return hasVSegment(activationCode);
	}

	public static boolean hasVSegment(String code) {
		String vCode = extractVSegment(code);
		if (vCode.length() > 0) {
			return true;
		}
		return false;
	}

	private boolean isOnlineValidationExpired(String code) {
		if (hasVSegment(code)) {
			long date = onlineValidationTimeOf(code);
			if (date < System.currentTimeMillis()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * A dash in the fourth-last place means a three-character signature. For example, "AB-X12-Q7Z"
	 * has length 10, charAt(6) is '-', and the result is "Q7Z"; otherwise the last eight
	 * characters are used. Codes of four characters or fewer give "...".
	 */
	public static String getKeySuffix(String code) {
		int length = code.length();
		if (length <= 4) {
			return "...";
		}
		if (code.charAt(length - 4) == '-') {
			return getSuffix3(code);
		}
		return getSuffix8(code);
	}

	public static String getSuffix3(String code) {
		code = code.toUpperCase().trim();
		String fullCode = "...";
		try {
			int length = code.length();
			fullCode = code.substring(length - 3, length);
			// Digit zero is turned back into letter O, the reverse of the segment extractors.
			fullCode = fullCode.replace('0', 'O');
			if (fullCode.length() == 3) {
				return fullCode;
			}
			return "...";
		} catch (Exception ignored) {
		}
		return "...";
	}

	public static String getSuffix8(String code) {
		code = code.toUpperCase().trim();
		String fullCode = "........";
		try {
			int length = code.length();
			// Codes shorter than eight characters make substring throw and fall through to the
			// dots.
			fullCode = code.substring(length - 8, length);
			fullCode = fullCode.replace('0', 'O');
			if (fullCode.length() == 8) {
				return fullCode;
			}
			return "........";
		} catch (Exception ignored) {
		}
		return "........";
	}

	private String extractXSegment(String code) {
		code = code.toUpperCase().trim();
		int spotX = code.indexOf("-X");
		if (spotX == -1) {
			return "";
		}
		int lastSpotDash = lastIndexOfDash(code);
		if (spotX >= lastSpotDash) {
			return "";
		}
		int nextDash = code.indexOf('-', spotX + 1);
		if (nextDash == -1) {
			return "";
		}
		String codePart = 'X'
				+ code.substring(spotX + 2, nextDash).replace('O', '0');
		return codePart;
	}

	// The segment holds a start day (hex) followed by a two-digit hex day count.
	private boolean isOutsideValidityWindow(String code) {
		// An empty segment means no time limit.
		if (code.length() == 0) {
			return false;
		}
		if (noExpiry) {
			return false;
		}
		int length = code.length();
		// "X2A05" gives day count 5 and start 42 + timeOffset, so the code is valid from that day
		// until five days later. The non-short-circuit | evaluates both comparisons and gives the
		// same result as ||.
		String weekChars = code.substring(length - 2, length);
		String modeChars = code.substring(1, length - 2);
		long weekNumber = Long.parseLong(weekChars, 16);
		long startWeek = Long.parseLong(modeChars, 16) + timeOffset;
		long finishWeek = startWeek + weekNumber;
		Timestamp startTime = new Timestamp(startWeek * millisPerDay);
		Timestamp finishTime = new Timestamp(finishWeek * millisPerDay);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		return now.before(startTime) | now.after(finishTime);
	}

	public static boolean hasXSegment(String code) {
		code = code.toUpperCase();
		// Unlike the other presence checks, any "-X" counts, even one that opens the final
		// signature.
		int spotX = code.indexOf("-X");
		if (spotX != -1) {
			return true;
		}
		return false;
	}

	private String extractMSegment(String code) {
		code = code.toUpperCase().trim();
		int spotM = code.indexOf("-M");
		if (spotM == -1) {
			return "";
		}
		int lastSpotDash = lastIndexOfDash(code);
		if (spotM >= lastSpotDash) {
			return "";
		}
		int nextDash = code.indexOf('-', spotM + 1);
		if (nextDash == -1) {
			return "";
		}
		String codePart = 'M'
				+ code.substring(spotM + 2, nextDash).replace('O', '0');
		return codePart;
	}

	private boolean matchesComputerId(String extractedM) {
		// No M segment passes, and so does the trial marker. A three-character segment (M plus two
		// characters) is compared with getComputerId, and a longer one with the system
		// fingerprint.
		if (extractedM.length() == 0) {
			return true;
		}
		if (extractedM.startsWith("M" + trialMarkerDigits)) {
			return true;
		}
		if (extractedM.length() == 3) {
			return extractedM.equalsIgnoreCase('M' + getComputerId());
		}
		return extractedM.equalsIgnoreCase('M' + getSystemFingerprint());
	}

	public static String getComputerId() {
		// Adds CodeGenerator.sumCharCodes of the user name, OS name and architecture properties,
		// each defaulting to "", and formats the total as uppercase hex.
		long sum = CodeGenerator.sumCharCodes(System.getProperty("user.name",
				""))
				+ CodeGenerator.sumCharCodes(System.getProperty("os.name",
						""))
				+ CodeGenerator.sumCharCodes(System.getProperty("os.arch", ""));
		return Long.toHexString(sum).toUpperCase();
	}

	public static String getSystemFingerprint() {
		return SystemInfo.fingerprint();
	}

	public boolean isTrialMode() {
		return trialMode;
	}

	public boolean hasMSegment(String code) {
		String machineCode = extractMSegment(code);
		if (machineCode.length() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasMSegmentNow() {
		return hasMSegment(activationCode);
	}

	public static String extractUSegment(String code) {
		code = code.toUpperCase().trim();
		int spotU = code.indexOf("-U");
		if (spotU == -1) {
			return "";
		}
		int lastSpotDash = lastIndexOfDash(code);
		if (spotU >= lastSpotDash) {
			return "";
		}
		// The character after -U is a digit giving the value length: "AB-U3XYZ-SIG" gives length
		// 3, value "XYZ" and segment "U3XYZ". The next dash is not used, and O is not replaced.
		char lengthChar = code.charAt(spotU + 2);
		int valueLength = (byte) lengthChar - 48;
		String value = code.substring(spotU + 3, spotU + 3 + valueLength);
		String segment = "U" + lengthChar + value;
		return segment;
	}

	public static String getUSegmentValue(String code) {
		String segment = extractUSegment(code);
		// Drops the "U" and the length digit; with no U segment, "".substring(2) throws.
		return segment.substring(2);
	}

	public String getUValue() {
		return getUSegmentValue(activationCode);
	}

	public boolean hasUSegment(String code) {
		String userCode = extractUSegment(code);
		if (userCode.length() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasUSegmentNow() {
		return hasUSegment(activationCode);
	}

	public String getNormalizedKey() {
		return generateKey(activationCode);
	}

	/**
	 * Segments are re-emitted in the fixed order X, K, V, M, P, U whatever their order in the
	 * input, so codes differing only in segment order sign the same. The signature covers that
	 * string, the key's letters and the account name. trialMode is updated as a side effect.
	 */
	public String generateKey(String newActivationCode) {
		newActivationCode = newActivationCode.toUpperCase().trim();
		String prefix = prefixOf(newActivationCode);
		String timeCode = extractXSegment(newActivationCode);
		String onlineCode = extractVSegment(newActivationCode);
		String computerCode = extractMSegment(newActivationCode);
		String productCode = extractPSegment(newActivationCode);
		String userCode = extractUSegment(newActivationCode);
		trialMode = computerCode.startsWith("M" + trialMarkerDigits);
		String subscriptionCode = extractKSegment(newActivationCode);
		StringBuffer codeBuilder = new StringBuffer(prefix);
		if (timeCode.length() > 0) {
			codeBuilder.append("-" + timeCode);
		}
		if (subscriptionCode.length() > 0) {
			codeBuilder.append("-" + subscriptionCode);
		}
		if (onlineCode.length() > 0) {
			codeBuilder.append("-" + onlineCode);
		}
		if (computerCode.length() > 0) {
			codeBuilder.append("-" + computerCode);
		}
		if (productCode.length() > 0) {
			codeBuilder.append("-" + productCode);
		}
		if (userCode.length() > 0) {
			codeBuilder.append("-" + userCode);
		}
		String tail = "-"
				+ CodeGenerator.signatureBody(codeBuilder.toString(),
						CodeGenerator.stripToLetters(key), accountName);
		return codeBuilder.toString() + tail;
	}

	public boolean validateAgainst(String newKey, String newActivationCode,
			boolean includeAccountName) {
		newActivationCode = newActivationCode.toUpperCase().trim();
		String normalizedKey = CodeGenerator.stripToLetters(newKey);
		String prefix = prefixOf(newActivationCode);
		String suffix = getKeySuffix(newActivationCode);
		String timeCode = extractXSegment(newActivationCode);
		String onlineCode = extractVSegment(newActivationCode);
		String computerCode = extractMSegment(newActivationCode);
		String productCode = extractPSegment(newActivationCode);
		String userCode = extractUSegment(newActivationCode);
		trialMode = computerCode.startsWith("M" + trialMarkerDigits);
		String subscriptionCode = extractKSegment(newActivationCode);
		// Checks run in a fixed order, time window, computer, subscription and then online date,
		// and the first failure sets the status and message.
		if (isOutsideValidityWindow(timeCode)) {
			resultCode = statusExpired;
			message = "This " + productName + " has expired.";
			return false;
		}
		if (!matchesComputerId(computerCode)) {
			resultCode = statusWrongComputer;
			message = "This " + productName
					+ " is for a different Computer ID.";
			return false;
		}
		if (isSubscriptionExpired(newActivationCode)) {
			resultCode = statusSubscriptionExpired;
			message = "This " + productName
					+ " has an expired subscription date.";
			return false;
		}
		if (isOnlineValidationExpired(newActivationCode)) {
			resultCode = statusOnlineExpired;
			message = "This " + productName
					+ " has an expired online validation date.";
			return false;
		}
		// This character-sum checksum is used only when includeAccountName is false.
		int checksum = CodeGenerator.sumCharCodes(prefix)
				+ CodeGenerator.sumCharCodes(timeCode)
				+ CodeGenerator.sumCharCodes(subscriptionCode)
				+ CodeGenerator.sumCharCodes(onlineCode)
				+ CodeGenerator.sumCharCodes(computerCode)
				+ CodeGenerator.sumCharCodes(productCode)
				+ CodeGenerator.sumCharCodes(userCode)
				+ CodeGenerator.sumCharCodes(accountName);

		StringBuffer strippedBuilder = new StringBuffer(prefix);
		if (timeCode.length() > 0) {
			strippedBuilder.append("-" + timeCode);
		}
		if (subscriptionCode.length() > 0) {
			strippedBuilder.append("-" + subscriptionCode);
		}
		if (onlineCode.length() > 0) {
			strippedBuilder.append("-" + onlineCode);
		}
		if (computerCode.length() > 0) {
			strippedBuilder.append("-" + computerCode);
		}
		if (productCode.length() > 0) {
			strippedBuilder.append("-" + productCode);
		}
		if (userCode.length() > 0) {
			strippedBuilder.append("-" + userCode);
		}
		// The suffix is compared with a leading dash, so expectedCode must carry that dash to
		// match.
		String checkSuffix = "-" + suffix;
		if (includeAccountName) {
			expectedCode = CodeGenerator.signatureBody(
					strippedBuilder.toString(), normalizedKey, accountName);
			// On mismatch the signature is retried over an empty body, so a code signed without
			// its segments can still pass.
			if (!checkSuffix.equals(expectedCode)) {
				expectedCode = CodeGenerator.signatureBody("", normalizedKey,
						accountName);
			}
		} else {
			// N-prefixed codes leave out the key's letters, so they validate from the segments and
			// account name alone.
			if (!startsWithN(newActivationCode)) {
				checksum += CodeGenerator.sumCharCodes(normalizedKey);
			}
			expectedCode = CodeGenerator.encodeSegment(checksum);
		}
		if (!checkSuffix.equals(expectedCode)) {
			resultCode = statusIncorrect;
			// The message mentions the account name only when the key has at least one letter.
			if (normalizedKey.equals("")) {
				message = "Incorrect " + productName + '.';
			} else {
				message = "Incorrect Account Name or " + productName + '.';
			}
			return false;
		}
		// Success clears any message left by an earlier failed call.
		message = "";
		resultCode = statusOk;
		return true;
	}

	public boolean isValid() {
		return validateAgainst(key, activationCode, false);
	}

	public boolean validateWithMode(boolean includeAccountName) {
		return validateAgainst(key, activationCode, includeAccountName);
	}

	public boolean isValidStrict() {
		// Tries checksum mode first and then signature mode, so after two failures the status and
		// message come from the signature-mode attempt.
		if (validateAgainst(key, activationCode, false)) {
			return true;
		}
		return validateAgainst(key, activationCode, true);
	}

	public String getErrorMessage() {
		return message;
	}

	public int getErrorCode() {
		return resultCode;
	}

	/**
	 * Only space characters are removed; tabs and other whitespace inside the code stay. For
	 * example, " ab c-1 " becomes "ABC-1".
	 */
	public static String stripSpaces(String code) {
		code = code.trim().toUpperCase();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c != ' ') {
				result.append(c);
			}
		}
		return result.toString();
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setProductName(String newPproductName) {
		productName = newPproductName;
	}
}
