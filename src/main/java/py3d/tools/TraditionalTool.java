/*
 * Previews and records a stepped march of drill nodes. Dragging the selected node, or nudging it
 * with the arrow keys, sets a dominant direction that refreshSlope derives and drawSlopeBounds
 * outlines. parseRoute turns the panel's route text into RouteSegment entries. setBridgesVisible
 * gives every segment a WalkerState, assigns start delays and distance caps through selectNode and
 * assignSpacing, then ticks from computeStep(-1) until -1, moving each node and saving a page per
 * tick. The methods share selectedNode, selectedIndex, direction, slope, stepLength and the
 * walkers and routeSegments vectors, and activate must create controlPanel before startRun reads
 * its settings.
 */
package py3d.tools;

import java.awt.Point;
import java.util.Vector;

import game.field.Point2F;
import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.RoutePanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;

/**
 * Traditional tool moves the nodes step by step along a route entered in its control panel.
 */
public class TraditionalTool extends PreviewBridgeOption
{
    /**
     * Slope codes compared against the panel's "slope" setting: ±2 halves the horizontal extent
     * and ±3 halves the vertical extent of the bounds drawn in drawSlopeBounds.
     */
    private final int ZERO = 0;
    private final int SLOPE_DOUBLE_X = 2;
    private final int SLOPE_DOUBLE_NEG_X = -2;
    private final int SLOPE_DOUBLE_Y = 3;
    private final int SLOPE_DOUBLE_NEG_Y = -3;

    /**
     * Direction ordinals whose order drives the modular arithmetic in turnDirection and
     * previousDirection; directionOf and directionVector convert between these and unit vectors.
     */
    private final short RIGHT = 0;
    private final short UP = 1;
    private final short LEFT = 2;
    private final short DOWN = 3;
    /**
     * Segment type codes produced by typeOf from a token's two-letter prefix; ST and SD set
     * spacing only when they lead the route.
     */
    private final short TYPE_MT = 0;
    private final short TYPE_FM = 1;
    private final short TYPE_LF = 2;
    private final short TYPE_RF = 3;
    private final short TYPE_TR = 4;
    private final short TYPE_ST = 5;
    private final short TYPE_SD = 6;
    /**
     * Equal to Short.MAX_VALUE; a walker given this remaining count needs that many ticks before
     * isWalkerExhausted turns true.
     */
    private final short UNLIMITED = 32767;

    /** A reference to the panel for making user selections. */
    private RoutePanel controlPanel;

    /** A temporary center point from the starting handle point. */
    private Point2F referencePoint = null;

    /** A temporary copy of a spline handle reference. */
    private Handle selectedNode = null;
    
    /** The index of the selected node in the editor. */
    private int selectedIndex = -1;

    /** The stride setting that determines the step length. */
    private int stride = 8;

    /** The value that represents a fixed-length of movement for each avatar step. */
    private float stepLength = 5F / stride;
    
    /** The number of steps separating each supporting character, if any. */
    private int stepSpacing = 2;
    
    /** The number of steps by which each further supporting character is cut short, if any. */
    private int sideSpacing = ZERO;

    /** The slope setting taken from the control panel. */
    private int slope = ZERO;

    /** The dominant direction of the selected node's movement. */
    private Point direction = new Point();
    
    /** A collection of avatar-related values needed to simulate a character's individual movement. */
    private Vector walkers = new Vector();

    /** The segments parsed from the route. */
    private Vector routeSegments = new Vector();

    /**
     * Constructs a default instance of the traditional tool.
     */
    public TraditionalTool()
    {
        super();
    }

    /**
     * Constructs a traditional tool instance according to the specified parameters, if any.
     *
     * @param theaterView a reference to the view in which any subsequent action occurs
     * @param splineEditor a reference to the object responsible for creating the path-bridges
     * @param programStarter a reference to the active application instance
     */
    public TraditionalTool(TheaterView theaterView, SplineEditor splineEditor, ProgramStarter programStarter)
    {
        super("TraditionalTool", theaterView, splineEditor, programStarter);
    }

    /**
     * Establishes a reference with the responsible objects and sets properties and methods for notification.
     *
     * @param theaterView the view in which any subsequent action occurs
     * @param splineEditor the object responsible for creating the path-bridges
     * @param programStarter the active application instance
     */
    public void attach(TheaterView theaterView, SplineEditor splineEditor, ProgramStarter programStarter)
    {
        // The superclass is attached first, so programStarter's settings can supply the icon
        // afterwards.
        super.attach(theaterView, splineEditor, programStarter);

        setIconName(programStarter.getSettings().getImageFile("traditionalTool.png"));
        setToolTipText("Traditional tool.");

        // Stays disabled until onPositionChanged or onSelectionChanged find a selection at a
        // position other than origin.
        setEnabled(false);
    }

