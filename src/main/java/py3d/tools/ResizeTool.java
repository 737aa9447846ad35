/*
 * Lets the user scale, stretch or slant the selected segment points by moving the four corners of
 * a box placed around them. activate loads the undo range, builds the ScalePanel and calls
 * onRevert. onRevert puts the bounding box into drill points 0–3, adds bridge connectors and
 * builds one ResizeQuad per segment. Each quad records where its segment point sits as fractions
 * along the four box sides. After any corner change, updateMap works out every segment position
 * again from those fractions, then refreshes the connectors and the spacing readout. Panel events,
 * arrow keys and corner drags all end in updateMap.
 */
package py3d.tools;

import game.field.Point2F;
import app.layout.Cell;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.ScalePanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;

public class ResizeTool extends PreviewBridgeOption
{
  /**
   * Created anew on each activate. onRevert, createBridges and applyScale read it, so they can
   * only run after activation.
   */
  private ScalePanel controlPanel;

  /**
   * Holds ResizeQuad objects, one per segment, at the same index as that segment; updateMap pairs
   * quad n with segment n by this index.
   */
  private Vector quads = new Vector();
  /**
   * Rise over run of the original box diagonal; scale-mode drags keep the corner offset on this
   * slope so the box keeps its aspect ratio.
   */
  private float diagonalSlope;
  /**
   * Length of the original diagonal; it is the 100% reference when a scale drag reports its
   * percentage.
   */
  private double diagonal;
  private Point2F diagonalVector;
  /**
   * Corner snapshots taken by computeBounds. applyScale scales from these rather than from the
   * current handles, so setting 150 twice does not compound.
   */
  private Point2F topLeft, topRight, bottomRight, bottomLeft;

  public ResizeTool()
  {
    super();
  }
  
  public ResizeTool(TheaterView view, SplineEditor editor,
    ProgramStarter starter)
  {
    super("ResizeTool", view, editor, starter);
  }
  
  public void attach(TheaterView view, SplineEditor editor,
    ProgramStarter starter)
  {
    super.attach(view, editor, starter);
    this.setIconName(starter.getSettings().getImageFile("resizeTool.png"));
    setToolTipText("Resize editing tool (scale, stretch, slant...).");
    setEnabled(false);
  }
  
  private void createBridges()
  {
    // Clearing runs before the visibility check, so turning ShowBridges off ends with nothing
    // rebuilt, and turning it on again does not stack a second set.
    drill.removeMatching(4);
    if (controlPanel.isShowBridges())
      for (int n=0; n < drill.getSegmentSize(); n++)
      {
        Cell pt = drill.getSegment(n);
        Cell fromPoint = drill.hoveredNodes.findMatch(pt);
        // A segment with no counterpart among hoveredNodes gets no connector.
        if (fromPoint == null)
          continue;
        int fromIndex = drill.hoveredNodes.indexOf(fromPoint);
        // Links the matched hovered node's index to segment n.
        Connector b = new Connector(drill, drill.hoveredNodes,
          fromIndex, n);
        b.setSelectable(false);
        b.setEnabled(false);
        b.setActive(false);
        drill.insertHandle(b);
      }
    drill.updateConnectors();
    drill.notifyLabels();
  }
  
  // set resulting spacing on the editor
  
  private void updateSpacing()
  {
    // Reports the average gap between consecutive segment points, i.e. path length divided by
    // count − 1. For example, points at x = 0, 3 and 9 give (0 + 3 + 6) / 2 = 4.5; the first pass
    // compares segment 0 with itself and adds zero. Nothing is reported with no selection or with
    // fewer than two points.
    if (drill.selectedNodes.isEmpty())
      return;
    int count = drill.getSegmentCount();
    if (count < 2)
      return;
      
    Cell previousPoint, point;
    float distance = 0f;
    previousPoint = drill.getSegment(0);
    for (int n = 0; n < count; n++)
    {
      point = drill.getSegment(n);
      distance += point.position.distanceTo(
        previousPoint.position);
      previousPoint = point;
    }

    drill.notifyOffset(distance/(count - 1), 0f);
  }
  
  // calculate slope of edge
  
