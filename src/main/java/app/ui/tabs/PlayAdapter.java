/*
 * Forwards each mouse press to togglePlay; holding Alt while pressing opens the document options
 * dialog instead of toggling playback.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PlayAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  PlayAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.togglePlay( e ); }
}
