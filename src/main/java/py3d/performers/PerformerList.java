/*
 * Keeps performers in a Vector and mirrors membership in the 3D scene. addPerformer builds a
 * Performer bound to this list and attaches its body to the view frame, while removal and clearing
 * detach bodies. A sorted flag records whether the elements are in ascending id order. Adding or
 * clearing resets the flag, and sortById runs the quicksort once. findById uses a binary search
 * only while the flag holds and a linear scan otherwise.
 */
package py3d.performers;

import java.util.Vector;

/**
 * Holds only Performer objects. Each add or remove also attaches or detaches the body in the
 * viewFrame.
 */
public class PerformerList extends Vector {

	RealViewFrame viewFrame;
	/**
	 * Removal leaves the flag as it is, because dropping an element keeps the remaining ids in
	 * ascending order.
	 */
	private boolean sorted = false;
	/**
	 * Holds -1 until setLayer first runs, and a repeated call with the same layer skips the loop.
	 */
	private int layer = -1;

	public PerformerList(RealViewFrame viewFrame) {
		this.viewFrame = viewFrame;
	}

	public Performer addPerformer(int id, float x, float z, int kind, String name) {
		Performer result = new Performer(this,id,x,z,kind,name);
		sorted = false;
		addElement(result);
		viewFrame.attachSpatial(result.body);
		return result;
	}

	public Performer removePerformer(int cast) {
		Performer result = findById(cast);
		if (result == null) {
			return null;
		}
		removeElement(result);
		viewFrame.detachSpatial(result.body);
		return result;
	}

	public void setLayer(int layer) {
		if (this.layer == layer) return;
		for (int index = 0; index < this.size(); index++) {
			Performer p = getPerformer(index);
			p.setLayer(layer);
		}
		this.layer = layer;
	}

	public int getLayer() {
		return this.layer;
	}

	/**
	 * An out-of-range index gives null instead of throwing.
	 */
	public Performer getPerformer(int index) {
		if (index < 0) {
			return null;
		}
		if (index >= size()) {
			return null;
		}
		return (Performer) elementAt(index);
	}

	public void clearPerformers() {
		// Bodies are detached before the elements are dropped, while the list can still reach
		// them.
		for (int index = 0, count = this.size(); index < count; index++) {
			Performer p = getPerformer(index);
			viewFrame.detachSpatial(p.body);
		}
		removeAllElements();
		sorted = false;
	}

	public void updateAll() {
		for (int index = this.size() - 1; index >= 0; index--) {
			Performer p = getPerformer(index);
			p.isActive();
		}
	}

	public void setAllEnabled(boolean enabled) {
		for (int index = 0, count = this.size(); index < count; index++) {
			getPerformer(index).setEnabled(enabled);
		}
	}

	// quicksort by performer id
	private void sortRange(int start, int end) {
		if (start >= end) {
			return;
		}
		int lowPoint = start;
		int highPoint = end;
		Performer temp;
		// Partitions around the id at the middle index; for example, the range 0..4 takes its
		// pivot from index 2.
		int pivot = getPerformer((start + end) >> 1).performerId;
		while (true) {
			while (getPerformer(lowPoint).performerId < pivot) {
				lowPoint++;
			}
			while (getPerformer(highPoint).performerId > pivot) {
				highPoint--;
			}
			if (lowPoint <= highPoint) {
				temp = getPerformer(lowPoint);
				setElementAt(getPerformer(highPoint), lowPoint);
				setElementAt(temp, highPoint);
				lowPoint++;
				highPoint--;
			}
			if (lowPoint > highPoint) {
				break;
			}
		}
		// After the loop highPoint is below lowPoint, so the two sub-ranges do not overlap, and
		// each is sorted recursively.
		sortRange(start, highPoint);
		sortRange(lowPoint, end);
	}

	public void sortById() {
		if (!sorted) {
			sortRange(0, this.size() - 1);
		}
		sorted = true;
	}

	private Performer findLinear(int cast) {
		Performer result = null;
		for (int r = 0, len = this.size(); r < len; r++) {
			result = getPerformer(r);
			if (result.performerId == cast) {
				return result;
			}
		}
		return null;
	}

	// binary search once sorted, linear scan otherwise
	public Performer findById(int cast) {
		if (!sorted) {
			return findLinear(cast);
		}
		boolean found = false;
		int high = this.size() - 1;
		int low = 0;
		// The shift binds more loosely than the plus, so this computes (high + low) / 2; for
		// example, low 0 and high 6 give 3.
		int mid = high + low >> 1;
		while (!found && high >= low) {
			int nameId = getPerformer(mid).performerId;
			if (cast == nameId) {
				found = true;
			} else if (cast < nameId) {
				high = mid - 1;
			} else {
				low = mid + 1;
			}
			mid = high + low >> 1;
		}
		// On a match, high and low stay unchanged, so the recomputed mid still points at the
		// matching element. With duplicate ids, whichever copy is hit first is returned.
		return found ? getPerformer(mid) : null;
	}
}
