/*
 * Animates the cells between the origin and the current position through a parade gate. Each cell
 * marches straight in a shared direction until it passes the selected point, then swings a quarter
 * turn around the gate handle over a set number of frames and marches off in the turned direction.
 * onRevert makes the origin group the reference, picks point 0 and builds the gate. Dragging or
 * nudging points re-derives the march direction and gate line in rebuildGate. setBridgesVisible
 * runs one frame of the per-cell GateState machine for each intermediate page and saves that page.
 */
package py3d.tools;

import game.field.Point2F;
import app.layout.Cell;
import java.awt.Cursor;
import java.awt.Point;
import java.util.Vector;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.StridePanel;
import py3d.ui2.PropertyEvent;
import app.ui.tabs.ViewStateEvent;

public class ParadeGateTool extends PreviewBridgeOption
{
	
	private StridePanel stridePanel;
	private Point2F startPoint = null;
	private Handle selectedHandle = null;
	private int selectedIndex = -1;
	/**
	 * The default of 8 gives a stepSize of 0.625 drill units per frame; onStateChanged keeps the
	 * two in step.
	 */
	private int stride = 8;
	private float stepSize = 5.0f / stride;
	private CircleHandle gateHandle;
	/**
	 * Total sweep of an orbit; its magnitude stays π/2 and only its sign follows the flank.
	 */
	private double angle = Math.PI / 2;
	/**
	 * Number of frames an orbit lasts, read from the panel in resetStates.
	 */
	private int steps = 16;
	/**
	 * Unit march vector set by rebuildGate and copied into each GateState by resetStates.
	 */
	private Point direction = new Point();
	/**
	 * One GateState per segment index, rebuilt by resetStates.
	 */
	private Vector states = new Vector();	
	/**
	 * Becomes true once the gate handle itself is dragged; from then on, dragging a point no
	 * longer carries the gate along.
	 */
	private boolean handleMoved = false;
	
	/**
	 * Codes run clockwise on screen, where y grows downward, so adding one turns right and
	 * subtracting one turns left.
	 */
	private static short EAST = 0;
	private static short SOUTH = 1;
	private static short WEST = 2;
	private static short NORTH = 3;

	/**
	 * Values of GateState.mode; the two MODE values mark a cell walking after its orbit and also
	 * tell nextDirection which way to turn.
	 */
	private static short STATE_FREE = 0;
	private static short STATE_ORBIT = 1;
	private static short MODE_BACKWARD = 2;
	private static short MODE_FORWARD = 3;
	
	/**
	 * Initial progress of 32767, so a free or walking cell never matches a smaller steps value in
	 * isMoving.
	 */
	private static short MAX_PROGRESS = Short.MAX_VALUE;

	public ParadeGateTool()
	{
	}

	public ParadeGateTool(TheaterView theater, 
						  SplineEditor splineEditor,
						  ProgramStarter starter)
	{
		super("GateTool", theater, splineEditor, starter);
	}

