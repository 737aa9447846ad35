package app.license;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Forwards key release events to a target
class KeyReleaseForwarder extends KeyAdapter{
	KeyReleaseTarget target;
	KeyReleaseForwarder(KeyReleaseTarget target){ this.target = target; }
	public void keyReleased(KeyEvent e){ target.onKeyReleased(e); }
}
