package py3d.cache;

import app.layout.DrillDocument;
import app.layout.PageList;
import app.drill.board.BoardImage;
import app.drill.board.PageEvent;
import app.drill.board.PageEventListener;

import java.util.Vector;

/**
 * Holds working pages for a run of document pages; element i belongs to source page startIndex +
 * i.
 */
public class PageCache extends Vector
{
	
	public static boolean enabled = true;
	
	private DrillDocument source;
	private Vector listeners = new Vector();
	/**
	 * -1 means nothing is loaded; page events are ignored until a load sets it.
	 */
	private int startIndex = -1;
	private String label = "";
	
	public PageCache(DrillDocument source, BoardImage page)
	{
		this.source = source;
		
		// Slot - Board Page Changed!
		page.addPageEventListener(new PageEventListener()
		{
			public void onPageEvent(PageEvent evt)
			{
				PageCache.this.onPageEvent(evt);
			}
		});
	}

	// Slot - Board Page Changed!
	private void onPageEvent(PageEvent evt)
	{
		// Nothing has been loaded into the cache
		if(startIndex == -1)
			return;
		
		int n = size();
		
		// Nothing cached
		if(n == 0)
			return;
		
		// Refresh every cached page
		for(int i = 0; i < n; ++i)
			((PageList)elementAt(i)).refresh();
	}
	
	// Release the cache
	public void clear()
	{
		removeAllElements();
		startIndex = -1;
		// Listeners notified by this clear receive a null value.
		label = null;
		
		// Notify the listeners that a clear has been done
		notifyListeners();
	}
	
	// Load the cache starting with an index and moving through an index
	public void loadRange(int name, int limit, String startLabel)
	{
		// Clear it out!
		clear();
		
		// Sort the parameters
		if(name > limit)
		{
			int tmp = name;
			name = limit;
			limit = tmp;
		}
		
		// Remember where the cache starts
		startIndex = name;
		// Set after clear so the notify at the end of this load carries the new label.
		label = startLabel;
		
		// Go through and copy each page into the cache for editing
		for(int i = name; i <= limit; ++i)
		{
			PageList page = source.getPageList(i);
			// Elements are new PageList objects built from the source pages; the document is
			// changed only by commit.
			addElement(new PageList(source, page));
		}
		
		// Notify all the listeners
		notifyListeners();
	}
	
	// Load the cache with a single page
	public void loadPage(int name, String startLabel)
	{
		loadRange(name, name, startLabel);
	}
	
	// Commit the cache
	public void commit()
	{
		// Writes back in order, e.g. startIndex 4 with three elements writes pages 4, 5 and 6,
		// then clears, so startIndex returns to -1.
		for(int i = 0; i < size(); ++i)
			source.setPageList((PageList)elementAt(i), startIndex + i);
		
		clear();
	}
	
	public void commit(boolean commit)
	{
		// Commit copies and keep the cache, otherwise commit and clear
		if(commit)
		{
			// Hands the document a new PageList per element, so the cache keeps its own objects
			// and stays loaded for further edits.
			for(int i = 0; i < size(); ++i)
				source.setPageList(new PageList(source, (PageList)elementAt(i)), startIndex + i);
		}
		else
			commit();
	}
	
	// Listener registration methods
	public synchronized void addListener(CacheListener listener)
	{
		listeners.addElement(listener);
	}
	
	public synchronized void removeListener(CacheListener listener)
	{
		listeners.removeElement(listener);
	}
	
	public void notifyListeners()
	{
		// One event is shared by every listener in this pass.
		CacheEvent evt = new CacheEvent(this);
		
		evt.setValue(label);
		
		for(int i = 0; i < listeners.size(); ++i)
			((CacheListener)listeners.elementAt(i)).changed(evt);
	}
	
}
