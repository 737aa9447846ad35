/*
 * A selection tool with no mouse selection of its own. Activation sets up the selection and page
 * like the pointer tool and shows the editor's history. Every selection change recomputes the
 * total and average spacing of the selected cells. On deactivation the history stays visible
 * unless the control panel's "StickAround" setting is false, which defaults to true.
 */
package py3d.tools;

import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.ToolButton;
import app.ui.tabs.ViewStateEvent;
import java.awt.Cursor;

public class SelectionHistoryTool extends ToolButton
{
  public SelectionHistoryTool()
  {
  }

  public SelectionHistoryTool(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super("HistorySelTool", 2, view, editor, starter);
  }

  public void attach(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super.attach(view, editor, starter);

    setIconName(starter.getSettings().getImageFile("historySelTool.png"));
    setCaption("Selection History Tool");
    setToolTipText("Selection History tool.");
  }
  
  /**
   * Sums the distances between consecutive selected cells and averages them over the gaps. Cells
   * at (0,0), (0,2), (0,6) give dist 2+4 = 6 and avg 3; zero or one selected cell reports 0 for
   * both.
   */
  private void updateSelectionCenter()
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
  public void onPositionChanged(ViewStateEvent e)
  {
    super.onPositionChanged(e);

    // Inactive tools ignore position changes; the active one re-targets the selection group and
    // reloads the page.
    if (!isActive())
      return;

    drill.selectedNodes.setGroupId(position);
    drill.loadPage(position);
    drill.selectedNodes.notifyChanged();
  }

  @Override
  public void onInputChanged(ViewStateEvent e)
  {
    super.onInputChanged(e);

    // Only the selection's visibility follows the read-only state; knot visibility is left
    // unchanged.
    if (isReadOnly())
    {
      drill.selectedNodes.setVisible(false);
    }
    else
    {
      drill.selectedNodes.setVisible(true);
    }
  }

  
  @Override
  public void onSelectionChanged(SelectionEvent e)
  {
    updateSelectionCenter();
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
    view.setStatus("SelectionHistoryTool");
    editor.setHistoryVisible(true);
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
    
    // The history is hidden only when "StickAround" is explicitly false.
    if (!toolManager.getAuthorization().getControlPanelBoolean("SelectionHistoryTool", "StickAround", true))
    {
      editor.setHistoryVisible(false);
    }
  }
}
