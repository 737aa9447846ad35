/*
 * Builds the text-box options panel, with frame, transparency and serif toggles, font size
 * buttons, a delete button and a combo box of saved text box templates. The buttons and toggles
 * each send a fixed command string to the ControlPanel through addPlaceholder. loadTemplates fills
 * the template list from the files in the host's templates folder. The templates vector and the
 * combo box are kept index for index, so useSelectedTemplate can pass the template at the selected
 * position to the controller. The toggle states are read and set from outside through the isX and
 * setX methods.
 */
package py3d.ui.panels;

import app.license.FileUtil;
import app.license.UiUtils;
import app.layout.TextBox;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** The Text Template Options Panel provides user templates
 *  for text box objects plus user directed frame, transparency,
 *  and typeface choices.
 */
public class TextTemplatePanel extends   JPanel
	{
 	private ActionButton acceptButton;	
 	private ControlPanel controller;

	private ToolButton deleteButton = new ToolButton();
	private FixedButton framedBox = new FixedButton();
	private FixedButton transparentBox = new FixedButton();
	private FixedButton serifBox = new FixedButton();
	private InfoLabel fontSizeLabel = new InfoLabel();
	private ToolButton biggerButton = new ToolButton();
	private ToolButton smallerButton = new ToolButton();	
	private ToolButton useButton = new ToolButton();
	private InfoLabel templatesLabel = new InfoLabel();
	private JComboBox templateCombo = new JComboBox();
	
	/**
	 * Parsed TextBox templates, in the same order as their names in templateCombo; loadTemplates
	 * refills both together.
	 */
	private Vector templates = new Vector();

	/**
	 * The last ordinary combo choice, sent along when Edit List... is chosen; it stays null until
	 * a SELECTED event for another item arrives.
	 */
	private String lastSelection = null;

	/* Panel construction */
	private JPanel contentPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JPanel templatePanel = new JPanel();
	private JPanel checkPanel = new JPanel();
	private JPanel sizePanel = new JPanel();

	private BorderLayout mainLayout = new BorderLayout();
	private ColumnLayout contentLayout = new ColumnLayout();
	private AlignedFlowLayout templateLayout = new AlignedFlowLayout();
	private AlignedFlowLayout checkLayout = new AlignedFlowLayout();
	private AlignedFlowLayout sizeLayout = new AlignedFlowLayout();
	private BorderLayout bottomLayout = new BorderLayout();

	private Border sizeBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

	Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

	



/** Creates new Text Template Panel 
 */
	public TextTemplatePanel()
		{
		try
			{
		 	acceptButton = new ActionButton();
			this.buildLayout();
			// Loading after buildLayout means the combo's item listener is already attached when
			// the first template name is added.
			this.loadTemplates();
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}



    public TextTemplatePanel(ControlPanel controller)
    	{
    	try
    		{
			// The controller must be set before loadTemplates, which reads the templates path, the
			// host settings and the frame from it.
			this.controller = controller;
		 	acceptButton = new ActionButton(this.controller);
			this.buildLayout();
			this.loadTemplates();
		   	}
    	catch(Exception e)
    		{
    		e.printStackTrace();
    		}
	  }



/** Build the Text Template panel layout.
 */	 
	private void buildLayout() throws Exception
		{
		// Extra button width on macOS. There, Bigger and Smaller get 40 + 30 = 70 pixels and the
		// panel is 296 by 96; elsewhere the buttons get 40 and the panel is 276 by 86.
		int nc = 0;	
		
		if(UiUtils.isMac())
			{
			nc = 30;
			this.setSize(new Dimension(296, 96));			
			}
		else
			this.setSize(new Dimension(276, 86));
			
        this.setLayout(mainLayout);
        
        this.fontSizeLabel.setText("Font Size");

        this.deleteButton.setText("Delete");
        this.deleteButton.setFixedWidth(70);
   		this.deleteButton.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Delete");
			}
   		});
   		
   		this.framedBox.setText("Framed");
   		this.framedBox.setOpaque(false);
   		// Framed starts selected, while Transparent and Serif start cleared. Clicking any of them
   		// only queues its command, and their states can be read through isFramed, isTransparent
   		// and isSerif.
   		this.framedBox.setSelected(true);
   		this.framedBox.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Frame");
			}});

   		this.transparentBox.setOpaque(false);
   		this.transparentBox.setText("Transparent");
   		this.transparentBox.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Transparent");
			}});
			
   		this.serifBox.setOpaque(false);
   		this.serifBox.setText("Serif");
   		this.serifBox.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Serif");
			}});
			
		this.biggerButton.setText("Bigger");
		this.biggerButton.setFixedWidth(40 + nc);
		this.biggerButton.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Font Up");
			}});
			
		// Two-pixel margins on each side leave more of the fixed width for the label.
		this.smallerButton.setMargin(new Insets(2,2,2,2));
		this.smallerButton.setFixedWidth(40 + nc);
		this.smallerButton.setText("Smaller");
		this.smallerButton.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Font Down");
			}});

		this.useButton.setText("Use");
        this.useButton.setFixedWidth(60);
   		this.useButton.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				// Use does not go through addPlaceholder; it hands the selected TextBox object
				// itself to the controller.
				useSelectedTemplate(e);
			}});
			
        this.templatesLabel.setText("Templates");
        this.templateCombo.addItemListener(
        	new java.awt.event.ItemListener ()
        	{
			public void itemStateChanged(ItemEvent e)
				{
				onTemplateChanged(e);
				}
        	});
        	
        this.contentPanel.setLayout(contentLayout);
        this.templatePanel.setLayout(templateLayout);
        this.checkPanel.setLayout(checkLayout);
        this.sizePanel.setLayout(sizeLayout);
        this.bottomPanel.setLayout(bottomLayout);
		this.sizeLayout.setHgap(0);
		this.sizeLayout.setVgap(0);
		this.checkLayout.setHgap(0);
		this.checkLayout.setVgap(0);
        this.templateLayout.setHgap(0);
        this.templateLayout.setVgap(0);        
        this.sizePanel.setBorder(sizeBorder);
        this.sizePanel.setOpaque(false);
        this.templateCombo.setFont(new Font("Dialog", java.awt.Font.PLAIN, 11));
		this.setBorder(panelBorder);
		this.setOpaque(false);
		this.checkPanel.setOpaque(false);
		this.contentPanel.setOpaque(false);
		this.templatePanel.setOpaque(false);
		this.bottomPanel.setOpaque(false);
		
        this.contentPanel.add(this.sizePanel);
        this.contentPanel.add(this.checkPanel);
        this.contentPanel.add(this.templatePanel);
        
        this.sizePanel.add(this.fontSizeLabel);
        this.sizePanel.add(this.biggerButton);
        this.sizePanel.add(this.smallerButton);
		this.checkPanel.add(this.framedBox);
        this.checkPanel.add(this.transparentBox);
        this.checkPanel.add(this.serifBox);
        this.templatePanel.add(this.templatesLabel);
        this.templatePanel.add(this.templateCombo);
        this.templatePanel.add(this.useButton);
        this.bottomPanel.add(this.deleteButton, BorderLayout.EAST);
        this.bottomPanel.add(this.acceptButton, BorderLayout.WEST);
        
        this.add(this.contentPanel, BorderLayout.CENTER);
        this.add(this.bottomPanel, BorderLayout.SOUTH);
        
    }
    
    	/* Textbox Template Methods */
    	

	/** Load the available text box templates into the template list.
	 */	
 	public void loadTemplates()
    	{
        // The vector is cleared first so that a reload does not leave old templates behind the new
        // names.
        this.templates.removeAllElements();

        // Lists every file in the templates folder; only names ending in .txtt, in any letter
        // case, are parsed below.
        String[] stamps = FileUtil.listFiles(this.controller.getHost().getSettings().getTemplatesPath());
        
        this.templateCombo.removeAllItems();
        // Use stays disabled unless at least one template loads, so it cannot be pressed while the
        // list holds no templates.
        this.useButton.setEnabled(false);
		
		for(int i = 0; i < stamps.length; i++)
        	{
              	// For example, note.TXTT matches because the name is lowercased before the check,
              	// while note.txt is skipped.
              	if(stamps[i].toLowerCase().endsWith(".txtt"))
		        	try
				{
				TextBox box =  new TextBox(this.controller.getHost().getSettings().getTemplatePath(stamps[i]));
				// The vector add and the combo add both happen only after a successful parse,
				// which keeps the two lists aligned; a file that throws adds nothing to either.
				this.templates.add(box);
 				this.templateCombo.addItem(box.templateName);
 				this.useButton.setEnabled(true);
 				}
			catch(Exception e)
				{
				// An unreadable template is reported and skipped; the later files still load.
				JOptionPane.showMessageDialog(
					this.controller.getFrame(), 
					"Text Box Template Error: " + e.getMessage());
				continue;
				}
			}

		// With no templates, a blank entry takes index 0 ahead of Edit List.... For example, two
		// files that both fail leave the items blank and Edit List..., so the reset to index 0 in
		// onTemplateChanged lands on the blank.
		if(! this.useButton.isEnabled())
			this.templateCombo.addItem("");

		// Edit List... is always the last item, after every template name.
		this.templateCombo.addItem("Edit List...");
        }



