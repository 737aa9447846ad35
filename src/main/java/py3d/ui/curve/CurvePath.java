/*
 * Chain of handles joined by Bezier segments. Each point added after the first creates a segment
 * from the previous last point to the new one. getCurvePoints joins every segment's samples in
 * order.
 */
package py3d.ui.curve;

import game.field.Point2F;
import py3d.shape.CurveHandles;

public class CurvePath
{

  SegmentList segments = new SegmentList();
  PointList points = new PointList();

  public PointList getPoints()
  {

    return this.points;
  }

  public CurveHandles addPoint(CurveHandles arcPoints)
  {

    if (this.points.size() > 0)
      this.segments.addSegment(this.points.getLastPoint(), arcPoints);
    this.points.addPoint(arcPoints);
    return arcPoints;
  }

  public void removeLastPoint()
  {

    // Needs at least one point.
    CurveHandles lastPoint = this.points.getLastPoint();
    this.points.remove(lastPoint);

    // Drops the segment reached through the removed point's target, then clears the new last
    // point's second target, because that point no longer starts a segment.
    this.segments.remove(lastPoint.getTarget());
    lastPoint = this.points.getLastPoint();

    if (lastPoint != null)
      lastPoint.setSecondTarget(null);

  }

  public Point2F[] getCurvePoints()
  {

    // Sized by the sum of all sample counts: two segments of 32 give 64. Each shared joint appears
    // twice, once as a segment's last sample and once as the next segment's first.
    Point2F[] tempSamples = new Point2F[this.segments.getTotalSampleCount()];
    
    int length = 0;
    
    for (int i = 0; i < this.segments.size(); i++)
    {

      Point2F[] samples = this.segments.getSegment(i).getPoints();
      
      System.arraycopy(samples, 0, tempSamples, length, samples.length);
      
      length += samples.length;
    
    }

    return tempSamples;
  
  }

}
