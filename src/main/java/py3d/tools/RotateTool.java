/*
 * Rotates the selected segments about centre handles that rebuildHandles places at the centroid of
 * each run of same-type segments, or at one centroid for mirror mode 0. rotateHandles puts each
 * segment at its selectedNodes counterpart turned by the panel angle around its group's centre,
 * then placeOnArc draws a 21-knot arc for the segment farthest from its centre. setBridgesVisible
 * applies a per-page fraction of the angle over the pages from computeStep. Panel events, nudges
 * and drags change the angle and call rotateHandles, and onRevert rebuilds handles before
 * rotating. Mirror mode 2 reverses the turn at each group change.
 */
package py3d.tools;

import java.awt.Color;
import java.util.Vector;
import app.drill.toolbar.PreviewBridgeOption;
import app.layout.Cell;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.Point2F;
import py3d.cache.PageCache;
import py3d.editor.SplineEditor;
import py3d.setup.DeleteOptionsDialog;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.MirrorRotatePanel;
import py3d.ui2.PropertyEvent;

public class RotateTool extends PreviewBridgeOption
	{
	private MirrorRotatePanel panel;
	/**
	 * One CircleHandle per group in segment order; the group counters in the rotate methods index
	 * into it.
	 */
	private Vector handles=new Vector();
	private Connector overlay;
	private double fullCircle=2*Math.PI;
	private double quarterCircle=Math.PI/2;
	/**
	 * Set by a Reset event and cleared by Revert or activate; when set, onRevert and
	 * onInputChanged run DeleteOptionsDialog.performReset.
	 */
	private boolean reset=false;

	public RotateTool()
		{
		}

	public RotateTool(TheaterView view,SplineEditor editor,ProgramStarter starter)
		{
		super("RotateTool",view,editor,starter);
		}
		
	public void attach(TheaterView view,SplineEditor editor,ProgramStarter starter)
		{
		super.attach(view,editor,starter);
		 
		setIconName(starter.getSettings().getImageFile("rotateTool.png"));
		setCaption("Rotate Editing Tool");
		setToolTipText("Rotate editing tool.");
		setEnabled(false);
		this.overlay=new Connector(editor,null,-1,-1);
		}

	/**
	 * From the boundary returned by findNthBoundary(2) to the end, points of type 1 become hidden
	 * and unselectable; -1 leaves everything as it is.
	 */
	private void clearFlags()
		{
		int baseIndex=this.drill.selectedNodes.findNthBoundary(2);
		if (baseIndex==-1) return;
		int count=this.drill.count();
		for (int n=baseIndex; n<count; n++)
			{
			Handle handle=this.drill.getPoint(n);
			if (handle.hasType(1))
				{
				handle.setVisible(false);
				handle.setSelectable(false);
				}
			}
		}

	/**
	 * Consecutive segments of one type form a group whose centroid becomes a handle: types A, A, B
	 * at x = 0, 2, 10 give handles at x = 1 and x = 10. A type that comes back after another gets
	 * a handle of its own.
	 */
	private void rebuildHandles()
		{
		this.handles.clear();
		this.drill.removeMatching(8);
		CircleHandle handle=null;
		float x=0;
		float y=0;
		float factor=0;
		short type=-1;
		int max=this.drill.getSegmentSize();
		for (int n=0; n<max; n++)
			{
			Cell segment=this.drill.getSegment(n);
			short segType=segment.getType();
			// mirror mode 0 keeps all segments around a single centre
			if (this.panel.getMode()==0)
				{
				type=segType;
				}
			if (segType!=type)
				{
				type=segType;
				// factor counts the segments summed so far and is only 0 for the first segment, so
				// no handle is made before any position was added.
				if (factor>0)
					{
					handle=new CircleHandle(this.drill,new Point2F(x/factor,y/factor));
					handle.setSelectable(true);
					handle.setFlags(6);
					this.drill.insertHandle(handle);
					this.handles.addElement(handle);
					x=0;
					y=0;
					factor=0;
					}
				}
			factor++;
			x+=segment.position.x;
			y+=segment.position.y;
			}
		if (factor>0)
			{
			handle=new CircleHandle(this.drill,new Point2F(x/factor,y/factor));
			handle.setSelectable(true);
			handle.setFlags(6);
			this.drill.insertHandle(handle);
			this.handles.addElement(handle);
			}
		}

	private CircleHandle getHandle(int index)
		{
		return((CircleHandle)this.handles.elementAt(index));
		}

	/**
	 * Finds the segment farthest from its group's handle (distance starts at -1, so the first
	 * segment always counts) and draws 21 knots from its counterpart's angle in steps of angle/20.
	 * The arc thus spans from the unrotated spot to the rotated one.
	 */
	private void placeOnArc()
		{
		double angle=this.panel.getAngleRadians();
		this.drill.clearKnots();
		double distance=-1;
		Cell bestSegment=null;
		short type=this.drill.getSegment(0).getType();
		int group=0;
		int index=0;
		int max=this.drill.getSegmentSize();
		int count=group;
		CircleHandle handle=getHandle(count);
		for (int n=0; n<max; n++)
			{
			Cell segment=this.drill.getSegment(n);
			if (this.panel.getMode()!=0)
				{
				short segType=segment.getType();
				if (segType!=type)
					{
					type=segType;
					group++;
					handle=getHandle(group);
					}
				}
			// In mode 0 the group never advances, so every distance is measured from handle 0.
			double current=segment.position.distanceTo(handle);
			if (current>distance)
				{
				distance=current;
				bestSegment=segment;
				index=group;
				}
			}
		Cell counterpart=this.drill.selectedNodes.findMatch(bestSegment);
		Point2F point=getHandle(index);
		double start=point.angleTo(counterpart.position);
		double radius=point.distanceTo(counterpart.position);
		double incr=angle/20;
		// mirror mode 2 turns every other group the opposite way
		if (this.panel.getMode()==2)
			{
			if ((index&1)==1) incr=-incr;
			}
		
		for (int n=0; n<20+1; n++)
			{
			float newx=point.x+(new Float(Math.cos(start)*radius).floatValue());
			float newy=point.y+(new Float(Math.sin(start)*radius).floatValue());
			this.drill.addKnot(new Point2F(newx,newy));
			start+=incr;
			}
		// The overlay shows the total length only when applyBridges returns true; otherwise the
		// selection notice is cleared.
		if (applyBridges())
			{
			this.overlay.setValue(this.drill.getTotalLength());
			this.drill.notifySelected(this.overlay);
			}
		else this.drill.notifySelected(null);
		}
		
	/**
	 * Positions are worked out from the selectedNodes counterparts, not the current positions, so
	 * the angle is absolute and repeat calls give the same result. With a centre at (0,0), a
	 * counterpart at (1,0) and an angle of PI/2, the segment lands at (0,1).
	 */
	private void rotateHandles()
		{
		double angle=this.panel.getAngleRadians();
		int max=this.drill.getSegmentSize();
		short type=this.drill.getSegment(0).getType();
		int group=0;
		int mirrorMode=this.panel.getMode();
		for (int n=0; n<max; n++)
			{
			Cell segment=this.drill.getSegment(n);
			if (mirrorMode!=0)
				{
				short segType=segment.getType();
				if (segType!=type)
					{
					// The sign flips at every group change, so in mode 2 groups 1, 3, ... turn the
					// opposite way, matching the odd-index check in placeOnArc.
					if (mirrorMode==2)
						angle=-angle;
					type=segType;
					group++;
					}
				}
			Cell counterpart=this.drill.selectedNodes.findMatch(segment);
			Point2F point=getHandle(group);
			double radius=point.distanceTo(counterpart.position);
			double start=point.angleTo(counterpart.position);
			double x=point.x+(Math.cos(start+angle)*radius);
			double y=point.y+(Math.sin(start+angle)*radius);
			segment.setPosition(new Point2F(x,y),this.drill.view);
			// The point with the same index is moved to the new spot as well.
			this.drill.getPoint(n).attachTo(new Point2F(x,y));
			}
		placeOnArc();
		this.drill.notifyChanged();
		}
	
	// 1 for the first quadrant, 4 for the fourth, 0 otherwise
	private int quadrantOf(double angle)
		{
		int n=0;
		if (angle>=0&&angle<this.quarterCircle)
			{
			n=1;
			}
		else
		if (angle>(this.quarterCircle+Math.PI)&&angle<this.fullCircle)
			{
			n=4;
			}
		return(n);
		}
		 
	/**
	 * If undo is possible, or the tool is on its origin page with flag set, only the page is
	 * saved. Otherwise each page from computeStep gets its share of the angle, from getFraction,
	 * applied to its current segment positions around the group handles.
	 */
	public void setBridgesVisible(boolean flag)
		{
		if (this.drill.canUndo()) 
			{
			this.drill.savePage(this.position);
			return;
			}
		if (this.position==this.origin&&flag)
			{
			this.drill.savePage(this.position,this.direction);
			return;
			}
		this.drill.selectedNodes.setGroupId(this.position);
		this.drill.selectedNodes.notifyChanged();
		int mirrorMode=this.panel.getMode();
		for (int n=computeStep(-1); n!=-1; n=computeStep(n))
			{
			this.drill.loadCells(n,this.drill.selectedNodes);	 
			float factor=getFraction(n);
			int group=0;
			short type=0;
			double radians=this.panel.getAngleRadians()*factor;
			int max=this.drill.selectedNodes.size(); 
			for (int pass=0; pass<max; pass++) 
				{
				Cell source=this.drill.selectedNodes.getCell(pass);
				Cell segment=this.drill.getSegments().findMatch(source);
				if (mirrorMode!=0)
					{
					short segType=source.getType();
					// The first cell sets the starting type, so group counting begins at handle 0
					// on each page.
					if (pass==0) type=segType;
					if (segType!=type)
						{
						if (mirrorMode==2)
							radians=-radians;
						type=segType;
						group++;
						}
					}
				Point2F point=getHandle(group);
				if (segment!=null)
					{					 
					double start=point.angleTo(segment.position);
					double radius=point.distanceTo(segment.position);
					double xValue=point.x+Math.cos(start+radians)*radius;
					double yValue=point.y+Math.sin(start+radians)*radius;
					segment.setPosition(new Point2F(xValue,yValue),this.drill.view);
					}
				}
			// Only the tool's own page, and only when flag is set, is saved with the direction.
			if (n==this.position&&flag) this.drill.savePage(n,this.direction);
			else this.drill.savePage(n);
			}
		super.setBridgesVisible(flag);
		}

	/**
	 * Handles must be rebuilt before rotateHandles, which indexes them by group; with the angle at
	 * 0 that call puts segments back on their counterparts and redraws the arc.
	 */
	public void onRevert() 
		{
		this.drill.restoreTempNodes();
		this.drill.selectedNodes.setGroupId(this.position);
		this.drill.selectedNodes.notifyChanged();
		this.drill.rebuildNodes();
		this.drill.selectNodes();
		this.panel.setAngleRadians(0);
		if (this.reset)
			{
			DeleteOptionsDialog dlg=new DeleteOptionsDialog(this.editor.getFrame(),this.drill,this.toolManager.getDialogs(),this.position,this.origin,this.direction);
			dlg.performReset(); 
			}
		rebuildHandles();
		rotateHandles();
		setupPanelState();
		}

	private void setupPanelState()
		{ 
		this.drill.setLocked(true);
		this.drill.applyFlags(0x7fffffff);
		this.drill.setDisplay(!this.panel.isShowSymbols(),this.panel.isShowSymbols());
		this.drill.selectedNodes.setVisible(false);     
		this.drill.setAllFlags(true);
		this.drill.setKnotColor(Color.red);
		clearFlags();
		this.drill.setDirty(false); 
		}

	/**
	 * Each direction word found adds its own 5-degree step, so a direction containing both UP and
	 * RIGHT adds 10 degrees and rotates twice.
	 */
	public void nudgeSelection(String direction)
		{
		super.nudgeSelection(direction);
		if (direction.indexOf("LEFT")!=-1)
			{
			this.panel.setAngleDegrees(this.panel.getAngleDegrees()-5);
			rotateHandles();
			}
		if (direction.indexOf("DOWN")!=-1)
			{
			this.panel.setAngleDegrees(this.panel.getAngleDegrees()-5);
			rotateHandles(); 
			}
		if (direction.indexOf("UP")!=-1)
			{
			this.panel.setAngleDegrees(this.panel.getAngleDegrees()+5);
			rotateHandles();
			}
		if (direction.indexOf("RIGHT")!=-1)
			{
			this.panel.setAngleDegrees(this.panel.getAngleDegrees()+5);
			rotateHandles();
			}
		}

	public void onStateChanged(PropertyEvent event)
		{
		// reset is set or cleared before the parent handles the event.
		if (event.getName()=="Reset") 
			{
			this.panel.clearSelection();
			this.reset=true;
			}
		if (event.getName()=="Revert") 
			{
			this.panel.clearSelection();
			this.reset=false;
			}
		super.onStateChanged(event); 
		if (event.getName()=="Mirror") 
			{
			// A mirror change commits the cache and reverts, so the handles are regrouped for the
			// new mode.
			this.toolManager.getPageCache().commit(PageCache.enabled);
			onRevert(); 
			this.panel.focusAngle();
			}
		if (event.getName()=="Angle") rotateHandles();
		if (event.getName()=="ShowSymbols") 
			{
			this.drill.setDisplay(!event.isFlag(),event.isFlag());
			} 
		if (event.getName()=="Reset") 
			{
			this.panel.focusAngle(); 
			}
		if (event.getName()=="Revert") 
			{
			this.panel.focusAngle(); 
			}
		}

	public void onPointerDrag(StageMouseEvent event)
		{
		super.onPointerDrag(event);
		// The turn is the angle from handle 0 to the dragged point minus the angle to the drag
		// origin; the local distance holds that current angle. An origin at 6.2 (quadrant 4) and a
		// current angle of 0.1 (quadrant 1) give 0.1 + 2*PI - 6.2, about 0.18.
		if (hasActiveEntity()&&!this.activeTool.hasType(8)) 
			{
			Point2F compare=getHandle(0);
			double angle=compare.angleTo(this.activeTool.getOrigin()); 
			double distance=compare.angleTo(this.activeTool);
			int q1=quadrantOf(angle);
			int q2=quadrantOf(distance);
			double newValue;
			// unwrap the change when the drag crosses the 0/2*PI boundary
			if (q2==4&&q1==1) newValue=distance-fullCircle-angle;
			else
			if (q2==1&&q1==4) newValue=distance+fullCircle-angle;
			else
			newValue=distance-angle;
			this.panel.setAngleRadians(this.panel.getAngleRadians()+newValue);
			rotateHandles(); 
			}
		}

	public void onInputChanged(ViewStateEvent event)
		{
		super.onInputChanged(event);
		// In read-only mode the knots turn grey and the bridges are hidden; otherwise the cache is
		// committed, the selection is retagged to the current page and, after any pending reset,
		// the panel state is set again.
		if (isReadOnly())
			{
			this.drill.setKnotColor(Color.lightGray);
			this.drill.setDirty(true);
			this.drill.applyFlags(0x00000004);
			this.drill.setDisplay(false,false);
			setBridgesVisible(false);
			}
		else
			{
			this.toolManager.getPageCache().commit(PageCache.enabled);
			this.drill.selectedNodes.setGroupId(this.position);
			this.drill.selectedNodes.notifyChanged();
			if (this.reset)
				{
				DeleteOptionsDialog dlg=new DeleteOptionsDialog(this.editor.getFrame(),this.drill,this.toolManager.getDialogs(),this.position,this.origin,this.direction);
				dlg.performReset();
				rebuildHandles(); 
				rotateHandles();
				} 
			setupPanelState();
			this.panel.focusAngle(); 
			}
		}
		 
	public boolean activate()
		{
		if (!super.activate()) return(false);
		// Undo covers the origin page through the tool's page.
		this.toolManager.getPageCache().loadRange(this.origin,this.position,"Undo Rotate");
		this.panel=new MirrorRotatePanel(this.view); 
		// Reset is offered only when applyBridges returns false.
		this.panel.setResetEnabled(!applyBridges());
		this.reset=false;
		onRevert();
		// Mirror modes are offered only when the selection has a boundary.
		this.panel.setMirrorEnabled(this.drill.selectedNodes.hasBoundary());
		showPanel(this.panel,"Rotate Tool Control Panel");
		attachListeners(true);
		this.panel.focusAngle();
		return(true);
		}
	}
