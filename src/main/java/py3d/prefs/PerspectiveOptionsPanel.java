/*
 * Edits display preferences kept in the Settings store from the ProgramStarter: the perspective
 * window and its sub-options, flash pace, preview bridges, the production sheet and how it opens,
 * the startup message check, and window effects. setContext stores the starter and view, then
 * loadSettings copies stored values into the controls and clears dirty. Control handlers set dirty
 * and keep dependent controls enabled or disabled to match their parent box. saveSettings writes
 * every control back under the same keys and flushes, but only when dirty is set. The Reset Window
 * Locations button acts immediately instead of waiting for saveSettings.
 */
package py3d.prefs;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.theater.TheaterView;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Display tab. settings and view stay null until setContext runs. The reset and notice
 * handlers, loadSettings and saveSettings all dereference them.
 */
public class PerspectiveOptionsPanel extends JPanel {

	/**
	 * The handlers for every option control set this flag. saveSettings writes nothing while
	 * it is false.
	 */
	private boolean							dirty = false;
	/**
	 * Holds the ProgramStarter passed to setContext; its getAuthorization supplies the Settings
	 * store, and it also provides the helper manager and activation used here.
	 */
	private ProgramStarter					settings;
	/**
	 * Used only by onResetWindows, to redraw the views after their window locations are reset.
	 */
	private TheaterView						view;
	
    /**
     * Listens through a ChangeListener, which fires on any button-model change, including hover,
     * press and the setSelected call in loadSettings. The other check boxes use ActionListeners,
     * which fire on user actions.
     */
    private final AntialiasedCheckBox perspectiveCheck = new AntialiasedCheckBox();
    private final AntialiasedCheckBox messagesCheck = new AntialiasedCheckBox();
    private final AntialiasedButton resetButton = new AntialiasedButton();
    private final JPanel resetPanel = new JPanel();
    private final com.gui.swing.layout.AlignedFlowLayout rootLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private final AntialiasedCheckBox bridgesCheck = new AntialiasedCheckBox();
    private final AntialiasedCheckBox figurinesCheck = new AntialiasedCheckBox();
    private final AntialiasedCheckBox fullScreenCheck = new AntialiasedCheckBox();
    private final AntialiasedCheckBox flashCheck = new AntialiasedCheckBox();
    private final JPanel perspectiveOptionsPanel = new JPanel();
    /**
     * Most group borders use the system control-text color; the Message Board group uses plain
     * black instead.
     */
    private final Border perspectiveBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
    private final Border perspectiveTitledBorder = new TitledBorder(perspectiveBorder, " Perspective View ");
    private final com.gui.swing.layout.AlignedFlowLayout perspectiveLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private final JPanel productionSheetPanel = new JPanel();
    private final Border productionSheetBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
    private final Border productionSheetTitledBorder = new TitledBorder(productionSheetBorder, " Production Sheet ");
    private final AntialiasedCheckBox productionSheetCheck = new AntialiasedCheckBox();
    private final com.gui.swing.layout.AlignedFlowLayout productionSheetLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private final AntialiasedRadioButton popupRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton windowRadio = new AntialiasedRadioButton();
    private final ButtonGroup displayModeGroup = new ButtonGroup();
    private final JPanel messagePanel = new JPanel();
    private final Border messageBorder = BorderFactory.createLineBorder(Color.black, 1);
    private final Border messageTitledBorder = new TitledBorder(messageBorder, " Message Board ");
    private final com.gui.swing.layout.AlignedFlowLayout messageLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private final JPanel effectsPanel = new JPanel();
    private final Border effectsBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
    private final Border effectsTitledBorder = new TitledBorder(effectsBorder, " Window Animation Effects ");
    private final AntialiasedCheckBox effectsCheck = new AntialiasedCheckBox();
    private final com.gui.swing.layout.AlignedFlowLayout effectsLayout = new com.gui.swing.layout.AlignedFlowLayout();
	

	
	
	public PerspectiveOptionsPanel() {
		try {
			initComponents();
			}
		catch(Exception ex) {
			ex.printStackTrace();
			}
	}
	
	
	
