/*
 * Modal picker over the accounts loaded from the application settings. The constructor fills a
 * single-selection table from the list, preselects the first row, wires the buttons and then
 * blocks in setVisible until the dialog is hidden. New Account appends an entry built from a
 * NewAccountDialog, saves and flushes the list at once, and selects the last row. OK records the
 * selected row's entry and sets the accepted flag, while Cancel or closing the window leaves both
 * unset. Callers read wasAccepted and getSelectedAccount after the constructor returns.
 */
package app.filemanager;

import app.ftp.TaskManager;
import app.settings.AccountEntry;
import app.settings.AccountList;
import app.settings.AppSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick one of the accounts kept in the settings, or add a new one. It shows itself
 * modally when built.
 */
public class AccountChooser
extends JDialog
{
	private final static long serialVersionUID = 1L;

	private AppSettings settings;
	private AccountList accounts;
	private AccountTableModel model;
	private JTable table = new JTable();
	private boolean accepted = false;
	private AccountEntry selected = null;


	public AccountChooser(Frame frame, TaskManager session)
	{
		super(frame, "Choose an Online Account", true);
		settings = session.getSession();
		accounts = settings.loadAccounts();
		model = new AccountTableModel(accounts);
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		for (int i = 0; i < model.getColumnCount(); i++)
		{ table.getColumnModel().getColumn(i).setPreferredWidth(model.getColumnWidth(i)); }
		// Row 0 is selected only when the list has entries, since JTable rejects a selection
		// interval beyond its rows.
		if (accounts.count() > 0) { table.setRowSelectionInterval(0, 0); }

		JButton newButton = new JButton("New Account...");
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		newButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { onNewAccount(); } });
		okButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { onOk(); } });
		cancelButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { setVisible(false); } });
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(newButton);
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setSize(420, 260);
		setLocationRelativeTo(frame);
		// The dialog is modal, so this call returns only after OK, Cancel or closing hides the
		// dialog.
		setVisible(true);
	}

	private void onNewAccount()
	{
		NewAccountDialog dialog = new NewAccountDialog((Frame)getOwner());
		dialog.setVisible(true);
		if (!dialog.isConfirmed()) { return; }
		// The entry's first value is "<id>.<name>" and its second is numbered one past the current
		// count, so with 2 accounts the new one gets guest3.
		accounts.add(new AccountEntry(dialog.getAccountId() + "." + dialog.getAccountName(),
		 "guest" + (accounts.count() + 1)));
		// The list is written to the settings and flushed right away, so the new account persists
		// even if the user then cancels.
		settings.saveAccounts(accounts);
		settings.flush();
		// The table must pick up the new row count before the selection below can reach that row.
		model.fireTableDataChanged();
		table.setRowSelectionInterval(accounts.count() - 1, accounts.count() - 1);
	}

	private void onOk()
	{
		int row = table.getSelectedRow();
		// With no row selected (-1), OK does nothing and the dialog stays open.
		if (row == -1) { return; }
		selected = accounts.accountAt(row);
		accepted = true;
		setVisible(false);
	}

	public boolean wasAccepted() { return accepted; }

	public AccountEntry getSelectedAccount() { return selected; }

} // end AccountChooser
