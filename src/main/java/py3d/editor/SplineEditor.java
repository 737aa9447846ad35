/*
 * Edits one drill document through one board view by keeping working collections in memory and
 * moving data between them and the document's pages: a list of handles, a chain of cells that
 * stands for the page being edited, a knot path, labels, constraint elements and four node groups.
 * A page is typically copied into the chain by loadPage or loadCells, reshaped or regrouped, then
 * written back by savePage or commitPage after normalizeCells gives its cells groups and ranks.
 * The knot path can be built from type 1 handles, either straight or as a natural cubic spline
 * through them, and cells are then placed at measured distances along it. Every change is
 * announced to registered ConnectorVisitor listeners through notify methods that each build a
 * fresh SelectionEvent. setScene must be called before anything that reads the scene, because it
 * supplies the display settings and reapplies them whenever they change.
 */
package py3d.editor;

import game.field.FloatSeries;
import game.field.Point2F;
import app.layout.Callout;
import app.layout.CastList;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.layout.Element;
import app.layout.NoteSet;
import app.layout.PageCode;
import app.layout.PageList;
import app.layout.PropertyVector;
import app.layout.TextBox;
import app.drill.board.BoardImage;
import app.drill.board.PageEvent;
import app.drill.board.PageEventListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.shape.Polyline;
import py3d.model.PageModel;
import py3d.prefs.AppConstants;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;

public class SplineEditor {

	/**
	 * Hooks the view so that every page event re-projects all collections. This works before
	 * setScene, because refreshAll does not read the scene.
	 */
	public SplineEditor(DrillDocument doc, BoardImage view) {
		this.document = doc;
		this.view = view;
		// Only the temp group is put in silent mode; the selected, hovered and clipboard groups
		// keep their default.
		this.tempNodes.setSilent(true);
		view.addPageEventListener(new PageEventListener() {
			public void onPageEvent(PageEvent event) {
				refreshAll();
			}
		});
	}


	/**
	 * Sets the scene, gives the view its grid settings, and registers for settings changes.
	 * refreshFromSettings is also called at once, so current values apply without waiting for the
	 * first event.
	 */
	public void setScene(ProgramStarter scene) {
		this.scene = scene;
		this.view.setViewSettings(scene.getSettings().getLayoutFile("default.grd"));
		scene.getAuthorization().getIni().addStateListener(new StateListener() {
			public void onEvent(StatusEvent event) {
				refreshFromSettings();
			}
		});
		refreshFromSettings();
	}
	
	/**
	 * Reads display settings from the scene's authorization, passing a fallback for each value:
	 * size 7, the highlight colour and handle size 9. The limit flag feeds isOverLimit. The
	 * document gets a fresh property set, and notifyChanged reports the chain size afterwards.
	 */
	private void refreshFromSettings() {
		this.performerSize = scene.getAuthorization().getDisplayInt("NewPerformerSize", 7);
		this.performerColor = scene.getAuthorization().getDisplayColor("NewPerformerColor", AppConstants.HIGHLIGHT_COLOR);
		this.limitEnabled = scene.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_2);
		setHandleSize(scene.getAuthorization().getDisplayInt("EditHandleSize", 9));
		this.document.setPreferences(scene.getAuthorization().buildProperties());
		
