/*
 * Pencil-style drawing tool that builds a path of type-1 handles from presses and drags, then
 * turns it into performer positions along a sampled spline. A press on an empty path starts it.
 * While drawing, further presses, or drags that move beyond the panel's gap size, add handles and
 * recommit the path. Shift-clicks insert a point at the nearest knot or delete the handle under
 * the pointer. commitChanges takes the position count and spacing from the two locks of the
 * panel's ActorSelector and writes back whichever value was not locked, and panel commands thin,
 * trim or smooth the handles.
 */
package py3d.tools;

import java.awt.Cursor;
import app.drill.toolbar.FormationTool;
import app.theater.TheaterView;
import game.field.FloatSeries;
import game.field.Point2F;
import py3d.setup.ProgramStarter;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.Connector;
import py3d.ui.panels.HandleToolPanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.PropertyEvent;
import py3d.editor.SplineEditor;

public class FreeFormTool extends FormationTool
{
    // Private member variables
    private HandleToolPanel controlPanel;
    /**
     * Last handle added by a press; its distance to the pointer decides when a drag adds the next
     * point.
     */
    private Handle startHandle= null;
    /**
     * True while new handles may be added. It is set through setDrawing so the panel's delete
     * control follows it.
     */
    private boolean drawing;
    /**
     * Set when a drag synthesizes a press, so the next drag with an active tool only clears that
     * tool; reset on release.
     */
    private boolean skipNextDrag= false;
    
    public FreeFormTool() { }
    
    public FreeFormTool(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super("FreeFormTool", view, editor, starter);
    }
    
    public void attach(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super.attach(view, editor, starter);
        
        setIconName(starter.getSettings().getImageFile("pencilTool.png"));
        setCaption("Free Form Drawing Tool");
        setToolTipText("Free form (pencil) drawing tool.");
    }
    
    /**
     * Needs at least three type-1 handles. It walks backwards from the second-to-last index down
     * to index 1 and removes every other type-1 handle, so the handles at both ends stay. With
     * five handles at indices 0 to 4, indices 3 and 1 are removed.
     */
    private void deleteHalfHandles()
    {
        if (drill.countMatching(1) < 3)
            return;
        boolean flip= true;
        
        for (int i= drill.count() - 2; i > 0; i--)
        {
            Handle point= drill.getPoint(i);
            if (!point.hasType(1))
                continue;
            if (flip)
                drill.removePoint(point);
            flip= !flip;
        }
        
        drill.notifyPoints();
    }
    
    /**
     * Removes the handle at index 1, provided at least three type-1 handles exist.
     */
    private void deleteLastHandle()
    {
        if (drill.countMatching(1) < 3)
            return;
        
        Handle tail= drill.getPoint(1);
        drill.removePoint(tail);
        drill.notifyPoints();
    }
    
    /**
     * Moves each middle point to the midpoint of its two neighbours across the first count
     * indices; points at x 0, 4 and 2 move the middle one to 1. Because the window holds the
     * handles themselves, later midpoints use the already-moved earlier point.
     */
    private void smoothShape()
    {
        int count= drill.countMatching(1);
        if (count < 3)
            return;
        Handle current= null, prev= null;
        
        for (int i= 0; i < count; i++)
        {
            Handle point= drill.getPoint(i);
            if (!point.hasType(1))
                continue;
            
            // Slide the window of the last three points
            Handle prevPrev= prev;
            prev= current;
            current= point;
            
            if (prevPrev != null)
            {
                Point2F newPos= new Point2F(current.makePoint().midpoint(prevPrev));
                prev.bindTo(newPos, drill.view.toScreen(newPos));
            }
        }
        
        drill.notifyPoints();
    }
    
    private void setDrawing(boolean value)
    {
        drawing= value;
        controlPanel.setDeleteEnabled(drawing);
    }
    
    /**
     * Nothing is committed with fewer than two type-1 handles. After sampling, the lock
     * combination chooses the series and count: with both locked, the panel's spacing and count
     * are used. With only positions locked, spacing comes from the count. With only the interval
     * locked, the count is how many positions fit the spacing. With neither locked, the base label
     * drives the count.
     */
    public void commitChanges()
    {
        if (drill.countMatching(1) < 2)
            return;
        
        ActorSelector selector= controlPanel.actorSelector;
        
        // Convert floating point to time series
        drill.sampleSpline();
        int pos= -1;
        FloatSeries series= null;
        
        if (selector.isPositionsLocked() & selector.isIntervalLocked())
        {
            series= drill.view.createSeries(selector.getSpacing());
            pos= selector.getPositionCount();
        }
        else if (selector.isPositionsLocked() & !selector.isIntervalLocked())
        {
            pos= selector.getPositionCount();
            series= new FloatSeries(drill.getSpacingFor(pos));
        }
        else if (!selector.isPositionsLocked() & selector.isIntervalLocked())
        {
            series= drill.view.createSeries(selector.getSpacing());
            pos= drill.countSegmentsFor(series);
        }
        else
        {
            series= new FloatSeries(drill.getBaseLabel());
            pos= drill.countSegmentsFor(series);
        }
        
        // Apply time series to curve
        drill.distributeSeries(pos, series);
        
        // Unlocked values are written back so the panel shows what the curve produced, with the
        // spacing converted to world units.
        if (!selector.isPositionsLocked())
            selector.setPositionCount(drill.getSegmentCount());
        if (!selector.isIntervalLocked())
            selector.setSpacing(drill.view.toWorld(drill.getSpacing()));
        
        super.commitChanges();
    }
    
