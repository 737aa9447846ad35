/*
 * Fills the pages between origin and position by marching each handle through a route of text
 * commands. loadRoute parses the panel's route, such as "ST2/SD1/FM8/LF4H", into optional spacing
 * values and a list of Steps. setBridgesVisible builds one HandleState per segment, then for each
 * page given by computeStep moves every handle: it waits for its ref1 delay, waits until
 * canMoveHandle allows it to start, runs each step for its count, and freezes once the page
 * reaches its ref2 cutoff. ref1 and ref2 come from updateSpacing through selectHandle. Dragging or
 * nudging the selected handle sets heading, slopeMode and the guide knots, which canMoveHandle
 * reads. activate builds the panel before onRevert, because updateSlope reads it.
 */
package py3d.tools;

import game.field.Point2F;
import app.layout.Cell;
import java.awt.Point;
import java.util.Vector;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.stage.StageMouseEvent;
import py3d.shape.Handle;
import py3d.setup.ProgramStarter;
import app.ui.tabs.ViewStateEvent;
import app.drill.toolbar.PreviewBridgeOption;
import py3d.ui.panels.RouteEditPanel;
import py3d.ui2.PropertyEvent;

/**
 * 
 * Animates the base formation by using a set of
 * movement commands.
 */
public class TraditionalTool2 extends PreviewBridgeOption {

	/**
	 * The sign of a slope mode picks which guide triangle drawGuides builds.
	 */
	private final int MODE_NONE2 = 0;
	private final int MODE_HORIZONTAL = 2;
	private final int MODE_HORIZONTAL_NEG = -2;
	private final int MODE_VERTICAL = 3;
	private final int MODE_VERTICAL_NEG = -3;

	/**
	 * Directions run counterclockwise in index order, with y>0 as UP; nextDirection turns by
	 * stepping this index.
	 */
	private final short RIGHT = 0;
	private final short UP = 1;
	private final short LEFT = 2;
	private final short DOWN = 3;

	private final short KIND_NONE = 0;
	private final short KIND_FIRST = 1;
	private final short KIND_SECOND = 2;
	private final short KIND_THIRD = 3;
	private final short KIND_FOURTH = 4;
	private final short KIND_FIFTH = 5;
	private final short KIND_SIXTH = 6;
	private final short UNLIMITED = Short.MAX_VALUE;

	/**
	 * One parsed route command: kind comes from its two-letter prefix, count is how many pages it
	 * lasts, and flagged marks an H suffix, which holds the handle in place.
	 */
	private class Step {
		int kind = KIND_NONE;
		int count = 0;
		boolean flagged = false;
		public Step(int kind,int count,boolean flagged) {
			this.kind=kind;
			this.count=count;
			this.flagged=flagged;
		}
	}

	/**
	 * Per-segment march state; index -1 means the handle has not started its first step, and
	 * UNLIMITED delay keeps it on its step.
	 */
	private class HandleState {
		Point offset;
		int index = -1;
		int speed = KIND_FIRST;
		int delay = UNLIMITED;
		boolean locked = false;
		public HandleState(Point offset,int speed) {
			this.offset = new Point(offset);
			this.speed = speed;
		}
	}

	private RouteEditPanel patternControl;
	
	private Point2F anchorPoint = null;
	private Handle selectedHandle = null;
	private int selectedIndex = -1;

	private int stride = 8;
	/**
	 * Half-unit steps per stride count: 8 gives 0.625.
	 */
	private float strideLength = 5.0f / stride;

	private int spacing = 2;
	private int spacingStep = 0;

	private int slopeMode = MODE_NONE2;

	/**
	 * Unit vector along the dominant axis of the selected handle's drag, set by updateSlope.
	 */
	private Point heading = new Point();

	/**
	 * Parallel to the segments: handles[i] belongs to segment i. steps holds the parsed route.
	 */
	private Vector handles = new Vector();
	private Vector steps = new Vector();


	public TraditionalTool2() {
		
	}

	public TraditionalTool2(TheaterView view,SplineEditor spline,ProgramStarter starter) {
		super("TraditionalTool",view,spline,starter);
	}

