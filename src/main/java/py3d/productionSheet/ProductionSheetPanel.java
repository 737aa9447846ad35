/*
 * Shows the production sheet in a dockable panel, with one table row per note set of the current
 * SheetModel, plus Add and Remove buttons, a task menu and a resize handle. SheetTableModel reads
 * and writes cells straight through the panel's taskModel, which is replaced whenever the drill
 * document reports a locked path. Selection runs both ways: picking a row sends that row's count
 * to registered listeners as a SelectionChanged event, and closing a page tab moves the table's
 * anchor and lead back to the matching set. The syncingSelection and selectingFromSheet flags stop
 * these two paths from feeding each other. Showing and hiding are faded by FadeAnimator through an
 * alpha composite in paint, and suppressHide holds the panel open after dialogs until MouseTracker
 * or a stage event clears it. Column widths, the expand-rows choice and the popup placement are
 * kept in the authorization settings store.
 */
package py3d.productionSheet;

import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.layout.SheetModel;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.ColumnLayout;
import app.theater.TheaterView;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.LicenseManager;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.stage.StageMouseEvent;
import py3d.stage.ViewAdapter;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;
import py3d.ui.DockPanel;
import py3d.ui.HelperButton;
import py3d.ui.LinkedToggleButton;
import py3d.ui.TitleBar;
import py3d.ui2.PanelListener;
import py3d.ui2.PropertyEvent;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A dockable panel for displaying and editing the production sheet.
 */
public class ProductionSheetPanel extends DockPanel
{
  // CONSTANTS
  
  private static final int ROW_LIMIT = 6;
  private static final String TITLE = "Production";
  /**
   * Pixel height given to each note line when rows expand; updateRowHeights and applyEdit multiply
   * it by the line count plus one.
   */
  private static int lineHeight = 14;  
  
  // MAIN OBJECTS
  
  /**
   * The context object in use.
   */
  private ProgramStarter context;
  
  /**
   * The context provider used to show dialogs, etc.
   */
  private PlatformHelper sheetContext;
  
  /**
   * The host window used for creating dialog boxes, etc.
   */
  private JFrame frame;
  
  /**
   * The working settings used to store or load values.
   */
  private Settings settings;
  
  /**
   * The window used to hold the main panel window.
   */
  public ProductionWindow popup = null;
  
  /**
   * The list of the pages being currently used by the host.
   */
  private DrillDocument drill;
  
  /**
   * Sheet model behind the table rows; it stays null until the drill document reports a locked
   * path, and the table shows zero rows while it is null.
   */
  private SheetModel taskModel;
  
  /**
   * Supplies the stage, palette and tool panel whose events bindListeners subscribes to, and the
   * frame whose size bounds a resize.
   */
  private TheaterView host;
  
  
  private String[] defaultColumnNames =
    new String[]{
    "Set", "Sub", "Count", 
    "Transition", "Measures", "Title", 
    "Note 1", "Note 2", "Note 3"};
  
  /**
   * Eleven headers; their count sets the table's column count, and their order must match the
   * column numbers 0 to 10 used in getValueAt and setValueAt.
   */
  private String[] columnNames = 
    new String[] {
    "Set", "Sub", "Count", 
    "Transition", "Measures", "Title", 
    "Note 1", "Note 2", "Note 3", "Note 4","Note 5" };
  
  /**
   * Default preferred width for each model column, one per header; loadColumnWidths overwrites the
   * leading entries from the saved colon-separated string.
   */
  private int[] columnWidths = 
    new int[] { 30, 30, 40, 40, 100, 100, 100, 100, 100, 100, 100 } ;
  
  /**
   * One flag per column, filled by hideEmptyColumns, which only the print path calls.
   */
  boolean[] columnHidden = new boolean[ columnWidths.length ];
  
  
  // SETTINGS

  private boolean canAddRows = true;
  
  // EVENTS
  
  private final Vector listeners = new Vector();
  
  /**
   * Drives fade-in and fade-out; paint reads its alpha and setVisible checks its state.
   */
  private FadeAnimator fade = new FadeAnimator();
  
  // MODES OF OPERATION
  
  private boolean effectsEnabled = true;
  /**
   * While false, setAutoVisible ignores every request; it is changed through setAutoHide.
   */
  private boolean autoHide2 = true;
  
  // DRAG DEFINITION
  
  private int collapsedHeight = 0;
  /**
   * Screen point of the press that began a resize; resizeDrag measures its offsets from here.
   */
  private Point dragOrigin;
  /**
   * Size of the panel, or of its handle parent when collapsed, at the moment the drag began.
   */
  private Dimension dragSize;
  
  /**
   * Built as a field so that its timer starts polling the mouse as soon as the panel object
   * exists.
   */
  private final MouseTracker mouseTracker = new MouseTracker();
  /**
   * While true, setAutoVisible(false) is ignored; it is set after dialogs and after the
   * double-click note editor, and cleared on stage exit, by MouseTracker, or by any setAutoVisible
   * call that gets past its early returns.
   */
  private boolean suppressHide = false;
  /**
   * True while syncSelection moves the table selection, so the selection listener does not send
   * that change back out as a SelectionChanged event.
   */
  private boolean syncingSelection = false;
  /**
   * True while the sheet handles its own selection change, so any syncSelection call made during
   * that handling returns at once.
   */
  private boolean selectingFromSheet = false;
  
  // COMPONENTS
  
  private final SheetTableModel tableModel = new SheetTableModel( this );
  private final JTable table = new JTable();
  /**
   * Selected means pinned as a window; togglePinned flips it and stores the matching sheet type.
   */
  private final LinkedToggleButton pinButton = new LinkedToggleButton();
  
