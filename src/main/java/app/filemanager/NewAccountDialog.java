/*
 * A Swing dialog that collects an account name and an account ID. The constructor builds the
 * layout, centres the dialog on the owner frame and binds the Okay and Cancel buttons. Each button
 * only records whether Okay was pressed and then hides the dialog. After the dialog closes, the
 * caller checks isConfirmed and then reads the two getters, which read the text fields at the time
 * of the call.
 */
package app.filemanager;

import app.license.UiUtils;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This dialog asks for the account name and the account ID of a new account.
 * An empty account ID is returned as "00000".
 */
public class NewAccountDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Written only by onOkay (true) and onCancel (false). It starts false, so a dialog closed any
	 * other way before either button is pressed reports not confirmed.
	 */
	private boolean okPressed = false;
	private JPanel contentPanel = new JPanel();
	private TypingLabel accountNameLabel = new TypingLabel();
	private JTextField accountNameField = new JTextField();
	private TypingLabel accountIdLabel = new TypingLabel();
	private JTextField accountIdField = new JTextField();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JPanel southPanel = new JPanel();
	private JPanel buttonsPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel nameRowPanel = new JPanel();
	private JPanel idRowPanel = new JPanel();
	private com.gui.swing.layout.ColumnLayout nameRowLayout = new com.gui.swing.layout.ColumnLayout();
	private com.gui.swing.layout.ColumnLayout idRowLayout = new com.gui.swing.layout.ColumnLayout();
	private BorderLayout mainLayout = new BorderLayout();

	public NewAccountDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// Any exception from building, centring or binding is printed and swallowed, so the
		// constructor still returns an object that may be only partly built.
		try {
			initComponents();
			UiUtils.centerDialogOnFrame(frame, this);
			//register the okay / cancel buttons to activate by default
			UiUtils.bindDialogButtons(getRootPane(), okButton, cancelButton);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates a modeless dialog without an owner frame.
	 */
	public NewAccountDialog() {
		this(null, "", false);
	}

	public NewAccountDialog(Frame frame) {
		// This form is modal, so a caller's setVisible(true) blocks until Okay or Cancel hides the
		// dialog.
		this(frame, "New Account Information", true);
	}

	private void initComponents() throws Exception {
		this.setResizable(false);
		// The size is fixed and resizing is turned off, so the 100-pixel labels and their fields
		// must fit inside 344x164.
		this.setSize(new Dimension(344,164));
		contentPanel.setLayout(mainLayout);
		accountNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
		accountNameLabel.setPreferredSize(new Dimension(100, 15));
		accountNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		accountNameLabel.setText("Account Name: ");
		accountIdLabel.setFont(new java.awt.Font("Dialog", 0, 11));
		accountIdLabel.setPreferredSize(new Dimension(100, 15));
		accountIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		accountIdLabel.setText("Account ID: ");
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		okButton.setFont(new java.awt.Font("Dialog", 0, 11));
		okButton.setFocusPainted(false);
		okButton.setText("Okay");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkay(e);
			}
		});
		southPanel.setLayout(southLayout);
		centerPanel.setLayout(centerLayout);
		nameRowPanel.setLayout(nameRowLayout);
		idRowPanel.setLayout(idRowLayout);
		this.getContentPane().add(contentPanel);
		// the button panel in the modal dialog
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		// order does matter
		centerPanel.add(nameRowPanel);
		centerPanel.add(idRowPanel);
		idRowPanel.add(accountIdLabel);
		idRowPanel.add(accountIdField);
		nameRowPanel.add(accountNameLabel);
		nameRowPanel.add(accountNameField);
		// set location
		southPanel.add(buttonsPanel, BorderLayout.EAST);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
	}

	void onOkay(ActionEvent e) {
		okPressed = true;
		// The dialog is hidden rather than disposed, so the field values can still be read after a
		// modal show returns.
		this.setVisible(false);
	}

	void onCancel(ActionEvent e) {
		okPressed = false;
		this.setVisible(false);
	}

	public boolean isConfirmed() {
		return okPressed;
	}

	public String getAccountName() {
		return this.accountNameField.getText();
	}

	public String getAccountId() {
		// Only the ID is trimmed; getAccountName returns the raw text. For example, " 42 " gives
		// "42", while "" or "   " gives the fixed default below.
		String s = this.accountIdField.getText().trim();
		if (s.length() == 0)
			return "00000";
		else
			return s;
	}
}