	public void attach(TheaterView theater, 
					   SplineEditor splineEditor,
					   ProgramStarter starter)
	{
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("paradeGateTool.png"));
		setToolTipText("Parade Gate tool.");
		setEnabled(false);
	}

	private void configureTool()
	{
		drill.setLocked(true);
		drill.applyFlags(Integer.MAX_VALUE);
		drill.setDisplay(true, false);
		drill.selectedNodes.setVisible(false);
		drill.setNodesHighlighted(false);
		drill.setAllFlags(true);
	}
	
	private boolean isForward()
	{
		if (angle > 0.0)
			return true;
		return false;
	}

	private void updateAngleSign()
	{
		// The left flank gives a positive sweep, so isForward and the turn after the orbit both
		// follow the panel.
		if (stridePanel.isLeftFlank())
		{
			angle = Math.abs(angle);
		}
		else
		{
			angle = -Math.abs(angle);
		}
	}	

	private GateState getState(int index)
	{
		return (GateState)states.elementAt(index);
	}

	private boolean isOrbit(int index)
	{
		if (getState(index).mode == STATE_ORBIT)
			return true;
		return false;
	}

	private boolean isMoving(int index)
	{
		// True once an orbit has advanced through all its steps.
		if (getState(index).progress == steps)
			return true;
		return false;		
	}	

	// turns the given direction a quarter step left or right, wrapping around
	private int nextDirection(Point pVector, int pMode)
	{
		// Example: EAST with MODE_BACKWARD wraps to NORTH, and NORTH with MODE_FORWARD wraps to
		// EAST; any other mode returns the direction unchanged.
		int direction = directionOf(pVector);		
		if (pMode == MODE_BACKWARD)
		{
			direction--;
			if (direction < 0)
				direction = 3;
		}
		else if (pMode == MODE_FORWARD)
		{
			direction++;
			if (direction > 3)
				direction = 0;
		}

		return direction;
	}

	private int directionOf(Point pVector)
	{
		// x takes precedence, and a zero vector reads as NORTH.
		if (pVector.x > 0)
			return EAST;
		if (pVector.x < 0)
			return WEST;
		if (pVector.y > 0)
			return SOUTH;
		return NORTH;
	}

	private Point vectorOf(int pDirection)
	{
		if (pDirection == EAST)
			return new Point(1, 0);
		if (pDirection == WEST)
			return new Point(-1, 0);
		if (pDirection == SOUTH)
			return new Point(0, 1);
		return new Point(0, -1);
	}	

	private void resetStates()
	{
		// Every cell restarts FREE with its own copy of the shared direction, and each point's
		// ref1 and ref2 are zeroed.
		states.clear();
		int sz = drill.getSegmentSize();
		for (int i=0; i<sz; i++)
		{
			Handle pn = drill.getPoint(i);
			pn.ref1 = 0;
			pn.ref2 = 0;
			states.addElement(new GateState(direction));
		}
		steps = stridePanel.getSteps();
		updateAngleSign();
	}

	private boolean isFree(int index)
	{
		if (getState(index).mode == STATE_FREE)
			return true;
		return false;
	}

	private void startOrbit(int index)
	{		
		// Captures the cell's polar position around the gate, so positionOf can sweep it from
		// there.
		GateState state = getState(index);
		state.mode = STATE_ORBIT;
		state.progress = 0;
		state.radius = gateHandle.distanceTo(drill.getSegment(index).position);
		state.angleOffset = gateHandle.angleTo(drill.getSegment(index).position);
	}	

	// after finishing the orbit the cell walks off in the turned direction
	private void startWalk(int index)
	{
		GateState state = getState(index);
		int newDir = 0;
		short direction = 0;
		// A forward sweep turns by MODE_BACKWARD (EAST to NORTH) and a backward sweep by
		// MODE_FORWARD (EAST to SOUTH). Resetting progress to MAX_PROGRESS keeps isMoving false
		// afterwards.
		if (isForward())
		{
			direction = MODE_BACKWARD;
		}
		else
		{
			direction = MODE_FORWARD;
		}
		newDir = nextDirection(state.direction, direction);
		state.direction = vectorOf(newDir);
		state.progress = MAX_PROGRESS;
		state.mode = direction;	
	}

	private boolean isPastTarget(int index, Point2F point)
	{
		// Only the cell's own march axis counts: marching EAST with the selected point at x 20, a
		// next position at x 20.3 returns true.
		int direction = directionOf(getState(index).direction);
		if (direction == EAST
			&& point.x > selectedHandle.x)
			return true;
		if (direction == WEST
			&& point.x < selectedHandle.x)
			return true;
		if (direction == SOUTH
			&& point.y > selectedHandle.y)
			return true;
		if (direction == NORTH
			&& point.y < selectedHandle.y)
			return true;
		return false;
	}

	private void advance(int index)
	{
		getState(index).progress++;
	}

	private Point2F positionOf(int index)
	{
		// Orbiting cells sit at the captured offset minus progress/steps of the sweep; with 16
		// steps and π/2 each frame turns π/32. Other cells move one stepSize from their current
		// position, so the steps accumulate as setBridgesVisible writes each position back.
		GateState state = getState(index);
		Cell cell = drill.getSegment(index);
		if (state.mode == STATE_ORBIT)
		{

			double angle = -((double)state.progress / (double)steps) * this.angle + state.angleOffset;
			double x = gateHandle.x + Math.cos(angle) * state.radius;
			double y = gateHandle.y + Math.sin(angle) * state.radius;
			return new Point2F(x, y);
		}
		else
		{
			Point vector = state.direction;
			Point2F delta = new Point2F(stepSize * vector.x, stepSize * vector.y); 
			return new Point2F(cell.position.x + delta.x, cell.position.y + delta.y);
		}
	}

	private void buildConnectors()
	{
		// Type-4 handles are cleared first; one inactive connector then links each selected cell
		// to its hovered match.
		drill.removeMatching(4);
		
		for (int i=0; i<drill.getSegmentSize(); i++)
		{
			Cell cell = drill.selectedNodes.getCell(i);
			Cell hovered = drill.hoveredNodes.findMatch(cell);
			if (hovered == null)
				continue;
			int index2 = drill.hoveredNodes.indexOf(hovered);
			Connector connector = new Connector(drill, drill.hoveredNodes, index2, i);
			connector.setActive(false);
			connector.setEnabled(false);
			connector.setSelectable(false);
			drill.insertHandle(connector);
		}

		drill.updateConnectors();
	}

	private void moveHandleTo(Point2F pPoint)
	{
		// pPoint is an offset: the selected point moves by it, the gate follows, and the gate line
		// is rebuilt.
		if (selectedHandle == null)
			return; 
		selectedHandle.addPoint(pPoint);
		gateHandle.attachTo(selectedHandle);
		rebuildGate();		
	}

	private void rebuildGate()
	{
		// Returns every other segment to its origin position and the selected one to its handle.
		// The direction then comes from the dominant axis of the selected cell's offset: (3,-7)
		// gives (0,-1), equal magnitudes keep x, and a zero offset gives (-1,0). The gate is two
		// knots 50 units either side of the handle, across that direction.
		int segmentSize = drill.getSegmentSize();
			
		for (int i=0; i<segmentSize; i++)
		{
			Cell cell = drill.hoveredNodes.getCell(i);

			if (i != selectedIndex)
			{
				drill.getPoint(i).attachTo(cell.position);
				drill.getSegment(i).setPosition(cell.position, cell.getScreenPoint(drill.view));
			}
			else
			{
				drill.getSegment(i).setPosition(selectedHandle, selectedHandle.getCenter());
			}
		}

		Point2F point = selectedHandle.minus(drill.hoveredNodes.getCell(selectedIndex).position);

		// keep only the dominant axis of the offset
		if (Math.abs(point.x) < Math.abs(point.y))
			point.x = 0.0f;
		else
			point.y = 0.0f;		
		
		drill.clearKnots();

		if (point.y == 0.0f)
		{
			if (point.x > 0.0f)
			{
				direction.x = 1;
			}
			else
			{
				direction.x = -1;
			}

			direction.y = 0;
			drill.addKnot(new Point2F(selectedHandle.x, selectedHandle.y - 50.0f));
			drill.addKnot(new Point2F(selectedHandle.x, selectedHandle.y + 50.0f));
		}
		else
		{
			if (point.y > 0.0f)
			{
				direction.y = 1;
			}
			else
			{
				direction.y = -1;
			}

			direction.x = 0;
			drill.addKnot(new Point2F(selectedHandle.x - 50.0f, selectedHandle.y));
			drill.addKnot(new Point2F(selectedHandle.x + 50.0f, selectedHandle.y));
		}
		
		drill.updateConnectors();
		drill.notifyLength();
	}

	// snaps the handle offset to the nearest quarter turn
	private void snapToAngle()
	{
		// Nothing is selected until onRevert or a press sets the index.
		if (selectedIndex == -1)
			return;
		Point2F point = drill.hoveredNodes.getCell(selectedIndex).position;
		double angle = point.angleTo(selectedHandle);
		double distance = point.distanceTo(selectedHandle);
		double fixed = Math.PI / 2;
		// Rounds to the nearest quarter turn by truncation: 1.2 rad gives (1.2+0.785)/1.571 ≈
		// 1.26, so 1, and the handle moves to π/2 at the same distance from startPoint.
		double closest = (angle + fixed / 2) / fixed;
		int multiplier = new Double(closest).intValue();
		angle = (double)multiplier * fixed;
		double x2 = Math.cos(angle) * distance;
		double y2 = Math.sin(angle) * distance;
		Point2F delta = new Point2F(x2, y2);
		selectedHandle.attachTo(delta.plus(startPoint));
		rebuildGate();
	}

	public void setBridgesVisible(boolean pVisible)
	{
		// Same guards as the interval tool: a pending undo or the origin page only saves the
		// current page.
		if (drill.canUndo())
		{
			drill.savePage(position);
			return;
		}
		else if (position == origin 
				 && pVisible)
		{
			drill.savePage(position, super.direction);
			return;
		}

		// State is reset on every call, so the animation always restarts from the origin page.
		resetStates();
		
		int index = computeStep(-1);
		drill.loadCells(origin, drill.hoveredNodes);
		
		while (index != -1)
		{	
			// Each page is one frame. A free cell that would pass the target starts orbiting and
			// takes its first step at once, and orbiting cells advance. Because isMoving is tested
			// before isOrbit, the frame after the last advance starts the walk, and walking cells
			// then take plain steps.
			for (int i=0; i<drill.getSegmentSize(); i++)
			{
				Point2F point = positionOf(i);

				if (isFree(i))					
				{
					if (isPastTarget(i, point))
					{
						startOrbit(i);
						advance(i);
						point = positionOf(i);												
					}					
				}
				else if (isMoving(i))
				{
					startWalk(i);
					point = positionOf(i);
				}
				else if (isOrbit(i))
				{
					advance(i);
					point = positionOf(i);
				}
				else
				{
					point = positionOf(i);
				}
			
				// Writing the position back makes the next frame's positionOf continue from it.
				drill.getSegment(i).setPosition(point, drill.view.toScreen(point));
			}
			
			if (index == position
				&& pVisible)
			{
				drill.savePage(index, super.direction);				
			}
			else
			{
				drill.savePage(index);
			}

			index = computeStep(index);
		}
		
		super.setBridgesVisible(pVisible);
	}

	public void onRevert()
	{
		drill.restoreTempNodes();
		drill.selectedNodes.setGroupId(position);
		drill.hoveredNodes.setGroupId(origin);
		drill.storeHidden();
		drill.deselectAll();
		drill.rebuildNodes();
		drill.selectNodes();	
		buildConnectors();
		// Point 0 becomes the initial selected point, and the gate handle starts on it;
		// handleMoved is cleared so the gate follows point drags again.
		selectedIndex = 0;
		selectedHandle = drill.getPoint(0);
		gateHandle = new CircleHandle(drill, selectedHandle);
		gateHandle.setSelectable(true);
		gateHandle.setFlags(6);
		drill.insertHandle(gateHandle);
		handleMoved = false;
		rebuildGate();
		configureTool();
	}
	
	public void onStateChanged(PropertyEvent pEvent)
	{
		super.onStateChanged(pEvent);

		if (pEvent.getName() == "Stride")
		{
			stride = stridePanel.getStride();
			// Example: stride 4 gives 1.25 drill units per frame.
			stepSize = 5.0f / stride;			
		}
		else if (pEvent.getName() == "Flank")
			updateAngleSign();		
	}

	public void onPointerDrag(StageMouseEvent pEvent)
	{
		super.onPointerDrag(pEvent);

		if (activeTool == null)
			return;

		// Dragging the gate handle detaches it from later point drags; dragging a point snaps it
		// to a quarter turn and, unless the gate was moved, keeps the gate on it.
		if (activeTool.hasType(8))
		{
			handleMoved = true;
		}
		else if (hasActiveEntity()
				 && activeTool.hasType(1))
		{
			snapToAngle();
			if (!handleMoved)
				gateHandle.attachTo(selectedHandle);
		}
    }
	
	public void nudgeSelection(String pDirection)
	{
		super.nudgeSelection(pDirection);
		
		if (pDirection == "LEFT")
			moveHandleTo(new Point2F(-drill.view.toUnits(1.0f), 0.0f));

		if (pDirection == "RIGHT")
			moveHandleTo(new Point2F(drill.view.toUnits(1.0f), 0.0f));

		if (pDirection == "UP")
			moveHandleTo(new Point2F(0.0f, -drill.view.toUnits(1.0f)));

		if (pDirection == "DOWN")
			moveHandleTo(new Point2F(0.0f, drill.view.toUnits(1.0f)));
	}
	
	public void onPointerPressed(StageMouseEvent pEvent)
	{
		super.onPointerPressed(pEvent);
		
		if (pEvent.isConsumed())
			return;

		if (activeTool != null
			&& activeTool.getType() == 1)
		{      
			// startPoint is the selected cell's origin position, which snapToAngle measures from.
			selectedIndex = drill.indexOf(activeTool);							
			selectedHandle = activeTool;
			startPoint = drill.hoveredNodes.getCell(selectedIndex).position;
		}		
	}

	public void onPositionChanged(ViewStateEvent pEvent)
	{
		super.onPositionChanged(pEvent);
		// Enabled only with a selection and a position other than origin, where setBridgesVisible
		// has pages to build; abort ends any edit in progress.
		setEnabled(isWasSelected() & position != origin);
		abort();
	}

	public void onSelectionChanged(SelectionEvent pEvent)
	{
		super.onSelectionChanged(pEvent);
		setEnabled(isWasSelected() & position != origin);
	}

	public void onInputChanged(ViewStateEvent pEvent)
	{
		super.onInputChanged(pEvent);
		// In read-only mode the tool only highlights, applies type-4 flags and rebuilds the frames
		// without a direction.
		if(isReadOnly())
		{
			drill.setNodesHighlighted(true);
			drill.applyFlags(4);
			drill.setDisplay(false, false);
			setBridgesVisible(false);
		}
		else
		{
			configureTool();			
		}
	}

	public boolean activate()
	{
		if (!super.activate())
			return false;
		toolManager.getPageCache().loadRange(origin, position, "Undo Parade Gate Tool");
		stridePanel = new StridePanel(view);		
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		onRevert();				
		// The panel is filled from the current fields after onRevert has built the gate.
		stridePanel.setStride(stride);
		stridePanel.setSteps(steps);
		stridePanel.setFlank(isForward());
		stridePanel.validate();
		showPanel(stridePanel, "Parade Gate Control Panel");
		stridePanel.validate();
		attachListeners(true);
		return true;
	}

	/**
	 * Per-cell march state: direction, orbit radius and start angle, mode and frame counter.
	 */
	private class GateState
	{
		public GateState(Point pDirection)
		{
			// Copied, so turning one cell leaves the shared direction and the other cells
			// unchanged.
			direction = new Point(pDirection);
		}

		Point direction;
		float radius = 0.0f;
		double angleOffset = 0.0f;		
		int mode = STATE_FREE;
		int progress;

		{
			// This initializer runs before the constructor body, so every new state starts FREE
			// with progress at MAX_PROGRESS.
			progress = MAX_PROGRESS;
		}
	}
		
}