	public void attach(TheaterView view,SplineEditor spline,ProgramStarter starter) {

		super.attach(view,spline,starter);

		setIconName(starter.getSettings().getImageFile("traditionalTool.png"));
		setToolTipText("Traditional tool.");
		setEnabled(false);
	}

	
	private HandleState handleAt(int i) {
		return (HandleState)handles.elementAt(i);
	}
	
	private Step stepAt(int i) {
		return (Step)steps.elementAt(i);
	}
	
	private int stepKind(int i) {
		return stepAt(i).kind;
	}
	
	private boolean isStepFlagged(int i) {
		return stepAt(i).flagged;
	}
	
	private int stepCount(int i) {
		return stepAt(i).count;
	}
	
	private void decrementHandleDelay(int n) {
		handleAt(n).delay--;
	}
	
	private boolean isHandleDelayDone(int n) {
		if(handleAt(n).delay<=0) {
			return true;
		}
		return false;
	}

	private int previousDirection(int direction) {
		direction--;
		if(direction<0) {
			direction = 3;
		}
		return direction;
	}

	/**
	 * KIND_SECOND moves one index back (UP to RIGHT), KIND_THIRD one forward (UP to LEFT),
	 * KIND_FOURTH two back, which reverses; other kinds keep the direction.
	 */
	private int nextDirection(Point angle,int speed) {

		int n = directionOf(angle);

		if(speed==KIND_SECOND) {
			n = previousDirection(n);
		}
		
		if(speed==KIND_THIRD) {
			n++;
			if(n>3) {
				n = 0;
			}
		}
	
		if(speed==KIND_FOURTH) {
			n = previousDirection(n);
			n = previousDirection(n);
		}

		return n;
	}

	/**
	 * x wins over y, and a zero vector maps to DOWN.
	 */
	private int directionOf(Point angle) {

		if(angle.x>0) {
			return RIGHT;
		}
		else if(angle.x<0) {
			return LEFT;
		}

		if(angle.y>0) {
			return UP;
		}

		return DOWN;
	}

	private Point directionVector(int direction) {

		if(direction==RIGHT) {
			return new Point(1,0);
		}
		else if(direction==LEFT) {
			return new Point(-1,0);
		}
		else if(direction==UP) {
			return new Point(0,1);
		}

		return new Point(0,-1);
	}

	private int indexOfHandle(Handle handle) {

		int i = drill.indexOf(handle);
		return indexAmongSameKind(i);
	}

	/**
	 * Zero-based rank of a segment among segments of its type, counting up to and including index.
	 * Types [1,2,1,1] at index 3 give 2.
	 */
	private int indexAmongSameKind(int index) {
		short kind = drill.getSegment(index).getType();
		int k = -1;
		int n = drill.getSegmentSize();
		for(int i=0;i<n;i++) {
			if(drill.getSegment(i).getType()==kind) {
				k++;	
			}
			if(i==index) {
				break;
			}
		}
		return k;
	}

	/**
	 * Starting at index, the c-th segment of the same type outward in each direction gets ref1 =
	 * c*spacing pages of delay and ref2 = span - c*spacingStep as a cutoff, or no cutoff when
	 * spacingStep is 0; other types get no delay or cutoff. Example: spacing 2, spacingStep 3,
	 * span 20 gives the start 0/20 and its next same-type neighbour 2/17.
	 */
	private void updateSpacing(int index) {

		if(drill.getPoint(index)==null) {
			return;
		}

		short kind = drill.getSegment(index).getType();

		int c = 0;
		int span = getDistance();
		int n = drill.getSegmentSize();
		
		for(int i=index;i<n;i++) {
			
			Cell cell = drill.getSegment(i);
			
			if(cell!=null) {
				
				if(cell.getType()==kind) {
					
					int m = c*spacing;
					int m2 = (spacingStep==0)? Integer.MAX_VALUE:span - (c*spacingStep);

					drill.getPoint(i).ref1 = m;
					drill.getPoint(i).ref2 = m2;

					c++;
				}
				else {

					drill.getPoint(i).ref1 = 0;
					drill.getPoint(i).ref2 = Integer.MAX_VALUE;

				}
			}
		}

		c = 0;

		for(int i=index;i>=0;i--) {
			
			Cell cell = drill.getSegment(i);
			
			if(cell!=null) {

				if(cell.getType()==kind) {
					
					int m = c*spacing;
					int m2 = (spacingStep==0)? Integer.MAX_VALUE:span - (c*spacingStep);

					drill.getPoint(i).ref1 = m;
					drill.getPoint(i).ref2 = m2;

					c++;
				}
				else {

					drill.getPoint(i).ref1 = 0;
					drill.getPoint(i).ref2 = Integer.MAX_VALUE;

				}
			}
		}
	}

