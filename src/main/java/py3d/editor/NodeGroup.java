/*
 * Holds a group of cells for a SplineEditor and reports every change through owner.groupChanged
 * unless silent is set. A non-negative group id fetches a template layer from the owner. While
 * that template is set, added cells are swapped for the template's matching cell, and setGroupId
 * drops cells the template cannot match. The paint method draws dots and labels and connects
 * consecutive cells of the same type. The boundary methods treat each run of equal-type cells as a
 * segment. The sort methods reorder cells by several keys, then reindex and notify.
 */
package py3d.editor;

import app.layout.CastList;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.CellList;
import app.layout.PageList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Collections;
import java.util.Comparator;

public class NodeGroup extends CellList
{
  /**
   * Group id meaning no template; setGroupId and reset clear groupTemplate for it.
   */
  private static int NO_GROUP = -1;
  private SplineEditor owner;
  private boolean visible;
  private boolean detailed;
  private boolean silent;
  private int groupId;
  /**
   * When non-null, addNode and setGroupId replace cells with their findMatch result from this
   * layer.
   */
  private PageList groupTemplate;
  /**
   * Used for dots in the plain paint mode and for labels in the detailed mode.
   */
  private Color color;

  public NodeGroup(SplineEditor owner)
  {
    this.visible = false;

    this.detailed = true;

    this.silent = false;

    this.groupId = NO_GROUP;

    this.groupTemplate = null;

    this.color = Color.red;

    this.owner = owner;
  }

  public void clear()
  {
    // An empty group returns without notifying.
    if (size() > 0) {
      super.removeAllElements();
      if (!this.silent)
        this.owner.groupChanged(this);
    }
  }

  public void reset()
  {
    clear();
    setVisible(false);
    // detailed, groupId and groupTemplate are reset directly without notification; setVisible
    // cannot notify because clear has just emptied the group.
    this.detailed = true;
    this.groupId = NO_GROUP;
    this.groupTemplate = null;
  }

  public void setVisible(boolean visible)
  {
    if (this.visible != visible) {
      this.visible = visible;
      if ((size() > 0) && (!this.silent))
        this.owner.groupChanged(this);
    }
  }

  public void setDetailed(boolean detailed)
  {
    if (this.detailed != detailed) {
      this.detailed = detailed;
      if ((size() > 0) && (!this.silent))
        this.owner.groupChanged(this);
    }
  }

