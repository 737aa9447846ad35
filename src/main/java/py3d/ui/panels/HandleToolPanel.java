/*
 * Builds a Swing tool panel for editing the handles of a drawn shape and the spacing between new
 * handles. Each handle button passes a fixed command string to the ControlPanel through
 * addPlaceholder. A click on the spacing field sets the controller status through
 * PencilGapListener. The panel keeps no drawing state beyond the spacing value that getGapSize
 * reads back. Both constructors create the four controller-aware children before buildLayout
 * places them. The wider layout and the arrow panel are only revealed later, by expand and
 * showRightPanel.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;
import py3d.ui2.ToolButton;

/**
 * Tools for editing the handles of a drawn shape
 * and the pencil handle spacing.
 */
public class HandleToolPanel extends JPanel
{
	/**
	 * Width in pixels of the collapsed panel; the height is fixed at 101 both here in buildLayout
	 * and in expand.
	 */
	private int panelWidth = 266;
	/**
	 * Width once expand shows sidePanel, which is 95 pixels more than panelWidth (361 - 266).
	 */
	private int expandedWidth = 361;
	private int buttonWidth = 50;	
	
// body controls	
	public ActorSelector actorSelector;
	public ArrowPanel arrowPanel;
	public ControlPanel2 sidePanel;
	/**
	 * Package-private so PencilGapListener can reach it; the default constructor leaves it null.
	 */
	ControlPanel controller;

	private ActionButton acceptButton;
	private final ToolButton delLastButton = new ToolButton();	
	private final InfoLabel handlesLabel = new InfoLabel();	
	private final ToolButton delHalfButton = new ToolButton();
	private final ToolButton smoothButton = new ToolButton();
	
// panel construction
	private final JPanel leftColumn = new JPanel();
	private final JPanel centerPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel handleButtons = new JPanel();
  	private final BorderLayout mainLayout = new BorderLayout();
  	private final BorderLayout centerLayout = new BorderLayout();
  	private final BorderLayout bottomLayout = new BorderLayout();
  	private final ColumnLayout handleLayout = new ColumnLayout();
  	private final AlignedFlowLayout handleButtonsLayout = new AlignedFlowLayout();

	private final JPanel topPanel = new JPanel();
	private final AlignedFlowLayout topLayout = new AlignedFlowLayout();

	private final JPanel gapPanel = new JPanel();

  	private final InfoLabel gapLabel = new InfoLabel();
  	private final ColumnLayout gapLayout = new ColumnLayout();
  	private final NumberField gapField = new NumberField();
  	private final InfoLabel unitLabel = new InfoLabel();

	private final Border gapBorder = BorderFactory.createEmptyBorder(6, 3, 0, 0);

	private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

