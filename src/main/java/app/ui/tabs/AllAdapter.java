/*
 * Forwards each mouse press to onAllPressed, which toggles All mode and reports the new state to
 * anchor listeners.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AllAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  AllAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.onAllPressed( e ); }
}
