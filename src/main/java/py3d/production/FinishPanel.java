/*
 * Final wizard page that reports the created production and offers the Another and Finish buttons.
 * onPageHidden picks the message text and may switch off Another. enableNavigation then relabels
 * the shared navigation buttons and fills the "###" placeholder with the production name plus
 * ".prod". reset puts the texts back on the shared buttons for the other pages.
 */
package py3d.production;

import app.layout.Production;
import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;

import java.awt.Insets;

/**
 * Wizard page shown when the production has been created
 */
public class FinishPanel extends WizardPage {
    /**
     * Once onPageHidden clears it, nothing here sets it back, so Another stays disabled for the
     * life of this page.
     */
    private boolean anotherEnabled = true;
    
	private final com.gui.swing.layout.AlignedFlowLayout layout = new com.gui.swing.layout.AlignedFlowLayout();
	private final WrappedTextArea messageArea = new WrappedTextArea();

	
	/**
	 * Default constructor
	 */
	public FinishPanel() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public FinishPanel(ProgramStarter owner, 
	        			AntialiasedButton previousButton, 
						AntialiasedButton nextButton, 
						ProductionInfo production) {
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
		messageArea.setBorder(null);
		this.setLayout(layout);
		layout.setAlignment(1);
		layout.setHgap(10);
		messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		messageArea.setMargin(new Insets(5, 20, 20, 20));
		// Initial text only; setMessage replaces it, and both versions hold the "###" placeholder
		// that enableNavigation fills.
		messageArea.setText("The Production has been created successfully.  \n\nThe name of the Production file is \"###.\"  \n\nThis production can be used in all 3D applications (version 4 or greater) and has special uses in 3D Production Simulators and 3D Viewers.  In order for performers to receive this file, it must be uploaded to a 3D Online Account.  Uploading files to your 3D Online Account is accomplished using the \"Online File Manager\" of the \"Interactive\" menu.  \n\nTo create or edit another Production, click \"Another\" otherwise click \"Finish.\"");
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		add(messageArea);
	}
	
	/**
	 * Sets the message text for the given state
	 */
	private void setMessage (int state) {
		// The closing instruction about Another and Finish is appended only for state 0; for other
		// states the message ends after the upload hint.
		String message = "The Production has been created successfully.  \n\nThe name of the Production file is named:  ###  \n\nThis production can be used in all 3D applications (Version 4.0 or greater) and has special uses in 3D Production Simulators and 3D Viewers.  In order for performers to receive this file, it must be uploaded to a 3D Online Account.  Uploading files to your 3D Online Account is accomplished with the \"Online File Manager\" found in the \"Interactive\" menu.  \n\n";
				
		if (state == 0) {
			message = message + "To create or edit another Production, click [Another] otherwise click [Finish].";
		}
		
		messageArea.setText(message);
	}
	

    /**
     * Sets the navigation buttons and puts the production file name into the message
     */
    public void enableNavigation(int state) {
        nextButton.setText("Another");
        previousButton.setText("Finish");
        nextButton.setEnabled(anotherEnabled);
        previousButton.setEnabled(true);

	    // The placeholder is replaced in the current text, so a second call finds no "###" and
	    // keeps the first name. For example, a production named Show1 yields Show1.prod.
	    Production p = production.getProductionFile();
	    messageArea.setText(
	        messageArea.getText().replace
	            ("###", p.getName() + ".prod"));
    }

    /**
     * Restores the navigation button texts
     */
    public void reset () {
        previousButton.setText("Next >");
        nextButton.setText("< Previous");
   }

    public void onPageHidden (int state) {
        // States 1, 2 and 3 disable Another; the non-short-circuit | evaluates all three
        // comparisons but gives the same result as ||.
        if (state == 1 | state == 2 | state == 3) {
            anotherEnabled = false;
        }
	    // Rewrites the whole message, which restores the placeholder for the next
	    // enableNavigation.
	    setMessage(state);
    }
}
