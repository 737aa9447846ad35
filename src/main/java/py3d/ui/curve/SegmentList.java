/*
 * Vector of BezierSegments with typed accessors. addSegment builds each segment from two handles,
 * which binds the handles and places their control points.
 */
package py3d.ui.curve;

import java.util.Vector;

import py3d.shape.CurveHandles;

public class SegmentList extends Vector
{

  public BezierSegment getSegment(int index)
  {

    return (BezierSegment) elementAt(index);
   
  }

  public BezierSegment addSegment(CurveHandles startPoint, CurveHandles endPoint)
  
  {

    BezierSegment segment = new BezierSegment(startPoint, endPoint);
    addElement(segment);
    return segment;
  
  }

  public BezierSegment getLastSegment()
  {

    return isEmpty() ? null : (BezierSegment) lastElement();

  }

  /**
   * Sums each segment's count; three segments with the default of 32 give 96.
   */
  public int getTotalSampleCount()
  {

    int totalSampleCount = 0;
   
    for (int i = 0; i < size(); i++)
    
      totalSampleCount += getSegment(i).getSampleCount();
    
    return totalSampleCount;
  
  }

}
