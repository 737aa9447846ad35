/*
 * Adapts an AccountList to a read-only two-column Swing table: column 0 shows each entry's
 * toString and column 1 its getParentDir, which is blanked for some rows. The list is held by
 * reference and read on every call. setAccounts swaps the list and fires a full data change so the
 * JTable asks again for the row count and every cell. getColumnWidth is an extra helper that the
 * table's owner can use to size the columns.
 */
package app.filemanager;

import app.settings.AccountEntry;
import app.settings.AccountList;

import javax.swing.table.AbstractTableModel;

public class AccountTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    private AccountList accounts;

    public AccountTableModel(AccountList accounts)
    {
        this.accounts = accounts;
    }

    public void setAccounts(AccountList accounts)
    {
        this.accounts = accounts;
        fireTableDataChanged();
    }

    /**
     * Index -1 is treated as row 0, and any index at or past count() yields "". With three
     * accounts, for example, getAccountName(3) returns "" and never calls accountAt.
     */
    public String getAccountName(int account)
    {
        if(account == -1)
            account = 0;

        if(account >= accounts.count())
            return "";

        AccountEntry entry = accounts.accountAt(account);
        return entry.getName();
    }

    /**
     * Uses the same index rules as getAccountName but returns the entry's getParentDir, which
     * getValueAt compares against "00000".
     */
    public String getAccountId(int account)
    {
        if(account == -1)
            account = 0;

        if(account >= accounts.count())
            return "";

        AccountEntry entry = accounts.accountAt(account);
        return entry.getParentDir();
    }

    public int getRowCount() 
    {
        return accounts.count();
    }

    public String getColumnName(int col)
    {
        if(col == 0)        
            return "Account Name";
        else if(col == 1)        
            return "Account ID";
        else
            return "";
    }

    public int getColumnCount()
    {
        return 2;
    }

    public Class getColumnClass(int col)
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
        if(column == 0) {
            return 350;
        }
        else if(column == 1) {
            return 100;
        }
        else {
            return 0;
        }
    }

    public Object getValueAt(int row, int col)
    {
        if(col == 0) {
            // Column 0 uses the entry's toString rather than getName, so it can differ from what
            // getAccountName returns.
            return accounts.accountAt(row).toString();
        }
        else if(col == 1) {
            // Column 1 is empty when the id equals "00000" ignoring case, or when the entry has a
            // label; only otherwise does it show getParentDir.
            if(getAccountId(row).equalsIgnoreCase("00000"))
                return "";

            AccountEntry entry = accounts.accountAt(row);
            if(entry.hasLabel())
                return "";
            else
                return entry.getParentDir();
        }
        else
            return "";
    }
}
