/*
 * Reads and writes the application's INI-backed settings, with one group of accessors for each
 * named section such as Display, Printing, Backups or AutoUpdate. It also assembles the
 * TypedProperties used for a new drill from INI values, license flags and configured paths.
 * Plug-in availability combines license product and restriction flags with a stored check code
 * made from the plug-in name and the licensed serial number. Most setters change only the
 * in-memory INI state and persist on the next flushSettings. setSnDelay, setStartupStatus,
 * storeInstallTimestamp and enablePlugin write to disk immediately.
 */
package py3d.setup;

import game.field.LicenseChecker;
import game.field.TypedProperties;
import app.license.CodeGenerator;
import app.license.FileUtil;
import app.updater.Notice;
import py3d.prefs.AppConstants;
import py3d.prefs.IniSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Vector;

public class Settings {
    /**
     * Startup stages stored under Setup/StartupStatus; an absent value reads as STARTUP_INITIAL.
     */
    public static int STARTUP_INITIAL = 0;
    public static int STARTUP_RUNNING = 1;
    public static int STARTUP_COMPLETE = 2;

    private LicenseManager license;
    private IniSettings ini;
    private PathConfig paths;

    public Settings(ProgramStarter starter, IniSettings iniSettings) {
        this.ini = iniSettings;
        this.license = starter.getActivation();
        this.paths = starter.getSettings();
    }

