/*
 * Builds the plug-in reactivation step shown inside CatalogDialog, where the user re-enters
 * purchased activation codes after a reinstall. The owner constructor takes the license context,
 * frame and serial number from the dialog, builds the layout, then replaces the placeholder prefix
 * labels with the real serial number. Re-activate combines each filled-in code field with the
 * serial number, hands it to the authorization Settings, and enables and saves each plug-in whose
 * key matches. Other accepts a free-form name=code pair instead. Results reach listeners as a
 * "Reactivation" property change, and Exit hides the owning dialog.
 */
package py3d.activation;

import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Talks to the rest of the program only through property change events and the owner reference;
 * the only user input it holds is the text in its code fields.
 */
public class ReactivationPanel extends StepPanel
{
	/**
	 * License context from the owner's getLicense(); it supplies the serial number and the
	 * authorization Settings used by both activation paths. It stays null when the no-argument
	 * constructor is used.
	 */
	private ProgramStarter	appContext;	
	/**
	 * Parent window for every message and input dialog this panel opens.
	 */
	private Frame			parentFrame;
	/**
	 * Dialog hidden by Exit; only the owner constructor assigns it.
	 */
	private CatalogDialog	owner;


    // UI components
	
    private BorderLayout 		mainLayout = new BorderLayout();
    private JPanel 				centerPanel = new JPanel();
    private AlignedFlowLayout 	centerLayout = new AlignedFlowLayout();


    /**
     * West column of plug-in names, listed in the same order as the code rows in the centre column
     * so each name lines up with its field.
     */
    private JPanel 				westPanel = new JPanel();
    private TypingLabel 		floorCoverLabel = new TypingLabel();
    private Border 				panelBorder;

    private AlignedFlowLayout 	westLayout = new AlignedFlowLayout();
    private TypingLabel 		traditionalToolsLabel = new TypingLabel();
    private TypingLabel 		spiralToolLabel = new TypingLabel();
    private TypingLabel 		plugInsLabel = new TypingLabel();
    private TypingLabel 		activationCodesLabel = new TypingLabel();

    private JPanel 				contentPanel = new JPanel();
    private BorderLayout 		contentLayout = new BorderLayout();

    private JPanel 				buttonPanel = new JPanel();
    private AntialiasedButton 	exitButton = new AntialiasedButton();
    private BorderLayout 		buttonLayout = new BorderLayout();
    private JPanel 				mainPanel = new JPanel();
    private AlignedFlowLayout 	mainFlowLayout = new AlignedFlowLayout();
    /**
     * Code fields hold only the part of a code after the serial prefix; reactivatePlugIns joins
     * the two.
     */
    private JTextField 			spiralCodeField = new JTextField();
    private JTextField 			traditionalToolCodeField = new JTextField();
    private JTextField			floorCoverCodeField = new JTextField();
    private AntialiasedButton 	reactivateButton = new AntialiasedButton();
    private JPanel 				spiralRowPanel = new JPanel();
    private JPanel 				traditionalRowPanel = new JPanel();
    private JPanel 				floorRowPanel = new JPanel();
    private TypingLabel 		floorCoverPrefixLabel = new TypingLabel();
    private TypingLabel 		traditionalPrefixLabel = new TypingLabel();
    private TypingLabel 		spiralPrefixLabel = new TypingLabel();
    private TypingLabel 		titleLabel = new TypingLabel();
    private TypingLabel 		descriptionLabel = new TypingLabel();
    private AntialiasedButton otherButton = new AntialiasedButton();
    private JPanel 				otherPanel = new JPanel();
    private BorderLayout 		otherLayout = new BorderLayout();
    private TypingLabel 		drillBooksLabel = new TypingLabel();
    private JPanel 				drillRowPanel = new JPanel();
    private TypingLabel drillPrefixLabel = new TypingLabel();
    private JTextField drillBooksCodeField = new JTextField();

	
	
