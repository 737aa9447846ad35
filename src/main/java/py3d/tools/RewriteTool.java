/*
 * Steps through the pages of a drill document in spans that end at pages carrying a timeline note.
 * For each span it either blends segment spacing between the span's two end pages (equalize) or
 * inserts one new cell between the hovered pair on every page (rewrite). collectValues first
 * records, per page, the distinct segment types matched by the hovered nodes. undoStep then
 * advances itemIndex through a page's types and moves currentIndex to the next note page,
 * recording undo ranges. Control-panel events drive the steps until currentIndex reaches -1, which
 * cancels the tool.
 */
package py3d.tools;

import java.awt.Cursor;
import java.util.Vector;
import app.drill.toolbar.ToolButton;
import app.layout.Cell;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.FloatSeries;
import py3d.editor.NodeGroup;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.ui.panels.EqualizePanel;
import py3d.ui2.PropertyEvent;

public class RewriteTool extends ToolButton
	{
	/**
	 * Modes given to setOptions; MODE_HOLE and MODE_ALL change how activate sets up the panel and
	 * how Hole and Equalize events are handled, and any other value takes the per-step path.
	 */
	public static final int MODE_DEFAULT=0;
	public static final int MODE_ALL=1;
	public static final int MODE_HOLE=2;
	private EqualizePanel controlPanel; 
	private boolean active=true;
	/**
	 * Page being processed; -1 means findNextIndex was called on the last page, which ends
	 * stepping.
	 */
	private int currentIndex=0;
	/**
	 * Position in the current page's bucket of type values; undoStep moves to the next page only
	 * after passing the bucket's end.
	 */
	private int itemIndex=0;
	/**
	 * Start of the current span; interpolate fills the pages strictly between anchorIndex and
	 * currentIndex.
	 */
	private int anchorIndex=0;
	private boolean equalize;
	private int mode; 
	/**
	 * Set while abort reloads the file so that a nested abort returns at once.
	 */
	private boolean updating=false;
	private DrillDocument target;
	/**
	 * One Vector per page index, each holding that page's distinct Short segment types in the
	 * order they were first found.
	 */
	private final Vector buckets=new Vector();

	public RewriteTool()
		{
		}

	public RewriteTool(TheaterView view,SplineEditor editor,ProgramStarter starter)
		{
		super("RewriteTool",8,view,editor,starter);
		setEnabled(true);
		setVisible(false);
		}

	/**
	 * Must be called before activate, which reads equalize and mode; target supplies the timeline
	 * notes used by findNextIndex and undoSet.
	 */
	public void setOptions(boolean equalize,int mode,DrillDocument target)
		{
		this.equalize=equalize;
		this.mode=mode;
		this.target=target;
		}

	private short getValue(Vector list,int index)
		{
		return(((Short)list.elementAt(index)).shortValue());
		}

	private short valueAt(int row,int index)
		{
		Vector list=(Vector)this.buckets.elementAt(row);
		return(getValue(list,index));
		}

	private short currentValue(int index)
		{
		return(valueAt(index,this.itemIndex));
		}

	/**
	 * Duplicates are skipped by a linear scan, so types 3, 5, 3 found on page 2 leave row 2 as [3,
	 * 5].
	 */
	private void addValue(int row,short value)
		{
		// Empty rows are appended up to row, so each row stays at its node index even when
		// earlier nodes added nothing.
		while (row>=this.buckets.size()) this.buckets.addElement(new Vector());
		Vector list=(Vector)this.buckets.elementAt(row);
		for (int n=0; n<list.size(); n++)
			{
			if (getValue(list,n)==value) return;
			}
		list.addElement(new Short(value));
		}
		 
	/**
	 * Pages are loaded from 0 until loadPage returns false; on each page every hovered node is
	 * looked up among the segments, and only matches add their type.
	 */
	private void collectValues()
		{
		int max=this.drill.hoveredNodes.size();
		for (int n=0; this.drill.loadPage(n); n++)
			{
			for (int pass=0; pass<max; pass++)
				{
				Cell segment=this.drill.getSegments().findMatch(this.drill.hoveredNodes.getCell(pass));
				if (segment!=null) addValue(n,segment.getType());
				}
			}
		}

	/**
	 * Saves the old page as the anchor, then returns the next page that has a timeline note, or
	 * the last page if none does. With 10 pages and currentIndex 3: a note at 6 gives 6, no later
	 * note gives 9, and currentIndex 9 gives -1.
	 */
	private int findNextIndex()
		{
		this.anchorIndex=this.currentIndex;
		int max=this.drill.getPageCount();
		if (this.currentIndex==max-1) return(-1);
		for (int n=this.currentIndex+1; n<max; n++)
			{
			if (this.target.getTimeline().findNote(n)!=null) return(n);
			}
		return(max-1);
		}

	/**
	 * Each call handles one type value; with a bucket of [3, 5] the first call leaves the page and
	 * only raises itemIndex to 1, and the second resets it to 0 and jumps to the next note page.
	 */
	private void undoStep()
		{
		if (this.anchorIndex==this.currentIndex) 
			{
			this.toolManager.getPageCache().loadPage(this.currentIndex,"Undo Rewrite");
			}
		else this.toolManager.getPageCache().loadRange(this.anchorIndex+1,this.currentIndex,"Undo Rewrite");
		// The notice shows the same range given to loadRange, anchorIndex+1 through currentIndex.
		if (this.currentIndex==0)
			{
			this.controlPanel.setNotice(true,"Undo Count 0");
			}
		else
			{
			this.controlPanel.setNotice(true,"Undo Count "+Integer.toString(this.anchorIndex+1)+"-"+Integer.toString(this.currentIndex));
			}
		// The bucket is read before currentIndex changes, so the size checked is that of the page
		// just handled.
		Vector list=(Vector)this.buckets.elementAt(this.currentIndex);
		this.itemIndex++;
		if (this.itemIndex>=list.size()) 
			{
			this.itemIndex=0;
			this.currentIndex=findNextIndex();
			}
		}

	private void applyIndex(int index)
		{
		this.drill.loadPage(index);
		this.drill.deselectAll();
		this.drill.clearKnots();
		// Knots are rebuilt only for the group whose type is the current bucket value.
		this.drill.addKnotsForGroup(currentValue(index));
		}

	private void removeSelected()
		{
		// Walks backwards so removing a segment never shifts one that has not yet been visited.
		for (int n=this.drill.getSegmentSize()-1; n>=0; n--)
			{
			Cell segment=this.drill.getSegment(n);
			if (segment.isMarked()) this.drill.getSegments().remove(segment);
			}
		}

	/**
	 * Keeps only the segments whose type equals the current bucket value for page index, walking
	 * backwards for the same reason as removeSelected.
	 */
	private void removeOthers(int index)
		{
		short value=currentValue(index);
		for (int n=this.drill.getSegmentSize()-1; n>=0; n--)
			{
			Cell segment=this.drill.getSegment(n);
			if (segment.getType()!=value) this.drill.getSegments().remove(segment);
			}
		}

	/**
	 * Distance from segment 0 to the first unmarked segment; it is 0 when segment 0 itself is
	 * unmarked or no segment is unmarked.
	 */
	private float firstDifference()
		{
		Cell first=this.drill.getSegment(0);
		int max=this.drill.getSegmentSize();
		for (int n=0; n<max; n++)
			{
			Cell nth=this.drill.getSegment(n);
			if (!nth.isMarked()) return(first.position.distanceTo(nth.position));
			}
		return(0);
		}

	/**
	 * Builds a hidden, silent group from the current type's segments on page index; loadCells
	 * later uses it to pull the matching cells onto other pages.
	 */
	private NodeGroup buildSnapshot(int index)
		{
		NodeGroup endGroup=new NodeGroup(this.drill);
		endGroup.setSilent(true);
		endGroup.setVisible(false);
		this.drill.loadPage(index);
		this.drill.deselectAll();
		removeOthers(index);
		int max=this.drill.getSegmentSize();
		for (int n=0; n<max; n++)
			{
			endGroup.addNode(this.drill.getSegment(n), true);
			}
		return(endGroup);
		}

	/**
	 * Loads endGroup's cells on page index, keeps the first gap as baseValue, drops marked
	 * segments, then records the gap between each pair of neighbours, so n segments give n-1
	 * values.
	 */
	private FloatSeries computeSeries(int index,NodeGroup endGroup)
		{
		this.drill.loadCells(index,endGroup);
		FloatSeries series=new FloatSeries();
		series.baseValue=firstDifference();
		removeSelected();
		int max=this.drill.getSegmentSize();
		for (int n=0; n<max-1; n++)
			{
			Cell current=this.drill.getSegment(n);
			Cell next=this.drill.getSegment(n+1);
			series.appendValue(current.position.distanceTo(next.position));
			}
		return(series);
		}

	/**
	 * Scales the gaps so they add up to the path length: gaps 2, 3, 5 (total 10) on a length of 20
	 * become 4, 6, 10.
	 */
	private FloatSeries normalize(FloatSeries series)
		{
		return(series.scale(this.drill.getTotalLength()/series.total()));
		}

	/**
	 * Page n gets begin + (end - begin) * k / (currentIndex - anchorIndex), where k counts from 1;
	 * with anchor 2 and current 6, pages 3, 4 and 5 use 1/4, 2/4 and 3/4 of the way. Spans with no
	 * page in between return at once.
	 */
	private void interpolate()
		{
		if (Math.abs(this.currentIndex-this.anchorIndex)<=1) return;
		NodeGroup endGroup=buildSnapshot(this.currentIndex);
		// Both series use the group taken from the end page, so their gaps line up cell by cell.
		FloatSeries endSeries=computeSeries(this.currentIndex,endGroup);
		FloatSeries beginSeries=computeSeries(this.anchorIndex,endGroup);
		float counter=1;
		for (int n=this.anchorIndex+1; n<this.currentIndex; n++)
			{
			this.drill.loadCells(n,endGroup);
			this.drill.refreshAll();
			this.drill.clearKnots();
			this.drill.rebuildKnots();
			if (this.equalize) removeSelected();
			FloatSeries difference=endSeries.difference(beginSeries);                                        
			difference=difference.scale(counter/(this.currentIndex-this.anchorIndex));
			FloatSeries interpolated=normalize(difference.sum(beginSeries));
			this.drill.placeAlongPath(interpolated);
			this.drill.savePage(n); 
			counter++;
			}
		}

	/**
	 * Does nothing when flag already equals active; otherwise it reloads the tool's own page,
	 * reselects missing nodes tagged with that page, and sets the dirty state.
	 */
	private void setLocked(boolean flag)
		{
		if (flag&&this.active) return;
		if (!flag&&!this.active) return;
		this.drill.loadPage(this.position);
		this.drill.selectedNodes.clear();
		this.drill.selectMissing();
		this.drill.selectedNodes.setGroupId(this.position);
		this.drill.setDirty(flag); 
		this.active=flag;
		}

	private void updateStatus()
		{
		if (this.currentIndex==-1) return;
		// The tool's page is locked only while it is the page being processed.
		setLocked(this.currentIndex==this.position);
		applyIndex(this.currentIndex);
		if (this.currentIndex<0) return;
		if (this.currentIndex==this.anchorIndex)
			{
			// A span of a single page shows one count; a longer span shows anchorIndex+1 through
			// currentIndex.
			this.controlPanel.setMessage("Count "+this.currentIndex);					
			}
		else this.controlPanel.setMessage("Counts "+(this.anchorIndex+1)+" to "+this.currentIndex);
		}
		 
	/**
	 * Replaces the segment list with the hovered nodes so equalizing starts from exactly the
	 * hovered set.
	 */
	private void fillSet()
		{
		this.drill.getSegments().clear();
		for (int n=0; n<this.drill.hoveredNodes.size(); n++)
			{
			this.drill.getSegments().add(this.drill.hoveredNodes.getCell(n));
			}
		this.drill.flushLayers();
		}
		
	/**
	 * One interpolation and advance per Hole event; once the pages run out the tool cancels.
	 */
	private void applyHole()
		{
		interpolate();
		undoStep();
		updateStatus();
		if (this.currentIndex==-1) cancelIfActive();
		}

	private void prepare()
		{
		this.drill.clearKnots();
		this.drill.rebuildKnots();
		removeSelected();
		this.drill.resample();
		}
		
	/**
	 * Runs equalizeStep until it returns false, which happens only once currentIndex is -1.
	 */
	private void equalizeAll()
		{
		collectValues();
		while (equalizeStep())
			{
			}
		}

	/**
	 * The current page is cut down to the current type, resampled and saved first, because
	 * interpolate then reads it as the end of the span.
	 */
	private boolean equalizeStep()
		{
		this.drill.loadPage(this.currentIndex);
		this.drill.deselectAll();
		removeOthers(this.currentIndex);
		prepare();
		this.drill.savePage(this.currentIndex);
		interpolate();
		undoStep();
		updateStatus();
		if (this.currentIndex==-1)
			{
			cancelIfActive();
			return(false);
			}
		return(true);
		}

	/**
	 * Returns the index of the later of two adjacent segments matching the first two hovered
	 * nodes, which is where a new cell goes between them. With first at 4, second at 3 gives 4 and
	 * second at 5 gives 5; no adjacent pair gives 0.
	 */
	private int findPair()
		{                  
		Cell first=this.drill.hoveredNodes.getCell(0);
		Cell second=this.drill.hoveredNodes.getCell(1);
		int max=this.drill.getSegmentSize(); 
		for (int n=0; n<max; n++)
			{
			if (this.drill.getSegment(n).matches(first))
				{
				if (n>0&&this.drill.getSegment(n-1).matches(second)) return(n);
				else
				if (n<max-1&&this.drill.getSegment(n+1).matches(second)) return(n+1);
				}
			}
		return(0);
		}

	private void addCandidate(int index,short value)
		{
		// The type comes from segment 0 read before insertion, so inserting at index 0 does not
		// change it.
		short type=0;
		Cell start=this.drill.getSegment(0);
		if (start!=null) type=start.getType();
		Cell candidate=new Cell();
		candidate.setId(value);
		candidate.setDocument(this.target);
		this.drill.getSegments().insertNode(candidate,index);
		int max=this.drill.getSegmentSize(); 
		// After the insertion every segment has its rank cleared and its group set to that same
		// type.
		for (int n=0; n<max; n++)
			{
			Cell cell=this.drill.getSegment(n);
			cell.assignRank(null,(short)0);
			cell.assignGroup((CellList)null,type);
			}
		}

	private boolean rewriteStep(short value)
		{
		NodeGroup endGroup=buildSnapshot(this.currentIndex);
		// Unlike interpolate, this includes currentIndex itself, so every page after the anchor up
		// to the end page gets the new cell.
		for (int n=this.anchorIndex+1; n<=this.currentIndex; n++)
			{
			this.drill.loadCells(n,endGroup);
			this.drill.refreshAll();
			this.drill.clearKnots();
			this.drill.rebuildKnots();
			addCandidate(findPair(),value);  
			this.drill.resample();
			this.drill.savePage(n);
			}
		undoStep();
		updateStatus();
		if (this.currentIndex==-1)
			{
			cancelIfActive();
			return(false);
			}
		return(true);
		}

	/**
	 * anchorIndex -1 makes the first span start at page 0, and one id from target is inserted on
	 * every page so the new cell matches across pages.
	 */
	private void startEqualize()
		{
		collectValues();
		this.anchorIndex=-1;
		this.currentIndex=0;
		short value=this.target.nextCellId();
		while (rewriteStep(value))
			{
			}
		}
		
	/**
	 * Steps back one span: the old anchor becomes currentIndex and the new anchor is the nearest
	 * earlier note page, or 0. With anchor 6 and notes on 2 and 4, current becomes 6 and anchor 4;
	 * the -1 check keeps the first, highest match.
	 */
	private void undoSet()
		{
		this.toolManager.getPageCache().commit();
		this.currentIndex=this.anchorIndex;
		this.anchorIndex=-1;
		for (int n=this.currentIndex-1; n>=0; n--)
			{
			if (this.target.getTimeline().findNote(n)!=null&&this.anchorIndex==-1)
				{
				this.anchorIndex=n;				
				}
			}
		if (this.anchorIndex<0) this.anchorIndex=0;
		this.itemIndex=0;
		this.controlPanel.setNotice(false,"Undo");
		this.drill.clearAll();
		this.drill.restoreTempNodes();
		this.drill.storeHidden();
		updateStatus();
		}
		
	private void cancel()
		{
		abort();
		}
		
	/**
	 * Hole cancels in MODE_HOLE and interpolates otherwise; Equalize rewrites when equalize is
	 * off, runs every step in MODE_ALL, and runs one step in any other mode.
	 */
	public void onStateChanged(PropertyEvent event)
		{
		super.onStateChanged(event);
		if (event.getName()=="Cancel")
			{
			cancel();
			}		
		else
		if (event.getName()=="Hole")
			{
			if (this.mode==RewriteTool.MODE_HOLE) cancelIfActive();
			else applyHole();
			}
		else
		if (event.getName()=="Equalize")
			{
			if (!this.equalize) startEqualize();
			else
			if (this.mode==RewriteTool.MODE_ALL) equalizeAll();
			else equalizeStep();
			}
		else
		if (event.getName()=="Undo Set")
			{
			undoSet();
			}
		}

	public void onPositionChanged(ViewStateEvent event)
		{
		super.onPositionChanged(event);
		abort();
		}
		
	/**
	 * Both indices start at page 0, with an undo range for page 0 only. In the default equalize
	 * mode the types are collected and the first page is shown at once; the other setups wait for
	 * a panel event. The toolbar stays disabled until deactivate.
	 */
	public boolean activate()
		{
		if (!super.activate()) return(false);
		this.controlPanel=new EqualizePanel(this.view);
		showPanel(this.controlPanel,"Rewrite Control Panel");
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		this.drill.restoreTempNodes();
		this.drill.storeHidden();
		this.drill.hoveredNodes.setGroupId(this.position);
		this.drill.selectedNodes.setVisible(false);
		this.drill.hoveredNodes.setVisible(false);
		this.drill.setDisplay(true,false);
		this.drill.setAllFlags(true);
		this.anchorIndex=0;
		this.currentIndex=0;
		if (this.equalize) fillSet();
		this.drill.selectHovered();
		this.toolManager.getPageCache().loadRange(0,0,"Undo Rewrite");
		this.updating=false;
		if (this.equalize)
			{
			if (this.mode==RewriteTool.MODE_HOLE) this.controlPanel.showHoleMode();
			else
			if (this.mode==RewriteTool.MODE_ALL) this.controlPanel.showEqualizeMode();
			else
				{
				collectValues();
				updateStatus();
				}
			}
		else this.controlPanel.showEqualizeMode();
		attachListeners(false);
		this.toolbar.setEnabled(false);
		return(true);
		}

	public void cancelIfActive()
		{
		if (isActive())
			{
			// Equalize changes are undone on the drawing before the tool's page is locked again.
			if (this.equalize) this.drill.undo();
			setLocked(true);
			}
		super.cancelIfActive();
		}
                
	public void deactivate() 
		{
		hidePanel();
		this.toolbar.setEnabled(true);
		this.drill.setDirty(true);
		this.drill.redo();
		this.drill.commit();
		this.toolManager.getSelectionState().captureSelection(this);
		super.deactivate(); 
		}

	/**
	 * modified is cleared and updating set before the reload, so an abort reached during the
	 * reload returns straight away.
	 */
	public void abort()
		{
		if (this.updating) return;
		if (isActive()&&this.target.modified)
			{ 
			this.target.modified=false;
			this.updating=true;
          	this.toolManager.getFileManager().loadFileAt(this.target,this.target.getFilePath(),this.target.getProduction(),true);
			this.updating=false;
			}
		super.abort();
		}

	}