  public void setSilent(boolean silent)
  {
    this.silent = silent;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public void copyFrom(NodeGroup other)
  {
    // The other group's cell objects themselves are added, not copies; clear and the final call
    // can both notify.
    clear();
    for (int i = 0; i < other.size(); i++) {
      Cell cell = (Cell)other.elementAt(i);
      super.addPage(cell);
    }
    this.groupId = other.getGroupId();
    this.groupTemplate = this.owner.getLayer(this.groupId);
    if (!this.silent)
      this.owner.groupChanged(this);
  }

  public int getGroupId()
  {
    return this.groupId;
  }

  public void setGroupId(int groupId)
  {
    this.groupId = groupId;
    if (this.groupId == NO_GROUP) {
      this.groupTemplate = null;
    }
    else {
      this.groupTemplate = this.owner.getLayer(groupId);
      if (this.groupTemplate != null) {
        // Walking backwards lets removeElementAt drop a cell without shifting indices not yet
        // visited. No notification is sent here.
        for (int i = size() - 1; i >= 0; i--) {
          Cell cell = this.groupTemplate.findMatch(getCell(i));
          if (cell != null)
            setElementAt(cell, i);
          else
            removeElementAt(i);
        }
      }
    }
    reindex();
  }

  /**
   * Returns null when the template rejects the cell. quiet suppresses only the final
   * notification, because removeNode may already have notified.
   */
  public Cell addNode(Cell cell, boolean quiet)
  {
    Cell added = null;

    if (this.groupTemplate == null) {
      // Without a template there is no duplicate check, so the same cell can be added twice.
      super.addPage(cell);
      added = cell;
    }
    else {
      added = this.groupTemplate.findMatch(cell);

      // Removing any stored match first keeps a single entry per cell before the template's match
      // is added.
      removeNode(cell);
      if (added != null)
        super.addPage(added);
    }
    if ((added != null) && (!this.silent) && (!quiet))
      this.owner.groupChanged(this);
    return added;
  }

  public void notifyChanged()
  {
    if (!this.silent)
      this.owner.groupChanged(this);
  }

  public boolean removeNode(Cell cell)
  {
    // Finds a stored equivalent through findMatch rather than requiring the same object.
    Cell match = findMatch(cell);
    if (match != null) {
      super.removeNode(match);
      if (!this.silent)
        this.owner.groupChanged(this);
      return true;
    }
    return false;
  }

  /**
   * Leaves the given cell as the only one in the group.
   */
  public void selectOnly(Cell cell)
  {
    clear();
    // clear and addNode may each send a notification.
    addNode(cell, false);
  }

  public void paint(Graphics graphics)
  {
    if (this.visible) {
      FontMetrics metrics = graphics.getFontMetrics();
      // Half the ascent less one is the vertical label offset.
      int i = metrics.getAscent() / 2 - 1;
      Point previous = null;
      short s1 = -1;
      if (!this.detailed) {
        graphics.setColor(this.color);
        for (int j = 0; j < size(); j++)
          getCell(j).drawDot(graphics, this.owner.view);
        return;
      }

      for (int j = 0; j < size(); j++) {
        Cell cell = getCell(j);
        // Cells with no screen point get no dot or label, but still take part in the line logic
        // below.
        if (cell.getScreenPoint(this.owner.view) != null)
        {
          graphics.setColor(Color.cyan);
          cell.drawDot(graphics, this.owner.view);

          graphics.setColor(this.color);
          String str = String.valueOf(cell.label);
          int k = metrics.stringWidth(str) / 2;
          cell.drawLabel(graphics, this.owner.view, k, i);
          // Drawing the label again with the horizontal offset one higher and one lower thickens
          // it.
          cell.drawLabel(graphics, this.owner.view, k + 1, i);
          cell.drawLabel(graphics, this.owner.view, k - 1, i);
        }

        // connect consecutive cells of the same group
        graphics.setColor(Color.blue);
        Point point = cell.getScreenPoint(this.owner.view);
        short s2 = cell.getType();
        // A change of type resets the chain of lines, and so does a null point, so lines never
        // join different types or skip over off-screen cells.
        if (s2 != s1) {
          previous = null;
        }
        if ((previous != null) && (point != null))
          graphics.drawLine(previous.x, previous.y, point.x, point.y);
        previous = point;
        s1 = s2;
      }
    }
  }

  public boolean hasBoundary()
  {
    // Starts at 1 because index 0 is always a start; example: types [1,1,2] give true at index 2.
    for (int i = 1; i < size(); i++)
      if (isBoundaryStart(i))
        return true;
    return false;
  }

  public boolean isBoundaryStart(int index)
  {
    if (index == 0) {
      return true;
    }
    if (getCell(index - 1).getType() != getCell(index).getType())
      return true;
    return false;
  }

  public boolean isBoundaryEnd(int index)
  {
    // The last index always ends a segment.
    if (index == size() - 1) {
      return true;
    }
    if (getCell(index + 1).getType() != getCell(index).getType())
      return true;
    return false;
  }

  public boolean isBoundaryStartOf(Cell cell)
  {
    // A cell not in the group is never a boundary.
    int i = indexOf(cell);
    if (i == -1)
      return false;
    return isBoundaryStart(i);
  }

  public boolean isBoundaryEndOf(Cell cell)
  {
    int i = indexOf(cell);
    if (i == -1)
      return false;
    return isBoundaryEnd(i);
  }

  public int findBoundaryBefore(int index)
  {
    // Inclusive of index. Because index 0 is always a start, -1 comes back only for a negative
    // argument.
    for (int i = index; i >= 0; i--) {
      if (isBoundaryStart(i))
        return i;
    }
    return -1;
  }

  public int findBoundaryAfter(int index)
  {
    // Inclusive of index. -1 comes back only when index >= size().
    for (int i = index; i < size(); i++) {
      if (isBoundaryEnd(i))
        return i;
    }
    return -1;
  }

  public int findNthBoundary(int n)
  {
    // n counts from 1; example: types [1,1,2,2,3] with n 3 give index 4, and n below 1 gives -1.
    int i = 1;
    for (int j = 0; j < size(); j++) {
      if (isBoundaryStart(j))
        if (i++ == n)
          return j;
    }
    return -1;
  }

  public boolean isSilent()
  {
    return this.silent;
  }

  /**
   * Orders for the coordinate sheets. Cells without a cast member sort as empty text.
   */
  public void sortByLabelSymbol(CastList castList)
  {
    sortCells(castList, 0);
  }

  public void sortBySymbolLabel(CastList castList)
  {
    sortCells(castList, 1);
  }

  public void sortByName(CastList castList)
  {
    sortCells(castList, 2);
  }

  public void sortByEntryOrder()
  {
    sortCells(null, 3);
  }

  /**
   * By group, then by rank within the group.
   */
  public void sortByShapeRank()
  {
    sortCells(null, 4);
  }

  private void sortCells(final CastList castList, final int mode)
  {
    // Collections.sort is stable, so cells with equal keys keep their previous relative order.
    Collections.sort(this, new Comparator()
    {
      public int compare(Object first, Object second)
      {
        Cell cell1 = (Cell)first;
        Cell cell2 = (Cell)second;
        int i = 0;
        if (mode == 0) {
          i = compareText(labelOf(cell1), labelOf(cell2));
          if (i == 0) i = cell1.symbol - cell2.symbol;
        }
        else if (mode == 1) {
          i = cell1.symbol - cell2.symbol;
          if (i == 0) i = compareText(labelOf(cell1), labelOf(cell2));
        }
        else if (mode == 2) {
          // Only modes 0 to 2 use castList, so the null passed for modes 3 and 4 is never read.
          CastMember member1 = castList.findMember(cell1.getId());
          CastMember member2 = castList.findMember(cell2.getId());
          i = compareText(member1 == null ? null : member1.getName(), member2 == null ? null : member2.getName());
        }
        else if (mode == 3) {
          i = cell1.getId() - cell2.getId();
        }
        else {
          i = cell1.getType() - cell2.getType();
          if (i == 0) i = cell1.getRank() - cell2.getRank();
        }
        return i;
      }

      private String labelOf(Cell cell)
      {
        CastMember member = castList.findMember(cell.getId());
        return member == null ? null : member.getLabel();
      }
    });
    // Indices are rebuilt after reordering, then notifyChanged still respects silent.
    reindex();
    notifyChanged();
  }

  private static int compareText(String first, String second)
  {
    // Null names sort as empty text, and the comparison ignores case.
    if (first == null) first = "";
    if (second == null) second = "";
    return first.compareToIgnoreCase(second);
  }
}
