/*
 * Carries the details of an editor event: a handle, an integer index, zoom, opacity, a graphics
 * context, a label, a cell and a node group. Several accessor pairs share one field. isSourceGroup
 * tells whether the carried group is the source editor's selectedNodes.
 */
package py3d.editor;

import app.layout.Cell;
import py3d.shape.Handle;

import java.awt.Graphics;
import java.util.EventObject;

public class SelectionEvent extends EventObject
{
  /**
   * Shared by the element and current-element accessors, so either setter replaces the other's
   * value.
   */
  private Handle element = null;

  /**
   * Shared by the index, position and order accessors, so setting any one changes all three
   * getters.
   */
  private int index = 0;

  private float zoom = 0.0F;
  private float opacity = 0.0F;

  private Graphics graphics = null;

  private String label = null;

  private Cell node = null;

  private NodeGroup group = null;

  public SelectionEvent(Object source)
  {
    super(source);
  }

  public void setElement(Handle element)
  {
    this.element = element;
  }

  public Handle getElement()
  {
    return this.element;
  }

  public void setCurrentElement(Handle element)
  {
    this.element = element;
  }

  public Handle getCurrentElement()
  {
    return this.element;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public int getIndex()
  {
    return this.index;
  }

  public void setPosition(int position)
  {
    this.index = position;
  }

  public int getPosition()
  {
    return this.index;
  }

  public void setOrder(int order)
  {
    this.index = order;
  }

  public int getOrder()
  {
    return this.index;
  }

  public void setOpacity(float opacity)
  {
    this.opacity = opacity;
  }

  public float getOpacity()
  {
    return this.opacity;
  }

  public void setZoom(float zoom)
  {
    this.zoom = zoom;
  }

  public float getZoom()
  {
    return this.zoom;
  }

  public void setGraphics(Graphics graphics)
  {
    this.graphics = graphics;
  }

  public Graphics getGraphics()
  {
    return this.graphics;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setNode(Cell node)
  {
    this.node = node;
  }

  public Cell getNode()
  {
    return this.node;
  }

  public void setGroup(NodeGroup group)
  {
    this.group = group;
  }

  public NodeGroup getGroup()
  {
    return this.group;
  }

  public boolean isSourceGroup()
  {
    // Identity comparison; the source must be a SplineEditor or the cast throws
    // ClassCastException, and a null group matches only when selectedNodes is null.
    if (this.group == ((SplineEditor)this.source).selectedNodes) {
      return true;
    }
    return false;
  }
}
