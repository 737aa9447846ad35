/*
 * Selects cells on the stage by clicking or by dragging a box. A press starts a drag anchor and
 * applies a click selection: Ctrl toggles, Shift adds, and a plain click replaces. A drag outside
 * the anchor's hit area draws a closed five-knot rectangle in the drill. On release, the cells
 * inside that rectangle are selected and the spacing of the selection is reported. Activation
 * restores the stashed temporary nodes and loads the current page; deactivation commits them and
 * stashes any selection.
 */
package py3d.tools;

import game.field.Point2F;
import app.layout.Cell;
import app.layout.CellList;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.ToolButton;
import py3d.ui.Connector;
import app.ui.tabs.ViewStateEvent;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class PointerTool extends ToolButton
{
  
  /**
   * Anchor of the drag box, set on each press; onPointerDrag uses its x/y as the fixed corner.
   */
  private Connector dragBox = null;
  /**
   * Scratch list used only inside selectCellsInBox; it is emptied at the start and end of every
   * box selection.
   */
  private CellList selectedCells = new CellList();

  
  public PointerTool()
  {
  }

  public PointerTool(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super("PointerTool", 2, view, editor, starter);
  }

  public void attach(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super.attach(view, editor, starter);

    setIconName(starter.getSettings().getImageFile("pointerTool.png"));
    setCaption("Pointer Selection Tool");
    setToolTipText("Pointer selection tool.");
  }
  
  /**
   * Skips locked cells and any cell whose id is already collected, so the scratch list holds at
   * most one cell per id; the check is a linear scan.
   */
  private void addCellIfNew(Cell cell)
  {
    if (cell.isLocked())
      return;
    
    short typeId = cell.getId();
    
    for (int i = 0, s = selectedCells.size(); i < s; i++)
    {
      if (selectedCells.getCell(i).getId() == typeId)
        return;
    }
    
    selectedCells.add(cell);
  }
  
  /**
   * Knots 0 and 2 are the opposite corners written by onPointerDrag (anchor and pointer).
   */
  private void selectCellsInBox()
  {      
    Point start = drill.getKnot(0).position;
    Point end = drill.getKnot(2).position;
    
    // Normalizes the corners so start is top-left: start (50,10) with end (20,40) becomes start
    // (20,10) and end (50,40).
    if (start.x > end.x)
    {
      int x = start.x;
      
      start.x = end.x;
      end.x = x;
    }

    if (start.y > end.y)
    {
      int y = start.y;
      
      start.y = end.y;
      end.y = y;
    }

    selectedCells.clear();
    
    for (int i = 0, s = drill.getSegmentSize(); i < s; i++)
    {
      Cell cell = drill.getSegment(i);
      Point pt = cell.getScreenPoint(drill.view);
      
      // Strict comparisons, so a cell lying exactly on the box edge is not selected.
      if (pt.x > start.x && pt.y > start.y && pt.x < end.x && pt.y < end.y)
        if (!cell.isLocked())
          addCellIfNew(cell);
    }
    
    boolean changed = false;
    
    // Second pass: for each collected id, every unlocked segment carrying that id is selected, not
    // just the one found in the box.
    for (int i = 0, s = selectedCells.size(); i < s; i++)
    {
      short typeId = selectedCells.getCell(i).getId();

      for (int j = 0; j < drill.getSegmentSize(); j++)
      {
        Cell c = drill.getSegment(j);
        
        if (c.getId() == typeId)
        {
          if (!c.isLocked())
          {
            changed = true;
            drill.selectedNodes.addNode(c, true);
          }
        }
      }
    }
    
    // Listeners are notified only when at least one node was added.
    if (changed)
    {
      drill.selectedNodes.notifyChanged();
    }
    
    selectedCells.clear();
  }

  
  /**
   * Sums the distances between consecutive selected cells in selection order and averages them
   * over the gaps. Cells at (0,0), (3,4), (3,10) give dist 5+6 = 11 and avg 11/2 = 5.5. With zero
   * or one selected cell, both values are reported as 0.
   */
  private void updateCenter()
  {
    float dist = 0;
    float avg = 0;
    int vertexCount = 0;
    
    if (!drill.selectedNodes.isEmpty())
    {
      int size = drill.selectedNodes.size();
      Cell current, last = null;

      for (int i = 0; i < size; i++)
      {
        current = drill.selectedNodes.getCell(i);

        if (last != null)
        {
          dist += current.position.distanceTo(last.position);
          vertexCount++;
        }

        last = current;
      }
      
      if (vertexCount > 0)
      {
        avg = dist / vertexCount;
      }
    }
    
    drill.notifyOffset(avg, dist);
  }
  
  
  @Override
  public void onPointerPressed(StageMouseEvent e)
  {
    super.onPointerPressed(e);
    
    // A press already consumed by the base class starts neither a box nor a click selection.
    if (e.isConsumed())
      return;
    
    drill.clearKnots();
    
    dragBox = new Connector(drill, e.getStageLocation(), e.getPoint());
    
    if (!hasActiveEntity())
    {
      // An empty segment list loads the current page first, so the hit test below has cells to
      // search.
      if (drill.getSegmentSize() == 0)
        drill.loadPage(position);
      
      Cell cell = drill.getSegments().findCellAt(e.getStageLocation());
      
      if (cell == null)
      {
        // A click on empty space clears the selection only without modifiers, so Shift/Ctrl clicks
        // that miss keep it.
        if (!e.isShiftDown() && !e.isControlDown())
        {
          drill.selectedNodes.clear();
        }
      }
      else
      {
        if (!cell.isLocked())
        {
          // Ctrl toggles membership: a cell that is already selected is removed, otherwise it is
          // added.
          if (e.isControlDown())
          {
            if (drill.selectedNodes.findMatch(cell) != null)
            {
              drill.selectedNodes.removeNode(cell);
            }
            else
            {
              drill.selectedNodes.addNode(cell, false);
            }
            
            drill.selectedNodes.notifyChanged();
          }
          else if (e.isShiftDown())
          {
            drill.selectedNodes.addNode(cell, true);
            drill.selectedNodes.notifyChanged();
          }
          else
          {
            drill.selectedNodes.clear();
            drill.selectedNodes.addNode(cell, true);
            drill.selectedNodes.notifyChanged();
          }
        }
      }
    }
  }

  @Override
  public void onPointerDrag(StageMouseEvent e)
  {
    super.onPointerDrag(e);

    // The box appears only once the pointer leaves the anchor's hit area, so small jitter after a
    // click draws nothing.
    if (dragBox != null && !dragBox.hitTest(e.getPoint()))
    {
      drill.clearKnots();

      // Anchor, (anchor.x, pointer.y), pointer, (pointer.x, anchor.y), anchor: a closed rectangle
      // whose knot 2 is the corner opposite the anchor.
      drill.addKnot(dragBox);
      drill.addKnot(new Point2F(dragBox.x, e.getStageLocation().y));
      drill.addKnot(e.getStageLocation());
      drill.addKnot(new Point2F(e.getStageLocation().x, dragBox.y));
      drill.addKnot(dragBox);
    }
  }


  @Override
  public void onPointerRelease(StageMouseEvent e)
  {
    super.onPointerRelease(e);
    
    // Knots exist only after a real drag, so a plain click skips the box selection.
    if (drill.getKnotCount() > 0)
    {
      selectCellsInBox();
    }
    
    drill.clearKnots();
    
    // Notifies even when nothing changed, then reports the new spacing through updateCenter.
    drill.selectedNodes.notifyChanged();
    
    updateCenter();
  }
  
  
  @Override
  public void onPositionChanged(ViewStateEvent e)
  {
    super.onPositionChanged(e);

    // Only the active tool re-targets the selection group and reloads the page for the new
    // position.
    if (isActive())
    {
      drill.selectedNodes.setGroupId(position);
      drill.loadPage(position);
      drill.selectedNodes.notifyChanged();
    }
  }

  @Override
  public void onInputChanged(ViewStateEvent e)
  {
    super.onInputChanged(e);

    if (isReadOnly())
    {
      drill.selectedNodes.setVisible(false);
      drill.setKnotsVisible(false);
    }
    else
    {
      drill.selectedNodes.setVisible(true);
      drill.setKnotsVisible(true);
    }
  }
  
  
  @Override
  public void onMousePressed(MouseEvent e)
  {
    // A double click activates the tool if needed, then replaces the selection with
    // drill.selectMissing(); other clicks go to the base class.
    if (e.getClickCount() == 2)
    {
      if (!isSelected()) 
        onActivate();

      drill.selectedNodes.clear();
      drill.selectMissing();
    }
    else
    {
      super.onMousePressed(e);
    }
  }
  
  @Override
  public boolean activate()
  {
    boolean switched = super.activate();
    
    // When the base class does not switch, none of the setup below runs and false is returned.
    if (!switched)
      return false;

    drill.restoreTempNodes();
    drill.selectedNodes.setVisible(true);
    drill.setKnotsVisible(true);
      
    drill.selectedNodes.setGroupId(position);
    drill.loadPage(position);
    
    drill.selectedNodes.notifyChanged();
    
    applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    attachListeners(false);
    view.setStatus("PointerTool");
    return true;
  }

  
  public void deactivate()
  {
    // Temporary nodes are committed before the stash, and the stash happens only when something is
    // selected.
    drill.commitTempNodes();
    
    if (drill.selectedNodes.size() > 0)
      drill.stashNodes();
    
    super.deactivate();
  }
}
