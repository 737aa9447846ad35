package py3d.editor;

import app.drill.board.BoardImage;
import app.layout.Element;
import app.layout.PropertyVector;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Notifies the editor through notifyVoid after changes. Operations on an empty list skip the
 * notice.
 */
public class ShapeList extends PropertyVector {

    private SplineEditor editor; 
    private boolean drawEnabled = false;


    /**
     * Leaves editor null. Insert, append, and updateAll on a non-empty list then need an editor.
     */
    public ShapeList() {}
    
    public ShapeList(SplineEditor parent) {
        editor = parent;
    }

    public void clear() {
        if(size() > 0) {
            super.clear();
            editor.notifyVoid();
        }
    }

    public void deleteAt(int index) {
        // Only emptiness is checked here, so the index must be in range.
        if(size() > 0) {
            super.deleteAt(index);
            editor.notifyVoid();
        }
    }

    public void reset() {
        clear();
        setDrawEnabled(false);
    }

    // show all or none
    public void setDrawEnabled(boolean b) {
        // Toggling on an empty list changes the flag without notifying.
        if(drawEnabled == b)
            return;

        drawEnabled = b;
        if(size() > 0) {
            editor.notifyVoid();
        }
    }

    public Element insertElement(Element pe) {
    	super.insertElement(pe);
    	editor.notifyVoid();
        
        return pe;
    }

    public void appendElement(Element pe) {
        super.appendElement(pe);
        // A new element takes an id of its own, so its handles and its stored copy find it.
        rebuildIndex();
        editor.notifyVoid();
    }

    /**
     * Index of the first element of the given type, or -1.
     */
    public int indexOfType(int type) {
        for(int i = 0; i < size(); i++) {
        	if(getProperty(i).isType(type))
        		return i;
        }
        return -1;
    }

    public Element findElementById(short id) {
        for(int i = 0; i < size(); i++) {
        	if(getProperty(i).getId() == id)
        		return getProperty(i);
        }
        return null;
    }

    // paint all
    public void draw(Graphics g, BoardImage board) {
        // Elements start from black and may change the color themselves.
        if(!drawEnabled)
            return;

        g.setColor(Color.black);
        for(int i = 0; i < size(); i++) {
        	getProperty(i).draw(g, board);
        }
    }

    public void updateAll(BoardImage board) {
        for(int i = 0; i < size(); i++) {
        	getProperty(i).project(board);
        }

        if(size() > 0)
            editor.notifyVoid();
    }


}
