/*
 * Forwards only mouse presses to onSliderPressed; releases go through a separate adapter, which
 * recentres the slider and stops scrolling.
 */
package app.ui.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SliderPressAdapter extends MouseAdapter
{
  final DrillPlaybackPanel owner;

  
  SliderPressAdapter( DrillPlaybackPanel owner )
  { this.owner = owner; }


  public void mousePressed( MouseEvent e )
  { owner.onSliderPressed( e ); }
}