    // Mouse events
    public void onPointerPressed(StageMouseEvent b)
    {
        super.onPointerPressed(b);
        
        // Event handled?
        if (b.isConsumed())
            return;
        
        // With nothing active or pending: the first press starts the path, and a press on a type-4
        // connector selects a position and stops drawing. Otherwise, while drawing, a press adds a
        // handle, or inserts one at the nearest knot when Shift is held, and the tool is rebuilt.
        if (!hasActiveEntity() && !hasPendingTool())
        {
            if (drill.countMatching(1) == 0)
                startHandle= drill.findOrAdd(b.getStageLocation(), b
                    .getPoint());
            else if (activeTool != null && activeTool.getType() == 4)
            {
                onPositionSelected((py3d.shape.Connector) activeTool);
                setDrawing(false);
            }
            else if (drill.countMatching(1) > 0)
            {
                if (b.isShiftDown() && drawing)
                {
                    Connector node= drill.nearestKnot(b.getStageLocation());
                    if (node != null)
                    {
                        startHandle= drill.createAt(node.order, b
                            .getStageLocation(), b.getPoint());
                        commitChanges();
                        createTool();
                        revert();
                    }
                }
                else if (drawing)
                {
                    startHandle= drill.findOrAdd(b.getStageLocation(), b
                        .getPoint());
                    commitChanges();
                    revert();
                    createTool();
                }
            }
        }
        else if (activeTool != null && activeTool.getType() == 1)
            if (b.isShiftDown() && drawing)
            {
                Handle point= activeTool;
                activeTool= null;
                drill.removePoint(point);
                commitChanges();
                revert();
                createTool();
            }
    }
    
    public void onPointerDrag(StageMouseEvent b)
    {
        // Mouse button was pressed, but not on drag event?
        if (activeTool != null && skipNextDrag)
        {
            activeTool= null;
            return;
        }
        super.onPointerDrag(b);
        
        if (activeTool != null)
        {
            // Handles of types 16 and 2 are left to the base drag handling alone.
            if (activeTool.hasType(16))
                return;
            if (activeTool.hasType(2))
                return;
        }
        if (!hasActiveEntity())
        {
            // Mouse button detected on drag event?
            if (startHandle != null)
                if (startHandle.distanceTo(b.getStageLocation()) > controlPanel
                    .getGapSize())
                {
                    skipNextDrag= true;
                    onPointerPressed(b);
                }
            // The path is recommitted on every drag that has no active entity.
            commitChanges();
        }
    }
    
    public void onPointerRelease(StageMouseEvent b)
    {
        skipNextDrag= false;
        super.onPointerRelease(b);
    }
    
    // Property events
    public void onStateChanged(PropertyEvent a)
    {
        // The two delete commands are handled here and not passed on; every other name goes to the
        // base class first.
        if (a.getName() == "DelLastHandle")
            deleteLastHandle();
        else if (a.getName() == "DelHalfHandles")
            deleteHalfHandles();
        else
            super.onStateChanged(a);
        if (a.getName() == "Clear")
            setDrawing(true);
        
        if (a.getName() == "SmoothShape")
            smoothShape();
        else if (a.getName() == "Revert")
            setDrawing(true);
    }
    
    // Activate events
    public boolean activate()
    {
        if (!super.activate())
            return false;
        
        toolManager.getPageCache().loadRange(origin, position, "New Freeform");
        
        // Initialize control panel
        controlPanel= new HandleToolPanel(view);
        applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // Disable interface for drawing
        drill.setLocked(true);
        drill.setDisplay(true, false);
        // In demo mode the right panel is shown. Otherwise the position count starts at the
        // selection size and is left unlocked.
        if (isDemoMode())
            controlPanel.showRightPanel();
        else
        {
            controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
            controlPanel.actorSelector.unlockPositions();
            controlPanel.expand();
        }
        
        drawing= true;
        showPanel(controlPanel, "Free Form Tool Control Panel");
        controlPanel.resetHandles();
        attachListeners(true);
        
        return true;
    }
    
    public void cancelIfActive()
    {
        // In demo mode, the arrow panel's symbols and colour are applied as labels before the base
        // cancel runs.
        if (isActive())
            if (isDemoMode())
                drill.setLabels(
                    controlPanel.arrowPanel.getSymbols(),
                    controlPanel.arrowPanel.getColor());
        super.cancelIfActive();
    }
}