  private float slope(Point2F p1, Point2F p2)
  {
    float a = p2.y - p1.y;
    float b = p2.x - p1.x;    
    if (b == 0f)
      b = 0.000001f;        // avoid dividing by zero on a vertical edge
    return a/b;
  }
  
  // calculate x-coordinate of edge intersection
  
  private float intersectX(float alpha1, float alpha2, Point2F a,
    Point2F b, Point2F c, Point2F d)
  {
    // Solves y = alpha1·(x − a.x) + a.y and y = alpha2·(x − c.x) + c.y for x; b and d do not enter
    // the formula. For example, a = (0,0) with alpha1 = 1 and c = (0,2) with alpha2 = −1 give x =
    // 2 / 2 = 1.
    return ((alpha1 * a.x) - a.y - (alpha2 * c.x) + c.y) /
      (alpha1 - alpha2);
  }

  // calculate y-coordinate of edge intersection
  
  private float intersectY(float alpha1, float alpha2, Point2F a,
    Point2F b, Point2F c, Point2F d)
  {
    float ix = intersectX(alpha1, alpha2, a, b, c, d);
    // Puts x back into the first line; the example above gives y = 1·(1 − 0) + 0 = 1.
    return (alpha1 * (ix - a.x)) + a.y;
  }

  // calculate edge intersection point
  
  private Point2F intersection(Point2F a, Point2F b, Point2F c,
    Point2F d)
  {
    // Crossing of the infinite lines through a–b and c–d, not of the segments, so the result may
    // lie beyond either pair of points.
    float alpha1 = slope(a, b);
    float alpha2 = slope(c, d);
    float ix = intersectX(alpha1, alpha2, a, b, c, d);
    float iy = intersectY(alpha1, alpha2, a, b, c, d);
    return new Point2F(ix, iy);
  }

  private void rebuildQuads()
  {
    // Rebuilt from scratch so that count and order follow the current segments; corners 0–3 must
    // already be placed by computeBounds.
    quads.removeAllElements();      // restart quad list

    for (int n=0; n < drill.getSegmentSize(); n++)
    {
      // The segment's current position is turned into edge fractions once, here; later corner
      // moves keep those fractions and only change the sides they apply to.
      ResizeQuad q = new ResizeQuad(
        drill.getPoint(0), drill.getPoint(1), drill.getPoint(2),
        drill.getPoint(3), drill.getSegment(n).position);
      quads.addElement(q);
    }
  }

  private void applyScale()
  {
    // The panel value is a percentage. 150 gives scale 0.5, so a box 100 wide gets hScale 25 and
    // each side moves out by 25, making it 150 wide around the same centre. 100 leaves the corners
    // at their snapshots.
    float factor = controlPanel.getScaleValue();
    float scale = (factor - 100f) / 100f;
    float hScale = (topRight.x - topLeft.x) * scale / 2f;
    float vScale = (bottomLeft.y - topLeft.y) * scale / 2f;
    Point2F tl = new Point2F(topLeft.x - hScale, topLeft.y - vScale);
    Point2F tr = new Point2F(topRight.x + hScale, topRight.y - vScale);
    Point2F br = new Point2F(bottomRight.x + hScale,
      bottomRight.y + vScale);
    Point2F bl = new Point2F(bottomLeft.x - hScale,
      bottomLeft.y + vScale);
    drill.getPoint(0).attachTo(tl);
    drill.getPoint(1).attachTo(tr);
    drill.getPoint(2).attachTo(br);
    drill.getPoint(3).attachTo(bl);      // move corners directly
    drill.rebuildKnotIndex();
    drill.addKnot(drill.getPoint(0));
    updateMap();
  }

  private void updateMap()
  {
    // Segment q is placed at quad q's freshly computed crossing, so quads must have one entry per
    // segment. Change notification, connector refresh and the spacing readout follow, using the
    // new positions.
    drill.rebuildKnotIndex();
    drill.addKnot(drill.getPoint(0));
    for (int q=0; q < quads.size(); q++)
    {
      ResizeQuad i = (ResizeQuad)quads.elementAt(q);
      drill.getSegment(q).setPosition(i.intersection(), drill.view);
    }
    drill.notifyChanged();
    drill.updateConnectors();
    updateSpacing();
  }
  
