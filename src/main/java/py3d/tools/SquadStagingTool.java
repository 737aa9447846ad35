/*
 * Places a line of squad positions between two clicked points. The first press adds one end, and
 * the second adds the other, commits and restarts the tool. commitChanges can snap the line to 45°
 * steps, then samples it and spreads positions along it using the count and spacing from the
 * panel's ActorSelector. It writes back whichever of those two values is unlocked. While both ends
 * exist, a light-gray box spanning them is drawn.
 */
package py3d.tools;

import game.field.FloatSeries;
import game.field.Point2F;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.GroupingOptionsPanel;
import py3d.ui2.ActorSelector;

public class SquadStagingTool extends FormationTool
{
  private GroupingOptionsPanel controlPanel;
  
  public SquadStagingTool()
  {
    super();
  }

  public SquadStagingTool(TheaterView view, SplineEditor editor,
    ProgramStarter starter)
  {
    super("SquadStagingTool", view, editor, starter);
  }
  
  public void attach(TheaterView view, SplineEditor editor,
    ProgramStarter starter)
  {
    super.attach(view, editor, starter);
    this.setIconName(starter.getSettings().getImageFile("lineTool.png"));
    this.setCaption("Squad Staging Tool");
    this.setToolTipText("Squad staging tool.");
  }
  
  private void snapAngle()
  {
    Point2F a = drill.getPoint(0);
    Handle b = drill.getPoint(1);
    float distance = a.distanceTo(b);
    double angle = a.angleTo(b);
    double quant = Math.PI / 4;
    angle = new Double(((angle + (quant/2))/quant)).intValue() * quant;
    float x = new Double(a.x + (Math.cos(angle) * distance)).floatValue();
    float y = new Double(a.y + (Math.sin(angle) * distance)).floatValue();
    b.attachTo(new Point2F(x, y));
  }

  private void drawBox(Graphics g, Handle a, Handle b)
  {
    // An axis-aligned rectangle with the two handles' screen centres as opposite corners.
    g.setColor(Color.lightGray);
    Point ap = a.getCenter();
    Point bp = b.getCenter();
    g.drawLine(ap.x, ap.y, ap.x, bp.y);
    g.drawLine(ap.x, ap.y, bp.x, ap.y);
    g.drawLine(bp.x, bp.y, ap.x, bp.y);
    g.drawLine(bp.x, bp.y, bp.x, ap.y);
  }
  
  public void commitChanges()
  {
    FloatSeries series = null;
    int seriesIndex = -1;
    // Only runs with exactly two ends; otherwise nothing is committed, including the call to
    // super.commitChanges.
    if (drill.countMatching(1) == 2)
    {
      ActorSelector g = controlPanel.actorSelector;
      if (controlPanel.hasCount())
        snapAngle();
      drill.sampleSpline();

      // If both values are locked, the given count and spacing are used. If only the count is
      // locked, the spacing is derived for that count. If only the spacing is locked, the number
      // of segments that fit is derived. If neither is locked, the spacing comes from the base
      // label and the count from that.
      if (g.isPositionsLocked() & g.isIntervalLocked())
      {
        series = drill.view.createSeries(g.getSpacing());
        seriesIndex = g.getPositionCount();
      }
      else if (g.isPositionsLocked() & !g.isIntervalLocked())
      {
        seriesIndex = g.getPositionCount();
        series = new FloatSeries(drill.getSpacingFor(seriesIndex));
      }
      else if (!g.isPositionsLocked() & g.isIntervalLocked())
      {
        series = drill.view.createSeries(g.getSpacing());
        seriesIndex = drill.countSegmentsFor(series);
      }
      else
      {
        series = new FloatSeries(drill.getBaseLabel());
        seriesIndex = drill.countSegmentsFor(series);
      }
      drill.distributeSeries(seriesIndex, series);

      // Unlocked values are written back, so the panel shows what distributeSeries produced.
      if (!g.isPositionsLocked())
        g.setPositionCount(drill.getSegmentCount());
      if (!g.isIntervalLocked())
        g.setSpacing(drill.view.toWorld(drill.getSpacing()));

      super.commitChanges();
    }
  }
  
  public void onSelectionRemoved(SelectionEvent event)
  {
    if (drill.countMatching(1) != 2)
      return;
    super.onSelectionRemoved(event);
    if (isActive() && !isReadOnly())
      drawBox(event.getGraphics(), drill.getPoint(0),
        drill.getPoint(1));
  }
  
  public void onPointerPressed(StageMouseEvent event)
  {
    super.onPointerPressed(event);
    if (event.isConsumed())
      return;
    if (!hasActiveEntity() && !hasPendingTool())
    {
      // No end yet: add the first. One end: add the second, commit, then reset for the next line.
      // With both ends, a type-4 active handle is treated as a Connector position pick.
      if (drill.countMatching(1) == 0)
        drill.findOrAdd(event.getStageLocation(), event.getViewPoint());
      else if (drill.countMatching(1) == 1)
      {
        drill.findOrAdd(event.getStageLocation(), event.getViewPoint());
        commitChanges();
        revert();
        createTool();
      }
      else if ((activeTool != null) &&
       (activeTool.getType() == 4))
        onPositionSelected((Connector)activeTool);
    }
  }

  public boolean activate()
  {
    if (!super.activate())
      return false;
    toolManager.getPageCache().loadRange(origin, position, "New Squad(s)");
    controlPanel = new GroupingOptionsPanel(view);
    drill.setLocked(true);
    drill.setDisplay(true, false);
    // Demo mode shows the shape list; otherwise the position count starts at the number of
    // selected nodes.
    if (isDemoMode())
      controlPanel.showShapeList();
    else
    {
      controlPanel.actorSelector.setPositionCount(drill.selectedNodes.size());
      controlPanel.actorSelector.repaint();
      controlPanel.showExpanded();
    }
    showPanel(controlPanel, "Squad Staging Tool Control Panel");
    controlPanel.refreshGroups();
    attachListeners(true);
    return true;
  }

  public void cancelIfActive()
  {
    // In demo mode, the arrow panel's symbols and colour are applied to the labels before the
    // cancel runs.
    if (isActive() && isDemoMode())
      drill.setLabels(controlPanel.arrowPanel.getSymbols(),
        controlPanel.arrowPanel.getColor());
    super.cancelIfActive();
  }
}
