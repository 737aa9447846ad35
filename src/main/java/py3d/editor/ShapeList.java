package py3d.editor;

import app.drill.board.BoardImage;
import app.layout.Element;
import app.layout.PropertyVector;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Notifies the canvas through notifyVoid after changes. Operations on an empty list skip the
 * notice.
 */
public class ShapeList extends PropertyVector {

    private SplineEditor canvas; 
    private boolean drawEnabled = false;


    /**
     * Leaves canvas null. Insert, append, and updateAll on a non-empty list then need a canvas.
     */
    public ShapeList() {}
    
    public ShapeList(SplineEditor parent) {
        canvas = parent;
    }

    public void clear() {
        if(size() > 0) {
            super.clear();
            canvas.notifyVoid();
        }
    }

    public void deleteAt(int index) {
        // Only emptiness is checked here, so the index must be in range.
        if(size() > 0) {
            super.deleteAt(index);
            canvas.notifyVoid();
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
            canvas.notifyVoid();
        }
    }

    public Element insertElement(Element pe) {
    	super.insertElement(pe);
    	canvas.notifyVoid();
        
        return pe;
    }

    public void appendElement(Element pe) {
        super.appendElement(pe);
        // A new element takes an id of its own, so its handles and its stored copy find it.
        rebuildIndex();
        canvas.notifyVoid();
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
    public void draw(Graphics g, BoardImage bd) {
        // Elements start from black and may change the color themselves.
        if(!drawEnabled)
            return;

        g.setColor(Color.black);
        for(int i = 0; i < size(); i++) {
        	getProperty(i).draw(g, bd);
        }
    }

    public void updateAll(BoardImage bd) {
        for(int i = 0; i < size(); i++) {
        	getProperty(i).project(bd);
        }

        if(size() > 0)
            canvas.notifyVoid();
    }


}