  private final JPanel mainPanel = new JPanel();
  private final JScrollPane scrollPane = new JScrollPane();
  private final BorderLayout mainLayout = new BorderLayout();
  private final JPanel southPanel = new JPanel();
  private final AntialiasedButton removeButton = new AntialiasedButton();
  private final JPanel leftPanel = new JPanel();
  private final AntialiasedButton addButton = new AntialiasedButton();
  private final JComboBox taskCombo = new JComboBox();
  private final BorderLayout southLayout = new BorderLayout();
  private final ColumnLayout leftLayout = new ColumnLayout();
  private final JPanel buttonPanel = new JPanel();
  private final ColumnLayout buttonLayout = new ColumnLayout();
  private final JPanel resizePanel = new JPanel();
  /**
   * Icon label with a move cursor; presses and drags on its parent resizePanel resize the sheet.
   */
  private final TypingLabel resizeHandle = new TypingLabel();
  private final ColumnLayout resizeLayout = new ColumnLayout();
  private final HelperButton helperButton = new HelperButton();
  /**
   * When selected, each row grows to fit its note lines; the choice is saved under
   * ProductionSheetExpandedRows.
   */
  private final JCheckBox expandRowsBox = new JCheckBox();
  
  /**
   * Creates a new instance of the sheet display.
   */
  public ProductionSheetPanel()
  {
    // Builds the components only, with no context, host, drill or listeners set; any exception
    // from initComponents is printed and the panel keeps whatever had been built.
    try {
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Creates a new instance of the sheet display.
   * 
   * @param context The context provider to create the panel with.
   */
  public ProductionSheetPanel(
    TheaterView host, 
    ProgramStarter context, 
    DrillDocument drill)
  {
    // Registers with the dock framework under the Production title and asks to be visible by
    // default.
    super( 
      TITLE, 
      DockPanel.visibleByDefault, 
      context );
    
    enableEvents( AWTEvent.MOUSE_MOTION_EVENT_MASK );
    
    try
    {
      // These fields must be assigned before initComponents runs, because it reads context to load
      // the resize-tab icon.
      this.context = context;
      this.host = host;
      this.drill = drill;
      
      this.sheetContext = context.getDialogs();
      this.frame = sheetContext.getFrame();
      // The authorization object also serves as the display-preference store, used here for the
      // Effects flag and the settings change listener.
      this.settings = context.getAuthorization();
      
      helperButton.loadImages( context.getSettings().getImagesPath() );

      // The pin icon marks the selected, pinned state and is also used for rollover, so hovering a
      // pinned button does not swap the icon.
      pinButton.setSelectedIcon( 
        new ImageIcon(
          context.getSettings().getImageFile("window.pin.png")));

      pinButton.setRolloverSelectedIcon( 
        new ImageIcon(
          context.getSettings().getImageFile("window.pin.png")));

      // The detach icon shows while the sheet is unpinned.
      pinButton.setIcon( 
        new ImageIcon(
          context.getSettings().getImageFile("window.detach.png")));
      
      mainPanel.setBackground( context.getDialogs().getDarkColor() );

      taskCombo.setVisible( true );

      // Restores the last expand-rows choice, or expanded rows when none was saved.
      expandRowsBox.setSelected( 
        context.getAuthorization().getDisplayBoolean( 
          "ProductionSheetExpandedRows", true ));
      expandRowsBox.setVisible( true );

      initComponents();
      
      // Must follow initComponents: the table only gets its column objects, including note columns
      // 6 to 10, once tableModel is attached there.
      setupColumns( table );
      
      setHandlePosition( TitleBar.HORIZONTAL );
      showHandle( false );
      
      setVisible( true );
  
      setEastPanel( buttonPanel );
      
      setHandleSize( 15 );
      
      // Needs settings, drill and host, so it comes after they are assigned.
      bindListeners();
      // Reads the Effects preference once now; bindListeners also reads it again on every settings
      // state change.
      loadEffectsSetting();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  
  //
  // CONFIGURATION METHODS
  //
  
  private void initComponents() throws Exception
  {
    // Called by both constructors; it reads context for the resize-tab icon, so context must
    // already be set.
    setHandleText( "3D Production Sheet" );
    
    setOpaque( false );
    
    buttonPanel.setLayout( buttonLayout );
    buttonPanel.add( pinButton );
    
    removeButton.setText( "Remove" );
    // Starts disabled; updateButtons enables it once a row is selected.
    removeButton.setEnabled( false );
    removeButton.setFocusPainted( false );
    removeButton.addActionListener(
      new ActionListener(){
        public void actionPerformed( 
          ActionEvent event ){
          removeItem( event );
        }
      });

    addButton.setFocusPainted( false );
    addButton.setText( "Add" );
    addButton.addActionListener( 
      new ActionListener( ){
        public void actionPerformed( 
          ActionEvent event ){
          addItems( event );
        }
      });
    taskCombo.setPreferredSize( new Dimension( 75, 24 ));
    // Index 0 is a heading; indices 1 to 3 are the commands that onTaskSelected picks by index.
    taskCombo.addItem( " Tasks" );
    taskCombo.addItem( "     Print" );
    taskCombo.addItem( "     Import" );
    taskCombo.addItem( "     Export" );

    taskCombo.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent event )
      {
        onTaskSelected( event );
        // Puts the combo back on the Tasks heading after each command, so it never stays on a
        // command.
        taskCombo.setSelectedIndex( 0 );
      }
    });
    
    // A click on the helper button shows the ProductionSheet help label.
    helperButton.addMouseListener( 
      new SheetTitleClickListener( this ));
    
    pinButton.addMouseListener(
      new PinButtonListener( this ));
    
    resizePanel.setOpaque( false );
    resizePanel.setPreferredSize( new Dimension( 45, 20 ));
    resizePanel.setLayout( resizeLayout );
    resizePanel.add( helperButton );
    resizePanel.add( resizeHandle );
    
    // A press on resizePanel records the drag start, and each later drag resizes from it, so the
    // press listener must run before the motion listener can work.
    resizePanel.addMouseListener( 
      new DragStartListener( this ));
          
    resizePanel.addMouseMotionListener( 
      new ResizeDragListener( this ));
      
    resizeHandle.setIcon( new ImageIcon(
      context.getSettings().getImageFile("resizeTab.png")));
    resizeHandle.setCursor( 
      Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ));
    
    leftPanel.setLayout( leftLayout );
    leftPanel.setOpaque( false );
    leftPanel.add( addButton );
    leftPanel.add( removeButton );
    leftPanel.add( taskCombo );
    
    southPanel.setLayout( southLayout );
    southPanel.setOpaque( false );
    southPanel.setPreferredSize( new Dimension( 160, 23 ));
    southPanel.add( resizePanel, BorderLayout.EAST );
    southPanel.add( leftPanel, BorderLayout.WEST );
    
    table.getTableHeader().setFont( new Font( "Tahoma", Font.PLAIN, 10 ));
    table.setFont( new Font( "Tahoma", Font.PLAIN, 11 ));
    table.setShowHorizontalLines( true );
    table.setShowVerticalLines( true );
    table.setModel( tableModel );
    // Columns keep their set widths instead of being stretched to fit, so a wide sheet scrolls
    // sideways in the scroll pane.
    table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    
    scrollPane.getViewport().setBackground( new Color( 232, 248, 234 ));
    scrollPane.getViewport().add( table );
    
    mainPanel.setLayout( mainLayout );
    mainPanel.add( scrollPane, BorderLayout.CENTER );
    mainPanel.add( southPanel, BorderLayout.SOUTH );
    
    southPanel.add( expandRowsBox, BorderLayout.CENTER );
    expandRowsBox.setOpaque( false );
    expandRowsBox.setFocusPainted( false );
    expandRowsBox.addActionListener(
      new ActionListener(){
        public void actionPerformed( ActionEvent event ){
          // Recomputes every row height under the new choice, then stores the choice so the next
          // session starts the same way.
          updateRowHeights( table );
          
          context.getAuthorization().setDisplayBoolean( 
            "ProductionSheetExpandedRows", 
            expandRowsBox.isSelected() );
        }
      });
    expandRowsBox.setText( "Expand rows to fit." );
    
    setCenterPanel( mainPanel );
  }
  
