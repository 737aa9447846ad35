/*
 * One cubic Bezier piece between two CurveHandles, sampled into a set number of points. The start
 * handle's second point and the end handle's first point serve as the inner control points.
 * setStartPoint and setEndPoint make the segment the target of those handles, and setting the end
 * point also moves the control points onto the straight line through the two points. For that
 * reason the start must be set before the end, and getPoints needs both to be set. getPoints
 * computes fresh samples on each call.
 */
package py3d.ui.curve;

import game.field.Point2F;
import py3d.shape.CurveHandles;

public class BezierSegment
{

  /**
   * Default number of samples per segment.
   */
  private int sampleCount = 32;
  private CurveHandles startPoint;
  private CurveHandles endPoint;

  public BezierSegment()
  {

    setSampleCount(sampleCount);
  
  }

  public BezierSegment(CurveHandles startPoint, CurveHandles endPoint)
  {

    setStartPoint(startPoint);
    setEndPoint(endPoint);
  
  }

  public BezierSegment(int sampleCount)
  {

    setSampleCount(sampleCount);
  
  }

  // samples the cubic Bezier curve from the start point to the end point
  private Point2F[] computeSamples()
  {

    // u runs evenly from 0 to 1, so the first sample is the start point and the last is the end
    // point. With 32 samples, u steps by 1/31. A count of 0 gives an empty array, and a count of 1
    // gives 0/0, which is NaN.
    int count = this.sampleCount;

    Point2F[] tempSamples = new Point2F[count];

    int length = tempSamples.length;
    for (int i = 0; i < length; i++)
    {

      tempSamples[i] = new Point2F();
      
      float u = (float) i / (float) (length - 1);

      // Bernstein weights (1-u)^3, 3u(1-u)^2, 3u^2(1-u) and u^3 apply to the start, the start's
      // second handle, the end's first handle and the end. At u=0.5 the weights are 0.125, 0.375,
      // 0.375 and 0.125.
      double x = Math.pow((float) (1.0 - u), 3.0) * startPoint.x + 3.0F
      
      * u * Math.pow((float) (1.0 - u), 2.0) * startPoint.getSecond().x

      + 3.0 * Math.pow(u, 2.0)

      * (float) (1.0 - u) * endPoint.getFirst().x

      + Math.pow(u, 3.0) * endPoint.x;

      double y = Math.pow((float) (1.0 - u), 3.0) * startPoint.y + 3.0F

      * u * Math.pow((float) (1.0 - u), 2.0) * startPoint.getSecond().y

      + 3.0 * Math.pow(u, 2.0) * (float) (1.0 - u)

      * endPoint.getFirst().y

      + Math.pow(u, 3.0) * endPoint.y;

      tempSamples[i] = new Point2F(x, y);
      
    }

    return tempSamples;
  
  } 

  // places the handles at fixed fractions along the line between the points
  private void updateControlPoints()
  {

    // Fractions of about 1/3, 2/3 and 4/3 along the line. For a start at (0,0) and an end at
    // (3,0), the handles land near (1,0), (2,0) and (4,0). The last of these lies past the end,
    // along the same direction.
    double _multiplier = 0.667;
    
    double _multiplier2 = 0.333;
    
    double _multiplier3 = 1.333;

    // A start handle without a target also gets its outgoing handle placed.
    if (startPoint.hasTarget() == false)
    {

      startPoint.moveSecondTo(new Point2F((1 - _multiplier2) * startPoint.x
        + _multiplier2 * endPoint.x, (1 - _multiplier2)
        * startPoint.y + _multiplier2 * endPoint.y));

      endPoint.moveFirstTo(new Point2F((1 - _multiplier) * startPoint.x
        + _multiplier * endPoint.x, (1 - _multiplier) * startPoint.y
        + _multiplier * endPoint.y));

      endPoint.moveSecondTo(new Point2F((1 - _multiplier3) * startPoint.x
        + _multiplier3 * endPoint.x, (1 - _multiplier3)
        * startPoint.y + _multiplier3 * endPoint.y));
    
    } else
    
    {

      // Otherwise the start's existing second handle is kept, and the end's handles are measured
      // from it instead of from the start point.
      endPoint.moveFirstTo(new Point2F((1 - _multiplier) * startPoint.getSecond().x
        + _multiplier * endPoint.x, (1 - _multiplier)
        * startPoint.getSecond().y + _multiplier * endPoint.y));
      
      endPoint.moveSecondTo(new Point2F((1 - _multiplier3) * startPoint.getSecond().x
        + _multiplier3 * endPoint.x, (1 - _multiplier3)
        * startPoint.getSecond().y + _multiplier3 * endPoint.y));
    }
  
  }

  public void setSampleCount(int count)
  {

    this.sampleCount = count;
  
  }

  public int getSampleCount()
  {

    return this.sampleCount;

  }

  public void setStartPoint(CurveHandles startPoint)
  {

    // Links the handle to this segment before storing it.
    startPoint.setSecondTarget(this);
    this.startPoint = startPoint;
  
  }

  public void setEndPoint(CurveHandles endPoint)
  {

    endPoint.setFirstTarget(this);
    this.endPoint = endPoint;
    // Uses startPoint, so the start must already be set.
    updateControlPoints();
  
  }

  public Point2F[] getPoints()
  {

    return computeSamples();
  
  }

}
