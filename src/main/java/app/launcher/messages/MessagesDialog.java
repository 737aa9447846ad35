/*
 * Shows, in a modal dialog, the messages file that a headquarters connect job downloads into the
 * session's temp folder. fetch registers one listener and starts the job. The listener keeps only
 * events carrying the job id: progress text goes to the text area, the job-started event makes
 * showFile read the file, and the finish event goes to done. The quiet flag, set only by
 * showMessages, hides progress and error text and lets showFile open the dialog itself, only when
 * the file holds text.
 */
package app.launcher.messages;

import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.ftp.TransferEventAdapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Fetches the messages file from headquarters (TaskJob.connectJob) and shows it. Shown with
 * setVisible it fetches when opened; showMessages fetches first and shows only when there are
 * messages.
 */
public class MessagesDialog
extends JDialog
{
	private final static long serialVersionUID = 1L;

	/**
	 * Every handler in the listener ignores events whose session id differs from this value; being
	 * static, it is shared by every instance.
	 */
	private static long JOB_ID = 77;

	private TaskManager session;
	private JTextArea textArea = new JTextArea();
	/**
	 * False by default, so opening the window fetches and shows progress; showMessages sets it
	 * before fetching, and showFile clears it once it has text to show.
	 */
	private boolean quiet = false;
	private AuthorizationObserver listener = new TransferEventAdapter()
	{
		public void onEvent(TransferEvent e) { if (e.isSessionId(JOB_ID) && !quiet) { textArea.setText(e.getMessage()); } }
		public void onJobStarted(TransferEvent e) { if (e.isSessionId(JOB_ID)) { showFile(); } }
		public void onJobFinished(TransferEvent e) { if (e.isSessionId(JOB_ID)) { done(e.getErrorMessage()); } }
	};


	public MessagesDialog(Frame frame, TaskManager session, String host, String link)
	{
		super(frame, "Messages", true);
		this.session = session;
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { setVisible(false); } });
		JPanel south = new JPanel(new BorderLayout());
		south.add(new JLabel(" " + host + " " + link), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		south.add(buttons, BorderLayout.EAST);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(480, 360);
		setLocationRelativeTo(frame);
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowOpened(java.awt.event.WindowEvent e) { if (!quiet) { fetch(); } }
		});
	}

	/** Fetches the messages and shows the dialog if there are any. */
	public void showMessages()
	{
		quiet = true;
		fetch();
	}

	private void fetch()
	{
		try
		{
			// Added before the job starts so that none of the job's events for this id are missed.
			session.addListener(listener);
			session.startTasks(TaskJob.connectJob(session, JOB_ID), false);
		}
		catch (SessionException e) { done(e.getMessage()); }
	}

	private void showFile()
	{
		String text = "";
		try
		{
			File f = new File(session.getTempDir(), session.getParamFile().messagesFileName);
			// Trimmed, so a file holding only whitespace counts as having no messages; a read
			// failure also leaves the text empty.
			text = new String(Files.readAllBytes(f.toPath()), "UTF-8").trim();
		}
		catch (Exception e) {}
		session.removeListener(listener);
		if (quiet)
		{
			// In quiet mode an empty file leaves the dialog closed.
			if (text.length() == 0) { return; }
			quiet = false;
			textArea.setText(text);
			setVisible(true);
			return;
		}
		textArea.setText(text.length() == 0 ? "There are no messages." : text);
	}

	private void done(String error)
	{
		session.removeListener(listener);
		if (!quiet) { textArea.setText("Unable to check for messages.\n" + error); }
	}

} // end MessagesDialog
