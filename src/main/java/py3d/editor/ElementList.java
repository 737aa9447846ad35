package py3d.editor;

import game.field.Point2F;
import py3d.shape.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * Vector of Handle objects. Changes are reported to the owner unless silent is set.
 */
public class ElementList extends Vector
{
  private SplineEditor owner;

  private boolean highlighted = false;

  private boolean silent = false;

  public ElementList(SplineEditor paramSplineEditor)
  {
    this.owner = paramSplineEditor;
  }

  /**
   * Clearing an empty list sends no notification.
   */
  public void clear()
  {
    if (size() == 0) {
      return;
    }
    removeAllElements();
    if (!this.silent)
      this.owner.notifyUpdate();
  }

  public void reset()
  {
    clear();
    setHighlighted(false);
  }

  public void setHighlighted(boolean paramBoolean)
  {
    if (this.highlighted == paramBoolean) {
      return;
    }
    this.highlighted = paramBoolean;
    // Notifies only on a real change, with elements present, and when not silent.
    if ((size() > 0) && (!this.silent))
      this.owner.notifyPoints();
  }

  /**
   * Despite the name, this changes the visibility of matching handles. It notifies even when
   * silent or empty.
   */
  public void setSelectedByGroup(int paramInt, boolean paramBoolean)
  {
    for (int i = 0; i < size(); i++) {
      Handle localHandle = getElement(i);
      if (localHandle.hasType(paramInt)) {
        localHandle.setVisible(paramBoolean);
      }
    }
    this.owner.notifyPoints();
  }

  /**
   * Despite the name, this changes whether matching handles are selectable.
   */
  public void setVisibleByGroup(int paramInt, boolean paramBoolean)
  {
    for (int i = 0; i < size(); i++) {
      Handle localHandle = getElement(i);
      if (localHandle.hasType(paramInt)) {
        localHandle.setSelectable(paramBoolean);
      }
    }
    this.owner.notifyPoints();
  }

  /**
   * Matching handles take the current highlighted state. All others are hidden.
   */
  public void selectOnlyGroup(int paramInt)
  {
    int i = size();

    for (int j = 0; j < i; j++) {
      Handle localHandle = getElement(j);
      if (localHandle.hasType(paramInt))
        localHandle.setVisible(this.highlighted);
      else {
        localHandle.setVisible(false);
      }
    }

    if ((size() > 0) && (!this.silent))
      this.owner.notifyPoints();
  }

  public Handle insertElement(Handle paramHandle)
  {
    // type-1 elements go right after the last type-1 element, or to the front
    if (paramHandle.hasType(1)) {
      Handle localHandle = findFirstByGroup(1);
      if (localHandle != null)
        insertElementAt(paramHandle, indexOf(localHandle) + 1);
      else
        insertElementAt(paramHandle, 0);
    }
    else {
      addElement(paramHandle);
    }
    if (!this.silent)
      this.owner.notifyInit(paramHandle);
    return paramHandle;
  }

  /**
   * Returns the last matching handle, not the first, or null when none match.
   */
  public Handle findFirstByGroup(int paramInt)
  {
    Handle localHandle = null;
    for (int i = 0; i < size(); i++) {
      Handle localHandle1 = getElement(i);
      if (localHandle1.hasType(paramInt))
        localHandle = localHandle1;
    }
    return localHandle;
  }

  public Handle createElement(Point2F paramPoint2F, Point paramPoint)
  {
    Handle localHandle = new Handle(this.owner, paramPoint2F, paramPoint);
    insertElement(localHandle);
    return localHandle;
  }

  /**
   * Skips the type-1 placement rule. The index must lie in 0..size(), or Vector throws
   * ArrayIndexOutOfBoundsException.
   */
  public Handle createElementAt(int paramInt, Point2F paramPoint2F, Point paramPoint)
  {
    Handle localHandle = new Handle(this.owner, paramPoint2F, paramPoint);
    insertElementAt(localHandle, paramInt);
    if (!this.silent)
      this.owner.notifyInit(localHandle);
    return localHandle;
  }

  /**
   * The owner is told even if the handle was not in the list.
   */
  public void removeAndNotify(Handle paramHandle)
  {
    removeElement(paramHandle);
    if (!this.silent)
      this.owner.notifyFocus(paramHandle);
  }

  public Handle getElement(int paramInt)
  {
    // Out-of-range indices return null instead of throwing.
    if ((paramInt < 0) | (paramInt >= size())) {
      return null;
    }
    return (Handle)elementAt(paramInt);
  }

  /**
   * Returns the first visible hit in list order.
   */
  public Handle findElementAt(Point paramPoint)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle localHandle = getElement(j);
      if ((localHandle.isVisible()) && (localHandle.hitTest(paramPoint))) {
        return localHandle;
      }
    }
    return null;
  }

  /**
   * Visibility is ignored here. paramHandle is skipped, so the current handle is never returned
   * again.
   */
  public Handle findNextAt(Point paramPoint, int paramInt, Handle paramHandle)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle localHandle = getElement(j);
      if ((localHandle.hitTest(paramPoint)) && (localHandle.hasType(paramInt)) && 
        (localHandle != paramHandle)) {
        return localHandle;
      }
    }
    return null;
  }

  /**
   * Same as findNextAt but scans from the end, giving the opposite order among overlapping
   * handles.
   */
  public Handle findPreviousAt(Point paramPoint, int paramInt, Handle paramHandle)
  {
    for (int i = size() - 1; i >= 0; i--) {
      Handle localHandle = getElement(i);
      if ((localHandle.hitTest(paramPoint)) && (localHandle.hasType(paramInt)) && 
        (localHandle != paramHandle)) {
        return localHandle;
      }
    }
    return null;
  }

  public void moveGroupTo(int paramInt, Point2F paramPoint2F)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle localHandle = getElement(j);
      // Selected handles keep their place.
      if (!localHandle.isSelected()) {
        if (localHandle.hasType(paramInt))
          localHandle.attachChild(paramPoint2F);
      }
    }
  }

  public void rotateGroup(int paramInt, Point2F paramPoint2F, double paramDouble)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      Handle localHandle = getElement(j);
      // Handles being dragged are left where they are.
      if (!localHandle.isDragging())
        if (localHandle.hasType(paramInt))
          localHandle.placeAt(paramPoint2F, paramDouble);
    }
  }

  public void paintElements(Graphics paramGraphics)
  {
    if (this.highlighted) {
      paramGraphics.setColor(Color.red);
      int i = size();
      for (int j = 0; j < i; j++) {
        getElement(j).draw(paramGraphics);
      }
    }
  }

  /**
   * Notifies even when silent.
   */
  public void updateAll()
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      getElement(j).recenter();
    }
    this.owner.notifyPoints();
  }

  public String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    for (int i = 0; i < size(); i++) {
      localStringBuffer.append(getElement(i).toString());
      localStringBuffer.append('\n');
    }
    return localStringBuffer.toString();
  }
}
