/*
 * Pastes clipboard nodes into the current position and lets the user match, flip or mirror them
 * before committing. activate loads the page range, tries the paste, rebuilds the spline and
 * segments, and then picks one of three modes. It chooses new performers when position and origin
 * are both 0, editable match when the paste succeeded, and fixed match otherwise. The flip
 * commands move the type-1 handles, then commitChanges copies each handle's position onto the
 * segment at the same index. cancelIfActive renumbers and regroups the performers before the base
 * cancel.
 */
package py3d.tools;

import java.awt.Cursor;
import app.drill.toolbar.FormationTool;
import app.layout.Cell;
import app.theater.TheaterView;
import game.field.Point2F;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Handle;
import py3d.shape.Connector;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.PasteOptionsPanel;
import py3d.ui2.PropertyEvent;

public class PasteTool extends FormationTool
{
    // Private member variables
    private PasteOptionsPanel controlPanel= null;
    /**
     * Whether pasteNodes succeeded on activation; it selects editable or fixed match and is
     * reported to the panel.
     */
    private boolean hasClipboard= false;
    
    public PasteTool(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super("PasteTool", view, editor, starter);
        setVisible(false);
    }
    
    public void attach(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super.attach(view, editor, starter);
    }
    
    /**
     * Reflects each handle across the mean x of the first count handles. With x at 0, 2 and 10 the
     * mean is 4, and the handles move to 8, 6 and -2.
     */
    private void invertHorizontal()
    {
        float avg= 0, width= 0;
        
        int count= drill.countMatching(1);
        for (int i= 0; i < count; i++)
            avg+= drill.getPoint(i).x;
        avg/= count;
        
        for (int i= 0; i < count; i++)
        {
            Handle point= drill.getPoint(i);
            width= point.x - avg;
            width*= 2;
            point.attachTo(new Point2F(point.x - width, point.y));
        }
        commitChanges();
    }
    
    /**
     * Reflects across x = 0, so a handle at x 3 moves to -3.
     */
    private void mirrorHorizontal()
    {
        int count= drill.countMatching(1);
        for (int i= 0; i < count; i++)
        {
            Handle point= drill.getPoint(i);
            point.attachTo(new Point2F(-point.x, point.y));
        }
        commitChanges();
    }
    
    /**
     * Applies the same reflection as invertHorizontal, but to y around the mean y.
     */
    private void invertVertical()
    {
        float avg= 0, height= 0;
        
        int count= drill.countMatching(1);
        for (int i= 0; i < count; i++)
            avg+= drill.getPoint(i).y;
        avg/= count;
        
        for (int i= 0; i < count; i++)
        {
            Handle point= drill.getPoint(i);
            height= point.y - avg;
            height*= 2;
            point.attachTo(new Point2F(point.x, point.y - height));
        }
        commitChanges();
    }
    
    /**
     * Switches to demo mode with the symbol panel, rebuilds all segments and removes the type-4
     * handles.
     */
    private void showNewPerformers()
    {
        setDemoMode(true);
        controlPanel.showSymbolPanel();
        drill.getSegments().rebuildAll();
        drill.removeMatching(4);
    }
    
    /**
     * Both node sets are cleared and rebound, the selected set to position and the hovered set to
     * origin. selectMissing then fills the selection before the hidden state is stored and the
     * tool is reverted.
     */
    private void setFixedMatch()
    {
        setDemoMode(false);
        controlPanel.showBlankPanel();
        drill.selectedNodes.clear();
        drill.hoveredNodes.clear();
        drill.selectedNodes.setGroupId(position);
        drill.hoveredNodes.setGroupId(origin);
        drill.selectMissing();
        drill.storeHidden();
        drill.selectedNodes.notifyChanged();
        drill.hoveredNodes.notifyChanged();
        revert();
    }
    
    /**
     * Follows the same steps as setFixedMatch, except that it pastes into position and commits the
     * temporary nodes instead of selecting missing ones.
     */
    private void setEditableMatch()
    {
        setDemoMode(false);
        controlPanel.showMatchPanel();
        drill.selectedNodes.clear();
        drill.hoveredNodes.clear();
        drill.selectedNodes.setGroupId(position);
        drill.hoveredNodes.setGroupId(origin);
        drill.pasteNodes(position);
        drill.commitTempNodes();
        drill.storeHidden();
        drill.selectedNodes.notifyChanged();
        drill.hoveredNodes.notifyChanged();
        revert();
    }
    
