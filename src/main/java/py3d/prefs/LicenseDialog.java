/*
 * Shows the license agreement read from a text file, in one of two modes. showLicense shows an
 * Exit button and only lets the user read; confirmLicense shows Agree and Disagree buttons and
 * returns whether Agree was pressed. Both modes reload the text first and do not show the dialog
 * when loading fails. confirmLicense relies on modality: super.setVisible(true) blocks until a
 * button hides the dialog, and only then is accepted read. The PlatformHelper constructor also
 * applies the helper's colors and binds Escape to hide the dialog.
 */
package py3d.prefs;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;
import py3d.setup.PlatformHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileReader;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * This class displays the license agreement.
 */
public class LicenseDialog extends JDialog {
	
	private Frame							owner;
	/**
	 * Starts false and only onAgree sets it; nothing here sets it back to false.
	 */
	boolean									accepted = false;
	private BorderLayout					rootLayout = new BorderLayout();
	private JPanel							southPanel = new JPanel();
	private JPanel							centerPanel = new JPanel();
	private BorderLayout					centerLayout = new BorderLayout();
	private AntialiasedButton				agreeButton = new AntialiasedButton();
	private AntialiasedButton				disagreeButton = new AntialiasedButton();
	private WrappedTextArea					licenseText = new WrappedTextArea();
	private JScrollPane						scrollPane = new JScrollPane();
	private AntialiasedButton				exitButton = new AntialiasedButton();
	private JPanel							exitPanel = new JPanel();
	private JPanel							buttonsPanel = new JPanel();
	private BorderLayout					southLayout = new BorderLayout();
	private JPanel							outerPanel = new JPanel();
	private BorderLayout					outerLayout = new BorderLayout();

    private Border							outerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    /**
     * A lowered bevel on the outside, with 5 pixels of padding inside it around the text.
     */
    private Border							textBorder = BorderFactory.createCompoundBorder(
                                                			BorderFactory.createBevelBorder(BevelBorder.LOWERED, 
                                                											Color.white, Color.white, 
                                                											new Color(117, 117, 117), 
                                                											new Color(168, 168, 168)), 
                                                			BorderFactory.createEmptyBorder(5, 5, 5, 5));



	/**
	 * Builds a non-modal dialog with no owner. owner stays null, so a load error message has no
	 * parent window.
	 */
	public LicenseDialog() {
		this((Frame)null, "", false);
	}
	
	
	
	/**
	 * Construct the dialog for viewing the license.
	 *
	 * @param helper	supplies the owner frame and colors
	 */
	public LicenseDialog(PlatformHelper helper) {
		// Opens in view-only mode, with Agree and Disagree hidden and Exit shown, the same layout
		// showLicense sets.
		this(helper.getFrame(), " Fieldline 3D License Agreement, Patent, Copyright & Warranty", true);
		owner = helper.getFrame();
		setBackground(helper.getBaseColor());
		getContentPane().setBackground(helper.getBaseColor());
		agreeButton.setVisible(false);
		disagreeButton.setVisible(false);
		exitButton.setVisible(true);
		southPanel.setBackground(helper.getDarkColor());
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus. It hides the dialog
		// without touching accepted, just like Disagree.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		};
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", action);
	}



	/**
	 * Construct the dialog.
	 *
	 * @param parent	the owner
	 * @param title		the dialog's title
	 * @param modal		<code>true</code> if this is a modal dialog
	 */
	public LicenseDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			pack();
			// The fixed 750x550 size replaces the size pack computed.
			setSize(750, 550);
			UiUtils.centerDialogOnFrame(parent, this);
			}
		catch(Exception ex) {
			ex.printStackTrace();
			}
	}


	
	private void initComponents() throws Exception {
		
		licenseText.setBorder(null);
		getContentPane().setLayout(rootLayout);
		centerPanel.setLayout(centerLayout);
		
		agreeButton.setFocusPainted(false);
		agreeButton.setText("   I Agree   ");
		agreeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAgree(e);
				}
			});
		disagreeButton.setFocusPainted(false);
		disagreeButton.setText(" I Do Not Agree ");
		disagreeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDisagree(e);
				}
			});
		
		licenseText.setFont(new Font("Serif", 0, 12));
		licenseText.setOpaque(false);
		licenseText.setEditable(false);
		licenseText.setMargin(new Insets(20, 20, 20, 20));
		licenseText.setText("PyTextArea1");
		licenseText.setLineWrap(true);
		licenseText.setWrapStyleWord(true);
		
		exitButton.setFocusPainted(false);
		exitButton.setText("Exit");
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onExit(e);
			}
			});
		
		southPanel.setLayout(southLayout);

		centerPanel.setBorder(textBorder);
		centerPanel.setOpaque(false);
		southPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		exitPanel.setOpaque(false);
		buttonsPanel.setOpaque(false);
		
		scrollPane.setBorder(null);
		
		outerPanel.setLayout(outerLayout);
		outerPanel.setBorder(outerBorder);
		outerPanel.setOpaque(false);
		
		getContentPane().add(southPanel,BorderLayout.SOUTH);
		buttonsPanel.add(agreeButton);
		buttonsPanel.add(disagreeButton);
		exitPanel.add(exitButton);
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		// The text area becomes the scroll pane's view, so long license text scrolls inside the
		// bevelled border.
		scrollPane.getViewport().add(licenseText, null);
		southPanel.add(buttonsPanel, BorderLayout.EAST);
		southPanel.add(exitPanel, BorderLayout.WEST);
		outerPanel.add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(outerPanel, BorderLayout.CENTER);
	}
	


	/**
	 * accepted is set before hiding, so confirmLicense reads true once its blocking setVisible
	 * returns.
	 */
	void onAgree(ActionEvent e) {
		accepted = true;
		setVisible(false);
		}

	/**
	 * Hides the dialog and leaves accepted unchanged, so confirmLicense returns its current value.
	 */
	void onDisagree(ActionEvent e) {
		setVisible(false);
		}

	
	

	/**
	 * Reads "User License.txt" relative to the process's working directory and replaces the text
	 * area's contents. Any exception shows an error dialog over owner and returns false, so
	 * callers skip showing the dialog.
	 */
	private boolean loadLicenseText() {
		try {
			licenseText.read(new FileReader("User License.txt"), "");
			}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(owner, "Unable to find the Fieldline 3D License Agreement.", "Startup Error", JOptionPane.ERROR_MESSAGE);
			return false;
			}
		return true;
		}
	
	

	/**
	 * This method displays the license for user perusal, but offers no
	 * confirmation opportunity.
	 */
	public void showLicense() {
		agreeButton.setVisible(false);
		disagreeButton.setVisible(false);
		exitButton.setVisible(true);
		// The dialog is shown only when the text loaded successfully.
		if ( loadLicenseText() ) super.setVisible(true);
	}
	
	
	/**
	 * This method displays the license for user confirmation.
	 * 
	 * @returns boolean <code>true</code> if the license was reviewed and confirmed
	 * by the user
	 */
	public boolean confirmLicense() {
		agreeButton.setVisible(true);
		disagreeButton.setVisible(true);
		exitButton.setVisible(false);
		// When loading fails, the call returns false without ever showing the dialog.
		if ( !(loadLicenseText()) ) return false;
		// When the dialog is modal, this blocks until Agree, Disagree or the close box hides it.
		super.setVisible(true);
		return accepted;
	}



	/**
	 * Exit only hides the dialog; view-only mode never reads accepted.
	 */
	void onExit(ActionEvent e) {
		setVisible(false);
		}




	}
