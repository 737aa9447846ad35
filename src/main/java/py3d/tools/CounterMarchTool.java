package py3d.tools;

import java.awt.Point;
import java.util.Vector;

import app.drill.toolbar.PreviewBridgeOption;
import app.layout.Cell;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.Point2F;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.StridePanel2;
import py3d.ui2.PropertyEvent;

/**
 * Editor tool for authoring counter march moves during previews.
 * <p>
 * Each segment is walked through a series of flank turns and steps built from the stride panel
 * settings.
 */
public class CounterMarchTool extends PreviewBridgeOption {

  public CounterMarchTool() {}

  public CounterMarchTool(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
    super("CounterMarchTool", view, splineEditor, starter);
  }

  private StridePanel2 stridePanel;

  @Override
  public void attach(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
    super.attach(view, splineEditor, starter);
    setIconName(starter.getSettings().getImageFile("counterMarchTool.png"));
    setToolTipText("Counter March tool.");
    setEnabled(false);
  }

  private Point2F basePoint = null;      // Target control coordinates for snapping.
  private Handle activeHandle = null;    // Live handle receiving user input.
  private int activeIndex = -1;              // Segment index of the handle receiving input.
  private int stride = 8;                        // Number of steps per 5 distance units.
  /**
   * With stride 8 a step is 5 / 8 = 0.625 units, and half stride is 0.3125.
   */
  private float stepSize = 5f / stride;          // Distance walked per step.
  private Point direction = new Point();         // Unit vector direction of motion.

  /** Per-segment runner state for iterating through generated walk events. */
  private class Walker {

    Point direction;
    int segmentIndex = -1;  // Active phrase index, -1 means not started.
    int speed = 1;          // Zero means the walker stays in place.
    int remaining = Short.MAX_VALUE;
    boolean flagged = false;

    public Walker(Point startDir, int startSpeed) {
      direction = new Point(startDir);
      speed = startSpeed;
    }

  }

  private final Vector walkers = new Vector(); // Segment walker building events.
  private final Vector segments = new Vector(); // Segment data describing events.

  private boolean halfStride = false;           // Half stride setting kept between uses.
  private boolean leftFlank = true;             // Left flank setting kept between uses.

  private class Segment {

    int kind = 0;          // Turn type of the segment.
    int length = 0;        // Number of counts of the segment.
    boolean flagged = false;  // When true, steps cover half the distance.

    public Segment(int kind, int length) {
      this.kind = kind;
      this.length = length;
    }

    public Segment(int kind, int length, boolean flagged) {
      this.kind = kind;
      this.length = length;
      this.flagged = flagged;
    }

  }

  /**
   * Directions go clockwise on screen, where DOWN is (0, 1): RIGHT, DOWN, LEFT, UP.
   */
  private final short RIGHT = 0;
  private final short DOWN = 1;
  private final short LEFT = 2;
  private final short UP = 3;

  private final short TURN_NONE = 0;
  private final short TURN_ONE = 1;
  private final short TURN_TWO = 2;
  private final short TURN_THREE = 3;
  private final short TURN_FOUR = 4;

  /** Maximum number of steps for a turn. */
  private final short NO_LIMIT = Short.MAX_VALUE;

  /**
   * Retrieve the generator for the specified segment.
   * @param index The segment to find.
   * @return The associated walker.
   */
  private Walker walkerAt(int index) {
    return (Walker) walkers.elementAt(index);
  }

  /**
   * Retrieve the segment data at the specified index.
   * @param index The segment to find.
   * @return The associated segment.
   */
  private Segment segmentAt(int index) {
    return (Segment) segments.elementAt(index);
  }

  /**
   * Retrieve the segment motion kind for the specified segment.
   * @param index The segment to find.
   * @return The associated value.
   */
  private int kindAt(int index) {
    return segmentAt(index).kind;
  }

  private boolean isFlaggedAt(int index) {
    return segmentAt(index).flagged;
  }

  /**
   * Retrieve the counts assigned to the specified segment.
   * @param index The segment to find.
   * @return The associated value.
   */
  private int lengthAt(int index) {
    return segmentAt(index).length;
  }

  /** Decrement the number of counts left for the active step. */
  private void decrementRemaining(int index) {
    walkerAt(index).remaining -= 1;
  }

  /** Returns true if the number of counts left for the active step is zero or less. */
  private boolean isExhausted(int index) {
    if (walkerAt(index).remaining <= 0) {
      return true;
    }
    return false;
  }