	private final JPanel spacerPanel = new JPanel();

/** Create new pencil tool panel 
 */
    public HandleToolPanel()
    {
    try 
	{
    	// The four children must exist before buildLayout, because it adds them to the sub-panels;
    	// an exception anywhere in this block is only printed, leaving the panel partly built.
    	this.sidePanel = new ControlPanel2();
    	this.arrowPanel = new ArrowPanel();
		this.actorSelector = new ActorSelector();
	    this.acceptButton = new ActionButton();
	    
	    this.buildLayout();
    } 
	catch(Exception e)
	{
		e.printStackTrace();
	}
  }


/** Create new pencil with controller.
 * @param controller Shape panel local controller.
 */
    public HandleToolPanel(ControlPanel controller)
    {
    try 
	{
		// The controller is stored first so the child constructors get it and the button
		// listeners, which read this field at click time, see it.
		this.controller = controller;
	    this.sidePanel = new ControlPanel2(this.controller);
    	this.arrowPanel = new ArrowPanel(this.controller);
		this.actorSelector = new ActorSelector(this.controller);
	    this.acceptButton = new ActionButton(this.controller);
	    
	    this.buildLayout();
	    // Runs after buildLayout, which sets a fixed default unit, so the unit from the
	    // controller's settings replaces that default.
	    this.unitLabel.setText(this.controller.getSettings().getUnit());
	    // Both side parts start hidden in this constructor, and expand and showRightPanel reveal
	    // them; the default constructor leaves them visible.
	    this.sidePanel.setVisible(false);
	    this.arrowPanel.setVisible(false);
    } 
	catch(Exception e)
	{
		e.printStackTrace();
	}
  }


/** Build the tool panel layout.
 */
    private void buildLayout() throws Exception
    {
        this.setLayout(mainLayout);
        this.setBorder(panelBorder);
        this.setOpaque(false);
        // Starts at the collapsed width; expand is what widens it later.
        this.setSize(new Dimension(panelWidth, 101));

   		this.handlesLabel.setText("Handles");

   		this.delLastButton.setText("Del Last");
   		this.delLastButton.setFixedWidth(buttonWidth);
   		this.delLastButton.setToolTipText("Removes the last handle entered.");
   		this.delLastButton.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				// Each handle button only queues a named command on the controller; the panel does
				// no handle editing itself.
				controller.addPlaceholder("DelLastHandle");
			}
   		});

   		this.delHalfButton.setText("Del Half");
   		this.delHalfButton.setFixedWidth(buttonWidth);
   		this.delHalfButton.setToolTipText("Removes every other handle entered.");
   		this.delHalfButton.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("DelHalfHandles");
			}
   		});

   		this.smoothButton.setText("Smooth");
   		this.smoothButton.setFixedWidth(buttonWidth);
   		this.smoothButton.setToolTipText("Smooths the curves of the shape entered.");
   		this.smoothButton.addActionListener(
		    new java.awt.event.ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("SmoothShape");
			}
   		});

		this.gapLabel.setText("Edit Handle spacing");
		this.gapField.setWidth(25);
		// A mouse click on the field sets the controller status to PencilGap through
		// PencilGapListener; the number itself is only read when getGapSize is called.
		this.gapField.addMouseListener(new PencilGapListener(this));
		this.gapField.setToolTipText("Gap between new edit handles when drawing.");
	    // Spacing starts at 1 until the user changes it.
	    this.gapField.setIntValue(1);
        this.centerPanel.setLayout(centerLayout);
        this.bottomPanel.setLayout(bottomLayout);
        this.leftColumn.setLayout(handleLayout);
        
        this.handleButtons.setLayout(handleButtonsLayout);
	    this.handleButtonsLayout.setHgap(0);
	    this.handleButtonsLayout.setVgap(0);
	        
	    this.topPanel.setLayout(topLayout);	
	    this.topLayout.setHgap(0);
	    this.topLayout.setVgap(0);
	        
	    this.gapPanel.setLayout(gapLayout);
	    // Default unit text; the controller constructor overwrites it with the configured unit.
	    this.unitLabel.setText("yds");
	        
	    this.gapPanel.setBorder(gapBorder);
	    this.gapPanel.setOpaque(false);

	    this.centerPanel.setOpaque(false);
	    this.bottomPanel.setOpaque(false);
	    this.leftColumn.setOpaque(false);
	    this.handleButtons.setOpaque(false);
	    this.topPanel.setOpaque(false);
	    this.spacerPanel.setOpaque(false);        
    		    
        // The center column stacks the selector-and-spacing row above the handle buttons, with
        // acceptButton and arrowPanel beneath. sidePanel sits east of everything.
        this.topPanel.add(this.actorSelector);
		this.topPanel.add(this.gapPanel);
        this.gapPanel.add(this.gapLabel);
		this.gapPanel.add(this.gapField);
        this.gapPanel.add(this.unitLabel);
		this.gapPanel.add(this.spacerPanel);

		this.leftColumn.add(this.topPanel);
        this.leftColumn.add(this.handleButtons);

        this.handleButtons.add(this.handlesLabel);
        this.handleButtons.add(this.delLastButton);
        this.handleButtons.add(this.delHalfButton);
        this.handleButtons.add(this.smoothButton);
        
        this.bottomPanel.add(this.acceptButton, BorderLayout.WEST);
        this.bottomPanel.add(this.arrowPanel, BorderLayout.EAST);
        this.centerPanel.add(this.leftColumn, BorderLayout.CENTER);
        this.centerPanel.add(this.bottomPanel, BorderLayout.SOUTH);

		this.add(this.centerPanel, BorderLayout.CENTER);
		this.add(this.sidePanel, BorderLayout.EAST);
	
	}
	
	
	public void resetHandles()
	{
		// Delegates to the actor selector; the panel keeps no handle count of its own.
		this.actorSelector.focusPositionCount();
	}
	
	
	/**
	 * Turns both delete buttons on or off together; the Smooth button is left as it is.
	 */
	public void setDeleteEnabled(boolean state)
	{
		delHalfButton.setEnabled(state);
		delLastButton.setEnabled(state);
	}

	
    /**
     * Widens to expandedWidth and shows sidePanel in the EAST slot; nothing in this class hides it
     * again or restores panelWidth.
     */
    public void expand()
    	{
    	this.setSize(new Dimension(this.expandedWidth, 101));
        this.sidePanel.setVisible(true);
	}


    /**
     * Only shows the arrow panel beside acceptButton in the bottom row; the panel size is
     * unchanged.
     */
    public void showRightPanel()
    	{
        this.arrowPanel.setVisible(true);
	}
	
	
	public int getGapSize()
	{
		// Reads the field on every call rather than caching the value.
		return this.gapField.getIntValue();
	}

}
