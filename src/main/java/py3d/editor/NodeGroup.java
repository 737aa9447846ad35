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

/**
 * Cell list shown as a labelled overlay. Changes go to owner.groupChanged unless silent.
 */
public class NodeGroup extends CellList
{
  /**
   * -1 means no layer template, so cells are kept unconverted.
   */
  private static int NO_GROUP = -1;
  private SplineEditor owner;
  private boolean visible;
  private boolean detailed;
  private boolean silent;
  private int groupId;
  private PageList groupTemplate;
  private Color color;

  public NodeGroup(SplineEditor paramSplineEditor)
  {
    this.visible = false;

    this.detailed = true;

    this.silent = false;

    this.groupId = NO_GROUP;

    this.groupTemplate = null;

    this.color = Color.red;

    this.owner = paramSplineEditor;
  }

  public void clear()
  {
    if (size() > 0) {
      super.removeAllElements();
      if (!this.silent)
        this.owner.groupChanged(this);
    }
  }

  /**
   * Only the visibility change can notify. detailed, groupId and the template are reset quietly.
   */
  public void reset()
  {
    clear();
    setVisible(false);
    this.detailed = true;
    this.groupId = NO_GROUP;
    this.groupTemplate = null;
  }

  public void setVisible(boolean paramBoolean)
  {
    if (this.visible != paramBoolean) {
      this.visible = paramBoolean;
      if ((size() > 0) && (!this.silent))
        this.owner.groupChanged(this);
    }
  }

  public void setDetailed(boolean paramBoolean)
  {
    if (this.detailed != paramBoolean) {
      this.detailed = paramBoolean;
      if ((size() > 0) && (!this.silent))
        this.owner.groupChanged(this);
    }
  }

  public void setSilent(boolean paramBoolean)
  {
    this.silent = paramBoolean;
  }

  public void setColor(Color paramColor)
  {
    this.color = paramColor;
  }

  /**
   * The template is looked up again from the id, but the copied cells are not converted through
   * it. With silent off, both clear and the final call may notify.
   */
  public void copyFrom(NodeGroup paramNodeGroup)
  {
    clear();
    for (int i = 0; i < paramNodeGroup.size(); i++) {
      Cell localCell = (Cell)paramNodeGroup.elementAt(i);
      super.addPage(localCell);
    }
    this.groupId = paramNodeGroup.getGroupId();
    this.groupTemplate = this.owner.getLayer(this.groupId);
    if (!this.silent)
      this.owner.groupChanged(this);
  }

  public int getGroupId()
  {
    return this.groupId;
  }

  public void setGroupId(int paramInt)
  {
    this.groupId = paramInt;
    if (this.groupId == NO_GROUP) {
      this.groupTemplate = null;
    }
    else {
      // A null layer leaves the current cells untouched.
      this.groupTemplate = this.owner.getLayer(paramInt);
      if (this.groupTemplate != null) {
        // Iterates backward so removeElementAt does not shift cells that are still to be visited.
        // Cells the template cannot convert are dropped.
        for (int i = size() - 1; i >= 0; i--) {
          Cell localCell = this.groupTemplate.findMatch(getCell(i));
          if (localCell != null)
            setElementAt(localCell, i);
          else
            removeElementAt(i);
        }
      }
    }
    reindex();
  }

  /**
   * Returns null when the template rejects the cell. paramBoolean suppresses only the final
   * notification, because removeNode may already have notified.
   */
  public Cell addNode(Cell paramCell, boolean paramBoolean)
  {
    Cell localCell = null;

    if (this.groupTemplate == null) {
      super.addPage(paramCell);
      localCell = paramCell;
    }
    else {
      localCell = this.groupTemplate.findMatch(paramCell);

      // Drops any existing entry that findMatching pairs with this cell, so the converted cell is
      // not stored twice.
      removeNode(paramCell);
      if (localCell != null)
        super.addPage(localCell);
    }
    if ((localCell != null) && (!this.silent) && (!paramBoolean))
      this.owner.groupChanged(this);
    return localCell;
  }

  public void notifyChanged()
  {
    if (!this.silent)
      this.owner.groupChanged(this);
  }

  public boolean removeNode(Cell paramCell)
  {
    Cell localCell = findMatch(paramCell);
    if (localCell != null) {
      super.removeNode(localCell);
      if (!this.silent)
        this.owner.groupChanged(this);
      return true;
    }
    return false;
  }

  /**
   * Leaves the given cell as the only one in the group.
   */
  public void selectOnly(Cell paramCell)
  {
    clear();
    addNode(paramCell, false);
  }