  /** Returns the direction before the given one, wrapping to UP. */
  private int previousDirection(int direction) {
    direction--;
    if (direction < RIGHT) {
      return UP;
    }
    return direction;
  }

  /**
   * Returns the next direction when applying the specified turn.
   * @param aDirection The current direction vector.
   * @param addingTurn The turn type to apply.
   * @return The resulting direction index.
   */
  private int nextDirection(Point aDirection, int addingTurn) {
    // TURN_TWO steps counterclockwise, TURN_THREE clockwise, TURN_FOUR reverses, and other kinds
    // keep the heading. Facing RIGHT, these give UP, DOWN and LEFT.
    int adjusted = directionIndex(aDirection);
    if (addingTurn == TURN_TWO) {
      adjusted = previousDirection(adjusted);
    } else if (addingTurn == TURN_THREE) {
      adjusted += 1;
      if (adjusted > UP) {
        adjusted = RIGHT;
      }
    } else if (addingTurn == TURN_FOUR) {
      adjusted = previousDirection(previousDirection(adjusted));
    }

    return adjusted;
  }

  /** Return the drill direction as a drill heading value. */
  private int directionIndex(Point pntDir) {
    // The x component takes precedence, so (1, 1) maps to RIGHT and (0, 0) maps to UP.
    if (pntDir.x > 0) {
      return RIGHT;
    } else if (pntDir.x < 0) {
      return LEFT;
    } else if (pntDir.y > 0) {
      return DOWN;
    } else {
      return UP;
    }
  }

  /** Returns the vector for the given direction. */
  private Point directionVector(int direction) {
    if (direction == RIGHT) {
      return new Point(1, 0);
    } else if (direction == LEFT) {
      return new Point(-1, 0);
    } else if (direction == DOWN) {
      return new Point(0, 1);
    } else {
      return new Point(0, -1);
    }
  }

  /**
   * Clears the links of every handle and starts a new walker per segment in the current
   * direction.
   */
  private void resetWalkers() {

    walkers.clear();
    int count = drill.getSegmentSize();
    for (int loop = 0; loop < count; loop++) {
      Handle delta = drill.getPoint(loop);
      delta.ref1 = 0;
      delta.ref2 = 0;
      // Walking generators state for building each segment.
      walkers.addElement(new Walker(direction, 1));
    }
  }

  /** Returns true if the walker has not started its first segment. */
  private boolean isUnassigned(int index) {
    if (walkerAt(index).segmentIndex == -1) {
      return true;
    }
    return false;
  }

  /**
   * Advance to the next walking command.
   * @param index The drill index for the walker that will receive the command.
   */
  private void advanceWalker(int index) {

    Walker active = walkerAt(index);

    // The next segment index must be within segments, because elementAt throws past the end.
    active.segmentIndex++;
    // The segment kind serves both as the turn to apply and as the speed, so kind 0 (pause) keeps
    // the heading and holds the walker in place.
    active.speed = kindAt(active.segmentIndex);
    active.direction = directionVector(nextDirection(active.direction, active.speed));
    active.remaining = lengthAt(active.segmentIndex);
    active.flagged = isFlaggedAt(active.segmentIndex);
  }

  /**
   * Check if the walker generator has reached the active handle along its heading.
   * @param index The walker to check.
   * @param projected Projected position.
   */
  private boolean hasReachedTarget(int index, Point2F projected) {

    int heading = directionIndex(walkerAt(index).direction);
    if (heading == RIGHT) {
      if (projected.x >= activeHandle.x) {
        return true;
      }
    }
    if (heading == LEFT) {
      if (projected.x <= activeHandle.x) {
        return true;
      }
    }
    if (heading == DOWN) {
      if (projected.y >= activeHandle.y) {
        return true;
      }
    }
    if (heading == UP) {
      if (projected.y <= activeHandle.y) {
        return true;
      }
    }
    return false;
  }

  /** Step a walker and return the new location. */
  private Point2F walkerPosition(int index) {

    Walker walker = walkerAt(index);
    if (walker.flagged) {
      return halfWalkerPosition(index);
    }

    Cell start = drill.getSegment(index);

    // Speed 0 returns a copy of the current point.
    if (walker.speed == 0) {
      return new Point2F(start.position);
    }

    Point travel = walker.direction;
    // One step from the segment's current point along its direction: stride 8 and direction (0,
    // -1) take (10, 20) to (10, 19.375).
    Point2F delta = new Point2F(stepSize * travel.x, stepSize * travel.y);

    return new Point2F(start.position.x + delta.x, start.position.y + delta.y);
  }

