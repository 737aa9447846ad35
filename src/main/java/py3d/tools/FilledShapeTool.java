package py3d.tools;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.shape.Connector;
import py3d.stage.StageMouseEvent;
import py3d.ui2.PropertyEvent;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.FormationTool;
import py3d.ui.panels.IntervalPanel;

/**
 * Class FilledShapeTool
 *
 * This class fills a previously drawn border shape with points placed 
 * at regular intervals.
 */
public class FilledShapeTool extends FormationTool {
    private IntervalPanel fillPanel;
    private boolean needsRefresh;

	/**
	 * Default constructor.
	 */
	public FilledShapeTool(){}

	/**
	 * Constructor for FilledShape tool.
	 */
	public FilledShapeTool(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
		super("FilledShapeTool",theater,splineEditor,starter);
	}

	/**
	 * Attach to drill controls.
	 */
	public void attach(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("filledShapeTool.png"));
		setCaption("Filled Shape Drawing Tool");
		setToolTipText("Filled shape drawing tool.");
	}

	/**
	 * Computes a decreasing Y-coordinate for the interval loop based on 
	 * integer counter. Adds a small offset for first element.
	 * 
	 * @param i The integer counter.
	 * @param iStepVertical The interval.
	 * @return The next Y coordinate.
	 */
	private double yCoordinate(int i, float iStepVertical) {
        // Rows start at the bottom edge of the bounds and move up one step per row. Row 0 is
        // lifted one unit off the edge. For example, with y=10, height=100 and step 20, rows 0, 1
        // and 2 give 109, 90 and 70.
        Rectangle xBounds = drill.getPolygon().getBounds();
        double y = xBounds.y + xBounds.getHeight();
        if (i == 0) 
        	y -= 1.0D;
        y -= (iStepVertical * i);
        return y;
	};

	/**
	 * Computes an increasing X-coordinate for the interval loop based on 
	 * integer counter. Adds a small offset for first element.
	 * 
	 * @param i The integer counter.
	 * @param iStepHorizontal The interval.
	 * @return The next X coordinate.
	 */	
	private double xCoordinate(int i, float iStepHorizontal) {
		double x;
        // Columns start at the left edge, and column 0 is moved one unit in. For example, with x=5
        // and step 12.5, columns 0, 1 and 2 give 6, 17.5 and 30.
        x = drill.getPolygon().getBounds().x + i * iStepHorizontal;
        if (i == 0)
        	x += 1.0D;
        return x;
	};
	
	/**
	 *  Fill the interior of a previously defined shape in rows 
	 *  at vertical and horizontal intervals established in 
	 *  the fill panel.  
	 */
	private void fillByVerticalInterval() {
		Polygon polyChain = drill.getPolygon();
		Rectangle polyBounds = polyChain.getBounds();
		float startingX = 0.0F;
		// Panel intervals are in steps and are scaled to pixels, because the polygon is tested in
		// screen space.
		float iStepVertical = fillPanel.getVertInterval() / drill.view.yScale * drill.view.scale;
		float iStepHorizontal = fillPanel.getHorzInterval() / drill.view.xScale * drill.view.scale;
		// Two extra columns and rows cover what truncation and staggering leave short. For
		// example, width 100 and step 30 give 3 + 2 = 5 columns.
		int cols = new Float(polyBounds.width / iStepHorizontal).intValue() +2;
		int rows = new Float(polyBounds.height / iStepVertical).intValue()+2;
		
		// Returning before the clear leaves the existing points untouched when either count is
		// over 50.
		if (((cols > 50 ? 1 : 0) | (rows > 50 ? 1 : 0)) != 0) {
			fillPanel.setStatus("Unable to fill using intervals entered.");	
			return;
		}
		drill.getSegments().clear();
		if (fillPanel.isStaggered())
			startingX = iStepHorizontal/2;
			
        // The flag is flipped before the first row, so row 0 is unshifted and every other row
        // after it is shifted by half a horizontal step.
        boolean useOffset = true;
        for (int y = 0; y < rows; y++)
        {
        	useOffset = !useOffset;
        	// order restarts for each row. It equals 2 right after a row's first accepted point,
        	// so only that point is marked as an end.
        	short order = 1;
        	double newY = yCoordinate(y, iStepVertical);
            for (int x = 0; x < cols; x++) 
            {
            	double newX = xCoordinate(x, iStepHorizontal);
            	if (useOffset)
            		newX += startingX;

            	Point demosPt = new Point(new Double(newX).intValue(), new Double(newY).intValue());
                Point demosPtNear = new Point(demosPt.x - 1, demosPt.y + 0);
                Point demosPtFar = new Point(demosPt.x + 0, demosPt.y + 1);
				// The point is kept if it or the pixel to its left or below is inside. This keeps
				// points on the edges that Polygon.contains counts as outside.
				if ((polyChain.contains(demosPt) | polyChain.contains(demosPtNear) | polyChain.contains(demosPtFar))) {
					Cell newHandle = drill.getSegments().addPointWithType(drill.view.toModel(demosPt), order++);
					if (order == 2)
						drill.getSegments().markEnd(newHandle);
				}
        	};
        };
		fillPanel.setCloneCount(drill.getSegmentSize());		
		fillPanel.setStatus("");
	}
	
	/**
	 *  Fill the interior of a previously defined shape in rows with 
	 *  the number of positions set in the fill panel, using its 
	 *  horizontal interval and finding a vertical interval that fits.  
	 */
	private void fillByVerticalCount() {
		Polygon polyChain = drill.getPolygon();
		Rectangle polyBounds = polyChain.getBounds();
        
        int totalElmts = fillPanel.getIntervalValue();
        float startingX = 0.0F; 
        boolean useOffset = true;
        float previousStepVertical = 0.0F; 
        float iStepVertical = previousStepVertical;
		float iStepHorizontal = fillPanel.getHorzInterval() / drill.view.xScale * drill.view.scale;
		// vertMax is the number of points per row. For example, width 100 and step 25 give 5.
		int vertMax = new Float(polyBounds.width / iStepHorizontal).intValue()+1;
		int elmts = 0;
		// The decrement and the increment at the top of the loop cancel out. The first pass
		// therefore tries total/vertMax rows, which is at least 2 once past the check, so rows-1
		// is never zero. For example, 20 points with vertMax 5 start at 4 rows.
		int rows = new Float(totalElmts / vertMax).intValue();
		rows--;
		if (rows < 1) {
			fillPanel.setStatus("Shape too big to fill with " + new Integer(totalElmts).toString() + " positions.");
			return;
		}
        do {
        	rows++; elmts = 0;
        	// This holds the previous pass's interval (0 on the first pass). The final pass's
        	// interval is what gets written back to the panel.
        	previousStepVertical = iStepVertical;
        	// With height 90 and 4 rows the step is 30.
        	iStepVertical = new Float(polyBounds.height/(rows-1));

			drill.getSegments().clear();
			if (fillPanel.isStaggered())
				startingX = iStepHorizontal/2;
				
	        useOffset = true;
	        for (int y = 0; y < rows; y++)
	        {
	        	useOffset = !useOffset;
	        	short order = 1;
	        	double newY = yCoordinate(y, iStepVertical);
	            for (int x = 0; x < vertMax; x++) 
	            {
	            	double newX = xCoordinate(x, iStepHorizontal);
	            	if (useOffset)
	            		newX += startingX;
	            	
	            	Point demosPt = new Point(new Double(newX).intValue(), new Double(newY).intValue());
	                Point demosPtNear = new Point(demosPt.x - 1, demosPt.y + 0);
	                Point demosPtFar = new Point(demosPt.x + 0, demosPt.y + 1);
					// elmts counts only inside points, because && skips the increment otherwise.
					// Points past totalElmts are counted but not added. Another row is tried until
					// the count is reached.
					if ((polyChain.contains(demosPt) | polyChain.contains(demosPtNear) | polyChain.contains(demosPtFar)) && (++elmts <= totalElmts)) {
						Cell newHandle = drill.getSegments().addPointWithType(drill.view.toModel(demosPt), order++);
						if (order == 2)
							drill.getSegments().markEnd(newHandle);
					}
	        	};
	        };
	        // The limit is checked after the pass, so that pass's points stay in the chain along
	        // with the status.
	        if (rows > 50) {
	        	fillPanel.setStatus("Vertical interval too small with this shape.");
	        	return;
	        }
        } while (elmts < totalElmts);
		// Dividing by the scale turns the screen step back into panel units.
		fillPanel.setVertInterval(iStepVertical / drill.view.scale * drill.view.yScale);		
		fillPanel.setStatus("");
	}
	
	/**
	 *  Fill the interior of a previously defined shape in columns with 
	 *  the number of positions set in the fill panel, using its 
	 *  vertical interval and finding a horizontal interval that fits.  
	 */
	private void fillByHorizontalCount() {
		Polygon polyChain = drill.getPolygon();
		Rectangle polyBounds = polyChain.getBounds();
        int totalElmts = fillPanel.getIntervalValue();

        float startingX = 0.0F; 
        boolean useOffset = true;
        float previousStepHorizontal = 0.0F; 
        float iStepHorizontal = previousStepHorizontal;
		float iStepVertical = fillPanel.getVertInterval() / drill.view.yScale * drill.view.scale;
		// horzMax is the number of points per column, from the fixed vertical step.
		int horzMax = new Float(polyBounds.height / iStepVertical).intValue()+1;
		int elmts = 0;
		// This mirrors the row count in fillByVerticalCount. The first pass tries total/horzMax
		// columns, at least 2, so cols-1 is never zero.
		int cols = new Float(totalElmts / horzMax).intValue();
		cols--;
		if (cols < 1) {
			fillPanel.setStatus("Shape too big to fill with " + new Integer(totalElmts).toString() + " positions.");
			return;
		}
        do {
        	cols++; elmts = 0;
        	previousStepHorizontal = iStepHorizontal;
        	iStepHorizontal = new Float(polyBounds.width/(cols-1));

			drill.getSegments().clear();
			if (fillPanel.isStaggered())
				startingX = iStepHorizontal/2;
				
	        for (int x = 0; x < cols; x++)
	        {
	        	// The offset resets for each column and flips for each row, so within a column
	        	// rows 1, 3, 5 and so on are shifted.
	        	useOffset = true;
	        	short order = 1;
	        	double newX = xCoordinate(x, iStepHorizontal);
	            for (int y = 0; y < horzMax; y++) 
	            {
	            	useOffset = !useOffset;
	            	double newY = yCoordinate(y, iStepVertical);
	            	Point demosPt;
	            	if (useOffset)
	            		demosPt = new Point(new Double(newX+startingX).intValue(), new Double(newY).intValue());
	            	else
	            		demosPt = new Point(new Double(newX).intValue(), new Double(newY).intValue());

	                Point demosPtNear = new Point(demosPt.x - 1, demosPt.y + 0);
	                Point demosPtFar = new Point(demosPt.x + 0, demosPt.y + 1);
					if ((polyChain.contains(demosPt) | polyChain.contains(demosPtNear) | polyChain.contains(demosPtFar)) && (++elmts <= totalElmts)) {
						Cell newHandle = drill.getSegments().addPointWithType(drill.view.toModel(demosPt), order++);
						if (order == 2)
							drill.getSegments().markEnd(newHandle);
					}
	        	};
	        };
	        if (cols > 50) {
	        	fillPanel.setStatus("Horizontal interval too small with this shape.");
	        	return;
	        }
        } while (elmts < totalElmts);
		fillPanel.setHorzInterval(iStepHorizontal / drill.view.scale * drill.view.xScale);
	}
	
	/**
	 * Delete last handle that was created.
	 */
	private void deleteLastHandle() {
		// With fewer than three handles matching 1, nothing is removed.
		if (drill.countMatching(1) < 3)
				return;
		drill.removePoint(drill.getPoint(1));
		drill.notifyPoints();
	}
	
	/**
	 * Hide or display the button to delete the last point.
	 * 
	 * @param flag Whether the delete button is enabled.
	 */
	private void setRefreshFlag(boolean flag) {
		needsRefresh = flag;
		fillPanel.setDeleteEnabled(needsRefresh);
	}
	
	/**
	 * Find the shape of the tool by calling the rebuildLines() and
	 * then selecting an appropriate fill pattern.
	 */
	public void commitChanges() {
		drill.rebuildKnotIndex();
        // Filling needs at least one knot. Only the three flag combinations below fill anything.
        // Any other combination, or no knots, commits without filling.
        if (drill.getKnotCount() > 0)
        {
			// Fill at both intervals.
            if (!fillPanel.isHandleASet() && (fillPanel.isHandleCSet() && fillPanel.isHandleBSet()))
				fillByVerticalInterval();
            // Fill with a count, finding the vertical interval.
            if ((fillPanel.isHandleASet() && !fillPanel.isHandleCSet()) && fillPanel.isHandleBSet())
				fillByVerticalCount();
            // Fill with a count, finding the horizontal interval.
            if ((fillPanel.isHandleASet() && fillPanel.isHandleCSet()) && !fillPanel.isHandleBSet())
				fillByHorizontalCount();
        }
        super.commitChanges();
	}

	/**
	 * Annotate and track handles as they are created.
	 */
	@Override
	public void onPointerPressed(StageMouseEvent event) {
		super.onPointerPressed(event);
		if (event.isConsumed())
			return;
		if (!hasActiveEntity() && !hasPendingTool()){	
			if (activeTool != null && activeTool.getType() == 4) {
				onPositionSelected((Connector)activeTool);
				setRefreshFlag(false);
			} else if (drill.countMatching(1) < 2)
				drill.findOrAdd(event.getStagePoint(), event.getViewPoint());
			else if (needsRefresh) {
				drill.findOrAdd(event.getStagePoint(), event.getViewPoint());
				commitChanges();
				revert();
				createTool();
				// The recreated tool has flag 4 turned off unless the panel shows bridges.
				if (!fillPanel.isShowBridges())
					drill.setFlag(4, false);
			} 
		}
	}
	/**
	 * Respond to button clicks in the panel.
	 */
	@Override
	public void onStateChanged(PropertyEvent event){
		if (event.getName() == "DelLastHandle") 
			deleteLastHandle();
		else if (event.getName() == "Interval Change") 
			commitChanges();
		else if (event.getName() == "Stagger") 
			commitChanges();
		else if (event.getName() == "Bridge") 
			drill.setFlag(4, fillPanel.isShowBridges());	
		else if (event.getName() == "Clear")
			setRefreshFlag(true);
		else if (event.getName() == "Revert")
			setRefreshFlag(true);
		// The base class sees every event, after the local handling.
		super.onStateChanged(event);	
	}
	
	/**
	 * Activate the FilledShape tool by creating an interval panel.
	 */
	@Override
	public boolean activate() { 
		if (!super.activate())
			return false;
			
		toolManager.getPageCache().loadRange(origin, position, "New Filled Shape");

		// The panel must exist before needsRefresh is used, since setRefreshFlag writes to it.
		fillPanel = new IntervalPanel(view);		
		drill.setLocked(true);
		drill.setAllFlags(true);
		drill.setDisplay(true,false);

		if (isDemoMode())
			fillPanel.showEastPanel();
		else 
			fillPanel.expandEast();

		needsRefresh = true;
		showPanel(fillPanel, "Filled Shape Tool Control Panel");
		fillPanel.focusIntervalField();
		attachListeners(true);
		return true;
	}

	/**
	 * In demo mode, create a point from the east panel before cancelling.
	 */
	public void cancelIfActive() {
		if (isActive() && isDemoMode()) 
			drill.setLabels(fillPanel.arrowPanel.getSymbols(), fillPanel.arrowPanel.getColor());
			
		super.cancelIfActive();
	}
}
