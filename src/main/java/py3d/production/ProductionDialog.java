package py3d.production;

import app.layout.DrillDocument;
import app.layout.Production;
import app.license.IniFile;
import app.license.UiUtils;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that encapsulates the production wizard panel
 */
public class ProductionDialog  extends JDialog {
	/**
	 * Result codes for the wizard. CANCEL is 3.
	 */
	public static int FINISH = 0;
	public static int NEXT = 1;
	public static int PREVIOUS = 2;
	public static int CANCEL = 3;
	
	private boolean passed = false;
	private Frame parentFrame;
	private ProgramStarter productionContext; 
	private DrillDocument drillDocument;
	
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private WizardPanel productionPanel;
    
    private ActionListener actionListener = new ActionListener() { 
        public void actionPerformed(ActionEvent event) { 
        	// The production is reset before it is read, both here and on window closing.
        	productionPanel.resetProduction();
        	
            // Only the action command "SW_Passed", compared ignoring case, counts as success. Any
            // other command discards the production file.
            passed = event.getActionCommand().equalsIgnoreCase("SW_Passed");

            // Discard the unfinished production if the wizard did not pass
            if (!passed) {
            	try {
	                IniFile p = productionPanel.getProduction();
	                if (p != null) {
	                	p.delete();
	                }
            	} catch (IOException ioe) {
            	}
            }
            
            // Hide the dialog
            ProductionDialog.this.setVisible(false);
        } 
    };

    
	/**
	 * Creates the dialog
	 */
	public ProductionDialog(ProgramStarter productionContext, 
	        			Frame frame, String title, boolean modal) {
		super(frame, title, modal);

        try {
            this.productionContext = productionContext;
            
	        // Receive the window events
	        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
	        
	        // Dispose the dialog when it is closed
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            
	        productionPanel = new WizardPanel(productionContext);
	
	        layoutDialog();
	      
	        pack();
	        // Replaces the packed size with a fixed 700x500.
	        setSize(new Dimension(700, 500));
            UiUtils.centerDialogOnFrame(frame, this);
            
            UiUtils.bindDialogButtons(getRootPane(), null, productionPanel.getCancelButton());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Default constructor
	 */
	public ProductionDialog() {
		// Uses a null ProgramStarter and its own parent Frame.
		this(null, new Frame(), "ShowFileDialog", false);
	}

	/**
	 * Creates the modal production builder dialog
	 */
	public ProductionDialog(java.awt.Frame parentFrame, ProgramStarter productionContext, DrillDocument drillDocument) {
		this(productionContext, parentFrame, "3D Production Builder", true);
		
		this.parentFrame = parentFrame;
        this.drillDocument = drillDocument;
		// Only this constructor installs the listener. With the others, passed stays false.
		productionPanel.setActionListener(actionListener);
	}
	
	private void layoutDialog() throws java.lang.Exception {
		contentPanel.setLayout(contentLayout);
		getContentPane().add(contentPanel);
		contentPanel.add(productionPanel, null);
	}
	
	
	/**
	 * Handles the window closing and opening events
	 */
	protected void processWindowEvent(java.awt.event.WindowEvent event) {
	    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
	    	
			// Discard the unfinished production when the window is closed
			productionPanel.resetProduction();
			
        	try {
                IniFile p = productionPanel.getProduction();
                if (p != null) {
                	p.delete();
                }
        	} catch (IOException ioe) {
        	}
	    }
	    
	    if (event.getID() == WindowEvent.WINDOW_OPENED) {
	        // Each time the dialog opens, the current page is refreshed.
	        productionPanel.refreshPage();
	    }
	    
	    // Fire events up the chain
	    super.processWindowEvent(event);
	}
	
	
	/**
	 * @return  true if the wizard reported "SW_Passed", otherwise false
	 */
	public boolean isPassed () {
	    return passed;
	}

	
	public Production getProduction () {
	    return productionPanel.getProduction();
	}
	
	
	/**
	 * Displays the dialog and its data in the current layout
	 */
	public boolean showDialog (int currentPage, Production file) {
		// Prepare the wizard panel
		productionPanel.showFor(parentFrame, productionContext, drillDocument, currentPage);
		
        // Configure the Production builder
        if (file != null) {
        	// The file is set after showFor, so it replaces whatever production showFor prepared.
        	productionPanel.getProductionInfo().setProductionFile(file);
        }
        
	    // The dialog is modal when built through the three-argument constructor, so this call
	    // blocks until it is hidden. isPassed then reflects the result.
	    setVisible (true);
	    return isPassed ();
	}
}
