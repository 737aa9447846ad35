/*
 * Shows a dockable panel with two tables of saved selections: favorites from the document's list
 * at index -1 on top, and past selections for the current count below. The lists live in
 * currentSet, allSelections and currentIndex, which the table models read on every call. Listeners
 * on the tables, the tool panel, the document and the spline editor keep these lists, the row
 * highlights and the restored selection in step. Two flags, updatingFromModel and
 * suppressSelection, stop a change made in code from being handled again as a user click. The
 * constructor must load icons and lists before the tables get their editors, and attach listeners
 * last.
 */
package py3d.history;

import app.license.UiUtils;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.layout.model.SelectionEntry;
import app.layout.SelectionList;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import app.theater.TheaterView;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;
import py3d.ui.DockPanel;
import py3d.ui.TitleBar;
import py3d.ui.HelperButton;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Docked panel whose height can be folded to a bar and, when a window is attached, moved and sized
 * through that window.
 */
public class SelectionHistoryPanel extends DockPanel
{
   /**
    * Builds the panel in a fixed order: icons and lists, then components, then stored settings,
    * then column setup, divider fit, and listeners.
    */
   public SelectionHistoryPanel(
      TheaterView view,
      ProgramStarter starter,
      DrillDocument drill,
      SplineEditor editor)
   {
      super("SelectionHistoryPanel",visibleByDefault,starter);
      
      // Mouse-motion events reach this component even though no motion listener is registered on
      // the panel itself.
      enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
      
      try
      {
         context = starter;
         this.drill = drill;
         this.view = view;
         // The icons must exist before initTables, because the constructors of HistoryEditor and
         // FavoriteEditor copy favIcon and unfavIcon onto their buttons.
         favIcon = new ImageIcon(starter.getSettings().getImageFile("favoriteSave.png"));
         unfavIcon = new ImageIcon(starter.getSettings().getImageFile("favoriteDelete.png"));
         // The favorites table reads its rows from this list, so it has to be loaded before
         // fitDividerToRows counts rows.
         allSelections = drill.getSelectionList(-1);
         
         resizeGrip.setIcon(new ImageIcon(starter.getSettings().getImageFile("resizeTab.png")));
         
         bottomBar.setBackground(starter.getDialogs().getBaseColor());
         helperButton= new HelperButton(starter.getSettings().getImagesPath());
         
         initComponents();

         // The checkbox starts from the stored "StickAround" value and defaults to checked;
         // onKeepToggled writes the same key back.
         keepCheckBox.setSelected(
            starter.getAuthorization().getControlPanelBoolean("SelectionHistoryTool","StickAround",true));

         showHandle(true);
         setHandleEnabled(true);
         setHandlePosition(TitleBar.HORIZONTAL);
         
         // Renderers and editors are attached only after initComponents has set up the tables, and
         // fitDividerToRows then uses the loaded favorites count.
         initTables();
         fitDividerToRows();
         bindListeners(view,editor);
      }
      catch (Exception ex)
      {
         // A failure during setup is only printed, so the constructor still returns with whatever
         // parts were built before it.
         ex.printStackTrace();
      }
   }
   
   /**
    * Lays out a top spacer, a vertical split with favorites above and past selections below, and a
    * bottom bar holding the keep checkbox, the help button and the resize grip.
    */
   private void initComponents() throws Exception
   {
      this.setHandleText("Selection History");
      this.setOpaque(false);
      this.setRaised(false);
      this.setLayout(new java.awt.BorderLayout());
      this.setHandleSize(15);
      favoritesLabel.setFont(new java.awt.Font("", 0, 11));
      favoritesLabel.setHorizontalAlignment(SwingConstants.CENTER);
      favoritesLabel.setText("Favorites");
      pastLabel.setFont(new java.awt.Font("", 0, 11));
      pastLabel.setHorizontalAlignment(SwingConstants.CENTER);
      pastLabel.setText("Past Selections");
      countLabel.setFont(new java.awt.Font("", 0, 11));
      countLabel.setHorizontalAlignment(SwingConstants.CENTER);
      countLabel.setText("<count>");
      helperButton.setCursor(Cursor.getDefaultCursor());
      helperButton.setFocusable(false);
      // Clicking the help button asks the host's helper manager to show the label keyed
      // "SelectionHistoryWindow".
      helperButton.addMouseListener(new MouseAdapter()
         {
            public void mouseClicked(MouseEvent MouseEvent)
            {
               getHost().getHelperManager().showLabel("SelectionHistoryWindow");
            }
         }
      );

      prevButton.setFont(new java.awt.Font("", 0, 11));
      prevButton.setText("<");
      prevButton.addActionListener(new java.awt.event.ActionListener()
         {
            public void actionPerformed(ActionEvent ActionEvent)
            {
               showPrevious(ActionEvent);
            }
         }
      );

      nextButton.setFont(new java.awt.Font("", 0, 11));
      nextButton.setText(">");
      nextButton.addActionListener(new java.awt.event.ActionListener()
         {
            public void actionPerformed(ActionEvent ActionEvent)
            {
               showNext(ActionEvent);
            }
         }
      );

      keepCheckBox.setFont(new java.awt.Font("Tahoma", 0, 11));
      keepCheckBox.setText("Keep this window opened.");
      keepCheckBox.addActionListener(new java.awt.event.ActionListener()
         {
            public void actionPerformed(ActionEvent actionEvent)
            {
               onKeepToggled(actionEvent);
            }
         }
      );

      resizeGrip.setOpaque(false);
      resizeGrip.setPreferredSize(new java.awt.Dimension(20,20));
      resizeGrip.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      // A press on the grip records the start point and size, and each later drag event resizes
      // from those values; dragResize depends on startDrag having run first.
      resizeGrip.addMouseListener(new MouseAdapter()
         { public void mousePressed(MouseEvent event) { startDrag(event); }});
      
      resizeGrip.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
         { public void mouseDragged(java.awt.event.MouseEvent event) { dragResize(event); }});