  private void bindListeners()
  {
    // Reads the Effects preference again whenever the settings file reports a state change.
    settings.getIni().addStateListener( 
      new StateListener()
      {
        public void onEvent( StatusEvent event )
        {
          loadEffectsSetting();
        }
      });
    
    drill.addPageEventListener( new PageEventListener(){
      
      public void onPathChanged( PathEvent event ){
        // A path change can change a set's note lines, so every row height is recomputed.
        updateRowHeights( table );
      }

      public void onPathLocked( PathEvent event ){
        // Swaps in the event's sheet model; fireTableDataChanged must come before updateRowHeights
        // so the row count used there matches the new model.
        taskModel = event.getSheetModel();
        tableModel.fireTableDataChanged();
        updateRowHeights( table );
      }
    });
    
    host.getMainPanel().addStageListener( new ViewAdapter()
    {
      public void onRelease( StageMouseEvent event ){
        // A release more than 10 pixels from the stage's left edge asks to hide the sheet;
        // setAutoVisible still honours suppressHide.
        if ( event.getPoint().x > 10 )
        {
          setAutoVisible( false );
        }
      }
      
      public void onExit( StageMouseEvent event ){
        // Leaving the stage clears the hold and asks to show the sheet.
        suppressHide = false;
        setAutoVisible( true );
      }
    });

    host.getPaletteView().addListener( new PanelListener(){
      
      public void onOpening( PropertyEvent event ){
        // The sheet is disabled while the palette is open and enabled again when it closes;
        // setEnabled also refreshes the buttons.
        setEnabled( false );
      }
      public void onClosing( PropertyEvent event ){
        setEnabled( true );
      }
    });

    host.getToolPanel().addPageListener( new PageTabAdapter(){
      
      public void onClose( ViewStateEvent event ){
        // A closing tab moves the sheet's selection to the set that matches the tab's start.
        syncSelection( event.getStart() );
      }
      public void onDelete( ViewStateEvent event ){
        // After a tab is deleted, the table rereads the model and resizes its rows.
        tableModel.fireTableDataChanged();
        updateRowHeights( table );
      }
    });
    
    ListSelectionModel selectionModel = table.getSelectionModel();
    // Single selection means getSelectedRow is the only row that removal and onRowSelected act on.
    selectionModel.setSelectionMode( 
      ListSelectionModel.SINGLE_SELECTION );
    selectionModel.addListSelectionListener( 
      
      new ListSelectionListener()
      {
        public void valueChanged( ListSelectionEvent event )
        { 
          // Skips changes made by syncSelection so they are not echoed back as a new selection.
          if (syncingSelection) return;
          // The flag stays set through onRowSelected, so any syncSelection reached while listeners
          // react returns at once.
          selectingFromSheet = true;
          updateButtons();
          onRowSelected( table.getSelectedRow() );
          selectingFromSheet = false;
        }
      });
    }
  
  private void setupColumns( JTable sheetTable )
  {
    // Loads the saved widths into columnWidths before they are read below as preferred widths.
    loadColumnWidths();
    
    // Each column's preferred width comes from columnWidths through the model, by index i.
    for ( int i = 0; i < sheetTable.getColumnCount(); i++ )
    {
      sheetTable.getColumnModel().getColumn( i ).setPreferredWidth(
        ((SheetTableModel)sheetTable.getModel( ) ).getPreferredWidth( i ));
    }
    
    // Columns 6 to 10 hold Note 1 to Note 5 and get text-area editors and renderers, so notes with
    // several lines show and edit in place.
    sheetTable.getColumnModel().getColumn( 6 ).setCellEditor( 
      new TextCellEditor( this ));
    sheetTable.getColumnModel().getColumn( 7 ).setCellEditor( 
      new TextCellEditor( this ));
    sheetTable.getColumnModel().getColumn( 8 ).setCellEditor( 
      new TextCellEditor( this ));
    sheetTable.getColumnModel().getColumn( 6 ).setCellRenderer( 
      new TextCellRenderer() );
    sheetTable.getColumnModel().getColumn( 7 ).setCellRenderer( 
      new TextCellRenderer() );
    sheetTable.getColumnModel().getColumn( 8 ).setCellRenderer( 
      new TextCellRenderer() );
      
    sheetTable.getColumnModel().getColumn( 9 ).setCellEditor( 
      new TextCellEditor( this ));
    sheetTable.getColumnModel().getColumn( 10 ).setCellEditor( 
      new TextCellEditor( this ));
    sheetTable.getColumnModel().getColumn( 9 ).setCellRenderer( 
      new TextCellRenderer() );
    sheetTable.getColumnModel().getColumn( 10 ).setCellRenderer( 
      new TextCellRenderer() );
    
    // Heights are set last for the rows present now; with no sheet model that is zero rows.
    updateRowHeights( sheetTable );
  }
  
