/*
 * Lays out a block of performer positions from up to three clicked points: the line from point 0
 * to point 1 is filled with evenly spaced cells, and with a third point the line from point 0 to
 * point 2 is filled too, with the first line repeated at every cell of the second to form a grid.
 * The control panel says whether each line's count and interval are fixed by the user, and any
 * value not fixed is computed and written back to it. Clicks add points and call commitChanges,
 * which builds the layout. activate must run first, since it creates the panel that every other
 * method reads.
 */
package py3d.tools;

import app.drill.toolbar.FormationTool;
import app.layout.Cell;
import app.layout.CellList;
import app.theater.TheaterView;
import game.field.Point2F;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.BridgeToolPanel;
import py3d.ui2.PropertyEvent;

public class BlockTool extends FormationTool {
	private BridgeToolPanel blockPanel;

	public BlockTool() {
	}

	public BlockTool(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super("BlockTool",theater, editor, starter);
	}

	public void attach(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super.attach(theater,editor, starter);
		setIconName(starter.getSettings().getImageFile("blockTool.png"));
		setCaption("Block Drawing Tool");
		setToolTipText("Block drawing tool.");
	}

	/**
	 * Draws the outline of an axis-aligned rectangle with the two handle centres at opposite
	 * corners, one line per side.
	 */
	private void drawRectangle(Graphics graphics, Handle handle1, Handle handle2) {
		graphics.setColor(Color.lightGray);
		Point p1=handle1.getCenter();
		Point p2=handle2.getCenter();
		graphics.drawLine(p1.x,p1.y,p1.x,p2.y);
		graphics.drawLine(p1.x,p1.y,p2.x,p1.y);
		graphics.drawLine(p2.x,p2.y,p1.x,p2.y);
		graphics.drawLine(p2.x,p2.y,p2.x,p1.y);
	}

	// snaps both handles to the nearest 45 degree direction around the start point
	private void snapPointsToAngle() {
		Point2F startPoint = drill.getPoint(0);
		Handle handle2=drill.getPoint(1);
		Handle handle3=drill.getPoint(2);

		// The length is kept, so the handle keeps its distance from the start point. Example:
		// angle 0.5 rad with a step of about 0.785 gives (0.5+0.393)/0.785 ≈ 1.14, which truncates
		// to 1 and snaps to 0.785 rad.
		float length=startPoint.distanceTo(handle2);
		double angle=startPoint.angleTo(handle2);
		double resolution = Math.PI/4;
		double newAngle=new Double((angle+(resolution/2))/resolution).intValue()*resolution;
		float  newX=new Double(startPoint.x+(length*Math.cos(newAngle))).floatValue();
		float  newY=new Double(startPoint.y+(length*Math.sin(newAngle))).floatValue();
		handle2.attachTo(new Point2F(newX,newY));

		// Same snapping for the third point, so both lines of the block are measured from the same
		// start point.
		length=startPoint.distanceTo(handle3);
		angle=startPoint.angleTo(handle3);
		resolution = Math.PI/4;
		newAngle=new Double((angle+(resolution/2))/resolution).intValue()*resolution;
		newX=new Double(startPoint.x+(length*Math.cos(newAngle))).floatValue();
		newY=new Double(startPoint.y+(length*Math.sin(newAngle))).floatValue();
		handle3.attachTo(new Point2F(newX,newY));

	}

	@Override
	public void onStateChanged(PropertyEvent event) {
		if (event.getName()=="Interval Change") {
			commitChanges();
		} else if (event.getName()=="Bridge") {
			// The panel's bridge checkbox is copied to drill flag 4 before the superclass handles
			// the same event.
			drill.setFlag(4,blockPanel.isShowBridges());
		}
		super.onStateChanged(event);
	}

	/**
	 * Fills the line from point 0 to point 1 and returns its cells. The two panel switches pick
	 * which value is user-fixed: both on takes the count and interval from the panel, count only
	 * derives the spacing, interval only derives the count, and neither uses the base label
	 * interval and derives the count.
	 */
	private CellList buildPrimaryPath() {
		drill.clearKnots();
		drill.addKnot(drill.getPoint(0));
		drill.addKnot(drill.getPoint(1));
		int point2=-1;
		float interval=-1;
		if (blockPanel.isHandle1Active()&blockPanel.isHandle3Active()) {
			// The panel interval is in display units, and measure converts it to stage distance;
			// toUnits below does the reverse when writing back.
			interval=drill.view.measure(blockPanel.getIntervalA());
			point2=blockPanel.getP2Value();
		} else if (blockPanel.isHandle1Active()&(!blockPanel.isHandle3Active())) {
			point2=blockPanel.getP2Value();
			interval=drill.getSpacingFor(point2);
		} else if ((!blockPanel.isHandle1Active())&blockPanel.isHandle3Active()) {
			interval=drill.view.measure(blockPanel.getIntervalA());
			point2=drill.countSegments(interval);
		} else {
			interval=drill.getBaseLabel();
			point2=drill.countSegments(interval);
		}
		drill.distributeSegments(point2,interval);
		// Only values the user has not fixed are refreshed in the panel, so fixed entries are
		// never overwritten.
		if (!blockPanel.isHandle1Active()) {
			blockPanel.setP2Value(drill.getSegmentCount());
		}
		if (!blockPanel.isHandle3Active()) {
			blockPanel.setIntervalA(drill.view.toUnits(drill.getSpacing()));
		}
		return new CellList(drill.getSegments());
	}

