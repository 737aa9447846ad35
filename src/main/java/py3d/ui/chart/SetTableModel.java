/*
 * Shows one row per NoteSet of either the primary or the secondary SheetModel, chosen by
 * useSecondary, and writes edits straight into those NoteSet objects. Every read or write goes
 * through getFormation, so setUseSecondary changes all rows at once and fires a full data change.
 * Only subset edits on the primary chart mark the model modified.
 */
package py3d.ui.chart;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import app.layout.NoteSet;
import app.layout.SheetModel;

public class SetTableModel extends AbstractTableModel
    {
    private String[] columnNames = {"Set", "SubSet", "Count", "Print", "Overlay", "Paths", "Title"};
    /**
     * Column indices follow the order of columnNames; SetTablePanel uses them to size columns and
     * pick editors.
     */
    public int colSet = 0;
    public int colSubSet = 1;
    public int colCount = 2;
    public int colPrint = 3;
    public int colOverlay = 4;
    public int colPaths = 5;
    public int colTitle = 6;
    
    private SheetModel primaryChart;
    private SheetModel secondaryChart;
    
    private boolean useSecondary = false;
    private boolean modified = false;
    private Frame parentFrame;
    
    public SetTableModel(Frame parent)
	{ parentFrame = parent; }
	
    public int getColumnCount()
	{ return columnNames.length; }
	
    public void setColumnValues(Object value, int column)
	{
	// Calls setValueAt for each row; for the SubSet column each call flips the flag and ignores
	// value.
	for (int x = 0; x < countRows(); x++)
	    setValueAt(value, x, column);
	}
	
    public void togglePrintAll()
	{
	// Sets Print on for rows that are not subsets and off for subsets, whatever the current Print
	// values are.
	for (int x = 0; x < countRows(); x++)
	    {
	    NoteSet note = getFormation(x);
	    setValueAt(new Boolean(!note.isSubSet()), x, colPrint);
	    }
	}
	
    public NoteSet getFormation(int row)
	{
	if (useSecondary)
	    return secondaryChart.getNote(row);
	return primaryChart.getNote(row);
	}
	
    private String getRowLabel(int row)
	{
	if (useSecondary)
	    return secondaryChart.getSetLabel(row, true);
	return primaryChart.getSetLabel(row, true);
	}
	
    /**
     * Returns 0 while the chosen chart is unset, so the table shows no rows until setPrimaryChart
     * or setSecondaryChart is called.
     */
    private int countRows()
	{
	if (useSecondary)
	    {
	    if (secondaryChart == null)
		return 0;
	    return secondaryChart.size();
	    }
	
	if (primaryChart == null)
	    return 0;
	return primaryChart.size();
	}

    public void setValueAt(Object value, int row, int col)
    	{
    	NoteSet note = getFormation(row);
    	
    	// The SubSet column toggles the flag and ignores value, then fires a full data change
    	// instead of a single cell update.
    	if (col == colSubSet)
	    {
	    note.setSubSet(!note.isSubSet());
	    this.fireTableDataChanged();
	    if (!useSecondary)		// Only show modified for the primary chart.
		modified = true;
	    }
    	    
	if (col == colPrint)
	    note.setPrintable((Boolean) value);
	    
	if (col == colOverlay)
	    note.setOverlay((Boolean) value);
	    
	if (col == colPaths)
	    note.setPathLabel((String) value);
	    
    	if (col == colTitle)
	    {
	    String title = (String) value;
	    // Titles longer than 110 characters are cut to the first 110, and the user is shown the
	    // shortened text.
	    if (((String) value).length() > 110)
		{
		title = title.substring(0, 110);
		JOptionPane.showMessageDialog(parentFrame, "Title is too long.  It has been truncated to:\n" + title);
		}
		
	    note.title = title;
	    }
	fireTableCellUpdated(row, col);
    	}
	
    public boolean isModified()
	{ return modified; }
	
    public Object getValueAt(int row, int col)
    	{
    	NoteSet note = getFormation(row);
    
	if (col == colSet)
	    return getRowLabel(row);
	if (col == colSubSet)
	    return new Boolean(note.isSubSet());
    	if (col == colPrint)
	    return new Boolean(note.printable);
    	// Overlay reads as true only when the note's kind is KIND_PAIRED.
    	if (col == colOverlay)
	    return new Boolean(note.kind == NoteSet.KIND_PAIRED);
	if (col == colPaths)
	    return note.getPathLabel();
    	if (col == colTitle)
	    return new String(note.getTitle());
	if (col == colCount)
	    return new Integer(note.count);
    	return "";
	}
    
    public int getRowCount()
	{ return countRows(); }

    public String getColumnName(int col)
	{
	try
	    { return columnNames[col]; }
	catch (Exception e)
	    { return ""; }
	}
    
    /**
     * The class is taken from the row 0 value, so Boolean columns get check boxes and String
     * columns get text fields.
     */
    public Class getColumnClass(int col)
    	{ return getValueAt(0, col).getClass(); }
    
    /**
     * The Set label and Count columns are read-only; every other column can be edited.
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
	{
	if (colIndex == colSet)
	    return false;
	if (colIndex == colCount)
	    return false;
    	return true;
	}

    public void setPrimaryChart(SheetModel chart)
	{
	primaryChart = chart;
	this.fireTableDataChanged();
	}
	
    public void setSecondaryChart(SheetModel chart)
	{
	secondaryChart = chart;
	this.fireTableDataChanged();
	}
	
    public void setUseSecondary(boolean value)
	{
	useSecondary = value;
	this.fireTableDataChanged();
	}
    }
