/*
 * Mutable EventObject holding a kind from the three KIND constants, a page, a count and an active
 * flag, which start as KIND_SINGLE, 0, 0 and false.
 */
package app.ui.tabs;

import java.util.EventObject;

public class PageTabEvent
    extends EventObject
{

    public static int KIND_SINGLE = 1;
    public static int KIND_PAIR = 2;
    public static int KIND_RANGE = 3;
    private int kind = KIND_SINGLE;
    private int page = 0;
    private boolean active = false;
    private int count = 0;

    public PageTabEvent(Object source)
    {
        super(source);
    }

    public int getKind()
    {
        return kind;
    }

    public int getPage()
    {
        return page;
    }

    /**
     * Returns the same value as getPage.
     */
    public int getPageNumber()
    {
        return getPage();
    }

    public int getCount()
    {
        return count;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    /**
     * Changes only the page; the count keeps its earlier value, unlike with setPageAndCount.
     */
    public void setPageOnly(int page)
    {
        this.page = page;
    }

    public void setPageAndCount(int page, int count)
    {
        this.page = page;
        this.count = count;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
