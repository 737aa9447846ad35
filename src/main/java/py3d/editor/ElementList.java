/*
 * Keeps an ordered list of Handle objects for a SplineEditor and reports each change back to that
 * owner. Adding, removing and clearing call the owner's notifyInit, notifyFocus and notifyUpdate,
 * and visibility or layout changes call notifyPoints. A silent flag suppresses most of these
 * calls. The highlighted flag decides whether paintElements draws anything and which visibility
 * showOnlyGroup gives to matching handles. Type-1 handles are kept together as a block ahead of
 * the other handles that insertElement adds, and lookups scan the list in order, so list position
 * decides which handle wins when several match.
 */
package py3d.editor;

import game.field.Point2F;
import py3d.shape.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

public class ElementList extends Vector
{
  /**
   * Receives every change notification, and is passed to each Handle this list creates.
   */
  private SplineEditor owner;

  private boolean highlighted = false;

  /**
   * When true, suppresses notifications from most mutators; setSelectableByGroup and updateAll
   * still notify unconditionally.
   */
  private boolean silent = false;

  public ElementList(SplineEditor owner)
  {
    this.owner = owner;
  }

  public void clear()
  {
    // An empty list returns early, so the owner is not told about a change that did not happen.
    if (size() == 0) {
      return;
    }
    removeAllElements();
    if (!this.silent)
      this.owner.notifyUpdate();
  }

  public void reset()
  {
    // Clearing first matters: setHighlighted then sees size 0 and sends no notifyPoints, so reset
    // produces at most the single notifyUpdate from clear.
    clear();
    setHighlighted(false);
  }

  public void setHighlighted(boolean highlighted)
  {
    // Unchanged values return early to avoid a redundant repaint notification.
    if (this.highlighted == highlighted) {
      return;
    }
    this.highlighted = highlighted;
    if ((size() > 0) && (!this.silent))
      this.owner.notifyPoints();
  }

  /**
   * Changes the visibility of matching handles. It notifies even when
   * silent or empty.
   */
  public void setVisibleByGroup(int group, boolean visible)
  {
    for (int i = 0; i < size(); i++) {
      Handle handle = getElement(i);
      if (handle.hasType(group)) {
        handle.setVisible(visible);
      }
    }
    this.owner.notifyPoints();
  }

  /**
   * Changes whether matching handles are selectable.
   */
  public void setSelectableByGroup(int group, boolean selectable)
  {
    for (int i = 0; i < size(); i++) {
      Handle handle = getElement(i);
      if (handle.hasType(group)) {
        handle.setSelectable(selectable);
      }
    }
    this.owner.notifyPoints();
  }

  public void showOnlyGroup(int group)
  {
    // Matching handles take the highlighted value, so when not highlighted every handle ends up
    // hidden, matching or not.
    int i = size();

    for (int j = 0; j < i; j++) {
      Handle handle = getElement(j);
      if (handle.hasType(group))
        handle.setVisible(this.highlighted);
      else {
        handle.setVisible(false);
      }
    }

    if ((size() > 0) && (!this.silent))
      this.owner.notifyPoints();
  }

  public Handle insertElement(Handle handle)
  {
    // type-1 elements go right after the last type-1 element, or to the front
    if (handle.hasType(1)) {
      // Example: for [A(1), B(1), C(2)], a new type-1 handle goes in at index 2, between B and C.
      Handle last = findLastByGroup(1);
      if (last != null)
        insertElementAt(handle, indexOf(last) + 1);
      else
        insertElementAt(handle, 0);
    }
    else {
      addElement(handle);
    }
    // Both insertion branches reach this notification.
    if (!this.silent)
      this.owner.notifyInit(handle);
    return handle;
  }

  /**
   * Returns the last matching handle, or null when none match.
   */
  public Handle findLastByGroup(int group)
  {
    Handle found = null;
    for (int i = 0; i < size(); i++) {
      Handle handle = getElement(i);
      if (handle.hasType(group))
        found = handle;
    }
    return found;
  }

  public Handle createElement(Point2F position, Point point)
  {
    Handle handle = new Handle(this.owner, position, point);
    // Goes through insertElement, so the type-1 placement rule applies; createElementAt below uses
    // the caller's index instead.
    insertElement(handle);
    return handle;
  }

  public Handle createElementAt(int index, Point2F position, Point point)
  {
    Handle handle = new Handle(this.owner, position, point);
    // Vector throws ArrayIndexOutOfBoundsException when index is greater than size().
    insertElementAt(handle, index);
    if (!this.silent)
      this.owner.notifyInit(handle);
    return handle;
  }

  public void removeAndNotify(Handle handle)
  {
    removeElement(handle);
    // Fires even when the handle was not in the list, because the result of removeElement is
    // ignored.
    if (!this.silent)
      this.owner.notifyFocus(handle);
  }

  public Handle getElement(int index)
  {
    // An out-of-range index gives null rather than throwing; callers in this class only pass
    // indices below size().
    if ((index < 0) | (index >= size())) {
      return null;
    }
    return (Handle)elementAt(index);
  }

  public Handle findElementAt(Point point)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle handle = getElement(j);
      // Hidden handles are skipped, and the first hit in list order wins when handles overlap.
      if ((handle.isVisible()) && (handle.hitTest(point))) {
        return handle;
      }
    }
    return null;
  }

  /**
   * Visibility is ignored here. current is skipped, so the current handle is never returned
   * again.
   */
  public Handle findNextAt(Point point, int type, Handle current)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle handle = getElement(j);
      if ((handle.hitTest(point)) && (handle.hasType(type)) && 
        (handle != current)) {
        return handle;
      }
    }
    return null;
  }

  public Handle findPreviousAt(Point point, int type, Handle current)
  {
    // Scans from the end, so among several candidates it returns the last in list order, where
    // findNextAt returns the first.
    for (int i = size() - 1; i >= 0; i--) {
      Handle handle = getElement(i);
      if ((handle.hitTest(point)) && (handle.hasType(type)) && 
        (handle != current)) {
        return handle;
      }
    }
    return null;
  }

  public void moveGroupTo(int group, Point2F position)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle handle = getElement(j);
      // Selected handles are left where they are.
      if (!handle.isSelected()) {
        if (handle.hasType(group))
          handle.attachChild(position);
      }
    }
  }

  public void rotateGroup(int group, Point2F center, double angle)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle handle = getElement(j);
      // A handle that is currently dragging is skipped.
      if (!handle.isDragging())
        if (handle.hasType(group))
          handle.placeAt(center, angle);
    }
  }

  public void paintElements(Graphics graphics)
  {
    // Nothing is drawn unless highlighted; every handle draws after the same red colour is set.
    if (this.highlighted) {
      graphics.setColor(Color.red);
      int i = size();
      for (int j = 0; j < i; j++) {
        getElement(j).draw(graphics);
      }
    }
  }

  public void updateAll()
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      getElement(j).recenter();
    }
    // One notification covers all the recentered handles.
    this.owner.notifyPoints();
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    // Each handle gets its own newline-terminated line, so an empty list gives an empty string.
    for (int i = 0; i < size(); i++) {
      buffer.append(getElement(i).toString());
      buffer.append('\n');
    }
    return buffer.toString();
  }
}
