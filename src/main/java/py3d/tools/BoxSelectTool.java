/*
 * Box selection tool: the user drags a rectangle on the stage, and the unlocked cells inside it
 * are added to the shared selectedNodes set. A press records the anchor corner in a Connector and
 * clears the current selection unless Shift is held. Each drag past the anchor rebuilds a closed
 * five-knot outline from that corner to the pointer. On release, if an outline exists, every
 * segment is tested against the knot polygon; the knots are then cleared and the average spacing
 * of the selection is reported. Activation and view-state events keep the selection and knots
 * visible and bound to the current position.
 */
package py3d.tools;

import java.awt.Cursor;
import java.awt.Polygon;
import app.drill.toolbar.ToolButton;
import app.layout.Cell;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.Point2F;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.stage.StageMouseEvent;
import py3d.ui.Connector;

public class BoxSelectTool extends ToolButton
{
    // Private member variables
    private Connector selectionBox= null;
    
    public BoxSelectTool() { }
    
    public BoxSelectTool(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super("BoxSelTool", 2, view, editor, starter);
    }
    
    public void attach(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super.attach(view, editor, starter);
        
        setIconName(starter.getSettings().getImageFile("boxSelTool.png"));
        setCaption("Box Selection Tool");
        setToolTipText("Box selection tool.");
    }
    
    /**
     * Walks every segment cell and adds the ones inside the current knot polygon to the selection,
     * testing against drill.view. Locked cells and cells already selected are skipped, so a
     * Shift-extended drag adds no duplicates.
     */
    private void selectEnclosed()
    {
        // The polygon comes from the knots laid down by onPointerDrag, which is why
        // onPointerRelease calls this before clearKnots.
        Polygon selectionPoly= drill.getPolygon();
        boolean anySelected= false;
        
        for (int i= 0; i < drill.getSegmentSize(); i++)
        {
            Cell vertex= drill.getSegment(i);
            if (vertex.isInside(selectionPoly, drill.view) == false)
                continue;
            if (vertex.isLocked() ||
                !drill.selectedNodes.contains(vertex) == false)
                continue;
            drill.selectedNodes.addNode(vertex, true);
            anySelected= true;
        }
        if (anySelected)
            drill.selectedNodes.notifyChanged();
        drill.selectedNodes.notifyChanged();
    }
    
    /**
     * Sums the straight-line distances between consecutive selected cells in selection order and
     * divides by the number of gaps. For cells at x 0, 3 and 7 the path is 7 and the spacing 3.5.
     * With zero or one cell both values stay 0, and the result is still sent through notifyOffset.
     */
    private void computeSpacing()
    {
        // Compute selection distance
        float pathDist= 0, spacing= 0;
        
        if (!drill.selectedNodes.isEmpty())
        {
            int selectionSize= drill.selectedNodes.size();
            int nodeCount= 0;
            Cell prevNode= null;
            for (int i= 0; i < selectionSize; i++)
            {
                Cell node= drill.selectedNodes.getCell(i);
                if (prevNode != null)
                {
                    pathDist+= node.position.distanceTo(prevNode.position);
                    nodeCount+= 1;
                }
                prevNode= node;
            }
            if (nodeCount > 0)
                spacing= pathDist / nodeCount;
        }
        drill.notifyOffset(spacing, pathDist);
    }
    
    // Mouse events
    public void onPointerPressed(StageMouseEvent b)
    {
        super.onPointerPressed(b);
        
        drill.clearKnots();
        // The Connector keeps both the stage location and the screen point of the press; its x and
        // y later act as the fixed corner of the box.
        selectionBox= new Connector(drill, b.getStageLocation(), b.getPoint());
        // Shift extends the existing selection instead of replacing it.
        if (!b.isShiftDown())
            drill.selectedNodes.clear();
    }
    
    public void onPointerDrag(StageMouseEvent b)
    {
        super.onPointerDrag(b);
        if (selectionBox == null)
            return;
        
        // Box selection
        if (!selectionBox.hitTest(b.getPoint()))
        {
            drill.clearKnots();
            drill.setKnotsVisible(true);
            // Five knots run from the anchor through the two mixed corners and the pointer and
            // back to the anchor to close the polygon. For example, anchor (1,1) and pointer (4,5)
            // give (1,1),(1,5),(4,5),(4,1),(1,1).
            drill.addKnot(selectionBox);
            
            drill.addKnot(new Point2F(selectionBox.x, b
                .getStageLocation().y));
            drill.addKnot(b.getStageLocation());
            drill.addKnot(new Point2F(b.getStageLocation().x,
                selectionBox.y));
            drill.addKnot(selectionBox);
        }
    }
    
    public void onPointerRelease(StageMouseEvent b)
    {
        super.onPointerRelease(b);
        
        // A knot count of zero means no box was drawn, so no enclosure test is run.
        if (drill.getKnotCount() > 0)
            selectEnclosed();
        drill.clearKnots();
        // Runs on every release, so the spacing is refreshed even after a plain click that only
        // cleared the selection.
        computeSpacing();
    }

    // State events
    public void onPositionChanged(ViewStateEvent r)
    {
        super.onPositionChanged(r);
        
        if (isActive())
        {
            // While this tool is active, the selection is rebound to the new position and that
            // page is reloaded so both stay in step.
            drill.selectedNodes.setGroupId(position);
            drill.loadPage(position);
            drill.selectedNodes.notifyChanged();
        }
    }

    public void onInputChanged(ViewStateEvent r)
    {
        super.onInputChanged(r);
        
        // In read-only input mode the selection markers and knots are hidden; otherwise both are
        // shown again.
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

    // Activate events
    public boolean activate()
    {
        if (!super.activate())
            return false;

        drill.selectedNodes.setVisible(true);
        drill.setKnotsVisible(true);
        drill.selectedNodes.setGroupId(position);
        drill.loadPage(position);
        drill.selectedNodes.notifyChanged();
        applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        attachListeners(false);

        return true;
    }

    public void deactivate()
    {
        // Temporary nodes are committed first so the stash includes them; the stash is skipped
        // when nothing is selected.
        drill.commitTempNodes();
        if (drill.selectedNodes.size() > 0)
            drill.stashNodes();
        super.deactivate();
    }
}
