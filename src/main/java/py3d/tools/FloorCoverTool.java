/*
 * Lets the user place rectangular covers, which are Callout elements of type 8, each defined by
 * two corner handles. A handle's ref1 holds its cover's id and ref2 holds 0 for the first corner
 * or 1 for the second. A first click starts a cover with one corner, pointer motion previews the
 * rectangle as a rubber band, and a second click fixes the other corner. Clicking inside an
 * existing cover selects it, and dragging one of its handles reshapes it. currentPage, handle1 and
 * handle2 describe the cover being edited; commitSlider writes the panel opacity back before
 * another cover becomes current. A cover can optionally be tied to a carrier cell, shown by a red
 * circle, and on release its corners snap to that circle.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import app.drill.toolbar.ToolButton;
import app.layout.Callout;
import app.layout.Cell;
import app.layout.Element;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.Point2F;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.FloorCoverPanel;
import py3d.ui2.PropertyEvent;

public class FloorCoverTool extends ToolButton
{
    // Private member variables
    private FloorCoverPanel controlPanel= null;
    /**
     * Covers removed by deleteCover are collected here so cancelIfActive can pass them to
     * drill.applyProperties.
     */
    private ShapeList undoList= null;
    /**
     * Receives every cover created by beginCover.
     */
    private ShapeList pageList= null;
    /**
     * The cover being edited, or null when there is none; most handlers return early on null.
     */
    private Callout currentPage= null;
    /**
     * Handle whose ref2 is 0 for currentPage. After a release it is the top-left corner.
     */
    private Handle handle1= null;
    /**
     * Handle whose ref2 is 1 for currentPage. After a release it is the bottom-right corner.
     */
    private Handle handle2= null;
    /**
     * Red circle marking the carrier cell. It is null when no carrier is shown, which makes
     * alignHandles do nothing.
     */
    private CircleHandle previewShape= null;
    
    public FloorCoverTool() { }
    
    public FloorCoverTool(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super("FloorCoverTool", 16, view, editor, starter);
    }
    
    public void attach(TheaterView view, SplineEditor editor,
        ProgramStarter starter)
    {
        super.attach(view, editor, starter);
        
        setIconName(starter.getSettings().getImageFile("floorCoverTool.png"));
        setCaption("Floor Cover Tool");
        setToolTipText("Floor Cover tool.");
        setEnabled(true);
    }
    
    /** Handles new cover start. */
    private void beginCover(StageMouseEvent b)
    {
        commitSlider();
        currentPage= drill.addCallout(b.getStagePoint());
        pageList.addElement(currentPage);
        
        Handle point= drill.findOrAdd(b.getStagePoint(), b.getViewPoint());
        point.ref1= currentPage.getId();
        point.ref2= 0;
        currentPage.setPointAt(0, point.makePoint(), drill.view);
        handle1= point;
        
        // Initialize properties
        controlPanel.setCarrierUsed(false);
        // Panel opacity is a percentage: 75 becomes 0.75, and anything above 100 is clamped to
        // 1.0.
        currentPage.opacity= controlPanel.getOpacity() / 100.0f;
        if (currentPage.opacity > 1.0f)
            currentPage.opacity= 1.0f;
    }
    
    /**
     * Clears the outline knots and forgets the current cover and both handles; does nothing when
     * no cover is current.
     */
    private void endCover()
    {
        if (currentPage == null)
            return;
        
        drill.clearKnots();
        handle1= null;
        handle2= null;
        currentPage= null;
    }
    
    /**
     * Makes the cover with the given id current and loads its carrier flag, opacity and carrier
     * preview into the panel. It then finds the cover's corner handles among the type-1 handles by
     * ref1 and ref2. An id with no element, such as the -1 from findFirstPage, leaves no cover
     * current and clears the carrier box.
     */
    private void selectPage(int pageIndex)
    {
        commitSlider();
        currentPage= (Callout) drill.findElementById(new Integer(pageIndex)
            .shortValue());
        if (currentPage == null)
        {
            controlPanel.setCarrierUsed(false);
            return;
        }
        
        // Initialize properties
        controlPanel.setCarrierUsed(currentPage.carrierId != -1);
        // Opacity is stored in the 0 to 1 range and shown as a whole percentage, so 0.456 shows as
        // 46.
        controlPanel.setOpacity(Math.round(currentPage.opacity * 100.0f));
        updatePreview(currentPage.carrierId);
        
        // Setup handle references
        for (int i= 0; i < drill.count(); i++)
        {
            Handle point= drill.getPoint(i);
            if (!point.hasType(1))
                continue;
            if (point.ref1 == pageIndex)
            {
                if (point.ref2 == 0)
                    handle1= point;
                else
                    handle2= point;
            }
        }
        // The outline is drawn only for a finished cover; a cover with one corner has no second
        // point to span.
        if (currentPage.points[1] != null)
            updateOutline(null);
    }
    
    /**
     * Writes the panel opacity into the current cover, clamped at 1.0, then deselects the cover
     * and removes the carrier preview. Any caller that needs a current cover afterwards must set
     * it again.
     */
    private void commitSlider()
    {
        if (currentPage != null)
        {
            currentPage.opacity= controlPanel.getOpacity() / 100.0f;
            if (currentPage.opacity > 1.0f)
                currentPage.opacity= 1.0f;
        }
        currentPage= null;
        setPreview(null);
    }
    
    private void removeEdgesOf(int pageIndex)
    {
        // Iterates backwards so that removing a handle does not shift the indices still to be
        // visited.
        for (int i= drill.count() - 1; i >= 0; i--)
        {
            Handle point= drill.getPoint(i);
            if (point.ref1 == pageIndex)
                drill.removePoint(point);
        }
    }
    
    /**
     * Returns the id of the first type-8 element among the first constraintCount elements, or -1
     * if there is none.
     */
    private int findFirstPage()
    {
        int count= drill.constraintCount();
        for (int i= 0; i < count; i++)
        {
            Element shape= drill.getElement(i);
            if (shape.isType(8))
                return shape.getId();
        }
        return -1;
    }
    
    /**
     * Rebuilds the links between handles and covers for all existing covers. Each non-null corner
     * gets a handle with ref1 set to the cover id and ref2 set to the corner index, which is what
     * findHandleAt and selectPage search by.
     */
    private void linkEdges()
    {
        int count= drill.constraintCount();
        for (int i= 0; i < count; i++)
        {
            Element shape= drill.getElement(i);
            if (shape.isType(8))
                for (int r= 0; r < 2; r++)
                {
                    Callout splotch= (Callout) shape;
                    if (splotch.points[r] != null)
                    {
                        Handle point= drill.findOrAddAt(splotch.points[r]);
                        point.ref1= shape.getId();
                        point.ref2= r;
                    }
                }
        }
    }
    
    private void deleteCover()
    {
        if (currentPage == null)
            return;
        
        // The cover goes into undoList before removal so cancelIfActive can pass it on; its
        // handles are then removed by id and the editing state is reset.
        undoList.addElement(currentPage);
        drill.removeElement(currentPage);
        removeEdgesOf(currentPage.getId());
        endCover();
    }
    
    /**
     * Draws the cover as five closed knots. Before the second corner exists, pos supplies the
     * opposite corner; once both corners exist pos is ignored, which is why those callers pass
     * null. For example, points[0] (2,3) with pos (6,1) gives (2,3),(2,1),(6,1),(6,3),(2,3).
     */
    private void updateOutline(Point2F pos)
    {
        if (currentPage == null)
            return;
        
        drill.clearKnots();
        if (currentPage.points[1] == null)
        {
            drill.addKnot(currentPage.points[0]);
            drill.addKnot(new Point2F(currentPage.points[0].x, pos.y));
            drill.addKnot(pos);
            drill.addKnot(new Point2F(pos.x, currentPage.points[0].y));
            drill.addKnot(currentPage.points[0]);
        }
        else
        {
            drill.addKnot(currentPage.points[0]);
            drill.addKnot(new Point2F(currentPage.points[0].x,
                currentPage.points[1].y));
            drill.addKnot(currentPage.points[1]);
            drill.addKnot(new Point2F(currentPage.points[1].x,
                currentPage.points[0].y));
            drill.addKnot(currentPage.points[0]);
        }
    }
    
    private void updatePreview(short carrierId)
    {
        setPreview(drill.getSegments().findCell(carrierId));
    }
    
    /**
     * Clears earlier previews through removeMatching(8) before inserting a red circle at the
     * cell's position. A null cell leaves previewShape null.
     */
    private void setPreview(Cell member)
    {
        drill.removeMatching(8);
        if (member != null)
            previewShape= (CircleHandle) drill.insertHandle(new CircleHandle(drill,
                member.position, 8, Color.red));
        else
            previewShape= null;
    }
    
    /**
     * Acts only when the panel's carrier box is checked and a cover is current. It looks up the
     * cell at pos and assigns it; a position with no cell clears the carrier.
     */
    private void tryAssignCarrier(Point2F pos)
    {
        if (!controlPanel.isCarrierUsed())
            return;
        if (currentPage == null)
            return;
        
        assignCarrier(drill.getSegments().findCellAt(pos));
    }
    
    /**
     * A found cell's id becomes the cover's carrierId and the preview moves to that cell. A null
     * cell sets carrierId to -1, which selectPage and onStateChanged read as no carrier.
     */
    private void assignCarrier(Cell member)
    {
        if (currentPage != null && member != null)
        {
            currentPage.carrierId= member.getId();
            setPreview(member);
        }
        else if (member == null)
        {
            currentPage.carrierId= -1;
            setPreview(null);
        }
    }
    
    /**
     * For each first-corner handle, searches for the second-corner handle of the same cover. It
     * returns the first-corner handle when pt lies inside the screen rectangle spanned by their
     * centers, edges included. The test treats the first corner as top-left, the order
     * onPointerRelease establishes.
     */
    private Handle findHandleAt(Point pt)
    {
        for (int i= 0; i < drill.count(); i++)
        {
            Handle point= drill.getPoint(i);
            if (point.ref2 != 0)
                continue;
            for (int r= 0; r < drill.count(); r++)
            {
                Handle point2= drill.getPoint(r);
                if (point2.ref2 != 1 ||
                    point2.ref1 != point.ref1)
                {
                    continue;
                }
                Point c1= point.getCenter();
                Point c2= point2.getCenter();
                
                if (pt.x >= c1.x && pt.x <= c2.x &&
                    pt.y >= c1.y && pt.y <= c2.y)
                { return point; }
            }
        }
        return null;
    }
    
    private void alignHandles()
    {
        if (previewShape == null)
            return;
        
        // Both corners move to the single point on the preview circle nearest the first corner,
        // and both are written back into the cover.
        Point2F pos= previewShape.nearestOnCircle(handle1.makePoint());
        
        // Align handles to circle shape
        handle1.attachTo(pos);
        handle2.attachTo(pos);
        currentPage.setPointAt(0, handle1, drill.view);
        currentPage.setPointAt(1, handle2, drill.view);
        updateOutline(null);
    }
    
    /**
     * While the tool is active, redraws the current cover in red on the event's graphics.
     */
    public void onSelectionAdded(SelectionEvent ev)
    {
        if (isActive())
        {
            if (currentPage == null)
                return;
            
            ev.getGraphics().setColor(Color.red);
            currentPage.draw(ev.getGraphics(), drill.view);
        }
    }
    
    // Mouse events
    public void onPointerPressed(StageMouseEvent b)
    {
        super.onPointerPressed(b);
        if (b.isConsumed())
            return;
        
        // A press inside a finished cover's rectangle makes that cover's first handle the active
        // tool.
        Handle point= findHandleAt(b.getPoint());
        boolean atAnchor= point != null;
        if (atAnchor)
            activeTool= point;
        
        // A press on empty stage either starts a cover or places the second corner of the current
        // one. A finished current cover is committed first, so the same press then starts a new
        // cover.
        if (!hasActiveEntity() && !atAnchor)
        {
            if (currentPage != null && currentPage.points[1] != null)
                commitSlider();
            if (currentPage == null)
                beginCover(b);
            else if (currentPage.points[1] == null)
            {
                // The second corner is stored with ref2 set to 1, which completes the cover.
                Handle point2= drill.findOrAdd(b.getStagePoint(),
                    b.getViewPoint());
                point2.ref1= currentPage.getId();
                point2.ref2= 1;
                currentPage.setPointAt(1, point2.makePoint(), drill.view);
                handle2= point2;
            }
        }
        else if (currentPage != null)
        {
            // A press on the cover that is already current changes nothing.
            if (currentPage.getId() == activeTool.ref1)
                return;
            selectPage(activeTool.ref1);
        }
        else
            selectPage(activeTool.ref1);
    }
    
    public void onPointerEvent(StageMouseEvent b)
    {
        // While a cover has only its first corner, the outline follows the pointer.
        if (currentPage == null)
            return;
        
        // Create square selection
        if (currentPage.points[1] == null)
            updateOutline(b.getStagePoint());
    }
    
    public void onPointerDrag(StageMouseEvent b)
    {
        super.onPointerDrag(b);
        
        if (hasActiveEntity())
        {
            // The dragged handle's ref2 picks which corner of the cover moves.
            currentPage.setPointAt(activeTool.ref2, b.getStagePoint(),
                drill.view);
            // When the first corner is dragged, the second corner and handle2 are shifted by the
            // offset from activeTool.getOriginInView().
            if (activeTool.ref2 == 0)
            {
                Point2F offset= activeTool.getOriginInView();
                currentPage.points[1].x+= offset.x;
                currentPage.points[1].y+= offset.y;
                handle2.addPoint(offset);
            }
            updateOutline(b.getStagePoint());
            tryAssignCarrier(b.getStagePoint());
        }
    }
    
    public void onPointerRelease(StageMouseEvent b)
    {
        // Only a finished cover is normalized. For example, corners (5,1) and (2,4) become (2,1)
        // as top-left and (5,4) as bottom-right, which is the order findHandleAt relies on.
        if (currentPage != null)
            if (currentPage.points[1] != null)
            {
                Point2F pos1= handle1.makePoint();
                Point2F pos2= handle2.makePoint();
                
                // Order handles such that handle1 is always the top-left and
                // handle2 is always the bottom-right
                handle1.attachTo(new Point2F(Math.min(pos1.x, pos2.x),
                    Math.min(pos1.y, pos2.y)));
                handle2.attachTo(new Point2F(Math.max(pos1.x, pos2.x),
                    Math.max(pos1.y, pos2.y)));
                
                // Add handles as edges of cover square
                handle1.ref2= 0;
                handle2.ref2= 1;
                
                currentPage.setPointAt(0, handle1, drill.view);
                currentPage.setPointAt(1, handle2, drill.view);
                updateOutline(null);
                
                // When a carrier is in use, the corners then snap to the carrier circle.
                if (controlPanel.isCarrierUsed())
                    alignHandles();
            }
        super.onPointerRelease(b);
    }
    
    public void onPositionChanged(ViewStateEvent r)
    {
        super.onPositionChanged(r);
        // The tool is enabled only when the view state's start is 0, and any editing in progress
        // is aborted.
        setEnabled(r.getStart() == 0);
        abort();
    }
    
    // Property events
    public void onStateChanged(PropertyEvent a)
    {
        super.onStateChanged(a);
        
        if (currentPage == null)
            return;
        if (a.getName() == "New Image")
        {
            currentPage.setImage(a.getText(), hasPendingTool());
            drill.notifyVoid();
        }
        if (a.getName() == "Delete")
        {
            deleteCover();
            drill.notifyVoid();
        }
        // Transparency sets the opacity directly from the event's ratio.
        if (a.getName() == "Transparency") currentPage.opacity= a.getRatio();
        // Unchecking the box clears the carrier. Checking it tries the cell under the first corner
        // when no carrier is set; otherwise it only restores the preview.
        if (a.getName() == "Carrier Used")
            if (!controlPanel.isCarrierUsed())
            { assignCarrier(null); }
            else if (currentPage.carrierId == -1)
            {
                tryAssignCarrier(currentPage.points[0]);
            }
            else
                updatePreview(currentPage.carrierId);
    }
    
    // Activate events
    public boolean activate()
    {
        if (!super.activate())
            return false;
        
        // Clears the page cache, then shows the panel and locks the editor with constraints and
        // knots visible.
        toolManager.getPageCache().clear();
        
        controlPanel= new FloorCoverPanel(view);
        showPanel(controlPanel, "Floor Cover Tool Control Panel");
        applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        
        drill.setLocked(true);
        drill.setConstraintsVisible(true);
        drill.setKnotsVisible(true);
        
        // Type-8 properties are copied for the current position and their flag is cleared while
        // editing; deactivate sets the flag back to true.
        drill.copyPropertiesOf(position, 8);
        drill.setPropertyFlag(position, 8, false);
        // Handles must be linked to covers before the first cover is selected, because selectPage
        // finds corners through these handle refs.
        linkEdges();
        drill.loadPage(position);
        
        currentPage= null;
        undoList= new ShapeList(drill);
        pageList= new ShapeList(drill);
        attachListeners(false);
        selectPage(findFirstPage());
        
        return true;
    }
    
    public void deactivate()
    {
        drill.setPropertyFlag(position, 8, true);
        hidePanel();
        
        super.deactivate();
    }
    
    public void cancelIfActive()
    {
        if (isActive())
        {
            // Opacity is stored before the covers deleted meanwhile (undoList) are dropped.
            commitSlider();
            drill.saveConstraints(-1);
            drill.applyProperties(-1, undoList);
        }
        super.cancelIfActive();
    }
}