    /**
     * Walkers are stored by segment index, one per drill segment, as resetWalkers builds them.
     */
    private WalkerState walkerAt(int i) { return (WalkerState)walkers.elementAt(i); }
    
    private RouteSegment segmentAt(int i) { return (RouteSegment)routeSegments.elementAt(i); }
    
    private int getSegmentType(int i) { return segmentAt(i).type; }
    
    /**
     * Indexes past the end of the route report false, so a walker advanced beyond the last segment
     * becomes unflagged.
     */
    private boolean isSegmentFlagged(int i) { return i >= routeSegments.size() ? false : segmentAt(i).flagged; }
    
    private int getSegmentLength(int i) { return segmentAt(i).value; }

    private void decrementWalkerRemaining(int i) { WalkerState walker = walkerAt(i); walker.remaining--; }
    
    private boolean isWalkerExhausted(int i) { return walkerAt(i).remaining <= 0; }
    
    /**
     * Steps one ordinal back with wraparound, e.g. RIGHT (0) becomes 3 (DOWN).
     */
    private int previousDirection(int i) { i--; if (i < 0) { i = 3; } return i; }
    
    /**
     * LF steps back one ordinal, RF steps forward one with 3 wrapping to 0, and TR steps back two;
     * every other type keeps the direction. From UP (1): LF gives 0, RF gives 2, TR gives 3.
     */
    private int turnDirection(Point dir, int type)
    {
        // Get the ordinal for the current direction and then get next based on case.
        int v = directionOf(dir);
        if (type == TYPE_LF) { v = previousDirection(v); }
        else if (type == TYPE_RF) { if (++v > 3) { v = 0; } }
        else if (type == TYPE_TR) { v = previousDirection(previousDirection(v)); }
        return v;
    }

    /**
     * A nonzero x always wins over y, and a zero vector maps to DOWN.
     */
    private int directionOf(Point dir)
    {
        int v;
        if (dir.x > 0) { v = RIGHT; } else
        if (dir.x < 0) { v = LEFT; } else
        if (dir.y > 0) { v = UP; }
        else { v = DOWN; }
        return v;
    }

    /**
     * Any ordinal other than RIGHT, LEFT or UP yields (0, -1).
     */
    private Point directionVector(int i)
    {
        Point v;
        if (i == RIGHT) { v = new Point(1, 0); }
        else if (i == LEFT) { v = new Point(-1, 0); }
        else if (i == UP) { v = new Point(0, 1); }
        else { v = new Point(0, -1); }
        return v;
    }
    
    /**
     * Converts a handle into its rank among the segments that share its segment type.
     */
    private int getNodeOrdinal(Handle handle)
    {
        return getTypeOrdinal(drill.indexOf(handle));
    }

    /** Counts the segments of the same type up to and including the given index. */
    private int getTypeOrdinal(int index)
    {
        short t = drill.getSegment(index).getType();
        // Starting at -1 makes the first match count as 0. For types [A, B, A] and index 2 the
        // result is 1.
        int v = -1;
        int k = drill.getSegmentSize();
        for (int i = 0; i < k; i++)
        {
            if (drill.getSegment(i).getType() == t) { v++; }
            if (i == index) { break; }
        }
        return v;
    }

