/*
 * Runs the program's activation wizard as a modal dialog whose panels are stacked in a card layout
 * and stepped through with Next, Previous and Cancel. A public show method picks the start panel
 * and the demoMode flag. onNextClicked then branches on the identity of the current panel, either
 * moving to another panel or starting an online job on the session's task manager. Jobs are tagged
 * with per-dialog action codes. The dialog observes the session, and the observer callbacks route
 * each job's start, finish and events back into the wizard by those codes. Panel moves go through
 * navigateTo and goBack, which keep a history stack for Previous.
 */
package py3d.activation2;

import app.license.CodeGenerator;
import app.license.IniFile;
import app.license.UiUtils;
import app.license.LicenseKey;
import app.license.SystemInfo;
import app.swing.TypingLabel;
import app.swing.AntialiasedButton;
import app.swing.FlashLabel;
import app.swing.WrappedTextArea;
import app.launcher.UriOpener;
import app.settings.AccountEntry;
import app.ftp.TransferEvent;
import app.ftp.TaskManager;
import app.ftp.TaskJob;
import app.ftp.Task;
import app.ftp.Account;
import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.SerialBlocklist;
import app.license.FileUtil;
import py3d.setup.ProgramStarter;
import py3d.setup.LicenseManager;
import py3d.setup.Settings;
import py3d.activation.CatalogDialog;
import py3d.prefs.AppConstants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

public class ActivationDialog extends JDialog implements AuthorizationObserver
{

	// field for tracking actions
    private int authorizeCode = hashCode() + 1;
    /**
     * Each job this dialog starts is tagged with one of these four codes, which are distinct
     * offsets from this instance's hash code. The observer callbacks compare an event's session id
     * against them to tell which job the event belongs to.
     */
    private int searchCode = hashCode() + 2;
    private int deauthorizeCode = hashCode() + 3;
    private int activateCode = hashCode() + 4;
    /**
     * Holds -1 until deauthorizeOnline stores the id of its pause task, which onEvent then matches
     * to know when to edit the account record.
     */
    private long deauthorizationToken = -1;

    // results of registerInstallation
    private final int stateInitial = 0;
    /**
     * These are the values registerInstallation returns. Zero means the user chose to retry. One
     * means the key was valid but the license is expired, or it was rejected in demo mode on an
     * uninstalled copy. Two means valid and not expired. Three means rejected outside demo mode or
     * on an installed copy.
     */
    private final int stateActive = 1;
    private final int stateOnline = 2;
    private final int stateOffline = 3;

    // customize available product plans
    int expiryDays = 365;
    String price = "75.00";
    String priceLabel = "$75.00";
    String termLabel = "1 year";

    // program dependencies
    private Frame owner = null;
    /**
     * These dependencies are only filled in by the constructor that takes a ProgramStarter; the
     * other constructors leave them null.
     */
    private ProgramStarter installation = null;
    /**
     * When true, closing or cancelling the dialog puts the license into restricted mode. Each
     * public show method sets it for its own start panel.
     */
    private boolean demoMode = true;
    private TaskManager session = null;
    private LicenseManager license = null;
    private Settings registry = null;

    // tracks currently visible panel and panel history
    private BasePanel currentPanel = null;
    /**
     * Stack of panels left through navigateTo, popped by goBack. A panel is only pushed when its
     * isAllowed returns true.
     */
    private Vector panelHistory = new Vector();
	/**
	 * Counts failed serial checks in validateSerial. It is never reset, so a second failure ends
	 * the process.
	 */
	private int serialAttempts = 0;

    // text flow panels
    private ActivationChoicePage purchasePanel;
    private ActivationPanel serialPanel;
    private AccountActivationPanel jvPanel;

    // additional text panels
    private AccountInfoPanel successPanel;
    private MessagePage messagePanel;
    private RegistrationErrorPanel unregisteredPanel;

    // form-based entry panels
    private AuthorizePage onlinePanel;
    private SerialEntryPanel serialNumberPanel;
    private StatusPanel statusPanel;
    private OwnerInfoPage agreementPanel;
    private ContactPage confirmPanel;
    private ComputerPage installPanel;
    private DeauthorizePanel deauthorizePanel;

    // level 1 components
    private AntialiasedButton nextButton = new AntialiasedButton();
    private AntialiasedButton previousButton = new AntialiasedButton();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private JPanel spacerPanel = new JPanel();
    private TypingLabel titleLabel = new TypingLabel();
    private WrappedTextArea messageArea = new WrappedTextArea();
    private FlashLabel statusLabel = new FlashLabel();

    // layout managers and containers
    private com.gui.swing.layout.AlignedFlowLayout statusLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private JPanel contentPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout headerLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    private JPanel headerPanel = new JPanel();
    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = new JPanel();
    private JPanel eastButtons = new JPanel();
    private JPanel westButtons = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel footerPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();