      historyTable.getTableHeader().setFont(new java.awt.Font("Tahoma", 0, 10));
      historyTable.setFont(new java.awt.Font("", 0, 11));
      // With auto-resize off, the preferred widths set in initTables stay as they are instead of
      // being stretched to fill the viewport.
      historyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      historyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      historyTable.getTableHeader().setFont(new java.awt.Font("Tahoma", 0, 10));
      setTable.getTableHeader().setFont(new java.awt.Font("Tahoma", 0, 10));
      setTable.hashCode();
      setTable.setFont(new java.awt.Font("", 0, 11));
      setTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      // 150 pixels is only a starting divider position; fitDividerToRows moves it once the
      // favorites row count is known.
      splitPane.setDividerLocation(150);
      splitPane.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black));
      splitPane.setResizeWeight(0.0);
      // In a vertical split the left component is drawn on top, so favorites sit above the
      // past-selection list.
      splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      splitPane.setLeftComponent(leftPanel);
      splitPane.setRightComponent(rightPanel);
      leftPanel.setLayout(new java.awt.BorderLayout());
      leftPanel.add(leftScroll);
      leftPanel.add(leftTop, java.awt.BorderLayout.NORTH);
      leftTop.setLayout(new java.awt.BorderLayout());
      leftTop.add(favoritesLabel);
      leftScroll.setViewportView(setTable);
      rightScroll.setViewportView(historyTable);
      rightPanel.setLayout(new java.awt.BorderLayout());
      rightPanel.add(rightTop, java.awt.BorderLayout.NORTH);
      rightPanel.add(rightScroll, java.awt.BorderLayout.CENTER);
      rightTop.setLayout(new java.awt.BorderLayout());
      rightTop.add(pastLabel, java.awt.BorderLayout.NORTH);
      // The count bar sits under the "Past Selections" title and carries the previous and next
      // buttons around the count label.
      rightTop.add(countBar, java.awt.BorderLayout.SOUTH);

      countBar.setPreferredSize(new java.awt.Dimension(0,18));
      countBar.setLayout(new java.awt.BorderLayout());
      countBar.add(prevButton, java.awt.BorderLayout.WEST);
      countBar.add(nextButton, java.awt.BorderLayout.EAST);
      countBar.add(countLabel);

      gripPanel.setPreferredSize(new java.awt.Dimension(50,24));
      gripPanel.setOpaque(false);
      gripPanel.setLayout(new java.awt.BorderLayout());
      gripPanel.add(resizeGrip, java.awt.BorderLayout.EAST);
      gripPanel.add(helperButton, java.awt.BorderLayout.WEST);

      topBar.setOpaque(false);
      topBar.setPreferredSize(new java.awt.Dimension(0,22));

      bottomBar.setLayout(new java.awt.BorderLayout());
      bottomBar.setBorder(new javax.swing.border.LineBorder(java.awt.Color.black, 1, false));
      bottomBar.setPreferredSize(new java.awt.Dimension(0,22));
      bottomBar.add(keepCheckBox, java.awt.BorderLayout.WEST);
      bottomBar.add(gripPanel, java.awt.BorderLayout.EAST);

      this.add(topBar, java.awt.BorderLayout.NORTH);
      this.add(splitPane, java.awt.BorderLayout.CENTER);
      this.add(bottomBar, java.awt.BorderLayout.SOUTH);
   }

   /** The icon of the toolbar button that made the selection; none when its tool is not on the toolbar. */
   private Icon toolIcon(SelectionEntry sel)
   {
      AbstractButton b = view.getToolBar().findButton(sel.getToolName());
      return (b == null) ? null : b.getIcon();
   }

   private void initTables()
   {
      // Column widths come from the model; the tool and fav columns of the history table get
      // button editors and renderers so a click on them acts at once instead of starting a text
      // edit.
      for (int k=0;k<historyModel.getColumnCount();k++)
      {
         TableColumn column = historyTable.getColumnModel().getColumn(k);
         column.setPreferredWidth(historyModel.getColumnWidth(k));
         
         // Column 3 of the history table applies that row's selection through HistoryEditor.
         if (k==COL_FAV_FAV)
         {
            column.setCellEditor(new HistoryEditor(this));
            column.setCellRenderer(new HistoryRenderer(this));
         }
         
         // Column 2 shows the icon of the tool that made the selection, and pressing it activates
         // that tool through ButtonEditor.
         if (k==COL_FAV_TOOL)
         {
            column.setCellEditor(new ButtonEditor(this));
            column.setCellRenderer(new IconRenderer(this));
         }
      }
      
      for (int k=0;k<setModel.getColumnCount();k++)
      {
         TableColumn column = setTable.getColumnModel().getColumn(k);
         column.setPreferredWidth(setModel.getColumnWidth(k));
         
         // COL_NAME is 1, which on the favorites table is the unnamed second column, so that
         // column holds the button.
         if (k==COL_NAME)
         {
            column.setCellEditor(new FavoriteEditor(this));
            column.setCellRenderer(new FavoriteRenderer(this));
         }
      }
   }
   
   private void bindListeners(
      TheaterView view,SplineEditor editor)
   {
      // Connect selection handling to selection model.
      //
      historyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent ListSelectionEvent)
            {
               // Both flags are read on every call; a refresh from code or a row handler already
               // running makes this a no-op.
               if (updatingFromModel | suppressSelection)
                  return;
               
               // Clearing the other table's selection fires its listener, which sees
               // suppressSelection and returns, so the two tables do not bounce events back and
               // forth.
               suppressSelection = true;
               setTable.getSelectionModel().clearSelection();
               selectRow(currentSet,historyTable.getSelectedRow());
               suppressSelection = false;
            }
         }
      );
      
      setTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent ListSelectionEvent)
            {
               if (updatingFromModel | suppressSelection)
                  return;
               
               suppressSelection = true;
               historyTable.getSelectionModel().clearSelection();
               selectRow(allSelections,setTable.getSelectedRow());
               suppressSelection = false;
            }
         }
      );
      
      // Show the set reported by the tool panel.
      //
      view.getToolPanel().addPageListener(new PageTabAdapter()
         {
            // When the tool panel reports a close, the history list switches to the set at the
            // event's start count; the flag keeps the table refresh from restoring a selection.
            public void onClose(ViewStateEvent e)
            {
               updatingFromModel = true;
               showSet(e.getStart());
               updatingFromModel = false;
            }
         }
      );
      
      // Refresh the tables when the selection history changes.
      //
      drill.addPageEventListener(new PageEventListener()
         {
            // Both lists are reloaded from the document, because an edit to the path can change
            // either list and the models read only these fields.
            public void onPathChanged(PathEvent event)
            {
               currentSet = drill.getSelectionList(currentIndex);
               allSelections = drill.getSelectionList(-1);
               
               // The divider is refitted before the refresh because the favorites row count may
               // have changed.
               fitDividerToRows();
               // As in showSet, the refresh clears the tables' selection without selecting a row.
               updatingFromModel = true;
               historyModel.fireTableDataChanged();
               setModel.fireTableDataChanged();
               updatingFromModel = false;
               repaint();
            }

            // On a cleared path the lists are not reloaded; the tables only refresh from what the
            // fields already hold.
            public void onPathCleared(PathEvent event)
            {
               // Here suppressSelection guards the refresh rather than updatingFromModel, so the
               // table listeners return early and onPathSelected is also ignored while it runs.
               suppressSelection = true;
               historyModel.fireTableDataChanged();
               setModel.fireTableDataChanged();
               repaint();
               suppressSelection = false;
            }

            // Only a selection event for the count on show reloads currentSet; other counts do not
            // touch the history table.
            public void onPathSelected(PathEvent event)
            {
               if (suppressSelection)
                  return;
               
               if (event.getIndex()==currentIndex)
               {
                  currentSet = drill.getSelectionList(currentIndex);
                  repaint();
               }
            }
         }
      );
      
      // Mirror the editor's selection in the tables.
      //
      editor.addListener(new ConnectorVisitor()
         {

            // Only editor events whose source is a group are mirrored into the tables.
            public void onGoto(SelectionEvent event)
            {
               if (event.isSourceGroup())
                  onSelectionChanged(event.getGroup());
            }
         }
      );

   }

   /**
    * When non-null, visibility, size and location go through this window instead of the panel;
    * each public placement method checks it first.
    */
   ProductionWindow window = null;

   /**
    * Editor for the history table's tool column: a press restores that row's selection, and a
    * release activates the tool that recorded it.
    */
   private static final class ButtonEditor extends AbstractCellEditor
      implements TableCellEditor, MouseListener
   {
      final SelectionHistoryPanel owner;
      
      private final String   editCommand = "edit";
      private       int      row = -1;
      private       JButton  button = new JButton();
  
      public ButtonEditor(SelectionHistoryPanel panel)
      {
         owner = panel;
         button.setHorizontalAlignment(SwingConstants.CENTER);
         button.setActionCommand(editCommand);
         button.setFocusPainted(false);
         button.addMouseListener(this);
      }

      /**
       * The row is remembered because the mouse handlers below are not told which row they belong
       * to.
       */
      public Component getTableCellEditorComponent(
         JTable table, Object value, boolean isSelected, int row, int column)
      {
         this.row = row;
         SelectionEntry sel = owner.currentSet.get(row);
         if (sel!=null)
         {
            button.setIcon(owner.toolIcon(sel));
         }

         return button;
      }

      /**
       * The editor holds no value; JTable hands this false to setValueAt, which ignores the tool
       * column.
       */
      public Object getCellEditorValue()
      {
         return new Boolean(false);
      }

      public void mouseClicked(MouseEvent mouseEvent)
      {
         owner.editPressed=false;
      }
      
      public void mouseExited(MouseEvent mouseEvent)
      {
         owner.editPressed=false;
      }
      
      /**
       * selectRow does not check suppressSelection; the flag is set so table listeners fired
       * during the restore return early.
       */
      public void mousePressed(MouseEvent mouseEvent)
      {
         owner.suppressSelection = true;
         owner.selectRow(owner.currentSet,row);
         owner.suppressSelection = false;
      }
      
      /**
       * Rows with no entry or no tool name are left alone.
       */
      public void mouseReleased(MouseEvent mouseEvent)
      {
         SelectionEntry sel = owner.currentSet.get(row);
         if (sel==null)
            return;
         
         String tool = sel.getToolName();
         if (tool==null)
            return;
         
         owner.suppressSelection = true;
         owner.updatingFromModel = true;
         // editPressed stays true until the click, exit or enter event that follows, and while it
         // is set the next selectRow returns without restoring, because the toolbar button has
         // already handled the row.
         owner.editPressed=true;
         owner.view.getToolBar().selectButton(tool,true);
         owner.suppressSelection = false;
         owner.updatingFromModel = false;
      }
      
      public void mouseEntered(MouseEvent mouseEvent)
      {
         owner.editPressed=false;
      }
   }
   
   /**
    * Renders the tool column as a button carrying the icon of the tool that made the row's
    * selection; rows without an entry keep whatever icon the shared button last had.
    */
   private static final class IconRenderer extends JButton implements TableCellRenderer
   {
      final SelectionHistoryPanel owner;

      public IconRenderer(SelectionHistoryPanel panel) { owner=panel; }

      public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         SelectionEntry sel = owner.currentSet.get(row);
         if (sel!=null)
            setIcon(owner.toolIcon(sel));

         setHorizontalAlignment(SwingConstants.CENTER);
         return this;
      }
   }
   
   /**
    * Button in the history table's Fav column that applies that row's entry through the program's
    * selection state.
    */
   private static final class HistoryEditor extends AbstractCellEditor
      implements TableCellEditor, ActionListener
   {
      final SelectionHistoryPanel owner;

      private final String   editCommand = "edit";
      private       int      row = -1;
      private       JButton  button = new JButton();

      public HistoryEditor(SelectionHistoryPanel panel)
      {
         owner = panel;
         button.setFocusPainted(false);
         button.setIcon(panel.favIcon);
         button.setHorizontalAlignment(SwingConstants.CENTER);
         button.setActionCommand(editCommand);
         button.addActionListener(this);
      }

      public void actionPerformed(ActionEvent actionEvent)
      {
         if (!editCommand.equals(actionEvent.getActionCommand()))
            return;

         // Applying may add to the favorites list, so the divider is refitted afterwards.
         owner.context.getSelectionState().applySelection(owner.currentSet.get(row));
         owner.fitDividerToRows();
      }

      public Component getTableCellEditorComponent(
         JTable table, Object value, boolean isSelected, int row, int column)
      {
         this.row = row;
         button.setSelected(false);
         return button;
      }

      public Object getCellEditorValue()
      {
         return new Boolean(false);
      }
   }

   /**
    * Every row of the Fav column shows favIcon, in both normal and pressed state.
    */
   private static final class HistoryRenderer extends JButton implements TableCellRenderer
   {
      final SelectionHistoryPanel owner;

      public HistoryRenderer(SelectionHistoryPanel panel) { owner=panel; }

      public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         setSelected(false);
         setIcon(owner.favIcon);
         setSelectedIcon(owner.favIcon);
         setHorizontalAlignment(SwingConstants.CENTER);

         return this;
      }
   }
   
   /**
    * Button in the favorites table's second column that hands its row index to setCurve on the
    * program's selection state.
    */
   private static final class FavoriteEditor extends AbstractCellEditor
      implements TableCellEditor, ActionListener
   {
      final SelectionHistoryPanel owner;

      private final String   editCommand = "edit";
      private       int      row = -1;
      private       JButton  button = new JButton();

      public FavoriteEditor(SelectionHistoryPanel panel)
      {
         owner = panel;
         button.setFocusPainted(false);
         button.setIcon(panel.unfavIcon);
         button.setHorizontalAlignment(SwingConstants.CENTER);
         button.setActionCommand(editCommand);
         button.addActionListener(this);
      }

      public void actionPerformed(ActionEvent actionEvent)
      {
         if (!editCommand.equals(actionEvent.getActionCommand()))
            return;

         // Stopping the edit first returns the cell to the renderer; JTable then passes false to
         // setValueAt for column 1, which the model ignores.
         fireEditingStopped();
         owner.context.getSelectionState().setCurve(row);
         owner.fitDividerToRows();
      }

      public Component getTableCellEditorComponent(
         JTable table, Object value, boolean isSelected, int row, int column)
      {
         this.row = row;
         button.setSelected(false);
         return button;
      }

      public Object getCellEditorValue()
      {
         return new Boolean(false);
      }
   }
   
   /**
    * Every favorites row shows unfavIcon, whatever the row holds.
    */
   private static final class FavoriteRenderer extends JButton implements TableCellRenderer
   {
      final SelectionHistoryPanel owner;

      public FavoriteRenderer(SelectionHistoryPanel panel) { owner=panel; }

      public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         setSelected(false);
         setIcon(owner.unfavIcon);
         setHorizontalAlignment(SwingConstants.CENTER);

         return this;
      }
   }