	/**
	 * Recomputes spacing from the handle's rank, then again offset by each boundary found from the
	 * second one on; later passes overwrite earlier ref values.
	 */
	private void selectHandle(Handle handle) {

		selectedHandle = handle;
		selectedIndex = drill.indexOf(handle);

		int relativeIndex = indexOfHandle(selectedHandle);
		int n = 1;
		int index = 0;

		do {
			updateSpacing(index+relativeIndex);
			index = drill.selectedNodes.findNthBoundary(++n);
		}
		while(index!=-1);
	}

	/**
	 * Every handle starts free, facing the current heading; ref values are zeroed and then rebuilt
	 * by selectHandle.
	 */
	private void resetHandles() {

		handles.clear();

		int n = drill.getSegmentSize();

		for(int i=0;i<n;i++) {
			Handle h = drill.getPoint(i);
			h.ref1 = 0;
			h.ref2 = 0;
			handles.addElement(new HandleState(heading,KIND_FIRST));
		}

		selectHandle(selectedHandle);
	}

	private boolean isHandleFree(int n) {

		if(handleAt(n).index==-1) {
			return true;
		}

		return false;
	}

	/**
	 * Loads the next step: its kind, the turned direction and its count as delay. Past the last
	 * step the handle stops, with KIND_NONE and a zero offset.
	 */
	private void advanceHandle(int n) {

		HandleState h = handleAt(n);

		h.index++;

		if(h.index<steps.size()) {
			h.speed = stepKind(h.index);
			h.offset = directionVector(nextDirection(h.offset,h.speed));
			h.delay = stepCount(h.index);
		}
		else {
			h.speed = KIND_NONE;
			h.offset = new Point(0,0);
			h.delay = UNLIMITED;
		}
		// past the last step there is no step to read the flag from
		h.locked = h.index<steps.size() && isStepFlagged(h.index);
	}
	
	/**
	 * With no slope, a handle may start once its half-step position reaches or passes the selected
	 * handle along its facing axis; with a slope, its screen point must lie inside the drill
	 * polygon.
	 */
	private boolean canMoveHandle(int n) {

		if(slopeMode==MODE_NONE2) {
			Point2F pos = currentHandlePosition(n);
			int n2 = directionOf(handleAt(n).offset);
			if(n2==RIGHT && pos.x >= selectedHandle.x) {
				return true;
			}
			if(n2==LEFT && pos.x <= selectedHandle.x) {
				return true;
			}
			if(n2==UP && pos.y >= selectedHandle.y) {
				return true;
			}
			if(n2==DOWN && pos.y <= selectedHandle.y) {
				return true;
			}
			return false;
		}

		Point2F position = currentHandlePosition(n);
		Point p = drill.view.toScreen(position);
		return drill.getPolygon().contains(p);
	}

	/**
	 * A full stride from the cell, or the half stride of currentHandlePosition when locked; with
	 * stride 8 and offset (1,0) that is +0.625 against +0.3125.
	 */
	private Point2F nextHandlePosition(int n) {

		HandleState h = handleAt(n);

		if(h.locked==true) {
			return currentHandlePosition(n);
		}

		Cell cell = drill.getSegment(n);

		if(h.speed==KIND_NONE) {
			return new Point2F(cell.position);
		}

		Point o = h.offset;
		Point2F pointA = new Point2F(strideLength*o.x,strideLength*o.y);
		return new Point2F(cell.position.x + pointA.x,cell.position.y + pointA.y);	
	}