  /**
   * Auto-hides any note columns that are empty for sheets.
   */
  private void hideEmptyColumns( JTable sheetTable )
  {
    // Hides every note column, then shows note n at column n + 5 if any set has text in it. With
    // no taskModel every note column stays hidden.
    for ( int i = 0; i < columnHidden.length; i++ )
    {
      columnHidden[ i ] = false;
    }
    
    // Index 6 is Note 1, so note n sits at index n + 5; for example, text in Note 3 of any set
    // clears columnHidden[8].
    for ( int i = 6; i < columnHidden.length; i++ )
    {
      columnHidden[ i ] = true;
    }
    
    for ( int i = 0; taskModel != null && i < taskModel.size(); i++ )
    {
      NoteSet nextSet = taskModel.getNote( i );
      
      for ( int n = 1; n <= 5; n++ )
      {
        if ( nextSet.getNote( n ).length() > 0)
        {
          columnHidden[ n + 5 ] = false;
        }
      }
    }
    
    // Removes from the highest index down, so a removal never shifts a column still waiting to be
    // removed; for example, with 8 and 9 hidden out of 11, removing 9 and then 8 leaves columns 0
    // to 7 and 10.
    for ( int i = columnHidden.length - 1; i >= 0; i-- )
    {
      if ( columnHidden[ i ] )
      {
        sheetTable.getColumnModel().removeColumn( 
          sheetTable.getColumnModel().getColumn( i ));
      }
    }
  }
  
  private void commitOpenEdit()
  {
    // Ends an edit in progress so its text reaches the model before print, import or export read
    // the sheet.
    int row = table.getSelectedRow();
    int column = table.getSelectedColumn();
    
    // The bitwise OR of the two flags returns when either the row or the column is unselected.
    if ((( row == -1 ? 1 : 0 ) | ( column == -1 ? 1 : 0 ) ) != 0 )
      return;
  
    if ( tableModel.isCellEditable( row, column ))
    {
      if ( table.isEditing() )
      {
        // For note columns this is TextCellEditor.stopCellEditing, which also recomputes row
        // heights.
        table.getCellEditor( row, column ).stopCellEditing();
      }
    }
  }
  
  private void updateButtons()
  {
    // Add follows the panel's enabled state; Remove also needs a selected row.
    addButton.setEnabled( isEnabled() );
    removeButton.setEnabled( 
      isEnabled() && table.getSelectedRow() != -1 );
  }
  
  /**
   * Updates heights for all rows of the specified
   * table.
   * 
   * @param sheetTable The table to update.
   */
  private void updateRowHeights( JTable sheetTable )
  {
    // Reads the note set for each row index from taskModel; this loop only runs when the table has
    // rows, which needs a sheet model.
    for ( int i = 0; i < sheetTable.getRowCount(); i++ )
    {
      NoteSet set = taskModel.getNote( i );
      int rowHeight = 20;
      
      if ( expandRowsBox.isSelected() )
      {
        // For example, a set with 3 note lines gives max(20, (3 + 1) * 14) = 56 pixels, and a set
        // with none gives max(20, 14) = 20.
        rowHeight = 
          Math.max( 20, ( set.getNoteLineCount() + 1 ) * lineHeight);
      }
      
      sheetTable.setRowHeight( i, rowHeight );
    }
  }
  
  //
  // EVENT HANDLERS
  //

  final void resizeDrag( MouseEvent event ){
    // Uses screen coordinates so the offset stays correct while the panel resizes under the
    // pointer.
    Point screen = UiUtils.toScreenPoint(
      event.getPoint(), resizePanel );

    // Offsets are measured from the point startDrag recorded, so startDrag must run first or
    // dragOrigin is null.
    int xChange = screen.x - dragOrigin.x;
    int yChange = screen.y - dragOrigin.y;

    // Width is at least 210 and at most the frame width minus 15; height is at least 150 and at
    // most the frame height minus 85. For example, a 300x400 start dragged by (-150, 50) in a
    // 1000x600 frame gives max(150, 210) = 210 wide and min(450, 515) = 450 high.
    int clampedX = Math.max( dragSize.width + xChange, 210 );
    int clampedY =
        Math.min(
            Math.max( dragSize.height + yChange, 150 ),
            host.getFrame().getHeight() - 85 );

    clampedX =
        Math.min(
            clampedX,
            host.getFrame().getWidth() - 15 );

    // When the handle is collapsed, the handle parent is resized instead, matching the size
    // startDrag captured from it.
    if ( isHandleCollapsed() )
    {
      getHandleParent().setSize(
        clampedX,
        clampedY );
    }
    else
    {
      setSize( clampedX, clampedY );
    }
  }
  
  void startDrag( MouseEvent event ){
    // Records the screen press point and the current size, both taken from the same component that
    // resizeDrag will later resize.
    dragOrigin = UiUtils.toScreenPoint(
      event.getPoint(), resizePanel );

    if ( isHandleCollapsed() )
    {
      dragSize = getHandleParent().getSize();
    }
    else dragSize = getSize();
  }
  
  private void loadEffectsSetting()
  {
    // Effects default to on when the preference was never saved.
    effectsEnabled = settings.getDisplayBoolean( "Effects", true );
  }
  
