/*
 * Shows a dialog that scans the disk for earlier installs of 3D, checks each one's settings file,
 * and reports the one with the highest major version. Pressing Start hands two file names to the
 * searcher. Each hit arrives in the listener's onFailure callback, which turns the hit's parent
 * folder into a LicenseInfo. readInstallation fills it through the version 5-to-2 checks, and the
 * entry is added to the shared installations model only if it ends up licensed. onProgress posts
 * the end-of-search texts and the best entry, and callers read the result through
 * getBestInstallation and its getters after showAndCheckFound returns. Only the ProgramStarter
 * constructor registers the search listener.
 */
package py3d.activation;

import app.license.AttachmentSource;
import app.license.EmailMessage;
import app.license.EventAdapter2;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.UiUtils;
import app.swing.TypingLabel;
import game.field.LicenseChecker;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class InstallLocatorDialog extends JDialog
{
	private Frame ownerFrame;
	private EventAdapter2 searchListener;
    /**
     * Drives the disk scan: onStartClicked calls startSearch and stopSearch, and results come back
     * through searchListener once setUpSearch has registered it.
     */
    private final EmailMessage searcher = new EmailMessage();
    /**
     * Shared by installList and the best-install lookup; holds only LicenseInfo entries added in
     * onFailure after readInstallation, and is cleared at the start of each search.
     */
    private final DefaultListModel installations = new DefaultListModel();
    private final JPanel mainPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final TypingLabel versionLabel = new TypingLabel();
    private final JPanel topPanel = new JPanel();
    private final TypingLabel searchHintLabel = new TypingLabel();
    private final AlignedFlowLayout topLayout = new AlignedFlowLayout();
    private final TypingLabel currentVersionLabel = new TypingLabel();
    private final JPanel centerPanel = new JPanel();
    private final JButton startButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private final AlignedFlowLayout centerLayout = new AlignedFlowLayout();
    private final JPanel tablePanel = new JPanel();
    private final JPanel listPanel = new JPanel();
    private final JScrollPane scrollPane = new JScrollPane();
    /**
     * Displays the same model, so each accepted install appears in the list as soon as onFailure
     * adds it.
     */
    private final JList installList = new JList(installations);
    private final BorderLayout listLayout = new BorderLayout();
    private final JPanel messagePanel = new JPanel();
    private final AlignedFlowLayout messageLayout = new AlignedFlowLayout();
    /**
     * Bevel outline plus 5-pixel inner padding, used only for bottomPanel.
     */
    private final Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private final TypingLabel orderLabel = new TypingLabel();
    private final TypingLabel statusLabel = new TypingLabel();
    private final JPanel discountPanel = new JPanel();
    private final JPanel discountInnerPanel = new JPanel();
    private final AlignedFlowLayout discountLayout = new AlignedFlowLayout();
    private final TypingLabel bestDiscountLabel = new TypingLabel();

    public InstallLocatorDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        try
        {
            // Value 2 is the Swing dispose-on-close setting; exceptions while building are printed
            // and swallowed, so the caller still gets a dialog; this constructor does not call
            // setUpSearch.
            setDefaultCloseOperation(2);
            initComponents();
            pack();
        }
        catch(Exception exception)
        {
    		exception.printStackTrace();
        }
    }

    public InstallLocatorDialog()
    {
        // Delegates to the three-argument constructor, non-modal, with a new Frame as owner that
        // is never displayed.
        this(new Frame(), "InstallLocater", false);
    }

    public InstallLocatorDialog(Frame owner, ProgramStarter ps2)
    {
        // Modal, so showAndCheckFound blocks in setVisible until the dialog is hidden.
        super(owner, "3D Installation Locator", true);
        try
        {
            setDefaultCloseOperation(2);
            initComponents();
            setSize(new Dimension(550, 500));
            // Replaces the pink and orange backgrounds set in initComponents with the starter's
            // dialog colours; this must run after initComponents or those earlier colours would
            // remain.
            mainPanel.setBackground(ps2.getDialogs().getBaseColor());
            messagePanel.setBackground(ps2.getDialogs().getDarkColor());
            bottomPanel.setBackground(ps2.getDialogs().getDarkColor());
            // The discount heading stays hidden until a search starts.
            bestDiscountLabel.setVisible(false);
            UiUtils.centerDialogOnFrame(owner, this);
            // Registers the search callbacks; this is the only place they are attached.
            setUpSearch();
        }
        catch(Exception exception)
        {
    		exception.printStackTrace();
        }
    }

    /**
     * Builds the component tree: four bold labels at the top, the Start button, result list and
     * discount box in the centre, and Cancel at the bottom right. Label texts are set out of order
     * but added to messagePanel as hint, version, current-version, order, which is the order they
     * read on screen. Font style 1 is bold and horizontal alignment 0 is centred, per the Swing
     * constants.
     */
    private void initComponents()
        throws Exception
    {
        mainPanel.setLayout(mainLayout);
        versionLabel.setFont(new Font("Tahoma", 1, 13));
        versionLabel.setHorizontalAlignment(0);
        versionLabel.setText("drive for the most current version of 3D you have installed.");
        searchHintLabel.setFont(new Font("Tahoma", 1, 13));
        searchHintLabel.setHorizontalAlignment(0);
        searchHintLabel.setText("To find the best update discount, we need to search your hard");
        topPanel.setLayout(topLayout);
        currentVersionLabel.setFont(new Font("Tahoma", 1, 11));
        currentVersionLabel.setHorizontalAlignment(0);
        currentVersionLabel.setText("If your most current version is not installed on this computer,");
        startButton.setFont(new Font("Tahoma", 1, 11));
        startButton.setPreferredSize(new Dimension(120, 23));
        startButton.setFocusPainted(false);
        startButton.setText("Start Search");
        startButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onStartClicked(evt);
            }

        });
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onCancelClicked(evt);
            }

        });
        bottomPanel.setLayout(bottomLayout);
        centerPanel.setLayout(centerLayout);
        centerLayout.setAlignment(1);
        // This colour is overridden by the ProgramStarter constructor.
        mainPanel.setBackground(Color.pink);
        mainPanel.setBorder(null);
        listPanel.setBackground(Color.white);
        listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        listPanel.setPreferredSize(new Dimension(500, 100));
        listPanel.setLayout(listLayout);
        centerPanel.setOpaque(false);
        messagePanel.setLayout(messageLayout);
        messagePanel.setBackground(Color.orange);
        messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        topPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        tablePanel.setOpaque(false);
        bottomPanel.setBackground(Color.orange);
        bottomPanel.setBorder(panelBorder);
        orderLabel.setFont(new Font("Tahoma", 1, 11));
        orderLabel.setHorizontalAlignment(0);
        orderLabel.setText("contact us directly for ordering by phone.  1-800-555-0100");
        statusLabel.setHorizontalAlignment(0);
        statusLabel.setText("...");
        discountInnerPanel.setBackground(Color.white);
        discountInnerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        discountInnerPanel.setPreferredSize(new Dimension(500, 50));
        discountInnerPanel.setLayout(discountLayout);
        bestDiscountLabel.setFont(new Font("Tahoma", 1, 11));
        bestDiscountLabel.setHorizontalAlignment(0);
        bestDiscountLabel.setText("Installation Providing the Best Discount");
        discountPanel.setOpaque(false);
        discountLayout.setAlignment(1);
        scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setBorder(null);
        getContentPane().add(mainPanel);
        topPanel.add(messagePanel);
        messagePanel.add(searchHintLabel);
        messagePanel.add(versionLabel);
        messagePanel.add(currentVersionLabel);
        messagePanel.add(orderLabel);
        mainPanel.add(centerPanel, "Center");
        centerPanel.add(buttonPanel);
        centerPanel.add(tablePanel);
        centerPanel.add(discountPanel);
        discountPanel.add(discountInnerPanel);
        discountInnerPanel.add(bestDiscountLabel);
        discountInnerPanel.add(statusLabel);
        tablePanel.add(listPanel);
        // The list sits in the scroll pane's viewport and the scroll pane fills listPanel, so a
        // long result list scrolls inside the fixed 500x100 area.
        scrollPane.getViewport().add(installList);
        buttonPanel.add(startButton);
        mainPanel.add(topPanel, "North");
        mainPanel.add(bottomPanel, "South");
        bottomPanel.add(cancelButton, "East");
        listPanel.add(scrollPane, "Center");
        // Overrides the heading text set earlier; onStartClicked and onProgress change it again as
        // the search runs.
        bestDiscountLabel.setText("Searching");
    }

    /**
     * Converts separators for the host, e.g. "C:/3D/lib/" becomes "C:\3D\lib\" on Windows, and
     * backslashes become slashes on Mac.
     */
    private static String toPlatformPath(String input) {
        return UiUtils.isMac() ? input.replace('\\', '/') : input.replace('/', File.separatorChar);
    }

    // Accepts a fully activated, unrestricted major version 5 install and copies its licence data into info.
    private boolean tryLoadVersion5(IniFile iFile, LicenseInfo info)
    {
        // Checks run in order, and every failure returns before any field of info is written, so a
        // rejected attempt leaves info untouched for the next version's check. The stored Key must
        // equal the code recomputed from the file, InstallDate must be present, and Restrictions
        // must contain no '1' (a missing entry defaults to "1" and is rejected, while "000"
        // passes). DDate and BlockDate must be absent or empty, and the serial prefix must be one
        // of three.
        if(iFile.getInt("Version", "AppMajor", 0) != 5)
            return false;
        String key = LicenseChecker.computeLicenseCode(iFile);
        if(!key.equals(iFile.getString("Licensing", "Key", "")))
            return false;
        if(iFile.getString("Licensing", "InstallDate", "").length() == 0)
            return false;
        if(iFile.getString("Licensing", "Restrictions", "1").indexOf("1") != -1)
            return false;
        if(iFile.getString("Licensing", "DDate", "").length() > 0)
            return false;
        if(iFile.getString("Licensing", "BlockDate", "").length() > 0)
            return false;
        String pre = iFile.getString("Licensing", "SNPrefix", "");
        if(!pre.equals("3DJH") && !pre.equals("3DJIA") && !pre.equals("3DJPRO"))
            return false;
        info.edition = pre;
        info.serialNumber = iFile.getString("Licensing", "SN", "");
        info.version = 5;
        info.setInstallDate(iFile.getLong("Licensing", "InstallDate", 0L));
        // Every key of the PlugIns section is kept as the install's extras.
        info.extras = iFile.getKeys("PlugIns");
        return true;
    }

    private boolean tryLoadVersion4(IniFile iFile, LicenseInfo info)
    {
        // Same checks as version 5, differing only in the required AppMajor of 4 and the version
        // stored.
        if(iFile.getInt("Version", "AppMajor", 0) != 4)
            return false;
        String key = LicenseChecker.computeLicenseCode(iFile);
        if(!key.equals(iFile.getString("Licensing", "Key", "")))
            return false;
        if(iFile.getString("Licensing", "InstallDate", "").length() == 0)
            return false;
        if(iFile.getString("Licensing", "Restrictions", "1").indexOf("1") != -1)
            return false;
        if(iFile.getString("Licensing", "DDate", "").length() > 0)
            return false;
        if(iFile.getString("Licensing", "BlockDate", "").length() > 0)
            return false;
        String pre = iFile.getString("Licensing", "SNPrefix", "");
        if(!pre.equals("3DJH") && !pre.equals("3DJIA") && !pre.equals("3DJPRO"))
            return false;
        info.edition = pre;
        info.serialNumber = iFile.getString("Licensing", "SN", "");
        info.version = 4;
        info.setInstallDate(iFile.getLong("Licensing", "InstallDate", 0L));
        info.extras = iFile.getKeys("PlugIns");
        return true;
    }

    private boolean tryLoadVersion3(IniFile iFile, LicenseInfo info)
    {
        // Like version 4, but only the 3DJH prefix is accepted.
        if(iFile.getInt("Version", "AppMajor", 0) != 3)
            return false;
        String key = LicenseChecker.computeLicenseCode(iFile);
        if(!key.equals(iFile.getString("Licensing", "Key", "")))
            return false;
        if(iFile.getString("Licensing", "InstallDate", "").length() == 0)
            return false;
        if(iFile.getString("Licensing", "Restrictions", "1").indexOf("1") != -1)
            return false;
        if(iFile.getString("Licensing", "DDate", "").length() > 0)
            return false;
        if(iFile.getString("Licensing", "BlockDate", "").length() > 0)
            return false;
        String pre = iFile.getString("Licensing", "SNPrefix", "");
        if(!pre.equals("3DJH"))
            return false;
        info.edition = pre;
        info.serialNumber = iFile.getString("Licensing", "SN", "");
        info.version = 3;
        info.setInstallDate(iFile.getLong("Licensing", "InstallDate", 0L));
        info.extras = iFile.getKeys("PlugIns");
        return true;
    }

    // Version 2 installs use a different key algorithm.
    private boolean tryLoadVersion2(IniFile iFile, LicenseInfo info)
    {
        if(iFile.getInt("Version", "AppMajor", 0) != 2)
            return false;
        // Uses computeInstallCode rather than computeLicenseCode; otherwise the rules match
        // version 3, including the single accepted prefix.
        String key = LicenseChecker.computeInstallCode(iFile);
        if(!key.equals(iFile.getString("Licensing", "Key", "")))
            return false;
        if(iFile.getString("Licensing", "InstallDate", "").length() == 0)
            return false;
        if(iFile.getString("Licensing", "Restrictions", "1").indexOf("1") != -1)
            return false;
        if(iFile.getString("Licensing", "DDate", "").length() > 0)
            return false;
        if(iFile.getString("Licensing", "BlockDate", "").length() > 0)
            return false;
        String pre = iFile.getString("Licensing", "SNPrefix", "");
        if(!pre.equals("3DJH"))
            return false;
        info.edition = pre;
        info.serialNumber = iFile.getString("Licensing", "SN", "");
        info.version = 2;
        info.setInstallDate(iFile.getLong("Licensing", "InstallDate", 0L));
        info.extras = iFile.getKeys("PlugIns");
        return true;
    }

    // Looks for the settings file under the program directory, in a folder named after the install's parent folder.
    private String findSettingsInParent(String dir)
    {
        // Example: for an install at C:\Apps\3D\, File drops the trailing separator, the parent is
        // C:\Apps, and the candidate is the program directory followed directly by
        // Apps/lib/settings.txt, with no separator inserted between them.
        File directory = new File(dir);
        if(directory == null)
            return null;
        directory = directory.getParentFile();
        if(directory == null)
            return null;
        String dirName = directory.getName();
        String path = new StringBuffer(String.valueOf(FileUtil.getProgramDirectory())).append(dirName).append("/lib/settings.txt").toString();
        if(FileUtil.exists(path))
            return path;
        else
            return null;
    }

    /**
     * settingsA appends lib/settings.txt directly, so it only lands inside dir when dir ends with
     * a separator. settingsB appends /lib/settings.txt to the path after File strips any trailing
     * separator, so it works either way and is tried first. On Windows, dir C:\3D\ gives
     * C:\3D\lib\settings.txt for both.
     */
    private String findSettingsInInstallDir(String dir)
    {
        String dirA = dir;
        String settingsA = toPlatformPath(new StringBuffer(String.valueOf(dirA)).append("lib/settings.txt").toString());
        String dirB = FileUtil.normalizeSeparators(new File(dir).getPath());
        String settingsB = toPlatformPath(new StringBuffer(String.valueOf(dirB)).append("/lib/settings.txt").toString());
        if(FileUtil.exists(settingsB))
            return settingsB;
        if(FileUtil.exists(settingsA))
            return settingsA;
        else
            return null;
    }

    private void readInstallation(LicenseInfo info)
    {
        // A missing install folder, or finding no settings file, leaves info untouched; the caller
        // then relies on isLicensed to reject it.
        String dir = info.installPath;
        if(!FileUtil.exists(dir))
            return;
        // The copy under the program directory is preferred over the one inside the install
        // folder.
        String iniPath = findSettingsInParent(dir);
        if(iniPath == null)
            iniPath = findSettingsInInstallDir(dir);
        if(iniPath == null)
            return;
        IniFile iFile = new IniFile(iniPath);
        // The newest version is tried first; each check requires an exact AppMajor, so at most one
        // can succeed, and a file matching none leaves info unchanged.
        if(!tryLoadVersion5(iFile, info))
        {
            if(!tryLoadVersion4(iFile, info))
            {
                if(!tryLoadVersion3(iFile, info))
                {
                    tryLoadVersion2(iFile, info);
                }
            }
        }
    }

    private LicenseInfo installationAt(int index)
    {
        // -1 is findBestIndex's "nothing found" value and maps to null, which the public getters
        // turn into -1 or an empty string.
        if(index == -1)
            return null;
        else
            return (LicenseInfo)installations.elementAt(index);
    }

    public LicenseInfo getBestInstallation()
    {
        // The scan is repeated on every call, so the answer tracks the list as the search adds
        // entries.
        int bestIndex = findBestIndex();
        return installationAt(bestIndex);
    }

    // Index of the installation with the highest major version, or -1 if none were found.
    private int findBestIndex()
    {
        // Starting best at -1 lets the first entry win; the strict comparison keeps the earliest
        // of equal versions, e.g. versions 3, 5, 5 give index 1.
        int best = -1;
        int bestIndex = -1;
        for(int i = 0; i < installations.size(); i++)
        {
            LicenseInfo inst = installationAt(i);
            if(inst.version > best)
            {
                best = inst.version;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    private void setUpSearch() {
        // The searcher reports through three callbacks: onFailure for each matched file, onDone
        // with a path to show as status, and onProgress, which posts the end-of-search texts.
        searchListener = new EventAdapter2() {
            public void onProgress(AttachmentSource src) {
                // MODE_FOLDER selects the stopped message; any other mode is treated as normal
                // completion.
                if(src.getMode() == AttachmentSource.MODE_FOLDER) {
                    bestDiscountLabel.setVisible(false);
                    statusLabel.setText("Search Stopped By User");
                } else {
                    bestDiscountLabel.setVisible(false);
                    statusLabel.setText("Search Finished");
                    // With no accepted installs the user gets an information box (message type 1)
                    // instead of a best-install description.
                    if(installations.size() == 0)
                        JOptionPane.showMessageDialog(ownerFrame, "Sorry, we were unable to find any older fully operational\ninstallations of 3D found on this computer.  Please contact\nAcme Studio directly for verifying your most current version\nand best update pricing.  1-800-555-0100", "3D Installation Locator", 1);
                    else
                    {
                        bestDiscountLabel.setVisible(true);
                        bestDiscountLabel.setText("Installation Providing the Best Update Discount");
                        statusLabel.setText(getBestInstallation().getDescription());
                    }
                }
                // Set in both branches; the label decides what the next press of startButton does,
                // see onStartClicked.
                startButton.setText("Search Again");
            }

            public void onFailure(AttachmentSource src)
            {
                // The install folder is the matched file's parent; a trailing '/' is added because
                // settingsA appends lib/settings.txt directly, then the path is converted to host
                // separators.
                String path = new StringBuffer(String.valueOf(src.getFile().getParentFile().getPath())).append("/").toString();
                path = InstallLocatorDialog.toPlatformPath(path);
                LicenseInfo inst = new LicenseInfo(path);
                InstallLocatorDialog.this.readInstallation(inst);
                // Only installs that passed one of the version checks are kept; Cancel reads
                // Continue once at least one is found.
                if(inst.isLicensed())
                {
                    installations.addElement(inst);
                    cancelButton.setText("Continue");
                }
            }

            public void onDone(AttachmentSource src)
            {
                // Shows the path the searcher reports, giving live feedback during the scan.
                statusLabel.setText(src.getFile().getPath());
            }
        };
        searcher.addListener(searchListener);
        // Options are set before any search can start, and the listener is added once per dialog.
        searcher.setIgnoreErrors(false);
        searcher.setFollowLinks(false);
        searcher.setIncludeHidden(true);
    }

    private void onStartClicked(ActionEvent evt)
    {
        // The button text holds the state: any label containing "Start" (Start Search, Start
        // Search Again) begins a fresh search, and every other label stops the running one.
        if(startButton.getText().indexOf("Start") != -1)
        {
            cancelButton.setText("Cancel");
            // Clearing first keeps entries from a previous run from counting toward the best
            // install.
            installations.clear();
            // The searcher looks for these two file names; each hit's parent folder is then
            // checked in onFailure.
            String confs[] = new String[2];
            confs[0] = "3DJH.ver.txt";
            confs[1] = "install.timestamp";
            searcher.startSearch(confs);
            startButton.setText("Stop Search");
            bestDiscountLabel.setVisible(true);
            bestDiscountLabel.setText("Searching");
        } else
        {
            searcher.stopSearch();
            startButton.setText("Start Search Again");
        }
    }

    private void onCancelClicked(ActionEvent actionevent)
    {
        // Only hides the dialog, which releases a blocked showAndCheckFound; the found installs
        // stay readable afterwards.
        setVisible(false);
    }

    public int getInstalledMajor()
    {
        // Returns -1 when nothing was found, otherwise the major version of the first install with
        // the highest version.
        LicenseInfo inst = getBestInstallation();
        if(inst == null)
            return -1;
        else
            return inst.version;
    }

    public String getSnPrefix()
    {
        LicenseInfo inst = getBestInstallation();
        if(inst == null)
            return "";
        else
            return inst.edition;
    }

    public String getSerialNumber()
    {
        LicenseInfo inst = getBestInstallation();
        if(inst == null)
            return "";
        else
            return inst.serialNumber;
    }

    public boolean showAndCheckFound()
    {
        // For the modal dialog, setVisible returns only after the dialog is hidden, so the check
        // below sees the finished or stopped search; for the non-modal constructor it returns at
        // once.
        setVisible(true);
        if(getBestInstallation() != null)
            return true;
        else
            return false;
    }

}
