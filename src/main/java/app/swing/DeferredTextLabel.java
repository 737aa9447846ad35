/*
 * Applies queued text and foreground changes about 2 ms later on one non-repeating Swing timer; a
 * value queued again before it fires replaces the earlier one.
 */
package app.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class DeferredTextLabel extends WrappedTextArea {
	private String pendingText = null;
	private Color pendingForeground = null;
	private Timer delayTimer = new Timer(2, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Null means nothing was queued; clearing after use stops a later firing from
			// reapplying stale values.
			if (pendingText != null)
				setText(pendingText);
			pendingText = null;
			if (pendingForeground != null)
				setForeground(pendingForeground);
			pendingForeground = null;
		}
	});	
	public DeferredTextLabel() {
		delayTimer.setRepeats(false);
	}		
	public void queueText(String pendingText) {
		this.pendingText = pendingText;
		delayTimer.start();
	}
	public void queueForeground(Color pendingForeground) {
		this.pendingForeground = pendingForeground;
		delayTimer.start();
	}
}
