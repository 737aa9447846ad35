/*
 * Shows a small dialog for editing two plug-in settings held by a Settings object: a dump on/off
 * flag and a dump file path. Every constructor chains into the four-argument one, which builds the
 * Swing tree with buildUi, packs the window and centres it over the owner. The two-argument form
 * then copies the stored values into the check box and the text field. Save writes both values
 * back, calls flushSettings and hides the dialog, while Cancel only hides it and so discards
 * edits; disposing a hidden dialog is left to whoever opened it.
 */
package py3d.prefs;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PluginOptionsDialog extends JDialog
{
	
	//-----------------------------------------------------------------------
	
	private Settings options;
	
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	
	private JPanel centerPanel = new JPanel();
	private JPanel southPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private AntialiasedButton saveButton = new AntialiasedButton();
	
	private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
	
	private AntialiasedCheckBox dumpCheckBox = new AntialiasedCheckBox();
	
	private JPanel pathPanel = new JPanel();
	private TypingLabel pathLabel = new TypingLabel();
	private JTextField pathField = new JTextField();
	private ColumnLayout pathLayout = new ColumnLayout();
	private JPanel examplePanel = new JPanel();
	private TypingLabel exampleLabel = new TypingLabel();
	private BorderLayout southLayout = new BorderLayout();
	
	//-----------------------------------------------------------------------
	
	public PluginOptionsDialog( Frame owner, String title, boolean modal, Settings options )
	{
		super( owner, title, modal );
		this.options = options;
		
		// Any exception while building is printed and swallowed, so the constructor still returns
		// a dialog, possibly built only in part.
		try
		{	
			// The window's close box disposes the dialog, whereas Save and Cancel only hide it.
			this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
			buildUi();
			// Packing runs before centring so the dialog already has its laid-out size when it is
			// positioned.
			this.pack();
			
			UiUtils.centerDialogOnFrame( owner, this );
		}
		catch( Exception error )
			{ error.printStackTrace(); }
		
	}
	
	//-----------------------------------------------------------------------
	
	public PluginOptionsDialog() 
		{ this( new Frame(), "EASports", false, null ); }
	
	//-----------------------------------------------------------------------
	
	public PluginOptionsDialog( Frame owner, Settings options )
	{
		// The full build runs first, so the controls exist before the stored values are copied
		// into them; options must be non-null here because its getters are called right away.
		this( owner, "EASports Plug-In Options", true, options );
		dumpCheckBox.setSelected( options.isDumpEnabled() );
		pathField.setText( options.getDumpFilePath() );
	}
	
	//-----------------------------------------------------------------------
	
	private void buildUi() throws Exception
	{
		contentPanel.setLayout( contentLayout );
		
		//---- Buttons 
		
		cancelButton.setFont( new Font("Dialog", Font.PLAIN, 11) );
		cancelButton.setText( "Cancel" );
		// The anonymous listeners only forward to the private handlers, which keeps the save and
		// cancel logic in named methods.
		cancelButton.addActionListener( new ActionListener() 
			{ public void actionPerformed( ActionEvent e ) { onCancel( e ); } } ); 
		
		saveButton.setFont( new Font("Dialog", Font.PLAIN, 11) );
		saveButton.setText( "Save" );
		saveButton.addActionListener( new ActionListener() 
			{ public void actionPerformed( ActionEvent e ) { onSave( e ); } } ); 
		
		//---- Center Panel 
		
		centerPanel.setLayout( centerLayout );
		
		dumpCheckBox.setFont( new Font("Dialog", Font.PLAIN, 11) );
		dumpCheckBox.setFocusPainted( false );
		dumpCheckBox.setText("Dump performer coordinates to file while animating.");
		
		pathLabel.setFont( new Font("Dialog", Font.PLAIN, 11) );
		pathLabel.setText( "File Path:  " );
		
		pathField.setFont( new Font("Dialog", Font.PLAIN, 11) );
		pathField.setMinimumSize( new Dimension( 450, 21) );
		pathField.setPreferredSize( new Dimension( 400, 21) );
		
		pathPanel.setLayout( pathLayout );
		
		exampleLabel.setFont( new Font("Dialog", Font.PLAIN, 11) );
		exampleLabel.setText("Example: lib/EASports/dump.txt");
		
		//---- Local options 
		
		centerLayout.setAlignment( 1 );

		southPanel.setLayout( southLayout );
		
		//---- Build Hierarchy 
		
		this.getContentPane().add( contentPanel );
		
		// Options go in the centre region and the buttons in the south region, where they are
		// pushed to its east edge, so the buttons sit at the lower right.
		contentPanel.add( centerPanel, BorderLayout.CENTER );
		
		// The order of these adds sets the display order in the flow layout: check box, then the
		// path row, then the example hint.
		centerPanel.add( dumpCheckBox );
		centerPanel.add( pathPanel );
		centerPanel.add( examplePanel );
		examplePanel.add( exampleLabel );
		
		pathPanel.add( pathLabel );
		pathPanel.add( pathField );
		
		contentPanel.add( southPanel, BorderLayout.SOUTH );

		buttonPanel.add( saveButton );
		buttonPanel.add( cancelButton );
		
		southPanel.add( buttonPanel, BorderLayout.EAST );
        
	}
	
	//-----------------------------------------------------------------------
	
	private void onSave( ActionEvent e )
	{
		// Both controls are copied before flushSettings so the flush sees the new values; the path
		// is stored exactly as typed, including an empty string.
		options.setDumpEnabled( dumpCheckBox.isSelected() );
		options.setDumpFilePath( pathField.getText() );
		
		options.flushSettings();
		
		// Hides rather than disposes; PluginsPanel listens for the hide and disposes the dialog
		// itself.
		this.setVisible( false );
	}
	
	//-----------------------------------------------------------------------
	
	private void onCancel( ActionEvent e )
		{ this.setVisible( false ); }
	
	//-----------------------------------------------------------------------
	//---- EOF
	
}
