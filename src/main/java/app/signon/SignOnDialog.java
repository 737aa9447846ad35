/*
 * Shows a sign-on form for one account entry. The user picks anonymous guest or a registered name,
 * password and location, and the attempt is checked against the session's site list. The account
 * constructor builds the widgets through the base constructor, stores the session and account, and
 * calls loadSettings, which reads stored values and decides which radio button is selected and
 * enabled. Each radio change goes through updateFieldStates, and edits to name, password or
 * location enable Save Settings, which writes them back to the session's AppSettings. onSignOn
 * either records the matched account and closes with success, or shows a modal SignOnProblemDialog
 * and closes with failure on the third miss. Closing always goes through closeWithResult, which
 * notifies a listener set by setResultListener or else hides the dialog; callers then read
 * isAccepted and getAuthenticatedUser.
 */
package app.signon;

import app.ftp.TaskManager;
import app.license.UiUtils;
import app.settings.Account;
import app.settings.AccountEntry;
import app.settings.AppSettings;
import app.settings.SiteList;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;

import com.gui.swing.layout.ColumnLayout;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class SignOnDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private Frame owner;
    /**
     * Outcome read by isAccepted; it is set only by closeWithResult and reset to false by
     * loadSettings.
     */
    private boolean accepted = false;
    /**
     * Counts rejected sign-on attempts since loadSettings; the third rejection closes the dialog
     * with failure.
     */
    private int failedAttempts = 0;
    private TaskManager session;
    /**
     * Account the site list returned on a successful match; it stays null after cancel or failure.
     */
    private Account authenticatedUser = null;
    private AppSettings settings;
    private AccountEntry account;
    /**
     * When non-null, closeWithResult calls this instead of hiding the dialog; it is set through
     * setResultListener.
     */
    private ActionListener resultListener = null;

    private final JPanel contentPanel = new JPanel();
    private final JButton signOnButton = new JButton();
    private final TypingLabel signOnAsLabel = new TypingLabel();
    private final TypingLabel passwordLabel = new TypingLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final TypingLabel locationLabel = new TypingLabel();
    private final JComboBox locationBox = new JComboBox();
    private final JButton saveSettingsButton = new JButton();
    private final AntialiasedRadioButton anonymousGuestButton = new AntialiasedRadioButton();
    private final AntialiasedRadioButton registeredButton = new AntialiasedRadioButton();
    private final JTextField nameField = new JTextField();
    private final TypingLabel nameLabel = new TypingLabel();
    private final JButton cancelButton = new JButton();
    private final JPanel buttonBar = new JPanel();
    private final JPanel actionButtonPanel = new JPanel();
    private final JPanel saveButtonPanel = new JPanel();
    private final BorderLayout buttonBarLayout = new BorderLayout();
    private final JPanel formPanel = new JPanel();
    private final AlignedFlowLayout formLayout = new AlignedFlowLayout();
    private final JPanel locationPanel = new JPanel();
    private final JPanel passwordPanel = new JPanel();
    private final JPanel namePanel = new JPanel();
    private final JPanel registeredPanel = new JPanel();
    private final JPanel guestPanel = new JPanel();
    private final ColumnLayout locationLayout = new ColumnLayout();
    private final ColumnLayout passwordLayout = new ColumnLayout();
    private final ColumnLayout nameLayout = new ColumnLayout();
    private final ColumnLayout registeredLayout = new ColumnLayout();
    private final ColumnLayout guestLayout = new ColumnLayout();
    private final BorderLayout contentLayout = new BorderLayout();
    /**
     * Fires every 500 ms while started, flipping the Sign On text between red and white;
     * setBlinking starts and stops it.
     */
    private final Timer blinkTimer = new Timer(500, new ActionListener()
    {

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Reference comparison against the Color.red constant, which is the same object this
            // timer and initComponents assign.
            if (signOnButton.getForeground() == Color.red)
            {
                signOnButton.setForeground(Color.white);
            }
            else
            {
                signOnButton.setForeground(Color.red);
            }
        }
    });

    /**
     * Builds and lays out all widgets, centers on the owner frame and hands the sign-on and cancel
     * buttons to UiUtils.bindDialogButtons; an exception from any of these steps is printed and
     * construction still completes.
     */
    public SignOnDialog(final Frame frame, final String title, final boolean modal)
    {
        super(frame, title, modal);

        try
        {
            this.initComponents();
            UiUtils.centerDialogOnFrame(frame, this);
            UiUtils.bindDialogButtons(this.getRootPane(), this.signOnButton, this.cancelButton);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public SignOnDialog()
    {
        // Leaves session and account unset and does not call loadSettings.
        this(null, "", false);
    }

    /**
     * Always modal. Session and account must be stored before loadSettings, because it reads both;
     * the account's name also forms the title, so account must not be null.
     */
    public SignOnDialog(final Frame owner, final TaskManager session, final AccountEntry account)
    {
        this(owner, "", true);

        this.owner = owner;
        this.session = session;
        this.account = account;
        this.setTitle(new StringBuffer("Signing on to Account: ").append(account.getName()).toString());

        this.loadSettings();
        // Runs after loadSettings, so the name field already holds its stored text and its
        // editable state.
        this.nameField.requestFocus();
    }

    /**
     * Sets fonts, texts and listeners, then nests the panels: the radio rows and the name,
     * password and location rows go in formPanel at the center, and a button bar below holds Save
     * Settings on the left and Sign On and Cancel on the right.
     */
    private void initComponents() throws Exception
    {
        this.setSize(new Dimension(475, 230));
        this.contentPanel.setLayout(this.contentLayout);
        this.locationLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.locationLabel.setPreferredSize(new Dimension(130, 15));
        this.locationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Save stays disabled until the user edits a field.
        this.saveSettingsButton.setEnabled(false);
        this.saveSettingsButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.saveSettingsButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.saveSettingsButton.setFocusPainted(false);
        this.saveSettingsButton.setText("Save Settings");
        this.saveSettingsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                SignOnDialog.this.onSaveSettings(e);
            }
        });
        this.anonymousGuestButton.setFont(new Font("Dialog", Font.BOLD, 12));
        this.anonymousGuestButton.setOpaque(false);
        this.anonymousGuestButton.setActionCommand("Anonymous Guest");
        this.anonymousGuestButton.setFocusPainted(false);
        this.anonymousGuestButton.setText("Unregistered User or Group (Anonymous Guest)");
        // The mouse listener handles double clicks; the action listener below handles ordinary
        // selection.
        this.anonymousGuestButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                SignOnDialog.this.onGuestDoubleClick(e);
            }
        });
        this.anonymousGuestButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                SignOnDialog.this.onGuestSelected(e);
            }
        });
        this.registeredButton.setFont(new Font("Dialog", Font.BOLD, 12));
        this.registeredButton.setOpaque(false);
        this.registeredButton.setFocusPainted(false);
        this.registeredButton.setText("Registered User or Group:");
        this.registeredButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                SignOnDialog.this.onRegisteredDoubleClick(e);
            }
        });
        this.registeredButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                SignOnDialog.this.onRegisteredSelected(e);
            }
        });
        this.nameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.nameLabel.setPreferredSize(new Dimension(130, 15));
        this.nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.nameLabel.setText("User or Group Name: ");
        this.signOnButton.setFont(new Font("Dialog", Font.BOLD, 12));
        // Starts red, the colour the blink timer tests for first.
        this.signOnButton.setForeground(Color.red);
        this.signOnButton.setFocusPainted(false);
        this.signOnButton.setText("Sign On");
        this.signOnButton.addActionListener(new ActionListener()
        {
            // Invoked when signOnButton is pressed.
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                SignOnDialog.this.onSignOn(e);
            }
        });
        this.signOnAsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        this.signOnAsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.signOnAsLabel.setText("Sign on as:");
        this.passwordLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.passwordLabel.setPreferredSize(new Dimension(130, 15));
        this.passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.passwordLabel.setText("Password: ");
        this.locationLabel.setText("Location: ");
        this.locationBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Editable, so a location not in the list can be typed; the typed text becomes the
        // selected item read by onSignOn and onSaveSettings.
        this.locationBox.setEditable(true);
        this.locationBox.addItemListener(new ItemListener()
        {
            // Invoked when location is changed (or item selected).
            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                SignOnDialog.this.onLocationChanged(e);
            }
        });
        this.locationBox.addKeyListener(new KeyAdapter()
        {
            // Invoked when typing in the location bar.
            @Override
            public void keyTyped(final KeyEvent e)
            {
                SignOnDialog.this.onLocationKeyTyped(e);
            }
        });
        this.nameField.addKeyListener(new KeyAdapter()
        {
            // Invoked when a key is typed.
            @Override
            public void keyTyped(final KeyEvent e)
            {
                SignOnDialog.this.onNameKeyTyped(e);
            }
        });
        this.passwordField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(final KeyEvent e)
            {
                SignOnDialog.this.onPasswordKeyTyped(e);
            }
        });
        this.setResizable(false);
        this.cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                SignOnDialog.this.onCancel(e);
            }
        });
        this.buttonBar.setLayout(this.buttonBarLayout);
        this.formPanel.setLayout(this.formLayout);
        this.locationPanel.setLayout(this.locationLayout);
        this.passwordPanel.setLayout(this.passwordLayout);
        this.namePanel.setLayout(this.nameLayout);
        this.registeredPanel.setLayout(this.registeredLayout);
        this.guestPanel.setLayout(this.guestLayout);
        this.formPanel.setBorder(null);
        this.formPanel.setOpaque(false);
        this.contentPanel.setOpaque(true);
        this.buttonBar.setOpaque(false);
        this.guestPanel.setOpaque(false);
        this.registeredPanel.setOpaque(false);
        this.namePanel.setOpaque(false);
        this.passwordPanel.setOpaque(false);
        this.locationPanel.setOpaque(false);
        this.saveButtonPanel.setOpaque(false);
        this.actionButtonPanel.setOpaque(false);
        this.actionButtonPanel.setRequestFocusEnabled(false);
        this.nameField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.nameField.setPreferredSize(new Dimension(120, 20));
        this.passwordField.setFont(new Font("Dialog", Font.PLAIN, 12));
        // contentPanel holds the whole form and is itself placed in the dialog's content pane.
        this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
        this.saveButtonPanel.add(this.saveSettingsButton, null);
        this.actionButtonPanel.add(this.signOnButton, null);
        this.actionButtonPanel.add(this.cancelButton, null);
        this.formPanel.add(this.signOnAsLabel, null);
        this.formPanel.add(this.guestPanel, null);
        this.formPanel.add(this.registeredPanel, null);
        this.formPanel.add(this.namePanel, null);
        this.formPanel.add(this.passwordPanel, null);
        this.formPanel.add(this.locationPanel, null);
        this.guestPanel.add(this.anonymousGuestButton, null);
        this.registeredPanel.add(this.registeredButton, null);
        this.namePanel.add(this.nameLabel, null);
        this.namePanel.add(this.nameField, null);
        this.passwordPanel.add(this.passwordLabel, null);
        this.passwordPanel.add(this.passwordField, null);
        this.locationPanel.add(this.locationLabel, null);
        this.locationPanel.add(this.locationBox, null);
        this.buttonBar.add(this.saveButtonPanel, BorderLayout.WEST);
        this.buttonBar.add(this.actionButtonPanel, BorderLayout.EAST);
        this.contentPanel.add(this.formPanel, BorderLayout.CENTER);
        this.contentPanel.add(this.buttonBar, BorderLayout.SOUTH);
    }

    /**
     * Needs session and account set. Fills the fields from stored settings, then chooses the
     * selected radio button by precedence: a home account with a stored user name gets registered;
     * otherwise guest is disabled when no site is enabled or guest access is off; otherwise guest
     * is chosen only when no FTP user is stored. A true isBlockDateZero overrides all of this by
     * disabling registered and selecting guest.
     */
    private void loadSettings()
    {
        final boolean guestAllowed = this.session.getParamFile().guestAccountAccess;
        final boolean hasEnabledSite = this.session.getAccountPrefs().getSiteList().hasEnabled();

        this.settings = this.session.getSession();

        this.nameField.setText(this.settings.getSignOnUser(this.account));
        // The stored password is filled in only when the settings say so for this account.
        if (this.settings.isSignOnShown(this.account))
        {
            this.passwordField.setText(this.settings.getSignOnPassword(this.account));
        }

        // Adding the first item to the empty combo box selects it and fires onLocationChanged,
        // which enables Save; the reset further down undoes that.
        this.locationBox.addItem(this.settings.getFtpLocation());
        this.locationBox.addItem("Office");
        this.locationBox.addItem("Home");
        this.locationBox.addItem("Laptop");

        // Example: a stored user name of length 0 fails this test and falls through to the
        // guest-access checks even for a home account.
        if (this.account.isHome() && (this.settings.getSignOnUser(this.account).length() > 0))
        {
            this.registeredButton.setSelected(true);
        }
        else if ((!hasEnabledSite) | (!guestAllowed))
        {
            // No enabled site, or anonymous guest access is disabled.
            this.anonymousGuestButton.setEnabled(false);
            this.registeredButton.setSelected(true);
        }
        else
        {
            // Guest sign on is allowed.
            if ((this.settings.hasFtpUser() == false) && hasEnabledSite)
            {

                this.anonymousGuestButton.setSelected(true);
            }
            else
            {
                this.registeredButton.setSelected(true);
            }
        }

        if (this.settings.isBlockDateZero())
        {
            this.registeredButton.setEnabled(false);
            this.registeredButton.setSelected(false);
            this.anonymousGuestButton.setSelected(true);
        }

        // Brings enabled and editable states in line with whichever radio button ended up
        // selected.
        this.updateFieldStates();

        // Reset after the fields are filled, so loading alone never offers Save; the attempt count
        // also starts at zero on each load.
        this.saveSettingsButton.setEnabled(false);
        this.accepted = false;
        this.failedAttempts = 0;

        // Both choices can end up disabled, e.g. guest disabled above and registered disabled by
        // isBlockDateZero; then nothing can be submitted.
        if ((!this.registeredButton.isEnabled()) && (!this.anonymousGuestButton.isEnabled()))
        {
            this.signOnButton.setEnabled(false);
        }
    }

    /**
     * Stopping sets the text to black rather than leaving whichever blink colour was last shown.
     */
    private void setBlinking(final boolean blinking)
    {
        if (blinking)
        {
            this.blinkTimer.setRepeats(true);
            this.blinkTimer.start();
        }
        else
        {
            this.blinkTimer.stop();
            this.signOnButton.setForeground(Color.black);
        }
    }

    /**
     * Single exit for cancel, success and final failure. It records the result, stops blinking,
     * and then either hands the listener an ActionEvent whose command is the description, or hides
     * the dialog. With a listener set the dialog stays visible and the listener decides what
     * follows.
     */
    private void closeWithResult(final boolean result, final String description)
    {
        this.accepted = result;
        this.setBlinking(false);
        if (this.resultListener != null)
        {
            this.resultListener.actionPerformed(new ActionEvent(this, 0, description));
        }
        else
        {
            this.setVisible(false);
        }
    }

    /**
     * Copies the password field's char array into a String.
     */
    private String getPasswordText()
    {
        final char[] password = this.passwordField.getPassword();
        final StringBuffer buffer = new StringBuffer();
        buffer.append(password);
        return buffer.toString();
    }

    /**
     * Trimmed name, used when saving settings.
     */
    private String getUserName()
    {
        return this.nameField.getText().trim();
    }

    private void onCancel(final ActionEvent e)
    {
        this.closeWithResult(false, "SignOnDialog Cancelled");
    }

    /**
     * Builds an attempt from the form (a guest account, or the name, password and selected
     * location), asks the site list for a match, and accepts only if the attempt matches what was
     * found. foundMatch picks the problem text: an entry found but not matching gets the
     * wrong-password text, and no entry gets the not-registered text.
     */
    private void onSignOn(final ActionEvent e)
    {
        Account attempt;
        if (this.anonymousGuestButton.isSelected())
        {
            attempt = Account.createGuest();
        }
        else
        {
            attempt = new Account();
            attempt.setName(this.nameField.getText());
            attempt.setPassword(this.getPasswordText());
            attempt.setLocation((String) this.locationBox.getSelectedItem());
        }
        final SiteList sites = this.session.getAccountPrefs().getSiteList();
        final Account match = sites.findMatch(attempt);
        final boolean foundMatch = match != null;
        if (attempt.matches(match))
        {
            this.authenticatedUser = match;
            this.closeWithResult(true, "SignOnDialog Passed");
        }
        else
        {
            ++this.failedAttempts;
            // The problem dialog is modal, so setVisible below blocks until its button is pressed,
            // and the failure-count check runs only after that.
            final SignOnProblemDialog problem = new SignOnProblemDialog(this.owner, sites.findPrimary(), attempt);
            if (foundMatch)
            {
                problem.showWrongPasswordMessage();
            }
            else
            {
                problem.showNotRegisteredMessage();
            }
            // Example: rejections 1 and 2 relabel the button Try Again and leave this form open;
            // rejection 3 keeps the Okay label and then closes with false.
            if (this.failedAttempts < 3)
            {
                problem.showTryAgain();
            }
            problem.setVisible(true);

            if (this.failedAttempts >= 3)
            {
                this.closeWithResult(false, "SignOnDialog Failed");
            }
        }
    }

    /**
     * Guest mode greys out and locks name, password and location. Registered mode unlocks name and
     * password, and unlocks the location box only when the parameter file enables locations.
     */
    private void updateFieldStates()
    {
        final boolean unregistered = this.anonymousGuestButton.isSelected();
        if (unregistered)
        {
            this.nameField.setEditable(false);
            this.passwordField.setEnabled(false);
            this.passwordLabel.setEnabled(false);
            this.passwordField.setEditable(false);
            this.passwordField.setBackground(Color.lightGray);
            this.locationLabel.setEnabled(false);
            this.nameLabel.setEnabled(false);
            this.locationBox.setEnabled(false);
            this.locationBox.setEditable(false);
        }
        else
        {
            this.nameField.setEditable(true);
            this.passwordField.setEnabled(true);
            this.passwordField.setBackground(Color.white);
            this.passwordField.setEditable(true);
            this.nameLabel.setEnabled(true);
            this.passwordLabel.setEnabled(true);
            this.locationLabel.setEnabled(true);
            if (this.session.getParamFile().locationEnabled)
            {
                this.locationBox.setEnabled(true);
                this.locationBox.setEditable(true);
            }
            else
            {
                this.locationBox.setEnabled(false);
                this.locationBox.setEditable(false);
            }
            // Focus ends on the name field, the second of the two calls.
            this.passwordField.grabFocus();
            this.nameField.grabFocus();
        }
    }

    /**
     * The two radio buttons are kept exclusive here by hand, setting the other one false on each
     * selection.
     */
    private void onGuestSelected(final ActionEvent e)
    {
        this.anonymousGuestButton.setSelected(true);
        this.registeredButton.setSelected(false);
        this.updateFieldStates();
    }

    private void onRegisteredSelected(final ActionEvent e)
    {
        this.registeredButton.setSelected(true);
        this.anonymousGuestButton.setSelected(false);
        this.updateFieldStates();
    }

    /**
     * Asks whether to remember the password, then saves the trimmed name, the password and that
     * yes/no flag for this account, stores the selected location and flushes the store. Save stays
     * enabled afterwards.
     */
    private void onSaveSettings(final ActionEvent e)
    {
        final int result = JOptionPane.showConfirmDialog(this, "Do you want your password remembered?", "Save Settings", JOptionPane.YES_NO_OPTION);
        final AppSettings store = this.session.getSession();
        store.saveSignOn(this.account, this.getUserName(), this.getPasswordText(), result == JOptionPane.YES_OPTION);
        store.setFtpLocation((String) this.locationBox.getSelectedItem());
        store.flush();
    }

    /**
     * Typing a name while guest is selected switches to registered by clicking it, which runs
     * onRegisteredSelected and updates the field states.
     */
    private void onNameKeyTyped(final KeyEvent e)
    {
        this.saveSettingsButton.setEnabled(true);
        if (!this.registeredButton.isSelected())
        {
            this.registeredButton.doClick();
        }
    }

    final void onPasswordKeyTyped(final KeyEvent e)
    {
        this.saveSettingsButton.setEnabled(true);
    }

    final void onLocationKeyTyped(final KeyEvent e)
    {
        this.saveSettingsButton.setEnabled(true);
    }

    private void onLocationChanged(final ItemEvent e)
    {
        this.saveSettingsButton.setEnabled(true);
    }

    /**
     * The first click of a double click selects the button, and the second presses Sign On, so the
     * attempt uses that choice.
     */
    private void onGuestDoubleClick(final MouseEvent e)
    {
        if (e.getClickCount() == 2)
        {
            this.signOnButton.doClick();
        }
    }

    final void onRegisteredDoubleClick(final MouseEvent e)
    {
        if (e.getClickCount() == 2)
        {
            this.signOnButton.doClick();
        }
    }

    /**
     * Null until a sign-on succeeds.
     */
    public Account getAuthenticatedUser()
    {
        return this.authenticatedUser;
    }

    public boolean isAccepted()
    {
        return this.accepted;
    }

    /**
     * Disables guest and clicks registered so the form moves to registered mode; Sign On is then
     * disabled too if registered was already disabled.
     */
    public void disableGuestAccess()
    {
        this.anonymousGuestButton.setEnabled(false);
        this.registeredButton.doClick();
        if ((!this.registeredButton.isEnabled()) && (!this.anonymousGuestButton.isEnabled()))
        {
            this.signOnButton.setEnabled(false);
        }
    }

    public JPanel getContentPanel()
    {
        return this.contentPanel;
    }

    /**
     * Hides Cancel, starts the Sign On button blinking, and routes every later result to the
     * listener instead of hiding the dialog.
     */
    public void setResultListener(final ActionListener listener)
    {
        this.resultListener = listener;
        this.cancelButton.setVisible(false);
        this.setBlinking(true);
    }
}
