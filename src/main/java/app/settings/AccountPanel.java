/*
 * Shows three lines: the connection state, the open account and the signed-on user. The caller
 * fills the account and user lines through the setters, and once init has run, connection-status
 * events from the session keep the state line current; clear puts all three back to their bare
 * captions.
 */
package app.settings;

import app.ftp.AuthorizationObserver;
import app.ftp.TaskManager;
import app.ftp.TransferEventAdapter;
import app.ftp.TransferEvent;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the connection state, the open account and the signed-on user.
 */
public class AccountPanel
extends JPanel
{
	private final static long serialVersionUID = 1L;

	private JLabel stateLabel = new JLabel();
	private JLabel accountLabel = new JLabel();
	private JLabel userLabel = new JLabel();
	/**
	 * Reacts only to connection-status events, passing each event's state to setState.
	 */
	private AuthorizationObserver stateListener = new TransferEventAdapter()
	{
		public void onConnectionStatus(TransferEvent e) { setState(e.getState()); }
	};


	public AccountPanel()
	{
		setLayout(new GridLayout(3, 1));
		setBorder(BorderFactory.createTitledBorder("Online Account"));
		Font f = new Font("Dialog", Font.PLAIN, 11);
		stateLabel.setFont(f);
		accountLabel.setFont(f);
		userLabel.setFont(f);
		add(stateLabel);
		add(accountLabel);
		add(userLabel);
		// Starts with the bare captions, so the panel shows its three lines before any account is
		// opened.
		clear();
	}

	/** Follows the session's state from now on. */
	public void init(Frame frame, TaskManager session)
	{
		session.addListener(stateListener);
		// Reads the state the session already has, since the listener reports only later changes.
		setState(session.getState());
	}

	public void setState(int state)
	{
		// Any state other than connecting or online, including an unknown value, reads as Offline.
		String s = "Offline";
		if (state == TaskManager.STATE_CONNECTING) { s = "Connecting..."; }
		if (state == TaskManager.STATE_ONLINE) { s = "Online"; }
		stateLabel.setText(" Status:  " + s);
	}

	public void setAccount(AccountEntry acct)
	{ accountLabel.setText(" Account:  " + acct.toString() + "  (" + acct.getDisplayPath() + ")"); }

	/**
	 * This overload fills the third line from a user: the display name, so the anonymous guest
	 * reads as anonymous guests, and the level name.
	 */
	public void setAccount(Account user)
	{ userLabel.setText(" Signed on as:  " + user.getDisplayName() + "  (" + user.getLevelName() + ")"); }

	public void clear()
	{
		setState(TaskManager.STATE_OFFLINE);
		accountLabel.setText(" Account:");
		userLabel.setText(" Signed on as:");
	}

} // end AccountPanel
