package py3d.figurine;

import app.license.IniFile;
import app.scene.FigurineSet;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A uniform cell-size table that displays color cells in a tabular form.
 *
 */

public class ColorPalettePanel
  extends JPanel
{

  private JTable            colorTable = new JTable();
  private ColorTableModel   tableModel = new ColorTableModel( this);
  /**
   * 20 rows by 10 columns, the same size the table model reports and the 200-color cap in
   * loadColors.
   */
  private Color[][]         colors     = new Color[20][10];
  private BorderLayout layout     = new BorderLayout();

  /**
   * default constructor for the visual designer.
   * call <code>loadColors</code> to populate this panel from a colorset .ini file.
   */
  public ColorPalettePanel() {
    try
    {
      buildUi();
    }
    catch( Exception e)
    {
      e.printStackTrace();
    }
  } //end constructor

  private void buildUi()
    throws Exception
  {
    this.setLayout( layout);
    this.add(colorTable, java.awt.BorderLayout.CENTER);
    // Both a click and a drag report a selection, since dragging moves the selected cell.
    colorTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        fireSelectionMade();
      }
    });
    colorTable.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        fireSelectionMade();
      }
    });
    colorTable.setModel(tableModel);
    // Registered for String because getColumnClass reports String for every column, so this
    // renderer draws every cell.
    colorTable.setDefaultRenderer(
      java.lang.Class.forName( "java.lang.String"), new ColorCellRenderer( this));
    colorTable.setRowSelectionAllowed( false);
    colorTable.setColumnSelectionAllowed( false);
    colorTable.setCellSelectionEnabled( true);
    colorTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
  } //end buildUi()

  final void fireSelectionMade() {
    firePropertyChange( "UserInput", "", "selectionMade");
  }

  private boolean isPaletteEnabled() {
    return isEnabled();
  }

  /**
   * Loads the color palette <code>.ini</code> file to use.
   *
   * @param workingDir the working directory where to find the drill color ini file.
   */
  public void loadColors( String workingDir) {
    IniFile             ini         = new IniFile( workingDir + FigurineSet.INI_FILE);
    final int           MAX_COLORS  = 200;
    String[]            strRGBs     = ini.getStringArray( "Colors", "available");
    // Color i goes to row i / 10, column i % 10, so the entry with i = 36 lands in row 3, column
    // 6. Entries beyond 200 are ignored. Cells past the file's count keep whatever they held
    // before, which is null on the first load.
    for ( int i= 0, len= Math.min( strRGBs.length, MAX_COLORS); i < len; i++) {
      colors[ i / 10 ][ i % 10 ]= IniFile.parseColor( strRGBs[ i]);
    }
    tableModel.fireTableDataChanged();
  } //end loadColors()

  /**
   * Returns the selected color.
   *
   * @return         the selected color or <code>null</code> if no selection.
   */
  public Color getSelectedColor() {
    int col= colorTable.getSelectedColumn();
    int row= colorTable.getSelectedRow();
    // Either index being -1 means there is no selection. A selected empty cell also returns null.
    if (col == -1 | row == -1)
      return null;
    return colors[ row][ col];
  } //end getSelectedColor

  /**
   * Sets the selected color to the given color.
   *
   * @param selc the color to select, if present.
   */
  public void selectColor( Color selc) {
    if (selc == null) {
      clearSelection();
      return;
    }
    // Every cell is checked and each match replaces the selection, so with duplicates the last
    // match in row-major order ends up selected. With no match the previous selection stays.
    for ( int row= 0; row < tableModel.getRowCount(); row++) {
      for ( int col= 0; col < tableModel.getColumnCount(); col++) {
        if (colors[ row][ col] != null && colors[ row][ col].equals( selc))
          colorTable.changeSelection( row, col, false, false);
      }
    }
  } //end selectColor

  /**
   * Clears the current selection.
   */
  public void clearSelection()
  {
    colorTable.getSelectionModel().clearSelection();
  } //end clearSelection

  /**
   * Disabling the table stops mouse selection. The renderer reads the panel's own enabled state,
   * so super.setEnabled is what switches the cells to light gray.
   */
  public void setEnabled( boolean enabled) {
    colorTable.setEnabled( enabled);
    super.setEnabled( enabled);
  }

  /**
   * Cell renderer for displaying colors.
   */
  public static class ColorCellRenderer
    extends TypingLabel
    implements TableCellRenderer
  {

    final ColorPalettePanel palette;

    /**
     * Creates a new ColorCellRenderer object.
     *
     * @param palette the assoc'd palette to grab colors from.
     */
    public ColorCellRenderer( ColorPalettePanel palette) {
      this.palette= palette;
    } //end constructor

    /**
     * Returns this label colored for the given cell.
     *
     * @param table the table being rendered
     * @param value the cell value, unused
     * @param isSelected if from the current selection
     * @param hasFocus if the cell has focus, unused
     * @param row the row that contains this color
     * @param column the column that contains this color
     *
     * @return the label to display as the color
     */
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
      // A label paints its background only when it is opaque.
      setOpaque( true);
      if (palette.isPaletteEnabled())
        setBackground( palette.colors[ row ][ column ]);
      else
        setBackground( Color.lightGray);
      if (isSelected)
        setBorder( BorderFactory.createCompoundBorder(
          BorderFactory.createRaisedBevelBorder(),
          BorderFactory.createLoweredBevelBorder()));
      else
        setBorder( null);
      return this;
    } //end getTableCellRendererComponent

  } //end ColorCellRenderer

  static class ColorTableModel
    extends AbstractTableModel
  {

    final ColorPalettePanel palette;

    /**
     * Creates a new ColorTableModel object.
     *
     * @param palette the table this model masks for.
     */
    ColorTableModel( ColorPalettePanel palette) {
      this.palette= palette;
    } //end constructor

    /**
     * Returns a null Object.
     *
     * @return null
     */
    public Object getValueAt( int rowIndex, int columnIndex) {
      // Cells carry no value. The renderer takes each color from palette.colors by row and column.
      return null;
    } //end getValueAt

    /**
     * Don't have this functionality.
     */
    public void setValueAt( Object aValue, int rowIndex, int columnIndex) {

    } //end setValueAt

    /**
     * No, they're not editable.
     *
     * @return false always.
     */
    public boolean isCellEditable( int rowIndex, int columnIndex) {
      return false;
    } //end isCellEditable

    /**
     * Always
     *
     * @return 20
     */
    public int getRowCount() {
      return 20;
    } //end getRowCount

    /**
     * Always
     *
     * @return 10
     */
    public int getColumnCount() {
      return 10;
    } //end getColumnCount

    /**
     * Always the String class.
     *
     * @return the String class.
     */
    public Class getColumnClass( int columnIndex) {
      try
      {
        return java.lang.Class.forName( "java.lang.String");
      }
      catch( ClassNotFoundException e)
      {
        throw new NoClassDefFoundError( e.getMessage());
      }
    } //end getColumnClass

  } //end ColorTableModel

} //end ColorPalettePanel

//end of py3d.figurine.ColorPalettePanel