// public functions ===========================================================

   public void onHandleAction()
   {
      // With no window attached the handle action does nothing.
      if (window!=null)
      {
         window.setVisible(false);
         return;
      }
   }
   
   public void onDoubleClick()
   {
      if (window==null)
         return;
      
      // Toggles between the folded height of 18 and the stored height. For example, at height 300
      // a double-click stores 300, hides the bottom bar and shrinks to 18; the next double-click
      // restores 300.
      if (getHeight()==COLLAPSED_HEIGHT)
      {
         window.setSize(new Dimension(getWidth(),expandedHeight));
         bottomBar.setVisible(true);
      }
      else
      {
         // The current height is saved before folding so the next double-click can return to it.
         expandedHeight = getHeight();
         bottomBar.setVisible(false);
         window.setSize(new Dimension(getWidth(),COLLAPSED_HEIGHT));
      }
   }
   
   /**
    * With a window attached, showing or hiding acts on the window, not on the panel inside it.
    */
   public void setVisible(boolean b)
   {
      if (window!=null)
         window.setVisible(b);
      else
         super.setVisible(b);
   }
   
   /**
    * When docked, the panel goes 22 pixels in from the parent's right edge and top. For a parent
    * 1000 wide and a panel 250 wide, x is 1000 - 250 - 22 = 728 and y is 22.
    */
   public void resetLocation()
   {
      if (window==null)
         this.setLocation(
            getParent().getSize().width - getSize().width - 22,22);
      else
         window.positionOverFrame();
   }

   /**
    * Stores the window location under the panel's key, and the size only when its height is
    * positive.
    */
   public void saveLocation()
   {
      if (window==null)
         return;
      
      Settings s = getHost().getAuthorization();
      s.setPanelLocation(this.getSavedLocationKey(),window.getLocation());
      // expandedSize uses the larger of the current and stored heights, so saving while folded
      // keeps the unfolded size: height 18 with expandedHeight 300 saves 300.
      if (expandedSize().height>0)
         s.setPanelSize(getSavedLocationKey(),expandedSize());
   }
   
   /**
    * Applies the stored size only if one exists with a nonzero height; without a stored location,
    * the default placement from resetLocation is used.
    */
   public void restoreLocation(Rectangle rect)
   {
      if (window==null)
         return;
      
      Settings s = getHost().getAuthorization();
      Dimension size = s.getPanelSize(this.getSavedLocationKey());
      if (size!=null && size.height!=0)
         window.setSize(size);
         
      Point p = getHost().getAuthorization().findPanelLocation(this.getSavedLocationKey());
      if (p!=null)
         window.setLocation(p);
      else
         resetLocation();
   }

