/*
 * Builds a docked console whose left-side tabbed pane holds the step and status panels, an
 * optional performer-ID tab and an optional tool bar tab. The full constructor creates the panels.
 * initComponents puts the console tab at index 0, addPerformerPanel may insert a tab at index 1,
 * and updateTabIndexes records where the console and tool bar tabs sit so the palette listener can
 * switch to them. setToolBar and removeToolBar move a tool bar in and out at index 0, which shifts
 * the other tabs. When an EditWindow wraps this view it sets the window field, and the location
 * and visibility methods then go through that dialog.
 */
package py3d.console;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.gui.swing.layout.AlignedFlowLayout;

import app.drill.toolbar.ToolBar;
import app.layout.DrillDocument;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.ui.DockPanel;
import py3d.ui.LinkedToggleButton;
import py3d.ui.TitleBar;
import py3d.ui2.PanelListener;
import py3d.ui2.PropertyEvent;

public class EditView
    extends DockPanel
{
  /**
   * Set by EditWindow when it wraps this view; while it is null the view positions itself inside
   * its parent container.
   */
  EditWindow window = null;
  
  private static int WIDTH = 325;
  private static int HEIGHT = 88;
  private static String TITLE = "Console";
	
  private ProgramStarter starter;
  private DrillDocument document;
  private SplineEditor editor;
  private TheaterView theater;

  private StepPanel stepPanel = null;
  private StatusPanel statusPanel = null;
  
  private JPanel contentPanel = new JPanel();
  private AlignedFlowLayout contentLayout = new AlignedFlowLayout(); 
  private JTabbedPane tabs = new JTabbedPane();
  private JPanel consolePanel = new JPanel();
  private AlignedFlowLayout consoleLayout = new AlignedFlowLayout();
  private PerformerIdPanel performerPanel = null;
  private ToolBar toolBar = null;

  /**
   * Stays -1 while no tool bar tab is present, and the palette closing listener checks for that
   * before selecting it.
   */
  private int toolBarIndex = -1;
  private int consoleIndex = 1;  
  
  /**
   * With no starter, initComponents skips loading the console tab icon; any exception is printed
   * and leaves a partly built view.
   */
  public EditView()
  {
      try
      {
    	  stepPanel = new StepPanel();
    	  statusPanel = new StatusPanel();
          initComponents();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
  }

  public EditView(TheaterView theater, SplineEditor editor,
                  DrillDocument document, ProgramStarter starter)
  {
      super(TITLE, DockPanel.visibleByDefault, starter);
      
      try
      {
          this.starter = starter;
          this.theater = theater;
          this.editor = editor;
          this.document = document;
   	
    	  stepPanel = new StepPanel(starter, theater.getMainPanel(), document);
    	  statusPanel = new StatusPanel(editor, document, theater.getToolPanel(), theater.getMainPanel());

    	  contentPanel.setBackground(starter.getDialogs().getBaseColor());
    	  
          tabs.setFocusable(false);

		  // Opening the palette brings the console tab forward; closing it returns to the tool bar
		  // tab only when one is installed.
		  theater.getPaletteView().addListener(new PanelListener()
		  {
			  public void onOpening(PropertyEvent event)
			  {
				  tabs.setSelectedIndex(consoleIndex);
			  }
			  public void onClosing(PropertyEvent event)
			  {
				  if (toolBarIndex != -1)
					  tabs.setSelectedIndex(toolBarIndex);
			  }
		  });

          // Order matters: the console tab must already sit at index 0 before addPerformerPanel
          // inserts at index 1, and updateTabIndexes then records the final positions.
          initComponents();
          addPerformerPanel();
          updateTabIndexes();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
  }
  
  public void addPerformerPanel()
  {
	  // Products carrying the basic flag get no performer tab, so performerPanel stays null.
	  if (starter.getActivation().hasProductFlag(py3d.setup.LicenseManager.PRODUCT_BASIC))
	  {
		  return;
	  }
      
	  performerPanel = new PerformerIdPanel(theater, editor, starter, document);
	  tabs.add(performerPanel, 1);
	  tabs.setIconAt(1, new ImageIcon(starter.getSettings().getImageFile("performerIDTabButton.png")));
  }
  
  private void initComponents() throws Exception
  {
    this.setSize(new Dimension(WIDTH, HEIGHT));
    
    setHandleText("Console");

    this.setHandlePosition(TitleBar.VERTICAL);
    
    contentLayout.setHgap(0);
    contentLayout.setVgap(0);
    contentPanel.setLayout(contentLayout);        
    
	tabs.setTabPlacement(JTabbedPane.LEFT);
	tabs.setName("ConsoleWindow");
    consolePanel.setLayout(consoleLayout);
    consoleLayout.setHgap(0);
    consoleLayout.setVgap(0);
    contentPanel.setOpaque(false);
	
	consolePanel.add(stepPanel);
	consolePanel.add(statusPanel);
	
    contentPanel.add(tabs);
	
    tabs.add(consolePanel, 0);    
    if (starter != null)
        tabs.setIconAt(0, new ImageIcon(starter.getSettings().getImageFile("consoleTabButton.png")));
    // Until updateTabIndexes runs, the console tab is known to be first because it is the only tab
    // added here.
    consoleIndex = 0;
    
    this.add(contentPanel, BorderLayout.CENTER);    
        
    tabs.setTabPlacement(JTabbedPane.LEFT);
    
    this.setCenterPanel(contentPanel);
  }
  
  public void resetLocation() 
  {
	if (window == null)  
		this.setLocation(getParent().getSize().width - getSize().width - 22, 22);
	else
		window.positionAtDefault();
  }
  
  public void saveLocation()
  {
	if (window == null)
		super.saveLocation();
	else
		window.saveLocation();
  }
  
  public void restoreLocation(Rectangle that)
  {
	if (window == null)
		super.restoreLocation(that);
	else 
		window.restoreLocation(null);
  }
  
  public void setVisible(boolean visible)
  {
	  // Returns early when visibility does not change, so the tab reset and the window toggle run
	  // only on a real transition.
	  if (this.isVisible() == visible)
		  return;
	  
	  super.setVisible(visible);

	  if (stepPanel != null) 
	  {
		  stepPanel.setVisible(visible);
	  }
	  
	  // Tab 0 is the tool bar when one is installed, otherwise the console.
	  tabs.setSelectedIndex(0);
	  
	  if (window != null)
		  window.setVisible(visible);
  }
  
  public StepPanel getStepPanel()
  {
	  return stepPanel;
  }

  public LinkedToggleButton getWholeButton()
  {
	  return stepPanel.btnWhole;
  }
  
  public LinkedToggleButton getHalfButton()
  {
	  return stepPanel.btnHalf;
  }
  
  public LinkedToggleButton getQuarterButton()
  {
	  return stepPanel.btnQuart;
  }
  
  public LinkedToggleButton getEighthButton()
  {
	  return stepPanel.btnEighth;
  }
  
  public LinkedToggleButton getSixteenthButton()
  {
	  return stepPanel.btnOneSix;
  }

  private void updateTabIndexes()
  {
	  // indexOfComponent finds no match for a null or absent component and returns -1, so
	  // toolBarIndex drops back to -1 after removal.
	  toolBarIndex = tabs.indexOfComponent(toolBar);
	  consoleIndex = tabs.indexOfComponent(consolePanel); 
  }

  public boolean hasToolBar()
  {
	  if (toolBar != null) return true;
	  return false;
  }
  
  public boolean isPerformerTabShown()
  {
      return (performerPanel== null) ? false : tabs.indexOfComponent(performerPanel) != -1;
  }
  
  public void setToolBar(ToolBar toolBar)
  {
	  // Only one tool bar can be installed; later calls are ignored until removeToolBar clears it.
	  if (this.toolBar != null) return;
	  
	  this.toolBar = toolBar;

	  // Inserting at 0 pushes the console and performer tabs down by one, which is why the indexes
	  // are recomputed before the icon is set.
	  tabs.add(toolBar, 0);
	  
	  updateTabIndexes();
	  
	  tabs.setIconAt(0, new ImageIcon(starter.getSettings().getImageFile("toolBarTabButton.png")));
	  toolBar.setHandleShown(false);
	  toolBar.setOrientation(TitleBar.VERTICAL);
	  toolBar.setRows(4);
	  toolBar.setButtonSize(18);
	  toolBar.setToolHandler(this);
	  
	  tabs.setSelectedIndex(0);
  }
  
  public void removeToolBar()
  {
	  if (toolBar == null) return;
	  
	  tabs.remove(toolBar);

	  updateTabIndexes();

	  // Returns the tool bar to its standalone form, with its handle shown, two rows and its own
	  // saved settings, undoing the docked setup from setToolBar.
	  toolBar.setToolHandler((EditView)null);
	  toolBar.setHandleShown(true);
	  toolBar.setRows(2);
	  toolBar.loadSettings();
	  toolBar = null;
  }

}