	/**
	 * Mirrors buildPrimaryPath for the line from point 0 to point 2, using the second pair of
	 * panel switches, interval B and the P3 count.
	 */
	private CellList buildSecondaryPath() {
		drill.clearKnots();
		drill.addKnot(drill.getPoint(0));
		drill.addKnot(drill.getPoint(2));
		int point3=-1;
		float interval=-1;
		if (blockPanel.isHandle2Active()&blockPanel.isHandle4Active()) {
			interval=drill.view.measure(blockPanel.getIntervalB());
			point3=blockPanel.getP3Value();
		} else if (blockPanel.isHandle2Active()&(!blockPanel.isHandle4Active())) {
			point3=blockPanel.getP3Value();
			interval=drill.getSpacingFor(point3);
		} else if ((!blockPanel.isHandle2Active())&blockPanel.isHandle4Active()) {
			interval=drill.view.measure(blockPanel.getIntervalB());
			point3=drill.countSegments(interval);
		} else {
			interval=drill.getBaseLabel();
			point3=drill.countSegments(interval);
		}
		drill.distributeSegments(point3,interval);
		if (!blockPanel.isHandle2Active()) {
			blockPanel.setP3Value(drill.getSegmentCount());
		}
		if (!blockPanel.isHandle4Active()) {
			blockPanel.setIntervalB(drill.view.toUnits(drill.getSpacing()));
		}
		return new CellList(drill.getSegments());
	}

	@Override
	public void commitChanges() {
		// Runs only once at least two points are placed. One point gives no line.
		if (drill.countMatching(1)>1)	{
			if (blockPanel.isIntervalEditorOn()) {
				snapPointsToAngle();
			}
			// The primary line is built first because both builders clear and refill the drill's
			// knots and segments.
			CellList firstPass=buildPrimaryPath();
			if (drill.countMatching(1)==3) {
				CellList secondPass=buildSecondaryPath();
				// The drill's segments are cleared so they hold only the grid made below.
				drill.clearSegments();
				Cell origin;
				Cell pos;
				// copies the first path once for every position of the second path
				for (int pass=0;pass<secondPass.size();pass++) {
					origin=secondPass.getCell(0);
					pos=secondPass.getCell(pass);
					// Offsets are taken from cell 0 of the second line, so pass 0 places the first
					// line where it was drawn. Example: 4 cells by 3 cells gives 12 segments.
					float deltaX=pos.position.x-origin.position.x;
					float deltaY=pos.position.y-origin.position.y;
					for (int finalPass=0;finalPass<firstPass.size();finalPass++) {
						Cell item =firstPass.getCell(finalPass);
						Point2F newPosition=new Point2F(item.position).translated(deltaX,deltaY);
						Cell newSegment=drill.getSegments().addPointSimple(newPosition);
						// The first cell of each copied row is passed to markEnd.
						if (finalPass==0) {
							drill.getSegments().markEnd(newSegment);
						}
					}
				}
				blockPanel.setTotalPositions(drill.getSegments().size());
			}
			super.commitChanges();
		}
	}

	@Override
	public void onSelectionRemoved(SelectionEvent selection) {
		// Only the two-point stage is handled here. With other point counts even the superclass
		// step is skipped.
		if (drill.countMatching(1)!=2) {
			return;
		}
		super.onSelectionRemoved(selection);
		if (isActive()&&(!isReadOnly())) {
			// Previews the block as a rectangle between the first two points while the tool can
			// edit.
			drawRectangle(selection.getGraphics(),drill.getPoint(0),drill.getPoint(1));
		}
	}

	@Override
	public void onPointerPressed(StageMouseEvent event) {
		super.onPointerPressed(event);
		if (event.isConsumed()) return;
		if (hasActiveEntity()||hasPendingTool()) {
			return;
		}
		// The first click only places point 0. The second and third clicks also commit the layout
		// and rebuild the tool state.
		if (drill.countMatching(1)==0) {
			drill.findOrAdd(event.getStagePoint(),event.getViewPoint());
		} else if (drill.countMatching(1)==1) {
			drill.findOrAdd(event.getStagePoint(),event.getViewPoint());
			commitChanges();
			revert();
			createTool();
		} else if (drill.countMatching(1)==2) {
			drill.findOrAdd(event.getStagePoint(),event.getViewPoint());
			commitChanges();
			revert();
			createTool();
		} else if ((activeTool!=null)&&(activeTool.getType()==4)) {
			onPositionSelected((Connector)activeTool);
		}
	}

	@Override
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		// Loads the page cache from origin to position under the "New Block" label.
		toolManager.getPageCache().loadRange(origin,position,"New Block");
		blockPanel=new BridgeToolPanel(view);
		drill.setLocked(true);
		drill.setDisplay(true,false);
		if (isDemoMode()) {
			blockPanel.showNarrow();
		} else {
			blockPanel.showWide();
		}
		showPanel(blockPanel,"Block Tool Control Panel");
		blockPanel.onReset();
		attachListeners(true);
		return true;
	}

	@Override
	public void cancelIfActive() {
		if (isActive()&&isDemoMode()) {
			// In demo mode the panel's symbols and colour are copied onto the drill labels before
			// the tool closes.
			drill.setLabels(blockPanel.getPosnsPanel().getSymbols(),blockPanel.getPosnsPanel().getColor());
		}
		super.cancelIfActive();
	}

}