    public TypedProperties buildProperties() {
        // New-drill defaults come from the New Drill section, for example Interval 2,
        // MaxStrideInches 36 and Tempo 120 when unset; the count limit of 80 applies only when the
        // license has RESTRICTION_1.
        TypedProperties properties = new TypedProperties();

        properties.setFloat("INTERVAL", ini.getFloat("New Drill", "Interval", 2f));
        properties.setFloat("MAX_STRIDE_INCHES", ini.getFloat("New Drill", "MaxStrideInches", 36f));
        properties.setShort("FIXED_TEMPO", ini.getShort("New Drill", "Tempo", (short)120));

        properties.setBoolean("COUNT_RESTRICTION", license.isRestrictedFlag(LicenseManager.RESTRICTION_1));
        properties.setInt("COUNT_RESTRICTION_LIMIT", 80);

        properties.setShort("DRILL_FILE_MAJOR_VERSION", (short)6);
        properties.setShort("DRILL_FILE_MINOR_VERSION", (short)0);

        // Fonts stored in the INI may name an installed family or a file in the fonts folder, so
        // each is resolved to a loadable Font first.
        properties.setFont("SYMBOL_FONT", resolveFont(ini.getFont("New Drill", "Symbol", AppConstants.DEFAULT_FONT)));
        properties.setFont("LABEL_FONT", resolveFont(ini.getFont("New Drill", "Label", AppConstants.SMALL_FONT)));
        properties.setInt("LABEL_POSN", ini.getInt("New Drill", "LabelPosnIndex", 0));
        properties.setBoolean("LABEL_WHITE", ini.getBoolean("New Drill", "LabelWhite", false));

        properties.setBoolean("DESIGNER_CD_OPERATING_MODE", license.hasProductFlag(LicenseManager.PRODUCT_DRILL_DESIGNER));

        properties.setStoredString("PRINT_TAG", ini.getString("Setup", "PrintTag", ""));

        properties.setStoredString("SPECIAL_3D_FONTNAME", "pyjava");
        properties.setStoredString("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
        properties.setStoredString("PYWARE_3D_FONTNAME", "pyjava2");

        properties.setInt("SECONDARY_SYMBOL_SIZE", 4);
        properties.setColor("SECONDARY_SYMBOL_COLOR", AppConstants.TEXT_COLOR);

        properties.setBoolean("OVERRIDE_SECURITY", false);

        // Folder paths are exposed under plain keys so drill code can locate audio, drills, props,
        // fonts and temporary files.
        properties.setPropertyString("Audio", paths.getAudioPath());
        properties.setPropertyString("Drills", paths.getDrillsPath());
        properties.setPropertyString("Props", paths.getPropsPath());
        properties.setPropertyString("Fonts", paths.getFontsPath());
        properties.setPropertyString("TempDir", paths.getTempPath());
        return properties;
    }

    /**
     * Tries three lookups in order and returns the stored font unchanged if none matches or any
     * step throws. First it matches an installed family name case-insensitively, then a file in
     * the fonts folder with exactly that name, then the same name with its extension changed to
     * ttf. A file match is loaded as TrueType and given the stored style and size; the stream is
     * closed even when loading fails.
     */
    private Font resolveFont(Font f) {
        try {
            String fontName = f.getName();
            int fontStyle = f.getStyle();
            int fontSize = f.getSize();

            String[] familyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            for (int i = 0; i < familyNames.length; i++) {
                if (familyNames[i].equalsIgnoreCase(fontName)) {
                    return new Font(familyNames[i], fontStyle, fontSize);
                }
            }

            String[] fontFiles = FileUtil.listFiles(paths.getFontsPath());
            for (int i = 0; i < fontFiles.length; i++) {
                if (fontFiles[i].equalsIgnoreCase(fontName)) {
                    FileInputStream fs = new FileInputStream(paths.getFontFile(fontFiles[i]));
                    try {
                        Font actFont = Font.createFont(Font.TRUETYPE_FONT, fs);
                        return actFont.deriveFont(fontStyle, fontSize);
                    } finally {
                        fs.close();
                    }
                }
            }

            fontName = FileUtil.changeExtension(fontName, "ttf");
            fontFiles = FileUtil.listFiles(paths.getFontsPath());
            for (int i = 0; i < fontFiles.length; i++) {
                if (fontFiles[i].equalsIgnoreCase(fontName)) {
                    FileInputStream fs = new FileInputStream(paths.getFontFile(fontFiles[i]));
                    try {
                        Font actFont = Font.createFont(Font.TRUETYPE_FONT, fs);
                        return actFont.deriveFont(fontStyle, fontSize);
                    } finally {
                        fs.close();
                    }
                }
            }
        } catch (Exception e) {
        }

        return f;
    }

    public Notice buildUpdateInfo() {
        // Only the product code and serial number vary; the version string is fixed and beta is
        // always 0.
        Notice info = new Notice(null, null, null, "", 0);
        info.version = "06.00.09";
        info.prodCode = license.getSerialPrefix();
        info.serial = license.getSerialNumber();
        info.beta = 0;
        return info;
    }

    public String getAppVersion() {
        return ini.getString("Version", "AppVer", "0.0.0");
    }

    public boolean isPyLicensee() {
        // The comparison ignores case because the stored name is lowercased first.
        return ini.getString("Licensing", "Name", "").toLowerCase().equals("py");
    }

    public IniSettings getIni() {
        return ini;
    }

    /**
     * Saves only when the INI reports changes, so this returns true when there is nothing to
     * write. Listeners are notified after the save attempt whatever its result.
     */
    public boolean flushSettings() {
        boolean ok = true;
        if (ini.isModified()) {
            ok = ini.save();
            ini.fireSettingsChanged();
        }
        return ok;
    }

    public boolean isTimestampStale() {
        // The install timestamp file's modification time is compared with the value recorded by
        // storeInstallTimestamp. A missing record reads as -1, so the install counts as stale
        // until the first store.
        File timestamp = new File(paths.getAppRootLibPath() + "install.timestamp");
        if (!timestamp.exists()) {
            return true;
        }
        if (timestamp.lastModified() != ini.getLong("Version", "install.timestamp", -1L)) {
            return true;
        }
        return false;
    }

    public void storeInstallTimestamp() {
        File timestamp = new File(paths.getAppRootLibPath() + "install.timestamp");
        // Records the file's current modification time so isTimestampStale returns false until the
        // file changes.
        ini.setValue("Version", "install.timestamp", timestamp.lastModified());
        ini.save();
    }

    /**
     * Check code is the sum of the checksums of the plug-in name and the stored Licensing/SN
     * value, so a code stored under one serial fails to match after the serial changes.
     */
    private int pluginCheckCode(String pluginName) {
        String sn = ini.getString("Licensing", "SN", "");
        return LicenseChecker.checksum(pluginName) + LicenseChecker.checksum(sn);
    }

    /**
     * Checks run in a fixed order. The plug-in named EASports is enabled only by a matching check
     * code, whatever the license. Any other plug-in is enabled by a professional product flag.
     * Under RESTRICTION_1 any stored entry is enough. Otherwise the stored value must equal
     * pluginCheckCode.
     */
    public boolean isPluginEnabled(String pluginName) {
        if (pluginName.equalsIgnoreCase("EASports")) {
            if (ini.getInt("PlugIns", pluginName, 0) == pluginCheckCode(pluginName)) {
                return true;
            }
            return false;
        }

        if (license.hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL)) {
            return true;
        }

        if (license.isRestrictedFlag(LicenseManager.RESTRICTION_1)) {
            if (ini.getString("PlugIns", pluginName, null) != null) {
                return true;
            }
            return false;
        }

        if (ini.getInt("PlugIns", pluginName, 0) == pluginCheckCode(pluginName)) {
            return true;
        }

        return false;
    }

