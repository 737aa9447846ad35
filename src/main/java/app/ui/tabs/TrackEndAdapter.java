/*
 * Forwards clicks to onTrackEndClicked, which moves to the last playable count and pauses, or
 * otherwise scrolls the board to its end.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TrackEndAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  TrackEndAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mouseClicked( MouseEvent e )
  { owner.onTrackEndClicked( e ); }
}
