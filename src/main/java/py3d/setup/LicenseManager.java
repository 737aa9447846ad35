/*
 * Reads and writes the licensing state kept in the "Licensing" section of IniSettings and runs the
 * startup license checks from runStartupChecks. The state covers the serial prefix and number, the
 * DDate expiry, BlockDate, the Restrictions and Security flag strings, and the machine id and
 * addresses. Each setLicense* write also fires a value-changed event, and saveLicense recomputes
 * the "Key" integrity code before saving, which is the code verifyEncryptedInfo later validates.
 * Checks may open dialogs or call System.exit(0). The in-memory restricted flag overrides stored
 * restrictions, and checkActivator clears checked so that checkOnlineAuthorization, which runs
 * later in the same sequence, does nothing.
 */
package py3d.setup;

import game.field.LicenseChecker;
import app.launcher.BrowserLauncher;
import app.ftp.SessionException;
import app.launcher.messages.MessagesDialog;
import app.license.CodeGenerator;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.LicenseKey;
import app.license.StringCodec;
import app.license.SystemInfo;
import app.license.UiUtils;
import py3d.activation2.ActivationDialog;
import py3d.prefs.AppConstants;
import py3d.prefs.FactoryResetDialog;
import py3d.prefs.IniSettings;
import py3d.prefs.LicenseDialog;
import py3d.prefs.ServiceConfigurator;