    /**
     * Builds the layout only; owner, context and frame stay null, so the prefix labels keep their
     * "00000 -" placeholder.
     */
    public ReactivationPanel ()
    {
      super();
      
      try {
        buildUi();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
	
	
    public ReactivationPanel (CatalogDialog owner)
    {
      super();
		
      // Any failure is printed and the constructor still returns, leaving the panel built only up
      // to the failing step.
      try {
    	  this.owner = owner;
    	  appContext = owner.getLicense();
    	  parentFrame = owner.getFrame();
        
    	  buildUi();
          // Runs after buildUi because buildUi writes the placeholder prefix into these labels;
          // done earlier, the serial number would be overwritten.
          floorCoverPrefixLabel.setText(appContext.getActivation().getSerialNumber() + " -");
          traditionalPrefixLabel.setText(appContext.getActivation().getSerialNumber() + " -");
          spiralPrefixLabel.setText(appContext.getActivation().getSerialNumber() + " -");
          drillPrefixLabel.setText(appContext.getActivation().getSerialNumber() + " -");
          
          // Replaces buildUi's default look of the button bar with the dialog's shared dark
          // colour.
          buttonPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
	

	
    /**
     * Layout and configure all the UI components within this panel
     * @throws Exception if building the components fails
     */
    private void buildUi() throws Exception
    {
      // Lowered bevel with 5 pixels of empty padding inside it, applied to the bottom button bar.
      panelBorder = BorderFactory.createCompoundBorder (
                      BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                      	Color.white,Color.white,new Color(117,117,117),new Color(168, 168, 168)),
                        		            												BorderFactory.createEmptyBorder(5, 5, 5, 5));

      setLayout(mainLayout);

      centerPanel.setLayout(centerLayout);
      // Font style 0 is Font.PLAIN and 1 is Font.BOLD throughout this method.
      floorCoverLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      floorCoverLabel.setPreferredSize(new Dimension(253, 30));
      floorCoverLabel.setText("Floor Cover");
      westPanel.setLayout(westLayout);
      traditionalToolsLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      traditionalToolsLabel.setPreferredSize(new Dimension(253, 30));
      traditionalToolsLabel.setText("Traditional Tools");
      spiralToolLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      spiralToolLabel.setPreferredSize(new Dimension(253, 30));
      spiralToolLabel.setText("Spiral Tool");
      plugInsLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      plugInsLabel.setText("3D Plug-Ins");
      activationCodesLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      activationCodesLabel.setHorizontalAlignment(SwingConstants.CENTER);
      activationCodesLabel.setText("Activation Codes (if purchased)");
      contentPanel.setLayout(contentLayout);
      exitButton.setFont(new java.awt.Font("Dialog", 0, 11));
      exitButton.setPreferredSize(new Dimension(100, 23));
      exitButton.setText("Exit");
      // Exit only hides the owner; it fires no property change.
      exitButton.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent evt) {
       	closeDialog(evt); }});
      buttonPanel.setLayout(buttonLayout);
      mainPanel.setLayout(mainFlowLayout);
      mainFlowLayout.setAlignment(1);
      mainFlowLayout.setVgap(10);
      contentPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      buttonPanel.setBorder(panelBorder);
      spiralCodeField.setFont(new java.awt.Font("Monospaced", 0, 12));
      spiralCodeField.setPreferredSize(new Dimension(40, 20));
      spiralCodeField.setText("");
      traditionalToolCodeField.setFont(new java.awt.Font("Monospaced", 0, 12));
      traditionalToolCodeField.setPreferredSize(new Dimension(40, 20));
      traditionalToolCodeField.setText("");
      floorCoverCodeField.setFont(new java.awt.Font("Monospaced", 0, 12));
      floorCoverCodeField.setPreferredSize(new Dimension(40, 20));
      floorCoverCodeField.setText("");
      reactivateButton.setFont(new java.awt.Font("Dialog", 1, 11));
      reactivateButton.setForeground(Color.red);
      reactivateButton.setText("RE-ACTIVATE");
      // Checks every non-empty code field in one pass; see reactivatePlugIns.
      reactivateButton.addActionListener (new ActionListener() {
        public void actionPerformed (ActionEvent evt) {
         	reactivatePlugIns(evt); }});
      // Placeholder prefixes, kept only when the panel has no owner to supply a serial number.
      floorCoverPrefixLabel.setFont(new java.awt.Font("Monospaced", 0, 12));
      floorCoverPrefixLabel.setText("00000 -");
      traditionalPrefixLabel.setFont(new java.awt.Font("Monospaced", 0, 12));
      traditionalPrefixLabel.setText("00000 -");
      spiralPrefixLabel.setFont(new java.awt.Font("Monospaced", 0, 12));
      spiralPrefixLabel.setText("00000 -");
      titleLabel.setFont(new java.awt.Font("Dialog", 1, 14));
      titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      titleLabel.setText("This window is used to reactivate plug-ins that have been purchased.");
      descriptionLabel.setFont(new java.awt.Font("Dialog", 1, 12));
      descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
      descriptionLabel.setText("It may be necessary to reactivate your plug-ins should you need to reinstall your software.");
      otherButton.setText("Other");
      // Opens the free-form name=code prompt for plug-ins without a field of their own.
      otherButton.addActionListener (new ActionListener() {
        public void actionPerformed (ActionEvent evt) {
         	promptOtherPlugIn(evt); }});
      otherPanel.setLayout(otherLayout);
      drillBooksLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      drillBooksLabel.setPreferredSize(new Dimension(10, 30));
      drillBooksLabel.setText("Personalized Drill Books");
      drillPrefixLabel.setFont(new java.awt.Font("Monospaced", 0, 12));
      drillPrefixLabel.setText("00000 -");
      drillBooksCodeField.setFont(new java.awt.Font("Monospaced", 0, 12));
      drillBooksCodeField.setPreferredSize(new Dimension(40, 20));
      // Non-opaque panels let the dialog's background show through around the content.
      setOpaque(false);
      mainPanel.setOpaque(false);
      otherPanel.setOpaque(false);
      // Each row pairs a prefix label with its code field; the order in which rows are added to
      // centerPanel sets their top-to-bottom order.
      drillRowPanel.add(drillPrefixLabel, null);
      drillRowPanel.add(drillBooksCodeField, null);
      centerPanel.add(activationCodesLabel, null);
      centerPanel.add(floorRowPanel, null);
      floorRowPanel.add(floorCoverPrefixLabel, null);
      floorRowPanel.add(floorCoverCodeField, null);
      centerPanel.add(traditionalRowPanel, null);
      traditionalRowPanel.add(traditionalPrefixLabel, null);
      traditionalRowPanel.add(traditionalToolCodeField, null);
      centerPanel.add(spiralRowPanel, null);
      spiralRowPanel.add(spiralPrefixLabel, null);
      spiralRowPanel.add(spiralCodeField, null);
      centerPanel.add(drillRowPanel, null);
      // The string constraints are the BorderLayout region names, the same as BorderLayout.WEST
      // and the others.
      contentPanel.add(westPanel, "West");
      westPanel.add(plugInsLabel, null);
      westPanel.add(floorCoverLabel, null);
      westPanel.add(traditionalToolsLabel, null);
      westPanel.add(spiralToolLabel, null);
      westPanel.add(drillBooksLabel, null);
      contentPanel.add(centerPanel, "Center");
      mainPanel.add(titleLabel, null);
      mainPanel.add(descriptionLabel, null);
      mainPanel.add(contentPanel, null);
      mainPanel.add(otherPanel, null);
      add(buttonPanel, "South");
      add(mainPanel, "Center");
      buttonPanel.add(exitButton, "West");
      buttonPanel.add(reactivateButton, "East");
      otherPanel.add(otherButton, "West");
    }

	
    /**
     * Hides the owning CatalogDialog
     */
    private void closeDialog (ActionEvent evt)
    {
        owner.setVisible(false);
    }


