/*
 * Loads FTP, file-mapping and payment settings from an EncryptedParameters file, optionally
 * through a ByteCipher, into public fields and private encoded strings. Path-like values use '|'
 * in the file and are rewritten to the configured FTP path separator as they are read. The
 * extension maps hold "ext:value" entries, which the lookup methods match against a file name's
 * lowercased extension. Credentials are kept in a base-36 text form and converted back on each
 * getter call.
 */
package app.settings;

import app.license.ByteCipher;
import app.license.EncryptedParameters;
import app.license.FileUtil;
import app.license.StringCodec;

public class FtpSettings {

	public String localFtpDir = null;
	public String remoteRootDir = null;
	public String[] downloadedFileMap = null;
	public String[] uploadableFileMap = null;
	public String localDataFilesDefault = null;
	public String[] fileTypeNameMap = null;
	public String virtualHostName;
	public String shortFileTypeDesc = null;
	public boolean guestAccountAccess;
	public boolean showOfflineFiles;
	public char ftpPathSeparator;
	public boolean downloadsLockable = false;
	/** Whether a user picks a location (office, home ...) when signing on. */
	public boolean locationEnabled = false;
	public boolean useVirtualHost = false;
	public String systemPrefsFileName = null;
	public String accountPrefsFileName = null;
  public String headquartersRootDir = null;
	public String messagesFileName = null;

	private String encodedFtpHost = null;
	private String encodedFtpUser = null;
	private String encodedFtpPassword = null;
	private String encodedMailPassword = null;
	private String encodedCcMerchantLogin = null;
	private String encodedCcMerchantPassword = null;
	private String encodedCcGatewayUrl = null;


	public FtpSettings(String filename) throws Exception {
		this(filename, null);
	}

	public FtpSettings(String filename, ByteCipher cipher) throws Exception {
		EncryptedParameters p = new EncryptedParameters(filename, cipher);
		// This is read first because every later replace uses it; an empty value makes charAt(0)
		// throw, and the constructor fails.
		ftpPathSeparator = p.getString("FTP Path Separator").charAt(0);
		localFtpDir = p.getString("Local FTP Dir").replace('|',ftpPathSeparator);
		remoteRootDir = p.getString("Remote Root Dir").replace('|',ftpPathSeparator);
		localDataFilesDefault = p.getString("Local Data Files Default").replace('|',ftpPathSeparator);

		downloadedFileMap = p.getStringArray("Downloaded File Map");
		uploadableFileMap = p.getStringArray("Uploadable File Map");
		fileTypeNameMap = p.getStringArray("File Type Name Map");
		virtualHostName = p.getString("FTP Virtual Host Name");
		shortFileTypeDesc = p.getString("Short File Type Desc");
		guestAccountAccess = p.getBoolean("Guest Account Access");
		useVirtualHost = p.getBoolean("Use Virtual Host");
		showOfflineFiles = p.getBoolean("Show Offline Files");
		downloadsLockable = p.getBoolean("Downloads Lockable");
		// Read with an explicit false default, unlike the other flags.
		locationEnabled = p.getBooleanOrDefault("Location Enabled", false);
		accountPrefsFileName = p.getString("Account Prefs File Name");
		systemPrefsFileName = p.getString("System Prefs File Name");
		headquartersRootDir = p.getString("Headquarters Root Dir").replace('|',ftpPathSeparator);
		messagesFileName = p.getString("Messages File Name");

		// Each credential is encoded right after reading, so the object keeps only the encoded
		// form.
		encodedFtpHost = encode(p.getString("FTP Host Name"));
		encodedFtpUser = encode(p.getString("FTP User Name"));
		encodedFtpPassword = encode(p.getString("FTP Password"));
		encodedMailPassword = encode(p.getString("Mail Password"));

		// The map arrays are rewritten in place, so every entry holds the real separator before
		// any lookup runs; fileTypeNameMap is left as read.
		for (int i = 0; i < downloadedFileMap.length; i++) {
			downloadedFileMap[i] = downloadedFileMap[i].replace('|',ftpPathSeparator);
		}
		for (int i = 0; i < uploadableFileMap.length; i++) {
			uploadableFileMap[i] = uploadableFileMap[i].replace('|',ftpPathSeparator);
		}

		encodedCcMerchantLogin = encode(p.getString("CC Merchant LogIn"));
		encodedCcMerchantPassword = encode(p.getString("CC Merchant Password"));
		// The separator is replaced before encoding, so getCcGatewayUrl returns the rewritten
		// form.
		encodedCcGatewayUrl = encode(p.getString("CC Gateway URL").replace('|',ftpPathSeparator));

	}