    /**
     * Gives each same-type segment a start delay in ref1 and a tick cap in ref2 that grow with its
     * distance from index i. Example: with stepSpacing 2, sideSpacing 1 and getDistance() 10,
     * same-type nodes 0, 1 and 2 steps away get ref1 0, 2, 4 and ref2 10, 9, 8. Segments of
     * another type get no delay and no cap.
     */
    private void assignSpacing(int i)
    {
        // Nothing is assigned when the starting index has no point.
        if (drill.getPoint(i) == null) { return; }
        short t = drill.getSegment(i).getType();
        int k;
        int v1, v2, l = getDistance();
        int z = drill.getSegmentSize();
        // Spacing grows with the distance from the given node, first forward and then backward.
        int d = 0;
        // Forward pass; index i itself is visited here with d = 0 and again by the backward pass,
        // also with d = 0.
        for (k = i; k < z; k++)
        {
            Cell c = drill.getSegment(k);
            if (c != null)
            {
                if (c.getType() == t)
                {
                    v1 = (d * stepSpacing);
                    // A side spacing of zero leaves ref2 at Integer.MAX_VALUE, which the tick loop
                    // reads as "no cap".
                    if (sideSpacing == 0) { v2 = Integer.MAX_VALUE; } else { v2 = l - (d * sideSpacing); }

                    drill.getPoint(k).ref1 = v1;
                    drill.getPoint(k).ref2 = v2;
                    d++;
                }
                else
                {
                    drill.getPoint(k).ref1 = 0;
                    drill.getPoint(k).ref2 = Integer.MAX_VALUE;
                }
            }
        }
        d = 0;
        // The backward pass restarts d at 0, so spacing grows symmetrically on both sides of i.
        for (k = i; k >= 0; k--)
        {
            Cell c = drill.getSegment(k);
            if (c != null)
            {
                if (c.getType() == t)
                {
                    v1 = (d * stepSpacing);
                    if (sideSpacing == 0) { v2 = Integer.MAX_VALUE; } else { v2 = l - (d * sideSpacing); }

                    drill.getPoint(k).ref1 = v1;
                    drill.getPoint(k).ref2 = v2;
                    d++;
                }
                else
                {
                    drill.getPoint(k).ref1 = 0;
                    drill.getPoint(k).ref2 = Integer.MAX_VALUE;
                }
            }
        }
    }

    private void selectNode(Handle handle)
    {
        // Stores the handle and its editor index for later use by refreshSlope and canWalkerMove.
        selectedNode = handle;
        selectedIndex = drill.indexOf(selectedNode);
        int v = getNodeOrdinal(handle);
        int i = 1; int t = 0;
        // The first call passes the ordinal v itself, since t starts at 0. Later calls add the
        // offsets from findNthBoundary, beginning with n = 2, until it returns -1.
        do { assignSpacing(t+v); t = drill.selectedNodes.findNthBoundary(++i); } while (t != -1);
    }

    private void resetWalkers()
    {
        // Every handle's ref1 and ref2 are cleared before new spacing is assigned. Each walker
        // copies the current direction and starts with type 1, segmentIndex -1 and remaining
        // UNLIMITED.
        walkers.clear();
        int i, k = drill.getSegmentSize();
        for (i = 0; i < k; i++)
        {
            Handle handle = drill.getPoint(i);
            handle.ref1 = 0;
            handle.ref2 = 0;
            WalkerState walker = new WalkerState(direction, 1);
            walkers.addElement(walker);
        }
        selectNode(selectedNode);
    }
    
    private boolean isWalkerDone(int i)
    {
        // True only while segmentIndex is -1, that is, before the first advanceWalker call;
        // advancing only ever increments the index.
        WalkerState walker = walkerAt(i);
        boolean done = false;
        if (walker.segmentIndex == -1) { done = true; }
        return done;
    }
    
    /**
     * Moves the walker to its next route segment, turning its direction by that segment's type and
     * loading the segment length as remaining. For route "FM4" the first call sets index 0, keeps
     * the direction and sets remaining to 4.
     */
    private void advanceWalker(int i)
    {
        WalkerState walker = walkerAt(i);
        walker.segmentIndex++;
        if (walker.segmentIndex < routeSegments.size()) {
            walker.type = getSegmentType(walker.segmentIndex);
            walker.direction = directionVector(turnDirection(walker.direction, walker.type));
            walker.remaining = getSegmentLength(walker.segmentIndex);
        } else {
            // Past the last segment the walker takes type 0 (TYPE_MT) and a zero direction, so
            // getWalkerTarget returns its cell position unchanged.
            walker.type = 0;
            walker.direction = new Point(ZERO, ZERO);
            walker.remaining = UNLIMITED;
        }
        walker.flagged = isSegmentFlagged(walker.segmentIndex);
    }
    
    /**
     * Decides whether a walker that has not started may begin the route.
     */
    private boolean canWalkerMove(int i)
    {
        boolean move = false;
        // With no slope, the walker's half-step position must reach or pass the selected node on
        // the axis it faces; for RIGHT that means position.x >= selectedNode.x.
        if (slope == ZERO)
        {
            Point2F position = getWalkerPosition(i);
            int v = directionOf(walkerAt(i).direction);
            if (v == RIGHT && position.x >= selectedNode.x) { move = true; }
            else if (v == LEFT && position.x <= selectedNode.x) { move = true; }
            else if (v == UP && position.y >= selectedNode.y) { move = true; }
            else if (v == DOWN && position.y <= selectedNode.y) { move = true; }
        }
        else
        {
            // With a slope, the half-step position is converted to screen coordinates and must
            // fall inside drill's polygon.
            Point2F position = getWalkerPosition(i);
            Point coordinate = drill.view.toScreen(position);
            move = drill.getPolygon().contains(coordinate);
        }
        return move;
    }
    