    /**
     * Walks the four code fields in a fixed order: floor cover, traditional tools, spiral tool,
     * drill books. Each match is enabled and saved at once, so plug-ins activated earlier in the
     * pass stay saved even if a later code is rejected.
     */
    private void reactivatePlugIns (ActionEvent evt)
    {
      Settings settings = appContext.getAuthorization();
		
      // Builds "serial-" with no spaces, unlike the " -" shown in the labels; with serial 12345
      // and a typed code 678, the key checked is "12345-678".
      String prefix = new StringBuffer (
          String.valueOf(appContext.getActivation().getSerialNumber())).append('-').toString();

      // Empty fields are skipped, so only the plug-ins the user filled in are checked.
      if (floorCoverCodeField.getText().length() > 0)
      {
    	// The key is matched under "3D Floor Cover Plug-In", while the plug-in is enabled under
    	// the name "Floor Covers".
    	if (settings.matchesNameKey("3D Floor Cover Plug-In",
            new StringBuffer(prefix).append(floorCoverCodeField.getText()).toString()))
        {
          // flushSettings follows each enablePlugin so every success is saved before the next
          // field is checked.
          settings.enablePlugin("Floor Covers");
          settings.flushSettings();

          JOptionPane.showMessageDialog(parentFrame,
            	        "Floor Covers Activated.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
        }
        else
        {
          JOptionPane.showMessageDialog(parentFrame,
            "Incorrect Floor Covers plug-in code.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
          // A rejected code shows its message and then ends the whole program with status 0; no
          // later fields are checked and no event is fired.
          System.exit(0);
        }
      }
      // Same check, enable, save and report steps as the floor cover field, with the same name
      // used for matching and enabling.
      if (traditionalToolCodeField.getText().length() > 0)
      {
		 if (settings.matchesNameKey ( "Traditional Tool Set",
          new StringBuffer(prefix).append(traditionalToolCodeField.getText()).toString()))
         {
			 settings.enablePlugin("Traditional Tool Set");
			 settings.flushSettings();

          JOptionPane.showMessageDialog(parentFrame,
            	        "Traditional Tool Set Activated.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
   	     }
         else
         {
          JOptionPane.showMessageDialog(parentFrame,
            "Incorrect Traditional Tool Set plug-in code.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
          System.exit(0);
         }
      }
      // Spiral tool code, handled like the fields above.
      if (spiralCodeField.getText().length() > 0)
      {
        if (settings.matchesNameKey("Tovrin Spiral Drawing Tool",
        	new StringBuffer(prefix).append(spiralCodeField.getText()).toString()))
        {
          settings.enablePlugin("Tovrin Spiral Drawing Tool");
          settings.flushSettings();

          JOptionPane.showMessageDialog(parentFrame,
              	        "Tovrin Spiral Drawing Tool Activated.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
        }
        else
        {
          JOptionPane.showMessageDialog(parentFrame,
              	        "Incorrect Tovrin Spiral Drawing Tool plug-in code.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
          System.exit(0);
        }
	  }
      // Drill books code, the last field checked.
      if (drillBooksCodeField.getText().length() > 0)
      {
        if (settings.matchesNameKey("Personalized Drill Books",
        	new StringBuffer(prefix).append(drillBooksCodeField.getText()).toString()))
        {
          settings.enablePlugin("Personalized Drill Books");
          settings.flushSettings();

          JOptionPane.showMessageDialog(parentFrame,
              	        "Personalized Drill Books Activated.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
        }
        else
        {
          JOptionPane.showMessageDialog(parentFrame,
              	        "Incorrect Personalized Drill Books plug-in code.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
          System.exit(0);
        }
	  }
      
      // Reached only if no filled field was rejected, including when every field is empty. The old
      // value "" differs from "completed", so listeners are always notified.
      firePropertyChange("Reactivation", "", "completed");
    }
	


    /**
     * Activates a single plug-in named by the user. A match enables and saves it and fires
     * "completed"; a mismatch fires "failed"; bad input returns without firing anything.
     */
    private void promptOtherPlugIn (ActionEvent evt)
    {
      String plugInCode = JOptionPane.showInputDialog(parentFrame,
    		  "Enter the plug-in name and code.\nExample Format: \"Other=00000-000\"" );
      
      // Cancel returns null and an empty entry returns ""; both end quietly with no message.
      if (plugInCode == null)
          return;
  		else if (plugInCode.length() == 0)
          return;
      else
      {
        // "Other=00000-000" splits into ["Other", "00000-000"]. "abc=" yields one part because
        // String.split drops trailing empty strings, and "a=b=c" yields three, of which only the
        // first two are used.
        String parts[] = plugInCode.split("=");

        if (parts == null)
          return;
          else if (parts.length < 2)
        {
          JOptionPane.showMessageDialog(parentFrame,
            		        "Plug-In activation code format was incorrect.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );
          return;
        }

        Settings authorization = appContext.getAuthorization();

   		  // Unlike the fixed fields, the whole code is taken exactly as typed, with no serial
   		  // prefix added.
   		  if (authorization.matchesNameKey(parts[0], parts[1]) == true)
        {
   			// One plug-in name matched case-insensitively is rewritten to a fixed capitalization
   			// before enabling, so the stored name does not depend on how it was typed.
   			if (parts[0].equalsIgnoreCase("EASports")) parts[0] = "EASports";
          authorization.enablePlugin(parts[0]);
          authorization.flushSettings();

          JOptionPane.showMessageDialog(parentFrame,
           	   	parts[0] + " Plug-In activation completed.\n\n" +
                               "To change options for this plug-in (if any):\n" +
                               "  1) From the menu bar, go to File/Application Options\n" +
                               "  2) In the options dialog, Select the Plug-ins tab\n" +
                               "  3) Click on the plug-in name in the list shown\n" +
                               "It may be necessary to restart before the plug-in is shown in the list.",
           	   	      "Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );

   	         // Signals the same "completed" value as the Re-activate path, so listeners need not
   	         // tell the two apart.
   	         firePropertyChange("Reactivation", "", "completed");
        }
        else
        {
        	JOptionPane.showMessageDialog(parentFrame,
            		        parts[0] + " Plug-In activation code was incorrect.","Plug-In Manager",JOptionPane.INFORMATION_MESSAGE );

   	        // A mismatch here reports "failed" and keeps the program running, whereas a mismatch
   	        // in reactivatePlugIns ends the program.
   	        firePropertyChange("Reactivation", "", "failed");
        }
        
   	  }
    }
}
