/*
 * Event object that carries a label plus one typed value. Each constructor that takes a label sets
 * exactly one of count, ratio, flag, text or payload, and leaves the others at their defaults of
 * 0, 0f, false or null.
 */
package py3d.productionSheet;

import java.util.EventObject;

public class ProductionEvent extends EventObject
{
    /**
     * These fields are package-private, so classes in this package can read and write them
     * directly without going through the accessors.
     */
    String label = null;
    boolean flag = false;
    int count = 0;
    float ratio = 0f;
    String text = null;
    Object payload = null;


    public ProductionEvent(Object source)
    {
        super(source);
    }


    public ProductionEvent(Object source, String label, int count)
    {
        this(source);
        this.label = label;
        this.count = count;
    }


    public ProductionEvent(Object source, String label, float ratio)
    {
        this(source);
        this.label = label;
        this.ratio = ratio;
    }


    public ProductionEvent(Object source, String label, boolean flag)
    {
        this(source);
        this.label = label;
        this.flag = flag;
    }


    public ProductionEvent(Object source, String label, String text)
    {
        this(source);
        this.label = label;
        this.text = text;
    }


    public ProductionEvent(Object source, String label, Object payload)
    {
        this(source);
        this.label = label;
        this.payload = payload;
    }


    public String getLabel()
    {
        return label;
    }


    public int getCount()
    {
        return this.count;
    }


    public float getRatio()
    {
        return this.ratio;
    }


    public String getText()
    {
        return this.text;
    }


    public Object getPayload()
    {
        return this.payload;
    }


    /**
     * flag is the only value with a public setter, so it is the only one that can be changed after
     * construction from outside this package.
     */
    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }


    public boolean isFlag()
    {
        return this.flag;
    }
}
