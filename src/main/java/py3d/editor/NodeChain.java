/*
 * Holds an ordered chain of Cell nodes for a SplineEditor and tells the editor about changes:
 * notifyBegin and notifyEnd for single nodes, notifyKnots on clear, notifyChanged for display
 * flags and bulk moves, and notifyLabels after orientation. Points are built against the editor's
 * view and are stored as copies when appended. rotateChain and radialSpread read the current
 * points and append new computed ones rather than moving the originals, marking the first point of
 * each new run. orientNodes turns the vector between neighbouring same-type nodes into a byte
 * direction for each node. buildPath reduces the chain to its segment lengths.
 */
package py3d.editor;

import game.field.FloatSeries;
import game.field.Point2F;
import app.layout.Cell;
import app.layout.CellList;
import app.drill.board.BoardImage;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class NodeChain extends CellList
{
  /**
   * Supplies the view used to build and draw cells, and receives every notification.
   */
  private SplineEditor editor;
  private boolean showPoints;
  private boolean showIndices;
  private boolean showFirst;

  public NodeChain(SplineEditor editor)
  {
    showPoints = false;

    showIndices = false;

    showFirst = false;

    this.editor = editor;
    // Batch mode stays off except inside rebuild, which turns it on only around reindexing and
    // renumbering.
    setBatchMode(false);
  }

  public void clear()
  {
    if (size() > 0) {
      removeAllElements();
      this.editor.notifyKnots();
    }
  }

  public void reset()
  {
    clear();
    // After clear the chain is empty, so setDisplayFlags changes the flags without notifying.
    setDisplayFlags(false, false, false);
  }

  public int count()
  {
    return size();
  }

  public void setDisplayFlags(boolean showPoints, boolean showIndices, boolean showFirst)
  {
    // XOR flags any flag that differs; example: stored (false,false,false) and new
    // (true,false,false) counts as a change.
    if ((this.showPoints ^ showPoints) | (this.showIndices ^ showIndices) | 
      (this.showFirst ^ showFirst))
    {
      this.showPoints = showPoints;
      this.showIndices = showIndices;
      this.showFirst = showFirst;
      if (size() > 0)
        this.editor.notifyChanged();
    }
  }

  public Cell appendCopy(Cell cell)
  {
    // The stored and returned cell is the copy, while notifyBegin receives the caller's original.
    Cell copy = new Cell(cell);
    super.addPage(copy);
    this.editor.notifyBegin(cell);
    return copy;
  }

  public boolean removeNode(Cell cell)
  {
    boolean removed = super.removeNode(cell);
    // notifyEnd fires whether or not the removal succeeded.
    this.editor.notifyEnd(cell);
    return removed;
  }

  public Cell insertNode(Cell cell, int index)
  {
    // Unlike appendCopy, the given cell itself is stored and returned.
    super.insertNode(cell, index);
    this.editor.notifyBegin(cell);
    return cell;
  }

  public Cell appendNode(Cell cell)
  {
    return appendCopy(cell);
  }

  public boolean deleteNode(Cell cell)
  {
    return removeNode(cell);
  }

  public Cell addPoint(Point2F position)
  {
    return appendNode(new Cell(position, this.editor.view));
  }

  public Cell findByKey(Cell cell)
  {
    return findCell(cell.getId());
  }

  public void markEnd(Cell cell)
  {
    // isMarked tests getType() against the same Short.MAX_VALUE passed here.
    cell.assignGroup(this, Short.MAX_VALUE, (short)0);
  }

  public void markStart(Cell cell)
  {
    cell.assignGroup(this, (short)0, (short)0);
  }

  public Cell addPointSimple(Point2F position)
  {
    return addPointWithType(position, (short)0);
  }

  /**
   * The cell is built against the editor's view and appended as a copy. The type id is set on the
   * stored copy.
   */
  public Cell addPointWithType(Point2F position, short id)
  {
    Cell cell = appendNode(new Cell(position, this.editor.view));
    cell.setId(id);
    return cell;
  }

  public boolean isMarkedAt(int index)
  {
    return isMarked(getCell(index));
  }

  public boolean isMarked(Cell cell)
  {
    // A null cell counts as unmarked.
    if ((cell != null) && (cell.getType() == Short.MAX_VALUE)) {
      return true;
    }
    return false;
  }

  /**
   * Angles are taken by atan2(dx, dy), from +y toward +x. Each point moves to the given angle
   * minus its own angle at the same radius, which mirrors the chain across the axis at half that
   * angle. Example: angle 0, offset (1,0) at angle pi/2 goes to -pi/2, giving (-1,0).
   */
  public void rotateChain(Point2F center, double angle)
  {
    // The count is read once, so only the original points are processed and each call doubles the
    // chain.
    int i = count();
    for (short s = 0; s < i; s = (short)(s + 1))
    {
      Point2F position = getCell(s).position;
      double d1 = position.x - center.x;
      double d2 = position.y - center.y;
      double d3 = d1 * d1;
      d3 = Math.abs(d3);
      double d4 = d2 * d2;
      d4 = Math.abs(d4);
      d3 += d4;
      d3 = Math.sqrt(d3);

      double d5 = Math.atan2(d1, d2);
      d5 = angle - d5;

      double d6 = Math.sin(d5);
      d6 = d6 * d3 + center.x;
      double d7 = Math.cos(d5);
      d7 = d7 * d3 + center.y;

      float f1 = new Double(d6).floatValue();
      float f2 = new Double(d7).floatValue();

      // The first appended point gets the mark isMarked detects, showing where the new run begins.
      Cell cell = addPointSimple(new Point2F(f1, f2));
      if (s == 0)
      {
        markEnd(cell);
      }
    }
  }

  /**
   * Appends copyCount rotated copies of the current points, stepping by 2*pi/(copyCount+1). Example:
   * copyCount 3 gives steps of pi/2, so copies sit at 90, 180 and 270 degrees and the originals
   * fill the fourth slot. Counts below 1 do nothing.
   */
  public void radialSpread(Point2F center, int copyCount)
  {
    if (copyCount < 1) {
      return;
    }
    // Fixed before the loops, so every copy rotates only the original points, never earlier
    // copies, and the chain grows to i*(copyCount+1) cells.
    int i = count();
    double d1 = 0.0D;
    for (short s1 = 0; s1 < copyCount; s1 = (short)(s1 + 1))
    {
      // The step accumulates, so copy k sits at k times 2*pi/(copyCount+1).
      d1 += 6.283185307179586D / (copyCount + 1);
      for (short s2 = 0; s2 < i; s2 = (short)(s2 + 1))
      {
        Point2F position = getCell(s2).position;

        double d2 = position.x - center.x;
        double d3 = position.y - center.y;

        // Example: relative offset (0,1) has angle 0; adding a step of pi/2 gives sin 1, cos 0, so
        // the new point lies at offset (1,0).
        double d4 = Math.atan2(d2, d3);
        d4 += d1;

        double d5 = d2 * d2;
        d5 = Math.abs(d5);
        double d6 = d3 * d3;
        d6 = Math.abs(d6);
        d5 += d6;
        d5 = Math.sqrt(d5);

        double d7 = Math.sin(d4);
        d7 = d7 * d5 + center.x;
        double d8 = Math.cos(d4);
        d8 = d8 * d5 + center.y;

        float f1 = new Double(d7).floatValue();
        float f2 = new Double(d8).floatValue();

        Cell cell = addPointSimple(new Point2F(f1, f2));
        if (s2 == 0)
        {
          markEnd(cell);
        }
      }
    }
  }

  public void applyStyle(Point2F delta, BoardImage view)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      getCell(j).translate(delta, view);
    }
    // Notifies even when the chain is empty.
    this.editor.notifyChanged();
  }

  public void applyDefaults(Point2F delta)
  {
    applyStyle(delta, this.editor.view);
  }

  public void applyStyleRotated(Point2F center, double angle, BoardImage view)
  {
    int i = size();
    for (int j = 0; j < i; j++) {
      getCell(j).rotate(center, angle, view);
    }
    this.editor.notifyChanged();
  }

  public void paintChain(Graphics graphics, int grow, Color color)
  {
    int j;
    if (this.showPoints)
    {
      graphics.setColor(color);
      for (j = 0; j < size(); j++) {
        getCell(j).drawMarker(graphics, this.editor.view, grow);
      }
    }
    if (this.showIndices)
    {
      FontMetrics metrics = graphics.getFontMetrics();

      // Half the width of "X" and half the ascent less one serve as label offsets for every index.
      int i = metrics.stringWidth("X") / 2;
      int k = metrics.getAscent() / 2 - 1;
      for (j = 0; j < size(); j++)
      {
        Cell cell = getCell(j);
        // showFirst takes effect only while showIndices is on; it draws a magenta marker with no
        // growth under each dot.
        if (this.showFirst)
        {
          graphics.setColor(Color.magenta);

          cell.drawMarker(graphics, this.editor.view, 0);
        }

        cell.drawDot(graphics, this.editor.view);

        graphics.setColor(this.editor.getColorOf(cell));
        cell.drawLabel(graphics, this.editor.view, i, k);
      }
    }
  }

  public FloatSeries buildPath()
  {
    FloatSeries lengths = new FloatSeries();
    // Consecutive pairs give one length each, so n cells give n-1 values and fewer than two give
    // an empty series.
    for (int i = 1; i < count(); i++)
    {
      Cell previous = getCell(i - 1);
      Cell cell = getCell(i);
      lengths.appendValue(previous.position.distanceTo(cell.position));
    }
    return lengths;
  }

  public void applyView(BoardImage view)
  {
    super.applyView(view);

    if (size() > 0)
      this.editor.notifyChanged();
  }

  public void rebuild(int start)
  {
    setBatchMode(true);
    reindex();
    renumberFrom(start);
    setBatchMode(false);
  }

  public void rebuildAll()
  {
    rebuild(0);
  }

  public void setLabels(String labels, byte style)
  {
    // labels must not be empty while the chain has cells, or charAt throws.
    int i = labels.length();
    int j = 0;
    for (int k = 0; k < count(); k++)
    {
      Cell cell = getCell(k);
      // Labels repeat cyclically; example: "AB" over three cells gives A, B, A.
      if (j >= i)
        j = 0;
      cell.label = labels.charAt(j++);
      cell.style = style;
    }
  }

  public void orientAll(boolean contourA, boolean alternate)
  {
    orientNodes(contourA, alternate, null);
  }

  public void orientNodes(boolean contourA, boolean alternate, NodeGroup filter)
  {
    int i = 0;
    int j = count();
    // The direction carries over: a cell that is last, or whose next cell has another type, reuses
    // the previous vector, which starts at (0,0), and atan2(0,0) is 0.
    double d1 = 0.0D;
    double d2 = 0.0D;
    int k = 0;

    // A quarter-turn offset perpendicular to the direction; contourA picks its sign.
    double d3 = Math.PI / 2.0D;
    int m = -1;

    if (!contourA) {
      d3 = -d3;
    }
    Cell next;
    for (int n = 0; n < j; n++)
    {
      Cell cell = getCell(n);

      int i1 = 1;
      if (filter != null)
      {
        // Only cells found in filter are rotated, but every cell still updates the carried
        // direction.
        i1 = (filter.findCell(cell.getId()) != null) ? 1 : 0;
      }

      short s1 = cell.getType();

      if (n < j - 1)
      {
        next = getCell(n + 1);
        short s2 = next.getType();
        if (s2 == s1)
        {
          Point2F delta = cell.position.minus(next.position);
          d1 = new Float(delta.x).doubleValue();
          d2 = new Float(delta.y).doubleValue();
        }
      }

      // The sign flips before each use, so with contourA and alternate both true the first node
      // gets -pi/2 and the second +pi/2.
      if (alternate) {
        d3 = -d3;
      }
      double d4 = Math.atan2(d1, d2);
      d4 += d3;

      // 128 units per half turn, so a full turn fits the byte range
      double d5 = d4 / Math.PI * 128.0D;

      // Example: atan2 0 plus pi/2 gives 64, and a total of pi gives 128, which becomes -128 in
      // the byte.
      byte b = new Double(d5).byteValue();

      if (i1 != 0) {
        cell.setPlacement(b, this.editor.view);
      }
      // Set on every pass, so notifyLabels fires whenever the chain is non-empty, even if the
      // filter matched nothing.
      i = 1;
    }
    if (i != 0)
      this.editor.notifyLabels();
  }
}
