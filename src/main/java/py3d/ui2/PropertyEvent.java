/*
 * Carries a name and one typed value from a source object, with separate slots for int, float,
 * boolean, String and Object values. Each constructor fills the name and just one slot. The others
 * stay at null, false, 0 or 0.0f, so a reader must use the getter that matches the constructor
 * used.
 */
package py3d.ui2;

import java.util.EventObject;

/**
 * extended event object carrying a named value
 */
public class PropertyEvent extends EventObject {
    String name = null;
    boolean flag = false;
    int count = 0;
    float ratio = 0.0f;
    String text = null;
    Object value = null;

    public PropertyEvent(Object source) {
        super(source);
    }

    public PropertyEvent(Object source, String name, int v) {
        this(source);
        this.name = name;
        this.count = v;
    }

    /**
     * The overload picks the slot by argument type. A long widens to float and lands here. A
     * double matches no primitive overload and is boxed into the Object slot, so getRatio then
     * returns 0.0f.
     */
    public PropertyEvent(Object source, String name, float v) {
        this(source);
        this.name = name;
        this.ratio = v;
    }

    public PropertyEvent(Object source, String name, boolean v) {
        this(source);
        this.name = name;
        this.flag = v;
    }

    public PropertyEvent(Object source, String name, String text) {
        this(source);
        this.name = name;
        this.text = text;
    }

    public PropertyEvent(Object source, String name, Object v) {
        this(source);
        this.name = name;
        this.value = v;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public float getRatio() {
        return ratio;
    }

    public String getText() {
        return text;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The flag is the only value that can change after construction.
     */
    public void setFlag(boolean v) {
        this.flag = v;
    }

    public boolean isFlag() {
        return flag;
    }
}
