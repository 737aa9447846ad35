/*
 * Shows a modal two-card dialog for printing setup instructions, after making sure account
 * settings are loaded on the session's engine. On open it registers itself as the engine's
 * observer, then either shows the print panel at once or runs a connect, login, open-account and
 * load-settings job whose final message task triggers the print panel setup. Events are matched to
 * this dialog by a session id taken from its hash code. The two panels report button presses as
 * "UserInput" property changes, which switch between the "panel1" and "panel4" cards. Closing
 * removes the observer and disconnects the engine.
 */
package py3d.leaderboard;

import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.settings.AccountEntry;
import app.layout.DrillDocument;
import app.license.UiUtils;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import py3d.help.HelpSheetPanel;
import py3d.help.PrintHelpPanel;
import py3d.setup.ProgramStarter;

public class HelpPrinterDialog extends JDialog implements AuthorizationObserver
{
	/**
	 * Session id given to the job; events carrying a different id are ignored where it is checked.
	 */
	private int listenerId = hashCode();
	private Frame owner;
	private DrillDocument request;
	private ProgramStarter session;
	private TaskManager connection;
	/**
	 * Id of the final job task; stays -1 until a job is queued, so no event can match before that.
	 */
	private long requestId = -1L;
	private AccountEntry account;

	private HelpSheetPanel setupPanel = new HelpSheetPanel();
	private PrintHelpPanel printPanel = new PrintHelpPanel();

	private JPanel cardPanel = new JPanel();
	private CardLayout cardLayout = new CardLayout();

	public HelpPrinterDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);

		this.owner = owner;

		try
		{
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			buildLayout();
			pack();
			// Overrides the packed size with a fixed 600 by 360.
			setSize(new Dimension(600, 360));
			UiUtils.centerDialogOnFrame(this.owner, this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public HelpPrinterDialog()
	{
		// Uses a fresh Frame as owner and leaves the session and engine unset.
		this(new Frame(), "PerformerToolsHelpPrinter", false);
	}
	
	public HelpPrinterDialog(Frame frame, ProgramStarter session, DrillDocument request)
	{
		this(frame, "Print Performer's Setup Instructions", true);
		this.request = request;
		this.session = session;
		this.connection = session.getEngine();

		// The account used for the print panel is the authorization's home account, named "home".
		this.account = new AccountEntry(session.getAuthorization().getHomeAccount(),	"home");

		// Starts on the setup card; the print card is shown only after btnContinue.
		cardLayout.show(cardPanel, "panel1");
	}

	private void buildLayout() throws Exception
	{
		cardPanel.setLayout(cardLayout);

		this.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent event)
			{
				onWindowOpened(event);
			}

			public void windowClosing(WindowEvent event)
			{
				onWindowClosing(event);
			}
		});

		// panel 1

		setupPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				onSetupInput(event);
			}
		});

		// panel 2

		printPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener()
		{
			public void propertyChange(java.beans.PropertyChangeEvent event)
			{
				onPrintInput(event);
			}
		});

		getContentPane().add(cardPanel);
		cardPanel.add(setupPanel, "panel1");
		// Card names must match the strings passed to cardLayout.show in the handlers.
		cardPanel.add(printPanel, "panel4");
	}

	private void setStatus(String s)
	{
		setupPanel.setStatus(s);
	}

	/////////////////////////////////////////////////////////////////////////
	// AuthorizationObserver
	/////////////////////////////////////////////////////////////////////////

	public void onConnectionStatus(TransferEvent event)
	{
	}

	public void onJobStarted(TransferEvent event)
	{
		// ignore messages intended for other session ids

		if (event.isSessionId(listenerId))
		{
			setStatus(null);
		}
	}

	public void onJobFinished(TransferEvent event)
	{
		setStatus(event.getErrorMessage());
	}

	public void onEvent(TransferEvent event)
	{
		// Every event updates the status line; only the event for this dialog's final task sets up
		// the print panel.
		setStatus("One moment.   " + event.getMessage());

		// show the print panel when the update task is finished

		if (event.isSessionId(listenerId) && event.isTaskId(requestId))
		{
			showPrintPanel();
		}
	}

	public void onTaskStarted(TransferEvent event)
	{
	}

	public void onTaskFinished(TransferEvent event)
	{
	}

	public void onJobAborted(TransferEvent event)
	{
	}

	public void onFileTransferProgress(TransferEvent event)
	{
	}

	public void onInstallationStatus(TransferEvent event)
	{
	}

	public void onOperatorMessage(TransferEvent event)
	{
	}

	/////////////////////////////////////////////////////////////////////////

	private void showPrintPanel()
	{
		setStatus(null);

		// Loads the session into the setup panel and prepares the print panel; it does not switch
		// cards.
		setupPanel.loadSession(session);
		printPanel.initialize(owner, session, request, account);
	}

	/** Shows the print panel at once if account prefs are loaded, else connects and updates the account first. */
	private void connectAndUpdate()
	{
		if (connection.getAccountPrefs() != null)
		{
			showPrintPanel();
			return;
		}

		try
		{
			// Tasks run in the order added, so the final message task completes only after
			// connect, login, account open and settings load.
			TaskJob job = new TaskJob(listenerId, connection);

			// connection/logon/open/sync/update

			job.addTask(Task.connect(connection, "Connecting to a Pyware server...", false));
			job.addTask(Task.login(connection));
			job.addTask(Task.openAccount(connection, account, false, false,
					"Opening account: " + account.getName()));
			job.addTask(Task.loadSettings(connection));

			// show the print panel at the completion of this task

			requestId = job.addTask(Task.createMessage("Updating your account settings..."));

			job.runJob();
		}
		catch (SessionException ex)
		{
			// A SessionException means the job could not run; the user is told to retry and the
			// dialog cleans up and hides.
			JOptionPane.showMessageDialog(owner, "Currently busy.... Try again in a few minutes.");
			onWindowClosing(null);
			setVisible(false);
		}
	}

	// window closing removes the listener and disconnects

	final void onWindowOpened(WindowEvent event)
	{
		// Adding the observer before connectAndUpdate ensures the job's events reach this dialog.
		connection.addListener(this);
		connectAndUpdate();
	}

	final void onWindowClosing(WindowEvent event)
	{
		// Shared by the close box, btnExit and the busy path, so each way out detaches and
		// disconnects.
		connection.removeListener(this);
		connection.disconnect();
	}

	// --------------------------------------------------
	//               navigation
	// --------------------------------------------------

	private void onSetupInput(java.beans.PropertyChangeEvent event)
	{
		// main setup panel, next and exit buttons

		if (event.getPropertyName().equalsIgnoreCase("UserInput"))
		{
			if ( ((String)event.getNewValue()).equalsIgnoreCase("btnContinue"))
			{
				// The group chosen on the setup card is passed to the print panel before it is
				// shown.
				printPanel.setGroup(setupPanel.getSelectedGroup());
				cardLayout.show(cardPanel, "panel4");
			}
			if ( ((String)event.getNewValue()).equalsIgnoreCase("btnExit"))
			{
				onWindowClosing(null);
				setVisible(false);
			}
		}
	}

	private void onPrintInput(java.beans.PropertyChangeEvent event)
	{
		if (event.getPropertyName().equalsIgnoreCase("UserInput"))
		{
			if ( ((String)event.getNewValue()).equalsIgnoreCase("btnPrint"))
			{
				cardLayout.show(cardPanel, "panel4");
			}
			if ( ((String)event.getNewValue()).equalsIgnoreCase("btnBack"))
			{
				// Back returns to the setup card.
				cardLayout.show(cardPanel, "panel1");
			}
		}
	}
}
