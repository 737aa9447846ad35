package py3d.stage;

import game.field.Point2F;
import app.drill.board.BoardImage;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

/** 
 * 
 * Represents mouse operation on a stage. 
 * Carries the board coordinates of the mouse point 
 * and provides wrappers for things like 
 * - consuming the event 
 * - determining which modifiers are in effect 
 */
public class StageMouseEvent extends EventObject { 
	// Mouse event, of course. 
	private MouseEvent mouseEvent; 
	
	// The board coordinates of the mouse point. 
	private Point2F stageLocation; 
	
	// The base transform object so handlers can do additional conversion stuff. 
	private BoardImage view; 
	
	// Storage variables for the transformation calcs. 
	private Point2F cachedStagePoint = null; 
	/**
	 * Recomputed on every getViewPoint call, so it holds the last result only.
	 */
	private Point viewPoint = null; 
	
	// Start point of the measuring tape, set for tape tool events. 
	Point lastPoint; 
	
	// Which tool mode was active when the event was made. 
	private int toolMode = 0; 
	
	/** 
	 * 
	 * Constructor. 
	 * 
	 * @param source The stage window. 
	 * @param evt The mouse event. 
	 * @param view The board transform. 
	 */ 
	public StageMouseEvent(StageWindow source, MouseEvent evt, BoardImage view) { 
		super(source); 
		mouseEvent = evt; 
		this.view = view; 
		// Board coordinates are computed once, using the transform as it stands at creation.
		stageLocation = view.toModel(evt.getPoint()); 
		toolMode = source.getToolMode(); 
	} 
	
	/** 
	 * 
	 * Return the tool mode at the time of the event. 
	 */ 
	public int getToolMode() { 
		return toolMode; 
	} 
	
	public BoardImage getView() { 
		return view; 
	} 
	
	public Point getLastPoint() { 
		return lastPoint; 
	} 
	
	/** 
	 * 
	 * Board location of the mouse point. 
	 */ 
	public Point2F getStageLocation() { 
		return stageLocation; 
	} 
	
	/** 
	 * 
	 * Screen point. 
	 */ 
	public Point getPoint() { 
		return mouseEvent.getPoint(); 
	} 
	
	/** 
	 * 
	 * Stage point with grid snap adjustment. 
	 */ 
	public Point2F getStagePoint() { 
		if (cachedStagePoint == null) { 
			// Snapping is done on first use and reused afterwards. Later grid changes do not
			// affect an event that has already snapped.
			cachedStagePoint = view.snapToGrid(stageLocation); 
		} 
		return cachedStagePoint; 
	} 
	
	/** 
	 * 
	 * Screen point of the snapped stage point. 
	 */ 
	public Point getViewPoint() { 
		// This goes back to the screen through the snapped point, so it can differ from getPoint
		// by up to the snap distance.
		viewPoint = view.toScreen(getStagePoint()); 
		return viewPoint; 
	} 
	
	public boolean isShiftDown() { 
		return mouseEvent.isShiftDown(); 
	} 
	
	public boolean isAltDown() { 
		return mouseEvent.isAltDown(); 
	} 
	
	public boolean isControlDown() { 
		return mouseEvent.isControlDown(); 
	} 
	
	public boolean isMetaDown() { 
		// This tests the META_MASK modifier bit directly.
		if ( (mouseEvent.getModifiers() & InputEvent.META_MASK) != 0 ) { 
			return true; 
		} else { 
			return false; 
		} 
	} 
	
	public boolean isConsumed() { 
		if (mouseEvent != null) { 
			return mouseEvent.isConsumed(); 
		} else { 
			return false; 
		} 
	} 
	
	/** 
	 * Consumes the event, which prevents passing it on to other listeners. 
	 */ 
	public void consume() { 
		if (mouseEvent != null) { 
			// Marks the underlying AWT event as well, so other listeners that check isConsumed see
			// it too.
			mouseEvent.consume(); 
		} 
	} 
}
