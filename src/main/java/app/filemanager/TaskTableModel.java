/*
 * Shows a TaskList as a read-only table of file name, task message and progress text, reading the
 * list by reference on every call. setProgress stores a new status string on a task at once. It
 * then schedules a one-shot Swing timer instead of firing a change immediately, and the timer's
 * listener fires fireTableDataChanged on the event thread. The column index fields keep
 * getColumnName, getColumnWidth and getValueAt on the same column layout.
 */
package app.filemanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

public class TaskTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    private int fileColumn = 0;
    private int taskColumn = 1;
    private int progressColumn = 2;
    private int columnCount = 3; 

    private TaskList tasks;
    private JTable  table;

    public TaskTableModel(JTable parent, TaskList tasks)
    {
        this.table = parent;
        this.tasks = tasks;
    }

    public int getRowCount() 
    { 
        // A null task list shows as an empty table.
        if(tasks == null) {
            return 0;
        }
        else {
            return tasks.size(); 
        }
    }

    public int getColumnCount() 
    { 
        return columnCount;
    }

    public String getColumnName(int column)
    {
        if(column == fileColumn) {
            return "File";
        }
        else if(column == taskColumn) {
            return "To Do Task";
        }
        else if(column == progressColumn) {
            return "Progress";
        }
        else {
            return "";
        }
    }

    public Class getColumnClass(int c) 
    { 
        try { 
            return Class.forName("java.lang.String"); 
        }  catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public boolean isCellEditable(int row, int col) 
    { 
        return false;
    }

    public int getColumnWidth(int column)
    {
        if(column == fileColumn) {
            return 200;
        }
        else if(column == taskColumn) {
            return 250;
        }
        else if(column == progressColumn) {
            return 250;
        }
        else {
            return 0;
        }
    }

    public Object getValueAt(int row, int col)
    {
        if(col == fileColumn) {
            return tasks.getTask(row).model.getFileName();
        }
        else if(col == taskColumn) {
            return tasks.getTask(row).getMessage();
        }
        else if(col == progressColumn) {
            // A task whose status was never set shows "Waiting" until setProgress gives it text.
            String status = tasks.getTask(row).status;
            if(status == null)
                return "Waiting";
            else
                return status;
        }
        else {
            return "";
        }
    }

    /**
     * Edits are ignored; isCellEditable already returns false for every cell.
     */
    public void setValueAt(Object value, int row, int col) 
    {
        return;
    }

    /**
     * Each call creates its own timer, so several quick calls each trigger a full refresh about 2
     * ms later. Because the status is stored at once, any of those refreshes shows the latest
     * text.
     */
    public void setProgress(int row, String message)
    {
        tasks.getTask(row).status = message;
        new DelayedRefresh(this);
    }

    // Fires a single table refresh shortly after creation.
    private class DelayedRefresh
    {
        private Timer timer;
        AbstractTableModel model;

        public DelayedRefresh(AbstractTableModel model)
        {
            // The listener reads owner.model only when the timer fires, which can only happen
            // after the start call below, by which time model has been set.
            timer = new Timer(2, new RefreshListener(this));
            this.model = model;
            // Makes the timer fire once; otherwise it would repeat every 2 ms and keep refreshing
            // the table.
            timer.setRepeats(false);
            timer.start();
        }

    }

    private class RefreshListener implements ActionListener
    {
        DelayedRefresh owner;

        public RefreshListener(DelayedRefresh owner) 
        {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.model.fireTableDataChanged();
        }

    }

}
