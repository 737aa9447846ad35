/*
 * Keeps a vector of tab cell lists for a range of pages of a DrillDocument and notifies
 * ModelListeners of changes. Construction registers it as the spline editor's history and routes
 * board page events to onChange, which returns early while selectedIndex is -1. loadTabs replaces
 * the contents with copies of matching cells from the start page. reset empties the model, and
 * both methods then call fireChanged, which calls listeners in the order they were added.
 */
package py3d.model;

import app.layout.Cell;
import app.layout.CellList;
import app.layout.DrillDocument;
import app.layout.PageList;
import app.drill.board.BoardImage;
import app.drill.board.PageEvent;
import app.drill.board.PageEventListener;
import py3d.editor.SplineEditor;

import java.util.Vector;

public class PageModel extends java.util.Vector{
	
	Vector listeners = new Vector();
	DrillDocument source;
	int startIndex = -1;
	int endIndex = -1;
	int selectedIndex = -1;
	int tabCount = 0;
	
	
	
	public PageModel(DrillDocument doc, BoardImage image,SplineEditor editor) {
		source = doc;
		editor.setHistory(this);
		image.addPageEventListener(new PageEventListener() {
			public void onPageEvent(PageEvent e) {
				onChange(e);
			}
		});
		
	}
	
	private void onChange(PageEvent e) {
		
        if (selectedIndex==-1)
        	return;
        
        
		int tabCount = size();
		
		if (tabCount==0)
			return;
		
		for (int i=0;i<tabCount;i++) {
			
			PageList pl = (PageList)elementAt(i);
			pl.refreshAll();
			
		}
	}
	
	public void reset() {
		
		removeAllElements();
		selectedIndex = -1;
		fireChanged();
		
	}
	
	/**
	 * Clears the model before storing tab, start and end, so it always holds exactly one list
	 * afterwards.
	 */
	public void loadTabs(CellList list, int start, int end, int tab) {
		
		clear();
		tabCount = tab;
		startIndex = start;
		endIndex = end;
		
		CellList sourceList = source.getPageList(start);
		
		CellList newList = new CellList();
		
		// Only cells of list that have a match in the start page are copied, each with new Cell,
		// so the stored list can be shorter than list.
		int tabs = list.size();
		
		for (int i=0;i<tabs;i++) {
			Cell sourceCell = sourceList.findMatch(list.getCell(i));
			
			if (sourceCell!=null) {
			   newList.add(new Cell(sourceCell));
			}
			
		}
		
		addElement(newList);
		fireChanged();
		
	}
	
	
	/**
	 * copyTo is cleared even when the model is empty; the first list's cells are added as the same
	 * objects, not copies.
	 */
	public void copyFirstTab(CellList copyTo) {
		
		copyTo.clear();
		
		if (this.size()==0)
			return;
		
		CellList source = (CellList)elementAt(0);
		
		int tabs = source.size();
		
		for (int i=0;i<tabs;i++) {
			copyTo.add(source.get(i));
		}
	}
	
	
	public synchronized void addListener(ModelListener listener) {
        listeners.addElement(listener);
    }
    
    public synchronized void removeListener(ModelListener listener) {
        listeners.removeElement(listener);
    }
    
    /**
     * A single event object is created per call and shared by all listeners.
     */
    public void fireChanged() {
    	
        ModelEvent listenerEvent = new ModelEvent(this);
       
        for (int i=0;i<listeners.size(); i++) {
            ((ModelListener)listeners.elementAt(i)).modelChanged(listenerEvent);
        }
    }
}
