/*
 * Makes Stop a momentary button: the press stops playback and lights the button only while
 * playing, and the release always clears it.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StopAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  StopAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.onStopPressed( e ); }


  public void mouseReleased( MouseEvent e )
  { owner.onStopReleased( e ); }
}
