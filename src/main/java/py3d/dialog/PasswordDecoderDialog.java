/*
 * Gives a drill designer a form that turns a master password, a drill ID and a lock ID into an
 * unlock key, below a block of instructions. initComponents builds three text fields, a red result
 * label, a Calculate Key button and a Done button. onCalculate trims and upper-cases each field,
 * has CodeGenerator reduce each one to an int, adds the three values and shows the encoded sum
 * with an "A" in front. A key release in drillIdField or lockIdField blanks the shown key, and
 * Done only hides the dialog.
 */
package py3d.dialog;

import app.license.CodeGenerator;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PasswordDecoderDialog
    extends JDialog
{
    JPanel mainPanel = new JPanel();
    private WrappedTextArea infoArea = new WrappedTextArea();
    private TypingLabel drillIdLabel = new TypingLabel();
    private JTextField drillIdField = new JTextField();
    private TypingLabel lockIdLabel = new TypingLabel();
    private JTextField lockIdField = new JTextField();
    private TypingLabel keyLabel = new TypingLabel();
    private AntialiasedButton doneButton = new AntialiasedButton();
    private AntialiasedButton calculateButton = new AntialiasedButton();
    private JPanel borderPanel = new JPanel();
    /**
     * Shows "..." until the first calculation and is blanked whenever drillIdField or lockIdField
     * is edited.
     */
    private TypingLabel resultLabel = new TypingLabel();
    private TypingLabel masterPasswordLabel = new TypingLabel();
    private JTextField masterPasswordField = new JTextField();
    private JPanel southPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private JPanel masterPasswordPanel = new JPanel();
    private JPanel drillIdPanel = new JPanel();
    private JPanel lockIdPanel = new JPanel();
    private JPanel keyPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private com.gui.swing.layout.ColumnLayout masterPasswordLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout drillIdLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.ColumnLayout lockIdLayout = new com.gui.swing.layout.ColumnLayout();
    private com.gui.swing.layout.AlignedFlowLayout keyLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private com.gui.swing.layout.ColumnLayout buttonLayout = new com.gui.swing.layout.ColumnLayout();
    
    /**
     * Exceptions from building the form are printed rather than thrown. The size is set after
     * initComponents and before centering, and both buttons are passed to
     * UiUtils.bindDialogButtons once they are configured.
     */
    public PasswordDecoderDialog( Frame frame, String title, boolean modal )
    {
        super( frame, title, modal );
        
        try
        {
            setDefaultCloseOperation( DISPOSE_ON_CLOSE );
            initComponents();
            setSize( new Dimension( 538, 562 ) );
            UiUtils.centerDialogOnFrame( frame, this );
            UiUtils.bindDialogButtons( getRootPane(), calculateButton, doneButton );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * No owner, an empty title and not modal.
     */
    public PasswordDecoderDialog()
    {
        this( null, "", false );
    }
    
    /**
     * Modal, with the decoder's title.
     */
    public PasswordDecoderDialog( Frame frame )
    {
        this( frame, "Drill Password Decoder", true );
    }
    
    private void initComponents() throws Exception
    {
        infoArea.setBorder( null );
        
        //main dialog panel
        mainPanel.setLayout( mainLayout );

        //instructions
        infoArea.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        // Transparent so the panel's background shows through, and read-only so the instructions
        // are display text only.
        infoArea.setOpaque( false );
        infoArea.setEditable( false );
        infoArea.setMargin( new Insets(5,5,5,5) );
        infoArea.setText(
            "This decoder is used primarily for designers selling drill online. Drills can be " +
            "locked with a password so they can be viewed but not edited or printed.  After a " +
            "customer downloads and previews a drill, the customer can then contact the drill designer " +
            "to purchase and unlock it.  This decoder creates unique keys for unlocking a drill, so a " +
            "key used by one customer cannot be used by another. \n" +
            "\n" +
            "To create a locked drill file that can't be edited or printed:\n" +
            "1)  Open the drill, and select Document Options from the File menu.\n" +
            "2)  Under the Properties tab, pick your restriction options such as \"Cannot be printed.\" " +
            "and \"Cannot be edited\".\n" +
            "3)  In the Author Information box, type your contact and/or sales information and select " +
            "the restriction:\n" +
            "     \"Author information and Copyright is displayed when the file is opened.\"\n" +
            "4)  Click \"Lock the properties with a Master Password\" and click [Okay].\n" +
            "5)  Enter a Master Password that only you will know.\n" +
            "\n" +
            "When your customer contacts you to unlock the drill, don't give them your Master Password." +
            "\n"+
            "Instead, use this decoder to create a unique key that will only work for this customer " +
            "and no one else.\n" +
            "1)  Tell the customer to open the drill they want to unlock using their 3D program.\n" +
            "2)  Tell the customer to select \"Unlock Drill\" from the \"Interactive\" menu.\n" +
            "3)  Ask the customer to read to you the Drill ID, and Lock ID that is displayed.  For your information,\n" +
            "      the Drill ID is going to be the first 8 characters of the file that the customer has opened.  Use the\n"+
            "      Drill ID given you you make sure you are about to unlock the correct file.\n"+
            "4)  On this decoder you will enter the Master Password that you originally used to lock the drill.  You will\n"+
            "     also enter the Drill ID, and the Lock ID that the customer gave you.  Then click [Calculate Key].\n"+
            "5)  Tell the customer to enter the key that you have calculated and click [Unlock]."
            );
        // Wraps at word boundaries so the long instruction lines break between words.
        infoArea.setLineWrap( true );
        infoArea.setWrapStyleWord( true );

        //drill id label
        drillIdLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        // The labels share a 100-pixel right-aligned width, so their colons line up against the
        // fields beside them.
        drillIdLabel.setPreferredSize( new Dimension( 100, 15 ) );
        drillIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        drillIdLabel.setText("Drill ID:");
        
        //lock id label
        lockIdLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        lockIdLabel.setPreferredSize( new Dimension( 100, 15 ) );
        lockIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lockIdLabel.setText("Lock ID:");
        
        //key label
        keyLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        keyLabel.setMaximumSize(new Dimension(100, 15));
        keyLabel.setMinimumSize(new Dimension(100, 15));
        keyLabel.setPreferredSize(new Dimension(100, 15));
        keyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        keyLabel.setText("Key:");
        
        //Done button
        doneButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        doneButton.setFocusPainted( false );
        doneButton.setText("Done");
        doneButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                onDone( event );
            }
        });
        
        //calculate button
        calculateButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        calculateButton.setFocusPainted( false );
        calculateButton.setText("Calculate Key");
        calculateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                onCalculate( event );
            }
        });
        
        //clear result when user edits a field
        drillIdField.addKeyListener(
                new KeyAdapter()
                {
                    // Any key released in this field blanks the result, so a key shown after
                    // Calculate does not remain beside changed input.
                    public void keyReleased (KeyEvent event){clearResult (event);}
                }
            );

        lockIdField.addKeyListener(
                new KeyAdapter()
                {
                    public void keyReleased (KeyEvent event){clearResultOnKey (event);}
                }
            );
        
        //border panel and label
        borderPanel.setLayout(keyLayout);
        borderPanel.setBorder( BorderFactory.createLoweredBevelBorder() );

        // The key is shown in bold red at a fixed 100x16 size.
        resultLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        resultLabel.setForeground(Color.red);
        resultLabel.setMaximumSize(new Dimension(100, 16));
        resultLabel.setMinimumSize(new Dimension(100, 16));
        resultLabel.setPreferredSize(new Dimension(100, 16));
        resultLabel.setText("...");

        //master password label
        masterPasswordLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        masterPasswordLabel.setPreferredSize( new Dimension( 100, 15 ) );
        masterPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        masterPasswordLabel.setText("Master Password:");
        
        //south panel
        southPanel.setLayout( southLayout );
        
        //master password panel
        masterPasswordPanel.setLayout(masterPasswordLayout);

        drillIdPanel.setLayout(drillIdLayout);
        
        lockIdPanel.setLayout(lockIdLayout);

        drillIdField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        // Only this field gets a preferred size; the other text fields keep their default sizing.
        drillIdField.setPreferredSize( new Dimension( 100, 20 ) );
        
        keyPanel.setLayout(buttonLayout);

        //other text boxes
        lockIdField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));

        masterPasswordField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        
        //add various panels to dialog
        this.getContentPane().add( mainPanel );
        
        //master password
        masterPasswordPanel.add(masterPasswordLabel);
        masterPasswordPanel.add(drillIdField);
        
        //drill id
        drillIdPanel.add(drillIdLabel);
        drillIdPanel.add(masterPasswordField);
        
        //lock id
        lockIdPanel.add(lockIdLabel);
        lockIdPanel.add(lockIdField);
        
        //the key
        keyPanel.add(keyLabel);
        keyPanel.add(resultLabel);
        
        //calculate button panel
        buttonPanel.add(calculateButton);
        
        // The main panel places the Done button at the bottom right, the bordered form in the
        // center and the instructions across the top.
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        //bottom button panel
        southPanel.add(doneButton, BorderLayout.EAST);

        centerPanel.add( borderPanel );

        mainPanel.add(centerPanel, BorderLayout.CENTER);

        mainPanel.add( infoArea, BorderLayout.NORTH );
        
        // The five rows stack inside the bevelled panel in this order: password row, drill row,
        // lock row, key row, button row.
        borderPanel.add(masterPasswordPanel, null);
        borderPanel.add(drillIdPanel, null);
        borderPanel.add(lockIdPanel, null);
        borderPanel.add(keyPanel, null);
        borderPanel.add(buttonPanel, null);
        
    }
    
    void onDone( ActionEvent event )
    {
        // Hides without disposing; DISPOSE_ON_CLOSE applies only when the window is closed from
        // its frame.
        setVisible( false );
    }

    /**
     * Computes the unlock key from the three entered values and shows it.
     * @param event ActionEvent
     */
    void onCalculate( ActionEvent event )
    {
        // trim and toUpperCase make " ab12 " and "AB12" produce the same value; an empty field
        // still goes through as "".
        int drillSeedVal = CodeGenerator.sumCharCodes( drillIdField.getText().trim().toUpperCase() );
        
        int masterPasswordVal = CodeGenerator.sumCharCodes( masterPasswordField.getText().trim().toUpperCase() );
        
        int lockIdVal = CodeGenerator.sumCharCodes( lockIdField.getText().trim().toUpperCase() );
        
        // Addition is order-independent, so only the three values count, not which field each came
        // from; int addition wraps past Integer.MAX_VALUE.
        int result = drillSeedVal + masterPasswordVal + lockIdVal;
        
        String segment = CodeGenerator.encodeSegment( result );
        
        // The displayed key is the letter "A" followed by the encoded sum.
        resultLabel.setText( new StringBuffer( "A" ).append( segment ).toString() );
    }
    
    void clearResult( KeyEvent event )
    {
        // Blanks the key when drillIdField changes, so Calculate must be pressed again.
        resultLabel.setText( "" );
    }
    
    void clearResultOnKey( KeyEvent event )
    {
        // Blanks the key when lockIdField changes, so Calculate must be pressed again.
        resultLabel.setText( "" );
    }
}
