/*
 * Account activation step of the wizard: the user types an account name and ID, plus an optional
 * user name and password, then clicks Verify. Verify runs a connect-then-open-account job through
 * the dialog's controller. Progress comes back through a listener that onEnter registers and
 * onLeave removes, and events are matched to this panel by requestId. A job-started event for this
 * panel reports success, turns Next into a blinking Exit and saves the entries to the
 * installation's settings. A job-finished event shows the error text and lets the user retry. Key
 * listeners on the two required fields enable Verify only while both hold non-blank text.
 */
package py3d.activation2;

import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TransferEvent;
import app.ftp.TransferEventAdapter;
import app.settings.AccountEntry;
import app.settings.AppSettings;
import app.swing.AntialiasedButton;
import app.swing.FlashLabel;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.setup.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class AccountActivationPanel extends BasePanel
{
	/**
	 * Session id given to the job in verifyAccount. Every listener callback drops events whose
	 * session id differs, so other jobs on the shared controller never touch this panel's status
	 * or buttons.
	 */
	private long requestId = hashCode();

	/**
	 * Owning dialog. The no-arg constructor leaves this null, yet onEnter, onLeave, verifyAccount,
	 * saveAccount and the listener all dereference it, so a working panel needs the dialog
	 * constructor.
	 */
	private ActivationDialog controller;

	/**
	 * Registered on the controller only between onEnter and onLeave, so events are missed if
	 * Verify runs before onEnter.
	 */
	private AuthorizationObserver verifyListener = new TransferEventAdapter() {
		// Passes each progress message for this panel's job straight to the status label.
		public void onEvent(TransferEvent event) {
			if (event.isSessionId(requestId)) {
				statusLabel.scheduleText(event.getMessage());
			}
		} // onEvent()

		// A job-started event for this panel counts as a successful verification. saveAccount
		// reads the fields at this moment, so it saves whatever they hold now, not at click time.
		public void onJobStarted(TransferEvent event) {
			if (event.isSessionId(requestId)) {
				statusLabel.scheduleText("The Account has been verified.   Click EXIT to finish.");
				controller.setNextText("Exit");
				controller.setNextEnabled(true);
				controller.setBlinking(true);
				controller.setNextEnabled(true);
				verifyButton.setEnabled(true);
				saveAccount();
			}
		} // onJobStarted();

		// On finish the user can retry: Verify is enabled again and the job's error text is shown
		// with a retry prompt.
		public void onJobFinished(TransferEvent event) {
			if (event.isSessionId(requestId)) {
				verifyButton.setEnabled(true);
				statusLabel.scheduleText(event.getErrorMessage() + "  Please try again.");
			}
		} // onJobFinished()
	};

	private JPanel step1Panel = new JPanel();
	private TypingLabel step1Number = new TypingLabel();
	private WrappedTextArea step1Text = new WrappedTextArea();

	private JPanel step2Panel = new JPanel();
	private TypingLabel step2Number = new TypingLabel();
	private WrappedTextArea step2Text = new WrappedTextArea();
	private JPanel accountNamePanel = new JPanel();
	private TypingLabel accountNameLabel = new TypingLabel();
	private JTextField accountNameField = new JTextField();
	private com.gui.swing.layout.ColumnLayout accountNameLayout = new com.gui.swing.layout.ColumnLayout();
	private JPanel accountIdPanel = new JPanel();
	private TypingLabel accountIdLabel = new TypingLabel();
	private JTextField accountIdField = new JTextField();
	private com.gui.swing.layout.ColumnLayout accountIdLayout = new com.gui.swing.layout.ColumnLayout();

	private JPanel step3Panel = new JPanel();
	private TypingLabel step3Number = new TypingLabel();
	private WrappedTextArea step3Text = new WrappedTextArea();
	private JPanel userPanel = new JPanel();
	private TypingLabel userNameLabel = new TypingLabel();
	private JTextField userNameField = new JTextField();
	private JPanel passwordPanel = new JPanel();
	private TypingLabel passwordLabel = new TypingLabel();
	private JTextField passwordField = new JTextField();
	private com.gui.swing.layout.ColumnLayout userLayout = new com.gui.swing.layout.ColumnLayout();
	private com.gui.swing.layout.ColumnLayout passwordLayout = new com.gui.swing.layout.ColumnLayout();

	private JPanel step4Panel = new JPanel();
	private TypingLabel step4Number = new TypingLabel();
	private TypingLabel step4Text = new TypingLabel();

	private BorderLayout step1Layout = new BorderLayout();
	private BorderLayout step2Layout = new BorderLayout();
	private BorderLayout step3Layout = new BorderLayout();

	private com.gui.swing.layout.ColumnLayout step4Layout = new com.gui.swing.layout.ColumnLayout();

	private JPanel accountIdFiller = new JPanel();
	private JPanel userFiller = new JPanel();
	private JPanel passwordFiller = new JPanel();
	private JPanel accountNameFiller = new JPanel();
	private Border step4Border = BorderFactory.createEmptyBorder(10,0,0,0);
	private Border step3Border = BorderFactory.createEmptyBorder(10,0,0,0);
	private Border step2Border = BorderFactory.createEmptyBorder(10,0,0,0);

	private JPanel contentPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout contentLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private BorderLayout mainLayout = new BorderLayout();

	/**
	 * Starts disabled (see the end of initComponents and onEnter) and stays so until both required
	 * fields hold non-blank text.
	 */
	private AntialiasedButton verifyButton = new AntialiasedButton();
	/**
	 * Progress text goes in through scheduleText, while onEnter clears it at once with setText.
	 */
	private FlashLabel statusLabel = new FlashLabel();
	private WrappedTextArea introText = new WrappedTextArea();
	private Border paddingBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	private Border emptyBorder = BorderFactory.createEmptyBorder();
	/**
	 * An empty outer border wrapped around 10-pixel padding, so the intro text gets 10 pixels of
	 * inset on every side.
	 */
	private Border introBorder = BorderFactory.createCompoundBorder(emptyBorder, paddingBorder);

	public AccountActivationPanel() {
		// Exceptions from building the components are only printed, so construction still returns
		// a panel that may be partly built.
		try {
			initComponents();
		} catch(Exception e) {
			e.printStackTrace();
		} // catch
	} // constructor()

	public AccountActivationPanel(ActivationDialog parent) {
		try {
			this.controller = parent;
			initComponents();
		} catch(Exception e) {
			e.printStackTrace();
		} // catch
	} // constructor()

	/**
	 * Builds the form top to bottom: intro, steps 1 to 4, then the status label. In the Font
	 * calls, style 0 is plain, 1 bold and 2 italic. In the alignment calls, 10 is LEADING, 4
	 * RIGHT, 0 CENTER and 1 TOP, as defined by SwingConstants.
	 */
	private void initComponents() throws Exception {
		introText.setBorder(introBorder);
		step1Text.setBorder(null);
		step2Text.setBorder(null);
		step3Text.setBorder(null);

		setLayout(mainLayout);
		step1Number.setFont(new Font("Dialog", 0, 11));
		step1Number.setPreferredSize(new Dimension(20, 15));
		step1Number.setHorizontalAlignment(10);
		step1Number.setText("1)");
		step1Number.setVerticalAlignment(1);
		step1Text.setFont(new Font("Dialog", 0, 12));
		step1Text.setOpaque(false);
		step1Text.setEditable(false);
		step1Text.setText("Contact your director or drill designer for the Account Name and ID.");
		step1Text.setLineWrap(true);
		step1Text.setWrapStyleWord(true);
		step1Panel.setLayout(step1Layout);
		step2Panel.setLayout(step2Layout);
		step2Number.setFont(new Font("Dialog", 0, 11));
		step2Number.setPreferredSize(new Dimension(20, 15));
		step2Number.setText("2)");
		step2Number.setVerticalAlignment(1);
		step2Number.setVerticalTextPosition(0);
		step2Text.setFont(new Font("Dialog", 0, 12));
		step2Text.setOpaque(false);
		step2Text.setRequestFocusEnabled(false);
		step2Text.setEditable(false);
		step2Text.setText("Enter the Account Name and ID to activate this installation of 3D Java Director's Viewer.  The information must be entered EXACTLY.");
		step2Text.setLineWrap(true);
		step2Text.setWrapStyleWord(true);
		accountNameLabel.setFont(new Font("Dialog", 0, 12));
		accountNameLabel.setPreferredSize(new Dimension(120, 15));
		// Right alignment inside a fixed 120-pixel width makes the label text sit against its
		// field.
		accountNameLabel.setHorizontalAlignment(4);
		accountNameLabel.setText("Account Name:  ");
		accountNameField.setFont(new Font("Monospaced", 1, 14));
		// The maximum height is Integer.MAX_VALUE, so only the width is capped, at 350 pixels.
		accountNameField.setMaximumSize(new Dimension(350, 0x7fffffff));
		accountNameField.setPreferredSize(new Dimension(350, 24));
		accountNameField.setText("");
		// The listener fires on key release, after the field's text has changed, so the check sees
		// the new contents.
		accountNameField.addKeyListener(new NameKeyListener(this));
		accountNamePanel.setLayout(accountNameLayout);
		accountIdLabel.setFont(new Font("Dialog", 0, 12));
		accountIdLabel.setPreferredSize(new Dimension(120, 15));
		accountIdLabel.setHorizontalAlignment(4);
		accountIdLabel.setText("Account ID:  ");
		accountIdField.setFont(new Font("Monospaced", 1, 14));
		accountIdField.setMaximumSize(new Dimension(150, 0x7fffffff));
		accountIdField.setPreferredSize(new Dimension(150, 24));
		accountIdField.setText("");
		accountIdField.addKeyListener(new IdKeyListener(this));
		accountIdPanel.setLayout(accountIdLayout);
		step3Number.setFont(new Font("Dialog", 0, 11));
		step3Number.setPreferredSize(new Dimension(20, 15));
		step3Number.setText("3)");
		step3Number.setVerticalAlignment(1);
		step3Number.setVerticalTextPosition(0);
		step3Text.setText("If you are a registered user, your director or drill designer will also give you a User Name and Password so you can sign on as a Registered User.  If you are not a registered user, you will sign on as an Anonymous Guest.\nSKIP THIS STEP AND GO TO STEP 4 IF YOU DO NOT HAVE A USER NAME AND PASSWORD!");
		step3Panel.setLayout(step3Layout);
		// Italic dark gray sets step 3 apart from the required steps; its fields are never checked
		// by hasRequiredInput.
		step3Text.setFont(new Font("Dialog", 2, 12));
		step3Text.setForeground(Color.darkGray);
		step3Text.setOpaque(false);
		step3Text.setRequestFocusEnabled(false);
		step3Text.setEditable(false);
		step3Text.setLineWrap(true);
		step3Text.setWrapStyleWord(true);
		userNameLabel.setFont(new Font("Dialog", 2, 12));
		userNameLabel.setForeground(Color.darkGray);
		userNameLabel.setPreferredSize(new Dimension(120, 15));
		userNameLabel.setHorizontalAlignment(4);
		userNameLabel.setText("User Name:  ");
		userNameField.setFont(new Font("Dialog", 1, 11));
		userNameField.setMaximumSize(new Dimension(250, 0x7fffffff));
		userNameField.setPreferredSize(new Dimension(250, 20));
		userNameField.setText("");
		passwordLabel.setFont(new Font("Dialog", 2, 12));
		passwordLabel.setForeground(Color.darkGray);
		passwordLabel.setPreferredSize(new Dimension(120, 15));
		passwordLabel.setHorizontalAlignment(4);
		passwordLabel.setText("User Password:  ");
		passwordField.setFont(new Font("Dialog", 1, 11));
		passwordField.setMaximumSize(new Dimension(150, 0x7fffffff));
		passwordField.setPreferredSize(new Dimension(150, 20));
		passwordField.setText("");
		userPanel.setLayout(userLayout);
		passwordPanel.setLayout(passwordLayout);
		step4Number.setFont(new Font("Dialog", 0, 11));
		step4Number.setMaximumSize(new Dimension(20, 15));
		step4Number.setMinimumSize(new Dimension(20, 15));
		step4Number.setPreferredSize(new Dimension(20, 15));
		step4Number.setText("4)");
		step4Number.setVerticalAlignment(1);
		step4Panel.setLayout(step4Layout);
		step4Text.setFont(new Font("Dialog", 0, 12));
		step4Text.setText("Click this button to verify the Account information.  ");
		step2Panel.setBorder(step2Border);
		step2Panel.setOpaque(false);
		step3Panel.setBorder(step3Border);
		step3Panel.setOpaque(false);
		step4Panel.setBorder(step4Border);
		step4Panel.setOpaque(false);
		contentPanel.setLayout(contentLayout);
		contentLayout.setAlignment(1);
		verifyButton.setFont(new Font("Dialog", 1, 12));
		verifyButton.setForeground(Color.red);
		verifyButton.setText(" Verify Account ");
		// Clicks are passed to verifyAccount.
		verifyButton.addActionListener(new ActionListener() {
			
		    public void actionPerformed(ActionEvent e) {
		        verifyAccount(e);
		    }
		});
		statusLabel.setFont(new Font("Dialog", 1, 14));
		statusLabel.setForeground(Color.red);
		statusLabel.setHorizontalAlignment(0);
		introText.setFont(new Font("Dialog", 1, 12));
		introText.setOpaque(false);
		introText.setEditable(false);
		introText.setMargin(new Insets(10, 10, 10, 10));
		introText.setText("The 3D Director's Viewer can automatically load drills and productions directly into the viewer using 3D Accounts.  If you want to access 3D Accounts do the following 4 steps, otherwise click Skip.");
		introText.setLineWrap(true);
		introText.setWrapStyleWord(true);
		contentPanel.setOpaque(false);
		step1Panel.setOpaque(false);
		accountNamePanel.setOpaque(false);
		accountIdPanel.setOpaque(false);
		accountNameFiller.setOpaque(false);
		accountIdFiller.setOpaque(false);
		userPanel.setOpaque(false);
		userFiller.setOpaque(false);
		passwordPanel.setOpaque(false);
		passwordFiller.setOpaque(false);
		setOpaque(false);

    	passwordPanel.add(passwordLabel);
    	passwordPanel.add(passwordField);
    	passwordPanel.add(passwordFiller);

    	userPanel.add(userNameLabel);
    	userPanel.add(userNameField);
    	userPanel.add(userFiller);

    	accountIdPanel.add(accountIdLabel);
    	accountIdPanel.add(accountIdField);
    	accountIdPanel.add(accountIdFiller);

    	accountNamePanel.add(accountNameLabel);
    	accountNamePanel.add(accountNameField);
    	accountNamePanel.add(accountNameFiller);

        step1Panel.add(step1Number, "West");
        step1Panel.add(step1Text, "Center");

        step2Panel.add(step2Number, "West");
        step2Panel.add(step2Text, "Center");

        step3Panel.add(step3Number, "West");
        step3Panel.add(step3Text, "Center");

        // Null constraints are passed because the column layout takes none, unlike the
        // BorderLayout steps that use "West" and "Center".
        step4Panel.add(step4Number, null);
        step4Panel.add(step4Text, null);
        step4Panel.add(verifyButton);

        step1Text.setFocusable(false);
        step2Text.setFocusable(false);
        step3Text.setFocusable(false);

        // The order of these adds sets the vertical order of the form.
        contentPanel.add(introText);
    	contentPanel.add(step1Panel);
    	contentPanel.add(step2Panel);
    	contentPanel.add(accountNamePanel);
    	contentPanel.add(accountIdPanel);
    	contentPanel.add(step3Panel);
    	contentPanel.add(userPanel);
    	contentPanel.add(passwordPanel);
    	contentPanel.add(step4Panel);
    	contentPanel.add(statusLabel);
		add(contentPanel, "Center");

		verifyButton.setEnabled(false);
	}

	/**
	 * Both the name and the ID must be non-empty after trimming. A field holding only spaces, such
	 * as "   ", counts as empty.
	 */
	private boolean hasRequiredInput() {
		if (getAccountName().length() > 0 && getAccountId().length() > 0) {
			return true;
		} else {
			return false;
		}
	} // hasRequiredInput()

	// called by the key listeners of the account name and id fields
	void updateVerifyButton(KeyEvent e) {
		// The event is ignored, and the state is worked out again from the fields, so deleting
		// text also disables the button.
		verifyButton.setEnabled(hasRequiredInput());
	}
	/**
	 * Stores the account under the key "guest1" as ID, dot, name. For example, ID "42" and name
	 * "Band" give "42.Band". The ID is not checked here; the verify button already required it.
	 * Credentials are stored only when a user name is given, and the password is then stored as
	 * typed, even if empty.
	 */
	private void saveAccount() {
		Settings settings = controller.getInstallation().getAuthorization();

		if (getAccountName().length() > 0) {
			settings.setAccount("guest1", getAccountId() + '.' + getAccountName());
		}

		// Credentials go through an AppSettings built over the same ini. The one flushSettings
		// call runs after both the account and the credential changes.
		AppSettings user = new AppSettings(settings.getIni());
		if (getUserName().length() > 0) {
			user.setFtpUser(getUserName());
			user.setFtpPassword(getPassword());
			user.setAutoFillPassword(true);
		} // if
		settings.flushSettings();
	} // saveAccount()

	/**
	 * Builds the same "ID.name" entry under "guest1" that saveAccount stores, then queues connect
	 * before openAccount. Verify is disabled only when runJob returns normally. A SessionException
	 * shows a busy message and leaves the button enabled for another try.
	 */
	private void verifyAccount(ActionEvent e) {
		statusLabel.scheduleText("One moment...");
		AccountEntry account = new AccountEntry(getAccountId()+'.'+getAccountName(), "guest1");
		try {
			TaskJob  job = new TaskJob(requestId, controller.getController());
			job.addTask(Task.connect(controller.getController(), "Connecting to a Lumen server...", false));
			job.addTask(Task.openAccount(controller.getController(), account, false, false, "Searching..."));
			job.runJob();
			verifyButton.setEnabled(false);
		} catch(SessionException ex) {
			JOptionPane.showMessageDialog(controller, "Currently busy.... Try again in a few minutes.");
		} // catch
	}

	public String getAccountName() {
		return accountNameField.getText().trim();
	}

	public String getAccountId() {
		return accountIdField.getText().trim();
	}

	public String getUserName() {
		return userNameField.getText().trim();
	}

	/**
	 * The password is trimmed like the other fields, so leading and trailing spaces are dropped
	 * before saving.
	 */
	public String getPassword() {
		return passwordField.getText().trim();
	}

	/**
	 * On each visit: subscribe to job events, allow Back, and label Next "Skip" so activation can
	 * be bypassed. The fields keep any earlier text, but Verify stays disabled until the next key
	 * release. Exceptions, including a null controller, are only printed.
	 */
	public void onEnter() {
		try {
			controller.getController().addListener(verifyListener);

			controller.setPreviousEnabled(true);
			controller.setCancelText("Activate Later");
			controller.setNextEnabled(true);
			controller.setNextText("Skip");

			verifyButton.setEnabled(false);
			statusLabel.setText("");
			requestFocus();
		} catch (Exception ex) {
			ex.printStackTrace();
		} // catch
	}

	/**
	 * Must pair with onEnter: unsubscribes the listener and stops the blinking that onJobStarted
	 * turns on.
	 */
	public void onLeave() {
		controller.getController().removeListener(verifyListener);
		controller.setBlinking(false);
	} // onLeave()

	/**
	 * Sends focus to the first required field instead of the panel itself.
	 */
	public void requestFocus() {
		accountNameField.requestFocus();
	}
} // class AccountActivationPanel