	private Point2F currentHandlePosition(int n) {

		HandleState h = handleAt(n);

		Cell cell = drill.getSegment(n);

		if(h.speed==KIND_NONE) {
			return new Point2F(cell.position);
		}

		Point o = h.offset;
		Point2F pointA = new Point2F(strideLength*o.x,strideLength*o.y);
		pointA.x/=2.0f;
		pointA.y/=2.0f;
		return new Point2F(cell.position.x + pointA.x,cell.position.y + pointA.y);	
	}

	private void moveSelected(Point2F p) {

		if(selectedHandle==null) {
			return;
		}

		selectedHandle.attachChild(p);
		updateSlope();		
	}

	/**
	 * Old knots are cleared first so repeated drags do not stack. With no slope a 1000-unit line
	 * is drawn across the heading; with a slope a triangle of three box corners is drawn, closed
	 * by repeating its first corner, and the box is halved along the slope axis.
	 */
	private void drawGuides(Point2F p) {

		int n = 500;
		int n2 = 500;

		if(slopeMode == MODE_HORIZONTAL | slopeMode ==MODE_HORIZONTAL_NEG) {
			n/=2;
		}
		if(slopeMode ==MODE_VERTICAL | slopeMode ==MODE_VERTICAL_NEG) {
			n2/=2;
		}

		Point2F pointA = new Point2F(p.x - n,p.y - n2);
		Point2F pointB = new Point2F(p.x + n,p.y - n2);
		Point2F pointC = new Point2F(p.x + n,p.y + n2);
		Point2F pointD = new Point2F(p.x - n,p.y + n2);

		drill.clearKnots();

		if(heading.x!=0 && slopeMode==MODE_NONE2) {
			drill.addKnot(new Point2F(p.x,p.y - 500.0f));
			drill.addKnot(new Point2F(p.x,p.y + 500.0f));
		}
		if(heading.y!=0 && slopeMode==MODE_NONE2) {
			drill.addKnot(new Point2F(p.x - 500.0f,p.y));
			drill.addKnot(new Point2F(p.x + 500.0f,p.y));
		}
		
		if(heading.x>0 && slopeMode >0) {
			drill.addKnot(pointB);
			drill.addKnot(pointC);
			drill.addKnot(pointD);
			drill.addKnot(pointB);
		}
		
		if(heading.x>0 && slopeMode <0) {
			drill.addKnot(pointA);
			drill.addKnot(pointB);
			drill.addKnot(pointC);
			drill.addKnot(pointA);
		}
		
		if(heading.x<0 && slopeMode <0) {
			drill.addKnot(pointA);
			drill.addKnot(pointC);
			drill.addKnot(pointD);
			drill.addKnot(pointA);
		}
		
		if(heading.x<0 && slopeMode >0) {
			drill.addKnot(pointA);
			drill.addKnot(pointB);
			drill.addKnot(pointD);
			drill.addKnot(pointA);
		}

		if(heading.y<0 && slopeMode <0) {
			drill.addKnot(pointA);
			drill.addKnot(pointB);
			drill.addKnot(pointC);
			drill.addKnot(pointA);
		}
		
		if(heading.y<0 && slopeMode >0) {
			drill.addKnot(pointA);
			drill.addKnot(pointB);
			drill.addKnot(pointD);
			drill.addKnot(pointA);
		}

		if(heading.y>0 && slopeMode <0) {
			drill.addKnot(pointA);
			drill.addKnot(pointC);
			drill.addKnot(pointD);
			drill.addKnot(pointA);
		}
		
		if(heading.y>0 && slopeMode >0) {
			drill.addKnot(pointB);
			drill.addKnot(pointC);
			drill.addKnot(pointD);
			drill.addKnot(pointB);
		}
	}

