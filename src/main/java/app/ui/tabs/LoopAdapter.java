/*
 * Forwards each mouse press to onLoopPressed, which toggles loop mode and reports the new state to
 * anchor listeners.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LoopAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  LoopAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.onLoopPressed( e ); }
}