  private void onRowSelected( int row )
  {
    // Ignores selections made by syncSelection and rows outside the model, including -1 when the
    // selection is cleared.
    if ( syncingSelection ) return;
    if (row >= tableModel.getRowCount() || row < 0 ) return;
    
    // Listeners get the row's count from column 2, not the row index.
    fireSelectionChanged( 
      ((Integer)tableModel.getValueAt( row, 2 )).intValue() );
  }
  
  private void syncSelection( int start )
  {
    // Does nothing while the sheet itself is driving a selection, or before any sheet model
    // exists.
    if ( selectingFromSheet ) return;
    if ( taskModel == null ) return;
    
    // Finds the set for the tab's start; when there is no match, the selection is left as it is.
    NoteSet setting = taskModel.findNote( start );
    
    if ( setting == null ) return;
    
    // The flag guards the anchor and lead changes so that the selection listener skips them.
    syncingSelection = true;
    
    int index = taskModel.indexOf( setting );
    ListSelectionModel model = table.getSelectionModel();
    model.setAnchorSelectionIndex( index );
    model.setLeadSelectionIndex( index );
    
    syncingSelection = false;
  }
  
  final void togglePinned()
  {
    // Flips the pin first, so the new state decides which sheet type is stored.
    pinButton.setSelected( !pinButton.isSelected() );
    
    // With the ProductionSheet display preference off, the sheet is hidden and no type is stored.
    if ( !getHost().getAuthorization().getDisplayBoolean( "ProductionSheet", true ))
    {
      host.hideProductionSheet();
    }
    else
    {
      if ( pinButton.isSelected() )
      {
        // Pinned is stored as Window and unpinned as Popup, and then the pin state is passed to
        // the host.
        getHost().getAuthorization().setDisplayString( 
          "ProductionSheetType", "Window" );
      }
      else
      {
        getHost().getAuthorization().setDisplayString( 
          "ProductionSheetType", "Popup" );
      }
      
      host.setProductionSheetShown( pinButton.isSelected() );
    }
  }
  
  //
  // GUI COMMANDS
  //
  
  private void addItems( ActionEvent event )
  {
    // The dialog opens again for as long as it reports keep-open, so several counts can be added
    // in one go; each confirmed count goes to drill.updateItem.
    NewPageTabDialog pageDialog = 
      new NewPageTabDialog( this.sheetContext, drill );

    boolean repeat = true;
    while ( repeat )
    {
      pageDialog.showDialog();
      
      if ( pageDialog.isConfirmed() )
      {
        drill.updateItem( pageDialog.getCount() );
      }

      repeat = pageDialog.isKeepOpen();
    }
    
    // Keeps the next hide request from closing the sheet right after the dialog.
    suppressHide = true;
  }
  
  private void removeItem( ActionEvent event )
  {
    int selection = table.getSelectedRow();
    
    if ( selection == -1 )
    {
      return;
    }
    
    NoteSet removedSet =
      taskModel.getNote( selection );
    
    // canAddRows decides whether to ask first; once the user chooses not to be asked again it
    // turns false, and later removals skip the prompt.
    if ( canAddRows )
    {
      RemovePageTabDialog removeDialog =
        new RemovePageTabDialog( sheetContext );
      removeDialog.showRemovePrompt( removedSet.count );
      
      canAddRows = !removeDialog.isDontAskAgain();
      // Set before the cancel check, so the sheet stays up whether or not the removal is
      // confirmed.
      suppressHide = true;
      
      if ( !removeDialog.isConfirmed() ) return;
    }

    // Looks up the set at the selected row again and removes it, then marks the drill document as
    // modified.
    taskModel.removeElement( 
      taskModel.getNote( selection ));
    drill.markModified();
  }
  
  private void onTaskSelected( ActionEvent event )
  {
    // Index 0, the heading, matches no branch and does nothing.
    int actionIndex = taskCombo.getSelectedIndex();
    
    if (actionIndex == 1)
    {
      printSheet();
    }
    
    if (actionIndex == 2)
    {
      importSheet();
    }
    
    if (actionIndex == 3)
    {
      exportSheet();
    }
  }
  
  
  //
  // PERSISTENCE METHODS
  //
  
  private void saveColumnWidths()
  {
    // Joins the widths with colons under ProductionSheetColumns; for example, widths 30, 30 and 40
    // give "30:30:40".
    StringBuffer buffer = new StringBuffer();
    
    for ( int i = 0; i < table.getColumnCount(); i++ )
    {
      if ( i > 0 ) buffer.append( ":" );
      // Entry i is the width of model column i, found through its current view position.
      int cindex = table.convertColumnIndexToView( i );
      buffer.append( table.getColumnModel().getColumn( cindex ).getWidth() );
    }
    
    context.getAuthorization().setDisplayString( "ProductionSheetColumns", buffer.toString() );
  }
  
  private void loadColumnWidths()
  {
    String data = 
      context.getAuthorization().getDisplayString( "ProductionSheetColumns", null );
    
    // Keeps the default widths when nothing was saved.
    if ( data == null ) return;
    
    String[] columns = data.split( ":" );
    
    // Copies only as many entries as both the string and the table hold, so a shorter string keeps
    // the later defaults; a non-numeric entry makes parseInt throw NumberFormatException out to
    // the caller.
    int length = Math.min( columns.length, table.getColumnCount() );
    
    for ( int i = 0; i < length; i++ )
    {
      columnWidths[ i ] = Integer.parseInt( columns[ i ] );
    }
  }
  
  /**
   * Fades the component in or out, depending on
   * the state of its visibility.
   * 
   * @param visible Whether to show or hide the
   * component.
   */
  public void setAutoVisible( boolean visible )
  {
    // Basic-licence products never auto-show or auto-hide.
    if ( getHost().getActivation().
        hasProductFlag( LicenseManager.PRODUCT_BASIC ))
    {
      return;
    }
    
    if ( !autoHide2 ) return;
      
    // Without effects the change is applied at once, and suppressHide is not checked.
    if ( !effectsEnabled )
    {
      setVisible( visible );
      return;
    }
    
    // A pending hold blocks only hides; any request that gets past this line clears the hold.
    if ( suppressHide && !visible ) return;
    
    suppressHide = false;
    
    // No fade starts when the panel is already in the requested state.
    if ( isVisible() == visible ) return;
    
    fade.startFade( visible );
  }
  