    /**
     * Resets every performer's id to 0 and walks the performers in order. The first of each run of
     * equal type gets markEnd and the rest get markStart, so types A, A, B give end, start, end.
     */
    private void syncPerformers()
    {
        int performerCount= drill.getSegmentSize();
        short prevType= -1;
        for (int p= 0; p < performerCount; p++)
        {
            Cell performer= drill.getSegment(p);
            performer.setId((short) 0);
            short group= performer.getType();
            if (group != prevType)
            {
                drill.getSegments().markEnd(performer);
                prevType= group;
            }
            else
                drill.getSegments().markStart(performer);
        }
    }
    
    /**
     * Disables each type-1 handle and moves the segment at the same index onto it, so handle order
     * must match segment order.
     */
    public void commitChanges()
    {
        int count= drill.countMatching(1);
        for (int i= 0; i < count; i++)
        {
            Handle point= drill.getPoint(i);
            point.setEnabled(false);
            drill.getSegment(i).setPosition(point, point.getCenter());
        }
        super.commitChanges();
    }
    
    // Mouse events
    public void onPointerPressed(StageMouseEvent b)
    {
        super.onPointerPressed(b);

        // Event handled?
        if (b.isConsumed())
            return;

        // Set callout position when in need
        if (!hasActiveEntity() && !hasPendingTool())
            if (activeTool != null && activeTool.getType() == 4)
                onPositionSelected((Connector) activeTool);

    }
    
    // Property events
    public void onStateChanged(PropertyEvent a)
    {
        super.onStateChanged(a);
        
        // Each name is tested separately after the base class has handled the event.
        if (a.getName() == "NewPerformers") showNewPerformers();
        if (a.getName() == "FixedMatch") setFixedMatch();
        if (a.getName() == "EditableMatch") setEditableMatch();
        
        if (a.getName() == "Cancel") deselectIfSelected();
        if (a.getName() == "InvertHorz") invertHorizontal();
        if (a.getName() == "InvertVert") invertVertical();
        if (a.getName() == "HorzMidStage") mirrorHorizontal();
    }
    
    // Activate events
    public boolean activate()
    {
        if (!super.activate())
            return false;
        
        controlPanel= new PasteOptionsPanel(view);
        applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        
        toolManager.getPageCache().loadRange(origin, position, "New Paste");
        // pasteNodes reports whether anything was pasted, and the temporary nodes are committed
        // only in that case.
        hasClipboard= drill.pasteNodes(position);
        
        if (hasClipboard)
            drill.commitTempNodes();
        
        // Tells the panel whether the layer at the target position already has content.
        boolean hasLayers= !drill.getLayer(position).isEmpty();
        controlPanel.setPasteState(hasClipboard, position, origin, hasLayers);
        
        drill.applyBezier();
        drill.rebuildFromSpline();
        drill.getSegments().refresh();
        
        if (position == 0 && origin == 0)
            showNewPerformers();
        else if (hasClipboard)
            setEditableMatch();
        else
            setFixedMatch();
        
        // Initialize control panel
        showPanel(controlPanel, "Paste Control Panel");

        // Disable interface for editing
        drill.setLocked(true);
        drill.setDisplay(true, false);
        drill.setFlag(1, false);
        drill.setPointFlag(1, false);
        
        // Initialize select tool
        createTool();
        controlPanel.refreshSize();
        
        // Initialize mouse events
        attachListeners(true);
        
        return true;
    }
    
    public void cancelIfActive()
    {
        if (isActive())
        {
            // Performers are regrouped before any demo labels are applied and before the base
            // cancel runs.
            syncPerformers();
            if (isDemoMode())
            {
                drill.setLabels(controlPanel.arrowPanel.getSymbols(),
                    controlPanel.arrowPanel.getColor());
            }
        }
        
        super.cancelIfActive();
    }
}
