/*
 * Lets an administrator edit which users may reach an online account's files, and with what
 * privilege. Opening the window registers the dialog with the TaskManager and, after a one-second
 * timer, starts a connect job. Each later step is a job whose action id the task manager hands
 * back through onJobStarted, which chains account choice, sign-on, file-info download and data
 * loading in that order. loadData binds the table to the cached file list and the account's site
 * list. Edits made through the per-user dialogs set the modified flag, which enables Save, and a
 * finished save job clears it.
 */
package app.access.ui;

import app.license.UiUtils;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import app.settings.Account;
import app.settings.AccountEntry;
import app.settings.AccountPanel;
import app.settings.SiteList;
import app.ftp.AuthorizationObserver;
import app.ftp.FileEntry;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import app.filemanager.AccountChooser;
import app.signon.SignOnDialog;

/**
 * Receives task-manager callbacks only while open: processWindowEvent adds it as a listener on
 * WINDOW_OPENED and closeEditor removes it.
 */
public class UserAccessEditor extends JDialog implements AuthorizationObserver {

	private static final long serialVersionUID = 1L;

	/**
	 * Layout errors are printed, not thrown. With a null frame, as from the no-argument
	 * constructor, frame.getSize() throws and the catch prints it, so the components exist but the
	 * dialog keeps its default size and place.
	 */
	public UserAccessEditor(final JFrame frame, final String title, final boolean modal) {
		super(frame, title, modal);
		try {
			initComponents();
			setSize(frame.getSize());
			setLocation(frame.getLocation());
			final JRootPane rp = this.getRootPane();
			UiUtils.bindDialogButtons(rp, saveButton_, cancelButton_);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public UserAccessEditor() {
		this(null, "", false);
	}

	/**
	 * The constructor used by callers. It is modal and keeps the task manager and owner frame,
	 * which every later job and child dialog uses.
	 */
	public UserAccessEditor(final JFrame frame, TaskManager taskman) {
		this(frame, "Online User File Access & Passwords", true);
		// Makes sure processWindowEvent sees window events, since opening the window is what
		// starts the connection.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		taskManager_ = taskman;
		ownerFrame_ = frame;
		// The account panel gets the same frame and task manager before any job can report state
		// to it.
		accountPanel_.init(ownerFrame_, taskman);
		userTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				onSelectionChanged(lse);
			}
		});
		userTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				onTableClicked(me);
			}
		});
		// Registers the renderer for every column whose model class is Integer, so only permission
		// cells are drawn as coloured labels.
		Class<?> clazz;
		try {
			clazz = Class.forName("java.lang.Integer");
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
		userTable.setDefaultRenderer(clazz, new PermissionRenderer(this));
	}

	/**
	 * Draws one permission cell. The same label instance is reused and returned for every cell.
	 */
	public static class PermissionRenderer extends TypingLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		final UserAccessEditor outer;

		public PermissionRenderer(final UserAccessEditor outer) {
			this.outer = outer;
		}

		public Component getTableCellRendererComponent(
									JTable table,
									Object value,
									boolean isSelected,
									boolean hasFocus,
									int row,
									int column)
															 {
			// Opaque must be set or the background colour chosen below would not paint.
			setOpaque(true);
			// The cell value must be a non-null Integer, or this cast fails.
			int perm = ((Integer)value).intValue();
			if (perm == Account.PRIVILEGE_READ) {
				setText(" READ");
				setBackground(Color.green);
			} else if (perm == Account.PRIVILEGE_WRITE) {
				setText(" Read/Write");
				setBackground(Color.red);
			} else {
				setText(" hide");
				setBackground(Color.white);
			}
			setHorizontalAlignment(CENTER);
			return this;
		}
	}

	/**
	 * Builds the layout. The note area sits on top, the table in the middle, and a bottom strip
	 * holds the account panel (west), Save and Cancel (east), options (centre) and the status line
	 * (north). Every button except Cancel starts disabled until updateButtons or setModified turns
	 * it on.
	 */
	private void initComponents() throws Exception {

		mainPanel_.setLayout(mainLayout_);

		topPanel_.setLayout(topLayout_);

		// Style 1 is Font.BOLD. The bold red text is where showNote puts progress, instructions
		// and errors.
		noteArea_.setFont(new java.awt.Font("Dialog", 1, 12));
		noteArea_.setForeground(Color.red);
		noteArea_.setOpaque(false);
		noteArea_.setEditable(false);
		noteArea_.setMargin(new Insets(5, 5, 5, 5));
		noteArea_.setText("");

		// Enabled only in updateButtons, and only while the task manager is online.
		newUserButton_.setEnabled(false);
		newUserButton_.setFont(new java.awt.Font("Dialog", 0, 11));
		newUserButton_.setFocusPainted(false);
		newUserButton_.setText("New Registered User or Group");
		newUserButton_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNewClicked(e);
			}
		});

		editUserButton_.setEnabled(false);
		editUserButton_.setFont(new java.awt.Font("Dialog", 0, 11));
		editUserButton_.setFocusPainted(false);
		editUserButton_.setText("Edit User");
		editUserButton_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEditClicked(e);
			}
		});

		deleteUserButton_.setEnabled(false);
		deleteUserButton_.setFont(new java.awt.Font("Dialog", 0, 11));
		deleteUserButton_.setFocusPainted(false);
		deleteUserButton_.setText("Delete User");
		deleteUserButton_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDeleteClicked(e);
			}
		});

		saveButton_.setEnabled(false);
		saveButton_.setFont(new java.awt.Font("Dialog", 0, 11));
		saveButton_.setFocusPainted(false);
		saveButton_.setText("Save");
		saveButton_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSaveClicked(e);
			}
		});

		tableScroll_.setFont(new java.awt.Font("Dialog", 0, 9));
		tableScroll_.setBorder(BorderFactory.createEtchedBorder());

		cancelButton_.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton_.setFocusPainted(false);
		cancelButton_.setText("Cancel");
		cancelButton_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancelClicked(e);
			}
		});

		userTable.setFont(new java.awt.Font("Dialog", 0, 11));
		userTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);


		statusLabel_.setFont(new java.awt.Font("Dialog", 0, 10));
		statusLabel_.setForeground(Color.red);
		// Under BorderLayout NORTH the width of 10 is stretched, so only the height of 20 has an
		// effect.
		statusLabel_.setPreferredSize(new Dimension(10, 20));
		statusLabel_.setText("...");

		anonymousCheck_.setFont(new java.awt.Font("Dialog", 0, 11));
		anonymousCheck_.setFocusPainted(false);
		anonymousCheck_.setHorizontalAlignment(SwingConstants.CENTER);
		anonymousCheck_.setText("Grant access to Unregistered Users & Groups as Anonymous Guest");
		// Fires after the box has already toggled. The handler then resets the tick from the site
		// list, so a declined confirmation reverts the click.
		anonymousCheck_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAnonymousToggled(e);
			}
		});

		bottomPanel_.setLayout(bottomLayout_);

		eastPanel_.setLayout(eastLayout_);

		eastLayout_.setAlignment(2);
		topPanel_.setBorder(BorderFactory.createLoweredBevelBorder());
		topPanel_.setPreferredSize(new java.awt.Dimension(10, 48));
		southPanel_.setLayout(southLayout_);
		southPanel_.setBorder(BorderFactory.createLoweredBevelBorder());
		bottomPanel_.setBackground(Color.lightGray);
		bottomPanel_.setPreferredSize(new java.awt.Dimension(715, 120));
		centerPanel_.setBorder(BorderFactory.createLoweredBevelBorder());
		eastPanel_.setBorder(BorderFactory.createLoweredBevelBorder());
		mainPanel_.setBackground(Color.lightGray);
		mainPanel_.setBorder(emptyBorder);
		accountPanel_.setPreferredSize(new java.awt.Dimension(320, 230));
		newUserPanel_.setLayout(newUserLayout_);
		newUserLayout_.setColumns(3);
		userButtonPanel_.setLayout(userButtonLayout_);
		optionsPanel_.setLayout(optionsLayout_);
		optionsLayout_.setAlignment(1);
		optionsLayout_.setVgap(3);
		getContentPane().add(mainPanel_);

		topPanel_.add(noteArea_, java.awt.BorderLayout.CENTER);

		bottomPanel_.add(accountPanel_, java.awt.BorderLayout.WEST);
		bottomPanel_.add(eastPanel_, java.awt.BorderLayout.EAST);
		eastPanel_.add(saveButton_);
		eastPanel_.add(cancelButton_);

		bottomPanel_.add(centerPanel_, java.awt.BorderLayout.CENTER);
		centerPanel_.add(optionsPanel_);
		optionsPanel_.add(anonymousCheck_);
		optionsPanel_.add(newUserPanel_);
		optionsPanel_.add(userButtonPanel_);
		// New sits alone in its own panel. Edit and Delete are placed in userButtonPanel_ at the
		// end of this method.
		newUserPanel_.add(newUserButton_, null);

		bottomPanel_.add(statusLabel_, java.awt.BorderLayout.NORTH);

		tableScroll_.getViewport().add(userTable, null);



		mainPanel_.add(topPanel_, java.awt.BorderLayout.NORTH);
		mainPanel_.add(southPanel_, java.awt.BorderLayout.CENTER);
		mainPanel_.add(bottomPanel_, java.awt.BorderLayout.SOUTH);
		southPanel_.add(tableScroll_, java.awt.BorderLayout.CENTER);

		userButtonPanel_.add(deleteUserButton_, null);
		userButtonPanel_.add(editUserButton_, null);
	}

	/**
	 * With no enabled guest entry in the site list, it creates one, adds it and opens its editor.
	 * The entry stays in the list even if that editor is dismissed, and the change is marked only
	 * when the edit is accepted. With a guest present, it asks before removing it.
	 */
	void onAnonymousToggled(final ActionEvent e) {
		Account enabledCitizen = accountList_.findEnabled();
		if (enabledCitizen == null) {
			Account newEnabledCitizen = Account.createGuest();
			accountList_.addHost(newEnabledCitizen);
			editUser(newEnabledCitizen);
		} else {
			final int option = JOptionPane.showConfirmDialog(ownerFrame_,
					"Are you sure you want to remove access for unregistered users and groups (anonymous guests)?",
					"User Editor",
					JOptionPane.YES_NO_OPTION);
			if (option == javax.swing.JOptionPane.YES_OPTION) {
				accountList_.removeHost(enabledCitizen);
				setModified(true);
			}
		}
		// Refreshes the table and re-syncs the checkbox from the list, whichever branch ran.
		tableModel_.fireTableDataChanged();
		anonymousCheck_.setSelected(accountList_.findEnabled() != null);
	}

	public void onTaskStarted(final TransferEvent tev) {
	}

	/**
	 * Routes each job back to its next step by action id: CONNECT leads to chooseAccount,
	 * OPEN_ACCOUNT to signOn, LOAD_FILES to loadData, and SAVE confirms the save.
	 */
	public void onJobStarted(final TransferEvent tev) {
		if (tev.isSessionId(ACTION_CONNECT)) {
			chooseAccount();
		} else if (tev.isSessionId(ACTION_OPEN_ACCOUNT)) {
			signOn();
		} else if (tev.isSessionId(ACTION_LOAD_FILES)) {
			loadData();
		} else if (tev.isSessionId(ACTION_SAVE)) {
			JOptionPane.showMessageDialog(ownerFrame_, "Your changes are saved." +
																								 "\nYou can make more changes, or click \"Done\" to exit.",
																		"Privilege Editor",
																		JOptionPane.INFORMATION_MESSAGE);
			// Restores the standing instructions and clears the modified flag, so Save disables
			// and Cancel reads "Done".
			showNote(instructions_);
			setModified(false);
		}
	}

	/**
	 * Shows the event's error message with a retry hint and drops the session.
	 */
	public void onJobFinished(final TransferEvent tev) {
		showNote(tev.getErrorMessage() + "\nClick \"Cancel\" and try again.");
		taskManager_.disconnect();
	}

	public void onEvent(final TransferEvent tev) {
		showNote(tev.getMessage());
	}

	public void onTaskFinished(final TransferEvent tev) {
	}

	public void onInstallationStatus(final TransferEvent tev) {
	}

	/**
	 * Connection state changes affect only the Save button, through applyState.
	 */
	public void onConnectionStatus(final TransferEvent tev) {
		applyState(tev.getState());
	}

	public void onFileTransferProgress(final TransferEvent tev) {
	}

	public void onJobAborted(final TransferEvent tev) {
	}

	public void onOperatorMessage(final TransferEvent tev) {
	}

	/**
	 * Row indexes go straight into the site list, so table row order must match list order. The
	 * double-click path also calls this, with a null event.
	 */
	void onEditClicked(final ActionEvent e) {
		int row = userTable.getSelectedRow();
		if (row == -1) {
			return;
		}
		editUser(accountList_.hostAt(row));
	}

	void onNewClicked(final ActionEvent e) {
		Account account = new Account();
		// The new user may be made an editor only while the count is below the limit. For example,
		// with a limit of 3 and 2 counted, this is true. A limit of 0 makes it false for any
		// count.
		boolean canAddEditor = (accountList_.countByType() < account_.getMaxEditors());
		UserPrivilegesDialog editor = new UserPrivilegesDialog(ownerFrame_,
																												account,
																												taskManager_,
																												true,
																												canAddEditor,
																												fileEntries_);
		editor.setVisible(true);
		// The account joins the list only when the dialog is accepted. Cancelling leaves the list
		// unchanged.
		if (editor.isAccepted()) {
			accountList_.addHost(account);
			setModified(true);
		}
	}

	void onDeleteClicked(final ActionEvent e) {
		int row = userTable.getSelectedRow();
		if (row == -1) {
			return;
		}
		Account account = accountList_.hostAt(row);
		// Administrators cannot be removed. Every other level is removable after confirmation.
		if (account.getLevel() == Account.LEVEL_ADMINISTRATOR) {
			JOptionPane.showMessageDialog(ownerFrame_, "Deleting the administrator is not allowed.", "Remove User", JOptionPane.ERROR_MESSAGE);
			return;
		}
		final int option = JOptionPane.showConfirmDialog(ownerFrame_,
																							 "Okay to remove [" + account.getName() +
																							 "] from the user list.",
																							 "Remove User", JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION) {
			// Removes by the same row index the table shows.
			accountList_.removeAt(row);
			setModified(true);
		}
	}

	/**
	 * The result arrives later in onJobStarted's ACTION_SAVE branch. Without changes, a click does
	 * nothing.
	 */
	void onSaveClicked(final ActionEvent e) {
		if (modified_) {
			runTaskJob(ACTION_SAVE);
		}
	}

	void onCancelClicked(final ActionEvent e) {
		if (modified_) {
			final int option = JOptionPane.showConfirmDialog(ownerFrame_,
																										 "Do you want to save your changes first.",
																											getTitle(), JOptionPane.YES_NO_OPTION);
			// Answering yes starts the save and returns, leaving the dialog open. Answering no, or
			// having no changes, saves account prefs, disconnects and hides.
			if (option == JOptionPane.YES_OPTION) {
				saveButton_.doClick();
				return;
			}
		}
		taskManager_.saveAccountPrefs();
		closeEditor();
		setVisible(false);
	}

	/**
	 * true enables Save, labels the other button "Cancel" and refreshes the table. false disables
	 * Save and relabels it "Done". The flag is only ever changed here.
	 */
	private void setModified(final boolean flag) {
		if (flag) {
			modified_ = true;
			saveButton_.setEnabled(true);
			cancelButton_.setText("Cancel");
			cancelButton_.setEnabled(true);
			showNote(instructions_);
			tableModel_.fireTableDataChanged();
		} else {
			saveButton_.setEnabled(false);
			cancelButton_.setEnabled(true);
			cancelButton_.setText("Done");
			modified_ = false;
		}
	}

	private void showNote(final String noteText) {
		// Prefixes a space to the text. A multi-line message gets the space only on its first
		// line.
		noteArea_.setText(' ' + noteText);
	}

	/**
	 * Disables editing controls and Save before connecting, so nothing can be edited until
	 * loadData and updateButtons run again.
	 */
	private void reconnect() {
		newUserButton_.setEnabled(false);
		editUserButton_.setEnabled(false);
		deleteUserButton_.setEnabled(false);
		tableScroll_.setEnabled(false);
		saveButton_.setEnabled(false);
		accountPanel_.setState(taskManager_.getState());
		try {
			connect();
		} catch (SessionException se) {
			// A busy session only gets an informational prompt. Any other failure is printed and
			// shown in the note area.
			if (se.hasErrorCode(SessionException.ERROR_BUSY)) {
				JOptionPane.showMessageDialog(ownerFrame_,  "Currently performing online operations.  Wait a few minutes and click \"Log On\".", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			} else {
				se.printStackTrace();
				showNote(se.getMessage() + "\nClick \"Cancel\" and try again.");
			}
		}
	}

	/**
	 * Reverses the open sequence: it disconnects, clears the account panel and unregisters the
	 * listener. Reopening the window registers it again.
	 */
	private void closeEditor() {
		taskManager_.disconnect();
		accountPanel_.clear();
		taskManager_.removeListener(this);
	}

	/**
	 * Called at the end of loadData. Edit and Delete follow the current selection here, while
	 * onSelectionChanged also requires being online.
	 */
	private void updateButtons() {
		anonymousCheck_.setSelected(accountList_.findEnabled() != null);
		newUserButton_.setEnabled(taskManager_.isState(TaskManager.STATE_ONLINE));
		tableScroll_.setEnabled(taskManager_.isState(TaskManager.STATE_ONLINE));
		editUserButton_.setEnabled((userTable.getSelectedRowCount() > 0));
		deleteUserButton_.setEnabled((userTable.getSelectedRowCount() > 0));
		int maxEds = account_.getMaxEditors();
		// A limit of 0 gets its own message. Otherwise the plural is added from 2 up: a limit of 1
		// reads "1 editor", a limit of 3 reads "3 editors".
		if (maxEds == 0) {
			statusLabel_.setText("This account can have one administrator and an unlimited number of guests.");
		} else {
			String plural = "";
			if (maxEds > 1) plural = "s";
			statusLabel_.setText("This account can have a maximum of " + maxEds + " editor" + plural + " and one administrator.");
		}
		showNote(instructions_);
		repaint();
	}

	/**
	 * Every job built here holds a single save task. The action id only decides which branch of
	 * onJobStarted runs when it completes.
	 */
	private void runTaskJob(final long action) {
		TaskJob job = new TaskJob(action);
		job.addTask(Task.save(taskManager_));
		try {
			taskManager_.startTasks(job, true);
		} catch (SessionException se) {
			se.printStackTrace();
			showNote(se.getMessage());
		}
	}

	/**
	 * Opens the settings dialog only when the primary account needs a log-on. A changed setting
	 * disables Save and starts an ACTION_RELOAD job.
	 */
	private void showNotice() {
		if (accountPrimary_.isLogOnRequired()) {
			AccountSettingsDialog editor = new AccountSettingsDialog(ownerFrame_, accountPrimary_);
			editor.setVisible(true);
			if (editor.isModified()) {
				saveButton_.setEnabled(false);
				runTaskJob(ACTION_RELOAD);
			}
		}
	}

	/**
	 * Compares each file's lock owner with the account name, ignoring case. fileEntries_ must
	 * already be set by loadData. An empty array returns false.
	 */
	private boolean hasCheckedOutFiles(Account account) {
		for (int cnt=0; cnt<fileEntries_.length; cnt++) {
			FileEntry file = fileEntries_[cnt];
			String userId = file.getSemaphore().getLockOwner();
			if (userId.equalsIgnoreCase(account.getName())) return true;
		}
		return false;
	}

	/**
	 * Errors from starting the job go to reconnect, which reports them. The last task only posts a
	 * waiting message for the account chooser step.
	 */
	private void connect() throws SessionException {
		TaskJob job = new TaskJob(ACTION_CONNECT);
		job.addTask(Task.connect(taskManager_, "Connecting to a Brightwell server."));
		job.addTask(Task.login(taskManager_));
		job.addTask(Task.createMessage("Waiting for you to select an account..."));
		taskManager_.startTasks(job, true);
	}

	/**
	 * Declining the chooser disconnects, which ends the chain. Otherwise the chosen entry is kept
	 * for signOn and the open-account job is started.
	 */
	private void chooseAccount() {
		AccountChooser nav = new AccountChooser(ownerFrame_, taskManager_);
		if (!nav.wasAccepted()) {
			taskManager_.disconnect();
			return;
		}
		accountEntry_ = nav.getSelectedAccount();
		accountPanel_.setAccount(accountEntry_);
		TaskJob job = new TaskJob(ACTION_OPEN_ACCOUNT);
		job.addTask(Task.openAccount(taskManager_, accountEntry_, false, true, "Opening account:  " + accountEntry_.getAccountPath()));
		job.addTask(Task.loadSettings(taskManager_));
		job.addTask(Task.createMessage("Waiting for you to sign on..."));
		try {
			taskManager_.startTasks(job, true);
		} catch (SessionException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Guest sign-on is turned off because only an administrator may use this editor.
	 */
	private void signOn() {
		SignOnDialog signOn = new SignOnDialog(ownerFrame_,
																					 taskManager_,
																					 accountEntry_);
		signOn.disableGuestAccess();
		signOn.setVisible(true);
		if (!signOn.isAccepted()) {
			taskManager_.disconnect();
			return;
		}
		accountUser_ = signOn.getAuthenticatedUser();
		// A non-administrator is disconnected at once. Answering yes restarts the whole chain
		// through reconnect.
		if (!accountUser_.isAdministrator()) {
			showNote("Disconnected.");
			taskManager_.disconnect();
			if (JOptionPane.showConfirmDialog(ownerFrame_, "You must be an Administrator to the account [" + accountEntry_.getName() +
																										"] \nin order to use this editor. \n\nTry again?",
																				this.getTitle(),
																				JOptionPane.YES_NO_OPTION,
																				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				reconnect();
				return;
			}
			return;
		}
		// Adds one fetch task per file the user can see. With 3 files, the messages run "1 of 3"
		// to "3 of 3". An empty list starts a job with no fetch tasks.
		TaskJob job = new TaskJob(ACTION_LOAD_FILES);
		FileEntry[] dir = taskManager_.getDirectoryCache().listFiles(accountUser_, true, true);
		for(int cnt=0; cnt<dir.length; cnt++) {
			job.addTask(Task.fetchFileInfo(taskManager_, dir[cnt], true, "Downloading file information " + (cnt+1) +" of " + dir.length + "."));
		}
		try {
			taskManager_.startTasks(job, true);
		} catch (SessionException se) {
			se.printStackTrace();
		}
	}

	/**
	 * The order matters. Prefs give the site list, the site list gives the primary account, and
	 * the model needs both the files and the site list. updateButtons and showNotice read
	 * account_, so they come last.
	 */
	private void loadData() {
		account_ = taskManager_.getAccountPrefs();
		accountPanel_.setAccount(accountUser_);
		accountList_ = account_.getSiteList();
		accountPrimary_ = accountList_.findPrimary();
		fileEntries_ = taskManager_.getDirectoryCache().getCachedFiles();
		tableModel_ = new PrivilegeTableModel(fileEntries_, accountList_);
		userTable.setModel(tableModel_);
		// Each column's preferred and minimum widths come from the model, because auto-resize is
		// off.
		for (int cnt=0; cnt<tableModel_.getColumnCount(); cnt++) {
			TableColumn column = userTable.getColumnModel().getColumn(cnt);
			column.setPreferredWidth(tableModel_.getColumnWidth(cnt));
			column.setMinWidth(tableModel_.getColumnWidth(cnt));
		}
		showNotice();
		updateButtons();
	}

	private void editUser(Account account) {
		// Passed to the dialogs as permission to change the name. It is false while any file is
		// checked out by this user.
		boolean forwardingState = true;
		if (hasCheckedOutFiles(account)) {
			forwardingState = false;
			JOptionPane.showMessageDialog(ownerFrame_, "Unable to change this users name until the files that they have currently checked out are checked back in.");
		}
		// Administrators are edited in the account-settings dialog. Every other level uses the
		// privileges dialog under the same editor limit as onNewClicked.
		if (account.getLevel() == Account.LEVEL_ADMINISTRATOR) {
			AccountSettingsDialog editor = new AccountSettingsDialog(ownerFrame_, account);
			editor.setNamePermission(forwardingState);
			editor.setVisible(true);
			if (editor.isModified()) {
				setModified(true);
			}
		} else {
			boolean canAddEditor = (accountList_.countByType() < account_.getMaxEditors());
			UserPrivilegesDialog editor = new UserPrivilegesDialog(ownerFrame_,
																			 account,
																			 taskManager_,
																			 forwardingState,
																			 canAddEditor,
																			fileEntries_);
			editor.setVisible(true);
			if (editor.isAccepted()) {
				setModified(true);
			}
		}
	}

	/**
	 * On open, it registers as a listener first, then connects after a one-shot one-second timer,
	 * so the window is shown before any job starts. The timer fires on the event thread. Closing
	 * the window calls closeEditor without the prefs save that Cancel performs.
	 */
	protected void processWindowEvent(final WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_OPENED) {
			taskManager_.addListener(this);
			Timer connectTimer = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					reconnect();
				}
			});
			connectTimer.setRepeats(false);
			connectTimer.start();
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeEditor();
		}
	}


	/**
	 * Only going online changes anything: Save is re-enabled exactly when there are unsaved
	 * changes.
	 */
	private void applyState(final int state) {
		int prev = (TaskManager.STATE_OFFLINE);
		if (state == TaskManager.STATE_ONLINE) {
			saveButton_.setEnabled(modified_);
		}
	}

	private void onTableClicked(MouseEvent e) {
		// A double click with a row selected acts like the Edit button.
		if (e.getClickCount() == 2 && userTable.getSelectedRowCount() > 0) {
			onEditClicked(null);
		}
	}

	private void onSelectionChanged(ListSelectionEvent e) {
		// Ignores intermediate events while a selection drag is in progress.
		if (e.getValueIsAdjusting()) return;
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		editUserButton_.setEnabled(!lsm.isSelectionEmpty() && taskManager_.isState(TaskManager.STATE_ONLINE));
		deleteUserButton_.setEnabled(!lsm.isSelectionEmpty() && taskManager_.isState(TaskManager.STATE_ONLINE));
	}


	private Frame ownerFrame_;

	/**
	 * Action ids that onJobStarted matches to choose the next step.
	 */
	private static long ACTION_CONNECT = 20;
	private static long ACTION_OPEN_ACCOUNT = 21;
	private static long ACTION_LOAD_FILES = 22;
	// shares its id with ACTION_LOAD_FILES, so a finished reload runs loadData() again
	private static long ACTION_RELOAD = 22;
	private static long ACTION_SAVE = 23;

	private TaskManager taskManager_;
	private PrivilegeTableModel tableModel_;

	private boolean modified_ = false;

	/**
	 * Account prefs from the task manager (app.ftp.Account, not the imported
	 * app.settings.Account). They supply the site list and the editor limit, and are null until
	 * loadData.
	 */
	private app.ftp.Account account_;
	private SiteList accountList_;
	/**
	 * Cached file list shared by the table model, hasCheckedOutFiles and the privilege dialogs.
	 */
	private FileEntry[] fileEntries_;
	private Account accountPrimary_;

	/**
	 * The default note text, shown again after saves, edits and button updates.
	 */
	private String instructions_ = "This editor is used to set the access privileges for users logging on to your account." +
																 "\nClick on a user whose access privileges you want to change and click \"Edit User\".";

	private AccountEntry accountEntry_ = null;
	private Account accountUser_ = null;


	private Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

	private JPanel mainPanel_ = new JPanel();

	private JTable userTable = new JTable();
	private JScrollPane tableScroll_ = new JScrollPane();

	private JPanel topPanel_ = new JPanel();

	private WrappedTextArea noteArea_ = new WrappedTextArea();
	private JButton newUserButton_ = new JButton();
	private JButton editUserButton_ = new JButton();
	private JButton deleteUserButton_ = new JButton();
	private JButton saveButton_ = new JButton();
	private BorderLayout topLayout_ = new BorderLayout();

	private AccountPanel accountPanel_ = new AccountPanel();
	private JButton cancelButton_ = new JButton();

	private TypingLabel statusLabel_ = new TypingLabel();
	private AntialiasedCheckBox anonymousCheck_ = new AntialiasedCheckBox();

	private JPanel bottomPanel_ = new JPanel();
	private BorderLayout bottomLayout_ = new BorderLayout();

	private JPanel eastPanel_ = new JPanel();
	private AlignedFlowLayout eastLayout_ = new AlignedFlowLayout();

	private JPanel centerPanel_ = new JPanel();

	private JPanel southPanel_ = new JPanel();
	private BorderLayout mainLayout_ = new BorderLayout();
	private BorderLayout southLayout_ = new BorderLayout();

	private JPanel userButtonPanel_ = new JPanel();
	private JPanel newUserPanel_ = new JPanel();
	private GridLayout newUserLayout_ = new GridLayout();
	private GridLayout userButtonLayout_ = new GridLayout();
	private JPanel optionsPanel_ = new JPanel();
	private AlignedFlowLayout optionsLayout_ = new AlignedFlowLayout();
}
