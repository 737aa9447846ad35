package app.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Special subclass of TypingLabel that can update its text
 * after a fraction of a second from the time it is scheduled.  Mainly
 * this is used to create the "flashing label" effect, for updates that
 * do not require remaining visible on screen.
 *
 */
public class FlashLabel extends TypingLabel {
	/**new text to display**/
	private String pendingText = null;
	/**new foreground to apply**/
	private Color pendingForeground = null;
	/**new visibility state to apply*/
	private boolean pendingVisible = isVisible();
	/**new field-enabled state to apply*/
	private boolean pendingEnabled = isEnabled();
	
	/**
	 * Timer that can apply updates at a semi-asynchronous
	 * ~.002 second delay.
	 */
	private Timer resetTimer = new Timer(2, new ActionListener() {
		// Runs on the event dispatch thread once, 2 ms after a schedule call, applying whatever is
		// pending at that moment.
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// update text, foreground color, visibility, active state, if necessary
			if (pendingText != null) {
				setText(pendingText);
			}
			// Text and color are cleared after use; visibility and enabled state persist and are
			// applied on every firing.
			pendingText = null;
			if (pendingForeground != null) {
				setForeground(pendingForeground);
			}
			pendingForeground = null;
			// pendingVisible and pendingEnabled start from the state read while fields were
			// initialized, after the TypingLabel constructor ran, so scheduleText alone leaves
			// visibility and enabled state as they were then.
			if (isVisible() != pendingVisible) {
				setVisible(pendingVisible);
			}
			// update the enabled state if needed
			if (isEnabled() != pendingEnabled) {
				setEnabled(pendingEnabled);
			}
		}//end actionPerformed()
	} );
	
	/**
	 * Main constructor.
	 */
	public FlashLabel() {
		super();
		// Without this the timer would repeat every 2 ms.
		resetTimer.setRepeats(false);
	}//end default constructor
	
	/**
	 * Schedules a repaint on this label.
	 * @param newText the text to display a short moment later
	 */
	public void scheduleText(String newText) {
		pendingText = newText;
		// Several schedule calls before the timer fires are applied together in one pass.
		resetTimer.start();
	}//end scheduleText()
	
	/**
	 * Schedules a repaint on this label.
	 * @param newColor the foreground color to display a short moment
	 * 		later
	 */
	public void scheduleForeground(Color newColor) {
		pendingForeground = newColor;
		resetTimer.start();
	}//end scheduleForeground()
	
	/**
	 * Flashes the requested visible state on this label.
	 * @param newState new state of visibility, where true=visible,
	 * 		false=hidden
	 */
	public void scheduleVisible(boolean newState) {
		pendingVisible = newState;
		resetTimer.start();
	}//end scheduleVisible()
	
	/**
	 * Flashes the requested enabled state on this field.
	 * @param newState new active state for field
	 */
	public void scheduleEnabled(boolean newState) {
		pendingEnabled = newState;
		resetTimer.start();
	}//end scheduleEnabled()
}
