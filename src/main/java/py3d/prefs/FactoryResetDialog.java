/*
 * Guards a factory reset behind a typed confirmation, then deletes the settings file and ends the
 * program. The Reset button starts disabled, and every key release in the text field re-checks the
 * field: the button is enabled only when the text is RESET in any letter case. setVisible is
 * overridden so that, when the attached drill document has unsaved changes, the user is first
 * asked whether to abandon the reset. Reset removes the file at the settings path from starter,
 * shows a restart notice, and calls System.exit(0).
 */
package py3d.prefs;

import app.layout.DrillDocument;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class FactoryResetDialog extends JDialog {

	/**
	 * starter and drill are set only by the (ProgramStarter, DrillDocument) constructor; onReset
	 * reads the settings path from starter.
	 */
	private ProgramStarter					starter;
	private DrillDocument						drill;
	
	private JPanel							contentPanel = new JPanel();
	private BorderLayout					contentLayout = new BorderLayout();
	private JPanel							buttonPanel = new JPanel();
	private JPanel							centerPanel = new JPanel();
	private AntialiasedButton				resetButton = new AntialiasedButton();
	private AntialiasedButton				cancelButton = new AntialiasedButton();
    private Border							buttonBorder = BorderFactory.createEmptyBorder(5,5,5,5);
	private BorderLayout					centerLayout = new BorderLayout();
	private com.gui.swing.layout.AlignedFlowLayout						warningLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel							textPanel = new JPanel();
	private WrappedTextArea					warningText = new WrappedTextArea();
	private JTextField						confirmField = new JTextField();
	private JPanel 							fieldPanel = new JPanel();


	

	
	/**
	 * Unlike the other dialogs here, this one does not call pack; it uses a fixed 350x300 size
	 * centred on the parent. Exceptions during setup are printed and swallowed.
	 */
	public FactoryResetDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			setSize(new Dimension(350, 300));
			UiUtils.centerDialogOnFrame(parent, this);
			}
		catch(Exception ex) {
			ex.printStackTrace();
			}
	}

	
	
	
	/**
	 * drill stays null, so setVisible shows this dialog without the unsaved-work prompt.
	 */
	public FactoryResetDialog() {
		this(new Frame(), "FactoryReset", false);
	}

	
	
	
	/**
	 * The owner frame comes from starter, and the dialog is modal. drill is checked for unsaved changes
	 * before showing.
	 */
	public FactoryResetDialog(ProgramStarter starter, DrillDocument drill) {
		this(starter.getDialogs().getFrame(), "WARNING: Factory Reset", true);
		this.starter = starter;
		this.drill = drill;
	}
	
	

	
	private void initComponents() throws Exception {
		
		contentPanel.setLayout(contentLayout);
		
		resetButton.setFont(new Font("Tahoma", 1, 11));
		resetButton.setText("Reset");
		// Stays disabled until checkConfirmation finds the confirmation word in confirmField.
		resetButton.setEnabled(false);
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onReset(e);
			}
		});
		
		cancelButton.setFont(new Font("Tahoma", 1, 11));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		
		buttonPanel.setBorder(buttonBorder);
		buttonPanel.setLayout(centerLayout);

		centerPanel.setLayout(warningLayout);
		
		warningText.setFont(new Font("Tahoma", 1, 11));
		warningText.setOpaque(false);
		warningText.setPreferredSize(new Dimension(300, 150));
		warningText.setEditable(false);
		warningText.setText("Are you sure you want to reset this installation to factory?\n\nAfter resetting, you will need re-activate your installation with a Serial Number or Activation Code.\n\nNo user data files will be lost or overwritten.\n\nTo reset, type RESET in the box and press the Reset button.");
		warningLayout.setAlignment(1);
		
		confirmField.setFont(new Font("Tahoma", 1, 11));
		confirmField.setPreferredSize(new Dimension(80, 20));
		// keyReleased is used rather than keyPressed because by release the typed character is
		// already in the field's text.
		confirmField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				checkConfirmation(e);
			}
		});

		getContentPane().add(contentPanel);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(textPanel, null);
		centerPanel.add(fieldPanel, null);
		fieldPanel.add(confirmField);
		textPanel.add(warningText);
		// Reset sits at the right edge of the button row and Cancel at the left.
		buttonPanel.add(resetButton, BorderLayout.EAST);
		buttonPanel.add(cancelButton, BorderLayout.WEST);
	}



	/**
	 * The prompt appears only when showing the dialog and drill is modified. Answering Yes cancels
	 * the reset, so the dialog never appears; No continues to show it. Hiding always passes
	 * straight through.
	 */
	public void setVisible(boolean visible) {
		if (visible && drill != null && drill.modified){
			if (JOptionPane.showConfirmDialog(this, 
		    		"You have unsaved work that will be lost.\nDo you want to cancel \"Factory Reset\"?", 
		    		"Factory Reset", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) return;
			}
		super.setVisible(visible);
	}

	
	
	private void onReset(ActionEvent e) {
		// The file is deleted before the notice, and the modal message box must be dismissed
		// before System.exit ends the process.
		FileUtil.deleteFile(starter.getSettings().getSettingsPath());
		JOptionPane.showMessageDialog(this, "Restart 3D to complete the factory reset.");
		System.exit(0);
	}
	


	/**
	 * Goes through the overridden setVisible, but with false, so no unsaved-work prompt appears.
	 */
	private void onCancel(ActionEvent e) {
		setVisible(false);
		}

	
	
	public void checkConfirmation(KeyEvent e) {
		// The comparison ignores case, so "reset" or "Reset" also enable the button, while
		// surrounding spaces keep it disabled. The red foreground marks the button as armed; black
		// restores it when the text no longer matches.
		if (confirmField.getText().equalsIgnoreCase("RESET")) {
			resetButton.setEnabled(true);
			resetButton.setForeground(Color.red);
		} else {
			resetButton.setForeground(Color.black);
			resetButton.setEnabled(false);
		}
	}
	
	}
