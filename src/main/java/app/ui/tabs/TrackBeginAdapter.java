/*
 * Forwards clicks to onTrackBeginClicked, which moves to the first playable count at the board's
 * end kind and otherwise resets the board.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TrackBeginAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  TrackBeginAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mouseClicked( MouseEvent e )
  { owner.onTrackBeginClicked( e ); }
}
