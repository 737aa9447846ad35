/*
 * Forwards each mouse press to onStepPressed, which toggles step mode and restarts playback if it
 * was already playing.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StepAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  StepAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.onStepPressed( e ); }
}