// Package functions ==========================================================

   final void dragResize(MouseEvent event)
   {
      // Screen coordinates are used because the grip moves with the panel as it resizes, which
      // would skew points taken relative to it.
      Point p = UiUtils.toScreenPoint(event.getPoint(),resizeGrip);
      int offset = 0;
      int height = p.y-dragStart.y;
      // Only the height follows the pointer; the width stays at the size taken in startDrag,
      // bounded below by 210 and above by the frame width less 15.
      int dx = Math.max(dragSize.width+offset,210);
      // Height is held between 150 and the frame height less 85. With a start size of 300x400, a
      // drag 60 pixels down and an 800-high frame: dy = min(max(460,150), 715) = 460.
      int dy = Math.min(Math.max(dragSize.height+height,150),view.getFrame().getHeight() - 85);
      dx = Math.min(dx,view.getFrame().getWidth()-15);
      
      // When the handle is collapsed, the handle's parent is resized instead of the panel,
      // matching the component startDrag measured.
      if (isHandleCollapsed())
         getHandleParent().setSize(dx,dy);
      else
         setSize(dx,dy);
   }
   
   /**
    * Records the starting point and size for dragResize, taken from the same component that
    * dragResize will resize.
    */
   final void startDrag(MouseEvent event)
   {
      dragStart = UiUtils.toScreenPoint(event.getPoint(),resizeGrip);
      if (isHandleCollapsed())
         dragSize = getHandleParent().getSize();
      else 
         dragSize = getSize();
   }