/** Use the template selected in the template list.
 */			
	private void useSelectedTemplate(ActionEvent e)
		{
		int f;
		
       	// The combo index doubles as the vector index; -1 means nothing is selected.
       	f = this.templateCombo.getSelectedIndex();
		if(f == -1) return;
		
		this.controller.addObject("Use Template", this.templates.elementAt(f));
		}


	/** Opens the template list editor when its entry is chosen
	 *  and remembers the last selection.
	 */
	private void onTemplateChanged(ItemEvent e)
		{
		// Deselection events for the previous item are ignored, so each change is handled once.
		if(e.getStateChange() != ItemEvent.SELECTED)
			return;
			
		String selection = (String) this.templateCombo.getSelectedItem();
		
		if(selection.equalsIgnoreCase("Edit List..."))
			{
			// The previous choice is sent, not Edit List... itself; it may be null if no other
			// item was selected yet.
			this.controller.addString("Edit Template List", this.lastSelection);
			// Moving back to the first item fires this listener again with a SELECTED event, which
			// records that item as lastSelection after the command above was queued.
			this.templateCombo.setSelectedIndex(0);
			return;
			}
		this.lastSelection = selection;
		}


	/* Object commands */
	
	
	public boolean isFramed() 
		{
		// Reads the toggle directly; the class stores no separate flag for it.
		return this.framedBox.isSelected();
		}



    public void setFramed(boolean b) 
    	{
		this.framedBox.setSelected(b);
		}



	public boolean isTransparent() 
		{
		return this.transparentBox.isSelected();
		}


    public void setTransparent(boolean b) 
    	{
		this.transparentBox.setSelected(b);
		}



	public boolean isSerif()
		{
		return this.serifBox.isSelected();
		}


    public void setSerif(boolean b)
    	{
		this.serifBox.setSelected(b);
		}

}
