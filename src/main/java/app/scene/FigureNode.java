/*
 * Wraps either a single 3D object or a group marker behind one interface for showing, hiding,
 * moving and recoloring a figure. The type set by the chosen constructor decides whether calls go
 * to the stored object or through the group's object.
 */
package app.scene;

import com.sygem.jazz3d3.Object3d;

import java.awt.Color;

public class FigureNode {
    static short TYPE_GROUP = 0;
    static short TYPE_OBJECT = 1;

    short type;
    int objectId;
    Object3d object3d = null;
    ObjectMarker group = null;

    public FigureNode(int objectId, Object3d o3d) {
        type = TYPE_OBJECT;
        this.objectId = objectId;
        object3d = o3d;
    }

    public FigureNode(int objectId, ObjectMarker g) {
        type = TYPE_GROUP;
        this.objectId = objectId;
        group = g;
    }

    public boolean matchesId(int id) {
        if (objectId == id)
            return true;
        return false;
    }

    public Object3d getObject3d() {
        return (type == TYPE_GROUP) ? group.getObject3d() : object3d;
    }

    public int getId() {
        // The id comes from the wrapped 3D object, not from the objectId passed to the
        // constructor, which only matchesId compares.
        return getObject3d().getID();
    }

    public boolean isVisible() {
        return getObject3d().getVisible();
    }

    public void setVisible(boolean v) {
        getObject3d().setVisible(v);
    }

    public void setPosition(double x, double y) {
        Object3d o = getObject3d();
        // Only x and y change; z is read from the object's current center, so the figure keeps its
        // height.
        o.setPosition(x, y, o.getCenter().getZ());
    }

    public void setColor(Color color) {
        if (type == TYPE_OBJECT) {
            object3d.setColour(color.getRed(), color.getGreen(), color.getBlue());
        } else {
            group.setColour(color);
        }
    }

    public void setGroupIndex(int index) {
        if (type != TYPE_GROUP)
            return;
        if (group == null)
            return;
        group.setOrientation(index);
    }
}
