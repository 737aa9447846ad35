package app.drill.toolbar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Stack;

import javax.swing.JOptionPane;

import app.drill.board.PageEvent;
import game.field.Point2F;
import app.layout.Cell;
import app.theater.TheaterView;
import py3d.cache.PageCache;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Connector;
import py3d.shape.RotateHandle;
import py3d.stage.StageMouseEvent;
import app.ui.tabs.ViewStateEvent;
import py3d.ui2.PropertyEvent;

public class FormationTool extends ToolButton 
{
	private RotateHandle dragBox;
	private int cloneCount = 0;
	private boolean noOverlap = false;
	private boolean endOnly = false;
	
	private CircleHandle cursor = null;
	private boolean blocked = false;
	private boolean autoRepeat = false;
	private boolean demoMode = true;
	
	private int step = 1;
	private Connector lastPosition = null;
	private Stack history = new Stack();
	
	public FormationTool()
	{
		try {
			initialize();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public FormationTool(String caption, TheaterView view, SplineEditor splineEditor, ProgramStarter starter)
	{
		super(caption, 4, view, splineEditor, starter);
	}
	
	private void initialize()
		throws Exception
	{
	}	
	
	public void commitChanges()
	{
		if (dragBox != null)
		{
			//  apply the drag box changes
			//
			if (cloneCount == 1)
			{
				drill.getSegments().rotateChain(dragBox, dragBox.getPreviousAngle());
			}
			else if (cloneCount > 1)
			{
				drill.getSegments().radialSpread(dragBox, cloneCount);
			}
		}

		if (noOverlap){
			drill.reconcilePage(position, endOnly);
		}
		
		drill.notifyChanged();
	}	
	
	public void interpolate(boolean useWeighting)
	{		
		//  reset the links
		//
		restoreFromSnapshot();
		
		//  branch based on drill file state
		//
		if (drill.canUndo())
		{
			drill.savePage(position);
		}
		else
		{
			if (demoMode)
			{
				//  set the performer position
				//
				drill.savePage(position, direction);
			}
			else
			{
				//  reset the search marks
				//
				resetMarks();
				
				//  update the direction
				//
				if ((position == origin) && useWeighting)
				{
					drill.savePage(position, direction);					
				}
				else
				{		
					///  store the marchers
					///
					drill.savePage(position);
					
					///  start iterating the locations
					///
					drill.selectedNodes.setGroupId(position);
					drill.selectedNodes.setVisible(false);
					// computeStep(-1) yields the first count and -1 ends the walk.
					for (int index = computeStep(-1);index != -1;index = computeStep(index))
					{
						///  collect the new marchers
						///
						drill.loadCells(index, drill.selectedNodes);
						
						/// compute time fraction
						///
						float weight = getFraction(index);
						
						///  build the permanent marchers
						///
						for (int i=0;i<drill.selectedNodes.size();i++)
						{
							Cell newer = drill.selectedNodes.getCell(i);
							Cell older = drill.hoveredNodes.findMatch(newer);
							
							///  calculate the midpoint
							///
							if (older != null)
							{
								Point2F start = older.position;
								Point2F final2 = newer.position;					
								// Linear blend by the time fraction. Example: start x 10, final x
								// 20, weight 0.25 gives x 12.5.
								Point2F pos = new Point2F(
										start.x + (final2.x - start.x) * weight, 
										start.y + (final2.y - start.y) * weight);
								Cell memory = drill.getSegments().findByKey(older);
								if (memory != null)
								{
									memory.setPosition(pos, drill.view.toScreen(pos));
								}
							}
						}
						
						//  set the position at the current count
						//
						if ((index == position) && useWeighting)
						{
							drill.savePage(index, direction);
						}
						else
						{
							drill.savePage(index);
						}
					}
					
					drill.applyLayer(origin, position);
				}
			}
		}
	}	
	
	public boolean isPreviewBridges()
	{
		return (toolManager.getAuthorization().getDisplayBoolean("PreviewBridges", true));
	}
	
	public void nudgeSelection(String direction)
	{
		super.nudgeSelection(direction);
		// Left and down step backwards, right and up step forwards.
		if (direction == "LEFT"){
			setStepAndMove(-1);
		}
		if (direction == "RIGHT"){
			setStepAndMove(1);
		}
		if (direction == "UP"){
			setStepAndMove(1);
		}
		if (direction == "DOWN"){
			setStepAndMove(-1);
		}
		view.setStatus("DrawArrowKeys");
	}
	
	public void onSelectionChanged(SelectionEvent ev)
	{
		super.onSelectionChanged(ev);
		
		if (drill.canUndo()){
			setEnabled(true);
		}
		else {
			// Without undo available the tool is usable only at the origin count or when it was
			// already selected.
			setEnabled((position == origin) | isWasSelected());
		}
	}
	
	
	public void onSelectionCleared(SelectionEvent ev)
	{
		commitChanges();
	}	
	
	
	public void onSelectionUpdated(SelectionEvent ev)
	{
		drill.updateConnectors();
	}	
	
	
	public void onPositionChanged(ViewStateEvent ev)
	{
		super.onPositionChanged(ev);		
		// Aborting first commits pending cache state while the tool is still active.
		abort();
		
		if (drill.canUndo()){
			setEnabled(true);
		}
		else {
			setEnabled((position == origin) | isWasSelected());
		}
		
	}
	
	
	public void onPointerDrag(StageMouseEvent ev)
	{
		super.onPointerDrag(ev);
		
		if (hasActiveEntity() | hasPendingTool())
		{
			commitChanges();
			// A step of 0 re-centers the cursor on its current segment after committing the drag.
			setStepAndMove(0);
		}
	}
	
	
	public void onPointerRelease(StageMouseEvent ev) 
	{
		if (hasActiveEntity())
		{
			if (activeTool.hasType(4))
			{
				//  on move releases we have to check
				//  if we landed on a pre-existing
				//  marker. if so, we have to swap
				//  the links
				//
				Connector active = (Connector)activeTool;
				Connector found = (Connector)drill.findNextAt(ev.getPoint(), 4, activeTool);				
				// An unlinked mover, or one released over no pin, returns to its snapshot;
				// otherwise it swaps links with the pin it landed on.
				if (!active.isLinked()){
					activeTool.attachTo(activeTool.getSnapshot());
				}
				else if (found == null){
					activeTool.attachTo(activeTool.getSnapshot());
				}
				else if (!found.isLinked()){
					found.swapPins((Connector)activeTool);
				}
				else {
					found.swapPins((Connector)activeTool);
				}
			}
		}
		super.onPointerRelease(ev);
	}	
	
	
	public void onStateChanged(PropertyEvent ev)
	{
		if (ev.getName() == "Clear")
		{
			clearAll();
		}
		else if (ev.getName() == "Revert")
		{
			revert();
		}
		else if (ev.getName() == "Flip")
		{
			flipPositions();
		}
		else if (ev.getName() == "Clone")
		{
			// Zero removes the drag box and any other count creates one; the box only rotates when
			// the count is 1.
			cloneCount = ev.getCount();
			if ((cloneCount == 0) && (dragBox != null)){
				removeDragBox();
			}
			else if ((cloneCount != 0) && (dragBox == null)){
				createDragBox();
			}
			if (dragBox != null){
				dragBox.setActive(cloneCount == 1);
			}
			drill.notifyPoints();
		}
		else if (ev.getName() == "NoOverlapEnd")
		{
			noOverlap = ev.isFlag();
			endOnly = true;
			commitChanges();
		}
		else if (ev.getName() == "NoOverlapAll")
		{
			noOverlap = ev.isFlag();
			endOnly = false;
			commitChanges();
		}
		else if (ev.getName() == "Auto Repeat")
		{
			autoRepeat = ev.isFlag();
		}
		else if (ev.getName() == "Back"){
			undo();
		}
		else
		{
			commitChanges();			
		}
		// Runs after every branch, including undo and clear.
		super.onStateChanged(ev);
	}
	
	public void onSelectionRemoved(SelectionEvent ev)
	{
		//  draw the preview bridges
		//
		if (isActive() && isReadOnly() && isPreviewBridges()){
			Graphics g = ev.getGraphics();
			g.setColor(Color.lightGray);
			// Segments without a hovered match get no bridge line.
			for (int s = 0; s < drill.getSegmentSize(); s++){				
				Cell begin = drill.getSegment(s);
				Cell end = drill.hoveredNodes.findMatch(begin);
				
				if (end == null){
					continue;
				}
				g.drawLine(begin.getScreenPoint(drill.view).x, begin.getScreenPoint(drill.view).y, 
						end.getScreenPoint(drill.view).x, end.getScreenPoint(drill.view).y);
			}
		}
	}
	
	public void onInputChanged(ViewStateEvent ev)
	{
		super.onInputChanged(ev);
		drill.setLocked(!isReadOnly());
		drill.setDisplay(!isReadOnly(), false);
		//  generate the interpolation when
		//  the state is toggled
		//
		if (isReadOnly()){
			interpolate(false);
		}
		else {
			toolManager.getPageCache().commit(PageCache.enabled);
			clearBoards();
			commitChanges();
		}
	}
	
	public void onEventReceived(PageEvent ev)
	{
		if (cursor != null){
			cursor.recenter();
		}
	}
	
	private void clearBoards()
	{
		//  clear out the temp point observer
		//
		drill.storeHidden();
		drill.selectedNodes.setVisible(false);
		drill.hoveredNodes.setVisible(false);
	}
	
	/**
	 * Refuses a connector that is already linked, or a link index another connector already holds;
	 * that holder has to be cleared first. A placement is pushed on the undo history before the
	 * cursor advances, so a false return can also mean the link was set but the cursor could not
	 * move on.
	 */
	private boolean tryPlace(Connector target, int index)
	{
		//  return false if already matched
		//
		if (target.isLinked()){
			return false;
		}
		
		//  return false if another group handler
		//  has taken this position - the old link
		//  has to be removed first
		//
		if (findByIndex(index) != null){
			return false;
		}
		
		//  set and link the new position
		//
		target.setLinkIndex(index);
		target.setSelectable(true);
		lastPosition = target;
		
		//  push the undo history
		//
		history.push(target);
		return advanceCursor(target);
	}
	
	/**
	 * Ignores the placement result and always clears the run lock, so the next auto-repeat
	 * selection may start a new run.
	 */
	private void forcePlace(Connector target, int index)
	{
		tryPlace(target, index);
		blocked = false;
	}
	
	/**
	 * Signed gap in array positions, positive when end comes after start; a null end or start
	 * gives 0, which matches neither the gap-of-one nor the wider-gap branch of the caller.
	 */
	private int distanceBetween(Connector start, Connector end)
	{
		if ((start == null) | (end == null)){
			return (0);
		}
		return (drill.indexOf(end) - drill.indexOf(start));
	}	
	
	/**
	 * A candidate is a non-empty slot of the same type whose link index is still -1.
	 */
	private Connector findCandidate(Connector comparison, int index)
	{
		//  find the performer at the index
		//
		Connector found = drill.getGroup(index);
		
		//  return null for an empty
		//  performer location
		//
		if (found == null){
			return (null);
		}
		
		//  check the types
		//
		if (!comparison.isSameType(found)){
			return (null);
		}
		
		//  return null for an already
		//  matched indexed position
		//
		if (found.getLinkIndex() != -1){
			return (null);
		}
		
		return (found);	
	}
	
	/**
	 * Walks |distance| array slots away from comparison, in the direction of distance's sign,
	 * linking each free match one step further along the link indices. Example: comparison at
	 * array slot 5 linked to 10, distance -3, step 1, tries slots 4, 3, 2 for links 11, 12, 13.
	 * The first missing candidate, taken slot or refused placement ends the run.
	 */
	private void extendRun(Connector comparison, int distance)
	{		
		int target = comparison.getLinkIndex();
		
		//  check each horizontal slot
		//
		int count = drill.indexOf(comparison);
		int current = 0;
		boolean failed = false;		
		for (int i=1;i<=Math.abs(distance);i++)
		{
			int item;
			if (distance > 0){
				item = count + i;
			}
			else {
				item = count - i;
			}
			
			//  abort if there is no
			//  free performer left
			//
			Connector candidate = findCandidate(comparison, item);
			if (candidate == null){
				failed = true;
			}
			else if (findByIndex(target+step) != null){
				failed = true;
			}
			else {
				target += step;
				
				//  otherwise place the next item
				//
				if (!tryPlace(candidate, target)){
					failed = true;
				}
			}
			if (failed){
				break;
			}				
		}
		
		//  lock further runs
		//
		blocked = true;
	}	
	
	/**
	 * Linear scan; negative indices never match.
	 */
	private Connector findByIndex(int index)
	{
		//  return null for an invalid index
		//
		if (index < 0){
			return (null);
		}
		
		//  find linked matches
		//
		for (int i=0;i<drill.count();i++)
		{			
			Connector found = drill.getGroup(i);
			
			if (found == null){
				continue;
			}
			else if (found.getLinkIndex() == index)
			{
				return (found);
			}
		}
		return (null);
	}
	
	/**
	 * Places ordinate at location + step, then alternates between the absissa row and the ordinate
	 * row, each advancing through the array by its own step, with every placement one link step
	 * past the previous.
	 */
	private void propagateMove(Connector ordinate, int ordStep, Connector absissa, 
			int absStep, int location)
	{
		//  find the next slot
		//
		int target = location + step;
		
		//  place the ordinate
		//
		if (!tryPlace(ordinate, target))
		{				return;
		}
		
		int count = drill.indexOf(ordinate);
		int abscount = drill.indexOf(absissa);
		boolean placed=false;
		boolean failed=false;
		Connector predecessor = null;
		Connector successor = null;
		
		//  alternate between the two rows
		//
		do {
			predecessor = null;
			successor = null;
			placed = false;					
			
			//  find the next elements of both rows
			//
			abscount += absStep;
			count += ordStep;
			predecessor = findCandidate(absissa, abscount);
			successor = findCandidate(ordinate, count);				
			
			//  stop if there is no free element
			//  or the slot is taken
			//
			if (predecessor == null){
				failed = true;
			}
			else if (findByIndex(target+step) != null){
				failed = true;
			}
			else {
				target += step;
				
				//  otherwise place the next item
				//
				if (!tryPlace(predecessor, target)){
					blocked = true;
					failed = true;
				}
				else {
					placed = true;
				}
			}
			if (failed){
				break;
			}
			
			//  check the second placement 
			//
			if (!placed){
				break;
			}
			if (successor == null){
				break;
			}
			else if (findByIndex(target+step) != null){
				break;
			}
			else {
				target += step;
				
				//  otherwise place the next item
				//
				if (!tryPlace(successor, target)){
					blocked = true;
					break;
				}
			}
			// After any full pair, further runs stay locked until a forced placement or undo.
			blocked = true;
		}
		while (true);
	}	
	
	private void updateStatus()
	{
		int matched = 0;
		int total = 0;
		
		//  count linked matches
		//
		for (int i=0;i<drill.count();i++)
		{
			Connector found = drill.getGroup(i);
			if (found != null)
			{
				if (found.isLinked()){
					matched++;
				}				
				total++;
			}
		}		
		
		//  build the summary
		//
		String summary = null;
		// With no groups at all, matched and total are both 0 and this branch reports all 0
		// matched.
		if (matched == total){
			summary = "ALL " + total +
			" POSITIONS MATCHED";
		}
		else{
			summary = matched +
			" of " + total +
			" positions matched";
		}
		drill.notifyLabel(0, summary);
	}	
	
	private void clearAll()
	{		
		//  reset all of the performer position
		//  links and flags
		//
		for (int i=0;i<drill.count();i++)
		{
			Connector found = drill.getGroup(i);
			if (found != null)
			{
				found.clearLink();
				found.setSelectable(false);
			}
		}	
		
		//  reset the status and handles
		//  clear the undo history
		//
		resetCursor();
		updateStatus();
		drill.updateConnectors();
		history.clear();
	}
	
	private int firstOccupied()
	{
		for (int i=0;i<drill.count();i++)
		{
			Connector found = drill.getGroup(i);
			
			//  return the first
			//  occupied spot
			//
			if (found != null){
				return (i);
			}
		}
		return (-1);
	}
	
	private int lastOccupied()
	{
		for (int i=(drill.count() - 1);i>=0;i--)
		{
			Connector found = drill.getGroup(i);
			
			//  return the last
			//  occupied spot
			//
			if (found != null){
				return (i);
			}
		}
		return (-1);
	}
	
	/**
	 * Exchanges link indices between mirrored occupied slots working inward; an empty slot is
	 * skipped on its own side. Example: occupied slots 0 to 4 swap 0 with 4 and 1 with 3, leaving
	 * 2 unchanged. With nothing occupied both ends are -1 and the loop does not run.
	 */
	private void flipPositions()
	{	
		//  find the first and last occupied
		//  spots
		//
		int first = firstOccupied();
		int last = lastOccupied();
		
		//  iterate through and flip the links
		//
		while (first < last)
		{
			//  stop at end of loop
			//
			if ((first == -1) | (last == -1)){
				break;
			}
			
			//  exchange the positions
			//
			Connector forward = drill.getGroup(first);
			Connector backward = drill.getGroup(last);
			//  an empty spot is skipped on its own side
			//
			if (forward == null){
				first++;
				continue;
			}
			if (backward == null){
				last--;
				continue;
			}
			forward.swapLinkIndex(backward);
			
			//  next two spots
			//
			first++;
			last--;				
		}		
		
		//  recount the selection
		//
		drill.updateSelection();
	}	
	
	private void createDragBox()
	{
		// Keeps at most one drag box handle registered.
		removeDragBox();
		dragBox = new RotateHandle(drill, new Point2F(0, 0));
		drill.insertHandle(dragBox);		
	}
	
	private void removeDragBox()
	{
		if (dragBox != null){
			drill.removePoint(dragBox);			
		}
		dragBox = null;
	}
	
	private boolean advanceCursor(Connector node)
	{
		return (moveCursorTo(node.getLinkIndex() + step));
	}
	
	/**
	 * On a missing cursor or a segment index with no entry nothing moves and the cursor index
	 * keeps its old value.
	 */
	private boolean moveCursorTo(int index)
	{
		//  abort if no handler
		//
		if (cursor == null){
			return (false);
		}
		
		Cell segment  = drill.getSegment(index);

		//  abort on an invalid index
		//
		if (segment  == null){
			return (false);
		}
		
		//  regenerate the cursor center
		//
		cursor.ref1 = index;
		cursor.attachTo(segment.position);		
		return (true);
	}	
	
	/**
	 * The step is stored even when the move fails; later placements and runs go in its direction,
	 * and 0 reattaches the cursor to its current segment.
	 */
	private boolean setStepAndMove(int value)
	{
		if (cursor == null){
			return (false);
		}
		
		//  move position to
		//  plus or minus new step
		//
		step = value;	
		return (moveCursorTo(cursor.ref1 + step));
	}	
	
	private void resetCursor()
	{
		removeCursor();
		lastPosition = null;
		step = 1;
		
		//  get first center
		//
		Cell first = drill.getSegment(0);
		if (first == null){
			return;
		}
		
		//  move the cursor to the start
		//
		cursor = new CircleHandle(drill, first.position);
		// The cursor is only registered as a handle after it lands on segment 0.
		if (moveCursorTo(0)){			
			drill.insertHandle(cursor);
		}		
	}
	
	private void removeCursor()
	{
		if (cursor != null){
			drill.removePoint(cursor);
		}
		cursor = null;
	}
	
	private void resetMarks()
	{
		for (int s = 0; s < drill.getSegmentSize(); s++){				
			Cell entry = drill.getSegment(s);
			// Blank marker and tag -1 are the unset values before interpolation.
			entry.symbol = ' ';
			entry.colorIndex = -1;
		}		
	}
	
	public void revert()
	{
		if (!demoMode)
		{
			//  remove the temp control points and links
			//
			clearBoards();		
			drill.removeMatching(4);
			
			//  re-add the target points/handles
			//
			for (int i=0;i<drill.selectedNodes.size();i++)
			{
				Cell found = drill.selectedNodes.getCell(i);
				Cell target = drill.hoveredNodes.findMatch(found);
				
				//  get the offset into the performer array
				//
				drill.hoveredNodes.setVisible(false);
				int offset = drill.hoveredNodes.indexOf(target);
				
				//  create a new permanent target
				//
				Connector matcher = new Connector(drill, drill.hoveredNodes, 
						offset, i);
				drill.insertHandle(matcher);	
			}
			
			//  refresh the controls and remove the
			//  crosshair
			//
			drill.updateConnectors();
			removeCursor();
		}
		
		//  update the status
		//
		updateStatus();
	}	
	
	/**
	 * Selects every segment, then deselects each one a linked connector points to, putting that
	 * connector's performer in its place. Demo mode skips this entirely.
	 */
	private void restoreFromSnapshot()
	{
		if (demoMode){
			return;
		}
		
		//  select all of the performers, then deselect
		//  those that are in the place of links
		//
		int size = drill.getSegmentSize();
		for (int s=0;s<size;s++){
			drill.getSegment(s).setSelected(true);
		}
		
		for (int i=0;i<drill.count();i++)
		{
			Connector group = drill.getGroup(i);
			if (group != null)
			{
				Cell pinCell = group.getPinObject();
				
				//  find the performer at the linked index
				//
				int index = group.getLinkIndex();
				Cell match = drill.getSegment(index);
				if ((index != -1) && (pinCell != null) && (match != null)){
					// The linked performer takes the spot: the segment becomes that performer.
					match = new Cell(pinCell);
					match.setPosition(drill.getSegment(index).position, drill.view);
					drill.getSegments().setElementAt(match, index);
					match.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Expects the cursor to exist, since its index is the placement slot.
	 */
	public void onPositionSelected(Connector node)
	{
		//  cancel if already linked
		//
		if (node.isLinked()){
			return;
		}
		
		//  set the position if no previous
		//  selection or no auto repeat
		//
		if ((lastPosition == null) | !autoRepeat)
		{
			forcePlace(node, cursor.ref1);
			drill.updateSelection();
			updateStatus();
			return;
		}
		
		//  look for a pattern match
		//
		if (node.isSameType(lastPosition))
		{
			//  check horizontal offset
			//
			int offset = distanceBetween(lastPosition, node);
			
			//  place and extend the run if a gap of one is detected
			//
			if (Math.abs(offset) == 1){
				forcePlace(node, cursor.ref1);
				if (!blocked){
					// The scaled distance lets the run continue until a slot fails rather than
					// stopping after a fixed count.
					extendRun(node, offset * 1000);
				}
			}
			else if (Math.abs(offset) > 1){
				if (!blocked){
					extendRun(lastPosition, offset);
				}
				else {
					forcePlace(node, cursor.ref1);
				}
			}
		}		
		else
		{
			int loc = lastPosition.getLinkIndex();
			
			///  find the ordinate predecessor and absissa predecessor
			///
			Connector ordinate = null;
			Connector absissa = null;
			
			//  one step back
			//
			ordinate = findByIndex(loc - step);
			
			//  two steps back
			//
			absissa = findByIndex(loc - (step*2));
			
			//  alternate the two types if both rows continue
			//
			if (node.isSameType(ordinate) && lastPosition.isSameType(absissa))
			{
				int ordOffset = distanceBetween(ordinate, node);
				int absOffset = distanceBetween(absissa, lastPosition);
				if ((Math.abs(ordOffset) == 1) && (Math.abs(absOffset) == 1) && !blocked)
				{
					propagateMove(node, ordOffset, lastPosition, absOffset, loc);
				}
				else {
					forcePlace(node, cursor.ref1);
				}
			}
			else {
				forcePlace(node, cursor.ref1);
			}
		}
		drill.updateSelection();
		updateStatus();
	}	
	
	public void undo()
	{	
		// Pops the latest placement, moves the cursor back to its link index so that slot is
		// filled next, and reopens runs.
		if (history.isEmpty()){
			return;
		}
		
		//  get the last point
		//
		Connector last = (Connector)history.pop();
		
		//  clear the link history
		//
		if (last != null)
		{
			moveCursorTo(last.getLinkIndex());
			last.clearLink();
			last.setSelectable(false);
			blocked = false;
			drill.updateSelection();
		}
	}
	
	public boolean isDemoMode() {
		return demoMode;
	}

	public void setDemoMode(boolean demoMode) {
		this.demoMode = demoMode;
	}	
	
	public boolean activate()
	{
		if (!super.activate()){
			return (false);
		}
		
		///  initialize the baseline drag box state
		///
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		dragBox = null;
		cloneCount = 0;
		noOverlap = false;
		cursor = null;
		blocked = false;
		autoRepeat = false;
	    // Demo mode (new performers) is on unless a held selection comes back, whose performers
	    // the shape then takes; all tool state is reset on each activation.
	    demoMode = !drill.restoreTempNodes();
	    
		if (!demoMode)
		{
			drill.selectedNodes.setGroupId(position);
			drill.hoveredNodes.setGroupId(origin);
			drill.setNodesHighlighted(false);
			
			//  force an empty screen
			//
			clearBoards();
			drill.stashNodes();
		}	
	    return (true);
	}	
	
	public void cancelIfActive()
	{
		if (isActive()){
			// In demo mode an over-limit count only shows the message and skips alignment and
			// interpolation.
			if (demoMode && drill.isOverLimit(position)){
				JOptionPane.showMessageDialog(editor.getFrame(), 
						"Demo drill files cannot exceed " +
						"80 performers per count.");
			}	
			else {
				drill.applyAlignment();
				interpolate(true);
			}
		}
		
		if (demoMode)
		{
			toolManager.getPageCache().clear();
			drill.selectMissing();
			drill.stashNodes();
			toolManager.getSelectionState().captureSelection(this);
		}
		else 
		{
			// Released before the temporary nodes are cleared and committed.
			toolManager.getSelectionState().captureSelection(this);
			
			//  clear out the temp point observer
			//
			drill.selectedNodes.clear();
			///  store the marchers
			///
			drill.commitTempNodes();
		}
		
		super.cancelIfActive();
		toolbar.selectDefaultTool();
	}
	
	public void deactivate()
	{
		hidePanel();
		super.deactivate();
	}
	
	public void abort()
	{
		// The cache is committed only while the tool is active.
		if (isActive()){
			toolManager.getPageCache().commit();
		}
		super.abort();
	}
}