  public void paint(Graphics paramGraphics)
  {
    if (this.visible) {
      FontMetrics localFontMetrics = paramGraphics.getFontMetrics();
      int i = localFontMetrics.getAscent() / 2 - 1;
      Point localPoint1 = null;
      short s1 = -1;
      // Plain mode draws coloured dots only, with no labels or links.
      if (!this.detailed) {
        paramGraphics.setColor(this.color);
        for (int j = 0; j < size(); j++)
          getCell(j).drawDot(paramGraphics, this.owner.view);
        return;
      }

      for (int j = 0; j < size(); j++) {
        Cell localCell = getCell(j);
        if (localCell.getScreenPoint(this.owner.view) != null)
        {
          paramGraphics.setColor(Color.cyan);
          localCell.drawDot(paramGraphics, this.owner.view);

          paramGraphics.setColor(this.color);
          String str = new StringBuffer(String.valueOf(localCell.label)).toString();
          int k = localFontMetrics.stringWidth(str) / 2;
          // The label is drawn three times, one pixel apart horizontally, to thicken it.
          localCell.drawLabel(paramGraphics, this.owner.view, k, i);
          localCell.drawLabel(paramGraphics, this.owner.view, k + 1, i);
          localCell.drawLabel(paramGraphics, this.owner.view, k - 1, i);
        }

        // connect consecutive cells of the same group
        paramGraphics.setColor(Color.blue);
        Point localPoint2 = localCell.getScreenPoint(this.owner.view);
        short s2 = localCell.getType();
        // A group change breaks the line, so only cells of the same group are joined.
        if (s2 != s1) {
          localPoint1 = null;
        }
        if ((localPoint1 != null) && (localPoint2 != null))
          paramGraphics.drawLine(localPoint1.x, localPoint1.y, localPoint2.x, localPoint2.y);
        localPoint1 = localPoint2;
        s1 = s2;
      }
    }
  }

  public boolean hasBoundary()
  {
    // Starts at 1 because index 0 is always a start. This is true only if the group changes inside
    // the list.
    for (int i = 1; i < size(); i++)
      if (isBoundaryStart(i))
        return true;
    return false;
  }

  /**
   * Index 0 is always a start. Other indices must lie in 1..size()-1.
   */
  public boolean isBoundaryStart(int paramInt)
  {
    if (paramInt == 0) {
      return true;
    }
    if (getCell(paramInt - 1).getType() != getCell(paramInt).getType())
      return true;
    return false;
  }

  public boolean isBoundaryEnd(int paramInt)
  {
    if (paramInt == size() - 1) {
      return true;
    }
    if (getCell(paramInt + 1).getType() != getCell(paramInt).getType())
      return true;
    return false;
  }

  public boolean isBoundaryStartOf(Cell paramCell)
  {
    int i = indexOf(paramCell);
    if (i == -1)
      return false;
    return isBoundaryStart(i);
  }

  public boolean isBoundaryEndOf(Cell paramCell)
  {
    int i = indexOf(paramCell);
    if (i == -1)
      return false;
    return isBoundaryEnd(i);
  }

  public int findBoundaryBefore(int paramInt)
  {
    // Inclusive of paramInt. Because index 0 is always a start, -1 comes back only for a negative
    // argument.
    for (int i = paramInt; i >= 0; i--) {
      if (isBoundaryStart(i))
        return i;
    }
    return -1;
  }

  public int findBoundaryAfter(int paramInt)
  {
    // Inclusive of paramInt. -1 comes back only when paramInt >= size().
    for (int i = paramInt; i < size(); i++) {
      if (isBoundaryEnd(i))
        return i;
    }
    return -1;
  }

  /**
   * One-based. Example: groups [0,0,5,5,0] give 1 -> 0, 2 -> 2, 3 -> 4. An argument below 1 gives
   * -1.
   */
  public int findNthBoundary(int paramInt)
  {
    int i = 1;
    for (int j = 0; j < size(); j++) {
      if (isBoundaryStart(j))
        if (i++ == paramInt)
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
  public void sortByLabelSymbol(CastList paramCastList)
  {
    sortCells(paramCastList, 0);
  }

  public void sortBySymbolLabel(CastList paramCastList)
  {
    sortCells(paramCastList, 1);
  }

  public void sortByName(CastList paramCastList)
  {
    sortCells(paramCastList, 2);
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

  private void sortCells(final CastList paramCastList, final int paramInt)
  {
    Collections.sort(this, new Comparator()
    {
      public int compare(Object paramObject1, Object paramObject2)
      {
        Cell localCell1 = (Cell)paramObject1;
        Cell localCell2 = (Cell)paramObject2;
        int i = 0;
        if (paramInt == 0) {
          i = compareText(labelOf(localCell1), labelOf(localCell2));
          if (i == 0) i = localCell1.symbol - localCell2.symbol;
        }
        else if (paramInt == 1) {
          i = localCell1.symbol - localCell2.symbol;
          if (i == 0) i = compareText(labelOf(localCell1), labelOf(localCell2));
        }
        else if (paramInt == 2) {
          CastMember localCastMember1 = paramCastList.findMember(localCell1.getId());
          CastMember localCastMember2 = paramCastList.findMember(localCell2.getId());
          i = compareText(localCastMember1 == null ? null : localCastMember1.getName(), localCastMember2 == null ? null : localCastMember2.getName());
        }
        else if (paramInt == 3) {
          i = localCell1.getId() - localCell2.getId();
        }
        else {
          i = localCell1.getType() - localCell2.getType();
          if (i == 0) i = localCell1.getRank() - localCell2.getRank();
        }
        return i;
      }

      private String labelOf(Cell paramCell)
      {
        CastMember localCastMember = paramCastList.findMember(paramCell.getId());
        return localCastMember == null ? null : localCastMember.getLabel();
      }
    });
    reindex();
    notifyChanged();
  }

  private static int compareText(String paramString1, String paramString2)
  {
    if (paramString1 == null) paramString1 = "";
    if (paramString2 == null) paramString2 = "";
    return paramString1.compareToIgnoreCase(paramString2);
  }
}