// Private functions ==========================================================

   private void showNext(ActionEvent event)
   {
      // The timeline gives the position next to the current count, and the history list switches
      // to that note's count; showPrevious does the same in the other direction.
      int position = drill.getTimeline().nextPosition(currentIndex);
      showSet(
         drill.getTimeline().getNote(position).count);
   }

   private void showPrevious(ActionEvent event)
   {
      int position = drill.getTimeline().previousPosition(currentIndex);
      showSet(
         drill.getTimeline().getNote(position).count);
   }

   /**
    * Unchecking hides the panel, marks the window as not allowed, and refreshes the toolbar
    * buttons; in both cases the new state is stored.
    */
   private void onKeepToggled(ActionEvent actionEvent)
   {
      if (!keepCheckBox.isSelected())
      {
         setVisible(false);
         if (window!=null)
            window.setAllowed(false);
         view.getToolBar().refreshButtons();
      }
      
      context.getAuthorization().setControlPanelBoolean(
         "SelectionHistoryTool","StickAround",keepCheckBox.isSelected());
   }

   /**
    * Highlights, without restoring anything, the row that matches a group chosen in the editor:
    * favorites first, the history list otherwise.
    */
   private void onSelectionChanged(CellList set)
   {
      if (suppressSelection | updatingFromModel)
         return;
      
      updatingFromModel=true;
      
      // A set found at index 2 of the favorites selects favorites row 2; a set not found gives -1,
      // which clears that table.
      int row = allSelections.indexOf(set);
      selectTableRow(setTable,row);
      
      // If the set is a favorite, the history selection is cleared; otherwise it is looked up in
      // the current count's list, and -1 there clears the history table too.
      if (row!=-1)
         row=-1;
      else
         row = currentSet.indexOf(set);
      
      selectTableRow(historyTable,row);
      updatingFromModel=false;
   }

   /**
    * Restores the entry at the given row of the given list, unless a tool-button release in the
    * history table has just handled that row.
    */
   private synchronized void selectRow(SelectionList set,int row)
   {
      // A press on a tool button has already handled this row.
      if (editPressed)
      {
         editPressed = false;
         return;
      }

      // The history selection tool is made the active tool before the entry is restored.
      view.getToolBar().selectButton("HistorySelTool",true);
      SelectionEntry sel = set.get(row);
      context.getSelectionState().restoreSelection(sel);
   }
   
   /**
    * Row -1 clears the table's selection; any other row becomes the only selected row.
    */
   private void selectTableRow(JTable table,int row)
   {
      ListSelectionModel model = table.getSelectionModel();
      
      if (row==-1)
         model.clearSelection();
      else
      {
         model.setSelectionInterval(row,row);
         // Anchor and lead are set as well, so they follow the chosen row.
         model.setAnchorSelectionIndex(row);
         model.setLeadSelectionIndex(row);
      }
   }

   /**
    * Switches the history table to the list of the given count and updates the label; the
    * favorites table is not touched.
    */
   private void showSet(int index)
   {
      currentIndex = index;
      
      // With index 12 and a set name of "Intro" the label reads "Set:Intro  Count:12"; with no
      // name it reads "Count:12".
      String text = "Count:" + index;
      String str = drill.getTimeline().getSetName(index,true);
      if (str!=null)
         text = "Set:" + str + "  " + text;
      
      countLabel.setText(text);
      
      currentSet = drill.getSelectionList(currentIndex);
      // The model reads currentSet on every call, so firing the change is enough to show the new
      // list.
      historyModel.fireTableDataChanged();
   }
   
   /**
    * Height is the larger of the current height and the height stored before folding.
    */
   private Dimension expandedSize()
   {
      return new Dimension(getWidth(),Math.max(getHeight(),expandedHeight));
   }
   
   /**
    * Sizes the favorites area to its rows plus 25 pixels for the header and title. With 3 rows 16
    * high and a panel 400 high: 3*16+25 = 73, which is within half (200), so the divider moves to
    * 73.
    */
   private void fitDividerToRows()
   {
      int rowsHeight = setModel.getRowCount()*setTable.getRowHeight()+25;
      int half = getHeight()/2;
      // When the rows need more than half the panel, the divider is left where it is.
      if (rowsHeight>half)
         return;
      
      splitPane.setDividerLocation(Math.min(rowsHeight,half));
   }

