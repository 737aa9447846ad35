/*
 * Modal dialog that edits an Account's name and password. The fields start from the account's
 * current values. Save checks that the name (ignoring surrounding spaces) and the password are not
 * empty and that both password entries match. Only then does it write them back, clear the
 * account's log-on-required flag, set modified and hide itself. Cancel only hides the dialog and
 * leaves the account untouched. Callers show the dialog and then read isModified to learn whether
 * the account changed.
 */
package app.access.ui;

import app.settings.Account;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Sets the name and password of an administrator, which must be done before the account is
 * used when it is marked log-on-required.
 */
public class AccountSettingsDialog
extends JDialog
{
	private final static long serialVersionUID = 1L;

	private Account account;
	private JTextField nameField = new JTextField(20);
	private JPasswordField passwordField = new JPasswordField(20);
	private JPasswordField confirmField = new JPasswordField(20);
	/**
	 * Set only by a successful save and never reset, so an instance that was saved once keeps
	 * reporting true.
	 */
	private boolean modified = false;


	public AccountSettingsDialog(Frame frame, Account account)
	{
		// Modal, so showing the dialog blocks the caller until Save or Cancel hides it.
		super(frame, "Administrator Settings", true);
		this.account = account;
		nameField.setText(account.getName());
		passwordField.setText(account.getPassword());
		confirmField.setText(account.getPassword());
		// Zero rows with two columns lets the grid add one row per label and field pair, giving
		// three rows here.
		JPanel fields = new JPanel(new GridLayout(0, 2, 8, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("Name:"));
		fields.add(nameField);
		fields.add(new JLabel("Password:"));
		fields.add(passwordField);
		fields.add(new JLabel("Confirm Password:"));
		fields.add(confirmField);
		JButton ok = new JButton("Save");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { onSave(); } });
		cancel.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { setVisible(false); } });
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JLabel("  Set the name and password used to sign on to this account."), BorderLayout.NORTH);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	/** With b false the name can't be changed. */
	public void setNamePermission(boolean b) { nameField.setEditable(b); }

	private void onSave()
	{
		String password = new String(passwordField.getPassword());
		if ((nameField.getText().trim().length() == 0) || (password.length() == 0))
		{
			JOptionPane.showMessageDialog(this, "Enter a name and a password.");
			return;
		}
		if (!password.equals(new String(confirmField.getPassword())))
		{
			JOptionPane.showMessageDialog(this, "The passwords do not match.");
			return;
		}
		// The name is stored as typed, spaces included; the trim above only serves the emptiness
		// check.
		account.setName(nameField.getText());
		account.setPassword(password);
		account.setLogOnRequired(false);
		modified = true;
		setVisible(false);
	}

	public boolean isModified() { return modified; }

} // end AccountSettingsDialog