	/**
	 * When true, confirmRegistration only opens the registration request and does not register the
	 * serial locally. showActivationStatus sets it; the other entry points clear it.
	 */
	private boolean skipConfirmation = false;
    /**
     * Repeating 500 ms toggle that makes the Next button flash while setBlinking(true) is in
     * effect. It alternates between red bold and black plain text.
     */
    private Timer blinkTimer = new Timer(500, new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            // Compares by identity with Color.black. Any other foreground, such as the gray set
            // when Next is disabled, therefore switches to red bold on the next tick.
            if (nextButton.getForeground() == Color.black)
            {
                nextButton.setForeground(Color.red);
                nextButton.setFont(new Font("Dialog", Font.BOLD, 12));
            }
            else
            {
                nextButton.setForeground(Color.black);
                nextButton.setFont(new Font("Dialog", Font.PLAIN, 12));
            }
        }
    });

    /**
     * Created for its side effect only. Constructing it repaints the current panel and schedules a
     * single onEnter call 500 ms later on the Swing event thread.
     */
    private class PanelRefresher
    {
        private Timer refreshTimer = new Timer(500, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Reads currentPanel when the timer fires, not when the refresher was created. If
                // another panel was shown in between, that later panel receives this onEnter call
                // as well.
                currentPanel.onEnter();
            }
        });

        public PanelRefresher()
        {
            currentPanel.invalidate();
            currentPanel.repaint();

            // One-shot, so each panel change yields one delayed onEnter rather than a repeating
            // refresh.
            refreshTimer.setRepeats(false);
            refreshTimer.start();
        }
    }

    /**
     * Delays the account search by 500 ms, then shows the status panel and starts a connect,
     * login, open-account and save job tagged with searchCode. Its outcome arrives in
     * onJobStarted, which calls checkAccountStatus, or in onJobFinished.
     */
    private class OnlineSearch
    {
        private String accountName;
        private Timer searchTimer = new Timer(500, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                statusPanel.setDescription("Searching online for your Vantor account.");
                navigateTo(statusPanel);

                // The account is addressed by the entered serial part plus a fixed suffix, under
                // the "home1" slot that registerInstallation and authorizeFromAccount also write.
                AccountEntry accountEntry = new AccountEntry(
                        accountName + ".unverified account name", "home1");

                try
                {
                    TaskJob job = new TaskJob(searchCode, session);
                    job.addTask(Task.connect(session, "Connecting to a Vantor server...", true));
                    job.addTask(Task.login(session));
                    job.addTask(Task.openAccount(session, accountEntry, true, false, "Searching..."));
                    job.addTask(Task.save(session));
                    job.startJob();
                }
                catch (SessionException ex)
                {
                    // A SessionException from building or starting the job is only reported as
                    // busy. The status panel stays on screen with no job running.
                    JOptionPane.showMessageDialog(owner, "Currently busy.... Try again in a few minutes.");
                }
            }
        });

        public OnlineSearch(String accountName)
        {
            this.accountName = accountName;
            searchTimer.setRepeats(false);
            searchTimer.start();
        }
    }


    /**
     * Builds only the frame and buttons; none of the panels or program dependencies are assigned
     * here. Any exception during setup is printed and the dialog is left as far as it got.
     */
    public ActivationDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildLayout();
            setSize(new Dimension(625, 600));
            
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(getRootPane(), nextButton, cancelButton);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Creates every panel without a link back to a dialog and lays them out; no owner frame,
     * session or license is attached.
     */
    public ActivationDialog()
    {
        try
        {
            purchasePanel = new ActivationChoicePage();
            serialPanel = new ActivationPanel();
            jvPanel = new AccountActivationPanel();
            successPanel = new AccountInfoPanel();
            messagePanel = new MessagePage();
            unregisteredPanel = new RegistrationErrorPanel();
            onlinePanel = new AuthorizePage();
            serialNumberPanel = new SerialEntryPanel();
            statusPanel = new StatusPanel();
            agreementPanel = new OwnerInfoPage();
            confirmPanel = new ContactPage();
            installPanel = new ComputerPage();
            deauthorizePanel = new DeauthorizePanel();
            buildLayout();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Working constructor. It takes the license, settings and task manager from the installation,
     * creates each panel and links most of them back to this dialog, lays them out, and registers
     * the dialog as a session observer. closeDialog undoes that registration.
     */
    public ActivationDialog(Frame frame, ProgramStarter installation)
    {
        super(frame, "Program Activation", true);
        try
        {
            owner = frame;
            this.installation = installation;
            license = installation.getActivation();
            registry = installation.getAuthorization();
            session = installation.getEngine();
            
            purchasePanel = new ActivationChoicePage(this);
            serialPanel = new ActivationPanel(this);
            jvPanel = new AccountActivationPanel(this);
            successPanel = new AccountInfoPanel();
            messagePanel = new MessagePage();
            unregisteredPanel = new RegistrationErrorPanel(this);
            onlinePanel = new AuthorizePage(this);
            serialNumberPanel = new SerialEntryPanel(this);
            statusPanel = new StatusPanel(this);
            agreementPanel = new OwnerInfoPage(this);
            confirmPanel = new ContactPage(this);
            installPanel = new ComputerPage(this);
            deauthorizePanel = new DeauthorizePanel(this);
			
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildLayout();
            // Must follow buildLayout, which paints these panels orange; calling it earlier would
            // leave that colour in place.
            footerPanel.setBackground(installation.getDialogs().getBaseColor());
            contentPanel.setBackground(installation.getDialogs().getBaseColor());
            
            blinkTimer.setRepeats(true);

            // An installed license fills the serial panel's product code from the stored serial
            // prefix; otherwise the field is cleared with null.
            if (license.isInstalled())
                serialNumberPanel.setProductCode(license.getSerialPrefix());
            else
                serialNumberPanel.setProductCode(null);

            setSize(new Dimension(625, 600));
            
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(getRootPane(), nextButton, cancelButton);

            // From here on, every job on this session reports to the observer methods below,
            // including jobs not started by this dialog; those are told apart by the action codes.
            session.addListener(this);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the three buttons to their handlers and assembles the layout. The header holds the
     * title, status label, spacer and message area; the footer puts Cancel on the west and
     * Previous/Next on the east; the card panel in the centre holds every wizard panel.
     */
    private void buildLayout() throws Exception
    {
        messageArea.setBorder(null);

        mainPanel.setLayout(mainLayout);
        mainPanel.setBackground(Color.lightGray);
        mainPanel.setOpaque(false);

        titleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Vantor 3D V.6 Software Activation");

        messageArea.setBackground(Color.lightGray);
        messageArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setMargin(new Insets(5, 5, 5, 5));
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);

        statusLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText("Not Activated ");

        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onNextClicked(evt);
            }
        });
        nextButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        nextButton.setPreferredSize(new Dimension(150, 23));
        nextButton.setText("Next >");

        headerPanel.setLayout(headerLayout);
        headerPanel.setBorder(panelBorder);

        contentPanel.setBackground(Color.orange);
        contentPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        contentPanel.setLayout(statusLayout);

        cardPanel.setLayout(cardLayout);

        footerPanel.setLayout(southLayout);

        spacerPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        spacerPanel.setOpaque(false);
        spacerPanel.setPreferredSize(new Dimension(3, 3));

        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setPreferredSize(new Dimension(150, 23));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onCancelClicked(evt);
            }
        });

        previousButton.setPreferredSize(new Dimension(150, 23));
        previousButton.setText("< Previous");
        previousButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onPreviousClicked(evt);
            }
        });

        footerPanel.setBackground(Color.orange);
        footerPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        westButtons.setOpaque(false);
        eastButtons.setOpaque(false);
        serialPanel.setOpaque(false);
        cardPanel.setOpaque(false);

        headerPanel.add(contentPanel);
        contentPanel.add(titleLabel);
        contentPanel.add(statusLabel);
        contentPanel.add(spacerPanel);
        contentPanel.add(messageArea);

        westButtons.add(cancelButton);
        eastButtons.add(previousButton);
        eastButtons.add(nextButton);

        mainPanel.add(cardPanel, BorderLayout.CENTER);
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(footerPanel, BorderLayout.SOUTH);
        footerPanel.add(westButtons, BorderLayout.WEST);
        footerPanel.add(eastButtons, BorderLayout.EAST);
        // Each card is registered under its panel's getHashKey, and showPanel looks cards up by
        // the same key. Two panels returning the same key would make one of them unreachable.
        cardPanel.add(serialPanel, serialPanel.getHashKey());
        cardPanel.add(purchasePanel, purchasePanel.getHashKey());
        cardPanel.add(successPanel, successPanel.getHashKey());
        cardPanel.add(messagePanel, messagePanel.getHashKey());
        cardPanel.add(unregisteredPanel, unregisteredPanel.getHashKey());
        cardPanel.add(onlinePanel, onlinePanel.getHashKey());
        cardPanel.add(serialNumberPanel, serialNumberPanel.getHashKey());
        cardPanel.add(statusPanel, statusPanel.getHashKey());
        cardPanel.add(agreementPanel, agreementPanel.getHashKey());
        cardPanel.add(confirmPanel, confirmPanel.getHashKey());
        cardPanel.add(installPanel, installPanel.getHashKey());
        cardPanel.add(jvPanel, jvPanel.getHashKey());
        cardPanel.add(deauthorizePanel, deauthorizePanel.getHashKey());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Only hides the dialog. Because it is modal, hiding releases the caller blocked in
     * setVisible(true), and removing the listener stops later session events from reaching these
     * panels.
     */
    private void closeDialog()
    {
        session.removeListener(this);
        setVisible(false);
    }

    /**
     * Single place where the visible card changes. It stops the Next flashing, lets the old panel
     * run onLeave, switches cards, enables Previous only when the history has entries, and
     * schedules the new panel's onEnter.
     */
    private void showPanel(BasePanel panel)
    {
        setBlinking(false);
        if (currentPanel != null)
            currentPanel.onLeave();

        // currentPanel is assigned after onLeave has run on the old value, so each panel sees
        // onLeave before the next one is entered.
        cardLayout.show(cardPanel, panel.getHashKey());
        currentPanel = panel;

        previousButton.setEnabled( !panelHistory.isEmpty());
        new PanelRefresher();
    }

    /**
     * Forward move. The current panel is pushed for Previous only if it allows it. For example,
     * when a non-allowing panel is shown and then another panel follows, Previous skips past the
     * non-allowing one.
     */
    private void navigateTo(BasePanel panel)
    {
        if (currentPanel != null)
            if (currentPanel.isAllowed())
                panelHistory.addElement(currentPanel);

		showPanel(panel);
	}

    /**
     * Calls showPanel directly instead of navigateTo, so the panel being left is not pushed back
     * onto the history. With an empty history it does nothing.
     */
    private void goBack()
    {
        if (panelHistory.isEmpty())
            return;

        BasePanel lastPanel = (BasePanel)panelHistory.lastElement();
        panelHistory.removeElementAt(panelHistory.size() - 1);
        showPanel(lastPanel);
    }

    /**
     * Final screen after online authorization. Previous and Cancel are hidden and Next becomes
     * "Exit", which onNextClicked recognises by its text and closes the dialog.
     */
    private void showAuthorized()
    {
        successPanel.showAccountInfo(installation, true);
        navigateTo(successPanel);
        statusLabel.setText("AUTHORIZED");
        messageArea.setText("Your program has been successfully authorized online.");
        previousButton.setVisible(false);
        cancelButton.setVisible(false);
        nextButton.setText("Exit");
        nextButton.setEnabled(true);
    }

    private void showActivated(boolean fullActivation)
    {
        successPanel.showAccountInfo(installation, fullActivation);
        navigateTo(successPanel);
        statusLabel.setText("ACTIVATED");
        messageArea.setText("Your program has been successfully activated.");
        previousButton.setVisible(false);
        cancelButton.setVisible(false);
        nextButton.setText("Exit");
        nextButton.setEnabled(true);
    }

    /**
     * Final screen for a failed or cancelled activation. The license is restricted before the
     * message appears, so the program runs restricted even if the dialog is closed from this
     * screen.
     */
    private void showNotActivated()
    {
		license.setRestricted(true);

        messageArea.setText("Your program has not been successfully activated.");
        messagePanel.setMessage("Until your installation is activated, the program will operate as a demo.");
        navigateTo(messagePanel);
        statusLabel.setText("NOT ACTIVATED");
        nextButton.setText("Exit");
        nextButton.setEnabled(true);
        previousButton.setVisible(false);
        cancelButton.setVisible(false);
    }

    // Implementation of AuthorizationObserver Interface
    public void onTaskStarted(TransferEvent e)
    {
    }
  
    /**
     * Dispatches on the job's action code. Authorize, search and activate results are processed at
     * job start, because the account data is read from the session when this fires. A started
     * deauthorize job immediately shows the deauthorized result and closes the dialog.
     */
    public void onJobStarted(TransferEvent e)
    {
        if(e.isSessionId(authorizeCode))
        {
            // false keeps authorizeFromAccount showing the authorized screen itself.
            authorizeFromAccount(false);
        }
        else if(e.isSessionId(searchCode))
        {
            checkAccountStatus();
        }
		else if(e.isSessionId(activateCode))
		{
		   activateStoredInstall();
		}
		else if(e.isSessionId(deauthorizeCode))
		{
			showDeauthorized();
		}
    }
  
    /**
     * Every finish reported for an authorize or deauthorize job goes to that job's failure screen.
     * A search that ends with NOT_FOUND moves to the owner information form so a new account can
     * be registered. Any other search finish, and an activate finish, falls through to the generic
     * problem message.
     */
    public void onJobFinished(TransferEvent e)
    {
        if(e.isSessionId(searchCode))
        {
            if(e.getErrorCode() == SessionException.NOT_FOUND)
            {
                navigateTo(agreementPanel);
                return;
            }
        }
		else if(e.isSessionId(authorizeCode))
		{
            showAuthorizationFailure(e);
            return;
        }
		else if(e.isSessionId(deauthorizeCode))
		{
			showDeauthorizeFailure(e);
			return;
		}

        // Leaves the user on the status panel with Next disabled and Previous enabled, so the only
        // way on is back.
        statusPanel.setMessage(new StringBuffer("Problem: ").append(e.getErrorMessage()).toString());
        previousButton.setEnabled(true);
        nextButton.setEnabled(false);
    }
  
    /**
     * Every session event updates the status panel text, whichever job it came from.
     */
    public void onEvent(TransferEvent e)
    {
        statusPanel.setMessage(e.getMessage());

		// Matches both the deauthorize job and its pause task. At that point this computer's
		// serial is removed from the account record, and the session is resumed so the remaining
		// logoff task runs.
		if(e.isSessionId(deauthorizeCode) && e.isTaskId(deauthorizationToken)) {
			unregisterComputer();
			session.resumeTasks();
		}
    }
  
    public void onTaskFinished(TransferEvent e)
    {
    }
  
    public void onJobAborted(TransferEvent e)
    {
    }
  
    public void onConnectionStatus(TransferEvent e)
    {
    }
  
    public void onInstallationStatus(TransferEvent e)
    {
    }
  
    public void onFileTransferProgress(TransferEvent e)
    {
    }
  
    public void onOperatorMessage(TransferEvent e)
    {
    }

    /**
     * Opens the registration request first. Only if that succeeds is Next enabled and, unless
     * skipConfirmation is set, the serial registered on this computer.
     */
    private void confirmRegistration()
    {
        if (verifyLicense())
        {
            setNextEnabled(true);
            if(skipConfirmation == false)
                registerWithSerial();
        }
    }

    /**
     * Overridden so that closing the window with its frame button behaves like cancelling: the
     * current panel is left and, in demo mode, the license is restricted and the user is told the
     * program stays a demo.
     */
    public void processWindowEvent(WindowEvent evt)
    {
        if (evt.getID() == WindowEvent.WINDOW_CLOSING)
        {
            if (currentPanel != null)
                currentPanel.onLeave();

            if ( demoMode)
            {
                license.setRestricted(true);
                JOptionPane.showMessageDialog(owner, "Until your installation is activated, the program will operate as a demo.", "3D Activator", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        if (evt.getID() == WindowEvent.WINDOW_OPENED && currentPanel != null)
            currentPanel.requestFocus();

        // Must run last so the default close operation still disposes the dialog after the
        // handling above.
        super.processWindowEvent(evt);
    }

    /**
     * Next acts according to which panel is on screen. While a final screen is up, the button
     * reads "Exit" and only closes the dialog; the text is compared ignoring case.
     */
    private void onNextClicked(ActionEvent evt)
    {

        if (nextButton.getText().equalsIgnoreCase("Exit"))
        {
            closeDialog();
            return;
        }

		// The purchase choice page has four outcomes. Buying opens the catalog and closes
		// restricted. Demo closes restricted and skips the activator from then on. Phone
		// activation goes to the activation code entry. Any other choice goes to serial entry for
		// online activation.
		if(currentPanel == purchasePanel) {
			if(purchasePanel.isPurchaseSelected()) {
				CatalogDialog.showNewPurchase(owner, installation);

                license.setRestricted(true);
                // Stored in the setup settings so a later start can skip the purchase information
                // once; this dialog only writes the flag.
                registry.setSetupBoolean("SkipPurchaseInfoOnce", true);
                closeDialog();
			}
			else if(purchasePanel.isDemoSelected()) {
            registry.setSetupBoolean("SkipActivator", true);
            license.setRestricted(true);
            closeDialog();
            }
			else if(purchasePanel.isPhoneSelected())
				navigateTo(serialPanel);
			else 
				navigateTo(serialNumberPanel);
		}
		else if(currentPanel == serialPanel)
			processSerialEntry();
        else if (currentPanel == serialNumberPanel)
        {
            // Only a serial that passes validateSerial starts the online account search, using the
            // serial part as the account name.
            if (validateSerial())
                new OnlineSearch(serialNumberPanel.getSnPart());
        }
        else if(currentPanel == agreementPanel)
			navigateTo(confirmPanel);
        else if (currentPanel == confirmPanel) 
			confirmRegistration();
        else if (currentPanel == onlinePanel) 
			authorizeOnline();
        else if (currentPanel == unregisteredPanel)
			navigateTo(onlinePanel);	
        else if (currentPanel == installPanel)
			installOnline();
        else if(currentPanel == jvPanel)
			closeDialog();
		else if(currentPanel == deauthorizePanel)
			deauthorizeOnline();
    }

    /**
     * Any running job is aborted before the panel changes, so its remaining tasks do not continue
     * behind the earlier panel.
     */
    private void onPreviousClicked(ActionEvent evt)
    {
		session.abortTasks();
        goBack();
    }

    /**
     * In demo mode Cancel does not close at once. It shows the not-activated screen, restricting
     * the license, and that screen's Exit closes.
     */
    private void onCancelClicked(ActionEvent evt)
    {
		session.abortTasks();
        if (demoMode)
            showNotActivated();
        else 
			closeDialog();
    }

    /**
     * Returns true and clears the serial delay flag when the serial panel accepts the serial. The
     * first failure shows a retry message and counts it. The second sets the delay flag and ends
     * the whole process with System.exit(0).
     */
    private boolean validateSerial()
    {
        if (serialNumberPanel.verifySerial())
        {
            installation.getAuthorization().setSnDelay(false);
			return true;
        }

		if(serialAttempts == 0)
			JOptionPane.showMessageDialog(owner, "Invalid Serial Number.  Try again.", "Invalid Serial Number", JOptionPane.ERROR_MESSAGE);
		else {
            installation.getAuthorization().setSnDelay(true);
            JOptionPane.showMessageDialog(owner, "Invalid Serial Number.  Restart application and try again.", "Invalid Serial Number", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
            }

			serialAttempts++;
        return false;
    }

    /**
     * Validates a license key built from the owner name, serial and installation seed, and on
     * success writes the license fields, saves and loads plugins. Only processSerialEntry acts on
     * the returned state; the other callers ignore it.
     */
    private int registerInstallation(String ownerName, String snPrefix,
            String snNumber, boolean acceptOldVCodes)
    {
        LicenseKey licekey = null;
        // For the "3djv" prefix, matched in any case, the key is built with an empty owner name
        // and old validation codes are not accepted.
        if (snPrefix.equalsIgnoreCase("3djv"))
            licekey = new LicenseKey("", snNumber, AppConstants.getInstallationSeed(), false);
		else
            licekey = new LicenseKey(ownerName, snNumber, AppConstants.getInstallationSeed(), acceptOldVCodes);                

        if (licekey.validateWithMode(true))
        {
            license.setDeauthorized(false);
            license.setLicenseString("Name", ownerName);
            license.setLicenseString("SN", licekey.getPrefix());
            license.resetRestrictions();

            // An empty prefix leaves any stored SNPrefix as it was.
            if (snPrefix.length() > 0)
                license.setLicenseString("SNPrefix", snPrefix);

            license.setLicenseString("InstallDate", new Long(System.currentTimeMillis()).toString());

            // A trial key records the fixed trial marker as the computer id; any other key binds
            // the license to this system's fingerprint.
            if (licekey.isTrialMode())
                license.setLicenseString("ComputerID", LicenseKey.trialMarkerDigits);
            else 
                license.setLicenseString("ComputerID", LicenseKey.getSystemFingerprint());

            // With a non-empty owner, the "home1" account is stored as key prefix, a dot, then the
            // owner name. For example, prefix "AB12" and owner "Lee" give "AB12.Lee".
            if (ownerName.length() > 0)
                registry.setAccount("home1", new StringBuffer().append(licekey.getPrefix()).append('.').append(ownerName).toString());

            if (licekey.hasSubscription())
                license.setLicenseString("DDate", Long.toString(licekey.getSubscriptionDate()));
			else
                license.setLicenseString("DDate", "");

            if (licekey.hasOnlineValidation())
                license.setLicenseString("BlockDate", licekey.getOnlineValidationTime());
			else
                license.setLicenseString("BlockDate", "");

            if (snPrefix.equals("3DJV"))
                license.setSecurityFlag(LicenseManager.SECURITY_ONLINE_AUTH, false);

            // Saving happens before loadPlugins, and loadPlugins only acts when the license is not
            // restricted after resetRestrictions above.
            license.saveLicense();
            loadPlugins();

            if (license.isExpired())
                return 1;
			else
                return 2;
        }
		else
        {
            // showConfirmDialog returns 0 for Yes, so Yes yields stateInitial and
            // processSerialEntry stays on the same panel for another attempt.
            if (JOptionPane.showConfirmDialog(this, new StringBuffer().append(licekey.getErrorMessage()).append("\nDo you want to try entering the information again?").toString(), "Incorrect Information", JOptionPane.YES_NO_OPTION) == 0)
                return 0;
			else
                if ( !demoMode)
                    return 3;
				else
                    if (license.isInstalled())
                        return 3;
					else
                        return 1;
        }
    }

    /**
     * Shows the status panel, then starts the job stored under authorizeCode. If the session
     * refuses, the exception message goes on the message panel and the failure screen is shown
     * with a null event so that message is kept.
     */
    private void authorizeOnline()
    {
        try
        {
            statusPanel.setDescription("Attempting to authorize this installation online.");
            navigateTo(statusPanel);
            session.startTaskById(authorizeCode, true);
        }
        catch (SessionException ex)
        {
            messagePanel.setMessage("Unable to authorize.\n " + ex.getMessage());
            showAuthorizationFailure(null);
        }
    }

    /**
     * Applies plugin codes from a one-time tag file in the library folder. The file is deleted
     * before the codes are applied, so it is consumed even if applying them fails. A restricted
     * license or a missing file skips this entirely.
     */
    private void loadPlugins()
    {                    
        if (license.isRestricted())                         
            return;

        String filename = installation.getSettings().getLibFile("autoFill.PLUGINS.tag");
        if ( !FileUtil.exists(filename))
            return;

        IniFile iniFile = new IniFile(filename);
        FileUtil.deleteFile(filename);
        registry.applyPluginCodes(iniFile.getStringArray("AUTOFILL", "Plugins"));
        
    }

	/**
	 * Copies the online account into local settings: the "home1" slot as account id, a dot and the
	 * account name, the license name, and the serial prefix. If the account holds a serial for
	 * this computer's online code, that serial is normalised and registered. The account's
	 * settings entries are then applied as plugin codes.
	 */
	private void authorizeFromAccount(boolean fullActivation)
    {
        Account acctPrefs = session.getAccountPrefs();
 
		// save accountname & home1, and as serialprefix
		registry.setAccount("home1", new StringBuffer().append(acctPrefs.getAccountId()).append('.').append(acctPrefs.getAccountName()).toString());
        license.setLicenseString("Name", acctPrefs.getAccountName());
        license.setSerialPrefix(acctPrefs.getSerialPrefix());
     
		String codeOnline = CodeGenerator.selectCode(CodeGenerator.FLAG_ON);

		String snNumber = acctPrefs.getSerialForCode(codeOnline);
		String fullKey = "";
		// An empty serial for this computer's code skips local registration, but settings are
		// still copied and the authorized screen still shows.
		if ( snNumber.length() > 0)  {
			fullKey = new LicenseKey(acctPrefs.getAccountName(), snNumber, AppConstants.getInstallationSeed(), false).getNormalizedKey();
            registerInstallation(acctPrefs.getAccountName(), acctPrefs.getSerialPrefix(), fullKey, true);
		}
        
		// copy settings & display UI
        registry.applyPluginCodes(acctPrefs.getSettingsEntries());

		if(!fullActivation)
			showAuthorized();
    }

    // a null event keeps the message already set on the message panel
    private void showAuthorizationFailure(TransferEvent e)
    {
        // The license is restricted only in demo mode; otherwise an activated installation keeps
        // running while still unauthorized online.
        if (demoMode)
            license.setRestricted(true);

        messageArea.setText("This installation is not yet authorized.");
        statusLabel.setText("NOT AUTHORIZED");

        if (e != null)
        {
            if (e.getErrorCode() == SessionException.CONNECTION_FAILED)
            {
                messagePanel.setMessage("Unable to reach a Vantor server online.   It is possible that this computer has been setup with internet restrictions, therefore preventing access to your online account.\n\nContact Brightline for assistance.");
            }
            else if (e.getErrorCode() == SessionException.NOT_FOUND)
                messagePanel.setMessage("\n Your account has not yet been setup.\n\n Please try again later.\n");
            else
                messagePanel.setMessage(new StringBuffer("Problem: ").append(e.getErrorMessage()).toString());
        }

        navigateTo(messagePanel);

        previousButton.setVisible(false);
        cancelButton.setVisible(false);
        nextButton.setText("Exit");
        nextButton.setEnabled(true);
    }

    /**
     * Builds a deauthorize job: connect, login, open the session's account, save, a pause step,
     * then logoff. runJob is used here where the other jobs use startJob. The pause task's id is
     * kept so onEvent can recognise it.
     */
    private void deauthorizeOnline()
    {
        try
        {
            statusPanel.setDescription("Processing Deauthorization Online");
            navigateTo(statusPanel);

			TaskJob job = new TaskJob(deauthorizeCode, session);
			job.addTask(Task.connect(session, "Connecting to a Vantor server...", true));
			job.addTask(Task.login(session));
			job.addTask(Task.openAccount(session, session.getSessionAccount(), true, false, "Searching for your account..."));
			job.addTask(Task.save(session));
			deauthorizationToken = job.addTask(Task.pause("Removing Computer ID from Account..."));
			job.addTask(Task.logoffTask(session));
			job.runJob();
        }
        catch (SessionException ex)
        {
			JOptionPane.showMessageDialog(owner, "Currently busy.... Try again in a few minutes.");
        }
	}

    /**
     * Removes the serial registered under this computer's online code from the account record.
     * Nothing is removed when the code is the literal "000" or is not registered.
     */
    private void unregisterComputer()
    {
        Account acctPrefs = session.getAccountPrefs();
		String codeOnline = CodeGenerator.selectCode(CodeGenerator.FLAG_ON);

        if(codeOnline.equalsIgnoreCase("000") == false)
            if(acctPrefs.isRegistered(codeOnline))
                acctPrefs.removeSerial(codeOnline);
	}

    /**
     * Marks the license deauthorized locally, tells the user and closes the dialog; no further
     * panel is shown.
     */
    private void showDeauthorized()
    {
        license.setDeauthorized(true);
        statusLabel.setText("DEAUTHORIZED");
        messageArea.setText("Your program has been successfully deauthorized online.");
		JOptionPane.showMessageDialog(owner, "This installation has been deauthorized.");
        closeDialog();
    }

    /**
     * Maps the finish code to a message: unreachable server, not found, or the raw error text. It
     * then switches to the exit screen with the status still authorized.
     */
    private void showDeauthorizeFailure(TransferEvent e)
    {
        messageArea.setText("This installation is still authorized.");
        statusLabel.setText("STILL AUTHORIZED");

        if (e.getErrorCode() == SessionException.CONNECTION_FAILED)
            messagePanel.setMessage("Unable to reach a Vantor server online.   It is possible that this computer has been setup with internet restrictions, therefore preventing access to your online account.\n\nContact Brightline for assistance.");
        else 
			if (e.getErrorCode() == SessionException.NOT_FOUND)
				messagePanel.setMessage("This installation was not deauthorized.\n\nPlease try again later.");
			else
				messagePanel.setMessage(new StringBuffer("Problem: ").append(e.getErrorMessage()).toString());

        navigateTo(messagePanel);
        previousButton.setVisible(false);
        cancelButton.setVisible(false);
        nextButton.setText("Exit");
        nextButton.setEnabled(true);
    }

    /**
     * Runs when the search job starts and decides the next step from the fetched account. Checks
     * are taken in order and the first match wins; for example, an expired account whose list
     * lacks the entered serial shows only "This account has expired." Failures leave a message on
     * the status panel with Previous enabled.
     */
    private void checkAccountStatus()
    {
        Account acctPrefs = session.getAccountPrefs();

		String codeOnline = CodeGenerator.selectCode(CodeGenerator.FLAG_ON);
		String codeOffline = LicenseKey.getSystemFingerprint();

        // A null account record is reported here before any of its methods are called.
        if (acctPrefs == null)
        {
            statusPanel.setMessage("Unable to read account information.");
            previousButton.setEnabled(true);
        }
		else if ( !acctPrefs.canActivateOnline())
        {
			JOptionPane.showMessageDialog(owner, "Installations in this account can not be activated online.\nClick \"Ok\" to display the steps for activating by phone.");
			navigateTo(serialPanel);
        }
        else if (acctPrefs.isExpired())
        {
            statusPanel.setMessage("This account has expired.");
            previousButton.setEnabled(true);
        } 
		else if ( !acctPrefs.isAccessAllowed())
        {
            statusPanel.setMessage(new StringBuffer("Account access denied.  ").append(acctPrefs.getDenialReason()).toString());
            previousButton.setEnabled(true);
        }
		else if ( !acctPrefs.hasSerial(serialNumberPanel.getSnPart()))
        {
            statusPanel.setMessage(new StringBuffer("The serial number [").append(serialNumberPanel.getSnPart()).append("] is not registered with this account.").toString());
            previousButton.setEnabled(true);
        }
		else if (acctPrefs.isRegistered(codeOnline))
			activateStoredInstall();
		else if (acctPrefs.isRegistered(codeOffline))
			removeAccountSerial();
		else if (acctPrefs.getInstallationCount() >= acctPrefs.getMaxInstallations())
        {
            // Reached when the installation count meets or exceeds the maximum. The message is
            // singular only for a count of exactly one; a count of 3 reads "There are already 3
            // installations in this account."
            if (acctPrefs.getInstallationCount() == 1)
                statusPanel.setMessage("There is already an installation in this account.  Call Brightline for assistance.");
			else
                statusPanel.setMessage(new StringBuffer("There are already ").append(acctPrefs.getInstallationCount()).append(" installations in this account.  Call Brightline for assistance.").toString());

            previousButton.setEnabled(true);
        }
		else if ( !acctPrefs.isRegistered(codeOnline))
			navigateTo(installPanel);
    }

	/**
	 * Records this computer as a new installation in the session's account, then starts a job with
	 * only a logoff task under activateCode. The start of that job makes onJobStarted call
	 * activateStoredInstall, which registers the serial locally.
	 */
	private void installOnline()
    {
        navigateTo(statusPanel);
        statusPanel.setMessage("One moment...");

        Account acctPrefs = session.getAccountPrefs();
		String code = CodeGenerator.selectCode(CodeGenerator.FLAG_ON);
        // Seats stay 0 for an account without a seat limit. With a limit, the account's seat count
        // is used, and 0 becomes 1; for example, a limit with seat count 4 passes 4.
        int seats = 0; 

		// with a seat limit, a seat count of 0 is taken as 1
		if(acctPrefs.hasSeatLimit()) {  
			seats = acctPrefs.getSeatCount();
			if(seats==0) seats=1;
			}

        acctPrefs.activateWith("06.00.09", code, installPanel.getDescription(), seats, 0, 0, AppConstants.getInstallationSeed());

		// copy current settings
        if ( !license.hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL)) {
            acctPrefs.setPlugIns(registry.getPluginCodes());
			}

		try
        {
            // A failure to start the logoff job is only printed, leaving the status panel on "One
            // moment...".
            TaskJob job = new TaskJob(activateCode, session);
            job.addTask(Task.logoffTask(session));
            job.startJob();
        }
        catch (SessionException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Registers locally the serial the account holds for this computer's online code, if any, and
     * shows the activated screen with full account info in either case.
     */
    private void activateStoredInstall()
    {
        Account acctPrefs = session.getAccountPrefs();

		String codeOnline = CodeGenerator.selectCode(CodeGenerator.FLAG_ON);
		
		String snNumber = acctPrefs.getSerialForCode(codeOnline);
		String fullKey = "";
		if ( snNumber.length() > 0)  {
			fullKey = new LicenseKey(acctPrefs.getAccountName(), snNumber, AppConstants.getInstallationSeed(), false).getNormalizedKey();
            registerInstallation(acctPrefs.getAccountName(), acctPrefs.getSerialPrefix(), fullKey, true);
		}
        

		showActivated(true);
	}

    /**
     * This computer's fingerprint entry is dropped from the account before it is re-added through
     * installOnline under the online code.
     */
    private void removeAccountSerial()
    {
        Account rec = session.getAccountPrefs();
        rec.removeSerial(LicenseKey.getSystemFingerprint());
        installOnline();
    }

    /**
     * Builds the registration request from the owner, contact and serial panels and hands it to
     * UriOpener. It returns false only when opening throws.
     */
    private boolean verifyLicense()
    {
        String rvcString = new RegistrationEmail(installation, agreementPanel, confirmPanel, serialNumberPanel).toQueryString();
        UriOpener accessor = new UriOpener(owner);
        try
        {
            accessor.openString(rvcString);
            return true;
        } catch (Exception ex)
        {
            return false;
        }
	}

	/**
	 * Builds a serial locally and registers it, for the case where no online account was found.
	 */
	private void registerWithSerial()
    {
        // This local registry is the session's SerialBlocklist and shadows the Settings field of
        // the same name within this method.
        SerialBlocklist registry = session.getSystemPrefs();
        String ownerName = agreementPanel.getOwnerName();

       // The entered serial part is joined to a time-based validation code computed with the
       // blocklist's grace value.
       String chsnVal = new StringBuffer()
	      	.append(serialNumberPanel.getSnPart())
      	  	.append(CodeGenerator.timedVCode(registry.getValidationGrace()))
       		.toString();

		// A signature part derived from the owner name and installation seed is appended to form
		// the full serial passed to registerInstallation.
		String fullSerial = CodeGenerator.appendSignatureBody(chsnVal, ownerName, AppConstants.getInstallationSeed());                         

        registerInstallation(ownerName, serialNumberPanel.getProductCode(), fullSerial, false);

		// The result of registerInstallation is not checked here; the activated screen follows in
		// every case, with partial account info.
		showActivated(false);
	}

    /**
     * Handles a code entered by phone activation. The product code is read out of the code itself,
     * the code is registered under the entered account name, and the returned state picks the next
     * screen. stateInitial does nothing, leaving the user on the entry panel.
     */
    private void processSerialEntry()
    {
        String fullSerial = serialPanel.getActivationCode();
        String productCode = LicenseKey.productNameFromP(fullSerial);
        int result = registerInstallation(serialPanel.getAccountName(), productCode, fullSerial, false);

        if(result == stateOnline) 
		{
            // registerInstallation clears this flag for product "3DJV", so for that product the
            // block adjustments below are skipped.
            if(license.isSecurityFlagSet(LicenseManager.SECURITY_ONLINE_AUTH)) 
			{
                boolean hasX = LicenseKey.hasXSegment(fullSerial);
                boolean hasV = LicenseKey.hasVSegment(fullSerial);

                // The four combinations of X and V segments are handled separately. X without V
                // clears the block; neither extends it by 30; a V segment, with or without X, sets
                // the block date from the time encoded in the code.
                if ((hasX==true) && (hasV==false))
                    license.clearBlock();

                if ((hasX==false) && (hasV==false)) {
                    license.extendBlock(30);
                    }
        
                if ((hasX==true) && (hasV==true))
                    license.setBlockDate(LicenseKey.onlineValidationTimeOf(fullSerial));

                if ((hasX==false) && (hasV==true))
                    license.setBlockDate(LicenseKey.onlineValidationTimeOf(fullSerial));
			}
        
			// The "3DJV" product goes on to its own account panel, whose Next closes the dialog;
			// any other product ends on the activated screen.
			if(productCode.equals("3DJV"))
				navigateTo(jvPanel);
			else
				showActivated(true);
		}
        else if(result == stateActive) {
            // stateActive covers an expired license and a rejected key on an uninstalled demo
            // copy; both end on the not-activated screen.
            showNotActivated();
			}
        else if(result == stateOffline) {
			closeDialog();
			}
    }

    // functions used by the panels
    void setPreviousText(String text) {
        previousButton.setText(text);
    }

    /**
     * Stopping also restores the plain black font, so the button never stays red or bold after
     * flashing ends.
     */
    void setBlinking(boolean blink) {
        if(blink) {
            blinkTimer.start();
        }
		else {
			blinkTimer.stop();
			nextButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			nextButton.setForeground(Color.black);
		}
    }

    void setCancelText(String text) {
        cancelButton.setText(text);
    }

    void setMessageText(String text) {
        messageArea.setText(text);
    }

    void clickNext() {
        nextButton.doClick();
    }

    TaskManager getController()
    {
        return session;
    }

    /**
     * A disabled Next is drawn gray. Note that the blink timer turns any non-black foreground red
     * on its next tick.
     */
    void setNextEnabled(boolean enabled)
    {
        nextButton.setEnabled(enabled);
		if (enabled) {
            nextButton.setForeground(Color.black);
			}
		else {
            nextButton.setForeground(Color.gray);
			}
    }

    void setPreviousEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
    }

    void setPreviousVisible(boolean enabled) {
        previousButton.setVisible(enabled);
    }

    void setNextText(String text) {
        nextButton.setText(text);
    }

    void setStatusText(String text) {
        // Unlike the direct setText calls elsewhere, panel updates go through scheduleText.
        statusLabel.scheduleText(text);
    }

    // utility method for generating codes: base-33, upper case, '0' and 'O' replaced
    String generateComputerId()
    {
        String identity = SystemInfo.getComputerName();
        identity = identity.toUpperCase();
        // The computer name's character sum, as returned by sumCharCodes, is written in base 33,
        // whose digits are 0-9 and a-w. For example, a sum of 131 is 3×33+32, giving "3w" and then
        // "3W" once upper-cased.
        identity = Integer.toString(CodeGenerator.sumCharCodes(identity), 33);
        identity = identity.toUpperCase();
        // Y and Z are not base-33 digits, so these substitutions cannot collide with real digits.
        // For example, "10" becomes "1Y".
        identity = identity.replace('0', 'Y');
        identity = identity.replace('O', 'Z');

        return identity;
    }

    String generateLicenseCode()
    {
        // For example, an expiry value of 1000 is 30×33+10, giving "ua" in base 33 and "UA" after
        // upper-casing.
        String identity = Long.toString(license.getExpiryDate(), 33);
        identity = identity.toUpperCase();
        identity = identity.replace('0', 'Y');
        identity = identity.replace('O', 'Z');

        return identity;
    }

    /**
     * Joins the computer id and the license code with a dash, then appends a segment encoded from
     * the character sum of that joined string.
     */
    String buildSystemCode() {
        String identity = new StringBuffer()
                .append(generateComputerId())
                .append('-')
                .append(generateLicenseCode())
                .toString();

        // Because the appended segment depends on every character before it, changing either part
        // of the code also changes the tail.
        identity = new StringBuffer().append(identity).append(CodeGenerator.encodeSegment(CodeGenerator.sumCharCodes(identity))).toString();
        return identity;
    }

	// 3d object getters for sub panels
    ProgramStarter getInstallation() {
        return installation;
    }

    // following methods display layers of panels
    public void showUnregistered()
    {
        // Entry point for a copy not running on its registered computer. It starts on the
        // unregistered page in demo mode; that page's Next leads to online authorization.
        demoMode = true;
        statusLabel.setText("Deactivated  (Unregistered Computer)");
        messageArea.setText("This installation of 3D does not appear to be running on a registered computer.");
        navigateTo(unregisteredPanel);
        setVisible(true);
    }

    public void showExpired()
    {
        // Expired subscriptions start on the purchase choices in demo mode, with Previous hidden
        // and Cancel relabelled.
        demoMode = true;
        statusLabel.setText("Your Subscription Has Expired");
        messageArea.setText("Your subscription of 3D has expired.");
        navigateTo(purchasePanel);
        cancelButton.setText("Renew Later");
        previousButton.setVisible(false);
        setVisible(true);
    }

    public void showExpiringSoon() {
        // An expiring subscription is not demo mode, so cancelling or closing leaves the license
        // unrestricted.
        demoMode = false;
        statusLabel.setText(new StringBuffer("Your program will expire on ").append(license.formatExpiryDate(0)).append('.').toString());
        messageArea.setText("Your subscription of 3D is about to expire.  You can renew your subscription by following these steps.");
        navigateTo(purchasePanel);
        cancelButton.setText("Renew Later");
        previousButton.setVisible(false);
        setVisible(true);
    }

	public void showDeauthorizeMenu() {
		// Clears both flags in one assignment. Cancelling here closes without restricting the
		// license.
		demoMode = skipConfirmation = false;

		navigateTo( deauthorizePanel);
        setVisible( true);
	}

    /**
     * Starts on the online authorization page in demo mode, so backing out restricts the license.
     */
    public void showOnlineCheck()
    {
        statusLabel.setText("Checking Online Authorization");
        demoMode = true;
        skipConfirmation = false;
        navigateTo(onlinePanel);
        setVisible(true);
    }

    public void showOnlineStatus()
    {
        skipConfirmation = false;
        // A permanent block opens the authorization page in demo mode. A pending block date opens
        // it without demo mode. With neither, the dialog is not shown at all.
        if (license.isBlockedPermanently())
        {
            demoMode = true;
            statusLabel.setText("Not Authorized Online");
            messageArea.setText(new StringBuffer(String.valueOf(license.getBlockDescription())).append("  Until this installation authorized online, it will operate as a demo.").toString());
            navigateTo(onlinePanel);
            setVisible(true);
        }
		else if (license.hasBlockDate())
        {
            demoMode = false;
            statusLabel.setText("Not Yet Authorized Online");
            messageArea.setText(new StringBuffer("This installation has been successfully activated and is a fully operating installation.  However, the program must be authrozied online by ").append(license.getBlockDateText(0)).append(" in order to access its online account and maintain its fully operational status.  ").append("If it is not authorized by the authorization deadline, it will become a demo version.").toString());
            navigateTo(onlinePanel);
            setVisible(true);
        }
    }

    /**
     * Picks a status line from the block and install state, shows the purchase choices in demo
     * mode, then waits until the dialog is hidden.
     */
    public void showAgreement()
    {
        demoMode = true;
        skipConfirmation = false;
        // The checks run in order, so an expired block is reported even if the block is also
        // permanent or the copy is installed.
        if (license.isBlockExpired())
            statusLabel.setText("Deactivated - Installation Expired");
        else
            if (license.isBlockedPermanently())
                statusLabel.setText("Deactivated - Installation Disabled");
            else
                if (license.isInstalled())
                    statusLabel.setText("Activated");
                else
                    statusLabel.setText("Not Activated");

        messageArea.setText("This installation of 3D must be activated in order to fully operate.  Activation will setup your online account and startup the program.");
        navigateTo(purchasePanel);
        setVisible(true);

        // Polls every 100 ms until the dialog is hidden, so this method returns only after the
        // wizard has closed.
        while (isVisible())
        {
            try{Thread.sleep(100);}
            catch (InterruptedException ex){}
        }
    }

    /**
     * Jumps straight to the owner information form with skipConfirmation set, so the contact step
     * only opens the registration request and registers nothing locally.
     */
    public void showActivationStatus()
    {
        skipConfirmation = true;
        navigateTo(agreementPanel);
        setVisible(true);
    }
}
