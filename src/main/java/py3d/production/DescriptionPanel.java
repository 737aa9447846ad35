/*
 * Wizard page where the user edits the production's description in a fixed-size text area.
 * enableNavigation loads the text from the production file, and reset writes it back, so edits
 * reach the production file only through reset. Each key release re-evaluates both navigation
 * buttons from the value given to setState and from whether the text is empty.
 */
package py3d.production;

import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Wizard page for the production description
 */
public class DescriptionPanel extends WizardPage {
    /**
     * Starts at -1 and changes only through setState; updateButtons disables the next button only
     * while it equals 3.
     */
    private int state = -1;
	private com.gui.swing.layout.AlignedFlowLayout layout = new com.gui.swing.layout.AlignedFlowLayout();
	private TypingLabel titleLabel = new TypingLabel();
	private JTextArea descriptionArea = new JTextArea();
	private Border outerBorder = javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 20);
	private WrappedTextArea hintArea = new WrappedTextArea();
	private JPanel descriptionPanel = new JPanel();
	private JPanel inputPanel = new JPanel();
	private BorderLayout inputLayout = new BorderLayout();

	
	/**
	 * Default constructor
	 */
	public DescriptionPanel() {
		// Failures while building the components are printed and swallowed, which leaves the page
		// partly built instead of failing construction.
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Passes the wizard owner, the shared navigation buttons and the production to the page; the
	 * navigation and reset methods use those buttons and that production.
	 */
	public DescriptionPanel(ProgramStarter owner, 
                        	AntialiasedButton previousButton, 
							AntialiasedButton nextButton, 
							ProductionInfo production) {
		super(owner, previousButton, nextButton, production);
		
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Initialize the components
	 */
	private void initComponents() throws Exception {
		descriptionArea.setBorder(null);
		hintArea.setBorder(null);
		this.setLayout(layout);
		titleLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("3D Production Description");
		descriptionArea.setBackground(Color.white);
		descriptionArea.setFont(new java.awt.Font("Tahoma", 0, 14));
		descriptionArea.setForeground(Color.black);
		// Equal minimum, maximum and preferred sizes pin the area at 418 by 85 pixels, whatever
		// the layout offers.
		descriptionArea.setMaximumSize(new Dimension(418, 85));
		descriptionArea.setMinimumSize(new Dimension(418, 85));
		descriptionArea.setPreferredSize(new Dimension(418, 85));
		descriptionArea.setMargin(new Insets(5, 5, 5, 5));
		descriptionArea.setText("");
		// Listening on key release means the area's text already holds the typed character when
		// the buttons are re-evaluated.
		descriptionArea.addKeyListener(new java.awt.event.KeyAdapter() { 
			public void keyReleased(java.awt.event.KeyEvent event) { 
				onKeyReleased (event);
			}
		});
		layout.setAlignment(1);
		this.setBorder(outerBorder);
		hintArea.setFont(new java.awt.Font("Tahoma", 1, 12));
		hintArea.setOpaque(false);
		hintArea.setEditable(false);
		hintArea.setMargin(new Insets(0, 0, 20, 0));
		hintArea.setText("Enter a short four line description of this production.  The description will appear in applications such as a 3D Performance Simulator when the production is selected.");
		hintArea.setLineWrap(true);
		hintArea.setWrapStyleWord(true);
		inputPanel.setLayout(inputLayout);
		inputPanel.setBorder(BorderFactory.createEtchedBorder());
		descriptionPanel.setOpaque(false);
		add(hintArea);
		add(titleLabel);
		add(descriptionPanel);
		descriptionPanel.add(inputPanel);
		inputPanel.add(descriptionArea, BorderLayout.CENTER);
	}
	
	
    /**
     * Manages the navigation buttons when the state of the descriptionArea changes
     */
	private void updateButtons () {
		// Example: with state 3 and an empty area both buttons are disabled, and with state 0 and
		// any typed text both are enabled.
		nextButton.setEnabled(state != 3);
		previousButton.setEnabled(descriptionArea.getText().length() > 0);
	}
	
	/**
     * @param event KeyEvent
     */
	final void onKeyReleased (KeyEvent event) {
	    updateButtons ();
	}
	
	
    /**
     * Loads the description from the production file
     */
    void enableNavigation(int state) {
        nextButton.setEnabled(true);
        descriptionArea.setText(production.getProductionFile().getDescription());
        descriptionArea.setEditable(true);

	    updateButtons ();

        descriptionArea.requestFocus ();
	}
	

	/**
     * Stores the description in the production file
	 */
	void reset () {
	    // Copies the area's text into the production file, even when it is empty.
	    production.getProductionFile().setDescription(descriptionArea.getText());
	}

	void setState (int state) {
	    this.state = state;
	}
	
    /**
     * Applies the background color of the platform
     */
    void applyBackground(PlatformHelper helper) {
        setBackground(helper.getBaseColor());
    }
	
}
