/*
 * Wraps a JTable over a SetTableModel in a scroll pane and passes chart, print, overlay, path and
 * mode commands to the model. Setup fixes the header order, uses 10-point Dialog fonts and allows
 * one selected cell at a time. It also puts a combo box editor on the Paths column and caps the
 * column widths, so Title, the last column, takes the remaining width.
 */
package py3d.ui.chart;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import app.layout.NoteSet;
import app.layout.SheetModel;

public class SetTablePanel extends JScrollPane
    {
    private SetTableModel model;
    private JTable table;

    public SetTablePanel(Frame parent)
	{
	model = new SetTableModel(parent);
	table = new JTable(model);
	
	try
	    { setupTable(); }
	catch (Exception e)
	    { e.printStackTrace(); }
	}
	
    void setupTable()
    throws Exception
    	{
	table.getTableHeader().setReorderingAllowed(false);
	table.getTableHeader().setFont(new Font("Dialog", Font.PLAIN, 10));
	
	table.setFont(new Font("Dialog", Font.PLAIN, 10));
	
    	// Only the last column resizes with the panel; setColumnWidths caps the others.
    	table.setAutoResizeMode(table.AUTO_RESIZE_LAST_COLUMN);
    	table.setCellSelectionEnabled(true);
    	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	getViewport().add(table, null);
	
	setupEditors();
	setColumnWidths();
    	}
    
    void setColumnWidths()
	{
    	table.getColumnModel().getColumn(model.colSet).setMaxWidth(40);
    	table.getColumnModel().getColumn(model.colSubSet).setMaxWidth(60);
    	table.getColumnModel().getColumn(model.colCount).setMaxWidth(60);
    	table.getColumnModel().getColumn(model.colPrint).setMaxWidth(50);
    	table.getColumnModel().getColumn(model.colOverlay).setMaxWidth(60);
    	table.getColumnModel().getColumn(model.colPaths).setMaxWidth(120);
	}

    void setupEditors()
    	{
	// Create combo box for path strings.
    	JComboBox box = new JComboBox();
    	// The selected label is passed as a String to SetTableModel, which stores it on the note
    	// with setPathLabel.
    	box.addItem(NoteSet.pathLabel(NoteSet.PATH_NONE));
    	box.addItem(NoteSet.pathLabel(NoteSet.PATH_BETWEEN));
    	box.addItem(NoteSet.pathLabel(NoteSet.PATH_MIDDLE));

	// Make this popup combo box the editor for the path column.
	table.getColumnModel().getColumn(model.colPaths).setCellEditor(new DefaultCellEditor(box));
    	}

    public void setPrimaryChart(SheetModel chart)
	{ model.setPrimaryChart(chart); }
	
    public void setSecondaryChart(SheetModel chart)
	{ model.setSecondaryChart(chart); }
	
    public void setPrintEnabled(boolean enable)
	{ model.setColumnValues(new Boolean(enable), model.colPrint); }
	
    public void togglePrint()
	{ model.togglePrintAll(); }
	
    public void setOverlayEnabled(boolean enable)
	{ model.setColumnValues(new Boolean(enable), model.colOverlay); }
	
    /**
     * The string goes unchanged to setPathLabel on every row, just as the combo editor's values
     * do.
     */
    public void setPaths(String enable)
	{ model.setColumnValues(enable, model.colPaths); }
	
    /**
     * Switches all rows to the secondary chart's notes, or back to the primary ones.
     */
    public void setSecondaryMode(boolean enable)
	{ model.setUseSecondary(enable); }
	
    public NoteSet getFormation(int row)
	{ return model.getFormation(row); }
	
    /**
     * Fires a full data change so the table rereads every note after changes made outside it.
     */
    public void refresh()
	{ model.fireTableDataChanged(); }
	
    public boolean isModified()
	{ return model.isModified(); }
    }
