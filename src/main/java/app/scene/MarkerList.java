package app.scene;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderOutline;
import com.sygem.jazz3d3.World;
import com.sygem.jazz3d3.primitive.Quad3d;

import java.util.Vector;

/**
 * FigureNode entries, each also added to the World. Binary lookup is only used after sort().
 */
public class MarkerList extends Vector {
	/**
	 * Ids from addObject are shifted by this so they sit apart from addMarker ids, e.g. marker 5
	 * is stored as 32772. getById and moveById apply the same shift.
	 */
	static int ID_OFFSET = 32767;

	private BoardView3d world;

	private boolean sorted = false;

	// highlight quad
	private Quad3d highlight = null;
	private int highlightId = -1;

	private int selectedState = -1;

	public MarkerList(BoardView3d world) {
		super();
		this.world = world;
	}

	public void addMarker(int objectId, ObjectMarker marker) {
		FigureNode node = new FigureNode(objectId, marker);
		addElement(node);
		((World)world).addObject(marker.getObject3d());
		// Any addition drops the sorted flag, so lookups scan linearly until sort() runs again.
		sorted = false;
	}

	public void addObject(int objectId, Object3d obj) {
		FigureNode node = new FigureNode(objectId + ID_OFFSET, obj);
		addElement(node);
		((World)world).addObject(obj);
		sorted = false;
	}

	public void showHighlight(double x, double y) {
		if (!world.isActive()) {
			return;
		}

		// Each call builds a new quad, so moveHighlight only calls this when no highlight exists.
		highlight = new Quad3d(x, y, 0.0);
		highlight.scaleObject(0.075, 0.075, 0.0);

		// outline renderer
		RenderOutline r = (RenderOutline)highlight.getRenderer();
		r.setPenColour(255, 0, 0);
		highlightId = ((World)world).addObject(highlight);
	}

	// pass a changed state on to every entry
	public void setSelectedState(int selectedState) {
		if (this.selectedState == selectedState) {
			return;
		}

		for (int n = 0; n < size(); n++) {
			FigureNode fn = getEntry(n);
			fn.setGroupIndex(selectedState);
		}

		// store new selected state
		this.selectedState = selectedState;
	}

	public int getSelectedState() {
		return selectedState;
	}

	public void clearHighlight() {
		if (highlight == null) {
			return;
		}
		if (highlightId != -1) {
			((World)world).deleteObject(highlightId);
		}
		highlightId = -1;
		highlight = null;
	}

	public FigureNode getEntry(int n) {
		if (n < 0) {
			return null;
		}
		if (n >= size()) {
			return null;
		}
		return (FigureNode)elementAt(n);
	}

	public void removeByType() {
		// remove elements highest to zero
		for (int n = size() - 1; n >= 0; n--) {
			FigureNode node = getEntry(n);
			if (node.type == FigureNode.TYPE_OBJECT) {
				((World)world).deleteObject(node.object3d.getID());
				removeElementAt(n);
			}
		}
	}

	public void clearEntries() {
		int eCount = size();
		for (int n = 0; n < eCount; n++) {
			FigureNode node = getEntry(n);
			if (node == null) {
				continue;
			}
			((World)world).deleteObject(node.getId());
		}
		// The highlight is deleted from the World along with the entries.
		removeAllElements();
		// check for highlight and delete
		if (highlightId != -1) {
			((World)world).deleteObject(highlightId);
			highlightId = -1;
			highlight = null;
		}
		sorted = false;
	}

	// clear elements marked as not active
	public void removeInactive() {
		// remove elements highest to zero
		for (int n = size() - 1; n >= 0; n--) {
			FigureNode node = getEntry(n);
			if (!node.isVisible()) {
				((World)world).deleteObject(node.getId());
				removeElementAt(n);
			}
		}
	}

	public void setAllEnabled(boolean e) {
		int eCount = size();
		for (int n = 0; n < eCount; n++) {
			FigureNode node = getEntry(n);
			node.setVisible(e);
		}
	}

	public FigureNode moveEntry(int objectId, double x, double y) {
		// find entry
		FigureNode node = findById(objectId);
		if (node != null) {
			node.setPosition(x, y);
		}
		return node;
	}

	public FigureNode moveById(int markerId, double x, double y) {
		return moveEntry(markerId + ID_OFFSET, x, y);
	}

	public void moveHighlight(double x, double y) {
		if (!world.isActive()) {
			return;
		}
		if (highlight == null) {
			showHighlight(x, y);
		}
		highlight.setPosition(x, y, highlight.getCenter().getZ());
	}

	// quicksort by object id
	private void sortRange(int min, int max) {
	    if (min >= max) {
	        return;
	    }

	    int i = min;
	    int j = max;

	    // Hoare-style partition around the middle entry's id. Entries equal to the pivot may land
	    // on either side.
	    int x = getEntry((min + max) >> 1).objectId;
	    do {
	        while (getEntry(i).objectId < x) i++;
	        while (getEntry(j).objectId > x) j--;

	        if (i <= j) {
	            FigureNode tmp = getEntry(i);
	            setElementAt(getEntry(j), i);
	            setElementAt(tmp, j);
	            i++;
	            j--;
	        }
	    } while (i <= j);

	    sortRange(min, j);
	    sortRange(i, max);
	}

	public void sort() {
		// only sort if not sorted already
		if (!sorted) {
			sortRange(0, size()-1);
		}
		sorted = true;
	}

	private FigureNode findByIdLinear(int id) {
	    int n = size();
	    for (int i = 0; i < n; i++) {
	    	FigureNode entry = getEntry(i);
	    	if (entry.matchesId(id)) {
	      		return entry;
	    	}
	    }
	    return null;
	}

	public FigureNode getById(int markerId) {
		return findById(markerId + ID_OFFSET);
	}

	/**
	 * Ids from addObject must already include ID_OFFSET. The binary search relies on ascending
	 * objectId order and returns any one of equal ids.
	 */
	public FigureNode findById(int markerId) {
		// not yet sorted: switch to slow mode
		if (!sorted) {
			return findByIdLinear(markerId);
		}

		boolean f = false;
		int put = size() - 1;
		int sta = 0;
		int mid = (sta + put) >> 1;
		while( f == false && put >= sta ) {
			int other = getEntry(mid).objectId;
			if( markerId == other )
				f = true;
			else if( markerId < other )
				put = mid - 1;
			else
				sta = mid + 1;
			mid = (sta + put) >> 1;
		}
		if (f) {
			return getEntry(mid);
		} else {
			return null;
		}
	}

}
