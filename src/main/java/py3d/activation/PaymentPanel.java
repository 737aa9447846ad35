package py3d.activation;

import app.license.CreditCardPanel;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * This is one of the views loaded within {@link CatalogDialog} and
 * the form within this panel allows the capturing of credit card
 * information.
 * 
 * @see	CatalogDialog
 */
public class PaymentPanel extends StepPanel
{
	private boolean				submitPending = false;
	private CreditCardPanel		cardForm;
   
   //	UI controls
	
   private BorderLayout 		mainLayout = new BorderLayout();

   private BorderLayout 		footerLayout = new BorderLayout();
   private TypingLabel instructionLabel = new TypingLabel();
   private AlignedFlowLayout 	headerLayout = new AlignedFlowLayout();
   private JPanel 				headerPanel = new JPanel();
   private JPanel 				footerPanel = new JPanel();
   private AntialiasedButton 	backButton = new AntialiasedButton();
   private AntialiasedButton 	continueButton = new AntialiasedButton();
   private Border 				panelBorder;
	
   
   /** Default constructor. */
   public PaymentPanel ()
   {
      super();
		
      try {
        buildUi();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
   }
	
   /**
    * Initializes the interface elements and fills the card form with
    * sample data when submitPending is set.
    * 
    * @param owner the instance of CatalogDialog to which this panel is loaded.
    */
   public PaymentPanel (CatalogDialog owner)
   {
      super();
		
      try {
    	 // The card form must exist before buildUi, which registers a listener on it and places it
    	 // in the center.
    	 cardForm = new CreditCardPanel(
    		owner.getLicense().getSettings().getAppRootLibPath());
        buildUi();
        
        // Applied after buildUi, which paints both panels orange; setting the theme color first
        // would be overwritten.
        headerPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
        footerPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
        
        if (submitPending) {
          cardForm.fillSampleData();
        }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
	

   /**
    * Layout and configure all the UI components within this panel
    * @throws Exception if building the components fails
    */
   private void buildUi() throws Exception
   {
      panelBorder = BorderFactory.createCompoundBorder (BorderFactory.
    		            												createBevelBorder(BevelBorder.LOWERED,
    		            			                    	Color.white,Color.white,
    		            			                    	new Color(117,117,117),
    		            			                    	new Color(168, 168, 168)),
    		            												BorderFactory.
    		            												createEmptyBorder(5, 5, 5, 5));

      setLayout (mainLayout);

      // Stays disabled until the card form reports "complete" input.
      continueButton.setEnabled(false);
      continueButton.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
      continueButton.setForeground(Color.red);
      continueButton.setPreferredSize(new Dimension(120, 23));
      continueButton.setFocusPainted(false);
      continueButton.setText("Continue >");
      continueButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            fireContinue(evt);
            }
         });
      headerPanel.setLayout(headerLayout);
      backButton.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
      backButton.setPreferredSize(new Dimension(120, 23));
      backButton.setFocusPainted(false);
      backButton.setText("< Back");
      backButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            fireBack(evt);
            }
         });
      footerPanel.setLayout(footerLayout);
      footerPanel.setBackground(Color.orange);
      footerPanel.setBorder(panelBorder);
      headerPanel.setBackground(Color.orange);
      headerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      instructionLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 14));
      instructionLabel.setHorizontalAlignment(SwingConstants.CENTER);
      instructionLabel.setText("Enter your credit card information and click \"Continue.\"");
      // The card form's "UserInput" events, valued "complete" or "incomplete", drive the Continue
      // button.
      cardForm.addPropertyChangeListener(new PropertyChangeListener() {
  		public void propertyChange (PropertyChangeEvent evt) {
  		    onUserInputChanged(evt);}
      	}); 
      // Removes the card form's own border; the header and footer supply the bevels.
      cardForm.setBorder(null);
      // With the panel non-opaque, this background color is not painted.
      setBackground(Color.pink);
      setOpaque(false);
      footerPanel.add(backButton, BorderLayout.WEST);
      footerPanel.add(continueButton, BorderLayout.EAST);
      headerPanel.add(instructionLabel, null);
      add(headerPanel, BorderLayout.NORTH);
      add(cardForm, BorderLayout.CENTER);
      add(footerPanel, BorderLayout.SOUTH);
   }

   /**
    * Watches for a property change event called "UserInput", which is
    * expected to take either of two values: "complete" or "incomplete".
    * <br><br>
    * This event is expected to be fired by the CreditCardPanel instance
    * bound to the cardForm variable.
    * <br><br>
    * If user input is considered complete, the continue button is enabled.
    * If the opposite is true, the continue button is disabled no matter
    * what its current state.
    *  
    * @param evt the property change event passed from property change
    * 			listener, which should have occurred from CreditCardPanel.
    */
   private void onUserInputChanged (PropertyChangeEvent evt)
   {
  	  // For this property the new value must be a non-null String. Any value other than complete
  	  // or incomplete leaves the button as it is.
  	  if (evt.getPropertyName().equalsIgnoreCase("UserInput"))
  	  {
  		 if (((String)evt.getNewValue()).equalsIgnoreCase("complete")) {
  		    continueButton.setEnabled(true);
  		 }
  		 else if (((String)evt.getNewValue()).equalsIgnoreCase("incomplete")) {
  		    continueButton.setEnabled(false);
  		 }
  	  }
   }

   /**
    * Invoked when Continue is clicked, this method fires a property
    * change event called "UserInput" with the new value "btnContinue".
    *  
    * @param evt the action event passed from the action listener  
    */
   private void fireContinue (ActionEvent evt) {
	  // The old value "" never equals the new one, so every click fires, even repeated ones.
	  // Listeners tell Continue from Back by the new value on the same property name.
	  this.firePropertyChange("UserInput", "", "btnContinue");
   }
   
   /**
    * Invoked when Back is clicked, this method fires a property
    * change event called "UserInput" with the new value "btnBack".
    *  
    * @param evt the action event passed from the action listener 
    */
   private void fireBack (ActionEvent evt) {
	  this.firePropertyChange("UserInput", "", "btnBack");
   }
   
   /** Accessor method to object which contain the buyer's credit card data. */
   public CreditCardPanel getCardForm() {
		  return cardForm;
	}
}