    public boolean matchesNameKey(String userName, String nameKey) {
        return nameKeyFor(userName).equalsIgnoreCase(nameKey);
    }

    /**
     * The user name is reduced to letters before being combined with the serial number;
     * matchesNameKey compares the result case-insensitively.
     */
    public String nameKeyFor(String userName) {
        String serialNumber = license.getSerialNumber();
        String crunched = CodeGenerator.stripToLetters(userName);
        return CodeGenerator.nameKey(serialNumber, crunched);
    }

    public Vector getAllPluginNames() {
        Vector pluginNames = new Vector();
        pluginNames.addElement("Standard 3D Plug-In Tool Set");
        pluginNames.add("Traditional Tool Set");
        pluginNames.add("3D Floor Cover Plug-In");
        pluginNames.add("Personalized Drill Books");
        pluginNames.add("Classic Spiral Drawing Tool");
        pluginNames.add("Multi-Media Plug-In");
        return pluginNames;
    }

    public Vector getEnabledPluginNames() {
        Vector pluginNames = new Vector();
        // The standard tool set always comes first; the stored PlugIns keys follow only if
        // isPluginEnabled accepts them.
        pluginNames.addElement("Standard 3D Plug-In Tool Set");

        String[] stored = ini.getKeys("PlugIns");
        if (stored != null) {
            for (int i = 0; i < stored.length; i++) {
                String plugin = stored[i];
                if (isPluginEnabled(plugin)) {
                    pluginNames.add(plugin);
                }
            }
        }

        return pluginNames;
    }

    public void enablePlugin(String pluginName) {
        // Storing the check code is what makes isPluginEnabled accept this name on the
        // unrestricted path; the change is announced and then saved.
        ini.setInt("PlugIns", pluginName, pluginCheckCode(pluginName));
        ini.fireValueChanged("PlugIns", pluginName, null);
        flushSettings();
    }

    /**
     * Maps each stored PlugIns key with a known name to its four-letter code, ignoring case; keys
     * with no code are skipped. applyPluginCodes performs the reverse mapping.
     */
    public String[] getPluginCodes() {
        Vector codes = new Vector();

        String[] stored = ini.getKeys("PlugIns");
        for (int i = 0; i < stored.length; i++) {
            if (stored[i].equalsIgnoreCase("Floor Covers")) {
                codes.add("PLGF");
            }

            if (stored[i].equalsIgnoreCase("Classic Spiral Drawing Tool")) {
                codes.add("PLGL");
            }

            if (stored[i].equalsIgnoreCase("Traditional Tool Set")) {
                codes.add("PLGT");
            }

            if (stored[i].equalsIgnoreCase("Personalized Drill Books")) {
                codes.add("PLGD");
            }

            if (stored[i].equalsIgnoreCase("Multi-Media")) {
                codes.add("PLMD");
            }
        }

        String[] result = new String [codes.size()];
        codes.copyInto(result);
        return result;
    }