	/**
	 * Every segment returns to its origin cell except the selected one, which follows the handle.
	 * The larger axis of the drag wins, with x on a tie, and a zero drag gives heading (-1,0).
	 */
	private void updateSlope() {

		int n = drill.getSegmentSize();

		for(int i=0;i<n;i++) {
			Cell segment = drill.hoveredNodes.getCell(i);
			
			if(i==selectedIndex) {
				drill.getSegment(i).setPosition(selectedHandle, selectedHandle.getCenter());
			}
			else {
				drill.getPoint(i).attachTo(segment.position);
				drill.getSegment(i).setPosition(segment.position, segment.getScreenPoint(drill.view));
			}
		}
		slopeMode = patternControl.getSetting("slope");

		Point2F r = selectedHandle.minus(drill.hoveredNodes.getCell(selectedIndex).position);

		if(Math.abs(r.x) < Math.abs(r.y)) {
			r.x = 0;
		}
		else {
			r.y = 0;
		}

		if(r.y==0) {
			if(r.x>0) {
				heading.x = 1;
			}
			else {
				heading.x = -1;
			}
			heading.y = 0;
			drawGuides(selectedHandle);
		}
		else {
			if(r.y>0) {
				heading.y = 1;
			}
			else {
				heading.y = -1;
			}
			heading.x = 0;
			drawGuides(selectedHandle);
		}

		drill.notifyRefresh();
		drill.notifyLength();
	}

	private void rotateSelected() {

		if(selectedIndex==-1) {
			return;
		}

		Point2F p = drill.hoveredNodes.getCell(selectedIndex).position;

		double a = p.angleTo(selectedHandle);
		double d = p.distanceTo(selectedHandle);

		// snap the angle to the nearest quarter turn
		double q = Math.PI/2.0;
		a = (a + q/2.0) / q;
		a = new Double(a).intValue();

		double a2 = a*q;

		double x = Math.cos(a2) * d;
		double y = Math.sin(a2) * d;

		Point2F pointA = new Point2F(x,y);
		selectedHandle.attachTo(pointA.plus(anchorPoint));
		updateSlope();
	}

	private void resetTool() {
		
		drill.rebuildNodes();
		drill.selectNodes();
		
	}

	private String withTrailingSlash(String s) {

		if(!s.endsWith("/")) {
			s = s + "/";
		}

		return s;
	}

	/**
	 * Uppercases, turns commas into slashes, drops spaces and ends with a slash: "st2, fm8" gives
	 * "ST2/FM8/".
	 */
	private String normalizePath(String s) {

		String s2 = "";

		s = withTrailingSlash(s);
		s = s.toUpperCase();

		int n = s.length();

		for(int i=0;i<n;i++) {
			char c = s.charAt(i);
			
			if(c==',') {
				c = '/';
			}
			if(c!=' ') {
				s2 = s2 + c;
			}
		}
		
		return s2;
	}

	/**
	 * Returns the index-th slash-separated piece, or "" once no slash remains: for "ST2/FM8/",
	 * index 2 gives "".
	 */
	private String segmentOf(String route,int index) {

		route = normalizePath(route);

		int a = -1;
		int b = 0;

		for(int i=0;i<=index;i++) {
			b = a+1;
			a = route.indexOf("/",b+1);
		}

		if(a==-1) {
			return "";
		}

		String s = route.substring(b,a);

		return s;
	}

	/**
	 * Unknown prefixes are treated the same as MT.
	 */
	private int typeOf(String s) {

		if(s.startsWith("MT")) {
			return KIND_NONE;
		}
		if(s.startsWith("FM")) {
			return KIND_FIRST;
		}
		if(s.startsWith("LF")) {
			return KIND_SECOND;
		}
		if(s.startsWith("RF")) {
			return KIND_THIRD;
		}
		if(s.startsWith("TR")) {
			return KIND_FOURTH;
		}
		if(s.startsWith("ST")) {
			return KIND_FIFTH;
		}
		if(s.startsWith("SD")) {
			return KIND_SIXTH;
		}

		return KIND_NONE;		
	}

