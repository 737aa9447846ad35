/*
 * Runs a modal, callback-driven session for browsing and transferring one online account's files.
 * Opening the window starts a chain of session jobs: connect and log in, choose an account, sign
 * on, then fetch file information. Each job is tagged with an ACTION_ id, and onJobStarted uses
 * that id to pick the next step. The file list lives in taskList, which both table models read.
 * Save swaps the table to the progress model and then runs each row's transfer job one at a time,
 * tracked by currentRow. Status text reaches the message area through short one-shot Swing timers,
 * and file events go out to registered FileListener objects.
 */
package app.filemanager.ui;

import app.license.FileUtil;
import app.license.SaveButtonState;
import app.license.UiUtils;
import app.access.ui.AccountSettingsDialog;
import app.filemanager.AccountChooser;
import app.filemanager.FileInfoDialog;
import app.filemanager.FileOperation;
import app.filemanager.OnlineFileTableModel;
import app.filemanager.TaskList;
import app.filemanager.TaskTableModel;
import app.ftp.AuthorizationObserver;
import app.ftp.FileEntry;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.signon.SignOnDialog;
import app.settings.Account;
import app.settings.AccountEntry;
import app.settings.AccountPanel;
import app.settings.AppSettings;
import app.settings.FtpSettings;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OnlineFileManagerDialog extends JDialog implements AuthorizationObserver 
{
	/**
	 * The ids below tag each TaskJob so the TransferEvent callbacks can tell, through isSessionId,
	 * which step of the sequence an event belongs to.
	 */
	private final static long ACTION_NONE = 1;
	private static long ACTION_CONNECT = 10;
	private static long ACTION_OPEN_ACCOUNT = 11;
	private static long ACTION_LOAD_FILE_INFO = 12;
	private static int ACTION_LOG_OFF = 13;
	private static long ACTION_RECONNECT = 14;
	private static long ACTION_TRANSFER = 3;

	/**
	 * Holds FileListener instances. Guarded by this object's monitor in fireEvent, addListener
	 * and removeListener.
	 */
	private Vector listeners = new Vector();
	private Frame parentFrame;
	private Account selectedAccount = null;
	private AccountEntry currentAccount = null;
	private TaskManager session;	
	private TaskList taskList = new TaskList();
	private FtpSettings accountConfig;	
	/**
	 * Index of the row whose transfer job is running, and the row whose progress cell
	 * showMessageInternal updates; -1 means no save run is in progress.
	 */
	private int currentRow = -1;
	private SaveButtonState saveButton = new SaveButtonState();
	/**
	 * Both table models read the same taskList, so rows loaded by loadFileList appear in either
	 * view.
	 */
	private OnlineFileTableModel onlineTableModel = new OnlineFileTableModel(ACTION_TRANSFER, taskList, saveButton);
	private JTable fileTable = new JTable();
	private TaskTableModel progressTableModel = new TaskTableModel(fileTable, taskList);

	private JPanel contentPanel = new JPanel();	
	private AccountPanel accountPanel = new AccountPanel();
	private JPanel messagePanel = new JPanel();
	private JScrollPane tableScrollPane = new JScrollPane();
	private BorderLayout messageLayout = new BorderLayout();
	private WrappedTextArea messageArea = new WrappedTextArea();
	private JButton cancelButton = new JButton();	
	private JButton showInfoButton = new JButton();	
	private WrappedTextArea statusArea = new WrappedTextArea();	
	private JPanel bottomPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel();
	private AlignedFlowLayout buttonLayout = new AlignedFlowLayout();	
	private JPanel tablePanel = new JPanel();
	private BorderLayout tableLayout = new BorderLayout();
	private BorderLayout contentLayout = new BorderLayout();	
	private Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private Border bevelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(0, 0, 0, 0));
	private Border paddingBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
	private JPanel statusPanel = new JPanel();
	private JButton logOnButton = new JButton();
	private JPanel logOnPanel = new JPanel();	
	private BorderLayout statusLayout = new BorderLayout();		
	private JPanel logOnWrapPanel = new JPanel();

	/**
	 * Any exception from buildUi or from sizing is printed, and the dialog is still constructed.
	 */
	public OnlineFileManagerDialog(Frame frame, String title, boolean modal) 
	{
		super(frame, title, modal);
		try 
		{
			buildUi();
			setSize(frame.getSize());
			setLocation(frame.getLocation());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public OnlineFileManagerDialog()
	{
		this(null, "", false);
	}

	/**
	 * The session must be non-null because its param file is read at once; the window event mask
	 * is enabled here so processWindowEvent receives WINDOW_OPENED and WINDOW_CLOSING.
	 */
	public OnlineFileManagerDialog(Frame parent, TaskManager session) 
	{
		this(parent, "Nimbrel Online File Manager", true);
		this.parentFrame = parent;
		this.session = session;
		accountConfig = session.getParamFile();
		saveButton.setArmed(true);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		accountPanel.init(parentFrame, session);	
		fileTable.setDefaultRenderer(java.lang.String.class, new TextCellRenderer());	
		fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{public void valueChanged(ListSelectionEvent ace){onSelectionChanged(ace);}});
	}

	/**
	 * Places the message strip on top, the file table in the centre, and the account panel, the
	 * status and Log On area, and the buttons along the bottom; Save and Show File Information
	 * start disabled.
	 */
	private void buildUi() throws Exception 
	{
		contentPanel.setLayout(contentLayout);	
		messagePanel.setLayout(messageLayout);
		saveButton.setEnabled(false);
		saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		saveButton.setFocusPainted(false);
		saveButton.setText("Save Changes");
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{public void actionPerformed(ActionEvent ae){onSaveChanges(ae);}});	
		messageArea.setFont(new Font("Dialog", Font.BOLD, 12));
		messageArea.setForeground(Color.red);
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		messageArea.setMargin(new Insets(5, 5, 5, 5));
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{public void actionPerformed(ActionEvent ae){onCancel(ae);}});	
		fileTable.setRowHeight(21);
		fileTable.addMouseListener(new TableMouseAdapter(this));
		showInfoButton.setEnabled(false);
		showInfoButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		showInfoButton.setFocusPainted(false);
		showInfoButton.setText("Show File Information");
		showInfoButton.addActionListener(new java.awt.event.ActionListener()
		{public void actionPerformed(ActionEvent ae){onShowInfo(ae);}});	
		statusArea.setFont(new Font("Dialog", Font.PLAIN, 10));
		statusArea.setForeground(Color.red);
		statusArea.setOpaque(false);
		statusArea.setPreferredSize(new Dimension(10, 20));
		statusArea.setEditable(false);
		statusArea.setMargin(new Insets(10, 10, 10, 10));
		statusArea.setLineWrap(true);
		statusArea.setWrapStyleWord(true);
		bottomPanel.setLayout(bottomLayout);	
		buttonPanel.setLayout(buttonLayout);
		tablePanel.setLayout(tableLayout);		
		messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		messagePanel.setPreferredSize(new Dimension(10, 48));
		bottomPanel.setBackground(Color.lightGray);
		bottomPanel.setBorder(paddingBorder);
		bottomPanel.setPreferredSize(new Dimension(10, 105));
		tableScrollPane.setBorder(null);
		tablePanel.setBorder(bevelBorder);
		buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		contentPanel.setBackground(Color.lightGray);
		contentPanel.setBorder(emptyBorder);
		buttonLayout.setAlignment(FlowLayout.CENTER);
 		buttonLayout.setVgap(3);
		statusPanel.setOpaque(false);
		statusPanel.setLayout(statusLayout);	
		logOnButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		logOnButton.setText("Log On");
		logOnButton.addActionListener(new java.awt.event.ActionListener()
		{public void actionPerformed(ActionEvent ae){onLogOn(ae);}});
		logOnPanel.setOpaque(false);
		logOnWrapPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		logOnWrapPanel.setPreferredSize(new Dimension(200, 37));
		accountPanel.setPreferredSize(new Dimension(320, 230));
		messagePanel.add(messageArea, "Center");
		fileTable.getTableHeader().setFont(new java.awt.Font("Dialog", 0, 10));
		fileTable.setFont(new java.awt.Font("Dialog", 0, 10));
		fileTable.setColumnSelectionAllowed(false);
		fileTable.setCellSelectionEnabled(true);
		fileTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);		
		buttonPanel.add(showInfoButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		bottomPanel.add(accountPanel, "West");
		bottomPanel.add(buttonPanel, "East");
		contentPanel.add(messagePanel, "North");
		contentPanel.add(bottomPanel, "South");
		contentPanel.add(tablePanel, "Center");
		getContentPane().add(contentPanel, "Center");
		tablePanel.add(tableScrollPane, "Center");
		tableScrollPane.getViewport().add(fileTable);
		bottomPanel.add(statusPanel, "Center");
		logOnPanel.add(logOnWrapPanel);
		logOnWrapPanel.add(logOnButton);
		statusPanel.add(logOnPanel, "South");
		statusPanel.add(statusArea, "Center");
	}

	/**
	 * Fires once, 500 ms after Save; if the online model reports edits, the settings are saved
	 * first and ACTION_RECONNECT then starts row 0, otherwise row 0 starts at once.
	 */
	Timer refreshTimer = new Timer(500, new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			if (onlineTableModel.isChanged()){reconnect();}			
			else processRow(0);
		}
	});

	/**
	 * One-shot timer started when a transfer job's start callback arrives; after 500 ms it marks
	 * currentRow "Completed" and moves on to the next row.
	 */
	Timer completionTimer = new Timer(500, new ActionListener()
	{public void actionPerformed(ActionEvent ae)
	{
		progressTableModel.setProgress(currentRow, "Completed");
		processRow(currentRow + 1);
	}});

	/**
	 * Transfer messages get the "One moment..." prefix, which showMessageInternal strips again
	 * before writing the progress cell.
	 */
	public void onEvent(TransferEvent te) 
	{
		if (te.isSessionId(ACTION_TRANSFER))
		{
			showMessageInternal("One moment...\n" + te.getMessage());
		}
		else
		{
			showMessageInternal(te.getMessage());
		}
	}

	/**
	 * Only download tasks of the transfer job are copied into the download folder; other task
	 * types and job ids are ignored.
	 */
	public void onTaskStarted(TransferEvent te) 
	{		
		if (te.isSessionId(ACTION_TRANSFER) && te.getTask().isType(Task.TYPE_DOWNLOAD))
		{
			downloadFile(te);
		}
	}

	public void onInstallationStatus(TransferEvent te) {}

	/**
	 * Routes on the job id: connect leads to account choice, open-account leads to sign-on,
	 * file-info leads to building the table, transfer schedules the row's completion, log-off
	 * stores credentials, and reconnect starts processing at row 0.
	 */
	public void onJobStarted(TransferEvent te) 
	{
		if (te.isSessionId(ACTION_CONNECT))
		{
			openAccount();
		}
		else if (te.isSessionId(ACTION_OPEN_ACCOUNT))
		{
			selectFilesToDownload();
		}
		else if (te.isSessionId(ACTION_LOAD_FILE_INFO))
		{
			onLoggedOn();
		}
		else if (te.isSessionId(ACTION_TRANSFER))
		{
			completionTimer.setRepeats(false);
			completionTimer.start();
		}
		else if (te.isSessionId(ACTION_LOG_OFF))
		{
			logOff();
		}
		else if (te.isSessionId(ACTION_RECONNECT))
		{
			processRow(0);
		}		
	}

	/**
	 * A finished transfer marks its row "Failed" and continues with the next row; a finished
	 * log-off job disconnects; any other id shows the event's error text.
	 */
	public void onJobFinished(TransferEvent te)
	{
		if (te.isSessionId(ACTION_TRANSFER))
		{
			progressTableModel.setProgress(currentRow, "Failed");
			processRow(currentRow + 1);
		}
		else if (te.isSessionId(ACTION_LOG_OFF))
		{
			session.disconnect();
		}
		else
		{
			showStatus(te.getErrorMessage());
			// When the error text names that settings file, an extra dialog explains it as a
			// missing write permission on the application folder.
			if (te.getErrorMessage().indexOf("[prefs.txt]") != -1)
			{
				JOptionPane.showMessageDialog(parentFrame, te.getErrorMessage() + "\n\n" + "This error is often caused by the computer's Administrator (or Technician) \n" + "not granting permission to allow files to be written to the \n" + "program's application folder.", "Doesn't Have Permission to Write", JOptionPane.INFORMATION_MESSAGE);
			}			
		}
	}

	/**
	 * Shows per-task progress, for example "One moment...\nreport (40%)", during a transfer.
	 */
	public void onTaskFinished(TransferEvent te)
	{
		if (te.isSessionId(ACTION_TRANSFER))
		{
			showMessageInternal("One moment...\n" + te.getTask().getDescription() + "   (" + te.getProgress() + "%)");
		}
	}

	public void onConnectionStatus(TransferEvent te)
	{
		onStateChanged(te.getState());
	}

	public void onJobAborted(TransferEvent te) {} 
	public void onFileTransferProgress(TransferEvent te) {}
	public void onOperatorMessage(TransferEvent te) {}

	/**
	 * Posts the text through a one-shot 2 ms Swing timer, so the message area is written on the
	 * event dispatch thread whatever thread calls this.
	 */
	private void showStatus(String message)
	{
		new PendingMessage(message);
	}

	private void showMessageInternal(String message)
	{
		showStatus(message);
		if (currentRow != -1)
		{
			// The progress column shows the message without the "One moment..." prefix
			if (message.startsWith("One moment...\n"))
			{
				// The prefix "One moment...\n" is 13 characters plus the newline, so cutting at 14
				// leaves only the event text.
				message = message.substring(14, message.length());
			}
			progressTableModel.setProgress(currentRow, message);
		}
	}	

	/**
	 * Each uploadableFileMap entry must have the form "name:paths" with at least one colon; the
	 * text before the first colon is used as the extension to match.
	 */
	private void markChangedFilesFromAccount()
	{
		for (int i = 0; i < accountConfig.uploadableFileMap.length; i++)
		{
			String value = accountConfig.uploadableFileMap[i];
			int idx = value.indexOf(":");
			String accountName = value.substring(0, idx);

			// The headquarters path is prepended to the whole path string before it is split, and
			// the results are looked up in taskList.
			String[] paths = FileUtil.split(session.getHeadquarters() + value.substring(idx + 1));
			for (int j = 0; j < paths.length; j++)
			{
				if (FileUtil.hasExtension(paths[j], accountName))
				{
					FileOperation op = taskList.findTask(paths[j]);
					if (op == null)
					{
						app.settings.FileEntry entry = app.settings.FileEntry.fromSession(session, paths[j]);
						op = new FileOperation(ACTION_TRANSFER, entry, session);
						// Files with no row yet get a new transfer row, so matching files appear
						// in the table even when the directory listing did not return them.
						op.finished = true;						
						taskList.add(op);
					}
					else
					{
						op.finished = true;						
					}
				}
			}
		}
	}

	/**
	 * Unlike markChangedFilesFromAccount, this uses the paths without the headquarters prefix and
	 * only flags rows that already exist.
	 */
	private void markFilesFromAccount()
	{
		for (int i = 0; i < accountConfig.uploadableFileMap.length; i++)
		{
			String value = accountConfig.uploadableFileMap[i];
			int idx = value.indexOf(":");
			String accountName = value.substring(0, idx);
			String[] paths = FileUtil.split(value.substring(idx + 1));
			for (int j = 0; j < paths.length; j++)
			{
				if (FileUtil.hasExtension(paths[j], accountName))
				{
					FileOperation op = taskList.findTask(paths[j]);
					if (op != null)
					{
						op.finished = true;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds taskList from the directory cache, one transfer row per entry, then flags rows from
	 * the account map based on the user's mode.
	 */
	private void loadFileList()
	{
		FileEntry[] entries = session.getDirectoryCache().listFiles(selectedAccount, true, true);
		taskList.removeAllElements();
		for (int i = 0; i < entries.length; i++)
		{			
			taskList.add(new FileOperation(ACTION_TRANSFER, entries[i].getSemaphore(), session));
		}
		// Admin and owner users get the extra rows only when showOfflineFiles is set; guests
		// always get flags on existing rows; other cases add nothing.
		if (accountConfig.showOfflineFiles && (selectedAccount.getMode() == Account.MODE_ADMIN | selectedAccount.getMode() == Account.MODE_OWNER))
		{
			markChangedFilesFromAccount();
		}
		else
		{
			if (selectedAccount.getMode() == Account.MODE_GUEST)
			{
				markFilesFromAccount();
			}
		}
	}
	
	/**
	 * Binds the online model to the table for the signed-on user and the chosen account name;
	 * column selection is turned off again after binding.
	 */
	private void refreshOnlineTable()
	{
		onlineTableModel.bind(parentFrame, fileTable, session, selectedAccount, currentAccount.getName());		
		fileTable.setColumnSelectionAllowed(false);
	}

	/**
	 * The retention notice is written only for non-guest users with a positive day count, and is
	 * otherwise left as it was; the message then depends on whether any rows exist and on guest
	 * mode.
	 */
	private void updateStatusText() 
	{
		if (selectedAccount.getMode() != Account.MODE_GUEST)
		{
			int days = session.getAccountPrefs().getRetentionDays();
			if (days > 0)
			{
				statusArea.setText("Files in this account that have not been modified for over " + days + " days may get deleted. ");
			}
		}
		String accountName = currentAccount.getName();
		if (taskList.size() == 0)
		{
			showStatus("There are currently no files online for your access.");
		}
		else
		{
			if (selectedAccount.getMode() == Account.MODE_GUEST)
			{
				showStatus("To get a file from [" + accountName + "], click the check box in the column 'GET THIS FILE'.");
			}
			else
			{
				showStatus("To access online files in account [" + accountName + "], make a change in the TO DO column.");
			}
		}				
	}	

	/**
	 * Runs only for accounts flagged as needing log-on; if the user changes the settings, the flag
	 * is cleared and an ACTION_LOG_OFF job saves them.
	 */
	private void showAccountSettings()
	{
		if (selectedAccount.isLogOnRequired())
		{
			AccountSettingsDialog dialog = new AccountSettingsDialog(parentFrame, selectedAccount);
			dialog.setVisible(true);
			if (dialog.isModified())
			{
				// The flag is cleared on the site-list entry that matches the selected account,
				// which is the entry the save task writes.
				session.getAccountPrefs().getSiteList().findMatch(selectedAccount).setLogOnRequired(false);
				saveButton.setEnabled(false);
				TaskJob job = new TaskJob(ACTION_LOG_OFF);
				job.addTask(Task.save(session));
				try
				{
					session.startTasks(job, true);
				}
				catch (SessionException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called when the ACTION_LOG_OFF job starts; it stores the signed-on user's name and password
	 * in the app settings and flushes them, then enables Save only if the table has work.
	 */
	private void logOff()
	{
		AppSettings inet = session.getSession();
		inet.setFtpUser(selectedAccount.getName());
		inet.setFtpPassword(selectedAccount.getPassword());
		inet.flush();
		saveButton.setEnabled(onlineTableModel.hasWork());		
	}

	/**
	 * Copies the transfer's local file into the folder derived from accountConfig, then tells
	 * listeners about the new file.
	 */
	private void downloadFile(TransferEvent te)
	{
		Task task = te.getTask();
		if (!task.isDownload())
		{
			return;
		}
		String sourceFile = task.getLocalFile();		
		// For example, a source "/tmp/x/report.doc" with a derived folder "D" gives the target "D"
		// + separator + "report.doc".
		String destination = accountConfig.getDownloadedFile(session.getHeadquarters(), sourceFile) + File.separator;
		String fileName = new File(sourceFile).getName(); 
		String targetFile = destination + fileName;

		// The folder is created first so the copy has a destination directory.
		new File(destination).mkdirs();
		System.out.println("Copying download " + sourceFile + " to: " + targetFile);
		FileUtil.copyFile(sourceFile, targetFile);
		fireEvent(FileEvent.create(this, targetFile));
	}

	/**
	 * Clears the table, the edit flag and the row index before connecting again, so a new log-on
	 * starts from an empty list.
	 */
	private void resetSession()
	{
		taskList.removeAllElements();
		onlineTableModel.fireTableDataChanged();
		onlineTableModel.clearChanged();
		progressTableModel.fireTableDataChanged();
		saveButton.setEnabled(false);
		currentRow = -1;
		accountPanel.setState(session.getState());
		try
		{
			startConnect();
		}
		catch (SessionException e)
		{
			// A busy session means a job is still running; the user is asked to try again instead
			// of queuing a second connect.
			if (e.hasErrorCode(SessionException.ERROR_BUSY))
			{
				JOptionPane.showMessageDialog(parentFrame, "Currently performing online operations.  Wait a few minutes and click \"Log On\".", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Saves the settings before the transfers; the ACTION_RECONNECT start callback then calls
	 * processRow(0).
	 */
	private void reconnect()
	{
		TaskJob job = new TaskJob(ACTION_RECONNECT);		
		job.addTask(Task.save(session));
		try
		{
			session.startTasks(job, true);
		}
		catch (SessionException e)
		{
			e.printStackTrace();
		}
	}	

	/**
	 * Starts the transfer job of the given row; the next row begins from a callback, or at once by
	 * recursion when the row has no job or the job fails to start.
	 */
	private void processRow(int row)
	{
		// Past the last row, for example row 3 of 3 rows, the run ends: currentRow goes back to -1
		// and Cancel becomes Done.
		if (row >= taskList.size())
		{
			currentRow = -1;
			showMessageInternal("Finished.  The results for each change are found in the progress column.  \n" + "To continue, click \"Done\" or \"Log On\".");
			cancelButton.setText("Done");
			return;
		}
		currentRow = row;		
		try
		{
			TaskJob job = (taskList.getTask(currentRow)).transfer;
			if (job != null)
			{
				session.startTasks(job, true);
			}
			else
			{
				// Rows without a transfer job are skipped straight away, so a run of such rows
				// recurses once per row.
				processRow(currentRow + 1);
			}
		}
		catch (SessionException e)
		{
			e.printStackTrace();
			progressTableModel.setProgress(currentRow, "Failed");
			processRow(currentRow + 1);
		}
	}	

	/**
	 * Also removes this dialog as a session listener; it is added again on the next WINDOW_OPENED.
	 */
	private void disconnect()
	{
		session.disconnect();
		accountPanel.clear();
		session.removeListener(this);
    	saveButton.setEnabled(false);
	}

	/**
	 * The trailing message task shows the waiting text while the account chooser is open.
	 */
	private void startConnect() throws SessionException 
	{		
		TaskJob job = new TaskJob(ACTION_CONNECT);			
		job.addTask(Task.connect(session, "Connecting to a Nimbrel server..."));
		job.addTask(Task.login(session));
		job.addTask(Task.createMessage("Waiting for you to select an account..."));
		session.startTasks(job, true);
	}

	/**
	 * If the chooser is dismissed, the session disconnects and the chain stops; otherwise the
	 * account is opened and its settings loaded under ACTION_OPEN_ACCOUNT.
	 */
	private void openAccount()
	{				
		AccountChooser chooser = new AccountChooser(parentFrame, session);
		if (!chooser.wasAccepted())
		{
			session.disconnect();
			return;
		}
		currentAccount = chooser.getSelectedAccount();
		accountPanel.setAccount(currentAccount);
		TaskJob tasks = new TaskJob(ACTION_OPEN_ACCOUNT);
		tasks.addTask(Task.openAccount(session, currentAccount, false, true, "Opening account:  " + currentAccount.getAccountPath()));
		tasks.addTask(Task.loadSettings(session));
		tasks.addTask(Task.createMessage("Waiting for you to sign on..."));
		try
		{
			session.startTasks(tasks, true);
		}
		catch (SessionException e)
		{
			e.printStackTrace();
		}
	}		

	/**
	 * Sign-on failure or cancel disconnects; otherwise one file-info task is queued per cached
	 * entry, numbered "i of n", for example "2 of 5".
	 */
	private void selectFilesToDownload()
	{		
		SignOnDialog dialog = new SignOnDialog(parentFrame, session, currentAccount);
		dialog.setVisible(true);
		if (!dialog.isAccepted())
		{
			session.disconnect();
			return;
		}
		selectedAccount = dialog.getAuthenticatedUser();
		accountPanel.setAccount(selectedAccount);
		TaskJob job = new TaskJob(ACTION_LOAD_FILE_INFO);
		FileEntry[] entries = session.getDirectoryCache().listFiles(selectedAccount, true, true);
		for (int i = 0; i < entries.length; i++)
		{			
			job.addTask(Task.fetchFileInfo(session, entries[i], true, "Downloading file information " + (i + 1) + " of " + entries.length + "."));
		}		
		try
		{
			session.startTasks(job, true);
		}
		catch (SessionException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Final step of the log-on chain: fills the table, may prompt for account settings, sets the
	 * status text and notifies listeners with an ADDED event.
	 */
	private void onLoggedOn()
	{
		loadFileList();
		refreshOnlineTable();
		showAccountSettings();
		updateStatusText();
		logOnButton.setText(" Log On to another account ");
		fireEvent(new FileEvent(this, FileEvent.ADDED));
		UiUtils.bindDialogButtons(getRootPane(), saveButton, cancelButton);
	}

	/**
	 * On open, the dialog registers for session events, and a one-shot one-second timer starts
	 * resetSession after the open event has been handled; closing disconnects.
	 */
	protected void processWindowEvent(WindowEvent e) 
	{
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_OPENED)
		{
			session.addListener(this);			
			Timer timer = new Timer(1000, new ActionListener()
			{public void actionPerformed(ActionEvent ae){resetSession();}});
			timer.setRepeats(false);
			timer.start();
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			disconnect();
		}
	}

	/**
	 * The three state checks are independent; states other than offline, connecting and online
	 * change nothing here.
	 */
	private void onStateChanged(int state)
	{
		if (state == TaskManager.STATE_OFFLINE)
		{
			showStatus("Disconnected.");
		}
		if (state == TaskManager.STATE_CONNECTING)
		{
			showStatus("Connecting...");
			cancelButton.setText("Cancel");
			saveButton.setEnabled(false);
		}
		if (state == TaskManager.STATE_ONLINE)
		{			
			cancelButton.setText("Cancel");
			saveButton.setEnabled(onlineTableModel.hasWork());
		}
	}	

	/**
	 * Skips intermediate adjusting events; Show File Information is enabled only while a row is
	 * selected.
	 */
	private void onSelectionChanged(ListSelectionEvent lse)
	{
		if (lse.getValueIsAdjusting())
		{
			return;
		}
		ListSelectionModel model = (ListSelectionModel)lse.getSource();
		showInfoButton.setEnabled(!model.isSelectionEmpty());
	}

	/**
	 * A double click acts as a press of Show File Information, so it follows the same selected-row
	 * check.
	 */
	final void onTableMouseClick(MouseEvent me)
	{
		if (me.getClickCount() == 2)
		{
			showInfoButton.doClick();
		}
	}

	/**
	 * Swaps the table to the progress model and renderer and sets each column's width from that
	 * model before the run starts.
	 */
	private void onSaveChanges(ActionEvent ae) 
	{
		fileTable.setModel(progressTableModel);
		fileTable.setDefaultRenderer(java.lang.String.class, new StatusCellRenderer());		
		for (int i = 0; i < progressTableModel.getColumnCount(); i++)
		{
			TableColumn col = fileTable.getColumnModel().getColumn(i);
			col.setPreferredWidth(progressTableModel.getColumnWidth(i));
			col.setMinWidth(progressTableModel.getColumnWidth(i));
		}
		saveButton.setEnabled(false);
		showStatus("Please wait.  Performing tasks...   (See the Progress column for details)");
		// The refresh timer starts the run after 500 ms rather than inside this button handler.
		refreshTimer.setRepeats(false);
		refreshTimer.start();
	}	

	/**
	 * Disconnects before hiding, so the session listener is removed when the dialog closes.
	 */
	private void onCancel(ActionEvent ae)
	{
		disconnect();
		setVisible(false);
	}	

	private void onShowInfo(ActionEvent ae) 
	{
        int selectedRow = fileTable.getSelectedRow();
        if (selectedRow != -1)
		{
			// The view row index is used directly as the taskList index.
			new FileInfoDialog(parentFrame, (taskList.getTask(selectedRow)).model, accountConfig).setVisible(true);
        }
	}	

	/**
	 * If there are unsaved edits and the user answers Yes, Save runs instead of a new log-on;
	 * answering No, or having no edits, resets the session at once.
	 */
	private void onLogOn(ActionEvent ae) 
	{
    	if (saveButton.isEnabled() && JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes to this account first.", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    	{
			saveButton.doClick();
			return;
    	}
    	resetSession();
	}	

	/**
	 * Holds the same lock as addListener and removeListener while iterating; types other than
	 * ADDED and REMOVED reach no listener.
	 */
	private synchronized void fireEvent(FileEvent fe)
	{
		int eventType = fe.getType();
		for(int i = 0; i < listeners.size(); i++)
		{
			if (eventType == FileEvent.ADDED)((FileListener)listeners.elementAt(i)).fileAdded(fe);
			if (eventType == FileEvent.REMOVED)((FileListener)listeners.elementAt(i)).fileRemoved(fe);
		}
	}

	public void showMessage(String text)
	{
		showMessageInternal(text);
	}

	public String getMessageText()
	{
		return messageArea.getText();	
	}

	/**
	 * Works with whichever model the table currently shows, online or progress.
	 */
	public void refreshTable()
	{
		((javax.swing.table.AbstractTableModel)fileTable.getModel()).fireTableDataChanged();
	}

	public void setTableVisible(boolean visible)
	{
		fileTable.setVisible(visible);
	}

	public synchronized void addListener(FileListener fl)
	{
		listeners.addElement(fl);
	}

	public synchronized void removeListener(FileListener fl)
	{
		 if (fl != null)
		{
			listeners.removeElement(fl);
		}
	}

	/**
	 * Writes the pending message into the message area when its timer fires.
	 */
	private class MessageUpdateListener implements ActionListener
	{
		PendingMessage pending;

		public MessageUpdateListener(PendingMessage pending)
		{
			this.pending = pending;
		}

		public void actionPerformed(ActionEvent ae)
		{
			messageArea.setText(pending.message);
		}
	}

	/**
	 * A one-shot message update; later calls each get their own timer, so the message area ends up
	 * showing the last one that fires.
	 */
	private class PendingMessage
	{
		String message;
		javax.swing.Timer timer;

		public PendingMessage(String message)
		{
			timer = new javax.swing.Timer(2, new MessageUpdateListener(this));
			// The message is stored before the timer starts, so the listener always reads it.
			this.message = message;
			timer.setRepeats(false);
			timer.start();
		}
	}		

	/**
	 * Renderer used while browsing: selected rows are light gray and others white.
	 */
	private static class TextCellRenderer extends TypingLabel implements javax.swing.table.TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			String itemText = (String)value;
			setOpaque(true);
			if (isSelected)	
			{
				setBackground(Color.lightGray);
			}
			else	
			{
				setBackground(Color.white);
			}
			// Columns 2 and 3 are centred; other columns are left-aligned with one leading space
			// as padding.
			if (column == 2	| column == 3)
			{
				setText(itemText);
				setHorizontalAlignment(CENTER);
			}
			else
			{ 
				setText(" " + itemText);
				setHorizontalAlignment(LEFT);
			}
			return this;
		}
	}

	/**
	 * Renderer used during a save run; only column 2, the status column, is coloured.
	 */
	private static class StatusCellRenderer extends TypingLabel implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			setOpaque(true);
			String itemText = (String)value;
			if (column == 2)
			{
				// "Failed" gives red and "Completed" gives green, case-insensitively; any other
				// text, such as a running task message, gives yellow.
				if (itemText.equalsIgnoreCase("Failed"))
				{
					setBackground(Color.red);
				}
				else if (itemText.equalsIgnoreCase("Completed"))
				{
					setBackground(Color.green);
				}
				else
				{
					setBackground(Color.yellow);
				}
			}
			else
			{				
				setBackground(Color.white);			
			}
			if (column == 2	| column == 3)
			{
				setText(itemText);
				setHorizontalAlignment(CENTER);
			}
			else
			{ 
				setText(" " + itemText);
				setHorizontalAlignment(LEFT);
			}
			return this;
		}
	}		
}