// Private static classes =====================================================

   private static final class HistoryTableModel extends AbstractTableModel
   {
      /**
       * Reads the panel's currentSet on every call, so replacing that list and firing a change is
       * all a refresh needs.
       */
      final SelectionHistoryPanel owner; 
      private HistoryTableModel(SelectionHistoryPanel panel) { owner = panel; }
      
      /**
       * An unset list shows as an empty table.
       */
      public int getRowCount() { return owner.currentSet==null?0:owner.currentSet.size(); }
      public int getColumnCount() { return owner.HISTORY_COLUMNS.length; }
      public Object getValueAt(int rowIndex,int columnIndex)
      {
         SelectionEntry sel = owner.currentSet.get(rowIndex);
         if (sel==null)
            return null;
         
         if (columnIndex==owner.COL_NAME)
            return sel.getName();
         
         if (columnIndex==owner.COL_KEEP)
            return new Boolean(sel.isKept());
         
         // The Tool column returns null because IconRenderer takes its icon from the entry
         // directly; Fav is always false because its button holds no state.
         if (columnIndex==owner.COL_FAV_FAV)
            return new Boolean(false);
         
         return null;
      }
      
      public void setValueAt(Object aValue,int rowIndex, int columnIndex)
      {
         SelectionEntry sel = owner.currentSet.get(rowIndex);
         if (sel==null)
            return;
         
         // Only name and keep edits write back to the entry, and each marks the document modified;
         // the button columns are ignored.
         if (columnIndex==owner.COL_NAME)
         {
            sel.setName((String)aValue);
            owner.drill.markModified();
         }
         if (columnIndex==owner.COL_KEEP)
         {
            sel.setKept(((Boolean)aValue).booleanValue());
            owner.drill.markModified();
         }
      }
      
      /**
       * Every cell is editable so the button editors in the Tool and Fav columns receive clicks.
       */
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
         return true;
      }
      
      public String getColumnName(int columnIndex)
      {
         return owner.HISTORY_COLUMNS[columnIndex];
      }
      
      public int getColumnWidth(int columnIndex)
      {
         if (columnIndex==owner.COL_KEEP)
            return 30;
         
         if (columnIndex==owner.COL_NAME)
            return 150;
         
         if (columnIndex==owner.COL_FAV_TOOL)
            return 30;
         
         if (columnIndex==owner.COL_FAV_FAV)
            return 30;
         
         return 0;
      }
      
      /**
       * A Boolean class makes JTable draw the Keep and Fav columns with its default checkbox
       * renderer, except where initTables sets another renderer.
       */
      public Class getColumnClass(int columnIndex)
      {
         if (columnIndex==owner.COL_KEEP)
            try { return Class.forName("java.lang.Boolean"); }
            catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }

         if (columnIndex==owner.COL_NAME)
            try { return Class.forName("java.lang.String"); }
            catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
         
         if (columnIndex==owner.COL_FAV_TOOL)
            try { return Class.forName("java.lang.String"); }
            catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
         
         if (columnIndex==owner.COL_FAV_FAV)
            try { return Class.forName("java.lang.Boolean"); }
            catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
         
         return null;
      }
   }

   /**
    * Reads allSelections on every call: column 0 is the entry's name and column 1 is the button
    * column with a fixed false value.
    */
   private static final class FavoriteTableModel extends AbstractTableModel
   {
      final SelectionHistoryPanel owner; 
      private FavoriteTableModel(SelectionHistoryPanel panel) { owner = panel; }
      
      /**
       * An unset list shows as an empty table.
       */
      public int getRowCount() { return owner.allSelections==null?0:owner.allSelections.size(); }
      public int getColumnCount() { return owner.SET_COLUMNS.length; }
      public Object getValueAt(int rowIndex,int columnIndex)
      {
         SelectionEntry sel = owner.allSelections.get(rowIndex);
         if (sel==null)
            return null;
         
         if (columnIndex==0)
            return sel.getName();
         
         if (columnIndex==1)
            return new Boolean(false);
         
         return null;
      }
      
      /**
       * Only a name edit in column 0 is stored, and it marks the document modified.
       */
      public void setValueAt(Object aValue,int rowIndex, int columnIndex)
      {
         SelectionEntry sel = owner.allSelections.get(rowIndex);
         if (columnIndex==0)
         {
            sel.setName((String)aValue);
            owner.drill.markModified();
         }
      }

      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
         return true;
      }
      
      public String getColumnName(int columnIndex)
      {
         return null;
      }
      
      /**
       * The name column's 210 matches the minimum panel width in dragResize.
       */
      public int getColumnWidth(int columnIndex)
      {
         if (columnIndex==0)
            return 210;
         if (columnIndex==1)
            return 30;
         
         return 0;
      }
      
      public Class getColumnClass(int columnIndex)
      {
         if (columnIndex==0)
            try { return Class.forName("java.lang.String"); }
            catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }

         if (columnIndex==1)
            try { return Class.forName("java.lang.Boolean"); }
            catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
         
         return null;
      }
   }

