package app.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * Special subclass of JButton that can update its text
 * after a fraction of a second from the time it is scheduled.  Mainly
 * this is used to create the "flashing label" effect, for updates that
 * do not require remaining visible on screen.
 *
 */
public class FlashButton extends JButton {
	/**new text to display**/
	private String pendingText = null;
	/**new foreground to apply*/
	private Color pendingForeground = null;
	/**new field-enabled state to apply*/
	private boolean pendingEnabled = false;
	/**new state of selection to apply**/
	private boolean pendingSelected = false;
	/**whether an enabled state has been scheduled*/
	private boolean hasPendingEnabled = false;
	/**whether a selection state has been scheduled*/
	private boolean hasPendingSelected = false;
	
	/**
	 * Timer that can apply updates at a semi-asynchronous
	 * ~.002 second delay.
	 */
	private Timer resetTimer = new Timer(2, new ActionListener() {
		// Runs on the event dispatch thread once, 2 ms after a schedule call, applying whatever is
		// pending at that moment.
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// update text, foreground color, active state, selected state, if
			//  necessary
			if (pendingText != null) {
				setText(pendingText);
			}
			// Text and color are cleared after use, so a firing caused by another schedule call
			// does not reapply them.
			pendingText = null;
			if (pendingForeground != null) {
				setForeground(pendingForeground);
			}
			pendingForeground = null;
			// update the enabled state if needed
			if (hasPendingEnabled && isEnabled() != pendingEnabled) {
				setEnabled(pendingEnabled);
			}
			// update selection state if needed
			if (hasPendingSelected && isSelected() != pendingSelected) {
				setSelected(pendingSelected);
			}
		}//end actionPerformed()
	} );
	
	/**
	 * Main constructor.
	 */
	public FlashButton() {
		super();
		
		//settings
		resetTimer.setRepeats(false);
	}//end default constructor
	
	/**
	 * Schedules a repaint on this button.
	 * @param newText the text to display a short moment later
	 */
	public void scheduleText(String newText) {
		pendingText = newText;
		// Several schedule calls made before the timer fires are applied together in one pass.
		resetTimer.start();
	}//end scheduleText()
	
	/**
	 * Schedules a repaint on this button.
	 * @param newColor the foreground color to display a short moment
	 * 		later
	 */
	public void scheduleForeground(Color newColor) {
		pendingForeground = newColor;
		resetTimer.start();
	}//end scheduleForeground()
	
	/**
	 * Flashes the requested enabled state on this field.
	 * @param newState new active state for field
	 */
	public void scheduleEnabled(boolean newState) {
		pendingEnabled = newState;
		hasPendingEnabled = true;
		resetTimer.start();
	}//end scheduleEnabled()
	
	/**
	 * Flashes the requested selected state on this field.
	 * @param newState new selected state for field
	 */
	public void scheduleSelected(boolean newState) {
		pendingSelected = newState;
		hasPendingSelected = true;
		resetTimer.start();
	}//end scheduleSelected()
}
