/*
 * Empty implementations of the six stage mouse callbacks, so a listener overrides only those it
 * needs.
 */
package py3d.stage;

import java.util.EventListener;

public class ViewAdapter implements EventListener {

	public void onPress(StageMouseEvent e) {
	}

	public void onRelease(StageMouseEvent e) {
	}

	public void onDrag(StageMouseEvent e) {
	}

	public void onMove(StageMouseEvent e) {
	}

	public void onEnter(StageMouseEvent e) {
	}

	public void onExit(StageMouseEvent e) {
	}

}
