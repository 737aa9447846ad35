package app.license;

/**
 * Builds the check codes and code segments that LicenseKey reads. Code characters are upper-case
 * letters and the digits 1 to 9 (never '0', which readers turn into 'O').
 */
public class CodeGenerator {

	/** Asks selectCode for this machine's code. */
	public static final int FLAG_ON = 1;

	/** Day number (since 1970) that the day counts of the K and V segments start from. */
	public static final long TIME_BASE = 11680L;

	public static final long MILLIS_PER_DAY = 86400000L;

	private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";

	private static final String[] PRODUCT_NAMES = { "3DJV", "3DJH", "3DJIA", "3DJPRO" };

	/** The sum of the character codes of text. */
	public static int sumCharCodes(String text) {
		int sum = 0;
		for (int i = 0; i < text.length(); i++)
			sum += text.charAt(i);
		return sum;
	}

	/** The sum of the character codes of text, each times its position (from 1). */
	public static int positionWeightedSum(String text) {
		int sum = 0;
		for (int i = 0; i < text.length(); i++)
			sum += (i + 1) * text.charAt(i);
		return sum;
	}

	/** The letters of text, upper-cased. */
	public static String stripToLetters(String text) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
			if (Character.isLetter(text.charAt(i)))
				b.append(Character.toUpperCase(text.charAt(i)));
		return b.toString();
	}

	/** count code characters standing for value. */
	private static String toCode(long value, int count) {
		value = Math.abs(value * 2654435761L + 40503L);
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < count; i++) {
			b.append(CODE_CHARS.charAt((int) (value % CODE_CHARS.length())));
			value /= CODE_CHARS.length();
		}
		return b.toString();
	}

	/** "-" and three code characters for value. */
	public static String encodeSegment(int value) {
		return "-" + toCode(value, 3);
	}

	/** "-" and five code characters for the two values (a serial's key segment, e.g. "-ABCDE"). */
	public static String nameKey(int first, int second) {
		return "-" + toCode(first, 3) + toCode(second, 2);
	}

	/** first, then nameKey over the character sums of the two texts together. */
	public static String nameKey(String first, String second) {
		String text = first + "-" + second;
		return first + nameKey(sumCharCodes(text), positionWeightedSum(text));
	}

	/** "-" and eight code characters that depend on every character of body, key and account. */
	public static String signatureBody(String body, String key, String account) {
		String text = body.toUpperCase() + "|" + key.toUpperCase() + "|" + account.toUpperCase();
		long hash = 0;
		for (int i = 0; i < text.length(); i++)
			hash = (hash * 31 + text.charAt(i)) % 1000000007L;
		return "-" + toCode(hash, 4) + toCode(positionWeightedSum(text), 4);
	}

	/** code followed by its signature. */
	public static String appendSignatureBody(String code, String owner, String seed) {
		return code + signatureBody(code, owner, seed);
	}

	/** With FLAG_ON this machine's computer ID, else the trial marker. */
	public static String selectCode(int flag) {
		return (flag == FLAG_ON) ? LicenseKey.getComputerId() : LicenseKey.trialMarkerDigits;
	}

	/** The M (machine) segment for the machine code. */
	public static String formatModelSuffix(String machineCode) {
		return "-M" + machineCode;
	}

	/** The P (product) segment for a product name, e.g. "3DJV" gives "-P0". */
	public static String productCodeFor(String productName) {
		for (int i = 0; i < PRODUCT_NAMES.length; i++)
			if (PRODUCT_NAMES[i].equalsIgnoreCase(productName))
				return "-P" + i;
		return "-P" + productName;
	}

	/** Today as hex days since TIME_BASE. */
	private static String today() {
		return Long.toHexString(System.currentTimeMillis() / MILLIS_PER_DAY - TIME_BASE).toUpperCase();
	}

	/** Two hex digits. */
	private static String hex2(int value) {
		String hex = Integer.toHexString(Math.max(0, Math.min(value, 255))).toUpperCase();
		return (hex.length() < 2) ? "0" + hex : hex;
	}

	/** The K (subscription) segment: from today, for about days days (counted in pairs). */
	public static String timedKCode(int days) {
		return "-K" + today() + hex2(days / 2);
	}

	/** The V (online validation) segment: from today, for graceDays days. */
	public static String timedVCode(int graceDays) {
		return "-V" + today() + hex2(graceDays);
	}
}