  private void computeBounds()
  {
    int count = drill.getSegmentSize();
    // These start values act as sentinels that any coordinate inside ±32000 replaces.
    float minX = 32000;
    float maxX = -32000;
    float minY = 32000;
    float maxY = -32000;

    for (int n=0; n < count; n++)
    {
      Point2F p = drill.getSegment(n).position;
      if (p.x < minX)
        minX = p.x;
      if (p.x > maxX)
        maxX = p.x;
      if (p.y < minY)
        minY = p.y;
      if (p.y > maxY)
        maxY = p.y;
    }
    
    // A single point, or a row that is perfectly horizontal or vertical, would give a zero-width
    // or zero-height box. Widening by 5 on each side keeps the edge fractions and the diagonal
    // defined; for example, all x = 20 gives an x range of 15 to 25.
    if (minX == maxX)
    {
      minX -= 5f;
      maxX += 5f;
    }
    if (minY == maxY)
    {
      minY -= 5f;
      maxY += 5f;
    }

    // Corners are added as min/min, max/min, max/max, min/max, so point indexes 0–3 match topLeft,
    // topRight, bottomRight and bottomLeft as used everywhere else.
    drill.clearPoints();
    drill.findOrAddAt(new Point2F(minX, minY));
    drill.findOrAddAt(new Point2F(maxX, minY));
    drill.findOrAddAt(new Point2F(maxX, maxY));
    drill.findOrAddAt(new Point2F(minX, maxY));
    drill.rebuildKnotIndex();
    drill.addKnot(drill.getPoint(0));
    
    topLeft = drill.getPoint(0).makePoint();
    topRight = drill.getPoint(1).makePoint();
    bottomRight = drill.getPoint(2).makePoint();
    bottomLeft = drill.getPoint(3).makePoint();
    // For example, a box from (0,0) to (100,50) gives diagonalVector (100,50), diagonal ≈ 111.8
    // and diagonalSlope 0.5.
    diagonalVector = bottomRight.minus(topLeft);
    diagonal = bottomRight.distanceTo(topLeft);
    diagonalSlope = diagonalVector.y / diagonalVector.x;
  }
  
  private void moveCorners(Point2F delta)
  {
    // Moving all four corners by the same delta moves the whole selection by that delta, because
    // every edge fraction stays as it was.
    for (int n=0; n < 4; n++)
      drill.getPoint(n).addPoint(delta);
    updateMap();
  }
  
  public void setBridgesVisible(boolean flag)
  {
    // When undo is available, only the current page is saved. At the origin with the flag set, the
    // page is saved with the direction. Otherwise each step from computeStep is visited until it
    // returns −1.
    if (drill.canUndo())
    {
      drill.savePage(position);
      return;
    }
    else if ((position == origin) && flag)
    {
      drill.savePage(position, direction);
      return;
    }
    drill.savePage(position);
    for (int handleIndex = computeStep(-1); handleIndex != -1;
     handleIndex = computeStep(handleIndex))
    {
      // Each selected node with a match in hoveredNodes is placed percent of the way from the
      // hovered position to the selected one. For example, 0.25 from (0,0) to (8,4) gives (2,1).
      float percent = getFraction(handleIndex);
      for (int index = 0; index < drill.getSegmentSize(); index++)
      {
        Cell toPoint = drill.selectedNodes.getCell(index);
        Cell fromPoint = drill.hoveredNodes.findMatch(toPoint);
        if (fromPoint != null)
        {
          Point2F start = fromPoint.position;
          Point2F end = toPoint.position;
          Point2F point = new Point2F(start.x + ((end.x - start.x) *
           percent), start.y + ((end.y - start.y) * percent));
          drill.getSegments().findMatch(fromPoint).setPosition(point,
            drill.view.toScreen(point));
        }
      }
      // Only the step equal to the current position is saved with the direction, and only when the
      // flag is set.
      if ((handleIndex == position) && flag)
        drill.savePage(handleIndex, direction);
      else
        drill.savePage(handleIndex);
    }
    super.setBridgesVisible(flag);
  }