    /**
     * Gives the point a node occupies after this tick: a flagged segment holds the half-step
     * point, TYPE_MT keeps the cell position, and any other type advances one full stepLength.
     * Example: stepLength 0.625, direction (1, 0) and a cell at (10, 4) give (10.625, 4).
     */
    private Point2F getWalkerTarget(int i)
    {
        WalkerState walker = walkerAt(i);
        Point2F point;
        if (!walker.flagged)
        {
            // The cell's position is read on every call, so repeated ticks build on wherever the
            // segment was last placed.
            Cell c = drill.getSegment(i);
            if (walker.type == TYPE_MT) { point = new Point2F(c.position); }
            else
            {
                Point p = walker.direction;
                point = new Point2F(stepLength * p.x, stepLength * p.y);
                point = new Point2F(c.position.x + point.x, c.position.y + point.y);
            }
        } else { point = getWalkerPosition(i); }
        return point;
    }
    
    /**
     * Same offset as getWalkerTarget but halved; the example cell gives (10.3125, 4).
     */
    private Point2F getWalkerPosition(int i)
    {
        WalkerState walker = walkerAt(i);
        Cell c = drill.getSegment(i);
        Point2F point;
        if (walker.type == TYPE_MT) { point = new Point2F(c.position); }
        else
        {
            Point p = walker.direction;
            point = new Point2F(stepLength * p.x, stepLength * p.y);
            point.x = (point.x / 2.0F);
            point.y = (point.y / 2.0F);
            point = new Point2F(c.position.x + point.x, c.position.y + point.y);
        }
        return point;
    }
    
    private void moveSelectionTo(Point2F point)
    {
        // Arrow offsets are ignored when no node is selected; otherwise the offset goes to
        // attachChild and the preview is rebuilt.
        if (selectedNode == null) { return; }
        selectedNode.attachChild(point);
        refreshSlope();
    }

    /**
     * Draws a knot outline around the reference point. Its half-extents are 500, cut to 250 on x
     * for slope ±2 and on y for ±3. A zero slope draws a 1000-long line across the movement axis.
     * Any other slope draws a closed triangle through three rectangle corners, chosen by the signs
     * of direction and slope. Example: direction (1, 0), slope 2 and reference (0, 0) give knots
     * (250,-500), (250,500), (-250,500), (250,-500).
     */
    private void drawSlopeBounds(Point2F reference)
    {
        Point2F point1;
        Point2F point2;
        Point2F point3;
        Point2F point4;
        int xc = 500; int yc = 500;
        // The non-short-circuit | gives the same result as || here, because both operands are
        // plain comparisons.
        if (slope == SLOPE_DOUBLE_X | slope == SLOPE_DOUBLE_NEG_X) { xc = xc / 2; }
        if (slope == SLOPE_DOUBLE_Y | slope == SLOPE_DOUBLE_NEG_Y) { yc = yc / 2; }

        point1 = new Point2F(reference.x - xc, reference.y - yc);
        point2 = new Point2F(reference.x + xc, reference.y - yc);
        point3 = new Point2F(reference.x + xc, reference.y + yc);
        point4 = new Point2F(reference.x - xc, reference.y + yc);

        // Clear current knots.
        drill.clearKnots();

        // Add the knots outlining the slope bounds.
        if (direction.x != 0 && slope == ZERO)
        {
            point1 = new Point2F(reference.x, reference.y - 500);
            point2 = new Point2F(reference.x, reference.y + 500);
            drill.addKnot(point1);
            drill.addKnot(point2);
        }
        if (direction.y != 0 && slope == ZERO)
        {
            point1 = new Point2F(reference.x - 500, reference.y);
            point2 = new Point2F(reference.x + 500, reference.y);
            drill.addKnot(point1);
            drill.addKnot(point2);
        }
        if (direction.x > 0 && slope > 0)
        {
            drill.addKnot(point2);
            drill.addKnot(point3);
            drill.addKnot(point4);
            drill.addKnot(point2);
        }
        if (direction.x > 0 && slope < 0)
        {
            drill.addKnot(point1);
            drill.addKnot(point2);
            drill.addKnot(point3);
            drill.addKnot(point1);
        }
        if (direction.x < 0 && slope < 0)
        {
            drill.addKnot(point1);
            drill.addKnot(point3);
            drill.addKnot(point4);
            drill.addKnot(point1);
        }
        if (direction.x < 0 && slope > 0)
        {
            drill.addKnot(point1);
            drill.addKnot(point2);
            drill.addKnot(point4);
            drill.addKnot(point1);
        }
        if (direction.y < 0 && slope < 0)
        {
            drill.addKnot(point1);
            drill.addKnot(point2);
            drill.addKnot(point3);
            drill.addKnot(point1);
        }
        if (direction.y < 0 && slope > 0)
        {
            drill.addKnot(point1);
            drill.addKnot(point2);
            drill.addKnot(point4);
            drill.addKnot(point1);
        }
        if (direction.y > 0 && slope < 0)
        {
            drill.addKnot(point1);
            drill.addKnot(point3);
            drill.addKnot(point4);
            drill.addKnot(point1);
        }
        if (direction.y > 0 && slope > 0)
        {
            drill.addKnot(point2);
            drill.addKnot(point3);
            drill.addKnot(point4);
            drill.addKnot(point2);
        }
    }

