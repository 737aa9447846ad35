/*
 * Creates and edits props: type-4 Connector elements with two ends. Each end is mirrored by a
 * drill handle whose ref1 is the prop id and whose ref2 is the end index, 0 for start and 1 for
 * end. A first press creates a prop with its start end; a second press places its end. Release
 * normalizes the ends into min and max corners, draws a five-knot outline, and adds a type-16
 * ScaleHandle for rotating and moving. When the panel's carrier option is on, the prop binds to
 * the cell under it, marked by a type-8 red circle. Activation builds the panel, loads handles for
 * existing props and selects the first one; cancelIfActive stores constraints and applies
 * properties with the deleted list.
 */
package py3d.tools;

import game.field.Point2F;
import app.layout.Cell;
import app.layout.Connector;
import app.layout.Element;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Handle;
import py3d.shape.ScaleHandle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.PropPanel;
import app.drill.toolbar.ToolButton;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PropsTool extends ToolButton
{
  /**
   * Built fresh on every activation and read for height, carrier and relocation options.
   */
  private PropPanel propsPanel = null;
  
  /**
   * Deleted props are kept here so cancelIfActive drops them from the stored counts.
   */
  private ShapeList deletedProps = null;
  /**
   * Props created during this activation; clearSelection removes unfinished ones from it.
   */
  private ShapeList propsList = null; 
  
  /**
   * Prop being edited; while ends[1] is null it is unfinished and awaits its second press.
   */
  private Connector currentProp = null;
  
  /**
   * Handles of currentProp's start (ref2 0) and end (ref2 1).
   */
  private Handle startEnd = null;
  private Handle endEnd = null;
  
  private CircleHandle carrierMarker = null;
  
  /**
   * Rotate/move handle for a finished prop; null when no prop is shown or relocation is hidden.
   */
  private ScaleHandle handle = null;
  /**
   * Whether the pointer is over the ScaleHandle; drives the highlight ring in onSelectionAdded.
   */
  private boolean hovered = false;
  
  
  public PropsTool()
  {
  }

  public PropsTool(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super("PropsTool", 16, view, editor, starter);
  }

  public void attach(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super.attach(view, editor, starter);

    setIconName(starter.getSettings().getImageFile("propTool.png"));
    setCaption("Props Tool");
    setToolTipText("Props tool.");
    setEnabled(true);
  }
  
  /**
   * clearSelection runs first, so an unfinished previous prop is discarded before the new one is
   * made.
   */
  private void createProp(StageMouseEvent e)
  {
    clearSelection();
    
    currentProp = drill.addMarkerAt(e.getStagePoint());
    
    propsList.addElement(currentProp);
    
    Handle handle = drill.findOrAdd(e.getStagePoint(), e.getViewPoint());
    
    // Tags the handle as end 0 of the new prop; ends[1] stays null until the next press.
    handle.ref1 = currentProp.getId();
    handle.ref2 = 0;
    
    currentProp.placeEnd(0, handle.makePoint(), drill.view);
    
    startEnd = handle;
    
    // A new prop starts without a carrier and takes the panel's current height.
    propsPanel.setCarrierUsed(false);
    currentProp.propHeight = propsPanel.getPropHeight();
  }
  
  private void deleteCurrentProp()
  {
    if (currentProp == null)
      return;

    // Recorded as deleted, so cancelIfActive drops it from the stored counts.
    deletedProps.add(currentProp);

    drill.removeElement(currentProp);
    removeEndpointsOf(currentProp.getId());
    clearSelection();
  }
  
  /**
   * For each type-4 element, finds or adds a handle at every non-null end and tags it with the
   * prop id and end index.
   */
  private void loadPropsFromCells()
  {
    for (int i = 0, s = drill.constraintCount(); i < s; i++)
    {
      Element element = drill.getElement(i);
      
      if (element.isType(4))
      {
        Connector conn = (Connector)element;
        
        for (int j = 0; j < 2; j++)
        {
          if (conn.ends[j] != null)
          {
            Handle node = drill.findOrAddAt(conn.ends[j]);
            
            node.ref1 = element.getId();
            node.ref2 = j;
          }
        }
      }
    }
  }
  
  private void selectProp(int id)
  {
    clearSelection();
    
    // The id is narrowed to a short for the lookup.
    currentProp = (Connector)drill.findElementById(new Integer(id).shortValue());
 
    // No prop matches this id, so the method turns the carrier option off and leaves nothing
    // selected.
    if (currentProp == null)
    {
      propsPanel.setCarrierUsed(false);
      return;
    }
    
    // A cellId of -1 means no carrier.
    propsPanel.setCarrierUsed(currentProp.cellId != -1);
    propsPanel.setPropHeight(currentProp.propHeight);
    
    highlightCarrier(currentProp.cellId);
    
    // Finds the type-1 handles of this prop: ref2 0 becomes startEnd, any other value becomes
    // endEnd.
    for (int i = 0; i < drill.count(); i++)
    {
      Handle start;
      start = drill.getPoint(i);
      
      if (start.hasType(1))
      {
        if (start.ref1 == id)
        {
          if (start.ref2 == 0)
          {
            startEnd = start;
          }
          else
          {
            endEnd = start;
          }
        }
      }
    }
    
    updateWires(null);
    createTool();
  }
  
  private void clearSelection()
  {
    if (currentProp != null)
    {
      // Stores the panel height into the prop before it is deselected.
      currentProp.propHeight = propsPanel.getPropHeight();
    
      // A prop that never got its second end is removed completely: its handles, its element and
      // its list entry.
      if (currentProp.ends[1] == null)
      {
        removeEndpointsOf(currentProp.getId());
        drill.removeElement(currentProp);
        propsList.removeElement(currentProp);
      }
    }
    
    drill.clearKnots();
    startEnd = null;
    endEnd = null;
    currentProp = null;
    
    setCarrierMarker(null);
    
    clearHandle();
  }
  
  private void clearHandle()
  {
    handle = null;
    // Type 16 is the ScaleHandle type, the same one tested on activeTool.
    drill.removeMatching(16);
  }
  
  
  /**
   * Only endpoint handles (type 1) are moved.
   */
  private void dragEndpoint(Point2F point)
  {
    if (activeTool.hasType(1))
    {
      currentProp.placeEnd(activeTool.ref2, point, drill.view);  
      
      // Dragging the start end also shifts the end and its handle by the start handle's view
      // offset.
      if (activeTool.ref2 == 0)
      {
        Point2F delta = activeTool.getOriginInView();
        
        currentProp.ends[1].x += delta.x;
        currentProp.ends[1].y += delta.y;
        
        endEnd.addPoint(delta);
      }
      
      // The outline, the ScaleHandle and the carrier are refreshed for the new position.
      updateWires(point);
      createTool();
      attachCarrierAt(point);
    }
  }
  
  private void removeEndpointsOf(int elementId)
  {
    // Iterates backwards so removals do not shift handles that are still to be visited.
    for (int i = drill.count() - 1; i >= 0; i--)
    {
      Handle handle = drill.getPoint(i);
      
      if (handle.ref1 == elementId)
      {
        drill.removePoint(handle);
      }
    }
  }
  
  private int findFirstPropId()
  {
    for (int i = 0, s = drill.constraintCount(); i < s; i++)
    {
      Element element = drill.getElement(i);
      
      if (element.isType(4))
      {
        return element.getId();
      }
    }
    
    // -1 when the page has no type-4 element.
    return -1;
  }
  
  private void updateWires(Point2F point)
  {
    if (currentProp == null)
      return;
    
    drill.clearKnots();
    
    // An unfinished prop gets a rubber-band rectangle from its start to the pointer, or no outline
    // when no point is given. A finished prop gets the rectangle spanned by its two ends.
    if (currentProp.ends[1] == null)
    {
      if (point != null)
      {
        drill.addKnot(currentProp.ends[0]);
        drill.addKnot(new Point2F(currentProp.ends[0].x, point.y));
        drill.addKnot(point);
        drill.addKnot(new Point2F(point.x, currentProp.ends[0].y));
        drill.addKnot(currentProp.ends[0]);
      }
    }
    else
    {
      drill.addKnot(currentProp.ends[0]);
      drill.addKnot(new Point2F(currentProp.ends[0].x, currentProp.ends[1].y));
      drill.addKnot(currentProp.ends[1]);
      drill.addKnot(new Point2F(currentProp.ends[1].x, currentProp.ends[0].y));
      drill.addKnot(currentProp.ends[0]);
    }
  }
  
  private void highlightCarrier(short cellId)
  {
    setCarrierMarker(drill.getSegments().findCell(currentProp.cellId));
  }
  
  /**
   * Removes type-8 handles, then inserts a red circle of 8 at the carrier's position, or leaves
   * none when carrier is null.
   */
  private void setCarrierMarker(Cell carrier)
  {
    drill.removeMatching(8);
    
    if (carrier != null)
    {
      carrierMarker = (CircleHandle)drill.insertHandle(new CircleHandle(drill, carrier.position, 8, Color.red));
    }
    else
    {
      carrierMarker = null;
    }
  }
  
  private void attachCarrierAt(Point2F point)
  {
    // Acts only when the carrier option is on; the cell under the point becomes the carrier, or
    // the carrier is cleared when no cell is there.
    if (propsPanel.isCarrierUsed() && currentProp != null)
    {
      assignCarrier(drill.getSegments().findCellAt(point));
    }
  }
  
  private void assignCarrier(Cell cell)
  {
    if (currentProp != null && cell != null)
    {
      currentProp.cellId = cell.getId();
      setCarrierMarker(cell);
    }
    else if (cell == null)
    {
      currentProp.cellId = -1;
      setCarrierMarker(null);
    }
  } 
  
  
  /**
   * Pairs each start handle (ref2 0) with the end handle (ref2 1) of the same prop. It returns the
   * start handle when the point lies inside the box between their centers, edges included. For
   * centers (10,10) and (60,40), the point (30,20) hits and (5,20) misses. The test relies on
   * start being the top-left corner, as onPointerRelease arranges.
   */
  private Handle findEndpointAt(Point point)
  {
    for (int i = 0; i < drill.count(); i++)
    {
      Handle start, end;
      start = drill.getPoint(i);
      
      if (start.ref2 == 0)
      {
        for (int j = 0; j < drill.count(); j++)
        {
          end = drill.getPoint(j);
          
          if (end.ref2 == 1 && end.ref1 == start.ref1)
          {
            Point p1 = start.getCenter(); 
            Point p2 = end.getCenter();
          
            if (point.x >= p1.x && point.x <= p2.x)
              if (point.y >= p1.y && point.y <= p2.y)
                return start;
          }
        }
      }
    }
    
    return null;
  }
  
  private void insertJoint()
  {
    if (carrierMarker == null)
      return;
    
    // The joint is the point on the carrier circle nearest the start end; both ends are then
    // attached to that one point.
    Point2F joint = carrierMarker.nearestOnCircle(startEnd.makePoint());
    
    startEnd.attachTo(joint);
    endEnd.attachTo(joint);
    
    currentProp.placeEnd(0, startEnd, drill.view);
    currentProp.placeEnd(1, endEnd, drill.view);
    
    updateWires(null);
    createTool();
  }
  
  public ScaleHandle createTool()
  {
    // Any old ScaleHandle is removed first. Null is returned when there is no prop, the prop is
    // unfinished, or relocation is hidden.
    clearHandle();
    
    if (currentProp == null)
      return null;
    
    if (currentProp.ends[1] == null)
      return null;
    
    if (!propsPanel.isRelocationShown())
      return null;
    
    // Midpoint of the ends: ends (10,20) and (30,60) give (20,40).
    Point2F center = new Point2F((currentProp.ends[0].x + currentProp.ends[1].x) / 2.0F, (currentProp.ends[0].y + currentProp.ends[1].y) / 2.0F);
    
    handle = new ScaleHandle(drill, center);
    // The handle angle is the negated prop rotation.
    handle.setAngle((double) -currentProp.rotation);
    
    drill.insertHandle(handle);
    
    return handle;
  }
  
  
  @Override
  public void onSelectionAdded(SelectionEvent e)
  {
    if (!isActive())
      return;
    
    Graphics g = e.getGraphics();
    
    if (currentProp != null)
    {
      g.setColor(Color.red);
      currentProp.draw(e.getGraphics(), drill.view);
    }
    
    if (handle != null)
    {
      if (propsPanel.isRelocationShown())
      {
        if (hovered)
        {
          Rectangle bounds = new Rectangle(handle.getBounds());
          // Rectangle.grow adds this amount on every side: a handle size of 5 gives round(8.0) =
          // 8, so the ring is 16 pixels wider and taller.
          int grow = (int)Math.round(drill.getHandleSize() * 1.6);
          bounds.grow(grow, grow);
          
          g.setColor(Color.white);
          g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
          
          g.setColor(Color.LIGHT_GRAY);
          g.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        
        handle.draw(g);
      }
    }
  }
  
  
  @Override
  public void onPointerPressed(StageMouseEvent e)
  {
    super.onPointerPressed(e);
    
    if (e.isConsumed())
      return;
    
    // presses on the rotation/move handle are handled while dragging
    if (activeTool != null && activeTool.hasType(16))
      return;
    
    // A press on an existing prop's box makes that prop's start handle the active tool.
    Handle target = findEndpointAt(e.getPoint());
    boolean found = (target != null);
    
    if (found)
      activeTool = target;
    
    if (!hasActiveEntity() && !found)
    {
      // A finished prop is deselected, so this press starts a new prop.
      if (currentProp != null && currentProp.ends[1] != null)
      {
        clearSelection();
      }
      
      if (currentProp == null)
      {
        createProp(e);
      }
      else if (currentProp.ends[1] == null)
      {
        // Second press: this point becomes end 1 of the unfinished prop.
        Handle handle = drill.findOrAdd(e.getStagePoint(), e.getViewPoint());

        handle.ref1 = currentProp.getId();
        handle.ref2 = 1;
        
        currentProp.placeEnd(1, handle.makePoint(), drill.view);
        endEnd = handle;
      }
    }
    else
    {
      if (currentProp != null)
      {
        // A press on the prop already selected keeps the selection; a different prop is selected
        // instead.
        if (currentProp.getId() == activeTool.ref1)
        {
          return;
        }
        else
        {
          selectProp(activeTool.ref1);
        }
      }
      else
      {
        selectProp(activeTool.ref1);
      }
    }
  }
  
  @Override
  public void onPointerEvent(StageMouseEvent e)
  {
    if (currentProp == null)
      return;
    
    // While the prop is unfinished, the rubber band follows the pointer and no ScaleHandle is
    // shown.
    if (currentProp.ends[1] == null)
    {
      updateWires(e.getStagePoint());
      clearHandle();
    }
    
    boolean wasHovered = hovered;
    
    // A hit on the handle or on its bounds counts as hovering; a repaint happens only when the
    // state changes.
    if (handle != null)
      hovered = handle.hitTest(e.getPoint()) | handle.getBounds().contains(e.getPoint());
    else
      hovered = false;
    
    if (wasHovered != hovered)
      editor.repaintAll();
  }
  
  @Override
  public void onPointerDrag(StageMouseEvent e)
  {
    if (activeTool != null && activeTool.hasType(16))
    {
      ScaleHandle handle = (ScaleHandle)activeTool;
      
      // Rotation: the handle turns toward the pointer and the prop is rotated by the negated
      // previous angle.
      if (handle.isDragging())
      {
        handle.rotateTowards(e.getPoint()); 
        currentProp.rotate((float)-handle.getPreviousAngle());
      }
      
      // Move: the handle follows the pointer, both end handles shift by its view offset, and the
      // carrier is re-checked at the start end.
      if (handle.isSelected())
      {
        handle.attachTo(e.getStagePoint());
        
        new Point2F(e.getStagePoint()).translated((currentProp.ends[0].x + currentProp.ends[1].x) / 2.0F, (currentProp.ends[0].y + currentProp.ends[1].y) / 2.0F);
        Point2F delta = handle.getOriginInView();

        startEnd.addPoint(delta);
        endEnd.addPoint(delta);
        drill.notifyPoints();
        attachCarrierAt(startEnd);
      }
      
      // ScaleHandle drags skip the base class and endpoint dragging.
      return;
    }
    
    super.onPointerDrag(e);
    
    if (hasActiveEntity())
    {
      dragEndpoint(e.getStagePoint());
    }
  }
  
  @Override
  public void onPointerRelease(StageMouseEvent e)
  {
    if (currentProp != null && currentProp.ends[1] != null)
    {
      Point2F sPoint = startEnd.makePoint();
      Point2F ePoint = endEnd.makePoint();
      
      // Normalizes the ends to min and max corners: start (40,10) and end (20,30) become (20,10)
      // and (40,30). ref2 is set again afterwards so each handle keeps its role.
      startEnd.attachTo(new Point2F(Math.min(sPoint.x, ePoint.x), Math.min(sPoint.y, ePoint.y)));
      endEnd.attachTo(new Point2F(Math.max(sPoint.x, ePoint.x), Math.max(sPoint.y,  ePoint.y)));
      
      startEnd.ref2 = 0;
      endEnd.ref2 = 1;
      
      currentProp.placeEnd(0, startEnd, drill.view);
      currentProp.placeEnd(1, endEnd, drill.view);
      
      updateWires(null);
      createTool();
      
      // With a carrier, both ends are then snapped to the joint on its circle.
      if (propsPanel.isCarrierUsed())
      {
        insertJoint();
      }
    }
    
    super.onPointerRelease(e);
  }

  
  @Override
  public void onPositionChanged(ViewStateEvent e)
  {
    super.onPositionChanged(e);
    
    // The tool is enabled only when the event's start is 0, and any current operation is aborted
    // on every position change.
    setEnabled(e.getStart() == 0);
    abort();
  }
  
  @Override
  public void onStateChanged(PropertyEvent e)
  {
    super.onStateChanged(e);
    
    // Every property event is ignored while no prop is selected.
    if (currentProp == null)
      return;
    
    if (e.getName() == "New Image")
    {
      currentProp.setImage(e.getText(), toolManager.getSettings().getImagesPath());
      drill.notifyVoid();
    }
    
    if (e.getName() == "Delete")
    {
      deleteCurrentProp();
      drill.notifyVoid();
    }
    
    if (e.getName() == "Height")
    {
      currentProp.propHeight = e.getRatio();
    }
    
    if (e.getName() == "ShowRelocation")
    {
      createTool();
      drill.notifyVoid();
      drill.notifyPoints();
    }
    
    if (e.getName() == "Carrier Used")
    {
      // Carrier turned off clears it. Turned on, it picks the cell under the start end when the
      // prop has no carrier yet, or re-marks the existing one.
      if (!propsPanel.isCarrierUsed())
      {
        assignCarrier(null);
      }
      else if (currentProp.cellId == -1)
      {
        attachCarrierAt(currentProp.ends[0]);
      }
      else
      {
        highlightCarrier(currentProp.cellId);
      }
    }
  }
  
  @Override
  public boolean activate()
  {
    boolean switched = super.activate();
    
    if (!switched)
      return false;
    
    // Each activation clears the page cache and builds a new panel.
    toolManager.getPageCache().clear();
    
    propsPanel = new PropPanel(view);
    showPanel(propsPanel, "Props Tool Control Panel");
    
    applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

    drill.setLocked(true);
    drill.setConstraintsVisible(true);
    drill.setKnotsVisible(true);

    // Copies the type-4 properties of this position and clears their flag; deactivate sets the
    // flag again.
    drill.copyPropertiesOf(position, 4);
    drill.setPropertyFlag(position, 4, false);
    // Handles for existing props are created before the page loads.
    loadPropsFromCells();
    drill.loadPage(position);
    
    currentProp = null;
    deletedProps = new ShapeList(drill);
    propsList = new ShapeList(drill);
    
    attachListeners(false);
    // Selects the first prop on the page, or none when the page has no prop.
    selectProp(findFirstPropId());
    return true;
  }

  
  @Override
  public void deactivate()
  {
    // Restores the flag cleared in activate.
    drill.setPropertyFlag(position, 4, true);
    hidePanel();
    super.deactivate();
  }
  
  @Override
  public void cancelIfActive()
  {
    if (isActive())
    {
      // Discards any unfinished prop, stores the props, then drops the deleted ones.
      clearSelection();
      
      drill.saveConstraints(-1);
      drill.applyProperties(-1, deletedProps);
    }
    
    super.cancelIfActive();
  }
}
