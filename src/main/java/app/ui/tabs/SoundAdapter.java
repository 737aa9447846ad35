/*
 * Reacts to a completed click rather than a press, so onSoundClicked runs once per click;
 * Alt-click with loaded audio offers to clear the synchronization.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SoundAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  SoundAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mouseClicked( MouseEvent e )
  { owner.onSoundClicked( e ); }
}