    /**
     * Returns every other node to its start cell and pins the selected segment to its handle. It
     * then re-reads the slope and derives direction from how far the handle has moved.
     */
    private void refreshSlope()
    {
        int i, k = drill.getSegmentSize();
        // Remove any previous previews.
        for (i = 0; i < k; i++)
        {
            Cell c = drill.hoveredNodes.getCell(i);
            if (i != selectedIndex)
            {
                drill.getPoint(i).attachTo(c.position);
                drill.getSegment(i).setPosition(c.position, c.getScreenPoint(drill.view));
            }
            else
            {
                drill.getSegment(i).setPosition(selectedNode, selectedNode.getCenter());
            }
        }

        // Reset slope based on movement direction and refresh preview.
        slope = controlPanel.getSetting("slope");
        Point2F offset = selectedNode.minus(drill.hoveredNodes.getCell(selectedIndex).position);
        // Ties keep the x axis. An offset of (3, -5) becomes (0, -5), which gives direction (0,
        // -1), while a zero offset gives direction (-1, 0).
        if (Math.abs(offset.x) < Math.abs(offset.y)) { offset.x = 0; } else { offset.y = 0; } // Keep only the longer axis.
        if (offset.y == 0)
        {
            if (offset.x > 0)
            {
                direction.x = 1;
            }
            else
            {
                direction.x = -1;
            }
            direction.y = 0;
            drawSlopeBounds(selectedNode);
        }
        else
        {
            if (offset.y > 0)
            {
                direction.y = 1;
            }
            else
            {
                direction.y = -1;
            }
            direction.x = 0;
            drawSlopeBounds(selectedNode);
        }
        drill.notifyRefresh();
        drill.notifyLength();
    }
    
    private void snapToSlope()
    {
        // Needs a node chosen by a pointer press or by startRun.
        if (selectedIndex == -1) { return; }
        Cell c = drill.hoveredNodes.getCell(selectedIndex);

        double a;
        // Polar angle and distance of the dragged handle, measured from its start cell.
        double angle = c.position.angleTo(selectedNode);
        double dist = c.position.distanceTo(selectedNode);
        double mid = (Math.PI / 2.0); // Quadrant delta radians or 90 degrees.
        // Move the handle to the nearest multiple from the starting center point.
        a = new Double((angle + (mid / 2.0)) / mid).intValue() * mid;

        // Realign movement by rounding to nearest step from original direction.
        double x = Math.cos(a) * dist;
        // Rounds the angle to a multiple of 90 degrees by adding 45 degrees and truncating with
        // intValue. For an angle of 1.0 rad, (1.0 + 0.785) / 1.571 = 1.136 truncates to 1, giving
        // π/2, so the handle lands straight along y at the same distance.
        double y = Math.sin(a) * dist;
        Point2F point = new Point2F(x, y);
        // Placed relative to referencePoint, which onPointerPressed sets to the start cell of the
        // pressed node.
        selectedNode.attachTo(point.plus(referencePoint));
        refreshSlope();
    }

    private void resetTool()
    {
        drill.rebuildNodes();        
        drill.selectNodes();
    }

    private String withTrailingSlash(String str)
    {
        if (!str.endsWith("/")) { str += "/"; }
        return str;
    }
    