  /**
   * Returns the count difference between the entry at the
   * specified index and the entry before it, or 0 for the first.
   * 
   * @param index The index of the entry.
   */
  public int getColumnWidth( int index )
  {
    // Index 0 has no earlier entry and gives 0; otherwise, for example, counts 16 and 24 at
    // indices 1 and 2 give 8 for index 2.
    if ( index == 0 ) return 0;
    
    return taskModel.getCountAt( index )
        - taskModel.getCountAt( index - 1 );
  }
  
  public void onHidden(){
  }
  
  
  //
  // OVERRIDE METHODS
  //
  
  public void saveSetting( String key )
  {
    // Shows the helper label named by key.
    getHost().getHelperManager().showLabel( key );
  }
  
  public void setVisible( boolean visible )
  {
    if ( getHost().getActivation().
        hasProductFlag( LicenseManager.PRODUCT_BASIC ))
    {
      super.setVisible( false );
    }
    else if (((autoHide2 ? 0 : 1) | ( effectsEnabled ? 0 : 1 )) != 0)
    {
      super.setVisible( visible );
    }
    
    // While fade.finished is false and the last fade was not a show, which also holds before any
    // fade and after a fade-out ends, a show request returns here; otherwise the requested value
    // is applied.
    if ( !fade.finished )
    {
      if ( !fade.showing && visible ) return;
    }
    
    super.setVisible( visible );
  }
  
  public void resetLocation(){
    // Places the sheet just below the top and sizes it 300 wide and 130 pixels shorter than the
    // frame.
    setLocation( 0, 17 );
    setSize( new Dimension( 300, frame.getHeight() - 130 ));
  }
  
  public void saveLocation()
  {
    // Column widths are saved even when there is no popup; location and size are saved only when a
    // popup exists.
    saveColumnWidths();
    
    if ( popup == null ) return;
    
    Settings config = getHost().getAuthorization();
    
    config.setPanelLocation(
      getSavedLocationKey(),
      popup.getLocation() );
    
    // Stores the expanded size, so a collapsed sheet comes back at its full height.
    config.setPanelSize(
      getSavedLocationKey(),
      getExpandedSize() );
  }
  
  public void restoreLocation( Rectangle invalid )
  {
    // Applies the saved location and size separately, each only when the store has one.
    if ( popup == null ) return;
    
    Point location = 
      getHost().getAuthorization().findPanelLocation( 
        getSavedLocationKey() );
    
    if ( location != null )
    {
      popup.setLocation( location );
    }
    
    Dimension size =
      getHost().getAuthorization().getPanelSize(
        getSavedLocationKey() );
    
    if ( size != null )
    {
      popup.setSize( size );
    }
  }
  
  public void paint( Graphics graphics )
  {
    Graphics2D g = (Graphics2D)graphics;
    
    // Paints the children at the fade's alpha, then goes back to fully opaque so later painting
    // with the shared graphics is not affected.
    g.setComposite( AlphaComposite.getInstance(
      AlphaComposite.SRC_OVER, fade.getAlpha()));
    
    super.paint( graphics );
    
    g.setComposite( AlphaComposite.getInstance(
      AlphaComposite.SRC_OVER, 1.0f ));
  }
  
  //
  // SET METHODS
  //

  public void setAutoHide( boolean state ){
    autoHide2 = state;
  }
  
  public void setPinned( boolean state ){
    pinButton.setSelected( state );
  }
  
  public void setEnabled( boolean state )
  {
    super.setEnabled( state );
    // Enables the table together with the panel and works out again which buttons can be used.
    table.setEnabled( state );
    updateButtons();
  }
  
  //
  // ACTION METHODS
  //
  
  public void printSheet()
  {
    // Commits any open edit and saves the widths first, so the copy below sees the latest text and
    // the widths that loadColumnWidths will read.
    commitOpenEdit();
    saveColumnWidths();

    // A second model over this same panel, so the print table reads the same taskModel without
    // sharing the on-screen column model.
    SheetTableModel tableModelCopy = 
        new SheetTableModel( ProductionSheetPanel.this );

    JTable printTable = new JTable( tableModelCopy );

    printTable.getTableHeader().setFont( 
        new Font( "Tahoma", Font.PLAIN, 10 ));
    printTable.setFont( 
        new Font( "Tahoma", Font.PLAIN, 11 ));
    printTable.setShowHorizontalLines( true );
    printTable.setShowVerticalLines( true );
    printTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        
    // Applies widths, note editors and heights, then drops note columns that no set uses, and sets
    // the heights again after the removal.
    setupColumns( printTable );
    hideEmptyColumns( printTable );
    updateRowHeights( printTable );

    new ProductionPrinter(
        context,
        printTable,
        drill ).print();
  }
  
  public void importSheet()
  {
    commitOpenEdit();
    
    new ProductionFiler(
      context,
      table,
      drill ).showImportDialog();
      
    // Row heights are refreshed after the dialog closes to match what the table now holds.
    updateRowHeights( table );
  }
  
  public void exportSheet()
  {
    commitOpenEdit();
    
    new ProductionFiler(
      context,
      table,
      drill ).showExportDialog();
  }
  
  //
  // ACCESSOR METHODS
  //
  
  Dimension getExpandedSize()
  {
    // The height is the larger of the current and the remembered height; for example, 20 while
    // collapsed with 400 remembered gives 400.
    return new Dimension( 
        getWidth(), 
        Math.max( getHeight(), collapsedHeight ));
  }
  
  public void onDoubleClick()
  {
    if ( popup == null ) return;
    
    // A height of exactly 20 counts as collapsed and brings back the remembered height; any other
    // height is remembered before collapsing to 20.
    if ( getHeight () == 20 )
    {
      popup.setSize( 
        new Dimension( getWidth(), collapsedHeight ));
    }
    else 
    {
      collapsedHeight = getHeight();
      popup.setSize( new Dimension( getWidth(), 20 ));
    }
  }
  
  
  //
  // INNER CLASSES
  //
  
