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

/**
 * Builds a block of positions from up to three placed points. Point 0 is the corner, point 1 sets
 * the first path and point 2 sets the second. With all three placed, the first path is repeated at
 * every position of the second.
 */
public class BlockTool extends FormationTool {
	private BridgeToolPanel blockPanel;

	public BlockTool() {
	}

	public BlockTool(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super("BlockTool",theater, editor, starter);
	}

	public void attach(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super.attach(theater,editor, starter);
		setIcon(starter.getSettings().loadIcon("blockTool.png"));
		setCaption("Block Drawing Tool");
		setToolTipText("Block drawing tool.");
	}

	/**
	 * Handle centers are opposite corners, so the outline is always axis-aligned whatever the drag
	 * direction.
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
		Point2F startPoint = editor.getPoint(0);
		Handle handle2=editor.getPoint(1);
		Handle handle3=editor.getPoint(2);

		float length=startPoint.distanceTo(handle2);
		double angle=startPoint.angleTo(handle2);
		double resolution = Math.PI/4;
		// Adding half a step and truncating rounds to the nearest multiple of PI/4. For example,
		// 0.5 rad gives (0.5+0.393)/0.785 = 1.14, so 1 step, which is PI/4.
		double newAngle=new Double((angle+(resolution/2))/resolution).intValue()*resolution;
		float  newX=new Double(startPoint.x+(length*Math.cos(newAngle))).floatValue();
		float  newY=new Double(startPoint.y+(length*Math.sin(newAngle))).floatValue();
		handle2.attachTo(new Point2F(newX,newY));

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
		// The event is always passed on to the superclass after the local handling.
		if (event.getName()=="Interval Change") {
			commitChanges();
		} else if (event.getName()=="Bridge") {
			editor.setFlag(4,blockPanel.isShowBridges());
		}
		super.onStateChanged(event);
	}

	/**
	 * Handle 1 fixes the count from P2 and handle 3 fixes the spacing from interval A. The count
	 * and spacing that are not fixed are derived by the editor from the other one, or from the
	 * base label when neither is fixed.
	 */
	private CellList buildPrimaryPath() {
		editor.clearKnots();
		editor.addKnot(editor.getPoint(0));
		editor.addKnot(editor.getPoint(1));
		int point2=-1;
		float interval=-1;
		if (blockPanel.isHandle1Active()&blockPanel.isHandle3Active()) {
			interval=editor.view.scale(blockPanel.getIntervalA());
			point2=blockPanel.getP2Value();
		} else if (blockPanel.isHandle1Active()&(!blockPanel.isHandle3Active())) {
			point2=blockPanel.getP2Value();
			interval=editor.positionOf(point2);
		} else if ((!blockPanel.isHandle1Active())&blockPanel.isHandle3Active()) {
			interval=editor.view.scale(blockPanel.getIntervalA());
			point2=editor.indexFor(interval);
		} else {
			interval=editor.getBaseLabel();
			point2=editor.indexFor(interval);
		}
		// The write-back below reads the segment count and spacing only after this call.
		editor.setOffset(point2,interval);
		if (!blockPanel.isHandle1Active()) {
			blockPanel.setP2Value(editor.getSegmentCount());
		}
		if (!blockPanel.isHandle3Active()) {
			blockPanel.setIntervalA(editor.view.toUnits(editor.getSpacing()));
		}
		return new CellList(editor.getSegments());
	}

	/**
	 * Same scheme as buildPrimaryPath, along point 2, using handles 2 and 4, P3 and interval B.
	 */
	private CellList buildSecondaryPath() {
		editor.clearKnots();
		editor.addKnot(editor.getPoint(0));
		editor.addKnot(editor.getPoint(2));
		int point3=-1;
		float interval=-1;
		if (blockPanel.isHandle2Active()&blockPanel.isHandle4Active()) {
			interval=editor.view.scale(blockPanel.getIntervalB());
			point3=blockPanel.getP3Value();
		} else if (blockPanel.isHandle2Active()&(!blockPanel.isHandle4Active())) {
			point3=blockPanel.getP3Value();
			interval=editor.positionOf(point3);
		} else if ((!blockPanel.isHandle2Active())&blockPanel.isHandle4Active()) {
			interval=editor.view.scale(blockPanel.getIntervalB());
			point3=editor.indexFor(interval);
		} else {
			interval=editor.getBaseLabel();
			point3=editor.indexFor(interval);
		}
		editor.setOffset(point3,interval);
		if (!blockPanel.isHandle2Active()) {
			blockPanel.setP3Value(editor.getSegmentCount());
		}
		if (!blockPanel.isHandle4Active()) {
			blockPanel.setIntervalB(editor.view.toUnits(editor.getSpacing()));
		}
		return new CellList(editor.getSegments());
	}