    /**
     * Uppercases the route, turns commas into slashes and drops spaces, so "fm4, lf2h" becomes
     * "FM4/LF2H/".
     */
    private String normalizeRoute(String str)
    {
        str = withTrailingSlash(str).toUpperCase();
        int i, k = str.length();
        String v = "";
        for (i = 0; i < k; i++)
        {
            char c = str.charAt(i);
            if (c == ',') { c = '/'; }
            if (c != ' ') { v += c; }
        }
        return v;
    }
    
    private String getRouteToken(String str, int i)
    {
        // Normalizing a second time leaves an already normalized route unchanged.
        str = normalizeRoute(str);
        int a = -1; int b = 0; int j;

        // Each pass starts one character past the previous slash. For "FM4/LF2H/": index 0 gives
        // "FM4", index 1 gives "LF2H", and index 2 finds no further slash and returns "".
        for (j = 0; j <= i; j++)
        {
            b = a + 1;
            a = str.indexOf("/", b + 1);
        }
        if (a == -1) { return ""; }
        str = str.substring(b, a);
        return str;
    }
    
    /**
     * Matching is by prefix only; empty or unknown tokens fall back to TYPE_MT.
     */
    private int typeOf(String s)
    {
        short v;
        if (s.startsWith("MT")) { v = TYPE_MT; } else
        if (s.startsWith("FM")) { v = TYPE_FM; } else
        if (s.startsWith("LF")) { v = TYPE_LF; } else
        if (s.startsWith("RF")) { v = TYPE_RF; } else
        if (s.startsWith("TR")) { v = TYPE_TR; } else
        if (s.startsWith("ST")) { v = TYPE_ST; } else
        if (s.startsWith("SD")) { v = TYPE_SD; } else
        { v = TYPE_MT; }
        return v;
    }

    /**
     * Collects every digit in the token regardless of position, so "LF2H" gives 2 and "ST1X2"
     * gives 12. A token without digits, or one too large for an int, gives 0.
     */
    private int parseNumber(String str)
    {
        int i, k = str.length();
        String v = "";
        char c;
        for (i = 0; i < k; i++)
        {
            c = str.charAt(i);
            if (c >= '0' && c <= '9') { v = v + c; }
        }
        int number;
        try { number = Integer.parseInt(v); }
        catch (Exception error) { number = ZERO; }
        return number;
    }
    
    private boolean isMarked(String s)
    {
        // Routes are uppercased first, so a lowercase "h" also marks the segment.
        return s.endsWith("H");
    }
    
    /**
     * Rebuilds routeSegments from the panel's "route" field. Example: "ST2/SD1/FM4/LF2H" sets
     * stepSpacing 2 and sideSpacing 1, then yields FM of length 4 and a flagged LF of length 2.
     */
    private void parseRoute()
    {
        routeSegments.clear();
        String str = normalizeRoute(controlPanel.getField("route"));
        int position = 0;
        String token = getRouteToken(str, position++);

        // Step spacing and side spacing.
        sideSpacing = ZERO; stepSpacing = ZERO;
        if (typeOf(token) == TYPE_ST)
        {
            stepSpacing = parseNumber(token);
            token = getRouteToken(str, position++);
        }
        // SD is read only after an optional ST; an ST placed after SD is stored as an ordinary
        // segment.
        if (typeOf(token) == TYPE_SD)
        {
            sideSpacing = parseNumber(token);
            token = getRouteToken(str, position++);
        }

        // Additional tokens.
        while (token != "")
        {
            routeSegments.addElement(new RouteSegment(typeOf(token), parseNumber(token), isMarked(token)));
            token = getRouteToken(str, position++);
        }
    }
    