  /** Step a walker by half a step and return the new location. */
  private Point2F halfWalkerPosition(int index) {

    Walker walker = walkerAt(index);
    Cell start = drill.getSegment(index);

    if (walker.speed == 0) {
      return new Point2F(start.position);
    }

    Point travel = walker.direction;
    Point2F delta = new Point2F(stepSize * travel.x, stepSize * travel.y);
    delta.x /= 2;
    delta.y /= 2;

    return new Point2F(start.position.x + delta.x, start.position.y + delta.y);
  }

  /** Build all connectors needed for proper use. */
  private void buildConnectors() {

    // Drops connectors from an earlier build, then adds one hidden, inactive, disabled connector
    // per segment that has a matching hovered node, linking the selected node to it.
    drill.removeMatching(4);

    for (int loop = 0; loop < drill.getSegmentSize(); loop++) {
      Cell start = drill.selectedNodes.getCell(loop);
      Cell end = drill.hoveredNodes.findMatch(start);
      if (end == null) {
        continue;
      }
      int index = drill.hoveredNodes.indexOf(end);
      Connector connector = new Connector(drill, drill.hoveredNodes, index, loop);
      connector.setActive(false);
      connector.setEnabled(false);
      connector.setVisible(false);
      drill.insertHandle(connector);
    }

    drill.updateConnectors();
  }

  /**
   * Moves the active handle.
   * @param delta Drill units to move the active handle by.
   */
  private void moveActive(Point2F delta) {

    if (activeHandle == null) {
      return;
    }

    // Does nothing when there is no active handle.
    activeHandle.attachChild(delta);

    updateSegments();
  }

  /** Update all segment display positions needed for proper use of this tool. */
  private void updateSegments() {

    int last = drill.getSegmentSize();
    for (int loop = 0; loop < last; loop++) {
      Cell next = drill.hoveredNodes.getCell(loop);
      if (loop != activeIndex) {
        drill.getPoint(loop).attachTo(next.position);
        drill.getSegment(loop).setPosition(next.position, next.getScreenPoint(drill.view));
      } else {
        drill.getSegment(loop)
            .setPosition(activeHandle, activeHandle.getCenter());
      }
    }

    // Keep only the larger axis of the offset.
    Point2F delta = activeHandle.minus(drill.hoveredNodes.getCell(activeIndex).position);
    // Keeps only the larger offset axis, and a tie keeps x. An offset of (3, -7) becomes (0, -7),
    // giving direction (0, -1) and a horizontal guide 100 units long.
    if (Math.abs(delta.x) < Math.abs(delta.y)) {
      delta.x = 0;
    } else {
      delta.y = 0;
    }

    // Draw a guide line through the active handle across the move direction.
    drill.clearKnots();
    // A zero offset takes this branch and sets the direction to (-1, 0).
    if (delta.y == 0) {
      if (delta.x > 0) {
        direction.x = 1;
      } else {
        direction.x = -1;
      }
      direction.y = 0;
      drill.addKnot(new Point2F(activeHandle.x, activeHandle.y - 50));
      drill.addKnot(new Point2F(activeHandle.x, activeHandle.y + 50));
    } else {
      if (delta.y > 0) {
        direction.y = 1;
      } else {
        direction.y = -1;
      }
      direction.x = 0;
      drill.addKnot(new Point2F(activeHandle.x - 50, activeHandle.y));
      drill.addKnot(new Point2F(activeHandle.x + 50, activeHandle.y));
    }

    drill.updateConnectors();
    drill.notifyLength();
  }

  /** Snap axis control to the horizontal or vertical. */
  private void snapToAxis() {

    if (activeIndex == -1) {
      return;
    }

    Cell next = drill.hoveredNodes.getCell(activeIndex);

    // Rounds the angle to a multiple of 90 degrees and places the handle at the same distance from
    // basePoint along that axis; 0.6 rad gives (0.6 + 0.785) / 1.571 = 0.88, which truncates to 0
    // and snaps to angle 0.
    double gradient = next.position.angleTo(activeHandle);
    double radius = next.position.distanceTo(activeHandle);
    double rightAngle = Math.PI / 2;
    double direction = (Integer.valueOf((int) ((gradient + (rightAngle / 2)) / rightAngle)))
        .intValue()
        * rightAngle;

    double aX = (Math.cos(direction) * radius);
    double aY = (Math.sin(direction) * radius);

    Point2F polar = new Point2F(aX, aY);
    activeHandle.attachTo(polar.plus(basePoint));

    updateSegments();
  }

