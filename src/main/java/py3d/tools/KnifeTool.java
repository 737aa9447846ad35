/*
 * Splits a chain of cells (drill.getSegments()) into groups and rejoins them. Knife mode cuts
 * between two neighbouring cells, glue mode joins the runs of two clicked cells, and bulk actions
 * split by pattern, fraction, cell type or a secondary page. A new group starts at each cell where
 * isMarked holds, and the code applies markEnd to such cells and markStart to the rest. A first
 * press stores anchorCell through startLink, and a second press runs cutAtCell or linkPath. Each
 * edit saves a one-step undo snapshot, rebuilds handles in refreshGroups and updates the panel
 * buttons, so panel must exist first.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import game.field.Point2F;
import app.layout.Cell;
import app.layout.CellList;
import app.theater.TheaterView;
import py3d.editor.NodeChain;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import app.ui.tabs.ViewStateEvent;
import py3d.ui.panels.KnifeGluePanel;
import app.drill.toolbar.ToolButton;
import py3d.ui2.PropertyEvent;

public class KnifeTool extends ToolButton
{
	private KnifeGluePanel panel;
	/**
	 * One-step undo snapshot written by saveState and restored, then cleared, by undoLast.
	 */
	private CellList savedSelection = null;
	private Handle[] savedMarkers;
	/**
	 * Non-selectable circle shown at anchorCell while a cut or join waits for its second press;
	 * null when nothing is pending.
	 */
	private CircleHandle previewLink = null;
	private Cell anchorCell = null;
	/**
	 * Last cell joined by linkPath; predictNearest searches outward from it.
	 */
	private Cell targetCell = null;
	/**
	 * Heading in radians from the anchor toward the last joined cell, as given by angleTo;
	 * predictNearest aims its rays along it.
	 */
	private double angle = 0;

	public KnifeTool()
	{
	}

	public KnifeTool(String caption, TheaterView view, SplineEditor editor, ProgramStarter starter)
	{
		super(caption, 2, view, editor, starter);
	}

	public void attach (TheaterView view, SplineEditor editor, ProgramStarter starter)
	{
		super.attach( view, editor, starter);
	}

	private void startLink (Cell node)
	{
		// Dropping any earlier preview first keeps at most one preview handle, so a null node just
		// cancels.
		cancelLink();
		if (node == null)
			return;

		previewLink = new CircleHandle(drill, node.position);
		previewLink.setSelectable(false);
		anchorCell = node;
		drill.insertHandle(previewLink);
	}

	private void cancelLink ()
	{
		if (previewLink != null)
			drill.removePoint(previewLink);

		previewLink = null;
		anchorCell = null;
	}

	/**
	 * Cuts only when the clicked cell is a direct neighbour of anchorCell: the later of the two
	 * gets markEnd, starting a new group between them, and the link ends. For any other cell the
	 * link stays pending, though the undo snapshot is still taken.
	 */
	private void cutAtCell (Cell cell)
	{
		saveState();

		Cell previous = drill.getSegments().previousNode(cell);
		Cell next = drill.getSegments().nextNode(cell);

		if (anchorCell.isSameAs(previous))
		{
			drill.getSegments().markEnd(cell);
			cancelLink();
		}
		else if (anchorCell.isSameAs(next))
		{
			drill.getSegments().markEnd(next);
			cancelLink();
		}

		drill.notifyPoints();
		drill.notifyChanged();
		panel.setApplyEnabled(isFinished());
	}

	/**
	 * Every cell becomes its own group, so Find Next is disabled because no join direction
	 * remains.
	 */
	private void knifeAll ()
	{
		saveState();

		int total = drill.getSegmentSize();
		for (int n = 0; n < total; n++)
			drill.getSegments().markEnd(drill.getSegment(n));

		drill.notifyChanged();
		refreshGroups();
		panel.setFindNextEnabled(false);
		panel.setApplyEnabled(isFinished());
	}

	/**
	 * Uses the same convention as predictNearest (x from sin, y from cos): atan2 of the
	 * cell-to-anchor delta gives the reverse heading, and subtracting PI turns it toward the cell.
	 * A null cell yields 0.
	 */
	private double angleTo (Cell cell)
	{
		if (cell == null)
			return 0;

		Point2F delta = anchorCell.position.minus(cell.position);
		return Math.atan2(new Float(delta.x).doubleValue(), new Float(delta.y).doubleValue()) - Math.PI;
	}

	/**
	 * Merges the run holding joining with the run holding anchorCell and moves the result to the
	 * head of the chain, ordered so joining sits directly before anchorCell. Pressing the anchor
	 * itself cancels the link, and a null cell does nothing.
	 */
	private void linkPath (Cell joining)
	{
		saveState();

		if (anchorCell.isSameAs(joining))
		{
			cancelLink();
			return;
		}
		else if (joining == null)
			return;


		NodeChain list = drill.getSegments();
		// Both flags are read before the walks below change any marks.
		boolean anchorAtEnd = list.isMarked(anchorCell);
		boolean joiningAtStart = list.isMarked(joining);
		double joiningAngle = angleTo(joining);

		targetCell = joining;


		CellList path1 = new CellList();

		// If joining starts a run, path1 takes it and the following cells up to the next run
		// start; otherwise it takes the cells from the run start up to joining, in chain order.
		// Meeting anchorCell on the way returns without merging.
		if (list.isMarked(joining))
		{
			while (true)
			{
				path1.addElement(joining);
				if (joining.isSameAs(anchorCell))
					return;
				joining = list.nextNode(joining);
				if (list.isMarked(joining) || joining == null)
					break;
			}
		}
		else
		{
			path1.insertElementAt(joining, 0);

			while (true)
			{
				joining = list.previousNode(joining);
				if (joining.isSameAs(anchorCell))
					return;
				path1.insertElementAt(joining, 0);
				if (list.isMarked(joining) || joining == null)
					break;
			}
		}


		// path2 collects the anchor's part of its run by the same rule, with no early return.
		CellList path2 = new CellList();
		Cell anchor = anchorCell;
		if (list.isMarked(anchor))
		{
			while (true)
			{
				path2.addElement(anchor);
				anchor = list.nextNode(anchor);
				if (list.isMarked(anchor) || anchor == null)
					break;
			}
		}
		else
		{
			path2.insertElementAt(anchor, 0);
			drill.getSegments().markStart(anchor);

			while (true)
			{
				anchor = list.previousNode(anchor);
				path2.insertElementAt(anchor, 0);
				if (list.isMarked(anchor) || anchor == null)
					break;
			}
		}

		// Both paths are taken out and their first cells get markStart before they go back in at
		// the head.
		for (int i = 0; i < path1.size(); i++)
			list.removeNode(path1.getCell(i));
		for (int i = 0; i < path2.size(); i++)
			list.removeNode(path2.getCell(i));

		drill.getSegments().markStart(path1.getCell(0));
		drill.getSegments().markStart(path2.getCell(0));

		// Inserting each cell at 0 reverses a path, while inserting at i keeps its order. Example:
		// path1 [J,x] with J a run start and path2 [a,A] with A not a start become x,J,A,a, so
		// joining is followed by anchorCell.
		if (!anchorAtEnd)
			for (int i = 0; i < path2.size(); i++)
				list.insertNode(path2.getCell(i), 0);
		else
			for (int i = 0; i < path2.size(); i++)
				list.insertNode(path2.getCell(i), i);

		if (!joiningAtStart)
			for (int i = 0; i < path1.size(); i++)
				list.insertNode(path1.getCell(i), i);
		else
			for (int i = 0; i < path1.size(); i++)
				list.insertNode(path1.getCell(i), 0);

		// The head of the chain becomes the start of the merged run.
		list.markEnd(drill.getSegment(0));

		refreshGroups();
		panel.setFindNextEnabled(true);
		// The direction of this join is kept so Find Next can continue along it.
		angle = joiningAngle;

		// A one-cell path1 means a lone cell was joined, so a new link starts from it to extend
		// the chain.
		if (path1.size() == 1)
			startLink(path1.getCell(0));

		panel.setApplyEnabled(isFinished());
	}

	/**
	 * Each pass samples 47 points at steps of 1/8, out to 47/8 from targetCell along angle plus
	 * spread. Every handle found that maps to a cell other than targetCell becomes a candidate,
	 * and the candidate nearest targetCell is joined.
	 */
	private void predictNearest ()
	{
		Vector mayLink = new Vector();
		Point2F viewP = targetCell.position;
		float spread = 0;

		// Sweep rays around the last link direction, widening the angle each pass
		for (int pass = 0; pass < 8; pass++)
		{
			for (int d = 1; d < 48; d++)
			{
				double x = viewP.x + Math.sin(angle + spread) * ((float) d / 8.0);
				double y = viewP.y + Math.cos(angle + spread) * ((float) d / 8.0);

				Handle h = drill.findElementNear (new Point2F(x, y));
				if (h != null)
				{
					// ref1 holds the chain index that refreshGroups stored in the handle. Repeated
					// candidates do not change the minimum found below.
					Cell matchNode = drill.getSegment(h.ref1);
					if (!targetCell.isSameAs(matchNode))
						mayLink.add(matchNode);
				}
			}

			// Over the eight passes spread takes the values 0, 0.1, -0.1, 0.2, -0.2, 0.3, -0.3,
			// 0.4.
			if (spread <= 0.0)
				spread = Math.abs(spread) + 0.1f;
			else
				spread = -spread;
		}

		int bestIndex = -1;
		float bestDist = Float.MAX_VALUE;
		for (int p = 0; p < mayLink.size(); p++)
		{
			Cell q = (Cell) mayLink.elementAt(p);
			float dist = viewP.distanceTo(q.position);
			if (dist < bestDist)
			{
				bestIndex = p;
				bestDist = dist;
			}
		}

		if (bestIndex != -1)
		{
			Cell best1 = (Cell) mayLink.elementAt(bestIndex);
			// startLink makes targetCell the anchor for linkPath, and the final startLink leaves a
			// link pending at best1 so the next prediction continues from there.
			startLink(targetCell);
			linkPath(best1);
			startLink(best1);
		}
	}

	/**
	 * True unless two or more cells have type Short.MAX_VALUE; this decides whether the panel's
	 * apply button is enabled.
	 */
	private boolean isFinished()
	{
		int total = drill.getSegmentSize();
		boolean foundEnd = false;
		for (int n = 0; n < total; n++)
		{
			Cell cell = drill.getSegment(n);
			if (cell.getType() == Short.MAX_VALUE)
			{
				if (foundEnd)
					return false;
				foundEnd = true;
			}
		}
		return true;
	}

	private void applyPattern (String pattern)
	{
		// An empty pattern, or any character outside 'A' to 'A'+511, leaves everything unchanged.
		if (pattern.length() == 0)
			return;
		for (int i = 0; i < pattern.length(); i++)
			if (pattern.charAt(i) < 'A' || pattern.charAt(i) - 'A' >= 512)
				return;

		saveState();

		// Each pattern letter (counted from 'A') picks the bucket for the next cell
		CellList[] bucketList = new CellList[512];
		// Cells are dealt into buckets in chain order, cycling through the pattern, and last
		// tracks the highest bucket used. Example: pattern "AB" over c0..c3 puts c0 and c2 in
		// bucket 0 and c1 and c3 in bucket 1.
		int p = 0;
		int last = 0;

		for (int n = 0; n < bucketList.length; n++)
			bucketList[n] = new CellList();

		int total = drill.getSegmentSize();
		for (int n = 0; n < total; n++)
		{
			Cell q = drill.getSegment(n);
			drill.getSegments().markStart(q);

			int idx = pattern.charAt(p++) - 'A';
			bucketList[idx].addElement(q);
			if (idx > last)
				last = idx;

			if (p >= pattern.length())
				p = 0;
		}

		// The chain is rebuilt bucket by bucket, and the first cell of each bucket starts a group,
		// so the example becomes c0,c2 then c1,c3; empty buckets add nothing.
		drill.getSegments().clear();
		for (int n = 0; n <= last; n++)
		{
			int bucketSize = bucketList[n].size();
			for (int m = 0; m < bucketSize; m++)
			{
				Cell q = bucketList[n].getCell(m);
				drill.getSegments().addPage(q);
				if (m == 0)
					drill.getSegments().markEnd(q);
				else
					drill.getSegments().markStart(q);
			}
		}

		refreshGroups();
		panel.setApplyEnabled(isFinished());
	}

	/**
	 * Starts a group at each index divisible by every: every=4 over 10 cells gives starts at 0, 4
	 * and 8.
	 */
	private void selectEvery (int every)
	{
		int total = drill.getSegmentSize();
		for (int n = 0; n < total; n++)
		{
			Cell cell = drill.getSegment(n);
			if ((n % every) == 0)
				drill.getSegments().markEnd(cell);
			else
				drill.getSegments().markStart(cell);
		}
	}

	/**
	 * Adds group starts at fixed fractions of the chain without clearing existing ones. With 12
	 * cells, halves marks 6, thirds marks 4 and 8, and quarters marks 3, 6 and 9. Unknown modes
	 * only refresh.
	 */
	private void applySplit (String mode)
	{
		saveState();

		int total = drill.getSegmentSize();
		if (mode.equalsIgnoreCase("halves"))
			drill.getSegments().markEnd(drill.getSegment(total / 2));
		else if (mode.equalsIgnoreCase("thirds"))
		{
			drill.getSegments().markEnd(drill.getSegment(total / 3));
			drill.getSegments().markEnd(drill.getSegment((total / 3) * 2));
		}
		else if (mode.equalsIgnoreCase("quarters"))
		{
			drill.getSegments().markEnd(drill.getSegment((total / 4)));
			drill.getSegments().markEnd(drill.getSegment((total / 2)));
			drill.getSegments().markEnd(drill.getSegment((total / 4) * 3));
		}
		else if (mode.equalsIgnoreCase("pairs"))
			selectEvery(2);
		else if (mode.equalsIgnoreCase("groups of 4"))
			selectEvery(4);
		else if (mode.equalsIgnoreCase("groups of 6"))
			selectEvery(6);
		else if (mode.equalsIgnoreCase("groups of 8"))
			selectEvery(8);

		refreshGroups();
		panel.setApplyEnabled(isFinished());
	}

	/**
	 * Reloads the cells and copies type and rank from the hoveredNodes cell with the same id,
	 * after giving hoveredNodes origin as its group id. assignGroups then derives the groups from
	 * the new types.
	 */
	private void applySecondaryGroup ()
	{
		saveState();

		if (drill.selectedNodes.size() > 0)
			drill.selectNodes();
		else
			drill.loadPage(this.position);

		drill.getSegments().rebuildAll();
		drill.storeHidden();
		drill.hoveredNodes.setGroupId(origin);

		for (int n = 0; n < drill.getSegments().size(); n++)
		{
			Cell cell = drill.getSegment(n);
			Cell secondary = drill.hoveredNodes.findCell(cell.getId());
			if (secondary != null)
				cell.assignGroup(drill.getSegments(), secondary.getType(), secondary.getRank());
		}

		drill.getSegments().rebuildAll();
		assignGroups();
		refreshGroups();
		panel.setFindNextEnabled(false);
		panel.setApplyEnabled(isFinished());
	}

	/**
	 * Drops a pending link and all handles. Knife mode shows no handles. Glue mode gets a
	 * non-selectable handle at each run start and at the last cell, plus a handle at the cell
	 * before each run start; ref1 maps each one back to a chain index.
	 */
	private void refreshGroups ()
	{
		cancelLink();
		drill.clearPoints();
		drill.setDisplay(panel.isKnifeSelected(), false);

		if (panel.isKnifeSelected())
			return;

		Handle h = null;
		Handle h2;
		int total = drill.getSegmentSize();
		for (int n = 0; n < total; n++)
		{
			Cell cell = drill.getSegment(n);
			if (drill.getSegments().isMarked(cell))
			{
				h = drill.findOrAdd(cell.position, cell.getScreenPoint(drill.view));
				h.ref1 = n;
				h.setSelectable(false);
				if (n > 0)
				{
					Cell q = drill.getSegment(n - 1);
					h2 = drill.findOrAdd(q.position, q.getScreenPoint(drill.view));
					h2.ref1 = n - 1;
				}
			}
			else if (n == total - 1)
			{
				h = drill.findOrAdd(cell.position, cell.getScreenPoint(drill.view));
				h.ref1 = n;
				h.setSelectable(false);
			}
		}
	}

	/**
	 * Takes no undo snapshot and rebuilds groups from the freshly loaded cells' types.
	 */
	private void revertAll ()
	{
		cancelLink();
		if (drill.selectedNodes.size() > 0)
			drill.selectNodes();
		else
			drill.loadPage(this.position);

		drill.getSegments().rebuildAll();
		assignGroups();
		refreshGroups();
		panel.setFindNextEnabled(false);
		panel.setApplyEnabled(isFinished());
	}

	/**
	 * Starts a group wherever the type differs from the previous cell's: types 1,1,2,2,1 give
	 * starts at 0, 2 and 4. Returns the last cell's type, or -1 for an empty chain.
	 */
	private int assignGroups ()
	{
		short lastLevel = -1;
		int total = drill.getSegmentSize();
		for (int n = 0; n < total; n++)
		{
			Cell cell = drill.getSegment(n);
			short level = cell.getType();
			if (level != lastLevel)
				drill.getSegments().markEnd(cell);
			else
				drill.getSegments().markStart(cell);
			lastLevel = level;
		}
		return lastLevel;
	}

	private void undoLast ()
	{
		// Only one step is stored, so a second undo does nothing until another edit saves a new
		// snapshot.
		if (this.savedSelection == null)
			return;

		NodeChain list = drill.getSegments();
		list.clear();
		for (int n = 0; n < savedSelection.size(); n++)
			list.appendNode(savedSelection.getCell(n));

		drill.setPoints(savedMarkers);
		drill.notifyChanged();

		savedSelection = null;
		savedMarkers = null;

		refreshGroups();
		panel.setFindNextEnabled(false);
		panel.setApplyEnabled(isFinished());
		panel.setUndoEnabled(false);
	}

	private void saveState ()
	{
		// Overwrites any earlier snapshot.
		this.savedSelection = new CellList(drill.getSegments());
		this.savedMarkers = drill.getHandlesWithType(Integer.MAX_VALUE);
		panel.setUndoEnabled(true);
	}

	public KnifeGluePanel getPanel()
	{
		return panel;
	}

	public void onStateChanged (PropertyEvent event)
	{
		super.onStateChanged (event);
		// The view is notified after every event, whether or not its name matched.
		if (event.getName() == "Knife All")
			knifeAll();
		if (event.getName() == "Revert")
			revertAll();
		if (event.getName() == "Mode")
			refreshGroups();
		if (event.getName() == "Predict")
			predictNearest();
		if (event.getName() == "Pattern")
			applyPattern(event.getText());
		if (event.getName() == "Split")
			applySplit(event.getText());
		if (event.getName() == "2ndryGroup")
			applySecondaryGroup();
		if (event.getName() == "UndoLast")
			undoLast();
		drill.notifyPoints();
		drill.notifyChanged();
	}

	public void onPointerPressed (StageMouseEvent event)
	{
		super.onPointerPressed (event);
		if (event.isConsumed())
			return;

		panel.setFindNextEnabled(false);

		// Knife mode hits a cell directly, while glue mode maps the pressed handle to its cell
		// through ref1.
		Cell hit = null;
		if (panel.isKnifeSelected())
			hit = drill.getSegments().findCellAt(event.getStageLocation());
		else if (activeTool != null)
			hit = drill.getSegment(activeTool.ref1);
		if (hit == null)
			return;

		if (previewLink == null)
			startLink(hit);
		else
		{
			if (panel.isKnifeSelected())
				cutAtCell(hit);
			else
				linkPath(hit);
		}
		drill.notifyPoints();
	}

	public void onPositionChanged (ViewStateEvent event)
	{
		super.onPositionChanged (event);
		// The chain is emptied before abort saves the page or clears the cache.
		if (isActive())
			drill.getSegments().clear();
		abort();
	}

	public void onSelectionAdded (SelectionEvent event)
	{
		if (!isActive() || isReadOnly())
			return;

		Graphics g = event.getGraphics();
		g.setColor(Color.red);

		// One less than the cell count, so cell n pairs with n+1; an empty chain draws nothing.
		int total = drill.getSegmentSize() - 1;
		for (int n = 0; n < total; n++)
		{
			Cell c1 = drill.getSegment(n);
			Cell c2 = drill.getSegment(n + 1);
			Point s1 = c1.getScreenPoint(drill.view);
			Point s2 = c2.getScreenPoint(drill.view);
			boolean match = drill.getSegments().isMarked(c2);

			// Lines join cells only inside a group, and a marked c2 leaves a gap. The five offset
			// strokes thicken the line.
			if (!match)
			{
				g.drawLine(s1.x, s1.y, s2.x, s2.y);
				g.drawLine(s1.x + 1, s1.y, s2.x + 1, s2.y);
				g.drawLine(s1.x, s1.y + 1, s2.x, s2.y + 1);
				g.drawLine(s1.x - 1, s1.y, s2.x - 1, s2.y);
				g.drawLine(s1.x, s1.y - 1, s2.x, s2.y - 1);
			}
		}
	}

	public boolean activate ()
	{
		if (!super.activate())
			return false;

		toolManager.getPageCache().loadRange(origin, position, "Knife/Glue Tool");
		// The panel must be created before revertAll, which updates its buttons.
		panel = new KnifeGluePanel(this.view);
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		drill.setLocked(true);
		drill.setDisplay(true, false);
		drill.setAllFlags(false);
		drill.restoreTempNodes();
		revertAll();
		showPanel(panel, "Knife/Glue Control Panel");
		panel.refresh();
		attachListeners(false);

		return true;
	}

	public void deactivate ()
	{
		panel.saveSettings();
		hidePanel();
		super.deactivate();
	}

	public void cancelIfActive ()
	{
		if (isActive())
		{
			drill.savePage(this.position, this.direction);
			drill.selectedNodes.reset();
			this.toolManager.getSelectionState().captureSelection(this);
		}
		super.cancelIfActive();
		this.toolbar.selectDefaultTool();
	}

	public void abort()
	{
		if (isActive())
		{
			// With stick-around set, the page and selection are saved as in cancelIfActive;
			// otherwise the page cache is cleared.
			if (panel.isStickAround())
			{
				drill.savePage(this.position, this.direction);
				drill.selectedNodes.reset();
				this.toolManager.getSelectionState().captureSelection(this);
			}
			else
				toolManager.getPageCache().clear();
		}
		super.abort();
	}
}
