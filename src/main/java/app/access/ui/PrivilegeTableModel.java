package app.access.ui;

import app.ftp.FileEntry;
import app.settings.Account;
import app.settings.SiteList;

import javax.swing.table.AbstractTableModel;

/**
 * This class provides the data model for a JTable that
 * shows the privileges each user has for each file.
 */
public class PrivilegeTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  private SiteList users;

  private FileEntry[] items = new FileEntry[0];

  /**
   * Return the semaphore of the file entry at the specified index.
   * @param index The index of the FileEntry.
   */
  private app.settings.FileEntry getPrivilege(int index)
  {
    // index is a file index, that is the table column minus 2. An index outside items throws
    // ArrayIndexOutOfBoundsException.
    return items[index].getSemaphore();
  }

  /**
   * Create a default TableModel
   */
  public PrivilegeTableModel(FileEntry[] files,SiteList users)
  {
    super();

    this.users = users;
    // The array is kept by reference, so later changes to its elements show up in the table.
    this.items = files;
  }

  public int getRowCount()
  {
    return this.users.count();
  }

  /**
   * Return the name of the column at the specified index. Note that
   * columns[0] and columns[1] are reserved for the user (or group) name
   * and the level. The first file is at columns[2], the second file
   * is at columns[3], and so on.
   * @param column The desired column
   * @return The name of the column
   */
  public String getColumnName(int column)
  {
    String value = null;

    if(column == 0)
    {
      value = "User (or Group)";
    }
    else if(column == 1)
    {
      value = "Level";
    }
    else
    {
      app.settings.FileEntry semaphore = this.getPrivilege(column - 2);
      value = (semaphore == null) ? "" : semaphore.getFileName();
    }

    return value;
  }

  public int getColumnCount()
  {
    // With no files the table has only the name and level columns.
    return this.items.length+2;
  }

  public void setValueAt(Object value, int line, int column)
  {
    // cells are read-only
  }

  public Class getColumnClass(int columnIndex)
  {
    // File columns report Integer to match the privilege numbers from getValueAt. The first two
    // columns hold text.
    if(columnIndex>1)
    {
      try
      {
        return Class.forName("java.lang.Integer");
      }catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    else
    {
      try
      {
        return Class.forName("java.lang.String");
      }catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
  }

  public boolean isCellEditable(int row, int column)
  { 
    return(false);
  }

  public int getColumnWidth(int column)
  {
    if(column==0)
      return 120;
    else if(column==1)
      return 80;
    else
      return 60;
  }

  /**
   * This method is called to get the content of a cell at a specified row and
   * column.
   * @param row The row of the cell. Each row belongs to one user.
   * @param column The column of the cell. The value in columns[0] and columns[1] 
   * are reserved for the user (or group) name and the level. The first file 
   * is at columns[2], the second file is at columns[3], and so on.
   * @return A piece of data that matches the cell at [row,column]
   */
  public Object getValueAt(int row, int column)
  {
    Account account = this.users.hostAt(row);

    if(column==0)
    {
      return account.getName();
    }

    if(column==1)
    {
      return account.getLevelName();
    }

    app.settings.FileEntry semaphore = this.getPrivilege(column-2);

    // An entry without a semaphore shows an empty cell instead of a number.
    if(semaphore==null)
      return "";

    // The privilege is looked up by file id, not by file name.
    int level = account.getFilePrivilege(semaphore.getFileId());
    
    return new Integer(level);
  }
}