	public String getDownloadedFile(String dir, String filename) {
		// Map entries have the form "ext:value". The key is the lowercased extension plus ':', so
		// with extension "pdf" the entry "pdf:Reports/" matches and yields "Reports/".
		String extension = FileUtil.getExtension(filename).toLowerCase()+':';
		for (int i = 0; i < downloadedFileMap.length; i++) {
			String field = downloadedFileMap[i].toLowerCase();
			if (field.startsWith(extension)) {
				// extension.indexOf(':') equals the extension length, so this strips the "ext:"
				// prefix. Only the match ignores case; the path keeps its own.
				field = downloadedFileMap[i].substring(extension.indexOf(':')+1);
				// A null dir returns the mapped value alone. Otherwise dir is prefixed with no
				// separator added, so it needs its own trailing one.
				if (dir != null) {
					field = dir+field;
				}
				return field;
			}
		}
		// No matching entry gives null, unlike getUploadableFile, which falls back to a default.
		return null;
	}

	public String getUploadableFile(String dir, String filename) {
		String extension = FileUtil.getExtension(filename).toLowerCase()+':';
		for (int i = 0; i < uploadableFileMap.length; i++) {
			String field = uploadableFileMap[i].toLowerCase();
			if (field.startsWith(extension)) {
				field = uploadableFileMap[i].substring(extension.indexOf(':')+1);
				if (dir != null) {
					field = dir+field;
				}
				return field;
			}
		}
		// With no map match, the default data-files location is used, prefixed by dir in the same
		// way.
		if (dir != null) {
			return dir+localDataFilesDefault;
		}
		return localDataFilesDefault;
	}

	/**
	 * Returns the short file type description based on the file name in parameter.
	 * @param filename
	 * @return short file type description
	 */
	public String getFileTypeName(String filename) {
		String extension = FileUtil.getExtension(filename).toLowerCase()+":";
		for (int i = 0; i < fileTypeNameMap.length; i++) {
			if (fileTypeNameMap[i].toLowerCase().startsWith(extension)) {
				return fileTypeNameMap[i].substring(extension.indexOf(':')+1);
			}
		}
		// An unmatched extension returns an empty string, never null.
		return "";
	}

	private String encode(String clearText) {
		StringBuffer clearBuffer = new StringBuffer(clearText);
		StringBuffer encodedBuffer = new StringBuffer();
		for (int i = 0; i < clearBuffer.length(); i++) {
			// Each char is cast to byte and written as base-36 digits: 'A' (65) gives "1t". A
			// one-digit result such as 5 becomes "05", so every char takes exactly two characters.
			byte b = (byte) clearBuffer.charAt(i);
			String encodedInt = Integer.toString(b,36);
			if (encodedInt.length() == 1) encodedInt = "0"+encodedInt;
			encodedBuffer.append(encodedInt);
		}
		return encodedBuffer.toString();
	}

	private String decode(String encodedText) {
		StringBuffer decodedBuffer = new StringBuffer();
		// Decoding relies on that fixed width. The text is cut into pairs and each pair is parsed
		// in base 36, so "1t" gives 36+29 = 65, 'A'; an odd trailing character is ignored.
		int decodedLength = encodedText.length()/2;
		for (int i = 0; i < decodedLength; i++) {
			String encodedInt = encodedText.substring(i*2,i*2+2);
			char c = (char)Integer.parseInt(encodedInt, 36);
			decodedBuffer.append(c);
		}
		return decodedBuffer.toString();
	}

	public String getFtpHost() {
		return decode(encodedFtpHost);
	}

	public String getFtpUser() {
		return decode(encodedFtpUser);
	}

	public String getFtpPassword() {
		return decode(encodedFtpPassword);
	}

	public String getMailPassword() {
		return decode(encodedMailPassword);
	}

	public String getCcMerchantLogin() {
		return decode(encodedCcMerchantLogin);
	}

	public String getCcMerchantPassword() {
		return decode(encodedCcMerchantPassword);
	}

	public String getCcGatewayUrl() {
		return decode(encodedCcGatewayUrl);
	}

	/**
	 * Reads inputFile with no cipher and writes it through a StringCodec to outputFile. Failures
	 * are only printed, so the caller cannot tell whether output was written.
	 */
	public static void saveSettings(String inputFile, String outputFile) {
		StringCodec sc = new StringCodec();
		try {
			EncryptedParameters p = new EncryptedParameters(inputFile);
			p.writeEncrypted(outputFile, sc);
			// After writing, the path FileUtil builds from inputFile with "txt" and "cmp" is moved
			// onto outputFile, replacing any file already there.
			java.nio.file.Files.move(java.nio.file.Paths.get(FileUtil.addExtension(FileUtil.stripExtension(inputFile, "txt"), "cmp")), java.nio.file.Paths.get(outputFile), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