	private void initComponents() throws Exception {

		setLayout(rootLayout);
		
		perspectiveCheck.setText("Show Perspective View window.");
		perspectiveCheck.setOpaque(false);
		perspectiveCheck.setFocusPainted(false);
		perspectiveCheck.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onPerspectiveToggled(e);
			}});

		messagesCheck.setOpaque(false);
		messagesCheck.setFocusPainted(false);
		messagesCheck.setText("Check for Stepwise messages during startup.");
		messagesCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dirty = true;
				}
			});

		resetButton.setMaximumSize(new Dimension(200, 23));
		resetButton.setMinimumSize(new Dimension(200, 23));
		resetButton.setPreferredSize(new Dimension(200, 44));
		resetButton.setFocusPainted(false);
		resetButton.setText("Reset Window Locations");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onResetWindows(e);
				}
			});

		rootLayout.setAlignment(1);
		// Puts 15 pixels of vertical space between the stacked groups of this tab.
		rootLayout.setVgap(15);
		
		bridgesCheck.setOpaque(false);
		bridgesCheck.setFocusPainted(false);
		bridgesCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dirty = true;
				}
			});
		bridgesCheck.setText("Show bridges (paths) during preview animation.");			

		figurinesCheck.setOpaque(false);
		figurinesCheck.setFocusPainted(false);
		// The 20-pixel left margin indents this box under perspectiveCheck, which enables it;
		// fullScreenCheck and the two radios are indented the same way.
		figurinesCheck.setMargin(new Insets(2, 20, 2, 2));
		figurinesCheck.setText("Use 3D Figurines (takes extra time to load)");
		figurinesCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onFigurinesToggled(e);
				}
			});
		
		fullScreenCheck.setOpaque(false);
		fullScreenCheck.setFocusPainted(false);
		fullScreenCheck.setMargin(new Insets(2, 20, 2, 2));
		fullScreenCheck.setText("Expanded Perspective uses the full screen (requires fast processor)");
		fullScreenCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onFullScreenToggled(e);
				}
			});

		flashCheck.setOpaque(false);
		flashCheck.setFocusPainted(false);
		flashCheck.setText("Flash pace during mark time.");
		flashCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dirty = true;
				}
			});
		
		resetPanel.setOpaque(false);

		perspectiveOptionsPanel.setBorder(perspectiveTitledBorder);
		perspectiveOptionsPanel.setOpaque(false);
		perspectiveOptionsPanel.setLayout(perspectiveLayout);
		perspectiveLayout.setHgap(0);
		perspectiveLayout.setVgap(0);

		productionSheetPanel.setBorder(productionSheetTitledBorder);
		productionSheetPanel.setOpaque(false);
		productionSheetPanel.setLayout(productionSheetLayout);

		productionSheetCheck.setOpaque(false);
		productionSheetCheck.setFocusPainted(false);
		productionSheetCheck.setText("Show Production Sheet");
		productionSheetCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onProductionSheetToggled(e);
				}
			});

		popupRadio.setOpaque(false);
		popupRadio.setFocusPainted(false);
		popupRadio.setMargin(new Insets(2, 20, 2, 2));
		popupRadio.setText("start as a Pop-Up  (pops up when cursor moves right of the application window)");
		popupRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPopupToggled(e);
				}
			});

		windowRadio.setOpaque(false);
		windowRadio.setFocusPainted(false);
		windowRadio.setMargin(new Insets(2, 20, 2, 2));
		windowRadio.setText("start in its own Window");
		windowRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onWindowToggled(e);
				}
			});
		
		productionSheetLayout.setHgap(0);
		productionSheetLayout.setVgap(0);

		messagePanel.setBorder(messageTitledBorder);
		messagePanel.setOpaque(false);
		messagePanel.setLayout(messageLayout);
		// Only a placeholder: setContext replaces it with the dialog base color.
		setBackground(Color.orange);
		
		effectsPanel.setBorder(effectsTitledBorder);
		effectsPanel.setOpaque(false);
		effectsPanel.setLayout(effectsLayout);

		effectsCheck.setOpaque(false);
		effectsCheck.setText("Show Effects");
		effectsCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEffectsToggled(e);
				}
			});

		resetPanel.add(resetButton);
		productionSheetPanel.add(productionSheetCheck);
		productionSheetPanel.add(windowRadio);
		productionSheetPanel.add(popupRadio);
		messagePanel.add(messagesCheck);
		effectsPanel.add(effectsCheck);
		
		perspectiveOptionsPanel.add(perspectiveCheck);
		perspectiveOptionsPanel.add(figurinesCheck);
		perspectiveOptionsPanel.add(fullScreenCheck);
		perspectiveOptionsPanel.add(flashCheck);
		perspectiveOptionsPanel.add(bridgesCheck);
		
		add(perspectiveOptionsPanel);
		add(productionSheetPanel);
		add(messagePanel);
		add(effectsPanel);
		add(resetPanel);
		
		// The group makes the Pop-Up and Window choices mutually exclusive.
		displayModeGroup.add(popupRadio);
		displayModeGroup.add(windowRadio);

	}
	
	
	
	
	

	/**
	 * Reads the same keys, one for one, that saveSettings writes, so a key renamed in one method
	 * must be renamed in the other.
	 */
	private void loadSettings() {
		Settings prefs = settings.getAuthorization();
		// Cleared before the controls are set; perspectiveCheck's ChangeListener can set it again
		// when the next setSelected changes that box's state.
		dirty = false;
		perspectiveCheck.setSelected(prefs.getDisplayBoolean("PerspectiveView", true));
		figurinesCheck.setSelected(prefs.getDisplayBoolean("PerspectiveV4", false));
		fullScreenCheck.setSelected(prefs.getDisplayBoolean("PerspectiveMaxFull", false));
		messagesCheck.setSelected(prefs.getDisplayBoolean("CheckMessages", true));
		bridgesCheck.setSelected(prefs.getDisplayBoolean("PreviewBridges", true));
		// Dependent controls follow their parent box here too, because the change listeners are
		// not relied on while loading.
		figurinesCheck.setEnabled(perspectiveCheck.isSelected());
		fullScreenCheck.setEnabled(perspectiveCheck.isSelected());
		flashCheck.setSelected(prefs.getDisplayBoolean("FlashPace", true));
		productionSheetCheck.setSelected(prefs.getDisplayBoolean("ProductionSheet", true));
		// Only the stored text "Popup", in any letter case, selects the pop-up radio; "Window" or
		// any other value selects the window radio.
		if ( ((prefs.getDisplayString("ProductionSheetType", "Popup")).equalsIgnoreCase("Popup")) )
			popupRadio.setSelected(true);
		else
			windowRadio.setSelected(true);
		popupRadio.setEnabled(productionSheetCheck.isSelected());
		windowRadio.setEnabled(productionSheetCheck.isSelected());
		// fullScreenCheck is hidden after every load, but its value is still loaded and saved.
		fullScreenCheck.setVisible(false);
		// The production sheet group is hidden when the activation has the PRODUCT_BASIC flag; its
		// values are still saved.
		productionSheetPanel.setVisible( !(settings.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC)) );
		effectsCheck.setSelected(prefs.getDisplayBoolean("Effects", true));
	}
	

	
	
	
	/**
	 * Unchecking the perspective view only disables figurines and full screen; their checked state
	 * is kept and saved as it is.
	 */
	private void onPerspectiveToggled(ChangeEvent e) {
		dirty = true;
		figurinesCheck.setEnabled(perspectiveCheck.isSelected());
		fullScreenCheck.setEnabled(perspectiveCheck.isSelected());
	}



	
	/**
	 * Takes effect at once and does not set dirty, so pressing Cancel in the dialog does not undo
	 * it.
	 */
	private void onResetWindows(ActionEvent e) {
		settings.getAuthorization().resetPanels();
		view.refreshViews(true);
	}
	
	


	// Marks the panel dirty and shows a notice when turned on.
	private void onFigurinesToggled(ActionEvent e) {
		dirty = true;
		// The notice is shown only when the box is turned on, not when it is turned off.
		if (figurinesCheck.isSelected()) settings.getHelperManager().showLabel("PerspectiveViewStyle");
	}

	
	
	
	/**
	 * Sets dirty and shows a notice when turned on.
	 */
	private void onFullScreenToggled(ActionEvent e) {
		dirty = true;
		if (fullScreenCheck.isSelected()) settings.getHelperManager().showLabel("PerspectiveFullScreen");
	}
	
	
	
	
	/**
	 * The radios are disabled with the sheet turned off, but the selected radio is still saved.
	 */
	private void onProductionSheetToggled(ActionEvent e) {
		dirty = true;
		popupRadio.setEnabled(productionSheetCheck.isSelected());
		windowRadio.setEnabled(productionSheetCheck.isSelected());
	}
	
	

	
	/**
	 * saveSettings reads only popupRadio, so "Window" is stored whenever Pop-Up is not selected.
	 */
	private void onPopupToggled(ActionEvent e) {
		dirty = true;
	}	

	
	
	private void onWindowToggled(ActionEvent e) {
		dirty = true;
	}	

	
	
	private void onEffectsToggled(ActionEvent e) {
		dirty = true;
	}
	
	
	
	

	
	/**
	 * Must run before saveSettings or any handler that reads settings or view;
	 * ApplicationOptionsDialog calls it from applySettings.
	 */
	public void setContext(TheaterView view, ProgramStarter prefs) {
		settings = prefs;
		this.view = view;
		setBackground(prefs.getDialogs().getBaseColor());
		loadSettings();
	}

	
	
	
	
	/**
	 * Does nothing, not even flushing, when no handler has set dirty; otherwise it writes every
	 * key, changed or not.
	 */
	public void saveSettings() {
		if ( !dirty ) {
			return;
			}
		Settings prefs = settings.getAuthorization();
		prefs.setDisplayBoolean("PerspectiveView", perspectiveCheck.isSelected());
		prefs.setDisplayBoolean("PerspectiveV4", figurinesCheck.isSelected());
		prefs.setDisplayBoolean("PerspectiveMaxFull", fullScreenCheck.isSelected());
		prefs.setDisplayBoolean("CheckMessages", messagesCheck.isSelected());
		prefs.setDisplayBoolean("PreviewBridges", bridgesCheck.isSelected());
		prefs.setDisplayBoolean("FlashPace", flashCheck.isSelected());
		prefs.setDisplayBoolean("ProductionSheet", productionSheetCheck.isSelected());
		// The stored value is the fixed string "Popup" or "Window", the strings loadSettings
		// compares against.
		if (popupRadio.isSelected())
			prefs.setDisplayString("ProductionSheetType", "Popup");
		else
			prefs.setDisplayString("ProductionSheetType", "Window");
		prefs.setDisplayBoolean("Effects", effectsCheck.isSelected());
		// The flush comes after all the writes, and dirty is cleared last, so a second call with
		// no further changes writes nothing.
		prefs.flushSettings();
		dirty = false;
	}
	
	
	
	
	}
