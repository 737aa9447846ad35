/*
 * Builds the application options dialog: a tabbed pane holding six settings panels above an
 * OK/Cancel button row. The four-argument constructor first lays out the components through the
 * base constructor, then hands each panel the view, preferences, menu bar or document it needs
 * through applySettings. OK asks every panel in turn to save or refresh and records RESULT_OK,
 * while Cancel records only RESULT_CANCEL. Both buttons hide the dialog instead of disposing it,
 * so a caller can read getResult afterwards. showBackups opens the dialog on the Backups tab.
 */
package py3d.prefs;

import app.layout.DrillDocument;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.theater.DrillMenuBar;
import app.theater.TheaterView;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class ApplicationOptionsDialog extends JDialog {

	/**
	 * result starts at RESULT_CANCEL and only onOk changes it to RESULT_OK, so closing the window
	 * with its close box also reports cancel.
	 */
	private final int RESULT_CANCEL = 0;
	private final int RESULT_OK = 1;
	
	/**
	 * Index into tabbedPane that follows the add order in initComponents: Ease of Access 0,
	 * Display 1, Plug-Ins 2, Backups 3; it must change if tabs are reordered.
	 */
	private final int BACKUPS_TAB = 3;

	private Frame			owner;
	private int				result = RESULT_CANCEL;
	
	private final SystemInfoPanel				systemInfoPanel = new SystemInfoPanel();
	private final BackupPanel					backupsPanel = new BackupPanel();
	private final PluginsPanel					pluginsPanel = new PluginsPanel();
	/**
	 * The field names differ from the tab titles: this RegistrationPanel is the Installation tab,
	 * the DisplayOptionsPanel is Ease of Access, and the PerspectiveOptionsPanel is Display.
	 */
	private final RegistrationPanel				installationPanel = new RegistrationPanel();
	private final DisplayOptionsPanel			accessibilityPanel = new DisplayOptionsPanel();
	private final PerspectiveOptionsPanel		displayPanel = new PerspectiveOptionsPanel();
	
	private final JPanel						contentPanel = new JPanel();
	private final AntialiasedButton				okButton = new AntialiasedButton();
	private final AntialiasedButton				cancelButton = new AntialiasedButton();
	private final JTabbedPane					tabbedPane = new JTabbedPane();
	private final JPanel						southPanel = new JPanel();
	private final JPanel						buttonPanel = new JPanel();
	private final BorderLayout					southLayout = new BorderLayout();
	private final BorderLayout					contentLayout = new BorderLayout();

    /**
     * Insets are top, left, bottom, right, so the content has 10 pixels of padding except at the
     * bottom.
     */
    private final Border emptyBorder = BorderFactory.createEmptyBorder(10,10,0,10);
	



	
	/**
	 * With no owner, title or modality, and without applySettings, none of the panels receives any
	 * data.
	 */
	public ApplicationOptionsDialog() {
		this(null, "", false);
	}
	
	
	/**
	 * Any exception during setup is printed and swallowed, so the dialog can still be returned
	 * partly built; the fixed 650x650 size replaces whatever size pack computed.
	 */
	public ApplicationOptionsDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			owner = parent;
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			pack();
			setSize(new Dimension(650,650));
			UiUtils.centerDialogOnFrame(parent, this);
			UiUtils.bindDialogButtons(getRootPane(), okButton, cancelButton);
			}
		catch (Exception ex) { ex.printStackTrace(); }
	}


	
	/**
	 * The owner is the view's frame and the dialog is modal; applySettings runs last because the
	 * panels must already exist inside the tabbed pane.
	 */
	public ApplicationOptionsDialog(TheaterView view, DrillMenuBar menuBar, ProgramStarter prefs, DrillDocument showPart) {
		this(view.getFrame(), "Application Options", true);
		contentPanel.setBackground(prefs.getDialogs().getDarkColor());
		applySettings(view, prefs, menuBar, showPart);
	}

	
	private void initComponents() throws Exception {
		
		contentPanel.setLayout(contentLayout);
		contentPanel.setBorder(emptyBorder);
		
		okButton.setFont(new java.awt.Font("Tahoma", 0, 11));
		okButton.setPreferredSize(new Dimension(80,23));
		okButton.setFocusPainted(false);
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
				}
			});
		
		cancelButton.setFont(new java.awt.Font("Tahoma", 0, 11));
		cancelButton.setPreferredSize(new Dimension(80,23));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
				}
			});
		
		tabbedPane.setFont(new java.awt.Font("Tahoma", 0, 11));
		tabbedPane.setPreferredSize(new Dimension(371,266));
		
		southPanel.setLayout(southLayout);
		southPanel.setOpaque(false);
		
		buttonPanel.setOpaque(false);

		getContentPane().add(contentPanel);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		contentPanel.add(tabbedPane, BorderLayout.CENTER);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		
		tabbedPane.add(accessibilityPanel, "Ease of Access");
		tabbedPane.add(displayPanel, "Display");
		tabbedPane.add(pluginsPanel, "Plug-Ins");
		tabbedPane.add(backupsPanel, "Backups");
		tabbedPane.add(systemInfoPanel, "System Info");
		tabbedPane.add(installationPanel, "Installation");
		
	}
	
	
	
	/**
	 * Each panel has its own setup method with its own arguments; pluginsPanel receives the owner
	 * frame stored by the base constructor.
	 */
	private void applySettings(TheaterView view, ProgramStarter prefs, DrillMenuBar menus, DrillDocument show) {
		displayPanel.setContext(view, prefs);
		accessibilityPanel.init(view, prefs);
		pluginsPanel.setData(owner, prefs);
		backupsPanel.setCharacter(prefs);
		systemInfoPanel.applyColors(prefs.getDialogs());
		installationPanel.bindData(view.getFrame(), menus, prefs, show);
	}
	
	
	
	/**
	 * The rendering hints are set on the Graphics before super.paint, so the painting that follows
	 * uses antialiased, quality rendering.
	 */
	public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		super.paint(g);
		}

	
	
	/**
	 * Hides the dialog without disposing it, so getResult can still be read after a modal show
	 * returns.
	 */
	private void onCancel(ActionEvent e) {
		result = RESULT_CANCEL;
		setVisible(false);
		}
	

	
	/**
	 * The panels save in tab-independent order, and the result is set only after all six calls
	 * return; if one of them throws, result keeps its old value and the dialog stays open.
	 */
	private void onOk(ActionEvent e) {
		displayPanel.saveSettings();
		accessibilityPanel.saveSettings();
		pluginsPanel.refresh();
		backupsPanel.save();
		systemInfoPanel.refresh();
		installationPanel.saveSettings();
		result = RESULT_OK;
		setVisible(false);
		}


	

	/**
	 * Returns 0 for cancel or 1 for OK. The constants are private, so callers compare against
	 * these numbers.
	 */
	public int getResult() { return result; }
	
	
	

	/**
	 * The tab is selected before showing, so the dialog opens on Backups; when modal, setVisible
	 * blocks until the dialog is hidden.
	 */
	public void showBackups() {
		tabbedPane.setSelectedIndex(BACKUPS_TAB);
		setVisible(true);
		}


	}
