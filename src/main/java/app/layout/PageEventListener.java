/*
 * Gives every path and figurine event handler an empty body, so a listener can extend this class
 * and override only the events it cares about.
 */
package app.layout;

import app.scene.FigurineEvent;
import java.util.EventListener;

public class PageEventListener implements EventListener {

public void onPathAdded(PathEvent evt) {}
public void onPathRemoved(PathEvent evt) {}
public void onPathChanged(PathEvent evt) {}
public void onPathMoved(PathEvent evt) {}
public void onPathSelected(PathEvent evt) {}
public void onPathHidden(PathEvent evt) {}
public void onPathStyled(PathEvent evt) {}
public void onPathLocked(PathEvent evt) {}
public void onPathGrouped(PathEvent evt) {}
public void onPathEdited(PathEvent evt) {}
public void onPathCleared(PathEvent evt) {}
public void onPathNamed(PathEvent evt) {}
public void onPathCopied(PathEvent evt) {}
public void onPathFlagged(PathEvent evt) {}
public void onPathCreated(PathEvent evt) {}

/**
 * Figurine events from the scene package share the same do-nothing default as the path events.
 */
public void onItemAdded(FigurineEvent fe) {}
public void onItemRemoved(FigurineEvent fe) {}
public void onItemChanged(FigurineEvent fe) {}
public void onItemMoved(FigurineEvent fe) {}
public void onItemSelected(FigurineEvent fe) {}

}