    /**
     * Each recognised code enables and saves its plug-in in turn; unknown codes are ignored.
     */
    public void applyPluginCodes(String[] codes) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase("PLGF")) {
                enablePlugin("Floor Covers");
            }

            if (codes[i].equalsIgnoreCase("PLGT")) {
                enablePlugin("Traditional Tool Set");
            }

            if (codes[i].equalsIgnoreCase("PLGL")) {
                enablePlugin("Classic Spiral Drawing Tool");
            }

            if (codes[i].equalsIgnoreCase("PLGD")) {
                enablePlugin("Personalized Drill Books");
            }

            if (codes[i].equalsIgnoreCase("PLMD")) {
                enablePlugin("Multi-Media");
            }
        }

        flushSettings();
    }

    public String getFtpUser() {
        return ini.getString("FTP", "User", "no name");
    }

    public String getFtpLocation() {
        return ini.getString("FTP", "Location", "");
    }

    public String getFtpPassword() {
        return ini.getString("FTP", "Pwd", "");
    }

    public void setFtpUser(String user) {
        ini.setString("FTP", "User", user);
    }

    public void setFtpPassword(String password) {
        ini.setString("FTP", "Pwd", password);
    }

    public String getFtpSetting(String key, String defaulT) {
        return ini.getString("FTP", key, defaulT);
    }

    public int getFtpInt(String key, int defaultValue) {
        return ini.getInt("FTP", key, defaultValue);
    }

    public void setFtpInt(String key, int value) {
        ini.setInt("FTP", key, value);
    }

    public String getFtpSid() {
        return ini.getString("FTP", "SID", "aa");
    }

    public String getHomeAccount() {
        return ini.getString("Accounts", "home1", "none");
    }

    public String getAccount(String key) {
        return ini.getString("Accounts", key, null);
    }

    public void setAccount(String key, String value) {
        ini.setString("Accounts", key, value);
    }

    public String getRecentPath(String key, String defaultValue) {
        return ini.getString("Recent Paths", key, defaultValue);
    }

    public void clearRecentPaths() {
        ini.clearSection("Recent Paths");
    }

    public void removeRecentPath(String key) {
        ini.removeKey("Recent Paths", key);
    }

    public void setRecentPath(String key, String value) {
        ini.setString("Recent Paths", key, value);
    }

    public boolean shouldCheckMessages() {
        return ini.getBoolean("Display", "CheckMessages", true);
    }

    public boolean isMessageActive(String msgId) {
        Timestamp failureMarker = new Timestamp(0);
        // Messages are stored with an expiry timestamp; the epoch value marks an absent entry. A
        // message counts as active only while its stored date lies in the future.
        Timestamp date = ini.getTimestamp("Pygraphics Messages", msgId, failureMarker);
        if (date.equals(failureMarker)) {
            return false;
        }
        if (date.after(new Timestamp(System.currentTimeMillis()))) {
            return true;
        }
        return false;
    }

    public void postponeMessage(String msgId, int days) {
        long now = System.currentTimeMillis();
        // The long literal keeps the product in 64-bit arithmetic: for 3 days the offset is
        // 259200000 ms, and large day counts do not overflow int.
        Timestamp then = new Timestamp(now + 86400000L * days);
        ini.setTimestamp("Pygraphics Messages", msgId, then);
    }

    public boolean isPromptEnabled(String promptName) {
        return ini.getBoolean("Prompts", promptName, true);
    }

    public void setPromptEnabled(String promptName, boolean enabled) {
        ini.setBoolean("Prompts", promptName, enabled);
    }

    public void resetPrompts() {
        ini.clearSection("Prompts");
    }

    public String[] getPrinterNames() {
        return ini.getKeys("Printing");
    }

    public String getPrintingString(String key, String defaultValue) {
        return ini.getString("Printing", key, defaultValue);
    }

    public boolean getPrintingBoolean(String printerName, boolean defaultValue) {
        return ini.getBoolean("Printing", printerName, defaultValue);
    }

    public int getPrintingInt(String printerName, int defaultValue) {
        return ini.getInt("Printing", printerName, defaultValue);
    }

    public void setPrintingString(String printerName, String value) {
        ini.setString("Printing", printerName, value);
    }

    public void setPrintingBoolean(String printerName, boolean b) {
        ini.setBoolean("Printing", printerName, b);
    }

    public void setPrintingInt(String printerName, int value) {
        ini.setInt("Printing", printerName, value);
    }

    public String getBackupPath() {
        return ini.getString("Backups", "Path", paths.getBackupsPath());
    }

    public boolean isBackupEnabled() {
        return ini.getBoolean("Backups", "Enabled", true);
    }

    public int getBackupMaxFiles() {
        return ini.getInt("Backups", "MaxFiles", 5);
    }

    public void setBackupPath(String value) {
        ini.setString("Backups", "Path", value);
    }

    public void setBackupEnabled(boolean backupEnabled) {
        ini.setBoolean("Backups", "Enabled", backupEnabled);
    }

    public void setBackupMaxFiles(int backupMaxFiles) {
        ini.setInt("Backups", "MaxFiles", backupMaxFiles);
    }

    public String getSavingString(String key, String defaultValue) {
        return ini.getString("Saving", key, defaultValue);
    }

    public void setSavingString(String key, String value) {
        ini.setString("Saving", key, value);
    }

    public int getSavingInt(String key, int defaultValue) {
        return ini.getInt("Saving", key, defaultValue);
    }

    public void setSavingInt(String key, int value) {
        ini.setInt("Saving", key, value);
    }

    public boolean getSavingBoolean(String key, boolean defaultValue) {
        return ini.getBoolean("Saving", key, defaultValue);
    }

    public void setSavingBoolean(String key, boolean value) {
        ini.setBoolean("Saving", key, value);
    }

    public int getVClinicInt(String key, int defaultValue) {
        return ini.getInt("VClinic", key, defaultValue);
    }

    public void setVClinicInt(String key, int value) {
        ini.setInt("VClinic", key, value);
    }

    public float getVClinicFloat(String key, float defaulT) {
        // Floats are stored as whole thousandths: 2.5 is stored as 2500 and read back as 2.5,
        // while 0.0004 rounds to 0 and reads back as 0.0.
        int iValue = Math.round(defaulT * 1000f);
        iValue = ini.getInt("VClinic", key, iValue);
        return (float)iValue / 1000f;
    }

    public void setVClinicFloat(String key, float value) {
        int iValue = Math.round(value * 1000f);
        ini.setInt("VClinic", key, iValue);
    }

    public boolean getVClinicBoolean(String key, boolean defaultValue) {
        return ini.getBoolean("VClinic", key, defaultValue);
    }

    public void setVClinicBoolean(String key, boolean value) {
        ini.setBoolean("VClinic", key, value);
    }

    public String getDisplayString(String key, String defaulT) {
        return ini.getString("Display", key, defaulT);
    }

    public int getDisplayInt(String key, int defaulT) {
        return ini.getInt("Display", key, defaulT);
    }

    public boolean getDisplayBoolean(String key, boolean defaulT) {
        return ini.getBoolean("Display", key, defaulT);
    }

    public Color getDisplayColor(String key, Color defaulT) {
        return ini.getColor("Display", key, defaulT);
    }

    public void setDisplayString(String key, String value) {
        ini.setString("Display", key, value);
    }

    public void setDisplayInt(String key, int value) {
        ini.setInt("Display", key, value);
    }

    public void setDisplayBoolean(String key, boolean value) {
        ini.setBoolean("Display", key, value);
    }

    public void setDisplayColor(String key, Color color) {
        ini.setColor("Display", key, color);
    }

    public void resetPerspectivePresets() {
        ini.clearSection("Perspective Presets");
    }

    /**
     * A preset is exactly five numbers stored as text under the key P plus the index, so index 3
     * uses P3; values must hold at least five elements.
     */
    public void setPerspectivePreset(int index, double[] values) {
        String[] params = new String[5];
        for (int i = 0; i < params.length; i++) {
            params[i] = Double.toString(values[i]);
        }
        String key = "P" + index;
        ini.setStringArray("Perspective Presets", key, params);
    }

    public double[] getPerspectivePreset(int index) {
        String key = "P" + index;
        // An empty array means no preset was stored, and null is returned; otherwise the first
        // five strings are parsed, and any that is not a number throws NumberFormatException.
        String[] paramStrs = ini.getStringArray("Perspective Presets", key);
        if (paramStrs.length == 0) {
            return null;
        }
        double[] result = new double[5];
        for (int i = 0; i < result.length; i++) {
            result[i] = Double.parseDouble(paramStrs[i]);
        }
        return result;
    }

    public void setControlPanelString(String panel, String key, String value) {
        // Control panel values share one section, so the panel name and key are joined with a
        // colon, as in Grid:Snap.
        ini.setString("Control Panel", panel + ":" + key, value);
    }

    public void setControlPanelBoolean(String panel, String key, boolean value) {
        ini.setBoolean("Control Panel", panel + ":" + key, value);
    }

    public boolean getControlPanelBoolean(String panel, String key, boolean defaultValue) {
        return ini.getBoolean("Control Panel", panel + ":" + key, defaultValue);
    }

    public String getControlPanelString(String panel, String key, String defaulT) {
        return ini.getString("Control Panel", panel + ":" + key, defaulT);
    }

    public void resetPanels() {
        ini.clearSection("Panels");
    }

    public void setPanelLocation(String panelLabel, Point actPoint) {
        ini.setPoint("Panels", panelLabel, actPoint);
    }

    public Point getPanelLocation(String panelLabel, Point defaultLocation) {
        return ini.getPoint("Panels", panelLabel, defaultLocation);
    }

    public Point findPanelLocation(String panelLabel) {
        return ini.getPoint("Panels", panelLabel, null);
    }

    public boolean hasPanelLocation(String panelLabel) {
        if (findPanelLocation(panelLabel) != null) {
            return true;
        }
        return false;
    }

    public boolean hasPanelSize(String panelLabel) {
        if (getPanelSize(panelLabel) != null) {
            return true;
        }
        return false;
    }

    public void setPanelSize(String panelLabel, Dimension intSize) {
        // A size is stored as a Point under the label plus ".size", with width in x and height in
        // y, so it sits beside the location kept under the bare label.
        Point size = new Point(intSize.width, intSize.height);
        ini.setPoint("Panels", panelLabel + ".size", size);
    }

    public Dimension getPanelSize(String panelLabel) {
        String key = panelLabel + ".size";
        Point sizePoint = ini.getPoint("Panels", key, null);
        if (sizePoint == null) {
            return null;
        }
        return new Dimension(sizePoint.x, sizePoint.y);
    }

    public void removePanel(String key) {
        ini.removeKey("Panels", key);
    }

    public void setBridgeString(String key, String value) {
        ini.setString("Bridges", key, value);
    }

    public String getBridgeString(String key, String defaulT) {
        return ini.getString("Bridges", key, defaulT);
    }

    public String getLastCheckText() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        long time = getLastCheckTime();
        // A stored time of 0 means no check has happened yet; otherwise the date is shown in the
        // default locale's short format.
        return (time == 0) ? "(never)" : format.format(new Timestamp(time));
    }

    public long getLastCheckTime() {
        return ini.getLong("AutoUpdate", "LastCheck", 0L);
    }

    public boolean isAutoUpdateOn() {
        return ini.getBoolean("AutoUpdate", "On", true);
    }

    public void touchLastCheck() {
        // Stores the current time in milliseconds, which getLastCheckTime and getLastCheckText
        // read back.
        ini.setValue("AutoUpdate", "LastCheck", System.currentTimeMillis());
    }

    public void setAutoUpdateOn(boolean enabled) {
        ini.setBoolean("AutoUpdate", "On", enabled);
    }

    public int getAutoUpdateDays() {
        return ini.getInt("AutoUpdate", "Days", 7);
    }

    public void setAutoUpdateDays(int days) {
        ini.setInt("AutoUpdate", "Days", days);
    }

    public String getSetupString(String key, String defaulT) {
        return ini.getString("Setup", key, defaulT);
    }

    public void setSetupString(String key, String value) {
        ini.setString("Setup", key, value);
    }

    public int getSetupInt(String key, int defaultValue) {
        return ini.getInt("Setup", key, defaultValue);
    }

    public void setSetupInt(String key, int i) {
        ini.setInt("Setup", key, i);
    }

    public boolean getSetupBoolean(String key, boolean defaultValue) {
        return ini.getBoolean("Setup", key, defaultValue);
    }

    public void setSetupBoolean(String key, boolean b) {
        ini.setBoolean("Setup", key, b);
    }

    public void setSnDelay(boolean b) {
        // Saved immediately rather than on the next flushSettings.
        ini.setBoolean("Setup", "SNDelay", b);
        ini.save();
    }

    public boolean getSnDelay() {
        return ini.getBoolean("Setup", "SNDelay", false);
    }

    public void setStartupStatus(int startupStatus) {
        // Each status change is written to disk at once, so the last reached stage is on disk
        // before startup moves on.
        ini.setInt("Setup", "StartupStatus", startupStatus);
        ini.save();
    }

    public boolean isStartupStatus(int status) {
        int startupStatus = ini.getInt("Setup", "StartupStatus", STARTUP_INITIAL);
        if (startupStatus == status) {
            return true;
        }
        return false;
    }

    public boolean isSmallWindow() {
        return ini.getBoolean("Debug", "SmallWindow", false);
    }

    public void setRegistrationString(String key, String value) {
        ini.setString("Registration", key, value);
    }

    public String getRegistrationString(String key, String defaulT) {
        return ini.getString("Registration", key, defaulT);
    }

    public void setNewDrillFont(String key, Font newSymbolFont) {
        ini.setFont("New Drill", key, newSymbolFont);
    }

    public void setNewDrillInt(String key, int i) {
        ini.setInt("New Drill", key, i);
    }

    public void setNewDrillFloat(String key, float f) {
        ini.setFloat("New Drill", key, f);
    }

    public void setNewDrillString(String key, String s) {
        ini.setString("New Drill", key, s);
    }

    public void setNewDrillBoolean(String key, Boolean b) {
        ini.setBoolean("New Drill", key, b.booleanValue());
    }

    public boolean isPatched(String patchName) {
        // Any stored value, whether done or failed, counts as patched.
        if (ini.getString("Patches", patchName, null) != null) {
            return true;
        }
        return false;
    }

    public void markPatchFailed(String patchName) {
        ini.setString("Patches", patchName, "failed");
    }

    public void markPatchDone(String patchName) {
        ini.setString("Patches", patchName, "done");
    }

    public boolean isDumpEnabled() {
        return ini.getBoolean("EASports", "DumpEnabled", true);
    }

    public String getDumpFilePath() {
        return ini.getString("EASports", "DumpFilePath", "dump.txt");
    }

    public void setDumpEnabled(boolean enabled) {
        ini.setBoolean("EASports", "DumpEnabled", enabled);
    }

    public void setDumpFilePath(String path) {
        ini.setString("EASports", "DumpFilePath", path);
    }
}