  /**
   * Periodically checks the mouse position and clears the
   * hide suppression while the mouse is over the panel.
   */
  private class MouseTracker implements ActionListener
  {
    /**
     * Ticks every 100 ms from the moment the tracker is built.
     */
    private Timer timer = new Timer( 100, this );
    
    public MouseTracker()
    {
      timer.setRepeats( true );
      timer.start();
    }
    
    public void actionPerformed( ActionEvent event )
    {
      // frame is only assigned in the full constructor, so ticks before then, or with the
      // no-argument constructor, do nothing.
      if (frame == null) return;
      
      checkMousePosition( frame.getMousePosition() );
    }
    
    public void resumeTracking(){
      timer.start();
    }
    
    public void pauseTracking(){
      timer.stop();
    }
    
    private void checkMousePosition( Point position )
    {
      // Skips when getMousePosition gives null, meaning the pointer is not over the frame, or when
      // the sheet is hidden.
      if ((( position == null ? 1 : 0 ) | ( isVisible() ? 0 : 1 )) != 0 ) return;
      
      // A pointer left of the panel's right edge, getX plus width, clears the hold.
      if ( position.x < ProductionSheetPanel.this.getX() + 
        ProductionSheetPanel.this.getWidth())
      {
        suppressHide = false;
      }
    }
  }
  
  /**
   * Provides an animated fade timer for the sheet
   * when it's shown or hidden.
   */
  private class FadeAnimator implements ActionListener
  {
    /**
     * startFade overwrites this with 6 or 1 before each fade.
     */
    private int maxFrames = 8;
    /**
     * The alpha that paint uses while the timer runs.
     */
    private float progress = 0f;
    private int frame;
    private boolean showing;
    /**
     * Set to showing when a fade ends, so it is true only after a completed fade-in.
     */
    private boolean finished = false;
    /**
     * 30 ms per frame, so a 6-frame fade takes about 180 ms.
     */
    private Timer timer = new Timer( 30, this );
    
    public FadeAnimator(){
      timer.setRepeats( true );
    }
    
    public void actionPerformed( ActionEvent event )
    {
      // At maxFrames the timer stops, a fade-out hides the panel, and the final repaint uses full
      // alpha because getAlpha returns 1 once the timer has stopped.
      frame++;
      
      if ( frame >= maxFrames )
      {
        timer.stop();
        
        finished = showing;
        
        if ( !showing )
        {
          ProductionSheetPanel.this.setVisible( false );
        }
        
        ProductionSheetPanel.this.repaint();
        
        return;
      }
      
      // Keeps the panel visible during the frames so each alpha step can be seen.
      ProductionSheetPanel.this.setVisible( true );
      // For example, frame 3 of 6 gives 0.5; a fade-out inverts this, so frame 2 gives 1 - 2/6,
      // about 0.67.
      progress = (float)frame / maxFrames;
      
      if ( !showing ) progress = 1.0f - progress;
      
      ProductionSheetPanel.this.repaint();
    }
    
    public void startFade( boolean visible )
    {
      // Nothing restarts when the panel is already in the target state, or when a fade in the same
      // direction is already running.
      if ( !visible && !isVisible() ) return;
      if ( visible && isVisible() ) return;
      
      if ( timer.isRunning() && visible && showing )
      {
        return;
      } 
      
      if ( timer.isRunning() && !visible && !showing )
      {
        return;
      } 
      
      // Six frames when effects and auto-hide are both on, otherwise a single frame.
      if ( effectsEnabled && autoHide2 )
      {
        maxFrames = 6;
      }
      else maxFrames = 1;
      
      showing = visible;
      frame = 0;
      timer.start();
    }
    
    public float getAlpha()
    {
      if ( timer.isRunning() ) return progress;
      return 1.0f;
    }
  }
  
  private static class TextCellEditor extends AbstractCellEditor
    implements TableCellEditor, MouseListener
  {
    JTextArea editorArea;
    final ProductionSheetPanel panel;
    
    public TextCellEditor( ProductionSheetPanel panel )
    {
      this.panel = panel;
      editorArea = new JTextArea();
      editorArea.setFont( new Font( "Tahoma", Font.PLAIN, 11 ));
      editorArea.addMouseListener( this );
    }
    
    public Object getCellEditorValue()
    {
      // Trims surrounding whitespace from the edited text before it reaches setValueAt.
      return editorArea.getText().trim();
    }
  
    public Component getTableCellEditorComponent( 
      JTable table, 
      Object value, 
      boolean isSelected, 
      int row, 
      int column )
    {
      // The cast relies on note columns holding Strings, which getValueAt returns for columns 6 to
      // 10.
      editorArea.setText( (String)value );
      return editorArea;
    }
    
    public boolean stopCellEditing()
    {
      // After the value is committed, every row height of the on-screen table is recomputed, so a
      // longer note grows its row; this always reports success.
      super.stopCellEditing();
      
      panel.updateRowHeights( panel.table );
      return true;
    }

    public void mouseClicked( MouseEvent event ){
    }

    public void mousePressed( MouseEvent event )
    {
      // Only a double press opens the full dialog; single presses edit in place.
      if ( event.getClickCount() != 2 )
      {
        return;
      }
      
      TextBoxDialog textModal = 
        new TextBoxDialog( panel.context, editorArea.getText() );
      textModal.setVisible( true );
      
      // Cancelling keeps the area's current text, which is still committed below.
      if (textModal.isConfirmed())
      {
        editorArea.setText( textModal.getText() );
      }
      
      // Keeps the sheet open once the modal closes.
      panel.suppressHide = true; 
      stopCellEditing();
    }

    public void mouseReleased( MouseEvent event ){
    }

    public void mouseEntered( MouseEvent event ){
    }

    public void mouseExited( MouseEvent event ){
    }
  }
  
