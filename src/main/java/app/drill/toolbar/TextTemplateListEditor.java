/*
 * Shows a dialog listing the text box templates stored as ".txtt" files in the settings' template
 * directory, and lets the user save the current text box as a new or existing template or delete
 * one. The list's selection decides which buttons are enabled, and refreshList rebuilds the list
 * from disk after each file action that gets past its prompts. Add and Replace both write through
 * TextBox.saveTemplate and ask before overwriting an existing file, while Delete asks before
 * removing one. Every file path comes from the starter's settings, so the starter must be set
 * before the list is filled or a file action runs.
 */
package app.drill.toolbar;

import app.layout.TextBox;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

/**
 * Text Template List Editor
 */
public class TextTemplateListEditor extends JDialog 
{

	/**
	 * Source of the settings that give the template directory and the full path for each template
	 * file name.
	 */
	private ProgramStarter starter;
	private final JPanel contentPanel = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel listPanel = new JPanel();
	private final AntialiasedButton addButton = new AntialiasedButton();
	private final AntialiasedButton doneButton = new AntialiasedButton();
	private final JScrollPane listScroll = new JScrollPane();
	private final BorderLayout listLayout = new BorderLayout();
	private final JList templateList = new JList();
	private final Border listBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
	private final AntialiasedButton deleteButton = new AntialiasedButton();
	/**
	 * The text box that Add and Replace write out; while it is null, both actions return at once.
	 */
	private TextBox template = null;
	/**
	 * Parent for every option pane shown by this dialog; only the text-box constructor sets it.
	 */
	private Frame owner;
	private final JPanel descriptionPanel = new JPanel();
	private final AntialiasedButton replaceButton = new AntialiasedButton();
	private final WrappedTextArea helpText = new WrappedTextArea();
	private final AntialiasedButton helpButton = new AntialiasedButton();
	private final JPanel southPanel = new JPanel();
	private final JPanel sidePanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final com.gui.swing.layout.AlignedFlowLayout sideLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private final JPanel westPanel = new JPanel();
	private final com.gui.swing.layout.AlignedFlowLayout westLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private final BorderLayout descriptionLayout = new BorderLayout();
	
	
	public TextTemplateListEditor(Frame parent, String title, boolean modal ) 
	{
		super(parent, title, modal);
		// Any exception from building the components is printed and swallowed, so the dialog is
		// still created even if its layout is incomplete.
		try 
		{
			this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			initComponents();
			UiUtils.centerDialogOnFrame( parent, this );
			UiUtils.bindDialogButtons( getRootPane(), doneButton, doneButton );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Builds a non-modal dialog on a new, unshown Frame; starter, template and owner all stay
	 * null.
	 */
	public TextTemplateListEditor() 
	{
		this( new Frame(), "TextTemplateListEditor", false );
	}

	
	public TextTemplateListEditor( Frame parent, ProgramStarter starter, TextBox t )
	{
		// Only this constructor sets the starter and calls refreshList. The other two leave
		// starter null, and refreshList would fail on it.
		this( parent, "Text Template List Editor", true );
		template = t;
		owner = parent;
		this.starter = starter;
		// initComponents disabled Add, so it is turned on here only when there is a text box to
		// save.
		addButton.setEnabled( t != null );
		refreshList();
	}

	
	private void initComponents() throws Exception 
	{
		helpText.setBorder( null );
		this.setSize( new Dimension( 450, 350 ) );
		contentPanel.setLayout( contentLayout );
		addButton.setEnabled( false );
		addButton.setFont( new Font( "Dialog", 0, 11 ) );
		addButton.setFocusPainted( false );
		addButton.setText( "Add" );
		addButton.addActionListener( new java.awt.event.ActionListener() 
		{

			public void actionPerformed( ActionEvent e ) 
			{
				addTemplate( e );
			}
		} );
		doneButton.setFont( new Font( "Dialog", 0, 11 ) );
		doneButton.setFocusPainted( false );
		doneButton.setText( "Done" );
		doneButton.addActionListener( new java.awt.event.ActionListener() 
		{
			public void actionPerformed( ActionEvent e ) 
			{
				closeDialog( e );
			}
    	});
    
		listPanel.setLayout( listLayout );
		listPanel.setBorder( listBorder );
		// Delete and Replace start disabled; updateButtons turns them on once a list entry is
		// selected.
		deleteButton.setEnabled( false );
		deleteButton.setFont( new Font( "Dialog", 0, 11 ) );
		deleteButton.setFocusPainted( false );
		deleteButton.setText( "Delete" );
		deleteButton.addActionListener( new java.awt.event.ActionListener() 
		{
			public void actionPerformed( ActionEvent e ) 
			{
				deleteTemplate( e );
			}
		} );
		descriptionPanel.setLayout( descriptionLayout );
		replaceButton.setEnabled( false );
		replaceButton.setFont( new Font( "Dialog", 0, 11 ) );
		replaceButton.setText( "Replace" );
		replaceButton.addActionListener( new java.awt.event.ActionListener() 
		{
			public void actionPerformed( ActionEvent e ) 
			{
				replaceTemplate( e );
    	    }
    	} );
    
		helpText.setFont( new Font( "Dialog", 0, 10 ) );
		helpText.setOpaque( false );
		helpText.setEditable( false );
		helpText.setMargin( new Insets( 0, 10, 0, 0 ) );
		helpText.setText( "Adds the text box currently selected on page X to the list.\n\n" + "Replaces the currently selected text box on page X with the selected item in the list." );
		helpText.setLineWrap( true );
		helpText.setWrapStyleWord( true );
		helpButton.setFont( new Font( "Dialog", 0, 11 ) );
		helpButton.setText( "Help" );
		helpButton.addActionListener( new java.awt.event.ActionListener() 
		{
			public void actionPerformed( ActionEvent e ) 
			{
				showHelp( e );
			}
		} );
    
		southPanel.setLayout( southLayout );
		sidePanel.setLayout( sideLayout );
		sideLayout.setAlignment( 2 );
		westPanel.setLayout( westLayout );
		templateList.setFont( new Font( "Dialog", 0, 11 ) );
		templateList.addListSelectionListener( new javax.swing.event.ListSelectionListener() 
		{

			public void valueChanged( ListSelectionEvent e ) 
			{
				updateButtons( e );
			}

		} );
		this.getContentPane().add( contentPanel );
		contentPanel.add( listPanel, BorderLayout.CENTER );
		listPanel.add( listScroll, BorderLayout.CENTER );
		listScroll.getViewport().add( templateList );
		contentPanel.add( southPanel, BorderLayout.SOUTH );
		southPanel.add( descriptionPanel, BorderLayout.CENTER );
		southPanel.add( sidePanel, BorderLayout.EAST );
		// Help and Done sit on the east side, Add, Replace and Delete on the west, and the help
		// text fills the centre of the bottom strip.
		sidePanel.add( helpButton, null );
		sidePanel.add( doneButton, null );
		southPanel.add( westPanel, BorderLayout.WEST );
		westPanel.add( addButton, null );
		westPanel.add( replaceButton, null );
		westPanel.add( deleteButton, null );
		descriptionPanel.add( helpText, BorderLayout.CENTER );
	}

    /**
     * Fills the list with the names of the loadable ".txtt" templates
     * found in the template directory.
     */
	private void refreshList() 
	{
		String dir = starter.getSettings().getTemplatesPath();
		String files[] = FileUtil.listFiles( dir );
		Vector v = new Vector();
		// The suffix test ignores case, so "Note.TXTT" passes and "note.txt" does not.
		for( int index = 0; index < files.length; index++ )
			if( files[index].toLowerCase().endsWith( ".txtt" ) )
			{
				try 
				{
					// The TextBox is built only to check that the file loads and is then
					// discarded; a file whose load throws is left out of the list, with its stack
					// trace printed.
					new TextBox( starter.getSettings().getTemplatePath( files[index] ) );
					v.addElement( FileUtil.stripExtension( files[index] ) );
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
			}

		// The whole list model is replaced, so an earlier selection is not carried over.
		templateList.setListData( v );
	}

	
	/**
	 * Both buttons depend only on whether any entry is selected, not on which one.
	 */
	private void updateButtons( ListSelectionEvent e ) 
	{
		deleteButton.setEnabled( !templateList.isSelectionEmpty() );
		replaceButton.setEnabled( !templateList.isSelectionEmpty() );
	}

	
	private void closeDialog( ActionEvent e ) 
	{
		// Only hides the dialog and does not dispose it, unlike the window's close box; for a
		// modal dialog this returns control to the code that showed it.
		setVisible( false );
	}

	
	private void deleteTemplate( ActionEvent e ) 
	{
		String t = (String)templateList.getSelectedValue();
		if( t == null  )
			return;
		
		// List entries are shown without their extension, so ".txtt" is appended again to find the
		// file behind the selected name.
		String f = starter.getSettings().getTemplatePath( t + ".txtt" );
		File ft = new File( f );
		// The prompt appears only if the file exists; when it is missing, nothing is deleted and
		// the list is not refreshed.
		if( ft.exists() && JOptionPane.showConfirmDialog( owner, "Okay to delete template " + t + "?\nLocation: " + f, "Text Template Editor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) 
		{
			// A failed delete is reported, but the list is still rebuilt from what remains on
			// disk.
			if( !ft.delete() )
				JOptionPane.showMessageDialog( owner, "Unable to delete template." );
			refreshList();
		}
	}

	
	private void addTemplate( ActionEvent e ) 
	{
		if( template == null  )
			return;
		
		try 
		{
			// Cancel returns null and aborts; otherwise the typed name is used as given, with
			// ".txtt" appended to form the file name.
			String n = JOptionPane.showInputDialog( owner, "Enter a name for the template.", "" );
			if( n == null  )
				return;
			
			String f = starter.getSettings().getTemplatePath( n + ".txtt" );
			File ft = new File( f );
			// Declining the overwrite returns before both the save and the refresh.
			if( ft.exists() && JOptionPane.showConfirmDialog( owner, "Okay to overwrite " + n + "?", "Text Box Template Editor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION )
				return;
			
			template.saveTemplate( starter.getSettings().getTemplatePath( n + ".txtt" ) );
		} catch( IOException ex ) {
			// After a failed save the method falls through to the refresh below, so the list still
			// reflects the directory.
			JOptionPane.showMessageDialog( owner, "Unable to save template." );
		}
		refreshList();
	}

	
	private void showHelp( ActionEvent e ) 
	{
		JOptionPane.showMessageDialog( owner, "To add a Text Box Template to the Template list:\n1) Create a text box on the chart using the Text Tool.\n2) Enter your default text and the text box options.\n3) Select 'Edit List...' from the Templates list in the \n    Text Tool Control Panel.\n4) Click 'Add' found in this dialog.\n", "Text Tool Template Help", 1 );
	}

	
	/**
	 * Writes the current text box over the file of the selected entry, using the same save path as
	 * Add but taking the name from the list instead of asking for it.
	 */
	private void replaceTemplate( ActionEvent e ) 
	{
		if( template == null  )
			return;
		
		try 
		{
			String n = (String)templateList.getSelectedValue();
			if( n == null  )
				return;
			
			String f = starter.getSettings().getTemplatePath( n + ".txtt" );
			File ft = new File( f );
			// The entry came from the directory listing, so the file usually exists and the
			// overwrite prompt is usually shown.
			if( ft.exists() && JOptionPane.showConfirmDialog( owner, "Okay to overwrite " + n + "?", "Text Box Template Editor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION )
				return;
			
			template.saveTemplate( starter.getSettings().getTemplatePath( n + ".txtt" ) );
		} catch( IOException ex ) {
			JOptionPane.showMessageDialog( owner, "Unable to save template." );
		}
		refreshList();
	}
}
