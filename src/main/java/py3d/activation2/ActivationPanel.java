/*
 * Builds the activation step of a wizard dialog: a panel that shows this computer's ID, explains
 * how to get an account name and activation code, and collects both. The hosting dialog calls
 * onEnter when the step is shown and onLeave when it is left. In between, updateState ties the
 * dialog's Next button, its blinking and the flashing computer ID to whether a code has been
 * entered. On entry the panel also looks for a saved activation text file on the desktop and,
 * failing that, an auto-fill tag file. Either source types the code in with an animation, and when
 * the field reports that the animation has finished, the panel enables Next and clicks it itself.
 */
package py3d.activation2;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.LicenseKey;
import app.launcher.UriOpener;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.TypingTextField;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.prefs.AppConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;

public class ActivationPanel
extends BasePanel
{
	// Flashes the computer ID field while no activation code is entered
	private Timer blinkTimer;
	/**
	 * Hosting dialog. It supplies installation settings, web links and colours, and it receives
	 * Next/Previous enabling, blinking and the automatic Next click. Only the one-argument
	 * constructor sets it.
	 */
	private ActivationDialog owner;
	private WrappedTextArea phoneNoteArea;
	private WrappedTextArea enterNoteArea;
	private JTextField accountNameField;
	private TypingLabel step1Label;
	private TypingLabel step2Label;
	private TypingLabel accountNameLabel;
	/**
	 * Takes both hand-typed codes and the animated typing started by loadAutoFillCode and
	 * loadActivationFile; its property changes drive onTypeEffectDone.
	 */
	private TypingTextField activationCodeField;
	private TypingLabel activationCodeLabel;
	private WrappedTextArea computerIdNoteArea;
	private TypingLabel step3Label;
	private TypingLabel computerIdLabel;
	private JTextField computerIdField;
	private JPanel step4Panel;
	private JPanel step1Panel;
	private JPanel step2Panel;
	private JPanel step3Panel;
	private BorderLayout step3Layout;
	private BorderLayout step2Layout;
	private BorderLayout step1Layout;
	private JPanel emailPanel;
	private JPanel computerIdPanel;
	private AlignedFlowLayout computerIdLayout;
	private AlignedFlowLayout emailLayout;
	private BorderLayout step4Layout;
	private TypingLabel yourLabel;
	private TypingLabel step4Label;
	private TypingLabel nextLabel;
	private JPanel nextPanel;
	private ColumnLayout nextLayout;
	private AlignedFlowLayout mainLayout;
	private JPanel accountPanel;
	private ColumnLayout accountLayout;
	private JPanel codePanel;
	private ColumnLayout codeLayout;
	private Border step2Border;
	private Border step3Border;
	private Border step4Border;
	private AntialiasedButton activateByEmailButton;
	private JPanel emailButtonPanel;
	private AlignedFlowLayout emailButtonLayout;
	private Border computerIdBorder;

    /**
     * Builds the components and layout only; owner stays unset and the computer ID field stays
     * empty.
     */
    public ActivationPanel()
	{
		accountNameField = new JTextField();
        // Every 500 ms swaps the computer ID background between pink and white. The check compares
        // instances, which matches because both branches set the shared Color constants. Starting
        // from the default background, the first tick sets pink, then white, then pink again.
        blinkTimer = new Timer(500, new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(computerIdField.getBackground() == Color.pink)
                    computerIdField.setBackground(Color.white);
                else
                    computerIdField.setBackground(Color.pink);
            }

        });
		phoneNoteArea = new WrappedTextArea();
		enterNoteArea = new WrappedTextArea();
		step1Label = new TypingLabel();
		step2Label = new TypingLabel();
		accountNameLabel = new TypingLabel();
		activationCodeField = new TypingTextField();
		activationCodeLabel = new TypingLabel();
		computerIdNoteArea = new WrappedTextArea();
		step3Label = new TypingLabel();
		computerIdLabel = new TypingLabel();
		computerIdField = new JTextField();
		step4Panel = new JPanel();
		step1Panel = new JPanel();
		step2Panel = new JPanel();
		step3Panel = new JPanel();
		step3Layout = new BorderLayout();
		step2Layout = new BorderLayout();
		step1Layout = new BorderLayout();
		emailPanel = new JPanel();
		computerIdPanel = new JPanel();
		computerIdLayout = new AlignedFlowLayout();
		emailLayout = new AlignedFlowLayout();
		step4Layout = new BorderLayout();
		yourLabel = new TypingLabel();
		step4Label = new TypingLabel();
		nextLabel = new TypingLabel();
		nextPanel = new JPanel();
		nextLayout = new ColumnLayout();
		mainLayout = new AlignedFlowLayout();
		accountPanel = new JPanel();
		accountLayout = new ColumnLayout();
		codePanel = new JPanel();
		codeLayout = new ColumnLayout();
		step2Border = BorderFactory.createEmptyBorder(30, 0, 0, 0);
		step3Border = BorderFactory.createEmptyBorder(30, 0, 0, 0);
		step4Border = BorderFactory.createEmptyBorder(30, 0, 0, 0);
		activateByEmailButton = new AntialiasedButton();
		emailButtonPanel = new JPanel();
		emailButtonLayout = new AlignedFlowLayout();
		// Lowered bevel (type 1) around the computer ID box, with a 5-pixel empty margin below its
		// contents.
		computerIdBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(0, 0, 5, 0));
        // A failure while building the layout is only printed, and the panel is left as far as it
        // got.
        try
        {
            initComponents();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as the no-argument constructor, plus the owner link, the computer ID text and the
     * dialog's dark colour on the ID box.
     */
    public ActivationPanel(ActivationDialog dialog)
    {
        accountNameField = new JTextField();
        blinkTimer = new Timer(500, new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if(computerIdField.getBackground() == Color.pink)
                    computerIdField.setBackground(Color.white);
                else
                    computerIdField.setBackground(Color.pink);
            }

        });
        phoneNoteArea = new WrappedTextArea();
        enterNoteArea = new WrappedTextArea();
        step1Label = new TypingLabel();
        step2Label = new TypingLabel();
        accountNameLabel = new TypingLabel();
        activationCodeField = new TypingTextField();
        activationCodeLabel = new TypingLabel();
        computerIdNoteArea = new WrappedTextArea();
        step3Label = new TypingLabel();
        computerIdLabel = new TypingLabel();
        computerIdField = new JTextField();
        step4Panel = new JPanel();
        step1Panel = new JPanel();
        step2Panel = new JPanel();
        step3Panel = new JPanel();
        step3Layout = new BorderLayout();
        step2Layout = new BorderLayout();
        step1Layout = new BorderLayout();
        emailPanel = new JPanel();
        computerIdPanel = new JPanel();
        computerIdLayout = new AlignedFlowLayout();
        emailLayout = new AlignedFlowLayout();
        step4Layout = new BorderLayout();
        yourLabel = new TypingLabel();
        step4Label = new TypingLabel();
        nextLabel = new TypingLabel();
        nextPanel = new JPanel();
        nextLayout = new ColumnLayout();
        mainLayout = new AlignedFlowLayout();
        accountPanel = new JPanel();
        accountLayout = new ColumnLayout();
        codePanel = new JPanel();
        codeLayout = new ColumnLayout();
        step2Border = BorderFactory.createEmptyBorder(30, 0, 0, 0);
        step3Border = BorderFactory.createEmptyBorder(30, 0, 0, 0);
        step4Border = BorderFactory.createEmptyBorder(30, 0, 0, 0);
        activateByEmailButton = new AntialiasedButton();
        emailButtonPanel = new JPanel();
        emailButtonLayout = new AlignedFlowLayout();
        computerIdBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(0, 0, 5, 0));
        try
        {
            owner = dialog;
            initComponents();
            // Computer ID is the system fingerprint, a dot, then the major version; for example,
            // fingerprint "ABC123" with major version "5" gives "ABC123.5".
            computerIdField.setText((new StringBuffer()).append(LicenseKey.getSystemFingerprint()).append('.').append(AppConstants.getMajorVersionString()).toString());
            // Set after initComponents, so it isn't overwritten by the styling done there.
            computerIdPanel.setBackground(dialog.getInstallation().getDialogs().getDarkColor());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Styles every component and assembles the numbered steps. Font style 0 is plain and 1 is
     * bold; vertical alignment 1 is top; horizontal alignment 4 is right and 0 is centre.
     */
    void initComponents()
    throws Exception
    {
        phoneNoteArea.setBorder(null);
        enterNoteArea.setBorder(null);
        computerIdNoteArea.setBorder(null);
        phoneNoteArea.setWrapStyleWord(true);
        phoneNoteArea.setLineWrap(true);
        phoneNoteArea.setBackground(Color.lightGray);
        phoneNoteArea.setFont(new Font("Dialog", 0, 12));
        phoneNoteArea.setOpaque(false);
        phoneNoteArea.setEditable(false);
        phoneNoteArea.setText("Call Acme Studio toll free during office hours at 800-555-0100 and Acme Studio will give you your Account Name and Activation Code.  Or, click \"Activate by email\" and receive your Account Name and Activation Code by email.");
        enterNoteArea.setBackground(Color.lightGray);
        enterNoteArea.setFont(new Font("Dialog", 0, 12));
        enterNoteArea.setOpaque(false);
        enterNoteArea.setEditable(false);
        enterNoteArea.setText("Enter your Account Name and the Activation Code.  The Activation Code will activate this installation of 3D on this computer only.  The Activation Code must be entered EXACTLY as it was given you by Acme Studio.");
        enterNoteArea.setLineWrap(true);
        enterNoteArea.setWrapStyleWord(true);
        step1Label.setFont(new Font("Dialog", 0, 11));
        step1Label.setPreferredSize(new Dimension(20, 15));
        step1Label.setText("1)");
        step1Label.setVerticalAlignment(1);
        step2Label.setFont(new Font("Dialog", 0, 11));
        step2Label.setPreferredSize(new Dimension(20, 15));
        step2Label.setText("2)");
        step2Label.setVerticalAlignment(1);
        accountNameLabel.setFont(new Font("Dialog", 0, 12));
        accountNameLabel.setPreferredSize(new Dimension(130, 16));
        accountNameLabel.setHorizontalAlignment(4);
        accountNameLabel.setText("Account Name:  ");
        activationCodeField.setFont(new Font("Monospaced", 1, 12));
        // A single space rather than empty text: getActivationCode trims it to empty, so
        // updateState still treats the field as holding no code.
        activationCodeField.setText(" ");
        // Receives every property change of the field; onTypeEffectDone filters for the end of the
        // typing animation.
        activationCodeField.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e)
            {
                onTypeEffectDone(e);
            }

        });
        // Each typed key in the code field re-runs updateState through onKeyTyped.
        activationCodeField.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent e)
            {
                onKeyTyped(e);
            }

        });
        activationCodeLabel.setFont(new Font("Dialog", 0, 12));
        activationCodeLabel.setPreferredSize(new Dimension(130, 16));
        activationCodeLabel.setHorizontalAlignment(4);
        activationCodeLabel.setText("Activation Code:  ");
        computerIdNoteArea.setWrapStyleWord(true);
        computerIdNoteArea.setLineWrap(true);
        computerIdNoteArea.setText("Write this computer ID down!  You will need the computer ID when you contact Acme Studio.  Your installation will activate only on this computer.  If you want this installation on a different computer, you must activate it while on that computer.");
        computerIdNoteArea.setEditable(false);
        computerIdNoteArea.setBackground(Color.lightGray);
        computerIdNoteArea.setFont(new Font("Dialog", 0, 12));
        computerIdNoteArea.setOpaque(false);
        step3Label.setFont(new Font("Dialog", 0, 11));
        step3Label.setPreferredSize(new Dimension(20, 15));
        step3Label.setText("3)");
        step3Label.setVerticalAlignment(1);
        computerIdLabel.setFont(new Font("Dialog", 1, 11));
        computerIdLabel.setForeground(Color.red);
        computerIdLabel.setHorizontalAlignment(0);
        computerIdLabel.setText("Computer ID");
        computerIdField.setFont(new Font("Monospaced", 1, 16));
        computerIdField.setForeground(Color.red);
        // Read-only and not focused by mouse clicks, so the ID can be shown but not changed.
        computerIdField.setRequestFocusEnabled(false);
        computerIdField.setEditable(false);
        computerIdField.setHorizontalAlignment(0);
        step4Panel.setLayout(step4Layout);
        step2Panel.setLayout(step2Layout);
        step1Panel.setLayout(step1Layout);
        computerIdPanel.setLayout(computerIdLayout);
        emailPanel.setLayout(emailLayout);
        step3Panel.setLayout(step3Layout);
        yourLabel.setFont(new Font("Dialog", 1, 11));
        yourLabel.setForeground(Color.red);
        yourLabel.setHorizontalAlignment(0);
        yourLabel.setText("Your");
        computerIdLayout.setVgap(0);
        emailLayout.setHgap(20);
        step4Label.setFont(new Font("Dialog", 0, 11));
        step4Label.setPreferredSize(new Dimension(20, 15));
        step4Label.setText("4)");
        nextLabel.setFont(new Font("Dialog", 0, 12));
        nextLabel.setText("Click the \"Next\" button below.");
        nextPanel.setLayout(nextLayout);
        setLayout(mainLayout);
        mainLayout.setAlignment(1);
        mainLayout.setHgap(10);
        mainLayout.setVgap(5);
        accountPanel.setLayout(accountLayout);
        codePanel.setLayout(codeLayout);
        step2Panel.setBorder(step2Border);
        step2Panel.setOpaque(false);
        step3Panel.setBorder(step3Border);
        step3Panel.setOpaque(false);
        step4Panel.setBorder(step4Border);
        step4Panel.setOpaque(false);
        accountNameField.setFont(new Font("Monospaced", 1, 12));
        activateByEmailButton.setFont(new Font("Dialog", 0, 11));
        activateByEmailButton.setText(" Activate by email ");
        activateByEmailButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                activateByEmail(e);
            }

        });
        emailButtonPanel.setLayout(emailButtonLayout);
        emailButtonLayout.setAlignment(1);
        setOpaque(false);
        step1Panel.setOpaque(false);
        computerIdPanel.setBorder(computerIdBorder);
        emailButtonPanel.setOpaque(false);
        emailPanel.setOpaque(false);
        accountPanel.setOpaque(false);
        codePanel.setOpaque(false);
        nextPanel.setOpaque(false);
        // Step 2 has its number on the left and the phone/email note in the centre; the email
        // button goes on its east side at the end of this method.
        step2Panel.add(step2Label, "West");
        step2Panel.add(phoneNoteArea, "Center");
        computerIdPanel.add(yourLabel);
        computerIdPanel.add(computerIdLabel);
        computerIdPanel.add(computerIdField);
        // Step 1 has its note in the centre with the boxed computer ID to its right.
        step1Panel.add(step1Label, "West");
        step1Panel.add(computerIdNoteArea, "Center");
        step1Panel.add(computerIdPanel, "East");
        step3Panel.add(enterNoteArea, "Center");
        step3Panel.add(step3Label, "West");
        step3Panel.add(emailPanel, "South");
        step4Panel.add(step4Label, "West");
        step4Panel.add(nextPanel, "Center");
        nextPanel.add(nextLabel);
        codePanel.add(activationCodeLabel);
        codePanel.add(activationCodeField);
        accountPanel.add(accountNameLabel);
        accountPanel.add(accountNameField);
        // Steps and the two input rows are added to this panel in reading order: note 1, note 2,
        // note 3, account name, activation code, then step 4.
        add(step1Panel);
        add(step2Panel);
        add(step3Panel);
        add(accountPanel);
        add(codePanel);
        add(step4Panel);
        emailButtonPanel.add(activateByEmailButton);
        step2Panel.add(emailButtonPanel, "East");
    }

    /**
     * Opens the online registration address taken from the installation's web links. Any
     * exception, not only a missing browser, ends in a message dialog naming the site to visit by
     * hand.
     */
    private void activateByEmail(ActionEvent e)
    {
        try
        {
            UriOpener opener = new UriOpener(null);
            opener.openString(owner.getInstallation().getWebLinks().getOnlineRegUrl());
        }
        catch(Exception exception)
        {
            JOptionPane.showMessageDialog(owner, "Unable to launch your browser.  Visit www.acmesoft.example and click Register.");
        }
    }

    /**
     * Key listener hook on the code field; it only defers to updateState.
     */
    final void onKeyTyped(KeyEvent e)
    {
        updateState();
    }

    /**
     * Single place that keeps the UI in line with whether a code is present. With a code, the Next
     * button and step 4 text are enabled, the owner is told to blink, and the computer ID flashing
     * stops. Without a code, these are disabled and the computer ID flashes to draw attention to
     * it.
     */
    private void updateState()
    {
        boolean hasCode = getActivationCode().length() > 0;
        nextLabel.setEnabled(hasCode);
        step4Label.setEnabled(hasCode);
        owner.setNextEnabled(hasCode);
        owner.setBlinking(hasCode);
        if(hasCode)
            blinkTimer.stop();
        else
            blinkTimer.start();
    }

    // Fills in the activation code from the auto-fill tag file, if one is present
    private boolean loadAutoFillCode()
    {
        // Looks up the tag file among the installation's library files.
        String path = owner.getInstallation().getSettings().getLibFile("autoFill.ActCode.tag");
        if(!FileUtil.exists(path))
            return false;
        // Inputs stay disabled while the code is typed in; onTypeEffectDone enables them again.
        activateByEmailButton.setEnabled(false);
        accountNameField.setEnabled(false);
        activationCodeField.setEnabled(false);
        IniFile iniFile = new IniFile(path);
        // The tag file is deleted once it has been opened as an INI file, so each tag feeds at
        // most one auto-fill.
        FileUtil.deleteFile(path);
        // Code comes from key ActCode in section AUTOFILL, or is empty if absent; the path
        // variable is reused to hold it.
        path = iniFile.getString("AUTOFILL", "ActCode", "");
        activationCodeField.startTyping(path);
        // The account name is cleared, so this source supplies only the code.
        accountNameField.setText("");
        return true;
    }

    // Reads the account name and code from a saved activation file, then keeps it as the help file
    private boolean loadActivationFile()
    {
        // Activation text file expected on the user's desktop.
        String path = (new StringBuffer()).append(owner.getInstallation().getSettings().getUserDesktopPath()).append("Acmesoft 3D Activation Code.txt").toString();
        if(!FileUtil.exists(path))
            return false;
        activateByEmailButton.setEnabled(false);
        accountNameField.setEnabled(false);
        activationCodeField.setEnabled(false);
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            String accountName = null;
            String activationCode = null;
            String line;
            // Each line is checked for the account-name label, with the licensee label as a
            // fallback, and separately for the code label. A later matching line overwrites an
            // earlier value, so the last match in the file wins.
            while((line = reader.readLine()) != null) 
            {
                int i = line.indexOf("Account Name: ");
                if(i == -1)
                    i = line.indexOf("Licensee Name: ");
                int j = line.indexOf("Activation Code: ");
                if(i != -1)
                    accountName = line.substring(i + 15);
                if(j != -1)
                    activationCode = line.substring(j + 16);
            }
            // Both values are needed; a file missing either one is left in place and reported as
            // not loaded.
            if((accountName == null) | (activationCode == null))
            {
                reader.close();
                return false;
            }
            reader.close();
            // The name is shown at once, while the code is typed in by animation, which later
            // triggers onTypeEffectDone.
            accountNameField.setText(accountName);
            activationCodeField.startTyping(activationCode);
            // On success the file is renamed to the help file name, after any existing help file
            // is deleted so the rename has a free target.
            File file = new File((new StringBuffer()).append(owner.getInstallation().getSettings().getUserDesktopPath()).append("Acmesoft 3D Activation Help.txt").toString());
            file.delete();
            (new File(path)).renameTo(file);
            return true;
        }
        catch(Exception exception)
        {
            // Any read error is also reported as not loaded, which lets onEnter fall back to the
            // auto-fill tag.
            return false;
        }
    }

    /**
     * Called for every property change of the code field, but only the TypeEffect property turning
     * Finished counts. Then Next is enabled and clicked on the user's behalf, moving the dialog on
     * with the typed code, and the inputs disabled by the loaders are enabled again.
     */
    private void onTypeEffectDone(PropertyChangeEvent pce)
    {
        if(pce.getPropertyName().equalsIgnoreCase("TypeEffect") && ((String)pce.getNewValue()).equalsIgnoreCase("Finished"))
        {
            owner.setNextEnabled(true);
            owner.clickNext();
            accountNameField.setEnabled(true);
            activationCodeField.setEnabled(true);
            activateByEmailButton.setEnabled(true);
        }
    }

    /**
     * Trimmed, so spaces around the typed or parsed name don't count.
     */
    public String getAccountName()
    {
        return accountNameField.getText().trim();
    }

    /**
     * Trimmed, so the initial single space and any spaces kept from the parsed file count as no
     * text.
     */
    public String getActivationCode()
    {
        return activationCodeField.getText().trim();
    }

    /**
     * Called by the dialog when this step is shown. updateState runs first so Next and the
     * blinking match the current code. Then the desktop activation file is tried, and only if it
     * isn't loaded is the auto-fill tag tried.
     */
    public void onEnter()
    {
        updateState();
        owner.setPreviousEnabled(true);
        requestFocus();
        if(!loadActivationFile())
            loadAutoFillCode();
    }

    /**
     * Stops both flashing effects so they don't carry over to the next step.
     */
    public void onLeave()
    {
        blinkTimer.stop();
        owner.setBlinking(false);
    }

    /**
     * Overrides component focus so that focusing this panel puts the caret in the account name
     * field.
     */
    public void requestFocus()
    {
        accountNameField.requestFocus();
    }
}