  /**
   * Resets the drill for the position/origin pair and rebuilds the box, bridges and quads.
   * computeBounds must come before rebuildQuads, which reads corners 0–3 and the segment
   * positions, and updateSpacing runs last, on the final positions.
   */
  public void onRevert()
  {
    drill.clearAll();
    drill.selectedNodes.setGroupId(position);
    drill.hoveredNodes.setGroupId(origin);
    applyBridges();
    drill.selectedNodes.notifyChanged();
    drill.rebuildNodes();
    drill.selectNodes();
    computeBounds();
    createBridges();
    rebuildQuads();
    createTool();
    drill.setLocked(true);
    drill.setDisplay(!controlPanel.isShowSymbols(),
      controlPanel.isShowSymbols());
    drill.setAllFlags(true);
    drill.setNodesHighlighted(false);
    updateSpacing();
  }
  
  public void nudgeSelection(String direction)
  {
    // Each arrow press moves the box by toUnits(1f), one view unit expressed in drill units, so
    // the step follows the view scale.
    view.setStatus("EditToolArrowKeys");
    super.nudgeSelection(direction);
    
    if (direction == "LEFT")
      moveCorners(new Point2F(-(drill.view.toUnits(1f)), 0f));
    if (direction == "RIGHT")
      moveCorners(new Point2F(drill.view.toUnits(1f), 0f));
    if (direction == "UP")
      moveCorners(new Point2F(0f, -(drill.view.toUnits(1f))));
    if (direction == "DOWN")
      moveCorners(new Point2F(0f, drill.view.toUnits(1f)));
    updateMap();
  }
  
  public void onStateChanged(PropertyEvent event)
  {
    // ScaleChanged rescales from the snapshot corners. Scale, Stretch, Slant, Distort and ShowMap
    // only place the segments again from the current corners.
    super.onStateChanged(event);
    if (event.getName() == "ShowBridges")
      createBridges();
    if (event.getName() == "ShowMap")
      updateMap();
    if (event.getName() == "ScaleChanged")
      applyScale();
    if (event.getName() == "Scale")
      updateMap();
    if (event.getName() == "Stretch")
      updateMap();
    if (event.getName() == "Slant")
      updateMap();
    if (event.getName() == "Distort")
      updateMap();
    if (event.getName() == "ShowSymbols")
    {
      drill.setDisplay(!controlPanel.isShowSymbols(),
        controlPanel.isShowSymbols());
      updateMap();
    }
  }
  
