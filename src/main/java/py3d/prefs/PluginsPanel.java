/*
 * Lists the enabled plug-in names from a ProgramStarter's authorization object and offers buttons
 * that open the purchase and reactivation dialogs. setData stores the owner frame and the
 * ProgramStarter, sets the background and fills the list. The button handlers and the
 * component-shown handler call setData again with the stored fields, so the list reloads after
 * each dialog and each time the panel becomes visible. Clicking the one recognised plug-in name
 * opens a modal PluginOptionsDialog on the authorization settings and disposes it once it is
 * hidden. setData must be called with a non-null ProgramStarter before any of these handlers run.
 */
package py3d.prefs;

import app.swing.TypingLabel;
import app.swing.AntialiasedButton;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.activation.CatalogDialog;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class PluginsPanel extends JPanel
{
	
	//-----------------------------------------------------------------------
	
	private Frame owner;
	/**
	 * Stays null until setData is called, and every handler dereferences it.
	 */
	private ProgramStarter settings;
	
	private TypingLabel header = new TypingLabel();
	private JScrollPane listScroll = new JScrollPane();
	private JList pluginList = new JList();
	
	private BorderLayout layout = new BorderLayout();
	private Border paddingBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
	
	private JPanel buttonPanel = new JPanel();
	private AntialiasedButton purchaseButton = new AntialiasedButton();
	private AntialiasedButton reactivateButton = new AntialiasedButton();
	
	private JPanel bottomPanel = new JPanel();
	private AlignedFlowLayout bottomLayout = new AlignedFlowLayout();
	private TypingLabel hintLabel = new TypingLabel();
	
	//-----------------------------------------------------------------------
	
	public PluginsPanel()
	{
		// Layout errors are printed and swallowed, so construction never fails, though the panel
		// may be incomplete.
		try { buildLayout(); }
		catch (Exception e) 
		{ e.printStackTrace(); }
	}
	
	//-----------------------------------------------------------------------
	
	private void buildLayout() throws Exception 
	{
		//---- Apply Layouts

		this.setLayout( layout );
		this.setBorder( paddingBorder );
		
		//---- Configure Listener
		
		this.addComponentListener( new ComponentAdapter()
			{
				// Reloads the list each time the panel is shown, reusing the owner and settings
				// already stored.
				public void componentShown( ComponentEvent e ) 
					{ onShown( e ); }
			} 
		);
		
		//---- Buttons
	
		header.setText("Plug-Ins Installed in this installation of 3D:");
		
		pluginList.setFont( new Font("Tahoma", Font.BOLD, 11) );
		// This is a mouse listener rather than a selection listener, so clicking the entry that is
		// already selected opens its dialog again.
		pluginList.addMouseListener( new MouseAdapter() 
			{ public void mouseClicked( MouseEvent e ) { onPluginClicked( e ); } } );
		
		purchaseButton.setFocusPainted( false );
		purchaseButton.setText(" 3D Plug-In Instant Purchasing Information ");
		purchaseButton.addActionListener( new ActionListener() 
			{ public void actionPerformed( ActionEvent e ) { onPurchaseClicked( e ); } } );
		
		reactivateButton.setFocusPainted( false );
		reactivateButton.setText(" Reactivate Plug-Ins ");
		reactivateButton.addActionListener( new ActionListener() 
			{ public void actionPerformed( ActionEvent e ) { onReactivateClicked( e ); } } );
        
		//---- Bottom Panel
		
		bottomPanel.setLayout( bottomLayout );

		hintLabel.setText( "Click on a plug-in to display it's options (if any)." );        
       
		//---- Transparency
		
		buttonPanel.setOpaque( false );
		bottomPanel.setOpaque( false );
		
		//---- Build Hierarchy
		
		buttonPanel.add( purchaseButton );
		buttonPanel.add( reactivateButton );
		
		bottomPanel.add( hintLabel );
		bottomPanel.add( buttonPanel );
		
		// The list becomes the scroll pane's viewport view, so long lists scroll inside the centre
		// region.
		listScroll.getViewport().add( pluginList, null );
		
		this.add( listScroll, BorderLayout.CENTER );
		this.add( bottomPanel, BorderLayout.SOUTH );
		this.add( header, BorderLayout.NORTH );
	}
	
	//-----------------------------------------------------------------------
	
	private void onPurchaseClicked( ActionEvent e )
	{
		// Once the purchase dialog call returns, the list is rebuilt so newly enabled plug-ins
		// appear.
		CatalogDialog.showUpgrade( owner, settings );
		setData( owner, settings );
	}
	
	//-----------------------------------------------------------------------
	
	private void onReactivateClicked( ActionEvent e )
	{
		// The same reload follows reactivation, so the list reflects whatever the dialog changed.
		CatalogDialog.showReactivate( owner, settings );
		setData( owner, settings );
	}
	
	//-----------------------------------------------------------------------
	
	public void setData( Frame owner, ProgramStarter settings )
	{
		this.owner = owner;
		this.settings = settings;
        
		// The background follows the dialog base colour each time data is loaded.
		this.setBackground( settings.getDialogs().getBaseColor() );
        
		// Installs a new list model holding the current enabled names; JList.setListData replaces
		// the model, which also clears the selection.
		pluginList.setListData( settings.getAuthorization().getEnabledPluginNames() );
	}
	
	//-----------------------------------------------------------------------
	
	public void refresh(){}
	
	//-----------------------------------------------------------------------
	
	private void onPluginClicked( MouseEvent e )
	{
		// Reads the current selection, not the item under the pointer. A click on empty space
		// below the entries still acts on whatever is selected, and with nothing selected the
		// value is null.
		String plugin = (String)pluginList.getSelectedValue();
		
		if( plugin == null )
			return;
		
		// Only this one name, compared ignoring case, has an options dialog; clicks on any other
		// entry do nothing.
		if( plugin.equalsIgnoreCase( "EASports" ) ) {
			final PluginOptionsDialog dialog = new PluginOptionsDialog( owner, settings.getAuthorization() );
			// The dialog is modal, so setVisible below blocks until Save or Cancel hides it; this
			// listener then disposes it to release its window.
			dialog.addComponentListener( new ComponentAdapter()
				{ public void componentHidden( ComponentEvent ce ) { dialog.dispose(); } } );
			dialog.setVisible( true );
		}
	}
	
	//-----------------------------------------------------------------------
	
	public void onShown( ComponentEvent e )
	{
		setData( owner, settings );
	}
	
	//-----------------------------------------------------------------------
	//---- EOF
	
}
