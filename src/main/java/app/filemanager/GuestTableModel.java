/*
 * Lets the user toggle which guest-level accounts have file access for one identity key, in a
 * table of a checkbox, a display name and a details note. The constructor keeps only the hosts at
 * LEVEL_GUEST from the given SiteList and adds a new Account built from each. getValueAt reads the
 * privilege for userKey, and setValueAt changes it through grant or revoke with that same key.
 * Edits only mark the model modified; the caller collects the result afterwards through
 * getChangedGuests.
 */
package app.filemanager;

import app.settings.Account;
import app.settings.SiteList;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class GuestTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds only the guests picked in the constructor, so row indices here need not match indices
     * in the SiteList that was passed in.
     */
    private SiteList guests = new SiteList();
    private String userKey;
    private Frame parentFrame;
    /**
     * Set by the first checkbox edit that gets past the all-readable check, and never cleared.
     */
    private boolean modified = false;

    public GuestTableModel(Frame parent, SiteList list, String identity)
    {
        this.userKey = identity;
        this.parentFrame = parent;

        for(int i = 0; i < list.count(); ++ i) {
            Account host = list.hostAt(i);
            if(host.getLevel() == Account.LEVEL_GUEST) {
                guests.addHost(new Account(host));
            }
        }

    }

    public int getRowCount() 
    { 
        return guests.count();
    }

    public String getColumnName(int col)
    {
        if(col == 0)        
            return "Visible";
        else if(col == 1)        
            return "Registered User (or Group)";
        else
            return "Details";
    }

    public int getColumnCount()
    {
        return 3;
    }

    /**
     * Column 0 reports Boolean so that JTable renders and edits it as a checkbox; every other
     * column is String.
     */
    public Class getColumnClass(int col)
    {
        if(col == 0) {
            try {
                return Class.forName("java.lang.Boolean");
            }  catch (ClassNotFoundException e) { 
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        else {
            try {
                return Class.forName("java.lang.String");
            }  catch (ClassNotFoundException e) { 
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
    }

    /**
     * Only the visibility checkbox can be edited.
     */
    public boolean isCellEditable(int row, int col)
    {
        if(col == 0)
            return true;
        else
            return false;
    }

    public int getColumnWidth(int column)
    {
        if(column == 0) {
            return 50;
        }
        else if(column == 1) {
            return 300;
        }
        else {
            return 150;
        }
    }

    public Object getValueAt(int row, int col)
    {
        Account host = guests.hostAt(row);
        if(col == 0) {
            // The box is checked when the guest holds any privilege other than PRIVILEGE_NONE for
            // userKey.
            return new Boolean(host.getFilePrivilege(userKey) != Account.PRIVILEGE_NONE);
        }
        else if(col == 1) {
            return host.getDisplayName();
        }
        else if(col == 2) {
            if(host.isAllReadable()) {
                return "ALL files can be READ";
            }
            else {
                return "";
            }
        }
        else { 
            return "";
        }
    }

    public void setValueAt(Object value, int row, int col) 
    {
        Account host = guests.hostAt(row);
        if(col == 0) {
            // A guest who can read all files cannot be toggled here. A message is shown and the
            // method returns before modified is set, so the checkbox keeps showing its old value.
            if(host.isAllReadable()) {
                String message = "This guest has reading privileges set to ALL FILES.\n" +
                    "This can only be changed in the \"Online User File Access & Passwords\" utility.";
                JOptionPane.showMessageDialog(
                    parentFrame, 
                    message,
                    "Online File Manager",
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if(((Boolean)value).booleanValue()) {
                host.grant(userKey);
            }
            else {
                host.revoke(userKey);
            }
            // Set even when the new value matches the old one, so ticking a box on and then off
            // again still counts as a change.
            modified = true;
        }
    }

    /**
     * Once any edit has happened this returns the whole guest list, changed rows or not; before
     * that it returns null, so callers must check for null.
     */
    public SiteList getChangedGuests() 
    {
        if(isModified()) {
            return guests;
        }
        else {
            return null;
        }
    }

    public boolean isModified()
    {
        return modified;
    }

}