		notifyChanged();
	}


	public PageList getLayer(int index) {
		return document.getPageList(index);
	}

	/**
	 * Re-applies the view to the chain, handles, knot path and constraints, so screen points
	 * follow a zoom or page change.
	 */
	public void refreshAll() {
		selection.applyView(view);
		points.updateAll();
		knots.updateAll(view);
		constraints.updateAll(view);
	}

	/**
	 * Draws back to front, so later layers cover earlier ones. The knot path comes first, then
	 * labels and handles in the document's default font, then the chain in the label font, then
	 * constraints, then the selected and hovered groups on top. Listeners can draw before and
	 * after through onBeforePaint and onAfterPaint.
	 */
	public void paint(Graphics graphics) {
		notifyBeforePaint(graphics);
		knots.draw(graphics);
		graphics.setFont(document.defaultFont);
		labels.draw(graphics);
		points.paintElements(graphics);
		graphics.setFont(document.labelFont);
		selection.paintChain(graphics, performerSize, performerColor);
		constraints.draw(graphics, view);
		selectedNodes.paint(graphics);
		hoveredNodes.paint(graphics);

		notifyAfterPaint(graphics);
	}

	/**
	 * Empties the working collections but leaves the temp group and the clipboard alone. Because
	 * clearPoints runs updateSelection, listeners receive a null selection.
	 */
	public void clearAll() {
		clearPoints();
		selection.clear();
		clearKnots();
		clearNodeGroups();
		clearLabels();
		clearConstraints();
	}

	/**
	 * Calls reset on each working collection, then sends notifyOffset(0, 0) so listeners see zero
	 * spacing and zero length. The temp group and clipboard survive; resetAll also clears those.
	 */
	public void reset() {
		points.reset();
		selection.reset();
		knots.reset();
		selectedNodes.reset();
		hoveredNodes.reset();
		labels.reset();
		constraints.reset();

		notifyOffset(0.0F, 0.0F);
	}

	public void resetAll() {
		reset();
		tempNodes.reset();
		clipboard.reset();

		// Listeners receive the clipboard size, which is normally 0 at this point.
		notifyClipboardChanged();
	}

	public boolean canUndo() {
		return document.hasUndo();
	}

	public boolean isDirty() {
		return document.modified;
	}

	public void setDirty(boolean flag) {
		document.modified = flag;
	}

	public int getPageCount() {
		return document.getPageCount();
	}

	/**
	 * True only when the limit is enabled and the page's cells plus the current chain exceed 80.
	 * For example, 50 page cells and a 31 cell chain give 81, so the result is true; a 30 cell
	 * chain gives exactly 80, which passes. A missing page never counts as over the limit.
	 */
	public boolean isOverLimit(int index) {
		Vector page = document.getPageList(index);
		if (page == null)
			return false;
		if ((this.limitEnabled) && (page.size() + getSegmentSize() > 80))
			return true;
		return false;
	}

	public void applyLayer(int first, int second) {
		document.applyRange(view, first, second);
	}

	/**
	 * Rounds model units times the view scale; for example, 2.5 at scale 3.0 is 7.5, which rounds
	 * to 8 pixels.
	 */
	public int toPixels(float value) {
		return Math.round(value * view.scale);
	}

	public float getOffset() {
		return document.offset;
	}

	/**
	 * Walks the list from the end, so removing a handle does not shift the indices still to be
	 * visited. When the flag includes bit 4, which getGroup treats as the connector type, the best
	 * connector is picked again, because one may have been removed.
	 */
	public void removeMatching(int flag) {
		for (int i = points.size() - 1; i >= 0; i--) {
			Handle handle = getPoint(i);
			if (!handle.hasType(flag))
				continue;
			removePoint(handle);
		}
		if ((flag & 0x4) > 0)
			updateSelection();
	}

	public void clearPoints() {
		points.clear();
		updateSelection();
	}

	/**
	 * Integer.MAX_VALUE acts as "every type" and returns the full count without testing each
	 * handle.
	 */
	public int countMatching(int type) {
		if (type == Integer.MAX_VALUE)
			return count();
		int matches = 0;
		for (int i = 0; i < points.size(); i++)
			if (getPoint(i).hasType(type))
				matches++;
		return matches;
	}

	public int count() {
		return points.size();
	}

	public void setLocked(boolean flag) {
		points.setHighlighted(flag);
	}

	public void setFlag(int flag, boolean bFlag) {
		points.setVisibleByGroup(flag, bFlag);
	}

	public void setPointFlag(int group, boolean bFlag) {
		points.setSelectableByGroup(group, bFlag);
	}

	public void setAllFlags(boolean bFlag) {
		// Integer.MAX_VALUE is passed as the group, the same "all" value that countMatching uses.
		points.setSelectableByGroup(Integer.MAX_VALUE, bFlag);
	}

	public void applyFlags(int flag) {
		points.showOnlyGroup(flag);
	}

	public Handle findOrAdd(Point2F position, Point point) {
		return points.createElement(position, point);
	}

	public Handle insertHandle(Handle handle) {
		return points.insertElement(handle);
	}

	public Handle findOrAddAt(Point2F position) {
		return points.createElement(position, view.toScreen(position));
	}

	public Handle createAt(int flag, Point2F position, Point point) {
		return points.createElementAt(flag, position, point);
	}

	public Handle findPreviousAt(Point point, int type, Handle handle) {
		return points.findPreviousAt(point, type, handle);
	}

	public Handle findNextAt(Point point, int type, Handle handle) {
		return points.findNextAt(point, type, handle);
	}

	public Handle findNextAt(Point point, int type) {
		return points.findPreviousAt(point, type, null);
	}

	public Handle findElementAt(Point point) {
		return points.findElementAt(point);
	}

	/**
	 * Converts model coordinates to screen coordinates first, because findElementAt hit-tests
	 * against screen points.
	 */
	public Handle findElementNear(Point2F position) {
		return points.findElementAt(view.toScreen(position));
	}

	public Handle findLastByGroup(int group) {
		return points.findLastByGroup(group);
	}

	public void moveGroupTo(int group, Point2F position) {
		points.moveGroupTo(group, position);
	}

	public void rotateGroup(int group, Point2F center, double angle) {
		points.rotateGroup(group, center, angle);
	}

	public int indexOf(Handle handle) {
		return points.indexOf(handle);
	}

	/**
	 * Rebuilds the knot path with one knot per type 1 handle, in list order. Each knot's order is
	 * the handle's index in the whole handle list, not its rank among knots. With handles of types
	 * [1, 4, 1], the knots get orders 0 and 2.
	 */
	public void rebuildKnotIndex() {
		knots.clear();
		for (int i = 0; i < points.size(); i++) {
			Handle handle = points.getElement(i);
			if (!handle.hasType(1))
				continue;
			addKnotAt(handle.makePoint(), handle.getCenter()).order = i;
		}
	}

	public void removePoint(Handle handle) {
		points.removeAndNotify(handle);
	}

	/**
	 * The view adjusts the handle before recenter runs, so the centre is computed from the
	 * adjusted geometry. The same handle is returned so calls can be chained.
	 */
	public Handle adjustHandle(Handle handle) {
		view.adjust(handle);
		handle.recenter();
		return handle;
	}

	public Handle getPoint(int index) {
		return points.getElement(index);
	}

	/**
	 * Returns the handle as a Connector only when it carries type 4; otherwise it returns null,
	 * and callers such as updateSelection skip nulls.
	 */
	public Connector getGroup(int index) {
		Handle handle = getPoint(index);
		if (handle.hasType(4))
			return (Connector) handle;
		return null;
	}

	/**
	 * Type 32 marks polylines; other handles give null.
	 */
	public Polyline getCurve(int index) {
		Handle handle = getPoint(index);
		if (handle.hasType(32))
			return (Polyline) handle;
		return null;
	}

	/**
	 * clearPoints runs updateSelection on the empty list first, so listeners see a null selection.
	 * After all handles are added, notifyPoints sends a single onChange.
	 */
	public void setPoints(Handle[] handles) {
		clearPoints();
		for (int i = 0; i < handles.length; i++)
			points.add(handles[i]);
		notifyPoints();
	}

	/**
	 * Collects the matches in list order into a new array sized to the number found; an empty
	 * array comes back when nothing matches.
	 */
	public Handle[] getHandlesWithType(int flag) {
		Vector matching = new Vector();
		for (int i = 0; i < points.size(); i++) {
			if (getPoint(i).hasType(flag))
				matching.addElement(getPoint(i));
		}
		Handle[] handles = new Handle[matching.size()];
		matching.copyInto(handles);
		return handles;
	}

	// Forward elimination and back substitution of the spline's tridiagonal system
	private void solveTridiagonal(int[] nums, double[] v1,
			double[] v2) {
		// l is the index of the last knot. The arrays must hold at least l + 2 entries, because
		// back substitution reads v2[l + 1]; buildCoefficients allocates five entries per knot.
		int l = countMatching(1) - 1;
		int k = 1;
		while (k <= l) {
			// nums serves as both the sub-diagonal and the super-diagonal, so the system must be
			// symmetric. Row k is reduced by the multiple of row k - 1 that cancels its left
			// neighbour, and v2 is changed in step.
			double factor = nums[(k - 1)] / v1[(k - 1)];
			v1[k] = (v1[k] - factor * nums[(k - 1)]);
			v2[k] = (v2[k] - factor * v2[(k - 1)]);
			k++;
		}
		// The solution overwrites v2 in place. Row 0 is never back-substituted, which only works
		// because its right side is 0 and its diagonal is 1.
		v2[l] /= v1[l];
		k = 0;
		while (k <= l - 1) {
			int i = l - k;
			v2[i] = ((v2[i] - nums[i] * v2[(i + 1)]) / v1[i]);
			k++;
		}
	}

	// Natural cubic spline: both end rows are fixed to zero curvature
	private void buildCoefficients(int m, char chrAxis, double[] v2) {
		// Solves for one axis's second derivatives at the knots, which have unit parameter
		// spacing. Interior rows are 1, 4, 1 with right side 6 times the second difference of the
		// coordinate. Example with knot x values 0, 2, 6: row 1's right side is 6 * ((6 - 2) - (2
		// - 0)) = 12, and with both ends fixed at 0 this gives M = [0, 3, 0].
		double[] dcoeff = new double[m];
		int[] nums = new int[m];
		// l counts only type 1 handles, but the loop reads getPoint(k) from the full handle list.
		// The knot handles must therefore occupy the first l + 1 positions.
		int l = countMatching(1) - 1;

		dcoeff[0] = 1.0D;
		nums[0] = 0;
		v2[0] = 0.0D;
		int k = 1;
		while (k <= l - 1) {
			dcoeff[k] = 4.0D;
			nums[k] = 1;
			Point2F current = getPoint(k);
			Point2F next = getPoint(k + 1);
			Point2F previous = getPoint(k - 1);
			if (chrAxis == 'x')
				v2[k] = (6.0D * ((double) (next.x - current.x) - (current.x - previous.x)));
			else
				v2[k] = (6.0D * ((double) (next.y - current.y) - (current.y - previous.y)));
			k++;
		}
		dcoeff[l] = 1.0D;
		// Zeroes the coupling between the last interior row and the fixed end row. Together with
		// nums[0] = 0, this keeps the fixed rows out of the system; with three knots every
		// off-diagonal entry ends up 0.
		nums[(l - 1)] = 0;
		v2[l] = 0.0D;
		solveTridiagonal(nums, dcoeff, v2);
	}

	// axis is the character code of 'x' (120) or 'y' (121)
	private float evaluateSpline(int axis, double[] coefficients, double position) {
		// position runs from 0 to last in knot units. The loop picks the highest segment start
		// index at or below position; below 1 it falls back to segment 0. For example, with four
		// knots and position 1.4, index 2 gives -0.6, so segment 1 is used with offset 0.4.
		int last = countMatching(1) - 1;
		double offset = 0.0D;
		double cubic = 0.0D;
		boolean foundLarger = false;
		int index;
		for (index = last - 1; index >= 1; index--) {
			offset = position - index;
			if (offset >= 0.0D) {
				foundLarger = true;
				break;
			}
		}
		if(!foundLarger) {
			index = 0;
			offset = position - index;
		}
		Point2F start = getPoint(index);
		Point2F end = getPoint(index + 1);
		// Evaluates the cubic on one unit interval in Horner form: start + t(delta - (2Mi +
		// Mi+1)/6) + t squared times Mi/2 + t cubed times (Mi+1 - Mi)/6. With x knots 0, 2, 6, M =
		// [0, 3, 0] and t = 0.5 in segment 0, cubic = 0.25, linear = 0.5 and the value is 0.8125.
		cubic = offset * (coefficients[(index + 1)] - coefficients[index]) / 6.0D + 0.5D
				* coefficients[index];
		double linear = (2.0D * coefficients[index] + coefficients[(index + 1)]) / 6.0D;
		double value;
		if (axis == 120)
			value = offset * (offset * cubic + (end.x - start.x) - linear)
					+ start.x;
		else
			value = offset * (offset * cubic + (end.y - start.y) - linear)
					+ start.y;
		Float result = new Float(value);
		return result.floatValue();
	}

	/**
	 * With fewer than three type 1 handles there is no interior row to solve, so the knot path
	 * simply joins the handles directly.
	 */
	public void sampleSpline() {
		int knotCount = countMatching(1);
		if (knotCount < 3) {
			rebuildKnotIndex();
			return;
		}
		double position = 0.0D;
		// Samples five points per knot. The step makes the last sample land on position knotCount
		// - 1; for example, 4 knots give 20 samples spaced 3/19 apart, ending at 3.
		int samples = knotCount * 5;
		double step = (double) (knotCount - 1) / (samples - 1);
		double[] xCoefficients = new double[samples];
		double[] yCoefficients = new double[samples];
		buildCoefficients(samples, 'x', xCoefficients);
		buildCoefficients(samples, 'y', yCoefficients);
		// The coefficients are read from the handle list, so clearing the knot path here does not
		// affect them.
		clearKnots();
		int i = 1;
		while (i <= samples) {
			Point2F point = new Point2F(0.0F, 0.0F);
			point.x = evaluateSpline(120, xCoefficients, position);
			point.y = evaluateSpline(121, yCoefficients, position);
			py3d.ui.Connector knot = addKnot(point);
			// Each sample's order is the integer part of its position, which is the index of the
			// knot segment it lies in.
			knot.order = new Double(position).intValue();
			position += step;
			i++;
		}
	}

	public void setKnots(Point2F[] positions) {
		knots.clear();
		for (int i = 0; i < positions.length; i++)
			addKnot(positions[i]);
	}

	/**
	 * Recomputes the bounds of every connector handle, then chooses the best connector again,
	 * since the values compared there may have changed.
	 */
	public void updateConnectors() {
		for (int i = 0; i < count(); i++) {
			Connector connector = getGroup(i);
			if (connector == null)
				continue;
			connector.updateBounds();
		}
		updateSelection();
	}

	/**
	 * Quietly clears the hover flag on every connector, then hovers the one with the largest
	 * getValue. Only values above 0 qualify, and a tie keeps the earlier connector; values 0.5, 2,
	 * 2 pick the second. When nothing is above 0, listeners get a null selection.
	 */
	public void updateSelection() {
		int total = count();
		float best = 0.0F;
		Connector connector = null;
		for (int j = 0; j < total; j++) {
			Connector candidate = getGroup(j);
			if (candidate == null)
				continue;
			candidate.setHoveredQuiet(false);
			float value = candidate.getValue();
			if (!(value > best))
				continue;
			best = value;
			connector = candidate;
		}
		if (connector != null) {
			connector.setHoveredQuiet(true);
			notifySelected(connector);
		} else {
			notifySelected(null);
		}
	}

	/**
	 * Same pattern for polylines, ranked by total length. Every polyline is repainted grey, the
	 * longest turns red, and a null selection is sent when none has a positive length.
	 */
	public void updateCurveSelection() {
		int total = count();
		float longest = 0.0F;
		Polyline polyline = null;
		for (int i = 0; i < total; i++) {
			Polyline candidate = getCurve(i);
			if (candidate == null)
				continue;
			candidate.setColor(Color.gray);
			float length = candidate.totalLength();
			if (!(length > longest))
				continue;
			longest = length;
			polyline = candidate;
		}
		if (polyline != null) {
			polyline.setColor(Color.red);
			notifySelected(polyline);
		} else {
			notifySelected(null);
		}
	}

	public int getHandleSize() {
		return this.editHandleSize;
	}

	/**
	 * An unchanged size returns at once. Otherwise every handle's bounds are recomputed and
	 * notifyRefresh sends onGrab. The field starts at 4 while the settings fallback is 9, so the
	 * first refreshFromSettings normally takes the full path.
	 */
	public void setHandleSize(int size) {
		if (size == this.editHandleSize)
			return;
		this.editHandleSize = size;
		for (int i = 0; i < count(); i++)
			getPoint(i).updateBounds();
		notifyRefresh();
	}

	public void clearKnots() {
		this.knots.clear();
	}

	public void extendKnots(boolean bDirFlag1, boolean bDirFlag2) {
		if (bDirFlag1)
			this.knots.extendStart();
		if (bDirFlag2)
			this.knots.extendEnd();
	}

	public void appendKnot(Point2F position) {
		this.knots.addPoint(position, this.view.toScreen(position));
	}

	public int getKnotCount() {
		return this.knots.size();
	}

	public void setKnotsVisible(boolean bVisibleFlag) {
		this.knots.setVisible(bVisibleFlag);
	}

	public void setKnotColor(Color color) {
		this.knots.setColor(color);
	}

	public py3d.ui.Connector addKnotAt(Point2F position, Point point) {
		return this.knots.addPoint(position, point);
	}

	public py3d.ui.Connector addKnot(Point2F position) {
		return addKnotAt(position, this.view.toScreen(position));
	}

	public py3d.ui.Connector addKnotPoint(py3d.ui.Connector knot) {
		return this.knots.addHandle(knot);
	}

	public void rotateKnot(Point2F center, double angle) {
		this.knots.rotateAll(center, angle);
	}

	public py3d.ui.Connector nearestKnot(Point2F position) {
		return this.knots.nearestHandle(position);
	}

	public py3d.ui.Connector getKnot(int index) {
		return this.knots.getHandle(index);
	}

	public float getTotalLength() {
		return this.knots.getLength();
	}

	/**
	 * Spreads the path so the first and last segments sit on its ends: a length of 100 with 5
	 * segments gives 25. Below three segments the whole length is returned.
	 */
	public float getSpacingFor(int segments) {
		float length = this.knots.getLength();
		if (segments < 3)
			return length;
		length /= (segments - 1);
		return length;
	}

	public float getSpacing() {
		return this.spacing;
	}

	public float getBaseLabel() {
		return this.view.measure(this.document.interval);
	}

	/**
	 * Zero spacing returns 0 rather than dividing by zero. Otherwise the result is the rounded
	 * number of gaps plus one: a length of 100 at spacing 30 rounds 3.33 to 3 and returns 4.
	 */
	public int countSegments(float spacing) {
		if (spacing == 0.0F)
			return 0;
		int steps = Math.round(this.knots.getLength() / spacing);

		return steps + 1;
	}

	/**
	 * A single-value series is read as a uniform spacing and measured against the path; otherwise
	 * the series supplies one entry per segment.
	 */
	public int countSegmentsFor(FloatSeries fseries) {
		if (fseries.size() == 1)
			return countSegments(fseries.valueAt(0));
		return fseries.size();
	}

	public int getSegmentCount() {
		return this.selection.size();
	}

	/**
	 * Keeps the current segment count and refits its spacing to the path length. Listeners get the
	 * new spacing and length through onDrop.
	 */
	public void resample() {
		float spacing = getSpacingFor(getSegmentSize());
		FloatSeries fseries = new FloatSeries(spacing);
		placeAlongPath(fseries);
		notifyOffset(spacing, this.knots.getLength());
	}

	// Moves the existing segments to evenly spaced positions along the knot path
	public void placeAlongPath(FloatSeries fseries) {
		// remaining is the distance from the current knot to the next target along the current
		// knot segment, and it starts at the series base value. When a knot segment is too short,
		// the shortfall carries over to the next knot segment.
		float distance = 0.0F;
		int knotIndex = 0;
		int placed = 0;
		int segmentCount = getSegmentSize();
		int seriesIndex = 0;
		float remaining = fseries.baseValue;
		while ((knotIndex < this.knots.size() - 1) && (placed <= segmentCount)) {
			Point2F from = (Point2F) this.knots.elementAt(knotIndex);
			Point2F to = (Point2F) this.knots.elementAt(knotIndex + 1);
			// Zero-length knot segments are skipped, because the interpolation below divides by
			// the distance.
			if (from.isSameAs(to)) {
				knotIndex++;
				continue;
			}
			distance = from.distanceTo(to);
			float overshoot = distance - remaining;
			// The target fits on this knot segment, so the walk stays on it and moves remaining on
			// by the next series value. Example with knots (0,0), (10,0), (10,10), base 0 and step
			// 5: cells land at 0, 5 and 10 on the first leg. Remaining then becomes 15, which
			// overflows by 5, so the next cell lands at (10,5).
			if (overshoot >= 0.0F) {
				Point2F target = new Point2F(from.x
						+ (to.x - from.x) / distance * remaining,
						from.y + (to.y - from.y)
								/ distance * remaining);
				remaining += fseries.valueAt(seriesIndex++);
				Cell cell = getSegment(placed++);
				if (cell != null) {
					cell.setPosition(target, this.view);
				}
			} else {
				// The shortfall beyond the current knot becomes the distance to go on the next
				// knot segment.
				remaining = Math.abs(overshoot);
				knotIndex++;
			}
		}
		// Rounding can leave the last target just beyond the path end, ending the walk one cell
		// short. That cell is then snapped onto the final knot.
		if (placed == segmentCount - 1) {
			Cell cell = getSegment(segmentCount - 1);
			if (cell != null)
				cell.setPosition((Point2F) this.knots.elementAt(this.knots
						.size() - 1), this.view);
		}
		notifyChanged();
	}

	public void distributeSegments(int count, float spacing) {
		FloatSeries fseries = new FloatSeries(spacing);
		distributeSeries(count, fseries);
		notifyOffset(spacing, this.knots.getLength());
	}

	// Creates up to count new segments spaced along the knot path
	public void distributeSeries(int count, FloatSeries fseries) {
		// Unlike placeAlongPath, this clears the chain and creates fresh cells. spacing keeps the
		// series value most recently consumed, which is what getSpacing later returns.
		float distance = 0.0F;
		int knotIndex = 0;
		int placed = 0;
		int nextType = 1;
		int seriesIndex = 0;

		this.selection.clear();
		this.spacing = fseries.valueAt(seriesIndex++);
		float remaining = fseries.baseValue;
		this.knots.extendEnd();
		while ((knotIndex < this.knots.size() - 1) && (this.selection.size() < count)) {
			Point2F from = (Point2F) this.knots.elementAt(knotIndex);
			Point2F to = (Point2F) this.knots.elementAt(knotIndex + 1);
			if (from.isSameAs(to)) {
				knotIndex++;
				continue;
			}
			distance = from.distanceTo(to);
			float overshoot = distance - remaining;
			if (overshoot >= 0.0F) {
				Point2F target = new Point2F(from.x
						+ (to.x - from.x) / distance * remaining,
						from.y + (to.y - from.y)
								/ distance * remaining);
				this.spacing = fseries.valueAt(seriesIndex++);
				remaining += this.spacing;

				// New cells receive types 1, 2, 3 and so on, in the order they are placed along
				// the path.
				this.selection.addPointWithType(target, (short) nextType++);
				placed++;
			} else {
				remaining = Math.abs(overshoot);
				knotIndex++;
			}
		}
		// If one cell is still missing, it goes on the last knot. With the chain rebuilt here,
		// getSegment usually finds no cell at count - 1, so a new cell is appended with the next
		// type.
		if (placed == count - 1) {
			Cell cell = getSegment(count - 1);
			Point2F lastKnot = (Point2F) this.knots.elementAt(this.knots
					.size() - 1);
			if (cell != null)
				cell.setPosition(lastKnot, this.view);
			else {
				this.selection.addPointWithType(lastKnot, (short) nextType++);
			}
		}
		notifyChanged();
	}

	public Polygon getPolygon() {
		return this.knots.toPolygon();
	}

	public void clearSegments() {
		this.selection.clear();
	}

	/**
	 * Replaces all handles with one per chain cell, at the cell's model position and its
	 * projection in the current view.
	 */
	public void rebuildFromSpline() {
		clearPoints();
		int size = getSegmentSize();
		for (int i = 0; i < size; i++) {
			Cell cell = getSegment(i);
			findOrAdd(cell.position, cell.getScreenPoint(this.view));
		}
	}

	/**
	 * Draws the knot path through the chain cells in chain order.
	 */
	public void rebuildKnots() {
		this.knots.clear();
		int size = getSegmentSize();
		for (int i = 0; i < size; i++) {
			Cell cell = getSegment(i);
			addKnotAt(cell.position, cell.getScreenPoint(this.view));
		}
	}

	/**
	 * Appends without clearing first, so repeated calls add the knots of several groups one after
	 * another.
	 */
	public void addKnotsForGroup(short group) {
		int size = getSegmentSize();
		for (int i = 0; i < size; i++) {
			Cell cell = getSegment(i);
			if (cell.getType() == group)
				addKnotAt(cell.position,
						cell.getScreenPoint(this.view));
		}
	}

	public NodeChain getSegments() {
		return this.selection;
	}

	public int getSegmentSize() {
		return this.selection.size();
	}

	public Cell getSegment(int i) {
		return this.selection.getCell(i);
	}

	public void setDisplay(boolean first, boolean second) {
		setDisplayFlags(first, second, false);
	}

	public void setDisplayFlags(boolean first, boolean second, boolean third) {
		this.selection.setDisplayFlags(first, second, third);
	}

	public Point2F getCellPoint(int page, int index) {
		// Looks the cell up by the index cast to a short, and returns a new Point2F built from its
		// position. It returns null when no cell matches.
		CellList cells = this.document.getPageList(page);
		Cell cell = cells.findCell((short) index);
		return cell == null ? null : new Point2F(cell.position);
	}

	public boolean loadPage(int index) {
		// The chain is cleared even when the page is missing, so a false result always leaves an
		// empty chain. Loaded cells are then projected with the view.
		this.selection.clear();
		PageList page = this.document.getPageList(index);
		if (page != null) {
			for (int i = 0; i < page.size(); i++) {
				this.selection.appendCopy(page.getCell(i));
			}
		}
		this.selection.applyView(this.view);
		return page != null ? true : false;
	}

	/**
	 * Loads only the page cells that match a member of the given group. Unlike loadPage, it does
	 * not project the cells with the view afterwards.
	 */
	public boolean loadCells(int index, NodeGroup nodes) {
		this.selection.clear();
		CellList cells = this.document.getPageList(index);
		int size = nodes.size();
		if (cells != null) {
			for (int i = 0; i < size; i++) {
				Cell cell = cells.findMatch(nodes.getCell(i));
				if (cell != null) {
					this.selection.appendCopy(cell);
				}
			}
		}
		return cells != null ? true : false;
	}

	/**
	 * The three save paths differ only in the mode byte that normalizeCells writes into each
	 * unlocked cell: 1 here, 2 for plain savePage and 3 for commitPage. This overload also stores
	 * the page mode.
	 */
	public void savePage(int index, int mode) {
		normalizeCells((byte) 1);
		this.document.savePage(index, this.selection);
		this.document.setPageMode(index, mode);
	}

	public void savePage(int index) {
		normalizeCells((byte) 2);
		this.document.savePage(index, this.selection);
	}

	public void commitPage(int index) {
		normalizeCells((byte) 3);
		this.document.savePage(index, this.selection);
	}

	/**
	 * History is refreshed after an undo step; redo does not refresh it.
	 */
	public void undo() {
		this.document.undoStep();
		this.document.refreshHistory();
	}

	public void flushLayers() {
		for (int i = 0; i < this.document.getPageCount(); i++) {
			this.document.getPageList(i).applyTo(this.selection);
		}
	}

	public void redo() {
		this.document.redoStep();
	}

	/**
	 * Clears the reference flag on every chain cell, then reports the chain size to listeners.
	 */
	public void deselectAll() {
		int size = getSegmentSize();
		for (int i = 0; i < size; i++) {
			Cell cell = getSegment(i);
			cell.setReference(false);
		}
		notifyChanged();
	}

	public void commit() {
		this.document.refreshHistory();
	}

	public void applyAll() {
		this.document.showAllPerformers();
	}

	public void setCells(CellList cells) {
		this.document.setCells(cells);
	}

	/**
	 * Toggles each chain cell that overlaps the given cell: a member of the selected group is
	 * removed, a non-member is added. The group notifies only when something was added; removals
	 * alone send no notice.
	 */
	public void selectOverlapping(Cell cell) {
		boolean flag = false;
		int i = getSegmentSize();
		for (int j = 0; j < i; j++) {
			Cell segment = getSegment(j);
			if(!cell.overlaps(segment))
				continue;
			if(!this.selectedNodes.removeNode(segment)) {
				flag = true;
				this.selectedNodes.addNode(segment, true);
			}
		}
		if (flag) {
			this.selectedNodes.notifyChanged();
		}
	}

	/**
	 * The same toggle, applied to every chain cell.
	 */
	public void selectMissing() {
		boolean flag = false;
		int i = getSegmentSize();
		for (int j = 0; j < i; j++) {
			Cell segment = getSegment(j);

			if (!this.selectedNodes.removeNode(segment)) {
				flag = true;
				this.selectedNodes.addNode(segment, true);
			}
		}
		if (flag)
			this.selectedNodes.notifyChanged();
	}

	// Gives unlocked cells a group id and a rank before they are stored
	private void normalizeCells(byte mode) {
		// groupId is taken from the document only when a type 0 cell needs one, and -1 marks "none
		// taken yet". A type Short.MAX_VALUE cell is reset with group 0 and restarts the run, so
		// type 0 cells after it are grouped and ranked afresh. Locked cells are skipped without
		// breaking the run.
		short groupId = -1;
		short rank = 0;
		for (int i = 0; i < this.selection.size(); i++) {
			Cell cell = this.selection.getCell(i);
			if (!cell.isLocked()) {
				if (cell.getType() == Short.MAX_VALUE) {
					cell.assignGroup(this.selection, (short) 0);
					groupId = -1;
					rank = 0;
				}
				if (cell.getType() == 0) {
					if (groupId == -1)
						groupId = this.document.nextGroupId();
					cell.assignGroup(this.selection, groupId);
				}
				cell.setMode(mode);
				// Only unranked cells get a rank, and the counter advances only when it is used.
				// Three unranked type 0 cells in a row get ranks 1, 2 and 3; a cell already ranked
				// keeps its rank.
				if(cell.getRank() == 0) {
					cell.assignRank(this.selection, ++rank);
				}
			}
		}
	}

	private void reconcileCell(PageList page,
			Cell oldCell) {
		// A chain cell is removed when the page already has a cell at its position and that page
		// cell is not in the selected group.
		Cell pageCell = page.findCellAt(oldCell.position);
		if ((pageCell != null)
				&& (this.selectedNodes.findMatch(pageCell) == null)) {
			this.selection.removeNode(oldCell);
		}
		Cell selectedCell = this.selection.findCellAt(oldCell.position);
		if (selectedCell == null)
			return;
		// Any other chain cell at the same position is removed, which leaves at most the given
		// cell there. This second step never removes the given cell itself.
		if (oldCell != selectedCell)
			this.selection.removeNode(selectedCell);
	}

	public void reconcilePage(int index, boolean matchDelta) {
		PageList page = this.document.getPageList(index);
		if (page == null)
			return;
		boolean flag = true;
		// Walks backwards so removals do not shift the indices still to be visited. With
		// matchDelta set, index 0 and every marked cell are always reconciled. An unmarked cell is
		// reconciled only when it is the first met after a marked cell or at the start of the
		// walk. Marks [U, U, M, U, U] reconcile indices 4, 2, 1 and 0.
		for (int i = getSegmentSize() - 1; i >= 0; i--) {
			Cell cell = getSegment(i);
			if (!matchDelta)
				reconcileCell(page, cell);
			else if (i == 0) {
				reconcileCell(page, cell);
			} else if (this.selection.isMarked(cell)) {
				reconcileCell(page, cell);
				flag = true;
			} else if (flag) {
				reconcileCell(page, cell);
				flag = false;
			}
		}
	}

	public void setLabels(String text, Color color) {
		// The colour is turned into the document's palette index and narrowed to a byte.
		this.selection.setLabels(text, (byte) this.document.colorToIndex(color));
	}

	public void applyAlignment() {
		// Modes 0 and 1 orient every cell. Modes 2 to 9 pick a byte shift, and the lowest of
		// these, -128, is the smallest byte value. Mode 7, modes 0 and 1, and any other value
		// leave the shift at 0, so no shift is applied.
		int shift = 0;
		if (this.document.alignMode == 0)
			this.selection.orientAll(true, false);
		if (this.document.alignMode == 1)
			this.selection.orientAll(true, true);
		if (this.document.alignMode == 2)
			shift = -96;
		if (this.document.alignMode == 3)
			shift = -128;
		if (this.document.alignMode == 4)
			shift = 96;
		if (this.document.alignMode == 5)
			shift = 64;
		if (this.document.alignMode == 6)
			shift = 32;
		if (this.document.alignMode == 7)
			shift = 0;
		if (this.document.alignMode == 8)
			shift = -32;
		if (this.document.alignMode == 9)
			shift = -64;
		if (shift == 0)
			return;
		for (int k = 0; k < getSegmentSize(); k++) {
			getSegment(k).shiftBy((byte) shift, this.view);
		}
	}

	public Point2F getCenter() {
		// Plain mean of the chain positions: (0,0) and (4,2) give (2,1). An empty chain returns
		// the origin instead of dividing by zero.
		int size = getSegmentSize();
		float sumX = 0.0F;
		float sumY = 0.0F;
		float count = 0.0F;
		for (int i = 0; i < size; i++) {
			Cell cell = getSegment(i);
			sumX += cell.position.x;
			sumY += cell.position.y;
			count += 1.0F;
		}
		if (count == 0.0F)
			return new Point2F(0.0F, 0.0F);
		return new Point2F(sumX / count, sumY / count);
	}

	public void clearFlags() {
		// Page 0 is left as it is; only pages from index 1 on lose their warning flags.
		for (int i = 1; i < getPageCount(); i++) {
			PageList page = getLayer(i);
			for (int j = 0; j < page.size(); j++) {
				page.getCell(j).setMarked(false);
				page.getCell(j).setHighlighted(false);
			}
		}
		// Listeners hear of this through onIdle.
		notifyFlags();
	}

	public Color getColorOf(Cell cell) {
		return cell.getColor(this.document);
	}

	public void setCellColor(Cell cell, Color color) {
		cell.colorIndex = this.document.colorToIndex(color);
	}

	/**
	 * An empty source list returns before any page is touched. Pages from first to last inclusive
	 * are visited, and missing pages are skipped.
	 */
	public void applyCells(CellList cells, int first, int last) {
		int size = cells.size();
		if (size == 0)
			return;

		for (int page = first; page <= last; page++) {
			CellList pageCells = this.document.getPageList(page);
			if (pageCells == null)
				continue;
			for (int i = 0; i < size; i++) {
				Cell source = cells.getCell(i);
				Cell target = pageCells.findMatch(source);
				if (target == null)
					continue;
				// A space symbol and a negative colour index both mean "leave as is", so a source
				// cell can change just one of the two.
				if (source.symbol != ' ')
					target.symbol = source.symbol;
				if (source.colorIndex >= 0) {
					target.colorIndex = source.colorIndex;
				}
			}

			// Each visited page is marked modified and refreshed, even when none of its cells
			// matched.
			this.document.modified = true;
			this.document.refreshPage(page);
		}
	}

	public void applyCellsToAll(CellList cells) {
		// Covers pages 0 to count - 1 inclusive.
		applyCells(cells, 0, this.document.getPageCount() - 1);
	}

	public void applyToAll() {
		applyCellsToAll(this.selection);
	}

	public void applyCellsRange(int index1, int index2) {
		applyCells(this.selection, index1, index2);
	}

	public void clearLabels() {
		this.labels.clear();
	}

	public CastList getLabelList() {
		return this.labels;
	}

	public void addLabel(CastMember label) {
		this.labels.addMember(label);
	}

	public CastMember findLabel(short code) {
		return this.labels.findMember(code);
	}

	public void setLabelText(CastMember label, String text) {
		// An empty string is stored as null before listeners are told.
		if (text.length() == 0)
			text = null;
		label.setLabel(text);
		notifyLabels();
	}

	public void setLabelName(CastMember label, String name) {
		if (name.length() == 0)
			name = null;
		label.setName(name);
		notifyLabels();
	}

	/**
	 * Rebuilds the labels from the selected group in group order. Ids the document knows are built
	 * from its cast member; unknown ids get a bare member.
	 */
	public void syncLabels() {
		clearLabels();
		int size = this.selectedNodes.size();
		for (int i = 0; i < size; i++) {
			short code = this.selectedNodes.getCell(i).getId();
			CastMember label = this.document.getCastMember(code);
			if (label == null)
				this.labels.addMember(new CastMember(code));
			else
				this.labels.addMember(new CastMember(label));
		}
	}

	/**
	 * Page 0 is the reference. Any of its cell ids without a label gets a bare member, and
	 * existing labels are kept.
	 */
	public void addMissingLabels() {
		PageList page = this.document.getPageList(0);
		for (int i = 0; i < page.size(); i++) {
			Cell cell = page.getCell(i);
			if (this.labels.findMember(cell.getId()) == null) {
				this.labels.addMember(new CastMember(cell.getId()));
			}
		}
	}

	public void removeEmptyLabels() {
		// Walks backwards so removals do not shift the members still to be checked.
		for (int i = this.labels.size() - 1; i >= 0; i--) {
			CastMember label = this.labels.getMember(i);
			if (label.isEmpty())
				this.labels.remove(label);
		}
	}

	/**
	 * Pairs with saveLabels: labels are built from the document's cast list here, edited, then
	 * written back and refreshed.
	 */
	public void reloadLabels() {
		clearLabels();
		CastList castList = this.document.getCastList();
		int size = castList.size();
		for (int j = 0; j < size; j++)
			this.labels.addMember(new CastMember(castList.getMember(j)));
	}

	public void saveLabels() {
		this.document.setLabels(this.labels);
		this.document.refreshLabels();
	}

	public void setLabelsVisible(boolean flag) {
		this.labels.setVisible(flag);
	}

	public boolean isEditable() {
		return this.document.editable;
	}

	/**
	 * Copies the offsets of each chain cell onto its match on the given page, using the view. The
	 * page is marked modified and refreshed whenever it exists, even if nothing matched.
	 */
	public void applyOffsets(int index) {
        int size = this.selection.size();
        if (size == 0) {
            return;
        }
        CellList cells = this.document.getPageList(index);
        if (cells != null) {
            for (int x = 0; x < size; ++x) {
                Cell cell1 = this.getSegment(x);
                Cell cell2 = cells.findMatch(cell1);
                if (cell2 == null)
                    continue;
                cell2.setOffset(cell1.getOffsetX(), cell1.getOffsetY(), this.view);
            }
            this.document.modified = true;
            this.document.refreshPage(index);
        }
    }
	public boolean hasNote(int index) {
		return this.document.getTimeline().getNote(index) != null;
	}

	public NoteSet getNote(int index) {
		NoteSet note = this.document.getTimeline().getNote(index);
		// Returns a new NoteSet built from the stored one, or null when the timeline has no note
		// at that index.
		return note == null ? null : new NoteSet(note);
	}

	public String getNoteText(int index, boolean flag) {
		return this.document.getTimeline().getSetLabel(index, flag);
	}

	public void clearConstraints() {
		this.constraints.clear();
	}

	public void removeConstraint(int index) {
		this.constraints.deleteAt(index);
	}

	public int constraintIndex(int flag) {
		return this.constraints.indexOfType(flag);
	}

	public int constraintCount() {
		return this.constraints.size();
	}

	public PageCode addPageCode(Point2F position) {
		PageCode code = new PageCode(this.document, position, this.view);
		this.constraints.appendElement(code);
		return code;
	}

	public void addElement(Element element) {
		this.constraints.addElement(element);
	}

	public Element getElement(int index) {
		return this.constraints.getProperty(index);
	}

	public Element findElement(Point2F position) {
		return this.constraints.findElement(position);
	}

	public Element removeElement(Element element) {
		return this.constraints.removeElement(element) ? element : null;
	}

	public Element findElementById(short code) {
		return this.constraints.findElementById(code);
	}

	public void setConstraintsVisible(boolean flag) {
		this.constraints.setDrawEnabled(flag);
	}

	/**
	 * Sets the flag only on elements of the given type. A missing page does nothing, and an
	 * existing page is refreshed even when no element matched.
	 */
	public void setPropertyFlag(int pageIndex, int code, boolean flag) {
		PropertyVector props = this.document.getPropertyVector(pageIndex);
		if (props != null) {
			int count = props.size();
			for (int i = 0; i < count; i++) {
				Element element = props.getProperty(i);
				if (!element.isType(code))
					continue;
				element.setFlag(flag);
			}

			this.document.refreshPage(pageIndex);
		}
	}

	public void copyPropertiesOf(int index, int type) {
		PropertyVector props = this.document.getPropertyVector(index);
		// The constraints are cleared even when the page has no property vector. Clones of the
		// matching elements are appended, not the page's own elements.
		clearConstraints();
		if (props != null) {
			int count = props.size();
			for (int i = 0; i < count; i++) {
				Element element = props.getProperty(i);
				if (!element.isType(type)) {
					continue;
				}
				this.constraints.appendElement((Element) element.clone());
			}
		}
	}

	// An index of -1 stands for every page
	public void saveConstraints(int index) {
		if (index == -1) {
			for (int i = 0; i < this.document.getPageCount(); i++)
				this.document.setConstraints(i, this.constraints);
		} else {
			this.document.setConstraints(index, this.constraints);
		}
	}

	public void applyProperties(int index, PropertyVector props) {
		// As in saveConstraints, -1 means every page.
		if (index == -1) {
			for (int i = 0; i < this.document.getPageCount(); i++)
				this.document.putProperties(i, props);
		} else {
			this.document.putProperties(index, props);
		}
	}

	public TextBox addTextBox(Point2F position) {
		TextBox box = new TextBox(this.document, position, this.view);
		this.constraints.appendElement(box);
		return box;
	}

	public TextBox copyTextBox(TextBox box1) {
		TextBox box2 = new TextBox(this.document, box1);
		this.constraints.appendElement(box2);
		return box2;
	}

	/**
	 * Builds the layout Connector, not the shape Connector that getGroup returns.
	 */
	public app.layout.Connector addMarkerAt(Point2F position) {
		app.layout.Connector marker = new app.layout.Connector(this.document, position, this.view);
		this.constraints.appendElement(marker);
		return marker;
	}

	public Callout addCallout(Point2F position) {
		Callout callout = new Callout(this.document, position, this.view);
		this.constraints.appendElement(callout);
		return callout;
	}

	public void clearNodeGroups() {
		this.selectedNodes.clear();
		this.hoveredNodes.clear();
	}

	public void commitTempNodes() {
		this.tempNodes.copyFrom(this.selectedNodes);
	}

	public void stashNodes() {
		this.clipboard.copyFrom(this.selectedNodes);
		notifyClipboardChanged();
	}

	/**
	 * With an empty clipboard the selected group is left unchanged and false is returned.
	 * Otherwise the clipboard replaces it and is given the group id i.
	 */
	public boolean pasteNodes(int i) {
		if (this.clipboard.size() == 0)
			return false;
		this.selectedNodes.copyFrom(this.clipboard);
		this.selectedNodes.setGroupId(i);
		return true;
	}

	/**
	 * Fails the same way when the temp group is empty; there is no group id to set here.
	 */
	public boolean restoreTempNodes() {
		if (this.tempNodes.size() == 0)
			return false;
		this.selectedNodes.copyFrom(this.tempNodes);
		return true;
	}

	public void clearTempNodes() {
        this.tempNodes.clear();
    }

	public NodeGroup getTempNodes() {
        return this.tempNodes;
    }

	/**
	 * Spotlights one cell: it becomes the only selected node, taken at the given page. A null cell
	 * clears the spotlight.
	 */
	public void selectCellAt(Cell cell, int index) {
		this.selectedNodes.clear();
		this.selectedNodes.setGroupId(index);
		if (cell != null)
			this.selectedNodes.addNode(cell, false);
		this.selectedNodes.setVisible(true);
		// Listeners are told through onCellPicked in both cases, with a null node when nothing was
		// picked.
		notifyCellPicked(cell);
	}

	/**
	 * Replaces the chain with the members of the selected group; selectHovered does the same from
	 * the hovered group.
	 */
	public void selectNodes() {
		this.selection.clear();
		for (int i = 0; i < this.selectedNodes.size(); i++)
			this.selection.appendCopy(this.selectedNodes.getCell(i));
	}

	public void selectHovered() {
		this.selection.clear();
		for (int i = 0; i < this.hoveredNodes.size(); i++)
			this.selection.appendCopy(this.hoveredNodes.getCell(i));
	}

	public void loadHistoryTabs(int first, int second, int third) {
		this.history.loadTabs(this.selectedNodes, first, second, third);
	}

	/**
	 * Copies the selected group into the hovered group, and notifyChanged runs once after the
	 * loop. restoreNodes copies it back the same way.
	 */
	public void storeHidden() {
		this.hoveredNodes.clear();
		for (int i = 0; i < this.selectedNodes.size(); i++)
			this.hoveredNodes.addNode(this.selectedNodes.getCell(i), true);
		this.hoveredNodes.notifyChanged();
	}

	public void restoreNodes() {
		this.selectedNodes.clear();
		for (int i = 0; i < this.hoveredNodes.size(); i++)
			this.selectedNodes.addNode(this.hoveredNodes.getCell(i), true);
		this.selectedNodes.notifyChanged();
	}

	/**
	 * Clears the handles directly rather than through clearPoints, so no updateSelection or null
	 * selection follows.
	 */
	public void rebuildNodes() {
		this.points.clear();
		for (int i = 0; i < this.selectedNodes.size(); i++) {
			Cell cell = this.selectedNodes.getCell(i);
			findOrAdd(cell.position, cell.getScreenPoint(this.view));
		}
	}

	public void rebuildHovered() {
		this.points.clear();
		for (int i = 0; i < this.hoveredNodes.size(); i++) {
			Cell cell = this.hoveredNodes.getCell(i);
			findOrAdd(cell.position, cell.getScreenPoint(this.view));
		}
	}

	public void setNodesHighlighted(boolean bFlag) {
		for (int i = 0; i < this.selectedNodes.size(); i++) {
			Cell cell = this.selectedNodes.getCell(i);
			cell.setHighlighted(bFlag);
		}
	}

	public void applyBezier() {
		this.history.copyFirstTab(this.selection);
	}

	public void clearBezier() {
		this.history.clear();
	}

	public PageModel getBezier() {
		return this.history;
	}

	public void setHistory(PageModel model) {
		this.history = model;
	}

	/**
	 * A null cell is passed on as id -1.
	 */
	public void setGroupFor(Cell cell, int groupId) {
		if (cell == null)
			setCellGroup((short) -1, groupId);
		else
			setCellGroup(cell.getId(), groupId);
	}

	public void setCellGroup(short cellId, int groupId) {
		this.document.selectCast(cellId, groupId);
	}

	public boolean containsCell(Cell cell) {
		return this.document.containsCell(cell);
	}

	public short nextCellId() {
		return this.document.nextCellId();
	}

	public synchronized void addListener(ConnectorVisitor listener) {
		this.listeners.addElement(listener);
	}

	public synchronized void removeListener(ConnectorVisitor listener) {
		this.listeners.removeElement(listener);
	}

	/**
	 * Each notify method builds a new event with this editor as source and calls listeners in
	 * registration order. This one sends the handle to onHover.
	 */
	public void repaintHandle(Handle handle) {
		SelectionEvent event = new SelectionEvent(this);
		event.setElement(handle);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onHover(event);
		}
	}

	public void notifyFocus(Handle handle) {
		SelectionEvent event = new SelectionEvent(this);
		event.setElement(handle);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onFocus(event);
		}
	}

	public void notifyInit(Handle handle) {
		SelectionEvent event = new SelectionEvent(this);
		event.setElement(handle);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onInit(event);
		}
	}

	public void notifyPoints() {
		SelectionEvent event = new SelectionEvent(this);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onChange(event);
		}
	}

	/**
	 * Sends onGrab; setHandleSize calls it after rebounding the handles.
	 */
	public void notifyRefresh() {
		SelectionEvent event = new SelectionEvent(this);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onGrab(event);
		}
	}

	/**
	 * Sends onRepaintRequest.
	 */
	public void notifyVoid() {
		SelectionEvent event = new SelectionEvent(this);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onRepaintRequest(event);
		}
	}

	/**
	 * The knot path length travels in the event's zoom field.
	 */
	public void notifyLength() {
		SelectionEvent event = new SelectionEvent(this);
		event.setZoom(this.knots.getLength());
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onLengthChanged(event);
		}
	}

	public void notifyCellPicked(Cell selectedCell) {
		SelectionEvent event = new SelectionEvent(this);
		event.setNode(selectedCell);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onCellPicked(event);
		}
	}

	public void notifyEnd(Cell selectedCell) {
		SelectionEvent event = new SelectionEvent(this);
		event.setNode(selectedCell);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onEnd(event);
		}
	}

	public void notifyBegin(Cell selectedCell) {
		SelectionEvent event = new SelectionEvent(this);
		event.setNode(selectedCell);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onBegin(event);
		}
	}

	/**
	 * Sends onAttach with the chain size in the order field; notifyKnots sends the same value to
	 * onCountChanged.
	 */
	public void notifyChanged() {
		SelectionEvent event = new SelectionEvent(this);
		event.setOrder(getSegmentSize());
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onAttach(event);
		}
	}

	public void notifyKnots() {
		SelectionEvent event = new SelectionEvent(this);
		event.setOrder(getSegmentSize());
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onCountChanged(event);
		}
	}

	/**
	 * A null group sends a bare event; otherwise the group and its size, in the position field, go
	 * to onGoto.
	 */
	public void groupChanged(NodeGroup group) {
		SelectionEvent event = new SelectionEvent(this);
		if (group != null) {
			event.setGroup(group);
			event.setPosition(group.size());
		}
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onGoto(event);
		}
	}

	public void notifyLabels() {
		SelectionEvent event = new SelectionEvent(this);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onLabelsChanged(event);
		}
	}

	public void notifyUpdate() {
		SelectionEvent event = new SelectionEvent(this);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onUpdate(event);
		}
	}

	void notifyAfterPaint(Graphics graphics) {
		SelectionEvent event = new SelectionEvent(this);
		event.setGraphics(graphics);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onAfterPaint(event);
		}
	}

	void notifyBeforePaint(Graphics graphics) {
		SelectionEvent event = new SelectionEvent(this);
		event.setGraphics(graphics);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onBeforePaint(event);
		}
	}

	/**
	 * Sends onSelected; a null handle means nothing is selected.
	 */
	public void notifySelected(Handle handle) {
		SelectionEvent event = new SelectionEvent(this);
		event.setCurrentElement(handle);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onSelected(event);
		}
	}

	/**
	 * Spacing travels in the opacity field and path length in the zoom field, both through onDrop.
	 */
	public void notifyOffset(float spacing, float length) {
		SelectionEvent event = new SelectionEvent(this);
		event.setOpacity(spacing);
		event.setZoom(length);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onDrop(event);
		}
	}

	/**
	 * The clipboard size is sent in the position field.
	 */
	public void notifyClipboardChanged() {
		SelectionEvent event = new SelectionEvent(this);
		event.setPosition(this.clipboard.size());
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onClipboardChanged(event);
		}
	}

	/**
	 * Sends onIdle.
	 */
	public void notifyFlags() {
		SelectionEvent event = new SelectionEvent(this);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onIdle(event);
		}
	}

	/**
	 * The index is carried in the opacity field, next to the text.
	 */
	public void notifyLabel(int index, String text) {
		SelectionEvent event = new SelectionEvent(this);
		event.setLabel(text);
		event.setOpacity(index);
		for (int i = 0; i < this.listeners.size(); i++) {
			ConnectorVisitor listener = (ConnectorVisitor) this.listeners
					.elementAt(i);
			listener.onLabel(event);
		}
	}

	private ProgramStarter scene;
	/**
	 * Holds ConnectorVisitor listeners; each notify method casts its entries back to that type.
	 */
	private Vector listeners = new Vector();
	/**
	 * Handles on the board. Type 1 marks knots, type 4 connectors and type 32 polylines.
	 */
	private ElementList points = new ElementList(this);
	/**
	 * The chain of cells being edited; pages load into it and save from it.
	 */
	private NodeChain selection = new NodeChain(this);
	/**
	 * The knot path through which cells are placed; measurements such as getTotalLength come from
	 * it.
	 */
	private PathList knots = new PathList(this);
	private LabelList labels = new LabelList(this);
	private ShapeList constraints = new ShapeList(this);
	public NodeGroup selectedNodes = new NodeGroup(this);
	public NodeGroup hoveredNodes = new NodeGroup(this);
	/**
	 * The temp group, silenced in the constructor and filled by commitTempNodes.
	 */
	private NodeGroup tempNodes = new NodeGroup(this);
	private NodeGroup clipboard = new NodeGroup(this);
	public BoardImage view;
	private PageModel history;
	private DrillDocument document;
	/**
	 * The series value most recently consumed by distributeSeries.
	 */
	private float spacing = 0.0F;
	/**
	 * These defaults hold only until refreshFromSettings reads the scene's settings.
	 */
	private int performerSize = 7;
	private Color performerColor = Color.blue;
	private boolean limitEnabled = false;
	/**
	 * Starts at 4 so the first settings refresh, whose fallback is 9, rebounds every handle.
	 */
	private int editHandleSize = 4;

}
