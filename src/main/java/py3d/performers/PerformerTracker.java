/*
 * Builds and updates the performers shown for one page of a drill document. setQuery records a
 * page index, and when that index differs from the current one, refresh walks the page's cells.
 * Each enabled cell whose id is not in the excluded list either moves an existing performer or
 * adds a new one, named from the cast list. The list is sorted by id after each pass, so later
 * lookups can use the binary search.
 */
package py3d.performers;

import game.field.Point2F;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.PageList;

public class PerformerTracker {
	private DrillDocument source;
	private PerformerList performers;
	private PerformerList excluded;
	private int queryId = -1;

	public PerformerTracker(RealViewFrame viewFrame, DrillDocument document) {
		source = document;
		performers = new PerformerList(viewFrame);
		excluded = new PerformerList(viewFrame);
	}

	private void reportPerformer(short id, float x, float z, int kind) {
		CastMember castMember = source.getCastList().findMember(id);
		String cast = null;
		if (castMember != null) {
			cast = castMember.getName();
		}
		performers.addPerformer(id, x, z, kind, cast);
		System.out.println("performer: id=" + id + " location=" + x + ", " + z);
	}

	private void refresh() {
		PageList pageList = source.getPageList(queryId);
		if (pageList == null) {
			return;
		}
		int count = pageList.size();
		for (int index = 0; index < count; index++) {
			Cell cell = pageList.getCell(index);
			if (cell.isEnabled()) {
				Point2F p = cell.position;
				float x = p.x;
				float z = p.y;
				int kind = cell.getType();
				short castId = cell.getId();
				boolean isExcluded = excluded.findById(castId) != null;
				if (!isExcluded) {
					Performer perf = performers.findById(castId);
					if (perf == null) {
						reportPerformer(castId, x, z, kind);
					} else {
						perf.moveTo(x, z, kind);
					}
				}
			}
		}
		performers.sortById();
	}

	public void reset(int query) {
		// Clearing queryId first makes setQuery refresh even when the index is the same as before.
		queryId = -1;
		setQuery(query);
	}

	public void setQuery(int i) {
		if (queryId == i) {
			return;
		}
		queryId = i;
		refresh();
	}
}
