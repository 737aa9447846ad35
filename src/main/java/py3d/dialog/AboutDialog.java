/*
 * Builds an undecorated, modal about window that shows the licensee name, application version,
 * full serial number and a logo picked from the license state. The ProgramStarter constructor
 * builds the layout through jbInit, then replaces the placeholder texts with live values and binds
 * Escape; the other two constructors only build the layout. The window hides when the main panel
 * is clicked, the logo is pressed, Escape is typed or the license button is used. It also hides
 * when a one-shot five-second timer fires after showTimed(true).
 */
package py3d.dialog;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.prefs.LicenseDialog;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class AboutDialog extends JDialog {
	private ProgramStarter application;
	private final JPanel mainPanel = new JPanel();
	private final TypingLabel versionLabel = new TypingLabel();
	private final TypingLabel titleLabel = new TypingLabel();
	private final TypingLabel copyrightLabel = new TypingLabel();
	private final TypingLabel patentLabel = new TypingLabel();
	private final JPanel infoPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel centerPanel = new JPanel();
	private final BorderLayout centerLayout = new BorderLayout();
	private final JPanel footerPanel = new JPanel();
	private final BorderLayout footerLayout = new BorderLayout();
	private final AntialiasedButton licenseButton = new AntialiasedButton();
	private final TypingLabel serialLabel = new TypingLabel();
	private final AlignedFlowLayout infoLayout = new AlignedFlowLayout();
	private final TypingLabel logoLabel = new TypingLabel();
	private final JPanel licensePanel = new JPanel();
	/**
	 * Hides the dialog 5000 ms after showTimed(true) starts it. The constructor turns off repeats
	 * so it fires once, and like any javax.swing.Timer it runs on the Swing event thread.
	 */
	private Timer autoCloseTimer = new Timer(5000, 
	 new ActionListener() {
	 	public void actionPerformed (ActionEvent ae) {
			setVisible (false);
		} //end of actionPerformed()
	 } //end of ActionListener()
	);

	public AboutDialog (Frame frame, ProgramStarter application) {
		// The title is the product name and the dialog is modal, so setVisible(true) blocks the
		// caller until the dialog is hidden.
		super(frame, application.getActivation().getProductName(), true);
		try {
			this.application = application;
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// jbInit must run before the label texts below, because it sets the placeholders
			// "Title", "Version" and "SN", which would otherwise replace the real values.
			jbInit();
			mainPanel.setBackground(application.getDialogs().getBaseColor());
			this.setSize (new Dimension(410, 440));
	  	UiUtils.centerDialogOnFrame (frame, this);
			titleLabel.setText (application.getActivation().getLicenseeName());
			versionLabel.setText ("Version " + application.getAuthorization().getAppVersion());
			serialLabel.setText ("Serial Number: " + 
				application.getActivation().getFullSerial(true));
			licenseButton.setVisible (false);
			autoCloseTimer.setRepeats(false);
			//make escape close the dialog
			KeyStroke escapeKey = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0, false);
			Action escapeAction = new EscapeAction(this);
			// Binding in the WHEN_IN_FOCUSED_WINDOW map makes Escape work whichever component
			// inside the dialog holds focus.
			this.getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put (
				escapeKey, "ESCAPE");
			this.getRootPane().getActionMap().put ("ESCAPE", escapeAction);
			updateLogo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public AboutDialog (Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public AboutDialog() {
		this(null, "", false);
	}

	private void updateLogo () throws Exception {
		LicenseManager activation = application.getActivation();
		// An activation that is not installed gets the generic logo. Otherwise the flags are
		// tested in the order basic, interactive, professional, and the first match wins. If none
		// matches, no icon is set.
		if (!activation.isInstalled()) {
			logoLabel.setIcon(new ImageIcon(application.getSettings().getImageFile(
				"logo.3d.png")));
		} else if (activation.hasProductFlag(LicenseManager.PRODUCT_BASIC)) {
			logoLabel.setIcon(new ImageIcon(application.getSettings().getImageFile(
				"logo.3d.basic.png")));
		} else if (activation.hasProductFlag(LicenseManager.PRODUCT_INTERACTIVE)) {
			logoLabel.setIcon(new ImageIcon(application.getSettings().getImageFile(
				"logo.3d.interactive.png")));
		} else if (activation.hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL)) {
			logoLabel.setIcon(new ImageIcon(application.getSettings().getImageFile(
				"logo.3d.professional.png")));
		}
	}
	
	private void jbInit() throws Exception {
		// With no title bar or close box, the window can only be hidden by the clicks, Escape key
		// and timer wired up here and in the constructor.
		this.setUndecorated(true);
		this.mainPanel.setLayout(mainLayout);
		mainPanel.setBorder(BorderFactory.createEtchedBorder());
		mainPanel.addMouseListener(new ClickCloseListener(this));
		versionLabel.setForeground(Color.red);
		versionLabel.setHorizontalAlignment(TypingLabel.CENTER);
		versionLabel.setText("Version");
		titleLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		titleLabel.setForeground(Color.black);
		titleLabel.setHorizontalAlignment(TypingLabel.CENTER);
		titleLabel.setText("Title");
		copyrightLabel.setFont(new java.awt.Font("Tahoma", 0, 9));
		copyrightLabel.setHorizontalAlignment(TypingLabel.RIGHT);
		copyrightLabel.setText("Copyright (c) 2000-2011 by Example Software.");
		patentLabel.setFont(new java.awt.Font("Tahoma", 0, 9));
		patentLabel.setHorizontalAlignment(TypingLabel.RIGHT);
		patentLabel.setText(" Licensed under Patent No. 5,490,216");
		centerPanel.setLayout(centerLayout);
		centerPanel.setBackground(Color.white);
		centerPanel.setBorder(null);
		footerPanel.setLayout(footerLayout);
		licenseButton.setPreferredSize(new Dimension(250, 27));
		licenseButton.setActionCommand("License Agreement, Copyright & Patent");
		licenseButton.setFocusPainted(false);
		licenseButton.setText("License Agreement, Copyright & Patent");
		licenseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed (ActionEvent ae) {openLicense(ae);}
		});
		infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		infoPanel.setOpaque(false);
		footerPanel.setOpaque(false);
		serialLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		serialLabel.setHorizontalAlignment(TypingLabel.CENTER);
		serialLabel.setText("SN");
		// The logo gets a press listener that also stops the auto-close timer, while the main
		// panel's click listener does not stop it.
		logoLabel.addMouseListener(new PressDismissListener(this));
		licensePanel.setOpaque(false);
		this.getContentPane().add(mainPanel);
		mainPanel.add(infoPanel, BorderLayout.SOUTH);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(logoLabel, BorderLayout.CENTER);
		infoPanel.setLayout(infoLayout);
		footerPanel.add(patentLabel, BorderLayout.WEST);
		footerPanel.add(copyrightLabel, BorderLayout.EAST);
		infoPanel.add(titleLabel, null);
		infoPanel.add(serialLabel, null);
		infoPanel.add(versionLabel);
		infoPanel.add(licensePanel);
		licensePanel.add(licenseButton);
		infoPanel.add(footerPanel, null);
	}

	/**
	 * Stopping the timer first keeps a pending five-second hide from firing later, for example
	 * after the dialog has been shown again.
	 */
	final void dismissOnPress (MouseEvent e) {
		autoCloseTimer.stop();
		setVisible (false);
	}

	/**
	 * Needs the application field, which only the ProgramStarter constructor sets. It shows the
	 * license agreement first, then hides this window.
	 */
	private void openLicense (ActionEvent ae) {
		LicenseDialog license = new LicenseDialog (this.application.getDialogs());
		license.showLicense();
		this.setVisible (false);
	}

	public void setLicenseVisible (boolean val) {
		licenseButton.setVisible (val);
	}

	/**
	 * The timer starts before setVisible because, on a modal dialog, setVisible(true) does not
	 * return until the dialog is hidden. Passing false just hides the dialog and leaves any
	 * running timer alone.
	 */
	public void showTimed (boolean show) {
		if (show)
			autoCloseTimer.start();
		setVisible (show);
	}

	/**
	 * Called by ClickCloseListener; unlike dismissOnPress, it leaves the auto-close timer running.
	 */
	public void hideOnClick (MouseEvent me) {
		setVisible(false);
	}

}