  public void onPointerDrag(StageMouseEvent event)
  {
    super.onPointerDrag(event);
    // When the active handle has type 16, positions are only refreshed. Otherwise the dragged
    // corner's index (0–3) and the panel mode decide which other corners follow.
    if ((activeTool != null) && activeTool.hasType(16))
      updateMap();
    else if (hasActiveEntity())
    {
      int anchorIndex = drill.indexOf(activeTool);
      Handle tl = drill.getPoint(0);
      Handle tr = drill.getPoint(1);
      Handle br = drill.getPoint(2);
      Handle bl = drill.getPoint(3);

      if (controlPanel.getScaleMode() == ScalePanel.MODE_STRETCH)
      {
        // Stretch keeps the box rectangular: the dragged corner's two neighbours take its y and
        // its x. For example, dragging corner 0 gives topRight that y and bottomLeft that x, while
        // the opposite corner stays put.
        if (anchorIndex == 0)
        {
          tr.attachTo(new Point2F(tr.x, activeTool.y));
          bl.attachTo(new Point2F(activeTool.x, bl.y));
        }
        else if (anchorIndex == 1)
        {
          tl.attachTo(new Point2F(tl.x, activeTool.y));
          br.attachTo(new Point2F(activeTool.x, br.y));
        }
        else if (anchorIndex == 2)
        {
          bl.attachTo(new Point2F(bl.x, activeTool.y));
          tr.attachTo(new Point2F(activeTool.x, tr.y));
        }
        else if (anchorIndex == 3)
        {
          br.attachTo(new Point2F(br.x, activeTool.y));
          tl.attachTo(new Point2F(activeTool.x, tl.y));
        }

      }
      else if (controlPanel.getScaleMode() == ScalePanel.MODE_SCALE)
      {
        // The drag offset is forced onto the diagonal slope, negated for corners 1 and 3 whose
        // diagonal runs the other way. It is then mirrored onto the other three corners, so
        // opposite corners move in opposite directions and the box grows or shrinks about its
        // centre.
        Point2F anchorPoint = activeTool.getOrigin();
        Point2F toPoint = activeTool.getOriginInView();
        if (anchorIndex == 0)
        {
          toPoint.y = diagonalSlope * toPoint.x;
          tl.attachTo(new Point2F(anchorPoint.x + toPoint.x,
            anchorPoint.y + toPoint.y));
          tr.attachTo(new Point2F(tr.x - toPoint.x, tr.y + toPoint.y));
          br.attachTo(new Point2F(br.x - toPoint.x, br.y - toPoint.y));
          bl.attachTo(new Point2F(bl.x + toPoint.x, bl.y - toPoint.y));
        }
        if (anchorIndex == 1)
        {
          toPoint.y = -diagonalSlope * toPoint.x;
          tl.attachTo(new Point2F(tl.x - toPoint.x, tl.y + toPoint.y));
          tr.attachTo(new Point2F(anchorPoint.x + toPoint.x,
            anchorPoint.y + toPoint.y));
          br.attachTo(new Point2F(br.x + toPoint.x, br.y - toPoint.y));
          bl.attachTo(new Point2F(bl.x - toPoint.x, bl.y - toPoint.y));
        }
        if (anchorIndex == 2)
        {
          toPoint.y = diagonalSlope * toPoint.x;
          tl.attachTo(new Point2F(tl.x - toPoint.x, tl.y - toPoint.y));
          tr.attachTo(new Point2F(tr.x + toPoint.x, tr.y - toPoint.y));
          br.attachTo(new Point2F(anchorPoint.x + toPoint.x,
            anchorPoint.y + toPoint.y));
          bl.attachTo(new Point2F(bl.x - toPoint.x, bl.y + toPoint.y));
        }
        if (anchorIndex == 3)
        {
          toPoint.y = -diagonalSlope * toPoint.x;
          tl.attachTo(new Point2F(tl.x + toPoint.x, tl.y - toPoint.y));
          tr.attachTo(new Point2F(tr.x - toPoint.x, tr.y - toPoint.y));
          br.attachTo(new Point2F(br.x - toPoint.x, br.y + toPoint.y));
          bl.attachTo(new Point2F(anchorPoint.x + toPoint.x,
            anchorPoint.y + toPoint.y));
        }
        // Current diagonal over original diagonal; 111.8 grown to 167.7 reads as 150.
        double d = (br.distanceTo(tl) / diagonal) * 100.0;
        controlPanel.setScaleValue(d);
      }
      else if (controlPanel.getScaleMode() == ScalePanel.MODE_SLANT)
      {
        // Slant moves only the next corner in the order 0→1→2→3→0 by the drag offset. For example,
        // dragging corner 0 shifts topRight and tilts the top side.
        Point2F toPoint = activeTool.getOriginInView();
        if (anchorIndex == 0)
          tr.attachTo(new Point2F(tr.x + toPoint.x, tr.y + toPoint.y));
        else if (anchorIndex == 1)
          br.attachTo(new Point2F(br.x + toPoint.x, br.y + toPoint.y));
        else if (anchorIndex == 2)
          bl.attachTo(new Point2F(bl.x + toPoint.x, bl.y + toPoint.y));
        else if (anchorIndex == 3)
          tl.attachTo(new Point2F(tl.x + toPoint.x, tl.y + toPoint.y));
      }
     updateMap();
    }
  }
  
  public void onInputChanged(ViewStateEvent event)
  {
    super.onInputChanged(event);
    // A read-only view highlights the nodes, hides symbols, clears flags and hides bridges. An
    // editable view restores the locked editing state that onRevert also sets.
    if (isReadOnly())
    {
      drill.setNodesHighlighted(true);
      if (isPreviewBridgesEnabled())
        drill.applyFlags(4);
      else
        drill.setLocked(false);
      drill.setDisplay(false, false);
      drill.setAllFlags(false);
      setBridgesVisible(false);
    }
    else
    {
      drill.setNodesHighlighted(false);
      drill.setLocked(true);
      drill.applyFlags(Integer.MAX_VALUE);
      drill.setAllFlags(true);
      drill.setDisplay(!controlPanel.isShowSymbols(),
       controlPanel.isShowSymbols());
    }
  }