// Private members ============================================================

   private ProgramStarter           context;
   /**
    * The document that supplies both selection lists and the timeline, and is marked modified on
    * edits.
    */
   private DrillDocument                 drill;

   private TheaterView            view;
   
   /**
    * The count whose selection list is held in currentSet; showSet changes it and onPathSelected
    * compares against it.
    */
   private int                      currentIndex;
   private HelperButton             helperButton;
   /**
    * The history table reads currentSet, and the favorites table reads allSelections.
    */
   private SelectionList            currentSet    = null;
   private SelectionList            allSelections = null;

// Table columns

   private final int COL_KEEP = 0;
   /**
    * COL_KEEP and COL_NAME index the history table; COL_NAME also picks the favorites column that
    * gets the FavoriteEditor button.
    */
   private final int COL_NAME = 1;

   private final int COL_FAV_KEEP = 0;
   private final int COL_FAV_NAME = 1;

   /**
    * Tool and Fav column indices of the history table, used by initTables and the history model.
    */
   private final int COL_FAV_TOOL = 2;
   private final int COL_FAV_FAV = 3;

   /**
    * Height of the folded panel, used by onDoubleClick both to test for and to set the folded
    * state.
    */
   private final int COLLAPSED_HEIGHT = 18;
   
   /**
    * The favorites model takes its column count from SET_COLUMNS, and the history model takes both
    * its count and its names from HISTORY_COLUMNS.
    */
   private final String[] SET_COLUMNS     = new String [] {"Name",""};
   private final String[] HISTORY_COLUMNS = new String [] {"Keep","Name","Tool","Fav"};

   /**
    * These field initializers run before the tables below are built, so each JTable gets a
    * non-null model.
    */
   private final HistoryTableModel  historyModel  = new HistoryTableModel(this);
   private final FavoriteTableModel setModel     = new FavoriteTableModel(this);

   private ImageIcon favIcon;
   private ImageIcon unfavIcon;

   /**
    * Set while code refreshes the models or highlights rows, so the table listeners and
    * onSelectionChanged do not act on it.
    */
   private boolean updatingFromModel = false;
   /**
    * Set while a row is being handled or the path is cleared, so the other table's listener and
    * onPathSelected return early.
    */
   private boolean suppressSelection = false;
   
   private Point dragStart;
   private Dimension dragSize;
   
   /**
    * Set by a tool-button release and read by selectRow to skip one restore.
    */
   private boolean editPressed = false;
   
   /**
    * Height saved before folding; it stays 0 until the panel is first folded.
    */
   private int expandedHeight = 0;
   
