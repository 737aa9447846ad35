package py3d.editor;

import app.layout.Cell;
import py3d.shape.Handle;

import java.awt.Graphics;
import java.util.EventObject;

/**
 * Carries selection details to listeners. Unset fields stay null or 0.
 */
public class SelectionEvent extends EventObject
{
  private Handle element = null;

  private int index = 0;

  private float zoom = 0.0F;
  private float opacity = 0.0F;

  private Graphics graphics = null;

  private String label = null;

  private Cell node = null;

  private NodeGroup group = null;

  public SelectionEvent(Object paramObject)
  {
    super(paramObject);
  }

  public void setElement(Handle paramHandle)
  {
    this.element = paramHandle;
  }

  public Handle getElement()
  {
    return this.element;
  }

  /**
   * Same field as setElement.
   */
  public void setCurrentElement(Handle paramHandle)
  {
    this.element = paramHandle;
  }

  public Handle getCurrentElement()
  {
    return this.element;
  }

  public void setIndex(int paramInt)
  {
    this.index = paramInt;
  }

  public int getIndex()
  {
    return this.index;
  }

  /**
   * Index, position and order share one field, so setting any of them replaces the others.
   */
  public void setPosition(int paramInt)
  {
    this.index = paramInt;
  }

  public int getPosition()
  {
    return this.index;
  }

  public void setOrder(int paramInt)
  {
    this.index = paramInt;
  }

  public int getOrder()
  {
    return this.index;
  }

  public void setOpacity(float paramFloat)
  {
    this.opacity = paramFloat;
  }

  public float getOpacity()
  {
    return this.opacity;
  }

  public void setZoom(float paramFloat)
  {
    this.zoom = paramFloat;
  }

  public float getZoom()
  {
    return this.zoom;
  }

  public void setGraphics(Graphics paramGraphics)
  {
    this.graphics = paramGraphics;
  }

  public Graphics getGraphics()
  {
    return this.graphics;
  }

  public void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setNode(Cell paramCell)
  {
    this.node = paramCell;
  }

  public Cell getNode()
  {
    return this.node;
  }

  public void setGroup(NodeGroup paramNodeGroup)
  {
    this.group = paramNodeGroup;
  }

  public NodeGroup getGroup()
  {
    return this.group;
  }

  /**
   * Identity comparison. The event source must be a SplineEditor, or the cast throws
   * ClassCastException.
   */
  public boolean isSourceGroup()
  {
    if (this.group == ((SplineEditor)this.source).selectedNodes) {
      return true;
    }
    return false;
  }
}