import java.awt.Frame;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class LicenseManager {

  /**
   * Character indices into the eight-character "Security" string, read by isSecurityFlagSet and
   * written by setSecurityFlag.
   */
  public static int SECURITY_INSTALL_CD = 0;
  public static int SECURITY_RUN_CD = 1;
  public static int SECURITY_ONLINE_AUTH = 2;
  public static int RESTRICTION_0 = 0;
  public static int RESTRICTION_1 = 1;
  public static int RESTRICTION_2 = 2;
  public static int RESTRICTION_3 = 3;
  /**
   * Single-bit product values: getProductType returns one of them and hasProductFlag ANDs against
   * them; the standard mask 7 is BASIC|INTERACTIVE|PROFESSIONAL (1|2|4).
   */
  public static int PRODUCT_BASIC = 1;
  public static int PRODUCT_INTERACTIVE = 2;
  public static int PRODUCT_PROFESSIONAL = 4;
  public static int PRODUCT_DIRECTOR_VIEWER = 8;
  public static int PRODUCT_DRILL_PLAYER = 16;
  public static int PRODUCT_DRILL_DESIGNER = 32;
  public static int PRODUCT_STANDARD_MASK = 7;

  /**
   * Values compared against the "Encryptor" number returned by getEncryptorType; a missing entry
   * reads as 0.
   */
  public static int ENCRYPTOR_NONE = 0;
  public static int ENCRYPTOR_TRIAL = 1;
  public static int ENCRYPTOR_FULL = 2;
  public static int ENCRYPTOR_LIMITED = 3;

  /**
   * Supplies the dialogs, authorization settings, task engine, toolbar and web links the checks
   * use.
   */
  private ProgramStarter context;

  private Frame parentFrame;
  private IniSettings settings;
  /**
   * Set true at the start of runStartupChecks; checkActivator sets it false so
   * checkOnlineAuthorization returns at once in that run.
   */
  private boolean checked = true;
  /**
   * Session-only restriction: once true, isRestricted and isRestrictedFlag report restricted
   * whatever the stored strings say; it is never written to the settings.
   */
  private boolean restricted = false;

  public LicenseManager(Frame frame, ProgramStarter context, IniSettings settings) {
    this.parentFrame = frame;
    this.context = context;
    this.settings = settings;
  }

  /**
   * For each source file that exists, loads it, adds the listed sections, re-sets the FTP and CC
   * credential entries through copySettingEntry and saves under a new name; a failed save only
   * prints the stack trace and nothing propagates.
   */
  private void exportSettings() {
    //convert to new encrypted file
    if (FileUtil.exists("settings.unencrypted.txt")) {
      IniFile ini = new IniFile("settings.unencrypted.txt");
      ini.addSection("Licensing", true);
      ini.addSection("Version", true);
      ini.addSection("PlugIns", true);
      ini.addSection("FTP", true);
      ini.addSection("CC", true);
      ini.addSection("MasterSwitches", true);

      copySettingEntry(ini, "FTP", "MastUsr");
      copySettingEntry(ini, "FTP", "MastPwd");
      copySettingEntry(ini, "CC", "MastUsr");
      copySettingEntry(ini, "CC", "MastPwd");

      try {
        ini.save("settings.encrypted.txt");
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }

    //copy sections to new file
    if (FileUtil.exists("3DMasterInfo.txt")) {
      IniFile ini = new IniFile("3DMasterInfo.txt");
      ini.addSection("System", true);
      ini.addSection("Text", true);
      ini.addSection("FTP", true);
      ini.addSection("CC", true);

      // The codec is installed before the credential entries are read back and re-set, so those
      // writes happen with it in place.
      ini.setCodec(new StringCodec());
      copySettingEntry(ini, "FTP", "Usr");
      copySettingEntry(ini, "FTP", "Pwd");
      copySettingEntry(ini, "CC", "Usr");
      copySettingEntry(ini, "CC", "Pwd");

      try {
        ini.save("3DMasterInfo.ini");
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * A key that is absent (null) is left absent rather than written as a value.
   */
  private void copySettingEntry(IniFile ini, String place, String key) {
    String value = ini.getString(place, key, null);
    if (value != null) {
      ini.setString(place, key, value);
    }
  }

  /**
   * Runs the startup security checks; exits the application on failure.
   */
  public void runStartupChecks() {
    // Any exception from a check ends here with a dialog and exit status 0; several checks also
    // exit on their own. configureUiManager runs before any dialog the later checks can open.
    try {
      configureUiManager();
      // Constructed only for its side effects; the instance is not kept.
      new ServiceConfigurator(context.getDialogs().getFrame(), context.getAuthorization().getIni());
      checked = true;
      // The order matters: checkActivator must run before checkOnlineAuthorization so its clearing
      // of checked is seen, and enforceDemoLimit runs last on the restriction state the earlier
      // checks left.
      verifyMainJar();
      verifyEncryptedInfo();
      checkProductCode();
      migrateOldLicense();
      checkScreenResolution();
      checkInstallCd();
      checkActivator();
      checkRegistration();
      checkOnlineAuthorization();
      checkLimitedCopy();
      enforceDemoLimit();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, "Security error: " + ex.getMessage());
      System.exit(0);
    }
  }

  /**
   * The thrown message becomes the text of the "Security error" dialog in runStartupChecks;
   * version settings are rewritten only when the check passes.
   */
  private void verifyMainJar() throws Exception {
    if (!settings.isMajorVersionSix()) {
      throw new Exception("The main jar file appears to have been changed without authorization.");
    }
    else {
      settings.writeVersionSettings();
    }
  }

  public void setSerialPrefix(String key) {
    // Case-insensitive match avoids rewriting and resaving an unchanged prefix; saveLicense also
    // refreshes Key.
    if (getLicenseString("SNPrefix", "").equalsIgnoreCase(key)) {
      return;
    }
    setLicenseString("SNPrefix", key);
    saveLicense();
  }

  /**
   * An empty prefix ends the program. Otherwise the padded version is compared as a string, which
   * works when its fields have equal width: "01.05.00" sets 3DJH, "03.02.00" sets 3DJIA, and
   * "04.01.00" or later leaves the prefix as stored.
   */
  private void checkProductCode() {
    if (getLicenseString("SNPrefix", "").length() == 0) {
      JOptionPane.showMessageDialog(parentFrame, "Product Code has been removed.");
      System.exit(0);
    }
    String version = settings.getPaddedVersion();
    if (version.compareTo("02.00.00") < 0) {
      setLicenseString("SNPrefix", "3DJH");
      saveLicense();
      return;
    }
    if (version.compareTo("04.01.00") < 0) {
      setLicenseString("SNPrefix", "3DJIA");
      saveLicense();
      return;
    }
  }

  /**
   * Only authorized copies with the full encryptor from versions before 03.00.00 record the
   * current machine addresses, which setMachineAddresses also saves.
   */
  private void migrateOldLicense() {
    if (!isAuthorized()) {
      return;
    }
    int encryptor = getEncryptorType();
    if (encryptor != ENCRYPTOR_FULL) {
      return;
    }
    String versionPadded = settings.getPaddedVersion();
    if (versionPadded.compareTo("03.00.00") < 0) {
      setMachineAddresses(SystemInfo.getMachineAddresses());
      return;
    }
  }

  /**
   * Only a restricted copy with no DDate at all gets a 150-day date; extendDemo sets it with
   * setLicenseTimestamp and does not call saveLicense.
   */
  private void enforceDemoLimit() {
    if (!isRestricted()) {
      return;
    }
    if (isExpired()) {
      return;
    }
    if (hasExpiryDate()) {
      return;
    }
    extendDemo(150);
  }

  public boolean locateInstallerCd() {
    if (!UiUtils.isMac()) {
      // The first character is replaced by each drive letter C to Z in turn, e.g.
      // "D:/images/3D.tag"; the first path that exists returns true.
      StringBuffer b = new StringBuffer("C:/images/3D.tag");
      StringBuffer letters = new StringBuffer("CDEFGHIJKLMNOPQRSTUVWXYZ");
      for (int i = 0; i < letters.length(); i++) {
        b.setCharAt(0, letters.charAt(i));
        if (FileUtil.exists(b.toString())) {
          //CD present
          return true;
        }
      }

      //no CD within range found
      return false;
    }
    // On a Mac only the fixed volume path is tested.
    String name = "/Volumes/Fieldview 3D CD/images/3D.tag";

    if (FileUtil.exists(name)) {
      return true;
    }
    name = "/Volumes/Fieldview 3D CD/images/3D.tag";
    if (FileUtil.exists(name)) {
      return true;
    }
    return false;
  }

  private void verifyEncryptedInfo() throws Exception {
    // When the stored Key does not match, the reset dialog is shown and the program exits once
    // setVisible returns.
    if (!LicenseChecker.isLicenseKeyValid(settings)) {
      JOptionPane.showMessageDialog(parentFrame, "3D secured information appears to have been altered.\nIt will be necessary to reset your installation.");
      new FactoryResetDialog(context, null).setVisible(true);
      System.exit(0);
    }
  }

  /**
   * Only an installed, unrestricted copy whose machine check fails sees the unregistered dialog;
   * the program keeps running after it.
   */
  private void checkRegistration() {
    if (!isInstalled()) {
      return;
    }
    if (isRestricted()) {
      return;
    }
    if (!isMachineAuthorized()) {
      ActivationDialog d = new ActivationDialog(parentFrame, context);
      d.showUnregistered();
    }
  }

  private void checkInstallCd() {
    // The install-CD flag applies only before InstallDate is set, while the run-CD flag is tested
    // on every start; with no Security entry stored both read as set because of the "11111111"
    // default.
    if (!isInstalled() && isSecurityFlagSet(SECURITY_INSTALL_CD)) {
      if (!locateInstallerCd()) {
        JOptionPane.showMessageDialog(parentFrame, "3D needs the original installer CD in the drive to install properly.");
        System.exit(0);
      }
    }
    if (isSecurityFlagSet(SECURITY_RUN_CD)) {
      if (!locateInstallerCd()) {
        JOptionPane.showMessageDialog(parentFrame, "This installation of 3D needs the original installer CD in the drive to run.");
        System.exit(0);
      }
    }
  }

  private void checkLimitedCopy() {
    // An expired full-encryptor copy gets the activation dialog and keeps running; every other
    // encryptor type sees the message, the home page is opened and the program exits.
    if (isExpired()) {
      int encryptor = getEncryptorType();
      if (encryptor == ENCRYPTOR_FULL) {
        ActivationDialog d = new ActivationDialog(parentFrame, context);
        d.showExpired();
      }
      else {
        JOptionPane.showMessageDialog(parentFrame, "This limited life copy of " + getProductName() + "\nhas expired. Contact Marchline Software for a new copy at www.fieldview.example.");
        new BrowserLauncher(parentFrame).launch(context.getWebLinks().getHomeUrl());
        System.exit(0);
      }
    }
    else if (isExpiringWithin(20)) {
      int encryptor = getEncryptorType();
      if (encryptor == ENCRYPTOR_FULL) {
        ActivationDialog d = new ActivationDialog(parentFrame, context);
        d.showExpiringSoon();
      }
    }
  }

  private void checkScreenResolution() {
    // Only the width is tested; a screen 800 or more wide passes whatever its height.
    int w = parentFrame.getToolkit().getScreenSize().width;
    if (w < 800) {
      JOptionPane.showMessageDialog(parentFrame, "3D is designed for a screen resolution of 800x600 or greater.");
      System.exit(0);
    }
  }

  public void verifyLicenseFile() {
    LicenseDialog d = new LicenseDialog(context.getDialogs());
    // The program exits when the user does not confirm the license.
    if (!d.confirmLicense()) {
      System.exit(0);
    }
  }

  private void checkActivator() {
    // Applies only before installation with the full encryptor: the setup value SkipActivator
    // restricts this session instead of showing activation. Both paths clear checked.
    if (!isInstalled() && getEncryptorType() == ENCRYPTOR_FULL) {
      boolean skip = context.getAuthorization().getSetupBoolean("SkipActivator", false);
      if (!skip) {
        ActivationDialog d = new ActivationDialog(parentFrame, context);
        d.showActivationStatus();
      }
      else {
        setRestricted(true);
      }
      checked = false;
    }
  }

  private void checkOnlineAuthorization() {
    // Returns when checkActivator handled this run, or when the copy is restricted, including by
    // the session flag.
    if (!checked) {
      return;
    }
    if (isRestricted()) {
      return;
    }

    if (isSecurityFlagSet(SECURITY_ONLINE_AUTH)) {
      // A block deadline that has passed becomes a permanent block: BlockDate becomes "0" and the
      // session is restricted.
      if (isBlockExpired()) {
        blockAuthorization("This installation was not authorized online before the authorization deadline of " + getBlockDateText(0) + ".");
      }
      // The non-short-circuit | evaluates both tests. After the conversion above, BlockDate "0"
      // fails hasBlockDate (0 is not > 0) but passes isBlockedPermanently, so the online status
      // dialog is shown.
      if (hasBlockDate() |
          isBlockedPermanently()) {
        ActivationDialog d = new ActivationDialog(parentFrame, context);
        d.showOnlineStatus();
      }
      else if (isAuthorized()) {
        try {
          // Failures to start the task are ignored so startup continues.
          context.getEngine().startTaskById(999L, false);
        }
        catch (SessionException ex) {
        }
      }
      else if (shouldRetryOnline()) {
        try {
          context.getEngine().startTaskById(999L, false);
        }
        catch (SessionException ex) {
        }
      }
      else if (context.getToolbar().isUpdateDue()) {
        context.getToolbar().checkOnStartup();
      }
      else if (context.getAuthorization().shouldCheckMessages()) {
        MessagesDialog d = new MessagesDialog(parentFrame, context.getEngine(), context.getWebLinks().getHomeUrl(), context.getWebLinks().getUserGuideUrl());
        d.showMessages();
      }
    }
    else {
      // Without online authorization, messages are shown only for the 3DJV prefix, and a permanent
      // block restricts just this session.
      if (context.getAuthorization().shouldCheckMessages() &&
          getSerialPrefix().equalsIgnoreCase("3DJV")) {
        MessagesDialog d = new MessagesDialog(parentFrame, context.getEngine(), context.getWebLinks().getHomeUrl(), context.getWebLinks().getUserGuideUrl());
        d.showMessages();
      }
      if (isBlockedPermanently()) {
        setRestricted(true);
      }
    }
  }

  public boolean isExpiringWithin(int days) {
    // The 24L factor keeps the product in long: 30 days is 2,592,000,000 ms, which would overflow
    // an int.
    return isDemoValidUntil(new Timestamp(System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L));
  }

  /**
   * Returns false with no DDate and true once expired; otherwise returns true when DDate falls
   * before ts.
   */
  public boolean isDemoValidUntil(Timestamp ts) {
    if (!hasExpiryDate()) {
      return false;
    }
    if (isExpired()) {
      return true;
    }
    return getLicenseTimestamp("DDate", new Timestamp(0)).before(ts);
  }

  /**
   * A DDate that reads as epoch 0, such as the stored "0" marker, counts as expired. A past date
   * is replaced by "0" and saved, so later calls give the same answer.
   */
  public boolean isExpired() {
    if (!hasExpiryDate()) {
      return false;
    }
    Timestamp ts = getLicenseTimestamp("DDate", new Timestamp(0));
    if (ts.equals(new Timestamp(0))) {
      return true;
    }
    if (ts.before(new Timestamp(System.currentTimeMillis()))) {
      setLicenseString("DDate", "0");
      saveLicense();
      return true;
    }
    return false;
  }

  public boolean hasExpiryDate() {
    // A missing entry and an empty string both mean no expiry.
    return !getLicenseString("DDate", "").equals("");
  }

  /**
   * Leaves an expired copy, or one whose DDate falls before now plus days, unchanged. Otherwise,
   * including when no DDate exists, sets DDate to now plus days: with DDate 200 days away,
   * extendDemo(150) moves it to 150 days away.
   */
  public void extendDemo(int days) {
    if (isExpired()) {
      return;
    }
    if (isExpiringWithin(days)) {
      return;
    }
    setLicenseTimestamp("DDate", new Timestamp(System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L));
  }

  public String formatExpiryDate(int style) {
    if (hasExpiryDate()) {
      String val = getLicenseString("DDate", "");
      java.text.DateFormat format = java.text.DateFormat.getDateInstance(style);
      // Reads DDate as a millisecond count, the form setExpiryDays writes; the "0" marker formats
      // as the epoch date, which is why getExpiryText tests "0" first.
      return format.format(new Timestamp(new Long(val).longValue()));
    }
    else {
      return "";
    }
  }

  public String getExpiryText(boolean verbose) {
    if (hasExpiryDate()) {
      // The "0" marker left by isExpired is shown as an expired copy rather than a date.
      if (getLicenseString("DDate", "").equals("0")) {
        return "Expired Copy";
      }
      else {
        String formatted;
        if (verbose) {
          formatted = formatExpiryDate(DateFormat.FULL);
        }
        else {
          formatted = formatExpiryDate(DateFormat.SHORT);
        }
        return "Expires " + formatted;
      }
    }
    else {
      if (verbose) {
        return "No Expiration";
      }
      return "";
    }
  }

  public void setExpiryDays(int days) {
    // The (long) cast comes before the multiplications, so large day counts do not overflow int
    // arithmetic.
    setLicenseString("DDate", new Long(System.currentTimeMillis() + (long) days * 24 * 60 * 60 * 1000).toString());
    saveLicense();
  }

  /*
   * 'expiration' date in milliseconds
   */
  public long getExpiryDate() {
    return getLicenseLong("DDate", 0);
  }

  public void setExpiryDate(long val) {
    // Writes the value and fires the change event without calling saveLicense, so Key and the
    // saved file are not updated here.
    setLicenseLong("DDate", val);
  }

  /**
   * BlockDate encoding: missing or empty means no block, "0" means a permanent block, and a
   * positive millisecond value is an authorization deadline.
   */
  public boolean isBlockedPermanently() {
    if (getLicenseString("BlockDate", "").compareTo("0") == 0) {
      return true;
    }
    return false;
  }

  public boolean hasNoBlockDate() {
    if (getLicenseString("BlockDate", "").length() == 0) {
      return true;
    }
    return false;
  }

  public boolean hasBlockDate() {
    // "0" and a missing entry both read as 0 here, so only a real deadline counts.
    if (getLicenseLong("BlockDate", 0) > 0) {
      return true;
    }
    return false;
  }

  public boolean isBlockExpired() {
    if (!hasBlockDate()) {
      return false;
    }
    Timestamp ts = getLicenseTimestamp("BlockDate", new Timestamp(0));
    return ts.before(new Timestamp(System.currentTimeMillis()));
  }

  public void blockAuthorization(String newCause) {
    // A permanent block is never rewritten, so the first cause stored under FTP/BlockDesc is kept.
    if (getLicenseString("BlockDate", "").compareTo("0") == 0) {
      return;
    }
    setLicenseString("BlockDate", "0");
    settings.setString("FTP", "BlockDesc", newCause);
    saveLicense();
    setRestricted(true);
  }

  /**
   * Does not clear the session restriction that blockAuthorization set.
   */
  public void clearBlock() {
    if (getLicenseString("BlockDate", "").length() == 0) {
      return;
    }
    setLicenseString("BlockDate", "");
    settings.setString("FTP", "BlockDesc", "");
    saveLicense();
  }

  public String getBlockDateText(int style) {
    DateFormat format = DateFormat.getDateInstance(style);
    // The null default separates a missing entry from a stored one; style only affects the date
    // branch.
    if (getLicenseString("BlockDate", null) == null) {
      return "unblocked";
    }
    else if ("0".equals(getLicenseString("BlockDate", null))) {
      return "blocked";
    }
    else {
      return format.format(getLicenseTimestamp("BlockDate", new Timestamp(0)));
    }
  }

  public void setBlockDate(long blockDateLong) {
    setLicenseTimestamp("BlockDate", new Timestamp(blockDateLong));
    saveLicense();
  }

  public void extendBlock(int days) {
    // The 24L factor keeps the millisecond offset in long arithmetic.
    setBlockDate(System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L);
  }

  /**
   * The old count is tested before the increment, so it returns true on runs 0, 10, 20 and so on;
   * the incremented counter is not saved here.
   */
  public boolean shouldRetryOnline() {
    long runCount = settings.getLong("FTP", "Run", 0);
    settings.setValue("FTP", "Run", runCount + 1);
    if (runCount % 10 == 0) {
      return true;
    }
    return false;
  }

  public String getBlockDescription() {
    return settings.getString("FTP", "BlockDesc", "");
  }

  public String getProductName() {
    // The three special products are named whether or not the copy is installed; the standard
    // editions are named only once InstallDate is set.
    if (hasProductFlag(PRODUCT_DIRECTOR_VIEWER)) {
      return "Fieldview 3D Director's Viewer";
    }
    if (hasProductFlag(PRODUCT_DRILL_PLAYER)) {
      return "Fieldview 3D Drill Player";
    }
    if (hasProductFlag(PRODUCT_DRILL_DESIGNER)) {
      return "Fieldview 3D Drill Designer Pack";
    }

    if (!isInstalled()) {
      return "Fieldview 3D";
    }
    else if (hasProductFlag(PRODUCT_BASIC)) {
      return "Fieldview 3D Basic";
    }
    else if (hasProductFlag(PRODUCT_INTERACTIVE)) {
      return "Fieldview 3D Interactive";
    }
    else if (hasProductFlag(PRODUCT_PROFESSIONAL)) {
      return "Fieldview 3D Professional";
    }
    else {
      return "Unknown Application Name";
    }
  }

  public int getProductType() {
    // The first three tests check whether the prefix is a case-sensitive substring of the literal:
    // "3DJ" or an empty prefix match "3DJH" and give BASIC, and "IA" gives INTERACTIVE. The last
    // three need an exact match ignoring case.
    if ("3DJH".indexOf(getSerialPrefix()) != -1) {
      return PRODUCT_BASIC;
    }
    if ("3DJIA".indexOf(getSerialPrefix()) != -1) {
      return PRODUCT_INTERACTIVE;
    }
    if ("3DJPRO".indexOf(getSerialPrefix()) != -1) {
      return PRODUCT_PROFESSIONAL;
    }
    if (getSerialPrefix().compareToIgnoreCase("3DJV") == 0) {
      return PRODUCT_DIRECTOR_VIEWER;
    }
    if (getSerialPrefix().compareToIgnoreCase("3DJD") == 0) {
      return PRODUCT_DRILL_PLAYER;
    }
    if (getSerialPrefix().compareToIgnoreCase("3DJC") == 0) {
      return PRODUCT_DRILL_DESIGNER;
    }
    return -1;
  }

  /**
   * An unmatched prefix yields -1, which has every bit set, so this returns true for any flag.
   */
  public boolean hasProductFlag(int flag) {
    if ((getProductType() & flag) != 0) {
      return true;
    }
    return false;
  }

  public String getSerialPrefix() {
    return getLicenseString("SNPrefix", "");
  }

  public String getSerialNumber() {
    return getLicenseString("SN", "");
  }

  public void setSerialNumber(String val) {
    setLicenseString("SN", val);
    saveLicense();
    settings.fireValueChanged("Licensing", "SN", val);
  }

  /**
   * With includeCheck true this returns the plain prefix-number form; with false it returns the
   * form from computeSerialCheck with the generated code and check appended.
   */
  public String getFullSerial(boolean includeCheck) {
    String sn = getSerialPrefix() + "-" + getSerialNumber();
    if (includeCheck) {
      return sn;
    }
    return computeSerialCheck(getSerialPrefix(), getSerialNumber());
  }

  /**
   * The seed takes part in both sums but is not in the result: the code comes from two sums over
   * prefix-number-seed, and the check from the weighted sums of that string and of the code.
   */
  public String computeSerialCheck(String styleCode, String s_b_stripped) {
    String s = styleCode + "-" + s_b_stripped + AppConstants.getSerialNumberSeed();
    String code = CodeGenerator.nameKey(CodeGenerator.sumCharCodes(s), CodeGenerator.positionWeightedSum(s));
    String check = CodeGenerator.nameKey(CodeGenerator.positionWeightedSum(s), CodeGenerator.positionWeightedSum(code));
    return styleCode + "-" + s_b_stripped + code + check;
  }

  public void saveLicense() {
    // Key is recomputed from the current settings before saving, so any settings change saved
    // without this leaves Key stale for verifyEncryptedInfo.
    setLicenseString("Key", LicenseChecker.computeLicenseCode(settings));
    settings.save();
  }

  public void setInstallDate(long time) {
    setLicenseLong("InstallDate", time);
  }

  public boolean isInstalled() {
    if (getLicenseString("InstallDate", "").length() != 0) {
      return true;
    }
    return false;
  }

  public int getEncryptorType() {
    return (int) getLicenseLong("Encryptor", 0);
  }

  /*
   * standard display string for license info tab and about dialog
   */
  public String getDisplayLicenseText(boolean verbose) {
    String box = getLicenseeName();
    String sn = getLicenseString("SN", "");
    String sText;
    // The serial is left out when SN is empty or starts with "00000"; verbose is passed to
    // getFullSerial, so verbose text shows the plain prefix-number form.
    if (sn.startsWith("00000") || (sn.length() == 0)) {
      sText = "";
    }
    else {
      sText = "    Serial #" + getFullSerial(verbose);
    }
    return box + sText;
  }

  public String getLicenseeName() {
    String name = getLicenseString("Name", "");
    if (name.length() == 0) {
      return "";
    }
    // The "Licensed to: " label is added only for unrestricted copies.
    if (!isRestricted()) {
      name = "Licensed to: " + name;
    }
    return name;
  }

  public void setLicenseString(String key, String val) {
    settings.setString("Licensing", key, val);
    settings.fireValueChanged("Licensing", key, val);
  }

  public void setLicenseTimestamp(String key, java.sql.Timestamp stamp) {
    settings.setTimestamp("Licensing", key, stamp);
    settings.fireValueChanged("Licensing", key, stamp.toString());
  }

  public void setLicenseLong(String key, long val) {
    settings.setValue("Licensing", key, val);
    settings.fireValueChanged("Licensing", key, Long.toString(val));
  }

  public void setLicenseBoolean(String key, boolean val) {
    settings.setBoolean("Licensing", key, val);
    settings.fireValueChanged("Licensing", key, Boolean.toString(val));
  }

  public String getLicenseString(String key, String defaultValue) {
    return settings.getString("Licensing", key, defaultValue);
  }

  public long getLicenseLong(String key, long defaultValue) {
    return settings.getLong("Licensing", key, defaultValue);
  }

  public Timestamp getLicenseTimestamp(String key, Timestamp defaultValue) {
    return settings.getTimestamp("Licensing", key, defaultValue);
  }

  public boolean getLicenseBoolean(String key, boolean defaultValue) {
    return settings.getBoolean("Licensing", key, defaultValue);
  }

  public boolean isComputerIdShort() {
    // A length of 3 marks the short id form; the "invalid" default has length 7 and takes the
    // fingerprint path in isMachineAuthorized.
    if (getComputerId().length() == 3) {
      return true;
    }
    return false;
  }

  public String getComputerId() {
    return getLicenseString("ComputerID", "invalid");
  }

  /*
   * Preconditions: invokes getComputerId
   */
  public boolean isMachineAuthorized() {
    // Restricted copies, ids starting with the trial marker, and an empty id all pass. A short id
    // is compared with LicenseKey.getComputerId, and on a match the current addresses are recorded
    // when none are stored. A long id is compared with the system fingerprint, and a fingerprint
    // of "1000" is accepted.
    if (isRestricted()) {
      return true;
    }
    String s = getComputerId();

    if (s.startsWith(LicenseKey.trialMarkerDigits)) {
      return true;
    }
    if (s.length() == 0) {
      return true;
    }
    boolean found;
    if (isComputerIdShort()) {
      found = s.equalsIgnoreCase(LicenseKey.getComputerId());
      if (found) {
        String addrs[] = settings.getStringArray("Licensing", "MADDR");
        if (addrs.length == 0) {
          setMachineAddresses(SystemInfo.getMachineAddresses());
        }
      }
    }
    else {
      String rawIdString = LicenseKey.getSystemFingerprint();
      found = s.equalsIgnoreCase(rawIdString);
      if (!found) {
        found = rawIdString.equalsIgnoreCase("1000");
      }
    }
    // Fallback to machine addresses: when none are stored, the current ones are recorded and then
    // re-read, so the first run on a machine passes. A list that is still empty passes; otherwise
    // the stored addresses must match this machine.
    if (!found) {
      String addrs[] = settings.getStringArray("Licensing", "MADDR");
      if (addrs.length == 0) {
        setMachineAddresses(SystemInfo.getMachineAddresses());
      }
      addrs = settings.getStringArray("Licensing", "MADDR");
      if (addrs.length == 0) {
        found = true;
      }
      else {
        found = SystemInfo.matchesAddresses(addrs);
      }
    }
    return found;
  }

  public void setMachineAddresses(String[] addrs) {
    settings.setStringArray("Licensing", "MADDR", addrs);
    saveLicense();
  }

  public void setRestricted(boolean value) {
    this.restricted = value;
    // Fires a change with a null value; nothing is persisted.
    settings.fireValueChanged("Licensing", "Restrictions", null);
  }

  public void resetRestrictions() {
    // Eight zeros clear every restriction; saveLicense already saves the settings, and
    // persistLicense saves them a second time.
    setLicenseString("Restrictions", "00000000");
    saveLicense();
    persistLicense();
  }

  public boolean isDefaultRestricted() {
    // Checks only the stored string, ignoring the session flag and Deauthorized: a missing entry
    // (default "11111111"), one shorter than 8, or any '1' counts as restricted.
    String s = getLicenseString("Restrictions", "11111111");
    if (s.length() < 8) {
      return true;
    }
    if (s.indexOf('1') > -1) {
      return true;
    }
    return false;
  }

  public boolean isRestricted() {
    if (restricted) {
      return true;
    }
    // Restricted when the session flag is set, Deauthorized is true, the stored string is missing
    // or shorter than 8, or it contains any '1'.
    if (getLicenseBoolean("Deauthorized", false)) {
      return true;
    }
    String s = getLicenseString("Restrictions", "11111111");
    if (s.length() < 8) {
      return true;
    }
    if (s.indexOf('1') > -1) {
      return true;
    }
    return false;
  }

  public boolean isRestrictedFlag(int i) {
    if (restricted) {
      return true;
    }
    if (getLicenseBoolean("Deauthorized", false)) {
      return true;
    }
    String s = getLicenseString("Restrictions", "11111111");
    // Strings of at least 8 characters are indexed directly, so i must fall inside the stored
    // string.
    if (s.length() < 8) {
      return true;
    }
    else {
      return s.charAt(i) == '1';
    }
  }

  public boolean isSecurityFlagSet(int i) {
    // A missing or short Security string makes every flag read as set.
    String s = getLicenseString("Security", "11111111");
    if (s.length() < 8) {
      return true;
    }
    else {
      return s.charAt(i) == '1';
    }
  }

  public void setSecurityFlag(int i, boolean val) {
    // The index must fall inside the stored string; nothing is saved, so saveLicense is needed to
    // persist the flag and refresh Key.
    StringBuffer secBuff = new StringBuffer(getLicenseString("Security", "11111111"));
    if (val) {
      secBuff.setCharAt(i, '1');
    }
    else {
      secBuff.setCharAt(i, '0');
    }
    this.setLicenseString("Security", secBuff.toString());
  }

  public void setDeauthorized(boolean state) {
    setLicenseBoolean("Deauthorized", state);
    // Only true clears the install date, identity and machine fields and saves; false just records
    // the flag without saving.
    if (state) {
      setLicenseString("InstallDate", "");
      setLicenseString("Name", "");
      setLicenseString("SN", "");
      setLicenseString("ComputerID", "");
      setLicenseString("MADDR", "");
      saveLicense();
    }
  }

  public boolean isFullyLicensed() {
    if (getLicenseString("Name", "").length() == 0) {
      return false;
    }
    if (getLicenseString("SN", "").length() == 0) {
      return false;
    }
    if (getLicenseString("InstallDate", "").length() == 0) {
      return false;
    }
    if (getLicenseString("ComputerID", "").length() == 0) {
      return false;
    }
    if (getLicenseString("MADDR", "").length() == 0) {
      return false;
    }
    // Any BlockDate, including the permanent "0", means the copy is not fully licensed.
    if (getLicenseString("BlockDate", "").length() > 0) {
      return false;
    }
    return true;
  }

  public boolean isDeauthorized() {
    return getLicenseBoolean("Deauthorized", false);
  }

  public boolean isAuthorized() {
    return settings.isAuthorized();
  }

  public void persistLicense() {
    settings.save();
  }

  /**
   * Registers the look-and-feel license info array and key as UIManager properties;
   * runStartupChecks calls it first.
   */
  public static void configureUiManager() {
    String value[] = {
        "Licensee=Marchline Software",
        "LicenseRegistrationNumber=000000000",
        "Product=Synthetica",
        "LicenseType=Small Business License",
        "ExpireDate=--.--.----",
        "MaxVersion=2.999.999"
    };
    UIManager.put("Synthetica.license.info", value);
    UIManager.put("Synthetica.license.key", "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX");
  }

}