// ui components ==============================================================

   private final JSplitPane         splitPane = new JSplitPane();
   
   private final JPanel leftPanel = new JPanel();
   private final JPanel rightPanel = new JPanel();
   
   private final JPanel rightTop = new JPanel();
   private final JLabel     pastLabel = new JLabel();
   private final JPanel     countBar       = new JPanel();
   private final AntialiasedButton prevButton = new AntialiasedButton();
   private final AntialiasedButton nextButton = new AntialiasedButton();
   private final TypingLabel    countLabel = new TypingLabel();
   private final JScrollPane rightScroll = new JScrollPane();
   /**
    * The history table below and the favorites table further down sit in the lower and upper
    * halves of the split.
    */
   private final JTable     historyTable   = new JTable(historyModel);
   
   private final JPanel leftTop = new JPanel();
   private final TypingLabel        favoritesLabel = new TypingLabel();
   private final JScrollPane leftScroll = new JScrollPane();
   private final JTable     setTable       = new JTable(setModel);

   private final JPanel        topBar  = new JPanel();
   private final JPanel        bottomBar      = new JPanel();
   private final JLabel        resizeGrip     = new JLabel();
   private final AntialiasedCheckBox  keepCheckBox   = new AntialiasedCheckBox();
   private final JPanel        gripPanel      = new JPanel();
}
