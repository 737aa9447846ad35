/*
 * Receives a PageEvent whenever a BoardImage's view of the field changes.
 */
package app.drill.board;

import java.util.EventListener;

public interface PageEventListener extends EventListener {

public void onPageEvent(PageEvent event);

}
