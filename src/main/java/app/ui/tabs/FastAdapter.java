/*
 * Forwards each mouse press to onFastPressed, which toggles fast mode and restarts the frame timer
 * if playback is running unpaused.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FastAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  FastAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.onFastPressed( e ); }
}