  /** Ensures the data component matches the drill component. */
  private void revertState() {
    drill.rebuildNodes();
    drill.selectNodes();
    buildConnectors();
  }


  /** Rebuild segment data to match the current stride panel settings. */
  private void rebuildSegments() {

    segments.clear();

    String flankSetting = stridePanel.getSetting("flank");
    int stepSetting = stridePanel.getStep();
    int pauseSetting = stridePanel.getPause();
    boolean isHalfStride = stridePanel.isHalfStride();

    // A step setting of 0 gives one reversing segment (kind 4) with no count limit; otherwise the
    // first segment is a flank of stepSetting counts.
    if (stepSetting == 0) {
      segments.addElement(new Segment(4, Integer.MAX_VALUE, isHalfStride));
    } else {
      // Initial flank step.
      if (flankSetting == "L") {
        segments.addElement(new Segment(2, stepSetting, isHalfStride));
      } else if (flankSetting == "R") {
        segments.addElement(new Segment(3, stepSetting, isHalfStride));
      }
    }

    // An unlimited step setting adds no pause or flank back.
    if (stepSetting == Integer.MAX_VALUE) {
      return;
    }

    if (pauseSetting > 0) {
      // Pause Command
      segments.addElement(new Segment(0, pauseSetting));
    }

    // Flank back to direction.
    if (flankSetting == "L") {
      // The flank back repeats the initial turn kind, so walkers end up facing opposite their
      // start. Facing RIGHT with L, they march UP for the step count, pause, then march LEFT with
      // no limit.
      segments.addElement(new Segment(2, NO_LIMIT));
    } else if (flankSetting == "R") {
      segments.addElement(new Segment(3, NO_LIMIT));
    }

  }

  /** Configures the drill for use with this tool. */
  private void configureDrill() {

    drill.selectedNodes.setVisible(false);
    drill.setNodesHighlighted(false);
    drill.setLocked(true);

    drill.applyFlags(Integer.MAX_VALUE);
    drill.setDisplay(true, false);
    drill.setLabelsVisible(true);
  }

  @Override
  public void setBridgesVisible(boolean flag) {

    // With undo available, only the current node is hidden. At the start index with the flag set,
    // the current node is swapped with the last node and no walking happens.
    if (drill.canUndo()) {
      drill.savePage(position);
      return;
    } else if ((position == origin) && (flag)) {
      drill.savePage(position, super.direction);
      return;
    }

    resetWalkers();

    int session = computeStep(-1);
    drill.loadCells(origin, drill.hoveredNodes);
    // Each pass walks every segment one count for one node index. A walker stays on its start
    // heading until its half-step projection reaches the active handle, then enters its first
    // segment.
    while (session != -1) {
      for (int loop = 0; loop < drill.getSegmentSize(); loop++) {
        Point2F newPoint = null;
        if (isUnassigned(loop)) {
          if (hasReachedTarget(loop, halfWalkerPosition(loop))) {
            advanceWalker(loop);
            newPoint = walkerPosition(loop);
            decrementRemaining(loop);
          } else {
            newPoint = walkerPosition(loop);
          }
        } else {
          if (isExhausted(loop)) {
            advanceWalker(loop);
            newPoint = walkerPosition(loop);
            decrementRemaining(loop);
          } else {
            newPoint = walkerPosition(loop);
            decrementRemaining(loop);
          }
        }
        
        drill.getSegment(loop).setPosition(
              newPoint,
              drill.view);        
      }
      if ((session == position) && (flag)) {
        drill.savePage(session, super.direction);
      } else {
        drill.savePage(session);
      }
      session = computeStep(session);
    }
    super.setBridgesVisible(flag);
  }

