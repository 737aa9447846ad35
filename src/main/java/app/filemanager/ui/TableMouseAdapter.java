/*
 * Forwards every mouse click on the file table to the dialog, which opens file information on a
 * double click.
 */
package app.filemanager.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableMouseAdapter extends MouseAdapter 	
{	
    TableMouseAdapter(OnlineFileManagerDialog dialog)
    {
        this.dialog = dialog;
    }

    public void mouseClicked(MouseEvent me)
    {
        dialog.onTableMouseClick(me);
    }

    final OnlineFileManagerDialog dialog;
}
