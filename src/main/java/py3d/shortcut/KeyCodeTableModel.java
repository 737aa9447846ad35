/*
 * Shows an array of key codes as a grid of key names with a fixed eight columns, and maps between
 * grid cells and codes. Callers set the codes, bind a JTable, and then select or read a code
 * through that table. The index is row * 8 + col, so the last row may end in blank cells.
 */
package py3d.shortcut;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** TableModel that generates itself from a number of key codes from KeyEvent.
**    This is used for visually choosing a certain key for a shortcut.
**/
public class KeyCodeTableModel extends AbstractTableModel {
    private JTable table;
    private static int columnCount = 8;
    private int[] keyCodes = new int[0];
    
    public KeyCodeTableModel() {
    }

    public int getColumnCount() {
        return columnCount;
    }
    
    public int getRowCount() {
        // Rounds the division up: 20 codes give 19/8 + 1 = 3 rows, the last holding 4 codes, and
        // an empty array gives 0 + 1 = 1 row of blanks.
        return (keyCodes.length-1)/columnCount + 1;
    }

    public Object getValueAt(int row,int col) {
        int i = row * columnCount + col;
        if (i >= keyCodes.length) return "";
        return " " + KeyEvent.getKeyText(keyCodes[i]);
    }

    public String getColumnName(int i) {
        return null;
    }
    
    /**
     * Must run before selectKeyCode or getSelectedKeyCode, since both use the stored table; mode 0
     * is single selection.
     */
    public void bindTable(JTable table) {
        this.table = table;
        this.table.setModel(this);
        this.table.setSelectionMode(0);
        this.table.setFont(new Font("Dialog",0,11));
        this.table.setCellSelectionEnabled(true);
    }
    
    public void setKeyCodes(int[] keyCodes) {
        this.keyCodes = keyCodes;
        this.fireTableDataChanged();
    }

    public void selectKeyCode(int keyCode) {
        // If the code is not in the array, the table's current selection stays as it was.
        for (int i=0; i<keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                int row = i/columnCount;
                int col = i%columnCount;
                table.changeSelection(row,col,false,false);
                return;
            }
        }
    }
    
    public int getSelectedKeyCode() {
        int r = table.getSelectedRow();
        int c = table.getSelectedColumn();
        // No selected cell and a blank cell both yield 0.
        if ((r==-1 | c==-1)) return 0;
        
        int i = r * columnCount + c;
        if (i >= keyCodes.length) return 0; // empty cell in the last row
        return keyCodes[i];
    }
    
}
