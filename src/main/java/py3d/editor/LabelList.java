package py3d.editor;

import app.layout.Cell;
import app.layout.CastList;
import app.layout.CastMember;

import java.awt.Graphics;

/**
 * Notifies the editor through notifyLabels after changes. Clearing an empty list does nothing.
 */
public class LabelList extends CastList {

    private SplineEditor editor; 
    private boolean visible = false;


    public LabelList(SplineEditor parent) {
        editor = parent;
    }

    public void clear() {
        if(size() > 0) {
            super.clear();
            editor.notifyLabels();
        }
    }

    public void reset() {
        clear();
        setVisible(false);
    }

    /**
     * Notifies even when the list is empty.
     */
    public void setVisible(boolean b) {
        if(visible == b)
            return;

        visible = b;
        editor.notifyLabels();
    }

    public void addMember(CastMember ce) {
        super.addMember(ce);
        editor.notifyLabels();
    }

    // removes the given member
    public void removeItem(CastMember ce) {
        // Notifies even when ce was not a member.
        remove(ce);
        editor.notifyLabels();
    }

    // paint all
    public void draw(Graphics g) {
        if(!visible)
            return;

        CastMember ce;
        Cell seg;

        for(int i = 0; i < size(); i++) {
            ce = getMember(i);
            // Each member is drawn against the editor segment that carries its cell id.
            seg = editor.getSegments().findCell(ce.getId());

            ce.draw(g, editor.view, seg, 0, editor.isEditable());
        }
    }



}
