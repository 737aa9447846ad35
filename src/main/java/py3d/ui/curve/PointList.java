/*
 * Vector of CurveHandles with typed accessors. Every read casts its element, so anything else
 * stored in the list fails with ClassCastException.
 */
package py3d.ui.curve;

import java.util.Vector;

import py3d.shape.CurveHandles;

public class PointList extends Vector
{

  public CurveHandles getPoint(int index)
  {

    return (CurveHandles) elementAt(index);
  
  }

  public CurveHandles addPoint(CurveHandles points)
  {

    addElement(points);
  
    return points;
  }

 

  public float getPointX(int index)
  {

    return getPoint(index).x;
  
  }

  public float getPointY(int index)
  {

    return getPoint(index).y;
  }

  public float distanceBetween(int index1, int index2)
  {

    CurveHandles pt1 = getPoint(index1);
    CurveHandles pt2 = getPoint(index2);
    return pt1.distanceTo(pt2);
  
  }

  public CurveHandles getLastPoint()
  {

    // Returns null when the list is empty instead of letting lastElement throw
    // NoSuchElementException.
    return size() == 0 ? null : (CurveHandles) lastElement();
  }

}