  public void onSelectionRemoved(SelectionEvent event)
  {
    // Draws the webbing: for each quad, the left–right and top–bottom lines whose crossing is that
    // segment's position.
    if (!controlPanel.isShowWebbing())
      return;
    Graphics g = event.getGraphics();
    g.setColor(Color.lightGray);
    for (int q=0; q < quads.size(); q++)
      ((ResizeQuad)quads.elementAt(q)).draw(g);
  }
  
  public boolean activate()
  {
    // controlPanel must exist before onRevert, which reads its bridge and symbol settings. Reset
    // is offered only when applyBridges returns false.
    if (!super.activate())
      return false;
    toolManager.getPageCache().loadRange(origin, position, "Undo Resize");
    controlPanel = new ScalePanel(view);
    controlPanel.setResetEnabled(!applyBridges());
    onRevert();
    showPanel(controlPanel, "Resize Tool Control Panel");
    attachListeners(true);
    return true;
  }

  /**
   * One box side, holding its two corner handles and the fraction at which a point lies along it.
   * pointAt returns the spot at that fraction on the side as the handles now stand.
   */
  class Edge
  {
    Point2F a, b;
    float alpha;

    public Edge(Point2F _a, Point2F _b, Point2F where)
    {
      a = _a;
      b = _b;
      // relative position of the point along the edge
      float xSpan = b.x - a.x;
      float ySpan = b.y - a.y;
      // A vertical side measures along y, and any other side along x. For example, a = (0,0), b =
      // (10,0) and where = (4,7) give alpha 0.4.
      if (xSpan == 0f)
        alpha = (where.y - a.y) / ySpan;
      else
        alpha = (where.x - a.x) / xSpan;
    }
    
    public Point2F pointAt()
    {
      return new Point2F(a.x + ((b.x - a.x) * alpha), a.y +
        ((b.y - a.y) * alpha));
    }

    /**
     * Swaps in new ends and returns the point at the unchanged fraction.
     */
    public Point2F moveTo(Point2F new_a, Point2F new_b)
    {
      a = new_a;
      b = new_b;
      return pointAt();
    }
  }

  /**
   * Ties one segment point to the box. thirdEdge is the top side, secondEdge the right, fourthEdge
   * the bottom and firstEdge the left, and all four are measured from the same center.
   */
  class ResizeQuad
  {
    Edge firstEdge, secondEdge;
    Edge thirdEdge, fourthEdge;

    public ResizeQuad(Handle topLeft, Handle topRight,
      Handle bottomRight, Handle bottomLeft, Point2F center)
    {
      thirdEdge = new Edge(topLeft, topRight, center);
      secondEdge = new Edge(topRight, bottomRight, center);
      fourthEdge = new Edge(bottomRight, bottomLeft, center);
      firstEdge = new Edge(bottomLeft, topLeft, center);
    }

    public Point2F intersection()
    {
      // i1 and i2 lie on the left and right sides, and i3 and i4 on the top and bottom. For an
      // unchanged rectangle the two lines through them cross at, or very near, the original point.
      Point2F i1 = firstEdge.pointAt();
      Point2F i2 = secondEdge.pointAt();
      Point2F i3 = thirdEdge.pointAt();
      Point2F i4 = fourthEdge.pointAt();
      return ResizeTool.this.intersection(i1, i2, i3, i4);
    }

    public void draw(Graphics g)
    {
      Point p1 = ResizeTool.this.drill.view.toScreen(
        firstEdge.pointAt());
      Point p2 = ResizeTool.this.drill.view.toScreen(
        secondEdge.pointAt());
      Point p3 = ResizeTool.this.drill.view.toScreen(
        thirdEdge.pointAt());
      Point p4 = ResizeTool.this.drill.view.toScreen(
        fourthEdge.pointAt());

      g.drawLine(p1.x, p1.y, p2.x, p2.y);
      g.drawLine(p3.x, p3.y, p4.x, p4.y);
    }
  }
}