	/**
	 * Keeps only the digits, wherever they are: "LF4H" gives 4. With no digits, or too many for an
	 * int, the result is 0.
	 */
	private int parseDigits(String s) {

		int n = s.length();
		String s2 = "";

		for(int i=0;i<n;i++) {

			char c = s.charAt(i);

			if(c>=48 && c<=57) {
				s2 = s2 + c;
			}
		}


		try {
			return Integer.parseInt(s2);
		}
		catch(Exception e) {

		}

		return 0;
	}

	private boolean isHorizontalStep(String s) {

		if(s.endsWith("H")) {
			return true;
		}

		return false;
	}

	/**
	 * Spacing values are reset, so a route without ST or SD has no delay and no cutoff. ST is only
	 * recognised before SD, and parsing ends at the first empty segment. "ST2/SD1/FM8/LF4H" gives
	 * spacing 2, spacingStep 1 and steps (FIRST,8), (SECOND,4,flagged).
	 */
	private void loadRoute() {

		steps.clear();

		String route = normalizePath(patternControl.getRouteText("route"));

		int i = 0;

		String s = segmentOf(route,i++);

		spacing = 0;
		spacingStep = 0;
		
		if(typeOf(s)==KIND_FIFTH) {
			spacing = parseDigits(s);
			s = segmentOf(route,i++);
		}

		if(typeOf(s)==KIND_SIXTH) {
			spacingStep = parseDigits(s);
			s = segmentOf(route,i++);
		}

		while(s!="") {
			steps.addElement(new Step(typeOf(s),parseDigits(s),isHorizontalStep(s)));

			s = segmentOf(route,i++);
		}		
	}

	public void setBridgesVisible(boolean flag) {
		
		// When undo is available, or when showing the origin page, only the current page is saved.
		if(drill.canUndo()) {
			drill.savePage(position);
			return;
		}
		
		if(position==origin & flag==true) {
			drill.savePage(position, direction);
			return;
		}

		resetHandles();

		int n = computeStep(-1);
		int i;

		drill.selectNodes();

		for(i=0;i<drill.getSegmentSize();i++) {
			drill.getSegment(i).setPosition(drill.hoveredNodes.getCell(i).position, drill.view);
		}

		// Per page, a free handle counts down ref1, then starts once canMoveHandle allows it; a
		// started handle advances when its delay runs out. Past its ref2 cutoff a handle stays
		// where it is. Only the position page is saved with its direction when flag is set.
		while(n!=-1) {

			for(i=0;i<drill.getSegmentSize();i++) {
				
				Point2F p;
				
				if(isHandleFree(i)) {					
					if(drill.getPoint(i).ref1 > 0) {
						drill.getPoint(i).ref1--;
						p = drill.getSegment(i).position;
					}
					else if(canMoveHandle(i)) {
						advanceHandle(i);
						p = nextHandlePosition(i);
						decrementHandleDelay(i);
					}
					else {
						p = nextHandlePosition(i);
					}
				}
				else {
					if(isHandleDelayDone(i)) {
						advanceHandle(i);
						p = nextHandlePosition(i);
						decrementHandleDelay(i);
					}
					else {
						p = nextHandlePosition(i);
						decrementHandleDelay(i);
					}
				}

				if(drill.getPoint(i).ref2!=Integer.MAX_VALUE) {
					if(n >= drill.getPoint(i).ref2 + origin) {
						p = drill.getSegment(i).position;
					}
				}

				drill.getSegment(i).setPosition(p, drill.view.toScreen(p));
			}

			if(n==position && flag==true) {
				drill.savePage(n, direction);
			}
			else {
				drill.savePage(n);
			}

			n = computeStep(n);
		}
		
		super.setBridgesVisible(flag);	
	}

	/**
	 * Groups are changed silently and then notified once. selectedHandle is set before
	 * updateSlope, which reads it.
	 */
	public void onRevert() {

		drill.restoreTempNodes();
		drill.selectedNodes.setSilent(true);
		drill.hoveredNodes.setSilent(true);
		drill.selectedNodes.setGroupId(position);
		drill.hoveredNodes.setGroupId(origin);
		drill.selectedNodes.notifyChanged();

		drill.selectedNodes.setSilent(false);
		drill.hoveredNodes.setSilent(false);
		drill.storeHidden();

		resetTool();
		selectedIndex = 0;
		selectedHandle = drill.getPoint(0);

		updateSlope();
		
		setDefaults();
	}

