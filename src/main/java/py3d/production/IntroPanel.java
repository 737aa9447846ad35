/*
 * Opening wizard page that shows a fixed, read-only explanation of productions inside a bevelled
 * panel. The host sets its colours through applyColors and its buttons through enableNavigation.
 * reset does nothing, so the page has no state to store.
 */
package py3d.production;

import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Introduction wizardPage
 */
public class IntroPanel extends WizardPage {
	private com.gui.swing.layout.AlignedFlowLayout layout = new com.gui.swing.layout.AlignedFlowLayout();
	private WrappedTextArea infoArea = new WrappedTextArea();
	private Border outerBorder = javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20);
	private JPanel infoPanel = new JPanel();
	private BorderLayout infoLayout = new BorderLayout();
	/**
	 * The lowered bevel is built from explicit highlight and shadow colours rather than ones taken
	 * from the background, so it looks the same whatever applyColors sets.
	 */
	private Border innerBorder = BorderFactory.createBevelBorder(
			BevelBorder.LOWERED, 
			Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)); 
	
	/**
	 * Default constructor
	 */
	public IntroPanel() {
		// Construction errors are printed and swallowed, so a failure leaves an incomplete page
		// instead of throwing an exception.
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only this constructor hands the owner, the shared buttons and the production to the page;
	 * enableNavigation uses those buttons.
	 */
	public IntroPanel(ProgramStarter owner, AntialiasedButton previousButton, AntialiasedButton nextButton, ProductionInfo production) {
		super(owner, previousButton, nextButton, production);
		
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Initialize the components
	 */
	private void initComponents() throws Exception {
		infoArea.setBorder(innerBorder);
		infoArea.setEditable(false);
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);
		// Non-opaque, so the background of the surrounding infoPanel, set in applyColors, shows
		// through the text.
		infoArea.setOpaque(false);
		this.setLayout(layout);
		infoArea.setFont(new java.awt.Font("Dialog", 1, 12));
		infoArea.setMargin(new Insets(5, 5, 5, 5));
		infoArea.setText("The 3D Production Builder is used to combine multiple drills into a single file called a Production.  Productions are comprised of drills created with FieldForm Designer, music (audio) files, as well as any other external files such as floor covers, and various production options.  \n\nProductions have enhanced capabilities over typical 3D Drill files.  With a Production you can print a drill book consisting of an entire show.  Coordinate sheets can be printed where all drills in the production are printed in a single coordinate list.  Productions can be automatically downloaded by performers into a 3D Performance Simulator for in home drill practice and simulator competitions.  After creating a Production, it can  be uploaded to a 3D Online Account.  \n\nOnce online, your performers can download the productions directly into their 3D Performance Simulator or 3D Drill Explorer for performing and printing.");
		layout.setAlignment(1);
		this.setBorder(outerBorder);
		infoPanel.setBackground(Color.lightGray);
		infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		infoPanel.setLayout(infoLayout);
		add(infoPanel);
		infoPanel.add(infoArea, BorderLayout.CENTER);
	}
	
    /**
     * Applies the colors of the platform
     */
    void applyColors(PlatformHelper helper) {
        // The page takes the platform's base colour and the text panel takes its dark colour,
        // which replaces the light grey set at construction.
        setBackground(helper.getBaseColor());
        infoPanel.setBackground(helper.getDarkColor());
    }
	
    /**
     * Sets the navigation buttons for this page
     */
    void enableNavigation(int state) {
        // On this page the next button is disabled and the previous button is enabled; the state
        // argument is ignored.
        nextButton.setEnabled(false);
        previousButton.setEnabled(true);
    }

    void reset () {
    }	
}
