package app.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSpinner;
import javax.swing.Timer;

/**
 * Special subclass of JSpinner that can update its
 * foreground (text) color after a fraction of a second from the time it is
 * scheduled.  Mainly this is used to create the "flashing label" effect,
 * for updates that do not require remaining visible on screen.  We
 * also allow this spinner to be enabled or disabled on delays.
 *
 */
public class FlashSpinner extends JSpinner {
	/**new foreground to apply**/
	private Color pendingForeground = null;
	/**new enabled state to apply*/
	private boolean pendingEnabled = false;
	/**whether an enabled state has ever been scheduled*/
	private boolean enabledScheduled = false;
	
	/**
	 * Timer that can apply updates at a semi-asynchronous
	 * ~.002 second delay.
	 */
	private Timer resetTimer = new Timer(2, new ActionListener() {
		// Runs on the event dispatch thread once, 2 ms after a schedule call, applying whatever is
		// pending at that moment.
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// update foreground color, active state, if necessary
			if (pendingForeground != null) {
				setForeground(pendingForeground);
			}
			// The color is cleared after use; pendingEnabled is not, so every firing applies the
			// last scheduled enabled state, once one has been scheduled.
			pendingForeground = null;
			if (enabledScheduled && isEnabled() != pendingEnabled) {
				setEnabled(pendingEnabled);
			}
		}//end actionPerformed()
	} );
	
	/**
	 * Main constructor.
	 */
	public FlashSpinner() {
		super();
		// Without this the timer would repeat every 2 ms.
		resetTimer.setRepeats(false);
	}//end default constructor
	
	/**
	 * Schedules a repaint on this spinner.
	 * @param newColor the foreground color to display a short moment
	 * 		later
	 */
	public void scheduleForeground(Color newColor) {
		pendingForeground = newColor;
		// Several schedule calls before the timer fires are applied together in one pass.
		resetTimer.start();
	}//end scheduleForeground()
	
	/**
	 * Flashes the requested enabled state on this spinner.
	 * @param newState new active state for spinner
	 */
	public void scheduleEnabled(boolean newState) {
		pendingEnabled = newState;
		enabledScheduled = true;
		resetTimer.start();
	}//end scheduleEnabled()
}
