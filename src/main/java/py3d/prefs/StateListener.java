/*
 * An EventListener whose onEvent ignores every StatusEvent; subclasses can override it.
 */
package py3d.prefs;

import java.util.EventListener;

public class StateListener implements EventListener {
	
	public void onEvent(StatusEvent event) {
		}
	
	}