    /**
     * Shows the progress of the current path-bridges information or applies the preview to the document.
     *
     * @param applyPermanent {@code true} to apply the step at the start position
     */
    public void setBridgesVisible(boolean applyPermanent)
    {
        // With undo available, the current page is saved and no simulation runs.
        if (drill.canUndo()) { drill.savePage(this.position); return; }
        
        // Applying permanently at the origin saves a single page with the superclass direction.
        if (this.position == origin && applyPermanent) { drill.savePage(this.position, super.direction); return; }

        // Walkers and spacing must exist before ticking, because each tick indexes walkers by
        // segment.
        resetWalkers();

        // Simulate the movement of each node subsequently increasing its position in the collection and based on their independent values.
        int i;
        // Ticks run from computeStep(-1) until nextTick returns -1. applyStep is used only at
        // startPosition when applying permanently.
        int position = computeStep(-1);
        drill.selectNodes();
        // Every segment starts from its hovered (start) cell before the first tick.
        for (i = 0; i < drill.getSegmentSize(); i++)
        {
            Cell c = drill.hoveredNodes.getCell(i);
            drill.getSegment(i).setPosition(c.position, drill.view);
        }
        Point2F point;
        while (position != -1)
        {
            for (i = 0; i < drill.getSegmentSize(); i++)
            {
                if (isWalkerDone(i))
                {
                    // A walker that has not started first waits out its ref1 delay in place. It
                    // then begins its first segment once canWalkerMove allows. Until then it still
                    // takes a target, which with its initial type 1 lies one step along its
                    // initial direction.
                    if (drill.getPoint(i).ref1 > 0) { drill.getPoint(i).ref1--; point = drill.getSegment(i).position; }
                    else if (canWalkerMove(i)) { advanceWalker(i); point = getWalkerTarget(i); decrementWalkerRemaining(i); }
                    else { point = getWalkerTarget(i); }
                }
                else if (isWalkerExhausted(i)) { advanceWalker(i); point = getWalkerTarget(i); decrementWalkerRemaining(i); }
                else { point = getWalkerTarget(i); decrementWalkerRemaining(i); }
                
                // Limit node distance from starting node.
                if (drill.getPoint(i).ref2 != Integer.MAX_VALUE)
                {
                    // Once the tick reaches the node's ref2 plus origin, the node stays where it
                    // is.
                    if (position >= drill.getPoint(i).ref2 + origin) { point = drill.getSegment(i).position; }
                }

                drill.getSegment(i).setPosition(point, drill.view.toScreen(point));
            }
            
            // The page at the tool's own position is saved with the superclass direction only when
            // applying permanently.
            if (position == this.position && applyPermanent) { drill.savePage(position, super.direction); }
            else { drill.savePage(position); }
            position = computeStep(position);
        }
        super.setBridgesVisible(applyPermanent);
    }

    /**
     * Resets the editor state and refreshes the slope preview.
     */
    public void startRun()
    {
        // Group ids are set with both node sets silenced, and only one change is announced.
        // hoveredNodes are bound to origin, and their cells act as the start positions used by
        // refreshSlope, snapToSlope and setBridgesVisible.
        drill.restoreTempNodes();

        drill.selectedNodes.setSilent(true);
        drill.hoveredNodes.setSilent(true);
        drill.selectedNodes.setGroupId(this.position);
        drill.hoveredNodes.setGroupId(origin);
        drill.selectedNodes.notifyChanged();
        drill.selectedNodes.setSilent(false);
        drill.hoveredNodes.setSilent(false);
        drill.storeHidden();
        resetTool();

        // Starts with node 0 selected, so at least one point is expected.
        selectedIndex = 0;
        selectedNode = drill.getPoint(0);
        refreshSlope();

        // Initialize tool with default behavior.
        applyDefaults();
    }

    private void applyDefaults()
    {
        drill.setLocked(true);
        drill.applyFlags(Integer.MAX_VALUE);
        drill.setDisplay(true, false);
        drill.selectedNodes.setVisible(false);
        drill.setNodesHighlighted(false);
        drill.setAllFlags(true);
    }

    /** {@inheritDoc} */
    public void onStateChanged(PropertyEvent event)
    {
        // Every event, handled or not, ends with the route being re-parsed.
        super.onStateChanged(event);
        
        if (event.getName() == "Revert")
        {
            resetTool();
        }
        else if (event.getName() == "LeftArrow")
        {
            // Each arrow moves the node by one screen unit converted to view units; UpArrow uses
            // negative y.
            moveSelectionTo(new Point2F(-drill.view.toUnits(1.0F), 0.0F));
        }
        else if (event.getName() == "RightArrow")
        {
            moveSelectionTo(new Point2F(drill.view.toUnits(1.0F), 0.0F));
        }
        else if (event.getName() == "UpArrow")
        {
            moveSelectionTo(new Point2F(0.0F, -drill.view.toUnits(1.0F)));
        }
        else if (event.getName() == "DownArrow")
        {
            moveSelectionTo(new Point2F(0.0F, drill.view.toUnits(1.0F)));
        }
        else if (event.getName() == "Stride")
        {
            stride = controlPanel.getSetting("stride");
            // Float division, so stride 8 gives 0.625 and stride 0 gives Infinity rather than an
            // exception.
            stepLength = (5F / stride);
        }
        else if (event.getName() == "Slope")
        {
            refreshSlope();
        }
        else
        {
            // Other event names have no effect beyond the superclass handling and the re-parse.
            event.getName();
        }
        parseRoute();
    }
    
