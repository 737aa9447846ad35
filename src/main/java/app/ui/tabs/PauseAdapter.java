/*
 * Forwards each mouse press to togglePause, which flips pause and starts playback, resumes the
 * frame timer or stops it.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PauseAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  PauseAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.togglePause( e ); }
}
