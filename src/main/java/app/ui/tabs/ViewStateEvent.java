/*
 * Carries a view's state to listeners: a start/end/count span, a width and height, a changed flag
 * and min/max limits, all zero or false until set. Several accessors are aliases. getStart,
 * getStartIndex, getMinValue and getBaseStart all read start, and setStart and setOrigin both
 * write it.
 */
package app.ui.tabs;

import java.util.EventObject;

public class ViewStateEvent extends EventObject
{
	public static int KIND_START=0;
	public static int KIND_END=1;
	
	protected int start;
	protected int end;
	protected int count;
	protected int width;
	protected int height;
	/**
	 * Stays false until a sender calls setChanged.
	 */
	protected boolean changed=false;
	
	/**
	 * The limits are changed only by setLimits.
	 */
	private int minLimit=0;
	private int maxLimit=0;
	
	public ViewStateEvent(Object source)
	{
		super(source);
		start=0;
		end=0;
		count=0;
		height=0;
		width=0;
	}
	public int getStart() { return start; }
	public int getEnd() { return end; }
	public int getCount() { return count; }
	public int getStartIndex() { return start; }
	public int getWidth() { return width; }
	public int getMinValue() { return start; }
	/**
	 * Same field as getEnd.
	 */
	public int getEndIndex() { return end; }
	public int getHeight() { return height; }
	public boolean isChanged() { return changed; }
	public int getMinLimit() { return minLimit; }
	public int getMaxLimit() { return maxLimit; }
	public int getBaseStart() { return start; }
	
	public void setSpan(int start, int end, int count) { this.start=start; this.end=end; this.count=count; }
	public void setWidth(int width) { this.width=width; }
	public void setStart(int start) { this.start=start; }
	public void setOrigin(int start) { this.start=start; }
	/**
	 * Leaves count as it was, unlike setSpan.
	 */
	public void setStartEnd(int start, int end) { this.start=start; this.end=end; }
	public void setHeight(int height) { this.height=height; }
	public void setChanged(boolean changed) { this.changed=changed; }
	public void setLimits(int minLimit, int maxLimit) { this.minLimit=minLimit; this.maxLimit=maxLimit; }
}