    /** {@inheritDoc} */
    public void onPointerDrag(StageMouseEvent mouseEvent)
    {
        super.onPointerDrag(mouseEvent);
        if (activeTool == null) { return; }
        // Handles of type 16 send every segment back to its point; type 1 with an active entity
        // snaps the drag to a 90-degree axis.
        if (activeTool.hasType(16))
        {
            // Reset the ends to their original positions.
            int i;
            for (i = 0; i < drill.getSegmentSize(); i++)
            {
                drill.getSegment(i).setPosition(drill.getPoint(i), drill.view);
            }
            drill.notifyRefresh();
            drill.notifyLabels();
        }
        else
        {
            if (hasActiveEntity() && activeTool.hasType(1)) { snapToSlope(); }
        }
    }

    /** {@inheritDoc} */
    public void onPointerPressed(StageMouseEvent mouseEvent)
    {
        super.onPointerPressed(mouseEvent);
        // Events the superclass consumed do not change the selection.
        if (mouseEvent.isConsumed()) { return; }
        if (activeTool != null)
        {
            selectedIndex = drill.indexOf(activeTool);
            selectedNode = activeTool;
            // The pressed node's start cell becomes the origin for snapToSlope.
            referencePoint = drill.hoveredNodes.getCell(selectedIndex).position;
        }
    }

    /** {@inheritDoc} */
    public void onPositionChanged(ViewStateEvent viewEvent)
    {
        super.onPositionChanged(viewEvent);
        // Enabled only when isWasSelected holds and the position differs from origin. The running
        // tool is aborted on every position change.
        setEnabled(isWasSelected() & this.position != origin);
        abort();
    }

    /** {@inheritDoc} */
    public void onSelectionChanged(SelectionEvent selectEvent)
    {
        super.onSelectionChanged(selectEvent);
        setEnabled(isWasSelected() & this.position != origin);
    }

    /** {@inheritDoc} */
    public void onInputChanged(ViewStateEvent viewEvent)
    {
        super.onInputChanged(viewEvent);
        // Read-only input shows highlighted nodes and a non-permanent preview; editable input
        // restores the defaults.
        if (isReadOnly())
        {
            drill.setNodesHighlighted(true);
            drill.applyFlags(4);
            drill.setDisplay(false, false);
            setBridgesVisible(false);
        } else { applyDefaults(); }
    }
    
    /** {@inheritDoc} */
    public boolean activate()
    {
        if (!super.activate()) { return false; }

        // Prepare to save tool-specific undo-history.
        toolManager.getPageCache().loadRange(origin, this.position, "Undo Traditional Designer Tool");
    
        // The panel must exist before startRun, because refreshSlope reads its "slope" setting.
        controlPanel = new RoutePanel(view);
        startRun();
        controlPanel.setStride(stride);
        controlPanel.repaint();
        // Parse the route.
        parseRoute();
        // Allow the tool to listen to ui changes.
        attachListeners(true);
        // Show the tool-specific controls.
        showPanel(controlPanel, "Traditional Designer Tool Control Panel");
        // Activate any related palette toggle.
        view.setStatus("TradTool");
        // The panel is repainted again once it is shown.
        controlPanel.repaint();
        // Indicate that the tool was successfully activated.
        return true;
    }

    /** {@inheritDoc} */
    public void deactivate()
    {
        // The panel is hidden before the superclass tears down the tool.
        hidePanel();
        super.deactivate();
    }
    
    // Walking state of a single node.
    private class WalkerState
    {
        Point direction;
        /**
         * An index of -1 marks a walker that has not yet begun the route.
         */
        int segmentIndex = -1;
        int type = 1;
        int remaining = UNLIMITED;
        boolean flagged = false;
        
        public WalkerState(Point d, int t)
        {
            // The direction is copied, so later changes to the tool's direction field do not move
            // existing walkers.
            direction = new Point(d);
            type = t;
        }
    }
    
    // A single parsed route segment.
    private class RouteSegment
    {
        int type = TYPE_MT;
        /**
         * Number of ticks the walker spends on this segment, as parsed from the token's digits.
         */
        int value = ZERO;
        boolean flagged = false;
        
        public RouteSegment(int t, int l, boolean f)
        {
            type = t;
            value = l;
            flagged = f;
        }
    }
}
