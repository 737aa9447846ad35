package app.access.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This mouse adapter passes clicks on the "Set all files readable"
 *  checkbox on to the dialog.
 */
class ReadableMouseAdapter extends MouseAdapter
{
  final UserPrivilegesDialog dialog;
  
  ReadableMouseAdapter(UserPrivilegesDialog dialog)
  {
    super();
    
    this.dialog = dialog;
  }
  
  /**
   * Runs after the press and release, so the box's selected state already reflects this click.
   */
  public void mouseClicked(MouseEvent e)
  {
    dialog.onAllReadableClicked(e);
  }
}