	private void setDefaults() {
		
		drill.setLocked(true);
		drill.applyFlags(Integer.MAX_VALUE);
		drill.setDisplay(true, false);
		drill.selectedNodes.setVisible(false);
		drill.setNodesHighlighted(false);
		drill.setConstraintsVisible(true);

	}
	
	public void onStateChanged(PropertyEvent e) {
		
		super.onStateChanged(e);
		
		if(e.getName()== "Revert") {
			resetTool();
		}
		else if(e.getName()== "LeftArrow") {
			moveSelected(new Point2F(-drill.view.toUnits(1.0f),0.0f));
		}
		else if(e.getName()== "RightArrow") {
			moveSelected(new Point2F(drill.view.toUnits(1.0f),0.0f));
		}
		else if(e.getName()== "UpArrow") {
			moveSelected(new Point2F(0.0f,-drill.view.toUnits(1.0f)));
		}
		else if(e.getName()== "DownArrow") {
			moveSelected(new Point2F(0.0f,drill.view.toUnits(1.0f)));
		}
		else if(e.getName()== "Stride") {
			stride = patternControl.getSetting("stride");
			strideLength = 5.0f/stride;
		}
		else if(e.getName()== "Slope") {
			updateSlope();
		}
		else {
			e.getName();
		}
		
		// Every state event re-parses the route, so route text edits take effect.
		loadRoute();
		
	}

	public void onPointerDrag(StageMouseEvent e) {

		super.onPointerDrag(e);

		if(activeTool==null) {
			return;
		}

		if(activeTool.hasType(16)) {
			for(int i=0;i<drill.getSegmentSize();i++) {
				drill.getSegment(i).setPosition(drill.getPoint(i), drill.view);
			}

			drill.notifyRefresh();
			drill.notifyChanged();
		}
		else if(hasActiveEntity()) {
			if(activeTool.hasType(1)) {
				rotateSelected();
			}
		}
	}

	public void onPointerPressed(StageMouseEvent e) {

		super.onPointerPressed(e);

		if(e.isConsumed()) {
			return;
		}

		// The origin cell of the pressed handle becomes the anchor for rotateSelected.
		if(activeTool!=null) {
			selectedIndex = drill.indexOf(activeTool);
			selectedHandle = activeTool;
			anchorPoint = drill.hoveredNodes.getCell(selectedIndex).position;
		}
	}

	public void onPositionChanged(ViewStateEvent e) {

		super.onPositionChanged(e);

		// Enabled only when something was selected and the position differs from origin.
		setEnabled(isWasSelected() & position!=origin);		
		
		abort();
	}

	public void onSelectionChanged(SelectionEvent e) {

		super.onSelectionChanged(e);

		setEnabled(isWasSelected() & position!=origin);
	}
	
	public void onInputChanged(ViewStateEvent e) {

		super.onInputChanged(e);

		if(isReadOnly()) {
			drill.setNodesHighlighted(true);
			drill.applyFlags(4);
			drill.setDisplay(false, false);
			setBridgesVisible(false);
		}
		else {
			setDefaults();
		}

	}
	
	public boolean activate() {

		if(super.activate()==false) {
			return false;
		}
		
		toolManager.getPageCache().loadRange(origin,position,"Undo Patterns Tool");

		patternControl = new RouteEditPanel(view);
		
		// Runs after the panel exists, because updateSlope reads its slope setting.
		onRevert();
		
		patternControl.setStride(stride);
		patternControl.focusStride();
		loadRoute();

		attachListeners(true);		

		showPanel(patternControl,"Patterns Tool Control Panel");

		view.setStatus("TradTool");
		patternControl.focusStride();

		return true;
	}

	public void deactivate() {
		
		patternControl.saveIfChanged();
		super.deactivate();
	}

}
