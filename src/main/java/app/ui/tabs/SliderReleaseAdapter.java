/*
 * Forwards mouse releases to onSliderReleased, which puts the slider back at its centre value 8
 * and stops the scroll timer.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SliderReleaseAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  SliderReleaseAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mouseReleased( MouseEvent e )
  { owner.onSliderReleased( e ); }
}