  private class TextCellRenderer implements TableCellRenderer
  {
    JTextArea rendererArea = new JTextArea();
    
    public TextCellRenderer()
    {
      rendererArea.setFont( new Font( "Tahoma", Font.PLAIN, 11 ));
    }
    
    public Component getTableCellRendererComponent( 
      JTable table, 
      Object value, 
      boolean isSelected, 
      boolean hasFocus, 
      int row, 
      int column )
    {
      // One text area serves every cell, so each call must set the text before returning it.
      rendererArea.setText( (String)value );
      
      return rendererArea;
    }    
  }
  
  private static class SheetTableModel extends AbstractTableModel
  { 
    final ProductionSheetPanel panel;
    
    private SheetTableModel( ProductionSheetPanel panel ){
      this.panel = panel;
    }
    
    public int getRowCount( )
    {
      // Reports zero rows until a sheet model is set, so getValueAt is not reached without one.
      return panel.taskModel == null ? 0 : panel.taskModel.size();
    }  
      
    public int getColumnCount( )
    {
      return panel.columnNames.length;
    }  
    
    public Object getValueAt( int row, int col )
    {
      NoteSet set =
        panel.taskModel.getNote( row );
      
      // Column 0 is the set label, 1 a Boolean sub-set flag, 2 and 3 Integers for count and
      // transition, 4 and 5 measures and title, and 6 to 10 notes 1 to 5; any other index gives an
      // empty string.
      if ( col == 0 ) return panel.taskModel.getSetLabel( row, true );
      if ( col == 1 ) return new Boolean( set.isSubSet() );
      if ( col == 2 ) return new Integer( set.count );
      if ( col == 3 ) return new Integer( set.getTransition() );
      if ( col == 4 ) return set.getMeasures();
      if ( col == 5 ) return set.getTitle();
      if ( col == 6 ) return set.getNote( 1 );
      if ( col == 7 ) return set.getNote( 2 );
      if ( col == 8 ) return set.getNote( 3 );
      if ( col == 9 ) return set.getNote( 4 );
      if ( col == 10 ) return set.getNote( 5 );
      return "";
    }  
    public void setValueAt( Object value, int row, int col )
    {
      NoteSet set =
        panel.taskModel.getNote( row );

      // Only the first row's label can be edited, and it sets the sheet's start number; text that
      // is not an integer, such as "A", resets it to 1.
      if ( row == 0 && col == 0 )
      {
        try
        {
          panel.taskModel.setStartNumber( 
            Integer.parseInt( (String)value ));
        }
        catch (NumberFormatException ex ) {
          panel.taskModel.setStartNumber( 1 );
        }
      }
      
      if ( col == 1 )
      {
        set.setSubSet( (Boolean)value );
      }
      if ( col == 4 )
      {
        set.setMeasures( (String)value );
      }
      if ( col == 5 )
      {
        set.setTitle( (String)value );
      }
      
      // Note edits go through applyEdit so the row height follows the new line count at once.
      if ( col == 6 ) applyEdit( set, row, 1, (String)value );
      if ( col == 7 ) applyEdit( set, row, 2, (String)value );
      if ( col == 8 ) applyEdit( set, row, 3, (String)value );
      if ( col == 9 ) applyEdit( set, row, 4, (String)value );
      if ( col == 10 ) applyEdit( set, row, 5, (String)value );
    }  
        
    public boolean isCellEditable( int row, int col )
    {
      // Row 0's label is the only editable cell in column 0; columns 2 and 3 are read-only in
      // every row.
      if ( row == 0 && col == 0 ) return true;
      
      if ( col == 0 || col == 2 || col == 3 )
      {
        return false;
      }
      
      return true;
    }  
    
    public String getColumnName( int column ){
      return panel.columnNames[ column ];
    }
    
    public int getPreferredWidth( int column ){
      return panel.columnWidths[ column ];
    }
    
    public Class getColumnClass( int column )
    {
      // JTable's default renderers show a Boolean column as a checkbox and Integer columns
      // right-aligned.
      if ( column == 1 ) try
      {
        return Class.forName( "java.lang.Boolean" );
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError( ex.getMessage() );
      }
      
      if ( column == 2 ) try
      {
        return Class.forName( "java.lang.Integer" );
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError( ex.getMessage() );
      }
      
      if ( column == 3 ) try
      {
        return Class.forName( "java.lang.Integer" );
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError( ex.getMessage() );
      }
      
      try
      {
        return Class.forName( "java.lang.String" );
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError( ex.getMessage() );
      }
    }
    
    private void applyEdit( 
      NoteSet set, int row, int note, String value )
    {
      set.setNote( note, value );
      // Uses the same rule as updateRowHeights for just this row; for example, 2 note lines with
      // expansion on give max(20, 3 * 14) = 42.
      int rowHeight = 20;
      
      if ( panel.expandRowsBox.isSelected() )
      {
        rowHeight = 
          Math.max( 20, ( set.getNoteLineCount() + 1 ) * lineHeight );
      }
      
      panel.table.setRowHeight( row, rowHeight );
    }
  };  
  
  public synchronized void addListener(
    ProductionEventListener listener){
    listeners.addElement( listener );
  }
  
  public synchronized void removeListener(
    ProductionEventListener listener){
    listeners.removeElement( listener );
  }
  
  /**
   * Wraps the count in a SelectionChanged event and calls onEventCompleted on each listener in the
   * order they were added.
   */
  public void fireSelectionChanged( int position )
  {
    ProductionEvent e = new ProductionEvent( 
      this,
      "SelectionChanged",
      position );
    
    for ( int i = 0; i < listeners.size(); i++ )
    {
      ( (ProductionEventListener) listeners.elementAt( i )).onEventCompleted( e );
    }
  }
  
  /**
   * Passes the event to each listener's onEventChanged, in the same order.
   */
  public void dispatchEvent( ProductionEvent e ){
    for ( int i = 0; i < listeners.size(); i++ ){
      ( (ProductionEventListener) listeners.elementAt( i )).onEventChanged( e );
    }
  }
}