  @Override
  public void onRevert() {

    drill.restoreTempNodes();
    // Tracking is on only while the current node is selected and the start node is hovered.
    drill.selectedNodes.setSilent(true);
    drill.hoveredNodes.setSilent(true);
    drill.selectedNodes.setGroupId(position);
    drill.hoveredNodes.setGroupId(origin);
    drill.selectedNodes.notifyChanged();
    drill.selectedNodes.setSilent(false);
    drill.hoveredNodes.setSilent(false);


    drill.storeHidden();

    revertState();

    // updateSegments dereferences activeHandle unconditionally, so segment 0 becomes the default
    // active handle.
    activeIndex = 0;
    activeHandle = drill.getPoint(0);

    updateSegments();

    configureDrill();
  }

  @Override
  public void nudgeSelection(String input) {

    view.setStatus("EditToolArrowKeys");

    super.nudgeSelection(input);

    if (input == "LEFT") {
      moveActive(new Point2F(-drill.view.toUnits(1.0f), 0));
    }
    if (input == "RIGHT") {
      moveActive(new Point2F(drill.view.toUnits(1.0f), 0));
    }
    if (input == "UP") {
      moveActive(new Point2F(0, -drill.view.toUnits(1.0f)));
    }
    if (input == "DOWN") {
      moveActive(new Point2F(0, drill.view.toUnits(1.0f)));
    }
  }

  @Override
  public void onStateChanged(PropertyEvent state) {
    super.onStateChanged(state);

    if (state.getName() == "Revert") {
      revertState();
    }

    // Stride state changed, update generators.
    if (state.getName() == "Stride") {
      stride = stridePanel.getStride();
      // Stride 6 gives a step of about 0.833.
      stepSize = 5f / stride;
    }

    // Segments are rebuilt after every property change, not only stride changes.
    rebuildSegments();
  }

  @Override
  public void onPointerDrag(StageMouseEvent e) {
    super.onPointerDrag(e);

    if (activeTool == null) {
      return;
    }

    // Dragging a type 16 handle resyncs every segment endpoint to its handle.
    if (activeTool.hasType(16)) {
      for (int loop = 0; loop < drill.getSegmentSize(); loop++) {
        drill.getSegment(loop).setPosition(drill.getPoint(loop), drill.view);
      }
      drill.updateConnectors();
      drill.notifyChanged();
      return;
    }

    if (!hasActiveEntity()) {
      return;
    }

    if (activeTool.hasType(1)) {
      snapToAxis();
    }
  }

  @Override
  public void onPointerPressed(StageMouseEvent e) {
    super.onPointerPressed(e);
    if (e.isConsumed()) {
      return;
    }

    if (activeTool != null) {
      activeIndex = drill.indexOf(activeTool);
      activeHandle = activeTool;
      Cell next = drill.hoveredNodes.getCell(activeIndex);
      basePoint = next.position;
    }
  }

  @Override
  public void onPositionChanged(ViewStateEvent state) {
    super.onPositionChanged(state);
    // The tool is disabled at the start index; & evaluates both operands.
    setEnabled(isWasSelected() & (position != origin));
  }

  @Override
  public void onSelectionChanged(SelectionEvent e) {
    super.onSelectionChanged(e);
    setEnabled(isWasSelected() & (position != origin));
  }

  @Override
  public void onInputChanged(ViewStateEvent state) {

    super.onInputChanged(state);

    if (isReadOnly()) {
      drill.setNodesHighlighted(true);
      if (isPreviewBridgesEnabled()) {
        drill.applyFlags(4);
      } else {
        drill.setLocked(false);
      }

      drill.setDisplay(false, false);
      setBridgesVisible(false);
    } else {
      configureDrill();
    }
  }

  /** Save state when closing this mode. */
  public void cancelIfActive() {

    super.cancelIfActive();

    // Remember the half stride and flank settings for the next use.
    halfStride = stridePanel.isHalfStride();
    leftFlank = stridePanel.isLeftFlank();
  }

  @Override
  public boolean activate() {
    if (!super.activate()) {
      return false;
    }

    // The undo record is taken before the tool changes anything.
    toolManager.getPageCache().loadRange(origin, position, "Undo Counter March");

    // A new panel is built on each activation and seeded with the remembered settings before
    // rebuildSegments reads them.
    stridePanel = new StridePanel2(view);
    stridePanel.setSetting("stride", Integer.toString(stride));
    stridePanel.setHalfStride(halfStride);
    stridePanel.setFlankLeft(leftFlank);

    rebuildSegments();

    onRevert();

    attachListeners(true);

    // Show the control panel for this mode.
    showPanel(stridePanel, "Counter March Control Panel");

    stridePanel.focusStride();

    return true;
  }
}