	@Override
	public void commitChanges() {
		// Nothing is built until at least two points exist. Two points give a single path; three
		// give the full block.
		if (editor.countMatching(1)>1)	{
			if (blockPanel.isIntervalEditorOn()) {
				// Snapping runs first so that both paths are built from the snapped handles.
				snapPointsToAngle();
			}
			CellList firstPass=buildPrimaryPath();
			if (editor.countMatching(1)==3) {
				// Both passes are taken before clearSegments, and the block is then rebuilt into
				// the editor's segments.
				CellList secondPass=buildSecondaryPath();
				editor.clearSegments();
				Cell origin;
				Cell pos;
				// copies the first path once for every position of the second path
				for (int pass=0;pass<secondPass.size();pass++) {
					origin=secondPass.cellAt(0);
					pos=secondPass.cellAt(pass);
					float deltaX=pos.position.x-origin.position.x;
					float deltaY=pos.position.y-origin.position.y;
					for (int finalPass=0;finalPass<firstPass.size();finalPass++) {
						Cell item =firstPass.cellAt(finalPass);
						Point2F newPosition=new Point2F(item.position).translated(deltaX,deltaY);
						Cell newSegment=editor.getSegments().addCell(newPosition);
						// Only the first cell of each copied row is linked.
						if (finalPass==0) {
							editor.getSegments().linkCell(newSegment);
						}
					}
				}
				blockPanel.setTotalPositions(editor.getSegments().size());
			}
			super.commitChanges();
		}
	}

	@Override
	public void onSelectionRemoved(SelectionEvent selection) {
		// The preview outline is drawn only while exactly two points exist. In every other case
		// the superclass is not called.
		if (editor.countMatching(1)!=2) {
			return;
		}
		super.onSelectionRemoved(selection);
		if (isActive()&&(!isReadOnly())) {
			drawRectangle(selection.getGraphics(),editor.getPoint(0),editor.getPoint(1));
		}
	}

	@Override
	public void onPointerPressed(StageMouseEvent event) {
		super.onPointerPressed(event);
		if (event.isConsumed()) return;
		if (hasActiveEntity()||hasPendingTool()) {
			return;
		}
		// The first click only places the corner. The second and third clicks each rebuild the
		// block immediately.
		if (editor.countMatching(1)==0) {
			editor.placeKnot(event.getStagePoint(),event.getViewPoint());
		} else if (editor.countMatching(1)==1) {
			editor.placeKnot(event.getStagePoint(),event.getViewPoint());
			commitChanges();
			revert();
			finishPlacement();
		} else if (editor.countMatching(1)==2) {
			editor.placeKnot(event.getStagePoint(),event.getViewPoint());
			commitChanges();
			revert();
			finishPlacement();
		} else if ((activeTool!=null)&&(activeTool.getType()==4)) {
			onPositionSelected((Connector)activeTool);
		}
	}

	@Override
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		// The undo entry is recorded before the panel and editor state change.
		toolManager.getUndoStack().record(origin,position,"New Block");
		blockPanel=new BridgeToolPanel(view);
		editor.setLocked(true);
		editor.setSymbolVisibility(true,false);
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
		// In demo mode, the range shown in the positions panel is written back to the editor on
		// cancel.
		if (isActive()&&isDemoMode()) {
			editor.setRange(blockPanel.getPosnsPanel().getFirstValue(),blockPanel.getPosnsPanel().getSecondValue());
		}
		super.cancelIfActive();
	}

}
